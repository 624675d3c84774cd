/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: constants of its service; the SDK reads the notifications by literal names and keys.
 */
package com.justalk.cloud.lemon;

public interface MtcGroupConstants {
}
