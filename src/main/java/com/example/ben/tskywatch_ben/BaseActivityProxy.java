/*
 * Holds app-wide static state shared by activities, receivers and services: the contact list for
 * caller-name lookup, permission flags, the value from setFirewareVersion and references to
 * current activities. addCallListener registers one call-state listener per process. That listener
 * broadcasts CALL_PHONE_BEGIN with the number when the phone rings and CALL_PHONE_END for every
 * other state.
 */
package com.example.ben.tskywatch_ben;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class BaseActivityProxy {

	public static ArrayList<String> phoneContacts = new ArrayList<String>();
	public static boolean FLAG_KEEP_SCREEN_ON = false; // 界面常亮屏开启标志
	public static String syncGolfName = "";
	public static int Unit_Info = 1;
	private static int _FirewareVersion = 0;
	public static BaseActivity currentOPACT = null;
	public static MainActivity mainActivity = null;
	
	/**
	 * 当前用户的蓝牙权限
	 */
	public static boolean hasBluetoothPermission = false;
	/**
	 * 当前用户的读取电话号码权限
	 */
	public static boolean hasPhonePermission = false;
	
	
	/**
	 * Each contact line is split at '|': field 0 is the name, the rest are numbers. For
	 * "name|111|222" and str "222" the inner loop matches index 2 and returns "name". Field 0 is
	 * never compared, the first matching line wins, matching is exact, and an unmatched number
	 * comes back unchanged.
	 */
	public static String getCallerName(String str){
		int count = phoneContacts.size();
		for(int i=0; i<count; i++) {
			String line = phoneContacts.get(i);
			String[] tStr = line.split("\\|");
			int lastIndex = tStr.length-1;
			for(int j=lastIndex ; j>0;  j--) {
				if( tStr[j].compareTo(str) == 0 ) {
					return tStr[0];

				}
			}
				
		}
		
		return str;
	}
	
	/**
	 * 系统固件版本
	 * @param version
	 */
	public static void setFirewareVersion(String version) {
		// Slashes are removed before parsing, so "1/2/3" stores 123; null keeps the old value and
		// any other non-digit throws NumberFormatException.
		if (version != null)
			_FirewareVersion = Integer.parseInt(version.replace("/", ""));
	}
	
	/**
	 * 是否为新固件版本
	 * @return	始终为 true
	 */
	public static boolean isGolfNew(){
	    return true;
	}
	private static boolean isAddCall = false;
	private static Context appContext = null;
	public static void addCallListener(Context context){
		// Only the first call registers a listener; appContext is set before it because every
		// broadcast the listener sends goes through that context.
		if(!isAddCall){
			appContext = context;
			MyPhoneStateListener listener = new MyPhoneStateListener();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 获取电话管理器
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			isAddCall = true;
		}
	}
	
	public static class MyPhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Intent phoneIntent = null;
			switch(state){
	            case TelephonyManager.CALL_STATE_IDLE:// 手机电话空闲时 0
	            	Log.e("call_phone", "IDLE");
	            	 phoneIntent = new Intent("CALL_PHONE_END");
	            	 appContext.sendBroadcast(phoneIntent);
	                break;
	            case TelephonyManager.CALL_STATE_RINGING://手机电话响铃时 1
	            	Log.e("call_phone_num", incomingNumber);
	            	Log.e("call_phone", "RINGING");
	            	phoneIntent = new Intent();
	            	phoneIntent.setAction("CALL_PHONE_BEGIN");
	            	phoneIntent.setPackage(appContext.getPackageName());
	            	phoneIntent.putExtra("phoneNumber", incomingNumber);
	            	appContext.sendBroadcast(phoneIntent);
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK://手机电话拨打时 2
	            	Log.e("call_phone", "OFFHOOK");
	                phoneIntent = new Intent("CALL_PHONE_END");
	            	appContext.sendBroadcast(phoneIntent);
	            	break;
	            default:
	            	Log.e("call_phone", "OTHERS");
	            	phoneIntent = new Intent("CALL_PHONE_END");
	            	appContext.sendBroadcast(phoneIntent);
	                break;
	            }
		}
	}
	
}
