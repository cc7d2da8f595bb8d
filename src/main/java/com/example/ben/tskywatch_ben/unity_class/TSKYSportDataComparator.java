package com.example.ben.tskywatch_ben.unity_class;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSKYSportData;

import java.util.Comparator;

/**
 * Newest first: larger order (yyyyMMdd) sorts before smaller.
 */
public class TSKYSportDataComparator implements Comparator<TSKYSportData> {
    @Override
    public int compare(TSKYSportData a, TSKYSportData b) {
        return Integer.compare(b.order, a.order);
    }
}
