// Stand-in for NetEase NRTC's com.netease.nrtc.base.http.HttpRequest (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.http;

import java.util.Map;

public class HttpRequest {
    public Map<String, String> headers;
    public int timeout;

    public HttpRequest(String url, String body, Callback callback) {
    }

    public interface Callback {
        void onResult(int code, String response);
    }

    public static class RequestTask implements Runnable {
        public RequestTask(HttpRequest request) {
        }

        @Override
        public void run() {
        }
    }
}
