package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Decodes the watch's activity list files (one 128-byte record per activity) and the little-endian
 * numbers every watch file uses. Buffers hold one unsigned byte (0..255) per char.
 */
public class TSkyWatchActivities {

    private static final int ACTIVITY_CACHE_SIZE = 128;

    /** Signed 16-bit little-endian: 0xFE, 0xFF gives -2. */
    public static int ConvertTo16(char[] buf, int index) {
        return (short) ((buf[index] & 0xFF) | ((buf[index + 1] & 0xFF) << 8));
    }

    /** Unsigned 32-bit little-endian. */
    public static long ConvertTo32(char[] buf, int index) {
        return ((long) (buf[index] & 0xFF))
                | ((long) (buf[index + 1] & 0xFF) << 8)
                | ((long) (buf[index + 2] & 0xFF) << 16)
                | ((long) (buf[index + 3] & 0xFF) << 24);
    }

    /** IEEE 754 single, little-endian. */
    public static float ConvertToFloat(char[] buf, int index) {
        return Float.intBitsToFloat((int) ConvertTo32(buf, index));
    }

    /** One activity; year..minute are local time (UTC start shifted by time_zone minutes). */
    public class ACTIVITY_CACHE_INFO {
        public String file_name;
        public int activity_type;
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int time_zone;
        public long total_time;
        public float distance;
        public float calories;
    }

    public class TSkyWatchActivityCache {

        /*
         * Activity record i starts at i * 128, little-endian:
         *   0  32  file_name, ASCII, NUL-padded (first byte 0 = empty slot -> null)
         *  32   1  activity type 0..4 (RUNNING, CYCLING, SWIMMING, JOGGING, TRIATHLON)
         *  33   1  reserved
         *  34   2  start year (UTC), u16
         *  36   1  month 1..12 (UTC)
         *  37   1  day (UTC)
         *  38   1  hour (UTC)
         *  39   1  minute (UTC)
         *  40   2  time_zone in minutes, signed 16-bit
         *  42   2  reserved
         *  44   4  total_time in seconds, u32
         *  48   4  distance in metres, float
         *  52   4  calories in kcal, float
         *  56..127 reserved
         */
        public ACTIVITY_CACHE_INFO load(char[] buf, int i) {
            int base = i * ACTIVITY_CACHE_SIZE;
            if (buf[base] == 0) {
                return null;
            }

            ACTIVITY_CACHE_INFO info = new ACTIVITY_CACHE_INFO();
            StringBuilder name = new StringBuilder();
            for (int k = 0; k < 32 && buf[base + k] != 0; k++) {
                name.append(buf[base + k]);
            }
            info.file_name = name.toString();
            info.activity_type = buf[base + 32];
            info.time_zone = ConvertTo16(buf, base + 40);
            info.total_time = ConvertTo32(buf, base + 44);
            info.distance = ConvertToFloat(buf, base + 48);
            info.calories = ConvertToFloat(buf, base + 52);

            // UTC start plus the zone offset gives the local date and time
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(ConvertTo16(buf, base + 34) & 0xFFFF, buf[base + 36] - 1, buf[base + 37],
                    buf[base + 38], buf[base + 39], 0);
            cal.add(Calendar.MINUTE, info.time_zone);
            info.year = cal.get(Calendar.YEAR);
            info.month = cal.get(Calendar.MONTH) + 1;
            info.day = cal.get(Calendar.DAY_OF_MONTH);
            info.hour = cal.get(Calendar.HOUR_OF_DAY);
            info.minute = cal.get(Calendar.MINUTE);
            return info;
        }
    }
}
