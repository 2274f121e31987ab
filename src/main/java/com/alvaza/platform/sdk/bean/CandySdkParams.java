package com.alvaza.platform.sdk.bean;

/**
 * Init params the channel hands to CandySdk.init: app id and key, login page style, server URL and
 * whether the game area is used.
 */
public class CandySdkParams {

    private String appId;
    private String appKey;
    private String styleName;
    private String serverUrl;
    private boolean useArea;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isUseArea() {
        return useArea;
    }

    public void setUseArea(boolean useArea) {
        this.useArea = useArea;
    }
}
