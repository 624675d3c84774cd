/*
 * Response holding the watch's track over a period, as a list of located points in the order the
 * server sent them.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 手表足迹（一段时间内的位置）的应答
 */
public class getWatchAddressResponse {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private List<DataBean> data;

    /**
     * Only resultCode "0" counts as success.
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
     * Null when the JSON omits data.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private double latitude;
        private double longitude;
        private String locateType;
        private long gmtCreate;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * How the point was located, kept as the received text without mapping it to an enum.
         */
        public String getLocateType() {
            return locateType;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }
    }
}
