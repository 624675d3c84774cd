// Stand-in for NetEase NRTC's com.netease.nrtc.base.Trace (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call. It writes to android.util.Log; the SDK's native
// trace file is not kept.
package com.netease.nrtc.base;

import android.util.Log;

public class Trace {
    private static volatile int filter = 3;

    public static void initialize() {
    }

    /** 1 logs everything, higher values drop debug output. */
    public static void setTraceFilter(int level) {
        filter = level;
    }

    public static void setTraceFile(String path, boolean append) {
    }

    public static void flush() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, long id, String msg) {
        Log.e(tag, "[" + id + "] " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, long id, String msg) {
        Log.i(tag, "[" + id + "] " + msg);
    }

    public static void debug(String tag, String msg) {
        if (filter <= 1) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, long id, String msg) {
        if (filter <= 1) {
            Log.d(tag, "[" + id + "] " + msg);
        }
    }
}
