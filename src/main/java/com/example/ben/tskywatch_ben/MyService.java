/*
 * A started, sticky service that listens for call-state changes from creation until onDestroy. It
 * turns them into package-only "myservice.phone.call.incoming" broadcasts for MyReceiver:
 * phoneType CALL_PHONE_BEGIN with the number when ringing, CALL_PHONE_END when idle or off-hook. A
 * start with action STARTFOREGROUND_ACTION also moves it to the foreground with a notification
 * that opens MainActivity.
 */
package com.example.ben.tskywatch_ben;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyService extends Service {
    private static final String TAG = "MyService";
    private TelephonyManager tm;
    private MyPhoneListener myPhoneListener;
    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
        // Set here, before onStartCommand can run, because each thread started there loops only
        // while the flag is true.
        isRunning = true;
        tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneListener = new MyPhoneListener();
        tm.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent, so the foreground branch runs only for an
        // explicit start with this action.
        if (intent != null && "STARTFOREGROUND_ACTION".equals(intent.getAction())) {
            Log.i(TAG, "Service start FOREGROUND_ACTION");
            String NOTIFICATION_CHANNEL_ID = "com.tsky.sports";

            NotificationCompat.Builder builder;
            // From Android O a notification needs a channel; creating it again with the same id on
            // a later start does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "My Background Service";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                builder = new NotificationCompat.Builder(getApplicationContext(), chan.getId());
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setAction("ACTION.MAIN_ACTION");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
            // Notification id 101 carries only a title; tapping it opens MainActivity with action
            // ACTION.MAIN_ACTION.
            startForeground(101, builder.setContentTitle("ALLSPORT").setContentIntent(pendingIntent).build());
        }
        // Every start adds another thread that sleeps in one-second steps until onDestroy clears
        // isRunning.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRunning) {
                    try{  Thread.sleep(1000); }catch(Exception e){}
                    if(isRunning) {}
                }
            }
        }).start();
        // START_STICKY has the system recreate the service after it is killed, running onCreate
        // again and then onStartCommand with a null intent.
        return START_STICKY;  // onStartCommand将会在每次服务启动的时候被调用
    }

    private volatile boolean isRunning = false;    //服务是否在执行的标志

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }
    @Override
    public void onDestroy() {
        // Stops the threads and unregisters the listener before dropping it, so no more call
        // broadcasts are sent.
        isRunning = false;
        tm.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        myPhoneListener = null;
        Log.i(TAG, "Service onDestroy");
    }
    private class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Intent phoneIntent = null;
            try {
                // Only the three known states send a broadcast; any other state value sends
                // nothing.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 手机处于空闲状态  挂机
                        Log.i(TAG, "手机处于空闲状态");
                        // Every broadcast is limited to this package, as the manifest's MyReceiver gets
                        // no implicit one. Only the ringing broadcast carries the number.
                        phoneIntent = new Intent();
                        phoneIntent.setAction("myservice.phone.call.incoming");
                        phoneIntent.setPackage(getPackageName());
                        phoneIntent.putExtra("phoneType", "CALL_PHONE_END");
                        sendBroadcast(phoneIntent);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 手机铃声响的状态
                        Log.i(TAG, "手机铃声响的状态 " + incomingNumber);
                        phoneIntent = new Intent();
                        phoneIntent.setAction("myservice.phone.call.incoming");
                        phoneIntent.setPackage(getPackageName());
                        phoneIntent.putExtra("phoneType", "CALL_PHONE_BEGIN");
                        phoneIntent.putExtra("phoneNumber", incomingNumber);
                        sendBroadcast(phoneIntent);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 手机处于通话状态 通话
                        Log.i(TAG, "手机处于通话状态");
                        phoneIntent = new Intent();
                        phoneIntent.setAction("myservice.phone.call.incoming");
                        phoneIntent.setPackage(getPackageName());
                        phoneIntent.putExtra("phoneType", "CALL_PHONE_END");
                        sendBroadcast(phoneIntent);
                        break;
                }
                // Exceptions from building or sending a broadcast are printed and swallowed, so
                // the callback never throws.
                super.onCallStateChanged(state, incomingNumber); // 结束
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
