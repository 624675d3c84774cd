/*
 * Carries one fence: its id, name, centre address and centre point, the list of vertex points, a
 * remark type and an on/off flag. Only the flag has a setter here; the other fields are read-only
 * through this class.
 */
package com.dorrinex.android.kidswatch.ui.view.data;

import java.io.Serializable;
import java.util.List;

/**
 * 电子围栏：多边形顶点、中心点和地址、名称、类型（remark 1 为危险区域）、是否开启（isOpen，与请求参数同名）
 */
public class FenceModel implements Serializable {

    private long eleFanceConfigId;
    private String name;
    private String centerAddress;
    private int remark;
    private FenceLngLat centerLatLon;
    private List<FenceLngLat> latLonList;
    private boolean isOpen;

    public long getEleFanceConfigId() {
        return eleFanceConfigId;
    }

    public String getName() {
        return name;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public int getRemark() {
        return remark;
    }

    public FenceLngLat getCenterLatLon() {
        return centerLatLon;
    }

    public List<FenceLngLat> getLatLonList() {
        return latLonList;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        this.isOpen = open;
    }
}
