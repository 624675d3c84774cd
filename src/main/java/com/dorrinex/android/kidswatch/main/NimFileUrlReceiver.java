/*
 * When a broadcast arrives whose action matches NIM_FILE_URL, this reads the "info" extra and
 * passes it to ChatMsg.sendURL2Server.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.nim.ChatMsg;

public class NimFileUrlReceiver extends BroadcastReceiver {

    private final static String NIM_FILE_URL = "com.dorrinex.android.kidswatch.main.NIM_FILE_URL";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("NimFileUrlReceiver", ", tagxFFFFF, onReceive");
        // An intent without extras makes bundle.getString throw. The catch below swallows that, so
        // nothing is sent and nothing is reported.
        try {
            Bundle bundle = intent.getExtras();
            // Broadcasts with any other action are ignored.
            if (NIM_FILE_URL.equals(intent.getAction())) {
                Log.d("NimFileUrlReceiver,", ", tagxFFFFF, will: ChatMsg().sendURL2Server(info)");
                String info = bundle.getString("info");
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.sendURL2Server(info);
            }

        } catch (Exception e) {
            // failures are ignored
        }
    }

}
