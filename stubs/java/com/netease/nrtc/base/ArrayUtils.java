// Stand-in for NetEase NRTC's com.netease.nrtc.base.ArrayUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class ArrayUtils {
    public static boolean contains(int[] a0, int a1) {
        return false;
    }
    public static boolean isNotEmpty(Object[] array) { return array != null && array.length > 0; }
}
