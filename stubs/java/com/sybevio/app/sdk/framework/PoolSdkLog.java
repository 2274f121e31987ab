// Stand-in for the Pool aggregation framework: its log helper.
package com.sybevio.app.sdk.framework;

import android.util.Log;

public class PoolSdkLog {
    private static final String TAG = "PoolSDK";

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
