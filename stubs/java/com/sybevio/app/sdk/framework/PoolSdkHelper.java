// Stand-in for the Pool aggregation framework: the static entry the game calls; it routes each
// call to the channel proxy.
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.util.Map;

public class PoolSdkHelper {
    /** Set by the channel proxy in its onCreate. */
    public static boolean hasInit = false;

    private static Activity activity;
    private static String loginCustom;

    private static PoolProxyChannel proxy() {
        return PoolProxyChannel.getInstance();
    }

    /**
     * Hands the proxy the game's callback listener and the framework's logout listener, then
     * starts the channel with the game's activity.
     */
    public static void init(Activity gameActivity, PoolSDKCallBackListener callBackListener) {
        activity = gameActivity;
        proxy().callBackListener = callBackListener;
        proxy().logoutListener = new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // The game has no logout hook, so the login opens again for its login listener.
                PoolSdkLog.logInfo("logout success, login again");
                if (proxy().loginListener != null) {
                    proxy().login(activity, loginCustom);
                }
            }
        };
        proxy().onCreate(gameActivity);
    }

    public static void login(String custom, PoolLoginListener loginListener) {
        loginCustom = custom;
        proxy().loginListener = loginListener;
        proxy().login(activity, custom);
    }

    public static void switchAccount() {
        proxy().switchAccount(activity);
    }

    public static void pay(PoolPayInfo payInfo, PoolPayListener payListener) {
        proxy().payListenter = payListener;
        proxy().pay(activity, payInfo);
    }

    public static void queryWithProducts(Map<Object, Object> paramMap) {
        if (proxy().hasQueryWithProducts()) {
            proxy().queryWithProducts(paramMap);
        }
    }

    /**
     * Routes a share to the proxy when it offers Facebook sharing; "" otherwise.
     */
    public static String showShareView(Map<Object, Object> paramMap) {
        if (proxy().hasFacebookCaptureShare() || proxy().hasFacebookLinkShare()) {
            return proxy().showShareView(paramMap);
        }
        return "";
    }

    public static String getGameAreaUrl(Map<Object, Object> paramMap) {
        return proxy().getGameAreaUrl(paramMap);
    }

    /**
     * Hands the role data to the proxy, then answers the role listener with the submitted fields
     * as JSON.
     */
    public static void submitRoleData(PoolRoleInfo roleInfo, PoolRoleListener roleListener) {
        proxy().submitRoleData(activity, roleInfo);
        if (roleListener != null) {
            roleListener.onRoleDataSuccess(roleInfo.toString());
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        proxy().trackEvent(context, eventName, eventValues);
    }

    public static boolean hasChannelCenter() {
        return proxy().hasChannelCenter(activity);
    }

    public static void openChannelCenter() {
        proxy().openChannelCenter(activity);
    }

    public static boolean hasExitDialog() {
        return proxy().hasExitDialog();
    }

    public static void showExitDialog(PoolExitDialogListener exitDialogListener) {
        proxy().exitDialogListener = exitDialogListener;
        proxy().showExitDialog(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        proxy().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        proxy().onDestroy(activity);
    }
}
