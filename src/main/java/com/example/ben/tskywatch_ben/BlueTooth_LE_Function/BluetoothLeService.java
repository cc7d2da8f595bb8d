/*
 * Keeps one GATT connection to a Bluetooth LE watch and runs every characteristic read, write and
 * notification switch through a set of parallel queues, so only one request waits for its GATT
 * callback at a time. Requests to the watch are text commands framed as "$cmd*checksum" and split
 * into 20-unit chunks. Replies arrive as notify packets: a header with packet count and size, data
 * packets written to app-private temp files, and a final packet whose checksum is checked against
 * the file. A checked file is parsed by BaseActivity.process_type, and results, progress and
 * errors go out as broadcast intents. Clients bind through LocalBinder and call initialize()
 * before connect().
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.BaseActivityProxy;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Act_Data_List;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
// 實體設備 與 裝置上的 Service Characteristic 進行資料通訊

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    //Bluetooth Adapter
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    //Target BLE GATT Connection
    private BluetoothGatt mBluetoothGatt;
    /**
     * Reset to 0 before each command is sent; only the GPX packet parser increments it (once per
     * non-header packet), and it is used only in log output.
     */
    private int packe_check_num = 0;

    //Bluetooth Address
    private String mBluetoothDeviceAddress;

    /**
     * Set to STATE_CONNECTING by connect() and to connected or disconnected by the GATT callback;
     * connect() reads it to decide whether a new request is needed.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    //Get Action
    public final static String ACTION_GATT_CONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_RECONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_RECONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_DESCRIPTOR_FIN =
            "com.example.bluetooth.le.ACTION_GATT_DESCRIPTOR_FIN";
    public final static String ACTION_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String EXTRA_DATA_PRO = "com.example.bluetooth.le.EXTRA_DATA_PRO";
    public final static String EXCEPTION_DATA_AVAILABLE = "com.example.bluetooth.le.EXCEPTION_DATA_AVAILABLE";
    public final static String EXCEPTION_GATT_DISCONNECTED = "com.example.bluetooth.le.EXCEPTION_GATT_DISCONNECTED";
    public final static String EXCEPTION_DATA_IS_EMPTY = "com.example.bluetooth.le.EXCEPTION_DATA_IS_EMPTY";
    /**
     * Set back to zero in each connection-state callback that reports GATT_SUCCESS.
     */
    private static int state133CNT = 0;

    /**
     * Incoming data is handled only from the characteristic with this UUID, and it is the only
     * characteristic whose notification switch also writes the client configuration descriptor.
     */
    public final static UUID UUID_TRANSFER_CHARACTERISTIC_NOTIFY =
            UUID.fromString(SampleGattAttributes.TRANSFER_CHARACTERISTIC_NOTIFY);


    /**
     * One static thread shared by all instances, so delayed service discovery, GPX part requests
     * and INF acknowledgements run one at a time in order of their due time, off the caller's
     * thread.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Held in a field because the Runnable posted by connect() reads it after connect() has
     * returned.
     */
    private BluetoothDevice mDevice;

    private TextView mDataField;
    /**
     * Characteristic used by the last GET or GTH request; bleGetGPX() sends every later GTX part
     * request through it and does nothing while it is null.
     */
    BluetoothGattCharacteristic characteristic_buf;
    /**
     * Last framed command sent by bleGetFile, bleGetGPXHeader or bleGetGPX.
     */
    String cmd_but;

    /**
     * Record sizes in bytes: FileSize divided by one of these gives the record count in
     * loadReceiveData, and any remainder bytes are ignored.
     */
    private final int TSkyWatchActivityInfoCacheSize = 128;
    private final int TSkyWatchDailyActivitySize = 16;
    private final int TSkyWatchGolfSize = 200;
    /**
     * FileSize is the byte length of the temp file read by loadfromBLEFile; FileNum is the record
     * count derived from it for the current process_type.
     */
    public int FileSize;
    public int FileNum;
    /**
     * Rebuilt on every GET_HEAD_FILE parse from the records whose load() returned non-null.
     */
    public ArrayList<TSkyWatchActivities.ACTIVITY_CACHE_INFO> cache_info_list = new ArrayList<TSkyWatchActivities.ACTIVITY_CACHE_INFO>();

    /**
     * tpacketIndex is the index of the latest packet (little-endian bytes 0-3). total_packetcount
     * and total_filesize come from the header packet with index 0. remain_filesize drops by 16 per
     * data packet to size the last short payload.
     */
    public int tpacketIndex;
    public int total_packetcount;
    public long total_filesize;
    public long remain_filesize;
    /**
     * gpx_total_packetcount of 0 means the next GPX notify is the GTH header. gpx_cur_packetcount
     * is -1 just after the header, then the index of the GTX part being fetched.
     */
    private int gpx_total_packetcount = 0;
    private int gpx_cur_packetcount = 0;
    private String gpx_filepath="";

    /**
     * Static count of timeout-style failures; Disconnect_function(true) restarts the adapter once
     * it passes 5.
     */
    public static int outoftimeCNT=0;

    /**
     * True while a queued GATT request is waiting for its callback; the read, write and descriptor
     * callbacks clear it and then start the next queued entry.
     */
    private boolean mCharacteristicUsing = false;
    /**
     * The five lists form one FIFO with the head at index 0. WriteList, WriteTypeList and
     * OpTypeList always grow together, and DataList plus DataList1 together must match their
     * length. Write type 1 takes its value from DataList1 (bytes) and type 2 from DataList
     * (String); reads and notification switches use type 0 and put a placeholder or "T"/"F" in
     * DataList.
     */
    private ArrayList<byte[]> mCharacteristicWriteDataList1 = new ArrayList<>();
    private ArrayList<String>mCharacteristicWriteDataList = new ArrayList<>();
    private ArrayList<BluetoothGattCharacteristic>mCharacteristicWriteList = new ArrayList<>();
    private ArrayList<Integer>mCharacteristicWriteTypeList = new ArrayList<>();
    private ArrayList<CharacteristicOPType>mCharacteristicOpTypeList = new ArrayList<>();

    /**
     * Cycles the adapter: disable if on, wait 120 ms, then enable if it reports off. Both calls
     * return before the change completes, so the second isEnabled() check sees whatever state the
     * adapter has reached by then. Called from Disconnect_function after repeated timeouts.
     */
    public void tryToReOpenBluetooth(){
        if(mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.disable();
            try{Thread.sleep(120);}catch(Exception e){e.printStackTrace();}
            Log.w(TAG,"BluetoothAdapter is disable");
        }
        if(mBluetoothAdapter.isEnabled()){
            Log.w(TAG,"BluetoothAdapter is already Enabled");
        }else{
            mBluetoothAdapter.enable();
            try{Thread.sleep(120);}catch(Exception e){e.printStackTrace();}
            Log.w(TAG,"BluetoothAdapter is Enabled");
        }
    }

    /**
     * Sends a bare action with no extras, used for connection and discovery events.
     */
    private void broadcastUpdate(final String action){
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    // 接收資料 並 解析 並 存檔
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic){
        // TRANSFER_CHARACTERISTIC
        if(UUID_TRANSFER_CHARACTERISTIC_NOTIFY.equals(characteristic.getUuid())){
            final byte[] data = characteristic.getValue();
            // The reply content is not attached to this intent; clients only learn that the watch
            // answered.
            if(BaseActivity.process_type == SampleGattAttributes.PROCESS_TYPE.DEL_FILE ||
                    BaseActivity.process_type == SampleGattAttributes.PROCESS_TYPE.PUT_SETTINGS_FILE){
                final Intent intent = new Intent(action);
                char[] rd_buf = BytestoUnsigned(data);
                String buf = String.valueOf(rd_buf);
                sendBroadcast(intent);
            }else{
                if (BaseActivity.process_type == SampleGattAttributes.PROCESS_TYPE.GET_GPX_FILE) {
                    // bleGetGPXHeader() zeroes gpx_total_packetcount, so the first packet after a
                    // GTH request takes this branch.
                    if(gpx_total_packetcount == 0){
                        char[] temp_data = BytestoUnsigned(data);
                        if(temp_data.length < 9){
                            return;
                        }
                        // Part count in little-endian order from bytes 5-8; for example bytes 03
                        // 00 00 00 give 3 parts. The values are unsigned chars, so the lower bytes
                        // shift without sign extension.
                        gpx_total_packetcount = ((temp_data[5]) | ((temp_data[6]) << 8) | ((temp_data[7]) << 16) | ((temp_data[8]) << 24));
                        // DisplayProgressGPX sees -1, raises it to 0 and schedules the GTX request
                        // for part 0.
                        gpx_cur_packetcount = -1;
                        Log.e(TAG, "gpx_total_packetcount - " + gpx_total_packetcount);
                        DisplayProgressGPX(action);
                    }else{
                        // On the last part, loadfromBLEFile is tried after each packet; it acts
                        // only once the parser has validated the final checksum packet and set
                        // BT_FILE_OK.
                        if(gpx_cur_packetcount==gpx_total_packetcount-1) {
                            bleparsePacketGPX(data, data.length);
                            loadfromBLEFile(action);
                            DisplayProgressGPX(action);
                        }else{
                            bleparsePacketGPX(data, data.length);
                            DisplayProgressGPX(action);
                        }
                    }
                } else {
                    //TODO read_data to a file & packet check
                    bleparsePacket(data, data.length);
                    loadfromBLEFile(action);
                    DisplayProgress(action, data.length);
                }
            }
        }
    }

    /**
     * In-process binding: clients get the service object itself and call its methods directly.
     */
    public class LocalBinder extends Binder{
        public BluetoothLeService getService(){
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent){
        return mBinder;
    }

    /**
     * Drops the GATT connection and the queue as soon as clients unbind.
     */
    @Override
    public boolean onUnbind(Intent intent){
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Every completion callback clears the busy flag and pumps the queue before checking status,
     * so a failed request still lets the next queued one start.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){
            String intentAction;
            // Any non-success status is reported like a timeout through Disconnect_function(true),
            // which counts toward an adapter restart. mConnectionState is left unchanged on that
            // path.
            if(status == BluetoothGatt.GATT_SUCCESS){
                state133CNT=0;
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    intentAction = ACTION_GATT_CONNECTED;
                    mConnectionState = STATE_CONNECTED;
                    broadcastUpdate(intentAction);

                    // Service discovery is run 2 s later on the worker thread, not inside this
                    // callback.
                    Runnable task = new Runnable() {
                        @Override
                        public void run(){
                            Log.i(TAG,"Attempting to start service discovery:"+
                                    mBluetoothGatt.discoverServices());}
                    };
                    worker.schedule(task,2, TimeUnit.SECONDS);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                    intentAction = ACTION_GATT_DISCONNECTED;
                    mConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(intentAction);
                }
            }else{
                        Disconnect_function(true);
            }
            Log.e(TAG, "onConnectionStateChange status-" + Integer.toString(status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt,int status){
            // After this broadcast clients can fetch services through getSupportedGattServices()
            // and enable notifications.
            if(status == BluetoothGatt.GATT_SUCCESS){
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }else{
                Log.w(TAG,"onServicesDiscovered received: "+status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status){
            // Read completion frees the queue; the value is then handled like a notification.
            mCharacteristicUsing = false;
            doNextWriteCharacteristic();
            Log.e(TAG, "onCharacteristicRead");
            if(status == BluetoothGatt.GATT_SUCCESS){
                broadcastUpdate(ACTION_DATA_AVAILABLE,characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,int status){
            mCharacteristicUsing = false;
            doNextWriteCharacteristic();
            if(status == BluetoothGatt.GATT_SUCCESS){
                Log.e(TAG,"onCharacteristicWrite is Success");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic){
            // Each notification goes to the packet handler, which ignores characteristics other
            // than the transfer UUID.
            broadcastUpdate(ACTION_DATA_AVAILABLE,characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor write completion is what frees the queue after notifications are switched
            // on the transfer characteristic. ACTION_GATT_DESCRIPTOR_FIN tells clients that the
            // watch can now send packets.
            mCharacteristicUsing = false;
            doNextWriteCharacteristic();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG,"onDescriptorWrite is Success");
                // Enable notification succeed
                broadcastUpdate(ACTION_GATT_DESCRIPTOR_FIN);
            }
        }

    };

    //Initialize Bluetooth Adapter
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean initialize(){
        // The manager is looked up once and cached; the adapter is fetched again on every call.
        // Returns false if either is unavailable, and connect() then refuses to run.
        boolean result = true;
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if(mBluetoothManager == null){
            mBluetoothManager = (BluetoothManager)
                    getSystemService(Context.BLUETOOTH_SERVICE);
            if(mBluetoothManager == null){
                Log.e(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter == null){
            result = false;
            Log.e(TAG,"Unable to obtain a BluetoothAdapter.");
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean connect(final String address){
        boolean result = true;
        String Address = cla_user.User_BLE_Mac_Address;
        Log.e(TAG,"connect address [ "+Address+" ]");

        // When a GATT object exists for the stored address object and the state is not
        // disconnected, nothing is done and false is returned.
        if(mBluetoothDeviceAddress == Address && mBluetoothGatt != null && mConnectionState != STATE_DISCONNECTED){
            Log.w(TAG,"mBluetoothGatt is not empty");
            result = false;
        }else {
            if (mBluetoothAdapter == null || Address == null) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                result = false;
            } else if (mBluetoothDeviceAddress != null && Address.equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                // Reuses the existing GATT object; a successful connect() request moves the state
                // to connecting and the result stays true.
                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");

                if (mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                } else {
                    result = false;
                }
            } else {
                // No reusable GATT object, so a new connection is created for the device at this
                // address.
                mDevice = mBluetoothAdapter.getRemoteDevice(Address);
                Log.e(TAG, mDevice.toString());
                if (mDevice == null) {
                    Log.w(TAG, "Device not found.  Unable to connect.");
                    result = false;
                } else {
                    // connectGatt runs later on the main looper, so connect() returns before
                    // mBluetoothGatt is assigned and callers must wait for ACTION_GATT_CONNECTED.
                    Handler mHandler = new Handler(getApplicationContext().getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // From Lollipop on, the four-argument connectGatt is looked up at
                            // runtime and invoked with TRANSPORT_LE and autoConnect false. Older
                            // versions use the three-argument form with autoConnect true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Method connectGattMethod = null;
                                try {
                                    connectGattMethod = mDevice.getClass().getMethod("connectGatt"
                                            , Context.class, boolean.class,
                                            BluetoothGattCallback.class, int.class);
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mBluetoothGatt = (BluetoothGatt) connectGattMethod.invoke(mDevice,
                                            BluetoothLeService.this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mBluetoothGatt = mDevice.connectGatt(BluetoothLeService.this, true, mGattCallback);
                            }
                        }
                    });

                    Log.d(TAG, "Trying to create a new connection.");
                    // Address and state are recorded right away, before the posted connection
                    // attempt has run.
                    mBluetoothDeviceAddress = Address;
                    mConnectionState = STATE_CONNECTING;
                }
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void disconnect(){
        if(mBluetoothAdapter == null || mBluetoothGatt == null){
            Log.w(TAG,"BluetoothAdapter not initialized");
            return;
        }
        clearQueneData();
        mBluetoothGatt.disconnect();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close(){
        if(mBluetoothGatt != null){
            clearQueneData();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void readCharacteristic(BluetoothGattCharacteristic characteristic){

        if(mBluetoothAdapter == null || mBluetoothGatt == null){
            Log.w(TAG,"BluetoothAdapter not initialized");
            return;
        }
        mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.READ);
        mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
        mCharacteristicWriteDataList.add(mCharacteristicWriteDataList.size(),"");
        mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),0);
        doNextWriteCharacteristic();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled){
        if(mBluetoothAdapter == null || mBluetoothGatt == null){
            Log.w(TAG,"BluetoothAdapter not initialized");
            return;
        }
        mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.NOTIFICATION);
        mCharacteristicWriteDataList.add(mCharacteristicWriteDataList.size(),(enabled)?"T":"F");
        mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
        mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),0);
        doNextWriteCharacteristic();
    }

    /**
     * Null until a GATT object exists, so callers must check before iterating.
     */
    public List<BluetoothGattService>getSupportedGattServices(){
        return mBluetoothGatt == null?null:mBluetoothGatt.getServices();
    }

    /**
     * Also clears the busy flag, so a callback for a request already in flight will start whatever
     * is queued after the clear.
     */
    public void clearQueneData(){
        mCharacteristicUsing = false;
        mCharacteristicWriteList.clear();
        mCharacteristicWriteDataList1.clear();
        mCharacteristicWriteDataList.clear();
        mCharacteristicWriteTypeList.clear();
        mCharacteristicOpTypeList.clear();

    }

    enum CharacteristicOPType{
        WRITE,
        READ,
        NOTIFICATION
    }

    /**
     * Starts the head entry only when nothing is in flight and the queue is non-empty. Each
     * request that expects a callback sets the busy flag, and that callback calls back here, so
     * requests go out strictly one after another.
     */
    private void doNextWriteCharacteristic(){

        if(!mCharacteristicUsing && mCharacteristicWriteList.size() >0) {
            //TODO if this two List size is changed will crash
            int dataListCnt = mCharacteristicWriteDataList.size() + mCharacteristicWriteDataList1.size();
            // If the list lengths have drifted apart, nothing is sent and the case is reported as
            // a timeout through Disconnect_function(true); the queue itself is left as it is.
            if (mCharacteristicWriteList.size() == (dataListCnt) &&
                    mCharacteristicWriteList.size() == (mCharacteristicWriteTypeList.size()) &&
                    mCharacteristicWriteList.size() == (mCharacteristicOpTypeList.size()) ) {
                try {
                    CharacteristicOPType opType = mCharacteristicOpTypeList.get(0);
                    if (opType == CharacteristicOPType.WRITE) {
                        BluetoothGattCharacteristic bgc = mCharacteristicWriteList.get(0);
                        // Type 1 takes the next byte array and type 2 the next String. The value
                        // is set only at send time, so a characteristic queued several times
                        // carries each chunk in turn.
                        if (mCharacteristicWriteTypeList.get(0) == 1) {
                            bgc.setValue(mCharacteristicWriteDataList1.get(0));
                            mCharacteristicWriteDataList1.remove(0);
                        } else if (mCharacteristicWriteTypeList.get(0) == 2) {
                            bgc.setValue(mCharacteristicWriteDataList.get(0));
                            mCharacteristicWriteDataList.remove(0);
                        }

                        // Set before the write call; onCharacteristicWrite clears it.
                        mCharacteristicUsing = true;

                        mBluetoothGatt.writeCharacteristic(bgc);
                    } else if (opType == CharacteristicOPType.READ) {
                        mCharacteristicUsing = true;
                        mBluetoothGatt.readCharacteristic(mCharacteristicWriteList.get(0));
                        // Drops the "" placeholder that readCharacteristic queued for this entry.
                        mCharacteristicWriteDataList.remove(0);
                    } else if (opType == CharacteristicOPType.NOTIFICATION) {
                        BluetoothGattCharacteristic bgc = mCharacteristicWriteList.get(0);
                        boolean enabled = mCharacteristicWriteDataList.get(0) =="T";
                        mCharacteristicWriteDataList.remove(0);
                        // For characteristics other than the transfer one, no GATT request goes
                        // out and the busy flag stays false, so the next entry starts only when
                        // something else calls this method.
                        mBluetoothGatt.setCharacteristicNotification(bgc, enabled);
                        if (UUID_TRANSFER_CHARACTERISTIC_NOTIFY.equals(bgc.getUuid())) {
                            // Only the descriptor write has a callback that clears the flag.
                            mCharacteristicUsing = true;
                            BluetoothGattDescriptor descriptor = bgc.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                    // The three per-entry lists are popped here, after dispatch; the two data
                    // lists were already popped in the branches above.
                    mCharacteristicOpTypeList.remove(0);
                    mCharacteristicWriteList.remove(0);
                    mCharacteristicWriteTypeList.remove(0);

                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG,"WriteCharacteristicError");
                }
            } else {
                Log.e(TAG,"Size WriteList [ "+ mCharacteristicWriteList.size()+" ] DataList [ "+
                        mCharacteristicWriteDataList.size() +" ] DataList1 [ "+
                        mCharacteristicWriteDataList1.size() +" ] OpTypeList [ "+
                        mCharacteristicOpTypeList.size() +" ] WriteTypeList [ "+
                        mCharacteristicWriteTypeList.size() +" ]");
                    Disconnect_function(true);
            }
        } else{
            // Busy or empty: nothing to do now, because the pending callback or the next enqueue
            // calls this method again.
            Log.e(TAG,"Characteristic busy is "+mCharacteristicUsing+" , Characteristic list size is [ " + mCharacteristicWriteList.size()+" ]");
        }

    }

    /**
     * Splits a byte payload into 20-byte writes, sleeping 300 ms on the caller's thread before
     * each chunk. For example, 45 bytes become chunks 0-19 and 20-39, then i is 2 and the last 5
     * bytes. A length that is an exact multiple of 20 also queues a final zero-length write, and
     * 20 bytes or fewer go as one write.
     */
    public void sendData(BluetoothGattCharacteristic characteristic, byte[] data){
        Log.e("dev_test_error_file", "num:::");
        int num = data.length;

        Log.e("dev_test_error_file", "num:::" + num);
        if (num > 20) {
            int i;
           for( i = 0; i < (num/20); i++) {
               try {
                   Thread.sleep(300);
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
               int tmp = i*20;
                try{
                    // each queued chunk needs its own buffer
                    byte[] buf = new byte[20];
                    System.arraycopy(data,tmp,buf,0,20);
                    mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
                    mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),1); // 寫byte
                    mCharacteristicWriteDataList1.add(mCharacteristicWriteDataList1.size(),buf);
                    mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
                    doNextWriteCharacteristic();
                }catch (Exception e){
                    Log.e("dev_test_error_file",  "還沒連結");
                }
           }
            // Pause before queuing the remainder chunk.
            try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
            try{
                byte[] buf_last=new byte[num-i*20];
                System.arraycopy(data,i*20, buf_last, 0, num-i*20);
                mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
                mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),1); // 寫byte
                mCharacteristicWriteDataList1.add(mCharacteristicWriteDataList1.size(),buf_last);
                mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
                doNextWriteCharacteristic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try{
                mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
                mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),1); // 寫byte
                mCharacteristicWriteDataList1.add(mCharacteristicWriteDataList1.size(),data);
                mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
                doNextWriteCharacteristic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Log helper only: joins the signed decimal value of each byte with no separator, so {1, -2}
     * gives "1-2".
     */
    private String tmpBuffToString(byte[] tmp){

        String text="";
        int len = tmp.length;
        for(int i=0;i<len;i++){
            text=text+tmp[i];
        }
        return text;
    }

    /**
     * Same chunking for text, by character count with a 150 ms pause before each chunk. A
     * 45-character command goes out as 20, 20 and 5 characters. Each piece becomes bytes only when
     * doNextWriteCharacteristic sets it on the characteristic. A failure while queuing broadcasts
     * EXCEPTION_DATA_AVAILABLE with an empty mode.
     */
    public void sendData(BluetoothGattCharacteristic characteristic, String data){
        Log.e("dev_test_error", "num:::");
        int num = data.length();

        Log.e("dev_test_error", "num:::" + num);
        if (num > 20) {
            int i;
            for( i = 0; i < (num/20); i++) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try{
                    mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
                    mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),2);
                    mCharacteristicWriteDataList.add(mCharacteristicWriteDataList.size(),data.substring(i*20,(i+1)*20));
                    mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
                    doNextWriteCharacteristic();
                }catch (Exception e){
                    Exception_function("");
                    Log.e("dev_test_error_file",  "asd");
                }
            }
            // Pause before queuing the remainder chunk.
            try {Thread.sleep(150);} catch (InterruptedException e) {e.printStackTrace();}
            try{
                mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
                mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),2);
                mCharacteristicWriteDataList.add(mCharacteristicWriteDataList.size(),data.substring(i*20, num));
                mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
                doNextWriteCharacteristic();
            } catch (Exception e) {
                Exception_function("");
            }

        } else {
            mCharacteristicOpTypeList.add(mCharacteristicOpTypeList.size(),CharacteristicOPType.WRITE);
            mCharacteristicWriteTypeList.add(mCharacteristicWriteTypeList.size(),2);
            mCharacteristicWriteDataList.add(mCharacteristicWriteDataList.size(),data);
            mCharacteristicWriteList.add(mCharacteristicWriteList.size(),characteristic);
            doNextWriteCharacteristic();
        }
    }

    // Wraps a command as "$<command>*<XOR checksum in hex>"
    public String blePacketCMD(String Command){
        int i=0,chksum=0;
        byte[] tmp_data;
        tmp_data = Command.getBytes();
        // Every byte of the encoded command counts, also where a character takes several bytes.
        int num = tmp_data.length;

        // Java bytes are signed, so a byte at or above 0x80 widens to a negative int and chksum
        // can become negative.
        for(i=0;i<num;i++){
            chksum^=tmp_data[i];
        }

        // Masking to the low 8 bits always yields two hex digits, whatever the sign of chksum.
        return "$"+Command+"*"+String.format("%02X", chksum & 0xFF);
    }


    /**
     * For GPX the request goes through the header step. Otherwise it sends
     * "GET,<time>,<filename>", so time 30 and file "A" give "GET,30,A" before framing. The
     * characteristic and command are kept in characteristic_buf and cmd_but.
     */
    public void bleGetFile(BluetoothGattCharacteristic characteristic, String filename, int time) {

        if (BaseActivity.process_type == SampleGattAttributes.PROCESS_TYPE.GET_GPX_FILE ) {
            bleGetGPXHeader(characteristic,filename,time);
        } else {
            packe_check_num = 0;
            String command = "GET," + Integer.toString(time) + "," + filename;
            String packet_cmd = blePacketCMD(command);
            Log.e(TAG, packet_cmd);
            //** for retroy 
            characteristic_buf = characteristic;
            cmd_but = packet_cmd;
            sendData(characteristic, packet_cmd);
        }

    }
    /**
     * Zeroing both GPX counters makes broadcastUpdate treat the next packet as the GTH header. The
     * file name is stored for the GTX part requests that follow.
     */
    private void bleGetGPXHeader(BluetoothGattCharacteristic characteristic,String filename,int time){
        packe_check_num = 0;
        String command = "GTH,"+Integer.toString(time)+","+filename;
        gpx_filepath = filename;
        gpx_cur_packetcount = gpx_total_packetcount = 0;
        String packet_cmd = blePacketCMD(command);
        characteristic_buf = characteristic;
        cmd_but = packet_cmd;
        Log.e(TAG,"get gpx header - "+ packet_cmd);
        sendData(characteristic, packet_cmd);
    }
    /**
     * Requests one GPX part with a fixed 30 and the part index padded to three digits, so part 7
     * of path P gives "GTX,30,P007". Indexes of 1000 or more add no suffix. It returns early if
     * there is no path, no header yet, no characteristic, or all parts are already fetched.
     */
    private void bleGetGPX(){
        packe_check_num = 0;
        if(  gpx_filepath.isEmpty() || gpx_total_packetcount <=0 || characteristic_buf == null || gpx_cur_packetcount >= gpx_total_packetcount ) {
            return;
        }
        String command = "GTX,30,"+gpx_filepath;
        if(gpx_cur_packetcount<10){
            command += "00" + Integer.toString(gpx_cur_packetcount);
        }else if(gpx_cur_packetcount < 100){
            command += "0" + Integer.toString(gpx_cur_packetcount);
        }else if(gpx_cur_packetcount < 1000){
            command += Integer.toString(gpx_cur_packetcount);
        }
        String packet_cmd = blePacketCMD(command);
        cmd_but = packet_cmd;
        Log.e(TAG,"get gpx - "+ packet_cmd);
        sendData(characteristic_buf, packet_cmd);
    }
    /**
     * Replies are reported as bare ACTION_DATA_AVAILABLE intents while process_type is DEL_FILE.
     */
    public void bleDelFile(BluetoothGattCharacteristic characteristic, String filename) {
        packe_check_num = 0;
        String command = "DEL," + filename;
        String packet_cmd = blePacketCMD(command);
        sendData(characteristic, packet_cmd);
    }

    /**
     * Sends "INF,/APPID:…/TITLE:…/MSG:…". Three seconds later it broadcasts EXTRA_DATA_PRO "ok"
     * from the worker thread without checking any watch reply.
     */
    public void ble_inf_device(BluetoothGattCharacteristic characteristic, String APPID, String title,String Msg){
        String command = "INF,/APPID:" + APPID + "/TITLE:" + title+"/MSG:"+Msg;
        String packet_cmd = blePacketCMD(command);
        sendData(characteristic, packet_cmd);
        Log.e(TAG,"ble_inf_device "+packet_cmd);
        Runnable task = new Runnable() {
            @Override
            public void run(){
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA_PRO, "ok");
                sendBroadcast(intent);
            }
        };
        worker.schedule(task,3, TimeUnit.SECONDS);
    }

    /**
     * Sends the header "PUT,<length>,<hex checksum>,<filename>", then the raw content, both
     * through the one FIFO, so the content chunks follow the header chunks. The checksum is a
     * 15-bit running sum: {0x41, 0x42} gives 0x83 and "PUT,2,83,name". An empty buffer sends
     * nothing.
     */
    public void blePutFile(BluetoothGattCharacteristic characteristic, String filename, char[] rd_buf) {
        packe_check_num = 0;
        int chksum=0;
        Log.i(TAG,"blePutFile start");
        int num = rd_buf.length;
        if(num == 0){
            return;
        }
        for(char data: rd_buf){
            chksum = (chksum+data)&0x7FFF;
        }
        String command = "PUT," + String.format("%d",num) + "," + String.format("%x",chksum) + "," + filename;
        Log.i(TAG,"blePutFile - "+command);
        String packet_cmd = blePacketCMD(command);
        Log.i(TAG,"blePutFile - "+packet_cmd);
        sendData(characteristic, packet_cmd);
        Log.i(TAG,"blePutFile - "+tmpBuffToString(CharsToBytes(rd_buf)));
        sendData(characteristic,CharsToBytes(rd_buf));
    }
    /**
     * Keeps only the low 8 bits of each char.
     */
    public byte[] CharsToBytes(char[] b){
        byte[] temp = new byte[b.length];
        int i;
        for(i=0;i<b.length;i++){
            temp[i] = (byte)b[i];
        }
        return temp;
    }
    /**
     * Packet layout: bytes 0-3 are the little-endian index. In index 0, byte 4 is a status; zero
     * means bytes 5-8 hold the packet count and 9-12 the file size. In the last index, bytes 4-5
     * hold a checksum of the file. Other indexes carry up to 16 payload bytes from byte 4, which
     * go to the temp file.
     */
    public boolean bleparsePacket(byte[] data, int num){
        int calChksum=0;

        if(num < 5 || data.length < 5){
            return false;
        }
        char[] temp_data = BytestoUnsigned(data);
        // Bytes 01 00 00 00 give index 1; the chars are 0-255, so no sign extension happens in the
        // lower bytes.
        tpacketIndex = ((temp_data[0])|((temp_data[1])<<8)|((temp_data[2])<<16)|((temp_data[3])<<24));
        if(tpacketIndex == 0){
            // A non-zero status marks the transfer as done with size 0, so loadfromBLEFile
            // broadcasts EXCEPTION_DATA_IS_EMPTY.
            if(data[4] != 0){
                BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
                total_filesize=0;
                return false;
            }
            if(temp_data.length < 13){
                return false;
            }
            total_packetcount = ((temp_data[5])|((temp_data[6])<<8)|((temp_data[7])<<16)|((temp_data[8])<<24));
            total_filesize = ((temp_data[9])|((temp_data[10])<<8)|((temp_data[11])<<16)|((temp_data[12])<<24));
            remain_filesize = total_filesize;
        }else if(tpacketIndex == total_packetcount - 1){
            if(temp_data.length < 6){
                return false;
            }
            int chksum = ((temp_data[4])|((temp_data[5])<<8));
            // The whole temp file is read back, and its unsigned bytes are summed with the same
            // 15-bit rule blePutFile uses.
            int len = bleFileSize(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType));
            byte []rd_buf = new byte[len];
            bleReadWritetempfile(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType), rd_buf, len , tpacketIndex , false);
            char[] temp_rd_buf = BytestoUnsigned(rd_buf);
            for(char tmp: temp_rd_buf){
                calChksum = (calChksum+tmp)&0x7FFF;
            }
            // A zero checksum with a zero-size file counts as a complete, empty transfer.
            if(chksum==0&&total_filesize==0){
                BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
                return true;
            }
            if(chksum != calChksum){
                BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_CHECKSUM;
                return false;
            }
            BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
            return true;
        }else{
            // 16 bytes while more than 16 remain, else the remainder, then limited to the bytes
            // after the 4-byte index. A 40-byte file gives 16, 16 and then 8 as remain_filesize
            // goes 40, 24, 8.
            int packet_len = 16;
            if(remain_filesize > packet_len){
                packet_len = 16;
            }else{
                packet_len = (int)remain_filesize;
            }
            packet_len = Math.max(0, Math.min(packet_len, data.length - 4));
            bleReadWritetempfile(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType), data, packet_len , tpacketIndex , true);
            remain_filesize -= 16;
            Log.e("dev_test_ble_service", "+++++++++++++++++++++++++++++++++++");
            Log.e("dev_test_ble_service", "check_packe:::"+packe_check_num);
            Log.e("dev_test_ble_service", "index_packe:::"+tpacketIndex);
            Log.e("dev_test_ble_service", "------------------------------------");
        }
        // NONE marks a transfer still in progress: loadfromBLEFile does nothing and the progress
        // shows a percentage.
        BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_NONE;

        return true;
    }

    /**
     * Same layout as bleparsePacket, but the header case also reaches the check below, and each
     * data payload is also appended to a GPX temp file that collects all parts. The per-packet
     * temp file is restarted for each part, so each part's checksum covers only that part.
     */
    public boolean bleparsePacketGPX(byte[] data, int num){
        int calChksum=0;

        if(num < 5 || data.length < 5){
            return false;
        }
        char[] temp_data = BytestoUnsigned(data);
        tpacketIndex = ((temp_data[0])|((temp_data[1])<<8)|((temp_data[2])<<16)|((temp_data[3])<<24));
        if(tpacketIndex == 0){
            if(data[4] != 0){
                BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
                total_filesize=0;
                return false;
            }
            if(temp_data.length < 13){
                return false;
            }
            total_packetcount = ((temp_data[5])|((temp_data[6])<<8)|((temp_data[7])<<16)|((temp_data[8])<<24));
            total_filesize = ((temp_data[9])|((temp_data[10])<<8)|((temp_data[11])<<16)|((temp_data[12])<<24));
            remain_filesize = total_filesize;
        }
        if(tpacketIndex != 0){
            // Counts every non-header packet of the part, for logging.
            packe_check_num++;
            if(tpacketIndex == total_packetcount - 1) {
                if (temp_data.length < 6) {
                    return false;
                }
                int chksum = ((temp_data[4]) | ((temp_data[5]) << 8));
                int len = bleFileSize(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType));
                byte[] rd_buf = new byte[len];
                bleReadWritetempfile(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType), rd_buf, len, tpacketIndex, false);
                char[] temp_rd_buf = BytestoUnsigned(rd_buf);
                for (char tmp : temp_rd_buf) {
                    calChksum = (calChksum + tmp) & 0x7FFF;
                }
                if (chksum == 0 && total_filesize == 0) {
                    BaseActivity.bt_file_error = SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
                    return true;
                }
                if (chksum != calChksum) {
                    BaseActivity.bt_file_error = SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_CHECKSUM;
                    return false;
                }
                BaseActivity.bt_file_error = SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK;
                return true;
            }else {
                int packet_len = 16;
                if (remain_filesize > packet_len) {
                    packet_len = 16;
                } else {
                    packet_len = (int) remain_filesize;
                }
                packet_len = Math.max(0, Math.min(packet_len, data.length - 4));
                bleReadWritetempfile(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType), data, packet_len, tpacketIndex, true);
                // The GPX file is truncated only at packet 1 of part 0. Later parts pass index 0,
                // which always opens in append mode, so all parts end up in one file.
                if(gpx_cur_packetcount == 0){
                    bleReadWritetempfile(SampleGattAttributes.getTempGPXFile(BaseActivity.ActivityType), data, packet_len, tpacketIndex, true);
                }else{
                    bleReadWritetempfile(SampleGattAttributes.getTempGPXFile(BaseActivity.ActivityType), data, packet_len, 0, true);
                }
                remain_filesize -= 16;
                Log.e("dev_test_ble_service", "+++++++++++++++++++++++++++++++++++");
                Log.e("dev_test_ble_service", "check_packe:::" + packe_check_num);
                Log.e("dev_test_ble_service", "index_packe:::" + tpacketIndex);
                Log.e("dev_test_ble_service", "------------------------------------");
            }
        }
        BaseActivity.bt_file_error= SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_NONE;

        return true;
    }

    /**
     * Writes skip the 4-byte packet index and write lenth bytes from offset 4. Index 1 opens with
     * MODE_PRIVATE, which replaces the file, and any other index appends. Reads copy up to lenth
     * bytes from the start of the file into data. Errors are only logged, so a failed read leaves
     * the buffer as it was.
     */
    public void bleReadWritetempfile(String filename, byte[] data, int lenth,int index, boolean write){
        if(write){
            try{
                FileOutputStream fos;
                if (index==1){
                    fos = openFileOutput(filename , this.MODE_PRIVATE);
                }else {
                    fos = openFileOutput(filename , this.MODE_APPEND);
                }
                fos.write(data, 4, lenth);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                FileInputStream fis = openFileInput(filename);
                fis.read(data, 0 , lenth);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses available() on a fresh stream as the file length; a missing file gives 0.
     */
    public int bleFileSize(String filename){
        int len = 0;

        try{
            FileInputStream fis = openFileInput(filename);
            len = fis.available();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Maps a signed byte to 0-255, so -1 gives 255.
     */
    public static char toUnsigned(byte i) {
        // if positive, return; if negative, add 256
        return (char) (i >= 0 ? i : i + 256);
    }
    /**
     * Same mapping for a whole array. char is unsigned, so later shifts and sums treat each value
     * as 0-255.
     */
    public char[] BytestoUnsigned(byte[] b){
        char[] temp = new char[b.length];
        int i;
        for(i=0;i<b.length;i++){
            temp[i] = (char)(b[i] >= 0 ? b[i] : b[i] + 256); // 轉型unsigned value
        }
        return temp;
    }
    /**
     * Acts only after a transfer ends with BT_FILE_OK. A zero size broadcasts
     * EXCEPTION_DATA_IS_EMPTY; otherwise the whole temp file (the collected GPX file for GPX) is
     * read into memory and parsed.
     */
    public void loadfromBLEFile(String action){
        byte[] rd_buf;
        if(BaseActivity.bt_file_error == SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK){
            if(total_filesize==0){
                Intent EXintent = new Intent(EXCEPTION_DATA_IS_EMPTY);
                sendBroadcast(EXintent);
            }
            else {
                if(BaseActivity.process_type == SampleGattAttributes.PROCESS_TYPE.GET_GPX_FILE){
                    FileSize = bleFileSize(SampleGattAttributes.getTempGPXFile(BaseActivity.ActivityType));
                    rd_buf = new byte[FileSize];
                    bleReadWritetempfile(SampleGattAttributes.getTempGPXFile(BaseActivity.ActivityType), rd_buf, FileSize, 0, false);
                    loadReceiveData(action, BaseActivity.process_type, rd_buf);
                }else {
                    FileSize = bleFileSize(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType));
                    rd_buf = new byte[FileSize];
                    bleReadWritetempfile(SampleGattAttributes.getTempFileName(BaseActivity.ActivityType), rd_buf, FileSize, 0, false);
                    loadReceiveData(action, BaseActivity.process_type, rd_buf);
                }
            }

        }
    }
    /**
     * Parses the file by the record size of each process type. One Intent is reused, so each
     * sendBroadcast carries the EXTRA_DATA set just before it.
     */
    public void loadReceiveData(String action , SampleGattAttributes.PROCESS_TYPE process_type, byte[] temp_data){
        int i; String buf;
        char[] rd_buf = BytestoUnsigned(temp_data);
        final Intent intent = new Intent(action);

        switch(process_type){
            case GET_HEAD_FILE:

                // A 300-byte file gives 2 records, and the last 44 bytes are ignored.
                FileNum = FileSize / TSkyWatchActivityInfoCacheSize;

                TSkyWatchActivities.TSkyWatchActivityCache [] activityCache = new TSkyWatchActivities.TSkyWatchActivityCache[FileNum];
                TSkyWatchActivities.ACTIVITY_CACHE_INFO [] activity_cache_infos = new TSkyWatchActivities.ACTIVITY_CACHE_INFO[FileNum];

                cache_info_list.clear();

                for(i=0;i<FileNum;i++){
                    activityCache[i] =new TSkyWatchActivities().new TSkyWatchActivityCache();

                    activity_cache_infos[i] = activityCache[i].load(rd_buf,i);
                    if(activity_cache_infos[i] != null) {
                        Act_Data_List.saveToDB(activity_cache_infos[i], getApplicationContext());   //save to Database
                        cache_info_list.add(activity_cache_infos[i]);
                    }
                }

                 // One broadcast per stored record, each with that record's file name in
                 // EXTRA_DATA.
                 if(!cache_info_list.isEmpty()){ //broadcast
                    for(i =0 ;i<cache_info_list.size();i++){
                        buf = String.valueOf(cache_info_list.get(i).file_name);
                        intent.putExtra(EXTRA_DATA, buf);
                        sendBroadcast(intent);
                    }
                }

                break;

            case GET_DAILYACTIVITY:

                // The shared daily list is cleared before the new records are loaded, so readers
                // see only this transfer.
                Daily_Act_Data_List.daily_data_list.clear();
                FileNum = FileSize / TSkyWatchDailyActivitySize;

                TSkyWatchDailyActivity [] dailyactivity = new TSkyWatchDailyActivity[FileNum];
                TSkyWatchDailyActivity.TOD_SUB_ACTIVITY_T [] dailyactivityInfo = new TSkyWatchDailyActivity.TOD_SUB_ACTIVITY_T[FileNum];


                for(i=0;i<FileNum;i++){
                    dailyactivity[i] = new TSkyWatchDailyActivity();

                    dailyactivityInfo[i] = dailyactivity[i].load(rd_buf,i);
                    dailyactivity[i].Update(dailyactivityInfo[i]);
                }

                // A single "ok" tells clients that the daily records have been updated.
                intent.putExtra(EXTRA_DATA, "ok");
                sendBroadcast(intent);

                break;
            case GET_SETTINGS:
                TSkyWatchSettings mTSkyWatchSettings = new TSkyWatchSettings();
                intent.putExtra(EXTRA_DATA, mTSkyWatchSettings.loadfromData(rd_buf, FileSize));
                sendBroadcast(intent);
                break;
            // Golf list entries are loaded with no broadcast from this method.
            case GET_GOLF_LIST:
                FileNum = FileSize / TSkyWatchGolf.GOLF_LIST_SIZE;
                for(i=0;i<FileNum;i++){
                    TSkyWatchGolf golfdata = new TSkyWatchGolf();
                    golfdata.loadFileNameFromWatch(rd_buf,i);
                }
                break;
            case GET_GOLF_FILE:
                FileNum = FileSize / TSkyWatchGolfSize;

                for(i=0;i<FileNum;i++){
                    TSkyWatchGolf   golfdata = new TSkyWatchGolf();
                    // Each golf record is stored under BaseActivityProxy.syncGolfName, which is
                    // cleared once all records are done.
                    golfdata.loadFromWatch(rd_buf,i,getApplicationContext(), BaseActivityProxy.syncGolfName);
                }
                BaseActivityProxy.syncGolfName = "";
                break;

            // Nothing is broadcast here; the GPX content stays in the collected temp file.
            case GET_GPX_FILE:
                break;

            default:
                // Any other type sends the whole file as one String of 0-255 chars.
                buf = String.valueOf(rd_buf);
                intent.putExtra(EXTRA_DATA, buf);
                sendBroadcast(intent);
        }
    }
    /**
     * Progress is tpacketIndex*100/total_packetcount, truncated: packet 7 of 20 gives "35".
     * BT_FILE_OK replaces it with "ok". A checksum error also sends EXCEPTION_DATA_AVAILABLE
     * "packet_lost" while the percentage still goes out.
     */
    public void DisplayProgress(String action,int num){
        final Intent intent = new Intent(action);

        String buf="0";
        if(total_packetcount  > 0){
            float fbuf = tpacketIndex*100;
            fbuf /= total_packetcount;
            buf = Integer.toString((int)fbuf);
        }
        if(BaseActivity.bt_file_error ==SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK ){
            buf = "ok";
        }else if(BaseActivity.bt_file_error ==SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_CHECKSUM ){
            Exception_function("packet_lost");
        }
        intent.putExtra(EXTRA_DATA_PRO, buf);
        sendBroadcast(intent);
    }

    /**
     * Also drives the GPX sequence. Right after the header it moves the part index from -1 to 0
     * and schedules the first GTX 2 s later, sending an empty progress string. Once a part ends
     * with BT_FILE_OK, it moves to the next part and schedules its request, or reports "ok" after
     * the last one.
     */
    private void DisplayProgressGPX(String action){
        final Intent intent = new Intent(action);
        String buf="";
        double fbuf = 0;
        if(gpx_total_packetcount  > 0){
            if(gpx_cur_packetcount < 0 ){
                gpx_cur_packetcount++;
                Runnable task = new Runnable() {
                    @Override
                    public void run(){
                        bleGetGPX();}
                };
                worker.schedule(task,2, TimeUnit.SECONDS);
            }else {
                // The header counts for 5% and the parts share 95% equally, with the current part
                // counted by packet fraction. With 4 parts, in part 1 at packet 10 of 20: (0.05 +
                // 1.5/4*0.95)*100 = 40.6, sent as "40".
                fbuf = (0.05 + (gpx_cur_packetcount + (float) tpacketIndex / total_packetcount) / gpx_total_packetcount * 0.95) * 100.0;
                buf = Integer.toString((int) fbuf);
                if (BaseActivity.bt_file_error == SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK) {
                    gpx_cur_packetcount++;
                    if(gpx_cur_packetcount<gpx_total_packetcount) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                bleGetGPX();
                            }
                        };
                        worker.schedule(task, 2, TimeUnit.SECONDS);

                    }else
                        buf = "ok";
                } else if (BaseActivity.bt_file_error == SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_CHECKSUM) {
                    Exception_function("packet_lost");
                }
            }
        }
        intent.putExtra(EXTRA_DATA_PRO, buf);
        sendBroadcast(intent);

    }
    /**
     * The action name doubles as the extra key; callers pass "packet_lost" or an empty mode.
     */
    public void Exception_function(String mode){
        Intent EXintent = new Intent();
        EXintent.setAction(EXCEPTION_DATA_AVAILABLE);
        EXintent.putExtra(EXCEPTION_DATA_AVAILABLE, mode);
        sendBroadcast(EXintent);
    }
    /**
     * Sends a bare ACTION_GATT_RECONNECTED with no extras.
     */
    public void  Reconnect_function(){
        Intent intent = new Intent();
        intent.setAction(ACTION_GATT_RECONNECTED);
        sendBroadcast(intent);
    }
    /**
     * mode true counts a timeout and sends "outOfTime". Calls 1 to 5 only broadcast; the sixth
     * raises the static count to 6, which resets it to 0 and cycles the adapter before the
     * broadcast. mode false sends the literal string "null".
     */
    public void Disconnect_function(boolean mode){
        Intent Dis = new Intent();
        Dis.setAction(EXCEPTION_GATT_DISCONNECTED);

        if(mode) {
            outoftimeCNT++;
            Dis.putExtra(EXCEPTION_GATT_DISCONNECTED, "outOfTime");
            if(5<outoftimeCNT) {
                outoftimeCNT=0;
                tryToReOpenBluetooth();
            }
        }else {
            Dis.putExtra(EXCEPTION_GATT_DISCONNECTED, "null");
        }

        sendBroadcast(Dis);
    }

}
