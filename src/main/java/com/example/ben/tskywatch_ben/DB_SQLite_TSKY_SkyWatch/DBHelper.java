/*
 * Builds and upgrades a SQLite database with seven tables: users, daily activity, bikes, user
 * profile, device info, device settings and calendar entries. Android's SQLiteOpenHelper calls
 * onCreate the first time the named database is opened. onCreate passes each private builder's
 * CREATE TABLE string to execSQL in turn. When the requested version is higher than the stored
 * one, onUpgrade drops only the table named inviteMoreLog and then reruns onCreate. Every table
 * has an autoincrement _Id key and all-NOT NULL columns, and most values are stored as VARCHAR
 * text.
 */
package com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Version used by the two-argument constructor; raising it makes the helper call onUpgrade on
     * devices whose stored database has an older version.
     */
    private final static int DB_VERSION = 1;//資料庫的版本

    /**
     * SQLiteOpenHelper rejects a version below 1 with IllegalArgumentException, and a null name
     * gives an in-memory database that is lost on close.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)//constructor method
    {
        super(context, name, factory, version);//設定資料庫版本
    }

    public DBHelper(Context context, String name) {
        // A null factory makes SQLite use its default cursor factory.
        this(context, name, null, DB_VERSION);//指定預設資料庫版本
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any execSQL throws, none of the
     * tables made earlier in this call are kept and opening fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //----------------------各資料表------------------------------------------------------------1%

        String DATABASE_CREATE_TABLE_User =Table_User();//使用者資料表
        db.execSQL(DATABASE_CREATE_TABLE_User);//執行sql指令
        String DATABASE_CREATE_TABLE_Daily_Act =Daily_Activity_Table();
        db.execSQL(DATABASE_CREATE_TABLE_Daily_Act);
        String DATABASE_CREATE_TABLE_Bick_Info=Bick_Info();//單車資料
        db.execSQL(DATABASE_CREATE_TABLE_Bick_Info);
        String DATABASE_CREATE_TABLE_User_Info=User_Info();
        db.execSQL(DATABASE_CREATE_TABLE_User_Info);
        String DATABASE_CREATE_TABLE_Device_Info=Device_Info();
        db.execSQL(DATABASE_CREATE_TABLE_Device_Info);
        String DATABASE_CREATE_TABLE_Device_Setting_Info=Deice_Setting_Info();
        db.execSQL(DATABASE_CREATE_TABLE_Device_Setting_Info);
        String DATABASE_CREATE_TABLE_Mycalendat=Mycalendar();
        db.execSQL(DATABASE_CREATE_TABLE_Mycalendat);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps this from failing when no such table exists; none of the seven tables
        // below is dropped.
        db.execSQL("DROP TABLE IF EXISTS inviteMoreLog");
        // Rerunning onCreate creates any table a newer version adds.
        onCreate(db);
    }

    //--------------------------------------------------啟動要新增的資料庫-------------------------------------2%
    private String Table_User() {
        // IF NOT EXISTS, as in every create here, lets onUpgrade run onCreate over the tables an
        // older version made, keeping their rows.
        return "create table if not exists user_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Name VARCHAR NOT NULL" + "," +
                "Watch_mac VARCHAR NOT NULL" +
                ")";
    }
    /**
     * Date and hour are kept as separate text columns; distance and calories are REAL and the step
     * count is INTEGER, unlike the all-text tables below.
     */
    private String Daily_Activity_Table() {
        return "create table if not exists user_daily_act_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "Act_Time_Y_M_D VARCHAR NOT NULL" + "," +
                "Act_Time_H VARCHAR NOT NULL" + "," +
                "Act_KM REAL NOT NULL" + "," +
                "Act_Cal REAL NOT NULL" + "," +
                "Act_Step INTEGER NOT NULL" +  ")";
    }
    /**
     * Every bike field, including weight and wheel, is text, so numeric sorting or sums need a
     * cast.
     */
    private String Bick_Info() {
        return "create table if not exists user_bick_info_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "Bick_Num VARCHAR NOT NULL" + "," +
                "Bick_Type VARCHAR NOT NULL" + "," +
                "Bick_Active VARCHAR NOT NULL" + "," +
                "Bick_Weight VARCHAR NOT NULL" + "," +
                "Bick_Wheel VARCHAR NOT NULL" + "," +
                "UpLoadTime VARCHAR NOT NULL" +
                ")";
    }
    /**
     * Height, weight, birth year and max heart rate are text, so range queries compare strings
     * unless cast; for example '9' sorts after '10'.
     */
    private String User_Info() {
        return "create table if not exists user_info_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "User_Gender VARCHAR NOT NULL" + "," +
                "User_height VARCHAR NOT NULL" + "," +
                "User_weight VARCHAR NOT NULL" + "," +
                "User_Birth_year VARCHAR NOT NULL" + "," +
                "User_Max_hr VARCHAR NOT NULL" + "," +
                "UpLoadTime VARCHAR NOT NULL" +
                ")";
    }
    /**
     * One row per device record per user, with an upload time beside it.
     */
    private String Device_Info() {
        return "create table if not exists user_device_info_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "Device_Description VARCHAR NOT NULL" + "," +
                "Device_Deivce_Version VARCHAR NOT NULL" + "," +
                "Device_Device_Date VARCHAR NOT NULL" + "," +
                "UpLoadTime VARCHAR NOT NULL" +
                ")";
    }
    /**
     * Holds twenty setting columns plus User_Id and UpLoadTime, all NOT NULL, so an insert must
     * supply every one or SQLite rejects the row.
     */
    private String Deice_Setting_Info() {
        return "create table if not exists user_device_setting_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "Devcie_User_format VARCHAR NOT NULL" + "," +
                "Device_User_daylight_saving VARCHAR NOT NULL" + "," +
                "Device_User_mode VARCHAR NOT NULL" + "," +
                "Device_User_time_zone VARCHAR NOT NULL" + "," +
                "Device_User_unit VARCHAR NOT NULL" + "," +
                "Device_User_position VARCHAR NOT NULL" + "," +
                "Device_User_orientation VARCHAR NOT NULL" + "," +
                "Device_User_sound VARCHAR NOT NULL" + "," +
                "Device_User_light VARCHAR NOT NULL" + "," +
                "Device_User_vibration VARCHAR NOT NULL" + "," +
                "Device_User_run_pace_or_speed VARCHAR NOT NULL" + "," +
                "Device_User_swim_pace_or_speed VARCHAR NOT NULL" + "," +
                "Device_User_jog_pace_or_speed VARCHAR NOT NULL" + "," +
                "Device_User_time VARCHAR NOT NULL" + "," +
                "Device_User_gps_mode VARCHAR NOT NULL" + "," +
                "Device_User_keylock VARCHAR NOT NULL" + "," +
                "Device_User_enable VARCHAR NOT NULL" + "," +
                "Device_User_target VARCHAR NOT NULL" + "," +
                "Device_User_alarm_enable VARCHAR NOT NULL" + "," +
                "Device_User_alarm_target VARCHAR NOT NULL" + "," +
                "UpLoadTime VARCHAR NOT NULL" +   ")";
    }
    /**
     * The date is split into separate year, month and day columns; calories and distance are
     * VARCHAR here, unlike the REAL columns in the daily table.
     */
    private String Mycalendar() {
        return "create table if not exists user_mycalendar_table" +
                "(" +
                "_Id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" + "," +
                "User_Id VARCHAR NOT NULL" + "," +
                "Act_Data_y VARCHAR NOT NULL" + "," +
                "Act_Data_m VARCHAR NOT NULL" + "," +
                "Act_Data_d VARCHAR NOT NULL" + "," +
                "Act_Type VARCHAR NOT NULL" + "," +
                "Act_cal" + "  VARCHAR NOT NULL" + "," +
                "Act_KM" + "   VARCHAR NOT NULL" + "," +
                "Act_file_name VARCHAR NOT NULL" + "," +
                "ACT_Time VARCHAR NOT NULL" +  ")";
    }
}
