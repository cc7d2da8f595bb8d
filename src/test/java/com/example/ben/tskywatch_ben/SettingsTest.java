/*
 * Tests the settings screen (SyncPage) from start to end. watchSettings uses the app's own encoder
 * to build a settings file with a distinct value in each field, and the watch serves that file. A
 * sync menu item should bring it into the SQL tables, which assertWatchSettingsStored compares
 * with USER, BIKE and SYSTEM, and into the page lists. Edits are made through a row's dialog and
 * are uploaded only after back; edit() decodes the file the watch then holds. Static helpers drive
 * the menu list (open, tap, back) and read the fragment in the content frame (onMenu). The
 * settings field keeps the activity controller so that a test can destroy the page mid-upload.
 */
package com.example.ben.tskywatch_ben;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchSettings;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.SQL_Table_Function;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawaySetMenu;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: fetch from the watch, show, edit and send back on each page; About. */
public class SettingsTest extends AppTest {

    /**
     * The watch file that send() snapshots and compares, and that edit() decodes.
     */
    private static final String PATH = SampleGattAttributes.SettingsPath;
    // The watch's values as the tables keep them: user slots 1..5, bike slots 2..5 and 9..12,
    // system slots 1..18, 20, 21 (also the System page's row order).
    static final String[] USER = {"1", "172.5", "68.5", "1990", "185"};
    /**
     * Two bikes, four values each: the first fills slots 2..5 (type 3, active 1, weight 9.5, wheel
     * 2.1), the second fills slots 9..12 (4, 0, 11.0, 2.2).
     */
    static final String[] BIKE = {"3", "1", "9.5", "2.1", "4", "0", "11.0", "2.2"};
    /**
     * Row order is not field order: "15" at index 13 is the backlight time, and it comes before
     * the GPS mode 13 and the keylock 14.
     */
    static final String[] SYSTEM = {"1", "2", "3", "480", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "15", "13", "14", "16", "8000", "17", "390"};

    /** A settings file holding the values above, built by the app's own encoder. */
    static byte[] watchSettings() {
        TSkyWatchSettings s = new TSkyWatchSettings();
        s.m_setting_time.format = 1;
        s.m_setting_time.daylight_saving = 2;
        s.m_setting_time.mode = 3;
        s.m_setting_time.time_zone = 480;
        s.m_setting_display.unit = 4;
        s.m_setting_display.position = 5;
        s.m_setting_display.orientation = 6;
        s.m_setting_sounds.sound = 7;
        s.m_setting_sounds.light = 8;
        s.m_setting_sounds.vibration = 9;
        s.m_setting_format.run_pace_or_speed = 10;
        s.m_setting_format.swim_pace_or_speed = 11;
        s.m_setting_format.jog_pace_or_speed = 12;
        s.m_setting_gps.mode = 13;
        s.m_setting_keylock.keylock = 14;
        s.m_setting_backlight.time = 15;
        s.m_setting_smart_band.enable = 16;
        s.m_setting_smart_band.target = 8000;
        s.m_setting_time.alarm.enable = 17;
        s.m_setting_time.alarm.target = 390;
        // An inner-class instance of m_time; its values never reach the tables and are only
        // checked in the broadcast dump of the sync test.
        s.m_setting_time.default_time = s.m_time.new UTC_TIME_T();
        s.m_setting_time.default_time.sec = 30.5f;
        s.m_setting_time.default_time.year = 2026;
        s.m_setting_time.default_time.month = 12;
        s.m_setting_time.default_time.day = 17;
        s.m_setting_time.default_time.hour = 9;
        s.m_setting_time.default_time.minute = 45;
        s.m_setting_time.default_time.day_of_week = 4;
        s.m_setting_profile_user.gender = 1;
        s.m_setting_profile_user.height = 172.5f;
        s.m_setting_profile_user.weight = 68.5f;
        s.m_setting_profile_user.birth_year = 1990;
        s.m_setting_profile_user.max_hr = 185;
        // i = 0 gives type 3, active 1, weight 9.5, wheel 2.1; i = 1 gives type 4, active 0,
        // weight 11, wheel 2.2, matching BIKE.
        for (int i = 0; i < 2; i++) {
            s.m_setting_profile_bike[i] = s.AllocateProfileBike();
            s.m_setting_profile_bike[i].type = (char) (3 + i);
            s.m_setting_profile_bike[i].active = (char) (1 - i);
            s.m_setting_profile_bike[i].weight = i == 0 ? 9.5f : 11f;
            s.m_setting_profile_bike[i].wheel = i == 0 ? 2.1f : 2.2f;
        }
        // The encoder returns one char per byte; the cast below keeps the low 8 bits of each char.
        char[] chars = s.GetBuffer();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    static void assertWatchSettingsStored(DBHelper helper, SQL_Table_Function sql, String user) {
        // Skips column 0 and takes slots 1..5.
        assertArrayEquals(USER, Arrays.copyOfRange(sql.Select_User_Info(helper, user), 1, 6));
        String[] b = sql.Select_User_bick(helper, user);
        assertArrayEquals(BIKE, new String[]{b[2], b[3], b[4], b[5], b[9], b[10], b[11], b[12]});
        String[] s = sql.Select_Device_Setting(helper, user);
        // Slots 1..20, then slots 20 and 21 overwrite the last two places, which drops slot 19:
        // the result holds slots 1..18, 20, 21.
        String[] system = Arrays.copyOf(Arrays.copyOfRange(s, 1, 21), 20);
        system[18] = s[20];
        system[19] = s[21];
        assertArrayEquals(SYSTEM, system);
    }

    private ActivityController<SyncPage> settings;

    /**
     * Stores the known user, goes from the menu to the settings page and returns only once the
     * page's link is up.
     */
    private SyncPage openSettings() {
        storeKnownUser("Ann");
        MainActivity main = openMenu();
        click(main, R.id.menu_button_settings);
        settings = open(main, SyncPage.class);
        SyncPage page = settings.get();
        awaitLink(page);
        return page;
    }

    private static ListView list(SyncPage page, int id) {
        // Lets posted list updates land before the view is read.
        pass(200);
        return (ListView) page.findViewById(id);
    }

    /**
     * Lays the list out at 480 x 4000 so the tapped row exists as a child; performItemClick
     * returns true only when a listener handled it.
     */
    private static void tap(ListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertTrue(list.performItemClick(list.getChildAt(row), row, row));
    }

    /** The value column of every row the list shows. */
    private static String[] shown(ListView list) {
        // Builds each row through the adapter, so rows that are not laid out are read too.
        String[] values = new String[list.getAdapter().getCount()];
        for (int i = 0; i < values.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            values[i] = ((TextView) row.findViewById(R.id.list_value)).getText().toString();
        }
        return values;
    }

    /**
     * Menu rows as these tests use them: 0 user, 1 bike, 2 system, 3 about.
     */
    private static void open(SyncPage page, int menuRow) {
        tap(list(page, R.id.set_menu_list), menuRow);
        pass(200);
    }

    private static void back(SyncPage page) {
        // Acts as the action bar's up button.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    private static boolean onMenu(SyncPage page) {
        // The page counts as on the menu only while the settings menu fragment fills the content
        // frame.
        return page.getSupportFragmentManager().findFragmentById(R.id.sync_content_frame) instanceof CallawaySetMenu;
    }

    private static String text(SyncPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void syncOnTheSettingsMenuBringsTheWatchValuesIntoTheTablesAndPages() {
        // Shows the link and the sync work without phone access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);   // no phone access, which the link does not need
        watch.putSettings(watchSettings());
        SyncPage page = openSettings();
        // The tables are keyed by the user index as text.
        final String user = String.valueOf(cla_user.User_Index);

        // The first request gets no answer; the page is expected to ask again after a reconnect.
        watch.setSilent(true);   // the first request is lost: the page asks again after a reconnect
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        pass(500);
        watch.setSilent(false);

        // Max HR (the fifth user value) is the last thing awaited in the tables before the full
        // comparison runs.
        await(30, "the watch's settings in the tables", () -> USER[4].equals(sql.Select_User_Info(helper, user)[5]));
        assertWatchSettingsStored(helper, sql, user);
        // The first broadcast whose data text contains "default_time." holds a dump of the decoded
        // file, one "name:value" per line.
        String dump = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(intent -> intent.getStringExtra(BluetoothLeService.EXTRA_DATA))
                .filter(text -> text != null && text.contains("default_time.")).findFirst().get();
        assertTrue(dump, dump.contains("default_time.sec:30.5\ndefault_time.year:2026\ndefault_time.month:12\n"
                + "default_time.day:17\ndefault_time.hour:9\ndefault_time.minute:45\ndefault_time.day_of_week:4\n"));
        open(page, 0);
        // A gender of "1" is shown as the female text; the other user rows show the raw values.
        assertArrayEquals(new String[]{page.getString(R.string.set_gender_female), USER[1], USER[2], USER[3], USER[4]},
                shown(list(page, R.id.set_user_list)));
        back(page);
        open(page, 1);
        // The first and sixth rows show no value; each bike's four values follow them.
        assertArrayEquals(new String[]{"", BIKE[0], BIKE[1], BIKE[2], BIKE[3], "", BIKE[4], BIKE[5], BIKE[6], BIKE[7]},
                shown(list(page, R.id.set_bike_list)));
        back(page);
        open(page, 2);
        assertArrayEquals(SYSTEM, shown(list(page, R.id.set_system_list)));
    }

    /** Opens a page, edits one row, goes back and waits for the new settings file on the watch. */
    private void send(SyncPage page, int menuRow, int listId, int row, String value) {
        // The file before the edit, so the wait below ends only on a new upload.
        final byte[] before = watch.readFile(PATH);
        open(page, menuRow);
        tap(list(page, listId), row);
        // The row tap opens an edit dialog; the value goes into its set_edit_value field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_edit_value)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        // Back from the page is what starts the upload.
        back(page);

        await(20, "the settings file on the watch", () -> !Arrays.equals(before, watch.readFile(PATH)));
    }

    /** As send; returns the settings file the watch then holds, once the page is back on the menu. */
    private TSkyWatchSettings edit(final SyncPage page, int menuRow, int listId, int row, String value) {
        send(page, menuRow, listId, row, value);
        // Right after the upload the page is expected to still be off the menu.
        assertTrue("the page waits for the upload", !onMenu(page));
        await(15, "the settings menu", () -> onMenu(page));
        pass(1500);
        // Converts the bytes back to unsigned chars, the form loadfromData reads.
        char[] file = TSkyWatchSettings.BytestoUnsigned(watch.readFile(PATH));
        TSkyWatchSettings sent = new TSkyWatchSettings();
        sent.loadfromData(file, file.length);
        return sent;
    }

    @Test
    public void anEditOnEachPageReachesTheWatchAfterBackAndThePageReturnsToTheMenu() {
        SyncPage page = openSettings();

        // User row 4 is max HR (185 becomes 190).
        assertEquals(190, edit(page, 0, R.id.set_user_list, 4, "190").m_setting_profile_user.max_hr);
        // Bike row 8 is the second bike's weight (11.0 becomes 12.5).
        assertEquals(12.5f, edit(page, 1, R.id.set_bike_list, 8, "12.5").m_setting_profile_bike[1].weight, 0f);
        // System row 17 is the smart band target (8000 becomes 9000).
        TSkyWatchSettings sent = edit(page, 2, R.id.set_system_list, 17, "9000");
        assertEquals(9000, sent.m_setting_smart_band.target);
        // The earlier user edit is still in this later file.
        assertEquals(190, sent.m_setting_profile_user.max_hr);

        // Left while it waits to go back to the menu, the page takes the upload's end quietly.
        send(page, 0, R.id.set_user_list, 4, "191");
        // Destroys the page while it waits to return to the menu; the 6 s wait lets the upload's
        // end arrive afterwards, and the test passes if nothing fails then.
        settings.pause().stop().destroy();
        pass(6000);
    }

    @Test
    public void aboutShowsTheWatchDeviceInfoAfterSync() {
        watch.putDeviceInfo("Trail watch", "2.0.1", "2027/01/15");
        final SyncPage page = openSettings();
        // Row 3 opens About, where the sync below asks for the device info.
        open(page, 3);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));

        await(20, "the device info on the page", () -> "Trail watch".equals(text(page, R.id.set_about_description)));
        assertEquals("2.0.1", text(page, R.id.set_about_version));
        assertEquals("2027/01/15", text(page, R.id.set_about_date));
    }

    @Test
    public void backWithoutAnEditSendsNothing() {
        byte[] settings = watchSettings();
        watch.putSettings(settings);
        SyncPage page = openSettings();

        // Opens and leaves the user, bike and system pages in turn without editing.
        for (int menuRow = 0; menuRow < 3; menuRow++) {
            open(page, menuRow);
            assertTrue(!onMenu(page));
            back(page);
            pass(200);
            assertTrue(onMenu(page));
        }

        // Gives any upload time to start before the file is compared byte for byte.
        pass(3000);
        assertArrayEquals(settings, watch.readFile(PATH));
    }
}
