/*
 * Robolectric tests of in-app payment as the game drives it. PoolSdkHelper queries products and
 * pays, PoolProxyChannel maps an amount and name to a product id, CandySdk creates the order at
 * the test server, Play billing buys, and the pay check confirms the order and consumes the
 * purchase. Results are read from ShadowLog lines through count and last, from the server's
 * recorded orders and confirmations, and from the purchases BillingClient still holds.
 * lostPurchase leaves a purchase that is owned but not confirmed by pointing pay_check_url at a
 * small HttpServer that answers fail; the later tests show when such a purchase gets confirmed.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvaza.platform.sdk.CandyPageActivity;
import com.alvaza.platform.sdk.CandySdk;
import com.alvaza.platform.sdk.bean.CandyPayInfo;
import com.alvaza.platform.sdk.dialog.FastLoginDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product list, payment, lost orders and the web payment page, through the framework
 * (PoolSdkHelper), the game (YouAiSdkMgr) and CandySdk, against the billing and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * JUnit makes a new instance for each test method, so this holds only the current test's
     * failures, each stored as "custom:msg" by the pay listener.
     */
    private final List<String> payFailures = new ArrayList<>();

    private static PoolPayInfo order(String amount, String productName) {
        PoolPayInfo info = new PoolPayInfo();
        info.setAmount(amount);
        info.setProductName(productName);
        // nanoTime gives each order its own game order id.
        info.setOrderID("cp" + System.nanoTime());
        info.setRoleID("r1");
        info.setRoleName("Hero");
        info.setServerID("s1");
        info.setServerName("North");
        info.setCustom("c1");
        return info;
    }

    private static CandyPayInfo candyPayInfo(String queryId) {
        CandyPayInfo info = new CandyPayInfo();
        info.setProductId("gems_60");
        info.setQueryId(queryId);
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setServerId("s1");
        info.setServerName("North");
        info.setCustom("c1");
        return info;
    }

    /** The game pays as the Pool framework has it pay. */
    private void pay(PoolPayInfo info) {
        // Successes are not recorded here; the tests look for them in the log and at the server
        // instead.
        PoolSdkHelper.pay(info, new PoolPayListener() {
            @Override
            public void onPaySuccess(String custom, String msg) {
            }

            @Override
            public void onPayFailed(String custom, String msg) {
                payFailures.add(custom + ":" + msg);
            }
        });
    }

    private static int count(String text) {
        int n = 0;
        // Counts log messages of any tag that contain the text anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** The rest of the latest log message that starts with the prefix, or null. */
    private static String last(String prefix) {
        // Later matches overwrite earlier ones, so the latest wins. For example, after
        // "productId:gems_60" and then "productId:null", last("productId:") gives "null".
        String rest = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(prefix)) {
                rest = item.msg.substring(prefix.length());
            }
        }
        return rest;
    }

    /** True once the channel got the Candy SDK callback code. */
    private static boolean channelGot(int code) {
        // The code is followed by result:, so a shorter code such as 20 does not match a line for
        // 202.
        return count("游戏收到回调: code:" + code + "result:") > 0;
    }

    /** What the Play account owns, unconsumed. */
    private static List<Purchase> owned(Game game) {
        // A fresh client's queryPurchases lists the unconsumed INAPP purchases, so an empty list
        // here means the purchase was consumed.
        return BillingClient.newBuilder(game.activity).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList();
    }

    /** The purchase that the latest paid billing flow made, as the Play stand-in logged it. */
    private static JSONObject bought() throws Exception {
        // The log line holds the product, an arrow and the purchase JSON; parsing starts at the
        // first brace.
        String log = last("launchBillingFlow gems_60 → ");
        return new JSONObject(log.substring(log.indexOf('{')));
    }

    /** Query id of the Candy order that a paid purchase was bought under. */
    private static String queryId(Purchase purchase) throws Exception {
        return new JSONObject(purchase.getOriginalJson()).getString("obfuscatedProfileId");
    }

    /** A purchase of gems_60 paid while the pay check answered "fail". */
    private Purchase lostPurchase(Game game) throws Exception {
        // Port 0 lets the system choose a free port; the handler answers every path with the body
        // fail.
        HttpServer check = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        check.createContext("/", exchange -> {
            byte[] body = "fail".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        check.start();
        // The stored pay_check_url is swapped for the failing server and put back in finally, even
        // if the wait times out.
        String payCheckUrl = game.userInfo().getString("pay_check_url", "");
        String failing = "http://127.0.0.1:" + check.getAddress().getPort() + "/";
        game.userInfo().edit().putString("pay_check_url", failing).commit();
        try {
            BillingClient.queuePurchaseForTest("gems_60");
            pay(order("6", "60 Gems"));
            // Waits for exactly one log line reporting the check result fail.
            game.waitFor(() -> count("与服务端确认订单信息结果：fail") == 1);
        } finally {
            check.stop(0);
            game.userInfo().edit().putString("pay_check_url", payCheckUrl).commit();
        }
        // After 100 ms more, the purchase is still owned, code 202 never reached the channel and
        // the server has not confirmed the order.
        Game.idleFor(100);
        assertEquals(1, owned(game).size());
        assertFalse(channelGot(202));
        assertFalse(game.server.getConfirmedOrders().contains(queryId(owned(game).get(0))));
        return owned(game).get(0);
    }

    @Test
    public void productListReachesTheGameAsSkuJsonAndAFailedQueryGives105() throws Exception {
        Game game = Game.guest();
        Map<Object, Object> ids = new HashMap<>();
        // The map's values are empty; only its keys name the products to query.
        ids.put("gems_60", "");
        ids.put("month_card", "");
        PoolSdkHelper.queryWithProducts(ids);
        game.waitFor(() -> game.gameGot(1000));
        // The product list reaches the game as a JSON object keyed by sku. For example, month_card
        // has price $4.99 and 4990000 priceAmountMicros, that is 4.99 × 1,000,000.
        JSONObject skus = new JSONObject(last("callback: code:1000msg:"));
        assertEquals(2, skus.length());
        JSONObject card = skus.getJSONObject("month_card");
        assertEquals("$4.99", card.getString("displayPrice"));
        assertEquals("$4.99", card.getString("price"));
        assertEquals(4990000L, card.getLong("priceAmountMicros"));
        assertEquals("USD", card.getString("priceCurrencyCode"));
        assertEquals("month_card", card.getString("sku"));
        assertEquals("Month Card", card.getString("title"));
        assertEquals("60 Gems", skus.getJSONObject("gems_60").getString("title"));

        ShadowLog.clear();
        // An empty map only logs the empty sku list; nothing reaches the game.
        PoolSdkHelper.queryWithProducts(new HashMap<>());
        Game.idleFor(200);
        assertEquals(1, count("querySkuDetailsAsync skuList is empty"));
        assertFalse(game.gameGot(1000));

        // Asked as the game starts again, before Play billing is connected, the query fails.
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        PoolSdkHelper.queryWithProducts(ids);
        game.waitFor(() -> channelGot(105));
        assertFalse(game.gameGot(1000));
    }

    @Test
    public void paidPurchaseIsConfirmedAtTheNotifyUrlAndConsumed() throws Exception {
        Game game = Game.guest();
        String openId = game.userInfo().getString("open_id", "");
        // Queues a paid result, so the next billing flow for gems_60 buys.
        BillingClient.queuePurchaseForTest("gems_60");
        pay(order("6", "60 Gems"));
        game.waitFor(() -> channelGot(202) && owned(game).isEmpty());
        JSONObject bought = bought();
        // The purchase's account id joins open_id, role id and server id with bars, for example
        // abc|r1|s1.
        assertEquals(openId + "|r1|s1", bought.getString("obfuscatedAccountId"));
        String queryId = bought.getString("obfuscatedProfileId");
        assertTrue(game.server.getConfirmedOrders().contains(queryId));
        // The server's order holds the fields CandySdk sent; for amount 6, game_amount and money
        // are both 6.
        Map<String, String> candy = game.server.getOrder(queryId);
        assertEquals("gems_60", candy.get("productid"));
        assertEquals(openId, candy.get("open_id"));
        assertEquals("6", candy.get("game_amount"));
        assertEquals("6", candy.get("money"));
        assertEquals("r1", candy.get("role_id"));
        assertEquals("Hero", candy.get("role_name"));
        assertEquals("s1", candy.get("serverid"));
        assertEquals("area1", candy.get("gameAreaKey"));
        // The order's callback value is itself a key of another server record, whose otherinfo
        // carries the area key.
        assertEquals("area1", game.server.getOrder(candy.get("callback")).get("otherinfo"));
        assertTrue(payFailures.isEmpty());
    }

    @Test
    public void unpaidGives104ASecondPayIsDroppedARefusedOrderFails() {
        Game game = Game.guest();
        pay(order("6", "60 Gems"));
        // Two pays in a row: both get a product id, but the counts below show only one billing
        // flow and one server order.
        pay(order("6", "60 Gems"));
        game.waitFor(() -> count("productId:") == 2 && channelGot(104));
        assertEquals(1, count("launchBillingFlow gems_60 → unpaid"));
        assertEquals(1, count(game.server.getBaseUrl() + "/sdk/pay?format=json"));
        assertFalse(channelGot(202));

        // No product has amount 7, so the listener gets "c1:no product for amount 7", where c1 is
        // the order's custom field.
        pay(order("7", "Seven"));
        game.waitFor(() -> !payFailures.isEmpty());
        assertEquals("c1:no product for amount 7", payFailures.get(0));
    }

    @Test
    public void productIdByAmountThenByNameElseNone() throws Exception {
        Game game = Game.guest();
        // Each case is amount, name and expected id. Amount 6 alone picks gems_60, amount 30 needs
        // the name Month Card, and 6.00 does not match where 6 does.
        String[][] cases = {{"6", "Any", "gems_60"}, {"30", "Month Card", "month_card"},
                {"30", "Other", "null"}, {"6.00", "60 Gems", "null"}};
        for (String[] c : cases) {
            int before = count("productId:");
            pay(order(c[0], c[1]));
            game.waitFor(() -> count("productId:") > before);
            // The latest productId: log holds the chosen id, or the text null when nothing
            // matched.
            assertEquals(c[0] + " " + c[1], c[2], last("productId:"));
        }
        PoolPayOrderInfo bad = new PoolPayOrderInfo();
        bad.setProducts("not json");
        // The private method is called through reflection with products that are not JSON, and it
        // must return null rather than throw.
        Method byAmount = PoolProxyChannel.class.getDeclaredMethod("getProductIdByAmountAndProductName",
                PoolPayOrderInfo.class, PoolPayInfo.class);
        byAmount.setAccessible(true);
        assertNull(byAmount.invoke(PoolProxyChannel.getInstance(), bad, order("6", "60 Gems")));
    }

    @Test
    public void candyOrderGameAmountIsAmountTimesExChange() {
        Game game = Game.guest();
        CandyPayInfo info = candyPayInfo("pq-test");
        info.setProductIds(new String[] {"gems_60"});
        info.setAmount("2.5");
        // game_amount is amount × exChange, so 2.5 × 10 = 25, while money stays 2.5.
        info.setExChange(10);
        CandySdk.getInstance().pay(game.activity, info);
        game.waitFor(() -> channelGot(104));
        // The order is found at the server by the queryId the SDK logged, and its callback is the
        // query id set on the pay info.
        Map<String, String> candy = game.server.getOrder(last("queryId:"));
        assertEquals("pq-test", candy.get("callback"));
        assertEquals("25", candy.get("game_amount"));
        assertEquals("2.5", candy.get("money"));
    }

    @Test
    public void lostPurchaseIsConfirmedWhenTheRoleEntersTheGame() throws Exception {
        Game game = Game.guest();
        String queryId = queryId(lostPurchase(game));
        // Reporting the role entering the game starts the check of owned purchases, which shows an
        // AlertDialog.
        YouAiSdkMgr.ReportUserWhenEnterGame("r1", "5", "100");
        game.waitFor(() -> Game.dialog() instanceof AlertDialog && Game.dialog().isShowing());
        AlertDialog prompt = (AlertDialog) Game.dialog();
        // The prompt's message names the role and the server; here both fields show 无.
        assertEquals(game.tip("candy_confirm_msg_role") + ":无 , " + game.tip("candy_confirm_msg_server") + ":无",
                shadowOf(prompt).getMessage().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        // A budan call while the prompt is up shows no further dialog.
        CandySdk.getInstance().budan(game.activity, candyPayInfo(""));
        Game.idleFor(100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Confirming the prompt sends the purchase to the pay check; the server then confirms the
        // order and the purchase is consumed.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.waitFor(() -> channelGot(202) && owned(game).isEmpty());
        assertTrue(game.server.getConfirmedOrders().contains(queryId));
    }

    @Test
    public void nothingOwnedShowsNoPrompt() {
        Game game = Game.guest();
        int shown = ShadowDialog.getShownDialogs().size();
        CandySdk.getInstance().budan(game.activity, candyPayInfo(""));
        Game.idleFor(100);
        // With nothing owned, budan only logs the empty list and shows no dialog.
        assertEquals(1, count("queryPurchases purchasesList is empty"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lostPurchaseOfTheSameProductIsConfirmedBeforeTheNextOrder() throws Exception {
        Game game = Game.guest();
        String lostQueryId = queryId(lostPurchase(game));
        // The player closes the game and starts it again; the Play account keeps the purchase.
        game.controller.pause().stop().destroy();
        YouAiSdkMgr.isSdkInitComplete = false;
        ShadowLog.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game.waitFor(() -> Game.dialog() instanceof FastLoginDialog && Game.dialog().isShowing());
        // The kept guest session logs in through the welcome dialog.
        game.view(Game.dialog(), "bt_bind_later").performClick();
        game.waitFor(Game::initComplete);
        // Paying for the same product first confirms and consumes the lost purchase, then creates
        // the new order. No purchase is queued, so this pay ends with code 104, and the log order
        // of consume before create order shows the sequence.
        pay(order("6", "60 Gems"));
        game.waitFor(() -> channelGot(104));
        assertTrue(game.server.getConfirmedOrders().contains(lostQueryId));
        assertTrue(owned(game).isEmpty());
        String log = game.log();
        assertTrue(log.indexOf("BillingStandIn: consume ") < log.indexOf("create order success="));
    }

    @Test
    public void webPaymentPageLoadsClientHtmlWithThePayInfo() {
        Game game = Game.guest();
        CandyPayInfo info = candyPayInfo("");
        info.setAmount("6");
        CandySdk.getInstance().pay3(game.activity, info);
        // pay3 starts CandyPageActivity; building that activity from the Intent loads the page in
        // its WebView.
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CandyPageActivity.class, started).setup().get();
        String url = shadowOf(Game.webView(page)).getLastLoadedUrl();
        SharedPreferences sp = game.userInfo();
        // The URL carries the pay info as query parameters in a fixed order, with amount=6,
        // callback taken from the custom value c1, and the stored open_id and login_key.
        assertTrue(url, url.startsWith(game.server.getBaseUrl() + "/static/default/client.html?action=pay"
                + "&app_id=1001&app_key=local-app-key&server_id=s1&role_name=Hero&server_name=North&amount=6"
                + "&callback=c1&openId=" + sp.getString("open_id", "") + "&loginKey=" + sp.getString("login_key", "")));
    }
}
