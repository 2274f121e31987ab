/*
 * Runs Twitter authorization for login, bind or unbind through one shared instance. login first
 * initializes the Twitter SDK with a debug logger and an auth config, then creates a
 * TwitterAuthClient and calls authorize. The host must forward onActivityResult so that client can
 * finish and call back. On success, the isUnBindTwitter and isBindTwitter flags choose unbind,
 * bind or login through CandyBindAccount, passing the user id as a string. On failure a matching
 * tip is shown, and only a plain login reports LOGIN_FAIL.
 */
package com.alvaza.platform.sdk.inner;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvaza.platform.sdk.CandyBindAccount;
import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdkCallBack;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class CandyTwitterLogin {

    private static final CandyTwitterLogin instance = new CandyTwitterLogin();

    public static CandyTwitterLogin getInstance() {
        return instance;
    }

    //推特登录需要

    public TwitterAuthClient twitterAuthClient;

    /**
     * Unbind wins when both flags are true; both false means the result is treated as a login.
     */
    public boolean isBindTwitter = false;

    public boolean isUnBindTwitter = false;

    public void login(Activity activity) {
        initTwitter(activity);
        loginTwitter(activity);
    }

    private void initTwitter(Activity activity) {
        CandyUtils.getInstance().candyLog("init Twitter");
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig("key", "secret"))
                .debug(true)
                .build();
        // Runs on every login call, so the SDK is initialized again before each authorization.
        Twitter.initialize(config);

    }

    private void loginTwitter(Activity activity) {
        CandyUtils.getInstance().candyLog("Pull up twitter authorization");
        // A new client per login; onActivityResult forwards to whichever client is current.
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                CandyUtils.getInstance().candyLog("twitter authorization Success");
                String userName = result.data.getUserName();
                // The numeric id becomes a string by concatenation, e.g. 12345 becomes "12345".
                String userId = "" + result.data.getUserId();
                Log.i("CandySdk", userName);
                Log.i("CandySdk", userId);
                if (isUnBindTwitter) {
                    CandyBindAccount.getInstance().unBindThirdAccount(userId, "twitter");
                } else if (isBindTwitter) {
                    CandyBindAccount.getInstance().bindThirdAccount(userId, "twitter");
                } else {
                    CandyBindAccount.getInstance().thirdAccountLoginBindCandy(
                            userId, "", "twitter");
                }
            }

            @Override
            public void failure(TwitterException exception) {
                CandyUtils.getInstance().candyLog("twitter authorization Failed="
                        + exception.getMessage());
                // Picks the tip key in the same order as success: unbind first, then bind, then
                // login.
                String tip = isUnBindTwitter ? "candy_unbind_fail" : isBindTwitter ? "candy_bind_fail" : "candy_login_fail";
                CandyUtils.getInstance().showToast(activity, CandyUtils.getInstance().getTipFromSp(activity, tip));
                // Only a failed login reaches the SDK callback; bind and unbind failures are
                // reported by the toast alone.
                if (!isBindTwitter && !isUnBindTwitter) {
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                }
            }
        });
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first login the client is null and results are dropped; no request code is
        // checked here.
        if (twitterAuthClient != null) {
            CandyUtils.getInstance().candyLog("twitter login onActivityResult");
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
