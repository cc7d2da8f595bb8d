/*
 * Holds one device entry's name, mac, rssi, distance and proximity values, all kept as strings and
 * passed through plain getters and setters with no checks or conversion. Every field starts null
 * until its setter runs, so a reader may get null for any value that was never set.
 */
package com.example.ben.tskywatch_ben.Adapter.ListData;

public class BLE_Device_List {

    public String get_name() {
        return name_data;
    }

    String name_data;

    public String get_mac() {
        return mac_data;
    }

    String mac_data;

    public String get_rssi() {
        return rssi_data;
    }

    String rssi_data;

    public String get_distance() {
        return distance_data;
    }

    String distance_data;

    public String get_proximity() {
        return proximity_data;
    }

    String proximity_data;

    public void set_name(String device_name) {
        name_data = device_name;
    }

    public void set_mac(String device_mac) {
        mac_data = device_mac;
    }

    public void set_rssi(String device_rssi) {
        rssi_data = device_rssi;
    }

    public void set_distance(String device_distance) {
        distance_data = device_distance;
    }

    public void set_proximity(String device_proximity) {
        proximity_data = device_proximity;
    }

}
