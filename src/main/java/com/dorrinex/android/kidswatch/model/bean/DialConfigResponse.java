/*
 * Response carrying the dial display switch as a string in data.mode: "1" means shown and "0"
 * means hidden.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 表盘显示配置的应答：mode "1"显示，"0"不显示
 */
public class DialConfigResponse {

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
        private String mode;

        /**
         * The value is text, so compare it with "1" or "0" rather than parsing it.
         */
        public String getMode() {
            return mode;
        }
    }
}
