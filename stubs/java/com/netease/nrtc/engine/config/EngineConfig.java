// Stand-in for NetEase NRTC's com.netease.nrtc.engine.config.EngineConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.config;

import com.netease.nrtc.engine.impl.VideoTransport;

public interface EngineConfig extends VideoTransport {
}
