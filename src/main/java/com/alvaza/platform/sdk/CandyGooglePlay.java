/*
 * Wraps the Play Billing client for one-time in-app products. It connects, looks up product
 * details, creates an order on the game server, launches the purchase sheet, and has the server
 * verify each purchase before consuming it. payClick is the main path: it first redelivers any
 * unconsumed purchases, then payCreateOrder posts the order, startGooglePay makes sure the client
 * is connected, googlePayHandler loads SkuDetails when none are cached, and launchBillingFlow
 * opens the purchase. Results return through onPurchasesUpdated to confirmOrderWithServer, which
 * consumes a purchase once the server answers "success". The client, cached SkuDetails, product
 * list and last PayInfo are shared instance state, so init must run first.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alvaza.platform.sdk.bean.CandyPayInfo;
import com.alvaza.platform.sdk.inner.CandyUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * googlePlay支付封装
 */
public class CandyGooglePlay implements PurchasesUpdatedListener {
    /**
     * Used as the log tag by payCreateOrder.
     */
    private final String TAG = "CandyGooglePlay";
    /**
     * Created in init; null until then, which the null checks in queryPurchases, payClick and
     * consumeAsync guard against.
     */
    private BillingClient mBillingClient;
    /**
     * SkuDetails cache filled by querySkuDetailsAsync or googlePayHandler. Once it is non-empty,
     * googlePayHandler skips the lookup and launchBillingFlow searches only this list; no method
     * here resets it.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Product ids of the last lookup, set by querySkuDetailsAsync or from payInfo.getProductIds in
     * googlePayHandler.
     */
    private List<String> mGameQueryProductList;
    /**
     * Order-creation endpoint set in init and posted to by payCreateOrder.
     */
    private String mCreateOrderUrl;
    /**
     * PayInfo of the last launched purchase flow; onPurchasesUpdated takes the query id from it
     * and reports failure while it is still null.
     */
    private CandyPayInfo mPayInfo;
    /**
     * Set by the setup and disconnect callbacks; startGooglePay reconnects when this is false.
     */
    private boolean isConnected = false;

    /**
     * Opens the connection asynchronously; isConnected changes only when one of the two callbacks
     * below fires.
     */
    private void startConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup marks the client connected; any other code leaves it false, so
                // startGooglePay will try again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    isConnected = true;
                } else {
                    isConnected = false;
                }
                // Written through the error log for every setup outcome, with the response code
                // first.
                CandyUtils.getInstance().candyLogError(billingResult.getResponseCode() + "onBillingSetupFinished" + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                CandyUtils.getInstance().candyLogError("onBillingServiceDisconnected");
                // After a disconnect the next startGooglePay reconnects before paying.
                isConnected = false;
            }
        });
    }

    /**
     * Must run before the other methods. queryPurchases and payClick check for a null client;
     * startGooglePay and querySkuDetailsAsync do not.
     */
    void init(Activity activity, String createOrderUrl) {
        this.mCreateOrderUrl = createOrderUrl;
        // setListener(this) routes every purchase result to onPurchasesUpdated in this class.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Setup finishes later, so a payClick made right after init can still find the client not
        // ready and stop there.
        startConnection();
    }

    /**
     * Timestamp of the last accepted queryPurchases. It starts at 0, so the first call always
     * passes. It is kept apart from lastPayClickMillis so the two entry points throttle independently.
     */
    private long lastQueryPurchasesMillis;

    /**
     * 凭证丢失时获取补单信息
     * 查询可重复消费物品进行补单
     */
    void queryPurchases(Context activity, CandyPayInfo payInfo) {
        //防止连点
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a call at 0 ms is accepted, one at 4000 ms is dropped (4000 < 10000), one at
        // 10000 ms is accepted. Dropped calls leave the timestamp alone, so the window counts from
        // the last accepted call.
        if (currentTimeMillis - lastQueryPurchasesMillis < 10 * 1000) {//10秒
            return;
        }
        lastQueryPurchasesMillis = currentTimeMillis;

        // Without a ready client nothing is queried and only a log line is written.
        if (mBillingClient != null && mBillingClient.isReady()) {
            // Reads the in-app purchases the client already holds. A purchase stays listed until
            // it is consumed, which is how undelivered orders are found again.
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchasesList = result.getPurchasesList();
                // A single dialog covers every purchase found; the role and server text comes from
                // the given payInfo.
                if (purchasesList != null && purchasesList.size() > 0) {
                    //弹框确认 是否重新消单
                    showConfirmOrderPrompt(activity, purchasesList, payInfo.getRoleName(), payInfo.getServerName());
                } else {
                    CandyUtils.getInstance().candyLogError("queryPurchases purchasesList is empty");
                }
            } else {
                CandyUtils.getInstance().candyLogError("queryPurchases fail" + result.getResponseCode());
            }
        } else {
            CandyUtils.getInstance().candyLogError("BillingClient server not ready");
        }
    }

    /**
     * 凭证补单确认弹框
     */
    private void showConfirmOrderPrompt(Context activity, final List<Purchase> purchaseList, String roleName, String serverName) {
        //弹窗确认订单
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each cast requires the Context to be an Activity, because getTipFromSp takes one; the
        // prompt texts are read by key from its stored tips.
        builder.setTitle(CandyUtils.getInstance().getTipFromSp(((Activity) activity), "candy_confirm_title"));
        // The two %s are filled by roleName and serverName, in that order.
        builder.setMessage(String.format(CandyUtils.getInstance().getTipFromSp(((Activity) activity), "candy_confirm_msg_role")
                + ":%s , " +
                CandyUtils.getInstance().getTipFromSp(((Activity) activity), "candy_confirm_msg_server") + ":%s", roleName, serverName));

        // Only a positive button is set, so closing the dialog any other way delivers nothing and
        // the purchases stay unconsumed.
        builder.setPositiveButton(CandyUtils.getInstance().getTipFromSp(((Activity) activity), "candy_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < purchaseList.size(); i++) {
                    // An empty query id and no callback are passed, because these purchases are
                    // not tied to an order created in this session.
                    confirmOrderWithServer(purchaseList.get(i), "", null);
                }
            }
        });
        // The builder is shown at once, so this must run on a thread that can show dialogs.
        builder.show();
    }

    /**
     * 与服务端确认订单， 验证订单信息
     */
    private synchronized void confirmOrderWithServer(final Purchase itemPurchase, String queryId, final CandySdkCallBack confirmCallBack) {
        // Synchronized on this instance, so the request-building part of concurrent confirmations
        // runs one at a time; the network reply is handled later in its own callback.
        CandyUtils.getInstance().candyLog("itemPurchase" + itemPurchase.toString());
        CandyUtils.getInstance().candyLog("getOrderId:" + itemPurchase.getOrderId());
        CandyUtils.getInstance().candyLog("getDeveloperPayload:" + itemPurchase.getDeveloperPayload());
        CandyUtils.getInstance().candyLog("getOriginalJson:" + itemPurchase.getOriginalJson());
        CandyUtils.getInstance().candyLog("getSignature:" + itemPurchase.getSignature());

        // Request body for the verification server: the signed purchase JSON and its signature,
        // plus ids that link the purchase to an account and an order.
        JSONObject jsonObject = new JSONObject();

        try {
            String sku = itemPurchase.getSku();

            AccountIdentifiers accountIdentifiers = itemPurchase.getAccountIdentifiers();
            // These identifiers are the values launchBillingFlow attached: the account id is
            // "open_id|role id|server id" and the profile id is the query id. When they are
            // absent, user_info and unique_id are left out of the body.
            if (accountIdentifiers != null) {
                jsonObject.put("user_info", accountIdentifiers.getObfuscatedAccountId());
                jsonObject.put("unique_id", accountIdentifiers.getObfuscatedProfileId());
            }

            // open_id comes from the stored shared preferences and defaults to an empty string.
            jsonObject.put("open_id", CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("open_id", ""));
            jsonObject.put("signeddata", itemPurchase.getOriginalJson());
            jsonObject.put("signature", itemPurchase.getSignature());
            // The caller decides this value: the query id of the last launched flow for a fresh
            // purchase, or an empty string on the recovery paths.
            jsonObject.put("query_id", queryId);
            jsonObject.put("product_id", sku);
            jsonObject.put("app_id", CandyData.getInstance().getCandyCommon().sdkParams.getAppId());//appId

            CandyUtils.getInstance().candyLog("与服务端确认订单信息：" + jsonObject.toString());
            // The verification URL is read from the stored preferences on each call, so it must be
            // saved there before any purchase is confirmed.
            String confirmUrl = CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("pay_check_url", "");
            CandyUtils.getInstance().candyLog("confirmUrl=" + confirmUrl);

            // Start time passed to eventReport so the report covers the whole round trip.
            long startT = System.currentTimeMillis();

            CandyNetworkUtils.httpPostRequestAsync(confirmUrl, jsonObject.toString(), new CandyNetworkUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    CandyUtils.getInstance().candyLog("与服务端确认订单信息结果：" + response);
                    // Only a reply equal to "success", ignoring case, leads to consumption. Any
                    // other reply does nothing, so the purchase stays owned and the next payClick
                    // or queryPurchases finds it again.
                    if ("success".equalsIgnoreCase(response)) {
                        //消耗
                        consumeAsync(itemPurchase, confirmCallBack);
                        // PAY_SUCCESS goes to the game as soon as consumption is started, without
                        // waiting for the consume response.
                        CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_SUCCESS, "Pay Success");
                        CandyData.getInstance().getCandyCommon().eventReport("confirm_order_sdk", "success", startT);
                    }
                }

                @Override
                public void onError(String msg) {
                    CandyUtils.getInstance().candyLog("与服务端确认订单信息结果error：" + msg);
                    // A network error is only reported as an event; the purchase stays unconsumed.
                    CandyData.getInstance().getCandyCommon().eventReport("confirm_order_sdk", msg, startT);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure stops the request from being sent at all.
            CandyUtils.getInstance().candyLogError("confirmOrderWithServer foreach purchaseList error:" + e.getMessage());
        }
    }

    /**
     * Consumes the purchase by its token so the same in-app product can be bought again.
     */
    private void consumeAsync(Purchase purchase, final CandySdkCallBack confirmCallBack) {
        // With no client nothing is consumed and confirmCallBack is never called.
        if (mBillingClient != null) {
            // purchaseToken唯一识别用户的特定项目购买。
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                /**
                 * 消耗调用方法
                 */
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    CandyUtils.getInstance().candyLog(billingResult.getDebugMessage() + "onConsumeResponse:" + purchaseToken);
                    // confirmCallBack, when given, gets PAY_SUCCESS on every consume response. In
                    // payClick that call is what starts payCreateOrder for the new order.
                    if (confirmCallBack != null) {
                        confirmCallBack.callback(CandySdkCallBack.PAY_SUCCESS, "");
                    }
                }
            };

            //开始消耗
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Timestamp of the last accepted payClick, under the same 10-second rule as lastQueryPurchasesMillis.
     */
    private long lastPayClickMillis;

    /**
     * Entry point for a purchase: delivers undelivered purchases first, then creates the server
     * order and opens the payment.
     */
    void payClick(final Activity activity, final CandyPayInfo payInfo) {

        //防止连点
        long currentTimeMillis = System.currentTimeMillis();
        // Same 10-second window as queryPurchases, tracked separately, so one method does not
        // block the other.
        if (currentTimeMillis - lastPayClickMillis < 10 * 1000) {//10秒
            return;
        }
        lastPayClickMillis = currentTimeMillis;
        //查看是否有未发货订单
        //如果有，发货，再call创建订单的接口，再吊起支付

        //如果没有，call创建订单的接口，再吊起支付
        if (mBillingClient != null && mBillingClient.isReady()) {
            // An unconsumed purchase of the wanted product has to be consumed before that product
            // can be bought again, which is why the list is checked first.
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            boolean isHaveUnPaidOrder = false;
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchasesList = result.getPurchasesList();
                if (purchasesList != null && purchasesList.size() > 0) {
                    CandyUtils.getInstance().candyLog("queryPurchases success" + purchasesList.size());
                    //如果有未发货订单
                    for (int i = 0; i < purchasesList.size(); i++) {
                        Purchase itemPurchase = purchasesList.get(i);
                        // For the wanted product, order creation is deferred to the consume
                        // callback, so the new payment starts only after the old purchase is
                        // consumed.
                        if (payInfo.getProductId().equals(itemPurchase.getSku())) {//如果是当前要购买的商品，发货后再创建订单
                            isHaveUnPaidOrder = true;
                            confirmOrderWithServer(itemPurchase, "", new CandySdkCallBack() {
                                @Override
                                public void callback(int code, Object msg) {
                                    if (activity != null && !activity.isFinishing()) {
                                        payCreateOrder(activity, payInfo);
                                    }
                                }
                            });
                        } else {//如果不是当前要购买的商品，直接发货补单
                            // Other products are only delivered; they do not hold back the new
                            // order.
                            confirmOrderWithServer(itemPurchase, "", null);
                        }
                    }
                } else {
                    CandyUtils.getInstance().candyLogError("queryPurchases purchasesList is empty");
                }
            } else {
                CandyUtils.getInstance().candyLogError("queryPurchases fail" + result.getResponseCode());
            }

            // Example: wanted product "p1" with owned "p1" and "p2". The flag turns true, "p2" is
            // delivered, and "p1" is confirmed, consumed and then ordered from the callback, so
            // this branch is skipped. With only "p2" owned, the order is created here straight
            // away.
            if (!isHaveUnPaidOrder && activity != null && !activity.isFinishing()) {//创建订单和支付
                payCreateOrder(activity, payInfo);
            }
        } else {
            CandyUtils.getInstance().candyLogError("BillingClient server not ready");
            // A client that is not ready also sends a create_order_sdk event, so the failed
            // attempt shows up in reports.
            CandyData.getInstance().getCandyCommon().eventReport("create_order_sdk", "BillingClient server not ready", System.currentTimeMillis());
        }
    }

    /**
     * 创建订单
     */
    private void payCreateOrder(final Activity activity, final CandyPayInfo payInfo) {
        //创建订单
        final StringBuilder builder = new StringBuilder();
        // Form parameters for the order-creation request. The callback key carries the game's
        // query id from payInfo.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callback", payInfo.getQueryId());//查询标识
        params.put("open_id", CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("open_id", ""));
        params.put("login_key", CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("login_key", ""));

        params.put("serverid", payInfo.getServerId());
        params.put("productid", payInfo.getProductId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_id", payInfo.getRoleId());
        params.put("pay_channel_id", CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("pay_channel_id", ""));
        // Example: amount "5" with exchange 10 gives 50.0, sent as 50. The int cast truncates, so
        // "2.5" with exchange 3 gives 7.5 and is sent as 7. An amount that is not numeric throws
        // NumberFormatException here.
        double roleAmount = Double.parseDouble(payInfo.getAmount()) * payInfo.getExChange();
        params.put("game_amount", (int) roleAmount);
        params.put("money", payInfo.getAmount());
        params.put("app_id", CandyData.getInstance().getCandyCommon().sdkParams.getAppId());//appId
        String gameAreaKey = CandyData.getInstance().getCandyCommon().getGameAreaKey(activity);
        params.put("gameAreaKey", gameAreaKey);//gameAreaKey
        params.put("encode", 0);
        // HashMap iteration order is unspecified, so the order of pairs in the body can change;
        // every pair ends with "&".
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.append(key).append("=").append(params.get(key)).append("&");
        }
        String body = builder.toString();
        if (body.length() == 0) {
            return;
        }
        CandyUtils.getInstance().candyLog(TAG, mCreateOrderUrl);

        final long startT = System.currentTimeMillis();
        // substring drops the trailing "&". Values are appended as they are, without URL encoding,
        // and the body sends encode as 0.
        CandyNetworkUtils.httpPostRequestAsync(mCreateOrderUrl, body.substring(0, body.length() - 1), new CandyNetworkUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CandyUtils.getInstance().candyLog(TAG, "create order success=" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Only code 0 goes on to payment. Any other code ends the flow silently. A
                    // missing field throws JSONException and is only logged.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {//成功
                        CandyData.getInstance().getCandyCommon().eventReport("create_order_sdk", "success", startT);
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        JSONObject payParam = msg.getJSONObject("pay_param");
                        // The server's query_id replaces the one in payInfo, so launchBillingFlow
                        // attaches it to the purchase and onPurchasesUpdated sends it back for
                        // verification.
                        String query_id = payParam.getString("query_id");
                        payInfo.setQueryId(query_id);
                        startGooglePay(activity, payInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CandyUtils.getInstance().candyLog("解析异常 create order fail=" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                CandyUtils.getInstance().candyLog(TAG, "创建失败 create order fail=" + error);
                CandyData.getInstance().getCandyCommon().eventReport("create_order_sdk", error, startT);
            }
        });
    }

    /**
     * 吊起谷歌支付
     */
    private void startGooglePay(final Activity activity, final CandyPayInfo payInfo) {
        // When the flag shows no connection, a fresh connection is opened and payment goes ahead
        // once setup finishes.
        if (!isConnected) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    googlePayHandler(activity, payInfo);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect during this retry reports PAY_FAIL to the game.
                    CandyUtils.getInstance().candyLogError("google service second connect fail");
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_FAIL, "google service connect fail");
                }
            });
        } else {
            googlePayHandler(activity, payInfo);
        }
    }

    /**
     * 支付处理
     */
    private void googlePayHandler(final Activity activity, final CandyPayInfo payInfo) {
        //执行支付
        if (mSkuDetailsList != null && mSkuDetailsList.size() > 0) {//已经查询了,直接执行支付
            // The cache is used whatever ids were looked up; if the wanted product is not in it,
            // launchBillingFlow logs it and returns.
            launchBillingFlow(activity, payInfo);
        } else {//没有查询，重新查询
            // Product ids in payInfo take precedence over the list kept from querySkuDetailsAsync.
            if (payInfo.getProductIds() != null) {
                mGameQueryProductList = Arrays.asList(payInfo.getProductIds());
            }
            // With no ids from either source the lookup cannot run, so QUERY_WITH_PRODUCTS_FAIL is
            // reported and payment stops.
            if (mGameQueryProductList == null || mGameQueryProductList.size() == 0) {
                CandyUtils.getInstance().candyLogError("query product list is empty");
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.QUERY_WITH_PRODUCTS_FAIL, "query product list is empty");
                return;
            }

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(mGameQueryProductList).setType(BillingClient.SkuType.INAPP);

            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        // Cached so later payments skip the lookup.
                        mSkuDetailsList = skuDetailsList;
                        launchBillingFlow(activity, payInfo);
                    } else {
                        String msg = billingResult.getDebugMessage();
                        CandyUtils.getInstance().candyLogError(msg + "");
                        CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_FAIL, "skuDetails list is empty");
                    }
                }
            });
            // Logged as soon as the lookup is started, before its answer arrives.
            CandyUtils.getInstance().candyLogError("skuDetailsList is empty,please invoke querySkuDetailsAsync method");
        }
    }

    private void launchBillingFlow(Activity activity, CandyPayInfo payInfo) {
        // The Activity is needed to show the purchase sheet, so a finishing one ends the attempt
        // without any callback.
        if (activity == null || activity.isFinishing()) {
            CandyUtils.getInstance().candyLog("depend activity is finish");
            return;
        }
        //匹配是否有此商品
        SkuDetails skuDetails = null;
        // Linear search by product id; the first match wins.
        for (SkuDetails candidate : mSkuDetailsList) {
            if (candidate.getSku().equals(payInfo.getProductId())) {
                skuDetails = candidate;
                break;
            }
        }
        if (skuDetails == null) {
            CandyUtils.getInstance().candyLogError("not found productId:" + payInfo.getProductId());
            return;
        }

        CandyUtils.getInstance().candyLog("queryId:" + payInfo.getQueryId());
        // Set only when a flow actually launches, so onPurchasesUpdated verifies against this
        // order's query id.
        mPayInfo = payInfo;

        // 关联信息: open_id|角色id|服务器id; 查询信息: 创建订单时后台返回的query_id
        String open_id = CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("open_id", "");
        // Example: open_id "u1", role "r9", server "s2" give "u1|r9|s2". confirmOrderWithServer
        // sends it back as user_info, and the query id as unique_id.
        String obfuscatedAccountId = open_id + "|" + payInfo.getRoleId() + "|" + payInfo.getServerId();
        String obfuscatedProfileId = payInfo.getQueryId();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(obfuscatedAccountId)//关联信息
                .setObfuscatedProfileId(obfuscatedProfileId)//查询信息
                .build();
        // This result covers only opening the sheet; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, flowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            CandyUtils.getInstance().candyLog("billingResult:" + billingResult.getDebugMessage());
        } else {
            CandyUtils.getInstance().candyLogError("google pay error code:" + billingResult.getResponseCode() + "msg:" + billingResult.getDebugMessage());
        }
    }

    /**
     * 支付有关结果回调
     */
    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchaseList) {
        CandyUtils.getInstance().candyLog("收到google支付的通知");
        // A purchase list is needed along with OK; a null list falls through to the generic error
        // branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            // With no mPayInfo there is no order to match, so the update is reported as PAY_FAIL.
            if (purchaseList.size() > 0 && mPayInfo != null) {
                //调用自己的服务器验证是否支付成功
                for (int i = 0; i < purchaseList.size(); i++) {
                    // Every purchase in the update is verified under the query id of the last
                    // launched flow.
                    confirmOrderWithServer(purchaseList.get(i), mPayInfo.getQueryId(), null);
                }
            } else {
                CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_FAIL, "onPurchasesUpdated purchaseList is empty");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is reported separately from failures so the game can tell them apart.
            CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_CANCEL, "user canceled");
        } else {
            // Handle any other error codes.
            CandyUtils.getInstance().candyLogError("google pay error code:" + billingResult.getResponseCode() + "msg:" + billingResult.getDebugMessage());
            // Every other response code is reported as PAY_FAIL with the library's debug message.
            CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.PAY_FAIL, "onPurchasesUpdated msg:" + billingResult.getDebugMessage());
        }
    }

    /**
     * 查询对应商品
     *
     * @param skuList 商品id
     */
    void querySkuDetailsAsync(List<String> skuList) {
        // An empty or null list is rejected before any request; nothing is reported to the game.
        if (skuList == null || skuList.size() == 0) {
            CandyUtils.getInstance().candyLogError("querySkuDetailsAsync skuList is empty");
            return;
        }
        CandyUtils.getInstance().candyLog("querySkuDetailsAsync" + skuList);
        // Stored so a later googlePayHandler can query the same ids when the cache is empty.
        mGameQueryProductList = skuList;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                CandyUtils.getInstance().candyLog(billingResult.getResponseCode() + "billingResult:" + billingResult);
                CandyUtils.getInstance().candyLog("sduDetailsList:" + list);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    // Replaces the cache, so a later payment uses these details without another
                    // lookup.
                    mSkuDetailsList = list;
                    String skuJsonStr = getSkuDetailsJsonStr(mSkuDetailsList);
                    // The game receives the details as one JSON string built by
                    // getSkuDetailsJsonStr.
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.QUERY_WITH_PRODUCTS_SUCCESS, skuJsonStr);
                } else {
                    String msg = billingResult.getDebugMessage();
                    CandyUtils.getInstance().candyLogError(msg + "");
                    CandyData.getInstance().getCandyCommon().sdkCallBack(CandySdkCallBack.QUERY_WITH_PRODUCTS_FAIL, msg + "");
                }
            }
        };

        // Assumes init has run; the listener may fire after this method returns.
        mBillingClient.querySkuDetailsAsync(params.build(), responseListener);
    }

    private String getSkuDetailsJsonStr(List<SkuDetails> skuDetailsList) {
        // Builds one object keyed by product id; a repeated id overwrites the earlier entry.
        JSONObject parent = new JSONObject();
        // The index runs from 1, and element index - 1 is read, so every list entry is visited
        // once.
        for (int index = 1; index <= skuDetailsList.toArray().length; index++) {
            SkuDetails skuDetails = (SkuDetails) skuDetailsList.toArray()[index - 1];
            CandyUtils.getInstance().candyLog("queryWithProducts--skudetails--" + skuDetails);
            if (skuDetails != null) {
                JSONObject skuJson = new JSONObject();
                try {
                    String price = skuDetails.getPrice();
                    long microsPrice = skuDetails.getPriceAmountMicros();
                    String currencyCode = skuDetails.getPriceCurrencyCode();
                    String sku = skuDetails.getSku();
                    String title = skuDetails.getTitle();
                    // displayPrice holds the original price text and price the current one.
                    // priceAmountMicros is the price times 1,000,000, for example 4.99 becomes
                    // 4990000.
                    skuJson.put("displayPrice", skuDetails.getOriginalPrice());
                    skuJson.put("price", price);
                    skuJson.put("priceAmountMicros", microsPrice);
                    skuJson.put("priceCurrencyCode", currencyCode);
                    skuJson.put("sku", sku);
                    skuJson.put("title", title);

                    parent.put(sku, skuJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CandyUtils.getInstance().candyLog("queryWithProducts解析数据失败");
                }
            }
        }
        CandyUtils.getInstance().candyLog("the final skuString is" + parent.toString());
        // An empty list returns "{}".
        return parent.toString();
    }
}
