/*
 * Entry point a host game calls for the SDK: one eagerly built singleton that forwards login,
 * payment, floating view, sharing and tracking calls to objects held by CandyData. Startup goes
 * through init(Activity, ...), which stores the activity and the caller's callback and prepares
 * the common and Google Play parts. It then either fetches game-area data with retries or goes
 * straight to loading the language pack. The language step keeps its choice and the downloaded
 * pack in shared preferences, so later starts can fall back on them, and results reach the game
 * through CandyCommon.sdkCallBack with codes from CandySdkCallBack.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvaza.platform.sdk.bean.CandyPayInfo;
import com.alvaza.platform.sdk.bean.CandyRoleInfo;
import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.alvaza.platform.sdk.share.FBShareCallBack;
import com.alvaza.platform.sdk.share.FacebookShareManager;
import com.alvaza.platform.sdk.track.EventTrackManager;
import com.facebook.login.LoginManager;

import java.util.List;
import java.util.Map;

public final class CandySdk {

    /**
     * Built when the class loads; with the private constructor this is the only instance, and
     * getInstance returns it.
     */
    private static final CandySdk instance = new CandySdk();

    /**
     * Null until init(Activity, ...) runs and again after onDestroySdk; it is the context used for
     * language detection and the game-area lookup.
     */
    private Activity mContext;

    /**
     * Only hands the application and key to EventTrackManager.initAppsFly; it needs no activity
     * and touches none of the state init sets.
     */
    public void applicationStart(Application application, String key) {
        Log.e("CandySdk", "applicationStart");
        EventTrackManager.initAppsFly(application, key);
    }

    //事件收集
    public void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
        EventTrackManager.trackEvent(context, eventType, eventValue);
    }

    /**
     * Loads the language pack and sends INIT_SUCCESS on every branch, whether or not the download
     * works. The language comes from the 'lng_type' preference, or on first run from the device
     * locale, which is then saved so later runs ask for the same pack. It reads mContext, so it
     * runs only after init(Activity, ...) has set it.
     */
    private void init(final CandySdkParams candySdkParams) {
        String currentLanguage = CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("lng_type", "");
        if ("".equalsIgnoreCase(currentLanguage)) {
            currentLanguage = CandyUtils.getCurrentLocalLanguage(mContext);
            CandyData.getInstance().getCandyCommon().getEditor().putString("lng_type", currentLanguage).commit();
        }
        // Example: a serverUrl X, style 's' and language 'en-US' give
        // 'X/static/s/locales/en-US.json'.
        String lngUrl = candySdkParams.getServerUrl() + "/static/" + candySdkParams.getStyleName() + "/locales/" + currentLanguage + ".json";
        CandyUtils.getInstance().candyLog(lngUrl);
        final String finalCurrentLanguage = currentLanguage;
        // Taken before the request, so the reported 'init' time covers the whole download.
        long initStartT = System.currentTimeMillis();
        CandyNetworkUtils.httpGetRequestAsync(lngUrl, new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog(response);
                // The raw body is cached per language under 'lng_entity_<code>', which is what
                // onError checks on a later failed start.
                CandyData.getInstance().getCandyCommon().getEditor().putString("lng_entity_" + finalCurrentLanguage, response).commit();
                CandyData.getInstance().getCandyCommon().eventReport("init", "success", initStartT);
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.INIT_SUCCESS, "INIT SUCCESS");
            }

            @Override
            public void onError(String e) {
                CandyUtils.getInstance().candyLog(e);
                // A pack cached by an earlier start lets init count as a success even when this
                // download fails.
                if (!"".equalsIgnoreCase(CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("lng_entity_" + finalCurrentLanguage, ""))) {
                    //已经缓存了语言包
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.INIT_SUCCESS, "INIT SUCCESS");
                    CandyData.getInstance().getCandyCommon().eventReport("init", "success", initStartT);
                } else {
                    //没有缓存的语言包，使用初始化默认语言包
                    CandyData.getInstance().getCandyCommon().getEditor().putString("lng_type", "en-US").commit();
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.INIT_SUCCESS, "INIT SUCCESS");
                    CandyData.getInstance().getCandyCommon().eventReport("init", e, initStartT);
                }
            }
        });
    }

    /**
     * Counts attempts in times, which starts at 1. A failed lookup retries until times reaches 3
     * and then loads the language pack anyway, so an area failure never stops init. Example:
     * attempts 1 and 2 fail and call again with 2 and 3; attempt 3 fails, so init runs and 'fail'
     * is reported.
     */
    private void initGameAreaData(final CandySdkParams candySdkParams, final int times) {
        long initStartT = System.currentTimeMillis();
        CandyData.getInstance().getCandyCommon().getGameAreaData(mContext, candySdkParams.getServerUrl(), candySdkParams.getAppId(), new CandySdkCallBack() {
            @Override
            public void callback(int code, Object data) {
                if (code == CandySdkCallBack.INNER_SUCCESS_CALLBACK) {
                    CandyData.getInstance().getCandyCommon().eventReport("game_area", (String) data, initStartT);
                    init(candySdkParams);
                } else {
                    if (times >= 3) {
                        init(candySdkParams);
                        CandyData.getInstance().getCandyCommon().eventReport("game_area", "fail", initStartT);
                    } else {
                        initGameAreaData(candySdkParams, times + 1);
                    }
                }
            }
        });
    }

    /**
     * mContext is set first because both startup paths below read it; the params and callback are
     * stored on CandyData before any request starts, so the async results can be delivered.
     */
    public void init(Activity activity, CandySdkParams candySdkParams, CandySdkCallBack candySdkCallBack) {
        Log.e("CandySdk", "version:20211122");
        mContext = activity;
        CandyData.getInstance().getCandyCommon().sdkParams = candySdkParams;
        CandyData.getInstance().setSdkCallBack(candySdkCallBack);
        CandyData.getInstance().getCandyCommon().init(activity);
        // The Google Play part gets the server's pay endpoint, serverUrl plus
        // '/sdk/pay?format=json'.
        CandyData.getInstance().getCandyGooglePlay().init(activity, candySdkParams.getServerUrl() + "/sdk/pay?format=json");
        //是否为测试环境，测试环境显示日志
        String debug = CandyResourceUtils.getString(activity, "candy_debug");
        // parseBoolean is true only for 'true' in any case; any other value turns logging off,
        // while 'true' leaves isShowLog as it was.
        boolean isDebug = Boolean.parseBoolean(debug);
        if (!isDebug) {
            CandyUtils.getInstance().isShowLog = false;
        }
        if (candySdkParams.isUseArea()) {
            initGameAreaData(candySdkParams, 1);
        } else {
            init(candySdkParams);
        }
    }

    /**
     * The event callback is stored only after the three-argument init has started its requests.
     */
    public void init(Activity activity, CandySdkParams candySdkParams, CandySdkCallBack candySdkCallBack, CandyEventCallBack candyEventCallBack) {
        init(activity, candySdkParams, candySdkCallBack);
        CandyData.getInstance().setEventCallBack(candyEventCallBack);
    }

    public void login(Activity activity) {
        CandyData.getInstance().getCandyCommon().login(activity);
    }

    public void openUserCenter(Activity activity) {
        CandyData.getInstance().getCandyCommon().openUserCenter(activity);
    }

    public void querySkuDetailsAsync(List<String> productIdList) {
        CandyData.getInstance().getCandyGooglePlay().querySkuDetailsAsync(productIdList);
    }

    //事件在进入游戏时发送,此处查询漏单
    public void enterGame(Activity activity, CandyRoleInfo candyRoleInfo) {
        // A fresh CandyPayInfo gets just the role and server fields, so productId and queryId keep
        // their empty defaults for the purchase query.
        CandyPayInfo candyPayInfo = new CandyPayInfo();
        candyPayInfo.setServerId(candyRoleInfo.getServerId());
        candyPayInfo.setServerName(candyRoleInfo.getServerName());
        candyPayInfo.setRoleId(candyRoleInfo.getRoleId());
        candyPayInfo.setRoleName(candyRoleInfo.getRoleName());
        CandyData.getInstance().getCandyGooglePlay().queryPurchases(activity, candyPayInfo);
    }

    public void showFloatView(Activity activity) {
        CandyData.getInstance().getCandyFloatManager().showFloatView(activity);
    }

    public void setFloatViewDefaultXY(int x, int y) {
        CandyData.getInstance().getCandyFloatManager().setFloatViewXY(x, y);
    }

    public void hideFloatView() {
        CandyData.getInstance().getCandyFloatManager().removeFloatView();
    }

    public void pay(Activity activity, CandyPayInfo candyPayInfo) {
        CandyData.getInstance().getCandyGooglePlay().payClick(activity, candyPayInfo);
    }

    /**
     * Runs the same purchase query as enterGame, but with the caller's own pay info and all its
     * fields.
     */
    public void budan(Activity activity, CandyPayInfo candyPayInfo) {
        CandyData.getInstance().getCandyGooglePlay().queryPurchases(activity, candyPayInfo);
    }

    /**
     * 通过 CandyPageActivity 进行支付
     */
    public void pay3(final Activity activity, final CandyPayInfo candyPayInfo) {
        // CandyPayInfo is Serializable, so it travels in the Intent under the key 'CandyPayInfo'
        // for CandyPageActivity to run the payment.
        Intent intent = new Intent(activity, CandyPageActivity.class);
        intent.putExtra(CandyPageActivity.ACTION_TYPE, CandyPageActivity.ACTION_PAY);
        intent.putExtra("CandyPayInfo", candyPayInfo);
        activity.startActivity(intent);
    }

    public void onDestroySdk() {
        // Clears CandyData and lets go of the activity; the next init sets it again.
        CandyData.destroy();
        mContext = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CandyData.getInstance().getCandyCommon().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 游戏调用
     */
    public void facebookShare(Activity activity, String uri) {
        // The share outcome is mapped onto FACEBOOK_SHARE_SUCCESS or FACEBOOK_SHARE_FAIL and sent
        // through the same callback init registered.
        FacebookShareManager.share(activity, uri, new FBShareCallBack() {
            @Override
            public void shareSuccess() {
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.FACEBOOK_SHARE_SUCCESS, "success");
            }

            @Override
            public void shareFail() {
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.FACEBOOK_SHARE_FAIL, "fail");
            }
        });
    }

    public void facebookLogout() {
        // Only ends the Facebook login session; no CandyData state is cleared.
        LoginManager.getInstance().logOut();
    }

    private CandySdk() {
    }

    public static CandySdk getInstance() {
        return instance;
    }

    public Activity getContext() {
        return mContext;
    }

    public String getGameAreaUrl() {
        return CandyData.getInstance().getCandyCommon().getGameAreaUrl();
    }

}
