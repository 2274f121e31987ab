// Stand-in for Google Play Billing: answers unpaid; only a test's queuePurchaseForTest makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Products come from the catalogue file {@value #CATALOGUE} (relative to the working directory):
 * {sku:{amount,name,price,priceAmountMicros,priceCurrencyCode}}. Purchases live in memory, shared by
 * all clients like one Play account. Answers reach the listeners through the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final String CATALOGUE = "stubs/products.json";
    /**
     * A fixed text, not a Play-signed value as in the real library.
     */
    public static final String SIGNATURE = "stand-in-unsigned";
    private static final String TAG = "BillingStandIn";

    private static final List<String> queuedSkus = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the next launchBillingFlow for this sku succeeds with a purchase. */
    public static synchronized void queuePurchaseForTest(String sku) {
        queuedSkus.add(sku);
    }

    /** Test hook: forgets queued and unconsumed purchases. */
    public static synchronized void resetForTest() {
        queuedSkus.clear();
        ownedPurchases.clear();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK on the main looper without connecting and never calls
     * onBillingServiceDisconnected, unlike the real client, which binds to the Play Store.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "service not connected"), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        try {
            // Product details come from the local catalogue file, not from Google Play; a missing
            // or malformed file answers ERROR with a null list.
            JSONObject catalogue = new JSONObject(new String(
                    Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (String sku : params.getSkusList()) {
                JSONObject product = catalogue.optJSONObject(sku);
                if (product != null) {
                    found.add(new SkuDetails(new JSONObject()
                            .put("productId", sku)
                            .put("type", params.getSkuType())
                            .put("price", product.getString("price"))
                            .put("price_amount_micros", product.getLong("priceAmountMicros"))
                            .put("price_currency_code", product.getString("priceCurrencyCode"))
                            .put("title", product.getString("name"))
                            .toString()));
                }
            }
        } catch (Exception e) {
            result = new BillingResult(BillingResponseCode.ERROR, "catalogue " + CATALOGUE + ": " + e);
        }
        Log.i(TAG, "querySkuDetails " + params.getSkusList() + " → " + found.size() + " " + result);
        final BillingResult answer = result;
        handler.post(() -> responseListener.onSkuDetailsResponse(answer,
                answer.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    /**
     * The activity is ignored, no purchase screen appears and readiness is not checked; only a
     * queued sku buys, anything else reports USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (queuedSkus.remove(sku)) {
                purchase = newPurchase(sku, params);
                ownedPurchases.add(purchase);
            }
        }
        Log.i(TAG, "launchBillingFlow " + sku + (purchase == null ? " → unpaid" : " → " + purchase));
        final Purchase bought = purchase;
        handler.post(() -> {
            if (bought != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(bought));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored, so every owned purchase comes back; the real call lists only that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                    new ArrayList<>(ownedPurchases));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    removed = ownedPurchases.remove(purchase);
                    break;
                }
            }
        }
        Log.i(TAG, "consume " + token + " → " + removed);
        final BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase");
        handler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    private Purchase newPurchase(String sku, BillingFlowParams params) {
        try {
            return new Purchase(new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orderCount))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId())
                    .toString(), SIGNATURE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener and a skipped enablePendingPurchases, where the real builder
         * throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
