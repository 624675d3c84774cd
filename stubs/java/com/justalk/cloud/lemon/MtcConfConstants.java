/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: conference keys, commands and statistics names; each value is its own name.
 */
package com.justalk.cloud.lemon;

public interface MtcConfConstants {
    String MtcConfStateKey = "MtcConfStateKey";
    String MtcConfDisplayNameKey = "MtcConfDisplayNameKey";
    String MtcConfCapacityKey = "MtcConfCapacityKey";
    String MtcConfWebCastingUriKey = "MtcConfWebCastingUriKey";
    String MtcConfPasswordKey = "MtcConfPasswordKey";
    String MtcConfQualityGradeKey = "MtcConfQualityGradeKey";
    String MtcConfSmoothModeKey = "MtcConfSmoothModeKey";
    String MtcConfHbTimeKey = "MtcConfHbTimeKey";
    String MtcConfHbTimeoutKey = "MtcConfHbTimeoutKey";
    String MtcConfRoleKey = "MtcConfRoleKey";
    String MtcConfFpsKey = "MtcConfFpsKey";
    String MtcConfDataKey = "MtcConfDataKey";
    String MtcConfResolutionInfoKey = "MtcConfResolutionInfoKey";
    String MtcConfDefaultBitrateKey = "MtcConfDefaultBitrateKey";
    String MtcConfImageRatioKey = "MtcConfImageRatioKey";
    String MtcConfUserUriKey = "MtcConfUserUriKey";
    String MtcConfPictureSizeKey = "MtcConfPictureSizeKey";
    String MtcConfFrameRateKey = "MtcConfFrameRateKey";
    String MtcConfScreenVideoBitrateKey = "MtcConfScreenVideoBitrateKey";
    String MtcConfScreenVideoFramerateKey = "MtcConfScreenVideoFramerateKey";
    String MtcConfScreenVideoSizeKey = "MtcConfScreenVideoSizeKey";

    String MtcConfCmdRequestVideo = "MtcConfCmdRequestVideo";
    String MtcConfCmdReplayStartRecord = "MtcConfCmdReplayStartRecord";
    String MtcConfCmdReplayStopRecord = "MtcConfCmdReplayStopRecord";

    String MtcConfStsConfig = "MtcConfStsConfig";
    String MtcConfStsNetwork = "MtcConfStsNetwork";
    String MtcConfStsTransport = "MtcConfStsTransport";
    String MtcConfStsParticipant = "MtcConfStsParticipant";
}
