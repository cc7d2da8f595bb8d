package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * What the User, Bike and System pages share: a list of values, a tap on a row edits it, and
 * getModify() tells SyncPage to send the settings to the watch on Back.
 */
abstract class SettingPage extends Fragment {

    protected boolean modify = false;
    protected ListView listView;

    /** Finds the page's list, sends its taps to onRow and fills it. */
    protected void initList(View rootView, int listId) {
        listView = (ListView) rootView.findViewById(listId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRow(position);
            }
        });
        refreshView();
    }

    protected abstract void onRow(int position);

    public abstract void refreshView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    public boolean getModify() {
        return modify;
    }
}
