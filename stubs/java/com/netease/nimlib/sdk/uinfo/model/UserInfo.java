// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.model.UserInfo (the SDK needs NetEase's servers and
// native code).
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
