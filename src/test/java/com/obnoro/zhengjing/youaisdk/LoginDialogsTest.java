/*
 * Robolectric tests that drive the SDK login dialogs by ticking, typing and clicking views looked
 * up by resource name through Game.view. Results are checked against toasts, the game's printed
 * output, the accounts AccountUtil stores and the test server. The helpers build the usual path:
 * login dialog, then the ticked agreement, then the account dialog. serverAccount creates accounts
 * directly at the server, so a dialog can meet a name that already exists. The last tests call
 * BaseRequest and AccountUtil directly to pin down request error toasts, the rules for stored
 * accounts and the form of generated guest accounts.
 */
package com.obnoro.zhengjing.youaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvaza.platform.sdk.CandyPageActivity;
import com.alvaza.platform.sdk.dialog.AccountRegisterDialog;
import com.alvaza.platform.sdk.dialog.AccountUtil;
import com.alvaza.platform.sdk.dialog.BaseRequest;
import com.alvaza.platform.sdk.dialog.DialogFactory;
import com.alvaza.platform.sdk.dialog.FastLoginDialog;
import com.alvaza.platform.sdk.dialog.LoginBean;
import com.alvaza.platform.sdk.dialog.LoginDialog;
import com.alvaza.platform.sdk.dialog.NetworkCallBack;
import com.alvaza.platform.sdk.dialog.TouristRegisterDialog;
import com.alvaza.platform.sdk.dialog.UpgradeAccountAndChangePwdDialog;
import com.alvaza.platform.sdk.dialog.UserRegisterDialog;
import com.alvaza.platform.sdk.dialog.WebViewDialog;
import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.android.volley.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The login dialogs, clicked and typed in as a player does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    /**
     * Reads the text of a TextView, including an EditText, found in the dialog by its resource id
     * name.
     */
    private static String text(Game game, Dialog dialog, String id) {
        return ((TextView) game.view(dialog, id)).getText().toString();
    }

    private static void type(Game game, Dialog dialog, String id, String value) {
        ((EditText) game.view(dialog, id)).setText(value);
    }

    /** The game started and its login dialog shown (no kept session). */
    private static LoginDialog atLogin(Game game) {
        // Both conditions are needed: Game.dialog() may still be another dialog, or a login dialog
        // not yet shown.
        game.waitFor(() -> Game.dialog() instanceof LoginDialog && Game.dialog().isShowing());
        return (LoginDialog) Game.dialog();
    }

    /** The agreement ticked and the account entry clicked. */
    private static AccountRegisterDialog atAccount(Game game) {
        return atAccount(game, atLogin(game));
    }

    private static AccountRegisterDialog atAccount(Game game, LoginDialog login) {
        ((CheckBox) game.view(login, "cb_protocol")).setChecked(true);
        game.view(login, "ll_account_login").performClick();
        // The click replaces the current dialog, so Game.dialog() now returns the account dialog.
        return (AccountRegisterDialog) Game.dialog();
    }

    /** Registers an account at the server as another device would. */
    private static void serverAccount(Game game, String name, String password) throws Exception {
        // The server's JSON reply must carry code 0 for a created account; a taken name or a bad
        // field fails the test here.
        assertTrue(game.serverAnswer("/sdk/register", "username=" + name + "&password=" + password).contains("\"code\":0"));
    }


    private static void loggedIn(Game game) {
        // Waits for init to complete, then checks that the printed openId matches the open_id kept
        // in preferences.
        game.waitFor(Game::initComplete);
        assertTrue(game.printed(), game.printed().contains("openId = " + game.userInfo().getString("open_id", "")));
    }

    /**
     * DialogFactory keeps its dialogs in a static map that outlives the test; closing them in the next
     * test's Android environment fails, so each test closes its own.
     */
    @After
    public void closeDialogs() {
        DialogFactory.dismissAllDialog();
    }

    @Test
    public void accountLoginShowsTheServersRefusalThenLogsInAndKeepsTheAccount() throws Exception {
        Game game = Game.started();
        // nanoTime keeps the name new on every run, so the registration at the server cannot
        // collide.
        String name = "acc" + System.nanoTime();
        serverAccount(game, name, "right1");
        AccountRegisterDialog account = atAccount(game);
        type(game, account, "et_login_count", name);
        type(game, account, "et_login_pwd", "wrong1");
        game.view(account, "login_now").performClick();
        // The server's refusal reaches the player only as a toast; the dialog stays up and nothing
        // is printed to the game.
        game.waitFor(() -> ShadowToast.showedToast("wrong password"));
        assertTrue(account.isShowing());
        assertFalse(game.printed().contains("openId = "));

        type(game, account, "et_login_pwd", "right1");
        game.view(account, "login_now").performClick();
        loggedIn(game);
        // The log shows that the login went out as a POST to /sdk/login with query parameters.
        assertTrue(game.printed().contains("POST /sdk/login?"));
        assertFalse(account.isShowing());
        // A successful login stores the name as the current account, together with its password.
        assertEquals(name, AccountUtil.getCurrentAccount(game.activity));
        assertEquals("right1", AccountUtil.getPasswordByAccount(game.activity, name));
    }

    private static ListView accountsList(Game game, AccountRegisterDialog account) {
        // The more button opens the kept-accounts PopupWindow. Its ListView has no child rows
        // until it is measured and laid out, hence the fixed 600 by 600 pass.
        game.view(account, "ib_account_more").performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list;
    }

    /** The row of the kept-accounts list that shows the name. */
    private static int row(Game game, ListView list, String name) {
        // Rows are matched by the name they show, because the test does not rely on the list's
        // order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(CandyResourceUtils.getId(game.activity, "tv_account_more"));
            if (name.equals(shown.getText().toString())) {
                return i;
            }
        }
        // -1 when no laid-out row shows the name.
        return -1;
    }

    @Test
    public void keptAccountsListChoosesAndDeletesAndTheEyeShowsThePassword() {
        Game game = Game.started();
        // Two accounts are saved before the dialog opens; bob, saved last, is the current one and
        // fills both fields.
        AccountUtil.saveCurrentAccount(game.activity, "alice", "pwa111");
        AccountUtil.saveCurrentAccount(game.activity, "bob", "pwb222");
        AccountRegisterDialog account = atAccount(game);
        assertEquals("bob", text(game, account, "et_login_count"));
        assertEquals("pwb222", text(game, account, "et_login_pwd"));

        ListView list = accountsList(game, account);
        assertEquals(2, list.getChildCount());
        int alice = row(game, list, "alice");
        // Clicking a row fills both fields from that account and closes the popup.
        list.performItemClick(list.getChildAt(alice), alice, 0);
        assertEquals("alice", text(game, account, "et_login_count"));
        assertEquals("pwa111", text(game, account, "et_login_pwd"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        list = accountsList(game, account);
        int bob = row(game, list, "bob");
        // The row's delete button removes bob from AccountUtil and from the adapter of the open
        // list at the same time.
        list.getChildAt(bob).findViewById(CandyResourceUtils.getId(game.activity, "ib_account_delete")).performClick();
        assertEquals(Arrays.asList("alice"), AccountUtil.getAllAccountName(game.activity));
        assertEquals(1, list.getAdapter().getCount());

        EditText pwd = game.view(account, "et_login_pwd");
        // The eye button toggles the password field between hidden and shown, starting hidden.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        game.view(account, "ib_view_password").performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        game.view(account, "ib_view_password").performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registrationChecksItsFieldsShowsATakenNameAndKeepsTheNewAccount() throws Exception {
        Game game = Game.started();
        String taken = "taken" + System.nanoTime();
        serverAccount(game, taken, "secret1");
        game.view(atAccount(game), "login_register").performClick();
        UserRegisterDialog register = (UserRegisterDialog) Game.dialog();
        View go = game.view(register, "bt_register_login");
        type(game, register, "et_register_account", taken);
        type(game, register, "et_register_pwd", "secret1");
        // With the confirm field empty, the click only toasts candy_register_empty_check; after a
        // mismatch it toasts candy_pwd_different. The missing /sdk/register? log shows that
        // neither case sent a request.
        go.performClick();
        assertEquals(game.tip("candy_register_empty_check"), ShadowToast.getTextOfLatestToast());
        type(game, register, "et_register_pwd_confirm", "secret2");
        go.performClick();
        assertEquals(game.tip("candy_pwd_different"), ShadowToast.getTextOfLatestToast());
        assertFalse(game.printed().contains("/sdk/register?"));

        type(game, register, "et_register_pwd_confirm", "secret1");
        go.performClick();
        // A taken name comes back as the server's message in a toast, and the dialog stays open
        // for another try.
        game.waitFor(() -> ShadowToast.showedToast("username already taken"));
        assertTrue(register.isShowing());

        String name = "new" + System.nanoTime();
        // Only the name changes; the passwords typed earlier still match each other.
        type(game, register, "et_register_account", name);
        go.performClick();
        loggedIn(game);
        assertEquals(name, AccountUtil.getCurrentAccount(game.activity));
        assertEquals("secret1", AccountUtil.getPasswordByAccount(game.activity, name));
    }

    @Test
    public void guestNeedsTheAgreementThenRegistersShowsAndKeepsARandomGuestAccount() throws Exception {
        Game game = Game.started();
        LoginDialog login = atLogin(game);
        // With the box unticked, the guest button only toasts, and the count of shown dialogs
        // stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        game.view(login, "tv_login_guest").performClick();
        assertEquals(game.tip("candy_agree_protocol"), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        ((CheckBox) game.view(login, "cb_protocol")).setChecked(true);
        game.view(login, "tv_login_guest").performClick();
        TouristRegisterDialog guest = null;
        // The guest dialog is searched among all shown dialogs, keeping the latest
        // TouristRegisterDialog, rather than read from Game.dialog().
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            guest = dialog instanceof TouristRegisterDialog ? (TouristRegisterDialog) dialog : guest;
        }
        String name = text(game, guest, "tv_register_count");
        String password = text(game, guest, "tv_register_pwd");
        // A guest name is g followed by 6 to 9 digits or lower-case letters, for example g3k9x2a.
        assertTrue(name, name.matches("g[0-9a-z]{6,9}"));
        loggedIn(game);
        assertEquals(name, AccountUtil.getCurrentAccount(game.activity));
        assertEquals(password, AccountUtil.getPasswordByAccount(game.activity, name));
        SharedPreferences sp = game.userInfo();
        // The server reports the stored session as a guest one, with is_guest 1.
        assertTrue(game.serverAnswer("/sdk/login/json?open_id=" + sp.getString("open_id", "")
                + "&login_key=" + sp.getString("login_key", ""), null).contains("\"is_guest\":1"));
    }

    @Test
    public void keptGuestSessionWelcomesByNameThenLaterOrBindLogsIn() {
        Game game = Game.started();
        LoginDialog login = atLogin(game);
        // Init has already stored under kefu_info the value that the forgotten-password dialog
        // shows later.
        assertEquals("service@example.com", game.userInfo().getString("kefu_info", ""));
        ((CheckBox) game.view(login, "cb_protocol")).setChecked(true);
        game.view(login, "tv_login_guest").performClick();
        loggedIn(game);
        String name = AccountUtil.getCurrentAccount(game.activity);

        // Each button of the welcome dialog is tried on its own restart with the same kept guest
        // session.
        for (String button : new String[]{"bt_bind_later", "bt_bind_go"}) {
            Game again = Game.started();
            again.waitFor(() -> Game.dialog() instanceof FastLoginDialog && Game.dialog().isShowing());
            FastLoginDialog welcome = (FastLoginDialog) Game.dialog();
            // The welcome title is the candy_welcome tip, a comma and a space, then the guest's
            // name.
            assertEquals(again.tip("candy_welcome") + ", " + name, text(again, welcome, "tv_fast_login_title"));
            again.view(welcome, button).performClick();
            loggedIn(again);
            assertFalse(welcome.isShowing());
            boolean bind = button.equals("bt_bind_go");
            // Only bt_bind_go also starts the user centre, whose page then loads a URL containing
            // &open=HighAccount.
            assertEquals(bind, again.userCentreStarted());
            if (bind) {
                Intent started = shadowOf(again.activity).getNextStartedActivity();
                Activity page = Robolectric.buildActivity(CandyPageActivity.class, started).setup().get();
                assertTrue(shadowOf(Game.webView(page)).getLastLoadedUrl().contains("&open=HighAccount"));
            }
        }
    }

    @Test
    public void agreementAndForgottenPasswordDialogsAndTheWayBack() throws Exception {
        Game game = Game.started();
        LoginDialog login = atLogin(game);
        // The agreement link opens a WebViewDialog whose HTML must equal the agreement.html asset,
        // loaded with a base URL.
        game.view(login, "dialog_tv_protocol").performClick();
        WebViewDialog agreement = (WebViewDialog) Game.dialog();
        assertTrue(agreement.isShowing());
        assertEquals(game.tip("candy_protocol_title"), text(game, agreement, "tv_wv_title"));
        String html;
        try (InputStream in = game.activity.getAssets().open("agreement.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebView web = game.view(agreement, "webView");
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Back closes the agreement and leaves the login dialog showing underneath.
        game.view(agreement, "ib_wv_back").performClick();
        assertFalse(agreement.isShowing());
        assertTrue(login.isShowing());

        AccountRegisterDialog account = atAccount(game, login);
        game.view(account, "dialog_tv_find_pwd").performClick();
        UpgradeAccountAndChangePwdDialog forgot = (UpgradeAccountAndChangePwdDialog) Game.dialog();
        assertTrue(forgot.isShowing());
        // The forgotten-password dialog hides both the login and account dialogs, and its back
        // button shows both again.
        assertFalse(login.isShowing() || account.isShowing());
        assertEquals("service@example.com", text(game, forgot, "tv_kefu"));
        assertEquals(game.tip("candy_reset_pwd"), text(game, forgot, "tv_reset_pwd_title"));
        game.view(forgot, "iv_back_upgrade_Account").performClick();
        assertFalse(forgot.isShowing());
        assertTrue(login.isShowing() && account.isShowing());
    }

    /** A request of the dialogs' kind to any path of 127.0.0.1. */
    private static void request(Game game, String url, int method, AtomicReference<String> result) {
        // An anonymous BaseRequest with no parameters; its URL, method and response class come
        // from the overrides. On success it records "ok" and the username, on failure "failed" and
        // the message.
        new BaseRequest<LoginBean>(game.activity, (Map<String, String>) null, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                result.set("ok " + bean.getMsg().getUsername());
            }

            @Override
            public void onFailed(String msg) {
                result.set("failed " + msg);
            }
        }) {
            @Override
            protected String getRequestUrl() {
                return url;
            }

            @Override
            protected Class<LoginBean> getResponseClass() {
                return LoginBean.class;
            }

            @Override
            protected int getRequestMethod() {
                return method;
            }
        }.requestGo();
        // Blocks until one of the two callbacks has run, so result must be null on entry; that is
        // why the test resets it between requests.
        game.waitFor(() -> result.get() != null);
    }

    @Test
    public void requestsToastTheServersMessageParseErrorsAndNetworkErrors() {
        Game game = Game.started();
        String base = game.server.getBaseUrl();
        AtomicReference<String> result = new AtomicReference<>();
        // A POST to /sdk/register with no fields fails with the server's own message, and the same
        // text is toasted.
        request(game, base + "/sdk/register", Request.Method.POST, result);
        assertEquals("failed username and password required", result.get());
        assertEquals("username and password required", ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        result.set(null);
        // A PNG body cannot be parsed as LoginBean, so the request fails with the generic "error"
        // toast; an unknown path gives the same toast.
        request(game, base + "/static/share.png", Request.Method.GET, result);
        assertTrue(result.get().startsWith("failed"));
        assertEquals("error", ShadowToast.getTextOfLatestToast());

        result.set(null);
        request(game, base + "/no/such/path", Request.Method.GET, result);
        assertEquals("error", ShadowToast.getTextOfLatestToast());

        result.set(null);
        request(game, "http://127.0.0.1:1/sdk/login", Request.Method.POST, result);
        assertEquals(game.tip("candy_network_err"), ShadowToast.getTextOfLatestToast());
        // Each of the last three requests toasts exactly once.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
    }

    @Test
    public void keptAccountsAreReplacedAndDeletedAndGuestAccountsHaveTheirForm() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting an account that was never saved must not throw.
        AccountUtil.deleteAccount(context, "nobody");
        AccountUtil.saveCurrentAccount(context, "a", "p1");
        AccountUtil.saveCurrentAccount(context, "b", "p2");
        // Saving a name again replaces its password and makes it current, without a duplicate in
        // the list.
        AccountUtil.saveCurrentAccount(context, "a", "p3");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(AccountUtil.getAllAccountName(context)));
        assertEquals("p3", AccountUtil.getPasswordByAccount(context, "a"));
        assertEquals("a", AccountUtil.getCurrentAccount(context));
        AccountUtil.deleteAccount(context, "b");
        assertEquals(Arrays.asList("a"), AccountUtil.getAllAccountName(context));
        // The password of a deleted account, and the current account after removal, both read as
        // empty strings.
        assertEquals("", AccountUtil.getPasswordByAccount(context, "b"));
        AccountUtil.removeCurrentAccount(context);
        assertEquals("", AccountUtil.getCurrentAccount(context));

        Set<Integer> nameLengths = new HashSet<>();
        Set<Integer> pwdLengths = new HashSet<>();
        Set<String> names = new HashSet<>();
        // 300 draws: each name is g plus 6 to 9 characters, each password 7 to 10 characters, and
        // all names differ. Every length in those ranges must occur at least once.
        for (int i = 0; i < 300; i++) {
            String[] account = AccountUtil.getRandomAccountAndPwd();
            assertTrue(account[0], account[0].matches("g[0-9a-z]+"));
            assertTrue(account[1], account[1].matches("[0-9a-z]+"));
            nameLengths.add(account[0].length() - 1);
            pwdLengths.add(account[1].length());
            names.add(account[0]);
        }
        assertEquals(new HashSet<>(Arrays.asList(6, 7, 8, 9)), nameLengths);
        assertEquals(new HashSet<>(Arrays.asList(7, 8, 9, 10)), pwdLengths);
        assertEquals(300, names.size());
    }
}
