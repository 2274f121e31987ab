/*
 * Runs the SDK from the start of the game's activity through a guest login, the user centre, event
 * logging, role reporting and exit, printing each step to standard error instead of asserting.
 * show keeps cursors into Robolectric's dialog list, toast count and log list, and prints only the
 * entries past them, so it is called after each step to report what that step produced. texts
 * walks a dialog's view tree to list its text. Before each show, run waits on a condition through
 * Game.waitFor so the step's result has arrived.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvaza.platform.sdk.CandyPageActivity;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's start, as the README runs it (mvn test -Dtest=StartExample): the game's activity
 * starts against the stand-in server; this prints what the player sees and what the game receives,
 * then plays the game's part: a guest login, the user centre, an event, role data and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * show advances these cursors into the shown dialogs, toasts and logs, so each entry is
     * printed once.
     */
    private Game game;
    private int dialogsSeen;
    private int toastsSeen;
    private int logsSeen;

    private static void say(String line) {
        System.err.println("| " + line);
    }

    private static void texts(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden controls
        // leave no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth first, only TextViews with non-empty text are appended, each in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Prints the dialogs, toasts and game callbacks that are new since the last call. */
    private void show() {
        for (; dialogsSeen < ShadowDialog.getShownDialogs().size(); dialogsSeen++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogsSeen);
            StringBuilder sb = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), sb);
            say("dialog " + dialog.getClass().getSimpleName() + ":" + sb);
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            // ShadowToast returns only the newest toast's text, so every toast counted in one call
            // prints that same newest text.
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            String msg = logs.get(logsSeen).msg;
            // Only the SDK's callback lines and role data answers are printed; other log entries
            // still advance the cursor.
            if (msg.startsWith("callback: code:") || msg.startsWith("onRoleDataSuccess")) {
                say("game got " + msg);
            }
        }
    }

    @Test
    public void run() {
        say("starting the game's activity");
        game = Game.start();
        // Start-up counts as done once the login dialog is showing and the game has received code
        // 11.
        game.waitFor(() -> Game.dialog() != null && Game.dialog().isShowing() && !ShadowDialog.getShownDialogs().isEmpty()
                && game.gameGot(11) && Game.dialog() instanceof com.alvaza.platform.sdk.dialog.LoginDialog);
        show();
        say("IsInitComplete: " + YouAiSdkMgr.IsInitComplete());

        say("player ticks the agreement and taps guest login");
        ((CheckBox) game.view(Game.dialog(), "cb_protocol")).setChecked(true);
        game.view(Game.dialog(), "tv_login_guest").performClick();
        game.waitFor(Game::initComplete);
        show();
        // The open id of the login shows up in the game's printed output, one entry per line.
        for (String line : game.printed().split("\n")) {
            if (line.contains("openId =")) {
                say("login result: " + line);
            }
        }
        say("IsInitComplete: " + YouAiSdkMgr.IsInitComplete());

        say("game: HasUserCenter() = " + YouAiSdkMgr.HasUserCenter() + ", ShowUserCenter()");
        YouAiSdkMgr.ShowUserCenter();
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        say("started: " + started.getComponent().getShortClassName());
        // The started intent is built into a page so its web view holds the url it loads, which is
        // printed before the page is finished.
        CandyPageActivity page = Robolectric.buildActivity(CandyPageActivity.class, started).setup().get();
        say("user centre loads " + shadowOf(Game.webView(page)).getLastLoadedUrl());
        page.finish();

        say("game: LogEvent(af_level_achieve, af_role_level=6)");
        Map<String, Object> params = new HashMap<>();
        params.put("af_role_level", "6");
        YouAiSdkMgr.LogEvent("af_level_achieve", params);
        // Reads back what each analytics library recorded for the LogEvent call above.
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().getLoggedEvents()) {
            say("AppsFlyer got " + e.name + " " + e.values);
        }
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(game.activity).getLoggedEvents()) {
            say("Firebase got " + e.name + " " + e.params);
        }

        say("game: ReportUserWhenEnterGame(role 1001, level 6, coins 300)");
        YouAiSdkMgr.ReportUserWhenEnterGame("1001", "6", "300");
        // The condition holds at once; show then prints what the report call produced.
        game.waitFor(() -> true);
        show();
        say("AppsFlyer additional data: " + AppsFlyerLib.getInstance().getAdditionalData());

        say("game: TryHandleExit()");
        int before = ShadowDialog.getShownDialogs().size();
        YouAiSdkMgr.TryHandleExit();
        Game.idle();
        // An unchanged dialog count means the SDK opened nothing and left the exit to the game.
        say(ShadowDialog.getShownDialogs().size() == before
                ? "no exit dialog: the game's own exit runs" : "an exit dialog opened");
    }
}
