/*
 * Builds an intent that dials the given number at once.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * 系统功能的 Intent
 */
public class AndroidUtils {

    /** 拨打电话 */
    public static Intent goCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK allows starting it from a non-activity context; ACTION_CALL places the call
        // without confirmation and needs the CALL_PHONE permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
