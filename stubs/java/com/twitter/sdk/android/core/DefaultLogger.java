// Stand-in for Twitter Kit: logger setting (the stand-in logs through android.util.Log).
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
