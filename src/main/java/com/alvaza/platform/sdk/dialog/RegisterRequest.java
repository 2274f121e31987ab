/*
 * Describes the registration call for BaseRequest: it targets the configured server URL plus
 * "/sdk/register" and parses the reply into LoginBean. The request method is not overridden, so
 * BaseRequest's default applies.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;

import com.alvaza.platform.sdk.inner.CandyUtils;

import java.util.Map;

public class RegisterRequest extends BaseRequest<LoginBean> {

    public RegisterRequest(Context context, Map<String, String> params, NetworkCallBack<LoginBean> callBack) {
        super(context, params, callBack);
    }

    @Override
    protected String getRequestUrl() {
        // The full URL is logged each time it is requested.
        CandyUtils.getInstance().candyLog(TokenUtil.getInitParams().getServerUrl() + "/sdk/register");
        return TokenUtil.getInitParams().getServerUrl() + "/sdk/register";
    }

    @Override
    protected Class<LoginBean> getResponseClass() {
        return LoginBean.class;
    }
}
