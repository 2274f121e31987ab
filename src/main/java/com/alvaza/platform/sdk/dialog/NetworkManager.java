/*
 * Lazily builds one Volley RequestQueue and hands it out through a synchronized getInstance, so
 * every caller's requests share the same dispatcher threads.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps the one Volley request queue that the dialogs' requests go through.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final RequestQueue requestQueue;

    private NetworkManager(Context context) {
        // The queue holds the application context, not the caller's, so it outlives any single
        // activity without holding on to one.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. Later calls ignore their argument.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public void addRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }
}
