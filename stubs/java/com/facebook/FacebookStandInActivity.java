// Stand-in for the Facebook SDK (login and share): the provider's screen; names the result extras.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started for result by LoginManager and ShareDialog. Alone it answers RESULT_CANCELED; a test gives
 * the result intent itself: RESULT_OK with EXTRA_USER_ID (login) → success, EXTRA_ERROR → error,
 * RESULT_CANCELED → cancel.
 */
public class FacebookStandInActivity extends Activity {

    // result extras (login)
    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TOKEN = "token";
    // result extras (share)
    public static final String EXTRA_POST_ID = "post_id";
    // result extra for both: its message makes the FacebookException
    public static final String EXTRA_ERROR = "error";

    // extras of the started intent
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_HASHTAG = "hashtag";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
