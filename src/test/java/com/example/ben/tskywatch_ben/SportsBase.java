package com.example.ben.tskywatch_ben;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchActivities;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Act_Data_List;
import com.example.ben.tskywatch_ben.unity_class.Create_Gpx_file;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Watch;

import static org.junit.Assert.fail;

/** What the sports tests share: the user Ann, her sports list, its rows, a sync and its prompt. */
@Config(qualifiers = "h2000dp")   // a screen tall enough for every row
public abstract class SportsBase extends AppTest {

    protected static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    protected static final String Y = String.valueOf(YEAR);
    protected static final String[] TYPES = {"Running", "Cycling", "Swimming", "Jogging", "Triathlon"};

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Ann, bound to the watch; the app's decoders file rows under cla_user. */
    protected int ann() {
        cla_user.User_Index = storeKnownUser("Ann");
        return cla_user.User_Index;
    }

    /** Keeps an activity on the phone as a finished sync leaves it: its table row and its GPX file. */
    protected static void keep(byte[] record, String gpx) {
        TSkyWatchActivities.ACTIVITY_CACHE_INFO info = new TSkyWatchActivities().new TSkyWatchActivityCache().load(chars(record), 0);
        Act_Data_List.saveToDB(info, app());
        if (gpx != null) {
            new Create_Gpx_file().create_act_gpx_file(app(), info.file_name, gpx, TYPES[info.activity_type], "Ann");
        }
    }

    /** A watch file as the app's decoders take it: one unsigned byte per char. */
    protected static char[] chars(byte[] bytes) {
        char[] buf = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            buf[i] = (char) (bytes[i] & 0xFF);
        }
        return buf;
    }

    protected static File gpxFile(String type, String file) {
        return Create_Gpx_file.getFile(app(), "Ann", type, file);
    }

    protected static String read(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** GPX text of n points, starting at lat/lon and moving north-east. */
    protected static String track(int n, double lat, double lon) {
        double[][] points = new double[n][];
        for (int i = 0; i < n; i++) {
            points[i] = new double[]{lat + i * 0.001, lon + i * 0.002};
        }
        return Watch.gpx(points, Y + "-03-14T07:30:00Z");
    }

    /** From the launcher to the menu, then its Sports button. */
    protected MainActivity openSports() {
        MainActivity main = openMenu();
        click(main, R.id.menu_button_sports);
        pass(200);
        return main;
    }

    /** The rows the list shows: "sport yyyy/MM/dd", golf rows with the round's name. */
    protected static List<String> rows(MainActivity main) {
        pass(150);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_sport);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.item_sport_name);
            rows.add(text(row, R.id.item_sport_type) + " " + text(row, R.id.item_sport_date)
                    + (name.getVisibility() == View.VISIBLE ? " " + name.getText() : ""));
        }
        return rows;
    }

    protected static View row(MainActivity main, String text) {
        List<String> rows = rows(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_sport);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        fail(text + " not in " + rows);
        return null;
    }

    protected static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The list's Sync menu item; returns the download prompt once the five lists are in. */
    protected static AlertDialog syncPrompt(MainActivity main) {
        final Dialog before = ShadowDialog.getLatestDialog();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        await(60, "the download prompt", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog prompt) {
        return text(prompt.getWindow().getDecorView(), android.R.id.message);
    }

    protected static void ok(AlertDialog prompt) {
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);   // the dialog posts the click
    }

    /** user_mycalendar_table, one "user|y|m|d|type|cal|km|time|file" per row, by file name. */
    protected List<String> table() {
        Cursor c = helper.getReadableDatabase().rawQuery("select User_Id, Act_Data_y, Act_Data_m, Act_Data_d,"
                + " Act_Type, Act_cal, Act_KM, ACT_Time, Act_file_name from user_mycalendar_table order by Act_file_name", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) {
                row.append('|').append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }
}
