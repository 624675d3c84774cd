/*
 * Response body for a list of system messages. The indexed getters read fields of the i-th Data
 * entry and expose its creation time as the date.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

public class LoadSysmsgResponse {
    private String returnCode;
    private String resultCode;
    private String resultMsg;
    private List<Data>data;


    /**
     * getDataList and getData return the same list reference.
     */
    public List<Data> getDataList(){
        return data;
    }
    public String getResultCode() {
        return resultCode;
    }

    /**
     * Each indexed getter calls data.get(i), so it throws when data is null or i is outside 0 to
     * size-1.
     */
    public Long getId(int i){
        return data.get(i).id;
    }

    /**
     * The date returned here is the entry's gmtCreate value.
     */
    public Long getDate(int i){
        return data.get(i).gmtCreate;
    }
    public Long getTimeStart(int i){
        return data.get(i).timeStart;
    }
    public Long getTimeStop(int i){
        return data.get(i).timeStop;
    }
    public Integer getType(int i){
        return data.get(i).type;
    }
    public String getTitle(int i){
        return data.get(i).title;
    }
    public String getContent(int i){
        return data.get(i).content;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Success means resultCode is exactly "0". A null resultCode throws NullPointerException.
     */
    public boolean isFunctionOK() {
        if (resultCode.equals("0")) {
            return true;
        }
        return false;
    }

    public class Data {

        private Long id;
        private Long timeStart;
        private Long timeStop;
        private Integer type;
        private String title;
        private String content;
        private Long gmtCreate;
    }

}
