/*
 * Describes the fast-login call for BaseRequest: a GET to the configured server URL plus
 * "/sdk/login/json", with the reply parsed into LoginBean. FastLoginDialog supplies the signed
 * parameters and the callback.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;

import com.android.volley.Request;

import java.util.Map;

public class FastLoginRequest extends BaseRequest<LoginBean> {

    public FastLoginRequest(Context context, Map<String, String> params, NetworkCallBack<LoginBean> callBack) {
        super(context, params, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return TokenUtil.getInitParams().getServerUrl() + "/sdk/login/json";
    }

    @Override
    protected Class<LoginBean> getResponseClass() {
        return LoginBean.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}
