/*
 * Creates the SDK dialogs by type constant and caches one instance per type in a static map, so
 * the same dialog object is reused across calls. getDialogByType returns the cached dialog or
 * builds and stores a new one. dismissDialogByType hides one dialog and can also evict it.
 * dismissAllDialog hides every cached dialog and empties the cache, so the next request builds
 * fresh instances.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 弹框工厂类
 */
public class DialogFactory {
    /**
     * These constants are both the cache keys and the switch cases in getDialogByType.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_ACCOUNT_REGISTER = 2;
    public static final int TYPE_PAY = 3;
    public static final int TYPE_WEB_VIEW = 4;
    public static final int TYPE_FAST_LOGIN = 5;
    public static final int TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD = 6;
    public static final int TYPE_TOURIST_REGISTER = 7;

    public static final int TYPE_USER_REGISTER = 8;

    // 静态 Map 以便管理和复用 Dialog
    private static final Map<Integer, BaseDialog> dialogMap = new HashMap<>();

    /**
     * A cached dialog keeps the context it was first built with; later calls with another context
     * still get that instance.
     */
    public static BaseDialog getDialogByType(Context context, int type) {
        BaseDialog baseDialog = null;
        if (dialogMap.containsKey(type)) {
            baseDialog = dialogMap.get(type);
        }

        // Covers both a missing key and a stored null, so types that produce no dialog are rebuilt
        // on every call.
        if (baseDialog == null) {
            // 按需创建弹框
            switch (type) {
                case TYPE_LOGIN:
                    // 登录弹框
                    baseDialog = new LoginDialog(context);
                    break;
                case TYPE_ACCOUNT_REGISTER:
                    // 注册弹框
                    baseDialog = new AccountRegisterDialog(context);
                    break;
                case TYPE_TOURIST_REGISTER:
                    baseDialog = new TouristRegisterDialog(context);
                    break;
                // TYPE_PAY and unknown types leave baseDialog null, which is stored and returned
                // as null.
                case TYPE_PAY:
                    break;
                case TYPE_WEB_VIEW:
                    // web view 的弹框
                    baseDialog = new WebViewDialog(context);
                    break;
                case TYPE_FAST_LOGIN:
                    baseDialog = new FastLoginDialog(context);
                    break;
                case TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD:
                    baseDialog = new UpgradeAccountAndChangePwdDialog(context);
                    break;
                case TYPE_USER_REGISTER:
                    // 用户注册
                    baseDialog = new UserRegisterDialog(context);
                    break;
                default:
                    break;
            }

            // 缓存到 Map 中以便复用
            dialogMap.put(type, baseDialog);
        }

        return baseDialog;
    }

    /**
     * 根据类型关闭对应的 dialog
     *
     * @param dismissSingle true 表示同时移除 Map 中的这条记录，false 表示只是将 dialog 关闭
     */
    public static void dismissDialogByType(int type, boolean dismissSingle) {
        if (dialogMap.containsKey(type)) {
            // With dismissSingle false the instance stays cached, for example
            // dismissDialogByType(TYPE_LOGIN, false) only hides the login dialog.
            BaseDialog baseDialog = dismissSingle ? dialogMap.remove(type) : dialogMap.get(type);
            if (baseDialog != null && baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
        }
    }

    public static void dismissAllDialog() {
        // The map is cleared only after the loop, so no entry is removed while its key set is
        // being iterated.
        Set<Integer> keySet = dialogMap.keySet();
        for (int key : keySet) {
            BaseDialog baseDialog = dialogMap.get(key);
            if (baseDialog != null && baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
        }

        // After clearing, getDialogByType builds new instances with the context it is given.
        dialogMap.clear();
    }
}
