/*
 * Tells whether the running platform is at or above a given API level, comparing SDK_INT with a
 * Build.VERSION_CODES constant so that callers can guard calls to newer platform APIs.
 */
package com.zenrimex.cloud;

import android.os.Build;

class AndroidSdkUtils {

    static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    static boolean hasLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
