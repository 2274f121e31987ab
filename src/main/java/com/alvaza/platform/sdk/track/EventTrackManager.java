/*
 * Sends game analytics events to both AppsFlyer and Firebase Analytics, translating the SDK's own
 * event type strings and parameter keys into each service's names. initAppsFly sets up and starts
 * the AppsFlyer SDK with a key and a listener that only logs attribution results; trackEvent then
 * fans each event out to the two private senders in turn. Each sender checks its table in
 * EventTrackType: a listed type is renamed and only a per-type whitelist of parameters is passed
 * on, while an unlisted type is sent as is with all its parameters. Two static scratch collections
 * are shared by every call and cleared at the start of each mapped event.
 */
package com.alvaza.platform.sdk.track;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventTrackManager {

    public static final String TAG = "EventTrackManager";

    /**
     * Scratch map of the whitelisted AppsFlyer parameters, reused by every mapped AppsFlyer event
     * and cleared before each one, so it only ever holds the latest event's values.
     */
    private static final Map<String, Object> afMap = new HashMap<String, Object>();
    /**
     * Scratch list of the caller keys allowed through to Firebase for the current mapped event; it
     * is rebuilt only when eventValue is non-empty.
     */
    private static final ArrayList<String> firebaseList = new ArrayList<>();

    /**
     * Registers the AppsFlyer developer key with a conversion listener and starts tracking; it
     * needs to run before trackEvent so that logEvent has an initialised SDK. The four listener
     * callbacks only write what they receive to Logcat under TAG.
     */
    public static void initAppsFly(Application application, String appsFlyKey){
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // Turns on the AppsFlyer SDK's own debug logging for every caller, with no build check.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // init binds the key and listener and has to come before start, which begins tracking for
        // the application.
        AppsFlyerLib.getInstance().init(appsFlyKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application);
    }

    /**
     * Sends the same event to AppsFlyer first, then to Firebase; neither sender stops the other,
     * and each decides on its own whether the type is mapped or custom. eventValue may be null,
     * but every value that reaches Firebase must be a String because each one is cast.
     */
    public static void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {

        trackEventByAppsFly(context, eventType, eventValue);

        trackEventByFirebase(context, eventType, eventValue);

    }

    private static void trackEventByAppsFly(Context context, String eventType, Map<String, Object> eventValue) {
        // Mapped path: a type listed for AppsFlyer is renamed and only selected parameters are
        // copied into afMap; the else branch sends the raw type with the caller's whole map.
        if (EventTrackType.mAppsFlyEventTypeMap.containsKey(eventType)) {
            boolean isTrack = false;
            // Clearing first drops values left over from the previous mapped event, since afMap is
            // static.
            afMap.clear();
            // Each case sets isTrack and, for a few types, copies its allowed keys; a type listed
            // in mAppsFlyEventTypeMap but without a case here, such as POOL_RETAINED, falls to
            // default and nothing is sent to AppsFlyer.
            switch (eventType) {

                case EventTrackType.POOL_RES_LOADED:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_REGISTER:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_ENTER_GAME:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_TUTORIAL_COMPLETION:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_2_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_3_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_7_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_START_TRIAL:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_SPECIAL_LEVEL:
                    isTrack = true;
                    // A null eventValue still sends the event, just with an empty afMap.
                    if (eventValue != null) {
                        String poolCheckpointId = EventTrackParamName.POOL_CHECKPOINT_ID;
                        String poolCheckpointName = EventTrackParamName.POOL_CHECKPOINT_NAME;
                        if (eventValue.containsKey(poolCheckpointId)) {
                            afMap.put(poolCheckpointId, eventValue.get(poolCheckpointId));
                        }
                        if (eventValue.containsKey(poolCheckpointName)) {
                            afMap.put(poolCheckpointName, eventValue.get(poolCheckpointName));
                        }
                    }
                    break;
                case EventTrackType.POOL_ENTER_PARTY:
                    isTrack = true;
                    if (eventValue != null) {
                        String poolGroupId = EventTrackParamName.POOL_GROUP_ID;
                        if (eventValue.containsKey(poolGroupId)) {
                            afMap.put(poolGroupId, eventValue.get(poolGroupId));
                        }
                    }
                    break;
                // Both level types share one body and forward only POOL_ROLE_LEVEL.
                case EventTrackType.POOL_UPDATE_TO_LEVEL:
                case EventTrackType.POOL_FIRST_DAY_UPDATE_TO_LEVEL1:
                    isTrack = true;
                    if (eventValue != null) {
                        String poolRoleLevel = EventTrackParamName.POOL_ROLE_LEVEL;
                        if (eventValue.containsKey(poolRoleLevel)) {
                            afMap.put(poolRoleLevel, eventValue.get(poolRoleLevel));
                        }
                    }
                    break;
                case EventTrackType.POOL_CREATE_ORDER:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FIRST_RECHARGE:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_BIG_RECHARGE:
                    isTrack = true;
                    break;
                // Example: {af_revenue: "9.99", af_currency: "USD", af_quantity: "1", extra: "x"}
                // is sent as af_purchase with the first three keys; extra is dropped because only
                // the keys checked below are copied.
                case EventTrackType.POOL_PAY_SUCCESS:
                    isTrack = true;
                    if (eventValue != null) {
                        String poolPrice = EventTrackParamName.POOL_PRICE;
                        String poolPurchaseContentId = EventTrackParamName.POOL_PURCHASE_CONTENT_ID;
                        String poolCurrency = EventTrackParamName.POOL_CURRENCY;
                        String poolPurchaseQuantity = EventTrackParamName.POOL_PURCHASE_QUANTITY;
                        String poolOrderId = EventTrackParamName.POOL_ORDER_ID;
                        if (eventValue.containsKey(poolPrice)) {
                            afMap.put(poolPrice, eventValue.get(poolPrice));
                        }
                        if (eventValue.containsKey(poolPurchaseContentId)) {
                            afMap.put(poolPurchaseContentId, eventValue.get(poolPurchaseContentId));
                        }
                        if (eventValue.containsKey(poolCurrency)) {
                            afMap.put(poolCurrency, eventValue.get(poolCurrency));
                        }
                        if (eventValue.containsKey(poolPurchaseQuantity)) {
                            afMap.put(poolPurchaseQuantity, eventValue.get(poolPurchaseQuantity));
                        }
                        if (eventValue.containsKey(poolOrderId)) {
                            afMap.put(poolOrderId, eventValue.get(poolOrderId));
                        }
                    }
                    break;
                case EventTrackType.POOL_BUY_MONTH_CARD:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FIRST_DAY_RECHARGE_TO_VALUE:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FUNDS:
                    isTrack = true;
                    if (eventValue != null) {
                        String poolPurchaseContentId = EventTrackParamName.POOL_PURCHASE_CONTENT_ID;
                        if (eventValue.containsKey(poolPurchaseContentId)) {
                            afMap.put(poolPurchaseContentId, eventValue.get(poolPurchaseContentId));
                        }
                    }
                    break;
                default:
                    break;
            }

            // isTrack stays false only in the default case, so a listed type with no case produces
            // neither an AppsFlyer event nor this log line.
            if (isTrack) {
                AppsFlyerLib.getInstance().logEvent(context,
                        EventTrackType.mAppsFlyEventTypeMap.get(eventType),
                        afMap);

                CandyUtils.getInstance().candyLog(TAG, "track to appsFly=" + EventTrackType.mAppsFlyEventTypeMap.get(eventType));
            }
        } else {
            // Custom path: a type absent from the table goes to AppsFlyer under its own name, with
            // the caller's map passed as given.
            AppsFlyerLib.getInstance().logEvent(context,
                    eventType,
                    eventValue);
            CandyUtils.getInstance().candyLog(TAG, "track to appsFly Custom events = " + eventType);
        }
    }

    /**
     * Mirrors the AppsFlyer sender for Firebase, but on the mapped path it renames parameter keys
     * through EventTrackParamName.mFirebaseEventParamsNameMap and drops every key that has no
     * Firebase name.
     */
    private static void trackEventByFirebase(Context context, String eventType, Map<String, Object> eventValue) {
        // Custom path: a type absent from mFirebaseEventTypeMap is logged under its own name with
        // every entry copied as a String, and the method returns before the mapped logic.
        if (!EventTrackType.mFirebaseEventTypeMap.containsKey(eventType)) {
            final Bundle params;
            if (eventValue != null) {
                params = new Bundle();
                for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                    // Each value is cast to String, so a non-String value such as an Integer
                    // throws ClassCastException here; a null value is stored as null.
                    params.putString(entry.getKey(), (String) entry.getValue());
                }
            } else {
                // With no values, Firebase receives a null parameter Bundle.
                params = null;
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventType,
                    params);
            CandyUtils.getInstance().candyLog(TAG, "track to firebase Custom events = " + eventType);
            return;
        }

        boolean isTrack = false;
        Bundle params = null;
        // A null or empty eventValue skips the whole filter, so the mapped event is still logged
        // below with null params; a non-empty map always gets a Bundle, even if nothing ends up in
        // it.
        if (eventValue != null && eventValue.size() > 0) {
            params = new Bundle();
            firebaseList.clear();

            // Unlike the AppsFlyer switch, these cases only list which caller keys may pass; the
            // renaming happens in the loop below.
            switch (eventType) {

                case EventTrackType.POOL_RES_LOADED:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_REGISTER:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_ENTER_GAME:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_TUTORIAL_COMPLETION:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_START_TRIAL:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_2_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_3_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_RETAINED_7_DAY:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_SPECIAL_LEVEL:
                    isTrack = true;
                    // Neither checkpoint key has an entry in mFirebaseEventParamsNameMap, so the
                    // loop below skips both and level_end is sent with an empty Bundle.
                    firebaseList.add(EventTrackParamName.POOL_CHECKPOINT_ID);
                    firebaseList.add(EventTrackParamName.POOL_CHECKPOINT_NAME);
                    break;
                case EventTrackType.POOL_ENTER_PARTY:
                    isTrack = true;
                    firebaseList.add(EventTrackParamName.POOL_GROUP_ID);
                    break;
                case EventTrackType.POOL_UPDATE_TO_LEVEL:
                case EventTrackType.POOL_FIRST_DAY_UPDATE_TO_LEVEL1:
                    isTrack = true;
                    firebaseList.add(EventTrackParamName.POOL_ROLE_LEVEL);
                    break;
                case EventTrackType.POOL_CREATE_ORDER:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FIRST_RECHARGE:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_BIG_RECHARGE:
                    isTrack = true;
                    break;
                // Only price, content id and currency may pass. Example: {af_revenue: "9.99",
                // af_currency: "USD", af_quantity: "1"} becomes purchase with value=9.99 and
                // currency=USD, and quantity is dropped.
                case EventTrackType.POOL_PAY_SUCCESS:
                    isTrack = true;
                    firebaseList.add(EventTrackParamName.POOL_PRICE);
                    firebaseList.add(EventTrackParamName.POOL_PURCHASE_CONTENT_ID);
                    firebaseList.add(EventTrackParamName.POOL_CURRENCY);
                    break;
                case EventTrackType.POOL_BUY_MONTH_CARD:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FIRST_DAY_RECHARGE_TO_VALUE:
                    isTrack = true;
                    break;
                case EventTrackType.POOL_FUNDS:
                    isTrack = true;
                    firebaseList.add(EventTrackParamName.POOL_PURCHASE_CONTENT_ID);
                    break;
                default:
                    break;
            }
            // Every type in mFirebaseEventTypeMap has a case above, so this return is reached only
            // if a type is added to that map without a matching case.
            if (!isTrack) {
                return;
            }
            if (eventValue != null) {
                for (String itemKey : eventValue.keySet()) {
                    // A key passes only if it is whitelisted for this type and has a Firebase
                    // name; it is then stored under that Firebase name, again cast to String.
                    if (firebaseList.contains(itemKey) &&
                            EventTrackParamName.mFirebaseEventParamsNameMap.containsKey(itemKey) &&
                            eventValue.containsKey(itemKey)) {

                        params.putString(EventTrackParamName.mFirebaseEventParamsNameMap.get(itemKey),
                                (String) eventValue.get(itemKey));
                    }
                }
            }
        }

        // Reached by every mapped type whose eventValue is null or empty, and by every mapped type
        // whose case set isTrack.
        FirebaseAnalytics.getInstance(context).logEvent(EventTrackType.mFirebaseEventTypeMap.get(eventType),
                params);
        CandyUtils.getInstance().candyLog(TAG, "track to firebase=" + EventTrackType.mFirebaseEventTypeMap.get(eventType));
    }

}
