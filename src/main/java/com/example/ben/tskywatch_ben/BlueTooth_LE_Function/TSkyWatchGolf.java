package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import android.content.Context;
import android.util.Log;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Golf_Data_List;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Golf rounds: the watch's list of round files, the rounds themselves, and the phone's copies.
 * The phone keeps each round as the app file <filesDir>/golf/<golfName>: the round's 200-byte
 * record followed by the watch file name in ASCII (nothing after the record when it is unknown).
 */
public class TSkyWatchGolf {

    private static final String TAG = "TSkyWatchGolf";
    private static final String GOLF_FOLDER = "golf";
    static final int GOLF_LIST_SIZE = 18;
    private static final int GOLF_ROUND_SIZE = 200;

    public static class GOLF_DATE {
        public int year;
        public int month;
        public int day;
    }

    public static class GOLF_DATA {
        public GOLF_DATE golf_date = new GOLF_DATE();
        /** The phone's name of the round: "<course> <yyyy-MM-dd HH:mm>". */
        public String golfName = "";
        /** The round's file name on the watch; "" when unknown. */
        public String fileName = "";
    }

    private static String readAscii(char[] buf, int index, int len) {
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < len && buf[index + k] != 0; k++) {
            text.append(buf[index + k]);
        }
        return text.toString();
    }

    private static File golfFolder(Context ctx) {
        return new File(ctx.getFilesDir(), GOLF_FOLDER);
    }

    /*
     * Round record i starts at i * 200, little-endian:
     *   0   2  year, u16 (0 = empty slot -> null)
     *   2   1  month
     *   3   1  day
     *   4   1  hour
     *   5   1  minute
     *   6  32  course name, ASCII, NUL-padded
     *  38  18  strokes per hole, 1 byte each
     *  56..199 reserved
     */
    private GOLF_DATA load(char[] buf, int i) {
        int base = i * GOLF_ROUND_SIZE;
        int year = TSkyWatchActivities.ConvertTo16(buf, base) & 0xFFFF;
        if (year == 0) {
            return null;
        }
        GOLF_DATA golf = new GOLF_DATA();
        golf.golf_date.year = year;
        golf.golf_date.month = buf[base + 2];
        golf.golf_date.day = buf[base + 3];
        // a course name must not act as a folder separator in the file name
        String course = readAscii(buf, base + 6, 32).replace('/', '_');
        golf.golfName = String.format(Locale.US, "%s %04d-%02d-%02d %02d:%02d", course,
                year, golf.golf_date.month, golf.golf_date.day, (int) buf[base + 4], (int) buf[base + 5]);
        return golf;
    }

    /** Reloads Golf_Data_List.golf_data_arr_list from the rounds kept on the phone. */
    public void initFromPhone(Context ctx) {
        Golf_Data_List.golf_data_arr_list.clear();
        File[] files = golfFolder(ctx).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = fis.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            if (data.length < GOLF_ROUND_SIZE) {
                Log.e(TAG, "skip short golf file " + file.getName());
                continue;
            }
            char[] buf = TSkyWatchSettings.BytestoUnsigned(data);
            GOLF_DATA golf = load(buf, 0);
            if (golf == null) {
                continue;
            }
            golf.golfName = file.getName();
            golf.fileName = readAscii(buf, GOLF_ROUND_SIZE, buf.length - GOLF_ROUND_SIZE);
            Golf_Data_List.golf_data_arr_list.add(golf);
        }
    }

    /*
     * Golf list entry i starts at i * 18, little-endian:
     *   0   2  year, u16 (0 = empty slot, skipped)
     *   2   1  month
     *   3   1  day
     *   4  14  watch golf file name, ASCII, NUL-padded
     * A name not yet on the phone and not yet listed goes into Golf_Data_List.golf_filename_list.
     */
    public void loadFileNameFromWatch(char[] buf, int i) {
        int base = i * GOLF_LIST_SIZE;
        if ((TSkyWatchActivities.ConvertTo16(buf, base) & 0xFFFF) == 0) {
            return;
        }
        String name = readAscii(buf, base + 4, 14);
        if (name.isEmpty() || Golf_Data_List.golf_filename_list.contains(name)) {
            return;
        }
        for (GOLF_DATA golf : Golf_Data_List.golf_data_arr_list) {
            if (golf.fileName.equals(name)) {
                return;
            }
        }
        Golf_Data_List.golf_filename_list.add(name);
    }

    /** Keeps round i of a downloaded round file on the phone and in golf_data_arr_list. */
    public void loadFromWatch(char[] buf, int i, Context ctx, String watchFileName) {
        GOLF_DATA golf = load(buf, i);
        if (golf == null) {
            return;
        }
        golf.fileName = watchFileName == null ? "" : watchFileName;

        byte[] data = new byte[GOLF_ROUND_SIZE + golf.fileName.length()];
        int base = i * GOLF_ROUND_SIZE;
        for (int k = 0; k < GOLF_ROUND_SIZE; k++) {
            data[k] = (byte) buf[base + k];
        }
        for (int k = 0; k < golf.fileName.length(); k++) {
            data[GOLF_ROUND_SIZE + k] = (byte) golf.fileName.charAt(k);
        }

        File folder = golfFolder(ctx);
        folder.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(folder, golf.golfName))) {
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        removeFromList(golf.golfName);
        Golf_Data_List.golf_data_arr_list.add(golf);
    }

    /** Removes a round from the phone: its file and its list entry. */
    public void delGolfData(Context ctx, String golfName) {
        File file = new File(golfFolder(ctx), golfName);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "cannot delete " + file.getPath());
        }
        removeFromList(golfName);
    }

    private static void removeFromList(String golfName) {
        for (int j = Golf_Data_List.golf_data_arr_list.size() - 1; j >= 0; j--) {
            if (Golf_Data_List.golf_data_arr_list.get(j).golfName.equals(golfName)) {
                Golf_Data_List.golf_data_arr_list.remove(j);
            }
        }
    }
}
