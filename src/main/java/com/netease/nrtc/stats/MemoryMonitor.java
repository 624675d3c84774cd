/*
 * Holds the state shared by the memory sampling runnables CClosure and CClosure2.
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
    volatile long availableMemory;
    volatile long appMemoryUse;
    private int sampleCount;
    SoftReference<ActivityManager> activityManagerRef;
    ActivityManager.MemoryInfo memoryInfo;
    final Handler handler;
    int[] pids;

    MemoryMonitor() {
        this.appMemoryUse = 0;
        this.availableMemory = 0;
        this.sampleCount = 0;
        // Starts empty, so each runnable fetches the service on first use and again whenever the
        // system clears the soft reference.
        this.activityManagerRef = new SoftReference(null);
        this.memoryInfo = new ActivityManager.MemoryInfo();
        this.pids = new int[]{Process.myPid()};
        this.handler = HandlerThreadHolder.getInstance().handler;
    }
}
