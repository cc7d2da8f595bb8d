package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import java.util.ArrayList;

/**
 * One row of the sports list. sport_type is the ACTIVITY_TYPE number (0..4) or 10 for golf;
 * file_src is the activity's file name or the golf round's phone name; order is the date as
 * yyyyMMdd.
 */
public class TSKYSportData {
    public static ArrayList<TSKYSportData> sportDatas = new ArrayList<TSKYSportData>();

    public int sport_type;
    public String file_src;
    public int order;

    public static void clearAll() {
        sportDatas.clear();
    }

    public static void addItem(int type, String file, int order) {
        TSKYSportData data = new TSKYSportData();
        data.sport_type = type;
        data.file_src = file;
        data.order = order;
        sportDatas.add(data);
    }
}
