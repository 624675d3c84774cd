/*
 * Reads and writes app switches and small settings in the app's default SharedPreferences file,
 * with one getter and setter pair per key. Each setter opens an editor, puts a single value and
 * commits synchronously. Each getter reads with a hardcoded default, so a key never written
 * reports that default. Nothing here catches exceptions. The file is the same one used by
 * SharedPreferenceUtil's getPrefBoolean, setPrefBoolean and float helpers, so a key name shared
 * with those refers to the same entry.
 */
package com.dorrinex.android.kidswatch.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {
    private static final String TAG = "SharedPreferencesManager";
    //宝贝账号id
    public static final String ACCOUNT_ID = "account_Id";
    //account id认为默认为0
    public static final int ACCOUNT_ID_DEFAULT = 0;
    //保存标识当前用户的基本标识
    public static final String ACCOUNT = "account";
    //页面逐应  首次打开
    public static final String ACCOUNT_STATUS_IS_FRESH_NEW = "cling_gel_first_run_dismissed";
    /**
     * Public key names for callers. No method in this class reads or writes them.
     */
    public static final String KEY_MEDIA_USER_ID = "media_user_id";
    public static final String KEY_MEDIA_USER_KEY = "media_user_key";
    public static final String KEY_IS_HIGH_TEMPERATURE_OPEN = "is_high_temperature_open";
    public static final String KEY_ALERT_TEMPERATURE = "alert_temperature";


    /**
     * Defaults to true, so a fresh install reads as first run until setUserAccountStatus(false) is
     * committed.
     */
    public static boolean getUserAccountStatus(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                ACCOUNT_STATUS_IS_FRESH_NEW, true);
        return temp;
    }

    public static void setUserAccountStatus(Context context, boolean Status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(ACCOUNT_STATUS_IS_FRESH_NEW, Status);
        sp.commit();
    }

    /**
     * Stored in the default file, independent of SharedPreferenceUtil's gesture_verify flag in
     * log_status. Setting one does not change the other.
     */
    public static final String ACCOUNT_STATUS_GESTURE_ENABLE = "account_status_gesture_enable";
    //手势开关
    public static void setUserGestureStatus(Context context, boolean Status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(ACCOUNT_STATUS_GESTURE_ENABLE, Status);
        sp.commit();
    }

    /**
     * Reads false until a gesture status has been saved.
     */
    public static boolean getUserGestureStatus(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                ACCOUNT_STATUS_GESTURE_ENABLE, false);
        return temp;
    }

    //inform
    public static final String ACCOUNT_STATUS_INFORM_VOICE = "account_status_inform_voice";
    public static final String ACCOUNT_STATUS_INFORM_VIRBRATE = "account_status_inform_virbrate";

    /**
     * Voice alerts default to on when never configured.
     */
    public static boolean getInformVoiceStatus(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                ACCOUNT_STATUS_INFORM_VOICE, true);
        return temp;
    }

    public static void setInformVoiceStatus(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(ACCOUNT_STATUS_INFORM_VOICE, status);
        sp.commit();
    }

    /**
     * Vibration alerts also default to on when never configured.
     */
    public static boolean getInformVirbrateStatus(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                ACCOUNT_STATUS_INFORM_VIRBRATE, true);
        return temp;
    }

    public static void setInformVirbrateStatus(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(ACCOUNT_STATUS_INFORM_VIRBRATE, status);
        sp.commit();
    }

    //手机黑卡
    private static final String WATCH_OPEN_SWITCH = "watch_open_switch";
    /**
     * Private, so these switches can only be changed through the accessors below.
     */
    private static final String SUPER_POWER_SWITCH = "super_power_switch";
    private static final String DIAL_VISIBLE_SWITCH = "dial_visible_switch";
    private static final String CALL_LIMIT_SWITCH = "call_limit_switch";

    /**
     * 设置体温警告开关状态
     *
     * @param context
     * @param status
     */
    public static void setStepAlarmSwitchStatus(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        // The key is an inline literal. The getter at the matching position must use the identical
        // string, or it will read only its default.
        sp.putBoolean("alarm_temp_switch_status", status);
        sp.commit();
    }

    /**
     * 获取体温报警状态
     *
     * @param context
     * @return
     */
    public static boolean getStepAlarmSwitchStatus(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "alarm_temp_switch_status", false);
        return temp;
    }

    /**
     * The status parameter holds an integer interval, not a flag.
     */
    public static void setStepAlarmIntevalTime(Context context, int status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putInt("alarm_temp_time_value", status);
        sp.commit();
    }

    /**
     * 默认是5
     *
     * @param context
     * @return
     */
    public static int getStepAlarmIntevalTime(Context context) {
        // Returns 5 until an interval has been saved.
        int temp = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "alarm_temp_time_value", 5);

        return temp;
    }


    /**
     * 获取拨打电话设置限制
     *
     * @param context
     * @return
     */
    public static boolean getCallLimitSwitch(Context context) {
        // The call-limit switch reads false until it is set.
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                CALL_LIMIT_SWITCH, false);
        return temp;
    }

    /**
     * 设置拨打电话设置限制状态
     *
     * @param context
     * @param status
     */
    public static void setCallLimitSwitch(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(CALL_LIMIT_SWITCH, status);
        sp.commit();
    }

    /**
     * 设置手机黑卡隐藏状态
     *
     * @param context
     * @param status
     */
    public static void setDialVisibleSwitch(Context context, boolean status) {
        // Stores the visibility flag under DIAL_VISIBLE_SWITCH. The getter below defaults it to
        // false.
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(DIAL_VISIBLE_SWITCH, status);
        sp.commit();
    }

    public static boolean getDialVisibleSwitch(Context context) {
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                DIAL_VISIBLE_SWITCH, false);
        return temp;
    }

    /**
     * 获取开机状态
     *
     * @param context
     * @return
     */
    public static boolean getOpenDeviceSwitch(Context context) {
        // The power-on switch defaults to false when never saved.
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                WATCH_OPEN_SWITCH, false);
        return temp;
    }

    /**
     * 设置开机状态
     *
     * @param context
     * @param status
     */
    public static void setOpenDeviceSwitch(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(WATCH_OPEN_SWITCH, status);
        sp.commit();
    }

    /**
     * 获取super power开关状态
     *
     * @param context
     * @return
     */
    public static boolean getSuperPowerSwitch(Context context) {
        // Defaults to false. The setter below commits immediately, so a read right after it sees
        // the new value.
        boolean temp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                SUPER_POWER_SWITCH, false);
        return temp;
    }

    /**
     * 设置super power开关状态
     *
     * @param context
     * @param status
     */
    public static void setSuperPowerSwitch(Context context, boolean status) {
        SharedPreferences value = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = value.edit();
        sp.putBoolean(SUPER_POWER_SWITCH, status);
        sp.commit();
    }

}
