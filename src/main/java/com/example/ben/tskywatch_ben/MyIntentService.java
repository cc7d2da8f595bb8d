/*
 * An IntentService that listens for call-state changes while it exists and only logs them.
 * onCreate sets isRunning and registers MyPhoneListener with the TelephonyManager. Every
 * onStartCommand starts a thread that logs about once a second while the flag holds. onDestroy
 * clears the flag and unregisters the listener, and onHandleIntent only writes a log line.
 */
package com.example.ben.tskywatch_ben;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyIntentService extends IntentService {
    private static final String TAG = "MyIntentService";
    private TelephonyManager tm;
    private MyPhoneListener myPhoneListener;
    /**
     * Volatile because onDestroy writes it on the main thread while the logging threads read it.
     */
    private volatile boolean isRunning = false;    //服务是否在执行的标志
    public MyIntentService() {
        super("MyIntentService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service onCreate");
        isRunning = true;
        tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneListener = new MyPhoneListener();
        tm.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");
        // Each start creates another thread; it ends once onDestroy clears isRunning.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每秒记录一次服务运行状态
                for (int i=0; isRunning && i<Integer.MAX_VALUE; i++) {
                    try{  Thread.sleep(1000); }catch(Exception e){}
                    if(isRunning)
                        Log.i(TAG, "Service running");
                }
            }
        }).start();
        // IntentService's own start queues the intent for onHandleIntent; its value is not sticky, so
        // no restart hands onHandleIntent a null intent.
        return super.onStartCommand(intent, flags, startId);  // onStartCommand将会在每次服务启动的时候被调用
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }
    @Override
    public void onDestroy() {
        // The flag is cleared first so the threads wind down, and the listener is unregistered
        // with the same object before its reference is dropped.
        isRunning = false;
        tm.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        myPhoneListener = null;
        super.onDestroy();
        Log.i(TAG, "Service onDestroy");
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.e(TAG,"onHandleIntent");
    }
    private class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 手机处于空闲状态
                        Log.i(TAG, "手机处于空闲状态");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 手机铃声响的状态
                        Log.i(TAG, "手机铃声响的状态 " + incomingNumber);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 手机处于通话状态
                        Log.i(TAG, "手机处于通话状态");
                        break;
                }
                // Any exception from logging or the superclass call is printed and swallowed, so
                // the callback never throws.
                super.onCallStateChanged(state, incomingNumber); // 结束
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
