/*
 * Fills a steps page with the user's step target and one formatted line for each stored hourly row
 * of daily activity. onCreateView keeps the target text and list, attaches an empty view and calls
 * refreshView. onDestroyView clears both fields, so refreshView returns early when no view exists.
 * refreshView reads both values for cla_user.User_Index and rebuilds the adapter every time.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.ArrayList;

/**
 * Steps page: the step target and one text row per stored hour of user_daily_act_table
 * (date, hour, steps, calories, distance). SyncPage calls refreshView after a daily sync.
 */
public class CallawayStep extends Fragment {

    private TextView textTarget;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_step, container, false);

        textTarget = (TextView) rootView.findViewById(R.id.step_target);
        listView = (ListView) rootView.findViewById(R.id.step_list);
        // ListView shows step_empty whenever the adapter has no rows, for example before any data
        // is stored.
        listView.setEmptyView(rootView.findViewById(R.id.step_empty));

        refreshView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textTarget = null;
        listView = null;
    }

    public void refreshView() {
        // This guard makes refreshView a no-op when SyncPage calls it while the view is destroyed
        // or the fragment is detached.
        if (listView == null || getActivity() == null)
            return;

        BaseActivity activity = (BaseActivity) getActivity();
        String user = String.valueOf(cla_user.User_Index);

        textTarget.setText(getString(R.string.step_target, activity.sql_table_function.get_step(activity.helper, user)));

        // One list entry is made per stored hour, in the order Select_All_Daily_Act_Table returns
        // them.
        ArrayList<Daily_Act_Data_List> hours = activity.sql_table_function.Select_All_Daily_Act_Table(activity.helper, user);
        ArrayList<String> rows = new ArrayList<String>();
        for (Daily_Act_Data_List hour : hours) {
            // the table keeps the day as yyyyMMdd, so y/m/d come back padded
            String date = hour.get_act_time_y() + "/" + hour.get_act_time_m() + "/" + hour.get_act_time_d();
            String h = hour.get_act_time_h();
            // Pads a one-digit hour, so "7" becomes "07"; two-digit hours and null pass through
            // unchanged.
            if (h != null && h.length() == 1)
                h = "0" + h;
            rows.add(getString(R.string.step_row, date, h, hour.get_act_steps(), hour.get_act_calories(), hour.get_act_distance()));
        }

        // A new ArrayAdapter on each refresh replaces all old rows rather than merging with them.
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
    }
}
