package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ben.tskywatch_ben.Adapter.ListData.sync_watch_info;
import com.example.ben.tskywatch_ben.Adapter.SyncListAdapter.sync_bick_info_list;
import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.ArrayList;

/**
 * Two bike profiles through sync_bick_info_list: row 0 "Bike 1" header, rows 1..4 type, active,
 * weight, wheel (Select_User_bick slots 2..5); row 5 "Bike 2" header, rows 6..9 (slots 9..12).
 * A tap on a value row edits it and stores it with Updata_Bick_Info.
 */
public class CallawayBike extends SettingPage {

    private String[] fieldTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_bike, container, false);

        fieldTitles = new String[]{
                getString(R.string.set_bike_type),
                getString(R.string.set_bike_active),
                getString(R.string.set_bike_weight),
                getString(R.string.set_bike_wheel)};

        initList(rootView, R.id.set_bike_list);
        return rootView;
    }

    @Override
    protected void onRow(int position) {
        // rows 0 and 5 are the section headers
        if (position % 5 != 0)
            editValue(position / 5, position % 5 - 1);
    }

    @Override
    public void refreshView() {
        if (listView == null || getActivity() == null)
            return;

        BaseActivity activity = (BaseActivity) getActivity();
        String[] db_data = activity.sql_table_function.Select_User_bick(activity.helper, String.valueOf(cla_user.User_Index));

        ArrayList<sync_watch_info> titles = new ArrayList<sync_watch_info>();
        String[] values = new String[10];
        for (int bike = 0; bike < 2; bike++) {
            sync_watch_info header = new sync_watch_info();
            header.setUser_title(getString(bike == 0 ? R.string.set_bike_1 : R.string.set_bike_2));
            titles.add(header);
            values[bike * 5] = "";

            for (int field = 0; field < 4; field++) {
                sync_watch_info row = new sync_watch_info();
                row.setUser_title(fieldTitles[field]);
                titles.add(row);
                values[bike * 5 + 1 + field] = db_data[firstSlot(bike) + field];
            }
        }

        listView.setAdapter(new sync_bick_info_list(activity, titles, values));
    }

    /** Select_User_bick slot of the bike's type: 2 for the first row, 9 for the second */
    private static int firstSlot(int bike) {
        return bike == 0 ? 2 : 9;
    }

    /** field: 0 type, 1 active, 2 weight, 3 wheel */
    private void editValue(final int bike, final int field) {
        final BaseActivity activity = (BaseActivity) getActivity();
        String[] db_data = activity.sql_table_function.Select_User_bick(activity.helper, String.valueOf(cla_user.User_Index));

        // type and active are read back with Integer.parseInt, weight and wheel with Float.valueOf
        int kind = field < 2 ? SettingEditDialog.KIND_INT : SettingEditDialog.KIND_FLOAT;

        SettingEditDialog.show(activity, fieldTitles[field], null, db_data[firstSlot(bike) + field], kind, new SettingEditDialog.OnValue() {
            @Override
            public void onValue(String text) {
                String user = String.valueOf(cla_user.User_Index);
                String[] bick = activity.sql_table_function.Select_User_bick(activity.helper, user);
                int first = firstSlot(bike);
                bick[first + field] = text;

                // the row's own Bick_Num (slot 1 or 8) picks the row to update
                String bick_num = bick[first - 1] != null ? bick[first - 1] : String.valueOf(bike);
                activity.sql_table_function.Updata_Bick_Info(activity.helper, user, bick_num,
                        bick[first], bick[first + 1], bick[first + 2], bick[first + 3],
                        BaseActivity.uploadTime());

                modify = true;
                refreshView();
            }
        });
    }
}
