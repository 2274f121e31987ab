// Stand-in for Google Sign-In: the provider's screen; names the result extras.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started for result (request code of the caller). Alone it answers RESULT_CANCELED; a test gives the
 * result intent itself: EXTRA_USER_ID → account, EXTRA_ERROR → failure, neither → cancelled.
 */
public class GoogleSignInStandInActivity extends Activity {

    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FAMILY_NAME = "family_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";
    // extra of the started intent
    public static final String EXTRA_REQUEST_EMAIL = "request_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
