/*
 * Holds one Bluetooth LE device's details in static String fields, so every caller sees the same
 * values; each starts empty.
 */
package com.example.ben.tskywatch_ben.unity_class;

public class cla_BLE_Device {
    //----------------------------------------------------------BLE 類別---------------------------------------
    public static String BLE_Device_Name = "";//藍芽裝置名字
    public static String BLE_Device_Mac_Address = "";//藍芽裝置mac位址
    public static String BLE_Device_SSI = "";//藍芽裝置SSI
    public static String BLE_Device_Distance = "";//藍芽距離
    public static String BLE_Device_Proximity = "";//NEAR(距離短)~~UNKNOWN(未知)
}
