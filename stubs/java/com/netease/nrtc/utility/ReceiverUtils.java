// Stand-in for NetEase NRTC's com.netease.nrtc.utility.ReceiverUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverUtils {
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    }
}
