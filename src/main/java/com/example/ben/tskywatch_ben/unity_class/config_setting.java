/*
 * Reads and writes string values by key in a named private SharedPreferences file; each call opens
 * the file again by name and keeps nothing between calls.
 */
package com.example.ben.tskywatch_ben.unity_class;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept in the app's SharedPreferences; file names the preferences file.
 */
public class config_setting {

    public String getConfig(Context context, String file, String key, String def) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    public void setConfig(Context context, String file, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // apply() saves to disk in the background, but a getConfig right after already sees the
        // new value.
        settings.edit().putString(key, value).apply();
    }
}
