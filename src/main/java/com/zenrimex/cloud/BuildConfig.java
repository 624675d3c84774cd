package com.zenrimex.cloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.zenrimex.cloud";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdkAll";
    public static final int VERSION_CODE = 202108091;
    public static final String VERSION_NAME = "2.8.1";
    public static final String LIBRARY_PACKAGE_NAME = "com.zenrimex.cloud";
}
