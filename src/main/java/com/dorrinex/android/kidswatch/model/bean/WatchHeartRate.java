/*
 * Mutable record of one heart-rate sample for a watch, with a getter and a setter for each field.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class WatchHeartRate {
    /**
     * All fields are boxed types, so each can be null when unset; assigning getBpm() or
     * getOxygen() to an int unboxes the value and throws NullPointerException on null.
     */
    private Long id;
    private Long watchId;
    private String ext;
    private Long gmtCreate;
    private Integer bpm;
    private Integer oxygen;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWatchId() {
        return watchId;
    }

    public void setWatchId(Long watchId) {
        this.watchId = watchId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getBpm() {
        return bpm;
    }

    public void setBpm(Integer bpm) {
        this.bpm = bpm;
    }

    public Integer getOxygen() {
        return oxygen;
    }

    public void setOxygen(Integer oxygen) {
        this.oxygen = oxygen;
    }
}
