/*
 * Tests the sports list on the main activity and the transfer of activities and golf rounds from
 * the watch into the phone's table, GPX files and golf folder. Records either go straight onto the
 * phone through keep() and the golf decoder, or go onto the watch and come over through a sync.
 * Each sync opens a prompt (syncPrompt), whose message gives the count of new items, and ok starts
 * the download. Results are read back from the list rows, the user_mycalendar_table rows, the GPX
 * files and the golf folder. The tests cover the tabs and year bounds, a first and a repeated
 * sync, deleting each kind of row, and a GPX part that fails its checksum.
 */
package com.example.ben.tskywatch_ben;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchGolf;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Golf_Data_List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import standin.Watch;

import static com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes.ACTIVITY_TYPE.RUNNING;
import static com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes.ACTIVITY_TYPE.TRIATHLON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The sports list and the activity transfer into the phone's records. */
public class SportsTest extends SportsBase {

    /**
     * The previous year, used for a record that only that year's page should show.
     */
    private static final int LAST = YEAR - 1;

    private static File golfFolder() {
        // The kept golf rounds; the tests expect one file per round here.
        return new File(app().getFilesDir(), "golf");
    }

    private static String date(int year, int month, int day) {
        // Matches the list's date text, e.g. (y, 3, 14) gives "y/03/14" with the year at four
        // digits.
        return String.format("%04d/%02d/%02d", year, month, day);
    }

    @Test
    public void theListShowsTheYearsSportsByTabAndStopsAtItsYearBounds() {
        ann();
        // The second argument is the type index into TYPES: 0 Running, 1 Cycling, 2 Swimming.
        keep(Watch.activityRecord(Y + "0314.GPX", 0, YEAR, 3, 14, 7, 30, 0, 600, 1000f, 50f), track(2, 25.0, 121.5));
        keep(Watch.activityRecord(Y + "0502.GPX", 1, YEAR, 5, 2, 8, 0, 0, 900, 8000f, 200f), track(2, 25.0, 121.5));
        keep(Watch.activityRecord(LAST + "0801.GPX", 2, LAST, 8, 1, 6, 0, 0, 1200, 1500f, 300f), track(2, 25.0, 121.5));
        // Decodes the round as a download would and keeps it under the given watch file name.
        new TSkyWatchGolf().loadFromWatch(chars(Watch.golfRound(YEAR, 6, 20, 9, 5, "Lake", new int[]{4, 5})), 0,
                app(), "G0620A.GLF");
        MainActivity main = openSports();

        // A golf row also shows the round's name and its start as date and time.
        String golf = "Golf " + date(YEAR, 6, 20) + " Lake " + Y + "-06-20 09:05";
        String ride = "Cycling " + date(YEAR, 5, 2), run = "Running " + date(YEAR, 3, 14);
        // Newest first across both kinds: the June round, the May ride, then the March run.
        assertEquals(Arrays.asList(golf, ride, run), rows(main));
        click(main, R.id.buttonGolfDark);
        assertEquals(Collections.singletonList(golf), rows(main));
        click(main, R.id.buttonSportDark);
        assertEquals(Arrays.asList(ride, run), rows(main));

        // Back to the all tab before the year is changed.
        click(main, R.id.buttonAllDark);
        click(main, R.id.buttonSportLast);
        assertEquals(String.valueOf(LAST), text(main.getWindow().getDecorView(), R.id.textSportDate));
        // The previous year's page shows only its swim.
        assertEquals(Collections.singletonList("Swimming " + date(LAST, 8, 1)), rows(main));
        // One Next reaches the current year; the other two show that it stops there.
        for (int i = 0; i < 3; i++) {
            click(main, R.id.buttonSportNext);
        }
        assertEquals(Y, text(main.getWindow().getDecorView(), R.id.textSportDate));
        assertEquals(Arrays.asList(golf, ride, run), rows(main));
        // Presses Last one more time than is needed, which shows the lower bound holds.
        for (int i = 2014; i <= YEAR; i++) {
            click(main, R.id.buttonSportLast);
        }
        assertEquals("2014", text(main.getWindow().getDecorView(), R.id.textSportDate));
        // No record in that year, so the list is empty.
        assertEquals(Collections.emptyList(), rows(main));

        // Opened from the service's notification, which names no page: the menu.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .setAction("ACTION.MAIN_ACTION")).setup().get().findViewById(R.id.menu_button_sports));
    }

    @Test
    public void syncBringsTheRoundsAndEveryMissingGpxFileIntoTheListOnce() {
        int user = ann();
        final String run = Y + "0314_0730.GPX", ride = Y + "0302_0100.GPX";
        final String runGpx = track(14, 25.03, 121.56), rideGpx = track(3, 24.0, 120.0);
        // Longer than two parts, so the run arrives in at least three.
        assertTrue(runGpx.length() > 2 * Watch.GPX_PART_SIZE);
        // An empty 128-byte file in the running cache slot, ahead of the run.
        watch.putFile(SampleGattAttributes.getFileCache(RUNNING), new byte[128]);   // an empty slot first
        watch.addActivity(run, 0, YEAR, 3, 14, 7, 30, 480, 3723, 5200f, 512.5f, runGpx);
        // 01:00 UTC at -5 h is the evening of the day before
        watch.addActivity(ride, 1, YEAR, 3, 2, 1, 0, -300, 1800, 12000.5f, 300.25f, rideGpx);
        watch.addGolfRound("G0310A.GLF", YEAR, 3, 10, 9, 0, "Lake", new int[]{4, 5, 3});
        watch.addGolfRound("G0320B.GLF", YEAR, 3, 20, 10, 15, "Hill", new int[]{5, 4});
        final MainActivity main = openSports();

        AlertDialog prompt = syncPrompt(main);
        // 4 = two activities + two golf rounds.
        assertTrue(message(prompt), message(prompt).startsWith(main.getString(R.string.Callaway_Sync_1) + " 4 "));
        // The table is filled when the lists arrive, before ok; 1800 s gives 0:30:00 and 3723 s
        // gives 1:02:03, and calories come before distance.
        String rideRow = user + "|" + Y + "|03|01|Cycling|300.25|12000.5|0:30:00|" + ride;
        String runRow = user + "|" + Y + "|03|14|Running|512.5|5200.0|1:02:03|" + run;
        // Ordered by file name, so the ride's name (...0302) sorts before the run's (...0314).
        assertEquals(Arrays.asList(rideRow, runRow), table());

        ok(prompt);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relayout_progressbar).getVisibility());
        await(120, "both GPX files", () -> runGpx.equals(read(gpxFile("Running", run)))
                && rideGpx.equals(read(gpxFile("Cycling", ride))));
        // By date across both kinds: the round on the 20th, the run on the 14th, the round on the
        // 10th, the ride on the 1st.
        assertEquals(Arrays.asList("Golf " + date(YEAR, 3, 20) + " Hill " + Y + "-03-20 10:15",
                "Running " + date(YEAR, 3, 14), "Golf " + date(YEAR, 3, 10) + " Lake " + Y + "-03-10 09:00",
                "Cycling " + date(YEAR, 3, 1)), rows(main));
        // One file per round, with no repeats.
        assertEquals(2, golfFolder().list().length);

        // Again, with one new activity on the watch: only that one is new.
        await(20, "the progress bar to go",
                () -> main.findViewById(R.id.relayout_progressbar).getVisibility() != View.VISIBLE);
        // Type 3 is Jogging; 60 s is shown as 0:01:00.
        watch.addActivity(Y + "0401.GPX", 3, YEAR, 4, 1, 6, 0, 0, 60, 100f, 10f, track(2, 25.0, 121.5));
        prompt = syncPrompt(main);
        // Only the new jogging activity is counted; the rounds already kept are not.
        assertTrue(message(prompt), message(prompt).startsWith(main.getString(R.string.Callaway_Sync_1) + " 1 "));
        assertEquals(Arrays.asList(rideRow, runRow, user + "|" + Y + "|04|01|Jogging|10.0|100.0|0:01:00|" + Y + "0401.GPX"),
                table());
        // The second sync writes no second copy of any round.
        assertEquals(2, golfFolder().list().length);
    }

    @Test
    public void deleteRemovesTheSportOnTheWatchInTheTableAndOnThePhone() {
        ann();
        final String run = Y + "0314_0730.GPX", round = "G0310A.GLF";
        watch.addActivity(run, 0, YEAR, 3, 14, 7, 30, 0, 600, 1000f, 50f, track(2, 25.0, 121.5));
        // The same run is also kept on the phone, as a finished sync would leave it.
        keep(Watch.activityRecord(run, 0, YEAR, 3, 14, 7, 30, 0, 600, 1000f, 50f), track(2, 25.0, 121.5));
        watch.addGolfRound(round, YEAR, 3, 10, 9, 0, "Lake", new int[]{4});
        // Kept under its watch name, so deleting it should also remove the watch file.
        new TSkyWatchGolf().loadFromWatch(chars(Watch.golfRound(YEAR, 3, 10, 9, 0, "Lake", new int[]{4})), 0,
                app(), round);
        // a round the phone keeps with no file name on the watch
        new TSkyWatchGolf().loadFromWatch(chars(Watch.golfRound(YEAR, 3, 12, 9, 0, "Pond", new int[]{3})), 0, app(), "");
        // The menu is opened and linked, then recreated as after rotation, and must link again
        // before the sports list is used.
        ActivityController<MainActivity> menu = open(launch(), MainActivity.class);
        awaitLink(menu.get());
        MainActivity main = menu.recreate().get();   // the phone turned: the menu is made anew
        awaitLink(main);
        click(main, R.id.menu_button_sports);

        click(row(main, "Running"), R.id.item_sport_delete);
        // Where the watch keeps the run's GPX file.
        final String onWatch = SampleGattAttributes.getGPXFolder(RUNNING) + run;
        await(30, "the run to go from watch, table and phone", () -> !watch.hasFile(onWatch)
                && table().isEmpty() && !gpxFile("Running", run).exists());
        String lake = "Golf " + date(YEAR, 3, 10) + " Lake " + Y + "-03-10 09:00";
        // Both rounds remain, the newer round first.
        assertEquals(Arrays.asList("Golf " + date(YEAR, 3, 12) + " Pond " + Y + "-03-12 09:00", lake), rows(main));

        click(row(main, "Golf " + date(YEAR, 3, 12)), R.id.item_sport_delete);
        // With no watch file name, only the phone's folder and the in-memory list are expected to
        // shrink.
        await(30, "the phone's round to go", () -> golfFolder().list().length == 1 && Golf_Data_List.golf_data_arr_list.size() == 1);
        assertEquals(Collections.singletonList(lake), rows(main));

        // Only one golf row is left, so the prefix "Golf" matches that row.
        click(row(main, "Golf"), R.id.item_sport_delete);
        await(30, "the round to go from watch and phone", () -> !watch.hasFile(SampleGattAttributes.GolfFolder + round)
                && golfFolder().list().length == 0 && Golf_Data_List.golf_data_arr_list.isEmpty());
        assertEquals(Collections.emptyList(), rows(main));
    }

    /**
     * Fails the test when the view has no click listener.
     */
    private static void click(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
    }

    @Test
    public void listsTheWatchLacksStillEndTheChainAndALostGpxPartSavesNothingTillTheNextSync() {
        ann();
        final String tri = Y + "0401_0600.GPX";
        final String triGpx = track(8, 25.0, 121.5);
        // Longer than one part, so the download needs at least two.
        assertTrue(triGpx.length() > Watch.GPX_PART_SIZE);
        // the watch holds the last of the five lists only
        watch.addActivity(tri, 4, YEAR, 4, 1, 6, 0, 0, 5400, 40000f, 2000f, triGpx);
        final MainActivity main = openSports();

        AlertDialog prompt = syncPrompt(main);
        // Only the triathlon list is on the watch, yet the chain over all five lists still ends in
        // the prompt.
        assertTrue(message(prompt), message(prompt).startsWith(main.getString(R.string.Callaway_Sync_1) + " 1 "));
        assertEquals(1, table().size());

        ok(prompt);
        final String parts = SampleGattAttributes.getTempGPXFile(TRIATHLON);
        // Waits until the temp file holds at least one full part before the next checksum is
        // spoiled.
        await(30, "the first part", () -> service.bleFileSize(parts) >= Watch.GPX_PART_SIZE);
        watch.spoilNextChecksum();
        await(30, "the download to stop",
                () -> main.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.NONE);
        // Leaves time for any late write before checking that nothing was saved.
        pass(3000);
        assertFalse(gpxFile("Triathlon", tri).exists());
        // With the GPX file lost, the list shows no row for the triathlon.
        assertEquals(Collections.emptyList(), rows(main));
        // a new sync asks for the file again and brings it whole
        ok(syncPrompt(main));
        await(60, "the GPX file", () -> triGpx.equals(read(gpxFile("Triathlon", tri))));
    }
}
