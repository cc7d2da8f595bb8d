/*
 * Shows three device-info strings for the current user on the About page. onCreateView keeps the
 * three text views and calls refreshView. onDestroyView nulls them, so refreshView returns early
 * once the view is gone or the fragment is detached. Values come from Select_Device_Info, keyed by
 * cla_user.User_Index; slot 0 of the result is not shown.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

/**
 * About page: the watch's description, version and date from Select_Device_Info slots 1..3.
 */
public class CallawayAbout extends Fragment {

    private TextView textDescription;
    private TextView textVersion;
    private TextView textDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_about, container, false);

        textDescription = (TextView) rootView.findViewById(R.id.set_about_description);
        textVersion = (TextView) rootView.findViewById(R.id.set_about_version);
        textDate = (TextView) rootView.findViewById(R.id.set_about_date);

        refreshView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the old view hierarchy go and turns refreshView into a
        // no-op until onCreateView runs again.
        textDescription = null;
        textVersion = null;
        textDate = null;
    }

    public void refreshView() {
        // This guard lets callers run refreshView at any time, for example after a sync, without
        // first checking the fragment's state.
        if (textDescription == null || getActivity() == null)
            return;

        BaseActivity activity = (BaseActivity) getActivity();
        // The user index is passed to the query as a string key.
        String[] db_data = activity.sql_table_function.Select_Device_Info(activity.helper, String.valueOf(cla_user.User_Index));

        textDescription.setText(db_data[1]);
        textVersion.setText(db_data[2]);
        textDate.setText(db_data[3]);
    }
}
