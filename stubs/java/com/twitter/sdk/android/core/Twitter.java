// Stand-in for Twitter Kit: start call (nothing to set up in the stand-in).
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    public static void initialize(TwitterConfig config) {
        Log.i("TwitterStandIn", "initialize");
    }
}
