/*
 * Records which SDK features were used and uploads them as one JSON report. Each feature id maps
 * to a report key in featureNames. track and trackValue lazily create a single tracker and pack
 * each feature once with value 1, marking it in a 64-bit flag mask. upload fills every unmarked
 * feature with value 0, adds time, uid and app key, and sends the JSON on an AsyncTask. It then
 * drops the tracker, so the next track starts a fresh report. All static entry points lock on the
 * class, so tracking and uploading never interleave.
 */
package com.netease.nrtc.stats;

import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.http.HttpUtil;
import com.netease.nrtc.engine.impl.EngineConstants;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeaturesTracker {
    public static final int FEATURE_AEC;
    public static final int FEATURE_AGC;
    public static final int FEATURE_ANDROID_COMPATIBILITY;
    public static final int FEATURE_ANS;
    public static final int FEATURE_AUDIO_MIX;
    public static final int FEATURE_AUDIO_RECORD;
    public static final int FEATURE_AUDIO_SAMPLES;
    public static final int FEATURE_AUDIO_SCENE;
    public static final int FEATURE_AWC;
    public static final int FEATURE_BEAUTIFY;
    public static final int FEATURE_BYPASS;
    public static final int FEATURE_CALL_CONTROL_TYPE;
    public static final int FEATURE_CODE_MIRROR;
    public static final int FEATURE_CUSTOM_AUDIO;
    public static final int FEATURE_CUSTOM_VIDEO;
    public static final int FEATURE_DISPLAY;
    public static final int FEATURE_DTX;
    public static final int FEATURE_FPS;
    public static final int FEATURE_HD_AUDIO;
    public static final int FEATURE_MEETING;
    public static final int FEATURE_NET_DETECT;
    public static final int FEATURE_P2P = 0;
    public static final int FEATURE_PREFERED_VIDEO_DECODER;
    public static final int FEATURE_PREFERED_VIDEO_ENCODER;
    public static final int FEATURE_PRE_VIEW_MIRROR;
    public static final int FEATURE_RECORD;
    public static final int FEATURE_SELF_MIC_MUTE;
    public static final int FEATURE_SELF_MUTE;
    public static final int FEATURE_SET_SPEAKER;
    public static final int FEATURE_SNAP_SHOT;
    public static final int FEATURE_SWITCH_P2P_TYPE;
    public static final int FEATURE_VIDEO_ADAPTIVE_STRATEGY;
    public static final int FEATURE_VIDEO_MAX_ENCODE_BITRATE;
    public static final int FEATURE_VIDEO_QUALITY;
    public static final int FEATURE_VIDEO_SAMPLES;
    public static final int FEATURE_WATER_MARK;
    /**
     * Ends equal to the last id assigned, 35, and is used only as the initial capacity of
     * featureNames.
     */
    private static int featureCount = 0;
    /**
     * The report being built; it is null until the first track and again after each upload.
     */
    private static FeaturesTracker instance = null;
    /**
     * Maps id to report key. upload walks it to emit every known feature, and packFeature rejects
     * ids missing from it.
     */
    private static final SparseArray<String> featureNames;
    /**
     * upload writes ids in this set with value -1, overriding whatever was recorded for them.
     */
    private static final Set<Integer> reportedFeatures = new HashSet();
    /**
     * The report body: version, platform and SDK version from the constructor, one object per
     * feature, then the fields added at upload.
     */
    private final JSONObject report = new JSONObject();
    /**
     * Bit n is set once feature n has been packed, so repeat calls are ignored until a new tracker
     * is created.
     */
    private long reportedFlags = 0;

    static {
        // Each id is one more than the previous, starting from FEATURE_P2P at 0, with featureCount
        // following the counter. Inserting a feature here shifts every later id and its bit, and
        // all ids from 0 to 35 fit in a long mask.
        int i = FEATURE_P2P + 1;
        featureCount = i;
        FEATURE_MEETING = i;
        i = FEATURE_MEETING + 1;
        featureCount = i;
        FEATURE_BYPASS = i;
        i = FEATURE_BYPASS + 1;
        featureCount = i;
        FEATURE_CALL_CONTROL_TYPE = i;
        i = FEATURE_CALL_CONTROL_TYPE + 1;
        featureCount = i;
        FEATURE_SELF_MUTE = i;
        i = FEATURE_SELF_MUTE + 1;
        featureCount = i;
        FEATURE_SELF_MIC_MUTE = i;
        i = FEATURE_SELF_MIC_MUTE + 1;
        featureCount = i;
        FEATURE_SWITCH_P2P_TYPE = i;
        i = FEATURE_SWITCH_P2P_TYPE + 1;
        featureCount = i;
        FEATURE_SET_SPEAKER = i;
        i = FEATURE_SET_SPEAKER + 1;
        featureCount = i;
        FEATURE_NET_DETECT = i;
        i = FEATURE_NET_DETECT + 1;
        featureCount = i;
        FEATURE_BEAUTIFY = i;
        i = FEATURE_BEAUTIFY + 1;
        featureCount = i;
        FEATURE_WATER_MARK = i;
        i = FEATURE_WATER_MARK + 1;
        featureCount = i;
        FEATURE_AUDIO_SAMPLES = i;
        i = FEATURE_AUDIO_SAMPLES + 1;
        featureCount = i;
        FEATURE_VIDEO_SAMPLES = i;
        i = FEATURE_VIDEO_SAMPLES + 1;
        featureCount = i;
        FEATURE_PRE_VIEW_MIRROR = i;
        i = FEATURE_PRE_VIEW_MIRROR + 1;
        featureCount = i;
        FEATURE_CODE_MIRROR = i;
        i = FEATURE_CODE_MIRROR + 1;
        featureCount = i;
        FEATURE_CUSTOM_AUDIO = i;
        i = FEATURE_CUSTOM_AUDIO + 1;
        featureCount = i;
        FEATURE_CUSTOM_VIDEO = i;
        i = FEATURE_CUSTOM_VIDEO + 1;
        featureCount = i;
        FEATURE_AUDIO_MIX = i;
        i = FEATURE_AUDIO_MIX + 1;
        featureCount = i;
        FEATURE_SNAP_SHOT = i;
        i = FEATURE_SNAP_SHOT + 1;
        featureCount = i;
        FEATURE_RECORD = i;
        i = FEATURE_RECORD + 1;
        featureCount = i;
        FEATURE_AUDIO_RECORD = i;
        i = FEATURE_AUDIO_RECORD + 1;
        featureCount = i;
        FEATURE_DISPLAY = i;
        i = FEATURE_DISPLAY + 1;
        featureCount = i;
        FEATURE_ANDROID_COMPATIBILITY = i;
        i = FEATURE_ANDROID_COMPATIBILITY + 1;
        featureCount = i;
        FEATURE_HD_AUDIO = i;
        i = FEATURE_HD_AUDIO + 1;
        featureCount = i;
        FEATURE_VIDEO_QUALITY = i;
        i = FEATURE_VIDEO_QUALITY + 1;
        featureCount = i;
        FEATURE_FPS = i;
        i = FEATURE_FPS + 1;
        featureCount = i;
        FEATURE_PREFERED_VIDEO_ENCODER = i;
        i = FEATURE_PREFERED_VIDEO_ENCODER + 1;
        featureCount = i;
        FEATURE_PREFERED_VIDEO_DECODER = i;
        i = FEATURE_PREFERED_VIDEO_DECODER + 1;
        featureCount = i;
        FEATURE_VIDEO_MAX_ENCODE_BITRATE = i;
        i = FEATURE_VIDEO_MAX_ENCODE_BITRATE + 1;
        featureCount = i;
        FEATURE_AUDIO_SCENE = i;
        i = FEATURE_AUDIO_SCENE + 1;
        featureCount = i;
        FEATURE_VIDEO_ADAPTIVE_STRATEGY = i;
        i = FEATURE_VIDEO_ADAPTIVE_STRATEGY + 1;
        featureCount = i;
        FEATURE_ANS = i;
        i = FEATURE_ANS + 1;
        featureCount = i;
        FEATURE_AGC = i;
        i = FEATURE_AGC + 1;
        featureCount = i;
        FEATURE_DTX = i;
        i = FEATURE_DTX + 1;
        featureCount = i;
        FEATURE_AEC = i;
        i = FEATURE_AEC + 1;
        featureCount = i;
        FEATURE_AWC = i;
        // The names double as JSON keys in the report, so renaming one changes the uploaded field.
        featureNames = new SparseArray(featureCount);
        featureNames.put(FEATURE_P2P, "p2p");
        featureNames.put(FEATURE_MEETING, "meeting");
        featureNames.put(FEATURE_BYPASS, "bypass");
        featureNames.put(FEATURE_CALL_CONTROL_TYPE, "call_control_type");
        featureNames.put(FEATURE_SELF_MUTE, "self_mute");
        featureNames.put(FEATURE_SELF_MIC_MUTE, "self_mic_mute");
        featureNames.put(FEATURE_SWITCH_P2P_TYPE, "switch_p2p_type");
        featureNames.put(FEATURE_SET_SPEAKER, "set_speaker");
        featureNames.put(FEATURE_NET_DETECT, "net_detect");
        featureNames.put(FEATURE_BEAUTIFY, "beautify");
        featureNames.put(FEATURE_WATER_MARK, "water_mark");
        featureNames.put(FEATURE_AUDIO_SAMPLES, "audio_samples");
        featureNames.put(FEATURE_VIDEO_SAMPLES, "video_samples");
        featureNames.put(FEATURE_PRE_VIEW_MIRROR, "pre_view_mirror");
        featureNames.put(FEATURE_CODE_MIRROR, "code_mirror");
        featureNames.put(FEATURE_CUSTOM_AUDIO, "custom_audio");
        featureNames.put(FEATURE_CUSTOM_VIDEO, "custom_video");
        featureNames.put(FEATURE_AUDIO_MIX, "audio_mix");
        featureNames.put(FEATURE_SNAP_SHOT, "snap_shot");
        featureNames.put(FEATURE_RECORD, "record");
        featureNames.put(FEATURE_AUDIO_RECORD, "audio_record");
        featureNames.put(FEATURE_DISPLAY, "display");
        featureNames.put(FEATURE_ANDROID_COMPATIBILITY, "android_compatibility");
        featureNames.put(FEATURE_HD_AUDIO, "hd_audio");
        featureNames.put(FEATURE_VIDEO_QUALITY, "video_quality");
        featureNames.put(FEATURE_FPS, "fps");
        featureNames.put(FEATURE_PREFERED_VIDEO_ENCODER, "prefered_video_encoder");
        featureNames.put(FEATURE_PREFERED_VIDEO_DECODER, "prefered_video_decoder");
        featureNames.put(FEATURE_VIDEO_MAX_ENCODE_BITRATE, "video_max_encode_bitrate");
        featureNames.put(FEATURE_AUDIO_SCENE, "audio_scene");
        featureNames.put(FEATURE_VIDEO_ADAPTIVE_STRATEGY, "video_adaptive_strategy");
        featureNames.put(FEATURE_ANS, "ans");
        featureNames.put(FEATURE_AGC, "agc");
        featureNames.put(FEATURE_DTX, "dtx");
        featureNames.put(FEATURE_AEC, "aec");
        featureNames.put(FEATURE_AWC, "awc");
    }

    /**
     * Does nothing if no feature has been tracked since the last upload.
     */
    public static synchronized void upload() {
        synchronized (FeaturesTracker.class) {
            if (instance != null) {
                int i;
                int fid;
                FeaturesTracker tracker = instance;
                int size = featureNames.size();
                // SparseArray iterates its keys in ascending order, and because the ids are dense
                // from 0, index i and feature id coincide.
                for (i = FEATURE_P2P; i < size; i += 1) {
                    fid = featureNames.keyAt(i);
                    // A feature in reportedFeatures is forced to -1; otherwise a feature that was
                    // never tracked gets value 0 (FEATURE_P2P is 0). Tracked features keep the
                    // value 1 and any ext packed by recordOnce.
                    if (reportedFeatures.contains(Integer.valueOf(fid))) {
                        packFeature(fid, -1, null, tracker.report);
                    } else if ((tracker.reportedFlags & (1L << fid)) == 0) {
                        packFeature(fid, FEATURE_P2P, null, tracker.report);
                    }
                }
                try {
                    // time, uid and appkey are written at send time, so they reflect the moment of
                    // upload rather than report creation.
                    tracker.report.put("time", System.currentTimeMillis());
                    tracker.report.put("uid", EngineConstants.uid);
                    tracker.report.put("appkey", EngineConstants.appKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The report is serialized here on the calling thread and only the string goes to
                // the thread pool, so the tracker can be discarded right after.
                new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{tracker.report.toString()});
                // Clearing instance discards reportedFlags with it, so features tracked afterwards
                // appear again in a new report.
                instance = null;
            }
        }
    }

    /**
     * Drops the report being built and the forced features without uploading, so the next engine
     * starts from nothing.
     */
    public static synchronized void reset() {
        instance = null;
        reportedFeatures.clear();
    }

    /**
     * Records a feature with no ext. Returns false only when the id is unknown to featureNames,
     * and true for repeat calls as well.
     */
    public static synchronized boolean track(int feature) {
        boolean tracked;
        synchronized (FeaturesTracker.class) {
            tracked = trackWithExtra(feature, null);
        }
        return tracked;
    }

    /**
     * The number is carried as the ext string, so 30 becomes "30", while the packed value is still
     * 1. Only the first call per report is kept.
     */
    public static synchronized boolean trackValue(int feature, int value) {
        return trackWithExtra(feature, String.valueOf(value));
    }

    /**
     * Creates the tracker on first use, so the constructor's header fields are written once per
     * report.
     */
    private static synchronized boolean trackWithExtra(int key, String extra) {
        boolean recordOnce;
        synchronized (FeaturesTracker.class) {
            if (instance == null) {
                instance = new FeaturesTracker();
            }
            recordOnce = instance.recordOnce(key, extra);
        }
        return recordOnce;
    }

    /**
     * Writes {"value":value,"ext":extra} under the feature's name, replacing any earlier entry for
     * it; a null or empty extra adds no ext. Returns false for an unknown id, leaving report
     * unchanged, or on a JSON error.
     */
    private static boolean packFeature(int key, int value, String extra, JSONObject report) {
        if (featureNames.indexOfKey(key) < 0) {
            return false;
        }
        JSONObject feature = new JSONObject();
        try {
            feature.put("value", value);
            if (extra != null && extra.length() > 0) {
                feature.put("ext", extra);
            }
            report.put((String) featureNames.get(key), feature);
            return true;
        } catch (JSONException e) {
            Trace.error("FeaturesTracker", "Pack feature " + key + " error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Private, so instances come only from trackWithExtra, with one live at a time in instance.
     */
    private FeaturesTracker() {
        try {
            this.report.put("ver", 1);
            this.report.put("platform", "Android-" + Build.VERSION.RELEASE);
            this.report.put("sdk_ver", IRtcEngine.versionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the feature was already recorded or is packed now. It returns false only
     * when packFeature fails, and then the bit stays clear so a later call packs again.
     */
    private synchronized boolean recordOnce(int key, String extra) {
        boolean recorded = true;
        synchronized (this) {
            // A set bit skips packing, so the first extra wins: trackValue(f, 5) followed by
            // trackValue(f, 9) reports ext "5".
            if ((this.reportedFlags & (1L << key)) == 0) {
                if (packFeature(key, 1, extra, this.report)) {
                    this.reportedFlags |= 1L << key;
                } else {
                    recorded = false;
                }
            }
        }
        return recorded;
    }

    /**
     * Posts one report string, params[0], as UTF-8 JSON. Errors and non-200 replies are logged and
     * end the task with no retry, and a null response ends it silently.
     */
    private static final class UploadTask extends AsyncTask<String, Void, Void> {
        private UploadTask() {
        }

        @Override
        protected final Void doInBackground(String... params) {
            HttpUtil.Response response;
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=utf-8");
                response = HttpUtil.post("https://upload.example/statistic/realtime/sdkFunctioninfo",
                        headers, params[0].getBytes("UTF-8"), 10000);
                if (response == null) {
                    return null;
                }
                if (response.code != 200) {
                    Trace.info("FeaturesTracker", "Upload response:" + response.toString());
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // A body that is not JSON or lacks code throws here and is swallowed, so the task ends
            // the same way in every case.
            try {
                new JSONObject(response.content).getInt("code");
            } catch (Exception e) {
                // the result code is not used
            }
            return null;
        }
    }
}
