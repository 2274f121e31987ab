/*
 * Receives timed SDK events, each tagged with one of the type constants below.
 * CandyCommon.eventReport calls it with a remark such as "success" or an error message, and with
 * the milliseconds since the operation started.
 */
package com.alvaza.platform.sdk;

public interface CandyEventCallBack {

    /**
     * init:sdk初始化监听
     * game_area:游戏区服数据相关
     * login_open:打开登陆页
     * facebook_login_action:facebook登陆调起
     * facebook_login_return:facebook登陆返回
     * google_login_action:google登陆调起
     * google_login_return:google登陆返回
     * guest_login_action:游客登陆调起
     * bind_candy:第三方账号登陆绑定candy账号
     * third_bind:绑定第三方登陆类型调起
     * third_unbind:解绑第三方账号绑定
     * create_order_sdk:创单调起
     * confirm_order_sdk:订单查询调起
     */

    String INIT = "init";
    String GAME_AREA = "game_area";
    String LOGIN_OPEN = "login_open";
    String FACEBOOK_LOGIN_ACTION = "facebook_login_action";
    String FACEBOOK_LOGIN_RETURN = "facebook_login_return";
    String GOOGLE_LOGIN_ACTION ="google_login_action";
    String GOOGLE_LOGIN_RETURN ="google_login_return";
    String GUEST_LOGIN_ACTION ="guest_login_action";
    String BIND_CANDY ="bind_candy";
    String THIRD_BIND ="third_bind";
    String THIRD_UNBIND ="third_unbind";
    String USER_CENTER_OPEN ="user_center_open";
    String CREATE_ORDER_SDK ="create_order_sdk";
    String CONFIRM_ORDER_SDK ="confirm_order_sdk";

    /**
     * duration is elapsed milliseconds. It is near zero for events reported at their start, such
     * as login_open.
     */
    void eventReport(String functionType, String remarks, long duration);
    
}
