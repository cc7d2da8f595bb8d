/*
 * Callback that receives a selected data index as an int.
 */
package com.github.mikephil.charting.listener;

public interface IBarLineSelectedListener {
    void OnSelectedDataIndex(int index);
}
