// Stand-in for NetEase NRTC's com.netease.nrtc.engine.context.AppContext (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.context;

import android.content.Context;

public class AppContext {
    public static Context context;
}
