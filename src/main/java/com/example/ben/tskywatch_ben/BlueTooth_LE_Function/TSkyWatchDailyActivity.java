package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Daily_Act_Data_List;

/**
 * Decodes the watch's daily activity file, one 16-byte record per hour.
 */
public class TSkyWatchDailyActivity {

    private static final int DAILY_ACTIVITY_SIZE = 16;

    public class TOD_SUB_ACTIVITY_T {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int steps;
        public float calories;
        public float distance;
    }

    /*
     * Hour record i starts at i * 16, little-endian:
     *   0  2  year, u16 (0 = empty slot -> null)
     *   2  1  month
     *   3  1  day
     *   4  1  hour 0..23
     *   5  1  reserved
     *   6  2  steps, u16
     *   8  4  calories, float
     *  12  4  distance in metres, float
     */
    public TOD_SUB_ACTIVITY_T load(char[] buf, int i) {
        int base = i * DAILY_ACTIVITY_SIZE;
        int year = TSkyWatchActivities.ConvertTo16(buf, base) & 0xFFFF;
        if (year == 0) {
            return null;
        }

        TOD_SUB_ACTIVITY_T act = new TOD_SUB_ACTIVITY_T();
        act.year = year;
        act.month = buf[base + 2];
        act.day = buf[base + 3];
        act.hour = buf[base + 4];
        act.steps = TSkyWatchActivities.ConvertTo16(buf, base + 6) & 0xFFFF;
        act.calories = TSkyWatchActivities.ConvertToFloat(buf, base + 8);
        act.distance = TSkyWatchActivities.ConvertToFloat(buf, base + 12);
        return act;
    }

    /** Adds the hour to Daily_Act_Data_List.daily_data_list; an empty slot adds nothing. */
    public void Update(TOD_SUB_ACTIVITY_T act) {
        if (act == null) {
            return;
        }
        Daily_Act_Data_List row = new Daily_Act_Data_List();
        row.set_act_time_y(String.valueOf(act.year));
        row.set_act_time_m(String.valueOf(act.month));
        row.set_act_time_d(String.valueOf(act.day));
        row.set_act_time_h(String.valueOf(act.hour));
        row.set_act_steps(String.valueOf(act.steps));
        row.set_act_calories(String.valueOf(act.calories));
        row.set_act_distance(String.valueOf(act.distance));
        Daily_Act_Data_List.daily_data_list.add(row);
    }
}
