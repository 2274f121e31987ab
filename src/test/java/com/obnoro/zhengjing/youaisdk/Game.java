package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandyPageActivity;
import com.alvaza.platform.sdk.dialog.DialogFactory;
import com.alvaza.platform.sdk.dialog.LoginDialog;
import com.alvaza.platform.sdk.dialog.NetworkManager;
import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.android.billingclient.api.BillingClient;
import com.android.volley.RequestQueue;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Test support: the game started as the app starts it (the framework's Application, then the Unity
 * activity's two start calls) against the stand-in server, with a fresh process's static state.
 */
public final class Game {
    private static final PrintStream CONSOLE = System.out;
    public final StandInServer server;
    public final ActivityController<UnityPlayerActivity> controller;
    public final UnityPlayerActivity activity;
    /** What the game printed (its login listener prints the login result). */
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Game() {
        server = StandInServer.start();
        newRequestQueue();
        YouAiSdkMgr.isSdkInitComplete = false;
        DialogFactory.dismissAllDialog();
        CandyData.destroy();
        CandyUtils.getInstance().removeTipsMap();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        BillingClient.resetForTest();
        ShadowLog.clear();
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String x) {
                super.println(x);
                CONSOLE.println(x);
            }
        });
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Drops the last game's request queue with what it still has in flight, as a new process would.
     * A request answered after CandyData is destroyed throws in Volley's dispatcher and leaves its URL
     * waiting there, so the next request to that URL in the same queue would never be sent.
     */
    private static void newRequestQueue() {
        try {
            Field instance = NetworkManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            NetworkManager last = (NetworkManager) instance.get(null);
            if (last != null) {
                Field queue = NetworkManager.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                RequestQueue requests = (RequestQueue) queue.get(last);
                requests.cancelAll(request -> true);
                requests.stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the game; its init runs up to the delayed init callback. */
    public static Game start() {
        return new Game();
    }

    /** Starts the game and waits until its init callback has reached the game. */
    public static Game started() {
        Game game = new Game();
        game.waitFor(() -> game.gameGot(11));
        return game;
    }

    /** The game started, its login dialog shown with the agreement ticked. */
    public static Game atLogin() {
        Game game = started();
        game.waitFor(() -> dialog() instanceof LoginDialog && dialog().isShowing());
        ((CheckBox) game.view(dialog(), "cb_protocol")).setChecked(true);
        return game;
    }

    /** The game started and logged in as a guest from its login dialog. */
    public static Game guest() {
        Game game = atLogin();
        game.view(dialog(), "tv_login_guest").performClick();
        game.waitFor(Game::initComplete);
        return game;
    }

    public static boolean initComplete() {
        return YouAiSdkMgr.isSdkInitComplete;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper in 10 ms steps of its clock while HTTP runs on its own threads, until the
     * condition holds.
     */
    public void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idleFor(10);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out; log:\n" + log());
    }

    /** True once the game's Pool callback listener received the code. */
    public boolean gameGot(int code) {
        return log().contains("callback: code:" + code + "msg:");
    }

    public String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** True when the next activity the game started is the user centre page. */
    public boolean userCentreStarted() {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(CandyPageActivity.class.getName());
    }

    /** The SDK's kept session and language. */
    public SharedPreferences userInfo() {
        return activity.getSharedPreferences("user_info", 0);
    }

    /** The SDK's text for the key in the kept language. */
    public String tip(String key) {
        return CandyUtils.getInstance().getTipFromSp(activity, key);
    }

    /** The stand-in server's answer to another device: a GET, or a POST of the form when one is given. */
    public String serverAnswer(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String printed() {
        return out.toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The web view of a CandyPageActivity. */
    public static WebView webView(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(CandyResourceUtils.getId(activity, name));
    }
}
