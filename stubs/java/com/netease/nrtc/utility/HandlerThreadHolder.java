// Stand-in for NetEase NRTC's com.netease.nrtc.utility.HandlerThreadHolder (the SDK's internals are served by no
// registry); only the members that the bundled NetEase sources call: one shared handler thread.
package com.netease.nrtc.utility;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadHolder {
    /** RtcEngineImpl.dispose quits the looper, clears handler and sets this to null for a fresh holder. */
    public static HandlerThreadHolder instance;

    public Handler handler;

    private HandlerThreadHolder() {
        HandlerThread thread = new HandlerThread("nrtc_shared");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized HandlerThreadHolder getInstance() {
        if (instance == null) {
            instance = new HandlerThreadHolder();
        }
        return instance;
    }
}
