// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.RtcConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

import java.util.List;

public class RtcConfig {
    public long channel;
    public long userId;
    public int userType;
    public int peerUserType;
    public int appKeyChannel;
    public List<String> proxy;
    public List<List<String>> turn;
    public boolean p2p;
    public boolean dTunnel;
    public NetworkProxy networkProxy;
    public String encryptToken;
    public int encrypt_type;
    public boolean gpl;
    public boolean grayReleased;
    public int musicQosMode;
    public int videoInitBitrateMode;
    public String roomServerToken;

    public static class NetworkProxy {
        public String scheme;
        public String userName;
        public String userPassword;
        public String host;
        public int port;
    }
}
