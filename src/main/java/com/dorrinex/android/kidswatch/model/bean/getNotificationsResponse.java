/*
 * Response listing notifications. The nested field names keep the underscores of the JSON keys,
 * because parsing matches each key to a field name.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 消息通知列表的应答
 */
public class getNotificationsResponse {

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
     * Null when the JSON has no data array.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long id;
        private String title;
        private int notify_type;
        private long gmt_update;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Raw int type code exactly as received in notify_type.
         */
        public int getNotify_type() {
            return notify_type;
        }

        public long getGmt_update() {
            return gmt_update;
        }
    }
}
