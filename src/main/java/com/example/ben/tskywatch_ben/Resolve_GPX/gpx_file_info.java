package com.example.ben.tskywatch_ben.Resolve_GPX;

/**
 * One track point of a GPX file: latitude, longitude and its time text as written in the file
 * (e.g. "2026-03-14T07:30:00Z"). fileBroken marks the single entry returned for a file that could
 * not be read.
 */
public class gpx_file_info {

    private double lat;
    private double lot;
    private String time;
    public boolean fileBroken = false;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLot() {
        return lot;
    }

    public void setLot(double lot) {
        this.lot = lot;
    }

    public String gettime() {
        return time;
    }

    public void settime(String time) {
        this.time = time;
    }
}
