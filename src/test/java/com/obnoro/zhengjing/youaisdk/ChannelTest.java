/*
 * Drives the game through Game's start helpers and checks the results in AppsFlyer's additional
 * data, the server's kept event reports, Robolectric's activity, dialog and toast records, and the
 * log. reports narrows the server's report list to this activity's device id and attaches the
 * parsed data. eventNames and md5 build the values compared against those reports. Each test
 * begins with its own Game, which resets the SDK's static state before the activity is set up.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdk;
import com.alvaza.platform.sdk.dialog.LoginDialog;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.alvaza.platform.sdk.share.FacebookShareManager;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookStandInActivity;
import com.sybevio.app.sdk.ChannelEventReport;
import com.sybevio.app.sdk.framework.Installation;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.zenbevio.shutdown.ShutdownHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Role data, channel event report, picture share, event test dialog, exit, teardown. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    // The stand-in server's sign suffix.
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    /**
     * One day in milliseconds, 86,400,000. The long literal matters for 31 * DAY = 2,678,400,000,
     * which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The reports the server kept from this device (this test), each with its "data" parsed. */
    private static List<Map<String, Object>> reports(Game game) {
        // Only reports whose parsed "di" equals this activity's report device id are kept. Reports
        // from other games on the same server are skipped.
        String di = Installation.reportDeviceId(game.activity);
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, String> report : game.server.getReports()) {
            try {
                // Report data that is not a JSON object fails the test through the rethrow below
                // rather than being skipped.
                JSONObject data = new JSONObject(report.get("data"));
                if (di.equals(data.optString("di"))) {
                    // Copying into a new map lets the parsed object travel under "json" without
                    // writing into the server's map.
                    Map<String, Object> r = new HashMap<>(report);
                    r.put("json", data);
                    kept.add(r);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return kept;
    }

    private static List<String> eventNames(List<Map<String, Object>> reports) {
        List<String> names = new ArrayList<>();
        // optString gives "" for a report without eventName, so such a report still takes a slot
        // and indexes stay aligned with the report list.
        reports.forEach(r -> names.add(((JSONObject) r.get("json")).optString("eventName")));
        return names;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // The signum of 1 keeps the number non-negative, and %032x restores leading zeros. A
        // digest whose first byte is 0x0f prints 31 hex digits unpadded, so the pad brings it back
        // to the 32 the sign is compared with.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void roleDataGoesToAppsFlyerAndTheRoleListenerIsAnswered() {
        Game game = Game.atLogin();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        String customer = af.getCustomerUserId();
        // The three arguments are role id, level and a third value. The listener log checked below
        // joins them as "1001level:6300".
        YouAiSdkMgr.ReportUserWhenEnterGame("1001", "6", "300");
        // The distinct id is captured after the first report so the second Game can show it
        // survives a reset of the SDK's static state.
        String distinctId = (String) af.getAdditionalData().get("ta_distinct_id");
        assertNotNull(distinctId);
        assertEquals("1001", af.getAdditionalData().get("ta_account_id"));
        assertTrue(game.log().contains("onRoleDataSuccess: 1001level:6300"));
        // Entering the game sets ta_account_id but leaves the AppsFlyer customer user id as it
        // was.
        assertEquals(customer, af.getCustomerUserId());

        // A new Game resets the SDK's statics, yet the distinct id asserted below must still match
        // the first one.
        Game again = Game.atLogin();
        YouAiSdkMgr.ReportUserWhenUpgrade("1002", "7", "400");
        assertEquals(distinctId, af.getAdditionalData().get("ta_distinct_id"));
        assertEquals("1002", af.getAdditionalData().get("ta_account_id"));
        // An upgrade is logged as role JSON with callType "3".
        assertTrue(again.log().contains("onRoleDataSuccess: {\"callType\":\"3\",\"roleID\":\"1002\""));
        assertEquals(customer, af.getCustomerUserId());

        // Unlike the two calls above, submitting callType "2" straight through PoolSdkHelper, with
        // a null listener, sets the customer user id to the role id. The nanoTime suffix means the
        // assert cannot pass on a value left over from an earlier run.
        PoolRoleInfo role = new PoolRoleInfo();
        String id = "r" + System.nanoTime();
        role.setRoleID(id);
        role.setCallType("2");
        PoolSdkHelper.submitRoleData(role, null);
        assertEquals(id, af.getCustomerUserId());
        assertEquals(id, af.getAdditionalData().get("ta_account_id"));
    }

    @Test
    public void eventReportsArePostedWithDeviceFieldsAndSign() throws Exception {
        Game game = Game.guest();
        // containsAll accepts the five names in any order and with extra reports mixed in.
        game.waitFor(() -> eventNames(reports(game)).containsAll(
                Arrays.asList("game_area", "init", "login_open", "guest_login_action", "login_check")));
        // Seconds, to match the "t" field. The 60-second allowance covers the time spent waiting
        // for the reports.
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> r : reports(game)) {
            assertEquals("event", r.get("action"));
            assertEquals("default", r.get("ta"));
            assertTrue(Math.abs(Long.parseLong((String) r.get("t")) - now) < 60);
            // The sign is the MD5 of action, data, t and ta, each written as key=value with no
            // separators and in that key order, followed by SALT.
            assertEquals(md5("action=event" + "data=" + r.get("data") + "t=" + r.get("t") + "ta=default" + SALT),
                    r.get("sign"));
            JSONObject data = (JSONObject) r.get("json");
            assertEquals("skipark", data.getString("gameSimpleName"));
            assertEquals("candy", data.getString("sdkSimpleName"));
            assertEquals("1", data.getString("sdkVersionCode"));
            assertEquals("1.2.4", data.getString("gv"));
            // These keys are checked for presence only, not for their values.
            for (String key : new String[] {"androidid", "rl", "c1", "c2", "ot", "eventMsg", "eventTime"}) {
                assertTrue(key, data.has(key));
            }
            if ("login_check".equals(data.getString("eventName"))) {
                assertEquals("success", data.getString("eventMsg"));
            }
        }
    }

    /** Starts the game again and shows whether its init and login_open reports were posted or dropped. */
    private static void startAgain(Game first, boolean posted) {
        // The count taken before the restart lets the posted case look only at reports the new
        // start added. For example, 5 before and 8 after gives subList(5, 8).
        int before = reports(first).size();
        Game probe = Game.start();
        // Waiting for the login dialog gives the start's init and login_open reports their chance
        // to be sent before anything is checked.
        probe.waitFor(() -> Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
        if (posted) {
            probe.waitFor(() -> {
                List<Map<String, Object>> all = reports(probe);
                return new HashSet<>(eventNames(all.subList(before, all.size())))
                        .containsAll(Arrays.asList("init", "login_open"));
            });
        } else {
            // In the dropped case the SDK writes the log line checked here, and the server's count
            // stays at before.
            assertTrue(probe.log().contains("ChannelEventReport.拦截公共上报"));
            assertEquals(before, reports(probe).size());
        }
    }

    @Test
    public void reportsGoInsideTheWindowFromTheFirstStartOrWhenSwitchedOn() {
        Game game = Game.atLogin();
        game.waitFor(() -> eventNames(reports(game)).containsAll(Arrays.asList("game_area", "init", "login_open")));
        SharedPreferences sp = game.activity.getSharedPreferences("event_channel_sdk", 0);
        // This is the first start's time in milliseconds. The 0 default would show it was never
        // written.
        long first = sp.getLong("start_event_time", 0);
        assertTrue(first > System.currentTimeMillis() - 60000);

        // Moving the first start back 29 days still posts, while 31 days drops. The window
        // therefore ends between those two ages.
        sp.edit().putLong("start_event_time", first - 29 * DAY).commit();
        startAgain(game, true);
        sp.edit().putLong("start_event_time", first - 31 * DAY).commit();
        startAgain(game, false);
        // With start_event_time still 31 days back, switching on with 1 makes reports post again,
        // and switching off with 0 drops them again.
        new ChannelEventReport().sdkEventOnOffSetting(game.activity, 1);
        startAgain(game, true);
        new ChannelEventReport().sdkEventOnOffSetting(game.activity, 0);
        startAgain(game, false);
    }

    private static Intent shareStarted(Game game, ShadowActivity.IntentForResult[] started) {
        // The one-slot array lets the lambda store the started request, because a lambda cannot
        // assign a local variable.
        game.waitFor(() -> (started[0] = shadowOf(game.activity).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    @Test
    public void facebookCaptureShareShowsTheKeptPictureAndAnswers205Or106() throws Exception {
        Game game = Game.guest();
        Map<Object, Object> capture = new HashMap<>();
        // The facebook_capture key with an empty value asks for the picture share. showShareView
        // returns "" at once, and the share activity starts later.
        capture.put("facebook_capture", "");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        String suc = CandyUtils.getInstance().getTipFromSp(game.activity, "candy_share_suc");
        String fail = CandyUtils.getInstance().getTipFromSp(game.activity, "candy_share_fail");

        assertEquals("", PoolSdkHelper.showShareView(capture));
        Intent share = shareStarted(game, started);
        assertEquals(FacebookStandInActivity.ACTION_SHARE, share.getStringExtra(FacebookStandInActivity.EXTRA_ACTION));
        assertEquals("#skipark", share.getStringExtra(FacebookStandInActivity.EXTRA_HASHTAG));
        assertEquals(1, share.getIntExtra(FacebookStandInActivity.EXTRA_PHOTO_COUNT, 0));
        // RESULT_OK with a post id is the success path: the game logs code 205 and toasts the
        // success tip.
        shadowOf(game.activity).receiveResult(share, Activity.RESULT_OK,
                new Intent().putExtra(FacebookStandInActivity.EXTRA_POST_ID, "post1"));
        game.waitFor(() -> game.log().contains("code:205result:success") && ShadowToast.showedToast(suc));

        // Two failure shapes, a cancel with no data and an OK result carrying an error, must each
        // give code 106 and exactly one new toast, the failure tip.
        for (Intent result : new Intent[] {null, new Intent().putExtra(FacebookStandInActivity.EXTRA_ERROR, "no")}) {
            // Clearing the log stops the wait below from matching the previous round's 106 line.
            ShadowLog.clear();
            int toasts = ShadowToast.shownToastCount();
            PoolSdkHelper.showShareView(capture);
            shadowOf(game.activity).receiveResult(shareStarted(game, started),
                    result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            game.waitFor(() -> game.log().contains("code:106result:fail"));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(fail, ShadowToast.getTextOfLatestToast());
        }

        // A picture the server does not have fails the share.
        game.userInfo().edit().putString("share_pic", game.server.getBaseUrl() + "/static/none.png").commit();
        // Cleared again so only this share's 106 line can satisfy the wait.
        ShadowLog.clear();
        PoolSdkHelper.showShareView(capture);
        game.waitFor(() -> game.log().contains("code:106result:fail"));

        // The game's link share shows the kept link, with no quote of its own.
        CandySdk.getInstance().facebookShare(game.activity, FacebookShareManager.SHARE_TYPE_LINK);
        Intent linkShare = shareStarted(game, started);
        // The link extra carries "#skipark", the same text sent as the hashtag above.
        assertEquals("#skipark", linkShare.getStringExtra(FacebookStandInActivity.EXTRA_LINK));
        assertNull(linkShare.getStringExtra(FacebookStandInActivity.EXTRA_QUOTE));

        Map<Object, Object> link = new HashMap<>();
        link.put("facebook_link", "");
        // A facebook_link request also returns "" but starts no activity. The sleep and idle give
        // any late start time to show up before the null check.
        assertEquals("", PoolSdkHelper.showShareView(link));
        Thread.sleep(500);
        Game.idle();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    }

    @Test
    public void eventTestDialogListsNineteenEventsAndTracksTheChoice() {
        Game game = Game.atLogin();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        // switchAccount shows an alert list of events here rather than switching the account.
        PoolSdkHelper.switchAccount();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(19, dialog.getListView().getAdapter().getCount());
        // Items are zero-based. Item 5 logs af_special_level with checkpoint id "7" and name "aa",
        // and item 9 logs af_d3_retention.
        shadowOf(dialog).clickOnItem(5);
        shadowOf(dialog).clickOnItem(9);
        List<AppsFlyerLib.LoggedEvent> af = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(2, af.size());
        assertEquals("af_special_level", af.get(0).name);
        assertEquals("7", af.get(0).values.get("af_checkpoint_id"));
        assertEquals("aa", af.get(0).values.get("af_checkpoint_name"));
        assertEquals("af_d3_retention", af.get(1).name);
    }

    @Test
    public void exitLeavesTheGameToItsOwnExit() {
        Game game = Game.atLogin();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The exit call must show no dialog and must not finish the activity, leaving the exit to
        // the game.
        YouAiSdkMgr.TryHandleExit();
        Game.idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void teardownResetsSdkDataAndFacebookLogoutClearsTheSession() {
        Game game = Game.atLogin();
        // Clicking the Facebook entry starts the login activity, and its OK result with a fresh
        // user id completes the SDK login.
        game.view(Game.dialog(), "tv_login_facebook").performClick();
        ShadowActivity.IntentForResult login = shadowOf(game.activity).getNextStartedActivityForResult();
        shadowOf(game.activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(FacebookStandInActivity.EXTRA_USER_ID, "f" + System.nanoTime()));
        game.waitFor(Game::initComplete);
        assertNotNull(AccessToken.getCurrentAccessToken());
        // The token is cleared at once, with no waiting before the assert.
        CandySdk.getInstance().facebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());

        // ShutdownHelper.init on its own does not finish the activity.
        ShutdownHelper.init(game.activity);
        assertFalse(game.activity.isFinishing());
        CandyData data = CandyData.getInstance();
        assertNotNull(data.getSdkCallBack());
        // Destroying the activity replaces the CandyData instance and drops its callback, so a
        // reference kept from before points at the old instance.
        game.controller.pause().stop().destroy();
        assertNotSame(data, CandyData.getInstance());
        assertNull(CandyData.getInstance().getSdkCallBack());
    }
}
