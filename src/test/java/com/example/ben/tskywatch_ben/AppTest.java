package com.example.ben.tskywatch_ben;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSKYSportData;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Golf_Data_List;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_Bick;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_System;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_User;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.SQL_Table_Function;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.First_Set;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;
import com.example.ben.tskywatch_ben.System_Listener.MyNotificationListenerService;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.Phone;
import standin.Watch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh phone (the app's statics back at their start values), the watch
 * stand-in in range and helpers to walk the app from its launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String MAC = "C0:FF:EE:00:00:01";
    protected Watch watch;
    protected BluetoothLeService service;
    protected DBHelper helper;
    protected final SQL_Table_Function sql = new SQL_Table_Function();

    @Before
    public void startPhone() {
        resetStatics();
        watch = Watch.install("Sport Watch", MAC);
        service = Phone.start();
        helper = new DBHelper(RuntimeEnvironment.getApplication(), BaseActivity.DB_NAME);
    }

    @After
    public void stopWatch() {
        Watch.reset();
    }

    /** The statics a new process starts with; tests share one class loader. */
    private static void resetStatics() {
        cla_user.User_Name = "";
        cla_user.User_Index = 0;
        cla_user.User_BLE_Mac_Address = "";
        BaseActivityProxy.phoneContacts.clear();
        BaseActivityProxy.syncGolfName = "";
        BaseActivityProxy.currentOPACT = null;
        BaseActivityProxy.mainActivity = null;
        BaseActivityProxy.hasBluetoothPermission = false;
        BaseActivityProxy.hasPhonePermission = false;
        ReflectionHelpers.setStaticField(BaseActivityProxy.class, "isAddCall", false);
        BaseActivity.process_type = SampleGattAttributes.PROCESS_TYPE.NONE;
        BaseActivity.ActivityType = SampleGattAttributes.ACTIVITY_TYPE.RUNNING;
        BaseActivity.bt_file_error = SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_NONE;
        BaseActivity.FIRST_LOGIN_SYNC = false;
        for (String field : new String[]{"mBluetoothLeService", "mWriteCharacteristic", "progressHUD"}) {
            ReflectionHelpers.setStaticField(BaseActivity.class, field, null);
        }
        ReflectionHelpers.setStaticField(BaseActivity.class, "bluetoothIsBusy", false);
        ReflectionHelpers.setStaticField(BaseActivity.class, "linkReady", false);
        ReflectionHelpers.setStaticField(BaseActivity.class, "linkComing", false);
        for (Class<?> page : new Class<?>[]{MainActivity.class, SyncPage.class}) {
            ReflectionHelpers.setStaticField(page, "mBluetoothIsUsing", false);
            ReflectionHelpers.setStaticField(page, "mBluetoothReconnectCount", 0);
            ReflectionHelpers.setStaticField(page, "mBluetoothWaitTime", 0);
            ReflectionHelpers.setStaticField(page, "mBluetoothSendTime", 0L);
            ReflectionHelpers.setStaticField(page, "bluetoothOpType", SampleGattAttributes.Bluetooth_Operation_Type.NONE);
            ReflectionHelpers.setStaticField(page, "bluetoothOpParams", "");
        }
        ReflectionHelpers.setStaticField(MainActivity.class, "bluetoothOpParams1", null);
        ReflectionHelpers.setStaticField(MyNotificationListenerService.class, "connected", false);
        TSKYSportData.clearAll();
        Golf_Data_List.golf_data_arr_list.clear();
        Golf_Data_List.golf_filename_list.clear();
        Daily_Act_Data_List.daily_data_list.clear();
        Setting_File_User.setting_file_user_list.clear();
        Setting_File_Bick.setting_file_bick_list.clear();
        Setting_File_System.setting_file_system_list.clear();
    }

    /** Waits (real time, moving the looper on) until done holds; fails after the given seconds. */
    protected static void await(int seconds, String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Watch.waitFor(seconds * 1000L, done));
    }

    /** Lets the app run for the given milliseconds. */
    protected static void pass(long millis) {
        Watch.waitFor(millis, () -> false);
    }

    /** Opens the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    /** As follow, keeping the controller that moves the activity through its life, as the system does. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Launches the app's launcher, as a tap on its icon does. */
    protected static First_Set launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), First_Set.class);
        return Robolectric.buildActivity(First_Set.class, intent).setup().get();
    }

    /** Stores a bound user with the default rows, as First_Set does, and returns its index. */
    protected int storeUser(String name) {
        sql.Add_User_Table(helper, name, MAC);
        int index = sql.Select_User_Table(helper).get(0).get_User_Index();
        String user = String.valueOf(index);
        sql.Add_User_Info_Table(helper, user);
        sql.Add_User_Bick_Info1(helper, user);
        sql.Add_User_Bick_Info2(helper, user);
        sql.Add_User_Device_Info(helper, user);
        sql.Add_User_Device_Setting(helper, user);
        return index;
    }

    /** A user whose watch already gave its device info: the app skips the first-login sync. */
    protected int storeKnownUser(String name) {
        int index = storeUser(name);
        sql.Updata_Device_Info(helper, String.valueOf(index), new String[]{"", "Sport watch", "1.0.7", "2026/11/30", "0"});
        return index;
    }

    /** Starts the app with a bound user and waits for the main menu's link to the watch. */
    protected MainActivity openMenu() {
        MainActivity main = follow(launch(), MainActivity.class);
        awaitLink(main);
        return main;
    }

    protected static void awaitLink(BaseActivity activity) {
        await(20, "the link to the watch", activity::checkAppState);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
    }
}
