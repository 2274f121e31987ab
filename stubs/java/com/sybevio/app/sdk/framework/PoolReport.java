// Stand-in for the Pool aggregation framework: device fields gathered for its reports.
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class PoolReport {
    public static final String EVENT = "event";

    /**
     * "WIFI", "MOBILE"... of the active network, "none" without one, "unknown" when unreadable.
     */
    public static String GetNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) PoolProxy.application
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected() ? "none" : info.getTypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The app's version name, "" when unreadable.
     */
    public static String getVersion() {
        try {
            Context context = PoolProxy.application;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneResolution() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getBuildInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }
}
