/*
 * Drives Google, Facebook and Twitter login, bind and unbind under Robolectric, either from the
 * login dialog or from the user centre's JS interface. Each provider screen is answered by handing
 * an activity result to the game's activity. The helpers run in a fixed order: page opens the user
 * centre and calls one JS method, which starts the provider's screen for result. answer then takes
 * that started intent and feeds back a result code and extras, and the waiting helpers poll
 * toasts, printed output and the server's binding table until the expected outcome appears.
 * Provider ids carry System.nanoTime so each sign-in uses an id not seen before.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alvaza.platform.sdk.CandyPageActivity;
import com.alvaza.platform.sdk.dialog.BaseDialog;
import com.alvaza.platform.sdk.dialog.LoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Google, Facebook and Twitter sign-in, bind and unbind, through the stand-in providers. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    // The stand-in providers' result extras (all three name them alike).
    private static final String ID = "id";
    private static final String ERROR = "error";

    /**
     * Opens the user centre as the game does, lets its server page start loading, and calls one
     * method of the page's JS interface.
     */
    private static void page(Game game, String method) throws Exception {
        // ShowUserCenter only starts an intent from the game's activity; that intent is rebuilt
        // here as a real CandyPageActivity so its web view and JS interface exist.
        YouAiSdkMgr.ShowUserCenter();
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CandyPageActivity.class, started).setup().get();
        WebView view = Game.webView(page);
        // The load of the server url is started first, because UserCentreTest checks that these
        // same JS calls start nothing once a non-server url has started loading.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Object js = shadowOf(view).getJavascriptInterface("android");
        Method m = js.getClass().getMethod(method);
        // setAccessible lets invoke succeed even when the interface's class is not public outside
        // its own package.
        m.setAccessible(true);
        m.invoke(js);
    }

    /** The provider's screen answers; Android hands its result to the game's activity. */
    private static void answer(Game game, int resultCode, Intent data) {
        // Takes the oldest intent started for result, so each answer must follow exactly one
        // provider launch; with none started this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        // Robolectric matches the intent to its request code and calls the activity's
        // onActivityResult, which is how the SDK's provider callback receives the extras.
        shadowOf(game.activity).receiveResult(started.intent, resultCode, data);
    }

    private static void signedIn(Game game, String id) {
        // A successful provider answer that carries only the account id.
        answer(game, Activity.RESULT_OK, new Intent().putExtra(ID, id));
    }

    /** True when the latest activity the game started is the user centre. */
    private static void toastAndUserCentre(Game game, String key) {
        // Polls until the given tip's toast has shown and the user centre has been started again.
        game.waitFor(() -> ShadowToast.showedToast(game.tip(key)) && game.userCentreStarted());
    }

    private static void onlyToast(Game game, String text) {
        game.waitFor(() -> ShadowToast.showedToast(text));
        // Checked after the toast has appeared, so it asserts that this outcome did not reopen the
        // user centre.
        assertFalse(text, game.userCentreStarted());
    }

    private static void assertLoggedInAs(Game game, String ssoType, String thirdId) {
        game.waitFor(() -> ShadowToast.showedToast(game.tip("candy_login_suc")));
        // The open id the SDK saved must appear in the game's printed login line, and the server
        // must have bound exactly the answered provider id to that open id.
        String openId = game.userInfo().getString("open_id", "");
        game.waitFor(() -> game.printed().contains("openId = " + openId));
        assertEquals(thirdId, game.server.getBinding(openId, ssoType));
    }

    @Test
    public void googleLoginFromTheLoginDialogLogsTheGameIn() throws Exception {
        Game game = Game.atLogin();
        game.view(Game.dialog(), "tv_login_google").performClick();
        // Tapping Google closes the login dialog before the provider screen answers.
        assertFalse(Game.dialog().isShowing());
        String id = "g" + System.nanoTime();
        // A display name with a space and an ampersand reaches the server whole.
        answer(game, Activity.RESULT_OK, new Intent().putExtra(ID, id).putExtra("name", "Ann Lee & Co"));
        assertLoggedInAs(game, "google", id);
        // Asks the server for the user behind the saved open_id and login_key; the nickname taken
        // from the provider's extra must come back unchanged.
        String user = game.serverAnswer("/sdk/login/json?open_id=" + game.userInfo().getString("open_id", "")
                + "&login_key=" + game.userInfo().getString("login_key", ""), null);
        assertEquals("Ann Lee & Co", new JSONObject(user).getJSONObject("msg").getString("nickname"));
    }

    @Test
    public void twitterLoginFromTheUserCentreLogsTheGameIn() throws Exception {
        Game game = Game.guest();
        String guestId = game.userInfo().getString("open_id", "");
        page(game, "twitterLogin");
        String id = String.valueOf(System.nanoTime());
        signedIn(game, id);
        assertLoggedInAs(game, "twitter", id);
        // A provider login replaces the guest session with a different account instead of binding
        // to it.
        assertFalse(guestId.equals(game.userInfo().getString("open_id", "")));
    }

    @Test
    public void facebookBindFromTheUserCentreBindsAndReopensIt() throws Exception {
        Game game = Game.guest();
        page(game, "bindFacebook");
        String id = "f" + System.nanoTime();
        signedIn(game, id);
        toastAndUserCentre(game, "candy_bind_suc");
        // Binding keeps the guest's open id and records the Facebook id against it.
        assertEquals(id, game.server.getBinding(game.userInfo().getString("open_id", ""), "facebook"));
    }

    @Test
    public void cancelOrErrorOfEachProviderFailsTheLoginAndOpensItAgain() throws Exception {
        Game game = Game.atLogin();
        String fail = game.tip("candy_login_fail");
        for (String provider : new String[] {"google", "facebook", "twitter"}) {
            // Six rounds in all: for each provider, a cancelled screen with no data, then an OK
            // result carrying only an error extra.
            for (Intent result : new Intent[] {null, new Intent().putExtra(ERROR, "provider error")}) {
                page(game, provider + "Login");
                // Counts are taken and the log is cleared before answering, so each round checks
                // only what its own result produced and an earlier fail line cannot satisfy a
                // later round.
                int toasts = ShadowToast.shownToastCount();
                int dialogs = ShadowDialog.getShownDialogs().size();
                ShadowLog.clear();
                answer(game, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                String which = provider + (result == null ? " cancel" : " error");
                // Waits for a new dialog that is a showing LoginDialog, so a failed login puts the
                // player back at login.
                game.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                        && Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
                assertTrue(which, game.log().contains("code:101result:fail"));
                // Each round adds exactly one toast, and that toast is the login-fail tip.
                assertEquals(which, toasts + 1, ShadowToast.shownToastCount());
                assertEquals(which, fail, ShadowToast.getTextOfLatestToast());
            }
        }
        // Six failed logins leave init not complete.
        assertFalse(Game.initComplete());
    }

    @Test
    public void twitterBindThenUnbindReopensTheUserCentreEachTime() throws Exception {
        Game game = Game.guest();
        String openId = game.userInfo().getString("open_id", "");
        String id = String.valueOf(System.nanoTime());
        page(game, "bindTwitter");
        signedIn(game, id);
        toastAndUserCentre(game, "candy_bind_suc");
        assertEquals(id, game.server.getBinding(openId, "twitter"));
        page(game, "unbindTwitter");
        // Unbinding also asks the provider first; answering with the bound id succeeds and removes
        // the binding.
        signedIn(game, id);
        toastAndUserCentre(game, "candy_unbind_suc");
        assertNull(game.server.getBinding(openId, "twitter"));
    }

    @Test
    public void refusedOrCancelledBindShowsOnlyTheFailToast() throws Exception {
        Game game = Game.guest();
        page(game, "bindGoogle");
        // This first bind succeeds and gives the guest a Google binding, which the refusals below
        // depend on.
        signedIn(game, "g1" + System.nanoTime());
        toastAndUserCentre(game, "candy_bind_suc");

        page(game, "bindGoogle");
        signedIn(game, "g2" + System.nanoTime());
        // The server refuses a second Google id; the toast joins the fail tip and the server's
        // message with a colon.
        onlyToast(game, game.tip("candy_bind_fail") + ":google account already bound");
        page(game, "unbindGoogle");
        signedIn(game, "g3" + System.nanoTime());
        // Unbinding with an id that is not the bound one fails with the server's not-bound
        // message.
        onlyToast(game, game.tip("candy_unbind_fail") + ":google account not bound");

        // Dialogs shown from here on are checked at the end; none of them may be an SDK dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        page(game, "bindTwitter");
        answer(game, Activity.RESULT_CANCELED, null);
        // A cancel or a provider error on bind or unbind shows only the plain fail tip, with no
        // server message after it.
        onlyToast(game, game.tip("candy_bind_fail"));
        page(game, "unbindTwitter");
        answer(game, Activity.RESULT_OK, new Intent().putExtra(ERROR, "provider error"));
        onlyToast(game, game.tip("candy_unbind_fail"));
        Game.idleFor(500);
        // Half a second of idling gives a late callback time to appear; bind and unbind failures
        // must not send the login-fail code 101 to the game.
        assertFalse(game.log().contains("code:101"));
        // Looks only at the dialogs shown since the count taken above.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof BaseDialog);
        }
    }
}
