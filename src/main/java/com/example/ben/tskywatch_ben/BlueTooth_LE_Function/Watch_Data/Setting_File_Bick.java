/*
 * Plain holder for one bike profile: two char flags and two floats, set and read through accessors
 * and kept in a shared static list.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import java.util.ArrayList;

/**
 * One bike profile of the watch's settings. The static list holds the two profiles of the last
 * settings file read.
 */
public class Setting_File_Bick {
    /**
     * The list is static and shared by every caller, and nothing in this class limits it to two
     * entries or clears it.
     */
    public static ArrayList<Setting_File_Bick> setting_file_bick_list = new ArrayList<Setting_File_Bick>();

    char bick_type;
    char bick_active;
    float bick_weight;
    float bick_wheel;

    public char get_bick_type() {
        return bick_type;
    }
    public char get_bick_active() {
        return bick_active;
    }
    public float get_bick_weight() {
        return bick_weight;
    }
    public float get_bick_wheel() {
        return bick_wheel;
    }

    public void set_bick_type(char bick_type_data) {
        bick_type = bick_type_data;
    }
    public void set_bick_active(char bick_active_data) {
        bick_active = bick_active_data;
    }
    public void set_bick_weight(float bick_weight_data) {
        bick_weight = bick_weight_data;
    }
    public void set_bick_wheel(float bick_wheel_data) {
        bick_wheel = bick_wheel_data;
    }
}
