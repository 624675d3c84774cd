/*
 * Holds the state shared by the memory sampling runnables MemoryMonitor$1 and MemoryMonitor$2.
 * This covers the cached ActivityManager, a reusable MemoryInfo, this process's pid and the latest
 * readings in megabytes.
 */
package com.netease.nrtc.stats;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Process;

import com.netease.nrtc.utility.HandlerThreadHolder;

import java.lang.ref.SoftReference;

public final class MemoryMonitor {
    /**
     * Volatile so that a value written by a runnable on another thread is seen by every reader.
     */
    volatile long availMemMb;
    volatile long appPssMb;
    private int sampleCount;
    SoftReference<ActivityManager> activityManagerRef;
    ActivityManager.MemoryInfo memoryInfo;
    final Handler handler;
    int[] pids;

    MemoryMonitor() {
        this.appPssMb = 0;
        this.availMemMb = 0;
        this.sampleCount = 0;
        // Starts empty, so each runnable fetches the service on first use and again whenever the
        // system clears the soft reference.
        this.activityManagerRef = new SoftReference(null);
        this.memoryInfo = new ActivityManager.MemoryInfo();
        this.pids = new int[]{Process.myPid()};
        this.handler = HandlerThreadHolder.getInstance().handler;
    }
}
