// Stand-in for NetEase NRTC's com.netease.nrtc.base.LibraryLoader (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class LibraryLoader {
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
