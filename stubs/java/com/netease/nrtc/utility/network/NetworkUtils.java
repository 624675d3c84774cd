// Stand-in for NetEase NRTC's com.netease.nrtc.utility.network.NetworkUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.network;

import android.content.Context;

public class NetworkUtils {
    public static int getNetworkType(Context context) {
        return 0;
    }
    public static int getConnectionType(Context context) {
        return 0;
    }
}
