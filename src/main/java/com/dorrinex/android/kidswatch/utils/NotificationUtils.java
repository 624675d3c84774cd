/*
 * Creates a notification channel on Android 8.0 and later, and builds a Notification.Builder that
 * targets that channel when one exists, otherwise falling back to the constructor without a
 * channel.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {
    /**
     * 初始化消息通知渠道
     *
     * @param context
     */
    public static NotificationChannel initNotificationChannel(Context context,
                                                              String id, String name) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        // 判断当前手机版本号是否大于或者等于Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //消息通道
            notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            //注册通道
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Returns null below Android 8.0, which getNotificationBuilder handles with the plain
        // constructor; the channel is created with default importance.
        return notificationChannel;
    }

    public static Notification.Builder getNotificationBuilder(Context context, NotificationChannel notificationChannel) {
        // Both conditions are needed: on 8.0 and later a null channel still falls back to the
        // builder without a channel id.
        if (
                (null != notificationChannel)
                        &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            return
                    new Notification.Builder(context, notificationChannel.getId());
        } else {
            return new Notification.Builder(context);
        }
    }
}
