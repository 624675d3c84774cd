/*
 * Reads a string value from the application's manifest meta-data by key; APP_KEY and APP_SECRECT
 * are key names for callers to pass in.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataManager {

    private static String TAG = LogUtils.makeLogTag(MetaDataManager.class);

    public static final String APP_KEY    = "app_key";
    public static final String APP_SECRECT    = "app_secrect";

    public static String getApplicationMetaString(Application application,String name) {
        ApplicationInfo info = null;
        try {
            info = application
                    .getPackageManager()
                    .getApplicationInfo(
                            application.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.LOGE(TAG, "package meta name not found");
            // A missing package yields null, just as an absent key does, so callers cannot tell
            // the two cases apart.
            return null;

        }
        String metaString = info.metaData.getString(name);
        LogUtils.LOGD(TAG, "application meta string" + metaString);
        return metaString;

    }
}
