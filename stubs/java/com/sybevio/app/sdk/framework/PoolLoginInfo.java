// Stand-in for the Pool aggregation framework: its login info bean.
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    private String openID;
    private String token;
    private String timestamp;
    private String userType;
    private String custom;
    private String userName;

    public String getOpenID() {
        return openID;
    }

    public void setOpenId(String openID) {
        this.openID = openID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
