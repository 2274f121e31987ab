// Stand-in for Twitter Kit: starts the login screen and turns its result into the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private Callback<TwitterSession> callback;

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        Log.i("TwitterStandIn", "authorize");
        // In this stub, authorize opens TwitterStandInActivity; Twitter Kit instead signs in
        // through the Twitter app or its own OAuth web screen.
        activity.startActivityForResult(new Intent(activity, TwitterStandInActivity.class), getRequestCode());
    }

    public void cancelAuthorize() {
        callback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        Callback<TwitterSession> cb = callback;
        callback = null;
        String error = data == null ? null : data.getStringExtra(TwitterStandInActivity.EXTRA_ERROR);
        String id = data == null ? null : data.getStringExtra(TwitterStandInActivity.EXTRA_USER_ID);
        if (error != null) {
            cb.failure(new TwitterException(error));
        } else if (resultCode != Activity.RESULT_OK) {
            cb.failure(new TwitterException("authorization canceled"));
        } else {
            long userId;
            try {
                userId = Long.parseLong(id);
            } catch (NumberFormatException e) {
                cb.failure(new TwitterException("no user id in the result"));
                return;
            }
            cb.success(new Result<>(new TwitterSession(userId,
                    data.getStringExtra(TwitterStandInActivity.EXTRA_NAME),
                    data.getStringExtra(TwitterStandInActivity.EXTRA_TOKEN))));
        }
    }
}
