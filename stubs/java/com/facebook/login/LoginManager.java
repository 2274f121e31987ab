// Stand-in for the Facebook SDK (login): starts the login screen and turns its result into the callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandInActivity;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts FacebookStandInActivity under the Login request code and turns its answer into the
 * callback: an error extra gives onError, RESULT_OK with a user id sets the current token and
 * profile and then calls onSuccess, RESULT_OK without one gives onError, and anything else gives
 * onCancel. The requested permissions are only passed on, never granted or kept, unlike the
 * Facebook SDK.
 */
public class LoginManager {

    private static final String TAG = "FacebookStandIn";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "login with " + permissions);
        Intent intent = new Intent(activity, FacebookStandInActivity.class)
                .putExtra(FacebookStandInActivity.EXTRA_ACTION, FacebookStandInActivity.ACTION_LOGIN)
                .putStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(FacebookStandInActivity.EXTRA_USER_ID);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId)) {
            AccessToken token = new AccessToken(data.getStringExtra(FacebookStandInActivity.EXTRA_TOKEN), userId);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookStandInActivity.EXTRA_NAME)));
            callback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onError(new FacebookException("no user id in the login result"));
        } else {
            callback.onCancel();
        }
    }
}
