/*
 * Response listing the users bound to a watch. The fields are filled only by reflection-based JSON
 * parsing, since the class has no setters or constructor.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 手表的绑定用户列表的应答
 */
public class BindUserModel {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private List<DataBean> data;

    /**
     * Only a resultCode of exactly "0" is success; null counts as failure.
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
     * Null when the body has no data array, so check it before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long id;
        private String avatar;
        private String nickName;
        private String mobile;

        public long getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
