/*
 * Response carrying the call-limit switch as a string in data.confInfo: "1" means limited and "0"
 * means unlimited.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 通话限制配置的应答：confInfo "1"限制，"0"不限制
 */
public class CallLimitResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

    /**
     * Success means resultCode equals "0"; a null code is failure.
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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String confInfo;

        /**
         * The value is compared as text, so callers match "1" or "0" rather than parsing a number.
         */
        public String getConfInfo() {
            return confInfo;
        }
    }
}
