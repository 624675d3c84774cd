/*
 * Response body for a single system message. The result fields sit at the top level and the
 * message itself is in a nested Data object, which the convenience getters read through.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class CheckSysmsgResponse {
    private String returnCode;
    private String resultCode;
    private String resultMsg;
    private Data data;


    /**
     * Each data getter dereferences data directly, so it throws NullPointerException when the
     * response carries no data object.
     */
    public Long getId(){
        return data.id;
    }

    public Long getDate(){
        return data.date;
    }
    public Long getTimeStart(){
        return data.timeStart;
    }
    public Long getTimeStop(){
        return data.timeStop;
    }
    public Integer getType(){
        return data.type;
    }
    public String getTitle(){
        return data.title;
    }
    public String getContent(){
        return data.content;
    }
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }


    public String getResultCode() {
        return resultCode;
    }




    public String getResultMsg() {
        return resultMsg;
    }


    /**
     * Success means resultCode is exactly "0". A null resultCode throws NullPointerException
     * rather than returning false.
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
        private Long date;
    }



}
