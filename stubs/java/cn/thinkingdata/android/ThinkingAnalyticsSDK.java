// Stand-in for the ThinkingData SDK: gives a distinct id kept across starts; sends nothing.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ThinkingAnalyticsSDK {

    public static final String PREFS = "thinkingdata_stand_in";
    public static final String KEY_DISTINCT_ID = "distinct_id";

    private final TDConfig config;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        Log.i("ThinkingDataStandIn", "sharedInstance " + config.appId + " " + config.serverUrl);
        // Builds a new instance on every call and sends nothing; the real SDK hands back one
        // shared instance per app id.
        return new ThinkingAnalyticsSDK(config);
    }

    public String getDistinctId() {
        SharedPreferences sp = config.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DISTINCT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DISTINCT_ID, id).apply();
        }
        return id;
    }
}
