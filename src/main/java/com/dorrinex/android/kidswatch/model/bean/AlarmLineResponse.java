/*
 * Response for the temperature alarm threshold. The private fields have no setters or constructor,
 * so only reflection-based JSON parsing fills them.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 体温报警值的应答
 */
public class AlarmLineResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

    /**
     * Any other code, including a missing (null) resultCode, counts as failure.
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
        private double val;

        public double getVal() {
            return val;
        }
    }
}
