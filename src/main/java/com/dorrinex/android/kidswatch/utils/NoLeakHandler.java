/*
 * A Handler that holds its callback only through a weak reference. It forwards messages while the
 * callback is alive and the handler is still valid; setValid(false) silences it without removing
 * queued messages.
 */
package com.dorrinex.android.kidswatch.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 杜绝handler内存泄露
 * 1. 如果有延迟的message，那么在post之前自己被销毁了，调用removeCallbacksAndMessage可以移除message。
 * 注意，如果没有message，除了浪费了资源之外，没有什么可怕的。所以一般是在destroy的方法里调用。
 * 2. 发送message前查看宿主是否被销毁，这样回调用方用起来很简单，fragment/activity继承自它，
 * 只要记住需要在destoyView的时候set一下为false。
 */

public class NoLeakHandler extends Handler {

    private boolean isValid = true;
    private WeakReference<HandlerCallback> mCallback;

    public NoLeakHandler(HandlerCallback callback) {
        mCallback = new WeakReference<HandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the callback was collected, or after invalidation, are
        // dropped silently.
        if (null != mCallback && null != mCallback.get() && isValid) {
            mCallback.get().handleMessage(msg);
        }
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public static interface HandlerCallback {
        public void handleMessage(Message msg);
    }
}
