/*
 * Samples system and process CPU load and the current CPU clock on a shared handler thread. sample
 * posts a task that reads the frequency of one randomly chosen core. Below API level 26 that task
 * also refreshes the per-core tick lists and the process CPU time through readAppCpuTime, then
 * posts CpuMonitor$2 with a delay of 15. The usage and frequency fields are written by that task
 * and read through synchronized getters. Whenever MonitorState.sampleCount is a multiple of 30,
 * the task logs them.
 */
package com.netease.nrtc.stats;

import android.os.Handler;
import android.os.Process;

import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.device.DeviceUtils;
import com.netease.nrtc.utility.HandlerThreadHolder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public final class CpuMonitor {
    int cpuCount;
    long cpuFreq = 0;
    int cpuIndex;
    /**
     * Tasks that read /proc run on this handler's thread, not on the thread that calls sample.
     */
    private final Handler handler = HandlerThreadHolder.getInstance().handler;
    int appCpuUsage = 0;
    long lastSampleTime;
    /**
     * Idle ticks for each /proc/stat cpu line, in file order: the aggregate line first, then one
     * entry per core. totalTimes holds the matching totals at the same index.
     */
    ArrayList<Long> idleTimes = new ArrayList<>();
    ArrayList<Long> prevTotalTimes = new ArrayList<>();
    /**
     * Path of this process's own stat file, fixed at construction from the current pid.
     */
    private String statPath = "/proc/" + Process.myPid() + "/stat";
    private StringBuilder readBuffer = new StringBuilder();
    long appCpuTime;
    ArrayList<Long> prevIdleTimes = new ArrayList<>();
    ArrayList<Long> totalTimes = new ArrayList<>();
    int totalCpuUsage = 0;
    Random random = new Random();

    CpuMonitor() {
    }

    /**
     * Reads the whole stat file into the reused readBuffer, then goes on to readSystemCpuTimes
     * even if the process read failed. When the file is missing, appCpuTime keeps its previous
     * value.
     */
    final void readAppCpuTime() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(this.statPath));
            this.readBuffer.setLength(0);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                this.readBuffer.append(line);
                this.readBuffer.append("\n");
            }
            // The stat line is split on single spaces, so field n of the Linux stat layout is
            // index n-1. Indexes 13 to 16 are user time, system time, children's user time and
            // children's system time, in clock ticks. Text that is not numeric throws a runtime
            // exception that is not caught here.
            String[] values = this.readBuffer.toString().split(" ");
            // Sum of the time fields at indexes 13 to 16 of the process stat line
            this.appCpuTime = Long.parseLong(values[13]) + Long.parseLong(values[14]) + Long.parseLong(values[15])
                    + Long.parseLong(values[16]);
        } catch (FileNotFoundException e) {
            Trace.warn("CPUMonitor", "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
        }
        readSystemCpuTimes();
    }

    /**
     * Appends rather than replaces, so callers clear idleTimes and totalTimes first, as sample
     * does.
     */
    private void readSystemCpuTimes() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/stat"));
            while (true) {
                String line = br.readLine();
                // The cpu lines come first in /proc/stat, so the loop stops at the first line that
                // is not one of them.
                if (line == null || !line.startsWith("cpu")) {
                    break;
                }
                // Splitting on runs of whitespace absorbs the double space after the aggregate cpu
                // label, so index 1 is the first tick count.
                String[] values = line.split("\\s+");
                this.idleTimes.add(Long.valueOf(Long.parseLong(values[4])));
                // The total is user, nice, system, idle, iowait, irq and softirq ticks (fields 1
                // to 7), while values[4] alone is idle. For example, 100 100 100 700 0 0 0 gives
                // 700 idle out of a total of 1000.
                this.totalTimes.add(Long.valueOf(Long.parseLong(values[1]) + Long.parseLong(values[2])
                        + Long.parseLong(values[3]) + Long.parseLong(values[4]) + Long.parseLong(values[6])
                        + Long.parseLong(values[5]) + Long.parseLong(values[7])));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
        }
    }

    public final synchronized void sample() {
        HandlerUtil.post(this.handler, new Runnable() {
            @Override
            public final void run() {
                // Picks a random core in [0, getCpuCount()) on each sample. A non-positive read
                // leaves cpuFreq at its last good value.
                long curFreq = DeviceUtils.readLongFromFile("/sys/devices/system/cpu/cpu"
                        + CpuMonitor.this.random.nextInt(DeviceUtils.getCpuCount()) + "/cpufreq/scaling_cur_freq");
                if (curFreq > 0) {
                    synchronized (CpuMonitor.this) {
                        CpuMonitor.this.cpuFreq = curFreq;
                    }
                }
                // Below API level 26 only, the tick lists are cleared before the read, because
                // readSystemCpuTimes appends to them.
                if (!BuildVersion.atLeast(26)) {
                    CpuMonitor.this.idleTimes.clear();
                    CpuMonitor.this.totalTimes.clear();
                    CpuMonitor.this.readAppCpuTime();
                    // CpuMonitor$2 is posted to the same handler and runs after the read above has
                    // finished.
                    HandlerUtil.postDelayed(CpuMonitor.this.handler, new CpuMonitor$2(CpuMonitor.this), 15L);
                }
                // Log the stats every 30 samples
                if (MonitorState.sampleCount % 30L == 0L) {
                    Locale locale = Locale.US;
                    Object[] objArr = new Object[3];
                    objArr[0] = Integer.valueOf(CpuMonitor.this.totalCpuUsage);
                    objArr[1] = Integer.valueOf(CpuMonitor.this.appCpuUsage);
                    Object[] freqArgs = new Object[1];
                    // scaling_cur_freq is in kHz, so dividing by 1,000,000 gives GHz; 1804800 is
                    // logged as 1.80.
                    double freq = (double) CpuMonitor.this.cpuFreq;
                    freqArgs[0] = Double.valueOf(freq / 1000000.0d);
                    objArr[2] = String.format(Locale.US, "%.2f", freqArgs);
                    Trace.info("CPUMonitor", String.format(locale,
                            "cpu monitor stats [total cpu usage: %s,  app cpu usage: %s,  cpu freq: %s GHz]", objArr));
                }
            }
        });
    }

    public final synchronized int getSysCpuRate() {
        return this.totalCpuUsage;
    }

    public final synchronized int getAppCpuRate() {
        return this.appCpuUsage;
    }

    public final synchronized long getAppCpuFreq() {
        return this.cpuFreq;
    }
}
