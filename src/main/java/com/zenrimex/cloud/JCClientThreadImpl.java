package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * The client thread: every callback to the upper layer runs on the main looper.
 */
class JCClientThreadImpl {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final class JCClientThreadImplHolder {
        private static final JCClientThreadImpl INSTANCE = new JCClientThreadImpl();
    }

    static JCClientThreadImpl getInstance() {
        return JCClientThreadImplHolder.INSTANCE;
    }

    private JCClientThreadImpl() {
    }

    void post(Runnable runnable) {
        post(runnable, true);
    }

    /**
     * Runs at once when not async and already on the client thread, otherwise queues it.
     */
    void post(Runnable runnable, boolean async) {
        if (!async && Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
