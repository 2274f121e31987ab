/*
 * Static helpers for the app id, the login tokens and a finished login. The setters ignore empty
 * values and write both a static field and the SpUtil token file. getLoginKey and getOpenId,
 * however, read the SDK's common preferences, which saveLoginSuccessData fills.
 * saveLoginSuccessData copies the server reply into a CandyUserInfo, commits the fields to those
 * preferences and reports LOGIN_SUCCESS to the game's callback.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdkCallBack;
import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.bean.CandyUserInfo;
import com.alvaza.platform.sdk.inner.CandyUtils;

public class TokenUtil {
    public static final String AGREEMENT = "https://sdk.platform.example/static/sdk1_0_0/agreement.html";
    private static String appId;
    private static String loginKey;
    private static String openId;
    private static final String FILE_TOKEN = "file_token";
    private static final String KEY_TOKEN = "login_key";
    private static final String KEY_OPEN_ID = "open_id";

    public static String getAppId(Context context) {
        // The in-memory app id wins; when it is null or empty, the stored value is read from
        // FILE_URL_PARAMS.
        return isValueEmpty(appId) ? SpUtil.getValue(context, SPConstant.FILE_URL_PARAMS, SPConstant.APP_ID) : appId;
    }

    public static void setAppId(Context context, String appId) {
        // A null or empty id is ignored, so the earlier value stays in memory and in storage.
        if (!isValueEmpty(appId)) {
            TokenUtil.appId = appId;
            SpUtil.putValue(context, SPConstant.FILE_URL_PARAMS, SPConstant.APP_ID, appId);
        }
    }

    public static void saveLoginKey(Context context, String key) {
        if (!isValueEmpty(key)) {
            TokenUtil.loginKey = key;
            SpUtil.putValue(context, FILE_TOKEN, KEY_TOKEN, key);
        }
    }

    public static String getLoginKey() {

        // Reads "login_key" from the common preferences, not from FILE_TOKEN, and returns "" when
        // it has never been saved.
        return CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("login_key", "");
    }


    public static void saveOpenId(Context context, String openId) {
        if (!isValueEmpty(openId)) {
            TokenUtil.openId = openId;
            SpUtil.putValue(context, FILE_TOKEN, KEY_OPEN_ID, openId);
        }
    }

    public static String getOpenId() {
        return CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("open_id", "");
    }


    private static boolean isValueEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Returns the SDK parameters (app id, app key, server URL) held by the common SDK object.
     */
    public static final CandySdkParams getInitParams() {
        return CandyData.getInstance().getCandyCommon().getSdkParams();

    }

    //登录或注册成功
    public static final void saveLoginSuccessData(LoginBean result) {
        CandyUserInfo userInfo = new CandyUserInfo();
        LoginBean.MsgBean msgBean = result.getMsg();
        // String concatenation turns the value into text; a null object becomes "null".
        userInfo.setTimestamp("" + msgBean.getTimestamp());
        userInfo.setLogin_count(msgBean.getLogin_count());
        userInfo.setOpen_id("" + msgBean.getOpen_id());
        userInfo.setLogin_key(msgBean.getLogin_key());
        userInfo.setToken(msgBean.getToken());
        // The user type is always sent to the game as an empty string.
        userInfo.setUserType("");
        userInfo.setUserName(msgBean.getUsername());
        userInfo.setPayCheckUrl(msgBean.getNotify_url());
        // commit writes the values synchronously, so getLoginKey and getOpenId see the new values
        // as soon as this returns. Only the first kefu_info entry is kept.
        CandyData.getInstance().getCandyCommon().getEditor().putString("open_id", userInfo.getOpen_id())
                .putString("login_key", userInfo.getLogin_key())
                .putString("pay_check_url", userInfo.getPayCheckUrl())
                .putString("pay_channel_id", msgBean.getPay_channel_id())
                .putString("share_str", msgBean.getShare_str())
                .putString("share_pic",msgBean.getShare_pic())
                .putString("kefu_info", (String) msgBean.getKefu_info().get(0)).commit();

        //callback
        callBackGame(CandySdkCallBack.LOGIN_SUCCESS, userInfo);

    }

    /**
     * When no game callback is registered, the result is dropped and an error is logged rather
     * than thrown.
     */
    private static void callBackGame(int code, Object data) {
        CandySdkCallBack sdkCallBack = CandyData.getInstance().getSdkCallBack();
        if (sdkCallBack != null) {
            sdkCallBack.callback(code,  data);
        } else {
            CandyUtils.getInstance().candyLogError("code:" + code + "msg : " + "sdk callback is null");
        }
    }


}
