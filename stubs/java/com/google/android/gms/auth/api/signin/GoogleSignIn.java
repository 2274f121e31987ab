// Stand-in for Google Sign-In: turns the sign-in screen's result intent into an account task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Keeps the last account in a static field that lasts only as long as the process and ignores the
 * context, unlike Google Sign-In, which stores it on the device.
 */
public class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Error extra → failed task; no user id (a cancelled or empty result) → cancelled; else the account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String error = data == null ? null : data.getStringExtra(GoogleSignInStandInActivity.EXTRA_ERROR);
        String id = data == null ? null : data.getStringExtra(GoogleSignInStandInActivity.EXTRA_USER_ID);
        if (error != null) {
            return new Task<>(null, new ApiException(SIGN_IN_FAILED, error));
        }
        if (TextUtils.isEmpty(id)) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        lastSignedInAccount = new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_NAME),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_FAMILY_NAME),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_TOKEN));
        return new Task<>(lastSignedInAccount, null);
    }
}
