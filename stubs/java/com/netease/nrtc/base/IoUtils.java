// Stand-in for NetEase NRTC's com.netease.nrtc.base.IoUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable a0) {
        if (a0 == null) {
            return;
        }
        try {
            a0.close();
        } catch (IOException ignored) {
        }
    }
}
