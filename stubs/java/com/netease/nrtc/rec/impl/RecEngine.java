// Stand-in for NetEase NRTC's com.netease.nrtc.rec.impl.RecEngine (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.rec.impl;

import com.netease.nrtc.rec.RecordEngine;

public class RecEngine extends RecordEngine {
}
