/*
 * Response body for heart-rate history. The data list holds one HeartRateModel per date string,
 * and each of those holds BaseDate readings with bpm, oxygen, creation time and watch id. The
 * result fields sit beside the list, and isFunctionOK tells whether the list can be used.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

public class HeartHistoryResponse {

    private String returnCode;
    private String resultCode;
    private String resultMsg;
    private List<HeartRateModel> data;
    /**
     * Success means resultCode is exactly "0". A null resultCode throws NullPointerException.
     */
    public boolean isFunctionOK() {
        if (resultCode.equals("0")) {
            return true;
        }
        return false;
    }
    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public List<HeartRateModel> getData() {
        return data;
    }

    public void setData(List<HeartRateModel> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so building one by hand needs an enclosing
     * HeartHistoryResponse instance.
     */
    public class HeartRateModel {

        /**
         * Date label for the group, kept as the string the server sends.
         */
        private String date;
        private List<BaseDate> heartRateList;

        /**
         * The reading list may be null when the group was never filled, so callers should check
         * before iterating.
         */
        public List<BaseDate> getHeartRateList() {
            return heartRateList;
        }

        public void setHeartRateList(List<BaseDate> heartRateList) {
            this.heartRateList = heartRateList;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * One reading. It is also an inner class, so building one by hand needs an enclosing
         * HeartRateModel instance.
         */
        public class BaseDate {

            private int id;
            /**
             * The bpm and oxygen fields are primitive ints, so they hold 0 when never set, and a
             * missing reading cannot be told apart from a zero one.
             */
            private int bpm;
            private int oxygen;
            /**
             * Primitive longs, so an unset creation time or watch id reads as 0 rather than null.
             */
            private long gmtCreate;
            private long watchId;
            private String ext;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public long getWatchId() {
                return watchId;
            }

            public void setWatchId(long watchId) {
                this.watchId = watchId;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public int getBpm() {
                return bpm;
            }

            public void setBpm(int bpm) {
                this.bpm = bpm;
            }

            public int getOxygen() {
                return oxygen;
            }

            public void setOxygen(int oxygen) {
                this.oxygen = oxygen;
            }

            public long getGmtCreate() {
                return gmtCreate;
            }

            public void setGmtCreate(long gmtCreate) {
                this.gmtCreate = gmtCreate;
            }
        }
    }

}
