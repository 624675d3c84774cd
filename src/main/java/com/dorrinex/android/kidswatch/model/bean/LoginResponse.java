/*
 * Login response body. The result fields sit at the top level and the user's account details are
 * in a nested Data object, which the getters and setters reach through.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class LoginResponse {

    private String resultCode;
    private String resultMsg;

    private String returnCode;
    private Data data;

    public String getResultCode() {
        return resultCode;
    }

    /**
     * Every data accessor reads or writes data directly, so it throws NullPointerException when
     * the server sent no data object.
     */
    public Long getUserId() {
        return data.id;
    }
    /**
     * The setters change the parsed data in place, which lets callers overwrite the id, password
     * or token after parsing.
     */
    public void setUserIds(Long userId ){data.id = userId;}

    public String getPassword() {
        return data.password;
    }
    public void setPassword(String psd) {data.password = psd;}

    public String getToken(){
        return data.token;
    }
    /**
     * watchNum is a primitive int, so it reads 0 when the field is absent.
     */
    public int getWatchNum(){
        return data.watchNum;
    }
    public String getNickName(){
        return data.nickName;
    }
    public String getAvatar(){
        return data.avatar;
    }
    public String getAddress(){
        return data.address;
    }
    public String getEmail(){
        return data.email;
    }
    public String getQq(){
        return data.qq;
    }
    public String getWeixin(){return data.weixin;}
    public void setToken(String token){data.token = token;}

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * True only for resultCode "0". A null resultCode throws NullPointerException.
     */
    public boolean isFunctionOK() {
        if (resultCode.equals("0")) {
            return true;
        }
        return false;
    }

    public class Data {

        private Long id;
        private String password;
        private String token;
        private int watchNum;
        private String nickName;
        private String avatar;
        private String address;
        private String email;
        private String qq;
        private String weixin;
    }
}
