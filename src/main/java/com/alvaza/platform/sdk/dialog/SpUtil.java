package com.alvaza.platform.sdk.dialog;

import android.content.Context;

/**
 * One string value under a key in a named SharedPreferences file; "" when absent.
 */
public class SpUtil {

    public static String getValue(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putValue(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
