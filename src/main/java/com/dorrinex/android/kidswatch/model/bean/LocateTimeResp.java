/*
 * Response whose data.confInfo is JSON held as a string, not as an object, so it must be parsed a
 * second time into ParaseLocalTimeJson.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 定位时段配置的应答：confInfo 是 ParaseLocalTimeJson 的JSON
 */
public class LocateTimeResp {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String confInfo;

        /**
         * Raw JSON text; null if the body lacked it.
         */
        public String getConfInfo() {
            return confInfo;
        }
    }
}
