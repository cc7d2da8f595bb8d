/*
 * Bridges the system's notification listener to the app. The system binds the service and calls
 * its callbacks. Each posted notification becomes a broadcast carrying its title, text and
 * package. The connection state is kept in a static flag, readable through isConnected without a
 * service instance, and is announced in a local broadcast on every change.
 */
package com.example.ben.tskywatch_ben.System_Listener;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands each posted notification to MainActivity as a NOTIFICATION_CHANGE_EXAMPLE broadcast, and
 * tells it through NOTIFICATION_STATE when the listener connects or disconnects.
 */
public class MyNotificationListenerService extends NotificationListenerService {

    /**
     * Static, so it outlives the service instance; it reads false in a new process until the
     * system calls onListenerConnected.
     */
    private static boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    /** Asks the system to bind the listener again. */
    public static void Rebind(Context context) {
        ComponentName component = new ComponentName(context, MyNotificationListenerService.class);
        // requestRebind exists only from API 24 (N). Older systems are made to rebind by disabling
        // and then enabling the component, which leaves it enabled; DONT_KILL_APP keeps the app's
        // process running meanwhile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(component);
        } else {
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onListenerConnected() {
        connected = true;
        sendState();
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
        sendState();
    }

    private void sendState() {
        // Goes through LocalBroadcastManager, so only receivers registered with this process's
        // local manager get it, while posted notifications below use the system-wide
        // sendBroadcast.
        Intent intent = new Intent("simple.tsky.com.NOTIFICATION_STATE");
        intent.putExtra("connected", connected);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        CharSequence from = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence content = extras.getCharSequence(Notification.EXTRA_TEXT);

        Intent intent = new Intent("simple.tsky.com.NOTIFICATION_CHANGE_EXAMPLE");
        intent.putExtra("type", "POST");
        // Title and text may be missing from the extras; an empty string is sent then, so
        // receivers never read a null from or content.
        intent.putExtra("from", from == null ? "" : from.toString());
        intent.putExtra("content", content == null ? "" : content.toString());
        intent.putExtra("package", sbn.getPackageName());
        sendBroadcast(intent);
    }
}
