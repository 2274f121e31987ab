/*
 * Plain mutable bean for a logged-in user's data: open id, token, login key, timestamp, login
 * count, user name and type, and a pay check URL. No field has an initializer, so the strings are
 * null and login_count is 0 until set. Being Serializable, it can travel in an Intent or Bundle.
 */
package com.alvaza.platform.sdk.bean;

import java.io.Serializable;

public class CandyUserInfo implements Serializable {

    private String open_id;
    /**
     * Held as a String, not a number, so the value is kept exactly as it was set.
     */
    private String timestamp;
    private String token;
    private String login_key;
    private int login_count;
    private String userName;
    private String userType;
    private String payCheckUrl;

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLogin_key(String login_key) {
        this.login_key = login_key;
    }

    public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPayCheckUrl(String payCheckUrl) {
        this.payCheckUrl = payCheckUrl;
    }

    public int getLogin_count() {
        return this.login_count;
    }

    public String getLogin_key() {
        return this.login_key;
    }

    public String getOpen_id() {
        return this.open_id;
    }

    public String getPayCheckUrl() {
        return this.payCheckUrl;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserType() {
        return this.userType;
    }

    public String toString() {
        // Joins every field, token and login_key included, into one string; unset strings show as
        // 'null'.
        return "CandyUserInfo{open_id='" + this.open_id + '\'' + ", timestamp='" + this.timestamp + '\'' + ", token='" + this.token + '\'' + ", login_key='" + this.login_key + '\'' + ", login_count=" + this.login_count + ", userName='" + this.userName + '\'' + ", userType='" + this.userType + '\'' + ", payCheckUrl='" + this.payCheckUrl + '\'' + '}';
    }
}
