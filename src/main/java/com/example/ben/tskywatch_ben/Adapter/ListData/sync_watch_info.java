/*
 * Carries one row's title string for the sync info list; it stays null until setUser_title is
 * called.
 */
package com.example.ben.tskywatch_ben.Adapter.ListData;

public class sync_watch_info {

    String user_title;

    public String getUser_title() {
        return user_title;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
    }
}
