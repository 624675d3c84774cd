/*
 * Runs one statistics period on the monitor handler and then reposts itself after 2000 ms. When
 * the host reports ready, it holds the monitor's lock while it runs the registered samplers, picks
 * out voice and video stats for the active uids, and samples CPU, memory and traffic. In the same
 * pass it advances the session collector's 30-slot ring buffers and refreshes the shared
 * SessionStats, and every 30th sample triggers an upload. The refreshed stats go to the host after
 * the lock is released. The task keeps no state of its own: everything it reads and writes lives
 * on the StatisticsMonitor it was given.
 */
package com.netease.nrtc.stats;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.LongSparseArray;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.context.AppContext;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.stats2.PacketCounter;
import com.netease.nrtc.stats2.SessionStatistic;

import java.util.Locale;

public final class MonitorTask implements Runnable {

    /**
     * Owner of every structure this task touches; RateListener and the monitor's own methods share
     * these structures and guard them with the same lock.
     */
    final StatisticsMonitor statisticsMonitor;


    public MonitorTask(StatisticsMonitor statisticsMonitor) {
        this.statisticsMonitor = statisticsMonitor;
    }

    @Override
    public final void run() {
        // When the host is not ready the whole period is skipped, but the task is still reposted
        // at the end, so sampling resumes once the host becomes ready.
        if (statisticsMonitor.host.isReady()) {
            StatisticsMonitor aLocal = statisticsMonitor;
            int activeVoiceCount = 0;
            int totalVoiceCount = 0;
            synchronized (aLocal.lock) {
                // Samplers run first so that whatever they update is in place before the host
                // fills the sample builder.
                for (Runnable sampler : aLocal.samplers) {
                    sampler.run();
                }
                aLocal.host.fillSample(aLocal.sessionCollector.sampleBuilder);
                // Each period hands the host a fresh RateListener bound to this monitor; its onUid
                // refreshes one uid's voice counters through collectVoiceStats and its video
                // counters through getVideoCounts.
                aLocal.host.addRateListener(new RateListener(aLocal));
                // collect active voice stats
                final int MAX_STREAM_COUNT = 10;
                // The host writes up to MAX_STREAM_COUNT active uids into this buffer and returns
                // how many it wrote; only the first count entries are read.
                long[] activeUids = new long[MAX_STREAM_COUNT];
                int count = aLocal.host.getActiveUids(activeUids);
                // The map is rebuilt from scratch each period so that a uid that is no longer
                // active drops out, and active uids with no stored VoiceRxStatistics are skipped.
                aLocal.activeVoiceStats.clear();
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        VoiceRxStatistics voiceRxStatistics = aLocal.voiceStats.get(activeUids[i]);
                        if (voiceRxStatistics != null) {
                            aLocal.activeVoiceStats.put(activeUids[i], voiceRxStatistics);
                            activeVoiceCount += voiceRxStatistics.gapPacketCountPeriod;
                            totalVoiceCount += voiceRxStatistics.gapPacketCountPeriod
                                    + voiceRxStatistics.normalPacketCountPeriod
                                    + voiceRxStatistics.plcPacketCountPeriod;
                        }
                    }
                }

                aLocal.sessionStats.rxBytes = aLocal.sessionCollector.periodStart;
                aLocal.sessionStats.txBytes = aLocal.sessionCollector.periodEnd;
                aLocal.sessionStats.sessionDuration = SystemClock.elapsedRealtime() - aLocal.txStats.joinedTimestamp;
                // Integer percent of gap packets among the gap, normal and PLC packets of the last
                // period, summed over active uids, and 0 when none arrived. Example: 3 gap out of
                // 3+90+7=100 packets gives 3 * 100 / 100 = 3.
                aLocal.sessionStats.audioFreeze = totalVoiceCount == 0 ? 0
                        : activeVoiceCount * 100 / totalVoiceCount;
                SessionStatistic audioSession = aLocal.sessionCollector;
                LongSparseArray<VoiceRxStatistics> activeAudioStats = aLocal.activeVoiceStats;
                // The array is cloned so that the next period's clear() of activeVoiceStats leaves
                // the buffered slot intact; slot sampleCount % 30 cycles through 30 entries.
                audioSession.audioRxObjects[audioSession.sampleCount % 30] = activeAudioStats.clone();
                aLocal.activeVideoStats.clear();
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        VideoRxStatistics videoRxStatistics = aLocal.videoStats.get(activeUids[i]);
                        if (videoRxStatistics != null) {
                            aLocal.activeVideoStats.put(activeUids[i], videoRxStatistics);
                        }
                    }
                }

                SessionStatistic videoSession = aLocal.sessionCollector;
                LongSparseArray<VideoRxStatistics> activeVideoStats = aLocal.activeVideoStats;
                // Uses the same ring slot as the audio snapshot above, because sampleCount is only
                // advanced later in this method.
                videoSession.videoRxObjects[videoSession.sampleCount % 30] = activeVideoStats.clone();

                // collect cpu stats
                ++TickCounter.ticks;
                // TickCounter.ticks rises once per ready period and gates the memory and traffic
                // log lines, which fire on every 30th tick, about once a minute at the 2000 ms
                // period.
                StatisticsMonitor monitor = aLocal;
                monitor.cpuMonitor.sample();
                // 收集内存相关数据
                MemoryMonitor memoryMonitor = monitor.memoryMonitor;
                Context context = AppContext.context;
                // Both memory reads are posted to the memory monitor's handler rather than run
                // here, so the values logged and copied into sessionStats in this period were
                // written by earlier posts.
                memoryMonitor.handler.post(new CClosure(memoryMonitor, context));
                Context context2 = AppContext.context;
                memoryMonitor.handler.post(new CClosure2(memoryMonitor, context2));
                if (TickCounter.ticks % 30L == 0L) {
                    Trace.info("MemoryMonitor", String.format(Locale.US, "memory monitor stats [app memory use: %s mb, total memory available: %s mb]", memoryMonitor.appMemoryUse, memoryMonitor.availableMemory));
                }

                // 收集流量相关数据
                TrafficMonitor trafficMonitor = monitor.trafficMonitor;
                // The first run after a reset only records the baseline byte counters; totals
                // start accumulating from the second run.
                if (!trafficMonitor.started) {
                    trafficMonitor.lastRxBytes = TrafficStats.getUidRxBytes(trafficMonitor.uid);
                    trafficMonitor.lastTxBytes = TrafficStats.getUidTxBytes(trafficMonitor.uid);
                    trafficMonitor.started = true;
                } else {
                    trafficMonitor.currentRxBytes = TrafficStats.getUidRxBytes(trafficMonitor.uid);
                    trafficMonitor.currentTxBytes = TrafficStats.getUidTxBytes(trafficMonitor.uid);
                    // A previous reading of -1, which Android TrafficStats returns when per-uid
                    // stats are unsupported, sets the total to -1 instead of adding a delta.
                    // Example: last 1000 and current 5000 add 4000 to the total.
                    if (trafficMonitor.lastRxBytes == -1L) {
                        trafficMonitor.totalRxBytes = -1L;
                    } else {
                        trafficMonitor.totalRxBytes += trafficMonitor.currentRxBytes - trafficMonitor.lastRxBytes;
                    }

                    if (trafficMonitor.lastTxBytes == -1L) {
                        trafficMonitor.totalTxBytes = -1L;
                    } else {
                        trafficMonitor.totalTxBytes += trafficMonitor.currentTxBytes - trafficMonitor.lastTxBytes;
                    }

                    // The current readings become the baseline for the next period's delta.
                    trafficMonitor.lastRxBytes = trafficMonitor.currentRxBytes;
                    trafficMonitor.lastTxBytes = trafficMonitor.currentTxBytes;
                }
                if (TickCounter.ticks % 30L == 0L) {
                    Trace.info("Monitor", String.format(Locale.US, "traffic monitor stats [rx traffic: %s kb, tx traffic: %s kb]", trafficMonitor.totalRxBytes / 1024L, trafficMonitor.totalTxBytes / 1024L));
                }


                SessionStatistic session = aLocal.sessionCollector;
                // All four trackers are updated before their rates go into slot sampleCount % 30
                // and, further down, into sessionStats.
                session.primaryTracker.update();
                session.secondaryTracker.update();
                session.thirdTracker.update();
                session.fourthTracker.update();
                int slot = session.sampleCount % 30;
                session.spareSamples[slot] = session.secondaryTracker.getPacketsPerSecond();
                session.videoFpsSamples[slot] = session.primaryTracker.getPacketsPerSecond();
                // For each peer, the current slot receives the byte count of that uid's audio and
                // video counters, or 0 when it has none, so data written 30 periods earlier is
                // always overwritten.
                int peerCount = session.peerStats.size();
                int index = session.sampleCount % 30;
                for (int i = 0; i < peerCount; ++i) {
                    long uid = session.peerStats.keyAt(i);
                    SessionStatistic.PeerStatistic peer = session.peerStats.valueAt(i);
                    PacketCounter counter = session.audioRxStats.get(uid);
                    if (counter != null) {
                        counter.update();
                        peer.audioBytesCount[index] = counter.getBytes();
                    } else {
                        peer.audioBytesCount[index] = 0L;
                    }

                    counter = session.videoRxStats.get(uid);
                    if (counter != null) {
                        counter.update();
                        peer.videoBytesCount[index] = counter.getBytes();
                    } else {
                        peer.videoBytesCount[index] = 0L;
                    }
                }

                // sampleCount is advanced only after every slot write of this period. The upload
                // fires when it reaches a multiple of 30, that is right after slot 29 has been
                // written and the count goes from 29 to 30.
                ++session.sampleCount;
                boolean shouldUpload = (session.sampleCount % 30 == 0);
                if (shouldUpload) {
                    aLocal.uploadStats();
                }

                // Mapping of trackers: fourth gives received audio, secondary gives sent audio,
                // third gives received video and primary gives sent video packets per second.
                aLocal.sessionStats.rxAudioPacketsPerSecond = aLocal.sessionCollector.fourthTracker.getPacketsPerSecond();
                aLocal.sessionStats.txAudioPacketsPerSecond = aLocal.sessionCollector.secondaryTracker.getPacketsPerSecond();
                aLocal.sessionStats.txAudioEncodedBitrate = aLocal.sessionCollector.secondaryTracker.getBitrate();
                aLocal.sessionStats.txAudioSentBitrate = aLocal.sessionCollector.baseTime;
                aLocal.sessionStats.rxVideoPacketsPerSecond = aLocal.sessionCollector.thirdTracker.getPacketsPerSecond();
                aLocal.sessionStats.txVideoPacketsPerSecond = aLocal.sessionCollector.primaryTracker.getPacketsPerSecond();
                aLocal.sessionStats.txVideoEncodedBitrate = aLocal.sessionCollector.primaryTracker.getBitrate();
                aLocal.sessionStats.txVideoSentBitrate = aLocal.sessionCollector.lastTime;
                aLocal.sessionStats.sysCpuRate = aLocal.cpuMonitor.getSysCpuRate();
                aLocal.sessionStats.appCpuRate = aLocal.cpuMonitor.getAppCpuRate();
                aLocal.sessionStats.appCpuFreq = aLocal.cpuMonitor.getAppCpuFreq();
                aLocal.sessionStats.sysMemoryAvailable = aLocal.memoryMonitor.availableMemory;
                aLocal.sessionStats.appMemoryUse = aLocal.memoryMonitor.appMemoryUse;

            }
            // Reported with isFinal false; the host receives the shared sessionStats object
            // itself, which the next period overwrites.
            aLocal.host.reportStats(aLocal.sessionStats, false);
        }
        // Reposted unconditionally, so the loop only ends when stop() removes this callback and
        // quits the looper.
        statisticsMonitor.monitorHandler.postDelayed(this, 2000L);
    }
}
