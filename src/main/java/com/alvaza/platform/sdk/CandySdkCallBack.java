/*
 * Declares the single callback the SDK reports through: success codes sit in the 200s, failures in
 * the 100s, and 501 and 502 are internal codes.
 */
package com.alvaza.platform.sdk;

public interface CandySdkCallBack {
    int INIT_SUCCESS = 200;
    int INIT_FAIL = 100;

    int LOGIN_SUCCESS = 201;
    int LOGIN_FAIL = 101;

    int SWITCH_ACCOUNT_SUCCESS = 204;

    int FACEBOOK_SHARE_SUCCESS = 205;
    int FACEBOOK_SHARE_FAIL = 106;

    int QUERY_WITH_PRODUCTS_SUCCESS = 203;
    int QUERY_WITH_PRODUCTS_FAIL = 105;

    int PAY_SUCCESS = 202;
    int PAY_FAIL = 103;
    int PAY_CANCEL = 104;

    int AREA_DATA_CALLBACK = 401;

    //内部回调,结合自定义事件收集接口实现在获取游戏大区时的事件收集
    int INNER_SUCCESS_CALLBACK=501;
    int INNER_FAIL_CALLBACK=502;

    void callback(int code, Object msg);
}
