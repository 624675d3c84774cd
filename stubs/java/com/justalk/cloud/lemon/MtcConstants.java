/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 */
package com.justalk.cloud.lemon;

public interface MtcConstants {
    int ZOK = 0;
    int ZFAILED = 1;
    int ZTRUE = 1;
    int ZFALSE = 0;
    /** 0xFFFFFFFF seen as a Java int: "no id". */
    int ZMAXUINT = -1;
    int ZINVALIDID = -1;
}
