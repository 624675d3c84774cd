/*
 * Fronts video sending and receiving, with one sender for the local stream and a ReceiverManager
 * holding per-channel receivers keyed by channel id. Every public method checks the initialized
 * flag first and does nothing or returns a fallback while it is false. The constructor never sets
 * that flag, so a caller must set initialized before other calls take effect. Channel calls go to
 * the sender when the id equals localChannelId, and for rendering also when it is 0; otherwise
 * they go to the matching receiver. Creating and destroying channels take the manager's write
 * lock, while per-channel setters take its read lock, so the setters can overlap each other but
 * not creation or removal.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.config.EngineConfig;
import com.netease.nrtc.video.ReceiverManager;
import com.netease.nrtc.video.receiver.BaseVideoReceiver;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.receiver.VideoSender;
import com.netease.nrtc.video.receiver.BaseVideoSender;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoEngine
{
    /**
     * Handles the local stream; calls addressed to localChannelId, and rendering calls for channel
     * 0, go here.
     */
    public BaseVideoSender sender = null;
    /**
     * Its receiver map, read-write lock, orientation and auto-rotate values are all used directly
     * by the channel methods below.
     */
    public ReceiverManager receiverManager = null;
    /**
     * Defaults to 0 until assigned; a channel id equal to it routes format, protocol and rendering
     * calls to the sender instead of a receiver.
     */
    public long localChannelId;
    /**
     * Gate for every operation; the constructor leaves it false.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    public VideoEngine(Context context, EngineConfig config, ReceiverObserver observer)
    {
        this.sender = VideoSender.create(context, config, observer);
        this.receiverManager = new ReceiverManager(context, observer);
        Trace.info("VideoEngine", "video engine create");
    }

    public final void createChannel(final long channelId, final int version)
    {
        Trace.info("VideoEngine", "create channel :" + channelId + ",ver " + version);

        if (!isEngineInitialized()) {
            return;
        }

        // A receiver is created only if the id is new, and the write lock keeps readers from
        // seeing a half-registered entry; a duplicate id only logs a warning and keeps the
        // existing receiver.
        ReceiverManager manager = receiverManager;
        try {
            manager.lock.writeLock().lock();
            if (manager.receivers.get(channelId) == null) {
                BaseVideoReceiver receiver = new VideoReceiver(manager.context, manager.eglContext,
                        manager.framePool, manager.observer, channelId, version);
                manager.receivers.put(channelId, receiver);
                // New receivers copy the manager's current orientation and auto-rotate values, so
                // they match the receivers created earlier.
                receiver.setDeviceOrientation(manager.deviceOrientation.get());
                receiver.setAutoRotate(manager.autoRotate.get());
            } else {
                Trace.warn("ReceiverManager", "receiver already exist: " + channelId);
            }
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    public final void destroyChannel(final long channelId)
    {
        Trace.info("VideoEngine", "destroy channel :" + channelId);

        if (!isEngineInitialized()) {
            return;
        }

        ReceiverManager manager = receiverManager;
        try {
            manager.lock.writeLock().lock();
            // The receiver is released before its entry is removed, and the removal runs even when
            // no receiver was found.
            BaseVideoReceiver receiver = manager.receivers.get(channelId);
            if (receiver != null) {
                receiver.release();
            }
            manager.receivers.delete(channelId);
        } finally {
            manager.lock.writeLock().unlock();
        }
    }

    public final void setFixedCropRatio(int ratio)
    {
        Trace.info("VideoEngine", "set fixed crop ratio :" + ratio);

        if (!isEngineInitialized()) {
            return;
        }

        sender.setFixedCropRatio(ratio);
    }

    public final void forceKeyFrame()
    {
        Trace.debug("VideoEngine", "force key frame ");

        if (!isEngineInitialized()) {
            return;
        }

        sender.requestKeyFrame();
    }

    public final void setVideoFormat(long channelId, int format)
    {
        Trace.info("VideoEngine", "set video format: channel  " + channelId + ",format " + format);

        if (!isEngineInitialized()) {
            return;
        }

        // For the local channel the value becomes the sender's pixel format; for a remote channel
        // it sets that receiver's codec type, and an unknown remote id is ignored.
        if (channelId == localChannelId) {
            sender.setPixelFormat(format);
        } else {
            ReceiverManager manager = receiverManager;
            try {
                manager.lock.readLock().lock();
                BaseVideoReceiver receiver = manager.receivers.get(channelId);

                if (receiver != null) {
                    receiver.setVideoCodecType(format);
                }
            } finally {
                manager.lock.readLock().unlock();
            }
        }
    }

    public final void setProtocolVersion(long channelId, int version)
    {
        Trace.info("VideoEngine", "set protocol version: channel " + channelId + ",version " + version);

        if (!isEngineInitialized()) {
            return;
        }

        // Uses the same routing as setVideoFormat; only the read lock is needed because the map
        // itself is not changed.
        if (channelId == localChannelId) {
            sender.setProtocolVersion(version);
        } else {
            ReceiverManager manager = receiverManager;
            try {
                manager.lock.readLock().lock();
                BaseVideoReceiver receiver = manager.receivers.get(channelId);

                if (receiver != null) {
                    receiver.setProtocolVersion(version);
                }
            } finally {
                manager.lock.readLock().unlock();
            }
        }
    }

    public final void startRendering(long channelId)
    {
        Trace.info("VideoEngine", "start rending:  " + channelId);

        if (!isEngineInitialized()) {
            return;
        }

        // Channel 0 or the local channel addresses the sender
        if ((channelId == localChannelId) || (channelId == 0L)) {
            sender.enableRendering(true);
        } else {
            ReceiverManager manager = receiverManager;
            try {
                manager.lock.readLock().lock();
                BaseVideoReceiver receiver = manager.receivers.get(channelId);
                if (receiver != null) {
                    receiver.setEnableRendering(true);
                }
            } finally {
                manager.lock.readLock().unlock();
            }
        }
    }

    public final void stopRendering(long channelId)
    {
        Trace.info("VideoEngine", "stop rending:  " + channelId);

        if (!isEngineInitialized()) {
            return;
        }

        // Mirrors startRendering: id 0 or the local id stops the sender's rendering, and any other
        // id stops only that receiver.
        if ((channelId == localChannelId) || (channelId == 0L)) {
            sender.enableRendering(false);
        } else {
            ReceiverManager manager = receiverManager;
            try {
                manager.lock.readLock().lock();
                BaseVideoReceiver receiver = manager.receivers.get(channelId);
                if (receiver != null) {
                    receiver.setEnableRendering(false);
                }
            } finally {
                manager.lock.readLock().unlock();
            }
        }
    }

    public final void startSending()
    {
        Trace.info("VideoEngine", "start sending");

        if (!isEngineInitialized()) {
            return;
        }

        sender.enableSending(true);
    }

    public final void stopSending()
    {
        Trace.info("VideoEngine", "stop sending");

        if (!isEngineInitialized()) {
            return;
        }

        sender.enableSending(false);
    }

    public final boolean isSending()
    {
        Trace.debug("VideoEngine", "sending?");
        // Short-circuits so the sender is never asked before initialization, and returns false
        // then.
        return isEngineInitialized() && (sender.isSending());
    }

    public final void startReceiving(long channelId)
    {
        Trace.info("VideoEngine", "start receiving: " + channelId);

        if (!isEngineInitialized()) {
            return;
        }

        // Receiving has no local-channel routing: the id only selects a receiver, and the sender
        // is left alone.
        ReceiverManager manager = receiverManager;
        try {
            manager.lock.readLock().lock();
            BaseVideoReceiver receiver = manager.receivers.get(channelId);
            if (receiver != null) {
                receiver.setEnableReceiving(true);
            }
        } finally {
            manager.lock.readLock().unlock();
        }
    }

    public final void stopReceiving(long channelId)
    {
        Trace.info("VideoEngine", "stop receiving: " + channelId);

        if (!isEngineInitialized()) {
            return;
        }

        ReceiverManager manager = receiverManager;
        try {
            manager.lock.readLock().lock();
            BaseVideoReceiver receiver = manager.receivers.get(channelId);
            if (receiver != null) {
                receiver.setEnableReceiving(false);
            }
        } finally {
            manager.lock.readLock().unlock();
        }
    }

    public final void setDeviceOrientation(int rotation)
    {
        Trace.info("VideoEngine", "set device orientation:" + rotation);

        if (!isEngineInitialized()) {
            return;
        }

        // Both sides get the rotation; createChannel later reads the manager's stored orientation
        // for new receivers.
        sender.setDeviceOrientation(rotation);
        receiverManager.setDeviceOrientation(rotation);
    }

    public final void setVideoAutoRotate(boolean enable)
    {
        Trace.info("VideoEngine", "set video auto rotate:" + enable);

        if (!isEngineInitialized()) {
            return;
        }

        // Only receivers are affected; the sender is not called.
        receiverManager.setAutoRotate(enable);
    }

    public final void refreshVideoCodec(boolean isSending)
    {
        Trace.info("VideoEngine", "refresh video codec:" + isSending);

        if (!isEngineInitialized()) {
            return;
        }

        // True refreshes the sender's encoder; false hands the refresh to the receiver manager.
        if (isSending)
            sender.onCodecChanged();
        else
            receiverManager.refreshVideoCodec();
    }

    public final VideoCapability getRequestedCapability()
    {
        Trace.info("VideoEngine", "requested capability");
        // Before initialization this returns a fresh 352x288 capability at 15 fps instead of the
        // sender's requested format.
        if (!isEngineInitialized()) {
            return new VideoCapability(352, 288, 15);
        }

        return sender.getRequestedFormat();
    }

    public final VideoCapability getRealCapability()
    {
        Trace.debug("VideoEngine", "real capability");
        // Uses the same fallback as getRequestedCapability, but once initialized it reports the
        // sender's output format rather than the requested one.
        if (!isEngineInitialized()) {
            return new VideoCapability(352, 288, 15);
        }

        return sender.getOutputFormat();
    }

    public final void setVideoProfile(int width, int height, int frameRate)
    {
        Trace.info("VideoEngine", "set video profile: " + width + "x" + height + "@" + frameRate);

        if (!isEngineInitialized()) {
            return;
        }

        sender.setVideoProfile(width, height, frameRate);
    }

    public final boolean isCapturing() {
        Trace.info("VideoEngine", "is capturing?");
        // Short-circuits like isSending, so an uninitialized engine reports false.
        return isEngineInitialized() && (sender.isCapturing());
    }

    public final boolean isEngineInitialized()
    {
        // Logs on every failed check, so each ignored call leaves an info trace.
        if (!initialized.get()) {
            Trace.info("VideoEngine", "vie engine not initialized");
            return false;
        }
        return true;
    }
}
