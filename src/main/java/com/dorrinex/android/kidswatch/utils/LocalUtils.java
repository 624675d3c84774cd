/*
 * Shows short toasts from a string or a string resource and ignores a null context; each call
 * makes a new Toast and does not cancel earlier ones.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class LocalUtils {

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
