// Stand-in for NetEase NRTC's com.netease.nrtc.compat.ValueConverter (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat;

public class ValueConverter {
    public static Integer asInteger(Object a0) {
        return null;
    }
    public static Long asLong(Object a0) {
        return null;
    }
    public static Double asDouble(Object a0) {
        return null;
    }
    public static String asString(Object a0) {
        return null;
    }
    public static Boolean asBoolean(Object a0) {
        return null;
    }
}
