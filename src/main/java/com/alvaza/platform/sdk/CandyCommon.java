/*
 * Shared SDK state and helpers reached through CandyData: the activity given to init, the SDK
 * parameters and the user_info preferences on that activity. It opens the login dialog and the
 * user center, forwards results to the game's CandySdkCallBack and timed events to
 * CandyEventCallBack when they are registered, and routes activity results to the Facebook, Google
 * or Twitter handler by request code. It also fetches game area data, caching the JSON in sdk_area
 * preferences and its url in mGameAreaUrl. init must run before getSharedPreferences or getEditor,
 * since both go through initContext.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.dialog.DialogFactory;
import com.alvaza.platform.sdk.dialog.FastLoginDialog;
import com.alvaza.platform.sdk.inner.CandyConstant;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.alvaza.platform.sdk.share.FacebookShareManager;
import com.facebook.internal.CallbackManagerImpl;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CandyCommon {
    /**
     * Package-visible so CandyBindAccount reads it directly. It serves as the context for
     * preferences, toasts and screen launches.
     */
    Activity initContext = null;
    /**
     * Server URL, app id and app key used to build signed requests. Nothing in this class assigns
     * it.
     */
    CandySdkParams sdkParams;
    private final String gameAreaDataSpFileName = "sdk_area";
    private final String areaDataKey = "area_data";
    /**
     * Filled when cached area JSON is read in getGameAreaData or when setGameAreaData stores it;
     * null before that.
     */
    private String mGameAreaUrl;


    public CandyCommon() {
    }

    void init(Activity activity) {
        this.initContext = activity;
    }

    /**
     * Lets callers report a result without checking for a callback; when none is registered, only
     * the code is logged.
     */
    public void sdkCallBack(int code, Object params) {
        CandySdkCallBack sdkCallBack = CandyData.getInstance().getSdkCallBack();
        if (sdkCallBack != null) {
            sdkCallBack.callback(code, params);
        } else {
            CandyUtils.getInstance().candyLogError("code:" + code + "msg:sdk callback is null");
        }
    }

    void login(Activity activity) {
        if (activity != null && !activity.isFinishing()) {

            // Uses the current time as the start, so the reported duration is near zero.
            CandyData.getInstance().getCandyCommon().eventReport(CandyEventCallBack.LOGIN_OPEN, "native_login_open", System.currentTimeMillis());

            // The cast relies on DialogFactory returning a FastLoginDialog for TYPE_FAST_LOGIN;
            // any other type would throw ClassCastException.
            FastLoginDialog fastLoginDialog = (FastLoginDialog) DialogFactory
                    .getDialogByType(activity, DialogFactory.TYPE_FAST_LOGIN);
            fastLoginDialog.showWithTourist();

        } else {
            CandyUtils.getInstance().candyLogError("game activity is null or finish");
        }
    }

    void openUserCenter(Activity activity) {
        CandyUtils.getInstance().candyLog("click open user center");
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, CandyPageActivity.class);
            intent.putExtra(CandyPageActivity.ACTION_TYPE, CandyPageActivity.ACTION_USER_CENTER);
            activity.startActivity(intent);
        } else {
            CandyUtils.getInstance().candyLogError("game activity is null or finish");
        }
    }

    /**
     * Same as openUserCenter, but also adds the boolean extra isHighAccount set to true.
     */
    public void openUserCenterAndHighAccount(Activity activity) {
        CandyUtils.getInstance().candyLog("click open user center");
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, CandyPageActivity.class);
            intent.putExtra(CandyPageActivity.ACTION_TYPE, CandyPageActivity.ACTION_USER_CENTER);
            intent.putExtra("isHighAccount", true);
            activity.startActivity(intent);
        } else {
            CandyUtils.getInstance().candyLogError("game activity is null or finish");
        }
    }

    /**
     * @param startTime:     计算与执行方法之间的时间差
     */
    public void eventReport(String type, String remarks, long startTime) {

        CandyEventCallBack eventCallBack = CandyData.getInstance().getEventCallBack();
        // Elapsed milliseconds: a start of 1000 with the clock at 1750 reports 750. Nothing is
        // sent when no event callback is registered.
        long duration = System.currentTimeMillis() - startTime;
        if (eventCallBack != null) {
            eventCallBack.eventReport(type, remarks, duration);
        }

    }


    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        CandyUtils.getInstance().candyLog("requestcode=" + requestCode);
        // Dispatches on request code to Facebook login, Facebook share, Google login or Twitter
        // login; any other code is ignored.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login
                .toRequestCode()) {
            CandyData.getInstance().getCandyFacebookLogin()
                    .onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share
                .toRequestCode()) {
            FacebookShareManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CandyConstant.GOOGLE_LOGIN_TYPE) {  //谷歌登陆
            CandyData.getInstance().getCandyGoogleLogin().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            CandyData.getInstance().getCandyTwitterLogin().onActivityResult(requestCode, resultCode, data);
        }
    }

    // ========================游戏分流地址相关函数=========================


    /**
     * 获取游戏分区数据
     */
    protected void getGameAreaData(Context context, String url, String appId, CandySdkCallBack callback){
        // Cache first: if sdk_area holds JSON with a non-empty url, the cached key goes to
        // INNER_SUCCESS_CALLBACK and no request is made. Cached data that is empty, unparsable, or
        // missing url or key falls through to a fresh request.
        String gameArs = getGameAreaDataBySp(context);
        Log.i("candysdk",gameArs);
        if(!TextUtils.isEmpty(gameArs)){
            try {
                JSONObject object = new JSONObject(gameArs);
                mGameAreaUrl = object.getString("url");
                if(!TextUtils.isEmpty(mGameAreaUrl)){
                    callback.callback(CandySdkCallBack.INNER_SUCCESS_CALLBACK,object.getString("key"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The area lookup sends only app_id and carries no sign.
        String getGameAreaDataUrl = url + "/sdk/location?app_id=" + appId;
        CandyUtils.getInstance().candyLog("getGameAreaDataUrl:" + getGameAreaDataUrl);
        CandyNetworkUtils.httpGetRequestAsync(getGameAreaDataUrl, new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog(response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if(code == 0){
                        // On code 0, msg.match must be an object. The url read discards its value
                        // but throws when url is absent, so area data without a url is never
                        // cached.
                        JSONObject jsonArea = json.getJSONObject("msg").getJSONObject("match");
                        jsonArea.getString("url");
                        setGameAreaData(context, jsonArea.toString());
                        // The key is read back from preferences; setGameAreaData uses commit, so
                        // the new data is already stored.
                        callback.callback(CandySdkCallBack.INNER_SUCCESS_CALLBACK, getGameAreaKey(context));
                    }else{
                        callback.callback(CandySdkCallBack.INNER_FAIL_CALLBACK, "INIT FAILED");
                    }
                } catch (Exception e) {e.printStackTrace();
                    // Any exception becomes INNER_FAIL with its message appended. This includes
                    // missing keys and an exception thrown by the success callback itself.
                    callback.callback(CandySdkCallBack.INNER_FAIL_CALLBACK, "INIT FAILED"+e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                CandyUtils.getInstance().candyLog(errorMsg);
                callback.callback(CandySdkCallBack.INNER_FAIL_CALLBACK, "INIT FAILED onError");
            }
        });
    }

    public void setGameAreaData(Context context, String gameAreaData){
        // Parses before storing, so only JSON with a url is cached; invalid input is logged and
        // leaves both the cache and mGameAreaUrl unchanged.
        try {
            JSONObject json = new JSONObject(gameAreaData);
            mGameAreaUrl = json.getString("url");
            SharedPreferences preferences = context.getSharedPreferences(gameAreaDataSpFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(areaDataKey, gameAreaData);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getGameAreaKey(Context context){
        // Returns an empty string when nothing is cached or key is absent, since both cases throw
        // JSONException.
        String result = getGameAreaDataBySp(context);
        try {
            JSONObject json = new JSONObject(result);
            return json.getString("key");
        } catch (JSONException e){e.printStackTrace();}
        return "";
    }

    public String getGameAreaDataBySp(Context context){
        SharedPreferences preferences = context.getSharedPreferences(gameAreaDataSpFileName, Context.MODE_PRIVATE);
        return preferences.getString(areaDataKey, "");
    }

    public SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public String getGameAreaUrl() {
        return mGameAreaUrl;
    }

    public CandySdkParams getSdkParams() {
        return sdkParams;
    }

    public SharedPreferences getSharedPreferences() {
        // Holds open_id, login_key and the pay and share values written by CandyBindAccount, as
        // well as the lng_type it reads.
        return initContext.getSharedPreferences("user_info",Activity.MODE_PRIVATE);
    }
}
