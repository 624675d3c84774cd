/*
 * Response holding the step goal as a single int in data.val; val stays 0 if the JSON omits it.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 目标步数的应答
 */
public class StepRespModel {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

    /**
     * Only resultCode "0" is success; null or any other code is failure.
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
        private int val;

        public int getVal() {
            return val;
        }
    }
}
