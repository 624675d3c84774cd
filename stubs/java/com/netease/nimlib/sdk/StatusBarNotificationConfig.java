// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.StatusBarNotificationConfig (the SDK needs NetEase's
// servers and native code): the SDK's public settings fields with its defaults. The stand-in posts no notification.
package com.netease.nimlib.sdk;

import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public int notificationSmallIconId;
    public boolean ring = true;
    public String notificationSound;
    public boolean vibrate = true;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean hideContent = false;
    public boolean downTimeToggle = false;
    public String downTimeBegin;
    public String downTimeEnd;
    public Class<? extends Activity> notificationEntrance;
    public boolean titleOnlyShowAppName = false;

    public StatusBarNotificationConfig() {
    }
}
