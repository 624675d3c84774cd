/*
 * Response body that carries a list of WatchHeartRate readings beside the usual result code and
 * message.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

public class GetNowHeartRateResp {

    private String returnCode;
    private String resultCode;
    private String resultMsg;
    private List<WatchHeartRate> data;

    public List<WatchHeartRate> getData() {
        return data;
    }

    public void setData(List<WatchHeartRate> data) {
        this.data = data;
    }


    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }



    /**
     * True only when resultCode equals "0", so call it before reading data. A null resultCode
     * throws.
     */
    public boolean isFunctionOK() {
        if (resultCode.equals("0")) {
            return true;
        }
        return false;
    }

}
