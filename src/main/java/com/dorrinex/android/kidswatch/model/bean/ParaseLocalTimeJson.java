/*
 * Watch location schedule: a mode plus a list of time slots. Each slot has a start and an end as
 * HHmm text, a frequency and an accuracy. Setters let the app build a schedule by hand as well as
 * parse one.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表定位时段配置（locateModeInfo）：定位模式和各时段的定位计划
 */
public class ParaseLocalTimeJson {

    private int mode;
    /**
     * For an instance built with new, this starts as an empty list, so getSchedule does not return
     * null and callers add slots to the returned list directly.
     */
    private List<ScheduleBean> schedule = new ArrayList<>();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<ScheduleBean> getSchedule() {
        return schedule;
    }

    /**
     * 一个定位时段：s 开始时间、e 结束时间（"HHmm"），f 定位频率，a 定位精度
     */
    public static class ScheduleBean {
        private String s;
        private String e;
        private int f;
        private int a;

        public String getS() {
            return s;
        }

        /**
         * The value is kept as given; nothing checks that it is a four-digit HHmm string.
         */
        public void setS(String s) {
            this.s = s;
        }

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public int getF() {
            return f;
        }

        public void setF(int f) {
            this.f = f;
        }

        public int getA() {
            return a;
        }

        public void setA(int a) {
            this.a = a;
        }
    }
}
