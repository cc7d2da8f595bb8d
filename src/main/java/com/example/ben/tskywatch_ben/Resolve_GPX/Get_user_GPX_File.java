/*
 * Parses a track file with the Android pull parser, collecting one gpx_file_info for each trkpt
 * that has lat, lon and a time child. Resolve_user_gpx finds the file through
 * Create_Gpx_file.getFile and walks the start and end tag events, holding the point being built.
 * It adds that point when its trkpt closes. Any failure is thrown into one catch that replaces all
 * results with a single broken marker.
 */
package com.example.ben.tskywatch_ben.Resolve_GPX;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.example.ben.tskywatch_ben.unity_class.Create_Gpx_file;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the track points of a GPX file kept by Create_Gpx_file.
 */
public class Get_user_GPX_File {

    /**
     * Every &lt;trkpt lat lon&gt;&lt;time&gt; in file order. No file gives an empty list; a file
     * that cannot be read or parsed (no element at all, a point without lat, lon or time, bad XML)
     * gives one entry with fileBroken set.
     */
    public ArrayList<gpx_file_info> Resolve_user_gpx(Context ctx, String user, String actType, String file) {
        ArrayList<gpx_file_info> points = new ArrayList<gpx_file_info>();

        File gpx = Create_Gpx_file.getFile(ctx, user, actType, file);
        if (!gpx.exists()) {
            return points;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(gpx);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            // Set by any start tag at all, so a file that reaches END_DOCUMENT without one, such
            // as an empty or text-only file, counts as broken.
            boolean hasElement = false;
            gpx_file_info point = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    hasElement = true;
                    if ("trkpt".equals(parser.getName())) {
                        String lat = parser.getAttributeValue(null, "lat");
                        String lon = parser.getAttributeValue(null, "lon");
                        if (lat == null || lon == null) {
                            throw new XmlPullParserException("trkpt without lat or lon");
                        }
                        point = new gpx_file_info();
                        // Double.parseDouble throws NumberFormatException on text like "abc", and
                        // the catch turns that into the broken marker.
                        point.setLat(Double.parseDouble(lat));
                        point.setLot(Double.parseDouble(lon));
                    } else if ("time".equals(parser.getName()) && point != null) {
                        // nextText moves the parser onto the closing time tag, so the following
                        // next() continues after it. Surrounding whitespace is removed.
                        point.settime(parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "trkpt".equals(parser.getName())) {
                    // A trkpt with no time child fails the whole file rather than being dropped.
                    if (point.gettime() == null) {
                        throw new XmlPullParserException("trkpt without time");
                    }
                    points.add(point);
                    // Cleared so that a later time element cannot overwrite the time of a point
                    // already added.
                    point = null;
                }
                event = parser.next();
            }

            if (!hasElement) {
                throw new XmlPullParserException("no element");
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e("Get_user_GPX_File", "broken gpx " + gpx.getPath() + ": " + e.getMessage());
            // Points gathered before the error are discarded, so the caller gets either every
            // point or one broken entry.
            points.clear();
            gpx_file_info broken = new gpx_file_info();
            broken.fileBroken = true;
            points.add(broken);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Get_user_GPX_File", "close " + e.getMessage());
                }
            }
        }

        return points;
    }
}
