/*
 * Shows a new short toast with the given text on each call.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
