/*
 * A single shared instance fans system broadcasts and app foreground/background changes out to
 * registered StateListeners. It tracks visibility by counting started activities through the
 * lifecycle callbacks. When that count rises from 0 to 1, it notifies listeners. If
 * VComMediaProxy's video helper reports stalled input, it also closes and reopens the local stream
 * with whichever captures were running. Broadcasts reach listeners through EventReceiver, which
 * registerReceiver can register only once context is set.
 */
package com.garreza.mediasdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Vector;

public final class BroadcastHelper implements Application.ActivityLifecycleCallbacks {
    Logger logger = Logger.getInstance();
    Context context = null;
    Application application = null;
    /**
     * Add and dispatch both synchronize on the vector itself.
     */
    Vector<StateListener> listeners = new Vector<>();
    BroadcastReceiver receiver = null;
    /**
     * Counts started minus stopped activities, floored at 0. Example: two starts and then one stop
     * gives 1, still the foreground; stopping the second gives 0 and takes the background path.
     */
    private int activityCount = 0;
    private boolean inForeground = true;
    /**
     * Starts true so the first foreground transition is logged, and is set again on each move to
     * the background.
     */
    private boolean foregroundLogPending = true;

    private static BroadcastHelper instance = null;

    /**
     * Forwards each intent to every non-null listener in insertion order, holding the list lock
     * during the callbacks.
     */
    final class EventReceiver extends BroadcastReceiver {
        EventReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            synchronized (listeners) {
                if (0 == listeners.size()) {
                    return;
                }
                for (int i = 0; i < listeners.size(); i++) {
                    StateListener listener = listeners.get(i);
                    if (null != listener) {
                        listener.onBroadcastReceive(context, intent);
                    }
                }
            }
        }
    }

    /**
     * Creates the instance lazily; synchronized so concurrent first calls get the same object.
     */
    public static synchronized  BroadcastHelper getInstance() {
        if (null == instance) {
            instance = new BroadcastHelper();
        }
        return instance;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        activityCount++;
        if (1 == activityCount) {
            inForeground = true;
            notifyForeground(true);

            // restart running captures when the app comes back to the foreground
            VComMediaProxy proxy = VComMediaProxy.getInstance();
            // Only a stalled video input triggers the restart; otherwise the return to the
            // foreground just notifies listeners.
            if (null != proxy.videoHelper && proxy.videoHelper.inputStalled) {
                int channelIndex;
                String info;
                int restartVideo;
                if (null != proxy.videoHelper && null != proxy.videoHelper.camera) {
                    channelIndex = proxy.videoHelper.channelIndex;
                    info = proxy.videoHelper.callTag;
                    restartVideo = 1;
                } else {
                    info = null;
                    channelIndex = 0;
                    restartVideo = 0;
                }
                int restartAudio;
                // A running audio recorder overrides the video helper's channel index and info, so
                // the reopen uses the audio channel when both are running.
                if (null != proxy.audioHelper && null != proxy.audioHelper.recorder) {
                    channelIndex = proxy.audioHelper.channelIndex;
                    info = proxy.audioHelper.lastInfo;
                    restartAudio = 1;
                } else {
                    restartAudio = 0;
                }
                if (1 == restartVideo || 1 == restartAudio) {
                    // The stream is closed first, then reopened with a flag of 1 or 0 for each
                    // capture that was active.
                    proxy.closeLocalStream(channelIndex, "");
                    proxy.openLocalStream(channelIndex, restartVideo, restartAudio, info);
                }
            }

            if (foregroundLogPending) {
                com.garreza.mediasdk.Logger.info("VComBroadCastHelper", "The app runs in the foreground");
                foregroundLogPending = false;
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // The floor keeps unmatched stop callbacks from pushing the count below zero.
        if (this.activityCount > 0) {
            this.activityCount--;
        }

        if (0 == activityCount) {
            inForeground = false;
            notifyForeground(false);
            foregroundLogPending = true;
            com.garreza.mediasdk.Logger.info("VComBroadCastHelper", "The app runs in the background.");
        }
    }

    private void notifyForeground(boolean inForeground) {
        synchronized (listeners) {
            if (0 == listeners.size()) {
                return;
            }
            for (int i = 0; i < listeners.size(); i++) {
                StateListener listener = listeners.get(i);
                if (null != listener) {
                    listener.onForegroundChanged(inForeground);
                }
            }
        }
    }

    final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Without a context, the receiver is not registered and only an error is logged.
        if (null != this.context) {
            this.context.registerReceiver(receiver, filter);
        } else {
            com.garreza.mediasdk.Logger.error("VComBroadCastHelper", "RegisterReceiver: mContext: null");
        }
    }

    public final  void addListener(StateListener listener) {
        boolean IsExist = false;
        synchronized (listeners) {
            for (StateListener mlistener : listeners) {
                // Compares by identity, so the same instance is never added twice, but an equal
                // yet distinct listener is added.
                if (listener == mlistener) {
                    IsExist = true;
                }
            }
            if (!IsExist) {
                listeners.add(listener);
            }
        }
    }
}
