/*
 * Stores the device's available memory in megabytes into MemoryMonitor.availableMemory, sharing the
 * cached ActivityManager with CClosure.
 */
package com.netease.nrtc.stats;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.ref.SoftReference;

final class CClosure2 implements Runnable {
    final MemoryMonitor monitor;
    final Context context;

    CClosure2(MemoryMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public final void run() {
        ActivityManager am;
        am = (ActivityManager) this.monitor.activityManagerRef.get();
        if (am == null) {
            am = (ActivityManager) this.context.getSystemService("activity");
            this.monitor.activityManagerRef = new SoftReference(am);
        }
        // Fills the shared memoryInfo in place. availMem is in bytes, so 2147483648 becomes 2048
        // MB, with any fraction truncated.
        am.getMemoryInfo(this.monitor.memoryInfo);
        this.monitor.availableMemory = this.monitor.memoryInfo.availMem / 1024 / 1024;
    }
}
