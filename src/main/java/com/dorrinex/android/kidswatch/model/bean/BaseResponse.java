/*
 * Response with only status fields. isFunctionOK is true only when resultCode equals "0", so a
 * null or any other code means failure.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 只有结果码和结果信息的应答
 */
public class BaseResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;

    public boolean isFunctionOK() {
        return "0".equals(resultCode);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
