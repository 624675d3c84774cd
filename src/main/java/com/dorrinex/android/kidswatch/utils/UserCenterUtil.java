/*
 * Holds a device registration hook that takes a Context and has an empty body, so calling it has
 * no effect.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;

public class UserCenterUtil {
    public static void registerDevice(Context context) {
    }
}
