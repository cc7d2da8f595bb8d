/*
 * Handles MyService's call broadcasts: drops ringing events without a number and swaps the number
 * for a contact name through BaseActivityProxy.getCallerName. It then either calls BaseActivity
 * directly when the app is not in the foreground or rebroadcasts the event inside the package.
 */
package com.example.ben.tskywatch_ben;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    /**
     * Only a running process named exactly like the package and marked IMPORTANCE_FOREGROUND
     * counts; a null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > processes = am.getRunningAppProcesses();
        if(processes != null)
        {
            String packageName = context.getPackageName();
            for(ActivityManager.RunningAppProcessInfo process : processes)
            {
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    if(process.processName.equals(packageName))
                        return true;
                }
            }
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("myservice.phone.call.incoming")) {
            String phoneType = intent.getStringExtra("phoneType");
            String phoneNumber = intent.getStringExtra("phoneNumber");
            // End events from MyService carry no phoneNumber; only a ringing call without one stops here.
            if(phoneNumber==null) phoneNumber = "";
            if(phoneNumber.isEmpty() && phoneType.compareTo("CALL_PHONE_BEGIN")==0)
                return;
            Log.e(TAG, phoneType+" "+phoneNumber);
            phoneNumber = BaseActivityProxy.getCallerName(phoneNumber);
            Log.e(TAG, phoneType+" name is"+phoneNumber);
            // In the background the receiver acts itself: a ringing call goes to
            // BaseActivity.INF_Watch with the resolved name, any other type to
            // BaseActivity.BlueService_Close.
            if(isAppOnForeground(context)==false) {
                if(phoneType.compareTo("CALL_PHONE_BEGIN")==0) {
                    BaseActivity.INF_Watch("", phoneNumber);
                }else{
                    BaseActivity.BlueService_Close();
                }
            }else {
                // In the foreground the event is passed on inside the package with phoneType as
                // the action. These are the same CALL_PHONE_BEGIN or CALL_PHONE_END actions
                // BaseActivityProxy's listener sends, with the name in place of the number.
                Intent phoneIntent = new Intent();
                phoneIntent.setAction(phoneType);
                phoneIntent.setPackage(context.getPackageName());
                phoneIntent.putExtra("phoneNumber", phoneNumber);
                context.sendBroadcast(phoneIntent);
            }
        }
    }
}
