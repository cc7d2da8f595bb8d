/*
 * Static fields share user state app-wide; exit_app_con is per instance.
 */
package com.example.ben.tskywatch_ben.unity_class;

public class cla_user {
    public static String User_Name = "";
    public static int User_Index = 0;
    public static String User_BLE_Mac_Address = "";
    public boolean exit_app_con = false;
    public static String User_Updata_time;
}
