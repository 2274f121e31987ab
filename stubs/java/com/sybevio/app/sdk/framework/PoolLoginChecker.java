// Stand-in for the Pool aggregation framework: the login check against the Pool server.
package com.sybevio.app.sdk.framework;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PoolLoginChecker {
    private final PoolLoginInfo loginInfo;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener listener) {
        this.loginInfo = loginInfo;
        this.listener = listener;
    }

    /**
     * POSTs the login to logincheckurl on a background thread. The listener is called on that
     * thread: success with the login info filled from the answer, failure with the server's
     * message or the IO error.
     */
    public void startCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("openid", loginInfo.getOpenID());
                params.put("token", loginInfo.getToken());
                params.put("timestamp", loginInfo.getTimestamp());
                params.put("username", loginInfo.getUserName());
                params.put("custom", loginInfo.getCustom());
                params.put("gamesimplename", PoolSdkConfig.getConfigByKey("gamesimplename"));
                params.put("sdksimplename", PoolSdkConfig.getConfigByKey("sdksimplename"));
                String errorMsg;
                try {
                    String result = OkHttpClientManager.getInstance()
                            .reportPost(PoolSdkConfig.getConfigByKey("logincheckurl"), params);
                    PoolSdkLog.logInfo("login check result: " + result);
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject data = json.getJSONObject("data");
                        loginInfo.setOpenId(data.optString("openid"));
                        loginInfo.setTimestamp(data.optString("timestamp"));
                        loginInfo.setUserType(data.optString("usertype"));
                        PoolProxyChannel.getInstance().sdkUserId = data.optString("sdkuserid");
                        listener.onLoginSuccess(loginInfo);
                        return;
                    }
                    errorMsg = json.optString("msg", "login check failed");
                } catch (Exception e) {
                    PoolSdkLog.logError("login check error", e);
                    errorMsg = "login check error: " + e.getMessage();
                }
                listener.onLoginFailed(errorMsg);
            }
        }).start();
    }
}
