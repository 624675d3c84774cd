// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.RoomCommandRequest (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

import com.netease.nrtc.base.http.HttpRequest;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;

public class RoomCommandRequest {
    public static class ResultCallback implements HttpRequest.Callback {
        public ResultCallback(RoomCommandRequest request, IRtcRoomServerHandler handler) {
        }

        @Override
        public void onResult(int code, String response) {
        }
    }
}
