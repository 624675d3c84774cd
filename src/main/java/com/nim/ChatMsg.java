/*
 * Passes a JSON file description from the chat module to the host application's toAppTest. Nothing
 * happens when NimInitHelper has no application interface.
 */
package com.nim;

import android.util.Log;

import com.dorrinex.android.kidswatch.MyPublicInterface;

/**
 * 聊天模块发给应用的消息：语音/文件消息的地址经应用(MyPublicInterface)发给手表
 */
public class ChatMsg {
    private static final String TAG = "ChatMsg";

    public ChatMsg() {
    }

    /**
     * @param json 文件信息，如 {"url":"..."}
     */
    public void sendURL2Server(String json) {
        MyPublicInterface app = NimInitHelper.getInstance().getAppInterface();
        Log.d(TAG, "sendURL2Server, json = " + json + ", app = " + app);
        // app is null before NimInitHelper.init, and when the application context does not
        // implement MyPublicInterface.
        if (app != null) {
            app.toAppTest(json);
        }
    }
}
