/*
 * Stand-in for com.baidu.vi.VMsg of Baidu's map SDK (BaiduLBS, native-backed), which no reachable
 * registry serves. The real init() starts the native message loop of Baidu's map engine; the app
 * shows no Baidu map, so this stand-in only records that init() was called.
 */
package com.baidu.vi;

public class VMsg {
    private static boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }
}
