// Stand-in for the Pool aggregation framework: order creation on the Pool server.
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String sdkUserId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String sdkUserId, String url) {
        this.payInfo = payInfo;
        this.sdkUserId = sdkUserId;
        this.url = url;
    }

    /**
     * POSTs the order on a background thread and delivers the result on the activity's UI thread.
     */
    public void createOrder(final Activity activity, final PoolPayOrderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("sdkuserid", sdkUserId);
                params.put("amount", payInfo.getAmount());
                params.put("productname", payInfo.getProductName());
                params.put("orderid", payInfo.getOrderID());
                params.put("roleid", payInfo.getRoleID());
                params.put("rolename", payInfo.getRoleName());
                params.put("serverid", payInfo.getServerID());
                params.put("servername", payInfo.getServerName());
                params.put("custom", payInfo.getCustom());
                params.put("otherinfo", payInfo.getOtherInfo());
                params.put("gamesimplename", PoolSdkConfig.getConfigByKey("gamesimplename"));
                String errorMsg;
                try {
                    String result = OkHttpClientManager.getInstance().reportPost(url, params);
                    PoolSdkLog.logInfo("create order result: " + result);
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject data = json.getJSONObject("data");
                        final PoolPayOrderInfo orderInfo = new PoolPayOrderInfo();
                        orderInfo.setQueryId(data.optString("queryid"));
                        orderInfo.setProducts(data.optJSONObject("products") == null
                                ? data.optString("products") : data.getJSONObject("products").toString());
                        orderInfo.setCustom(data.optString("custom"));
                        orderInfo.setServerID(data.optString("serverid"));
                        orderInfo.setPostAmount(data.optString("postamount"));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCreateOrderSuccess(orderInfo);
                            }
                        });
                        return;
                    }
                    errorMsg = json.optString("msg", "create order failed");
                } catch (Exception e) {
                    PoolSdkLog.logError("create order error", e);
                    errorMsg = "create order error: " + e.getMessage();
                }
                final String msg = errorMsg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCreateOrderFailed(msg);
                    }
                });
            }
        }).start();
    }
}
