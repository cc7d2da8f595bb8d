/*
 * Edits five user-profile values and writes the whole profile row back. refreshView reads
 * Select_User_Info for cla_user.User_Index and shows slots 1..5, with slot 1 turned into a male or
 * female label. onRow maps a row to its slot by adding one and opens SettingEditDialog with the
 * raw stored value. On OK it re-reads the row, replaces that slot and sets slot 6 to the upload
 * time, then stores the row with Updata_User_Info_Table. Gender gets an extra check that it is 0
 * or 1 before anything is stored.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

/**
 * User profile page: rows 0..4 show Select_User_Info slots 1..5 (gender, height, weight, birth
 * year, max heart rate). A tap edits the value and stores it with Updata_User_Info_Table; SyncPage
 * sends the settings to the watch on Back when getModify() is true.
 */
public class CallawayUser extends SettingPage {

    /**
     * The order fixes the rows: titles[i] labels slot i+1.
     */
    private String[] titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_user, container, false);

        titles = new String[]{
                getString(R.string.set_user_gender),
                getString(R.string.set_user_height),
                getString(R.string.set_user_weight),
                getString(R.string.set_user_birth_year),
                getString(R.string.set_user_max_hr)};

        initList(rootView, R.id.set_user_list);
        return rootView;
    }

    @Override
    public void refreshView() {
        if (listView == null || getActivity() == null)
            return;

        BaseActivity activity = (BaseActivity) getActivity();
        String[] db_data = activity.sql_table_function.Select_User_Info(activity.helper, String.valueOf(cla_user.User_Index));

        String[] values = new String[titles.length];
        // Only the display is translated; the stored value stays "0" or "1".
        values[0] = genderText(db_data[1]);
        for (int i = 1; i < titles.length; i++)
            values[i] = db_data[i + 1];

        listView.setAdapter(new SettingRowAdapter(activity, titles, values));
    }

    private String genderText(String gender) {
        if ("0".equals(gender))
            return getString(R.string.set_gender_male);
        if ("1".equals(gender))
            return getString(R.string.set_gender_female);
        // Any other value, including null, is shown exactly as stored.
        return gender;
    }

    @Override
    protected void onRow(int position) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // Row 0 is slot 1 (gender) and row 4 is slot 5.
        final int slot = position + 1;
        String[] db_data = activity.sql_table_function.Select_User_Info(activity.helper, String.valueOf(cla_user.User_Index));

        // height and weight are read back with Float.valueOf, the others with Integer.parseInt
        int kind = (slot == 2 || slot == 3) ? SettingEditDialog.KIND_FLOAT : SettingEditDialog.KIND_INT;
        // Only gender gets a hint message; the other rows pass null, so their dialog has no
        // message.
        String message = (slot == 1) ? getString(R.string.set_gender_hint) : null;

        SettingEditDialog.show(activity, titles[position], message, db_data[slot], kind, new SettingEditDialog.OnValue() {
            @Override
            public void onValue(String text) {
                if (slot == 1) {
                    // This cannot throw, because the dialog passes on only text that
                    // Integer.parseInt accepts for KIND_INT.
                    int gender = Integer.parseInt(text);
                    if (gender != 0 && gender != 1) {
                        Toast.makeText(activity, activity.getString(R.string.set_invalid_gender), Toast.LENGTH_SHORT).show();
                        // Returns without storing or setting modify, so an invalid gender such as
                        // 2 leaves the row unchanged.
                        return;
                    }
                    // Stores the parsed form, so input like "01" is saved as "1".
                    text = String.valueOf(gender);
                }

                String user = String.valueOf(cla_user.User_Index);
                String[] user_info = activity.sql_table_function.Select_User_Info(activity.helper, user);
                user_info[slot] = text;
                // Slot 6 holds the upload time and is refreshed on every edit.
                user_info[6] = BaseActivity.uploadTime();
                activity.sql_table_function.Updata_User_Info_Table(activity.helper, user, user_info);

                // Marks the page as changed for the hosting activity, then redraws it with the
                // stored value.
                modify = true;
                refreshView();
            }
        });
    }
}
