/*
 * Holds the parameter key strings that callers put into an event's value map, plus two lookup
 * tables from those keys to each service's parameter name. The keys mostly follow AppsFlyer-style
 * names, so the AppsFlyer table maps most keys to themselves, while the Firebase table renames
 * them. EventTrackManager's Firebase sender uses the Firebase table to rename whitelisted keys and
 * drops any whitelisted key that has no entry in it.
 */
package com.alvaza.platform.sdk.track;

import java.util.HashMap;
import java.util.Map;

public final class EventTrackParamName {

    private EventTrackParamName() {}

    /**
     * Maps a caller key to its AppsFlyer parameter name; every entry maps a key to itself except
     * the one for POOL_ORDER_ID.
     */
    public static final Map<String, String> mAppsFlyEventParamsNameMap = new HashMap<String, String>();
    /**
     * Maps a caller key to its Firebase parameter name; a key without an entry never reaches
     * Firebase for a mapped event type.
     */
    public static final Map<String, String> mFirebaseEventParamsNameMap = new HashMap<String, String>();

    /**
     * 注册
     */
    public static final String POOL_REGISTRATION_METHOD = "af_registration_method";

    /**
     * 新手教程完成
     */
    public static final String POOL_TUTORIAL_CONTENT_ID = "af_tutorial_id";
    public static final String POOL_TUTORIAL_SUCCESS = "af_success";
    public static final String POOL_CHARACTER = "character";
    public static final String POOL_TUTORIAL_CONTENT = "af_content";

    /**
     * 角色升级
     */
    public static final String POOL_ROLE_LEVEL = "af_role_level";

    /**
     * 成就达成
     */
    public static final String POOL_ACHIEVEMENT_ID = "achievement_id";
    public static final String POOL_SCORE = "af_score";

    /**
     * 	填写支付信息
     */
    public static final String POOL_PAYMENT_INFO_AVAILABLE = "af_payment_info_available";

    /**
     * 创建订单
     */
    public static final String POOL_PRICE = "af_revenue";
    /**
     * Same string as POOL_TUTORIAL_CONTENT, so both constants name one key, and the Firebase table
     * sends it as level_name.
     */
    public static final String POOL_PURCHASE_CONTENT = "af_content";
    public static final String POOL_PURCHASE_CONTENT_TYPE = "af_content_type";
    public static final String POOL_PURCHASE_CONTENT_ID = "af_content_id";
    public static final String POOL_CURRENCY = "af_currency";
    public static final String POOL_PURCHASE_QUANTITY = "af_quantity";
    public static final String POOL_CHECKOUT_PAYMENT_COUPON = "coupon";
    public static final String POOL_CHECKOUT_PAYMENT_ITEMS = "items";
    /**
     * Same string as POOL_PURCHASE_CONTENT_ID, so a value map can hold only one value for the two,
     * and both name the same table entry.
     */
    public static final String POOL_ORDER_ID = "af_content_id";

    /**
     * 次留存
     */
    public static final String POOL_RETAINED_DAY = "af_retained_day";

    /**
     * 关卡通关
     */
    public static final String POOL_CHECKPOINT_ID = "af_checkpoint_id";
    public static final String POOL_CHECKPOINT_NAME = "af_checkpoint_name";

    /**
     * 支付成功
     */
    public static final String POOL_TOTAL_PAY_VALUE = "af_total_pay_value";
    public static final String POOL_GROUP_ID = "group_id";

    static {

        // Filled once when the class is first loaded; a put on a key that is already present
        // replaces its value.
        mAppsFlyEventParamsNameMap.put(POOL_REGISTRATION_METHOD, POOL_REGISTRATION_METHOD);

        mAppsFlyEventParamsNameMap.put(POOL_TUTORIAL_SUCCESS, POOL_TUTORIAL_SUCCESS);
        mAppsFlyEventParamsNameMap.put(POOL_TUTORIAL_CONTENT_ID, POOL_TUTORIAL_CONTENT_ID);
        mAppsFlyEventParamsNameMap.put(POOL_TUTORIAL_CONTENT, POOL_TUTORIAL_CONTENT);

        mAppsFlyEventParamsNameMap.put(POOL_ROLE_LEVEL, POOL_ROLE_LEVEL);
        mAppsFlyEventParamsNameMap.put(POOL_SCORE, POOL_SCORE);

        mAppsFlyEventParamsNameMap.put(POOL_PRICE, POOL_PRICE);
        mAppsFlyEventParamsNameMap.put(POOL_PURCHASE_CONTENT_TYPE, POOL_PURCHASE_CONTENT_TYPE);
        mAppsFlyEventParamsNameMap.put(POOL_PURCHASE_CONTENT_ID, POOL_PURCHASE_CONTENT_ID);
        mAppsFlyEventParamsNameMap.put(POOL_PURCHASE_CONTENT, POOL_PURCHASE_CONTENT);
        mAppsFlyEventParamsNameMap.put(POOL_PURCHASE_QUANTITY, POOL_PURCHASE_QUANTITY);

        mAppsFlyEventParamsNameMap.put(POOL_PAYMENT_INFO_AVAILABLE, POOL_PAYMENT_INFO_AVAILABLE);
        // Because POOL_ORDER_ID equals POOL_PURCHASE_CONTENT_ID, this put replaces the identity
        // entry made above, leaving af_content_id mapped to af_order_id.
        mAppsFlyEventParamsNameMap.put(POOL_ORDER_ID, "af_order_id");
        mAppsFlyEventParamsNameMap.put(POOL_CURRENCY, POOL_CURRENCY);



        // Firebase renames follow, for example af_role_level becomes level and af_revenue becomes
        // value.
        mFirebaseEventParamsNameMap.put(POOL_REGISTRATION_METHOD, "method");

        mFirebaseEventParamsNameMap.put(POOL_TUTORIAL_CONTENT, "level_name");
        mFirebaseEventParamsNameMap.put(POOL_TUTORIAL_SUCCESS, "success");

        mFirebaseEventParamsNameMap.put(POOL_GROUP_ID, "group_id");
        mFirebaseEventParamsNameMap.put(POOL_CHARACTER, "character");

        mFirebaseEventParamsNameMap.put(POOL_ROLE_LEVEL, "level");

        mFirebaseEventParamsNameMap.put(POOL_ACHIEVEMENT_ID, "achievement_id");

        mFirebaseEventParamsNameMap.put(POOL_CHECKOUT_PAYMENT_COUPON, "coupon");
        mFirebaseEventParamsNameMap.put(POOL_CURRENCY, "currency");
        mFirebaseEventParamsNameMap.put(POOL_CHECKOUT_PAYMENT_ITEMS, "items");
        mFirebaseEventParamsNameMap.put(POOL_PRICE, "value");

        mFirebaseEventParamsNameMap.put(POOL_PURCHASE_CONTENT_TYPE, "content_type");
        mFirebaseEventParamsNameMap.put(POOL_PURCHASE_CONTENT_ID, "item_id");
    }

}
