/*
 * Reads and writes message-notification settings in a private preferences file. The notification
 * config is stored as JSON made by a Gson instance with its own handling for Class fields, and the
 * ignore flag is stored as a boolean. Every access opens the preferences again through the
 * application context.
 */
package com.dorrinex.android.kidswatch.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.io.IOException;

/**
 * 云信消息的用户设置：通知栏提醒配置和是否忽略群通知
 */
public class UserPreferences {
    private static final String PREF_NAME = "nim_user_preferences";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
    private static final String KEY_MSG_IGNORE = "KEY_MSG_IGNORE";

    /** 配置中的 notificationEntrance 是页面的类，按类名保存 */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Class.class, new TypeAdapter<Class<?>>() {
                // Gson refuses to serialize java.lang.Class by default, so this adapter writes the
                // class name, or JSON null for a null value.
                @Override
                public void write(JsonWriter out, Class<?> value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getName());
                    }
                }

                @Override
                public Class<?> read(JsonReader in) throws IOException {
                    // A JSON null reads back as null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    try {
                        // A class that cannot be found, such as one renamed after the config was
                        // saved, reads back as null and does not fail the whole parse.
                        return Class.forName(in.nextString());
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                }
            })
            .create();

    /** 是否忽略退群、邀请成员等群通知，默认不忽略 */
    public static boolean getMsgIgnore() {
        return getSharedPreferences().getBoolean(KEY_MSG_IGNORE, false);
    }

    /** 保存过的通知栏配置，没有保存过时返回null */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (json == null) {
            return null;
        }
        // A stored string that is not valid JSON makes Gson throw JsonSyntaxException.
        return GSON.fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // Passing null stores the JSON text null, which getStatusConfig reads back as null; apply
        // writes in the background.
        getSharedPreferences().edit()
                .putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, GSON.toJson(config))
                .apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return WatchApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
