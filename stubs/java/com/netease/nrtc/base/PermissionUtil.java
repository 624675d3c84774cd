// Stand-in for NetEase NRTC's com.netease.nrtc.base.PermissionUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

import android.content.Context;

public class PermissionUtil {
    public static boolean hasRecordAudioPermission(Context a0) {
        return false;
    }
    public static boolean hasPermission(Context context) {
        return false;
    }
    public static boolean hasWakeLockPermission(Context context) {
        return false;
    }
    public static boolean hasStoragePermission(Context context) {
        return false;
    }
    public static boolean hasBluetoothPermission(Context context) {
        return false;
    }
}
