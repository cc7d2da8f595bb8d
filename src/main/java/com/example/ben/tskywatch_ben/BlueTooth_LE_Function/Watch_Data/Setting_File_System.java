/*
 * Stores one set of system settings as plain fields: time format, daylight saving, time zone,
 * display and feedback options, pace-or-speed choices for run, swim and jog, GPS mode, key lock,
 * and several target and alarm values. Getters and setters copy values in and out without range
 * checks or conversion, and no method derives one field from another. Instances can be gathered in
 * a static list shared across the process.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data;

import java.util.ArrayList;

public class Setting_File_System {
    /**
     * Static, so a single list is shared process-wide and outlives any one screen; ArrayList is
     * not synchronized, so access from more than one thread needs outside locking.
     */
    public static ArrayList<Setting_File_System> setting_file_system_list = new ArrayList<Setting_File_System>();

    char user_format; // 時間的狀態
    char user_daylight_saving ; // 日光節約
    int user_time_zone ; // 時區
    char user_mode ;
    char user_unit ;
    char user_position ;
    char user_orientation ;
    char user_sound;
    char user_light;
    char user_vibration;
    char user_run_pace_or_speed;
    char user_swim_pace_or_speed;
    char user_jog_pace_or_speed;
    int user_time;
    char user_gps_mode;
    char user_keylock;
    char user_enable ;
    /**
     * Targets and alarm values are longs that start at 0; nothing here checks that an alarm value
     * lies within its target, and each is stored exactly as given.
     */
    long user_target;
    long user_alarmtarget;
    char setting_target_alarm;
    char setting_target_distance_alarm;
    long setting_target_distance;
    long setting_target_alarmdistance;
    char setting_target_calories_alarm;
    long setting_target_calories;
    long setting_target_alarmcalories;
    /**
     * alarm_enable and alarm_target are separate from user_enable and user_target, so setting one
     * pair leaves the other unchanged.
     */
    char alarm_enable;
    long alarm_target;

    public char getUser_format() {
        return user_format;
    }

    public char getUser_daylight_saving() {
        return user_daylight_saving;
    }

    public char getUser_mode() {
        return user_mode;
    }

    public int getUser_time_zone() {
        return user_time_zone;
    }

    public void setUser_format(char format_data){
        user_format = format_data;
    }
    public void setUser_daylight_saving(char user_daylight_saving_data){
        user_daylight_saving = user_daylight_saving_data;
    }
    public void setUser_mode(char user_mode_data){
        user_mode = user_mode_data;
    }
    public void setUser_time_zone(int user_time_zone_data){
        user_time_zone = user_time_zone_data;
    }

    public char getUser_unit(){
        return user_unit;
    }
    public char getUser_position(){
        return user_position;
    }
    public char getUser_orientation(){
        return user_orientation;
    }

    public void setUser_unit(char user_unit_data){
        user_unit = user_unit_data;
    }
    public void setUser_position(char user_position_data){
        user_position = user_position_data;
    }
    public void setUser_orientation(char user_orientation_data){
        user_orientation = user_orientation_data;
    }

    public char getUser_sound(){
        return user_sound;
    }
    public char getUser_light(){
        return user_light;
    }
    public char getUser_vibration(){
        return user_vibration;
    }

    public void setUser_sound(char user_sound_data){
        user_sound = user_sound_data;
    }
    public void setUser_light(char user_light_data){
        user_light = user_light_data;
    }
    public void setUser_vibration(char user_vibration_data){
        user_vibration = user_vibration_data;
    }

    /**
     * These accessors drop the user_ prefix: getRun_pace_or_speed reads user_run_pace_or_speed,
     * and the swim and jog accessors map the same way.
     */
    public char getRun_pace_or_speed(){
        return user_run_pace_or_speed;
    }
    public char getSwim_pace_or_speed(){
        return user_swim_pace_or_speed;
    }
    public char getJog_pace_or_speed(){
        return user_jog_pace_or_speed;
    }

    public void setRun_pace_or_speed(char run_pace_or_speed_data){
        user_run_pace_or_speed = run_pace_or_speed_data;
    }
    public void setSwim_pace_or_speed(char swim_pace_or_speed_data){
        user_swim_pace_or_speed = swim_pace_or_speed_data;
    }
    public void setJog_pace_or_speed(char jog_pace_or_speed_data){
        user_jog_pace_or_speed = jog_pace_or_speed_data;
    }

    public int getUser_time() {
        return user_time;
    }

    public char getUser_gps_mode(){
        return user_gps_mode;
    }
    public char getUser_keylock(){
        return user_keylock;
    }

    public void setUser_time(int user_time_data){
        user_time = user_time_data;
    }

    public void setUser_gps_mode(char user_gps_mode_data){
        user_gps_mode = user_gps_mode_data;
    }
    public void setUser_keylock(char user_keylock_data){
        user_keylock = user_keylock_data;
    }

    public char getUser_enable() {
        return user_enable;
    }

    public long getUser_target() {
        return user_target;
    }

    public long getUser_alarmtarget(){
        return user_alarmtarget;
    }

    public void setUser_enable(char user_enable_data){
        user_enable = user_enable_data;
    }
    public void setUser_target(long user_target_data){
        user_target = user_target_data;
    }

    /**
     * The parameter shares the field's name, so this. is required; without it the assignment would
     * change only the parameter and the field would stay unchanged.
     */
    public void setUser_alarmtarget(long user_alarmtarget) {
        this.user_alarmtarget = user_alarmtarget;
    }

    /**
     * Maps to setting_target_alarm, a flag kept apart from the distance and calories alarm flags
     * below.
     */
    public char getSettingTargetAlarm(){
        return setting_target_alarm;
    }
    public void setSettingTargetAlarm(char alarm){
        setting_target_alarm = alarm;
    }

    /**
     * Short names map to longer fields: DistAlarm is setting_target_distance_alarm, Distance is
     * setting_target_distance, and AlarmDistance is setting_target_alarmdistance.
     */
    public char getSettingTargetDistAlarm() {
        return setting_target_distance_alarm;
    }
    public long getSettingTargetDistance(){
        return setting_target_distance;
    }
    public long getSettingTargetAlarmDistance(){
        return setting_target_alarmdistance;
    }
    public void setSettingTargetDistAlarm(char alarm){
        setting_target_distance_alarm = alarm;
    }
    public void setSettingTargetDistance(long data){
        setting_target_distance = data;
    }
    public void setSettingTargetAlarmDistance(long data){
        setting_target_alarmdistance = data;
    }

    /**
     * Calories accessors follow the distance pattern: CalAlarm is the flag, Calories the target,
     * and AlarmCalories reads setting_target_alarmcalories.
     */
    public char getSettingTargetCalAlarm() {
        return setting_target_calories_alarm;
    }
    public long getSettingTargetCalories(){
        return setting_target_calories;
    }
    public long getSettingTargetAlarmCalories(){
        return setting_target_alarmcalories;
    }
    public void setSettingTargetCalAlarm(char alarm){
        setting_target_calories_alarm = alarm;
    }
    public void setSettingTargetCalories(long data){
        setting_target_calories = data;
    }
    public void setSettingTargetAlarmCalories(long data){
        setting_target_alarmcalories = data;
    }

    public char getAlarm_enable() {
        return alarm_enable;
    }
    public long getAlarm_target() {
        return alarm_target;
    }

    public void setAlarm_enable(char alarm_enable_data) {
        this.alarm_enable = alarm_enable_data;
    }
    public void setAlarm_target(long alarm_target_data) {
        this.alarm_target = alarm_target_data;
    }
}
