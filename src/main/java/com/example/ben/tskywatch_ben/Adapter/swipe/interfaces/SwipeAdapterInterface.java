/*
 * Requires implementers to supply a swipe layout resource id for each position and to offer a call
 * that refreshes the data set.
 */
package com.example.ben.tskywatch_ben.Adapter.swipe.interfaces;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
