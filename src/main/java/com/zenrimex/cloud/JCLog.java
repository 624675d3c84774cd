package com.zenrimex.cloud;

import android.util.Log;

import java.util.Locale;

/**
 * SDK log: formats the message only when arguments are given, so a message built by string
 * concatenation may contain '%' safely.
 */
class JCLog {

    private static final String PREFIX = "JC_";

    static void info(String tag, String format, Object... args) {
        Log.i(PREFIX + tag, format(format, args));
    }

    static void error(String tag, String format, Object... args) {
        Log.e(PREFIX + tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
