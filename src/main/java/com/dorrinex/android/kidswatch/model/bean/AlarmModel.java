/*
 * Plain holder that pairs an integer alarm value with a text tag, with no logic beyond getters and
 * setters.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class AlarmModel {
    private int AlarmValue;
    private String AlarmTag;
    public int getAlarmValue() {
        return AlarmValue;
    }

    public void setAlarmValue(int alarmValue) {
        AlarmValue = alarmValue;
    }

    public String getAlarmTag() {
        return AlarmTag;
    }

    public void setAlarmTag(String alarmTag) {
        AlarmTag = alarmTag;
    }


}
