// Stand-in for the Pool aggregation framework: the base class of a channel proxy.
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

public abstract class PoolProxy {
    /** The application given to applicationStart, kept for the device fields of PoolReport. */
    static Application application;

    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolLogoutListener logoutListener;
    protected PoolPayListener payListenter;
    protected PoolExitDialogListener exitDialogListener;
    /** The custom string the game passed to login. */
    protected String loginCustomString;
    /** The Pool user id of the last passed login check. */
    protected String sdkUserId;

    public void applicationStart(Application application) {
        PoolProxy.application = application;
    }

    protected PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    protected String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("createorderurl");
    }

    public abstract void onCreate(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void login(Activity activity, String custom);

    public abstract void logout(Activity activity);

    public abstract void switchAccount(Activity activity);

    public abstract void pay(Activity activity, PoolPayInfo payInfo);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);

    public abstract void trackEvent(Context context, String eventName, Map<String, Object> eventValues);

    public abstract void getChannelParams();

    public abstract boolean hasSwitchAccount();

    public abstract boolean hasExitDialog();

    public abstract void showExitDialog(Activity activity);

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    public abstract boolean hasLogout();
}
