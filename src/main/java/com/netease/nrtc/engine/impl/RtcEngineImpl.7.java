/*
 * Acts as the engine facade: app calls go to the native voice engine, the video engine, the
 * network engine and the recorder, and their callbacks come back as events for the app's
 * IRtcEventHandler. Each event is wrapped in an EventTask and posted on the shared handler, so the
 * app is notified there rather than on the reporting thread. Every native voice call is bracketed
 * by acquire(false) and release() on the wrapper's native engine. onConnectedServer reads and
 * clears the joinPending and disconnectNotified flags to tell a first join from a relogin. It also
 * uses activeCount to allow one repeated relogin before reporting a disconnect.
 */
package com.netease.nrtc.engine.impl;
import android.os.Handler;
import android.os.SystemClock;

import com.netease.nrtc.stats.StatisticsMonitor$2;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.handler.HandlerUtils;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.auth_result;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.stats.timing.ConnectTiming;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, EngineCallback,
		NetEngine.NetEventListener,
		RecordEngine.RecordEventListener, RecordEngine.RecordCallback,
		NetworkQualityMonitor.QualityListener, NetworkChangeListener,
		ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {

	private final static String TAG = "RtcEngineImpl";

	/**
	 * Starts at 1; onConnectedServer only reports join or relogin results while this holds 3.
	 */
	AtomicInteger engineState = new AtomicInteger(1);
	private RtcConfig config;

	private final String appKey;
	private int audioSessionId;
	private int audioParameter;
	private IRtcEventHandler eventHandler;
	private Handler handler;

	/**
	 * Consumed by compareAndSet in onConnectedServer, so each pending join is acted on by at most
	 * one connect callback.
	 */
	private AtomicBoolean joinPending = new AtomicBoolean(false);
	private AtomicBoolean disconnectNotified = new AtomicBoolean(false);
	/**
	 * Relogin attempt counter read by onConnectedServer: reset to 0 on code 200, and raised from 1
	 * to 2 for the single retry after a 101.
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);

	private int authCode;
	private String channelName;

	private boolean audioEnabled;
	private int videoMaxBitrate;
	private int videoFrameRate;
	private int audioMode;
	private float audioMixingStreamVolume;
	boolean audioHighQuality;
	private int multiModeUserRole;

	private VoiceEngineWrapper voiceEngine;
	private VideoEngine videoEngine;
	NetEngine netEngine;
	private final StatisticsMonitor statsMonitor;
	private AudioDeviceManager audioDevice;

	private RecordEngine recorder;

	private Map<Long, RemoteUserInfo> remoteUsers;

	/**
	 * Set to the result of recorder.init in startLocalRecord, where it also stops the recorder
	 * from being initialized a second time.
	 */
	private boolean joined;

	final Object lock = new Object();

	private static volatile int protocolVersion;

	@Override
	public final void onLowStorageSpaceWarning(final long availableSize) {
		Trace.error(TAG, "onLowStorageSpaceWarning ->" + availableSize);
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onLowStorageSpaceWarning(availableSize);
			}
		});
		// 10 * 1024 * 1024 = 10,485,760 bytes; the warning is always posted, but recording only
		// stops below this amount.
		if (availableSize < 1024 * 1024 * 10) {
			recorder.stopRecording();
		}
	}

	@Override
	public final void onAVRecordingCompletion(final long uid, final String recordFileName) {
		// A uid of 0 is reported to the app as config.userId, the local user.
		final long userId = uid == 0 ? config.userId : uid;
		Trace.info(TAG, "onAVRecordingCompletion ->" + uid);
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onAVRecordingCompletion(userId, recordFileName);
			}
		});
	}

	@Override
	public final void onAudioRecordingCompletion(final String filePath) {
		Trace.info(TAG, "onAudioRecordingCompletion");
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onAudioRecordingCompletion(filePath);
			}
		});
	}

	@Override
	public final boolean registerAVRecording(long uid, long recordInstance) {
		// Audio is registered first; if it fails, the video side is never touched.
		if (!voiceEngine.registerAVRecording(uid, recordInstance)) {
			return false;
		}
		// Only audioMode 5 pairs a video registration with the audio one.
		if (audioMode == 5) {
			VideoEngine videoEngine = this.videoEngine;
			Trace.info("VideoEngine", "register av recording:" + uid);
			boolean failed;
			if (!videoEngine.isReady()) {
				failed = true;
			} else if (uid == 0) {
				failed = !videoEngine.localVideo.registerRecording(recordInstance);
			} else {
				failed = !videoEngine.remoteVideo.registerUserRecording(uid, recordInstance);
			}
			if (failed) {
				// roll back the audio side registration
				voiceEngine.registerAVRecording(uid, 0L);
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean registerAudioRecording(long instance) {
		VoiceEngineWrapper voe = this.voiceEngine;
		boolean registered = false;
		// True only when audio is enabled and multiModeUserRole is 1; the flag is passed to the
		// native call.
		boolean anchorAudio = audioEnabled && multiModeUserRole == 1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			registered = nativeEngine.registerAudioRecording(nativeEngine.nativeHandle, instance, anchorAudio);
		}
		// release() runs whether or not acquire succeeded, as in every other native call in this
		// class.
		voe.nativeEngine.release();
		return registered;
	}

	/**
	 * Does nothing unless bypass RTMP is enabled. With two or more remote users, a requested 24
	 * fps drops to 15, while 15 or less is left alone. With zero or one remote user, the
	 * configured videoFrameRate is restored at the requested size.
	 */
	private void limitVideoFrameRate() {
		if (!isBypassRtmpEnabled()) {
			return;
		}
		VideoCaptureFormat requestedParams = videoEngine.getRequestedCapability();
		if (remoteUsers.size() > 1) {
			if (requestedParams.frameRate > 15) {
				videoEngine.setVideoProfile(requestedParams.width, requestedParams.height, 15);
			}
		} else {
			videoEngine.setVideoProfile(requestedParams.width, requestedParams.height, videoFrameRate);
		}
	}

	@Override
	public final synchronized int startPlayCapturedAudio() {
		Trace.info(TAG, "start play capture audio");
		if (voiceEngine == null) {
			Trace.error(TAG, "start play capture audio error, voe is null!");
			// -501 means no voice engine; result stays -1 if the native engine cannot be acquired.
			return -501;
		}

		// every native call is wrapped in acquire/release of the native engine
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.startPlayCapturedAudio(nativeEngine.nativeHandle);
			// notifyStarted is only sent when the native start returned 0.
			if (result == 0) {
				voe.nativeEngine.notifyStarted(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int stopPlayCapturedAudio() {
		Trace.info(TAG, "stop play capture audio");
		if (voiceEngine == null) {
			Trace.error(TAG, "stop play capture audio error, voe is null!");
			return -501;
		}

		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.stopPlayCapturedAudio(nativeEngine.nativeHandle);
			if (result == 0) {
				voe.nativeEngine.notifyStopped(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int setPlayCapturedAudioVolume(float playGain) {
		Trace.info(TAG, "set play capture audio volume:" + playGain);
		if (voiceEngine == null) {
			Trace.error(TAG, "set play capture audio volume error, voe is null!");
			return -501;
		}

		// Clamps the gain into [0, 1]; for example, 1.5 becomes 1 and -0.2 becomes 0.
		if (playGain > 1f) {
			playGain = 1f;
		} else if (playGain < 0f) {
			playGain = 0f;
		}
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.setPlayCapturedAudioVolume(nativeEngine.nativeHandle, playGain);
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int startAudioMixing(String filename, boolean loop, boolean mixAllPeerMix, int loopCount, float playGain) {
		FeaturesTracker.markFeature(FeaturesTracker.FEATURE_AUDIO_MIX);
		// Refused with -700 before any voice engine or file check is made.
		if (isMultiModeHost()) {
			Trace.info(TAG, "audience unsupported startAudioMixing");
			return -700;
		}

		if (voiceEngine == null) {
			Trace.error(TAG, "start audio mixing error, voe is null!");
			return -501;
		}

		// An empty path returns -400. A path that is missing or is a directory returns -701.
		if (StringUtils.isEmpty(filename)) {
			Trace.error(TAG, "start audio mixing error, file path is empty!");
			return -400;
		}

		File file = new File(filename);

		if (!file.exists() || !file.isFile()) {
			Trace.error(TAG, "start audio mixing error, file illegality!");
			return -701;
		}

		if (playGain < 0) {
			playGain = 0;
		}
		// Clamps to at most 1 and rounds to one decimal. For example, 0.47 gives 4.7, rounds to 5
		// and becomes 0.5; 1.3 becomes 1.0. The rounded value is also kept in
		// audioMixingStreamVolume.
		audioMixingStreamVolume = Math.round((playGain > 1.0f ? 1.0f : playGain) * 10f) / 10f;
		Trace.info(TAG, "start audio mixing (file:" + file.getName() + ",loop:" + loop + ",replace:"
				+ mixAllPeerMix + ",cycle:"
				+ loopCount + ",volume:" + audioMixingStreamVolume + ")");
		VoiceEngineWrapper voe = voiceEngine;
		float volume = audioMixingStreamVolume;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.startAudioMixing(nativeEngine.nativeHandle, filename, loop, mixAllPeerMix, loopCount, volume);
			if (result == 0) {
				voe.nativeEngine.notifyStarted(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int stopAudioMixing() {
		if (isMultiModeHost()) {
			Trace.info(TAG, "audience unsupported stopAudioMixing");
			return -700;
		}

		if (voiceEngine == null) {
			Trace.error(TAG, "stop audio mixing error, voe is null!");
			return -501;
		}

		Trace.info(TAG, "stop audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.stopAudioMixing(nativeEngine.nativeHandle);
			if (result == 0) {
				voe.nativeEngine.notifyStopped(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int resumeAudioMixing() {
		if (voiceEngine == null) {
			Trace.error(TAG, "resume audio mixing error, voe is null!");
			return -501;
		}

		// Returns 0 whenever a voice engine exists, whatever the native call or acquire did.
		Trace.info(TAG, "resume audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			nativeEngine.resumeAudioMixing(nativeEngine.nativeHandle);
		}
		voe.nativeEngine.release();
		return 0;
	}

	@Override
	public final synchronized int pauseAudioMixing() {
		if (voiceEngine == null) {
			Trace.error(TAG, "pause audio mixing error, voe is null!");
			// Unlike the other audio methods here, a missing voice engine gives -1 rather than
			// -501.
			return -1;
		}

		Trace.info(TAG, "pause audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			nativeEngine.pauseAudioMixing(nativeEngine.nativeHandle);
		}
		voe.nativeEngine.release();
		return 0;
	}

	@Override
	public final int updateSharedEGLContext(javax.microedition.khronos.egl.EGLContext sharedContext) {
		if (videoEngine == null) {
			Trace.error(TAG, "updateSharedEGL10Context error, vie is null");
			return -1;
		}

		Trace.info(TAG, "updateSharedEGL10Context:" + sharedContext);
		VideoEngine engine = videoEngine;
		Trace.info("VideoEngine", "update shared egl context");
		// -1 means no video engine and -2 means it is not ready; 0 only after both local and
		// remote video received the context.
		if (!engine.isReady()) {
			return -2;
		}
		EglBase.Context eglContext = null;
		// A null context is passed on as null to both local and remote video.
		if (sharedContext != null) {
			eglContext = EglBase.wrapEgl10Context(sharedContext);
		}
		engine.localVideo.updateSharedContext(eglContext);
		engine.remoteVideo.updateSharedContext(eglContext);
		return 0;
	}

	@Override
	public final int updateSharedEGLContext(android.opengl.EGLContext sharedContext) {
		if (videoEngine == null) {
			Trace.error(TAG, "updateSharedEGL14Context error, vie is null");
			return -1;
		}

		Trace.info(TAG, "updateSharedEGL14Context:" + sharedContext);
		VideoEngine engine = videoEngine;
		Trace.info("VideoEngine", "update shared egl context");
		if (!engine.isReady()) {
			return -2;
		}
		EglBase.Context eglContext = null;
		if (sharedContext != null) {
			eglContext = EglBase.wrapEgl14Context(sharedContext);
		}
		engine.localVideo.updateSharedContext(eglContext);
		engine.remoteVideo.updateSharedContext(eglContext);
		return 0;
	}

	@Override
	public final void onConnectedServer(final auth_result result) {

		// Each compareAndSet both reads and clears its flag, so later callbacks see false until
		// the flag is set again.
		boolean joinPending = this.joinPending.compareAndSet(true, false);
		boolean disconnectNotified = this.disconnectNotified.compareAndSet(true, false);
		// Stored before the switch because the relogin and call-setup branches below read the
		// field rather than result.
		authCode = result.code;
		switch (result.code) {
			case 200: {
				// Code 200 stamps the connect time and marks the timing as connected, whatever the
				// flags say.
				ConnectTiming timing = statsMonitor.connectTiming;
				timing.connectedTime = SystemClock.elapsedRealtime();
				timing.connected = true;
				Trace.info(TAG, "onConnectedServer, signalElapsed->" + statsMonitor.connectTiming.getSignalElapsed()
						+ ", connectElapsed->" + statsMonitor.connectTiming.getConnectElapsed());
				break;
			}
			case 101: {
				StatisticsMonitor monitor = statsMonitor;
				// Code 101 posts a StatisticsMonitor$2 task on the monitor's own stats handler.
				HandlerUtils.post(monitor.statsHandler, new StatisticsMonitor$2(monitor));
				break;
			}
		}

		// both the first login and a relogin are handled here
		if (joinPending || disconnectNotified) {
			Trace.info(TAG, "onConnectedServer->" + result.toString());

			// Both flags have already been cleared at this point, so an early return here drops
			// this callback's join or relogin report.
			if (engineState.get() != 3) {
				Trace.info(TAG, "status not running");
				return;
			}

			boolean isAudioHighQuality = false;
			// High quality survives only if it was requested, the server marked it legal, and the
			// device supports it. Otherwise the field is overwritten with false for later calls
			// too.
			if (audioHighQuality && result.audioQualityLegal) {
				VoiceEngineWrapper voe = voiceEngine;
				boolean supported = false;
				if (voe.nativeEngine.acquire(false)) {
					VoiceEngineNative nativeEngine = voe.nativeEngine;
					supported = nativeEngine.isDeviceHighQualityAudioSupported(nativeEngine.nativeHandle);
				}
				voe.nativeEngine.release();
				isAudioHighQuality = supported;
			}
			this.audioHighQuality = isAudioHighQuality;

			if (joinPending) {
				postTaskNow(handler, new EventTask(eventHandler) {
					@Override
					void dispatch(IRtcEventHandler eventHandler) {
						eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName,
								statsMonitor.connectTiming.getAudioMediaTime());
					}
				});
			} else {
				// Relogin outcomes. With 200, the counter resets. With 101 and count 1, the count
				// becomes 2, relogin() runs and the method returns before call setup. Any other
				// non-200 with a nonzero count reports onDisconnectServer(1). With count 0, the
				// failure code goes to the app through onJoinedChannel.
				if (authCode == 200) {
					activeCount.set(0);
				} else {
					int count = activeCount.get();
					if (authCode == 101 && count == 1) {
						Trace.info(TAG, "relogin timeout, try again!");
						activeCount.incrementAndGet();
						relogin();
						return;
					} else if (count != 0) {
						postTask(handler, new EventTask(eventHandler) {
							@Override
							void dispatch(IRtcEventHandler eventHandler) {
								eventHandler.onDisconnectServer(1);
							}
						});
					} else {
						postTaskNow(handler, new EventTask(eventHandler) {
							@Override
							void dispatch(IRtcEventHandler eventHandler) {
								eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName,
										statsMonitor.connectTiming.getAudioMediaTime());
							}
						});
					}
				}
			}
			// Call setup runs only for a 200 result with audio enabled; both sides' protocol
			// versions are taken from Netlib.version().
			if (authCode == 200 && audioEnabled) {
				rtc_parameter rtcPara = new rtc_parameter();
				rtcPara.audio_parameter = CodecUtil.getCodecType(audioEnabled);
				rtcPara.video_parameter = 5;
				rtcPara.video_resolution = CodecSelector.getLevelForCpu(audioEnabled);
				rtcPara.my_protocal_version = Netlib.version();
				rtcPara.other_protocal_version = Netlib.version();
				rtcPara.other_screen_resolution = 0;
				rtcPara.other_net_type = convertNetType(10);
				onCallEstablished(rtcPara);
			}
		}
	}

	/**
	 * Converts bps to kbps with integer division, so 800000 becomes 800 and 1500 becomes 1. Zero
	 * or a negative value is sent as -1.
	 */
	private void applyVideoMaxBitrate() {
		int kbpsMax = videoMaxBitrate > 0
				? videoMaxBitrate / 1000 : -1;
		netEngine.setMaxVideoBitrate(kbpsMax);
	}

	/**
	 * Returns true at once after a successful init. Otherwise it needs storage permission and an
	 * external "record" directory, then initializes the recorder in a new timestamped subfolder.
	 */
	private boolean startLocalRecord() {
		if (joined) {
			return true;
		}
		if (!PermissionUtil.hasStoragePermission(EngineConstants.appContext)) {
			Trace.error(TAG, "init local record error: no permission!");
			return false;
		}
		if (EngineConstants.appContext.getExternalFilesDir("record") == null) {
			Trace.error(TAG, "init local record error: can not find dir!");
			return false;
		}
		File fileDir = EngineConstants.appContext.getExternalFilesDir("record");
		String filePath = fileDir == null ? null : fileDir.getAbsolutePath();
		if (StringUtils.isEmpty(filePath)) {
			return false;
		}
		// The folder name is a fourteen-digit local timestamp at one-second resolution, so two
		// calls in the same second choose the same path.
		String file = filePath + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		File path = new File(file);
		if (path.exists()) {
			path.delete();
		}
		// If mkdirs fails, joined is unchanged and false is returned.
		if (path.mkdirs()) {
			joined = recorder.init(this, this, path.getAbsolutePath());
		}
		return joined;
	}

	/**
	 * Holds the handler given at construction, so a task delivers to that handler even if
	 * eventHandler is later replaced. A null handler makes run() a no-op.
	 */
	abstract static class EventTask implements Runnable {

		private IRtcEventHandler handler;

		public EventTask(IRtcEventHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			if (handler != null) {
				dispatch(handler);
			}
		}

		abstract void dispatch(IRtcEventHandler eventHandler);
	}
}
