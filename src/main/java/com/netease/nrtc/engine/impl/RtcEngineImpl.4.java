/*
 * Holds the engine's settings and tears it down. setParameter takes one key and value pair, logs
 * it and stores it in a field. It then applies the value right away to the voice native engine,
 * the video engine, CodecSelector, AudioEffectConfig, ConfigStore or FeaturesTracker. Some keys
 * take effect at once only while engineState is 3; otherwise only the field is updated. dispose
 * leaves the channel if needed and shuts down the network, voice and video engines in that order.
 * It then releases the monitors, audio objects and wake locks, nulls the references and resets the
 * shared handler thread and static stores.
 */
package com.netease.nrtc.engine.impl;

import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Pair;
import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.utility.HandlerThreadHolder;
import com.netease.nrtc.utility.NetworkMonitor;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.utility.netstate.NetworkChangeListener;
import com.netease.nrtc.utility.netstate.NetworkChangeNotifier;
import com.netease.nrtc.utility.quality.QualityMonitor;
import com.netease.nrtc.video.VideoReceiverManager;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoCaptureFactory;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.receiver.BaseVideoReceiver;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.device.core.AudioDeviceManager;
import com.netease.nrtc.voice.effect.AudioEffectConfig;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener,
        EngineCallback,
        NetEngine.NetEventListener,
        RecordEngine.RecordEventListener,
	RecordEngine.RecordCallback,
        QualityMonitor.QualityListener,
	NetworkChangeListener,
        ReceiverObserver,
	VoiceCallback,
	AudioDeviceManager.AudioDeviceListener {

    /**
     * Values are cast to the type each key expects, so a wrongly typed value throws
     * ClassCastException. Unknown keys are logged as errors and otherwise ignored. No key is
     * applied when the value is null.
     */
    private void setParameter(String key, Object object) {

	    // The hash test is only a quick pre-check; equals must also match, so only this exact key
	    // takes case 0. For that key the log shows "null" or "url" instead of the value, while
	    // every other key logs its value as given.
	    switch (key.hashCode() == 955184389 && key.equals("key_session_live_url") ? 0 : -1) {
		case 0:
			// the live url itself is not written to the log
			Trace.info("RtcEngineImpl", "set parameter: [" + key.toUpperCase() + ", " + (StringUtils.isEmpty((String) object) ? "null" : "url") + "]");
			break;
		default:
			Trace.info("RtcEngineImpl", "set parameter: [" + key.toUpperCase() + ", " + object + "]");
			break;
	    }

	// This check comes after logging, so null values still show up in the log. Returning here
	// means a null never overwrites a stored field and never reaches the unboxing casts below,
	// which would throw NullPointerException.
	if (object == null) {
	    Trace.info("RtcEngineImpl", "ignore parameter: [" + key.toUpperCase() + "]");
	    return;
	}

		switch (key) {
		case "key_server_audio_record":
			serverAudioRecord = (boolean) object;
			break;
		case "key_server_video_record":
			serverVideoRecord = (boolean) object;
			break;
		case "key_server_live_record":
			serverLiveRecord = (boolean) object;
			break;
		case "key_audio_call_proximity":
			audioCallProximity = (boolean) object;
			break;
		case "key_audio_mixing_stream_volume": {
			this.audioMixingStreamVolume = (float) object;
			// The stored field is clamped to the range 0 to 1 before use; for example, -0.3
			// becomes 0.0 and 1.7 becomes 1.0.
			if (this.audioMixingStreamVolume < 0.0f) {
				audioMixingStreamVolume = 0.0f;
			}
			if (this.audioMixingStreamVolume > 1.0f) {
				this.audioMixingStreamVolume = 1.0f;
			}
			float bgmVolume = this.audioMixingStreamVolume;
			// Only the value sent to the native engine is rounded, not the field. For example,
			// 0.46 gives Math.round(4.6) = 5, so 0.5 is sent; 0.44 gives 4, so 0.4 is sent.
			bgmVolume = Math.round(bgmVolume * 10) / 10.0f; // keep one decimal place
			// The native call is made only when acquire(false) succeeds, and release is called on
			// both paths. Every native setter in this switch uses the same pattern.
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setMixingStreamVolume(nativeEngine.nativeHandle, bgmVolume);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_audio_external_capture":
			voiceEngine.setExternalCapture((boolean) object);
			break;
		case "key_audio_high_quality":
			this.audioHighQuality = (boolean) object;
			FeaturesTracker.markFeature(FeaturesTracker.AUDIO_HIGH_QUALITY);
			break;
		case "key_audio_dtx_enable": {
			this.audioDtxEnable = (boolean) object;
			final boolean dtxEnabled = audioDtxEnable;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setDtx(nativeEngine.nativeHandle, dtxEnabled);
			}
			voiceEngine.nativeEngine.release();
			FeaturesTracker.markFeature(FeaturesTracker.AUDIO_DTX);
			break;
		}
		// Each effect mode records a feature value (0 for disable, 1 for SDK priority, 2 for
		// platform priority) and updates the static AudioEffectConfig flags. A mode string that
		// matches none of the cases changes nothing.
		case "key_audio_effect_acoustic_echo_canceler":
			final String aecMode = (String) object;
			switch (aecMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AEC, 0);
					AudioEffectConfig.setAecEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AEC, 2);
					AudioEffectConfig.setAecEnabled(true);
					AudioEffectConfig.setSdkAecPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AEC, 1);
					AudioEffectConfig.setAecEnabled(true);
					AudioEffectConfig.setSdkAecPreferred(true);
					break;
			}
			break;
		// Works the same way as the echo-canceler case, but for noise suppression.
		case "key_audio_effect_noise_suppressor":
			final String nsMode = (String) object;
			switch (nsMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_NS, 0);
					AudioEffectConfig.setNsEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_NS, 2);
					AudioEffectConfig.setNsEnabled(true);
					AudioEffectConfig.setSdkNsPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_NS, 1);
					AudioEffectConfig.setNsEnabled(true);
					AudioEffectConfig.setSdkNsPreferred(true);
					break;
			}
			break;
		// Works the same way as the echo-canceler case, but for gain control.
		case "key_audio_effect_automatic_gain_control":
			final String agcMode = (String) object;
			switch (agcMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AGC, 0);
					AudioEffectConfig.setAgcEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AGC, 2);
					AudioEffectConfig.setAgcEnabled(true);
					AudioEffectConfig.setSdkAgcPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_AGC, 1);
					AudioEffectConfig.setAgcEnabled(true);
					AudioEffectConfig.setSdkAgcPreferred(true);
					break;
			}
			break;
		case "key_audio_howling_suppress":
			FeaturesTracker.markFeature(FeaturesTracker.AUDIO_HOWLING_SUPPRESS);
			AudioEffectConfig.setHowlingSuppressEnabled((boolean) object);
			break;
		case "key_audio_adjust_playback_signal_volume": {
			final int playbackVolume = (int) object;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.adjustPlaybackSignalVolume(nativeEngine.nativeHandle, playbackVolume);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_video_quality": {
			videoQuality = (int) object;
			final VideoCaptureFormat curFormat = videoEngine.getRequestedCapability();
			// The profile is changed only when a capture format has already been requested.
			// Otherwise only videoQuality is stored. The new width and height come from the
			// quality level, while the current frame rate is kept.
			if (curFormat.isValid()) {
				// The quality is resolved against a device maximum that depends on audioEnabled,
				// then capped by maxVideoLayer. For example, if the resolved value is 4 and
				// maxVideoLayer is 3, quality 3 is used.
				int quality = CodecSelector.resolveQuality(videoQuality, CodecSelector.getMaxQuality(EngineConstants.appContext, audioEnabled));
				quality = Math.min(maxVideoLayer, quality);
				final VideoCaptureFormat newFormat = VideoCaptureFactory.fromQuality(quality);
				videoEngine.setVideoProfile(newFormat.width, newFormat.height, curFormat.frameRate);
			}
			// The recorded feature value swaps 5 and 6 and leaves every other level unchanged: 5
			// records 6, 6 records 5, and 2 records 2.
			FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_QUALITY, videoQuality == 5 ? 6 : videoQuality == 6 ? 5 : videoQuality);
			break;
		}
		case "key_video_rotate_in_rending":
			videoRotateInRendering = (boolean) object;
			videoEngine.setVideoAutoRotate(videoRotateInRendering);
			break;
		case "key_audio_frame_filter": {
			final boolean audioFilterEnabled = (boolean) object;
			Trace.info("VoiceEngine", "frame filter -> " + audioFilterEnabled);
			voiceEngine.frameFilterEnabled.set(audioFilterEnabled);
			break;
		}
		case "key_audio_report_speaker": {
			final boolean reportSpeaker = (boolean) object;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setReportSpeaker(nativeEngine.nativeHandle, reportSpeaker);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_video_mute_local_stream":
			videoMuteLocalStream = (boolean) object;
			// The flag is stored first, and then the mute is applied through muteLocalVideoStream
			// on every call.
			muteLocalVideoStream(videoMuteLocalStream);
			break;
		case "key_video_frame_filter": {
			final boolean videoFilterEnabled = (boolean) object;
			Trace.info("VideoEngine", "set frame filter: " + videoFilterEnabled);
			// These frame-filter and mirror settings are not kept in fields. If the video engine
			// is not ready, the call is logged and the value is dropped.
			if (videoEngine.isReady()) {
				videoEngine.core.setFrameFilter(videoFilterEnabled);
			}
			break;
		}
		case "key_video_frame_filter_format": {
			final int filterFormat = (int) object;
			Trace.info("VideoEngine", "set frame filter format:" + filterFormat);
			if (videoEngine.isReady()) {
				videoEngine.core.setFrameFilterFormat(filterFormat);
			}
			break;
		}
		case "key_video_capture_orientation": {
			videoCaptureOrientation = (int) object;
			// The raw orientation is stored, but it is normalized before it is logged and applied.
			// It is applied only when the video engine is ready.
			final int orientation = DisplayUtils.normalizeRotation(videoCaptureOrientation);
			Trace.info("VideoEngine", "set capture orientation:" + orientation);
			if (videoEngine.isReady()) {
				videoEngine.core.setCaptureOrientation(orientation);
			}
			break;
		}
		case "key_video_default_front_camera":
			videoDefaultFrontCamera = (boolean) object;
			break;
		case "key_audio_mute_local_stream":
			audioMuteLocalStream = (boolean) object;
			muteLocalAudioStream(audioMuteLocalStream);
			break;
		case "key_session_multi_mode_user_role":
			multiModeUserRole = (int) object;
			// The role is always stored, but it is pushed through setRole only while joined (state
			// 3).
			if (engineState.get() == 3) {
				setRole(multiModeUserRole);
			}
			break;
		case "key_session_multi_mode":
			// The multi-mode flag is stored as audioEnabled, which the video-quality case passes
			// to CodecSelector.getMaxQuality.
			audioEnabled = (boolean) object;
			break;
		case "key_video_fps_reported":
			videoFpsReported = (boolean) object;
			break;
		case "key_video_max_bitrate":
			videoMaxBitrate = (int) object;
			// The bitrate is applied at once only while joined, but its feature value is recorded
			// in every state.
			if (engineState.get() == 3) {
				applyVideoMaxBitrate();
			}
			FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_MAX_BITRATE, videoMaxBitrate);
			break;
		case "key_session_live_mode":
			bypassRtmpSupported = (boolean) object;
			break;
		case "key_session_live_url":
			anchorToken = (String) object;
			// The URL is passed to netEngine only while joined; in other states it is only stored
			// in anchorToken.
			if (engineState.get() == 3) {
				netEngine.setLiveUrl(anchorToken);
			}
			break;
		case "key_session_live_compositing_layout":
			liveCompositingLayout = (RtcLiveCompositingLayout) object;
			break;
		case "key_video_fixed_crop_ratio":
			videoFixedCropRatio = (int) object;
			videoEngine.setFixedCropRatio(videoFixedCropRatio);
			break;
		case "key_video_frame_rate":
			videoFrameRate = (int) object;
			VideoCaptureFormat curFormat = videoEngine.getRequestedCapability();
			// The requested width and height are kept and only the frame rate changes. This
			// happens only if a valid format has been requested.
			if (curFormat.isValid()) {
				videoEngine.setVideoProfile(curFormat.width, curFormat.height, videoFrameRate);
			}
			// Frame rates are grouped into buckets of five by integer division: 15 gives 15/5 + 1
			// = 4, and 24 gives 4 + 1 = 5.
			FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_FRAME_RATE, videoFrameRate / 5 + 1);
			break;
		case "key_video_local_preview_mirror": {
			FeaturesTracker.markFeature(FeaturesTracker.VIDEO_LOCAL_PREVIEW_MIRROR);
			final boolean previewMirror = (boolean) object;
			Trace.info("VideoEngine", "set front camera preview mirror:" + previewMirror);
			if (videoEngine.isReady()) {
				videoEngine.core.setPreviewMirror(previewMirror);
			}
			break;
		}
		case "key_video_transport_mirror": {
			FeaturesTracker.markFeature(FeaturesTracker.VIDEO_TRANSPORT_MIRROR);
			final boolean transportMirror = (boolean) object;
			Trace.info("VideoEngine", "set front camera transport mirror:" + transportMirror);
			if (videoEngine.isReady()) {
				videoEngine.core.setTransportMirror(transportMirror);
			}
			break;
		}
		case "key_video_encoder_mode":
			// Software mode clears the force flag and disallows hardware. Auto allows hardware
			// without forcing it. Hardware mode both allows and forces it. Unknown strings leave
			// CodecSelector unchanged.
			switch ((String) object) {
			case "media_codec_software":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_ENCODER_MODE, 1);
				CodecSelector.forceHardwareEncoder.set(false);
				CodecSelector.setHardwareEncoderAllowed(false);
				break;
			case "media_codec_auto":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_ENCODER_MODE, 0);
				CodecSelector.forceHardwareEncoder.set(false);
				CodecSelector.setHardwareEncoderAllowed(true);
				break;
			case "media_codec_hardware":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_ENCODER_MODE, 2);
				CodecSelector.forceHardwareEncoder.set(true);
				CodecSelector.setHardwareEncoderAllowed(true);
				break;
			default:
				break;
			}
			// While joined, the codec is refreshed even when the mode string was not recognized.
			// The true argument here selects the encoder, and the decoder case below passes false.
			if (engineState.get() == 3) {
				videoEngine.refreshVideoCodec(true);
			}
			break;
		case "key_video_decoder_mode":
			switch ((String) object) {
			case "media_codec_software":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_DECODER_MODE, 1);
				CodecSelector.forceHardwareDecoder.set(false);
				CodecSelector.setHardwareDecoderAllowed(false);
				break;
			case "media_codec_auto":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_DECODER_MODE, 0);
				CodecSelector.forceHardwareDecoder.set(false);
				CodecSelector.setHardwareDecoderAllowed(true);
				break;
			case "media_codec_hardware":
				FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_DECODER_MODE, 2);
				CodecSelector.forceHardwareDecoder.set(true);
				CodecSelector.setHardwareDecoderAllowed(true);
				break;
			default:
				break;
			}
			if (engineState.get() == 3) {
				videoEngine.refreshVideoCodec(false);
			}
			break;
		case "key_device_default_rotation":
			deviceDefaultRotation = (int) object;
			// Unlike the frame-filter keys, this rotation is applied to the video engine whatever
			// the readiness or engine state.
			videoEngine.setDeviceOrientation(DisplayUtils.normalizeRotation(deviceDefaultRotation));
			break;
		case "key_device_rotation_fixed_offset":
			deviceRotationFixedOffset = (int) object;
			break;
		case "key_os_category": {
			osCategory = (int) object;
			final int category = osCategory;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setOsCategory(nativeEngine.nativeHandle, category);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_compatibility_config_local":
			FeaturesTracker.markFeature(FeaturesTracker.COMPATIBILITY_CONFIG);
			// Both compatibility keys pass the string to ConfigStore. The server variant also
			// passes the application context.
			ConfigStore.loadLocalConfig((String) object);
			break;
		case "key_compatibility_config_server":
			FeaturesTracker.markFeature(FeaturesTracker.COMPATIBILITY_CONFIG);
			ConfigStore.loadServerConfig(EngineConstants.appContext, (String) object);
			break;
		case "key_sdk_feature_statistics":
			final Pair<?, ?> feature = (Pair<?, ?>) object;
			// String.valueOf turns a null first element into "null", so it falls to the
			// unknown-feature warning instead of throwing.
			final String featureKey = String.valueOf(feature.first);
			Trace.info("RtcEngineImpl", "external requesting feature, key:" + featureKey
					+ ", ext:" + feature.second);
			switch (featureKey) {
			case "feature_statistics_call_control":
				FeaturesTracker.markFeature(FeaturesTracker.CALL_CONTROL);
				break;
			default:
				Trace.warn("RtcEngineImpl", "Unknown requesting feature!");
				break;
			}
			break;
		case "key_sdk_enable_gpl":
			// This writes a static field, so the setting outlives this engine instance.
			EngineConstants.gplEnabled = (boolean) object;
			break;
		default:
			Trace.error("RtcEngineImpl", "set parameter [" + key.toUpperCase() + "] unsupported!");
			break;
		}
    }

    /**
     * Synchronized, so two dispose calls cannot overlap. It always returns 0. It leaves a joined
     * channel first, so the network and media engines stop while no call is active. After it runs,
     * the engine and audio references are null.
     */
    @Override
    public final synchronized int dispose() {
        Trace.info("RtcEngineImpl", "dispose");

        if (engineState.get() == 3) {
            Trace.warn("RtcEngineImpl", "dispose warning: need leave channel!");
			leaveChannel();
        }
		
		netEngine.dispose();

		VoiceEngineWrapper voiceEngine = this.voiceEngine;
		Trace.info("VoiceEngine", "dispose start");
		// The audio module is released only if it exists, and the native engine is released after
		// it.
		if (voiceEngine.audioModule != null) {
			voiceEngine.audioModule.release();
		}
		voiceEngine.nativeEngine.release();
		Trace.info("VoiceEngine", "dispose done");

		VideoEngine videoEngine = this.videoEngine;
		// compareAndSet makes the video teardown run only once, and only if the engine is still
		// marked initialized.
		if (videoEngine.initialized.compareAndSet(true, false)) {
			Trace.info("VideoEngine", "vie dispose start");
			videoEngine.core.dispose();
			VideoReceiverManager receiverManager = videoEngine.receiverManager;
			try {
				// Receivers are released and cleared while the write lock is held, so no reader
				// can see a receiver that has been released. The finally block unlocks even if a
				// release throws.
				receiverManager.lock.writeLock().lock();
				for (int i = 0; i < receiverManager.receivers.size(); i++) {
					BaseVideoReceiver receiver = receiverManager.receivers.valueAt(i);
					if (receiver != null) {
						receiver.release();
					}
				}
				receiverManager.receivers.clear();
				receiverManager.renderer.release();
			} finally {
				receiverManager.lock.writeLock().unlock();
			}
			// The core and receiver manager are nulled only after their resources have been
			// released.
			videoEngine.core = null;
			videoEngine.receiverManager = null;
			Trace.info("VideoEngine", "vie dispose done");
		}

        statisticsMonitor.stop();
        audioSession.release();
        audioDevice.release();
        NetworkChangeNotifier.getInstance().removeListener(this);
		
        // The wake locks are released before the references are dropped, so they are not left
        // held.
        setWakeLocksHeld(false);
        this.voiceEngine = null;
        this.videoEngine = null;
        audioSession = null;
        audioDevice = null;
        recorder = null;

        networkMonitor.stop();
        networkMonitor = null;

        eventHandler = null;	

        Trace.info("RtcEngineImpl", "dispose done");
        Trace.flush();

        HandlerThreadHolder holder = HandlerThreadHolder.getInstance();
        if (holder.handler != null) {
            // API level 18 and above uses quitSafely, which first delivers messages that are
            // already due; older levels call quit.
            if (BuildVersion.isAtLeast(18)) {
                holder.handler.getLooper().quitSafely();
            } else {
                holder.handler.getLooper().quit();
            }
            holder.handler = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh holder instead of
        // returning this one, whose looper has stopped.
        HandlerThreadHolder.instance = null;

        // These static stores are shared across engine instances, so clearing them here keeps
        // settings from carrying over to the next engine.
        ConfigStore.clear();
        FeaturesTracker.reset();

        return 0;
    }
	
    private int audioMode;
    private int audioParameter;
    private int engineMode;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private RtcConfig config;
    private int videoWidth;
    private int videoHeight;
    private int audioSessionId;
    private AudioSession audioSession = null;
    // 3 while joined to a channel
    AtomicInteger engineState = new AtomicInteger(1);
    /**
     * startFlag and stopFlag are atomic so they can be set from more than one thread.
     */
    private AtomicBoolean startFlag = new AtomicBoolean(false);
    private AtomicBoolean stopFlag = new AtomicBoolean(false);
    int audioCodecIndex = 2;
    private IRtcEventHandler eventHandler;
    private final String appKey;

    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private boolean audioCallProximity;
    private boolean videoRotateInRendering;
    private boolean videoDefaultFrontCamera;
    private int videoQuality;
    private int multiModeUserRole;
    private boolean audioEnabled;
    private boolean videoFpsReported;
    private int deviceDefaultRotation;
    private int deviceRotationFixedOffset;
    private boolean bypassRtmpSupported;
    private String anchorToken;
    private int videoFrameRate;
    private RtcLiveCompositingLayout liveCompositingLayout;
    private int osCategory;
    /**
     * Kept in the range 0 to 1 by setParameter; this field holds the unrounded value.
     */
    private float audioMixingStreamVolume;
    boolean audioHighQuality;
    private boolean videoMuteLocalStream;
    private boolean audioMuteLocalStream;
    private boolean audioDtxEnable;
    private boolean serverLiveRecord;
    private int videoCaptureOrientation;
    private int videoFixedCropRatio; 
    private int videoMaxBitrate;
    /**
     * The upper limit on the video quality level chosen in the key_video_quality case.
     */
    private int maxVideoLayer;

    NetEngine netEngine;
    private VoiceEngineWrapper voiceEngine;
    private VideoEngine videoEngine;
    private RecordEngine recorder;	
    private AudioDeviceManager audioDevice;
    private NetworkMonitor networkMonitor;
    private final StatisticsMonitor statisticsMonitor;

    /**
     * Binds a handler when the task is created and, when run, passes it to dispatch, which each
     * subclass implements.
     */
    static abstract class EventTask implements Runnable {

        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // The handler is read into a local and checked for null before dispatch is called, so
            // a task created with a null handler does nothing when run.
            IRtcEventHandler current = handler;
            if (current != null) {
                dispatch(current);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }
}
