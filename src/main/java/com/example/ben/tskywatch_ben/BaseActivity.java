/*
 * Shared base of the pages that talk to the watch. The Bluetooth link comes up in a fixed order:
 * the service is bound, connect is called for the saved address, services are discovered,
 * enableNotification finds the transfer characteristics, and DESCRIPTOR_FIN marks the link ready.
 * Each request method first sets the static process_type and then sends, and the receiver reads
 * that field to decide how to treat the reply. nextStep uses it to move the fristLoginSync chain
 * on to its next step number. Replies are handed to empty hook methods that each page overrides.
 * Settings and device info read from the watch are written to SQLite through helper and
 * sql_table_function.
 */
package com.example.ben.tskywatch_ben;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_Bick;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_System;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_User;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.SQL_Table_Function;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the activities that talk to the watch: binds BluetoothLeService, connects to the bound
 * watch, turns the service's broadcasts into the callbacks below and runs the one-second timer.
 * There is one link, so its state is static and shared by every instance.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    public static final String DB_NAME = "tskywatch.db";

    /**
     * Static, so it describes the single transfer in flight whichever page sent it. Every request
     * sets it before sending, and onReceive and nextStep read it to interpret the answer.
     */
    public static SampleGattAttributes.PROCESS_TYPE process_type = SampleGattAttributes.PROCESS_TYPE.NONE;
    /**
     * Set through typeOf by the activity requests. GetActivity uses its ordinal as an index into
     * the sport names, so the order of the enum matters.
     */
    public static SampleGattAttributes.ACTIVITY_TYPE ActivityType = SampleGattAttributes.ACTIVITY_TYPE.RUNNING;
    public static SampleGattAttributes.BT_FILE_ERROR bt_file_error = SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_NONE;
    /**
     * While true, device-info replies and watch settings are saved, and the chain goes on to steps
     * 6, 7 and 8. While false, Triathlon jumps to step 9.
     */
    public static boolean FIRST_LOGIN_SYNC = false;

    /**
     * Both stay null until the service connects and the transfer service is discovered.
     * checkAppState needs both to be set.
     */
    protected static BluetoothLeService mBluetoothLeService;
    protected static BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Cleared when the link becomes ready and by clearBluetoothOperation and BlueService_Close.
     * checkAppState refuses while it is true.
     */
    protected static boolean bluetoothIsBusy = false;
    /**
     * Becomes true only on DESCRIPTOR_FIN and is reset on any disconnect. A page that binds later
     * reads it to skip a new connect.
     */
    private static boolean linkReady = false;
    // A connect is under way: a second one would report the link ready twice.
    private static boolean linkComing = false;
    /**
     * A single box shared by all pages. Only the page whose context created it may take it down.
     */
    private static ProgressDialog progressHUD;

    /**
     * Holds the sport name set by GetActivity. nextStep reads it to choose the next step once a
     * list file has arrived.
     */
    public String bluetoothOperationParams = "";

    // Usable before super.onCreate: the helper opens its database only on first use.
    public DBHelper helper = new DBHelper(this, DB_NAME);
    public SQL_Table_Function sql_table_function = new SQL_Table_Function();

    /**
     * These flags are per instance, so onDestroy undoes only the bind and the registration that
     * this page made.
     */
    private boolean serviceBound = false;
    private boolean receiverRegistered = false;
    /**
     * Runs on the main looper, so dealWithTimer runs on the UI thread.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            dealWithTimer();
            // Posting again after each run keeps a one-second tick going until a removeCallbacks
            // call stops it.
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission flag this page neither binds nor registers, so none of the link
        // callbacks reach it.
        if (BaseActivityProxy.hasBluetoothPermission && !serviceBound) {
            bindBluetoothService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first ensures that only one tick is ever pending, even if onResume runs twice.
        timerHandler.removeCallbacks(timerTask);
        timerHandler.postDelayed(timerTask, 1000);
    }

    @Override
    protected void onPause() {
        timerHandler.removeCallbacks(timerTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerTask);
        // Android throws IllegalArgumentException when asked to unregister a receiver that is not
        // registered, so the flag guards the call.
        if (receiverRegistered) {
            unregisterReceiver(mServiceReceiver);
            receiverRegistered = false;
        }
        if (serviceBound) {
            unbindService(mServiceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    protected void bindBluetoothService() {
        // The receiver is registered before binding so that events from the connect started in
        // onServiceConnected are not missed.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
            filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
            filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
            filter.addAction(BluetoothLeService.ACTION_GATT_DESCRIPTOR_FIN);
            filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
            filter.addAction(BluetoothLeService.EXCEPTION_DATA_AVAILABLE);
            filter.addAction(BluetoothLeService.EXCEPTION_DATA_IS_EMPTY);
            filter.addAction(BluetoothLeService.EXCEPTION_GATT_DISCONNECTED);
            registerReceiver(mServiceReceiver, filter);
            receiverRegistered = true;
        }
        // Holds bindService's result. If it is false, no connection arrives and onDestroy does not
        // unbind.
        serviceBound = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, nothing connects and the link flags stay as they were.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            if (linkReady) {
                // Another activity already brought the link up.
                onLinkReady();
            } else if (!linkComing && !cla_user.User_BLE_Mac_Address.isEmpty()) {
                // Set to connect's result. A failed call leaves it false, so the next page that
                // binds tries again. An empty saved address means no connect is made.
                linkComing = mBluetoothLeService.connect(cla_user.User_BLE_Mac_Address);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resetting both flags makes the next service connection start a fresh connect.
            linkReady = false;
            linkComing = false;
        }
    };

    /**
     * Runs both when the link first becomes ready and when a page binds to a link that is already
     * up. Each time, the firstLoginSync hook runs before step 0.
     */
    private void onLinkReady() {
        firstLoginSync();
        if (FIRST_LOGIN_SYNC) {
            fristLoginSync(0);
        }
    }

    private void enableNotification() {
        // With a null list, neither characteristic is looked up.
        List<BluetoothGattService> services = mBluetoothLeService.getSupportedGattServices();
        if (services == null) return;
        for (BluetoothGattService service : services) {
            // Only the transfer service is used. If it is missing, mWriteCharacteristic keeps
            // whatever value it had before.
            if (!service.getUuid().equals(UUID.fromString(SampleGattAttributes.TRANSFER_SERVICE))) continue;
            mWriteCharacteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.TRANSFER_CHARACTERISTIC_WRITE));
            // The link is treated as ready only when ACTION_GATT_DESCRIPTOR_FIN arrives, not here.
            BluetoothGattCharacteristic notify = service.getCharacteristic(BluetoothLeService.UUID_TRANSFER_CHARACTERISTIC_NOTIFY);
            if (notify != null) {
                mBluetoothLeService.setCharacteristicNotification(notify, true);
            }
        }
    }

    private final BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the activity on screen acts on the link.
            if (BaseActivityProxy.currentOPACT != BaseActivity.this) return;
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                enableNotification();
            } else if (BluetoothLeService.ACTION_GATT_DESCRIPTOR_FIN.equals(action)) {
                // The flags are set before onLinkReady so that requests sent from the hooks pass
                // checkAppState.
                linkReady = true;
                linkComing = false;
                bluetoothIsBusy = false;
                onLinkReady();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Only linkReady and linkComing are cleared here. The service and the
                // characteristic references are kept.
                linkReady = false;
                linkComing = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (intent.hasExtra(BluetoothLeService.EXTRA_DATA)) {
                    String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                    // Device info is saved only during the first-login sync, and before
                    // displayData sees the reply.
                    if (FIRST_LOGIN_SYNC && process_type == SampleGattAttributes.PROCESS_TYPE.GET_DEVICE_INFO) {
                        saveLocalDeviceData(data);
                    }
                    displayData(data);
                } else if (intent.hasExtra(BluetoothLeService.EXTRA_DATA_PRO)) {
                    String progress = intent.getStringExtra(BluetoothLeService.EXTRA_DATA_PRO);
                    displayDataProgress(progress);
                    // The progress value "ok" marks a finished transfer and moves the chain on.
                    if ("ok".equals(progress)) {
                        nextStep();
                    }
                } else {
                    // A data broadcast that carries neither extra counts as the end of a put to
                    // the device.
                    syncToDeviceFinished();
                }
            } else if (BluetoothLeService.EXCEPTION_DATA_IS_EMPTY.equals(action)) {
                ble_file_empty();
            } else if (BluetoothLeService.EXCEPTION_DATA_AVAILABLE.equals(action)) {
                String mode = intent.getStringExtra(BluetoothLeService.EXCEPTION_DATA_AVAILABLE);
                // Packet loss during a GPX transfer is renamed so the pages can tell it apart. A
                // missing mode is passed on as an empty string.
                if ("packet_lost".equals(mode) && process_type == SampleGattAttributes.PROCESS_TYPE.GET_GPX_FILE) {
                    mode = "GPX_PACKET_LOST";
                }
                ble_service_error1(mode == null ? "" : mode);
            } else if (BluetoothLeService.EXCEPTION_GATT_DISCONNECTED.equals(action)) {
                // This event clears linkComing but not linkReady.
                linkComing = false;
                ble_service_error();
            }
        }
    };

    /** Moves the sync chain on after a finished transfer (an empty file included). */
    private void nextStep() {
        // GET_GOLF_LIST always goes to step 1. A list file goes to step 2, 3, 4 or 5 for Run,
        // Bike, Swim or Jog; Triathlon goes to 6 during first login and to 9 otherwise. Settings
        // and device info move on only during first login, and the settings are saved before step
        // 7. Every other type stops the chain.
        switch (process_type) {
            case GET_GOLF_LIST:
                fristLoginSync(1);
                break;
            case GET_HEAD_FILE:
                if ("Run".equals(bluetoothOperationParams)) fristLoginSync(2);
                else if ("Bike".equals(bluetoothOperationParams)) fristLoginSync(3);
                else if ("Swim".equals(bluetoothOperationParams)) fristLoginSync(4);
                else if ("Jog".equals(bluetoothOperationParams)) fristLoginSync(5);
                else if ("Triathlon".equals(bluetoothOperationParams)) fristLoginSync(FIRST_LOGIN_SYNC ? 6 : 9);
                break;
            case GET_SETTINGS:
                if (FIRST_LOGIN_SYNC) {
                    saveLocalData();
                    fristLoginSync(7);
                }
                break;
            case GET_DEVICE_INFO:
                if (FIRST_LOGIN_SYNC) fristLoginSync(8);
                break;
            default:
                break;
        }
    }

    public boolean checkAppState() {
        // A new request may start only when the link is ready, not busy, and both the service and
        // the write characteristic exist.
        return linkReady && !bluetoothIsBusy && mBluetoothLeService != null && mWriteCharacteristic != null;
    }

    public void clearBluetoothOperation(boolean clearQueue) {
        bluetoothIsBusy = false;
        // Passing true also drops the writes the service still has queued.
        if (clearQueue && mBluetoothLeService != null) {
            mBluetoothLeService.clearQueneData();
        }
    }

    // ---------------------------------------- operations ----------------------------------------

    private static SampleGattAttributes.ACTIVITY_TYPE typeOf(SampleGattAttributes.Bluetooth_Operation_Type opType) {
        // Anything not listed, including the run operations, golf and NONE, maps to RUNNING.
        switch (opType) {
            case GET_BIKE_GPX_LIST: case GET_BIKE_GPX_FILE: case DEL_BIKE_FILE:
                return SampleGattAttributes.ACTIVITY_TYPE.CYCLING;
            case GET_SWIM_GPX_LIST: case GET_SWIM_GPX_FILE: case DEL_SWIM_FILE:
                return SampleGattAttributes.ACTIVITY_TYPE.SWIMMING;
            case GET_JOG_GPX_LIST: case GET_JOG_GPX_FILE: case DEL_JOG_FILE:
                return SampleGattAttributes.ACTIVITY_TYPE.JOGGING;
            case GET_TRIATHLON_LIST: case GET_TRIATHLON_FILE: case DEL_TRIATHLON_FILE:
                return SampleGattAttributes.ACTIVITY_TYPE.TRIATHLON;
            default:
                return SampleGattAttributes.ACTIVITY_TYPE.RUNNING;
        }
    }

    public void Get_Golf_Header() {
        // Each request sets process_type before sending, because the reply is read according to
        // it.
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_GOLF_LIST;
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.GolfListPath, 20);
    }

    public void Get_Golf_File(String name) {
        // The golf name is stored in a shared static before the transfer starts.
        BaseActivityProxy.syncGolfName = name;
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_GOLF_FILE;
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.GolfFolder + name, 20);
    }

    public void GetActivity(SampleGattAttributes.Bluetooth_Operation_Type opType) {
        ActivityType = typeOf(opType);
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
        String[] sportNames = {"Run", "Bike", "Swim", "Jog", "Triathlon"};
        // Indexed by ordinal: CYCLING is 1, which gives "Bike", which makes nextStep go to step 3.
        bluetoothOperationParams = sportNames[ActivityType.ordinal()];
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(ActivityType), 20);
    }

    public void Get_Act_GPX_File(SampleGattAttributes.Bluetooth_Operation_Type opType, String fileName) {
        ActivityType = typeOf(opType);
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_GPX_FILE;
        // For example, SWIMMING with "A.GPX" requests /GPX/SWIM/A.GPX.
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getGPXFolder(ActivityType) + fileName, 20);
    }

    public void Get_Watch_Setting_file() {
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_SETTINGS;
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.SettingsPath, 20);
    }

    public void Get_Watch_Device_Info() {
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_DEVICE_INFO;
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.DeviceXMLPath, 20);
    }

    public void Get_Daily_Act() {
        process_type = SampleGattAttributes.PROCESS_TYPE.GET_DAILYACTIVITY;
        mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.DailyActivityPath, 20);
    }

    public void DEL_FILE(SampleGattAttributes.Bluetooth_Operation_Type opType, String fileName) {
        process_type = SampleGattAttributes.PROCESS_TYPE.DEL_FILE;
        String path;
        // Golf files are deleted from the golf folder. Every other type uses the GPX folder of its
        // sport, so DEL_RUN_FILE maps to /GPX/RUN/.
        if (opType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE) {
            path = SampleGattAttributes.GolfFolder + fileName;
        } else {
            path = SampleGattAttributes.getGPXFolder(typeOf(opType)) + fileName;
        }
        mBluetoothLeService.bleDelFile(mWriteCharacteristic, path);
    }

    public void syncToDevice(char[] buffer) {
        process_type = SampleGattAttributes.PROCESS_TYPE.PUT_SETTINGS_FILE;
        // The whole buffer replaces the settings file on the watch.
        mBluetoothLeService.blePutFile(mWriteCharacteristic, SampleGattAttributes.SettingsPath, buffer);
    }

    public void INF_Watch_Notif(String appId, String title, String msg) {
        process_type = SampleGattAttributes.PROCESS_TYPE.INF;
        mBluetoothLeService.ble_inf_device(mWriteCharacteristic, appId, title, msg);
    }

    /** A call notice; MyReceiver calls it while the app is in the background. */
    public static void INF_Watch(String title, String caller) {
        // The method is static so it can run without a page instance. It returns silently unless
        // the link is ready.
        if (mBluetoothLeService == null || mWriteCharacteristic == null || !linkReady) return;
        process_type = SampleGattAttributes.PROCESS_TYPE.INF;
        mBluetoothLeService.ble_inf_device(mWriteCharacteristic, "PHONE", title, caller);
    }

    /** The call ended: drop what is still queued for the watch and free the link. */
    public static void BlueService_Close() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.clearQueneData();
        }
        bluetoothIsBusy = false;
    }

    public int bleFileSize(String name) {
        // This and the next method call the service directly, so the service must already be
        // bound.
        return mBluetoothLeService.bleFileSize(name);
    }

    public void bleReadWritetempfile(String name, byte[] data, int length, int index, boolean write) {
        mBluetoothLeService.bleReadWritetempfile(name, data, length, index, write);
    }

    // ---------------------------------------- phone records ----------------------------------------

    /** The UpLoadTime text of a row the phone writes. */
    public static String uploadTime() {
        // Returns 14 digits in the phone's default time zone, from year down to seconds.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** Stores the settings TSkyWatchSettings read from the watch into the tables. */
    public void saveLocalData() {
        String user = String.valueOf(cla_user.User_Index);
        // Only the first user entry is stored, and only if the list is not empty.
        if (!Setting_File_User.setting_file_user_list.isEmpty()) {
            Setting_File_User u = Setting_File_User.setting_file_user_list.get(0);
            sql_table_function.Updata_User_Info_Table(helper, user, new String[]{user,
                    String.valueOf((int) u.getUser_gender()), String.valueOf(u.getUser_height()),
                    String.valueOf(u.getUser_weight()), String.valueOf(u.getUser_birth_year()),
                    String.valueOf(u.getUser_max_hr()), uploadTime()});
        }
        // At most two bikes are stored, and the loop index "0" or "1" is the bike's key.
        for (int i = 0; i < Setting_File_Bick.setting_file_bick_list.size() && i < 2; i++) {
            Setting_File_Bick b = Setting_File_Bick.setting_file_bick_list.get(i);
            sql_table_function.Updata_Bick_Info(helper, user, String.valueOf(i),
                    String.valueOf((int) b.get_bick_type()), String.valueOf((int) b.get_bick_active()),
                    String.valueOf(b.get_bick_weight()), String.valueOf(b.get_bick_wheel()), uploadTime());
        }
        if (!Setting_File_System.setting_file_system_list.isEmpty()) {
            Setting_File_System s = Setting_File_System.setting_file_system_list.get(0);
            // The settings go into 25 slots by index. Slots 0, 5, 9, 13, 17 and 21 stay null, and
            // slot 24 holds the upload time. The alarm values are passed separately.
            String[] arr = new String[25];
            arr[1] = String.valueOf((int) s.getUser_format());
            arr[2] = String.valueOf((int) s.getUser_daylight_saving());
            arr[3] = String.valueOf((int) s.getUser_mode());
            arr[4] = String.valueOf(s.getUser_time_zone());
            arr[6] = String.valueOf((int) s.getUser_unit());
            arr[7] = String.valueOf((int) s.getUser_position());
            arr[8] = String.valueOf((int) s.getUser_orientation());
            arr[10] = String.valueOf((int) s.getUser_sound());
            arr[11] = String.valueOf((int) s.getUser_light());
            arr[12] = String.valueOf((int) s.getUser_vibration());
            arr[14] = String.valueOf((int) s.getRun_pace_or_speed());
            arr[15] = String.valueOf((int) s.getSwim_pace_or_speed());
            arr[16] = String.valueOf((int) s.getJog_pace_or_speed());
            arr[18] = String.valueOf(s.getUser_time());
            arr[19] = String.valueOf((int) s.getUser_gps_mode());
            arr[20] = String.valueOf((int) s.getUser_keylock());
            arr[22] = String.valueOf((int) s.getUser_enable());
            arr[23] = String.valueOf(s.getUser_target());
            arr[24] = uploadTime();
            sql_table_function.updata_Device_Setting(helper, user, arr,
                    String.valueOf((int) s.getAlarm_enable()), String.valueOf(s.getAlarm_target()));
        }
    }

    private static String tag(String text, String name) {
        // The match is non-greedy and DOTALL, so it takes the first element even if it spans
        // lines. For example, "<version> 1.2 </version>" gives "1.2", and a tag that is absent
        // gives "".
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    /** Stores the watch's device-info file: description, version and date (yyyy/MM/dd). */
    public void saveLocalDeviceData(String text) {
        // A null text is ignored. Any missing field is stored as an empty string.
        if (text == null) return;
        sql_table_function.Updata_Device_Info(helper, String.valueOf(cla_user.User_Index), new String[]{
                String.valueOf(cla_user.User_Index), tag(text, "description"), tag(text, "version"),
                tag(text, "date"), uploadTime()});
    }

    // ---------------------------------------- progress box ----------------------------------------

    public void createSVProgressHUD() {
        // Any box this page already owns is removed first. Setting the box not cancelable means
        // the back key cannot close it.
        distroySVProgressHUD();
        progressHUD = new ProgressDialog(this);
        progressHUD.setCancelable(false);
    }

    /** Takes down this page's box; a box that another page put up stays (the box's theme wraps its page). */
    public void distroySVProgressHUD() {
        if (progressHUD != null && ((ContextWrapper) progressHUD.getContext()).getBaseContext() == this) {
            if (progressHUD.isShowing()) progressHUD.dismiss();
            progressHUD = null;
        }
    }

    public static void showProgressHUD(String msg) {
        // Nothing is shown until createSVProgressHUD has made a box.
        if (progressHUD == null) return;
        progressHUD.setMessage(msg);
        progressHUD.show();
    }

    public static void showProgressHUDInClear(String msg) {
        showProgressHUD(msg);
    }

    /** Says the message, then goes by itself. */
    public static void showProgressHUDInError(String msg) {
        // The box in use now is captured, so the delayed dismiss two seconds later closes that box
        // even if progressHUD has been replaced by then.
        final ProgressDialog hud = progressHUD;
        if (hud == null) return;
        hud.setMessage(msg);
        hud.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hud.isShowing()) hud.dismiss();
            }
        }, 2000);
    }

    public static void dismissProgressHUD() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    // ---------------------------------------- overridden by the pages ----------------------------------------

    public void displayDataProgress(String data) {
    }

    /**
     * Receives every reply that carries EXTRA_DATA.
     */
    public void displayData(String data) {
    }

    /**
     * Called on EXCEPTION_GATT_DISCONNECTED.
     */
    public void ble_service_error() {
    }

    /**
     * Receives the error mode, which is "GPX_PACKET_LOST" for packet loss during a GPX transfer.
     */
    public void ble_service_error1(String mode) {
    }

    public void syncToDeviceFinished() {
    }

    public void ble_file_empty() {
    }

    protected void sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type opType, String opParams,
                                        java.util.ArrayList<String> opParamsList, boolean retry) {
    }

    /**
     * Called once a second on the main thread while the page is resumed.
     */
    protected void dealWithTimer() {
    }

    public void cancelBluetoothOperation(int from) {
    }

    /**
     * The base class reports no operation in progress.
     */
    public SampleGattAttributes.Bluetooth_Operation_Type getBluetoothOperationOP() {
        return SampleGattAttributes.Bluetooth_Operation_Type.NONE;
    }

    /**
     * Receives step 0 from onLinkReady and steps 1 to 9 from nextStep.
     */
    protected void fristLoginSync(int step) {
    }

    /**
     * Called each time the link becomes ready, before the step-0 call.
     */
    protected void firstLoginSync() {
    }

    protected void updateReconnnectTimer() {
    }
}
