/*
 * Runs Google sign-in for login, bind or unbind through one shared instance. login records the
 * start time and activity, builds a sign-in client that requests email, and launches its intent
 * with GOOGLE_LOGIN_TYPE as the request code. The host forwards onActivityResult, which, for that
 * code, reports an event, resets the timer and passes the parsed task to handleSignInResult. There
 * the public isUnBindGoogle and isBindGoogle flags choose unbind, bind or login through
 * CandyBindAccount. An ApiException leads to a failure toast and, for a plain login, a LOGIN_FAIL
 * callback. signOut builds its own client and only logs the outcome.
 */
package com.alvaza.platform.sdk.inner;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.platform.sdk.CandyBindAccount;
import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdkCallBack;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CandyGoogleLogin {

    /**
     * Milliseconds used as the start of each google_login_return event; set by login and again in
     * onActivityResult.
     */
    private long eventStartT;

    /**
     * Unbind takes priority when both flags are true; both false means the result is treated as a
     * login.
     */
    public boolean isBindGoogle = false;
    public boolean isUnBindGoogle = false;

    private static final CandyGoogleLogin instance = new CandyGoogleLogin();

    public static CandyGoogleLogin getInstance() {
        return instance;
    }

    private Activity mActivity;

    /**
     * Replaced on every login and signOut call, each time built with the same options.
     */
    public GoogleSignInClient mGoogleSignInClient;

    public void login(Activity activity) {
        eventStartT = System.currentTimeMillis();
        mActivity = activity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through the activity's onActivityResult, which has to forward it
        // to this class for the sign-in to be handled.
        activity.startActivityForResult(signInIntent, CandyConstant.GOOGLE_LOGIN_TYPE);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a failed sign-in, including one the user
            // backs out of, as ApiException, so the catch below handles it.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String accountName = account.getDisplayName();
            String accountId = account.getId();
            String accountFamilyName = account.getFamilyName();

            CandyData.getInstance().getCandyCommon().eventReport("google_login_return",
                    accountId, eventStartT);
            CandyUtils.getInstance().candyLog("google user id:" + accountId);
            CandyUtils.getInstance().candyLog("google familyName:" + accountFamilyName);
            CandyUtils.getInstance().candyLog("google displayName:" + accountName);
            CandyUtils.getInstance().candyLog("isUnBindGoogle:" + isUnBindGoogle);
            CandyUtils.getInstance().candyLog("isBindGoogle:" + isBindGoogle);
            if (isUnBindGoogle) {
                CandyBindAccount.getInstance().unBindThirdAccount(accountId, "google");
            } else if (isBindGoogle) {
                CandyBindAccount.getInstance().bindThirdAccount(accountId, "google");
            } else {
                // Only the login branch passes the display name, which can be null when the
                // account has none.
                CandyBindAccount.getInstance().thirdAccountLoginBindCandy(
                        accountId, accountName, "google");
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            CandyUtils.getInstance().candyLogError("signInResult:failed code=" + e.getStatusCode()
                    + "message:" + e.getMessage());
            CandyData.getInstance().getCandyCommon().eventReport
                    ("google_login_return", "signInResult:failed code="
                            + e.getStatusCode() + "message:" + e.getMessage(), eventStartT);
            // Failure toasts need the activity saved by login; without it nothing is shown or
            // reported.
            if (mActivity != null) {
                if (isUnBindGoogle) {
                    CandyUtils.getInstance().showToast(mActivity, CandyUtils
                            .getInstance().getTipFromSp(mActivity, "candy_unbind_fail"));
                    // An unbind failure returns after its toast, so no LOGIN_FAIL is sent for it.
                    return;
                }
                if (isBindGoogle) {
                    CandyUtils.getInstance().showToast(mActivity, CandyUtils
                            .getInstance().getTipFromSp(mActivity, "candy_bind_fail"));
                } else {
                    CandyUtils.getInstance().showToast(mActivity, CandyUtils
                            .getInstance().getTipFromSp(mActivity, "candy_login_fail"));
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
                }
            }
        }
    }


    // 登出
    public void signOut(Activity activity) {
        // Builds a fresh client with the same options as login, so sign-out does not depend on a
        // client created by an earlier login.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Each listener only logs; completion fires together with exactly one of success, cancel
        // or failure.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CandyUtils.getInstance().candyLog("onComplete");
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        CandyUtils.getInstance().candyLog("onSuccess");
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        CandyUtils.getInstance().candyLog("onCanceled");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CandyUtils.getInstance().candyLog("onFailure");
                    }
                });
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CandyUtils.getInstance().candyLog("requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Other request codes are ignored, so the host can forward every result here.
        if (requestCode == CandyConstant.GOOGLE_LOGIN_TYPE) {
            try {
                CandyData.getInstance().getCandyCommon().eventReport
                        ("google_login_return", "onActivityResult=" + resultCode, eventStartT);
                eventStartT = System.currentTimeMillis();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception other than the ApiException handled inside handleSignInResult ends
                // in LOGIN_FAIL, whatever the bind and unbind flags say.
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.LOGIN_FAIL, "fail");
            }
        }
    }
}
