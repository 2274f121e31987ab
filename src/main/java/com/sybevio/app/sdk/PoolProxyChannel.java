/*
 * Bridges the pool framework's channel interface to CandySdk, with ThinkingAnalytics and AppsFlyer
 * alongside it for analytics. applicationStart and onCreate read configuration and initialise the
 * SDKs, and they set up the shared state: mContext, the event reporter and the analytics distinct
 * id. Game calls for login, pay, role data and share go to CandySdk. CandySdk answers
 * asynchronously through callback, which moves work to the UI thread and then either notifies the
 * game's listeners or verifies the login with the server through PoolLoginChecker. trackEvent
 * screens and renames analytics events against configured thresholds before uploading them.
 * onCreate must run before any CandySdk callback arrives, because every callback path uses
 * mContext.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandyEventCallBack;
import com.alvaza.platform.sdk.CandySdk;
import com.alvaza.platform.sdk.CandySdkCallBack;
import com.alvaza.platform.sdk.bean.CandyPayInfo;
import com.alvaza.platform.sdk.bean.CandyRoleInfo;
import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.bean.CandyUserInfo;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.alvaza.platform.sdk.track.EventTrackManager;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道proxy
 *
 */
public class PoolProxyChannel extends PoolProxy implements CandyEventCallBack, CandySdkCallBack {
    /**
     * Shared instance, created on first use by getInstance.
     */
    private static PoolProxyChannel instance;
    /**
     * Activity captured in onCreate. Later async callbacks use it to post work to the UI thread,
     * to reopen login and to share, so it must be set before CandySdk reports anything.
     */
    private Activity mContext;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two racing threads from each building an instance.
     */
    public static PoolProxyChannel getInstance() {
        if (null == instance) {
            synchronized (PoolProxyChannel.class) {
                if (null == instance) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     */
    PoolProxyChannel() {
    }

    /**
     * Set only by queryWithProducts and cleared once callback forwards a product result. pay also
     * queries SKUs, and those results reach the game only while this flag is set.
     */
    boolean isGameQueryWithProducts = false;// 记录游戏是否调用了拉取商品列表

    @Override
    public void applicationStart(Application application) {
        // The superclass start runs first. The config must then be read before CandySdk starts,
        // because the af_key passed to CandySdk comes from PoolSdkConfig.
        super.applicationStart(application);
        //提前读取配置数据
        PoolSdkConfig.readPoolSdkConfigData(application);
        /* 初始化CandySdk */
        CandySdk.getInstance().applicationStart(application, PoolSdkConfig.getConfigByKey("af_key"));
    }

    @Override
    public void onDestroy(Activity activity) {
        // Tears down CandySdk whichever activity is destroyed.
        CandySdk.getInstance().onDestroySdk();
    }


    @Override
    public void onCreate(Activity activity) {
        // Stored first, because the init callback triggered below posts through mContext.
        mContext = activity;
        // Marked as initialised before CandySdk confirms init; that result arrives later through
        // callback as INIT_SUCCESS or INIT_FAIL.
        PoolSdkHelper.hasInit = true;
        // The reporter exists only from this point, so eventReportPublic and eventReport do
        // nothing if called earlier.
        eventReport = new ChannelEventReport();
        eventReport.init(activity);
        // SERVER_URL comes from the sdkconf.ini asset rather than PoolSdkConfig. It is null if the
        // file or key is absent.
        String server_url = getConfigValueByName(activity, "SERVER_URL", "sdkconf.ini");
        /**
         * 实例化参数
         * appId---->应用的AppId
         * appKey---->应用的AppKey
         * styleName---->登录界面样式
         * server_url---->服务器地址
         */
        CandySdkParams params = new CandySdkParams();
        params.setAppId(PoolSdkConfig.getConfigByKey("ly_appid"));
        params.setAppKey(PoolSdkConfig.getConfigByKey("ly_appkey"));
        params.setStyleName(PoolSdkConfig.getConfigByKey("styleName"));
        params.setServerUrl(server_url);
        //配置为 1 时启用地区设置
        String region = PoolSdkConfig.getConfigByKey("isUseArea");
        // Only the exact string "1" turns on area selection; a missing or other value leaves the
        // CandySdk default.
        if ("1".equals(region)) {
            params.setUseArea(true);
        }
        // This object is passed as both the event callback and the SDK callback, so every init,
        // login, product and area result comes back to callback below.
        CandySdk.getInstance().init(activity, params, this, this);

        // The ThinkingAnalytics instance is built from the TA_APP_ID and TA_SERVER_URL config
        // keys.
        TDConfig config = TDConfig.getInstance(activity, PoolSdkConfig.getConfigByKey("TA_APP_ID"),
                PoolSdkConfig.getConfigByKey("TA_SERVER_URL"));
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        // Cached so that submitRoleData can attach it to AppsFlyer data as ta_distinct_id.
        distinctId = thinkingAnalyticsSDK.getDistinctId();
        PoolSdkLog.logError("distinctId:" + distinctId);
        /**
         * 是否显示SDK日志
         */
        CandyUtils.getInstance().isShowLog = true;

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    /**
     * 渠道登陆
     */
    @Override
    public void login(Activity activity, String custom) {
        // Saved in a field because the login result arrives later through callback, and loginCheck
        // then copies it into the login info sent for verification.
        loginCustomString = custom;// 登录时透传的游戏自定义字段
        /* 调用CandySdk提供的登录方法 */
        CandySdk.getInstance().login(activity);
    }

    /**
     * 收到登陆成功的提示
     */
    private void loginCheck(CandyUserInfo userInfo) {
        // Builds the framework login info from CandySdk's user data and sends af_registration when
        // the login count is exactly 1. It then verifies the login with the server and reports the
        // check's duration.
        PoolLoginInfo logininfo = createLoginInfo();
        logininfo.setToken(userInfo.getToken());
        logininfo.setTimestamp(userInfo.getTimestamp());
        logininfo.setOpenId(userInfo.getOpen_id());
        logininfo.setCustom(loginCustomString);
        logininfo.setUserName(userInfo.getUserName());

        String loginCheckUrl = PoolSdkConfig.getConfigByKey("logincheckurl");
        PoolSdkLog.logError("logincheckurl:" + loginCheckUrl);
        PoolSdkLog.logError("Login_count:" + userInfo.getLogin_count());
        // Defaults to 0, so an exception while reading the count skips the registration event
        // instead of failing the login.
        int login_count = 0;
        try {
            login_count = userInfo.getLogin_count();
        } catch (Exception e) {
            PoolSdkLog.logError("获取 login_count 错误");
        }
        // Only a count of 1 sends af_registration. No trackEvent branch filters this name, and
        // values are null, so it goes straight to EventTrackManager.
        if (login_count == 1) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackEvent(mContext, "af_registration", null);

                }
            });
        }

        // 做统计使用
        final long eventStartT = System.currentTimeMillis();
        PoolLoginChecker loginChecker = new PoolLoginChecker(logininfo, new PoolLoginListener() {
            @Override
            public void onLoginSuccess(final PoolLoginInfo loginInfo) {
                // Success is handed to the game on the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onLoginSuccess(loginInfo);
                    }
                });

                //做统计使用
                eventReportPublic("login_check", "success", eventStartT);
            }

            @Override
            public void onLoginFailed(final String errorMsg) {
                // Failure is reported to the game without posting to the UI thread, unlike the
                // success path. CandySdk login is then reopened, so every failed check shows the
                // login screen again.
                loginListener.onLoginFailed(errorMsg);

                /*
                 * 校验失败后重新调用CandySdk提供的登录方法
                 */
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CandySdk.getInstance().login(mContext);
                    }
                });


                //做统计使用
                eventReportPublic("login_check", errorMsg, eventStartT);
            }
        });
        // Verification runs asynchronously; exactly one of the two listener methods above ends the
        // flow.
        loginChecker.startCheck();
    }

    /**
     * 拉取商品列表
     */
    public void queryWithProducts(Map<Object, Object> paramMap) {
        // Marks the query as game-initiated, so callback forwards the result with code 1000.
        isGameQueryWithProducts = true;
        PoolSdkLog.logError("queryWithProducts");
        // Only the map's keys are used, as product ids, and the values are ignored. For example,
        // {"gem_60": x, "gem_300": y} queries ["gem_60", "gem_300"].
        Set set = paramMap.keySet();
        // Every key must be a String; otherwise toArray into a String array throws
        // ArrayStoreException.
        List skuList = Arrays.asList((String[]) set.toArray(new String[0]));
        /* 调用CandySdk提供的拉取方法 */
        CandySdk.getInstance().querySkuDetailsAsync(skuList);
    }


    /**
     * 先通过sdk自带的创建订单地址创建订单，成功后再调用渠道支付方法。
     */
    @Override
    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {
        // The CandySdk area key is stored in otherInfo before the order is created, so the order
        // request carries it.
        poolPayInfo.setOtherInfo(CandyData.getInstance().getCandyCommon().getGameAreaKey(activity));
        // The order is created against the framework's order URL with sdkUserId. The channel
        // payment starts only after the order succeeds.
        PoolPayCreateOrder payCreateOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl());

        // 做统计使用
        final long eventStartT = System.currentTimeMillis();

        // On success CandySdk payment is launched. On failure the pay listener is told and no
        // payment starts.
        payCreateOrder.createOrder(activity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                //做统计使用
                eventReportPublic("create_order_public", "success", eventStartT);
                /* 构建CandySdk的支付参数对象 */
                CandyPayInfo candyPayInfo = new CandyPayInfo();

                // The order's products string is a JSON object keyed by product id. Every key is
                // queried and set as productIds. If the JSON does not parse, productIds stays
                // unset and payment still goes ahead.
                String products = poolOrderInfo.getProducts();
                try {
                    JSONObject jsonObject = new JSONObject(products);
                    List<String> productsList = new ArrayList<>();
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        productsList.add(key);
                    }
                    CandySdk.getInstance().querySkuDetailsAsync(productsList);
                    String[] strings = new String[productsList.size()];
                    productsList.toArray(strings);
                    candyPayInfo.setProductIds(strings);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Chosen by matching the amount, then the name. It can be null, and it is still
                // passed to CandySdk.
                String productId = getProductIdByAmountAndProductName(poolOrderInfo, poolPayInfo);

                PoolSdkLog.logError("getProductName:" + poolPayInfo.getProductName());
                PoolSdkLog.logError("getAmount:" + poolPayInfo.getAmount());
                PoolSdkLog.logError("productId:" + productId);
                candyPayInfo.setProductId(productId);
                candyPayInfo.setCpOrderId(poolPayInfo.getOrderID());
                candyPayInfo.setQueryId(poolOrderInfo.getQueryId());
                candyPayInfo.setCustom(poolOrderInfo.getCustom());
                candyPayInfo.setRoleId(poolPayInfo.getRoleID());
                candyPayInfo.setRoleName(poolPayInfo.getRoleName());
                candyPayInfo.setServerId(poolOrderInfo.getServerID());
                candyPayInfo.setServerName(poolPayInfo.getServerName());

                /*
                 * 设置订单的上报金额
                 */
                candyPayInfo.setAmount(poolOrderInfo.getPostAmount());

                /*
                 * 这里设置的是安卓端的汇率
                 */
                candyPayInfo.setExChange(Integer.parseInt(PoolSdkConfig.getConfigByKey("exChange")));
                PoolSdkLog.logError(candyPayInfo.toString());
                CandySdk.getInstance().pay(activity, candyPayInfo);
            }

            @Override
            public void onCreateOrderFailed(String errorMsg) {
                //做统计使用
                eventReportPublic("create_order_public", errorMsg, eventStartT);
                // The listener is optional; without one, the failure is only reported through
                // eventReportPublic.
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), errorMsg);
                }
            }
        });
    }

    /**
     * Picks the product id whose "amount" string equals the game's amount, ignoring case. For
     * example, with products p1{amount "6"}, p2{amount "30", name "B"} and p3{amount "30", name
     * "C"}: amount "30" with name "C" returns p3, amount "6" returns p1, and amount "12" returns
     * null.
     */
    private String getProductIdByAmountAndProductName(PoolPayOrderInfo poolOrderInfo, PoolPayInfo poolPayInfo) {

        String products = poolOrderInfo.getProducts();
        String amount = poolPayInfo.getAmount();
        String productName = poolPayInfo.getProductName();

        try {
            JSONObject jsonObject = new JSONObject(products);
            Iterator iterator = jsonObject.keys();
            List<String> productsList = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject object = jsonObject.getJSONObject(key);
                // getString throws JSONException when a product has no "amount"; the catch below
                // then makes the whole lookup return null.
                String productAmount = object.getString("amount");
                // Amounts are compared as strings, so "30" and "30.00" do not match. The game's
                // amount must be non-null.
                if (amount.equalsIgnoreCase(productAmount)) {
                    productsList.add(key);
                }
            }
            if (productsList.size() > 0) {
                // A single amount match is returned without checking its name.
                if (productsList.size() == 1) {
                    return productsList.get(0);
                } else {
                    // 金额相同的商品有多个时按商品名称匹配
                    for (int i = 0; i < productsList.size(); i++) {
                        JSONObject product = jsonObject.getJSONObject(productsList.get(i));
                        String name = product.getString("name");
                        // With several amount matches, the first one whose name equals
                        // productName, in key iteration order, wins. A null productName matches
                        // none of them.
                        if (productName != null && productName.equals(name)) {
                            return productsList.get(i);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when no amount matches, when several match and none has the given name, or when
        // the JSON fails to parse.
        return null;
    }


    /**
     * 提交角色信息
     */
    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo roleInfo) {

        //如果配置了第三方统计 在这里统计
        HashMap<String, Object> additionalData = new HashMap<>();
        // Set on every call whatever the callType, so AppsFlyer always carries the current role id
        // and the ThinkingAnalytics distinct id.
        additionalData.put("ta_distinct_id", distinctId);
        additionalData.put("ta_account_id", roleInfo.getRoleID());
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);

        String callType = roleInfo.getCallType();
        // callType must be non-null. "2" sets the AppsFlyer customer user id, "1" reports entering
        // the game to CandySdk, and "3" or any other value does nothing more.
        if (callType.equals("2")) {
            AppsFlyerLib.getInstance().setCustomerUserId(roleInfo.getRoleID());
        } else if (callType.equals("1")) {
            /* 构造CandySdk提供的角色参数对象 */
            CandyRoleInfo candyRoleInfo = new CandyRoleInfo();
            candyRoleInfo.setRoleId(roleInfo.getRoleID());
            candyRoleInfo.setRoleName(roleInfo.getRoleName());
            candyRoleInfo.setServerId(roleInfo.getServerID());
            candyRoleInfo.setServerName(roleInfo.getServerName());
            CandySdk.getInstance().enterGame(activity, candyRoleInfo);
        } else if (callType.equals("3")) {


        }
    }

    @Override
    public void getChannelParams() {

    }

    public boolean hasQueryWithProducts() {
        // Tells the framework that queryWithProducts is supported.
        return true;
    }

    @Override
    public boolean hasSwitchAccount() {
        // No channel account switching or logout is offered. switchAccount and logout are
        // therefore not reached for those purposes.
        return false;
    }

    @Override
    public boolean hasExitDialog() {
        return false;
    }

    @Override
    public boolean hasChannelCenter(Activity activity) {
        // The channel center is offered, and openChannelCenter opens the CandySdk user center.
        return true;
    }

    @Override
    public boolean hasLogout() {
        return false;
    }

    /**
     * Created in onCreate and null before that. Both reporting paths check for null.
     */
    private ChannelEventReport eventReport;

    /**
     * Events whose names are not listed below pass straight to EventTrackManager. A listed name is
     * sent only when its values are present and satisfy the matching config key; otherwise the
     * method returns without sending.
     */
    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        /**
         * 自己配置的事件名转第三方统计平台认识的事件名
         */
        Log.e("PoolSDK","trackEvent: " + eventName);
        if (eventValues == null) {
            Log.e("PoolSDK","eventValue is null: " );
        } else {
            Log.e("PoolSDK","eventKey: " + eventValues.keySet());
            Log.e("PoolSDK","eventValue: " + eventValues.values());
        }
        // Sent only when af_checkpoint_id, turned into a string, equals SPECIAL_LEVEL. For
        // example, a config value of "7" sends a checkpoint of 7 or "7", and drops "8". An empty
        // config drops every call.
        if ("af_special_level".equals(eventName)) {
            String sdk_levelName = PoolSdkConfig.getConfigByKey("SPECIAL_LEVEL");
            if (null != eventValues) {
                if (eventValues.containsKey("af_checkpoint_id")) {
                    String thisLevelName = eventValues.get("af_checkpoint_id") + "";
                    if (TextUtils.isEmpty(sdk_levelName) || !sdk_levelName.equals(thisLevelName)) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }
        // Sent only when af_role_level, as a string, equals FIRST_DAY_UPDATE_TO_LEVEL1.
        if ("af_firstday_level".equals(eventName)) {
            if (null != eventValues) {
                if (eventValues.containsKey("af_role_level")) {

                    String sdk_levelName = PoolSdkConfig.getConfigByKey("FIRST_DAY_UPDATE_TO_LEVEL1");
                    String thisLevelName = eventValues.get("af_role_level") + "";
                    if (TextUtils.isEmpty(sdk_levelName) || !sdk_levelName.equals(thisLevelName)) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }
        // Sent only when af_role_level, as a string, equals UPDATE_TO_LEVEL.
        if ("af_level_achieve".equals(eventName)) {
            if (null != eventValues) {
                if (eventValues.containsKey("af_role_level")) {
                    String sdk_levelName = PoolSdkConfig.getConfigByKey("UPDATE_TO_LEVEL");
                    String thisLevelName = eventValues.get("af_role_level") + "";
                    if (TextUtils.isEmpty(sdk_levelName) || !sdk_levelName.equals(thisLevelName)) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }
        // Sent at most once per app data store, and only when the total pay reaches
        // FIRST_DAY_RECHARGE_TO_VALUE. For example, a config of "30" with a pay of "40" sets the
        // flag and sends. Any later call returns at the flag check. A pay of "20" is dropped and
        // leaves the flag unset.
        if ("af_premium_product".equals(eventName)) {
            if (null != eventValues) {

                //只发送一次
                SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_event_info", Context.MODE_PRIVATE);
                boolean notSentYet;
                // A missing key reads as true, meaning the event has not been sent yet.
                notSentYet = sharedPreferences.getBoolean("af_premium_product", true);
                if (!notSentYet) {
                    return;
                }

                // The value must be a String, or the cast throws ClassCastException. Both values
                // must parse as floats, or Float.parseFloat throws.
                String payValue = (String) eventValues.get("af_total_pay_value");
                String minValue = PoolSdkConfig.getConfigByKey("FIRST_DAY_RECHARGE_TO_VALUE");
                if (TextUtils.isEmpty(minValue) || TextUtils.isEmpty(payValue)) {
                    return;
                }
                float minAmount = Float.parseFloat(minValue);
                float realValue = Float.parseFloat(payValue);
                if (minAmount <= realValue) {
                    // The flag is stored with a synchronous commit before the upload below, so it
                    // is set even if the upload itself fails.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("af_premium_product", false);
                    editor.commit();
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // Same once-only rule as af_premium_product, but against the BIG_RECHARGE threshold and
        // with its own flag key in the same preferences file.
        if ("af_greatvalue".equals(eventName)) {
            if (null != eventValues) {

                //只发送一次
                SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_event_info", Context.MODE_PRIVATE);
                boolean notSentYet;
                notSentYet = sharedPreferences.getBoolean("af_greatvalue", true);
                if (!notSentYet) {
                    return;
                }

                String payValue = (String) eventValues.get("af_total_pay_value");
                String minValue = PoolSdkConfig.getConfigByKey("BIG_RECHARGE");
                if (TextUtils.isEmpty(payValue) || TextUtils.isEmpty(minValue)) {
                    return;
                }
                float minAmount = Float.parseFloat(minValue);
                float realValue = Float.parseFloat(payValue);
                if (minAmount <= realValue) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("af_greatvalue", false);
                    editor.commit();
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // RETAINED_DAYS is a comma list compared verbatim, with no trimming. For example, with
        // "2,7", day "2" is sent as af_d2_retention and day "3" is dropped. A listed day other
        // than 2, 3 or 7 keeps the name af_retention.
        if ("af_retention".equals(eventName)) {
            if (null != eventValues) {
                if (eventValues.containsKey("af_retained_day")) {
                    String retainedDays = PoolSdkConfig.getConfigByKey("RETAINED_DAYS");
                    String day = (String) eventValues.get("af_retained_day");
                    if (TextUtils.isEmpty(retainedDays) || TextUtils.isEmpty(day)) {
                        return;
                    }
                    List<String> retainedDaysArrays = Arrays.asList(retainedDays.split(","));
                    if (!retainedDaysArrays.contains(day)) {
                        return;
                    }
                    if (day.equals("2")) {
                        eventName = "af_d2_retention";
                    }
                    if (day.equals("3")) {
                        eventName = "af_d3_retention";
                    }
                    if (day.equals("7")) {
                        eventName = "af_d7_retention";
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }
        Log.e("PoolSDK","go-trackEvent: "+eventName );
        /**
         * 事件上传
         */
        EventTrackManager.trackEvent(context, eventName, eventValues);
    }


    /**
     * Reports how many milliseconds have passed since beginTime for a step. It does nothing before
     * onCreate has created the reporter.
     */
    private void eventReportPublic(String stepName, String result, long beginTime) {
        if (eventReport == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - beginTime;
        eventReport.reportChannelSdkEvent(stepName, result, time);
    }


    /**
     * 渠道中心
     */
    @Override
    public void openChannelCenter(Activity activity) {
        // Reached because hasChannelCenter returns true.
        CandySdk.getInstance().openUserCenter(activity);

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void showExitDialog(Activity activity) {

    }


    /**
     * Asks the player to confirm. The confirm button reports 1 and the cancel button reports -1 to
     * exitDialogListener.
     */
    private void exitDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("确定要退出游戏吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        builder.show();
    }

    /**
     * 弹出事件选择框，上报所选的统计事件
     */

    @Override
    public void switchAccount(final Activity activity) {
        // Switches no account. It shows a list of analytics events with sample values, and each
        // pick runs trackEvent, so the same filters apply. The map is created once per dialog, so
        // values put by earlier picks stay in it for later picks.
        final Map<String, Object> eventMap = new HashMap<>();

        // -1 preselects nothing. The single-choice list does not dismiss itself on click, so
        // several events can be sent from one dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setSingleChoiceItems(new String[]{"初始资源loading完毕",
                        "成功注册账号",
                        "成功进入游戏",
                        "开始新手流程，或开场动画结束",
                        "完成新手流程",
                        "通关第xx章",
                        "申请加入或创建联盟",
                        "创角首日升级到xx级",
                        "次日留存",
                        "三日留存",
                        "七日留存",
                        "升级到xx级",
                        "点击任意计费点",
                        "首次充值",
                        "任意充值购买成功",
                        "创角首日充值xx元",
                        "成功购买基金",
                        "成功购买月卡",
                        "累计充值xx元"}, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                /*初始资源加载完毕*/
                                trackEvent(activity, "af_loading_completed", eventMap);
                                break;
                            case 1:
                                /*完成账号注册*/
                                eventMap.put("af_registration_method", "qq");
                                trackEvent(activity, "af_registration", eventMap);
                                break;
                            case 2:
                                /*成功进入游戏*/
                                trackEvent(activity, "af_lead", eventMap);
                                break;
                            case 3:
                                /*开始新手流程，或开场动画结束*/
                                eventMap.put("af_revenue", "0");
                                eventMap.put("af_currency", "CNY");
                                trackEvent(activity, "af_start_trial", eventMap);
                                break;
                            case 4:
                                /*完成新手流程*/
                                eventMap.put("af_success", "success");
                                eventMap.put("af_content_id", "1");
                                eventMap.put("af_content", "aa");
                                trackEvent(activity, "af_complete_trial", eventMap);
                                break;
                            case 5:
                                /*通关第xx章*/
                                eventMap.put("af_checkpoint_id", "7");
                                eventMap.put("af_checkpoint_name", "aa");
                                trackEvent(activity, "af_special_level", eventMap);
                                break;
                            case 6:
                                /*申请加入或创建联盟*/
                                eventMap.put("group_id", "1");
                                trackEvent(activity, "af_join_guild", eventMap);
                                break;
                            case 7:
                                /*创角首日达到指定角色等级*/
                                eventMap.put("af_role_level", "3");
                                trackEvent(activity, "af_firstday_level", eventMap);
                                break;
                            case 8:
                                /*次日留存*/
                                eventMap.put("af_retained_day", "2");
                                trackEvent(activity, "af_retention", eventMap);
                                break;
                            case 9:
                                /*三日留存*/
                                eventMap.put("af_retained_day", "3");
                                trackEvent(activity, "af_retention", eventMap);
                                break;
                            case 10:
                                /*七日留存*/
                                eventMap.put("af_retained_day", "7");
                                trackEvent(activity, "af_retention", eventMap);
                                break;
                            case 11:
                                /*升级到xx级*/
                                eventMap.put("af_role_level", "6");
                                trackEvent(activity, "af_level_achieve", eventMap);
                                break;
                            case 12:
                                /*点击任意计费点*/
                                eventMap.put("af_content_id", "6");
                                trackEvent(activity, "af_initiate_checkout", eventMap);
                                break;
                            case 13:
                                /*首次充值*/
                                eventMap.put("af_content_id", "7");
                                trackEvent(activity, "af_fisrt_purchase", eventMap);
                                break;
                            case 14:
                                /*任意充值购买成功*/
                                eventMap.put("af_revenue", "7");
                                eventMap.put("af_content_id", "7");
                                eventMap.put("af_content_id", "7");
                                eventMap.put("af_currency", "CNY");
                                eventMap.put("af_quantity", "1");
                                trackEvent(activity, "af_purchase", eventMap);
                                break;
                            case 15:
                                /*创角首日充值xx元*/
                                eventMap.put("af_total_pay_value", "40");
                                trackEvent(activity, "af_premium_product", eventMap);
                                break;
                            case 16:
                                /*成功购买基金*/
                                trackEvent(activity, "af_funds", eventMap);
                                break;
                            case 17:
                                /*成功购买月卡*/
                                trackEvent(activity, "af_monthcard", eventMap);
                                break;
                            case 18:
                                /*累计充值xx元*/
                                eventMap.put("af_total_pay_value", "300");
                                trackEvent(activity, "af_greatvalue", eventMap);
                                break;
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        PoolSdkLog.logInfo("requestcode=" + requestcode);
        PoolSdkLog.logInfo("resultCode=" + resultCode);

        // Results are forwarded so that CandySdk can finish flows it started from an activity.
        CandySdk.getInstance().onActivityResult(requestcode, resultCode, data);
    }

    public boolean hasFacebookLinkShare() {
        // Both share capabilities are reported as supported; showShareView acts only for the
        // capture share.
        return true;
    }

    public boolean hasFacebookCaptureShare() {
        return true;
    }

    public String showShareView(Map<Object, Object> paramMap) {
        // Only the presence of the facebook_capture key matters, and its value is ignored. The
        // share uses mContext and the literal "2", and the method returns an empty string either
        // way.
        if (paramMap.containsKey("facebook_capture")) {//facebook抓图分享

            CandySdk.getInstance().facebookShare(mContext, "2");
            return "";
        }
        return "";
    }


    /**
     * A cache of key=value pairs read from asset files. It is keyed only by name, so entries from
     * different files share one map.
     */
    private HashMap<String, String> SDK_CONFIG_MAP;
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private String distinctId;

    /**
     * 获取配置项
     *
     * @param context
     * @param name
     * @param fileName
     * @return
     */
    public String getConfigValueByName(Context context, String name, String fileName) {
        // The map is created on first use. A miss rereads the whole file and merges it in, so a
        // name that is absent from the file triggers a reread on every call and returns null.
        if (SDK_CONFIG_MAP == null) {
            SDK_CONFIG_MAP = new HashMap();
        }
        if (!SDK_CONFIG_MAP.containsKey(name)) {
            getConfigContent(context, fileName);
        }
        return SDK_CONFIG_MAP.get(name);
    }


    /**
     * 读取SDK配置
     *
     * @param context
     * @param fileName
     */
    private void getConfigContent(Context context, String fileName) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // A missing asset throws IOException. That is logged, and the map is left as it was.
            inputStream = context.getAssets().open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Only lines that split into exactly two parts are kept. "a=b=c" and lines without
                // "=" are ignored, and so is "key=", because split drops the trailing empty part.
                // Keys and values are not trimmed, and a later duplicate key overwrites an earlier
                // one.
                String[] keyValue = line.split("=");
                if (keyValue.length == 2) {
                    SDK_CONFIG_MAP.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("candysdk", "getConfigContent Error:" + e.getMessage());
        } finally {
            // Both streams are closed in finally, each in its own try, so a failure to close one
            // still lets the other close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void eventReport(String stepName, String result, long duration) {
        // Unlike eventReportPublic, the caller supplies the duration, and it is passed on as
        // given.
        if (eventReport != null) {
            eventReport.reportChannelSdkEvent(stepName, result, duration);
        }
    }

    public String getGameAreaUrl(Map<Object, Object> paramMap) {
        PoolSdkLog.logInfo("getGameAreaUrl");
        // The parameter map is ignored; the URL comes straight from CandySdk.
        return CandySdk.getInstance().getGameAreaUrl();
    }

    /**
     * 渠道回调的返回码
     * <p>
     * 100:初始化失败
     * <p>
     * 101:登录失败
     * <p>
     * 200:初始化成功
     * <p>
     * 201:登录成功
     * <p>
     * 203:拉取商品列表结果
     * <p>
     * 204:登出成功
     * <p>
     * 401:区域信息
     */
    @Override
    public void callback(int code, Object object) {
        // Every branch that reaches the game posts through mContext to the UI thread. The codes
        // passed to the game differ from CandySdk's: init becomes 11 or -11, products become 1000
        // and area data becomes 1301.
        PoolSdkLog.logInfo("游戏收到回调: code:" + code + "result:" + object);

        switch (code) {
            case CandySdkCallBack.INIT_SUCCESS:
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // The Handler is created inside the UI-thread runnable, so it binds to the
                        // main looper. The init-success notice reaches the game 250 ms after that.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.poolSdkCallBack(11, "初始化成功");
                            }
                        }, 250);
                    }
                });


                break;
            case CandySdkCallBack.INIT_FAIL:
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBackListener.poolSdkCallBack(-11, "初始化失败");
                    }
                });

                break;
            case CandySdkCallBack.LOGIN_SUCCESS:

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A login-success object must be a CandyUserInfo, or the cast throws
                        // ClassCastException on the UI thread.
                        CandyUserInfo userInfo = (CandyUserInfo) object;

                        // 渠道登录回调，在此处进行登录验证
                        loginCheck(userInfo);
                    }
                });
                break;

            case CandySdkCallBack.LOGIN_FAIL:
                PoolSdkLog.logInfo("login_fail");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A CandySdk login failure is not passed to the game; the login screen is
                        // simply shown again.
                        CandySdk.getInstance().login(mContext);
                    }
                });


                break;
            case CandySdkCallBack.SWITCH_ACCOUNT_SUCCESS:
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A CandySdk account switch is reported to the game as a logout.
                        logoutListener.onLogoutSuccess();

                    }
                });
                break;

            case CandySdkCallBack.QUERY_WITH_PRODUCTS_SUCCESS:
                //拉取商品列表的回调，仅在游戏调用了queryWithProducts时转发给游戏
                if (isGameQueryWithProducts) {
                    PoolSdkLog.logError("queryWithProducts--上传的数据为" + object.toString());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBackListener.poolSdkCallBack(1000, object.toString());
                        }
                    });
                    // Cleared after one forwarded result, so each queryWithProducts call delivers
                    // at most one list.
                    isGameQueryWithProducts = false;
                }

                break;
            case CandySdkCallBack.AREA_DATA_CALLBACK:
                PoolSdkLog.logInfo("区域=" + object.toString());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Area data is passed on as its string form.
                        callBackListener.poolSdkCallBack(1301, object.toString());
                    }
                });
                break;

            default:
                // Unhandled codes are only logged.
                PoolSdkLog.logInfo("default");
                break;
        }
    }
}
