// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public interface IRtcRoomServerHandler {
    void onResult(int code, String message);
}
