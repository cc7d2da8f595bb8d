package com.example.ben.tskywatch_ben.unity_class;

/**
 * One row of user_table: the user's name, the watch's mac address and the row id.
 */
public class User_Table {
    String User_Name;
    String User_Address;
    int User_Index;

    public String get_User_Name() {
        return User_Name;
    }
    public void set_User_Name(String user_name_data) {
        User_Name = user_name_data;
    }

    public String get_User_Address() {
        return User_Address;
    }
    public void set_User_Address(String user_address_data) {
        User_Address = user_address_data;
    }

    public int get_User_Index() {
        return User_Index;
    }
    public void set_User_Index(int user_index_data) {
        User_Index = user_index_data;
    }
}
