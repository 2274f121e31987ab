/*
 * Sends signed GET requests that tie third-party sign-ins to a Candy account.
 * thirdAccountLoginBindCandy logs in with a third-party identity, bindThirdAccount links one to
 * the signed-in account, and unBindThirdAccount removes that link. Each method reads the server
 * URL, app id and app key from the CandyCommon held by the CandyData singleton, and reads lng_type
 * from the user_info preferences. Bind and unbind also read open_id and login_key from those
 * preferences, which the login path writes. The request is sent asynchronously, and its callback
 * either saves the credentials and hands a CandyUserInfo to the game, or shows a toast. Every path
 * reports a timed event.
 */
package com.alvaza.platform.sdk;

import android.net.Uri;

import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.bean.CandyUserInfo;
import com.alvaza.platform.sdk.inner.CandyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared instance, although the public constructor allows others. No method keeps state
 * in fields; all state comes from CandyData, so any instance behaves the same.
 */
public class CandyBindAccount {
    private static final CandyBindAccount instance = new CandyBindAccount();

    public CandyBindAccount() {
    }

    public static CandyBindAccount getInstance() {
        return instance;
    }

    /**
     * Returns at once, and the outcome reaches the game only through CandySdkCallBack. ssoOpenId
     * and ssoName are URI-encoded in the query, while ssoType is appended as given. The sign is
     * the MD5 hex of the decoded parameter string followed by "&" and the app key. For example,
     * app id 7, an empty language, openid "a b", name "c" and type 2 hash the text
     * app_id=7&lng=&openid=a b&sso_name=c&sso_type=2, then "&" and the key.
     */
    public void thirdAccountLoginBindCandy(String ssoOpenId, String ssoName, String ssoType) {
        final CandySdkParams sdkParams = CandyData.getInstance().getCandyCommon().sdkParams;
        // A missing lng_type becomes an empty string, so lng is then sent empty.
        String lng_type = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("lng_type", "");
        String url = sdkParams.getServerUrl() + "/sdk/sso/login?";
        String params = "app_id=" + sdkParams.getAppId()
                + "&lng=" + lng_type
                + "&openid=" + Uri.encode(ssoOpenId)
                + "&sso_name=" + Uri.encode(ssoName)
                + "&sso_type=" + ssoType;
        // The third-party values travel encoded; the sign covers them as they are.
        url += params + "&sign=" + CandyUtils.getInstance().getMD5Hex(Uri.decode(params) + "&" + sdkParams.getAppKey());
        CandyUtils.getInstance().candyLog(url);

        // Taken just before sending, so the duration given to eventReport covers the round trip
        // and the response handling up to the report.
        final long bindStartT = System.currentTimeMillis();

        CandyNetworkUtils.httpGetRequestAsync(url, new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog("response=" + response);
                try {
                    // The response must be a JSON object whose msg object holds every key read
                    // below. A missing key, or a msg that is not an object, throws JSONException
                    // and is handled in the catch as a login failure.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject msgObject = jsonObject.getJSONObject("msg");
                    // Commits synchronously, before any callback runs, so the bind and unbind
                    // methods can read open_id and login_key back. The server's notify_url is
                    // stored under pay_check_url. If a key read later is missing, these values
                    // stay saved even though the game receives LOGIN_FAIL.
                    CandyData.getInstance().getCandyCommon().getEditor()
                            .putString("open_id", msgObject.getString("open_id"))
                            .putString("login_key", msgObject.getString("login_key"))
                            .putString("pay_check_url", msgObject.getString("notify_url"))
                            .putString("pay_channel_id", msgObject.getString("pay_channel_id"))
                            .putString("share_str", msgObject.getString("share_str"))
                            .putString("share_pic", msgObject.getString("share_pic"))
                            .commit();
                    // Copies the saved values into the object handed to the game. User type and
                    // name stay empty on this path, and login_count arrives as a string that is
                    // parsed to an integer.
                    CandyUserInfo userInfo = new CandyUserInfo();
                    userInfo.setTimestamp(msgObject.getString("timestamp"));
                    userInfo.setLogin_count(Integer.valueOf(msgObject.getString("login_count")));
                    userInfo.setOpen_id(msgObject.getString("open_id"));
                    userInfo.setLogin_key(msgObject.getString("login_key"));
                    userInfo.setToken(msgObject.getString("token"));
                    userInfo.setUserType("");
                    userInfo.setUserName("");
                    userInfo.setPayCheckUrl(msgObject.getString("notify_url"));
                    CandySdkCallBack sdkCallBack = CandyData.getInstance()
                            .getSdkCallBack();
                    // Success counts only when a game callback is registered. Without one, the
                    // event is reported as a failure, and the LOGIN_FAIL sent through
                    // CandyCommon.sdkCallBack is only logged, because that helper finds no
                    // callback either.
                    if (null != sdkCallBack) {
                        sdkCallBack.callback(CandySdkCallBack.LOGIN_SUCCESS, userInfo);
                        CandyUtils.getInstance().showToast(
                                CandyData.getInstance().getCandyCommon().initContext,
                                CandyUtils.getInstance().getTipFromSp(
                                        CandyData.getInstance().getCandyCommon().initContext,
                                        "candy_login_suc"));
                        CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.BIND_CANDY, "success", bindStartT);
                    } else {
                        CandyUtils.getInstance().candyLog("sdkcallback is null");
                        CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.BIND_CANDY, "sdkcallback is null", bindStartT);
                        CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                    }
                } catch (JSONException e) {
                    // Parse failures send the exception message as the event remark and LOGIN_FAIL
                    // to the game; unlike onError, they show no toast.
                    e.printStackTrace();
                    CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.BIND_CANDY, e.getMessage(), bindStartT);
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                }

            }

            @Override
            public void onError(String errorMsg) {
                // A network failure shows the candy_login_fail tip, reports the error text with
                // the elapsed time, and then sends LOGIN_FAIL.
                CandyUtils.getInstance().candyLogError(errorMsg);
                CandyUtils.getInstance().showToast(
                        CandyData.getInstance().getCandyCommon().initContext,
                        CandyUtils.getInstance().getTipFromSp(
                                CandyData.getInstance().getCandyCommon().initContext,
                                "candy_login_fail"));
                CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.BIND_CANDY, errorMsg, bindStartT);
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
            }
        });
    }

    /**
     * Links a third-party identity to the account identified by the stored open_id and login_key.
     * sso_name is always sent empty, and only ssoOpenId is URI-encoded. The result never reaches
     * the game callback; it appears only as a toast and a THIRD_BIND event.
     */
    public void bindThirdAccount(String ssoOpenId, String ssoType) {
        CandySdkParams sdkParams = CandyData.getInstance().getCandyCommon().sdkParams;
        String lng_type = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("lng_type", "");
        String url = sdkParams.getServerUrl() + "/sdk/sso/bind?";
        // Values that were never stored default to empty strings, so an account that never logged
        // in sends empty open_id and login_key.
        String openId = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("open_id", "");
        String loginKey = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("login_key", "");
        // The sign is computed over this exact string, so changing the order or content of any
        // parameter changes the sign as well.
        String urlParams = "app_id=" + sdkParams.getAppId()
                + "&lng=" + lng_type
                + "&login_key=" + loginKey
                + "&open_id=" + openId
                + "&openid=" + Uri.encode(ssoOpenId)
                + "&sso_name="
                + "&sso_type=" + ssoType;
        // The third-party id travels encoded; the sign covers it as it is.
        url += urlParams + "&sign=" + CandyUtils.getInstance().getMD5Hex(Uri.decode(urlParams) + "&" + sdkParams.getAppKey());
        CandyUtils.getInstance().candyLog(url);

        final long bindStartT = System.currentTimeMillis();

        CandyNetworkUtils.httpGetRequestAsync(url, new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 means the bind succeeded. Any other code is a failure, and its msg
                    // text is shown and reported. A missing code or msg throws and is routed to
                    // onError.
                    int code = object.getInt("code");
                    if (code == 0) {// 绑定
                        // The toast, the user-center launch and the success event all sit inside
                        // this check. With no init activity, a successful bind is neither shown
                        // nor reported.
                        if (CandyData.getInstance().getCandyCommon().initContext != null) {
                            CandyUtils.getInstance().showToast(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    CandyUtils.getInstance().getTipFromSp(
                                            CandyData.getInstance().getCandyCommon().initContext,
                                            "candy_bind_suc"));
                            // openUserCenter itself also skips an activity that is finishing.
                            CandyData.getInstance().getCandyCommon().openUserCenter(CandyData.getInstance().getCandyCommon().initContext);
                            CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_BIND, "success", bindStartT);
                        }
                    } else {
                        if (CandyData.getInstance().getCandyCommon().initContext != null) {
                            CandyUtils.getInstance().showToast(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    CandyUtils.getInstance().getTipFromSp(
                                            CandyData.getInstance().getCandyCommon().initContext,
                                            "candy_bind_fail") + ":" + object.getString("msg"));
                        }
                        CandyUtils.getInstance().candyLog(object.getString("msg"));
                        CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_BIND, object.getString("msg"), bindStartT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reuse the network-error path, so they report the exception
                    // message and show the plain bind-fail tip without a server message.
                    onError(e.getMessage());
                }

            }

            @Override
            public void onError(String errorMsg) {
                CandyUtils.getInstance().candyLogError(errorMsg);
                // Reported before the context check, so a failure event is sent even when there is
                // no init activity.
                CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_BIND, errorMsg, bindStartT);
                if (CandyData.getInstance().getCandyCommon().initContext != null) {
                    CandyUtils.getInstance().showToast(
                            CandyData.getInstance().getCandyCommon().initContext,
                            CandyUtils.getInstance().getTipFromSp(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    "candy_bind_fail"));
                }
            }
        });

    }

    /**
     * Removes a third-party binding through the same /sdk/sso/bind endpoint. It differs only by a
     * leading action=unbind parameter, which is also covered by the sign. Otherwise it follows
     * bindThirdAccount, using THIRD_UNBIND events and unbind tips.
     */
    public void unBindThirdAccount(String ssoOpenId, String ssoType) {
        CandySdkParams sdkParams = CandyData.getInstance().getCandyCommon().sdkParams;
        String lng_type = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("lng_type", "");
        String url = sdkParams.getServerUrl() + "/sdk/sso/bind?";
        String openId = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("open_id", "");
        String loginKey = CandyData.getInstance().getCandyCommon().getSharedPreferences()
                .getString("login_key", "");
        String urlParams = "action=unbind"
                + "&app_id=" + sdkParams.getAppId()
                + "&lng=" + lng_type
                + "&login_key=" + loginKey
                + "&open_id=" + openId
                + "&openid=" + Uri.encode(ssoOpenId)
                + "&sso_name="
                + "&sso_type=" + ssoType;
        // The third-party id travels encoded; the sign covers it as it is.
        url += urlParams + "&sign=" + CandyUtils.getInstance().getMD5Hex(Uri.decode(urlParams) + "&" + sdkParams.getAppKey());
        CandyUtils.getInstance().candyLog(url);

        final long unbindStartT = System.currentTimeMillis();
        CandyNetworkUtils.httpGetRequestAsync(url, new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog(response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // Code 0 means unbound; as with bind, success is shown and reported only when
                    // an init activity exists.
                    if (code == 0) {// 解绑
                        if (CandyData.getInstance().getCandyCommon().initContext != null) {
                            CandyUtils.getInstance().showToast(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    CandyUtils.getInstance().getTipFromSp(
                                            CandyData.getInstance().getCandyCommon().initContext,
                                            "candy_unbind_suc"));
                            CandyData.getInstance().getCandyCommon().openUserCenter(CandyData.getInstance().getCandyCommon().initContext);
                            CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_UNBIND, "success", unbindStartT);
                        }
                    } else {
                        if (CandyData.getInstance().getCandyCommon().initContext != null) {
                            CandyUtils.getInstance().showToast(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    CandyUtils.getInstance().getTipFromSp(
                                            CandyData.getInstance().getCandyCommon().initContext,
                                            "candy_unbind_fail") + ":" + object.getString("msg"));
                        }
                        CandyUtils.getInstance().candyLog(object.getString("msg"));
                        CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_UNBIND, object.getString("msg"), unbindStartT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routes parse errors to the same handling as a network error.
                    onError(e.getMessage());
                }

            }

            @Override
            public void onError(String errorMsg) {
                CandyUtils.getInstance().candyLogError(errorMsg);
                if (CandyData.getInstance().getCandyCommon().initContext != null) {
                    CandyUtils.getInstance().showToast(
                            CandyData.getInstance().getCandyCommon().initContext,
                            CandyUtils.getInstance().getTipFromSp(
                                    CandyData.getInstance().getCandyCommon().initContext,
                                    "candy_unbind_fail"));
                }
                // The event is reported after the toast check, the reverse of bindThirdAccount's
                // order; in both, it is sent whether or not a context exists.
                CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.THIRD_UNBIND, errorMsg, unbindStartT);
            }
        });

    }

}
