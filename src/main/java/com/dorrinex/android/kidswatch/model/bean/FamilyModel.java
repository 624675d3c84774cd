/*
 * Response for the members of the family group chat. The members sit in data.userList, because the
 * JSON holds an object that wraps the list rather than the list itself.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

/**
 * 家庭群聊成员的应答
 */
public class FamilyModel {

    private String resultCode;
    private String resultMsg;
    private String returnCode;
    private DataBean data;

    /**
     * Only a resultCode of "0" means success.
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
        private List<UserListBean> userList;

        /**
         * Null if the JSON omits userList. getData() itself may also be null, so both levels need
         * a check.
         */
        public List<UserListBean> getUserList() {
            return userList;
        }

        public static class UserListBean {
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
}
