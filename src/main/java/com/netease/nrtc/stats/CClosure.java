/*
 * Samples this process's total PSS in megabytes into MemoryMonitor.appMemoryUse, reusing the cached
 * ActivityManager or fetching and re-caching it when the reference is empty.
 */
package com.netease.nrtc.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.lang.ref.SoftReference;

final class CClosure implements Runnable {
    final MemoryMonitor monitor;
    final Context context;

    CClosure(MemoryMonitor monitor, Context context) {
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
        // getTotalPss reports kB, and integer division by 1024 truncates, so 150000 kB gives 146
        // MB. A null or empty result stores 0.
        Debug.MemoryInfo[] infoArray = am.getProcessMemoryInfo(this.monitor.pids);
        if (infoArray != null && infoArray.length > 0) {
            this.monitor.appMemoryUse = (long) (infoArray[0].getTotalPss() / 1024);
        } else {
            this.monitor.appMemoryUse = 0;
        }
    }
}
