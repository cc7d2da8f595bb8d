/*
 * Application subclass whose onCreate adds nothing to the superclass start-up.
 */
package com.example.ben.tskywatch_ben;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

    }

}
