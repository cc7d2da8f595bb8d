/*
 * Pairs a title string with an int image icon value for one settings row; both are stored and
 * returned as given, with no validation.
 */
package com.example.ben.tskywatch_ben.Adapter.ListData;

public class Setting_List {

    String title;
    public void set_title(String title_data){
        title = title_data;
    }

    int image_icon;
    public void set_image_icon(int image_data){
        image_icon = image_data;
    }

    public String get_title(){
        return title;
    }

    public int get_image_icon(){
        return image_icon;
    }

}
