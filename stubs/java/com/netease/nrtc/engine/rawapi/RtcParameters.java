// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.RtcParameters (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.base.annotation.Privilege;
import java.util.HashSet;
import java.util.Set;

public class RtcParameters {
    public Set<String> keys() {
        return new HashSet<>();
    }
    public Object getObject(String key) {
        return null;
    }
    public void setObject(String key, Object value) {
    }
    public void removeParameters(String key) {
    }
    public static Set<String> getReadableKeys(Privilege privilege) {
        return new HashSet<>();
    }
    public static Set<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        return new HashSet<>();
    }
    public static boolean checkPrivilege(String key, Privilege privilege) {
        return false;
    }
    public static boolean writeSupported(String key) {
        return false;
    }
    public static boolean runtimeSupported(String key) {
        return false;
    }
}
