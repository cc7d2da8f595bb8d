package com.example.ben.tskywatch_ben;

import android.widget.ListView;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static standin.Watch.hourRecord;

/** Steps: the page from the menu, the daily sync and its update-instead-of-insert rule. */
public class StepsTest extends AppTest {

    /**
     * Four 16-byte hour records over two days, given in date order as year, month, day, hour,
     * steps, kcal, metres, the argument order hourRecord takes.
     */
    private final byte[][] twoDays = {
            hourRecord(2026, 3, 14, 8, 1200, 45.5f, 800.25f),
            hourRecord(2026, 3, 14, 9, 300, 12.0f, 210.5f),
            hourRecord(2026, 3, 15, 7, 2500, 99.75f, 1700.0f),
            hourRecord(2026, 3, 15, 21, 40, 1.5f, 30.0f)};

    private SyncPage openSteps() {
        MainActivity main = openMenu();
        click(main, R.id.menu_button_steps);
        SyncPage steps = follow(main, SyncPage.class);
        awaitLink(steps);
        return steps;
    }

    private void sync(final SyncPage steps) {
        steps.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // This is checked straight after the menu call, before any looper run, so the sync must
        // already have started inside onOptionsItemSelected; await then polls until the operation
        // is back to NONE.
        assertEquals(SampleGattAttributes.Bluetooth_Operation_Type.GET_DAILY_ACTIVITY, steps.getBluetoothOperationOP());
        await(20, "the daily sync", () -> steps.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.NONE);
    }

    /** Stored hours as "yyyy/MM/dd h steps kcal m", in table order. */
    private List<String> stored(int user) {
        // Each row is built from the stored fields joined by spaces, so a test can compare whole
        // rows as plain strings.
        List<String> rows = new ArrayList<>();
        for (Daily_Act_Data_List h : sql.Select_All_Daily_Act_Table(helper, String.valueOf(user))) {
            rows.add(h.get_act_time_y() + "/" + h.get_act_time_m() + "/" + h.get_act_time_d() + " " + h.get_act_time_h()
                    + " " + h.get_act_steps() + " " + h.get_act_calories() + " " + h.get_act_distance());
        }
        return rows;
    }

    @Test
    public void stepsShowsTheTargetAndTheSyncedHours() {
        int user = storeKnownUser("Ann");
        watch.putHours(twoDays);
        SyncPage steps = openSteps();
        assertEquals("Target: 10000 steps", ((TextView) steps.findViewById(R.id.step_target)).getText().toString());

        sync(steps);

        // The stored rows keep the watch's record order, and the floats print in Java form, so
        // 12.0f gives "12.0".
        assertEquals("[2026/03/14 8 1200 45.5 800.25, 2026/03/14 9 300 12.0 210.5, "
                + "2026/03/15 7 2500 99.75 1700.0, 2026/03/15 21 40 1.5 30.0]", stored(user).toString());
        ListView list = (ListView) steps.findViewById(R.id.step_list);
        assertEquals(4, list.getAdapter().getCount());
        // The list pads the hour to two digits ("08:00"), while the stored row holds a plain "8".
        assertEquals("2026/03/14 08:00, 1200 steps, 45.5 kcal, 800.25 m", list.getAdapter().getItem(0));
        assertEquals("2026/03/15 21:00, 40 steps, 1.5 kcal, 30.0 m", list.getAdapter().getItem(3));
    }

    @Test
    public void aSecondSyncUpdatesTheChangedHourOnly() {
        int user = storeKnownUser("Ann");
        watch.putHours(twoDays);
        SyncPage steps = openSteps();
        sync(steps);
        List<String> before = stored(user);
        // Only the 9 o'clock record on 2026/03/14 changes (300 steps become 950); the other three
        // records are the same arrays as before.
        watch.putHours(twoDays[0], hourRecord(2026, 3, 14, 9, 950, 33.25f, 640.5f), twoDays[2], twoDays[3]);

        sync(steps);

        // Comparing the whole list proves that the changed hour stays at index 1, that no row is
        // added and that the other rows are left unchanged.
        before.set(1, "2026/03/14 9 950 33.25 640.5");
        assertEquals(before, stored(user));
        assertEquals("2026/03/14 09:00, 950 steps, 33.25 kcal, 640.5 m",
                ((ListView) steps.findViewById(R.id.step_list)).getAdapter().getItem(1));
    }
}
