// Stand-in for NetEase NRTC's com.netease.nrtc.base.http.HttpUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.http;

import java.util.Map;
import org.json.JSONTokener;

public class HttpUtil {
    public static HttpUtil.Response post(String a0, Map a1, byte[] a2, int a3) {
        return null;
    }

    public static class Response {
        public int code;
        public JSONTokener body;
        public JSONTokener content;
    }
}
