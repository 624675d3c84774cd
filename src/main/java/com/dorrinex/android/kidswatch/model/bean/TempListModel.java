/*
 * Response with one day's temperature readings, each a float value with a long gmtCreate
 * timestamp.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 某天的体温记录的应答
 */
public class TempListModel {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private List<BaseData> data;

    /**
     * Only resultCode "0" is success.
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
     * Null when the JSON has no data array, so guard it before looping.
     */
    public List<BaseData> getData() {
        return data;
    }

    public static class BaseData {
        private float val;
        private long gmtCreate;

        public float getVal() {
            return val;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }
    }
}
