/*
 * Collects statistics for one real-time audio/video session into fixed rings of 30 sample slots,
 * and serializes them into one JSON report per cycle. Producers write into the slot given by
 * getSampleIndex. They either fill the public arrays directly or go through SampleBuilder, which
 * copies raw network and loss-delay arrays into per-peer and per-slot holders created on demand.
 * writeTo is the report step: it adds the session fields, builds the receive ("rx") and send
 * ("tx") sections from the slots, then clears the per-cycle data. sampleCount picks the slot, but
 * nothing in this class advances it.
 */
package com.netease.nrtc.stats2;

import android.util.Log;
import android.util.LongSparseArray;

import com.netease.nrtc.base.ArrayUtils;
import com.netease.nrtc.base.Checker;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;

import java.util.Arrays;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionStatistic implements AudioTxCollector {
    private static final String TAG = "SessionStatistic";
    /**
     * Number of slots in every ring buffer here. It is also written to the report as "samples", so
     * the reader knows how many entries each per-slot array holds.
     */
    private static final int SAMPLE_COUNT = 30;
    /**
     * Written to the report as "interval". The value is fixed, because reportInterval is a final
     * field initialised from it and never reassigned.
     */
    private static final int DEFAULT_REPORT_INTERVAL = 60;
    private static final int VIDEO_CODEC_H264 = 5;
    private static final int VIDEO_CODEC_H265 = 6;
    /**
     * One shared instance returned by toJsonArray for null or empty input. It avoids allocating a
     * new array for each missing histogram.
     */
    private static final JSONArray emptyJsonArray = new JSONArray();

    private final int reportInterval = DEFAULT_REPORT_INTERVAL;

    public long uid;
    public long cid;
    public long baseTime;
    public long lastTime;
    public long periodStart;
    public long periodEnd;
    public long localBiz;
    public long startTime;

    /**
     * Running count of samples. The active slot is this value modulo SAMPLE_COUNT, and buildRxJson
     * derives from it how many slots of the current cycle hold network data. Nothing in this class
     * increments it, so callers must advance it between samples.
     */
    public int sampleCount = 0;

    public boolean live;
    public boolean meeting;
    public boolean p2p = false;
    public String turnIp = "0.0.0.0";
    public String proxyIp = "";
    public String pushUrl = "";
    public int connectState;
    public final PacketCounter primaryTracker = new PacketCounter();
    public final PacketCounter secondaryTracker = new PacketCounter();
    public final PacketCounter thirdTracker = new PacketCounter();
    public final PacketCounter fourthTracker = new PacketCounter();
    public int audioJbStrategy;
    public int qosGrayscaleType;
    public int apmAecDelay;
    public float apmAecNonlinear;
    public int apmAecType;

    /**
     * Per-slot send-side samples, written in full as 30-entry arrays under "tx". Unlike the rx
     * objects and the volume samples, writeTo does not clear them, so old values stay until a
     * producer overwrites that slot.
     */
    public int[] rttSamples = new int[SAMPLE_COUNT];
    public int[] rttMdevSamples = new int[SAMPLE_COUNT];
    public int[] audioLostSamples = new int[SAMPLE_COUNT];
    public int[] videoLostSamples = new int[SAMPLE_COUNT];
    public int[] videoFpsSamples = new int[SAMPLE_COUNT];
    public int[] spareSamples = new int[SAMPLE_COUNT];
    /**
     * Each non-null slot must hold a LongSparseArray of VoiceRxStatistics keyed by peer uid.
     * buildRxJson casts it unchecked, so any other type fails with ClassCastException only at
     * report time. videoRxObjects follows the same rule with VideoRxStatistics.
     */
    public Object[] audioRxObjects = new Object[SAMPLE_COUNT];
    public Object[] videoRxObjects = new Object[SAMPLE_COUNT];
    /**
     * Per-slot playback volume, written as "a_p_volume" and zeroed after every report.
     */
    public int[] audioVolumeSamples = new int[SAMPLE_COUNT];

    public final LongSparseArray<PacketCounter> audioRxStats = new LongSparseArray<>();
    public final LongSparseArray<PacketCounter> videoRxStats = new LongSparseArray<>();
    /**
     * Per-peer slot arrays keyed by uid. Entries are added by getOrCreatePeerStats and are never
     * removed here; each report only clears their slot contents.
     */
    public LongSparseArray<PeerStatistic> peerStats = new LongSparseArray<>();

    /**
     * Null until ensureTxStats runs; after that it always holds SAMPLE_COUNT non-null entries, one
     * per slot.
     */
    public TxStatistic[] txStats;

    /**
     * Bound to this session as an inner-class instance, so its put methods write into this
     * object's slot arrays.
     */
    public final SampleBuilder sampleBuilder = new SampleBuilder();

    @SneakyThrows
    @Override
    public final void writeTo(JSONObject obj) {
        Checker.checkNotNull(obj);

        obj.put("uid", uid);
        obj.put("cid", cid);
        obj.put("turn_ip", turnIp);
        obj.put("p2p", p2p);
        obj.put("meeting", meeting);
        obj.put("live", live);
        obj.put("connect_state", connectState);
        obj.put("interval", reportInterval);
        obj.put("samples", SAMPLE_COUNT);
        obj.put("audio_JB_strategy", audioJbStrategy);
        obj.put("qos_grayscale_type1", qosGrayscaleType);
        obj.put("apm_aec_delay", apmAecDelay);
        obj.put("apm_aec_nonlinear", apmAecNonlinear);
        obj.put("apm_aec_type", apmAecType);

        // Copies all 30 volume slots, including zeros for slots never written, so the array always
        // has SAMPLE_COUNT entries.
        JSONArray volumeArray = new JSONArray();
        for (int val : audioVolumeSamples) {
            volumeArray.put(val);
        }
        obj.put("a_p_volume", volumeArray);

        // The push URL is reported only when the session is both live and a meeting, and the URL
        // is non-empty.
        if (live && meeting && StringUtils.isNotEmpty(pushUrl)) {
            obj.put("push_url", pushUrl);
        }

        if (StringUtils.isNotEmpty(proxyIp)) {
            obj.put("proxy_ip", proxyIp);
        }

        // Both sections must be built before the clearing below, because they read the very slots
        // that are then nulled or zeroed. buildRxJson also clears the per-peer arrays itself once
        // it has read them.
        buildRxJson(obj);
        buildTxJson(obj);

        // Clearing per-cycle slots makes the next report contain only data written after this one.
        // The tx sample rings such as rttSamples are deliberately left untouched here.
        Arrays.fill(audioRxObjects, null);
        Arrays.fill(videoRxObjects, null);
        Arrays.fill(audioVolumeSamples, 0);

        if (txStats != null) {
            for (TxStatistic txStat : txStats) {
                txStat.reset();
            }
        }
    }

    /**
     * Maps the running count onto a ring slot: sampleCount 31 gives slot 1, and 30 gives slot 0
     * again. SampleBuilder uses it to decide where new data lands.
     */
    public int getSampleIndex() {
        return sampleCount % SAMPLE_COUNT;
    }

    /**
     * Builds "rx" from three sources: per-slot audio and video receive maps, and per-peer raw
     * network data. Audio and video arrays keep one entry per slot, even when the entry is an
     * empty object, so position equals slot index. The network array skips empty slots. It ends by
     * clearing every peer's slot arrays, so it must run only once per report.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    private void buildRxJson(JSONObject root) {
        Checker.checkNotNull(root);

        // Slots filled in the current cycle; a completed cycle counts as all of them
        int countSampleSize = (sampleCount > 0) ? (sampleCount % SAMPLE_COUNT != 0 ? sampleCount % SAMPLE_COUNT : SAMPLE_COUNT) : 0;
        // Worked values: sampleCount 45 gives 15, sampleCount 60 gives 30, and sampleCount 0 gives
        // 0, which skips the network section entirely. The audio and video loops below ignore this
        // and always walk all 30 slots.
        Log.d(TAG, "buildRxJson countSampleSize:" + countSampleSize);
        boolean hasData = false;
        JSONObject rx = new JSONObject();

        // Build audio stats
        JSONArray audioArray = new JSONArray();
        if (ArrayUtils.isNotEmpty(audioRxObjects)) {
            // Despite its name, this counts slots, not users. It indexes each peer's per-slot
            // arrays so that a peer's byte counts come from the same slot as the receive map being
            // read.
            int userIndex = 0;
            for (Object obj : audioRxObjects) {
                LongSparseArray<VoiceRxStatistics> audioStats = (LongSparseArray<VoiceRxStatistics>) obj;
                JSONObject audioJson = new JSONObject();

                // An empty or null slot still adds an empty object below, which keeps the slot
                // alignment. Only a non-empty slot marks the report as having data.
                if (audioStats != null && audioStats.size() > 0) {
                    hasData = true;
                    JSONArray jsonUidArray = new JSONArray();
                    JSONArray jsonRxByteNArray = new JSONArray();
                    JSONArray jsonRxByteArray = new JSONArray();
                    JSONArray jsonJbFrameListArray = new JSONArray();
                    JSONArray jsonJbFrameListEffArray = new JSONArray();
                    JSONArray jsonJbLevelArray = new JSONArray();
                    JSONArray jsonJbNormalArray = new JSONArray();
                    JSONArray jsonJbPlcArray = new JSONArray();
                    JSONArray jsonJbCngArray = new JSONArray();
                    JSONArray jsonJbBlankArray = new JSONArray();
                    JSONArray jsonJbFecArray = new JSONArray();
                    JSONArray jsonJbMissArray = new JSONArray();
                    JSONArray jsonJbDelayArray = new JSONArray();
                    JSONArray jsonBytesNArray = new JSONArray();
                    JSONArray jsonBytesArray = new JSONArray();
                    JSONArray jsonSendNArray = new JSONArray();
                    JSONArray jsonDroppedArray = new JSONArray();
                    JSONArray jsonIncomingSilenceArray = new JSONArray();
                    JSONArray jsonIncomingLossArray = new JSONArray();
                    JSONArray jsonPlayedSilenceArray = new JSONArray();
                    JSONArray jsonPlayedFramesArray = new JSONArray();
                    JSONArray jsonAudioLowRateArray = new JSONArray();

                    // Null values are skipped for every column at once, so the uid array and all
                    // column arrays stay the same length and index-aligned.
                    for (int i = 0; i < audioStats.size(); i++) {
                        VoiceRxStatistics stats = audioStats.valueAt(i);
                        if (stats != null) {
                            long uid = audioStats.keyAt(i);

                            jsonUidArray.put(uid);
                            jsonJbFrameListArray.put(stats.jbFramelistSize);
                            jsonJbFrameListEffArray.put(stats.jbFramelistEffSize);
                            jsonJbLevelArray.put(stats.jbEffLevel);
                            // "jbN" is filled from the same field as "jbEL", so both columns carry
                            // identical values.
                            jsonJbNormalArray.put(stats.jbEffLevel);
                            jsonJbPlcArray.put(stats.jbPlc);
                            jsonJbCngArray.put(stats.jbCng);
                            jsonJbBlankArray.put(stats.jbBlank);
                            jsonJbFecArray.put(stats.jbFec);
                            jsonJbMissArray.put(stats.jbMiss);
                            jsonJbDelayArray.put(stats.jbDelay);
                            jsonRxByteNArray.put(stats.gapPacketCountPeriod);
                            // "c" sums three per-period packet counts while "g" holds only the gap
                            // count. For example, gap 2, normal 40 and plc 3 give g=2 and c=45.
                            jsonRxByteArray.put(stats.gapPacketCountPeriod + stats.normalPacketCountPeriod + stats.plcPacketCountPeriod);

                            // A uid with receive stats but no PeerStatistic entry reports zeros
                            // for every per-peer column instead of failing.
                            PeerStatistic peerStat = peerStats.get(uid);
                            long audioTotalBytes = (peerStat != null) ? peerStat.audioBytes[userIndex] : 0;
                            long audioIncrementBytes = (peerStat != null) ? peerStat.audioBytesCount[userIndex] : 0;
                            int audioSendCount = (peerStat != null) ? peerStat.audioSendCount[userIndex] : 0;
                            int audioDropped = (peerStat != null) ? peerStat.audioDropped[userIndex] : 0;
                            int audioIncomingSilence = (peerStat != null) ? peerStat.audioIncomingSilence[userIndex] : 0;
                            int audioIncomingLoss = (peerStat != null) ? peerStat.audioIncomingLoss[userIndex] : 0;
                            int audioPlayedSilence = (peerStat != null) ? peerStat.audioPlayedSilence[userIndex] : 0;
                            int audioPlayedFrames = (peerStat != null) ? peerStat.audioPlayedFrames[userIndex] : 0;
                            int audioLowRate = (peerStat != null) ? peerStat.audioLowRate[userIndex] : 0;

                            jsonBytesNArray.put(audioTotalBytes);
                            jsonBytesArray.put(audioIncrementBytes);
                            jsonSendNArray.put(audioSendCount);
                            jsonDroppedArray.put(audioDropped);
                            jsonIncomingSilenceArray.put(audioIncomingSilence);
                            jsonIncomingLossArray.put(audioIncomingLoss);
                            jsonPlayedSilenceArray.put(audioPlayedSilence);
                            jsonPlayedFramesArray.put(audioPlayedFrames);
                            jsonAudioLowRateArray.put(audioLowRate);
                        }
                    }

                    audioJson.put("u", jsonUidArray);
                    audioJson.put("g", jsonRxByteNArray);
                    audioJson.put("c", jsonRxByteArray);
                    audioJson.put("jbFS", jsonJbFrameListArray);
                    audioJson.put("jbFES", jsonJbFrameListEffArray);
                    audioJson.put("jbEL", jsonJbLevelArray);
                    audioJson.put("jbN", jsonJbNormalArray);
                    audioJson.put("jbP", jsonJbPlcArray);
                    audioJson.put("jbC", jsonJbCngArray);
                    audioJson.put("jbB", jsonJbBlankArray);
                    audioJson.put("jbF", jsonJbFecArray);
                    audioJson.put("jbM", jsonJbMissArray);
                    audioJson.put("jbD", jsonJbDelayArray);
                    audioJson.put("bn", jsonBytesNArray);
                    audioJson.put("bc", jsonBytesArray);
                    audioJson.put("s", jsonSendNArray);
                    audioJson.put("f", jsonDroppedArray);
                    audioJson.put("is", jsonIncomingSilenceArray);
                    audioJson.put("if", jsonIncomingLossArray);
                    audioJson.put("ps", jsonPlayedSilenceArray);
                    audioJson.put("pf", jsonPlayedFramesArray);
                    audioJson.put("alr", jsonAudioLowRateArray);
                }
                // Appended even when empty, which is why audioArray is never empty once the slot
                // array is iterated. The hasData flag, not this array's length, decides whether
                // "rx" reaches the root.
                audioArray.put(audioJson);
                userIndex++;
            }
        }
        if (audioArray.length() > 0) {
            rx.put("audio", audioArray);
        }

        // Build network stats
        if (peerStats.size() > 0 && countSampleSize > 0) {
            int peerCount = peerStats.size();
            JSONArray netArray = new JSONArray();

            JSONArray[] jsonNetUids = new JSONArray[countSampleSize];
            JSONArray[] jsonNets = new JSONArray[countSampleSize];

            for (int i = 0; i < peerCount; i++) {
                long peerUid = peerStats.keyAt(i);
                PeerStatistic peerStatistic = peerStats.valueAt(i);

                for (int j = 0; j < countSampleSize; j++) {
                    // The per-slot arrays are allocated during the first peer's pass. The guard
                    // above ensures at least one peer exists, so every index is initialised before
                    // the loop at the end reads it.
                    if (i == 0) {
                        jsonNetUids[j] = new JSONArray();
                        jsonNets[j] = new JSONArray();
                    }

                    // A peer contributes to a slot only when putPeerSample stored data there. Its
                    // uid and raw array are appended together, keeping "u" and "rd" aligned.
                    if (peerStatistic.netRawData[j] != null) {
                        jsonNetUids[j].put(peerUid);
                        jsonNets[j].put(toJsonArray(peerStatistic.netRawData[j]));
                    }
                }
            }

            for (int k = 0; k < countSampleSize; k++) {
                // Slots where no peer has data are dropped. For example, with data only in slots 0
                // and 2, "net" holds two objects and its index no longer matches the slot number.
                if (jsonNetUids[k].length() > 0) {
                    JSONObject netObj = new JSONObject();
                    netObj.put("u", jsonNetUids[k]);
                    netObj.put("rd", jsonNets[k]);
                    netArray.put(netObj);
                    hasData = true;
                }
            }

            if (netArray.length() > 0) {
                rx.put("net", netArray);
            }
        }

        // Build video stats
        JSONArray videoArray = new JSONArray();
        if (ArrayUtils.isNotEmpty(videoRxObjects)) {
            int userIndex = 0;
            for (Object obj : videoRxObjects) {
                LongSparseArray<VideoRxStatistics> videoStats = (LongSparseArray<VideoRxStatistics>) obj;
                JSONObject videoJson = new JSONObject();

                // Same slot alignment as the audio loop: empty slots contribute an empty object at
                // their position.
                if (videoStats != null && videoStats.size() > 0) {
                    hasData = true;
                    JSONArray jsonUidArray = new JSONArray();
                    JSONArray jsonByteNArray = new JSONArray();
                    JSONArray jsonByteArray = new JSONArray();
                    JSONArray jsonFps = new JSONArray();
                    JSONArray jsonResolutions = new JSONArray();
                    JSONArray jsonInfoCodes = new JSONArray();
                    JSONArray videoRdolr = new JSONArray();
                    JSONArray videoRdohr = new JSONArray();
                    JSONArray videoJbBdMax = new JSONArray();
                    JSONArray videoJbBdMin = new JSONArray();
                    JSONArray videoFndMax = new JSONArray();
                    JSONArray videoFndMin = new JSONArray();
                    JSONArray videoFrr = new JSONArray();
                    JSONArray videoRr = new JSONArray();
                    JSONArray videoFkm = new JSONArray();
                    JSONArray videoNrgm = new JSONArray();
                    JSONArray videoIbrsm = new JSONArray();
                    JSONArray videoLowRate = new JSONArray();

                    for (int i = 0; i < videoStats.size(); i++) {
                        VideoRxStatistics stats = videoStats.valueAt(i);

                        if (stats != null) {
                            long uid = videoStats.keyAt(i);

                            jsonUidArray.put(uid);

                            PeerStatistic peerStat = peerStats.get(uid);
                            long videoTotalBytes = (peerStat != null) ? peerStat.videoBytes[userIndex] : 0;
                            long videoIncrementBytes = (peerStat != null) ? peerStat.videoBytesCount[userIndex] : 0;
                            int videoFrames = (peerStat != null) ? peerStat.videoFrames[userIndex] : 0;
                            // A null or empty resolution is written as an empty string, so the
                            // column never carries JSON null.
                            String videoResolution = (peerStat != null && StringUtils.isNotEmpty(peerStat.videoResolution[userIndex]))
                                    ? peerStat.videoResolution[userIndex] : "";
                            int videoInfoCode = (peerStat != null) ? peerStat.videoInfoCode[userIndex] : 0;
                            int videoAudioRdolr = (peerStat != null) ? peerStat.videoRdOlr[userIndex] : 0;
                            int videoAudioRdohr = (peerStat != null) ? peerStat.videoRdOhr[userIndex] : 0;
                            int videoAudioJbBdMax = (peerStat != null) ? peerStat.videoJbBdMax[userIndex] : 0;
                            int videoAudioJbBdMin = (peerStat != null) ? peerStat.videoJbBdMin[userIndex] : 0;
                            int videoFndMax1 = (peerStat != null) ? peerStat.videoFndMax[userIndex] : 0;
                            int videoFndMin1 = (peerStat != null) ? peerStat.videoFndMin[userIndex] : 0;
                            int videoFrr1 = (peerStat != null) ? peerStat.videoFrr[userIndex] : 0;
                            int videoRr1 = (peerStat != null) ? peerStat.videoRr[userIndex] : 0;
                            int videoFkm1 = (peerStat != null) ? peerStat.videoFkm[userIndex] : 0;
                            int videoNrgm1 = (peerStat != null) ? peerStat.videoNrgm[userIndex] : 0;
                            int videoIbrsm1 = (peerStat != null) ? peerStat.videoIbrsm[userIndex] : 0;
                            int videoLowRate1 = (peerStat != null) ? peerStat.videoLowRate[userIndex] : 0;

                            jsonByteNArray.put(videoTotalBytes);
                            jsonByteArray.put(videoIncrementBytes);
                            jsonFps.put(videoFrames);
                            jsonResolutions.put(videoResolution);
                            jsonInfoCodes.put(videoInfoCode);
                            videoRdolr.put(videoAudioRdolr);
                            videoRdohr.put(videoAudioRdohr);
                            videoJbBdMax.put(videoAudioJbBdMax);
                            videoJbBdMin.put(videoAudioJbBdMin);
                            videoFndMax.put(videoFndMax1);
                            videoFndMin.put(videoFndMin1);
                            videoFrr.put(videoFrr1);
                            videoRr.put(videoRr1);
                            videoFkm.put(videoFkm1);
                            videoNrgm.put(videoNrgm1);
                            videoIbrsm.put(videoIbrsm1);
                            videoLowRate.put(videoLowRate1);
                        }
                    }

                    videoJson.put("u", jsonUidArray);
                    videoJson.put("bn", jsonByteNArray);
                    videoJson.put("bc", jsonByteArray);
                    videoJson.put("f", jsonFps);
                    videoJson.put("r", jsonResolutions);
                    videoJson.put("i", jsonInfoCodes);
                    videoJson.put("vrdolr", videoRdolr);
                    videoJson.put("vrdohr", videoRdohr);
                    videoJson.put("vJBbdmax", videoJbBdMax);
                    videoJson.put("vJBbdmin", videoJbBdMin);
                    videoJson.put("vfndmax", videoFndMax);
                    videoJson.put("vfndmin", videoFndMin);
                    videoJson.put("vfrr", videoFrr);
                    videoJson.put("vrr", videoRr);
                    videoJson.put("vfkm", videoFkm);
                    videoJson.put("vnrgm", videoNrgm);
                    videoJson.put("vIbrsm", videoIbrsm);
                    videoJson.put("vlr", videoLowRate);
                }
                videoArray.put(videoJson);
                userIndex++;
            }
        }
        if (videoArray.length() > 0) {
            rx.put("video", videoArray);
        }

        // Requires real content as well as keys: an "audio" or "video" array made only of empty
        // slot objects does not make the section appear.
        if (rx.length() > 0 && hasData) {
            root.put("rx", rx);
        }

        // Reset rx stats
        int peerCount = peerStats.size();
        for (int i = 0; i < peerCount; i++) {
            PeerStatistic peerStatistic = peerStats.valueAt(i);
            Arrays.fill(peerStatistic.audioBytes, 0);
            Arrays.fill(peerStatistic.videoBytes, 0);
            Arrays.fill(peerStatistic.videoFrames, 0);
            Arrays.fill(peerStatistic.videoResolution, null);
            Arrays.fill(peerStatistic.videoInfoCode, 0);
            Arrays.fill(peerStatistic.audioSendCount, 0);
            Arrays.fill(peerStatistic.audioDropped, 0);
            Arrays.fill(peerStatistic.audioIncomingSilence, 0);
            Arrays.fill(peerStatistic.audioIncomingLoss, 0);
            Arrays.fill(peerStatistic.audioPlayedSilence, 0);
            Arrays.fill(peerStatistic.audioPlayedFrames, 0);
            Arrays.fill(peerStatistic.audioBytesCount, 0);
            Arrays.fill(peerStatistic.videoBytesCount, 0);
            Arrays.fill(peerStatistic.netRawData, null);
            Arrays.fill(peerStatistic.videoJitterMin, 0);
            Arrays.fill(peerStatistic.videoJitterMax, 0);
            Arrays.fill(peerStatistic.videoDelayMin, 0);
            Arrays.fill(peerStatistic.videoDelayMax, 0);
            Arrays.fill(peerStatistic.videoLossRate, 0);
            Arrays.fill(peerStatistic.videoRecvRate, 0);
            Arrays.fill(peerStatistic.videoFecCount, 0);
            Arrays.fill(peerStatistic.videoNackCount, 0);
            Arrays.fill(peerStatistic.videoPacketLoss, 0);
            Arrays.fill(peerStatistic.videoRdOlr, 0);
            Arrays.fill(peerStatistic.videoRdOhr, 0);
            Arrays.fill(peerStatistic.videoFndMax, 0);
            Arrays.fill(peerStatistic.videoFndMin, 0);
            Arrays.fill(peerStatistic.videoJbBdMax, 0);
            Arrays.fill(peerStatistic.videoJbBdMin, 0);
            Arrays.fill(peerStatistic.videoFrr, 0);
            Arrays.fill(peerStatistic.videoRr, 0);
            Arrays.fill(peerStatistic.videoFkm, 0);
            Arrays.fill(peerStatistic.videoNrgm, 0);
            Arrays.fill(peerStatistic.videoIbrsm, 0);
            Arrays.fill(peerStatistic.audioLowRate, 0);
            Arrays.fill(peerStatistic.videoLowRate, 0);
        }
    }

    /**
     * Builds "tx" from the five send-side sample rings, plus one column per metric across all 30
     * TxStatistic slots when they exist. Each slot's values become one column element at the
     * slot's index.
     */
    @SneakyThrows
    private void buildTxJson(JSONObject root) {
        Checker.checkNotNull(root);

        JSONObject tx = new JSONObject();
        tx.put("rtt", toJsonArray(rttSamples));
        tx.put("rtt_mdev", toJsonArray(rttMdevSamples));
        tx.put("a_lost", toJsonArray(audioLostSamples));
        tx.put("v_lost", toJsonArray(videoLostSamples));
        tx.put("v_fps", toJsonArray(videoFpsSamples));

        // Without ensureTxStats having run, only the five sample rings are written. Either way
        // "tx" is non-empty and is always attached to the root.
        if (txStats != null && txStats.length > 0) {
            JSONArray setVideoKbpsArray = new JSONArray();
            JSONArray qosVideoKbpsArray = new JSONArray();
            JSONArray setVideoFpsArray = new JSONArray();
            JSONArray qosVideoFpsArray = new JSONArray();
            JSONArray realAudioKbpsArray = new JSONArray();
            JSONArray realAudioKbpsNArray = new JSONArray();
            JSONArray realVideoKbpsArray = new JSONArray();
            JSONArray realVideoKbpsNArray = new JSONArray();
            JSONArray setVideoQualityArray = new JSONArray();
            JSONArray realVideoResArray = new JSONArray();
            JSONArray txBandwidthKbpsArray = new JSONArray();
            JSONArray padKbpsArray = new JSONArray();
            JSONArray videoDecodeKbpsArray = new JSONArray();
            JSONArray videoRlKbpsArray = new JSONArray();
            JSONArray videoIKbpsArray = new JSONArray();
            JSONArray videoINumArray = new JSONArray();
            JSONArray videoPKbpsArray = new JSONArray();
            JSONArray videoPNumArray = new JSONArray();
            JSONArray audioKbpsArray = new JSONArray();
            JSONArray audioNumArray = new JSONArray();
            JSONArray lossDelayHistogramArray = new JSONArray();
            JSONArray bitrateAdaptMaxArray = new JSONArray();
            JSONArray bitrateAdaptMinArray = new JSONArray();
            JSONArray bandwidthMaxArray = new JSONArray();
            JSONArray bandwidthMinArray = new JSONArray();
            JSONArray videoInArray = new JSONArray();
            JSONArray videoDfnArray = new JSONArray();
            JSONArray videoFkmArray = new JSONArray();
            JSONArray videoRrArray = new JSONArray();
            JSONArray audioVolumeJsonArray = new JSONArray();
            JSONArray videoLjfArray = new JSONArray();
            JSONArray overflowRateArray = new JSONArray();
            JSONArray arrCountArray = new JSONArray();
            JSONArray videoCapFpsArray = new JSONArray();
            JSONArray audioCapVolumeArray = new JSONArray();

            for (TxStatistic txStat : txStats) {
                realAudioKbpsArray.put(txStat.realAudioKbps);
                realAudioKbpsNArray.put(txStat.realAudioKbpsN);
                audioVolumeJsonArray.put(txStat.aVolume);
                realVideoKbpsArray.put(txStat.realVideoKbps);
                realVideoKbpsNArray.put(txStat.realVideoKbpsN);
                setVideoKbpsArray.put(txStat.setVideoKbps);
                setVideoFpsArray.put(txStat.setVideoFps);
                setVideoQualityArray.put(txStat.setVideoQuality);
                qosVideoFpsArray.put(txStat.qosVideoFps);
                qosVideoKbpsArray.put(txStat.qosVideoKbps);
                txBandwidthKbpsArray.put(txStat.txBandwidthKbps);
                // A missing resolution becomes an empty string, keeping the column aligned and
                // free of JSON null.
                realVideoResArray.put(StringUtils.isEmpty((CharSequence) txStat.realVideoRes) ? "" : txStat.realVideoRes);
                padKbpsArray.put(txStat.padKbps);
                videoDecodeKbpsArray.put(txStat.videoDecodeKbps);
                videoRlKbpsArray.put(txStat.videoRlKbps);
                videoIKbpsArray.put(txStat.videoIKbps);
                videoINumArray.put(txStat.videoINum);
                videoPKbpsArray.put(txStat.videoPKbps);
                videoPNumArray.put(txStat.videoPNum);
                audioKbpsArray.put(txStat.audioKbps);
                audioNumArray.put(txStat.audioNum);
                // A slot with no histogram, including any slot reset since the last putTxSample,
                // contributes the shared empty array rather than null.
                lossDelayHistogramArray.put(toJsonArray(txStat.lossDelayHistogram));
                bitrateAdaptMaxArray.put(txStat.bitrateAdaptMax);
                bitrateAdaptMinArray.put(txStat.bitrateAdaptMin);
                bandwidthMaxArray.put(txStat.bandwidthMax);
                bandwidthMinArray.put(txStat.bandwidthMin);
                videoInArray.put(txStat.videoIn);
                videoDfnArray.put(txStat.videoDfn);
                videoFkmArray.put(txStat.videoFkm);
                videoRrArray.put(txStat.videoRr);
                videoLjfArray.put(txStat.videoLjf);
                // The "ov" column is filled from overflowCount; the overflowRate field is not read
                // here.
                overflowRateArray.put(txStat.overflowCount);
                arrCountArray.put(txStat.arrCount);
                videoCapFpsArray.put(txStat.videoCapFps);
                audioCapVolumeArray.put(txStat.aCapVolume);

                // Each slot is reset right after it is read, so a slot not refilled before the
                // next report serializes as zeros and empty values.
                txStat.reset();
            }

            tx.put("set_v_kbps", setVideoKbpsArray);
            tx.put("qos_v_kbps", qosVideoKbpsArray);
            tx.put("qos_v_fps", qosVideoFpsArray);
            tx.put("set_v_fps", setVideoFpsArray);
            tx.put("real_v_kbps", realVideoKbpsArray);
            tx.put("real_v_kbps_n", realVideoKbpsNArray);
            tx.put("real_a_kbps", realAudioKbpsArray);
            tx.put("real_a_kbps_n", realAudioKbpsNArray);
            tx.put("set_v_quality", setVideoQualityArray);
            tx.put("real_v_res", realVideoResArray);
            tx.put("tx_bw_kbps", txBandwidthKbpsArray);
            tx.put("pad_kbps", padKbpsArray);
            tx.put("vd_kbps", videoDecodeKbpsArray);
            tx.put("vrl_kbps", videoRlKbpsArray);
            tx.put("v_i_k", videoIKbpsArray);
            tx.put("v_i_n", videoINumArray);
            tx.put("v_p_k", videoPKbpsArray);
            tx.put("v_p_n", videoPNumArray);
            tx.put("a_k", audioKbpsArray);
            tx.put("a_n", audioNumArray);
            tx.put("ld", lossDelayHistogramArray);
            tx.put("bndmax", bandwidthMaxArray);
            tx.put("bndmin", bandwidthMinArray);
            tx.put("btamax", bitrateAdaptMaxArray);
            tx.put("btamin", bitrateAdaptMinArray);
            tx.put("vrr", videoRrArray);
            tx.put("vfkm", videoFkmArray);
            tx.put("vdfn", videoDfnArray);
            tx.put("vin", videoInArray);
            tx.put("a_volume", audioVolumeJsonArray);
            tx.put("vljf", videoLjfArray);
            tx.put("ov", overflowRateArray);
            tx.put("arr", arrCountArray);
            tx.put("v_cap_fps", videoCapFpsArray);
            tx.put("a_cap_volume", audioCapVolumeArray);
        }

        if (tx.length() > 0) {
            root.put("tx", tx);
        }
    }

    /**
     * Returns the shared emptyJsonArray for null or zero-length input, otherwise a new array with
     * one element per value, in order.
     */
    private static JSONArray toJsonArray(int[] data) {
        if (data == null || data.length <= 0) {
            return emptyJsonArray;
        }

        JSONArray array = new JSONArray();
        for (int val : data) {
            array.put(val);
        }
        return array;
    }

    /**
     * Lazily registers a peer on first use. The same instance is returned for every later call
     * with that uid, so all producers for a peer write into one set of slot arrays.
     */
    public PeerStatistic getOrCreatePeerStats(long uid) {
        PeerStatistic stats = peerStats.get(uid);
        if (stats == null) {
            stats = new PeerStatistic();
            peerStats.put(uid, stats);
        }
        return stats;
    }

    /**
     * Allocates the SAMPLE_COUNT slots only once, and fills each with a fresh TxStatistic. This
     * lets putTxSample and buildTxJson index any slot without null checks.
     */
    public void ensureTxStats() {
        if (txStats == null) {
            txStats = new TxStatistic[SAMPLE_COUNT];
            for (int i = 0; i < SAMPLE_COUNT; i++) {
                txStats[i] = new TxStatistic();
            }
        }
    }

    // Swaps ids 5 and 6; any other id is returned unchanged
    public static int flipCodec(int codecId) {
        switch (codecId) {
            case VIDEO_CODEC_H265:
                return VIDEO_CODEC_H264;
            case VIDEO_CODEC_H264:
                return VIDEO_CODEC_H265;
            default:
                return codecId;
        }
    }

    /**
     * Send-side metrics for one sample slot. Producers fill the public fields, buildTxJson reads
     * them into columns, and reset restores every field to zero or null.
     */
    public static final class TxStatistic {
        public long realVideoKbps;
        public long realVideoKbpsN;
        public long realAudioKbps;
        public long realAudioKbpsN;
        public long setVideoKbps;
        public int setVideoFps;
        public int setVideoQuality;
        public long qosVideoKbps;
        public int qosVideoFps;
        public String realVideoRes;
        public int txBandwidthKbps;
        public int videoDecodeKbps;
        public int videoRlKbps;
        public float sampleFloat;
        public long audioKbps;
        public long audioNum;
        public int padKbps;
        public long videoIKbps;
        public long videoINum;
        public long videoPNum;
        public long videoPKbps;
        public int bandwidthMax;
        public int bandwidthMin;
        public int bitrateAdaptMax;
        public int bitrateAdaptMin;
        public int videoIn;
        public int videoDfn;
        public int videoFkm;
        public int videoRr;
        public int videoLjf;
        public int aVolume;
        public int aCapVolume;
        public int arrCount;
        public int overflowRate;
        public int overflowCount;
        public int videoCapFps;
        public int reservedCount;
        public int reservedValue;
        int[] lossDelayHistogram;

        /**
         * Instances come only from ensureTxStats, which keeps the one-per-slot layout.
         */
        private TxStatistic() {
        }

        /**
         * Clears every field, including the loss-delay histogram set through SampleBuilder.
         * writeTo calls it on all slots after each report.
         */
        public final void reset() {
            realAudioKbpsN = 0;
            realAudioKbps = 0;
            realVideoKbpsN = 0;
            realVideoKbps = 0;
            setVideoKbps = 0;
            setVideoFps = 0;
            setVideoQuality = 0;
            qosVideoKbps = 0;
            qosVideoFps = 0;
            realVideoRes = null;
            txBandwidthKbps = 0;
            padKbps = 0;
            videoRlKbps = 0;
            videoDecodeKbps = 0;
            sampleFloat = 0.0F;
            videoINum = 0;
            videoIKbps = 0;
            videoPNum = 0;
            videoPKbps = 0;
            audioNum = 0;
            audioKbps = 0;
            lossDelayHistogram = null;
            bitrateAdaptMax = 0;
            bitrateAdaptMin = 0;
            bandwidthMax = 0;
            bandwidthMin = 0;
            videoIn = 0;
            videoDfn = 0;
            videoFkm = 0;
            videoRr = 0;
            videoLjf = 0;
            aCapVolume = 0;
            aVolume = 0;
            arrCount = 0;
            overflowRate = 0;
            overflowCount = 0;
            videoCapFps = 0;
            reservedCount = 0;
            reservedValue = 0;
        }
    }

    /**
     * Per-peer ring of SAMPLE_COUNT slots for each metric, indexed by the same slot number as the
     * session's sample arrays. buildRxJson reads slot i of each array when serializing rx slot i,
     * then zeroes or nulls them.
     */
    public static final class PeerStatistic {
        public long[] audioBytes = new long[SAMPLE_COUNT];
        public long[] videoBytes = new long[SAMPLE_COUNT];
        public int[] videoFrames = new int[SAMPLE_COUNT];
        public String[] videoResolution = new String[SAMPLE_COUNT];
        public int[] videoInfoCode = new int[SAMPLE_COUNT];
        public int[] audioSendCount = new int[SAMPLE_COUNT];
        public int[] audioDropped = new int[SAMPLE_COUNT];
        public int[] audioIncomingSilence = new int[SAMPLE_COUNT];
        public int[] audioIncomingLoss = new int[SAMPLE_COUNT];
        public int[] audioPlayedSilence = new int[SAMPLE_COUNT];
        public int[] audioPlayedFrames = new int[SAMPLE_COUNT];
        public long[] audioBytesCount = new long[SAMPLE_COUNT];
        public long[] videoBytesCount = new long[SAMPLE_COUNT];
        /**
         * Slot-indexed raw network arrays, each a private copy made by putPeerSample. A null entry
         * means the peer has no network sample in that slot.
         */
        int[][] netRawData = new int[SAMPLE_COUNT][];
        public long firstTime;
        public long lastTime;
        public long totalTime;

        int[] videoJitterMin = new int[SAMPLE_COUNT];
        int[] videoJitterMax = new int[SAMPLE_COUNT];
        int[] videoDelayMin = new int[SAMPLE_COUNT];
        int[] videoDelayMax = new int[SAMPLE_COUNT];
        int[] videoLossRate = new int[SAMPLE_COUNT];
        int[] videoRecvRate = new int[SAMPLE_COUNT];
        int[] videoFecCount = new int[SAMPLE_COUNT];
        int[] videoNackCount = new int[SAMPLE_COUNT];
        int[] videoPacketLoss = new int[SAMPLE_COUNT];
        public int[] videoRdOlr = new int[SAMPLE_COUNT];
        public int[] videoRdOhr = new int[SAMPLE_COUNT];
        public int[] videoFndMax = new int[SAMPLE_COUNT];
        public int[] videoFndMin = new int[SAMPLE_COUNT];
        public int[] videoJbBdMax = new int[SAMPLE_COUNT];
        public int[] videoJbBdMin = new int[SAMPLE_COUNT];
        public int[] videoFrr = new int[SAMPLE_COUNT];
        public int[] videoRr = new int[SAMPLE_COUNT];
        public int[] videoFkm = new int[SAMPLE_COUNT];
        public int[] videoNrgm = new int[SAMPLE_COUNT];
        public int[] videoIbrsm = new int[SAMPLE_COUNT];
        public int[] audioLowRate = new int[SAMPLE_COUNT];
        public int[] videoLowRate = new int[SAMPLE_COUNT];

        /**
         * Created only through getOrCreatePeerStats, so each uid maps to exactly one instance.
         */
        private PeerStatistic() {
        }
    }

    /**
     * Writes raw arrays into the current slot; the slot is chosen from sampleCount at call time.
     * Each put returns this so calls can be chained.
     */
    public final class SampleBuilder {
        /**
         * Exposes the enclosing session, so code holding only the builder can reach the full
         * statistics.
         */
        public final SessionStatistic session = SessionStatistic.this;

        public final SampleBuilder putPeerSample(long uid, int[] data) {
            PeerStatistic peerStats = getOrCreatePeerStats(uid);
            // Stores a clone, so the caller may reuse its buffer; passing null clears the peer's
            // current slot. The peer is created first if it is new.
            peerStats.netRawData[getSampleIndex()] = data != null ? data.clone() : null;
            return this;
        }

        public final SampleBuilder putTxSample(int[] data) {
            ensureTxStats();
            // Allocates the tx slots if needed, then stores a copy of the histogram in the current
            // slot; null clears it. That slot's reset also drops it, and buildTxJson resets every
            // slot after each report.
            txStats[getSampleIndex()].lossDelayHistogram = data != null ? data.clone() : null;
            return this;
        }
    }
}
