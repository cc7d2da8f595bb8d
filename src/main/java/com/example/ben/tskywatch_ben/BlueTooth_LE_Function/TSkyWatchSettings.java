/*
 * Converts the watch's settings between a flat char array of tagged records and typed Java
 * objects, and mirrors loaded values into the Setting_File_* holders. Each record is [field
 * id][payload length][payload]; the chars GetBuffer writes each carry one byte value 0–255, and
 * multi-byte numbers are little-endian. loadfromData walks incoming records, passes each payload
 * to the matching nested load method, stores the result in an m_setting_* field and appends that
 * area's Update text. GetBuffer does the reverse, concatenating every m_setting_* record in a
 * fixed order into one array that loadfromData can read back. The load methods write into the
 * shared system_list object, which the calorie-target load then publishes to setting_file_system's
 * list.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

import android.util.Log;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_Bick;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_System;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_User;

import java.io.CharArrayWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TSkyWatchSettings {
    /**
     * Payload sizes in chars, not counting the two-char header. Most are both written as the
     * length char of their record header and used by the matching load to size its copy, so
     * changing one changes the format in both directions. TimeAlarmSettingMomorySize,
     * TSkyWatchActivityTimeSize and BikeProfilesMomorySingleSize instead size sub-blocks inside a
     * record.
     */
    final byte UserProfileMomorySize = 16;
    final  byte BikeProfilesMomorySingleSize = 12;
    /**
     * Two bike slots of BikeProfilesMomorySingleSize each: 2 × 12 = 24.
     */
    final  byte BikeProfilesMomorySize = 24;
    final  byte TimeAlarmSettingMomorySize = 8;
    final byte TSkyWatchActivityTimeSize = 12;
    /**
     * 28 = 4 chars (format, daylight saving, mode, pad) + 4 for the time-zone slot + 8 for the
     * alarm block + 12 for the default time.
     */
    final byte TimeSettingMomorySize = 28;
    final  byte BacklightSettingMomorySize = 4;
    final byte DisplaySettingMomorySize = 3;
    final  byte SoundsSettingMomorySize = 3;
    final  byte GPSSettingMomorySize = 1;
    final  byte FormatSettingMomorySize = 3;
    final  byte KeyLockSettingMomorySize = 3;
    /**
     * 12 = enable plus 3 pad chars, then two 4-char little-endian counts; the distance and calorie
     * targets share this layout.
     */
    final byte SmartBandSettingMemorySize = 12;
    final  byte TargetStepSettingMemorySize = 1;
    final byte TargetDistanceSettingMemorySize = 12;
    final byte TargetCaloriesSettingMemorySize = 12;

    /**
     * Holder whose list receives system_list once a calorie-target record has been loaded.
     */
    Setting_File_System setting_file_system = new Setting_File_System();
    /**
     * Single object that the nested load methods, and SOUNDS.Update, keep writing into. The same
     * instance is added to the published list, so that entry sees later writes too.
     */
    Setting_File_System system_list = new Setting_File_System();

    /**TSkyWatch Setting class**/
    public TSkyWatchSettingField mTSkyWatchSettingField = new TSkyWatchSettingField();
    /**
     * Enclosing instance for every inner-class object created below. Field initializers run in
     * textual order, so this field must stay above the ones that call mTSkyWatchSystemSetting.new.
     */
    public TSkyWatchSystemSetting mTSkyWatchSystemSetting = new TSkyWatchSystemSetting();

    //Time struct
    public TSkyWatchSystemSetting.TIME m_time = mTSkyWatchSystemSetting.new TIME();
    /**
     * Starts zeroed with a null default_time, which its GetBuffer fills with a zeroed UTC_TIME_T;
     * loadfromData replaces the object when a Time record arrives.
     */
    public TSkyWatchSystemSetting.TIME.SETTING_TIME_T m_setting_time = m_time.new SETTING_TIME_T();

    //Backlight struct
    public TSkyWatchSystemSetting.BACKLIGHT m_backlight = mTSkyWatchSystemSetting.new BACKLIGHT();
    public TSkyWatchSystemSetting.BACKLIGHT.SETTING_BACKLIGHT_T m_setting_backlight = m_backlight.new SETTING_BACKLIGHT_T();

    //Display struct
    public TSkyWatchSystemSetting.DISPLAY m_display = mTSkyWatchSystemSetting.new DISPLAY();
    public TSkyWatchSystemSetting.DISPLAY.SETTING_DISPLAY_T m_setting_display = m_display.new SETTING_DISPLAY_T();

    //Sounds struct
    public TSkyWatchSystemSetting.SOUNDS m_sounds = mTSkyWatchSystemSetting.new SOUNDS();
    public TSkyWatchSystemSetting.SOUNDS.SETTING_SOUNDS_T m_setting_sounds = m_sounds.new SETTING_SOUNDS_T();

    //GPS struct
    public TSkyWatchSystemSetting.GPS m_gps = mTSkyWatchSystemSetting.new GPS();
    public TSkyWatchSystemSetting.GPS.SETTING_GPS_T m_setting_gps = m_gps.new SETTING_GPS_T();

    //Format struct
    public TSkyWatchSystemSetting.FORMAT m_format = mTSkyWatchSystemSetting.new FORMAT();
    public TSkyWatchSystemSetting.FORMAT.SETTING_FORMAT_T m_setting_format = m_format.new SETTING_FORMAT_T();


    //User Profile struct
    public TSkyWatchSystemSetting.PROFILE_USER m_profile_user = mTSkyWatchSystemSetting.new PROFILE_USER();
    public TSkyWatchSystemSetting.PROFILE_USER.SETTING_PROFILE_USER_T m_setting_profile_user = m_profile_user.new SETTING_PROFILE_USER_T();

    //Bike Profile struct
    public TSkyWatchSystemSetting.PROFILE_BIKE m_profile_bike = mTSkyWatchSystemSetting.new PROFILE_BIKE();
    /**
     * Both slots start null. Until a BikeProfile record is loaded, GetBuffer's copy of them fails
     * inside its try and leaves that payload as zeros.
     */
    public TSkyWatchSystemSetting.PROFILE_BIKE.SETTING_PROFILE_BIKE_T[] m_setting_profile_bike = new TSkyWatchSystemSetting.PROFILE_BIKE.SETTING_PROFILE_BIKE_T[2];

    //Keylock struct
    public TSkyWatchSystemSetting.KEYLOCK m_keylock = mTSkyWatchSystemSetting.new KEYLOCK();
    public TSkyWatchSystemSetting.KEYLOCK.SETTING_KEYLOCK_T m_setting_keylock = m_keylock.new SETTING_KEYLOCK_T();


    //Smart Band struct
    public TSkyWatchSystemSetting.SMART_BAND m_smart_band = mTSkyWatchSystemSetting.new SMART_BAND();
    public TSkyWatchSystemSetting.SMART_BAND.SETTING_SMART_BAND_T m_setting_smart_band = m_smart_band.new SETTING_SMART_BAND_T();

    //Target Step struct
    public TSkyWatchSystemSetting.TARGET_STEPS m_target_step = mTSkyWatchSystemSetting.new TARGET_STEPS();
    public TSkyWatchSystemSetting.TARGET_STEPS.SETTING_TARGET_STEP_T m_setting_target_step = m_target_step.new SETTING_TARGET_STEP_T();

    //Target Distance struct
    public TSkyWatchSystemSetting.TARGET_DISTANCE m_target_dist = mTSkyWatchSystemSetting.new TARGET_DISTANCE();
    public TSkyWatchSystemSetting.TARGET_DISTANCE.SETTING_TARGET_DISTANCE_T m_setting_target_dist = m_target_dist.new SETTING_TARGET_DISTANCE_T();

    //Target Calories struct
    public TSkyWatchSystemSetting.TARGET_CALORIES m_target_cal = mTSkyWatchSystemSetting.new TARGET_CALORIES();
    public TSkyWatchSystemSetting.TARGET_CALORIES.SETTING_TARGET_CALORIES_T m_setting_target_cal = m_target_cal.new SETTING_TARGET_CALORIES_T();

    /**
     * Widens each signed byte to a char holding its unsigned value, so it can go into the
     * char-based record buffers. Byte -1 (0xFF) becomes char 255; byte 0x7F stays 127.
     */
    public static char[]  BytestoUnsigned(byte[] b ) {
        char[] temp = new char[b.length];
        for (int i = 0 ; i < b.length; i++) {
            // The mask drops sign extension; a plain cast of byte -1 would give char 0xFFFF.
            temp[i] = (char)( ( b[i] & 0xFF ));
            }
        return temp;
    }

    /**
     * Walks a run of records, each laid out as [field id][payload length][payload], and returns a
     * text dump of every record it understood. The lengths must add up so the walk lands exactly
     * on len. The loop ends only when remain reaches zero or a None id is read. A later record
     * with the same id replaces the earlier one in its m_setting_* field.
     */
    public String loadfromData(char[] data, int len) {
        // index points at the current record header and remain counts the chars still to walk;
        // both move by the same step each pass.
        int index = 0;
        int remain = len;
        String text = new String();

        while (remain!=0) {
            // Reading the header needs two chars from index, so LoadField throws if data ends
            // before a full header.
            TSkyWatchSettingField_Check mTSkyWatchSettingField_Check = LoadField(data, index);

            // A zero id stops the walk early, so trailing zero chars after the last record end the
            // loop without reaching remain == 0.
            if (mTSkyWatchSettingField_Check.Field == TSkyWatchSettingField.None)
                break;

            switch (mTSkyWatchSettingField_Check.Field) {
                // Each load receives index + 2, the first payload char past the header. It copies
                // its own fixed size from there, whatever the header length says.
                case TSkyWatchSettingField.Time:
                    m_setting_time = m_time.load(data, index + 2);
                    text += m_time.Update(m_setting_time);
                    break;

                case TSkyWatchSettingField.Backlight:
                    m_setting_backlight = m_backlight.load(data, index + 2);
                    text += m_backlight.Update(m_setting_backlight);
                    break;

                case TSkyWatchSettingField.Display:
                    m_setting_display = m_display.load(data, index + 2);
                    text += m_display.Update(m_setting_display);
                    break;

                case TSkyWatchSettingField.Sounds:
                    m_setting_sounds = m_sounds.load(data, index + 2);
                    text += m_sounds.Update(m_setting_sounds);
                    break;

                case TSkyWatchSettingField.GPS:
                    m_setting_gps = m_gps.load(data, index + 2);
                    text += m_gps.Update(m_setting_gps);
                    break;

                case TSkyWatchSettingField.Format:
                    m_setting_format = m_format.load(data, index + 2);
                    text += m_format.Update(m_setting_format);
                    break;

                case TSkyWatchSettingField.UserProfile:
                    m_setting_profile_user = m_profile_user.load(data, index + 2);
                    text += m_profile_user.Update(m_setting_profile_user);
                    break;

                case TSkyWatchSettingField.BikeProfile:
                    // Two fresh slots are placed in the array before load runs. load then returns
                    // its own two-element array, which becomes the field.
                    m_setting_profile_bike[0] = AllocateProfileBike();
                    m_setting_profile_bike[1] = AllocateProfileBike();
                    m_setting_profile_bike = m_profile_bike.load(data, index + 2);
                    // One Update per slot, so a bike record adds two blocks of text.
                    text += m_profile_bike.Update(m_setting_profile_bike[0]);
                    text += m_profile_bike.Update(m_setting_profile_bike[1]);
                    break;

                case TSkyWatchSettingField.KeyLock:
                    m_setting_keylock = m_keylock.load(data, index + 2);
                    text += m_keylock.Update(m_setting_keylock);
                    break;

                case TSkyWatchSettingField.SMART_BAND:
                    m_setting_smart_band = m_smart_band.load(data, index + 2);
                    text += m_smart_band.Update(m_setting_smart_band);
                    break;

                case TSkyWatchSettingField.TARGET_STEP:
                    m_setting_target_step = m_target_step.load(data, index + 2);
                    text += m_target_step.Update(m_setting_target_step);
                    break;

                case TSkyWatchSettingField.TARGET_DISTANCE:
                    m_setting_target_dist = m_target_dist.load(data, index + 2);
                    text += m_target_dist.Update(m_setting_target_dist);
                    break;

                case TSkyWatchSettingField.TARGET_CALORIES:
                    m_setting_target_cal = m_target_cal.load(data, index + 2);
                    text += m_target_cal.Update(m_setting_target_cal);
                    break;

                // Ids with no case, such as 0x01 or 0x05, are skipped by their header length
                // without touching any field.
                default:
                    break;
            }
            // Step past header and payload. A Time record at 0 with length 28 puts the next header
            // at 30 and lowers remain by 30.
            remain -= mTSkyWatchSettingField_Check.length + 2;
            index += mTSkyWatchSettingField_Check.length + 2;
        }

        return text;
    }

    /**
     * Builds a throwaway TSkyWatchSystemSetting and PROFILE_BIKE because a non-static inner class
     * needs an enclosing instance. The returned slot has all fields zero.
     */
    public TSkyWatchSystemSetting. PROFILE_BIKE. SETTING_PROFILE_BIKE_T AllocateProfileBike() {
        TSkyWatchSystemSetting TSWSS = new TSkyWatchSystemSetting();
        TSkyWatchSystemSetting. PROFILE_BIKE PROFILE_BIKE =TSWSS. new PROFILE_BIKE();
        return PROFILE_BIKE. new SETTING_PROFILE_BIKE_T();
    }

    /**
     * Emits the records in this order: Time, Backlight, Display, Sounds, GPS, Format, UserProfile,
     * BikeProfile, KeyLock, SMART_BAND, TARGET_STEP, TARGET_DISTANCE, TARGET_CALORIES. Each part
     * already carries its header, so the pieces are simply appended. The sizes sum to
     * 30+6+5+5+3+5+18+26+5+14+3+14+14 = 148 chars.
     */
    public  char[] GetBuffer() {
        CharArrayWriter writer  = new CharArrayWriter();
        //time
        char[] time = m_setting_time.GetBuffer();
        writer.write(time, 0, time.length);
        //backlight
        char[] backlight = m_setting_backlight.GetBuffer();
        writer.write(backlight, 0, backlight.length);
        //display
        char[] display = m_setting_display.GetBuffer();
        writer.write(display, 0, display.length);
        //sound
        char[] sound = m_setting_sounds.GetBuffer();
        writer.write(sound, 0, sound.length);
        //gps
        char[] gps = m_setting_gps.GetBuffer();
        writer.write(gps, 0, gps.length);
        //format
        char[] format = m_setting_format.GetBuffer();
        writer.write(format, 0,  format.length);
        //user profile
        char[] profileUser = m_setting_profile_user.GetBuffer();
        writer.write(profileUser, 0, profileUser.length);
        //bick profile
        char[] profileBike = m_profile_bike.GetBuffer(m_setting_profile_bike);
        writer.write(profileBike, 0, profileBike.length);
        //key lock
        char[] keyLock = m_setting_keylock.GetBuffer();
        writer.write(keyLock, 0, keyLock.length);
        //smart band
        char[] smartBand = m_setting_smart_band.GetBuffer();
        writer.write(smartBand, 0, smartBand.length);
        //target step
        char[] targetStep = m_setting_target_step.GetBuffer();
        writer.write(targetStep, 0, targetStep.length);
        //target distance
        char[] targetDist = m_setting_target_dist.GetBuffer();
        writer.write(targetDist, 0, targetDist.length);
        //target calories
        char[] targetCal = m_setting_target_cal.GetBuffer();
        writer.write(targetCal, 0, targetCal.length);
        // Logs at info level under the tag "tag" each time a buffer is built.
        Log.i( "tag","GetBuffer");

        // The result can be fed back to loadfromData with len 148, because each header length
        // matches the payload its GetBuffer writes.
        return writer.toCharArray();
    }

    /**
     * Reads only the two header chars at index; the payload is left for the caller's load method.
     * The length is taken as the whole char value, 0–65535.
     */
    public TSkyWatchSettingField_Check   LoadField(char[] data, int index) {
        char[] buf = new char[2];
        System.arraycopy(data, index, buf, 0, 2);

        TSkyWatchSettingField_Check mTSkyWatchSettingField_Check = new TSkyWatchSettingField_Check();

        mTSkyWatchSettingField_Check.Field = buf[0];
        mTSkyWatchSettingField_Check.length = buf[1];

        return mTSkyWatchSettingField_Check;
    }

    /**
     * Header pair returned by LoadField: the record id and its payload length in chars, excluding
     * the two header chars.
     */
    class TSkyWatchSettingField_Check {
        char Field;
        char length;
    }

    /**
     * Record ids as they appear in the first header char. Each GetBuffer writes its own id, and
     * loadfromData switches on them.
     */
    class TSkyWatchSettingField {
        public final static char None = 0x00;
        public final static char  Time = 0x02;
        public final static char  Backlight = 0x03;
        public final static char  Display = 0x04;
        public final static char  Sounds = 0x06;
        public final static char  GPS = 0x07;
        public final static char  Format = 0x08;
        public final static char  UserProfile = 0x09;
        public final static char  BikeProfile = 0x0A;
        public final static char  KeyLock = 0x12;
        public final static char  SMART_BAND = 0x17;
        public final static char  TARGET_STEP = 0x18;
        public final static char  TARGET_DISTANCE = 0x19;
        public final static char  TARGET_CALORIES = 0x1A;
    }

    /**
     * Non-static, so its nested classes can read the outer size constants and system_list. Each
     * setting area pairs a SETTING_*_T value class, whose GetBuffer serializes it, with a load
     * that parses a payload and an Update that turns it into name:value lines.
     */
    public class TSkyWatchSystemSetting {
        TSkyWatchSystemSetting() {}

        /**
         * Time record area: alarm and default-UTC-time sub-blocks, the record value class, and its
         * parse and text methods.
         */
        public class TIME {
            TIME() {}

            /**
             * 8-char alarm block nested inside the time record, with no header of its own.
             */
            public class SETTING_ALARM_T {
                public char enable;
                public long target;

                /**
                 * Layout: enable at 0, chars 1–3 left zero, then the low four bytes of target,
                 * little-endian, at 4–7. For target 0x01020304, chars 4–7 are 0x04, 0x03, 0x02,
                 * 0x01; the higher bytes of the long are dropped.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[TimeAlarmSettingMomorySize];
                    inBuffer[0] = this.enable;

                    // putLong fills 8 bytes in little-endian order, so taking the first 4 keeps
                    // the low 32 bits.
                    byte[] temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.target).array();
                    // Copy starts at offset 4, leaving chars 1–3 as zero padding after enable.
                    System.arraycopy( BytestoUnsigned(temp), 0, inBuffer, 4, 4);

                    return inBuffer;
                }
            }

            /**
             * 12-char date-time block, used as the time record's default time.
             */
            public class UTC_TIME_T {
                public float sec;
                public int year;
                public char month;
                public char day;
                public char hour;
                public char minute;
                public char day_of_week;

                /**
                 * 12 chars, matching TSkyWatchActivityTimeSize. Layout: the float seconds
                 * little-endian, the low two bytes of year, then month, day, hour, minute and
                 * day_of_week as single chars; the last char is padding, as load reads it.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[TSkyWatchActivityTimeSize];
                    int index = 0;
                    byte[] temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.sec)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    // Only the first two little-endian bytes are copied. For year 500 (0x01F4) the
                    // chars are 0xF4, 0x01, and values above 65535 lose their high bits.
                    temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.year).array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 2);
                    index += 2;

                    inBuffer[index++] = this.month;
                    inBuffer[index++] = this.day;
                    inBuffer[index++] = this.hour;
                    inBuffer[index++] = this.minute;
                    inBuffer[index++] = this.day_of_week;

                    return inBuffer;
                }
            }

            /**
             * Value object for the time record; its GetBuffer emits the full 30-char record
             * including the header.
             */
            public class SETTING_TIME_T {
                public char format;
                public char daylight_saving;
                public char mode;
                public int time_zone;
                public UTC_TIME_T default_time;
                public SETTING_ALARM_T alarm = new SETTING_ALARM_T();

                /**
                 * Payload offsets after the header: 0 format, 1 daylight saving, 2 mode, 3 pad,
                 * 4–5 low bytes of time_zone, 6–7 zero, 8–15 alarm block, 16–27 default time.
                 * TIME.load reads the same offsets.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[30];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.Time;
                    inBuffer[index++] = (char) TimeSettingMomorySize;

                    inBuffer[index++] = this.format;
                    inBuffer[index++] = this.daylight_saving;
                    inBuffer[index++] = this.mode;
                    // Pad char, so time_zone starts on payload offset 4.
                    index += 1;

                    byte[] temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.time_zone)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 2);
                    // Advances by 4 although only 2 chars were copied. This leaves offsets 6–7
                    // zero and keeps the alarm block at payload offset 8, as load expects.
                    index += 4;

                    // A null sub-block is replaced on this object with a zeroed one, so
                    // serializing also fills the field in.
                    if (this.alarm == null)
                        this.alarm = new SETTING_ALARM_T();

                    // The alarm block lands at record chars 10–17, and the default time follows at
                    // 18.
                    System.arraycopy(this.alarm.GetBuffer(), 0, inBuffer, index, TimeAlarmSettingMomorySize);
                    index += TimeAlarmSettingMomorySize;

                    if (this.default_time == null)
                        this.default_time = new UTC_TIME_T();
                    // The last copy ends at 18 + 12 = 30, the array's full length.
                    System.arraycopy(this.default_time.GetBuffer(), 0, inBuffer, index, TSkyWatchActivityTimeSize);

                    return inBuffer;
                }
            }

            /**
             * index is the payload start, since loadfromData has already skipped the header. The
             * 28 chars are copied into buf and then parsed from buf offset 0.
             */
            public SETTING_TIME_T load(char[] data, int index) {

                char[] buf = new char[TimeSettingMomorySize];
                System.arraycopy(data, index, buf, 0, TimeSettingMomorySize);
                SETTING_TIME_T setting_time = new SETTING_TIME_T();
                setting_time.alarm = new SETTING_ALARM_T();
                // default_time starts null in SETTING_TIME_T, so it must be created before its
                // fields are set.
                setting_time.default_time = new UTC_TIME_T();

                index = 0;

                setting_time.format = buf[index++];
                setting_time.daylight_saving = buf[index++];
                setting_time.mode = buf[index++];
                // Skips the pad at offset 3. The time-zone read at 4 is followed by a step of 4,
                // which passes the two zero chars.
                index += 1;
                setting_time.time_zone = TSkyWatchActivities.ConvertTo16(buf, index);
                index += 4;
                // Values are mirrored into system_list as they are parsed; the published list
                // entry is refreshed only when a calorie-target record loads.
                system_list.setUser_format(setting_time.format);
                system_list.setUser_daylight_saving(setting_time.daylight_saving);
                system_list.setUser_mode(setting_time.mode);
                system_list.setUser_time_zone(setting_time.time_zone);
                setting_time.alarm.enable = buf[index++];
                // Skips offsets 9–11, so target is read from 12–15, matching the alarm block's
                // layout.
                index += 3;
                setting_time.alarm.target = TSkyWatchActivities.ConvertTo32(buf, index);
                index += 4;
                system_list.setAlarm_enable(setting_time.alarm.enable);
                system_list.setAlarm_target (setting_time.alarm.target);


                // The default time starts at payload offset 16: float seconds, then year at 20,
                // then month, day, hour, minute and day_of_week at 22–26. Offset 27 is not read.
                setting_time.default_time.sec = TSkyWatchActivities.ConvertToFloat(buf, index);
                index += 4;

                setting_time.default_time.year = TSkyWatchActivities.ConvertTo16(buf, index);
                index += 2;

                setting_time.default_time.month = buf[index++];
                setting_time.default_time.day = buf[index++];
                setting_time.default_time.hour = buf[index++];
                setting_time.default_time.minute = buf[index++];
                setting_time.default_time.day_of_week = buf[index++];

                return setting_time;
            }

            /**
             * Formats the parsed values as name:value lines. Char fields go through
             * Integer.toString, so a month char of 3 prints as 3 rather than as a control
             * character.
             */
            public String Update(SETTING_TIME_T setting_time) {
                String text = new String();

                text += "setting_time.format:" + Integer.toString(setting_time.format) + "\n";
                text += "setting_time.daylight_saving:" + Integer.toString(setting_time.daylight_saving) + "\n";
                text += "setting_time.mode:" + Integer.toString(setting_time.mode) + "\n";
                text += "setting_time.time_zone:" + Integer.toString(setting_time.time_zone) + "\n";
                text += "setting_time.alarm.enable:" + Integer.toString(setting_time.alarm.enable) + "\n";
                text += "setting_time.alarm.target:" + Long.toString(setting_time.alarm.target) + "\n";
                text += "default_time.sec:" + Float.toString(setting_time.default_time.sec) + "\n";
                text += "default_time.year:" + Integer.toString(setting_time.default_time.year) + "\n";
                text += "default_time.month:" + Integer.toString(setting_time.default_time.month) + "\n";
                text += "default_time.day:" + Integer.toString(setting_time.default_time.day) + "\n";
                text += "default_time.hour:" + Integer.toString(setting_time.default_time.hour) + "\n";
                text += "default_time.minute:" + Integer.toString(setting_time.default_time.minute) + "\n";
                text += "default_time.day_of_week:" + Integer.toString(setting_time.default_time.day_of_week) + "\n";

                return text;
            }
        }

        public class BACKLIGHT {
            BACKLIGHT() {}

            public class SETTING_BACKLIGHT_T {
                public char type;
                public int time;

                /**
                 * 6 chars: id, length 4, type, one pad, then the low two bytes of time,
                 * little-endian. For time 30 the last two chars are 30 and 0.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[6];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.Backlight;
                    inBuffer[index++] = (char) BacklightSettingMomorySize;

                    inBuffer[index++] = this.type;
                    index += 1;

                    byte[] temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.time)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 2);

                    return inBuffer;
                }
            }

            /**
             * Reads type at offset 0 and time at offset 2, skipping the pad. Only time is copied
             * into system_list.
             */
            public SETTING_BACKLIGHT_T load(char[] data, int index) {
                char[] buf = new char[BacklightSettingMomorySize];

                System.arraycopy(data, index, buf, 0, BacklightSettingMomorySize);
                SETTING_BACKLIGHT_T backlight = new SETTING_BACKLIGHT_T();
                index = 0;
                backlight.type = buf[index++];
                index += 1;
                backlight.time = TSkyWatchActivities.ConvertTo16(buf, index);
                system_list.setUser_time(backlight.time);
                return backlight;
            }

            public String Update(SETTING_BACKLIGHT_T backlight) {
                String text = new String();

                text += "backlight.type:" + Integer.toString(backlight.type) + "\n";
                text += "backlight.time:" + Integer.toString(backlight.time) + "\n";

                return text;
            }
        }

        public class DISPLAY {
            DISPLAY() {}

            public class SETTING_DISPLAY_T {
                public char unit;
                public char position;
                public char orientation;

                /**
                 * 5 chars: the header plus unit, position and orientation, one char each with no
                 * padding.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[5];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.Display;
                    inBuffer[index++] = (char) DisplaySettingMomorySize;

                    inBuffer[index++] = this.unit;
                    inBuffer[index++] = this.position;
                    inBuffer[index++] = this.orientation;

                    return inBuffer;
                }
            }

            /**
             * Each of the three chars is copied to system_list right after it is read.
             */
            public SETTING_DISPLAY_T load(char[] data, int index) {
                char[] buf = new char[DisplaySettingMomorySize];
                System.arraycopy(data, index, buf, 0, DisplaySettingMomorySize);

                SETTING_DISPLAY_T display = new SETTING_DISPLAY_T();
                index = 0;
                display.unit = buf[index++];
                system_list.setUser_unit( display.unit );
                display.position = buf[index++];
                system_list.setUser_position(display.position);
                display.orientation = buf[index++];
                system_list.setUser_orientation(display.orientation);
                return display;
            }

            public String Update(SETTING_DISPLAY_T display) {
                String text = new String();

                text += "display.unit:" + Integer.toString(display.unit) + "\n";
                text += "display.position:" + Integer.toString(display.position) + "\n";
                text += "display.orientation:" + Integer.toString(display.orientation) + "\n";

                return text;
            }
        }

        public class SOUNDS {
            SOUNDS() {}

            public class SETTING_SOUNDS_T {
                public char sound;
                public char light;
                public char vibration;

                public char[] GetBuffer() {
                    char[] inBuffer = new char[5];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.Sounds;
                    inBuffer[index++] = (char) SoundsSettingMomorySize;

                    inBuffer[index++] = this.sound;
                    inBuffer[index++] = this.light;
                    inBuffer[index++] = this.vibration;

                    return inBuffer;
                }
            }

            /**
             * Parses only. Unlike the other areas, the system_list copy of these values happens in
             * Update.
             */
            public SETTING_SOUNDS_T load(char[] data, int index) {
                char[] buf = new char[SoundsSettingMomorySize];
                System.arraycopy(data, index, buf, 0, SoundsSettingMomorySize);

                SETTING_SOUNDS_T sounds = new SETTING_SOUNDS_T();
                index = 0;
                sounds.sound = buf[index++];
                sounds.light = buf[index++];
                sounds.vibration = buf[index++];

                return sounds;
            }

            /**
             * Also stores sound, light and vibration into system_list, so those values reach it
             * only when Update runs after load, as loadfromData does.
             */
            public String Update(SETTING_SOUNDS_T sounds) {
                String text = new String();

                text += "sounds.sound:" + Integer.toString(sounds.sound) + "\n";
                system_list.setUser_sound(sounds.sound);
                text += "sounds.light:" + Integer.toString(sounds.light) + "\n";
                system_list.setUser_light(sounds.light);
                text += "sounds.vibration:" + Integer.toString(sounds.vibration) + "\n";
                system_list.setUser_vibration(sounds.vibration);
                return text;
            }
        }

        public class GPS {
            GPS() {}

            public class SETTING_GPS_T {
                public char mode;

                /**
                 * 3 chars: the header plus the single mode char.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[3];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.GPS;
                    inBuffer[index++] = (char) GPSSettingMomorySize;

                    inBuffer[index++] = this.mode;

                    return inBuffer;
                }
            }

            /**
             * Copies one char from the payload and mirrors it into system_list as the GPS mode.
             */
            public SETTING_GPS_T load(char[] data, int index) {
                char[] buf = new char[GPSSettingMomorySize];
                System.arraycopy(data, index, buf, 0, GPSSettingMomorySize);

                SETTING_GPS_T gps = new SETTING_GPS_T();
                index = 0;
                gps.mode = buf[index++];
                system_list.setUser_gps_mode(gps.mode);
                return gps;
            }

            public String Update(SETTING_GPS_T gps) {
                String text = new String();

                text += "gps.mode:" + Integer.toString(gps.mode) + "\n";

                return text;
            }
        }

        public class FORMAT {
            FORMAT() {}

            public class SETTING_FORMAT_T {
                public char run_pace_or_speed;
                public char swim_pace_or_speed;
                public char jog_pace_or_speed;

                /**
                 * 5 chars: the header plus the run, swim and jog choices, one char each.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[5];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.Format;
                    inBuffer[index++] = (char) FormatSettingMomorySize;

                    inBuffer[index++] = this.run_pace_or_speed;
                    inBuffer[index++] = this.swim_pace_or_speed;
                    inBuffer[index++] = this.jog_pace_or_speed;

                    return inBuffer;
                }
            }

            /**
             * Reads the three choices in record order, mirroring each into system_list as it goes.
             */
            public SETTING_FORMAT_T load(char[] data, int index) {
                char[] buf = new char[FormatSettingMomorySize];
                System.arraycopy(data, index, buf, 0, FormatSettingMomorySize);

                SETTING_FORMAT_T format = new SETTING_FORMAT_T();
                index = 0;
                format.run_pace_or_speed = buf[index++];
                system_list.setRun_pace_or_speed(format.run_pace_or_speed);
                format.swim_pace_or_speed = buf[index++];
                system_list.setSwim_pace_or_speed(format.swim_pace_or_speed );
                format.jog_pace_or_speed = buf[index++];
                system_list.setJog_pace_or_speed(format.jog_pace_or_speed);

                return format;
            }

            public String Update(SETTING_FORMAT_T format) {
                String text = new String();

                text += "format.run_pace_or_speed:" + Integer.toString(format.run_pace_or_speed) + "\n";
                text += "format.swim_pace_or_speed:" + Integer.toString(format.swim_pace_or_speed) + "\n";
                text += "format.jog_pace_or_speed:" + Integer.toString(format.jog_pace_or_speed) + "\n";

                return text;
            }
        }

        public class PROFILE_USER {
            PROFILE_USER() {}

            public class SETTING_PROFILE_USER_T {
                public char gender;
                public float height;
                public float weight;
                public int birth_year;
                public int max_hr;

                /**
                 * 18 chars: header, gender, three pads, height and weight as little-endian floats,
                 * then the low two bytes of birth_year and of max_hr. Payload offsets are gender
                 * 0, height 4, weight 8, birth_year 12, max_hr 14.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[18];
                    int index = 0;

                    inBuffer[index++] = TSkyWatchSettingField.UserProfile;
                    inBuffer[index++] = (char) UserProfileMomorySize;

                    inBuffer[index++] = this.gender;
                    // Pads so height starts on payload offset 4.
                    index += 3;

                    byte[] temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.height)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.weight).array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.birth_year).array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 2);
                    index += 2;

                    temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.max_hr).array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 2);

                    return inBuffer;
                }
            }

            /**
             * Builds one Setting_File_User entry from the payload. The shared user list is emptied
             * first, so after each load it holds just this profile.
             */
            public SETTING_PROFILE_USER_T load(char[] data, int index) {
                char[] buf = new char[UserProfileMomorySize];
                System.arraycopy(data, index, buf, 0, UserProfileMomorySize);

                SETTING_PROFILE_USER_T profile_user = new SETTING_PROFILE_USER_T();
                Setting_File_User list = new Setting_File_User();
                Setting_File_User.setting_file_user_list.clear();

                index = 0;
                profile_user.gender = buf[index++];
                list.setUser_gender(profile_user.gender);
                index += 3;

                // The float is rebuilt by encoding the four chars as ISO-8859-1, which maps chars
                // 0–255 one-to-one onto bytes, then reading them little-endian. A char above 255
                // would not pass through this encoding unchanged.
                CharBuffer charBuffer = CharBuffer.wrap(buf, index, 4);
                ByteBuffer byteBuffer = Charset.forName("ISO-8859-1").encode(charBuffer);

                // order() sets the byte order before getFloat, which reads the four bytes from the
                // buffer's start.
                profile_user.height = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                list.setUser_height(profile_user.height);
                index += 4;

                charBuffer = CharBuffer.wrap(buf, index, 4);
                byteBuffer = Charset.forName("ISO-8859-1").encode(charBuffer);

                profile_user.weight = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                list.setUser_weight(profile_user.weight);
                index += 4;

                profile_user.birth_year = TSkyWatchActivities.ConvertTo16(buf, index);
                list.setUser_birth_year(profile_user.birth_year);
                index += 2;

                profile_user.max_hr = TSkyWatchActivities.ConvertTo16(buf, index);
                list.setUser_max_hr (profile_user.max_hr);
                // The entry is added only after every field is set, so the list never exposes a
                // half-filled profile.
                Setting_File_User.setting_file_user_list.add(list);

                return profile_user;
            }

            public String Update(SETTING_PROFILE_USER_T profile_user) {
                String text = new String();

                text += "profile_user.gender:" + Integer.toString(profile_user.gender) + "\n";
                text += "profile_user.height:" + Float.toString(profile_user.height) + "\n";
                text += "profile_user.weight:" + Float.toString(profile_user.weight) + "\n";
                text += "profile_user.birth_year:" + Integer.toString(profile_user.birth_year) + "\n";
                // max_hr is an int but is printed with Float.toString, so 180 appears as 180.0.
                text += "profile_user.max_hr:" + Float.toString(profile_user.max_hr) + "\n";

                return text;
            }
        }

        public class PROFILE_BIKE {
            PROFILE_BIKE() {}

            /**
             * One 12-char bike slot. It carries no header, because PROFILE_BIKE.GetBuffer wraps
             * both slots in one.
             */
            public class SETTING_PROFILE_BIKE_T {
                public char type;
                public char active;
                public float weight;
                public float wheel;

                /**
                 * Layout: type 0, active 1, pads 2–3, weight float at 4–7, wheel float at 8–11,
                 * both floats little-endian.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[BikeProfilesMomorySingleSize];
                    int index = 0;
                    inBuffer[index++] = this.type;
                    inBuffer[index++] = this.active;
                    index += 2;

                    byte[] temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.weight)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.wheel).array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);

                    return inBuffer;
                }

            }

            /**
             * Parses two 12-char slots from the 24-char payload, the second starting at offset 12.
             * It rebuilds the static bike list with one Setting_File_Bick per slot, in slot order.
             */
            public SETTING_PROFILE_BIKE_T[] load(char[] data, int index) {
                char[] buf = new char[BikeProfilesMomorySize];
                System.arraycopy(data, index, buf, 0, BikeProfilesMomorySize);
                Setting_File_Bick list = new Setting_File_Bick();
                // Emptied first, so the list ends with exactly two entries after each load.
                Setting_File_Bick.setting_file_bick_list.clear();
                index = 0;

                // A fresh array each call, so an array returned by an earlier call is left
                // unchanged.
                SETTING_PROFILE_BIKE_T[] profile_bike = new SETTING_PROFILE_BIKE_T[2];
                profile_bike[0] = new SETTING_PROFILE_BIKE_T();
                profile_bike[0].type = buf[index++];
                list.set_bick_type(profile_bike[0].type);
                profile_bike[0].active = buf[index++];
                list.set_bick_active(profile_bike[0].active);
                index += 2;
                profile_bike[0].weight = TSkyWatchActivities.ConvertToFloat(buf, index);
                list.set_bick_weight(profile_bike[0].weight);
                index += 4;
                profile_bike[0].wheel = TSkyWatchActivities.ConvertToFloat(buf, index);
                list.set_bick_wheel(profile_bike[0].wheel);
                index += 4;
                Setting_File_Bick.setting_file_bick_list.add(list);
                // A separate Setting_File_Bick for the second slot, so the two list entries are
                // distinct objects.
                Setting_File_Bick list1 = new Setting_File_Bick();
                profile_bike[1] = new SETTING_PROFILE_BIKE_T();
                profile_bike[1].type = buf[index++];
                list1.set_bick_type(profile_bike[1].type);
                profile_bike[1].active = buf[index++];
                list1.set_bick_active(profile_bike[1].active);
                index += 2;
                profile_bike[1].weight = TSkyWatchActivities.ConvertToFloat(buf, index);
                list1.set_bick_weight(profile_bike[1].weight);
                index += 4;
                profile_bike[1].wheel = TSkyWatchActivities.ConvertToFloat(buf, index);
                list1.set_bick_wheel(profile_bike[1].wheel);
                Setting_File_Bick.setting_file_bick_list.add(list1);
                return profile_bike;
            }

            /**
             * Besides returning the text, writes it to the error log under the tag dev_test_text.
             */
            public String Update(SETTING_PROFILE_BIKE_T profile_bike) {
                String text = new String();

                text += "profile_bike.type:" + Integer.toString(profile_bike.type) + "\n";
                text += "profile_bike.active:" + Integer.toString(profile_bike.active) + "\n";
                text += "profile_bike.weight:" + Float.toString(profile_bike.weight) + "\n";
                text += "profile_bike.wheel:" + Float.toString(profile_bike.wheel) + "\n";
                Log.e("dev_test_text", text);
                return text;
            }

            /**
             * 26 chars: header with length 24, then slot 0 at 2–13 and slot 1 at 14–25. A null
             * entry, or an array shorter than two, raises inside the try; the stack trace is
             * printed and the untouched part of the payload stays zero.
             */
            public char[] GetBuffer(SETTING_PROFILE_BIKE_T[] profile_bik) {
                char[] inBuffer = new char[26];
                int index = 0;


                inBuffer[index++] = TSkyWatchSettingField.BikeProfile;
                inBuffer[index++] = (char) BikeProfilesMomorySize;

                try {

                    System.arraycopy(profile_bik[0].GetBuffer(), 0, inBuffer, index, BikeProfilesMomorySingleSize);
                    index += BikeProfilesMomorySingleSize;

                    System.arraycopy(profile_bik[1].GetBuffer(), 0, inBuffer, index, BikeProfilesMomorySingleSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return inBuffer;
            }
        }

        public class KEYLOCK {
            KEYLOCK() {}

            public class SETTING_KEYLOCK_T {
                public char keylock;
                public char lock_counter;
                public char unlock_counter;

                /**
                 * 5 chars: the header plus keylock, lock_counter and unlock_counter.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[5];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.KeyLock;
                    inBuffer[index++] = (char) KeyLockSettingMomorySize;

                    inBuffer[index++] = this.keylock;
                    inBuffer[index++] = this.lock_counter;
                    inBuffer[index++] = this.unlock_counter;

                    return inBuffer;
                }
            }

            /**
             * Only keylock is mirrored into system_list; the two counters stay in the returned
             * object.
             */
            public SETTING_KEYLOCK_T load(char[] data, int index) {
                char[] buf = new char[KeyLockSettingMomorySize];
                System.arraycopy(data, index, buf, 0, KeyLockSettingMomorySize);

                SETTING_KEYLOCK_T keylock = new SETTING_KEYLOCK_T();
                index = 0;
                keylock.keylock = buf[index++];
                system_list.setUser_keylock(keylock.keylock);
                keylock.lock_counter = buf[index++];
                keylock.unlock_counter = buf[index++];

                return keylock;
            }

            public String Update(SETTING_KEYLOCK_T keylock) {
                String text = new String();

                text += "keylock.keylock:" + Integer.toString(keylock.keylock) + "\n";
                text += "keylock.lock_counter:" + Integer.toString(keylock.lock_counter) + "\n";
                text += "keylock.unlock_counter:" + Integer.toString(keylock.unlock_counter) + "\n";

                return text;
            }
        }

        public class SMART_BAND {
            SMART_BAND() {}

            public class SETTING_SMART_BAND_T {
                public char enable;
                public long target;
                public long alarmtarget;

                /**
                 * 14 chars: header, enable, three pads, then the low four bytes of target and of
                 * alarmtarget, little-endian. For target 10000 (0x2710), chars 6–9 are 0x10, 0x27,
                 * 0, 0.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[14];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.SMART_BAND;
                    inBuffer[index++] = (char) SmartBandSettingMemorySize;

                    inBuffer[index++] = this.enable;
                    index += 3;

                    byte[] temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.target)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.alarmtarget)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);

                    return inBuffer;
                }
            }

            /**
             * Reads enable at payload 0, target at 4 and alarmtarget at 8, copying each into
             * system_list.
             */
            public SETTING_SMART_BAND_T load(char[] data, int index) {
                char[] buf = new char[SmartBandSettingMemorySize];
                System.arraycopy(data, index, buf, 0, SmartBandSettingMemorySize);

                SETTING_SMART_BAND_T smart_bamd = new SETTING_SMART_BAND_T();
                index = 0;
                smart_bamd.enable = buf[index++];
                system_list.setUser_enable(smart_bamd.enable);
                index += 3;
                smart_bamd.target = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setUser_target(smart_bamd.target);
                index += 4;
                smart_bamd.alarmtarget = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setUser_alarmtarget(smart_bamd.alarmtarget);
                return smart_bamd;
            }

            public String Update(SETTING_SMART_BAND_T smart_bamd) {
                String text = new String();

                text += "smart_bamd.enable:" + Integer.toString(smart_bamd.enable) + "\n";
                text += "smart_bamd.target:" + Long.toString(smart_bamd.target) + "\n";
                text += "smart_bamd.alarmtarget:" + Long.toString(smart_bamd.alarmtarget) + "\n";

                return text;
            }
        }

        /**
         * Step target area: a single alarm char in a 3-char record.
         */
        class TARGET_STEPS {
            public class SETTING_TARGET_STEP_T {
                public char alarm;

                public char[] GetBuffer() {
                    char[] inBuffer = new char[3];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.TARGET_STEP;
                    inBuffer[index++] = (char) TargetStepSettingMemorySize;

                    inBuffer[index++] = this.alarm;

                    return inBuffer;
                }
            }

            /**
             * Copies the alarm char into system_list through setSettingTargetAlarm.
             */
            public SETTING_TARGET_STEP_T load(char[] data, int index) {
                char[] buf = new char[TargetStepSettingMemorySize];
                System.arraycopy(data, index, buf, 0, TargetStepSettingMemorySize);

                SETTING_TARGET_STEP_T target_step = new SETTING_TARGET_STEP_T();
                index = 0;
                target_step.alarm = buf[index++];
                system_list.setSettingTargetAlarm(target_step.alarm);
                return target_step;
            }

            public String Update(SETTING_TARGET_STEP_T target_step) {
                String text = new String();

                text += "target_step.alarm:" + Integer.toString(target_step.alarm) + "\n";

                return text;
            }

        }

        class TARGET_DISTANCE {
            public class SETTING_TARGET_DISTANCE_T {
                public char alarm;
                public long distance;
                public long alarmdistance;

                /**
                 * Same 14-char shape as the smart-band record: header, alarm, three pads, then
                 * distance and alarmdistance as their low four little-endian bytes.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[14];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.TARGET_DISTANCE;
                    inBuffer[index++] = (char) TargetDistanceSettingMemorySize;

                    inBuffer[index++] = this.alarm;
                    index += 3;

                    byte[] temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.distance)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.alarmdistance)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);

                    return inBuffer;
                }
            }

            /**
             * Reads alarm at payload 0, distance at 4 and alarmdistance at 8, mirroring each into
             * system_list.
             */
            public SETTING_TARGET_DISTANCE_T load(char[] data, int index) {
                char[] buf = new char[TargetDistanceSettingMemorySize];
                System.arraycopy(data, index, buf, 0, TargetDistanceSettingMemorySize);

                SETTING_TARGET_DISTANCE_T target_dist = new SETTING_TARGET_DISTANCE_T();
                index = 0;
                target_dist.alarm = buf[index++];
                system_list.setSettingTargetDistAlarm(target_dist.alarm);
                index += 3;
                target_dist.distance = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setSettingTargetDistance(target_dist.distance);
                index += 4;

                target_dist.alarmdistance = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setSettingTargetAlarmDistance(target_dist.alarmdistance);

                return target_dist;
            }

            public String Update(SETTING_TARGET_DISTANCE_T target_dist) {
                String text = new String();

                text += "target_step.alarm:" + Integer.toString(target_dist.alarm) + "\n";
                text += "target_step.distance:" + Long.toString(target_dist.distance) + "\n";
                text += "target_step.alarmdistance:" + Long.toString(target_dist.alarmdistance) + "\n";


                return text;
            }

        }

        class TARGET_CALORIES {
            public class SETTING_TARGET_CALORIES_T {
                public char alarm;
                public long calories;
                public long alarmcalories;

                /**
                 * Same 14-char shape again, with calories at record chars 6–9 and alarmcalories at
                 * 10–13.
                 */
                public char[] GetBuffer() {
                    char[] inBuffer = new char[14];
                    int index = 0;
                    inBuffer[index++] = TSkyWatchSettingField.TARGET_CALORIES;
                    inBuffer[index++] = (char) TargetCaloriesSettingMemorySize;

                    inBuffer[index++] = this.alarm;
                    index += 3;

                    byte[] temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.calories)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);
                    index += 4;

                    temp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.alarmcalories)
                            .array();
                    System.arraycopy(BytestoUnsigned(temp), 0, inBuffer, index, 4);

                    return inBuffer;
                }
            }

            /**
             * Parses like the distance target, then republishes system_list.
             */
            public SETTING_TARGET_CALORIES_T load(char[] data, int index) {
                char[] buf = new char[TargetCaloriesSettingMemorySize];
                System.arraycopy(data, index, buf, 0, TargetCaloriesSettingMemorySize);

                SETTING_TARGET_CALORIES_T target_cal = new SETTING_TARGET_CALORIES_T();
                index = 0;
                target_cal.alarm = buf[index++];
                system_list.setSettingTargetCalAlarm(target_cal.alarm);
                index += 3;
                target_cal.calories = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setSettingTargetCalories(target_cal.calories);
                index += 4;
                target_cal.alarmcalories = TSkyWatchActivities.ConvertTo32(buf, index);
                system_list.setSettingTargetAlarmCalories(target_cal.alarmcalories);
                // Replaces the list's contents with system_list, which by now holds what earlier
                // loads wrote into it. GetBuffer emits this record last, so reading its output
                // publishes after all other areas. A walk without a calorie record leaves the list
                // as it was.
                setting_file_system.setting_file_system_list.clear();
                setting_file_system.setting_file_system_list.add(system_list);



                return target_cal;
            }

            /**
             * Prints the alarm char as a number and both counts in decimal.
             */
            public String Update(SETTING_TARGET_CALORIES_T target_cal) {
                String text = new String();

                text += "target_step.alarm:" + Integer.toString(target_cal.alarm) + "\n";
                text += "target_step.calories:" + Long.toString(target_cal.calories) + "\n";
                text += "target_step.alarmcalories:" + Long.toString(target_cal.alarmcalories) + "\n";

                return text;
            }

        }
    }
}
