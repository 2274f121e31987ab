// Stand-in for the Pool aggregation framework: its key=value config read from assets/poolsdk.ini.
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PoolSdkConfig {
    private static final String CONFIG_FILE = "poolsdk.ini";
    private static final Map<String, String> CONFIG = new HashMap<>();

    /**
     * Reads every "key=value" line of assets/poolsdk.ini; lines without "=" are skipped.
     */
    public static synchronized void readPoolSdkConfigData(Context context) {
        CONFIG.clear();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                if (index > 0) {
                    CONFIG.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (IOException e) {
            PoolSdkLog.logError("read " + CONFIG_FILE + " error", e);
        }
    }

    /**
     * Returns the configured value, or null when the key is absent.
     */
    public static synchronized String getConfigByKey(String key) {
        return CONFIG.get(key);
    }
}
