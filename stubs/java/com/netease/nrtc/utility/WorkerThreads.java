// Stand-in for NetEase NRTC's com.netease.nrtc.utility.WorkerThreads (the SDK's internals are served by no
// registry); only the members that the bundled NetEase sources call: one worker thread for uploads.
package com.netease.nrtc.utility;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThreads {
    private static WorkerThreads instance;

    public final Handler worker;

    private WorkerThreads() {
        HandlerThread thread = new HandlerThread("nrtc_worker");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public static synchronized WorkerThreads getInstance() {
        if (instance == null) {
            instance = new WorkerThreads();
        }
        return instance;
    }
}
