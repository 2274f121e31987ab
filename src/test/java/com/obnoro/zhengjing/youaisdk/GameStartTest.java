/*
 * Robolectric tests that start the game activity through the Game helper and follow SDK init and
 * login the way the player meets them. Each test waits for something the SDK produces: log lines,
 * printed output, the current dialog or values in the user-info preferences. The tests reach the
 * kept-session cases by calling Game.start() or Game.started() a second time in the same test, so
 * the later start finds what the first one stored. One test clears YouAiSdkMgr's static
 * isSdkInitComplete flag by hand so that a later wait can only be satisfied by a new login.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvaza.platform.sdk.dialog.BaseDialog;
import com.alvaza.platform.sdk.dialog.FastLoginDialog;
import com.alvaza.platform.sdk.dialog.LoginDialog;
import com.alvaza.platform.sdk.dialog.UserRegisterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** SDK start and login at game start, through YouAiSdkMgr as the Unity activity calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** Waits for the init result and shows that it reaches the game 250 ms later. */
    private static void initReachesGameAfter250ms(Game game) {
        // The SDK logs the init result first, and the game's own callback is then timed from that
        // point.
        game.waitFor(() -> game.log().contains("code:200result:INIT SUCCESS"));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Right after the init log and a short pause, code 11 must still be absent; only after 250
        // ms more of looper time must it be present.
        Game.idle();
        assertFalse(game.gameGot(11));
        Game.idleFor(250);
        assertTrue(game.gameGot(11));
    }

    /**
     * Login is shown by the printed output naming the stored open_id and a timestamp; the first
     * assert uses the whole printout as its message, so a failure shows what was printed.
     */
    private static void assertLoggedIn(Game game) {
        game.waitFor(Game::initComplete);
        SharedPreferences sp = game.userInfo();
        assertTrue(game.printed(), game.printed().contains("openId = " + sp.getString("open_id", "")));
        assertTrue(game.printed().contains("timestamp = "));
    }

    @Test
    public void startFetchesPackAndLogsInThenKeptSessionLogsInWithoutDialog() {
        Game game = Game.start();
        initReachesGameAfter250ms(game);
        // The English pack is stored in preferences under lng_entity_en-US and must hold a
        // mobileWords object.
        assertTrue(game.userInfo().getString("lng_entity_en-US", "").contains("mobileWords"));
        game.waitFor(() -> Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
        // The login dialog is up while init still counts as incomplete, since completion waits for
        // a login.
        assertFalse(YouAiSdkMgr.IsInitComplete());

        LoginDialog login = (LoginDialog) Game.dialog();
        ((CheckBox) game.view(login, "cb_protocol")).setChecked(true);
        game.view(login, "ll_account_login").performClick();
        // The account dialog's register link makes UserRegisterDialog the current dialog.
        game.view(Game.dialog(), "login_register").performClick();
        UserRegisterDialog register = (UserRegisterDialog) Game.dialog();
        // nanoTime gives a new name on every run, so the server never sees this name as taken.
        String name = "player" + System.nanoTime();
        ((EditText) game.view(register, "et_register_account")).setText(name);
        ((EditText) game.view(register, "et_register_pwd")).setText("secret1");
        ((EditText) game.view(register, "et_register_pwd_confirm")).setText("secret1");
        game.view(register, "bt_register_login").performClick();
        assertLoggedIn(game);
        // Login_count:1 in the log marks this as the first login of the account.
        assertTrue(game.log().contains("Login_count:1"));

        // Dialogs shown so far are counted so that the loop checks only the dialogs the second
        // start shows.
        int shown = ShadowDialog.getShownDialogs().size();
        Game again = Game.start();
        assertLoggedIn(again);
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            // A kept session logs in on the second start without showing any dialog that extends
            // BaseDialog.
            assertFalse(dialog instanceof BaseDialog);
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void packNotServedFallsBackToEnglishAndStillInits() {
        Game game = Game.start();
        initReachesGameAfter250ms(game);
        // No zh-TW pack is kept here, so lng_type ends as en-US, and init still reaches the game.
        assertEquals("en-US", game.userInfo().getString("lng_type", ""));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void packNotServedUsesTheKeptPack() {
        Game first = Game.start();
        first.waitFor(() -> first.log().contains("code:200result:INIT SUCCESS"));
        // A zh-TW pack is put into preferences between the two starts, so the second start finds
        // it kept.
        first.userInfo().edit().putString("lng_type", "zh-TW")
                .putString("lng_entity_zh-TW", "{\"mobileWords\":{\"candy_login_title\":\"kept\"}}").commit();
        Game game = Game.start();
        initReachesGameAfter250ms(game);
        assertEquals("zh-TW", game.userInfo().getString("lng_type", ""));
        game.waitFor(() -> Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
        // The login title text comes from the kept pack's candy_login_title.
        assertEquals("kept", ((android.widget.TextView) game.view(Game.dialog(), "tv_login_title")).getText().toString());
    }

    @Test
    public void refusedLoginCheckTellsTheGameAndOpensLoginAgain() throws Exception {
        Game game = Game.started();
        game.waitFor(() -> Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
        ((CheckBox) game.view(Game.dialog(), "cb_protocol")).setChecked(true);
        game.view(Game.dialog(), "tv_login_guest").performClick();
        assertLoggedIn(game);

        Game again = Game.started();
        // The kept guest session brings FastLoginDialog on the second start instead of
        // LoginDialog.
        again.waitFor(() -> Game.dialog() instanceof FastLoginDialog && Game.dialog().isShowing());
        // The same guest session logs in elsewhere, so the token this start got is no longer current.
        SharedPreferences sp = again.userInfo();
        again.serverAnswer("/sdk/login/json?open_id=" + sp.getString("open_id", "")
                + "&login_key=" + sp.getString("login_key", ""), null);
        // Cleared so that the wait below can only be satisfied by the login this click starts, not
        // the earlier one.
        YouAiSdkMgr.isSdkInitComplete = false;
        FastLoginDialog welcome = (FastLoginDialog) Game.dialog();
        // Counting shown dialogs first lets the last wait tell a newly shown FastLoginDialog from
        // the one just clicked.
        int shown = ShadowDialog.getShownDialogs().size();
        again.view(welcome, "bt_bind_later").performClick();
        again.waitFor(Game::initComplete);
        // The refused check is printed to the game, and then the welcome dialog is shown again.
        assertTrue(again.printed().contains("= login check failed"));
        again.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown
                && Game.dialog() instanceof FastLoginDialog && Game.dialog().isShowing());
    }
}
