/*
 * Response for the temperature chart. Today's readings are in tbDeviceTemperatureListNow,
 * yesterday's in tbDeviceTemperatureListBefore, and the alarm threshold is text in
 * alarmTemperature. The two reading types have identical fields but are separate classes, so code
 * that plots both must handle each type or copy the values out.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 今天和昨天的体温曲线的应答
 */
public class TempLineModel {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

    /**
     * Success only when resultCode is exactly "0".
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
        private String alarmTemperature;
        private List<TbDeviceTemperatureListNowBean> tbDeviceTemperatureListNow;
        private List<TbDeviceTemperatureListBeforeBean> tbDeviceTemperatureListBefore;

        /**
         * The threshold arrives as a string and must be parsed before it can be compared with the
         * float readings.
         */
        public String getAlarmTemperature() {
            return alarmTemperature;
        }

        public List<TbDeviceTemperatureListNowBean> getTbDeviceTemperatureListNow() {
            return tbDeviceTemperatureListNow;
        }

        /**
         * Either list may be null if the JSON omits it.
         */
        public List<TbDeviceTemperatureListBeforeBean> getTbDeviceTemperatureListBefore() {
            return tbDeviceTemperatureListBefore;
        }

        public static class TbDeviceTemperatureListNowBean {
            private float val;
            private long gmtCreate;

            public float getVal() {
                return val;
            }

            public long getGmtCreate() {
                return gmtCreate;
            }
        }

        public static class TbDeviceTemperatureListBeforeBean {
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
}
