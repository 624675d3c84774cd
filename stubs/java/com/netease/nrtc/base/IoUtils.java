// Stand-in for NetEase NRTC's com.netease.nrtc.base.IoUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

import java.io.BufferedReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IoUtils {
    public static void closeQuietly(BufferedReader a0) {
    }
    public static void closeQuietly(ObjectInputStream a0) {
    }
    public static void closeQuietly(ObjectOutputStream a0) {
    }
}
