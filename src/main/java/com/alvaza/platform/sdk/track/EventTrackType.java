/*
 * Defines the event type strings callers pass to EventTrackManager.trackEvent, and two tables
 * giving the name each type is logged under in AppsFlyer and in Firebase. Whether a type is a key
 * in a table decides which path the manager takes: a listed type is renamed and its parameters
 * filtered, while an unlisted one is sent verbatim with all its parameters. Several types here,
 * such as POOL_FIRST_RECHARGE_9999, POOL_BUY_ANNUAL_CARD and POOL_VIP_LEVEL_TO_TARGET_LEVEL,
 * appear in neither table, so they reach both services under their own strings.
 */
package com.alvaza.platform.sdk.track;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public final class EventTrackType {

    private EventTrackType() {}

    /**
     * Maps a caller type to its AppsFlyer event name; a type listed here also needs a case in the
     * manager's AppsFlyer switch, or it is dropped instead of sent.
     */
    public static final Map<String, String> mAppsFlyEventTypeMap = new HashMap<String, String>();
    /**
     * Maps a caller type to its Firebase event name; any type missing here is sent to Firebase
     * under its own string through the manager's custom path.
     */
    public static final Map<String, String> mFirebaseEventTypeMap = new HashMap<String, String>();

    /**
     * 资源加载完成
     */
    public static final String POOL_RES_LOADED = "af_loading_completed";

    /**
     * 注册
     */
    public static final String POOL_REGISTER = "af_registration";

    /**
     * 进入游戏
     */
    public static final String POOL_ENTER_GAME = "af_lead";

    /**
     * 新手教程完成
     */
    public static final String POOL_TUTORIAL_COMPLETION = "af_complete_trial";

    /**
     * 2日留存
     */
    public static final String POOL_RETAINED_2_DAY = "af_d2_retention";

    /**
     * 3日留存
     */
    public static final String POOL_RETAINED_3_DAY = "af_d3_retention";

    /**
     * 7日留存
     */
    public static final String POOL_RETAINED_7_DAY = "af_d7_retention";

    /**
     * 开始试玩
     */
    public static final String POOL_START_TRIAL = "af_start_trial";

    /**
     * 新手教程关卡通关
     */
    public static final String POOL_SPECIAL_LEVEL = "af_special_level";

    /**
     * 加入公会
     */
    public static final String POOL_ENTER_PARTY = "af_join_guild";

    /**
     * 角色升到target级
     */
    public static final String POOL_UPDATE_TO_LEVEL = "af_level_achieve";

    /**
     * 第一天 角色升到target级
     */
    public static final String POOL_FIRST_DAY_UPDATE_TO_LEVEL1 = "af_firstday_level";

    /**
     * 前往商店
     */
    public static final String POOL_CREATE_ORDER = "af_initiate_checkout";

    /**
     * 首充
     */
    public static final String POOL_FIRST_RECHARGE = "af_fisrt_purchase";

    /**
     * 首充（9999）
     */
    public static final String POOL_FIRST_RECHARGE_9999 = "af_first_recharge_9999";

    /**
     * 支付成功
     */
    public static final String POOL_PAY_SUCCESS = "af_purchase";

    /**
     * 首充达到回传金额
     */
    public static final String POOL_FIRST_DAY_RECHARGE_TO_VALUE = "af_premium_product";

    /**
     * 首充基金
     */
    public static final String POOL_FIRST_PURCHASE_FUND = "af_first_purchase_fund";

    /**
     * 第一天充值额达到回传金额
     */
    public static final String POOL_FIRST_DAY_CHECKPOINT_TO_VALUE = "af_speciallevel_2";

    /**
     * 大额充值
     */
    public static final String POOL_BIG_RECHARGE = "af_greatvalue";

    /**
     * 月卡
     */
    public static final String POOL_BUY_MONTH_CARD = "af_monthcard";

    /**
     * 年度钻石卡
     */
    public static final String POOL_BUY_ANNUAL_CARD = "af_annual_card";

    /**
     * 基金检测
     */
    public static final String POOL_FUNDS = "af_funds";

    /**
     * 次留存
     */
    public static final String POOL_RETAINED = "af_retention";

    /**
     * vip等级到target等级
     */
    public static final String POOL_VIP_LEVEL_TO_TARGET_LEVEL = "af_vip_level_to_target_level";

    static {
        // Filled once at class load; some types keep their own string as the AppsFlyer name, while
        // others are renamed, for example POOL_REGISTER is sent as af_complete_registration.
        mAppsFlyEventTypeMap.put(POOL_RES_LOADED, POOL_RES_LOADED);
        mAppsFlyEventTypeMap.put(POOL_REGISTER, "af_complete_registration");
        mAppsFlyEventTypeMap.put(POOL_ENTER_GAME, "af_login");
        mAppsFlyEventTypeMap.put(POOL_TUTORIAL_COMPLETION, "af_tutorial_completion");

        mAppsFlyEventTypeMap.put(POOL_RETAINED_2_DAY, POOL_RETAINED_2_DAY);
        mAppsFlyEventTypeMap.put(POOL_RETAINED_3_DAY, POOL_RETAINED_3_DAY);
        mAppsFlyEventTypeMap.put(POOL_RETAINED_7_DAY, POOL_RETAINED_7_DAY);

        mAppsFlyEventTypeMap.put(POOL_START_TRIAL, POOL_START_TRIAL);
        mAppsFlyEventTypeMap.put(POOL_SPECIAL_LEVEL, POOL_SPECIAL_LEVEL);
        mAppsFlyEventTypeMap.put(POOL_ENTER_PARTY, "af_join_guild");
        // The two level types get different AppsFlyer names, although the manager forwards the
        // same role level parameter for both.
        mAppsFlyEventTypeMap.put(POOL_FIRST_DAY_UPDATE_TO_LEVEL1, "af_level_achieved");
        mAppsFlyEventTypeMap.put(POOL_UPDATE_TO_LEVEL, "af_achievement_unlocked");

        //也可理解为拉起支付
        mAppsFlyEventTypeMap.put(POOL_CREATE_ORDER, "af_initiated_checkout");

        mAppsFlyEventTypeMap.put(POOL_FIRST_RECHARGE, "first_purchase");
        mAppsFlyEventTypeMap.put(POOL_PAY_SUCCESS, "af_purchase");

        mAppsFlyEventTypeMap.put(POOL_FIRST_DAY_RECHARGE_TO_VALUE, "af_premium_product");
        mAppsFlyEventTypeMap.put(POOL_FUNDS, "af_funds");
        mAppsFlyEventTypeMap.put(POOL_BUY_MONTH_CARD, POOL_BUY_MONTH_CARD);
        mAppsFlyEventTypeMap.put(POOL_BIG_RECHARGE, "af_great_value");

        // POOL_RETAINED is listed but has no case in the manager's AppsFlyer switch, so it is not
        // sent to AppsFlyer; it is absent from the Firebase table, so Firebase receives it as the
        // custom event af_retention.
        mAppsFlyEventTypeMap.put(POOL_RETAINED, POOL_RETAINED);




        // Firebase names mix library constants from FirebaseAnalytics.Event with plain strings,
        // and every type in this table has a case in the manager's Firebase switch.
        mFirebaseEventTypeMap.put(POOL_RES_LOADED, "Loading_completed");
        mFirebaseEventTypeMap.put(POOL_REGISTER, FirebaseAnalytics.Event.SIGN_UP);
        mFirebaseEventTypeMap.put(POOL_ENTER_GAME, FirebaseAnalytics.Event.LOGIN);
        mFirebaseEventTypeMap.put(POOL_TUTORIAL_COMPLETION, "tutorial_complete");

        mFirebaseEventTypeMap.put(POOL_RETAINED_2_DAY, "2nd_retention");
        mFirebaseEventTypeMap.put(POOL_RETAINED_3_DAY, "3rd_retention");
        mFirebaseEventTypeMap.put(POOL_RETAINED_7_DAY, "7th_retention");

        mFirebaseEventTypeMap.put(POOL_START_TRIAL, "tutorial_begin");
        mFirebaseEventTypeMap.put(POOL_SPECIAL_LEVEL, "level_end");
        mFirebaseEventTypeMap.put(POOL_ENTER_PARTY, "join_group");
        mFirebaseEventTypeMap.put(POOL_FIRST_DAY_UPDATE_TO_LEVEL1, "level_up");
        mFirebaseEventTypeMap.put(POOL_UPDATE_TO_LEVEL, "unlock_achievement");

        //也可理解为拉起支付
        mFirebaseEventTypeMap.put(POOL_CREATE_ORDER, FirebaseAnalytics.Event.BEGIN_CHECKOUT);

        mFirebaseEventTypeMap.put(POOL_FIRST_RECHARGE, "fisrt_purchase");
        mFirebaseEventTypeMap.put(POOL_PAY_SUCCESS, "purchase");

        mFirebaseEventTypeMap.put(POOL_FIRST_DAY_RECHARGE_TO_VALUE, "premium_product");
        // POOL_FUNDS uses the library's SELECT_CONTENT event, and the manager passes only its
        // content id, renamed to item_id.
        mFirebaseEventTypeMap.put(POOL_FUNDS, FirebaseAnalytics.Event.SELECT_CONTENT);
        mFirebaseEventTypeMap.put(POOL_BUY_MONTH_CARD, "month_card");
        mFirebaseEventTypeMap.put(POOL_BIG_RECHARGE, "great_value");

    }

}
