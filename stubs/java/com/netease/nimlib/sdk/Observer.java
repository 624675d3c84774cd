// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.Observer (the SDK needs NetEase's servers and native code);
// only the members that the app uses.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
