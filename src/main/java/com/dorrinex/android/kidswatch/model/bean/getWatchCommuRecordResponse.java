/*
 * Response listing the watch's calls and text messages. Only name and summary have setters, so
 * they can be changed after parsing while the other fields stay as received.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 手表通话和短信记录的应答
 */
public class getWatchCommuRecordResponse {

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

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long opTime;
        /**
         * Type code kept as the raw int from the JSON.
         */
        private int commuType;
        private String name;
        private String mobile;
        private String summary;

        public long getOpTime() {
            return opTime;
        }

        public int getCommuType() {
            return commuType;
        }

        public String getName() {
            return name;
        }

        /**
         * Lets code overwrite the name after parsing; the mobile number stays unchanged.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }
}
