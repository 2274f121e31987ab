/*
 * Calls the game-facing tracking entry points on YouAiSdkMgr, PoolSdkHelper and CandySdk, then
 * compares what AppsFlyer and Firebase logged by event name and parameters. fresh starts a game
 * and empties both logs, so only a test's own calls are counted. assertNames compares the two
 * ordered name lists. Some filters pass only one value, and the premium and great-value flags
 * carry over to a later start.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import android.os.Bundle;

import com.alvaza.platform.sdk.CandySdk;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's events reach AppsFlyer and Firebase through the channel's filters. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @Test
    public void gameEventsReachAppsFlyerAndFirebaseUnderMappedNames() {
        Game game = Game.start();
        List<AppsFlyerLib.LoggedEvent> af = AppsFlyerLib.getInstance().getLoggedEvents();
        List<FirebaseAnalytics.LoggedEvent> fb = FirebaseAnalytics.getInstance(game.activity).getLoggedEvents();
        af.clear();
        fb.clear();

        // Load complete carries no parameters. AppsFlyer logs it as af_loading_completed and
        // Firebase as Loading_completed.
        YouAiSdkMgr.YouAiSdkReportLoadComplete();
        Map<String, Object> level = new HashMap<>();
        level.put("af_role_level", "6");
        // Only the level-6 call gets through. The second call, with level 5 in the same map, is
        // dropped by both.
        YouAiSdkMgr.LogEvent("af_level_achieve", level);
        level.put("af_role_level", "5");
        YouAiSdkMgr.LogEvent("af_level_achieve", level);

        assertEquals(2, af.size());
        assertEquals("af_loading_completed", af.get(0).name);
        assertEquals(0, af.get(0).values.size());
        assertEquals("af_achievement_unlocked", af.get(1).name);
        // AppsFlyer keeps the af_role_level key, while Firebase receives the value as its only
        // parameter, "level".
        assertEquals("6", af.get(1).values.get("af_role_level"));
        assertEquals(2, fb.size());
        assertEquals("Loading_completed", fb.get(0).name);
        assertEquals("unlock_achievement", fb.get(1).name);
        Bundle params = fb.get(1).params;
        assertEquals("6", params.getString("level"));
        assertEquals(1, params.size());
    }

    private static Map<String, Object> values(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key then value. An odd count fails on the last key's missing
        // partner, and each key must be a String for the cast to succeed.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static List<AppsFlyerLib.LoggedEvent> af() {
        return AppsFlyerLib.getInstance().getLoggedEvents();
    }

    private static List<FirebaseAnalytics.LoggedEvent> fb(Game game) {
        return FirebaseAnalytics.getInstance(game.activity).getLoggedEvents();
    }

    /** A started game with both analytics logs emptied. */
    private static Game fresh() {
        Game game = Game.start();
        // Clearing after the start drops whatever the start itself logged.
        af().clear();
        fb(game).clear();
        return game;
    }

    private static void assertNames(Game game, List<String> afNames, List<String> fbNames) {
        List<String> a = new ArrayList<>();
        af().forEach(e -> a.add(e.name));
        List<String> f = new ArrayList<>();
        fb(game).forEach(e -> f.add(e.name));
        // Order matters, so the same names in a different order fail.
        assertEquals(afNames, a);
        assertEquals(fbNames, f);
    }

    @Test
    public void levelFiltersPassOnlyTheSetLevel() {
        Game game = fresh();
        // Of the three special-level calls only the first passes, with integer id 7. The string
        // "8" and the call without an id are dropped.
        YouAiSdkMgr.LogEvent("af_special_level", values("af_checkpoint_id", 7, "af_checkpoint_name", "ch7"));
        YouAiSdkMgr.LogEvent("af_special_level", values("af_checkpoint_id", "8", "af_checkpoint_name", "ch8"));
        YouAiSdkMgr.LogEvent("af_special_level", values("af_checkpoint_name", "ch7"));
        YouAiSdkMgr.LogEvent("af_special_level");
        // First-day level passes only for role level 3, and comes out as af_level_achieved and
        // level_up.
        YouAiSdkMgr.LogEvent("af_firstday_level", values("af_role_level", "3"));
        YouAiSdkMgr.LogEvent("af_firstday_level", values("af_role_level", "4"));
        YouAiSdkMgr.LogEvent("af_firstday_level");
        // This event reads af_role_level, not "level", so this call and the bare one after it are
        // both dropped.
        YouAiSdkMgr.LogEvent("af_level_achieve", values("level", "6"));
        YouAiSdkMgr.LogEvent("af_level_achieve");

        assertNames(game, Arrays.asList("af_special_level", "af_level_achieved"), Arrays.asList("level_end", "level_up"));
        // AppsFlyer receives the parameters as given, with the integer 7 left as an integer.
        assertEquals(values("af_checkpoint_id", 7, "af_checkpoint_name", "ch7"), af().get(0).values);
        assertEquals(values("af_role_level", "3"), af().get(1).values);
        assertEquals("3", fb(game).get(1).params.getString("level"));
    }

    @Test
    public void premiumAndGreatValueGoOnceWhenTheValueReachesTheSetting() {
        Game game = fresh();
        // The three premium values produce a single event between them.
        for (String value : new String[] {"20", "30", "40"}) {
            YouAiSdkMgr.LogEvent("af_premium_product", values("af_total_pay_value", value));
        }
        // Together, the two calls without af_total_pay_value and the three calls with it yield one
        // great-value event.
        YouAiSdkMgr.LogEvent("af_greatvalue", values("other", "500"));
        YouAiSdkMgr.LogEvent("af_greatvalue");
        for (String value : new String[] {"299.5", "300", "500"}) {
            YouAiSdkMgr.LogEvent("af_greatvalue", values("af_total_pay_value", value));
        }
        assertNames(game, Arrays.asList("af_premium_product", "af_great_value"),
                Arrays.asList("premium_product", "great_value"));

        // The flags are kept: the next start sends neither again.
        game = fresh();
        YouAiSdkMgr.LogEvent("af_premium_product", values("af_total_pay_value", "40"));
        YouAiSdkMgr.LogEvent("af_greatvalue", values("af_total_pay_value", "500"));
        assertNames(game, Arrays.asList(), Arrays.asList());
    }

    @Test
    public void retentionGoesForTheListedDaysUnderTheirOwnNames() {
        Game game = fresh();
        // Days 1 and 5 log nothing. Days 2, 3 and 7 map to af_dN_retention and to ordinal Firebase
        // names.
        for (int day : new int[] {1, 2, 3, 5, 7}) {
            YouAiSdkMgr.YouAiSdkReportRetained(day);
        }
        // A bare af_retention LogEvent logs nothing on either side.
        YouAiSdkMgr.LogEvent("af_retention");
        assertNames(game, Arrays.asList("af_d2_retention", "af_d3_retention", "af_d7_retention"),
                Arrays.asList("2nd_retention", "3rd_retention", "7th_retention"));
    }

    @Test
    public void eachCallerReachesAppsFlyerAndFirebaseUnderTheMappedNamesAndParameters() {
        Game game = fresh();
        YouAiSdkMgr.YouAiSdkReportRegisterComplete();
        YouAiSdkMgr.YouAiSdkReportEnterGame();
        YouAiSdkMgr.YouAiSdkReportStartTutorial();
        YouAiSdkMgr.YouAiSdkReportCompleteTutorial(3, "intro");
        // For af_purchase the four known keys reach AppsFlyer and "extra" is dropped. Firebase
        // gets value, currency and item_id, with no quantity.
        PoolSdkHelper.trackEvent(game.activity, "af_purchase", values("af_revenue", "9.99", "af_currency", "USD",
                "af_content_id", "p1", "af_quantity", "1", "extra", "x"));
        // group_id keeps its name on both sides, and "extra" is dropped.
        PoolSdkHelper.trackEvent(game.activity, "af_join_guild", values("group_id", "g1", "extra", "x"));
        PoolSdkHelper.trackEvent(game.activity, "af_funds", values("af_content_id", "f1"));
        PoolSdkHelper.trackEvent(game.activity, "af_initiate_checkout", null);
        // AppsFlyer logs this as first_purchase, while Firebase keeps the given spelling without
        // the prefix.
        PoolSdkHelper.trackEvent(game.activity, "af_fisrt_purchase", null);
        PoolSdkHelper.trackEvent(game.activity, "af_monthcard", null);
        // A name outside the mapping passes through unchanged to both, along with its parameters.
        CandySdk.getInstance().trackEvent(game.activity, "my_event", values("k", "v"));

        assertNames(game, Arrays.asList("af_complete_registration", "af_login", "af_start_trial",
                "af_tutorial_completion", "af_purchase", "af_join_guild", "af_funds", "af_initiated_checkout",
                "first_purchase", "af_monthcard", "my_event"), Arrays.asList("sign_up", "login", "tutorial_begin",
                "tutorial_complete", "purchase", "join_group", "select_content", "begin_checkout",
                "fisrt_purchase", "month_card", "my_event"));
        // Tutorial completion sends AppsFlyer no values even though step 3 and "intro" were
        // passed.
        assertEquals(0, af().get(3).values.size());
        assertEquals(values("af_revenue", "9.99", "af_currency", "USD", "af_content_id", "p1", "af_quantity", "1"),
                af().get(4).values);
        assertEquals(values("group_id", "g1"), af().get(5).values);
        assertEquals(values("af_content_id", "f1"), af().get(6).values);
        assertEquals(values("k", "v"), af().get(10).values);

        // Registration sends Firebase no bundle at all, whereas tutorial completion sends an empty
        // one.
        assertNull(fb(game).get(0).params);
        assertEquals(0, fb(game).get(3).params.size());
        Bundle purchase = fb(game).get(4).params;
        assertEquals(3, purchase.size());
        assertEquals("9.99", purchase.getString("value"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("p1", purchase.getString("item_id"));
        assertEquals(1, fb(game).get(5).params.size());
        assertEquals("g1", fb(game).get(5).params.getString("group_id"));
        assertEquals("f1", fb(game).get(6).params.getString("item_id"));
        assertEquals("v", fb(game).get(10).params.getString("k"));
    }
}
