/*
 * Hosts a full-screen WebView that shows the server's client.html page for login, the user center
 * or payment, picked by the ACTION_TYPE intent extra. Each open method builds a query string from
 * the app id and key, the stored open_id and login_key, and per-action values. openURL then adds
 * device info, version, timestamp and language, and loads the page. The page answers in two ways:
 * navigations to sdk-scheme URLs, which the WebViewClient intercepts and passes to SDKAction, and
 * calls on the JavaScript object named "android" for third-party login and binding. Both are acted
 * on only while the shown page's host and scheme match the configured server URL. Results reach
 * the game through the SDK callback and through shared preferences, which later opens read back.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvaza.platform.sdk.bean.CandyPayInfo;
import com.alvaza.platform.sdk.bean.CandyUserInfo;
import com.alvaza.platform.sdk.inner.CandyConstant;
import com.alvaza.platform.sdk.inner.CandyDialogUtil;
import com.alvaza.platform.sdk.inner.CandyGoogleLogin;
import com.alvaza.platform.sdk.inner.CandyTwitterLogin;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.alvaza.platform.sdk.inner.CandyVersion;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * A main-frame load error shows a network toast and closes the activity, as does an sdk URL with
 * host "exit".
 */
public class CandyPageActivity extends Activity {
    /**
     * Values for the ACTION_TYPE extra, compared case-insensitively. A value matching none of them
     * leaves the loading dialog shown and loads no page.
     */
    public static  String ACTION_LOGIN = "action_login";
    public static   String ACTION_USER_CENTER = "action_user_center";
    public static   String ACTION_PAY = "action_pay";

    /**
     * Intent extra key holding one of the ACTION_ values; onCreate finishes at once when it is
     * missing.
     */
    public static   String ACTION_TYPE = "action_type";

    private LinearLayout linearLayout; // 定义线性布局的一个对象
    private WebView pageWebView; //定义webview的一个对象
    /**
     * Assigned in onCreate after initWebView; the error callbacks use it to look up and show the
     * network-error toast.
     */
    private Activity mContext;
    // 页面打开的开始时间
    private long startT;
    /**
     * The action this page was opened for. onPageFinished uses it to choose which open event to
     * report, and onKeyDown uses it to decide whether the back key is swallowed.
     */
    private String type;
    // 当前页面地址
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        linearLayout = new LinearLayout(this);
        pageWebView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageWebView.setLayoutParams(params);
        linearLayout.addView(pageWebView);
        setContentView(linearLayout);
        // The dialog stays up until onPageFinished hides it, or until an error closes the
        // activity.
        CandyDialogUtil.getInstance().showLoading(this);
        // The client and the JavaScript interface must be installed before any open method calls
        // loadUrl, so that onPageStarted records the first URL.
        initWebView();
        mContext = this;
        type = getIntent().getStringExtra(ACTION_TYPE);
        if (type == null) {
            CandyUtils.getInstance().candyLog("onCreate intent null");
            finish();
            return;
        }
        if (type.equalsIgnoreCase(ACTION_LOGIN)) {
            openLogin();
        } else if (type.equalsIgnoreCase(ACTION_USER_CENTER)) {
            // The boolean extra becomes open=HighAccount in the user-center query; false sends no
            // open parameter.
            boolean isHighAccount = getIntent().getBooleanExtra("isHighAccount", false);
            // Stops before loading if finish was already requested for this activity.
            if (isFinishing()) {
                return;
            }
            openUserCenter(isHighAccount ? "HighAccount" : "");
        } else if (type.equalsIgnoreCase(ACTION_PAY)) {
            openPay();
        }
    }


    /**
     * Builds the pay query from the CandyPayInfo extra and the stored credentials. startT is not
     * set here, and onPageFinished reports no open event for the pay type.
     */
    private void openPay() {
        CandyPayInfo payInfo = (CandyPayInfo) getIntent().getSerializableExtra("CandyPayInfo");
        String serverId = payInfo.getServerId();
        String roleName = payInfo.getRoleName();
        String serverName = payInfo.getServerName();
        String amount = payInfo.getAmount();
        String custom = payInfo.getCustom();
        SharedPreferences sp = CandyData.getInstance().getCandyCommon().getSharedPreferences();
        // Both keys default to "". They are written by SDKAction on login and by
        // updateOpenidLoginkey, and removed on changeAccount.
        String open_id = sp.getString("open_id", "");
        String login_key = sp.getString("login_key", "");
        String params = "?action=pay"
                + "&app_id=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppId() + "&app_key=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppKey()
                + "&server_id=" + serverId
                + "&role_name=" + roleName
                + "&server_name=" + serverName
                + "&amount=" + amount
                + "&callback=" + custom
                + "&openId=" + open_id
                + "&loginKey=" + login_key;
        openURL(params);
    }


    /**
     * Records startT for the login_open event, then sends cached credentials when there are any.
     */
    private void openLogin() {
        startT = System.currentTimeMillis();
        String str = "?action=login"
                + "&app_id=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppId() + "&app_key=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppKey();

        SharedPreferences sp = CandyData.getInstance().getCandyCommon().getSharedPreferences();
        String openId = sp.getString("open_id", "");
        String loginKey = sp.getString("login_key", "");
        // True only when both stored values are non-empty. For example, open_id "abc" with
        // login_key "" gives false, so the page gets isSwitch=true and no credentials.
        boolean haveCache = !openId.equalsIgnoreCase("") & !loginKey.equalsIgnoreCase("");
        if (haveCache) {
            str += "&open_id=" + openId + "&login_key=" + loginKey + "&isSwitch=false";
        } else {
            str += "&isSwitch=true";
        }
        openURL(str);
    }

    /**
     * open is either "" or "HighAccount". The current area data is always appended, and the stored
     * credentials are sent even when they are empty.
     */
    private void openUserCenter(String open) {
        startT = System.currentTimeMillis();
        SharedPreferences sharedPreferences = CandyData.getInstance().getCandyCommon().getSharedPreferences();
        String openId = sharedPreferences.getString("open_id", "");
        String loginKey = sharedPreferences.getString("login_key", "");
        String str = "?action=user";
        str += "&app_id=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppId() + "&app_key=" + CandyData.getInstance().getCandyCommon().sdkParams.getAppKey() +
                "&open_id=" + openId + "&login_key=" + loginKey;

        // An empty open adds no parameter, so a plain reload, such as after a language change,
        // shows the default user-center view.
        if (!"".equalsIgnoreCase(open)) {
            str += "&open=" + open;
        }

        // Area data comes from preferences that SDKAction's area_select branch writes through
        // setGameAreaData.
        str += "&area_data=" + CandyData.getInstance().getCandyCommon().getGameAreaDataBySp(this);

        openURL(str);
    }

    /**
     * str must begin with "?", because the result is <server>/static/<style>/client.html followed
     * by str. A login call gives
     * <server>/static/<style>/client.html?action=login&app_id=...&ver=...&timestamp=...&lng=....
     */
    private void openURL(String str) {
        // Device parameters are appended after the action's own parameters, so the action
        // parameters come first in the final query.
        str = str + CandyUtils.getDeviceInfoParams(this);
        SharedPreferences sp = CandyData.getInstance().getCandyCommon().getSharedPreferences();
        // lng_type is written by the changeLng branch of SDKAction. Until then it is "", which
        // sends an empty "&lng=".
        String lng_type = sp.getString("lng_type", "");

        // The millisecond timestamp makes each URL different. Together with LOAD_NO_CACHE in
        // initWebView, this means a reopen fetches the page again.
        String params = CandyData.getInstance().getCandyCommon().sdkParams.getServerUrl() + "/static/"
                + CandyData.getInstance().getCandyCommon().sdkParams.getStyleName()
                + "/client.html"
                + str
                + "&ver=" + CandyVersion.VERSION
                + "&timestamp=" + System.currentTimeMillis()
                + "&lng=" + lng_type;

        // The full URL, including credentials and any pay values, goes to the SDK log.
        CandyUtils.getInstance().candyLog(params);
        pageWebView.loadUrl(params);
    }

    /**
     * Only the host and scheme are compared, both ignoring case; port and path are not compared. A
     * URL on the same host with http instead of https gives false. A null URL, or one with no host
     * such as a relative path, also gives false.
     */
    private boolean isServerPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(CandyData.getInstance().getCandyCommon().sdkParams.getServerUrl());
        return page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme());
    }


    private void webViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         // Kept volatile because the JavaScript interface methods
                                         // read it on the WebView's background thread, while this
                                         // callback runs on the UI thread.
                                         currentPageUrl = url;
                                         super.onPageStarted(view, url, favicon);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // Runs after every finished load, including reloads from
                                         // changeLng or HighAccount. The open events below can
                                         // therefore be reported more than once, each time with
                                         // the startT of the latest open.
                                         CandyDialogUtil.getInstance().hideLoading();
                                         super.onPageFinished(view, url);
                                         // 上报页面打开事件
                                         if (type.equalsIgnoreCase(ACTION_LOGIN)) {
                                             // startT was set by openLogin or openUserCenter just
                                             // before loading.
                                             CandyData.getInstance().getCandyCommon().eventReport("login_open", "success", startT);
                                         }
                                         if (type.equalsIgnoreCase(ACTION_USER_CENTER)) {
                                             CandyData.getInstance().getCandyCommon().eventReport("user_center_open", "success", startT);
                                         }
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                         // On API 23 and up, the framework's default
                                         // implementation forwards main-frame errors to the older
                                         // overload below.
                                         super.onReceivedError(view, request, error);
                                         // Only the page itself failing closes it; a failed image or script does not.
                                         if (pageWebView != null && request.isForMainFrame()) {
                                             // The WebView is destroyed before the toast and
                                             // finish, so no further callbacks act on the page.
                                             pageWebView.destroy();
                                             Toast.makeText(mContext, CandyUtils.getInstance().getTipFromSp(mContext, "candy_network_err"), Toast.LENGTH_SHORT).show();
                                             finish();
                                         }
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                         CandyUtils.getInstance().candyLog(description + "----" + failingUrl);
                                         // On API 23 and up, the super call in the newer overload
                                         // lands here too. Returning early lets only that overload
                                         // close the page, so destroy and finish do not run twice.
                                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                             return;
                                         }

                                         if (pageWebView != null) {
                                             pageWebView.destroy();
                                             Toast.makeText(mContext, CandyUtils.getInstance().getTipFromSp(mContext, "candy_network_err"), Toast.LENGTH_SHORT).show();
                                             finish();
                                         }
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         CandyUtils.getInstance().candyLog("webUrl:" + url);
                                         Uri uri = Uri.parse(url);

                                         // Returning true stops the WebView from navigating. Every
                                         // sdk-scheme URL is consumed here, even when its action
                                         // is not acted on.
                                         if (handleUrlLoading(view, uri)) {
                                             return true;
                                         }
                                         return super.shouldOverrideUrlLoading(view, url);
                                     }

                                     private boolean handleUrlLoading(WebView view, Uri uri) {
                                         String scheme = uri.getScheme();
                                         String host = uri.getHost();
                                         String query = uri.getQuery();
                                         String action = uri.getQueryParameter("action");

                                         CandyUtils.getInstance().candyLog("scheme:" + scheme);
                                         CandyUtils.getInstance().candyLog("host:" + host);
                                         CandyUtils.getInstance().candyLog("query:" + query);
                                         CandyUtils.getInstance().candyLog("action:" + action);


                                         // 获取用户信息  往游戏回调通知
                                         if ("sdk".equalsIgnoreCase(scheme)) {

                                             // The origin is taken from the page that navigated. A
                                             // page from another host or scheme has its sdk URL
                                             // consumed, with no action taken.
                                             if (!isServerPage(view.getUrl())) {
                                                 CandyUtils.getInstance().candyLogError("sdk url ignored from page: " + view.getUrl());
                                                 return true;
                                             }

                                             // SDKAction runs before the reload checks below. For
                                             // changeLng, lng_type is already saved when
                                             // openUserCenter builds the new URL, so the reload
                                             // carries the new lng.
                                             SDKAction(action, query);

                                             // This is a substring test on the raw query. Any
                                             // query containing the text "changeLng" reloads the
                                             // user center, even if it appears in another
                                             // parameter's value.
                                             if (query != null && query.contains("changeLng")) {
                                                 openUserCenter("");
                                                 return true;
                                             }

                                             // SDKAction has already reopened the user center with
                                             // open=HighAccount, so nothing more is done.
                                             if (query != null && query.contains("HighAccount")) {
                                                 return true;
                                             }

                                             // Event reporting was done inside SDKAction; this
                                             // host only needs the URL consumed.
                                             if ("event".equalsIgnoreCase(host)) {
                                                 //event事件 事件上报

                                                 return true;
                                             }

                                             // Any other host is consumed without closing the
                                             // page.
                                             if ("exit".equalsIgnoreCase(host)) {
                                                 pageWebView.destroy();
                                                 finish();
                                             }
                                             return true;
                                         }
                                         return false;
                                     }
                                 }

        );
    }


    /**
     * The login and user branches are tested independently, while event and area_select form their
     * own if/else chain. An action matching none of them does nothing.
     */
    private void SDKAction(String action, String query) {
        Map<String, String> map = CandyUtils.getInstance().parseQueryString(query);
        if ("login".equalsIgnoreCase(action)) {
            CandyUserInfo userInfo = new CandyUserInfo();
            // The login fields are copied straight from the parsed query; keys that are absent
            // give null fields.
            userInfo.setTimestamp(map.get("timestamp"));
            // A missing or empty login_count becomes 0. A non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            if (map.get("login_count") == null || "".equals(map.get("login_count"))) {
                map.put("login_count", "0");
            }
            int login_count = Integer.valueOf(map.get("login_count"));
            userInfo.setLogin_count(login_count);
            userInfo.setOpen_id(map.get("open_id"));
            userInfo.setLogin_key(map.get("login_key"));
            userInfo.setToken(map.get("token"));
            // Login through this page always gives an empty user type and user name.
            userInfo.setUserType("");
            userInfo.setUserName("");
            userInfo.setPayCheckUrl(map.get("notify_url"));

            // commit writes synchronously. The new open_id and login_key are therefore stored
            // before the game is notified, and later opens send them.
            CandyData.getInstance().getCandyCommon().getEditor()
                    .putString("open_id", userInfo.getOpen_id())
                    .putString("login_key", userInfo.getLogin_key())
                    .putString("pay_check_url", userInfo.getPayCheckUrl())
                    .putString("pay_channel_id", map.get("pay_channel_id"))
                    .putString("share_str", map.get("share_str"))
                    .putString("share_pic", map.get("share_pic")).commit();

            // The activity stays open after the callback; the page closes it itself, for example
            // with the exit host.
            callBackGame(CandySdkCallBack.LOGIN_SUCCESS, userInfo);
        }

        // The handled type values are changeAccount, changeLng and HighAccount; they are tested
        // independently.
        if ("user".equalsIgnoreCase(action)) {
            if (map == null) {
                return;
            }
            CandyUtils.getInstance().candyLog("type:" + map.get("type"));
            if (map.get("type").equalsIgnoreCase("changeAccount")) {
                // With both keys removed, the next openLogin finds no cache and sends
                // isSwitch=true.
                CandyData.getInstance().getCandyCommon().getEditor().remove("open_id").remove("login_key").commit();

                // The Google session is signed out using the SDK's context, not this activity.
                CandyData.getInstance().getCandyGoogleLogin().signOut(CandySdk.getInstance().getContext());

                // The game is told of the switch before the floating view is hidden.
                callBackGame(CandySdkCallBack.SWITCH_ACCOUNT_SUCCESS, "success");

                // 隐藏悬浮窗
                CandySdk.getInstance().hideFloatView();
            }

            //切换语言
            if (map.get("type").equalsIgnoreCase("changeLng")) {
                // Made final so the asynchronous callback below can use it as part of the cache
                // key.
                final String language = map.get("language");
                // Saved before the download, so the next URL carries the new lng whether or not
                // the language pack arrives.
                CandyData.getInstance().getCandyCommon().getEditor().putString("lng_type", language).commit();
                //    拼装语言包地址
                String languagePackageUrl = CandyData.getInstance().getCandyCommon().sdkParams.getServerUrl() + "/static/" + CandyData.getInstance().getCandyCommon().sdkParams.getStyleName() + "/locales/" + map.get("language") + ".json";
                // Runs asynchronously. The user center reload in handleUrlLoading does not wait
                // for this response.
                CandyNetworkUtils.httpGetRequestAsync(languagePackageUrl, new CandyNetworkUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        CandyUtils.getInstance().candyLog(response);
                        CandyUtils.getInstance().removeTipsMap();
                        // Stored under "lng_entity_" plus the language, for example lng_entity_en,
                        // after removeTipsMap is called.
                        CandyData.getInstance().getCandyCommon().getEditor().putString("lng_entity_" + language, response).commit();
                    }

                    @Override
                    public void onError(String error) {
                        // A failed download is only logged; lng_type keeps the new value and no
                        // language pack is stored.
                        CandyUtils.getInstance().candyLog(error);
                    }
                });
            }

            //高危
            if (map.get("type").equalsIgnoreCase("HighAccount")) {
                // Reloads the page with open=HighAccount. handleUrlLoading then returns without
                // further work because the query contains HighAccount.
                openUserCenter("HighAccount");
            }

        }

        // eventName and msg are URL-decoded once more here. For example, msg "login%20ok" becomes
        // "login ok", and URLDecoder also turns "+" into a space.
        if ("event".equalsIgnoreCase(action)) {
            if (map == null) {
                return;
            }
            String eventName = map.get("eventName");
            String msg = map.get("msg");
            try {
                if (eventName != null && !"".equalsIgnoreCase(eventName)) {
                    eventName = URLDecoder.decode(eventName, "utf-8");
                }
                if (msg != null && !"".equalsIgnoreCase(msg)) {
                    msg = URLDecoder.decode(msg, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // eventTime stays 0 when the key is absent. A non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            long eventTime = 0;
            if (map.containsKey("eventTime")) {
                eventTime = Long.parseLong(map.get("eventTime"));
            }
            CandyData.getInstance().getCandyCommon().eventReport(eventName, msg, eventTime);
        } else if ("area_select".equalsIgnoreCase(action)) {
            String data = map.get("data");
            if (!TextUtils.isEmpty(data)) {
                CandyData.getInstance().getCandyCommon().setGameAreaData(this, data);
                String url = CandyData.getInstance().getCandyCommon().getGameAreaUrl();
                // This branch notifies through sdkCallBack on the common object rather than
                // through callBackGame.
                CandyData.getInstance().getCandyCommon().sdkCallBack(
                        CandySdkCallBack.AREA_DATA_CALLBACK,
                        url);
            } else {
                // Missing or empty data is logged and nothing is stored.
                CandyUtils.getInstance().candyLogError("get area data isEmpty");
            }
        }

    }

    /**
     * Sends a result to the callback registered with CandyData. When none is registered, the code
     * is logged and the result is dropped.
     */
    private void callBackGame(int code, Object msg) {
        CandySdkCallBack sdkCallBack = CandyData.getInstance().getSdkCallBack();
        if (sdkCallBack != null) {
            sdkCallBack.callback(code, msg);
        } else {
            CandyUtils.getInstance().candyLogError("code:" + code + "msg : sdk callback is null");
        }
    }


    /**
     * Sets a transparent background, enables JavaScript and DOM storage, turns caching off,
     * exposes WebViewJavaScriptInterface to the page as window.android, and installs the
     * WebViewClient.
     */
    private void initWebView() {

        // 背景色 透明
        pageWebView.setBackgroundColor(0);

        // web设置
        WebSettings webSettings = pageWebView.getSettings();
        //支持JS.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Each load goes to the network. The timestamp parameter in openURL also keeps every URL
        // distinct.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存：
        webSettings.setAppCacheEnabled(false);//不启用缓存
        // 添加js接口
        pageWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), "android");
        webViewClient(pageWebView);
    }


    //    Google,FaceBook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are matched by the Facebook SDK's login request code and Google results
        // by CandyConstant.GOOGLE_LOGIN_TYPE. Other request codes are passed to neither handler.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            //Facebook
            CandyData.getInstance().getCandyFacebookLogin().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CandyConstant.GOOGLE_LOGIN_TYPE) {
            //Google
            CandyData.getInstance().getCandyGoogleLogin().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // onCreate stops before any page loads when type is null, so this handler assumes a type
        // was given.
        CandyUtils.getInstance().candyLog("onkeydown-type=" + type);

        // Back is swallowed only on the login page, so the user cannot leave it without logging
        // in. Other pages use the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 登录页屏蔽返回键
            if (type.equalsIgnoreCase(ACTION_LOGIN)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Its methods run on the WebView's background thread, and each one first checks the shown
     * page's origin. Login methods clear both bind flags, bind methods set the bind flag, and
     * unbind methods set the unbind flag. Each then starts the provider's login and closes this
     * page.
     */
    class WebViewJavaScriptInterface {
        /** The page's account calls are taken only while a server page is shown. */
        private boolean fromServerPage(String call) {
            // Uses the URL recorded in onPageStarted, since WebView methods such as getUrl must be
            // called on the UI thread.
            if (isServerPage(currentPageUrl)) {
                return true;
            }
            CandyUtils.getInstance().candyLogError(call + " ignored from page: " + currentPageUrl);
            return false;
        }

        @JavascriptInterface
        public void facebookLogin() {
            if (!fromServerPage("facebookLogin")) {
                return;
            }
            CandyUtils.getInstance().candyLog("facebookLogin");

            // The attempt is reported with the current time before the provider flow starts.
            CandyData.getInstance().getCandyCommon().eventReport("facebook_login_action", "facebook", System.currentTimeMillis());
            // Both flags false tells the Facebook helper this is a plain login, not a bind or
            // unbind.
            CandyData.getInstance().getCandyFacebookLogin().isBindFacebook = false;
            CandyData.getInstance().getCandyFacebookLogin().isUnBindFacebook = false;
            //facebook登录
            CandyData.getInstance().getCandyFacebookLogin().login(CandySdk.getInstance().getContext());

            // The page closes right after the provider flow is started.
            CandyPageActivity.this.finish();
        }


        @JavascriptInterface
        public void googleLogin() {
            if (!fromServerPage("googleLogin")) {
                return;
            }
            CandyUtils.getInstance().candyLog("googleLogin");

            CandyData.getInstance().getCandyCommon().eventReport("google_login_action", "google", System.currentTimeMillis());
            // Both flags false tells the Google helper this is a plain login.
            CandyData.getInstance().getCandyGoogleLogin().isBindGoogle = false;
            CandyData.getInstance().getCandyGoogleLogin().isUnBindGoogle = false;
            CandyData.getInstance().getCandyGoogleLogin().login(CandySdk.getInstance().getContext());

            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void twitterLogin() {
            if (!fromServerPage("twitterLogin")) {
                return;
            }
            CandyUtils.getInstance().candyLog("twitterLogin");
            // Both flags false tells the Twitter helper this is a plain login.
            CandyData.getInstance().getCandyTwitterLogin().isBindTwitter = false;
            CandyData.getInstance().getCandyTwitterLogin().isUnBindTwitter = false;
            CandyData.getInstance().getCandyTwitterLogin().login(CandySdk.getInstance().getContext());

            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void bindFacebook() {
            if (!fromServerPage("bindFacebook")) {
                return;
            }
            CandyUtils.getInstance().candyLog("facebookBind");
            CandyData.getInstance().getCandyFacebookLogin().isBindFacebook = true;
            CandyData.getInstance().getCandyFacebookLogin().isUnBindFacebook = false;
            // Clears the current Facebook login before a new one starts for binding.
            LoginManager.getInstance().logOut();
            // Bind and unbind flows start from the common initContext, unlike plain login, which
            // uses the SDK's context.
            CandyData.getInstance().getCandyFacebookLogin().login(CandyData.getInstance().getCandyCommon().initContext);

            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void unbindFacebook() {
            if (!fromServerPage("unbindFacebook")) {
                return;
            }
            CandyUtils.getInstance().candyLog("facebookunBind");
            // Sets the unbind flag before the login starts, so the helper knows why it was
            // started.
            CandyData.getInstance().getCandyFacebookLogin().isUnBindFacebook = true;
            CandyData.getInstance().getCandyFacebookLogin().isBindFacebook = false;
            LoginManager.getInstance().logOut();
            CandyData.getInstance().getCandyFacebookLogin().login(CandyData.getInstance().getCandyCommon().initContext);

            CandyPageActivity.this.finish();
        }


        //Google 绑定
        @JavascriptInterface
        public void bindGoogle() {
            if (!fromServerPage("bindGoogle")) {
                return;
            }
            CandyUtils.getInstance().candyLog("googleBind");
            // The bind flag is set before the login starts, so the helper knows why it was
            // started.
            CandyData.getInstance().getCandyGoogleLogin().isBindGoogle = true;
            CandyData.getInstance().getCandyGoogleLogin().isUnBindGoogle = false;
            CandyData.getInstance().getCandyGoogleLogin().login(CandyData.getInstance().getCandyCommon().initContext);

            CandyPageActivity.this.finish();
        }

        //Google 解绑
        @JavascriptInterface
        public void unbindGoogle() {
            if (!fromServerPage("unbindGoogle")) {
                return;
            }
            CandyUtils.getInstance().candyLog("googleunBind");
            CandyData.getInstance().getCandyGoogleLogin().isUnBindGoogle = true;
            CandyData.getInstance().getCandyGoogleLogin().isBindGoogle = false;
            // Signs out only when a Google sign-in client exists; otherwise the login starts
            // directly.
            if (CandyGoogleLogin.getInstance().mGoogleSignInClient != null) {
                CandyGoogleLogin.getInstance().mGoogleSignInClient.signOut();
            }

            CandyData.getInstance().getCandyGoogleLogin().login(CandyData.getInstance().getCandyCommon().initContext);

            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void bindTwitter() {
            if (!fromServerPage("bindTwitter")) {
                return;
            }
            CandyUtils.getInstance().candyLog("bindTwitter");
            CandyData.getInstance().getCandyTwitterLogin().isBindTwitter = true;
            CandyData.getInstance().getCandyTwitterLogin().isUnBindTwitter = false;
            // Cancels any Twitter authorization in progress, when a client exists, before starting
            // a new one.
            if (CandyTwitterLogin.getInstance().twitterAuthClient != null) {
                CandyTwitterLogin.getInstance().twitterAuthClient.cancelAuthorize();
            }
            CandyData.getInstance().getCandyTwitterLogin().login(CandyData.getInstance().getCandyCommon().initContext);
            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void unbindTwitter() {
            if (!fromServerPage("unbindTwitter")) {
                return;
            }
            CandyUtils.getInstance().candyLog("unbindTwitter");
            CandyData.getInstance().getCandyTwitterLogin().isBindTwitter = false;
            CandyData.getInstance().getCandyTwitterLogin().isUnBindTwitter = true;
            // Cancels any Twitter authorization in progress, when a client exists, before the
            // unbind login starts.
            if (CandyTwitterLogin.getInstance().twitterAuthClient != null) {
                CandyTwitterLogin.getInstance().twitterAuthClient.cancelAuthorize();
            }
            CandyData.getInstance().getCandyTwitterLogin().login(CandyData.getInstance().getCandyCommon().initContext);
            CandyPageActivity.this.finish();
        }

        @JavascriptInterface
        public void updateOpenidLoginkey(String openId, String loginKey) {
            if (!fromServerPage("updateOpenidLoginkey")) {
                return;
            }
            CandyUtils.getInstance().candyLog("updateOpenidLoginkey --- openid:" + openId);
            SharedPreferences.Editor editor = CandyData.getInstance().getCandyCommon().getEditor();
            editor.putString("open_id", openId);
            editor.putString("login_key", loginKey);
            // commit writes synchronously, so the values are stored before this call returns to
            // the page.
            editor.commit();
        }

    }
}
