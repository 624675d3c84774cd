/*
 * Builds the SDKOptions passed to NIMClient.init. Only the status-bar notification is set: the
 * launcher icon, ring and vibration. Every other option keeps its SDKOptions default.
 */
package com.nim;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信 SDK 的配置
 */
public class NimSDKOptionConfig {

    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        // 通知栏提醒的配置
        options.statusBarNotificationConfig = loadStatusBarNotificationConfig();
        return options;
    }

    /**
     * 默认的通知栏提醒：响铃、震动
     */
    public static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationSmallIconId = R.drawable.ic_launcher;
        config.ring = true;
        config.vibrate = true;
        return config;
    }
}
