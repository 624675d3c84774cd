// Stand-in for NetEase NRTC's com.netease.nrtc.utility.qos.QosController (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.qos;

public class QosController {
    private static final QosController instance = new QosController();

    public VideoProfile profile;

    public static QosController getInstance() {
        return instance;
    }
    public void notifyChange(boolean a0, boolean a1, boolean a2) {
    }
}
