/*
 * Hosts the watch settings and daily-activity screens in one activity by swapping fragments in the
 * content frame between a settings menu and its user, bike, system and about pages. It drives a
 * single Bluetooth LE exchange with the watch at a time. A page action calls sendBluetoothRequest,
 * which records the operation in static fields and starts a base-class read or write. Results come
 * back through displayDataProgress, displayData or syncToDeviceFinished, which save locally, clear
 * the operation and refresh or leave the page. dealWithTimer watches the same static state,
 * cancelling and reconnecting when the watch stays silent, and the reconnect broadcast resends the
 * stored operation.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.BaseActivityProxy;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchSettings;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.MainActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayAbout;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayBike;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawaySetMenu;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayStep;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawaySync;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawaySystem;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayUser;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.ArrayList;
import java.util.Date;

/**
 * The page name arrives in the "page" extra, but onCreate only builds the Sync, SetMenu and Steps
 * pages; m_curPage becomes User, Bike, System or About only through onUser, onBike, onSystem and
 * onAbout.
 */
public class SyncPage extends BaseActivity {

    /**
     * Name of the page on screen: Sync, SetMenu, Steps, User, Bike, System or About. It is tested
     * with compareTo, so a null value throws and an unknown name matches no branch.
     */
    private String m_curPage;
    /**
     * Each fragment reference stays null until its page is shown; refreshView calls on it rely on
     * m_curPage naming that page, and the two are only ever set together.
     */
    private CallawaySync callawaySync = null;
    private CallawaySetMenu callawaySetMenu = null;
    private CallawayUser callawayUser = null;
    private CallawayBike callawayBike = null;
    private CallawaySystem callawaySystem = null;
    private CallawayAbout callawayAbout = null;
    private CallawayStep callawayStep = null;
    /**
     * True while the Bluetooth error dialog is open, so repeated errors show one dialog instead of
     * stacking several.
     */
    private boolean error_txt_show = false;
    /**
     * Result of the latest sendBluetoothRequest: true when the operation was started, false when
     * it was dropped. Callers read it right after sending to decide whether to show the waiting
     * HUD.
     */
    private boolean startSync = true;

    /**--------------------------------同步手錶資料--------------------------------**/

    //----藍芽連接用資料----//
    private static boolean mBluetoothIsUsing = false;
    /**
     * The operation state is static, so every SyncPage instance shares it and it survives a
     * finished page. This field counts the reconnects dealWithTimer has tried for the current
     * operation.
     */
    private static int mBluetoothReconnectCount=0;
    /**
     * Counts dealWithTimer calls while an operation is marked in use; once it passes 5, the
     * operation is cancelled and then either retried or abandoned.
     */
    private static int mBluetoothWaitTime= 0;
    /**
     * Epoch milliseconds of the last progress from the watch, or 0. While it is non-zero,
     * sendBluetoothRequest refuses new requests and dealWithTimer waits instead of counting.
     */
    private static long mBluetoothSendTime= 0;

    //----當前藍芽操作類型----//
    private static SampleGattAttributes.Bluetooth_Operation_Type bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;

    //----當前藍芽操作參數----//
    private static String bluetoothOpParams = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page is read before super.onCreate so it is known before any base-class setup runs;
        // a missing "page" extra makes the compareTo calls below throw NullPointerException.
        m_curPage = getIntent().getStringExtra("page");
        super.onCreate(savedInstanceState);

        //----設置app保持螢幕常亮----//
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_c_sync);

        Toolbar toolbar = (Toolbar) findViewById(R.id.synctoolbar);

        // Sync gets a title but no Up arrow; SetMenu and Steps enable Up, which
        // onOptionsItemSelected turns into finishing the activity.
        if(m_curPage.compareTo("Sync") == 0) {
            toolbar.setTitle(getString(R.string.Callaway_title));
            //----set support for toolbar----//
            setSupportActionBar(toolbar);

            //----第一次設置fragment----//
            callawaySync = new CallawaySync();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sync_content_frame, callawaySync);
            // replace, not add, so whatever the frame held before is dropped.
            fragmentTransaction.commit();
        } else if(m_curPage.compareTo("SetMenu") == 0) {
            toolbar.setTitle(getString(R.string.Callaway_back));
            //----set support for toolbar----//
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //----第一次設置fragment----//
            callawaySetMenu = new CallawaySetMenu();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sync_content_frame, callawaySetMenu);
            fragmentTransaction.commit();
        }else if(m_curPage.compareTo("Steps") == 0) {
            toolbar.setTitle(getString(R.string.Callaway_back));
            //----set support for toolbar----//
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //----第一次設置fragment----//
            callawayStep = new CallawayStep();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sync_content_frame, callawayStep);
            fragmentTransaction.commit();
        }
        // Publishes this instance through the static BaseActivityProxy.currentOPACT field.
        BaseActivityProxy.currentOPACT = this;

        // The receiver resends a request after a reconnect, which needs no phone permission;
        // onDestroy unregisters it only if it was registered here.
        if(BaseActivityProxy.hasBluetoothPermission) {
            // mGattReceiver acts only on ACTION_GATT_RECONNECTED; the two call actions are
            // delivered to it and ignored.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothLeService.ACTION_GATT_RECONNECTED);
            intentFilter.addAction("CALL_PHONE_END");
            intentFilter.addAction("CALL_PHONE_BEGIN");
            registerReceiver(mGattReceiver, intentFilter);
            gattReceiverRegistered = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Log.e("SyncPage", "onPrepareOptionsMenu - enter");

        // The sync menu is inflated only on pages that read from the watch: SetMenu, About and
        // Steps. User, Bike and System get no menu items and save through Up instead. Each
        // invalidateOptionsMenu after a page change makes Android call this again, so the buttons
        // follow m_curPage.
        if(m_curPage.compareTo("SetMenu") == 0  || m_curPage.compareTo("About") == 0 || m_curPage.compareTo("Steps") == 0)
        {
            //----Inflate the menu; this adds items to the action bar if it is present----//
            getMenuInflater().inflate(R.menu.sync, menu);

            Log.e("SyncPage", "onPrepareOptionsMenu - true");
            return true;
        }
        else
        {
            Log.e("SyncPage", "onPrepareOptionsMenu - false");
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //----Handle action bar item clicks here.----//
        switch (item.getItemId())
        {
            // Reads from the watch whatever the current page shows; see onSyncData.
            case R.id.action_sync:
                //---------藍芽連線確認---------//
                onSyncData();
                //---------藍芽連線確認---------//

                break;
            // Up on SetMenu or Steps leaves the activity and asks MainActivity to take focus
            // again; on a sub-page it returns to SetMenu, first writing changes to the watch when
            // the fragment reports any.
            case android.R.id.home:
                if(m_curPage.compareTo("SetMenu") == 0) {
                    this.finish();
                    if (BaseActivityProxy.mainActivity != null) {
                        BaseActivityProxy.mainActivity.onFocus();
                    }
                }else if(m_curPage.compareTo("Steps") == 0) {
                    this.finish();
                    if (BaseActivityProxy.mainActivity != null) {
                        BaseActivityProxy.mainActivity.onFocus();
                    }
                }else if(m_curPage.compareTo("User") == 0) {
                    // User, Bike and System share one flow. If nothing changed, or there is no
                    // Bluetooth permission, the page returns to the menu without saving. If no
                    // watch address is bound, an error HUD is shown and the page returns to the
                    // menu. Otherwise SET_SETTING is sent and the page stays until
                    // syncToDeviceFinished returns to the menu five seconds after the watch
                    // answers.
                    boolean modify = callawayUser.getModify();

                    if(!modify) {
                        backToCallawaySetMenu();
                    }
                    else {
                        if(!BaseActivityProxy.hasBluetoothPermission) {
                            backToCallawaySetMenu();
                        }else{
                            if (cla_user.User_BLE_Mac_Address.isEmpty()) {
                                createSVProgressHUD();
                                BaseActivity.showProgressHUDInError(getString(R.string.Callaway_nobind));
                                backToCallawaySetMenu();
                            } else{
                                //---------傳送資料---------//
                                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.SET_SETTING, "", null, false);
                                // startSync is false when the request was dropped because another
                                // operation is active; then no HUD appears and the page stays as
                                // it is.
                                if(startSync) {
                                    //----顯示等待藍芽傳送資料框框----//
                                    createSVProgressHUD();
                                    BaseActivity.showProgressHUDInClear(getString(R.string.Callaway_save));
                                }
                                //---------傳送資料---------//
                            }
                        }
                    }
                }else if(m_curPage.compareTo("Bike") == 0) {
                    // Same flow as User, driven by the bike fragment's modified flag.
                    boolean modify = callawayBike.getModify();

                    if(!modify) {
                        backToCallawaySetMenu();
                    }
                    else {
                        if(!BaseActivityProxy.hasBluetoothPermission) {
                            backToCallawaySetMenu();
                        }
                        else {
                            if (cla_user.User_BLE_Mac_Address.isEmpty()) {
                                createSVProgressHUD();
                                BaseActivity.showProgressHUDInError(getString(R.string.Callaway_nobind));
                                backToCallawaySetMenu();
                            } else {
                                //---------傳送資料---------//
                                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.SET_SETTING, "", null, false);
                                if(startSync) {
                                    //----顯示等待藍芽傳送資料框框----//
                                    createSVProgressHUD();
                                    BaseActivity.showProgressHUDInClear(getString(R.string.Callaway_save));
                                }
                                //---------傳送資料---------//
                            }
                        }
                    }
                }else if(m_curPage.compareTo("System") == 0) {
                    // Same flow as User, driven by the system fragment's modified flag.
                    boolean modify = callawaySystem.getModify();

                    if(!modify) {
                        backToCallawaySetMenu();
                    }
                    else {
                        if(!BaseActivityProxy.hasBluetoothPermission) {
                            backToCallawaySetMenu();
                        }else {
                            if (cla_user.User_BLE_Mac_Address.isEmpty()) {
                                createSVProgressHUD();
                                BaseActivity.showProgressHUDInError(getString(R.string.Callaway_nobind));
                                backToCallawaySetMenu();
                            } else {
                                //---------傳送資料---------//
                                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.SET_SETTING, "", null, false);
                                if(startSync) {
                                    //----顯示等待藍芽傳送資料框框----//
                                    createSVProgressHUD();
                                    BaseActivity.showProgressHUDInClear(getString(R.string.Callaway_save));
                                }
                                //---------傳送資料---------//
                            }
                        }
                    }
                }else if(m_curPage.compareTo("About") == 0) {
                    // About has nothing to save, so Up always returns to SetMenu.
                    backToCallawaySetMenu();
                }
                break;

            default:
                break;
        }
        // Returns true for every id, including unhandled ones, so no item click is passed on to
        // other handlers.
        return true;
    }


    /**
     * Starts the read that matches m_curPage: settings for SetMenu and its sub-pages, device info
     * for About, daily activity for Steps. It does nothing without Bluetooth permission and shows
     * an error HUD when no watch address is bound.
     */
    public void onSyncData()
    {
        if(!BaseActivityProxy.hasBluetoothPermission) {
            return;
        }

        if (cla_user.User_BLE_Mac_Address.isEmpty()) {
            createSVProgressHUD();
            BaseActivity.showProgressHUDInError(getString(R.string.Callaway_nobind));
        }
        else{
            if(m_curPage.compareTo("SetMenu") == 0 || m_curPage.compareTo("User") == 0 || m_curPage.compareTo("Bike") == 0 || m_curPage.compareTo("System") == 0)
                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_SETTING, "", null, false);
            else if(m_curPage.compareTo("About") == 0)
                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_DEVICE_INFO, "", null, false);
            else if(m_curPage.compareTo("Steps") == 0) {
                // The static daily list is emptied before the request, so saveLocalStepsData later
                // sees only what this read adds to it.
                Daily_Act_Data_List.daily_data_list.clear();
                sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_DAILY_ACTIVITY, "", null, false);
            }

            if(startSync) {
                //----顯示等待藍芽傳送資料框框----//
                createSVProgressHUD();
                BaseActivity.showProgressHUDInClear(getString(R.string.Callaway_sync));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if(gattReceiverRegistered) unregisterReceiver(mGattReceiver);
        if(BaseActivityProxy.hasPhonePermission) {
            //----取消SVProgressHUD----//
            distroySVProgressHUD();
        }
    }

    /**
     * Returns to the settings menu from any sub-page or after an upload. m_curPage is switched
     * together with the fragment so later callbacks take the menu branches. invalidateOptionsMenu
     * brings the sync button back.
     */
    public void backToCallawaySetMenu()
    {
        dismissProgressHUD();
        m_curPage = "SetMenu";
        callCallawaySetMenu();
        invalidateOptionsMenu();
    }

    private void callCallawaySetMenu()
    {
        //----第一次設置fragment----//
        callawaySetMenu = new CallawaySetMenu();
        // A new menu fragment is created on every return, so it starts without state from an
        // earlier visit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sync_content_frame, callawaySetMenu);
        fragmentTransaction.commitAllowingStateLoss(); // also when the upload ends after the user left the page
    }

    @Override
    protected void fristLoginSync(int step) {
        // SyncPage has no first-login step; this hook only logs.
        Log.e("SyncPage", "fristLoginSync");
    }

    @Override
    protected void updateReconnnectTimer() {
        // Runs on each progress report while an operation is active. It pauses the wait counter by
        // clearing mBluetoothIsUsing and stamps mBluetoothSendTime. dealWithTimer then waits for
        // more than five silent seconds before counting again.
        if (bluetoothOpType != SampleGattAttributes.Bluetooth_Operation_Type.NONE) {
            mBluetoothReconnectCount = 0;
            mBluetoothIsUsing = false;
            mBluetoothWaitTime = 0;
            mBluetoothSendTime = new Date().getTime();
            Log.e("SyncPage", "set mBluetoothSendTime");
        }
    }

    @Override
    public void displayDataProgress(String data) {
        // Every progress report restarts the watchdog before the result is examined.
        updateReconnnectTimer();

        // Only "ok" ends the operation; any other string is treated as progress and leaves the
        // operation running.
        if(null != data && data.compareTo("ok") == 0)
        {
            resetBluetoothParams();

            // On the settings pages the reply is stored with saveLocalData before the HUD goes
            // away and the fragment refreshes. SetMenu saves but has no fragment to refresh.
            if(m_curPage.compareTo("SetMenu") == 0 || m_curPage.compareTo("User") == 0 || m_curPage.compareTo("Bike") == 0 || m_curPage.compareTo("System") == 0)
                saveLocalData();

            dismissProgressHUD();
            if(m_curPage.compareTo("User") == 0)
                callawayUser.refreshView();
            else if(m_curPage.compareTo("Bike") == 0)
                callawayBike.refreshView();
            else if(m_curPage.compareTo("System") == 0)
                callawaySystem.refreshView();
            else if(m_curPage.compareTo("About") == 0)
                callawayAbout.refreshView();
        }
    }

    @Override
    public void displayData(String data) {
        // About treats any non-null string as device info and saves it. Steps waits for "ok", by
        // which point the records are expected in Daily_Act_Data_List.
        if (m_curPage.compareTo("About") == 0 && null != data) {
            saveLocalDeviceData(data);
            resetBluetoothParams();
            dismissProgressHUD();
            callawayAbout.refreshView();
        } else if (m_curPage.compareTo("Steps") == 0 && null != data && data.compareTo("ok") == 0) {
            saveLocalStepsData();
            resetBluetoothParams();
            dismissProgressHUD();
            callawayStep.refreshView();
        }
    }

    @Override
    public void ble_service_error() {
        // At most one error dialog is open at a time; the operation is cleared whether or not a
        // dialog appears.
        if (error_txt_show == false) {
            error_txt_show = true;
            dismissProgressHUD();

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.ble_service_error_alert_title))
                    .setMessage(getString(R.string.ble_service_error_alert_con))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            error_txt_show = false;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the flag on dismiss as well covers a dialog closed without
                            // the button, for example by the back key or a touch outside it.
                            error_txt_show = false;
                        }
                    })

                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        resetBluetoothParams();
    }

    @Override
    public void ble_service_error1(String con) {

        // The message argument is not shown; the HUD is hidden and the operation is cleared.
        dismissProgressHUD();
        resetBluetoothParams();
    }

    @Override
    public void syncToDeviceFinished() {
        // The watch's answer is the upload's only progress: restart the watchdog so it does not
        // resend the file while the page waits.
        updateReconnnectTimer();

        // This runs five seconds later on the UI thread, as do the timer and the callbacks that
        // touch the same operation state; it resets that state and posts message 2, and mHandler
        // performs the page change.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Resetting before posting message 2 means the menu page starts with no
                    // operation recorded.
                    resetBluetoothParams();

                    Log.e("SyncPage", "syncToDeviceFinished");
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The task still fires if this activity has already finished.
        mHandler.postDelayed(task, 5000);
    }

    @Override
    public void ble_file_empty() {

        // Only informs the user; the operation state is left as it is.
        Toast.makeText(SyncPage.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends the current operation. The base class clears its side through
     * clearBluetoothOperation(true), then the static type, parameters and send time are reset. It
     * does nothing when no operation is active. mBluetoothIsUsing stays set, and the next
     * dealWithTimer call finds type NONE, clears it and hides the HUD.
     */
    public void resetBluetoothParams()
    {
        if (bluetoothOpType != SampleGattAttributes.Bluetooth_Operation_Type.NONE) {
            super.clearBluetoothOperation(true);
            Log.e("Bluetooth_sync", "isFinish [ " + bluetoothOpType.toString() + " ]");

            bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;
            bluetoothOpParams = "";
            mBluetoothSendTime = 0;
        }
    }

    @Override
    protected void sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type opType, String opParams, ArrayList<String> opParamsList, boolean retry) {

        startSync = true;

        if (retry)
            bluetoothIsBusy = false;

        if (mBluetoothIsUsing || checkAppState() == false || mBluetoothSendTime > 0)
            startSync = false;
        else {
            bluetoothIsBusy = true;
            // mBluetoothSendTime is already 0 here, since non-zero values were rejected above; the
            // watchdog starts from a clean stamp.
            mBluetoothSendTime = 0;
            bluetoothOpType = opType;
            bluetoothOpParams = opParams;

            // Each of these four types marks itself in use so dealWithTimer starts counting; any
            // other type is recorded with bluetoothIsBusy set but starts nothing.
            if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.GET_SETTING) {
                mBluetoothIsUsing = true;
                super.Get_Watch_Setting_file();
            } else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.SET_SETTING) {
                // The upload buffer is rebuilt each time from the user's database rows by
                // querySettingInfo, not from the fragments' fields.
                TSkyWatchSettings settingsWatch =new TSkyWatchSettings();

                querySettingInfo(settingsWatch);

                super.syncToDevice(settingsWatch.GetBuffer());
                mBluetoothIsUsing = true;
            }  else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.GET_DEVICE_INFO) {
                mBluetoothIsUsing = true;
                super.Get_Watch_Device_Info();
            }  else if (SampleGattAttributes.Bluetooth_Operation_Type.GET_DAILY_ACTIVITY ==  bluetoothOpType) {
                mBluetoothIsUsing = true;
                super.Get_Daily_Act();
            }
        }
    }

    @Override
    protected void dealWithTimer() {

        // Watchdog step with three states. No operation but still marked in use is a leftover, so
        // it is cleared and the HUD hidden. An operation in use counts ticks. An operation paused
        // by progress waits for more than five seconds of silence.
        if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.NONE) {
            if (mBluetoothIsUsing) {
                Log.e("Bluetooth_sync", "bluetooth error state, to correct it");
                dismissProgressHUD();
                mBluetoothIsUsing = false;
            }
        } else if (mBluetoothIsUsing) {
            mBluetoothWaitTime++;

            // On the sixth silent tick, the count goes from 5 to 6 and passes 5. With six or fewer
            // reconnects tried, reason 2 cancels the operation but keeps its type, and a reconnect
            // is requested; the reconnect broadcast then resends the operation. After reconnects 1
            // to 6, the next timeout gives up.
            if (mBluetoothWaitTime > 5) {
                if (mBluetoothReconnectCount > 5) {
                    Log.e("SyncPage", "bluetooth ERROR");
                    cancelBluetoothOperation(1);
                    // Reason 1 clears the counters and send time but keeps the type. Later ticks
                    // find the operation neither in use nor stamped and do nothing until it is
                    // reset or replaced.
                    mBluetoothLeService.Disconnect_function(true);
                } else {
                    Log.e("SyncPage", "bluetooth Reconnect");
                    cancelBluetoothOperation(2);
                    mBluetoothReconnectCount++;
                    mBluetoothLeService.Reconnect_function();
                }
            }
        }
        else  if(mBluetoothSendTime > 0){

            long currentTime1 = new Date().getTime();
            // The long difference is divided as integers, so seconds holds whole seconds. For
            // example, 6500 ms gives 6, which passes the check, while 5999 ms gives 5, which does
            // not. Counting then resumes with mBluetoothIsUsing true.
            float seconds = (currentTime1 - mBluetoothSendTime) / (1000);

            if(seconds > 5) {
                mBluetoothIsUsing = true;
                mBluetoothSendTime = 0;
            }
        }
    }

    @Override
    public void cancelBluetoothOperation(int from) {
        // Reasons 1 and 3 reset the reconnect count and send time and hide the HUD. Reason 2, used
        // before a reconnect, keeps them so the retry count keeps growing. Only reason 3 forgets
        // the operation, so after 1 or 2 the receiver can still resend its type.
        if (from == 1 || from == 3) {
            mBluetoothReconnectCount = 0;
            mBluetoothSendTime =0;
            dismissProgressHUD();
        }
        mBluetoothIsUsing = false;
        mBluetoothWaitTime = 0;

        if(mBluetoothLeService != null)
            mBluetoothLeService.clearQueneData();

        if(from == 3) {
            bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;
            bluetoothOpParams = "";
        }
    }

    @Override
    public SampleGattAttributes.Bluetooth_Operation_Type getBluetoothOperationOP() {
        // Returns the shared static type, which is NONE when idle.
        return bluetoothOpType;
    }

    public void onSync()
    {
        // Opens MainActivity at its menu page with "from" set to sync_data and finishes this page;
        // onSkip differs only in passing skip_data.
        Intent intent = new Intent();
        // Class是構造函數所在的類，參數必須是Class型別，不能填類的名字，因為無法通過類名得到Class型別
        intent.setClass(this, MainActivity.class);
        intent.putExtra("from", "sync_data");
        intent.putExtra("page", "menu_page");
        startActivity(intent);
        finish();
    }

    public void onSkip()
    {
        //----(背景工作)跳過同步----//
        Intent intent = new Intent();
        // Class是構造函數所在的類，參數必須是Class型別，不能填類的名字，因為無法通過類名得到Class型別
        intent.setClass(this, MainActivity.class);
        intent.putExtra("from", "skip_data");
        intent.putExtra("page", "menu_page");
        startActivity(intent);
        finish();
    }

    public void onUser()
    {
        m_curPage = "User";
        callawayUser = new CallawayUser();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sync_content_frame, callawayUser);
        fragmentTransaction.commit();
        invalidateOptionsMenu();
    }

    public void onBike()
    {
        m_curPage = "Bike";
        callawayBike = new CallawayBike();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sync_content_frame, callawayBike);
        fragmentTransaction.commit();
        invalidateOptionsMenu();
    }

    public void onSystem()
    {
        m_curPage = "System";
        callawaySystem = new CallawaySystem();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sync_content_frame, callawaySystem);
        fragmentTransaction.commit();
        invalidateOptionsMenu();
    }

    public void onAbout()
    {
        m_curPage = "About";
        callawayAbout = new CallawayAbout();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sync_content_frame, callawayAbout);
        fragmentTransaction.commit();
    }

    public void onSports()
    {
        // MainActivity is asked to change page only when BaseActivityProxy still holds it; this
        // page finishes either way.
        if(BaseActivityProxy.mainActivity != null) {
            BaseActivityProxy.mainActivity.menuPageAction(4);
        }
        this.finish();
    }

    /**
     * Copies the stored profile into the settings object. The user row, the bike row and the
     * device-setting row are read by cla_user.User_Index as string arrays and parsed by fixed
     * index. A non-numeric or null field throws NumberFormatException out of this method, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private void querySettingInfo(TSkyWatchSettings settingsWatch) {

        //---------user---------//
        //查詢user table內容 確認是否經有該User的資料，有的話出現指定User的資料，沒有的話出現空白資料。
        String[] DB_Data = sql_table_function.Select_User_Info(helper, String.valueOf(cla_user.User_Index));

        // Column 0 of the user row is unused; the assignments below map columns 1 to 5 to gender,
        // height, weight, birth year and max heart rate.
        int max_hr = Integer.parseInt(DB_Data[5]);
        int birthday = Integer.parseInt(DB_Data[4]);
        String weight = DB_Data[3];
        String height = DB_Data[2];
        int gender = Integer.parseInt(DB_Data[1]);

        // (char) keeps the low 16 bits of the int, so a stored 1 becomes the char with value 1,
        // not the digit '1'.
        settingsWatch.m_setting_profile_user.gender = (char)gender;
        settingsWatch.m_setting_profile_user.height = Float.valueOf(height);
        settingsWatch.m_setting_profile_user.weight = Float.valueOf(weight);
        settingsWatch.m_setting_profile_user.birth_year = birthday;
        settingsWatch.m_setting_profile_user.max_hr = max_hr;

        Log.e("querySettingInfo", "user: " + DB_Data[1] + " " + DB_Data[2] + " " + DB_Data[3] + " " + DB_Data[4] + " " + DB_Data[5]);

        //---------bike---------//
        if(settingsWatch.m_setting_profile_bike[0] == null)
            settingsWatch.m_setting_profile_bike[0] = settingsWatch.AllocateProfileBike();

        // Each bike slot is allocated only when null, so the writes below never reach a null
        // profile.
        if(settingsWatch.m_setting_profile_bike[1] == null)
            settingsWatch.m_setting_profile_bike[1] = settingsWatch.AllocateProfileBike();

        //查詢bike table內容 確認是否經有該Bike的資料，有的話出現指定Bike的資料，沒有的話出現空白資料。
        String[] DB_Data1 = sql_table_function.Select_User_bick(helper, String.valueOf(cla_user.User_Index));

        // Bike row layout: profile 1 takes type, active, weight and wheel from columns 2 to 5.
        // Profile 2 uses the same order shifted by 7, in columns 9 to 12.
        int bike_style1 = Integer.parseInt(DB_Data1[2]);
        String bike_weight1 = DB_Data1[4];
        String bike_wheel1 = DB_Data1[5];
        int bike_active1 = Integer.parseInt(DB_Data1[3]);

        int bike_style2 = Integer.parseInt(DB_Data1[9]);
        String bike_weight2 = DB_Data1[11];
        String bike_wheel2 = DB_Data1[12];
        int bike_active2 = Integer.parseInt(DB_Data1[10]);

        settingsWatch.m_setting_profile_bike[0].type = (char)bike_style1;
        settingsWatch.m_setting_profile_bike[0].weight = Float.valueOf(bike_weight1);
        settingsWatch.m_setting_profile_bike[0].wheel = Float.valueOf(bike_wheel1);
        settingsWatch.m_setting_profile_bike[0].active = (char)bike_active1;

        settingsWatch.m_setting_profile_bike[1].type = (char)bike_style2;
        settingsWatch.m_setting_profile_bike[1].weight = Float.valueOf(bike_weight2);
        settingsWatch.m_setting_profile_bike[1].wheel = Float.valueOf(bike_wheel2);
        settingsWatch.m_setting_profile_bike[1].active = (char)bike_active2;

        //---------system---------//
        //查詢systems table內容 確認是否經有該User的資料，有的話出現指定User的資料，沒有的話出現空白資料。
        String[] DB_Data2 = sql_table_function.Select_Device_Setting(helper, String.valueOf(cla_user.User_Index));

        // Device-setting columns 1 to 18 and 20 to 21 are read; column 19 is skipped.
        int clock_format = Integer.parseInt(DB_Data2[1]);
        int clock_daylight_saving = Integer.parseInt(DB_Data2[2]);
        int clock_source = Integer.parseInt(DB_Data2[3]);
        String clock_zone = DB_Data2[4];

        int unit = Integer.parseInt(DB_Data2[5]);
        int position = Integer.parseInt(DB_Data2[6]);
        int rotate = Integer.parseInt(DB_Data2[7]);

        int voice = Integer.parseInt(DB_Data2[8]);
        int voice_light = Integer.parseInt(DB_Data2[9]);
        int voice_vibrate = Integer.parseInt(DB_Data2[10]);

        int format_run = Integer.parseInt(DB_Data2[11]);
        int format_swim = Integer.parseInt(DB_Data2[12]);
        int format_jog = Integer.parseInt(DB_Data2[13]);

        int other_backlight = Integer.parseInt(DB_Data2[14]);
        int other_gps = Integer.parseInt(DB_Data2[15]);
        int other_lock = Integer.parseInt(DB_Data2[16]);

        int smartband_enable = Integer.parseInt(DB_Data2[17]);
        String smartband_target = DB_Data2[18];

        int clock_enable = Integer.parseInt(DB_Data2[20]);
        String clock_target = DB_Data2[21];

        settingsWatch.m_setting_time.format = (char)clock_format;
        settingsWatch.m_setting_time.daylight_saving = (char)clock_daylight_saving;
        settingsWatch.m_setting_time.mode = (char)clock_source;
        // Time zone is parsed as an integer, so text with a fraction throws NumberFormatException.
        settingsWatch.m_setting_time.time_zone = Integer.valueOf(clock_zone);

        settingsWatch.m_setting_display.unit = (char)unit;
        settingsWatch.m_setting_display.position = (char)position;
        settingsWatch.m_setting_display.orientation = (char)rotate;

        settingsWatch.m_setting_sounds.sound = (char)voice;
        settingsWatch.m_setting_sounds.light = (char)voice_light;
        settingsWatch.m_setting_sounds.vibration = (char)voice_vibrate;

        settingsWatch.m_setting_format.run_pace_or_speed = (char)format_run;
        settingsWatch.m_setting_format.swim_pace_or_speed = (char)format_swim;
        settingsWatch.m_setting_format.jog_pace_or_speed = (char)format_jog;

        settingsWatch.m_setting_backlight.time = other_backlight;
        settingsWatch.m_setting_gps.mode = (char)other_gps;
        settingsWatch.m_setting_keylock.keylock = (char)other_lock;

        settingsWatch.m_setting_smart_band.enable = (char)smartband_enable;
        settingsWatch.m_setting_smart_band.target = Long.valueOf(smartband_target);

        settingsWatch.m_setting_time.alarm.enable = (char)clock_enable;
        settingsWatch.m_setting_time.alarm.target = Long.valueOf(clock_target);
        //---------system---------//
    }

    /**
     * Merges the records in Daily_Act_Data_List into the daily_act table by day and hour. A row
     * with the same hour is updated only when steps, calories or distance differ, and a missing
     * hour is inserted.
     */
    private void saveLocalStepsData()
    {
        for (int i = 0; i < Daily_Act_Data_List.daily_data_list.size(); i++) {
            String time_y, time_m, time_d, time_h, steps, calories, distance;

            time_y = Daily_Act_Data_List.daily_data_list.get(i).get_act_time_y();
            time_m = Daily_Act_Data_List.daily_data_list.get(i).get_act_time_m();
            time_d = Daily_Act_Data_List.daily_data_list.get(i).get_act_time_d();
            time_h = Daily_Act_Data_List.daily_data_list.get(i).get_act_time_h();
            steps = Daily_Act_Data_List.daily_data_list.get(i).get_act_steps();
            calories = Daily_Act_Data_List.daily_data_list.get(i).get_act_calories();
            distance = Daily_Act_Data_List.daily_data_list.get(i).get_act_distance();

            // The day key is the year padded to four digits followed by the month and day padded
            // to two, for example 7, 3 and 9 become "00070309".
            String Watch_Data_Time = String.format("%04d%02d%02d", Integer.parseInt(time_y), Integer.parseInt(time_m), Integer.parseInt(time_d));

            //查詢daily_act table內容 確認是否經有該Person的資料，有的話出現指定Person的資料，沒有的話出現空白資料。
            ArrayList<Daily_Act_Data_List> arrayList = sql_table_function.Select_Daily_Act_Table(helper, String.valueOf(cla_user.User_Index), Watch_Data_Time);

            boolean isUpdate = false;

            for (final Daily_Act_Data_List DB_Data : arrayList) {
                // Hours are compared as text, so "7" and "07" do not match, and the record would
                // be inserted as a new row.
                if (DB_Data.get_act_time_h().compareTo(time_h) != 0) {
                    continue;
                }

                // Values are compared as strings, so equal numbers written differently, such as
                // "1.0" and "1", still cause an update.
                if (DB_Data.get_act_steps().compareTo(steps) != 0 || DB_Data.get_act_calories().compareTo(calories) != 0 || DB_Data.get_act_distance().compareTo(distance) != 0) {
                    sql_table_function.Update_Daily_Act_Table(helper, String.valueOf(cla_user.User_Index), Watch_Data_Time, time_h, Double.parseDouble(distance), Double.parseDouble(calories), Integer.parseInt(steps));
                }

                // A matching hour counts as found even when nothing changed, which skips the
                // insert below.
                isUpdate = true;
                break;
            }

            if (!isUpdate) {
                //----新增到 如果沒有----//
                sql_table_function.Add_Daily_Act_Table(helper, String.valueOf(cla_user.User_Index), Watch_Data_Time, time_h, Double.parseDouble(distance), Double.parseDouble(calories), Integer.parseInt(steps));
            }
        }
    }
    /**--------------------------------同步手錶資料--------------------------------**/

    private Handler mHandler = new Handler() {
        // Created with the no-argument Handler while the activity is constructed on the main
        // thread, so both messages run on the UI thread. Message 1 hides the HUD and refreshes the
        // current sub-page. Message 2, posted by syncToDeviceFinished, returns to the settings
        // menu.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:

                    //----取消SVProgressHUD----//
                    BaseActivity.dismissProgressHUD();

                    if (m_curPage.compareTo("User") == 0)
                        callawayUser.refreshView();
                    else if (m_curPage.compareTo("Bike") == 0)
                        callawayBike.refreshView();
                    else if (m_curPage.compareTo("System") == 0)
                        callawaySystem.refreshView();
                    else if (m_curPage.compareTo("About") == 0)
                        callawayAbout.refreshView();

                    break;
                case 2:

                    backToCallawaySetMenu();

                    break;
            }
            super.handleMessage(message);
        }
    };

    /**--------------------------------Broadcast Receiver--------------------------------**/
    private boolean gattReceiverRegistered = false;

    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // After a reconnect, the stored operation is resent with retry set, which clears the
            // base busy flag. With type NONE, or when sendBluetoothRequest rejects the call, no
            // transfer starts.
            if (BluetoothLeService.ACTION_GATT_RECONNECTED.equals(action)) {
                sendBluetoothRequest(bluetoothOpType, bluetoothOpParams, null, true);
            }

        }
    };
    /**--------------------------------Broadcast Receiver--------------------------------**/
}
