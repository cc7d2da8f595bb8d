/*
 * Wraps the app's SQLite tables in one class with no fields. Each method asks the DBHelper
 * argument for a readable or writable database and runs a single insert, update, delete or query.
 * Reads copy cursor columns into User_Table, Daily_Act_Data_List or Act_Data_List objects, or into
 * fixed-size String arrays. Most tables are keyed by a user id: hourly activity totals, a profile,
 * two bike rows, device info, device settings and a calendar of workouts tied to a file name. The
 * profile, bike, device and setting updates only change rows that already exist, so the matching
 * Add_ method must seed a row first. The slot order of the returned arrays is the layout the
 * update methods read back.
 */
package com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Act_Data_List;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.unity_class.User_Table;

import java.util.ArrayList;

/**
 * Holds no state, so any instance behaves the same; all data lives in the database reached through
 * the DBHelper passed to each call.
 */
public class SQL_Table_Function {

    //註冊載入新使用者資料
    public void Add_User_Table(DBHelper mDBHelper, String User_Name ,String Watch_mac){

        //call DB用戶資料表
        String User_Table_Name = "user_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // The row gets no explicit id here; SQLite assigns _Id, which Select_User_Table later
        // reads back as the user index.
        values.put("User_Name", User_Name);
        values.put("Watch_mac", Watch_mac);
        // The row id or -1 returned by insert is not passed on, so a caller gets no result from
        // this method either way.
        db.insert(User_Table_Name, null, values);
    }

    //取得所有用戶資料
    public ArrayList<User_Table> Select_User_Table(DBHelper mDBHelper){

        //取得系統DB
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        //SQL語法
        Cursor cursor = db.rawQuery("select * from user_table" , null);

        //宣告實體化陣列
        ArrayList<User_Table> user_table_data = new ArrayList<>();
        // Walks every row of user_table in the order SQLite returns them; with no rows the loop
        // never runs and an empty list, not null, is returned.
        while (cursor.moveToNext()){

            User_Table user_list = new User_Table();

            user_list.set_User_Name(cursor.getString(cursor.getColumnIndex("User_Name")));
            // The Watch_mac column is stored on the item as its address, and _Id below becomes the
            // index that updata_user_mac_address matches on.
            user_list.set_User_Address(cursor.getString(cursor.getColumnIndex("Watch_mac")));
            user_list.set_User_Index(cursor.getInt(cursor.getColumnIndex("_Id")));

            user_table_data.add(user_list);
        }
        // The cursor can be closed before returning because the list already holds a copy of every
        // row's values.
        cursor.close();
        return user_table_data;
    }


    //更新使用者MAC地址
    public void updata_user_mac_address(DBHelper mDBHelper,String str_address,String user_index) {

        //啟動DB資料庫
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //更新資料
        String User_Table_Name = "user_table";

        ContentValues values = new ContentValues();
        // Only Watch_mac is put in the ContentValues, so the update leaves User_Name untouched.
        values.put("Watch_mac", str_address);

        // The row is picked by _Id; if no row has that id, update changes nothing and raises no
        // error.
        db.update(User_Table_Name,values,"_Id = ?",new String[]{String.valueOf(user_index)});
    }


    //-----------------------------------DB每日運動歷史紀錄表-----------------------------------

    //新增使用者每日運動數據
    public boolean Add_Daily_Act_Table(DBHelper mDBHelper, String user_index ,String daily_time_YMD, String daily_time_H,double km,double cal,int step){

        //call DB用戶資料表
        String User_Table_Name = "user_daily_act_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // One row per user, day and hour; Update_Daily_Act_Table and the select methods find rows
        // by these same key columns.
        values.put("User_Id", user_index);
        values.put("Act_Time_Y_M_D",daily_time_YMD);
        values.put("Act_Time_H",daily_time_H);
        values.put("Act_KM",km);
        values.put("Act_Cal",cal);
        values.put("Act_Step",step);

        // insert returns the new row id, or -1 when the row could not be written.
        long num = db.insert(User_Table_Name, null, values);

        // So the result is true exactly when a row was stored.
        if (num !=-1){
            return  true;
        }else {
            return  false;
        }

    }
    //更新指定運動歷史紀錄
    public void Update_Daily_Act_Table(DBHelper mDBHelper, String user_index ,String daily_time_YMD, String daily_time_H,double km,double cal,int step){

        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        // Sets only the three totals; user, day and hour pick the row, so bound values must follow
        // the placeholders: the three totals first, then the three keys.
        String sql = "update user_daily_act_table set Act_KM=?,Act_Cal=?,Act_Step=? where User_Id=? and Act_Time_Y_M_D=? and Act_Time_H=?";

        // Numbers are bound as their String.valueOf text, e.g. km 2.5 becomes "2.5" and step 1200
        // becomes "1200"; when no row matches the three keys nothing changes.
        db.execSQL(sql,new Object[]{String.valueOf(km),String.valueOf(cal),String.valueOf(step),user_index,daily_time_YMD,daily_time_H});

        Log.e("SQL_TABLE","user_daily_act_table - "+sql);
    }
    //讀取選取的運動歷史紀錄
    public ArrayList<Daily_Act_Data_List> Select_Daily_Act_Table(DBHelper mDBHelper,String User_index, String Daily_Act_time){

        //取得系統DB
        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;

        //SQL語法
        Cursor cursor = db.rawQuery("select * from user_daily_act_table where Act_Time_Y_M_D=? AND User_Id=?"  , new String[]{String.valueOf(Daily_Act_time),String.valueOf(User_index)});

        //宣告實體化陣列
        ArrayList<Daily_Act_Data_List> Daily_Data_List = new ArrayList<>();
        // Each row is one hour of the chosen day for this user; the query binds the day first and
        // the user second, matching the placeholder order, and year, month and day fields are left
        // unset on these items.
        while (cursor.moveToNext()){

            Daily_Act_Data_List daily_act_data_list = new Daily_Act_Data_List();

            Log.e("ben_test_db","User_Id::"          +cursor.getString(cursor.getColumnIndex("User_Id")));
            Log.e("ben_test_db","Act_Time_Y_M_D::"   +cursor.getString(cursor.getColumnIndex("Act_Time_Y_M_D")));


            Log.e("ben_test_db","Act_Time_H::"  +cursor.getString(cursor.getColumnIndex("Act_Time_H")));
            daily_act_data_list.set_act_time_h(cursor.getString(cursor.getColumnIndex("Act_Time_H")));

            Log.e("ben_test_db","Act_KM::"      +cursor.getFloat(cursor.getColumnIndex("Act_KM")));
            // Act_KM is read with getFloat, so the stored value is narrowed to float before
            // String.valueOf turns it into text; Act_Cal below is handled the same way.
            daily_act_data_list.set_act_distance(String.valueOf(cursor.getFloat(cursor.getColumnIndex("Act_KM"))));

            Log.e("ben_test_db","Act_Cal::"     +cursor.getFloat(cursor.getColumnIndex("Act_Cal")));
            daily_act_data_list.set_act_calories(String.valueOf(cursor.getFloat(cursor.getColumnIndex("Act_Cal"))));

            Log.e("ben_test_db","Act_Step::"    +cursor.getInt(cursor.getColumnIndex("Act_Step")));
            // Steps are read as an int, so the text has no decimal part, e.g. 1200 gives "1200".
            daily_act_data_list.set_act_steps(String.valueOf(cursor.getInt(cursor.getColumnIndex("Act_Step"))));


            Daily_Data_List.add(daily_act_data_list);
        }
        cursor.close();
        return Daily_Data_List;

    }
    //讀取所有運動歷史紀錄
    public ArrayList<Daily_Act_Data_List> Select_All_Daily_Act_Table(DBHelper mDBHelper, String User_index){

        //取得系統DB
        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;

        //SQL語法
        Cursor cursor = db.rawQuery("select * from user_daily_act_table where User_Id=?"  , new String[]{String.valueOf(User_index)});

        //宣告實體化陣列
        ArrayList<Daily_Act_Data_List> Daily_Data_List = new ArrayList<>();
        // Every day of this user is returned, in the order SQLite yields rows since the query has
        // no ORDER BY.
        while (cursor.moveToNext()){

            Daily_Act_Data_List daily_act_data_list = new Daily_Act_Data_List();

            Log.e("ben_test_db","User_Id::"          +cursor.getString(cursor.getColumnIndex("User_Id")));

            String act_time_ymd = cursor.getString(cursor.getColumnIndex("Act_Time_Y_M_D"));
            Log.e("ben_test_db","Act_Time_Y_M_D::"   +act_time_ymd);

            //切割時間
            if(act_time_ymd.length()==8){

                // Only an eight-character value is split: characters 0 to 3 become the year, 4 to
                // 5 the month and 6 to 7 the day; any other length leaves all three unset on the
                // item.
                daily_act_data_list.set_act_time_y(act_time_ymd.substring(0,4));
                daily_act_data_list.set_act_time_m(act_time_ymd.substring(4,6));
                daily_act_data_list.set_act_time_d(act_time_ymd.substring(6,8));
            }


            Log.e("ben_test_db","Act_Time_H::"  +cursor.getString(cursor.getColumnIndex("Act_Time_H")));
            // The hour is copied as stored, with no splitting.
            daily_act_data_list.set_act_time_h(cursor.getString(cursor.getColumnIndex("Act_Time_H")));

            Log.e("ben_test_db","Act_KM::"      +cursor.getFloat(cursor.getColumnIndex("Act_KM")));
            daily_act_data_list.set_act_distance(String.valueOf(cursor.getFloat(cursor.getColumnIndex("Act_KM"))));

            Log.e("ben_test_db","Act_Cal::"     +cursor.getFloat(cursor.getColumnIndex("Act_Cal")));
            daily_act_data_list.set_act_calories(String.valueOf(cursor.getFloat(cursor.getColumnIndex("Act_Cal"))));

            Log.e("ben_test_db","Act_Step::"    +cursor.getInt(cursor.getColumnIndex("Act_Step")));
            daily_act_data_list.set_act_steps(String.valueOf(cursor.getInt(cursor.getColumnIndex("Act_Step"))));


            Daily_Data_List.add(daily_act_data_list);
        }
        cursor.close();
        return Daily_Data_List;

    }

    //刪除指定日期的運動歷史紀錄
    public void Delete_Daily_Act_Table(DBHelper mDBHelper,String dat_str,String user_index){

        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        // Removes every hour row of the given day for that user; the bound array puts user_index
        // first and dat_str second to match the placeholders, the reverse of the parameter order.
        String sql = "delete from user_daily_act_table where User_Id  = ? AND Act_Time_Y_M_D = ?";

        db.execSQL(sql,new Object[]{user_index,dat_str});
    }


    //-----------------------------------DB用戶訊息表-----------------------------------

    //用戶註冊資料表[初始化]
    public void Add_User_Info_Table(DBHelper mDBHelper, String user_index ){

        //call DB用戶資料表
        String User_Table_Name = "user_info_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // Seeds the profile row with "0" in every field so that Updata_User_Info_Table, which only
        // updates, has a row to change for this user id.
        values.put("User_Id", user_index);
        values.put("User_Gender","0");
        values.put("User_height","0");
        values.put("User_weight","0");
        values.put("User_Birth_year","0");
        values.put("User_Max_hr","0");
        values.put("UpLoadTime","0");

        // Select_User_Info keeps only the last row its cursor reads, so the read side expects a
        // single row per user id.
        db.insert(User_Table_Name, null, values);
    }
    //更新用戶資訊
    public void Updata_User_Info_Table(DBHelper mDBHelper, String user_index,String[] user_info_arr){

        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        String User_Table_Name = "user_info_table";
        ContentValues values = new ContentValues();
        // Slot 0 of user_info_arr is skipped and slots 1 to 6 are read in the order
        // Select_User_Info fills them, so an array read there can be edited and passed back; it
        // must hold at least 7 entries.
        values.put("User_Gender",user_info_arr[1]);//獲得性別
        values.put("User_height",user_info_arr[2]);//獲得身高
        values.put("User_weight",user_info_arr[3]);//獲得體重
        values.put("User_Birth_year",user_info_arr[4]);//獲得出生年
        values.put("User_Max_hr",user_info_arr[5]);//獲得最大心跳
        values.put("UpLoadTime",user_info_arr[6]);//資料被更新時間

        // Matches on User_Id only; with no seeded row nothing is written.
        db.update(User_Table_Name,values,"User_Id = ?",new String[]{String.valueOf(user_index)});
        Log.e("SQL_TABLE","Updata_User_Info_Table - "+user_info_arr[1] +","
                +user_info_arr[2]+","
                +user_info_arr[3]+","
                +user_info_arr[4]+","
                +user_info_arr[5]+","
                +user_info_arr[6]);

    }
    //讀取用戶資訊
    public String[] Select_User_Info(DBHelper mDBHelper, String User_index){

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_info_table where User_Id=?"  , new String[]{String.valueOf(User_index)});

        // Seven slots: 0 User_Id, then gender, height, weight, birth year, max heart rate and
        // upload time; all stay null when no row matches.
        String[] user_info = new String[7];

        // If several rows share the user id, each one overwrites the same slots, so the last row
        // read is what comes back.
        while (cursor.moveToNext()) {

            user_info[0] = cursor.getString(cursor.getColumnIndex("User_Id"));
            user_info[1] = cursor.getString(cursor.getColumnIndex("User_Gender"));
            user_info[2] = cursor.getString(cursor.getColumnIndex("User_height"));
            user_info[3] = cursor.getString(cursor.getColumnIndex("User_weight"));
            user_info[4] = cursor.getString(cursor.getColumnIndex("User_Birth_year"));
            user_info[5] = cursor.getString(cursor.getColumnIndex("User_Max_hr"));
            user_info[6] = cursor.getString(cursor.getColumnIndex("UpLoadTime"));

        }
        cursor.close();
        return user_info;
    }


    //-----------------------------------DB用戶車子訊息表-----------------------------------

    //用戶註冊車子資料表
    public void Add_User_Bick_Info1(DBHelper mDBHelper, String user_index ){

        //call DB用戶資料表
        String User_Table_Name = "user_bick_info_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        values.put("User_Id", user_index);
        // This seed row has Bick_Num "0"; Add_User_Bick_Info2 adds the second row with Bick_Num
        // "1", and Updata_Bick_Info picks between them by that number.
        values.put("Bick_Num","0");

        values.put("Bick_Type","0");
        values.put("Bick_Active","0");
        values.put("Bick_Weight","0");
        values.put("Bick_Wheel","0");
        values.put("UpLoadTime","0");

        db.insert(User_Table_Name, null, values);
    }
    //用戶註冊車子資料表
    public void Add_User_Bick_Info2(DBHelper mDBHelper, String user_index ){

        //call DB用戶資料表
        String User_Table_Name = "user_bick_info_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        values.put("User_Id", user_index);
        // Same seed as Add_User_Bick_Info1 except for Bick_Num "1", which gives the user a second
        // bike row.
        values.put("Bick_Num","1");
        values.put("Bick_Type","0");
        values.put("Bick_Active","0");
        values.put("Bick_Weight","0");
        values.put("Bick_Wheel","0");
        values.put("UpLoadTime","0");

        db.insert(User_Table_Name, null, values);
    }
    //讀取所有車子訊息
    public String[] Select_User_bick(DBHelper mDBHelper, String User_index){
        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_bick_info_table where User_Id=?"  , new String[]{String.valueOf(User_index)});
        // Fourteen slots: 0 to 6 hold the first row read and 7 to 13 the next, each as _Id,
        // Bick_Num, type, active flag, weight, wheel and upload time; slots stay null when fewer
        // rows exist.
        String bick_info []= new String[14];
        // i counts rows read; only i == 0 fills the first half, so every later row writes into 7
        // to 13 and the last such row is the one kept.
        int i =0;
        while (cursor.moveToNext()) {
            //第一筆存入 0~6，其後的資料存入 7~13
            Log.e("ben_test_db_sample",String.valueOf(i));

            //讀取第一次資料
            if (i ==0){
                // Slot 0 here is the row's own _Id, not the User_Id that Select_User_Info and
                // Select_Device_Info put in slot 0.
                bick_info[0] = cursor.getString(cursor.getColumnIndex("_Id"));
                bick_info[1] = cursor.getString(cursor.getColumnIndex("Bick_Num"));
                bick_info[2] = cursor.getString(cursor.getColumnIndex("Bick_Type"));
                bick_info[3] = cursor.getString(cursor.getColumnIndex("Bick_Active"));
                bick_info[4] = cursor.getString(cursor.getColumnIndex("Bick_Weight"));
                bick_info[5] = cursor.getString(cursor.getColumnIndex("Bick_Wheel"));
                bick_info[6] = cursor.getString(cursor.getColumnIndex("UpLoadTime"));

            }else{

                //讀取第二次資料
                bick_info[7] = cursor.getString(cursor.getColumnIndex("_Id"));
                bick_info[8] = cursor.getString(cursor.getColumnIndex("Bick_Num"));
                bick_info[9] = cursor.getString(cursor.getColumnIndex("Bick_Type"));
                bick_info[10] = cursor.getString(cursor.getColumnIndex("Bick_Active"));
                bick_info[11] = cursor.getString(cursor.getColumnIndex("Bick_Weight"));
                bick_info[12] = cursor.getString(cursor.getColumnIndex("Bick_Wheel"));
                bick_info[13] = cursor.getString(cursor.getColumnIndex("UpLoadTime"));

            }
            i++;

        }
        cursor.close();
        return   bick_info;
    }
    //更新車子資訊
    public void Updata_Bick_Info(DBHelper mDBHelper, String user_id,
                                 String bick_user_num,
                                 String user_bick_type,
                                 String user_bick_act,
                                 String user_bick_weight,
                                 String user_bick_wheel,
                                 String bick_user_uptime
    ){

        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;
        // Updates the one bike row matching both User_Id and Bick_Num; bound values follow the
        // placeholders, five new values first, then user id and bike number.
        String sql = "update user_bick_info_table set Bick_Type=?,Bick_Active=?,Bick_Weight=?,Bick_Wheel=?,UpLoadTime=? where User_Id=? and Bick_Num=?";
        db.execSQL(sql,new Object[]{user_bick_type,user_bick_act,user_bick_weight,user_bick_wheel,bick_user_uptime,user_id,bick_user_num});

        Log.e("SQL_TABLE","Updata_Bick_Info - "+user_bick_type +","
                +user_bick_act+","
                +user_bick_weight+","
                +user_bick_wheel+","
                +bick_user_uptime);

    }

    //-----------------------------------DB用戶手錶基礎訊息表-----------------------------------

    //註冊手錶裝置資訊資料表
    public void Add_User_Device_Info(DBHelper mDBHelper, String user_index){

        //call DB用戶資料表
        String User_Table_Name = "user_device_info_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // Seeds the device row with "0" in every field so that Updata_Device_Info has a row to
        // change.
        values.put("User_Id", user_index);
        values.put("Device_Description","0");
        values.put("Device_Deivce_Version","0");
        values.put("Device_Device_Date","0");
        values.put("UpLoadTime","0");

        db.insert(User_Table_Name, null, values);
    }

    //讀取用戶基礎訊息
    public String []Select_Device_Info(DBHelper mDBHelper, String user_index){
        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_device_info_table where User_Id=?"  , new String[]{String.valueOf(user_index)});
        // Five slots: User_Id, description, version, device date and upload time; null when no row
        // matches, and the last row read wins when several do.
        String device_info []= new String[5];

        while (cursor.moveToNext()){

            device_info[0]    = cursor.getString(cursor.getColumnIndex("User_Id"));
            device_info[1]    = cursor.getString(cursor.getColumnIndex("Device_Description"));
            device_info[2]    = cursor.getString(cursor.getColumnIndex("Device_Deivce_Version"));
            device_info[3]    = cursor.getString(cursor.getColumnIndex("Device_Device_Date"));
            device_info[4]    = cursor.getString(cursor.getColumnIndex("UpLoadTime"));
        }
        cursor.close();
        return device_info;
    }
    /**
     * Writes slots 1 to 4 of device_info_arr, the layout Select_Device_Info returns, to the user's
     * device row; slot 0 is ignored, the array needs at least five entries, and with no seeded row
     * nothing changes.
     */
    public void Updata_Device_Info(DBHelper mDBHelper, String user_index,String[]device_info_arr){
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        String User_Table_Name = "user_device_info_table";
        ContentValues values = new ContentValues();

        values.put("Device_Description",device_info_arr[1]);
        values.put("Device_Deivce_Version",device_info_arr[2]);
        values.put("Device_Device_Date",device_info_arr[3]);
        values.put("UpLoadTime",device_info_arr[4]);

        db.update(User_Table_Name,values,"User_Id = ?",new String[]{String.valueOf(user_index)});

    }

    //-----------------------------------DB用戶手錶設定資訊表-----------------------------------
    public void Add_User_Device_Setting(DBHelper mDBHelper, String user_index){

        //call DB用戶資料表
        String User_Table_Name = "user_device_setting_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // Every setting column and UpLoadTime start as "0"; get_step treats a "0" step target as
        // its default of 10000.
        values.put("User_Id", user_index);
        values.put("Devcie_User_format","0");
        values.put("Device_User_daylight_saving","0");
        values.put("Device_User_mode","0");
        values.put("Device_User_time_zone","0");
        values.put("Device_User_unit","0");
        values.put("Device_User_position","0");
        values.put("Device_User_orientation","0");
        values.put("Device_User_sound","0");
        values.put("Device_User_light","0");
        values.put("Device_User_vibration","0");
        values.put("Device_User_run_pace_or_speed","0");
        values.put("Device_User_swim_pace_or_speed","0");
        values.put("Device_User_jog_pace_or_speed","0");
        values.put("Device_User_time","0");
        values.put("Device_User_gps_mode","0");
        values.put("Device_User_keylock","0");
        values.put("Device_User_enable","0");
        values.put("Device_User_target","0");
        values.put("Device_User_alarm_enable","0");
        values.put("Device_User_alarm_target","0");
        values.put("UpLoadTime","0");

        db.insert(User_Table_Name, null, values);
    }

    //讀取用戶設定訊息
    public String[] Select_Device_Setting(DBHelper mDBHelper,String User_Index){

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_device_setting_table where User_Id=?"  , new String[]{String.valueOf(User_Index)});
        // Twenty-two slots; the order differs from the insert order, with UpLoadTime at 19 and the
        // two alarm columns at 20 and 21. Slots stay null when no row matches.
        String setting_info[]= new String[22];

        while (cursor.moveToNext()){

            setting_info[0] = cursor.getString(cursor.getColumnIndex("User_Id"));
            setting_info[1] = cursor.getString(cursor.getColumnIndex("Devcie_User_format"));
            setting_info[2] = cursor.getString(cursor.getColumnIndex("Device_User_daylight_saving"));
            setting_info[3] = cursor.getString(cursor.getColumnIndex("Device_User_mode"));
            setting_info[4] = cursor.getString(cursor.getColumnIndex("Device_User_time_zone"));
            setting_info[5] = cursor.getString(cursor.getColumnIndex("Device_User_unit"));
            setting_info[6] = cursor.getString(cursor.getColumnIndex("Device_User_position"));
            setting_info[7] = cursor.getString(cursor.getColumnIndex("Device_User_orientation"));
            setting_info[8] = cursor.getString(cursor.getColumnIndex("Device_User_sound"));
            setting_info[9] = cursor.getString(cursor.getColumnIndex("Device_User_light"));
            setting_info[10] = cursor.getString(cursor.getColumnIndex("Device_User_vibration"));
            setting_info[11] = cursor.getString(cursor.getColumnIndex("Device_User_run_pace_or_speed"));
            setting_info[12] = cursor.getString(cursor.getColumnIndex("Device_User_swim_pace_or_speed"));
            setting_info[13] = cursor.getString(cursor.getColumnIndex("Device_User_jog_pace_or_speed"));
            setting_info[14] = cursor.getString(cursor.getColumnIndex("Device_User_time"));
            setting_info[15] = cursor.getString(cursor.getColumnIndex("Device_User_gps_mode"));
            setting_info[16] = cursor.getString(cursor.getColumnIndex("Device_User_keylock"));
            setting_info[17] = cursor.getString(cursor.getColumnIndex("Device_User_enable"));
            setting_info[18] = cursor.getString(cursor.getColumnIndex("Device_User_target"));
            setting_info[19] = cursor.getString(cursor.getColumnIndex("UpLoadTime"));
            setting_info[20] = cursor.getString(cursor.getColumnIndex("Device_User_alarm_enable"));
            setting_info[21] = cursor.getString(cursor.getColumnIndex("Device_User_alarm_target"));
        }
        cursor.close();
        return setting_info;
    }
    //更新用戶設定訊息
    public void updata_Device_Setting(DBHelper mDBHelper, String user_index,String[]device_setting_arr,String alarm_enable,String alarm_target){

        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        String User_Table_Name = "user_device_setting_table";
        ContentValues values = new ContentValues();

        // device_setting_arr uses a different layout from the Select_Device_Setting result: it is
        // read at 1 to 4, 6 to 8, 10 to 12, 14 to 16, 18 to 20 and 22 to 24, with slots 5, 9, 13,
        // 17 and 21 never read, so it must hold at least 25 entries.
        values.put("Devcie_User_format",device_setting_arr[1]);
        values.put("Device_User_daylight_saving",device_setting_arr[2]);
        values.put("Device_User_mode",device_setting_arr[3]);
        values.put("Device_User_time_zone",device_setting_arr[4]);
        values.put("Device_User_unit",device_setting_arr[6]);
        values.put("Device_User_position",device_setting_arr[7]);
        values.put("Device_User_orientation",device_setting_arr[8]);
        values.put("Device_User_sound",device_setting_arr[10]);
        values.put("Device_User_light",device_setting_arr[11]);
        values.put("Device_User_vibration",device_setting_arr[12]);
        values.put("Device_User_run_pace_or_speed",device_setting_arr[14]);
        values.put("Device_User_swim_pace_or_speed",device_setting_arr[15]);
        values.put("Device_User_jog_pace_or_speed",device_setting_arr[16]);
        values.put("Device_User_time",device_setting_arr[18]);
        values.put("Device_User_gps_mode",device_setting_arr[19]);
        values.put("Device_User_keylock",device_setting_arr[20]);
        values.put("Device_User_enable",device_setting_arr[22]);
        values.put("Device_User_target",device_setting_arr[23]);
        values.put("UpLoadTime",device_setting_arr[24]);
        // The two alarm columns come from their own parameters, not from the array.
        values.put("Device_User_alarm_enable",alarm_enable);
        values.put("Device_User_alarm_target",alarm_target);

        // Matches on User_Id only, so it changes nothing unless Add_User_Device_Setting ran first
        // for this user.
        db.update(User_Table_Name,values,"User_Id = ?",new String[]{String.valueOf(user_index)});
    }

    //讀取目標步數，未設定(0)時回傳預設 10000 步
    public String get_step(DBHelper mDBHelper,String user_index){

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        // Reads only the step target column; if several rows match, the loop keeps the last one.
        Cursor cursor = db.rawQuery("select Device_User_target from user_device_setting_table where User_Id=?",new String[]{String.valueOf(user_index)});
        String stpe_num = "";
        while (cursor.moveToNext()){
            stpe_num= cursor.getString(cursor.getColumnIndex("Device_User_target"));
        }
        cursor.close();

        // Cuts the stored text at the word steps and keeps the part before it, e.g. "8000steps"
        // gives "8000", while a plain "8000" passes through unchanged.
        String[] step_txt = stpe_num.split("steps");

        // A target of "0", the value Add_User_Device_Setting seeds, becomes the default "10000";
        // any other value is returned as text.
        return (step_txt[0].equals("0"))? "10000" : step_txt[0];

    }

    //--------------------------------------------DB動態運動資料庫--------------------------------------------
    public void Add_Act_Info(DBHelper mDBHelper,
                             String user_index,
                             String Year,
                             String Month,
                             String Day,
                             String Act_Type,
                             String Act_Cal,
                             String Act_KM,
                             String Act_Time,
                             String gpx_file_name){

        //call DB用戶資料表
        String User_Table_Name = "user_mycalendar_table";
        SQLiteDatabase db = mDBHelper.getWritableDatabase() ;

        //建立用戶對應表資料
        ContentValues values = new ContentValues();
        // Year, month and day go into separate columns so the Get_Act_Info queries can filter by
        // year and month, and Act_file_name ties the row to the name passed as gpx_file_name, the
        // key that deletion and file lookups use.
        values.put("User_Id",user_index);
        values.put("Act_Data_y",Year);
        values.put("Act_Data_m",Month);
        values.put("Act_Data_d",Day);
        values.put("Act_Type",Act_Type);
        values.put("Act_cal",Act_Cal);
        values.put("Act_KM",Act_KM);
        values.put("ACT_Time",Act_Time);
        values.put("Act_file_name",gpx_file_name);

        db.insert(User_Table_Name, null, values);
    }

    /**
     * Deletes every calendar row of the user, whatever its date or file name.
     */
    public void Clear_Act_Info(DBHelper mDBMelper, String user_id){
        SQLiteDatabase db = mDBMelper.getWritableDatabase() ;
        String sql = "DELETE FROM user_mycalendar_table WHERE User_Id = ?";
        db.execSQL(sql,new Object[]{user_id});
    }
    /**
     * Deletes only the user's rows whose Act_file_name equals file_name; if the name appears on
     * several rows, all of them go.
     */
    public void Del_Act_Info(DBHelper mDBMelper, String user_id,String file_name){
        SQLiteDatabase db = mDBMelper.getWritableDatabase() ;
        String sql = "DELETE FROM user_mycalendar_table WHERE User_Id = ? AND Act_file_name =?";
        db.execSQL(sql,new Object[]{user_id,file_name});
    }

    //根據傳入的年份回傳該年所有運動紀錄，依月份排序
    public ArrayList<Act_Data_List> Get_Act_InfoByYear(DBHelper mDBHelper,String user_id,String year_txt){

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        // Keeps only the user's rows for one year, ordered by the Act_Data_m column ascending.
        Cursor cursor = db.rawQuery("select * from user_mycalendar_table WHERE User_Id = ? AND Act_Data_y = ? ORDER BY Act_Data_m ASC",new String[]{String.valueOf(user_id),String.valueOf(year_txt)});
        ArrayList<Act_Data_List> act_data_lists = new ArrayList<>();

        // Each row becomes one Act_Data_List with every column copied as text, _Id included as the
        // table index; no match gives an empty list.
        while (cursor.moveToNext()){
            Act_Data_List list = new Act_Data_List();
            list.setDb_table_index(cursor.getString(cursor.getColumnIndex("_Id")));
            list.setDb_data_y       (cursor.getString(cursor.getColumnIndex("Act_Data_y")));
            list.setDb_data_m       (cursor.getString(cursor.getColumnIndex("Act_Data_m")));
            list.setDb_data_d       (cursor.getString(cursor.getColumnIndex("Act_Data_d")));
            list.setAct_type        (cursor.getString(cursor.getColumnIndex("Act_Type")));
            list.setTotal_calories  (cursor.getString(cursor.getColumnIndex("Act_cal")));
            list.setTotal_distance  (cursor.getString(cursor.getColumnIndex("Act_KM")));
            list.setTotal_time      (cursor.getString(cursor.getColumnIndex("ACT_Time")));
            list.setFile_name       (cursor.getString(cursor.getColumnIndex("Act_file_name")));
            act_data_lists.add(list);

        }
        cursor.close();

        return act_data_lists;
    }
    //根據傳入的年份與月份回傳該月的運動紀錄
    public ArrayList<Act_Data_List> Get_Act_Info(DBHelper mDBHelper,String user_id,String data_m,String year_txt){

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        // Binds user, year, then month to match the placeholders, although the method takes the
        // month before the year.
        Cursor cursor = db.rawQuery("select * from user_mycalendar_table WHERE User_Id = ? AND Act_Data_y = ? AND Act_Data_m = ? ORDER BY Act_Data_m ASC",new String[]{String.valueOf(user_id),String.valueOf(year_txt),String.valueOf(data_m)});
        ArrayList<Act_Data_List> act_data_lists = new ArrayList<>();

        while (cursor.moveToNext()){
            Act_Data_List list = new Act_Data_List();
            list.setDb_table_index(cursor.getString(cursor.getColumnIndex("_Id")));
            list.setDb_data_y       (cursor.getString(cursor.getColumnIndex("Act_Data_y")));
            list.setDb_data_m       (cursor.getString(cursor.getColumnIndex("Act_Data_m")));
            list.setDb_data_d       (cursor.getString(cursor.getColumnIndex("Act_Data_d")));
            list.setAct_type        (cursor.getString(cursor.getColumnIndex("Act_Type")));
            list.setTotal_calories  (cursor.getString(cursor.getColumnIndex("Act_cal")));
            list.setTotal_distance  (cursor.getString(cursor.getColumnIndex("Act_KM")));
            list.setTotal_time      (cursor.getString(cursor.getColumnIndex("ACT_Time")));
            list.setFile_name      (cursor.getString(cursor.getColumnIndex("Act_file_name")));
            act_data_lists.add(list);

        }
        cursor.close();

        return act_data_lists;
    }

    /**
     * Looks up a workout by file name; when none matches, the new Act_Data_List is returned
     * without any setter called, and Get_Act_Info_all can tell the two cases apart.
     */
    public Act_Data_List Get_Act_Info(DBHelper mDBHelper, String user_index, String file_name) {

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_mycalendar_table WHERE User_Id = ? AND Act_file_name=?",new String[]{String.valueOf(user_index),String.valueOf(file_name)});
        Act_Data_List list = new Act_Data_List();

        //只讀取第一筆符合的資料
        if (cursor.moveToNext()) {
            list.setDb_table_index(cursor.getString(cursor.getColumnIndex("_Id")));
            list.setDb_data_y(cursor.getString(cursor.getColumnIndex("Act_Data_y")));
            list.setDb_data_m(cursor.getString(cursor.getColumnIndex("Act_Data_m")));
            list.setDb_data_d(cursor.getString(cursor.getColumnIndex("Act_Data_d")));
            list.setAct_type(cursor.getString(cursor.getColumnIndex("Act_Type")));
            list.setTotal_calories(cursor.getString(cursor.getColumnIndex("Act_cal")));
            list.setTotal_distance(cursor.getString(cursor.getColumnIndex("Act_KM")));
            list.setTotal_time(cursor.getString(cursor.getColumnIndex("ACT_Time")));
            list.setFile_name(cursor.getString(cursor.getColumnIndex("Act_file_name")));

        }
        cursor.close();
        return list;
    }

    //檢查指定檔名的運動紀錄是否存在
    public boolean Get_Act_Info_all(DBHelper mDBHelper, String user_index, String file_name) {

        SQLiteDatabase db = mDBHelper.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("select * from user_mycalendar_table WHERE User_Id = ? AND Act_file_name=?",new String[]{String.valueOf(user_index),String.valueOf(file_name)});
        boolean act_txt;

        // Existence only: any count above zero, duplicates included, gives true, and no columns
        // are read.
        if (cursor.getCount() ==0){
            act_txt = false;
        }else{
            act_txt = true;
        }
        cursor.close();
        Log.e("ben_test_boo",String.valueOf( act_txt));
        return act_txt;
    }
}
