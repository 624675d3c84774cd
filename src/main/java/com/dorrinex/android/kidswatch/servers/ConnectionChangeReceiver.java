/*
 * Shows a short toast saying the network is abnormal whenever a broadcast arrives while neither
 * the mobile nor the Wi-Fi network reports itself connected. If either one is connected, the
 * receiver does nothing.
 */
package com.dorrinex.android.kidswatch.servers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //服务广播监听
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile and Wi-Fi types are checked, so a device that is online solely through
        // another network type still gets the toast.
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing network type (e.g. no mobile radio) counts as not connected
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            Toast.makeText(context, "网络异常，请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
