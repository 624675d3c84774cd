/*
 * Response holding a list of step readings. Each reading has a count and the time it was recorded,
 * as a long in gmtCreate.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 步数列表的应答
 */
public class StepListResp {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private List<DataBean> data;

    /**
     * Success only when resultCode equals "0".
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

    /**
     * Null when the JSON lacks data.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int val;
        private long gmtCreate;

        public int getVal() {
            return val;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }
    }
}
