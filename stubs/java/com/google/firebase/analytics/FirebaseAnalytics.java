// Stand-in for Firebase Analytics: logs the events it is given and keeps them in memory for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String SELECT_CONTENT = "select_content";
    }

    /** One logged event; params is a copy of the bundle given (null if none was given). */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.i("FirebaseStandIn", "logEvent " + name + " " + params);
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** Test accessor: the events logged so far, oldest first (tests may clear it). */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }
}
