// Stand-in for the AppsFlyer SDK: logs what it is given and keeps it in memory for tests.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One logged event; values is a copy of the map given (null if none was given). */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private Map<String, Object> additionalData;
    private String customerUserId;
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
        started = true;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        loggedEvents.add(new LoggedEvent(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.i(TAG, "setAdditionalData " + data);
        additionalData = data == null ? null : new HashMap<>(data);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
        customerUserId = id;
    }

    /** Test accessor: the events logged so far, oldest first (tests may clear it). */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }
}
