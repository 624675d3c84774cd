// Stand-in for NetEase NRTC's com.netease.nrtc.base.annotation.Privilege (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.annotation;

public enum Privilege {
    PUBLIC, PROTECTED
}
