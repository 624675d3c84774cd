/*
 * Response with untyped data: JSON parsing leaves it as a string, a map or a list, so callers
 * re-serialize and parse it themselves, as FenceShowActivity does.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * data 为任意JSON的应答（如手表闹钟列表）
 */
public class VoidObjectResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private Object data;

    public boolean isFunctionOK() {
        return "0".equals(resultCode);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Object getData() {
        return data;
    }
}
