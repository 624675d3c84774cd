// Stand-in for NetEase NRTC's com.netease.nrtc.stats2.AudioTxCollector (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats2;

import org.json.JSONObject;

public interface AudioTxCollector {
    default void collect(JSONObject a0) {
    }
    default void writeTo(JSONObject a0) {
    }
}
