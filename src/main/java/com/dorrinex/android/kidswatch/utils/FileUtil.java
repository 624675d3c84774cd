/*
 * Builds the path of a kidswatch folder at the root of shared external storage; only the string is
 * formed, the folder is not created.
 */
package com.dorrinex.android.kidswatch.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtil {

    private static final String APP_DIR = "kidswatch";

    /** 应用在外部存储上的目录（崩溃日志等） */
    public static String getAppSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR;
    }
}
