/*
 * Captures the device screen through a MediaProjection-based capturer. It throttles frames to a
 * target rate and converts each kept frame to packed I420 bytes, which go to the media proxy for
 * sending and to the frame dispatcher. Callers set the context and permission intent, call
 * bindUser, then startCapture, which applies width, height and fps from the proxy's JSON
 * configuration before starting. stopScreenCapture releases the capturer and texture helper and
 * clears the binding. The direct buffer and byte array are reused until the frame size changes.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;

import java.nio.ByteBuffer;

import org.json.JSONObject;

import vcom.rtc.CapturerObserver;
import vcom.rtc.ScreenCapturerAndroid;
import vcom.rtc.SurfaceTextureHelper;
import vcom.rtc.VideoCapturer;
import vcom.rtc.VideoFrame;
import vcom.rtc.YuvHelper;

/*********
 * 屏幕共享帮助类
 *
 *********/
public final class ScreenHelper implements StateListener, CapturerObserver 
{	
	Context context = null;
	/**
	 * The screen-capture permission result. Without it startCapture returns 108.
	 */
	Intent intent = null;

	private VideoCapturer capturer = null;

	private SurfaceTextureHelper textureHelper = null;

	private String userCode = "";
	int channelIndex = -1;
	String sessionTag = "";
	private int mediaType = 1;
	int flags = 0;

	int startCount = 0;

	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Defaults, replaced in startCapture by the size actually started. Orientation changes swap
	 * them only when passing them to the capturer.
	 */
	int captureWidth = 480;
	int captureHeight = 640;
	int bitrateKbps = 400;
	int frameRate = 10;
	float scale = 0.5f;

	int qualityLevel = 10;

	private ByteBuffer frameBuffer = null;
	private int frameBufferSize = 0;
	private byte[] frameBytes = null;
	private boolean warnOnce = true;

	private Logger logger = Logger.getInstance();

	/**
	 * Throttle state: the anchor time of the current window, in ms, and the frame time budgeted
	 * since that anchor.
	 */
	private long lastFrameTime = 0;
	private long frameBudget = 0;
	private int fps = 10;

	/**
	 * Returns 0 when already running or started, 108 with no intent, 127 when the capturer or
	 * texture helper cannot be made, and 106 on any exception.
	 */
	public synchronized int startCapture()
	{
		try
		{
			if (null != capturer)
				return 0;

			if (null == intent) 
			{
				Logger.warn("VComScreenHelper", "StartScreenCapture: User not allow permission, usercode:" + userCode + ", channelIndex:" + channelIndex + ", ret:108");
				return 108;
			}

			capturer = new ScreenCapturerAndroid(intent,
					new MediaProjection.Callback() {
						public void onStop() {
						}
					});

			if (null == capturer)
			{
	            Logger.warn("VComScreenHelper", "StartScreenCapture: Create video capture fail, usercode:" + userCode + ", channelIndex:" + channelIndex + ", ret:127");
	            return 127;				
			}

			textureHelper = SurfaceTextureHelper.create("VComScreenCapture", null);
			if (null == textureHelper)
			{
	            Logger.warn("VComScreenHelper", "StartScreenCapture: Create surface texture fail, usercode:" + userCode + ", channelIndex:" + channelIndex + ", ret:127");
	            capturer = null;
	            return 127;								
			}

			// initialize must come before startCapture. Passing this as observer routes frames to
			// onFrameCaptured.
			capturer.initialize(textureHelper, this.context, this);

			int width = captureWidth;
			int height = captureHeight;

			int framerate = frameRate;
			// A non-empty config must hold the width, height and fps keys, or getInt throws and
			// the start fails with 106. A value of 0 keeps the default, so
			// {"width":720,"height":0,"fps":15} gives 720x640 at 15 fps.
			String pushUrl = VComMediaProxy.getInstance().GetVideoParamConfigure(channelIndex);
			if(!pushUrl.isEmpty())
			{
				JSONObject confObj = new JSONObject(pushUrl);
				int videoWidth = confObj.getInt("width");
				if(videoWidth != 0)
				{
					width = videoWidth;
				}

				int videoHeight = confObj.getInt("height");
				if(videoHeight != 0)
				{
					height = videoHeight;
				}

				int videoFPS = confObj.getInt("fps");
				if(videoFPS != 0)
				{
					framerate = videoFPS;
				}

				// fps drives throttling and changes only when a config is present.
				fps = framerate;
			}

			// The proxy learns the format before capture starts, so the first frames already match
			// it.
			VComMediaProxy.getInstance().setExternalVideoFormat(userCode, channelIndex, mediaType, width, height, framerate, "");


			capturer.startCapture(width, height, framerate);

			captureWidth = width;
			captureHeight = height;

		}
		catch (Exception e)
		{
            Logger.warn("VComScreenHelper", "StartScreenCapture: Start screen capture error, usercode:" + userCode + ", channelIndex:" + channelIndex + ", ret:106" 
        			+ ", errorInfo:" + e.getMessage());
			// Undoes a partial start so the next startCapture does not return early.
			if (null != textureHelper)
			{
				textureHelper.dispose();
				textureHelper = null;
			}
			capturer = null;

			return 106;			
		}
		
		Logger.info("VComScreenHelper", "StartScreenCapture: Start video screen capture, usercode:" + userCode + ", channelIndex:" + channelIndex);
		
		return 0;		
	}


	private void applyCaptureFormat(int captureWidth, int captureHeight, int frameRate) 
	{
		// Only a running capturer is reconfigured, but the request is logged either way.
		if(capturer != null) {
			capturer.changeCaptureFormat(captureWidth, captureHeight,
					frameRate);
		}
		
        Logger.info("VComScreenHelper", "ChangeCaptureFormat: width:"+ captureWidth + ", height:" 
				+ captureHeight + ", framerate: "+ frameRate);
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED") && context != null) {
			int width = captureWidth;
			int height = captureHeight;
			// In landscape the stored size is swapped, so 480x640 is requested as 640x480. The
			// stored fields are left unchanged, so repeated rotations never compound.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = captureHeight;
				height = captureWidth;
			}
			applyCaptureFormat(width, height,frameRate);
			Logger.info("VComScreenHelper", "OnBroadcastReceive: Configuration orientation changed."); 
		}
	}

	public void bindUser(String userCode, int channelIndex)
	{
		this.userCode = userCode;
		this.channelIndex = channelIndex;		
	}

	@Override
	public void onForegroundChanged(boolean background) {
	}

	public void stopScreenCapture()
	{
		// Does nothing when not running. If stopping throws, the user code and channel stay bound.
		if (null != capturer)
		{
			try
            {
				capturer.stopCapture();
				capturer.dispose();
				if (null != textureHelper)
				{
					textureHelper.dispose();
					textureHelper = null;
				}

				// Re-arms the one-time warnings for the next capture session.
				warnOnce = true;
				capturer = null;

				Logger.info("VComScreenHelper", "StopScreenCapture: Stop screen capture, usercode:" + userCode + ", channelIndex:" + channelIndex);
            }
            catch (Exception e)
            {
				Logger.warn("VComScreenHelper", "StopScreenCapture: Stop screen capture error, usercode:" + userCode + ", channelIndex:" + channelIndex + ", ret:106" 
	        			+ ", errorInfo:" + e.getMessage());
				capturer = null;
	            return;
            }			
			
			userCode = "";
			channelIndex = -1;
		}		
	}

	@Override
	public void onCapturerStarted(boolean success) {
		Logger.info("VComScreenHelper", "Start capture the screen.");
	}

	@Override
	public void onCapturerStopped() {
		Logger.info("VComScreenHelper", "Stop capture the screen.");
	}

	/**
	 * 屏幕采集帧回调：按目标帧率丢帧，转为I420后送入媒体代理并分发
	 * 
	 * @param frame
	 *            采集到的视频帧
	 */
	@Override
	public void onFrameCaptured(VideoFrame frame) 
	{	

		// 使用视频的目标帧率
		int targetFrameTime = 1000 / fps;

		// 当前时间
		long nowTime = Logger.currentTime();
		// 上一帧采集的时间
		long lastTime = lastFrameTime;

		// Budget throttle: each kept frame adds 1000/fps ms, and a frame is dropped while the time
		// since the anchor plus 10 ms slack is below the budget. At fps 10 with frames every 50
		// ms, the first frame is kept (budget 100), +50 is dropped (60<100) and +100 is kept,
		// giving about 10 frames per second.
		boolean drop = nowTime - lastTime + 10 < frameBudget;

		if (!drop) 
		{
			if (lastTime == 0) 
			{
				lastTime = nowTime;
				lastFrameTime = lastTime;
			}

			// 如果用时大于3秒，则将frameBudget清0
			if (nowTime - lastFrameTime > 3000) 
			{
				lastFrameTime = nowTime;
				frameBudget = 0;
			}


			frameBudget += targetFrameTime;
		}

		// 丢掉当前帧
		if (drop) 
		{
			frame.release();
			return;
		}


		int width, height;
		VideoFrame.I420Buffer nv21Buffer;

		width = frame.getRotatedWidth();
		height = frame.getRotatedHeight();

		// toI420 returns a separate buffer that must be released on every path after this.
		nv21Buffer = frame.getBuffer().toI420();

		if (null == nv21Buffer)
		{
            if (warnOnce)
            {
            	Logger.warn("VComScreenHelper", "onFrameCaptured: ToI420 buf is fail! usercode:" + userCode + ", channelIndex:" + channelIndex + ", width:" + width + ", height:" + height);
            	warnOnce = false;
            }

            frame.release();
            return;
		}

		int bufSize;
		// I420 holds a full Y plane plus quarter-size U and V planes, so 480x640 needs 460800
		// bytes.
		bufSize = width * height * 3 / 2;

		boolean recreate = false;
		if(frameBuffer == null || frameBufferSize != bufSize) 
		{
			recreate = true;
		}
		
		// 分辨率发生变化，重新创建大小合适的缓冲区
		if (recreate)
		{
			frameBuffer = null;
			frameBuffer = ByteBuffer.allocateDirect(bufSize);
			if (null == frameBuffer)
            {
            	if (warnOnce)
            	{
					Logger.warn("VComScreenHelper", "onFrameCaptured: ByteBuffer is invalid! usercode:" + userCode + ", channelIndex:" + channelIndex + ", width:" + width + ", height:" + height);
					warnOnce = false;
            	}

                nv21Buffer.release();
				return;
            }
			
			frameBufferSize = bufSize;
		}

		// 倒回Begin
		frameBuffer.position(0);		

		// Copies the three planes into one contiguous buffer, dropping any stride padding.
		YuvHelper.I420Copy(nv21Buffer.getDataY(), nv21Buffer.getStrideY(),
				nv21Buffer.getDataU(), nv21Buffer.getStrideU(),
				nv21Buffer.getDataV(), nv21Buffer.getStrideV(),
				frameBuffer, width, height);

		// Rewinds before get so the full frame is read from the start.
		frameBuffer.position(0);
		nv21Buffer.release();

		if(frameBytes == null || frameBytes.length != bufSize) {
			frameBytes = null;
			frameBytes = new byte[bufSize];
			if(null == frameBytes) {
				if(warnOnce) {
					Logger.warn("VComScreenHelper", "onFrameCaptured: Byte array buf is invalid! usercode:" 
							+ userCode + ", channelIndex:" + channelIndex + ", width:" + width + ", height:" + height);
					warnOnce = false;
				}
				frame.release();
				return;
			}
		}

		frameBuffer.get(frameBytes);
		// The timestamp goes from ns to ms as an int. The proxy receives the unrotated buffer size
		// plus rotation, while the dispatcher receives the rotated size.
		VComMediaProxy.getInstance().inputExternalVideoData(userCode, channelIndex, frameBytes, frameBytes.length, (int)(frame.getTimestampNs() / 1000000), mediaType, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation(), qualityLevel, "");
		FrameDispatcher.getInstance().dispatchFrame(userCode, channelIndex, frameBytes, frameBytes.length, width, height, frame.getRotation());
		frame.release();

	}	
}
