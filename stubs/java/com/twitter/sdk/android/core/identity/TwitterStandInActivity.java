// Stand-in for Twitter Kit: the provider's login screen; names the result extras.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started for result with TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE. Alone it answers
 * RESULT_CANCELED; a test gives the result intent itself: RESULT_OK with EXTRA_USER_ID (digits) →
 * success, EXTRA_ERROR or anything else → failure.
 */
public class TwitterStandInActivity extends Activity {

    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
