// Stand-in for the Pool aggregation framework: the device id it keeps for reports.
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Installation {
    private static final String SP_NAME = "pool_installation";
    private static final String KEY_ID = "device_id";

    /**
     * A random id made on first use and kept in SharedPreferences.
     */
    public static synchronized String reportDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
