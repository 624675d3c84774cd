/*
 * Thin wrappers over android.util.Log, written fully qualified because this class has the same
 * simple name.
 */
package com.dorrinex.android.kidswatch.utils.logger;

/**
 * 日志输出，转到 android.util.Log
 */
public class Log {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches
        // android.util.Log.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
