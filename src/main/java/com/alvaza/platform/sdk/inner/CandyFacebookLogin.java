/*
 * Drives Facebook login, bind or unbind through the shared LoginManager. login stores the activity
 * and calls init, which creates a fresh CallbackManager and ProfileTracker and registers one
 * callback. It then starts a public_profile read-permission login, and the host must forward
 * onActivityResult so the CallbackManager can deliver the result. The public isUnBindFacebook and
 * isBindFacebook flags, read when the result arrives, decide what success does with the user id;
 * unbind is checked first, and neither set means a login through CandyBindAccount. Each outcome
 * reports a facebook_login_return event measured from eventStartT.
 */
package com.alvaza.platform.sdk.inner;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.platform.sdk.CandyBindAccount;
import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdkCallBack;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class CandyFacebookLogin {


    private Activity mActivity;

    /**
     * Read in each callback; if both are true, the unbind branch is taken.
     */
    public boolean isBindFacebook = false;
    public boolean isUnBindFacebook = false;

    private CallbackManager mCallbackManager;

    private ProfileTracker mProfileTracker;

    /**
     * Milliseconds passed as the start time of each facebook_login_return event. login sets it,
     * and onActivityResult reports and then resets it, so the callback's event measures from the
     * activity result.
     */
    private long eventStartT;

    private boolean checkLoginState() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public void getUserInfo() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            token.getUserId();
        }
    }

    private void init() {
        // A new CallbackManager on each login; onActivityResult forwards results only once this is
        // non-null, so results arriving before the first login are dropped.
        mCallbackManager = CallbackManager.Factory.create();

        // Each login makes a new tracker, so the one before it stops tracking.
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // newProfile can be null when the current profile is cleared, so only a non-null
                // profile has its name logged.
                if (newProfile != null) {
                    String facebookUserName = newProfile.getName();
                    CandyUtils.getInstance().candyLog("user name:" + facebookUserName);
                }
            }
        };
        // Registered on the shared LoginManager each time init runs, tied to the CallbackManager
        // just created.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                final String userId = loginResult.getAccessToken().getUserId();
                CandyUtils.getInstance().candyLog("facebook user id:" + userId);

                if (mProfileTracker != null) {
                    // Tracking starts only after a successful login, so only profile changes from
                    // this point on are logged.
                    mProfileTracker.startTracking();
                }
                CandyData.getInstance().getCandyCommon().eventReport
                        ("facebook_login_return", userId, eventStartT);
                // Unbind is checked before bind; the login call passes an empty string as the name
                // because no name is read here.
                if (isUnBindFacebook) {
                    CandyBindAccount.getInstance().unBindThirdAccount(userId, "facebook");
                } else if (isBindFacebook) {
                    CandyBindAccount.getInstance().bindThirdAccount(userId, "facebook");
                } else {
                    CandyBindAccount.getInstance().thirdAccountLoginBindCandy(
                            userId, "", "facebook");
                }
            }

            @Override
            public void onCancel() {
                CandyData.getInstance().getCandyCommon().eventReport
                        ("facebook_login_return", "facebook_login_cancel", eventStartT);
                // Without a stored activity nothing is shown or reported. With one, unbind and
                // bind failures only show a toast, while a failed login also sends LOGIN_FAIL to
                // the SDK callback.
                if (mActivity != null) {
                    if (isUnBindFacebook) {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_unbind_fail"));
                        return;
                    }
                    if (isBindFacebook) {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_bind_fail"));
                    } else {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_login_fail"));
                        CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                    }
                }
            }

            @Override
            public void onError(FacebookException error) {
                CandyUtils.getInstance().candyLogError("login error:" + error.getMessage());
                // Same branches as onCancel, but the event carries the exception message instead
                // of the cancel marker.
                CandyData.getInstance().getCandyCommon().eventReport
                        ("facebook_login_return", error.getMessage(), eventStartT);
                if (mActivity != null) {
                    if (isUnBindFacebook) {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_unbind_fail"));
                        return;
                    }
                    if (isBindFacebook) {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_bind_fail"));
                    } else {
                        CandyUtils.getInstance().showToast(mActivity, CandyUtils.getInstance()
                                .getTipFromSp(mActivity, "candy_login_fail"));
                        CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                    }
                }
            }
        });
    }


    public void login(Activity activity) {
        mActivity = activity;
        init();
        List<String> permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        // Set after the login request has been issued, so the time is counted from that call.
        eventStartT = System.currentTimeMillis();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CandyUtils.getInstance().candyLog("facebook login onActivityResult");
        // The request code is not filtered here; the CallbackManager decides whether the result
        // belongs to it.
        if (mCallbackManager != null) {
            CandyData.getInstance().getCandyCommon().eventReport
                    ("facebook_login_return", "onActivityResult=" + resultCode, eventStartT);
            // Restarts the clock so the callback's event measures the time from this result to the
            // Facebook callback.
            eventStartT = System.currentTimeMillis();
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
