// Stand-in for NetEase NRTC's com.netease.nrtc.compat.config.CompatInfo (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat.config;

import com.netease.nrtc.config.parser.JsonParserBase;

public class CompatInfo {
    public JsonParserBase parser;
    public String name;

    public int compareTo(CompatInfo a0) {
        return 0;
    }
}
