/*
 * Checks the user centre page, its sdk links and JS bridge, the floating ball and the game-area
 * fetch under Robolectric, against the server behind Game. A test opens the user centre through
 * YouAiSdkMgr or the ball; page then builds the started CandyPageActivity and replays a load
 * through its WebViewClient, since Robolectric's web view runs no client callbacks on its own.
 * link, js and loadError drive the client or the bridge the way the page would. Ball tests read
 * positions from the layout params of views in the shadow window manager and send touch events in
 * screen pixels. Area tests count GET lines in the game's printed server log and read the sdk_area
 * preferences.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvaza.platform.sdk.CandyFloatRemoveView;
import com.alvaza.platform.sdk.CandyFloatView;
import com.alvaza.platform.sdk.CandyPageActivity;
import com.alvaza.platform.sdk.CandySdk;
import com.alvaza.platform.sdk.bean.CandySdkParams;
import com.alvaza.platform.sdk.dialog.LoginDialog;
import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/** User centre, floating ball, game area (its key on orders: PaymentTest). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /** Builds the page the game's activity started last, and lets it load as a page does. */
    private static CandyPageActivity page(Game game) {
        // Consumes the oldest started intent, so each call must follow exactly one start of the
        // page.
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        CandyPageActivity page = Robolectric.buildActivity(CandyPageActivity.class, started).setup().get();
        // Replays the start and finish of the url the page asked to load, as a real web view would
        // after loadUrl.
        shows(page, url(page));
        return page;
    }

    private static String url(Activity page) {
        return shadowOf(Game.webView(page)).getLastLoadedUrl();
    }

    private static WebViewClient client(Activity page) {
        return shadowOf(Game.webView(page)).getWebViewClient();
    }

    /** The web view shows this url: its load starts and finishes. */
    private static void shows(Activity page, String url) {
        WebView view = Game.webView(page);
        shadowOf(view).pushEntryToHistory(url);
        client(page).onPageStarted(view, url, null);
        client(page).onPageFinished(view, url);
    }

    /** The page follows a link; true when the SDK took it. */
    private static boolean link(Activity page, String url) {
        // Returns the client's answer; false means the web view would load the url itself.
        return client(page).shouldOverrideUrlLoading(Game.webView(page), url);
    }

    private static void js(Activity page, String openId, String loginKey) throws Exception {
        Object js = shadowOf(Game.webView(page)).getJavascriptInterface("android");
        Method m = js.getClass().getMethod("updateOpenidLoginkey", String.class, String.class);
        m.setAccessible(true);
        m.invoke(js, openId, loginKey);
    }

    private static int count(String text, String part) {
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: "aXbX" split on X gives a, b and "", three pieces and two
        // occurrences. Pattern.quote makes the part literal, so query characters such as ? and .
        // match themselves.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void userCentreFromTheGameLoadsClientPageAndChangeAccountLogsOut() {
        Game game = Game.guest();
        SharedPreferences sp = game.userInfo();
        String openId = sp.getString("open_id", "");
        assertTrue(YouAiSdkMgr.HasUserCenter());
        YouAiSdkMgr.ShowUserCenter();
        // peek leaves the intent queued, so page() below can still take and build it.
        Intent started = shadowOf(game.activity).peekNextStartedActivity();
        assertEquals(CandyPageActivity.ACTION_USER_CENTER, started.getStringExtra(CandyPageActivity.ACTION_TYPE));
        CandyPageActivity page = page(game);
        String url = url(page);
        String area = game.activity.getSharedPreferences("sdk_area", 0).getString("area_data", "");
        // The query carries app id and key, the saved session, the saved area data and then a
        // uuid, in this order.
        assertTrue(url, url.startsWith(game.server.getBaseUrl() + "/static/default/client.html?action=user"
                + "&app_id=1001&app_key=local-app-key&open_id=" + openId + "&login_key=" + sp.getString("login_key", "")
                + "&area_data=" + area + "&uuid="));
        assertTrue(area.contains("area1"));
        // After the uuid come idfv, device info, a fixed ver, a numeric timestamp and the
        // language, each value free of '&'.
        assertTrue(url, url.matches(".*&idfv=[^&]*&device_info=[^&]*&ver=20211129&timestamp=\\d+&lng=en-US"));

        // The ball is shown so the change-account link can be seen to remove it, and the dialog
        // count is taken to detect the login dialog that follows.
        CandySdk.getInstance().showFloatView(game.activity);
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(link(page, "sdk://user?action=user&type=changeAccount"));
        Game.idle();
        // Change account clears the saved open id, removes the ball and sends callback code 204 to
        // the game.
        assertEquals("", sp.getString("open_id", ""));
        assertNull(ball(game));
        assertTrue(game.log().contains("code:204result:success"));
        game.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                && Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
    }

    @Test
    public void serverPageLinksActAndBackClosesTheUserCentre() throws Exception {
        Game game = Game.guest();
        YouAiSdkMgr.ShowUserCenter();
        CandyPageActivity page = page(game);

        assertTrue(link(page, "sdk://user?action=user&type=HighAccount"));
        // HighAccount reloads the page with an open parameter naming it, placed before the area
        // data.
        assertTrue(url(page), url(page).contains("&open=HighAccount&area_data="));

        assertTrue(link(page, "sdk://user?action=user&type=changeLng&language=zh-CN"));
        // changeLng reloads with the new language last; the fetched zh-CN words are then saved
        // under lng_entity_zh-CN, and tips read from preferences come back in Chinese.
        assertTrue(url(page), url(page).endsWith("&lng=zh-CN"));
        game.waitFor(() -> game.userInfo().getString("lng_entity_zh-CN", "").contains("mobileWords"));
        assertEquals("拖到此处隐藏", CandyUtils.getInstance().getTipFromSp(game.activity, "candy_drag_tip"));

        String other = game.server.getBaseUrl() + "/area/2";
        // The area data is URL-encoded JSON with the new area's url and key; the game then
        // receives code 1301 with that url, and PoolSdkHelper returns it.
        assertTrue(link(page, "sdk://user?action=area_select&data="
                + URLEncoder.encode("{\"url\":\"" + other + "\",\"key\":\"area2\"}", "UTF-8")));
        game.waitFor(() -> game.log().contains("callback: code:1301msg:" + other));
        assertEquals(other, PoolSdkHelper.getGameAreaUrl(null));

        // The event reaches the server asynchronously; the wait checks the first report after the
        // count taken before the link.
        int reports = game.server.getReports().size();
        assertTrue(link(page, "sdk://event?action=event&eventName=page_event&msg=ok&eventTime="
                + System.currentTimeMillis()));
        game.waitFor(() -> game.server.getReports().size() > reports
                && game.server.getReports().get(reports).get("data").contains("\"eventName\":\"page_event\""));

        assertFalse(page.isFinishing());
        // Back finishes the user centre, and both exit links, with and without a query, finish a
        // fresh page.
        back(page);
        assertTrue(page.isFinishing());
        YouAiSdkMgr.ShowUserCenter();
        CandyPageActivity again = page(game);
        assertTrue(link(again, "sdk://exit?action=exit"));
        assertTrue(again.isFinishing());
        YouAiSdkMgr.ShowUserCenter();
        CandyPageActivity plain = page(game);
        assertTrue(link(plain, "sdk://exit"));
        assertTrue(plain.isFinishing());
    }

    /** A load error of the web view for the page itself or for one of its parts. */
    private static void loadError(Activity page, boolean mainFrame) {
        // A dynamic proxy answers isForMainFrame with mainFrame and getUrl with the page's current
        // url; every other request method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame
                        : method.getName().equals("getUrl") ? Uri.parse(url(page)) : null);
        // A connect error described as refused.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        };
        client(page).onReceivedError(Game.webView(page), request, error);
    }

    @Test
    public void aFailedPartKeepsTheUserCentreAndAFailedPageClosesIt() {
        Game game = Game.guest();
        YouAiSdkMgr.ShowUserCenter();
        CandyPageActivity page = page(game);
        // An error for a part of the page leaves it open; an error for the main frame finishes it
        // and shows the network-error tip.
        loadError(page, false);
        assertFalse(page.isFinishing());
        loadError(page, true);
        assertTrue(page.isFinishing());
        assertEquals(game.tip("candy_network_err"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginPageLinkKeepsTheSessionAndLogsTheGameInAndBlocksBack() throws Exception {
        Game game = Game.started();
        // Registers a fresh account on the server directly, for a real open id, login key, token,
        // timestamp and notify url to put in the login link.
        JSONObject user = new JSONObject(game.serverAnswer("/sdk/register",
                "username=page" + System.nanoTime() + "&password=secret1")).getJSONObject("msg");
        String openId = user.getString("open_id");
        // The login page is built from an explicit intent carrying the login action, not started
        // by the SDK.
        CandyPageActivity login = Robolectric.buildActivity(CandyPageActivity.class,
                new Intent(game.activity, CandyPageActivity.class)
                        .putExtra(CandyPageActivity.ACTION_TYPE, CandyPageActivity.ACTION_LOGIN)).setup().get();
        shows(login, url(login));
        assertTrue(url(login), url(login).contains("client.html?action=login&app_id=1001&app_key=local-app-key&isSwitch=true&"));
        // The SDK takes a login link holding the registered account's fields, saves its login key
        // and the game prints the open id.
        assertTrue(link(login, "sdk://login?action=login&open_id=" + openId + "&login_key="
                + user.getString("login_key") + "&token=" + user.getString("token") + "&timestamp="
                + user.getString("timestamp") + "&login_count=1&notify_url=" + user.getString("notify_url")
                + "&pay_channel_id=1"));
        assertEquals(user.getString("login_key"), game.userInfo().getString("login_key", ""));
        game.waitFor(() -> game.printed().contains("openId = " + openId));
        back(login);
        // Back on the login page does not finish it.
        assertFalse(login.isFinishing());
    }

    private static void back(Activity page) {
        // Back is sent as a down event followed by an up event, the way a key press arrives.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }


    @Test
    public void sdkLinksAndTheJsCallActOnlyFromServerPages() throws Exception {
        Game game = Game.guest();
        SharedPreferences sp = game.userInfo();
        YouAiSdkMgr.ShowUserCenter();
        CandyPageActivity page = page(game);
        // While the page is on the server url, the bridge call overwrites the saved session.
        js(page, "o1", "k1");
        assertEquals("o1", sp.getString("open_id", ""));
        assertEquals("k1", sp.getString("login_key", ""));

        // The same host over https counts as a page other than the server's, just like a bundled
        // asset file.
        String https = game.server.getBaseUrl().replace("http:", "https:") + "/static/default/client.html";
        for (String other : new String[] {"file:///android_asset/agreement.html", https}) {
            // The SDK does not take these urls, so the web view loads them itself.
            assertFalse(link(page, other));
            shows(page, other);
            // The SDK still returns true for sdk links off a server page, yet the asserts below
            // show none of them acted.
            assertTrue(link(page, "sdk://user?action=user&type=changeAccount"));
            assertTrue(link(page, "sdk://user?action=user&type=changeLng&language=zh-CN"));
            assertTrue(link(page, "sdk://exit?action=exit"));
            js(page, "o2", "k2");
            // Earlier starts are cleared, so any provider screen launched by the calls below would
            // appear as a result intent.
            shadowOf(game.activity).clearNextStartedActivities();
            for (String call : new String[] {"facebookLogin", "googleLogin", "twitterLogin", "bindFacebook",
                    "unbindFacebook", "bindGoogle", "unbindGoogle", "bindTwitter", "unbindTwitter"}) {
                Object bridge = shadowOf(Game.webView(page)).getJavascriptInterface("android");
                Method m = bridge.getClass().getMethod(call);
                m.setAccessible(true);
                m.invoke(bridge);
                assertNull(call, shadowOf(game.activity).getNextStartedActivityForResult());
            }
            // After idling, the session, the language and the page are unchanged, and no
            // change-account callback 204 reached the game.
            Game.idleFor(300);
            assertEquals(other, "o1", sp.getString("open_id", ""));
            assertEquals("k1", sp.getString("login_key", ""));
            assertEquals("en-US", sp.getString("lng_type", ""));
            assertFalse(page.isFinishing());
            assertFalse(game.log().contains("code:204"));
        }
    }

    @Test
    public void linkQueriesSplitIntoPairs() {
        CandyUtils u = CandyUtils.getInstance();
        // Of action, type, language, empty= and bare, only three pairs remain: a key with an empty
        // value and a key without '=' are both dropped.
        Map<String, String> map = u.parseQueryString("action=user&type=changeLng&language=zh-CN&empty=&bare");
        assertEquals(3, map.size());
        assertEquals("zh-CN", map.get("language"));
        // A query of one pair such as action=exit gives null instead of a one-entry map, null
        // input gives null, and a repeated key keeps its last value.
        assertNull(u.parseQueryString("action=exit"));
        assertNull(u.parseQueryString(null));
        assertEquals("2", u.parseQueryString("a=1&a=2").get("a"));
    }

    // ---- floating ball ----

    private static List<View> windows(Game game) {
        // The shadow window manager lists the views added to it, which includes the ball and the
        // remove bar; iteration runs over a copy of that list.
        ShadowWindowManagerImpl wm = Shadow.extract(game.activity.getWindowManager());
        return new ArrayList<>(wm.getViews());
    }

    private static CandyFloatView ball(Game game) {
        for (View v : windows(game)) {
            if (v instanceof CandyFloatView) {
                return (CandyFloatView) v;
            }
        }
        return null;
    }

    /**
     * True while the remove bar is attached; the ball adds it during a drag.
     */
    private static boolean bar(Game game) {
        for (View v : windows(game)) {
            if (v instanceof CandyFloatRemoveView) {
                return true;
            }
        }
        return false;
    }

    private static WindowManager.LayoutParams at(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private static void touch(View ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event carries raw screen coordinates and no meta state, and it is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void drag(View ball, float fromX, float fromY, float toX, float toY) {
        touch(ball, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        touch(ball, MotionEvent.ACTION_UP, toX, toY);
    }

    private static int px(Game game, String dimen) {
        return CandyResourceUtils.getDimensionPixelSize(game.activity, dimen);
    }

    @Test
    public void floatingBallSitsAtItsEdgeSnapsTucksAndOpensTheUserCentre() {
        Game game = Game.started();
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        int h = Resources.getSystem().getDisplayMetrics().heightPixels;
        int size = px(game, "candy_float_view_size");
        CandySdk.getInstance().setFloatViewDefaultXY(1, 50);
        // setFloatViewDefaultXY(1, 50) puts the ball on the right edge at half the screen height:
        // x = w - size and y = size/2 + h*50/100, so with h = 800 and size = 100, y is 450.
        CandySdk.getInstance().showFloatView(game.activity);
        Game.idle();
        CandyFloatView ball = ball(game);
        assertEquals(w - size, at(ball).x);
        assertEquals(size / 2 + h / 2, at(ball).y);
        assertEquals(size, ball.getWidth());

        // Touching down shows the remove bar.
        touch(ball, MotionEvent.ACTION_DOWN, w - 10, h / 2);
        assertTrue(bar(game));
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        // Moving centres the ball under the finger, so x becomes 100 - size/2.
        assertEquals(100 - size / 2, at(ball).x);
        touch(ball, MotionEvent.ACTION_UP, 100, 200);
        assertFalse(bar(game));
        // Release removes the bar and snaps the ball to the left edge, because x 100 lies in the
        // left half.
        assertEquals(0, at(ball).x);

        // At 2900 ms after release the ball has not moved; by 3000 ms it has tucked half off the
        // edge and its content has dropped to half opacity.
        Game.idleFor(2900);
        assertEquals(0, at(ball).x);
        Game.idleFor(100);
        assertEquals(-size / 2, at(ball).x);
        assertEquals(0.5f, ball.getChildAt(0).getAlpha(), 0f);

        // A touch with no movement is a tap: it restores full opacity, starts the user centre and
        // brings the ball back out to x 0.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 210);
        assertEquals(1f, ball.getChildAt(0).getAlpha(), 0f);
        touch(ball, MotionEvent.ACTION_MOVE, 5, 210);
        touch(ball, MotionEvent.ACTION_UP, 5, 210);
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(CandyPageActivity.ACTION_USER_CENTER, started.getStringExtra(CandyPageActivity.ACTION_TYPE));
        assertEquals(0, at(ball).x);

        // Dropping near the bottom edge removes both the ball and its bar.
        drag(ball, 5, 210, 100, h - 5);
        assertNull(ball(game));
        assertFalse(bar(game));

        CandySdk.getInstance().setFloatViewDefaultXY(0, 10);
        CandySdk.getInstance().showFloatView(game.activity);
        assertEquals(0, at(ball(game)).x);
        // The call (0, 10) gives x = 0 and y = size/2 + h*10/100, which shows the second argument
        // is a percentage of the height.
        assertEquals(size / 2 + h / 10, at(ball(game)).y);
        CandySdk.getInstance().hideFloatView();
        assertNull(ball(game));
    }

    @Test
    public void ballSnapsToTheNearerHalfAndIsRemovedOnlyBelowTheBarLine() {
        Game game = Game.started();
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        int h = Resources.getSystem().getDisplayMetrics().heightPixels;
        int size = px(game, "candy_float_view_size");
        // The bar line is the screen height minus the remove bar's height; a drop has to go below
        // it to remove the ball.
        int line = h - px(game, "candy_float_remove_h");
        CandySdk.getInstance().setFloatViewDefaultXY(0, 30);
        CandySdk.getInstance().showFloatView(game.activity);
        Game.idle();
        CandyFloatView ball = ball(game);

        // A drop exactly at half the width snaps right, and a drop one pixel short of it snaps
        // left.
        drag(ball, 5, 150, w / 2f, 150);
        assertEquals(w - size, at(ball).x);
        drag(ball, w - 5, 150, w / 2f - 1, 150);
        assertEquals(0, at(ball).x);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 150);
        touch(ball, MotionEvent.ACTION_MOVE, w / 2f, 150);
        // A cancelled gesture ends like a release: the bar is removed and the ball snaps to the
        // nearer edge.
        touch(ball, MotionEvent.ACTION_CANCEL, w / 2f, 150);
        assertFalse(bar(game));
        assertEquals(w - size, at(ball).x);
        Game.idleFor(3000);
        // Tucked at the right edge, half the ball is off screen, so x = w - size/2.
        assertEquals(w - size / 2, at(ball).x);
        // A drop exactly on the line keeps the ball, and a drop one pixel below it removes the
        // ball.
        drag(ball, 5, 150, 50, line);
        assertEquals(ball, ball(game));
        drag(ball, 5, line, 50, line + 1);
        assertNull(ball(game));
    }

    // ---- game area ----

    @Test
    public void areaIsFetchedAndKept() {
        Game game = Game.guest();
        String areaUrl = game.server.getBaseUrl() + "/area/1";
        // The first guest start fetched the area exactly once, with app id 1001.
        assertEquals(1, count(game.printed(), "GET /sdk/location?app_id=1001 "));
        assertEquals(areaUrl, PoolSdkHelper.getGameAreaUrl(null));

        Game again = Game.started();
        // A second start uses the kept area and makes no fetch.
        assertEquals(0, count(again.printed(), "GET /sdk/location"));
        assertEquals(areaUrl, PoolSdkHelper.getGameAreaUrl(null));
    }

    @Test
    public void refusedAreaFetchIsTriedThreeTimesThenInitGoesOn() {
        Game game = Game.started();
        // Clearing the kept area and the printed output makes this init fetch again and limits the
        // count to its own requests.
        game.activity.getSharedPreferences("sdk_area", 0).edit().clear().commit();
        game.out.reset();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        CandySdkParams params = new CandySdkParams();
        params.setAppId("");
        params.setAppKey("local-app-key");
        params.setStyleName("default");
        params.setServerUrl(game.server.getBaseUrl());
        params.setUseArea(true);
        CandySdk.getInstance().init(game.activity, params, (code, msg) -> codes.add(code));
        game.waitFor(() -> codes.contains(200));
        // With an empty app id, three GETs each get an HTTP 200 whose JSON code starts with 1;
        // init still reports 200.
        assertEquals(3, count(game.printed(), "GET /sdk/location?app_id= -> 200 {\"code\":1"));
        // Nothing is saved as area data after the failed tries.
        assertEquals("", game.activity.getSharedPreferences("sdk_area", 0).getString("area_data", ""));
    }
}
