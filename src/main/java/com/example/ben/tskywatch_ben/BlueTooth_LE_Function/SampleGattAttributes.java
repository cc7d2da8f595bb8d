package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

/**
 * The watch's GATT service and characteristics, the operation and transfer types the app tracks,
 * the file paths on the watch and the names of the phone's temp files.
 */
public class SampleGattAttributes {

    /** What the user asked the watch for; MainActivity and SyncPage keep one at a time. */
    public enum Bluetooth_Operation_Type {
        NONE, PHONE, NOTIFICATION,
        GET_GOLF_LIST, GET_GOLF_FILE,
        GET_RUN_GPX_LIST, GET_BIKE_GPX_LIST, GET_SWIM_GPX_LIST, GET_JOG_GPX_LIST, GET_TRIATHLON_LIST,
        GET_RUN_GPX_FILE, GET_BIKE_GPX_FILE, GET_SWIM_GPX_FILE, GET_JOG_GPX_FILE, GET_TRIATHLON_FILE,
        DEL_RUN_FILE, DEL_BIKE_FILE, DEL_SWIM_FILE, DEL_JOG_FILE, DEL_TRIATHLON_FILE, DEL_GOLF_FILE,
        GET_SETTING, SET_SETTING, GET_DEVICE_INFO, GET_DAILY_ACTIVITY
    }

    /** The transfer in progress, which tells BluetoothLeService how to read the answer. */
    public enum PROCESS_TYPE {
        NONE, GET_HEAD_FILE, GET_GPX_FILE, GET_DAILYACTIVITY, GET_SETTINGS, PUT_SETTINGS_FILE,
        GET_DEVICE_INFO, GET_GOLF_LIST, GET_GOLF_FILE, DEL_FILE, INF
    }

    public enum ACTIVITY_TYPE {
        RUNNING, CYCLING, SWIMMING, JOGGING, TRIATHLON
    }

    public enum BT_FILE_ERROR {
        BT_FILE_ERROR_NONE, BT_FILE_OK, BT_FILE_ERROR_CHECKSUM
    }

    public static final String TRANSFER_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_CHARACTERISTIC_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_CHARACTERISTIC_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // Paths on the watch
    public static final String SettingsPath = "/SYS/SETTING.BIN";
    public static final String DeviceXMLPath = "/SYS/DEVICE.XML";
    public static final String DailyActivityPath = "/ACT/DAILY.ACT";
    public static final String GolfListPath = "/GOLF/LIST.GLF";
    public static final String GolfFolder = "/GOLF/";

    private static String sportName(ACTIVITY_TYPE type) {
        switch (type) {
            case CYCLING: return "BIKE";
            case SWIMMING: return "SWIM";
            case JOGGING: return "JOG";
            case TRIATHLON: return "TRI";
            default: return "RUN";
        }
    }

    /** The list of a sport's activity records (128 bytes each). */
    public static String getFileCache(ACTIVITY_TYPE type) {
        return "/ACT/" + sportName(type) + ".CAC";
    }

    /** The folder of a sport's GPX files; the file name from the record follows it. */
    public static String getGPXFolder(ACTIVITY_TYPE type) {
        return "/GPX/" + sportName(type) + "/";
    }

    // Temp files in the phone's app folder
    public static String getTempFileName(ACTIVITY_TYPE type) {
        return "temp_" + sportName(type) + ".bin";
    }

    public static String getTempGPXFile(ACTIVITY_TYPE type) {
        return "temp_" + sportName(type) + ".gpx";
    }
}
