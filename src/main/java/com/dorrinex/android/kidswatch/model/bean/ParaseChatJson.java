/*
 * Holds only the url of the uploaded voice file, set by JSON parsing.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 云信上传语音后返回的文件信息
 */
public class ParaseChatJson {

    private String url;

    public String getUrl() {
        return url;
    }
}
