/*
 * A process-wide registry that creates the SDK helpers once and hands them out, together with the
 * game's result and event callbacks. getInstance builds the instance lazily under the class lock.
 * destroy drops it, so the next getInstance builds fresh helpers with no callbacks registered.
 */
package com.alvaza.platform.sdk;

import com.alvaza.platform.sdk.inner.CandyFacebookLogin;
import com.alvaza.platform.sdk.inner.CandyGoogleLogin;
import com.alvaza.platform.sdk.inner.CandyTwitterLogin;
import com.alvaza.platform.sdk.inner.CandyUtils;

public final class CandyData {

    private CandyFacebookLogin candyFacebookLogin;
    private CandyCommon candyCommon;
    private CandyFloatManager candyFloatManager;
    private CandyGooglePlay candyGooglePlay;
    private CandyGoogleLogin candyGoogleLogin;
    /**
     * Null until setSdkCallBack runs; the callers shown check for null before using it.
     */
    private CandySdkCallBack sdkCallBack;
    private CandyEventCallBack eventCallBack;
    private CandyTwitterLogin candyTwitterLogin;
    private static CandyData candyData;

    protected CandyData() {
        CandyUtils.getInstance().candyLog("CandyData");
        candyGooglePlay = new CandyGooglePlay();
        candyCommon = new CandyCommon();
        candyFloatManager = new CandyFloatManager();
        candyFacebookLogin = new CandyFacebookLogin();
        candyGoogleLogin = new CandyGoogleLogin();
        candyTwitterLogin =new CandyTwitterLogin();

    }

    public static synchronized CandyData getInstance() {
        if (candyData == null) {
            candyData = new CandyData();
        }
        return candyData;
    }

    public static void destroy() {
        // Clears only the static reference; objects obtained earlier remain usable but are no
        // longer the ones getInstance returns.
        candyData = null;
    }

    void setSdkCallBack(CandySdkCallBack sdkCallBack) {
        this.sdkCallBack = sdkCallBack;
    }

    void setEventCallBack(CandyEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public CandyCommon getCandyCommon() {
        return candyCommon;
    }

    public CandyFacebookLogin getCandyFacebookLogin() {
        return candyFacebookLogin;
    }

    CandyFloatManager getCandyFloatManager() {
        return candyFloatManager;
    }

    public com.alvaza.platform.sdk.inner.CandyGoogleLogin getCandyGoogleLogin() {
        return candyGoogleLogin;
    }

    CandyGooglePlay getCandyGooglePlay() {
        return candyGooglePlay;
    }

    CandyTwitterLogin getCandyTwitterLogin() {
        return candyTwitterLogin;
    }

    CandyEventCallBack getEventCallBack() {
        return eventCallBack;
    }

    public CandySdkCallBack getSdkCallBack() {
        return sdkCallBack;
    }
}
