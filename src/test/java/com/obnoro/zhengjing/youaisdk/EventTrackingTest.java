package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J15: the game's events reach AppsFlyer and Firebase through the channel's filters. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @Test
    public void gameEventsReachAppsFlyerAndFirebaseUnderMappedNames() {
        Game game = Game.start();
        List<AppsFlyerLib.LoggedEvent> af = AppsFlyerLib.getInstance().getLoggedEvents();
        List<FirebaseAnalytics.LoggedEvent> fb = FirebaseAnalytics.getInstance(game.activity).getLoggedEvents();
        af.clear();
        fb.clear();

        YouAiSdkMgr.YouAiSdkReportLoadComplete();
        Map<String, Object> level = new HashMap<>();
        level.put("af_role_level", "6");
        YouAiSdkMgr.LogEvent("af_level_achieve", level);
        level.put("af_role_level", "5");
        YouAiSdkMgr.LogEvent("af_level_achieve", level);

        assertEquals(2, af.size());
        assertEquals("af_loading_completed", af.get(0).name);
        assertEquals(0, af.get(0).values.size());
        assertEquals("af_achievement_unlocked", af.get(1).name);
        assertEquals("6", af.get(1).values.get("af_role_level"));
        assertEquals(2, fb.size());
        assertEquals("Loading_completed", fb.get(0).name);
        assertEquals("unlock_achievement", fb.get(1).name);
        Bundle params = fb.get(1).params;
        assertEquals("6", params.getString("level"));
        assertEquals(1, params.size());
    }
}
