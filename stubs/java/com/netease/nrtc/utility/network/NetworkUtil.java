// Stand-in for NetEase NRTC's com.netease.nrtc.utility.network.NetworkUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.network;

import android.content.Context;

public class NetworkUtil {
    public static int getNetworkType(Context a0) {
        return 0;
    }
}
