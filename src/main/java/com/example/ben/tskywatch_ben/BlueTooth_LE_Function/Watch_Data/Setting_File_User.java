/*
 * Holds one user profile: gender as a char, height and weight as floats, and birth year and
 * maximum heart rate as ints. Setters and getters copy each value in and out without validation or
 * derived values, and every numeric field stays zero until it is set.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import java.util.ArrayList;

public class Setting_File_User {
    /**
     * Static list shared process-wide; ArrayList has no synchronization, so concurrent access
     * needs outside locking.
     */
    public static ArrayList<Setting_File_User> setting_file_user_list = new ArrayList<Setting_File_User>();

    char user_gender;
    float user_height;
    float user_weight;
    int user_birth_year;
    int user_max_hr;

    public char getUser_gender() {
        return user_gender;
    }

    public float getUser_height() {
        return user_height;
    }

    public float getUser_weight() {
        return user_weight;
    }

    public int getUser_birth_year() {
        return user_birth_year;
    }
    public int getUser_max_hr() {
        return user_max_hr;
    }

    public void setUser_gender(char gender_data){
        user_gender = gender_data;
    }
    public void setUser_height(float height_data){
        user_height = height_data;
    }
    public void setUser_weight(float weight_data){
        user_weight = weight_data;
    }
    public void setUser_birth_year(int birth_year_data){
        user_birth_year = birth_year_data;
    }
    public void setUser_max_hr(int user_max_hr_data){
        user_max_hr = user_max_hr_data;
    }
}
