// Stand-in for the phone's contacts book, used by tests and the start command; not part of the app.
// Robolectric has no contacts provider: this one serves Contacts and Phone rows from a list.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends ContentProvider {

    private static final String[] CONTACT_COLUMNS = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    /** Each entry: a name, then its phone numbers (none, one or more). Contact ids are 1, 2, ... in order. */
    private String[][] people = new String[0][];

    /** Registers the contacts book for ContactsContract.AUTHORITY in this test. */
    public static void install(String[][] nameAndNumbers) {
        Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        provider.people = nameAndNumbers.clone();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<Object[]> rows = new ArrayList<>();
        String[] columns;
        if (path.size() == 1 && path.get(0).equals("contacts")) {
            columns = CONTACT_COLUMNS;
            for (int i = 0; i < people.length; i++) {
                rows.add(new Object[]{(long) (i + 1), people[i][0], people[i][0], people[i].length > 1 ? 1 : 0});
            }
        } else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
            columns = PHONE_COLUMNS;
            long id = 1;
            for (int i = 0; i < people.length; i++) {
                for (int n = 1; n < people[i].length; n++) {
                    rows.add(new Object[]{id++, (long) (i + 1), people[i][n]});
                }
            }
        } else {
            return null;
        }
        return cursor(columns, filter(columns, rows, selection, selectionArgs), projection);
    }

    /** Honours a selection of the form "column = ?" (the only form the app uses); none keeps every row. */
    private static List<Object[]> filter(String[] columns, List<Object[]> rows, String selection, String[] args) {
        // Any selection other than "column = ?" with exactly one argument throws
        // IllegalArgumentException here, whereas the platform provider accepts any SQL WHERE
        // clause.
        if (selection == null || selection.trim().isEmpty()) {
            return rows;
        }
        String[] parts = selection.split("=");
        if (parts.length != 2 || !parts[1].trim().equals("?") || args == null || args.length != 1) {
            throw new IllegalArgumentException("unsupported selection: " + selection);
        }
        int column = indexOf(columns, parts[0].trim());
        if (column < 0) {
            throw new IllegalArgumentException("no column " + parts[0].trim());
        }
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows) {
            if (String.valueOf(row[column]).equals(args[0])) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static Cursor cursor(String[] columns, List<Object[]> rows, String[] projection) {
        // DISPLAY_NAME and DISPLAY_NAME_PRIMARY may be the same column name: keep each name once.
        List<String> names = new ArrayList<>();
        List<Integer> from = new ArrayList<>();
        String[] wanted = projection == null ? columns : projection;
        for (String name : wanted) {
            int index = indexOf(columns, name);
            if (index < 0) {
                throw new IllegalArgumentException("no column " + name);
            }
            if (!names.contains(name)) {
                names.add(name);
                from.add(index);
            }
        }
        MatrixCursor cursor = new MatrixCursor(names.toArray(new String[0]));
        for (Object[] row : rows) {
            Object[] values = new Object[from.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row[from.get(i)];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform contacts provider returns the MIME type of
        // contact and phone rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All writes throw in this stub, while the platform contacts provider accepts inserts,
        // updates and deletes from apps that hold WRITE_CONTACTS.
        throw new UnsupportedOperationException("read-only contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only contacts");
    }
}
