/*
 * Keeps saved logins in the SpUtil file "file_login_account": key "account_info" holds a JSON
 * object that maps each account name to its password, and key "current_account" holds the last
 * account used. Saving adds or replaces an entry in the JSON and updates the current account.
 * Reads parse the JSON into a HashMap, and deleting removes one entry. It also builds random guest
 * usernames and passwords from the digits 0–9 and the lowercase letters a–z.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtil {
    // region 账号保存
    private static void saveAccount(Context context, String account, String password) {
        String strJson = SpUtil.getValue(context, "file_login_account", "account_info");

        // No stored data yet: start from an empty JSON object so the first save creates it.
        if (TextUtils.isEmpty(strJson)) {
            strJson = "{}";
        }

        try {
            JSONObject jsonObject = new JSONObject(strJson);

            // optString yields an empty string rather than null for a missing key, so the remove
            // runs on every save; put then writes the password either way.
            String key = jsonObject.optString(account);
            if (key != null) {
                jsonObject.remove(account);
            }
            jsonObject.put(account, password);

            SpUtil.putValue(context, "file_login_account", "account_info", jsonObject.toString());
            SpUtil.putValue(context, "file_login_account", "current_account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when nothing is stored; if parsing fails partway, it returns whatever
     * entries were read before the failure.
     */
    public static Map<String, String> getAllAccount(Context context) {
        Map<String, String> accountMap = new HashMap<>();
        String strJson = SpUtil.getValue(context, "file_login_account", "account_info");
        if (TextUtils.isEmpty(strJson)) {
            return accountMap;
        }
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(strJson);

            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                accountMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return accountMap;
    }

    /**
     * Returns an empty string for an unknown or null account, never null.
     */
    public static String getPasswordByAccount(Context context, String account) {
        Map<String, String> accountAndPassword = getAllAccount(context);
        if (accountAndPassword.containsKey(account)) {
            return accountAndPassword.get(account);
        }

        return "";
    }

    /**
     * If the stored text fails to parse, the JSONException is caught and storage is left
     * unchanged; current_account is never touched here.
     */
    public static void deleteAccount(Context context, String account) {
        String strJson = SpUtil.getValue(context, "file_login_account", "account_info");
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            jsonObject.remove(account);

            SpUtil.putValue(context, "file_login_account", "account_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names come back in HashMap key order, which is unrelated to when they were saved.
     */
    public static List<String> getAllAccountName(Context context) {
        Map<String, String> allAccount = getAllAccount(context);
        Set<String> keys = allAccount.keySet();
        return new ArrayList<>(keys);
    }

    // endregion

    // region 当前账号

    /**
     * 获取当前已经保存的账号
     *
     * @param context 上下文
     * @return 用户已保存的账号信息
     */
    public static String getCurrentAccount(Context context) {
        return SpUtil.getValue(context, "file_login_account", "current_account");
    }

    /**
     * 保存当前账户
     */
    public static void saveCurrentAccount(Context context, String account, String password) {
        // saveAccount writes current_account again as part of the same update.
        SpUtil.putValue(context, "file_login_account", "current_account", account);

        saveAccount(context, account, password);
    }

    public static void removeCurrentAccount(Context context) {
        // Clears only the current-account entry; all saved accounts and passwords remain.
        SpUtil.putValue(context, "file_login_account", "current_account", "");
    }

    // endregion

    /**
     * 获取随机的游客账号的用户名和密码，目前规则是账号：g的基础上再拼接数字和字母，而密码是直接拼接数字和字母
     *
     * @return 用户名和密码，用户名在0号，密码在1号
     */
    public static String[] getRandomAccountAndPwd() {
        String[] result = new String[2];
        char[] randomChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
        // SecureRandom drives every character choice.
        Random random = new SecureRandom();
        StringBuilder resultAccount = new StringBuilder("g");
        // 账号第一个是g
        // g 后面拼接的长度在6~9位之间随机
        int postfixLength = random.nextInt(4) + 5;
        // 拼接在g的后面
        for (int i = 0; i <= postfixLength; i++) {
            // An index of 0–35 covers every entry of the 36-character table.
            int index = random.nextInt(36);
            resultAccount.append(randomChar[index]);
        }

        StringBuilder resultPwd = new StringBuilder();
        // 密码的长度在7~10之间随机
        int pwdLength = random.nextInt(4) + 6;
        // 直接拼接数字和字母
        for (int i = 0; i <= pwdLength; i++) {
            int index = random.nextInt(36);
            resultPwd.append(randomChar[index]);
        }

        // Callers read the username from index 0 and the password from index 1.
        result[0] = resultAccount.toString();// 第一个是账号
        result[1] = resultPwd.toString();// 第二个是密码

        return result;
    }
}
