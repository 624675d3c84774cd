/*
 * Response with status fields and a string data, which for file uploads carries the stored file's
 * key.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 没有具体内容的应答；上传文件时 data 是文件的 fileKey
 */
public class VoidResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private String data;

    /**
     * Only resultCode "0" means success.
     */
    public boolean isFunctionOK() {
        return "0".equals(resultCode);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getData() {
        return data;
    }
}
