// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.UserInfoProvider (the SDK needs NetEase's servers and
// native code): the app tells the SDK and the UIKit who an account is.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
