/*
 * Wraps Android SharedPreferences in typed static save and get helpers. Each helper writes to one
 * of two private named files: "log_status", which every overload without a type argument uses, or
 * "others". A few further helpers use the app's default preferences file instead. The
 * package-private save primitives open the file with mode 0, put or remove one key through an
 * editor, commit, and catch and print any exception. The public accessors below each pair a fixed
 * key with one of these primitives. Missing values fall back to per-type defaults: null for
 * strings, -1 for longs, 0 for ints and floats, and true for booleans unless a default is passed.
 * Login state depends on the uid key, which isLogin, isSelf and logout read or remove.
 */
package com.dorrinex.android.kidswatch.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrinex.android.kidswatch.utils.StringUtil;

/**
 * Simple xml preference management, using a set of typed wrappers rather than
 * normal get/set preferences.
 * <p>
 * : log_status.xml   preference group including all  login status
 * :others.xml        preference group including others except login status
 *
 */
public class SharedPreferenceUtil {
    /**
     * Key names as written into the XML files. Renaming one leaves values already saved under the
     * old name unreachable.
     */
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_TOKEN_EXPIRE_TIME = "user_token_expire_time";
    private static final String KEY_DEVICE_TOKEN_EXPIRE_TIME = "device_token_expire_time";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_PWD_SHOW = "pwd_show";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GESTUREPWD = "gesture_pwd";
    private static final String KEY_CURRENT_CERT_PATH = "cert_path";
    private static final String KEY_GESTUREVERIFY = "gesture_verify";
    private static final String KEY_MOBILE_PHONE = "mobile_phone";
    private static final String KEY_BLACK_HOUSE = "black_house";
    private static final String KEY_USER_IM_PASSWORD = "user_password";
    private static final String KEY_UID = "uid";
    private static final String KEY_LONGITUDE = "key_longitude";
    private static final String KEY_LATITUDE = "key_latitude";
    private static final String KEY_CITY = "key_city";
    private static final String NIM_TOKEN = "nim_user_token";
    private static final String NIM_ACCOUNT = "nim_user_account";
    private static final String GO_SET_NOTIFY_DIALOG = "GO_SET_NOTIFY_DIALOG";
    private static final String KEY_NOTIFICATION_SEEN_TIME = "notification_seen_time";

    private static final String SERVICE_POSITION = "SERVICE_LOCATION_POSITION";
    private static final String SERVICE_POSITION_SWITCH = "SERVICE_POSITION_SWITCH";
    private static final String NIM_IS_RECEIVE_TEAM_INFO = "nim_is_receive_team_info";

    /**
     * Public so other code can name the key. The value lives in log_status, written through
     * setUserType.
     */
    public static final String KEY_USER_TYPE = "user_type";
    /**
     * Passed directly as the file name to getSharedPreferences, so each type string is its own XML
     * file.
     */
    public static final String TYPE_LOG_STATUS = "log_status"; // store all the login status
    public static final String TYPE_OTHERS = "others"; // store all the others
    // except login status


    static void save(Context context, String key, String keyString) {
        save(TYPE_LOG_STATUS, context, key, keyString);
    }

    static void save(Context context, String key, boolean keyBoolean) {
        save(TYPE_LOG_STATUS, context, key, keyBoolean);
    }

    static void save(Context context, String key, int keyInt) {
        save(TYPE_LOG_STATUS, context, key, keyInt);
    }


    static void save(Context context, String key, long keyLong) {
        save(TYPE_LOG_STATUS, context, key, keyLong);
    }

    static void save(Context context, String key, float keyFloat) {
        save(TYPE_LOG_STATUS, context, key, keyFloat);
    }

    /**
     * A null key returns before the file is opened. A null value removes the key instead of
     * storing it, so putNimToken(c, null) or putLocationCity(c, null) deletes that entry.
     */
    static void save(String type, Context context, String key, String keyString) {
        if (key == null) {
            return;
        }

        try {
            // Mode 0 is Context.MODE_PRIVATE. The later commit writes synchronously on the calling
            // thread, and its boolean result is dropped.
            SharedPreferences sp = context.getSharedPreferences(type, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (keyString != null) {
                prefEditor.putString(key, keyString);
            } else {
                prefEditor.remove(key);
            }
            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With a null key nothing is put, but commit still runs on the empty edit. The same pattern
     * repeats in the boolean, long and float overloads below.
     */
    static void save(String type, Context context, String key, int keyInt) {
        try {
            SharedPreferences sp = context.getSharedPreferences(type, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (key != null) {
                prefEditor.putInt(key, keyInt);
            }

            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static void save(String type, Context context, String key, boolean keyBoolean) {
        try {
            SharedPreferences sp = context.getSharedPreferences(type, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (key != null) {
                prefEditor.putBoolean(key, keyBoolean);
            }

            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static void save(String type, Context context, String key, long keyLong) {
        try {
            SharedPreferences sp = context.getSharedPreferences(type, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (key != null) {
                prefEditor.putLong(key, keyLong);
            }

            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static void save(String type, Context context, String key, float keyFloat) {
        try {
            SharedPreferences sp = context.getSharedPreferences(type, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (key != null) {
                prefEditor.putFloat(key, keyFloat);
            }

            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static String getString(Context context, String key) {
        return getString(TYPE_LOG_STATUS, context, key);
    }

    /**
     * Returns null for a missing key. The empty string is returned only on the sp == null path, so
     * callers must handle null.
     */
    static String getString(String type, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(type, 0);

        if (sp == null) {
            return "";
        }

        return sp.getString(key, null);
    }

    static long getLong(Context context, String key) {
        return getLong(TYPE_LOG_STATUS, context, key);
    }

    /**
     * A missing key reads as -1, and isLogin, isValidUserToken and isValidDeviceToken rely on that
     * sentinel. The sp == null path returns 0 instead.
     */
    static long getLong(String type, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(type, 0);

        if (sp == null) {
            return 0;
        }

        return sp.getLong(key, -1);
    }

    static int getInt(Context context, String key) {
        return getInt(TYPE_LOG_STATUS, context, key);
    }

    /**
     * A missing key reads as 0, so getUserType and getServiceLocationPosition return 0 when never
     * set.
     */
    static int getInt(String type, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(type, 0);

        if (sp == null) {
            return 0;
        }

        return sp.getInt(key, 0);
    }

    static boolean getBoolean(Context context, String key) {
        return getBoolean(TYPE_LOG_STATUS, context, key);
    }

    /**
     * 获取boolean值
     *
     * @param context
     * @param key
     * @param def     默认值
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(TYPE_LOG_STATUS, context, key, def);
    }

    /**
     * The default is true, so flags never written read as enabled. This applies to getShowPwd,
     * getServiceCloseSwitch, getIsReceiveTeamInfo and getGoNotifySetSwtich.
     */
    static boolean getBoolean(String type, Context context, String key) {
        Boolean result = Boolean.valueOf(true);
        SharedPreferences sp = context.getSharedPreferences(type, 0);
        if (sp == null) {
            return true;
        }
        result = Boolean.valueOf(sp.getBoolean(key, true));
        return result.booleanValue();
    }

    /**
     * The def argument applies only to a missing key. The sp == null branch returns true
     * regardless of def.
     */
    static boolean getBoolean(String type, Context context, String key, boolean def) {
        Boolean result = Boolean.valueOf(true);
        SharedPreferences sp = context.getSharedPreferences(type, 0);
        if (sp == null) {
            return true;
        }
        result = Boolean.valueOf(sp.getBoolean(key, def));
        return result.booleanValue();
    }

    static float getFloat(Context context, String key) {
        return getFloat(TYPE_LOG_STATUS, context, key);
    }

    /**
     * A missing latitude or longitude reads as 0.0.
     */
    static float getFloat(String type, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(type, 0);

        if (sp == null) {
            return 0f;
        }

        return sp.getFloat(key, 0);
    }

    /**
     * Unlike the other typed helpers, the argument order here is context, then type, then key.
     */
    static boolean contains(Context context, String type, String key) {
        SharedPreferences sp = context.getSharedPreferences(type, 0);

        return sp.contains(key);
    }

    static boolean contains(Context context, String key) {
        return contains(context, TYPE_LOG_STATUS, key);
    }

    /**
     * Acts only on log_status. Keys stored in "others" cannot be removed through this method.
     */
    public static void remove(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(TYPE_LOG_STATUS, 0);
            SharedPreferences.Editor prefEditor = sp.edit();

            if (key != null) {
                prefEditor.remove(key);
            }

            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every key in the named file in one commit.
     */
    public static void clearPreference(String TYPE, Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(TYPE, 0);
            SharedPreferences.Editor prefEditor = sp.edit();
            prefEditor.clear();
            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes the uid, user token, both token expiry times, the NIM values and the location keys.
     * Values in "others" (device token, mobile phone, cert path) survive. Afterwards isLogin and
     * isValidDeviceToken report false, while getDeviceToken still returns the old token.
     */
    public static void clearLogStatus(Context context) {
        clearPreference(TYPE_LOG_STATUS, context);
    }

    /**
     * The token goes to "others" but the expiry goes to log_status through the default overload.
     * An empty token or an expiry of -1 is skipped, so either value can be updated alone.
     */
    public static void setDeviceTokenAndExpiredTime(Context context, String deviceToken, long expiredTime) {
        if (!TextUtils.isEmpty(deviceToken))
            save(TYPE_OTHERS, context, KEY_DEVICE_TOKEN, deviceToken);
        if (expiredTime != -1)
            save(context, KEY_DEVICE_TOKEN_EXPIRE_TIME, expiredTime);
    }

    public static String getDeviceToken(Context context) {
        return getString(TYPE_OTHERS, context, KEY_DEVICE_TOKEN);
    }

    /**
     * Compares the stored epoch-millisecond expiry with the current time. If the expiry was never
     * set it reads -1, giving false. An expiry one minute ahead gives true until that minute
     * passes.
     */
    public static boolean isValidDeviceToken(Context context) {
        return getLong(context, KEY_DEVICE_TOKEN_EXPIRE_TIME) > System
                .currentTimeMillis();
    }

    /**
     * Both the token and its expiry live in log_status. Empty or -1 inputs leave the previous
     * value in place.
     */
    public static void setUserTokenAndExpireTime(Context context, String userToken, long expiredTime) {
        if (!TextUtils.isEmpty(userToken))
            save(context, KEY_USER_TOKEN, userToken);
        if (expiredTime != -1)
            save(context, KEY_USER_TOKEN_EXPIRE_TIME, expiredTime);
    }

    public static String getUserToken(Context context) {
        return getString(context, KEY_USER_TOKEN);
    }

    /**
     * Uses the same rule as isValidDeviceToken: false when unset or when the expiry is not
     * strictly later than now.
     */
    public static boolean isValidUserToken(Context context) {
        return getLong(context, KEY_USER_TOKEN_EXPIRE_TIME) > System
                .currentTimeMillis();
    }

    public static void setDeviceId(Context context, String deviceId) {
        if (!TextUtils.isEmpty(deviceId))
            save(context, KEY_DEVICE_ID, deviceId);
    }

    //获取IM账号密码
    public static String getUserIMPassword(Context context) {
        return getString(context, KEY_USER_IM_PASSWORD);
    }

    //更新IM账号密码
    public static void setUserIMPassword(Context context, String Password) {
        // Stores the output of StringUtil.stringToMD5, not the raw text, so getUserIMPassword
        // returns that transformed value. A null or empty input is ignored.
        if (!TextUtils.isEmpty(Password))
            save(context, KEY_USER_IM_PASSWORD, StringUtil.stringToMD5(Password));
    }


    public static String getDeviceId(Context context) {
        return getString(context, KEY_DEVICE_ID);
    }

    // ----------------------登陆状态start--------------------
    public static void setMobilePhone(Context context, String mobilePhone) {
        // Stored in "others", so the number survives clearLogStatus. Empty input is skipped, so
        // this setter cannot clear the number.
        if (!TextUtils.isEmpty(mobilePhone))
            save(TYPE_OTHERS, context, KEY_MOBILE_PHONE, mobilePhone);
    }

    // show密码或hide密码
    public static void setShowPWD(Context context, boolean isShowPwd) {
        // getShowPwd reads true until this setter has been called.
        save(context, KEY_PWD_SHOW, isShowPwd);
    }

    // show密码或hide密码
    public static boolean getShowPwd(Context context) {
        return getBoolean(context, KEY_PWD_SHOW);
    }

    // 保存密码
    public static void setPWD(Context context, String key, String pwd) {
        // The caller chooses the key. An empty key is skipped, while a null pwd removes whatever
        // is stored under that key.
        if (!TextUtils.isEmpty(key)) {
            save(context, key, pwd);
        }
    }

    public static String getMobilePhone(Context context) {
        return getString(TYPE_OTHERS, context,
                KEY_MOBILE_PHONE);
    }

    // 获取密码
    public static String getPWD(Context context, String key) {

        return getString(context, key);
    }

    // 保存手势密码
    public static void setgesturePWD(Context context, String gesturepwd) {
        // Empty input is ignored, so this setter cannot clear the stored gesture.
        if (!TextUtils.isEmpty(gesturepwd)) {
            save(context, KEY_GESTUREPWD, gesturepwd);
        }
    }

    // 获取手势密码
    public static String getgesturePWD(Context context) {

        return getString(context, KEY_GESTUREPWD);
    }

    // 设置手势密码 是否开启
    public static void setGestureverify(Context context, boolean gestureverify) {
        save(context, KEY_GESTUREVERIFY, gestureverify);
    }

    // 获取 手势密码 是否开启
    public static boolean getGestureverify(Context context) {
        // Unlike most flags here, this one defaults to false when never saved.
        return getBoolean(context, KEY_GESTUREVERIFY, false);
    }

    /**
     * Uid is user identification unique.
     */

    public static void setUid(Context context, long uid) {
        // Stored as a long in log_status. logout and clearLogStatus remove it.
        save(context, KEY_UID, uid);
    }

    /**
     * Returns -1 when no uid is stored, which isLogin treats as logged out.
     */
    public static long getUid(Context context) {
        return getLong(context, KEY_UID);
    }

    // 上次查看消息列表的时间
    public static void setNotificationSeenTime(Context context, long time) {
        save(context, KEY_NOTIFICATION_SEEN_TIME, time);
    }

    public static long getNotificationSeenTime(Context context) {
        return getLong(context, KEY_NOTIFICATION_SEEN_TIME);
    }

    // 存储黑屋状态
    public static void setBlackHouse(Context context, boolean isBlackHouse) {
        save(context, KEY_BLACK_HOUSE, isBlackHouse);
    }

    // 获取黑屋状态
    public static boolean isBlackHouse(Context context) {
        // Defaults to false when never saved.
        return getBoolean(context, KEY_BLACK_HOUSE, false);
    }

    // 保存用户类型
    public static void setUserType(Context context, int userType) {
        // A value of -1 is skipped, and getUserType returns 0 when nothing is stored.
        if (userType != -1)
            save(context, KEY_USER_TYPE, userType);
    }

    // ----------------------登陆状态end--------------------

    // 获取用户类型
    public static int getUserType(Context context) {
        return getInt(context, KEY_USER_TYPE);
    }

    public static boolean isSelf(Context context, long uid) {
        // Negative ids are rejected before the comparison, so -1 never matches the -1 that getUid
        // returns when logged out.
        if (uid < 0) return false;
        return uid == getUid(context);
    }

    /**
     * Removes only the uid. Tokens, NIM values and other log_status keys remain until
     * clearLogStatus.
     */
    public static void logout(Context context) {
        remove(context, KEY_UID);
    }

    public static boolean isLogin(Context context) {
        // Depends on getLong's -1 default for a missing key. A stored uid of -1 would also read as
        // logged out.
        return getUid(context) != -1;
    }

    public static String getCurrentCertificatePath(Context context) {
        return getString(TYPE_OTHERS, context, KEY_CURRENT_CERT_PATH);
    }


    public static boolean getPrefBoolean(Context c, String key, boolean def) {
        // Uses the default preferences file, which is separate from log_status and "others". It is
        // the same file SharedPreferencesManager uses, so equal key names there refer to the same
        // entry.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        return sp.getBoolean(key, def);
    }

    public static void setPrefBoolean(Context c, String key, boolean var) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        sp.edit().putBoolean(key, var).commit();
    }

    public static void setPrefFloat(Context c, String key, float var) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        sp.edit().putFloat(key, var).commit();
    }

    public static float getPrefFloat(Context c, String key, float def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        return sp.getFloat(key, def);
    }

    /**
     * Goes through the String save path, so a null value deletes the stored token.
     */
    public static void putNimToken(Context c, String var) {
        save(c, NIM_TOKEN, var);
    }

    public static String getNimToken(Context c) {
        return getString(c, NIM_TOKEN);
    }


    public static String getNimAccount(Context c) {
        return getString(c, NIM_ACCOUNT);
    }

    public static void putNimAccount(Context c, String var) {
        save(c, NIM_ACCOUNT, var);
    }

    /**
     * Reads true when never saved, because the two-argument getBoolean defaults to true.
     */
    public static boolean getServiceCloseSwitch(Context c) {
        return getBoolean(c, SERVICE_POSITION_SWITCH);
    }

    public static void setServiceCloseSwitch(Context c, boolean isServiceClose) {
        save(c, SERVICE_POSITION_SWITCH, isServiceClose);
    }

    public static int getServiceLocationPosition(Context c) {
        return getInt(c, SERVICE_POSITION);
    }

    public static void setServiceLocationPosition(Context c, int pos) {
        save(c, SERVICE_POSITION, pos);
    }

    /**
     * Coordinates are kept as floats, which hold about seven significant digits. For example,
     * 31.2304167 comes back as roughly 31.230417.
     */
    public static float getLocationLatitude(Context c) {
        return getFloat(c, KEY_LATITUDE);
    }

    public static void putLocationLatitude(Context c, float var) {
        save(c, KEY_LATITUDE, var);
    }

    public static float getLocationLongitude(Context c) {
        return getFloat(c, KEY_LONGITUDE);
    }

    public static void putLocationLongitude(Context c, float var) {
        save(c, KEY_LONGITUDE, var);
    }

    public static boolean getIsReceiveTeamInfo(Context c) {
        return getBoolean(c, NIM_IS_RECEIVE_TEAM_INFO);
    }

    public static void putIsReceiveTeamInfo(Context c, boolean var) {
        save(c, NIM_IS_RECEIVE_TEAM_INFO, var);
    }

    public static boolean getGoNotifySetSwtich(Context c) {
        return getBoolean(c, GO_SET_NOTIFY_DIALOG);
    }

    public static void setGoNotifySetSwtich(Context c, boolean open) {
        save(c, GO_SET_NOTIFY_DIALOG, open);
    }

    /**
     * 获取经纬度城市
     *
     * @param c
     * @return
     */
    public static String getLocationCity(Context c) {
        return getString(c, KEY_CITY);
    }

    /**
     * A null city removes the key, and getLocationCity then returns null.
     */
    public static void putLocationCity(Context c, String var) {
        save(c, KEY_CITY, var);
    }


}
