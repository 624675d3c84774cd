/*
 * Response describing the latest release offered by the server. The private fields are filled only
 * by JSON parsing and are read through getters.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 检查更新的应答：最新版本的信息
 */
public class UpdateResponse {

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
        private int version;
        private int lastForce;
        private String message;
        private String appName;
        private String url;
        private int size;

        /**
         * The version is an integer, so newer and older releases compare numerically rather than
         * as text.
         */
        public int getVersion() {
            return version;
        }

        public int getLastForce() {
            return lastForce;
        }

        public String getMessage() {
            return message;
        }

        public String getAppName() {
            return appName;
        }

        /**
         * Download address of the package; null if the JSON omits it.
         */
        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }
    }
}
