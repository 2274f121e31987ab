// Stand-in for Twitter Kit: app key and secret, and the login request code.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
