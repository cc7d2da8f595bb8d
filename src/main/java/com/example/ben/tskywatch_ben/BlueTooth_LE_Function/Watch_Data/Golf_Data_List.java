package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSkyWatchGolf;

import java.util.ArrayList;

/**
 * The golf rounds kept on the phone, and the watch's round files still to download.
 */
public class Golf_Data_List {
    public static ArrayList<TSkyWatchGolf.GOLF_DATA> golf_data_arr_list = new ArrayList<TSkyWatchGolf.GOLF_DATA>();
    public static ArrayList<String> golf_filename_list = new ArrayList<String>();

    public static void removeAllInNameList() {
        golf_filename_list.clear();
    }
}
