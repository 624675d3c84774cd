// Stand-in for NetEase NRTC's com.netease.nrtc.video.ReceiverManager (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

import android.content.Context;
import android.util.LongSparseArray;
import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.receiver.BaseVideoReceiver;
import com.netease.nrtc.video.render.IVideoRender;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Every method is empty or returns a fixed value: false for boolean queries, zero for
 * getVideoInfoCode, null for stats arrays; the constructor sets no field.
 */
public class ReceiverManager {
    public ReentrantReadWriteLock lock;
    public LongSparseArray<BaseVideoReceiver> receivers;
    public Context context;
    public EglBase.Context eglContext;
    public FramePool<VideoFrame2> framePool;
    public ReceiverObserver observer;
    public AtomicInteger deviceOrientation;
    public AtomicBoolean autoRotate;

    public ReceiverManager(Context a0, ReceiverObserver a1) {
    }

    public void setDeviceOrientation(int a0) {
    }
    public void setAutoRotate(boolean a0) {
    }
    public void refreshVideoCodec() {
    }
    public EglBase renderer;

    public int getVideoInfoCode(long uid) {
        return 0;
    }
    public int[] getNetStats(long uid) {
        return null;
    }
    public int[] getRecoverStats(long uid) {
        return null;
    }
    public int[] getReceiverStats(long uid) {
        return null;
    }
    public boolean isUsingHwDecoder(long uid) {
        return false;
    }
    public boolean isReceiving(long uid) {
        return false;
    }
    public boolean setupRenderer(long uid, IVideoRender renderer, boolean mirror, int scalingType) {
        return false;
    }
    public boolean takeSnapshot(long uid) {
        return false;
    }
    public boolean registerUserRecording(long uid, long instance) {
        return false;
    }
    public void updateSharedContext(EglBase.Context context) {
    }
}
