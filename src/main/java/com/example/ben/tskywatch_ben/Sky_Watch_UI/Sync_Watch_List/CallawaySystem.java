/*
 * Lists twenty device settings and lets each one be edited and written back. refreshView reads
 * Select_Device_Setting for the current user and picks the values through ROW_SLOTS, so from row
 * 18 on the row index and the storage slot differ. onRow opens SettingEditDialog with the stored
 * value and a parse kind. On OK it re-reads the row, overwrites one slot, reshapes it with
 * toUpdateArray and stores it through updata_Device_Setting, passing the alarm pair separately. It
 * then sets modify to mark the page as changed.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

/**
 * System settings page: rows 0..17 show Select_Device_Setting slots 1..18, rows 18 and 19 the
 * alarm slots 20 and 21. A tap edits the value and stores it with updata_Device_Setting.
 */
public class CallawaySystem extends SettingPage {

    /** Select_Device_Setting slot shown by each row */
    private static final int[] ROW_SLOTS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21};

    /** updata_Device_Setting array index of Select_Device_Setting slots 0..18 (-1: not carried) */
    private static final int[] UPDATE_INDEX = {-1, 1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 14, 15, 16, 18, 19, 20, 22, 23};

    /**
     * The order must match ROW_SLOTS: titles[i] labels the value from slot ROW_SLOTS[i].
     */
    private String[] titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_system, container, false);

        titles = new String[]{
                getString(R.string.set_sys_time_format),
                getString(R.string.set_sys_daylight_saving),
                getString(R.string.set_sys_time_source),
                getString(R.string.set_sys_time_zone),
                getString(R.string.set_sys_unit),
                getString(R.string.set_sys_position),
                getString(R.string.set_sys_orientation),
                getString(R.string.set_sys_sound),
                getString(R.string.set_sys_light),
                getString(R.string.set_sys_vibration),
                getString(R.string.set_sys_run_format),
                getString(R.string.set_sys_swim_format),
                getString(R.string.set_sys_jog_format),
                getString(R.string.set_sys_backlight),
                getString(R.string.set_sys_gps),
                getString(R.string.set_sys_keylock),
                getString(R.string.set_sys_band_enable),
                getString(R.string.set_sys_step_target),
                getString(R.string.set_sys_alarm_enable),
                getString(R.string.set_sys_alarm_target)};

        initList(rootView, R.id.set_system_list);
        return rootView;
    }

    @Override
    public void refreshView() {
        if (listView == null || getActivity() == null)
            return;

        BaseActivity activity = (BaseActivity) getActivity();
        String[] db_data = activity.sql_table_function.Select_Device_Setting(activity.helper, String.valueOf(cla_user.User_Index));

        // For example, row 18 shows slot 20 and row 19 shows slot 21; slot 19 is never shown.
        String[] values = new String[ROW_SLOTS.length];
        for (int i = 0; i < ROW_SLOTS.length; i++)
            values[i] = db_data[ROW_SLOTS[i]];

        listView.setAdapter(new SettingRowAdapter(activity, titles, values));
    }

    @Override
    protected void onRow(int position) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // Position 18 maps to slot 20, the alarm enable value.
        final int slot = ROW_SLOTS[position];
        String[] db_data = activity.sql_table_function.Select_Device_Setting(activity.helper, String.valueOf(cla_user.User_Index));

        // step target (18) and alarm target (21) are read back with Long.valueOf, the rest as int
        int kind = (slot == 18 || slot == 21) ? SettingEditDialog.KIND_LONG : SettingEditDialog.KIND_INT;

        // The stored value is the starting text; onValue runs only after the dialog's parse check
        // passes.
        SettingEditDialog.show(activity, titles[position], null, db_data[slot], kind, new SettingEditDialog.OnValue() {
            @Override
            public void onValue(String text) {
                String user = String.valueOf(cla_user.User_Index);
                // Re-reading here, instead of reusing db_data, keeps whatever is now stored and
                // replaces only the edited slot.
                String[] setting = activity.sql_table_function.Select_Device_Setting(activity.helper, user);
                setting[slot] = text;

                // Slots 20 and 21 go as separate arguments because UPDATE_INDEX covers only slots
                // 0..18, so an alarm edit reaches the store only through them.
                activity.sql_table_function.updata_Device_Setting(activity.helper, user,
                        toUpdateArray(setting, BaseActivity.uploadTime()), setting[20], setting[21]);

                modify = true;
                refreshView();
            }
        });
    }

    /**
     * Select_Device_Setting's 22 slots to the 25-slot array updata_Device_Setting reads: slots
     * 1-4 -> 1-4, 5-7 -> 6-8, 8-10 -> 10-12, 11-13 -> 14-16, 14-16 -> 18-20, 17-18 -> 22-23,
     * upload time -> 24. Indices 0, 5, 9, 13, 17 and 21 stay unused; the alarm pair goes apart.
     */
    private static String[] toUpdateArray(String[] setting, String uploadTime) {
        // Indices with no mapped slot stay null.
        String[] arr = new String[25];
        // The loop starts at slot 1 because UPDATE_INDEX[0] is -1. For example, slot 5 lands at
        // index 6 and slot 18 at index 23.
        for (int slot = 1; slot < UPDATE_INDEX.length; slot++)
            arr[UPDATE_INDEX[slot]] = setting[slot];
        arr[24] = uploadTime;
        return arr;
    }
}
