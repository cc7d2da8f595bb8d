/*
 * Runs the main screen of a watch companion app, which is either a menu page hosting a
 * CallawayMenu fragment or a yearly list of sport and golf records. It also relays phone calls and
 * app notifications to the watch over Bluetooth LE. Each watch request goes through
 * sendBluetoothRequest, which records the operation in static fields and passes the request to the
 * inherited BaseActivity helpers. Results come back through the overridden callbacks
 * (displayDataProgress, fristLoginSync, syncToDeviceFinished, the error hooks), which advance
 * download queues, update the local database and files, and rebuild the list. Delayed steps run on
 * a single-thread scheduler that hands them to a main-thread Handler, and dealWithTimer uses the
 * shared counters to detect a stalled link and reconnect.
 */
package com.example.ben.tskywatch_ben;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ben.tskywatch_ben.Adapter.Sport_swipe_adapter;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSKYSportData;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchGolf;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Act_Data_List;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Golf_Data_List;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.First_Set;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List.CallawayMenu;
import com.example.ben.tskywatch_ben.System_Listener.MyNotificationListenerService;
import com.example.ben.tskywatch_ben.unity_class.Create_Gpx_file;
import com.example.ben.tskywatch_ben.unity_class.TSKYSportDataComparator;
import com.example.ben.tskywatch_ben.unity_class.User_Table;
import com.example.ben.tskywatch_ben.unity_class.cla_user;
import com.example.ben.tskywatch_ben.unity_class.config_setting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Depends on state inherited from BaseActivity (helper, sql_table_function, mBluetoothLeService,
 * mWriteCharacteristic, process_type, bluetoothIsBusy, bluetoothOperationParams, FIRST_LOGIN_SYNC)
 * and on the static fields of BaseActivityProxy and cla_user, so the activity cannot be reasoned
 * about alone.
 */
public class MainActivity extends BaseActivity {

	private String _fromPage;
	/**
	 * Selected list filter: 1 shows all records, 2 golf only, 3 non-golf sports only. It starts at
	 * 0 so that the first switchTab(1) call is not skipped as a repeat.
	 */
	private int mTab;
	/**
	 * mCurYear is the current calendar year and the upper bound for mYear, the year whose records
	 * are listed. onLast holds mYear above 2014.
	 */
	private int mCurYear;
	private int mYear;
	private RecyclerView.LayoutManager sports_layout;
	private RecyclerView lv_sports;
	private Button button_all;
	private Button button_golf;
	private Button button_sport;
	private Button button_all_dark;
	private Button button_golf_dark;
	private Button button_sport_dark;
	private TextView textview_date;
	private Button button_date_last;
	private Button button_date_next;
	private CallawayMenu callawayMenu = null;
	private RelativeLayout layout_progress;
	private TextView text_progress;
	private ProgressBar progressBar_progress;
	private String m_curPage;

	/**
	 * Progress counters for the two download queues: the golf totals are set when golf downloads
	 * start, and the GPX totals when GPX downloads start. Each "Fin" value counts finished files
	 * and feeds the percentage shown in the progress bar.
	 */
	private int downTotalGolfFile;
	private int downFinGolfFile;
	private int downTotalFile;
	private int downFinFile;

	/**
	 * Intent for the foreground MyService. It is started in onCreate only when Bluetooth
	 * permission is already granted, and stopped in onDestroy.
	 */
	private Intent mForegroundService;
	private Intent mServiceIntent;
	private static final int PERMISSIONS_REQUEST = 1;
	private static final int PERMISSIONS_REQUEST_PHONE = 2;
	private static final String TAG = "MainActivity";
	private boolean isInitBluetooth  =false;
	private boolean isInitPhone  =false;
	private boolean isOpenNotification  =false;
	/**
	 * Set while a watch request is in flight. A true value makes sendBluetoothRequest refuse new
	 * requests and lets dealWithTimer count the wait. The field is static, so it outlives a
	 * recreated activity, like the operation fields below.
	 */
	private static boolean mBluetoothIsUsing = false;

	/**
	 * Number of reconnects tried for the current operation. dealWithTimer disconnects instead of
	 * reconnecting once this passes 5.
	 */
	private static int mBluetoothReconnectCount = 0;

	/**
	 * Number of dealWithTimer calls that have passed while mBluetoothIsUsing is true. More than 5
	 * triggers a reconnect or a disconnect.
	 */
	private static int mBluetoothWaitTime = 0;

	/**
	 * Epoch milliseconds of the last progress callback, or 0. Any positive value blocks
	 * sendBluetoothRequest until resetBluetoothParams clears it or dealWithTimer turns it into a
	 * lock after more than 5 seconds.
	 */
	private static long mBluetoothSendTime = 0;

	/**
	 * Package of the default SMS app, or "" when none is found. sendToPhone treats "" as "no SMS
	 * source".
	 */
	static private String smsPackageName;

	/**
	 * Operation now in progress and its parameters (a file name, a notification type, or a list
	 * such as sender and content). The delete, reconnect and progress handlers read these to know
	 * what finished. NONE means idle.
	 */
	private static SampleGattAttributes.Bluetooth_Operation_Type bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;
	private static String bluetoothOpParams = "";
	private static ArrayList<String> bluetoothOpParams1 = null;
	/**
	 * Delay, in seconds, before each scheduled first-sync step posts its handler message.
	 */
	private final int bluetooth_request_delay = 1;	// 1 second

	/**
	 * One background thread used only to delay work. Each task only posts a message or runnable to
	 * mHandler, so all view and Bluetooth calls still happen on the main thread.
	 */
	private final ScheduledExecutorService worker =
			Executors.newSingleThreadScheduledExecutor();

	/**
	 * Tracks which activity-list query is in progress ("Golf", "Run", "Bike", ...). Handler cases
	 * 4 to 8 skip a repeat request for the same step, and fristLoginSync(9) treats a non-empty
	 * value as "a list sync was running".
	 */
	private String activity_list_query_step = "";

	/**
	 * Created on the thread that builds the activity, so its messages run on the main thread. The
	 * worker tasks use message codes to ask it for the UI and Bluetooth step that comes after a
	 * delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				// Delete confirmed, or a local-only golf delete: remove the local copy based on
				// the stored operation type, then rebuild the list without the record. The
				// parameters are reset last because delGolf and delGPX still read them.
				case 2:                // delete to device finished
					dismissProgressHUD();

					// remove phone memory file
					if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE) {
						delGolf();
					} else {
						delGPX();
					}
					generateData();	// show the list without it

					resetBluetoothParams();
					break;
				case 3:            // fristloginsync
					firstLoginSync();
					break;
				case 4:        // run list
					Log.e("MainActivity", "activity_list_query_step " + activity_list_query_step + " bluetoothOperationParams" + bluetoothOperationParams);
					// Sets bluetoothOperationParams to the type label before asking the watch for
					// that type's list file. The step marker then stops a second message for the
					// same type from issuing the request again. Cases 5 to 8 follow the same
					// pattern for the other activity types.
					if (activity_list_query_step != "Run") {
						bluetoothOperationParams = "Run";
						mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(SampleGattAttributes.ACTIVITY_TYPE.RUNNING), 20);
						activity_list_query_step = bluetoothOperationParams;
					}
					break;
				case 5:
					if (activity_list_query_step != "Bike") {
						bluetoothOperationParams = "Bike";
						mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(SampleGattAttributes.ACTIVITY_TYPE.CYCLING), 20);
						activity_list_query_step = bluetoothOperationParams;
					}
					break;
				case 6:
					if (activity_list_query_step != "Swim") {
						bluetoothOperationParams = "Swim";
						mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(SampleGattAttributes.ACTIVITY_TYPE.SWIMMING), 20);
						activity_list_query_step = bluetoothOperationParams;
					}
					break;
				case 7:
					if (activity_list_query_step != "Jog") {
						bluetoothOperationParams = "Jog";
						mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(SampleGattAttributes.ACTIVITY_TYPE.JOGGING), 20);
						activity_list_query_step = bluetoothOperationParams;
					}
					break;
				case 8:
					if (activity_list_query_step != "Triathlon") {
						bluetoothOperationParams = "Triathlon";
						mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.getFileCache(SampleGattAttributes.ACTIVITY_TYPE.TRIATHLON), 20);
						activity_list_query_step = bluetoothOperationParams;
					}
					break;
				// Cases 9 and 10 fetch the settings file and the device info file with no step
				// guard.
				case 9:        // setting file
					mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.SettingsPath, 20);
					break;
				case 10:        // device info file
					mBluetoothLeService.bleGetFile(mWriteCharacteristic, SampleGattAttributes.DeviceXMLPath, 20);
					break;
				default:
					break;
			}
		}

	};


	// nonExistFile
	ArrayList<String> nonExistFile = new ArrayList<String>();

	/**
	 * Sum of getTotal_distance for records queued for download. showSyncTip converts it into the
	 * time estimate shown to the user.
	 */
	private long totalDistance;

	/**
	 * Result of the last sendBluetoothRequest call: false when the request was turned away.
	 * Callers use it to decide whether to show the sync or delete HUD.
	 */
	private boolean startSync = true;


	/**
	 * Local broadcast listener, registered in onStart only with phone permission. Each
	 * notification-state broadcast re-runs the phone and contacts permission check.
	 */
	private final BroadcastReceiver mStateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MainActivity", "state tickle");
			MainActivity.this.checkEnabled();
		}
	};

	/**
	 * When both permissions are already granted, checkPermissions marks phone permission granted
	 * and registers the receivers at once. Otherwise it asks the user and continues in
	 * onRequestPermissionsResult.
	 */
	private void checkEnabled() {
		checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_PHONE);
	}

	/**
	 * Registered in initWithPermission. It handles a link reconnect, the start and end of a phone
	 * call, and posted app notifications, each of which becomes a watch request.
	 */
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// After a reconnect, re-sends the stored operation with retry=true, which clears
			// bluetoothIsBusy so the repeated request is not refused.
			if (BluetoothLeService.ACTION_GATT_RECONNECTED.equals(action)) {
				sendBluetoothRequest(bluetoothOpType, bluetoothOpParams, bluetoothOpParams1, true);
			} else if (action.equals("CALL_PHONE_END")) {
				// The call-end message cancels only a PHONE operation. It clears the queue and the
				// operation (cancelBluetoothOperation(3)), then closes the service and resets.
				if (SampleGattAttributes.Bluetooth_Operation_Type.PHONE == getBluetoothOperationOP()) {
					cancelBluetoothOperation(3);
					BlueService_Close();
					resetBluetoothParams();
				}
			} else if (action.equals("CALL_PHONE_BEGIN")) {
				// The incoming number is sent as a PHONE operation; no list is needed.
				sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.PHONE, intent.getStringExtra("phoneNumber"), null, false);
			} else if ("simple.tsky.com.NOTIFICATION_CHANGE_EXAMPLE".equals(action)) {
				// Only "POST" events are forwarded. Other types, and a missing type, are ignored.
				String type = intent.getStringExtra("type");
				if (type != null && type.compareTo("POST") == 0) {
					sendToPhone(intent.getStringExtra("from"), intent.getStringExtra("content"), intent.getStringExtra("package"));
				}
			}
		}
	};


	/**
	 * The service start and the Bluetooth binding run before super.onCreate. Both are gated on
	 * permission and on a per-instance flag, so a recreated activity binds again but never twice
	 * in one instance.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		_fromPage = getIntent().getStringExtra("from");
		// Without a "page" extra the menu page is shown. Any value other than "sport_list" and
		// "menu_page" sets up neither layout.
		m_curPage = getIntent().hasExtra("page") ? getIntent().getStringExtra("page") : "menu_page";	// MyService's notification opens the menu

		// setup service
		if (BaseActivityProxy.hasBluetoothPermission && mForegroundService == null) {
			// Starts MyService with the foreground action. The intent is kept so onDestroy can
			// stop the same service.
			mForegroundService = new Intent(this, MyService.class);
			mForegroundService.setAction("STARTFOREGROUND_ACTION");
			startService(mForegroundService);
		}


		// Publishes this instance through the shared proxy, and caches the default SMS package
		// before any notification can reach sendToPhone.
		BaseActivityProxy.mainActivity = this;
		getDefaultSmsAppPackageName(this);

		// register background service
		if (BaseActivityProxy.hasBluetoothPermission && !isInitBluetooth) {
			// Loads the stored user (name, MAC address, index) into cla_user before binding,
			// because later Bluetooth and list code reads those static fields.
			isInitBluetooth = true;
			get_db_user();
			super.bindBluetoothService();
			TSkyWatchGolf golfdata = new TSkyWatchGolf();
			golfdata.initFromPhone(this);
		}

		// Runs after the service and Bluetooth setup above and before any content view is set.
		super.onCreate(savedInstanceState);

		// disable sleep
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Builds the layout chosen by m_curPage, registers as the current operating activity, then
		// checks phone and contacts permission when Bluetooth permission exists.
		if ("sport_list".equals(m_curPage)) {
			initSportList();
		} else if (m_curPage.compareTo("menu_page") == 0) {
			initOtherPage();
		}
		// Sets BaseActivityProxy.currentOPACT to this activity; onResume and menuPageAction(0)
		// repeat this.
		onFocus();
		if (BaseActivityProxy.hasBluetoothPermission) {
			checkEnabled();
		}
		initWithPermission();
	}


	/**
	 * Idempotent through isInitPhone: it registers mGattReceiver and loads contacts at most once
	 * per instance, and only after phone permission is known. checkPermissions,
	 * onRequestPermissionsResult and the notification dialog can each call it safely.
	 */
	private void initWithPermission() {
		// register notification receiver
		if (BaseActivityProxy.hasPhonePermission && !isInitPhone) {
			// The flag is set before registering so a second call cannot register the receiver
			// twice. onDestroy clears it after unregistering.
			isInitPhone = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothLeService.ACTION_GATT_RECONNECTED);
			intentFilter.addAction("CALL_PHONE_END");
			intentFilter.addAction("CALL_PHONE_BEGIN");
			intentFilter.addAction("simple.tsky.com.NOTIFICATION_CHANGE_EXAMPLE");
			registerReceiver(mGattReceiver, intentFilter);
			//get contact
			getContacts();
		}
	}

	/**
	 * With an empty user table cla_user is left unchanged. When several rows exist only the first
	 * is used.
	 */
	private void get_db_user() {
		ArrayList<User_Table> user_list = sql_table_function.Select_User_Table(helper);
		config_setting s1 = new config_setting();
		String user_con = s1.getConfig(this, "Config", "user_con", "false");
		if (user_list.size() > 0) {
			cla_user.User_Name = user_list.get(0).get_User_Name();
			cla_user.User_BLE_Mac_Address = user_list.get(0).get_User_Address();
			cla_user.User_Index = user_list.get(0).get_User_Index();
			// The "user_con" setting defaults to "false" and is replaced by the user name only the
			// first time, so a name stored earlier is never overwritten.
			if (user_con.equals("false")) {
				s1.setConfig(this, "Config", "user_con", cla_user.User_Name);
			}
		}
	}

	/**
	 * Builds the sport-list page: toolbar with an up arrow, the list, tab buttons and year
	 * buttons. It ends with switchTab(1), which fills the list for the current year.
	 */
	private void initSportList() {
		mTab = 0;

		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.maintoolbar);
		toolbar.setTitle(this.getString(R.string.Callaway_back));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lv_sports = (RecyclerView) findViewById(R.id.lv_sport);
		sports_layout = new LinearLayoutManager(this);
		lv_sports.setLayoutManager(sports_layout);

		button_all = (Button) findViewById(R.id.buttonSportAll);
		button_golf = (Button) findViewById(R.id.buttonSportGolf);
		button_sport = (Button) findViewById(R.id.buttonSport);
		button_all_dark = (Button) findViewById(R.id.buttonAllDark);
		button_golf_dark = (Button) findViewById(R.id.buttonGolfDark);
		button_sport_dark = (Button) findViewById(R.id.buttonSportDark);
		textview_date = (TextView) findViewById(R.id.textSportDate);
		button_date_last = (Button) findViewById(R.id.buttonSportLast);
		button_date_next = (Button) findViewById(R.id.buttonSportNext);

		layout_progress = (RelativeLayout) findViewById(R.id.relayout_progressbar);
		text_progress = (TextView) findViewById(R.id.textViewGPXProgress);
		progressBar_progress = (ProgressBar) findViewById(R.id.progressBarGPX);
		layout_progress.setVisibility(View.INVISIBLE);

		button_all.setText(R.string.Callaway_allSport);
		button_sport.setText(R.string.Callaway_sport);
		button_golf.setText(R.string.Callaway_golf);

		button_all_dark.setOnClickListener(onAll);
		button_golf_dark.setOnClickListener(onGolf);
		button_sport_dark.setOnClickListener(onSport);

		// The year is read as the first four characters of the formatted current time, so mYear
		// and mCurYear both start at the current year.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		String dateStr = dateFormat.format(date).substring(0, 4);
		mYear = Integer.valueOf(dateStr);
		mCurYear = mYear;
		textview_date.setText(dateStr);

		button_date_last.setOnClickListener(onLast);
		button_date_next.setOnClickListener(onNext);

		switchTab(1);
	}

	/**
	 * Builds the menu page by replacing the sync frame with a new CallawayMenu fragment. The
	 * toolbar has no up arrow here.
	 */
	private void initOtherPage() {
		setContentView(R.layout.activity_c_sync);

		Toolbar toolbar = (Toolbar) findViewById(R.id.synctoolbar);
		toolbar.setTitle(this.getString(R.string.Callaway_title));
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		callawayMenu = new CallawayMenu();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.sync_content_frame, callawayMenu);
		fragmentTransaction.commit();
	}


	private void openNotificationAccess() {
		Intent intent = new Intent(
				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		startActivity(intent);
	}

	/**
	 * Access is granted when the secure setting listing enabled notification listeners contains
	 * this package name. A missing setting (null) counts as not granted.
	 */
	private boolean hasNotificationAccess() {
		String enabledNotificationListeners =
				Settings.Secure.getString(getContentResolver(),
						"enabled_notification_listeners");
		String packageName = getPackageName();
		return (enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName));
	}

	/**
	 * Without access, a dialog offers to open the listener settings, and both buttons still call
	 * initWithPermission. With access, the listener service is rebound if it is not connected.
	 */
	private void checkNotificationAccess() {
		if (!hasNotificationAccess()) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.Callaway_waring6))
					.setTitle(getString(R.string.Callaway_waring5))
					.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openNotificationAccess();
							isOpenNotification = true;
							initWithPermission();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							isOpenNotification = false;
							initWithPermission();
						}
					})
					.create().show();
			Log.e("MainActivity", "hasNotificationAccess NO");
		} else {
			if (!MyNotificationListenerService.isConnected()) {
				MyNotificationListenerService.Rebind(this);
			}
		}
	}

	/**
	 * Refills BaseActivityProxy.phoneContacts with one "name|number1|number2..." entry per
	 * contact; a contact without numbers gives "name|". Any failure is logged and the list keeps
	 * whatever was added before it.
	 */
	@SuppressLint("NewApi")
	private void getContacts() {
		if (!BaseActivityProxy.hasPhonePermission) return;

		// The list is cleared but never created here. When it is null, the add below throws and
		// the outer catch only logs it.
		if (BaseActivityProxy.phoneContacts != null) {
			BaseActivityProxy.phoneContacts.clear();
		}

		try {
			ContentResolver cr = getContentResolver();
			if (cr != null) {
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						// DISPLAY_NAME_PRIMARY is used from Honeycomb on, and DISPLAY_NAME on
						// older releases.
						String name = cur.getString(cur.getColumnIndex((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
								ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME));

						String phone = "";
						// A second query fetches the phone rows for this contact id and joins the
						// numbers with "|". For example, numbers n1 then n2 give "n1|n2".
						if (cur.getInt(
								cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
							try {
								Cursor pCur = cr.query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[]{id}, null);
								while (pCur.moveToNext()) {
									String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									if (phone.isEmpty())
										phone = phoneNumber;
									else
										phone += "|" + phoneNumber;
								}
								pCur.close();
							} catch (Exception e) {
								Log.e("MainActivity", "GetContact Error" + e.getMessage());
							}
						}
						BaseActivityProxy.phoneContacts.add(name + "|" + phone);
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.e("MainActivity", "GetContact Error" + e.getMessage());
		}
	}


	/**
	 * Requests only the permissions not yet granted. When every one is already granted, it treats
	 * that as phone permission granted and continues at once, with no callback.
	 */
	private void checkPermissions(final String[] permissions, int requestCode) {

		List<String> premissionNeeded = new ArrayList<String>();

		for (int i = 0; i < permissions.length; i++) {
			String perm = permissions[i];
			if (ContextCompat.checkSelfPermission(this, perm)
					!= PackageManager.PERMISSION_GRANTED) {

				// Shows a rationale toast when the system advises it; both branches queue the
				// permission for the request.
				if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, perm)) {
					Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.grant_permission_tip), Toast.LENGTH_LONG).show();
					premissionNeeded.add(perm);
				} else
					premissionNeeded.add(perm);
			}
		}

		if (premissionNeeded.size() > 0) {
			ActivityCompat.requestPermissions(this, premissionNeeded.toArray(new String[premissionNeeded.size()]),
					requestCode);
		} else {
			BaseActivityProxy.hasPhonePermission = true;
			initWithPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		// Only the phone/contacts request is handled, and only grantResults[0] is checked. A
		// cancelled request gives an empty array and counts as a denial.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_PHONE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					BaseActivityProxy.hasPhonePermission = true;
					initWithPermission();
					checkNotificationAccess();
				} else {
					BaseActivityProxy.hasPhonePermission = false;
				}

				break;
		}
	}

	/**
	 * The sport-list page inflates its own menu with the sync action; the menu page uses the base
	 * class menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		if ("sport_list".equals(m_curPage)) {
			getMenuInflater().inflate(R.menu.main, menu);
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_sync:
				// Menu actions are ignored while the download progress overlay is visible, so a
				// sync or a page change cannot start halfway through a download.
				if ("sport_list".equals(m_curPage) && layout_progress.getVisibility() == View.VISIBLE) break;
				// An empty MAC address means no watch is bound, so an error HUD is shown instead
				// of syncing.
				if (cla_user.User_BLE_Mac_Address.isEmpty()) {
					createSVProgressHUD();
					BaseActivity.showProgressHUDInError(this.getString(R.string.Callaway_nobind));
				} else if (BaseActivityProxy.hasBluetoothPermission) {
					// Newer golf firmware is first asked for its golf list; older firmware is
					// asked directly for the "score.map" file.
					if (BaseActivityProxy.isGolfNew()) {
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_LIST, "", null, false);
					} else {
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_FILE, "score.map", null, false);
					}

					// The sync HUD appears only when the request was accepted.
					if (startSync) {
						createSVProgressHUD();
						BaseActivity.showProgressHUDInClear(this.getString(R.string.Callaway_sync));
					}
				}
				break;
			default:
				if ("sport_list".equals(m_curPage) && layout_progress.getVisibility() == View.VISIBLE) break;
				if ("sport_list".equals(m_curPage)) {
					menuPageAction(0);
				}
				break;
		}

		return true;
	}

	public void onFocus() {
		BaseActivityProxy.currentOPACT = this;
	}

	/**
	 * The notification-state listener is registered here and removed in onStop under the same
	 * permission check, so the two stay paired while the permission does not change.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (BaseActivityProxy.hasPhonePermission) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			localBroadcastManager.registerReceiver(mStateListener,
					new IntentFilter("simple.tsky.com.NOTIFICATION_STATE"));
		}
	}

	@Override
	protected void onStop() {
		if (BaseActivityProxy.hasPhonePermission) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			localBroadcastManager.unregisterReceiver(mStateListener);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		onFocus();
		super.onResume();

		Log.e("MainActivity", "onResume");
		if (isOpenNotification) {
			isOpenNotification = false;
		}
	}

	/**
	 * Unregisters the call/notification receiver only if this instance registered it, stops the
	 * foreground service, drops pending handler work, and stops the worker.
	 */
	@Override
	protected void onDestroy() {
		Log.e("MainActivity", "onDestroy");
		super.onDestroy();

		// unregister notification receiver
		if (BaseActivityProxy.hasPhonePermission && isInitPhone) {
			isInitPhone = false;
			unregisterReceiver(mGattReceiver);
		}

		//stop services final
		if (mForegroundService != null)
			stopService(mForegroundService);

		// After this, mHandler is null. A worker task that still runs gets an exception when it
		// posts, and its own try/catch prints that exception.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (worker != null) {
			worker.shutdownNow();
		}


	}

	/**
	 * The HUD is kept while a first-login sync is running, so it still shows when the user
	 * returns; otherwise it is dismissed when the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		if (!FIRST_LOGIN_SYNC)
		{
			distroySVProgressHUD();
		}
	}

	/**
	 * Back and Home launch the launcher's home activity and consume the key, so this activity is
	 * sent to the background instead of finishing. Other keys use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo =
				pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {


			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	/**
	 * Starts the intent in a new task, and ignores ActivityNotFoundException and SecurityException
	 * so a missing or blocked home activity does nothing.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return;
		} catch (SecurityException e) {
			return;
		}
	}


	/**
	 * Fills smsPackageName. KitKat and later ask Telephony for the default SMS package. Older
	 * releases take the first activity that handles the SMS/MMS MIME type. Both paths store ""
	 * when nothing is found.
	 */
	private void getDefaultSmsAppPackageName(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			smsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
			if (smsPackageName == null) {
				smsPackageName = "";	// no SMS app on this device, as below
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.addCategory(Intent.CATEGORY_DEFAULT)
					.setType("vnd.android-dir/mms-sms");
			List<ResolveInfo> resolveInfos = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			if (resolveInfos == null || resolveInfos.isEmpty()) {
				smsPackageName = "";
			} else {
				smsPackageName = resolveInfos.get(0).activityInfo.packageName;
			}
		}
	}


	/**
	 * Maps the source package of a notification to the type identifier the watch expects, using
	 * substring matches against a fixed set of messaging app packages. Sources with no match are
	 * dropped. The SMS type is chosen only when the package exactly equals the cached default SMS
	 * package.
	 */
	private void sendToPhone(String fromwho, String content, String packagename) {
		if (packagename == null || packagename.isEmpty()) {
			return;
		}
		String typename = "";

		if (packagename.contains("com.facebook.katana")) {
			Log.e("MainActivity", "facebook  " + content);
			typename = "com.facebook.Facebook";

		} else if (packagename.contains("com.facebook.orca")) {
			Log.e("MainActivity", "facebook Messager  " + content);
			typename = "com.facebook.Messenger";
		} else if (packagename.contains("com.google.android.gm") ||
				packagename.contains("com.tsky.skybtwatch")) {
			Log.e("MainActivity", "gmail  " + content);
			typename = "com.google.Gmail";
		} else if (packagename.contains("com.whatsapp")) {
			Log.e("MainActivity", "whatsapp  " + content);
			typename = "net.whatsapp.WhatsApp";
		} else if (packagename.contains("jp.naver.line.android")) {
			Log.e("MainActivity", "line  " + content);
			typename = "jp.naver.line";
		} else if (packagename.contains("com.tencent.mm")) {
			Log.e("MainActivity", "wechat  " + content);
			typename = "com.tencent.xin";
		} else if (packagename.contains("com.skype.raider")) {
			Log.e("MainActivity", "skype  " + content);
			typename = "com.skype.skype";
		} else {
			if (smsPackageName.length() > 0 && packagename.equals(smsPackageName)) {
				Log.e("MainActivity", "sms  " + content);
				typename = "com.apple.MobileSMS";
			}
		}

		// An unmapped package leaves typename empty, and nothing is sent.
		if (typename.isEmpty()) {
			return;
		}

		ArrayList<String> list = new ArrayList<>();

		// The list holds the sender first and the content second. The watch request goes out only
		// when both are present, because sendBluetoothRequest needs more than one entry for a
		// NOTIFICATION.
		if (fromwho != null && !fromwho.isEmpty()) {
			list.add(fromwho);
		}

		// Text longer than 10 characters is cut to its first 7 characters plus "...". For example,
		// a 15-character message becomes 10 characters. Text of 10 characters or fewer is sent as
		// it is.
		if (content != null && !content.isEmpty() && content.length() > 10) {
			content = content.substring(0, 7) + "...";
			Log.e("MainActivity", content);
		}

		if (content != null && !content.isEmpty()) {
			list.add(content);
		}
		sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.NOTIFICATION, typename, list, false);
	}


	/**
	 * The click listeners are set on the "dark" buttons; switchTab hides the dark button of the
	 * selected tab.
	 */
	private View.OnClickListener onAll = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchTab(1);
		}
	};

	private View.OnClickListener onGolf = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchTab(2);
		}
	};

	private View.OnClickListener onSport = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchTab(3);
		}
	};

	private View.OnClickListener onLast = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Earlier years stop at 2014, and later years stop at mCurYear in onNext. Each step
			// rebuilds the list for the new year.
			if (mYear > 2014) {
				mYear--;
				textview_date.setText(String.valueOf(mYear));
				generateData();
			}
		}
	};

	private View.OnClickListener onNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mYear < mCurYear) {
				mYear++;
				textview_date.setText(String.valueOf(mYear));
				generateData();
			}
		}
	};


	/**
	 * Repeating the current tab does nothing. Otherwise it hides the dark overlay of the chosen
	 * tab, shows the other two, and rebuilds the list with the new filter.
	 */
	private void switchTab(int tab) {
		if (tab == mTab) {
			return;
		}

		mTab = tab;

		switch (mTab) {
			case 1:
				button_all_dark.setVisibility(View.INVISIBLE);
				button_sport_dark.setVisibility(View.VISIBLE);
				button_golf_dark.setVisibility(View.VISIBLE);
				break;
			case 2:
				button_all_dark.setVisibility(View.VISIBLE);
				button_sport_dark.setVisibility(View.VISIBLE);
				button_golf_dark.setVisibility(View.INVISIBLE);
				break;
			case 3:
				button_all_dark.setVisibility(View.VISIBLE);
				button_sport_dark.setVisibility(View.INVISIBLE);
				button_golf_dark.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		generateData();
	}


	/**
	 * Rebuilds the whole list for mYear and refreshes the download queue. Records whose file is
	 * stored locally become list items. Missing files whose names start with a digit are queued as
	 * "fileName#type", and their distance is added to totalDistance. It does nothing without
	 * Bluetooth permission.
	 */
	private void generateData() {
		if (!BaseActivityProxy.hasBluetoothPermission) return;

		// get user unit
		String[] DB_Data2 = sql_table_function.Select_Device_Setting(helper, String.valueOf(cla_user.User_Index));
		// When the settings row has a value at index 1, the unit preference is parsed from index 5
		// into BaseActivityProxy.Unit_Info.
		if (DB_Data2[1] != null) {
			BaseActivityProxy.Unit_Info = Integer.parseInt(DB_Data2[5]);
		}

		// The shared list, the queue and the distance total all restart from empty, so repeated
		// calls never duplicate entries.
		TSKYSportData.clearAll();

		nonExistFile.clear();
		totalDistance = 0;
		ArrayList<Act_Data_List> act_data_lists = sql_table_function.Get_Act_InfoByYear(helper,
				Integer.toString(cla_user.User_Index), Integer.toString(mYear));
		for (int i = 0; i < act_data_lists.size(); i++) {
			Act_Data_List act_data_list = act_data_lists.get(i);
			String act_type = act_data_list.getAct_type();

			//  1. file exist, add in list;
			//  2. file not exist, put in another list and download
			String gpx_file = act_data_list.getFile_name();
			// check folder
			if (Create_Gpx_file.fileExist(this, gpx_file, act_type, cla_user.User_Name)) {
				// Sort key: the record date as a yyyyMMdd integer, with month and day padded to
				// two digits, so month 3 day 7 becomes "0307" after the year and later days always
				// give larger numbers.
				String dateStr = String.format("%04d%02d%02d",
						Integer.valueOf(act_data_list.getDb_data_y()), Integer.valueOf(act_data_list.getDb_data_m()),
						Integer.valueOf(act_data_list.getDb_data_d()));

				int order = Integer.valueOf(dateStr);

				// Type codes 0 to 4 are Running, Cycling, Swimming, Jogging and Triathlon; an
				// unknown type falls back to 0. Golf items use 10, which delSport tests with ">=
				// 10".
				int acttype = 0;
				if (act_type.compareTo("Running") == 0) {
					acttype = 0;
				} else if (act_type.compareTo("Cycling") == 0) {
					acttype = 1;
				} else if (act_type.compareTo("Swimming") == 0) {
					acttype = 2;
				} else if (act_type.compareTo("Jogging") == 0) {
					acttype = 3;
				} else if (act_type.compareTo("Triathlon") == 0) {
					acttype = 4;
				}

				// Sport records are listed on the All and Sport tabs only.
				if (mTab == 1 || mTab == 3) {
					TSKYSportData.addItem(acttype, act_data_list.getFile_name(), order);
				}
			} else {
				// check file title
				char charfirst = act_data_list.getFile_name().charAt(0);
				// Only file names starting with a digit are queued for download; any other missing
				// file is just logged.
				if ((charfirst >= '0') && (charfirst <= '9')) {
					//add to file list
					nonExistFile.add(act_data_list.getFile_name() + "#" + act_type);
					// getTotal_distance is parsed as a float and added to the long total; the
					// compound assignment drops the fraction.
					totalDistance += Float.valueOf(act_data_list.getTotal_distance());
				} else {
					Log.e("MainActivity", "gpx_file " + gpx_file);
				}
			}
		}

		updateGolfAndShow();
	}


	/**
	 * Like generateData, but it leaves nonExistFile and totalDistance alone, so it can refresh the
	 * list during a download without resetting the queue. Callers clear TSKYSportData first to
	 * avoid duplicates.
	 */
	private void updateShowList() {
		ArrayList<Act_Data_List> act_data_lists = sql_table_function.Get_Act_InfoByYear(helper,
				Integer.toString(cla_user.User_Index), Integer.toString(mYear));
		for (int i = 0; i < act_data_lists.size(); i++) {
			Act_Data_List act_data_list = act_data_lists.get(i);
			String act_type = act_data_list.getAct_type();

			//  1. file exist, add in list;
			//  2. file not exist, put in another list and download
			String gpx_file = act_data_list.getFile_name();
			// check folder
			if (Create_Gpx_file.fileExist(this, gpx_file, act_type, cla_user.User_Name)) {
				String dateStr = String.format("%04d%02d%02d",
						Integer.valueOf(act_data_list.getDb_data_y()), Integer.valueOf(act_data_list.getDb_data_m()),
						Integer.valueOf(act_data_list.getDb_data_d()));

				int order = Integer.valueOf(dateStr);

				int acttype = 0;
				if (act_type.compareTo("Running") == 0) {
					acttype = 0;
				} else if (act_type.compareTo("Cycling") == 0) {
					acttype = 1;
				} else if (act_type.compareTo("Swimming") == 0) {
					acttype = 2;
				} else if (act_type.compareTo("Jogging") == 0) {
					acttype = 3;
				} else if (act_type.compareTo("Triathlon") == 0) {
					acttype = 4;
				}

				if (mTab == 1 || mTab == 3) {
					TSKYSportData.addItem(acttype, act_data_list.getFile_name(), order);
				}
			}
		}

		updateGolfAndShow();
	}

	/**
	 * Runs only on the sport-list page. It adds golf rounds dated in mYear (type 10, on the All
	 * and Golf tabs), sorts the shared list with TSKYSportDataComparator, and sets a new adapter.
	 */
	private void updateGolfAndShow() {
		if ("sport_list".equals(m_curPage)) {
			for (int j = 0; j < Golf_Data_List.golf_data_arr_list.size(); j++) {
				TSkyWatchGolf.GOLF_DATA golf_data = Golf_Data_List.golf_data_arr_list.get(j);

				if (golf_data.golf_date.year == mYear) {
					String dateStr = String.format("%04d%02d%02d",
							golf_data.golf_date.year, golf_data.golf_date.month, golf_data.golf_date.day);
					int order = Integer.valueOf(dateStr);
					if (mTab == 1 || mTab == 2) {
						TSKYSportData.addItem(10, golf_data.golfName, order);
					}
				}
			}

			TSKYSportDataComparator comparator = new TSKYSportDataComparator();
			Collections.sort(TSKYSportData.sportDatas, comparator);
			Sport_swipe_adapter adapter = new Sport_swipe_adapter(this, TSKYSportData.sportDatas);
			lv_sports.setAdapter(adapter);
		}
	}

	@Override
	protected void firstLoginSync() {
		if (cla_user.User_BLE_Mac_Address.isEmpty()) {
			createSVProgressHUD();
			BaseActivity.showProgressHUDInError(this.getString(R.string.Callaway_nobind));
		} else {
			String[] DB_Data = sql_table_function.Select_Device_Info(helper, String.valueOf(cla_user.User_Index));
			if (DB_Data[1] == null || DB_Data[1].isEmpty() || DB_Data[1].equals("0")) {

				createSVProgressHUD();
				BaseActivity.showProgressHUD(this.getString(R.string.Callaway_sync));

				// first user sync from phone
				BaseActivity.FIRST_LOGIN_SYNC = true;
			} else {
				// device info
				BaseActivityProxy.setFirewareVersion(DB_Data[3]);
			}
		}

	}

	/**
	 * Counts files to download (golf names plus queued GPX files) and estimates the time shown to
	 * the user. For example, 3 golf files and 2 GPX files with 12500 total distance give 5 files
	 * and 3 + (int)12.5 + 2 = 17. No dialog appears when there is nothing to download.
	 */
	private void showSyncTip() {

		int fileNum = 0;
		int fileTime = 0;

		if (Golf_Data_List.golf_filename_list.size() > 0) {
			fileNum = Golf_Data_List.golf_filename_list.size();
			fileTime = fileNum;
		}

		if (nonExistFile.size() > 0) {
			fileNum += nonExistFile.size();
			fileTime += (int) (totalDistance / 1000.0) + 2;
		}

		if (fileNum > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = this.getString(R.string.Callaway_Sync_1) + " " + Integer.toString(fileNum) + " " + this.getString(R.string.Callaway_Sync_2) + " " +
					Integer.toString(fileTime) + " " + this.getString(R.string.Callaway_Sync_3);

			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {

							progressBar_progress.setProgress(0);

							// Golf files download first. Their completion handler in
							// displayDataProgress starts the GPX queue afterwards, so only GPX
							// needs starting here when there is no golf file.
							if (Golf_Data_List.golf_filename_list.size() > 0){
								downTotalGolfFile = Golf_Data_List.golf_filename_list.size();
								downFinGolfFile = 0;
								text_progress.setText(MainActivity.this.getString(R.string.Callaway_start_downloadgolf));
								downloadGolf();
							} else {
								downTotalFile = nonExistFile.size();
								downFinFile = 0;
								text_progress.setText(MainActivity.this.getString(R.string.Callaway_start_downloadgpx));
								downloadGPX();
							}


							layout_progress.setVisibility(View.VISIBLE);
							dialog.dismiss();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}

	/**
	 * Requests the golf file at index downFinGolfFile. That index advances only in
	 * displayDataProgress when a file completes, which then calls this again for the next one.
	 */
	private void downloadGolf() {
		int fileCnt = Golf_Data_List.golf_filename_list.size();
		if (fileCnt > 0 && (downFinGolfFile < fileCnt)){
			String fileInfo = Golf_Data_List.golf_filename_list.get(downFinGolfFile);
			sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_FILE, fileInfo, null, false);
		}
	}

	/**
	 * Always works on the head of nonExistFile. add_gpx_file removes the head once its file is
	 * saved. An empty queue hides the progress overlay, which ends the download.
	 */
	private void downloadGPX() {
		if (nonExistFile.size() > 0) {
			String[] array = nonExistFile.get(0).split("#");
			if (array.length >= 2) {
				String fileName = array[0];

				// The type part of the entry chooses the request type; an unknown type sends
				// nothing.
				switch (array[1]) {
					case "Running":
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_FILE, fileName, null, false);
						break;
					case "Jogging":
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_FILE, fileName, null, false);
						break;
					case "Swimming":
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_FILE, fileName, null, false);
						break;
					case "Cycling":
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_FILE, fileName, null, false);
						break;
					case "Triathlon":
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_FILE, fileName, null, false);
						break;
					default:
						break;
				}

			}
		} else {
			layout_progress.setVisibility(View.INVISIBLE);
		}


	}

	/**
	 * Saves the received GPX text under the file name and type of the queue head, then removes
	 * that head and asks for the next file. The head is removed even when the entry cannot be
	 * split.
	 */
	private void add_gpx_file(String gpx_txt) {
		Create_Gpx_file create_gpx_file = new Create_Gpx_file();

		String[] array = nonExistFile.get(0).split("#");
		if (array.length >= 2) {
			String fileName = array[0];
			Log.e("MainActivity", fileName + ": " + gpx_txt);
			create_gpx_file.create_act_gpx_file(this, fileName, gpx_txt, array[1], cla_user.User_Name);
		}

		nonExistFile.remove(0);   // already downloaded
		downloadGPX();
	}

	public void showForbidenDel() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.Callaway_DelGolfForbid))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true).create().show();
	}

	public void delGolfLocal(String localname) {
		TSkyWatchGolf golf = new TSkyWatchGolf();
		golf.delGolfData(this, localname);
	}

	/**
	 * Deletes the list item at index from the watch, or, for a golf round without a watch file
	 * name, from the phone only. An unbound watch gets the error HUD instead.
	 */
	public void delSport(int index) {
		if (cla_user.User_BLE_Mac_Address.isEmpty()) {
			createSVProgressHUD();
			BaseActivity.showProgressHUDInError(this.getString(R.string.Callaway_nobind));
		} else {
			// Golf items (type 10 and above) are matched to their golf record by name. Other types
			// map 1 to 4 to bike, swim, jog and triathlon, and anything else to run.
			TSKYSportData sportData = TSKYSportData.sportDatas.get(index);

			// golf new format
			if (sportData.sport_type >= 10) {
				for (int j = 0; j < Golf_Data_List.golf_data_arr_list.size(); j++) {
					TSkyWatchGolf.GOLF_DATA golf_data = Golf_Data_List.golf_data_arr_list.get(j);

					if (golf_data.golfName.compareTo(sportData.file_src) == 0) {
						// A round with a watch file name is deleted on the watch, with the round
						// name kept as the list parameter for delGolf.
						if (!golf_data.fileName.isEmpty()) {
							ArrayList<String> list = new ArrayList<String>();
							list.add(sportData.file_src);
							sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE, golf_data.fileName, list, false);
						} else {
							// With no watch file, the operation fields are set directly and
							// message 2 runs after one second, which deletes the round locally and
							// rebuilds the list without any Bluetooth traffic.
							bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE;	// a round kept on the phone only
							bluetoothOpParams1 = new ArrayList<String>(Collections.singletonList(sportData.file_src));
							Runnable task = new Runnable() {
								@Override
								public void run() {
									try {

										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							worker.schedule(task, 1, TimeUnit.SECONDS);
						}
						break;
					}
				}
			} else {
				switch (sportData.sport_type) {
					case 1:
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_BIKE_FILE, sportData.file_src, null, false);
						break;
					case 2:
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_SWIM_FILE, sportData.file_src, null, false);
						break;
					case 3:
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_JOG_FILE, sportData.file_src, null, false);
						break;
					case 4:
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_TRIATHLON_FILE, sportData.file_src, null, false);
						break;
					default: // run
						sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.DEL_RUN_FILE, sportData.file_src, null, false);
						break;
				}
			}

			// The delete HUD is shown only when the last sendBluetoothRequest call was accepted.
			if (startSync) {
				createSVProgressHUD();
				BaseActivity.showProgressHUDInClear(this.getString(R.string.Callaway_DELETE));
			}
		}
	}

	/**
	 * Runs from handler message 2 after the watch confirms the delete. It maps the stored delete
	 * type to its activity name, removes the database row keyed by the file name in
	 * bluetoothOpParams, and deletes the local file.
	 */
	private void delGPX() {
		String actType = "";
		if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_RUN_FILE) {
			actType = "Running";
		} else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_BIKE_FILE) {
			actType = "Cycling";
		} else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_JOG_FILE) {
			actType = "Jogging";
		} else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_SWIM_FILE) {
			actType = "Swimming";
		} else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_TRIATHLON_FILE) {
			actType = "Triathlon";
		}

		// update db
		sql_table_function.Del_Act_Info(helper, String.valueOf(cla_user.User_Index),
				bluetoothOpParams);

		// remove phone memory file
		Create_Gpx_file create_gpx_file = new Create_Gpx_file();
		create_gpx_file.deleteExist(this, cla_user.User_Name, bluetoothOpParams, actType);
	}

	/**
	 * Uses the round name stored as the first list parameter, from either delete branch in
	 * delSport.
	 */
	private void delGolf() {
		TSkyWatchGolf golf = new TSkyWatchGolf();
		golf.delGolfData(this, bluetoothOpParams1.get(0));
	}

	/**
	 * Step handler for the sync sequence. Each list or file step records the operation type and
	 * process type, then the worker posts the matching handler message after
	 * bluetooth_request_delay. Step 0 goes straight to step 6, step 8 ends a first-login sync, and
	 * step 9 ends an activity-list sync.
	 */
	@Override
	protected void fristLoginSync(int step) {

		// Each step counts as progress, so the timeout counters are reset before the next request.
		updateReconnnectTimer();

		switch (step) {
			case 0:
				// device info
				String[] info = sql_table_function.Select_Device_Info(helper, String.valueOf(cla_user.User_Index));
				BaseActivityProxy.setFirewareVersion(info[3]);
				// After the firmware version is recorded, it continues to the settings step, which
				// does anything only during a first-login sync.
				fristLoginSync(6);
				break;
			case 1:
				// sync Run file first
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_LIST;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
				// The step marker is set to "Golf" so handler case 4 sees a new step and sends the
				// Run list request.
				activity_list_query_step = "Golf";
				bluetoothOperationParams = "Golf_Done";
				Runnable task = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Run");
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 2:
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_LIST;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
				Runnable task1 = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Bike");
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task1, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 3:
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_LIST;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
				Runnable task2 = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Swim");
							Message msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task2, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 4:
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_LIST;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
				Runnable task3 = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Jog");
							Message msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task3, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 5:
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_LIST;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_HEAD_FILE;
				Runnable task4 = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Triathlon");
							Message msg = new Message();
							msg.what = 8;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task4, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 6:
				// Settings are fetched only during a first-login sync; otherwise this step does
				// nothing.
				if (BaseActivity.FIRST_LOGIN_SYNC) {
					bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_SETTING;
					process_type = SampleGattAttributes.PROCESS_TYPE.GET_SETTINGS;
					Runnable task5 = new Runnable() {
						@Override
						public void run() {
							try {
								Log.e("BluetoothLeService", "sync-Setting");
								Message msg = new Message();
								msg.what = 9;
								mHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					worker.schedule(task5, bluetooth_request_delay, TimeUnit.SECONDS);
				}
				break;
			case 7:
				bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.GET_DEVICE_INFO;
				process_type = SampleGattAttributes.PROCESS_TYPE.GET_DEVICE_INFO;
				Runnable task6 = new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("BluetoothLeService", "sync-Device");
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.schedule(task6, bluetooth_request_delay, TimeUnit.SECONDS);
				break;
			case 8:        // finished
				dismissProgressHUD();
				// Ending a first-login sync re-checks phone permission and clears the flag. The
				// operation is then reset and the download prompt is offered.
				if (FIRST_LOGIN_SYNC) {
					checkEnabled();
					FIRST_LOGIN_SYNC = false;
				}

				resetBluetoothParams();

				showSyncTip();
				break;
			case 9:
				// Acts only when a list sync was running. It clears the marker so a repeated step
				// 9 does nothing, then reloads the list (which also reloads the unit setting) and
				// offers downloads.
				if (activity_list_query_step != "") {
					activity_list_query_step = "";
					dismissProgressHUD();
					//update user unit
					generateData();
					showSyncTip();

					resetBluetoothParams();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * While an operation is active, any sign of progress clears the in-use flag and the wait and
	 * reconnect counters, and stamps mBluetoothSendTime with the current time. The stamp blocks
	 * new requests until resetBluetoothParams, or until dealWithTimer turns it back into a lock.
	 */
	@Override
	protected void updateReconnnectTimer() {
		if (bluetoothOpType != SampleGattAttributes.Bluetooth_Operation_Type.NONE) {
			mBluetoothReconnectCount = 0;
			mBluetoothIsUsing = false;
			mBluetoothWaitTime = 0;
			mBluetoothSendTime = (new Date()).getTime();
		}
	}

	/**
	 * "ok" means the current transfer finished; any other non-empty value is read as an integer
	 * percentage of the file in progress.
	 */
	@Override
	public void displayDataProgress(String data) {

		updateReconnnectTimer();

		if (data != null && data.compareTo("ok") == 0) {    // total
			if (SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_FILE == bluetoothOpType) {

				// The operation is reset before the file is read; the GPX type and name needed
				// next come from ActivityType and the queue head instead.
				resetBluetoothParams();

				// The received bytes are read from the temporary GPX file for ActivityType, sized
				// by bleFileSize, and decoded with the platform default charset.
				String gpx_file_name = SampleGattAttributes.getTempGPXFile(ActivityType);
				int filesize = bleFileSize(gpx_file_name);
				byte[] rd_buf = new byte[filesize];
				bleReadWritetempfile(gpx_file_name, rd_buf, filesize, 0, false);

				add_gpx_file(new String(rd_buf));

				// Overall progress is finished files over total files. For example, 2 of 5 done
				// shows 40%.
				downFinFile += 1;
				double percent  = downFinFile * 1.0/downTotalFile;
				int showPercent = (int)(percent * 100);
				text_progress.setText(MainActivity.this.getString(R.string.Callaway_downloadgpx) + " " + showPercent + "%");
				progressBar_progress.setProgress(showPercent);

				// The list is refreshed with the file just saved, without touching the queue.
				TSKYSportData.clearAll();
				updateShowList();

				// next
				Runnable task = new Runnable() {
					@Override
					public void run() {
						downloadGPX();
					}
				};
				// If the transfer that add_gpx_file already started is still in flight,
				// sendBluetoothRequest's gate turns this call away.
				mHandler.postDelayed(task, 2000);	// on the main thread: it touches the views and the link
			} else if (SampleGattAttributes.Bluetooth_Operation_Type.PHONE == bluetoothOpType || SampleGattAttributes.Bluetooth_Operation_Type.NOTIFICATION == bluetoothOpType) {

				// Call and notification transfers need no follow-up, so the operation is simply
				// reset.
				resetBluetoothParams();

			} else if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_FILE) {
				resetBluetoothParams();

				// Same percentage rule as for GPX, counted over the golf file list.
				downFinGolfFile += 1;
				double percent  = downFinGolfFile * 1.0/downTotalGolfFile;
				int showPercent = (int)(percent * 100);
				text_progress.setText(MainActivity.this.getString(R.string.Callaway_downloadgpx) + " " + showPercent + "%");
				progressBar_progress.setProgress(showPercent);

				TSKYSportData.clearAll();
				updateShowList();

				// More golf files follow after a 2-second pause. When the last one is done, the
				// name list is emptied and the GPX queue starts if it has entries; otherwise the
				// overlay is hidden.
				int fileCnt = Golf_Data_List.golf_filename_list.size();
				if (fileCnt > 0 && (downFinGolfFile < fileCnt)){
					Runnable task = new Runnable() {
						@Override
						public void run() {
							downloadGolf();
						}
					};
					mHandler.postDelayed(task, 2000);
				} else {
					Golf_Data_List.removeAllInNameList();

					if (nonExistFile.size() > 0){
						downTotalFile = nonExistFile.size();
						downFinFile = 0;
						text_progress.setText(MainActivity.this.getString(R.string.Callaway_start_downloadgpx));
						Runnable task = new Runnable() {
							@Override
							public void run() {
								downloadGPX();
							}
						};
						mHandler.postDelayed(task, 2000);
					} else {
						layout_progress.setVisibility(View.INVISIBLE);
					}
				}

			}
		} else if (data != null && !data.isEmpty()) {        // percent
			if (SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_FILE == bluetoothOpType ||
					SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_FILE == bluetoothOpType) {
				// Partial progress adds the current file's fraction. For example, 2 of 5 files
				// done and data "40" give (2 + 0.40) / 5 = 0.48, so 48% is shown.
				double percent = (downFinFile * 1.0 + Integer.parseInt(data)/100.0)/downTotalFile;
				int showPercent = (int) (percent * 100);
				text_progress.setText(MainActivity.this.getString(R.string.Callaway_downloadgpx) + " " + showPercent + "%");
				progressBar_progress.setProgress(showPercent);

				Log.e(TAG, "gpx index: " + downFinFile + ", percent:" + data);
			} else if (SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_FILE == bluetoothOpType) {
				double percent = (downFinGolfFile * 1.0 + Integer.parseInt(data)/100.0)/downTotalGolfFile;
				int showPercent = (int) (percent * 100);
				text_progress.setText(MainActivity.this.getString(R.string.Callaway_downloadgpx) + " " + showPercent + "%");
				progressBar_progress.setProgress(showPercent);

				Log.e(TAG, "gpx index: " + downFinFile + ", percent:" + data);
			}
		}

	}

	@Override
	public void displayData(String data) {

	}

	/**
	 * A general link error ends the operation and hides the download overlay. layout_progress is
	 * null on the menu page, which never builds the sport list.
	 */
	@Override
	public void ble_service_error() {
		dismissProgressHUD();
		resetBluetoothParams();

		// remove progress (the menu page has none)
		if (layout_progress != null) {
			layout_progress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only a "GPX_PACKET_LOST" report is handled; other codes are ignored. The queue is kept, so a
	 * new sync can resume from the same head.
	 */
	@Override
	public void ble_service_error1(String con) {
		if (con.compareTo("GPX_PACKET_LOST") == 0) {
			dismissProgressHUD();
			resetBluetoothParams();
			layout_progress.setVisibility(View.INVISIBLE);	// a new sync asks for the file again
		}
	}

	/**
	 * After a delete operation finishes on the watch, message 2 runs 5 seconds later to remove the
	 * local copy and refresh the list. Other operations are ignored here.
	 */
	@Override
	public void syncToDeviceFinished() {
		if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_BIKE_FILE ||
				bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE ||
				bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_JOG_FILE ||
				bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_RUN_FILE ||
				bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_SWIM_FILE ||
				bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_TRIATHLON_FILE) {

			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {

						Log.e("SyncPage", "syncToDeviceFinished");
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			worker.schedule(task, 5, TimeUnit.SECONDS);
		}
	}

	@Override
	public void ble_file_empty() {
	}

	/**
	 * Single entry point for watch requests. It is accepted only when no request is in flight,
	 * checkAppState() passes, and no progress stamp is pending. On acceptance it stores the
	 * operation in the static fields and calls the matching BaseActivity helper. On refusal it
	 * only sets startSync to false, and the operation fields keep their old values.
	 */
	protected void sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type opType, final String opParams,
										ArrayList<String> opParamsList, boolean retry) {
		startSync = true;
		// A retry after a reconnect clears the busy flag before the gate is checked.
		if (retry) {
			bluetoothIsBusy = false;
		}

		if (!mBluetoothIsUsing && checkAppState() && mBluetoothSendTime <= 0) {
			bluetoothIsBusy = true;
			mBluetoothSendTime = 0;
			Log.e("MainActivity", "send bluetooth request");

			// The operation is stored before dispatch, because callbacks can arrive while the
			// helper is still sending.
			bluetoothOpType = opType;
			bluetoothOpParams = opParams;
			bluetoothOpParams1 = opParamsList;

			if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_FILE) {
				mBluetoothIsUsing = true;

				super.Get_Golf_File(opParams);
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_GOLF_LIST) {
				mBluetoothIsUsing = true;

				super.Get_Golf_Header();
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_FILE
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_FILE
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_FILE
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_FILE
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_FILE) {
				mBluetoothIsUsing = true;
				super.Get_Act_GPX_File(opType, opParams);
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_BIKE_GPX_LIST
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_SWIM_GPX_LIST
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_JOG_GPX_LIST
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_RUN_GPX_LIST
					|| opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_TRIATHLON_LIST) {
				mBluetoothIsUsing = true;
				super.GetActivity(opType);
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_SETTING) {
				mBluetoothIsUsing = true;
				super.Get_Watch_Setting_file();
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.GET_DEVICE_INFO) {
				mBluetoothIsUsing = true;
				super.Get_Watch_Device_Info();
			} else if (opType == SampleGattAttributes.Bluetooth_Operation_Type.NOTIFICATION) {
				// A notification needs two list entries (sender, content). With fewer, nothing is
				// sent and mBluetoothIsUsing stays false, although the operation fields are
				// already set.
				if (opParamsList != null && opParamsList.size() > 1) {
					mBluetoothIsUsing = true;
					super.INF_Watch_Notif(bluetoothOpParams, opParamsList.get(0), opParamsList.get(1));
				}
			} else if (SampleGattAttributes.Bluetooth_Operation_Type.PHONE == opType) {
				// Phone requests do not set mBluetoothIsUsing, so dealWithTimer does not count a
				// wait for them.
				INF_Watch("PHONE", opParams);
				Log.e("MainActivity", "send PHONE_CALL");
			}

			// Delete types match none of the branches above and are sent through DEL_FILE here.
			// They are the only requests that leave bluetoothIsBusy set; every other accepted
			// request clears it at once.
			if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_BIKE_FILE ||
					bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_GOLF_FILE ||
					bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_JOG_FILE ||
					bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_RUN_FILE ||
					bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_SWIM_FILE ||
					bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.DEL_TRIATHLON_FILE) {
				super.DEL_FILE(bluetoothOpType, bluetoothOpParams);
			} else {
				bluetoothIsBusy = false;
			}
		} else {
			// Signals the caller to skip the progress HUD, since nothing was sent.
			startSync = false;
		}
	}

	/**
	 * Watchdog, advanced one step per call. When idle, it clears a stale in-use flag. When a
	 * request is in flight, more than 5 calls without progress trigger a reconnect, up to six
	 * times in a row, then a disconnect. When a progress stamp is older than 5 seconds, it becomes
	 * a lock so the wait counting starts.
	 */
	protected void dealWithTimer() {
		if (bluetoothOpType == SampleGattAttributes.Bluetooth_Operation_Type.NONE) {
			if (mBluetoothIsUsing) {
				Log.e("Bluetooth_sync", "bluetooth error state, to correct it");
				mBluetoothIsUsing = false;
			}
		} else {
			if (mBluetoothIsUsing) {
				++mBluetoothWaitTime;

				// cancelBluetoothOperation(2) sets the wait back to 0, so each reconnect needs
				// another 6 calls. Reconnect counts 0 to 5 reconnect, and the count of 6
				// disconnects.
				if (mBluetoothWaitTime > 5) {

					if (mBluetoothReconnectCount > 5) {
						Log.e("MainActivity", "bluetooth ERROR");
						cancelBluetoothOperation(1);
						mBluetoothLeService.Disconnect_function(true);

					} else {
						Log.e("MainActivity", "bluetooth Reconnect");
						cancelBluetoothOperation(2);
						++mBluetoothReconnectCount;
						mBluetoothLeService.Reconnect_function();
					}
				}
			} else if (mBluetoothSendTime > 0 ){
				// A progress stamp more than 5 seconds old turns into an in-use lock with the
				// stamp cleared, so a silent link is then handled by the wait counter above.
				long elapsedSeconds =  ((new Date()).getTime() - mBluetoothSendTime)/1000L;
				if (elapsedSeconds > 5){
					mBluetoothIsUsing = true;		// lock
					mBluetoothSendTime = 0;
				}
			}
		}
	}

	/**
	 * from 1 gives up after repeated reconnects, from 2 comes before a reconnect, and from 3 is
	 * the end of a phone call. Every case clears the in-use flag, the wait count and the service
	 * queue. Cases 1 and 3 also reset the reconnect count and stamp and dismiss the HUD, and case
	 * 3 alone forgets the stored operation.
	 */
	public void cancelBluetoothOperation(int from) {
		if (from == 1 || from == 3) {
			mBluetoothReconnectCount = 0;
			mBluetoothSendTime = 0;

			dismissProgressHUD();
		}

		mBluetoothIsUsing = false;
		mBluetoothWaitTime = 0;

		// empty queue
		if (mBluetoothLeService != null)
			mBluetoothLeService.clearQueneData();

		if (from == 3) {
			bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;
			bluetoothOpParams = "";
			bluetoothOpParams1 = null;
		}
	}

	public SampleGattAttributes.Bluetooth_Operation_Type getBluetoothOperationOP() {
		return bluetoothOpType;
	}

	/**
	 * Routes menu actions. 0 returns to the menu page and 4 opens the sport list, both inside this
	 * activity. 1 and 2 open SyncPage on the Steps or SetMenu page, and 3 opens First_Set, marked
	 * as coming from the menu only when Bluetooth permission exists.
	 */
	public void menuPageAction(int action) {
		switch (action) {
			case 0:
				onFocus();
				m_curPage = "menu_page";
				initOtherPage();
				break;
			case 1:            // step
			{
				Intent intent = new Intent();
				intent.setClass(this, SyncPage.class);
				intent.putExtra("page", "Steps");
				startActivity(intent);
			}
			break;
			case 2:
			{
				Intent intent = new Intent();
				intent.setClass(this, SyncPage.class);
				intent.putExtra("page", "SetMenu");
				startActivity(intent);
			}
			break;
			case 3:
			{
				Intent intent = new Intent();
				intent.setClass(this, First_Set.class);
				if (BaseActivityProxy.hasBluetoothPermission)
					intent.putExtra("from", "menu_page");
				else
					intent.putExtra("from", "first_set");
				startActivity(intent);
			}
			break;
			case 4:            // sport list
				m_curPage = "sport_list";
				initSportList();
				break;
		}
	}


	/**
	 * Ends the current operation when one is set: it clears the base class operation, the stored
	 * type and parameters, and the progress stamp. mBluetoothIsUsing is left alone, and
	 * dealWithTimer clears it once the type is NONE.
	 */
	public void resetBluetoothParams() {
		if (bluetoothOpType != SampleGattAttributes.Bluetooth_Operation_Type.NONE) {

			super.clearBluetoothOperation(true);

			Log.e("Bluetooth_sync", "isFinish [ " + bluetoothOpType.toString() + " ]");
			bluetoothOpType = SampleGattAttributes.Bluetooth_Operation_Type.NONE;
			bluetoothOpParams = "";
			bluetoothOpParams1 = null;
			mBluetoothSendTime = 0;
		}
	}
}
