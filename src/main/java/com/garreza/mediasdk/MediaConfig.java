/*
 * Process-wide static settings; AudioHelper changes audio routing only while deviceType equals 1.
 */
package com.garreza.mediasdk;

public final class MediaConfig {
    public static int userType = 1;
    public static int tempState = 0;
    public static int deviceType = 1;
    public static String fontFileName = "VComDroidSansFallback.ttf";
    public static String fontDirectory = "/storage/emulated/0/VideoComm/fontfile";
}
