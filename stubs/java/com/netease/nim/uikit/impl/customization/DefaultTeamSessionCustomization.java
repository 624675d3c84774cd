// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization (the
// UIKit is served by no registry): the team session's default look, passed to the session as an intent extra.
package com.netease.nim.uikit.impl.customization;

import java.io.Serializable;

public class DefaultTeamSessionCustomization implements Serializable {
    public DefaultTeamSessionCustomization() {
    }
}
