/*
 * Central store for per-session RTC statistics, shared by the periodic monitor task, the host's
 * callbacks and session teardown. Per-uid voice and video receive stats live in sparse arrays
 * keyed by uid and are updated under one lock. MonitorTask reads them each period, closeSession
 * removes a uid and folds its audio totals into closed-session sums, and getBestStats combines
 * live and closed totals into overall session figures. Every 30 samples, uploadStats has each
 * collector write into one JSON object and hands the text to a worker thread for UploadTask.
 */
package com.netease.nrtc.stats;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.LongSparseArray;

import com.netease.nrtc.base.Checker;
import com.netease.nrtc.base.StringHelper;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.callback.UidCallback;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceTxStatistics;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.stats.timing.ConnectTiming;
import com.netease.nrtc.stats2.AppInfoCollector;
import com.netease.nrtc.stats2.AudioStatsCollector;
import com.netease.nrtc.stats2.AudioTxCollector;
import com.netease.nrtc.stats2.RtpCollector;
import com.netease.nrtc.stats2.SessionStatistic;
import com.netease.nrtc.utility.WorkerThreads;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioReceiverStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class StatisticsMonitor {

    public final AudioStatsCollector rxCollector;
    public final RtpCollector bandwidthCollector;
    public final SessionStatistic sessionCollector;
    /**
     * Writers into the upload JSON, in this order: the session collector, app info for the device
     * id, then the audio receive collector.
     */
    public final List<AudioTxCollector> collectors;
    /**
     * Guards the stats maps, sessionStats and the session collector across MonitorTask,
     * RateListener and the public methods below.
     */
    public final Object lock;
    public final Host host;
    public final ConnectTiming connectTiming = new ConnectTiming();
    public final SamplerQueue samplers = new SamplerQueue();

    /**
     * Cumulative and per-period voice stats per uid. collectVoiceStats only updates entries that
     * already exist and logs an error for a uid without one.
     */
    public LongSparseArray<VoiceRxStatistics> voiceStats;
    /**
     * Per-period subset for uids the host reports as active; MonitorTask rebuilds it on each run.
     */
    LongSparseArray<VoiceRxStatistics> activeVoiceStats;
    public LongSparseArray<VideoRxStatistics> videoStats;
    LongSparseArray<VideoRxStatistics> activeVideoStats;
    public VoiceTxStatistics txStats;
    public SessionStats sessionStats;
    CpuMonitor cpuMonitor;
    MemoryMonitor memoryMonitor;
    TrafficMonitor trafficMonitor;
    public Handler monitorHandler;
    public Runnable monitorTask;
    /**
     * Running sums of audio gap and total packets from uids already closed, created on the first
     * close, so that getBestStats still counts them.
     */
    private SessionStats closedSessionStats;
    /**
     * Lowest and highest freezeSessionRate among the closed uids.
     */
    private VoiceRxStatistics bestVoiceStats;
    private VoiceRxStatistics worstVoiceStats;

    public StatisticsMonitor(String deviceId, Host host) {
        rxCollector = new AudioStatsCollector();
        bandwidthCollector = new RtpCollector();
        collectors = new ArrayList<>();
        lock = new Object();
        Checker.checkNotNull(host);
        this.host = host;

        sessionCollector = new SessionStatistic();
        // The order of these adds fixes the order of the collect calls in uploadStats.
        collectors.add(sessionCollector);
        collectors.add(new AppInfoCollector(deviceId));
        collectors.add(rxCollector);

        activeVoiceStats = new LongSparseArray<>();
        voiceStats = new LongSparseArray<>();
        txStats = new VoiceTxStatistics();
        sessionStats = new SessionStats();

        videoStats = new LongSparseArray<>();
        activeVideoStats = new LongSparseArray<>();
        cpuMonitor = new CpuMonitor();
        memoryMonitor = new MemoryMonitor();
        trafficMonitor = new TrafficMonitor();
    }

    /**
     * Ends the periodic loop by unposting the task and quitting the handler's looper: safely on
     * API 18 and later, so messages already due still run, and immediately otherwise. It only acts
     * while a task is set, so repeated calls do nothing.
     */
    public final void stop() {
        synchronized (lock) {
            if (monitorTask != null) {
                monitorHandler.removeCallbacks(monitorTask);
                monitorTask = null;
                if (monitorHandler != null) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        monitorHandler.getLooper().quitSafely();
                    } else {
                        monitorHandler.getLooper().quit();
                    }
                }
                Trace.info("StatisticsMonitor", "Statistic monitor stopped");
            }
        }
    }

    /**
     * Tears down one remote uid by removing its voice and video entries. It returns an RtcStats
     * carrying its freeze rate and duration, while an unknown uid yields an RtcStats with only the
     * uid set.
     */
    public final RtcStats closeSession(long uid) {
        RtcStats stat = new RtcStats();
        stat.uid = uid;
        synchronized (lock) {
            VoiceRxStatistics rxStat = voiceStats.get(uid);
            voiceStats.delete(uid);
            if (rxStat != null) {
                rxStat.sessionDuration = SystemClock.elapsedRealtime() - rxStat.joinedTimestamp;
                stat.freezeSessionRate = rxStat.freezeSessionRate;
                stat.duration = rxStat.sessionDuration;
                // The comparisons are strict, so on a tie the uid closed first stays as best or
                // worst.
                if (worstVoiceStats == null || worstVoiceStats.freezeSessionRate < rxStat.freezeSessionRate) {
                    worstVoiceStats = rxStat;
                }
                if (bestVoiceStats == null || bestVoiceStats.freezeSessionRate > rxStat.freezeSessionRate) {
                    bestVoiceStats = rxStat;
                }
                if (closedSessionStats == null) {
                    closedSessionStats = new SessionStats();
                }

                // Gap, normal and PLC packets form the total behind every freeze rate here;
                // out-of-date packets are not counted.
                int totalPackets = rxStat.gapPacketCount + rxStat.normalPacketCount + rxStat.plcPacketCount;
                closedSessionStats.audioGapPacket += rxStat.gapPacketCount;
                closedSessionStats.audioTotalPacket += totalPackets;
            }

            videoStats.delete(uid);
        }
        return stat;
    }

    /**
     * Returns the voice stats with the lowest freeze rate among live and closed uids. As a side
     * effect it fills sessionStats with the overall audio freeze, byte counts, packet totals and
     * duration, and logs the best, worst and session summary. With no uids at all it returns a
     * new, empty VoiceRxStatistics.
     */
    public final VoiceRxStatistics getBestStats() {
        VoiceRxStatistics stats = new VoiceRxStatistics();
        VoiceRxStatistics tempStats = new VoiceRxStatistics();
        synchronized (lock) {
            int minFreeze = Integer.MAX_VALUE;
            int maxFreeze = 0;
            int gapPacket = 0;
            int normalPacket = 0;
            int plcPacket = 0;

            for (int i = 0; i < voiceStats.size(); ++i) {
                VoiceRxStatistics s = voiceStats.valueAt(i);
                // Using <= and >= lets later live entries win ties.
                if (s.freezeSessionRate <= minFreeze) {
                    minFreeze = s.freezeSessionRate;
                    stats = s;
                }
                if (s.freezeSessionRate >= maxFreeze) {
                    maxFreeze = s.freezeSessionRate;
                    tempStats = s;
                }
                gapPacket += s.gapPacketCount;
                normalPacket += s.normalPacketCount;
                plcPacket += s.plcPacketCount;
            }
            // Live totals are joined below by the closed sums. Example: live 5 gap of 200 plus
            // closed 15 of 300 gives 20 * 100 / 500 = 4 percent.
            int totalPackets = normalPacket + gapPacket + plcPacket;

            if (closedSessionStats != null) {
                gapPacket += closedSessionStats.audioGapPacket;
                totalPackets += closedSessionStats.audioTotalPacket;
            }

            // A closed uid replaces the live pick when its rate is equal or better, so on a tie
            // the closed entry wins.
            if (bestVoiceStats != null && bestVoiceStats.freezeSessionRate <= minFreeze) {
                stats = bestVoiceStats;
            }
            if (worstVoiceStats != null && worstVoiceStats.freezeSessionRate >= maxFreeze) {
                tempStats = worstVoiceStats;
            }

            sessionStats.audioFreeze = totalPackets != 0 ? gapPacket * 100 / totalPackets : 0;
            sessionStats.rxBytes = sessionCollector.periodStart;
            sessionStats.txBytes = sessionCollector.periodEnd;
            sessionStats.audioGapPacket = gapPacket;
            sessionStats.audioTotalPacket = totalPackets;
            sessionStats.sessionDuration = SystemClock.elapsedRealtime() - txStats.joinedTimestamp;
            Trace.info("StatisticsMonitor", "best " + stats.toString());
            Trace.info("StatisticsMonitor", "worst " + tempStats.toString());
            Trace.info("StatisticsMonitor", sessionStats.toString());
        }
        return stats;
    }

    /**
     * Pulls one uid's cumulative jitter-buffer counts from the host, derives per-period deltas and
     * a period freeze rate, and stores an updated entry together with the receiver's buffer
     * figures. It does nothing when either host report is null, and logs an error when the uid has
     * no existing entry.
     */
    public final void collectVoiceStats(long uid) {
        AudioJitterStats jitterStats = host.getJitterStats(uid);
        AudioReceiverStats receiverStats = host.getReceiverStats(uid);
        if (jitterStats == null || receiverStats == null) {
            return;
        }
        // Counts are narrowed to int, so values beyond Integer.MAX_VALUE wrap.
        int gapPacketCount = (int) jitterStats.gapPacketCount;
        int outOfDatePacketCount = (int) jitterStats.outdatePacketCount;
        int normalPacketCount = (int) jitterStats.normalPacketCount;
        int plcPacketCount = (int) jitterStats.plcPacketCount;
        int freezeRate = (int) jitterStats.freezeSessionRate;

        synchronized (lock) {
            VoiceRxStatistics rxStatistics = voiceStats.get(uid);
            if (rxStatistics == null) {
                voiceStats.remove(uid);
                Trace.error("StatisticsMonitor", "collect voice raw stats error, stat is null");
                return;
            }
            rxStatistics = (VoiceRxStatistics) rxStatistics.clone();
            // Deltas are taken against the stored cumulative values and clamped at 0. Example: gap
            // 12 to 15, normal 500 to 590 and plc 3 to 5 give 3 of 3+90+2=95 packets, so
            // freezeRatePeriod = 300 / 95 = 3.
            int gapPacketCountPeriod = Math.max(gapPacketCount - rxStatistics.gapPacketCount, 0);
            int outOfDatePacketCountPeriod = Math.max(outOfDatePacketCount - rxStatistics.outOfDatePacketCount, 0);
            int normalPacketCountPeriod = Math.max(normalPacketCount - rxStatistics.normalPacketCount, 0);
            int plcPacketCountPeriod = Math.max(plcPacketCount - rxStatistics.plcPacketCount, 0);
            int totalCount = gapPacketCountPeriod + normalPacketCountPeriod + plcPacketCountPeriod;
            int freezeRatePeriod = totalCount > 0 ? gapPacketCountPeriod * 100 / totalCount : 0;

            rxStatistics.gapPacketCount = gapPacketCount;
            rxStatistics.normalPacketCount = normalPacketCount;
            rxStatistics.plcPacketCount = plcPacketCount;
            rxStatistics.outOfDatePacketCount = outOfDatePacketCount;
            rxStatistics.freezeSessionRate = freezeRate;
            rxStatistics.gapPacketCountPeriod = gapPacketCountPeriod;
            rxStatistics.normalPacketCountPeriod = normalPacketCountPeriod;
            rxStatistics.plcPacketCountPeriod = plcPacketCountPeriod;
            rxStatistics.outOfDatePacketCountPeriod = outOfDatePacketCountPeriod;
            rxStatistics.freezeSessionRatePeriod = freezeRatePeriod;
            rxStatistics.sessionDuration = SystemClock.elapsedRealtime() - rxStatistics.joinedTimestamp;
            rxStatistics.jbFramelistSize = (int) receiverStats.jbFrameListSize;
            rxStatistics.jbEffLevel = (int) receiverStats.jbEffLevel;
            rxStatistics.jbNormal = (int) receiverStats.jbNormal;
            rxStatistics.jbPlc = (int) receiverStats.jbPlc;
            rxStatistics.jbCng = (int) receiverStats.jbCng;
            rxStatistics.jbBlank = (int) receiverStats.jbBlank;
            rxStatistics.jbFec = (int) receiverStats.jbFec;
            rxStatistics.jbMiss = (int) receiverStats.jbMiss;
            rxStatistics.jbDelay = (int) receiverStats.jbBufferDelay;
            voiceStats.put(uid, rxStatistics);
        }
    }

    /**
     * Returns the session collector and traffic monitor to their starting values. Trackers and
     * per-peer maps are emptied, every ring buffer is zeroed or nulled, session fields get their
     * defaults and sampleCount goes back to 0. Traffic counting restarts, taking a fresh baseline
     * on the next MonitorTask run. Its only caller is the failure path of uploadStats.
     */
    private void resetCollectors() {
        SessionStatistic stats = sessionCollector;
        stats.primaryTracker.reset();
        stats.secondaryTracker.reset();
        stats.thirdTracker.reset();
        stats.fourthTracker.reset();
        stats.videoRxStats.clear();
        stats.audioRxStats.clear();
        stats.peerStats.clear();
        Arrays.fill(stats.rttSamples, 0);
        Arrays.fill(stats.rttMdevSamples, 0);
        Arrays.fill(stats.audioLostSamples, 0);
        Arrays.fill(stats.videoLostSamples, 0);
        Arrays.fill(stats.videoFpsSamples, 0);
        Arrays.fill(stats.spareSamples, 0);
        Arrays.fill(stats.audioRxObjects, null);
        Arrays.fill(stats.videoRxObjects, null);
        Arrays.fill(stats.audioVolumeSamples, 0);
        if (stats.txStats != null) {
            SessionStatistic.TxStatistic[] txStatistics = stats.txStats;
            for (SessionStatistic.TxStatistic txStatistic : txStatistics) {
                txStatistic.reset();
            }
        }
        stats.p2p = false;
        stats.turnIp = "0.0.0.0";
        stats.proxyIp = "";
        stats.pushUrl = "";
        stats.connectState = 200;
        stats.live = false;
        stats.meeting = false;
        stats.uid = 0L;
        stats.cid = 0L;
        stats.sampleCount = 0;
        stats.audioJbStrategy = 0;
        stats.qosGrayscaleType = 1;
        stats.apmAecDelay = 0;
        stats.apmAecNonlinear = 0.0F;
        stats.apmAecType = 0;


        TrafficMonitor tstats = trafficMonitor;
        tstats.started = false;
        tstats.totalTxBytes = 0L;
        tstats.totalRxBytes = 0L;
        tstats.lastRxBytes = 0L;
        tstats.currentRxBytes = 0L;
        tstats.lastTxBytes = 0L;
        tstats.currentTxBytes = 0L;
    }

    /**
     * Runs with the lock held when MonitorTask calls it. Each collector adds its fields to one
     * JSONObject, and non-empty text is posted to the shared worker thread, so the network upload
     * happens off the monitor thread. Any exception during collection resets the collected session
     * state instead.
     */
    final void uploadStats()
    {
        try{
            JSONObject json = new JSONObject();

            for (AudioTxCollector c : collectors){
                c.collect(json);
            }
            String jsonStr = json.toString();
            if (StringHelper.isNotEmpty(jsonStr)) {
                HandlerUtil.post(WorkerThreads.getInstance().worker, new UploadTask(this, jsonStr));
            }
        }catch (Exception e){
            e.printStackTrace();
            resetCollectors();
        }
    }

    /**
     * The samplers that MonitorTask runs under the lock on every period, before the sample is filled.
     */
    public static final class SamplerQueue extends ArrayList<Runnable> {
    }

    public interface Host {
        AudioJitterStats getJitterStats(long uid);

        AudioReceiverStats getReceiverStats(long uid);

        /**
         * Returns the cumulative received and decoded video counts for a uid, as read by
         * RateListener.
         */
        int[] getVideoCounts(long uid);

        /**
         * Writes the active uids into the given array and returns how many it wrote.
         */
        int getActiveUids(long[] uids);

        boolean isReady();

        /**
         * Receives the shared SessionStats; MonitorTask passes isFinal false.
         */
        void reportStats(SessionStats stats, boolean isFinal);

        void fillSample(SessionStatistic.SampleBuilder builder);

        void setRtpCallback(RtpCollector.Callback callback);

        void addRateListener(UidCallback listener);
    }

}
