// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.auth.LoginInfo (the SDK needs NetEase's servers and native
// code); only the members that the app uses.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean valid() {
        return account != null && account.length() > 0 && token != null && token.length() > 0;
    }
}
