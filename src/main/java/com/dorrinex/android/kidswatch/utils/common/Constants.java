/*
 * Shared compile-time constants for string keys, app type codes and the three track point states;
 * callers inline static final strings and primitives, so they must be recompiled after a change.
 */
package com.dorrinex.android.kidswatch.utils.common;

public class Constants {

    // 这个是设置服务器环境的
    public static final boolean IS_OPEN_SERVER = true;

    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_WATCH_ID = "watchId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_POSITION = "position";
    public static final String KEY_POSITION_FRAGMENT = "fragment_position";
    /**
     * Unlike the int type code below, this code is a string, so it only matches string
     * comparisons.
     */
    public static final String TYPE_APP_DEVIDE = "12";
    public static final int TYPE_APP_USER_MANAGER = 0;

    /**
     * 轨迹中点的状态: 0表示正常, 1表示选中状态, 2表示错误点.
     */
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
}
