/*
 * Drives the first start through the UI. bind types a name and taps the first scanned watch on
 * First_Set. The tests then check the rows stored for the user, follow the started SyncPage to
 * MainActivity, and wait for the first-login sync to finish. Before binding, the watch is loaded
 * with settings and device info so that the sync has something to fetch. The first test also
 * launches a second time to see a bound user go straight to the menu. The second test checks that
 * an empty name is refused before anything is stored.
 */
package com.example.ben.tskywatch_ben;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.First_Set;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayMenu;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start: bind the watch in range, sync or skip to the menu, and the first-login sync. */
public class FirstStartTest extends AppTest {

    /** Types the name and taps the first watch the scan lists. */
    private static void bind(First_Set first, String name) {
        ((EditText) first.findViewById(R.id.first_set_edit_name)).setText(name);
        // The list has no real screen here, so it is measured and laid out at 480x800 by hand;
        // without that, getChildAt(0) has no row view to hand to performItemClick.
        final ListView list = (ListView) first.findViewById(R.id.first_set_list_device);
        // The scan fills the adapter after launch, so the test waits until it holds at least one
        // watch.
        await(20, "the watch in the list", () -> list.getAdapter().getCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
    }

    private static void assertMenuShown(MainActivity main) {
        // Lets the pending fragment transaction run before the frame's fragment is checked.
        pass(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sync_content_frame) instanceof CallawayMenu);
    }

    @Test
    public void aNameAndATapBindTheWatchThenAQuickSyncStoresItsSettingsOnceAndASecondStartReachesTheLinkedMenu() {
        watch.putSettings(SettingsTest.watchSettings());
        watch.putDeviceInfo("Trail watch", "2.0.1", "2027/01/15");
        First_Set first = launch();
        bind(first, "Ann");

        assertEquals(1, sql.Select_User_Table(helper).size());
        int index = sql.Select_User_Table(helper).get(0).get_User_Index();
        final String user = String.valueOf(index);
        assertEquals(MAC, sql.Select_User_Table(helper).get(0).get_User_Address());
        // Default rows after binding: user info [5] is "0", bike entries [1] and [8] are "0" and
        // "1", and device info [1] and device setting [18] are "0".
        assertEquals("0", sql.Select_User_Info(helper, user)[5]);
        String[] bikes = sql.Select_User_bick(helper, user);
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(bikes[1], bikes[8]));
        assertEquals("0", sql.Select_Device_Info(helper, user)[1]);
        assertEquals("0", sql.Select_Device_Setting(helper, user)[18]);
        assertEquals(Arrays.asList("Ann", index, MAC),
                Arrays.asList(cla_user.User_Name, cla_user.User_Index, cla_user.User_BLE_Mac_Address));

        // Sync is tapped before the sync page's link is up.
        ActivityController<SyncPage> sync = open(first, SyncPage.class);
        assertEquals("Sync", sync.get().getIntent().getStringExtra("page"));
        pass(300);
        assertFalse(sync.get().checkAppState());
        click(sync.get(), R.id.sync_button_sync);
        assertMenuShown(follow(sync.get(), MainActivity.class));
        sync.pause().stop().destroy();

        // Both conditions must hold. Device info [1] must have left its default "0", showing the
        // watch's info was stored, and FIRST_LOGIN_SYNC must be false again, showing the sync
        // ended.
        await(60, "the first-login sync",
                () -> !"0".equals(sql.Select_Device_Info(helper, user)[1]) && !BaseActivity.FIRST_LOGIN_SYNC);
        assertArrayEquals(new String[]{"Trail watch", "2.0.1", "2027/01/15"},
                Arrays.copyOfRange(sql.Select_Device_Info(helper, user), 1, 4));
        SettingsTest.assertWatchSettingsStored(helper, sql, user);

        First_Set second = launch();
        // With a stored user, the launcher finishes at once and starts MainActivity on the menu
        // page.
        assertTrue(second.isFinishing());
        MainActivity again = follow(second, MainActivity.class);
        assertEquals("menu_page", again.getIntent().getStringExtra("page"));
        awaitLink(again);
        pass(1000);
        // A second start by the same user must not set off the first-login sync again.
        assertFalse(BaseActivity.FIRST_LOGIN_SYNC);

        // A later version of the app upgrades the database and keeps its rows.
        assertEquals(1, sql.Select_User_Table(new DBHelper(RuntimeEnvironment.getApplication(), BaseActivity.DB_NAME, 2)).size());
    }

    @Test
    public void anEmptyNameIsRefusedThenSkipReachesTheMenu() {
        First_Set first = launch();
        bind(first, "");

        // An empty name stops at the toast, with no user row stored and no activity started.
        assertEquals(first.getString(R.string.first_set_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(sql.Select_User_Table(helper).isEmpty());
        assertNull(shadowOf(first).getNextStartedActivity());

        watch.putSettings(SettingsTest.watchSettings());
        watch.putDeviceInfo("Trail watch", "2.0.1", "2027/01/15");
        // The same First_Set can be bound again, now with a name, and goes on as in the first
        // test.
        bind(first, "Ann");
        ActivityController<SyncPage> sync = open(first, SyncPage.class);
        awaitLink(sync.get());
        click(sync.get(), R.id.sync_button_skip);
        assertMenuShown(follow(sync.get(), MainActivity.class));
        // The first-login box that the menu put up outlives the sync page's close.
        ProgressDialog box = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals(first.getString(R.string.Callaway_sync), shadowOf(box).getMessage().toString());
        sync.pause().stop().destroy();
        // The box stays up after the sync page is destroyed and closes only once FIRST_LOGIN_SYNC
        // turns false.
        assertTrue(box.isShowing());
        await(60, "the first-login sync", () -> !BaseActivity.FIRST_LOGIN_SYNC);
        assertFalse(box.isShowing());
    }
}
