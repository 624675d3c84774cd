// Stand-in for NetEase NRTC's com.netease.nrtc.utility.network.NetworkChangeListener (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.network;

public interface NetworkChangeListener {
    void onConnectionTypeChanged(int type);
}
