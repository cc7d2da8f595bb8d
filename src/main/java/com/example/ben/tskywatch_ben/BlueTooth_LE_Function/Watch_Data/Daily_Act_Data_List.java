/*
 * Carries one hour of daily activity as text. TSkyWatchDailyActivity.Update fills it from a
 * decoded 16-byte record and appends it to the static list.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import java.util.ArrayList;

/**
 * One hour of daily activity, every value as text. The static list holds the hours of the last
 * daily activity transfer.
 */
public class Daily_Act_Data_List {
    /**
     * Update appends one row per non-empty hour slot and adds none for a slot whose year is 0, so
     * a day can have fewer than 24 rows here.
     */
    public static ArrayList<Daily_Act_Data_List> daily_data_list = new ArrayList<Daily_Act_Data_List>();

    /**
     * The year is the unpadded decimal text of the record's unsigned 16-bit value.
     */
    String act_time_y;
    String act_time_m;
    String act_time_d;
    String act_time_h;
    String act_steps;
    /**
     * Calories and distance are float text from String.valueOf, so a whole value reads like
     * "12.0". Distance is in metres, as in the record layout.
     */
    String act_calories;
    String act_distance;

    public String get_act_time_y() {
        return act_time_y;
    }
    public void set_act_time_y(String act_time_y_data) {
        act_time_y = act_time_y_data;
    }

    /**
     * Month, day and hour are unpadded, so March is "3", not the "03" that Act_Data_List.saveToDB
     * writes.
     */
    public String get_act_time_m() {
        return act_time_m;
    }
    public void set_act_time_m(String act_time_m_data) {
        act_time_m = act_time_m_data;
    }

    public String get_act_time_d() {
        return act_time_d;
    }
    public void set_act_time_d(String act_time_d_data) {
        act_time_d = act_time_d_data;
    }

    public String get_act_time_h() {
        return act_time_h;
    }
    public void set_act_time_h(String act_time_h_data) {
        act_time_h = act_time_h_data;
    }

    public String get_act_steps() {
        return act_steps;
    }
    public void set_act_steps(String act_steps_data) {
        act_steps = act_steps_data;
    }

    public String get_act_calories() {
        return act_calories;
    }
    public void set_act_calories(String act_calories_data) {
        act_calories = act_calories_data;
    }

    public String get_act_distance() {
        return act_distance;
    }
    public void set_act_distance(String act_distance_data) {
        act_distance = act_distance_data;
    }
}
