/*
 * Holds one calendar activity row as text through plain getters and setters, and turns a
 * downloaded activity's cache info into a database row. saveToDB opens a DBHelper on
 * BaseActivity.DB_NAME and asks SQL_Table_Function, through Get_Act_Info_all, about the current
 * user and the activity's file name. Only when that call returns false does it format the date,
 * type word, totals and duration and call Add_Act_Info. The helper is closed afterwards whichever
 * branch ran.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import android.content.Context;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchActivities;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.SQL_Table_Function;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.Locale;

/**
 * One row of user_mycalendar_table, every column as text.
 */
public class Act_Data_List {

    String db_table_index;
    String db_data_y;
    String db_data_m;
    String db_data_d;
    String act_type;
    String total_calories;
    String total_distance;
    String total_time;
    String file_name;

    public String getDb_table_index() {
        return db_table_index;
    }
    public void setDb_table_index(String db_table_index) {
        this.db_table_index = db_table_index;
    }

    public String getDb_data_y() {
        return db_data_y;
    }
    public void setDb_data_y(String db_data_y) {
        this.db_data_y = db_data_y;
    }

    public String getDb_data_m() {
        return db_data_m;
    }
    public void setDb_data_m(String db_data_m) {
        this.db_data_m = db_data_m;
    }

    public String getDb_data_d() {
        return db_data_d;
    }
    public void setDb_data_d(String db_data_d) {
        this.db_data_d = db_data_d;
    }

    public String getAct_type() {
        return act_type;
    }
    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public String getTotal_calories() {
        return total_calories;
    }
    public void setTotal_calories(String total_calories) {
        this.total_calories = total_calories;
    }

    public String getTotal_distance() {
        return total_distance;
    }
    public void setTotal_distance(String total_distance) {
        this.total_distance = total_distance;
    }

    public String getTotal_time() {
        return total_time;
    }
    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getFile_name() {
        return file_name;
    }
    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    /** The Act_Type word of an ACTIVITY_TYPE number (the words MainActivity compares). */
    private static String actTypeName(int type) {
        switch (type) {
            case 1: return "Cycling";
            case 2: return "Swimming";
            case 3: return "Jogging";
            case 4: return "Triathlon";
            // Any number other than 1 to 4, including 0 and negative values, lands here, so an
            // unrecognised type is stored as Running.
            default: return "Running";
        }
    }

    /**
     * Adds the activity as a row of the current user, unless a row with its file name is there.
     */
    public static void saveToDB(TSkyWatchActivities.ACTIVITY_CACHE_INFO info, Context ctx) {
        DBHelper helper = new DBHelper(ctx, BaseActivity.DB_NAME);
        SQL_Table_Function sql_table_function = new SQL_Table_Function();
        // The row belongs to whichever user index is in the static cla_user field when this runs,
        // so the current user must be set before saving.
        String user = String.valueOf(cla_user.User_Index);

        if (!sql_table_function.Get_Act_Info_all(helper, user, info.file_name)) {
            // Seconds are split into hours, minutes and seconds: 3725 gives 1:02:05. Hours are
            // neither padded nor capped, so 90000 gives 25:00:00.
            long t = info.total_time;
            String time = String.format(Locale.US, "%d:%02d:%02d", t / 3600, (t % 3600) / 60, t % 60);
            // Month and day are zero-padded to two digits, so 3 becomes "03". Year, calories and
            // distance are passed as String.valueOf text.
            sql_table_function.Add_Act_Info(helper, user,
                    String.valueOf(info.year),
                    String.format(Locale.US, "%02d", info.month),
                    String.format(Locale.US, "%02d", info.day),
                    actTypeName(info.activity_type),
                    String.valueOf(info.calories),
                    String.valueOf(info.distance),
                    time,
                    info.file_name);
        }
        // Closed whether or not a row was added.
        helper.close();
    }
}
