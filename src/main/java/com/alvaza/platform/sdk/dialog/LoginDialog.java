/*
 * Presents the login choices: account, Google, Facebook, guest and a protocol link. Every login
 * path first passes isProtocolAgree, which requires the protocol checkbox and shows a toast
 * otherwise. Google and Facebook reset the bind flags on their shared login objects, start the
 * provider login and dismiss this dialog. Guest and account open other dialogs through
 * DialogFactory and leave this one showing. All labels come from tips stored in the shared
 * preferences.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.CandySdk;
import com.alvaza.platform.sdk.inner.CandyUtils;

public class LoginDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout llAccountLogin;
    private TextView tvLoginTitle;
    private TextView tvLoginGoogle;
    private TextView tvLoginFacebook;
    private TextView tvLoginGuest;
    private TextView tvAgree;
    private TextView dialogTvProtocol;
    private TextView tvLoginAccount;
    private CheckBox cbProtocol;

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        // The dialog can't be cancelled, so the user must pick a login path.
        setCancelable(false);
        llAccountLogin = findViewByName("ll_account_login");
        tvLoginTitle = findViewByName("tv_login_title");
        tvLoginGoogle = findViewByName("tv_login_google");
        tvLoginFacebook = findViewByName("tv_login_facebook");
        tvLoginGuest = findViewByName("tv_login_guest");
        tvAgree = findViewByName("tv_agree");
        dialogTvProtocol = findViewByName("dialog_tv_protocol");
        cbProtocol = findViewByName("cb_protocol");
        tvLoginAccount = findViewByName("tv_login_account");
        // The listener sits on the whole account row, not on tvLoginAccount, so a tap anywhere on
        // the row starts account login.
        llAccountLogin.setOnClickListener(this);
        tvLoginGoogle.setOnClickListener(this);
        tvLoginFacebook.setOnClickListener(this);
        tvLoginGuest.setOnClickListener(this);
        dialogTvProtocol.setOnClickListener(this);
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing. The
        // next line turns anti-aliasing back on.
        dialogTvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dialogTvProtocol.getPaint().setAntiAlias(true);
        setTextFromLocal();
    }

    private void setTextFromLocal() {
        tvLoginTitle.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_title"));
        tvLoginGoogle.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_google"));
        tvLoginFacebook.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_facebook"));
        tvLoginGuest.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_guest"));
        // The trailing space separates the agreement text from the protocol link that follows it.
        tvAgree.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_agree") + " ");
        dialogTvProtocol.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_protocol"));
        tvLoginAccount.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_account"));
    }

    @Override
    public void onClick(View v) {
        if (v == llAccountLogin) {//account login
            accountLoginView();
        } else if (v == tvLoginGoogle) {//google login
            googleLogin();
        } else if (v == tvLoginFacebook) {//facebook login
            facebookLogin();
        } else if (v == tvLoginGuest) {//guest login
            guestLogin();
        } else if (v == dialogTvProtocol) {//protocol
            // The protocol page opens without the checkbox, so the user can read it before
            // agreeing.
            DialogFactory.getDialogByType(activity, DialogFactory.TYPE_WEB_VIEW).show();
        }
    }

    private void guestLogin() {
        if (isProtocolAgree()) {
            // Opens the tourist register dialog on top of this one and logs the action with the
            // current time in milliseconds.
            DialogFactory.getDialogByType(activity, DialogFactory.TYPE_TOURIST_REGISTER).show();
            CandyData.getInstance().getCandyCommon().eventReport("guest_login_action", "guest", System.currentTimeMillis());
        }

    }

    private void facebookLogin() {
        if (isProtocolAgree()) {
            CandyUtils.getInstance().candyLog("facebookLogin");
            // Both flags live on the shared Facebook login object. Setting them to false here
            // keeps values left from an earlier bind or unbind call out of this login.
            CandyData.getInstance().getCandyFacebookLogin().isBindFacebook = false;
            CandyData.getInstance().getCandyFacebookLogin().isUnBindFacebook = false;
            // The login starts with the SDK's context rather than this dialog's activity.
            CandyData.getInstance().getCandyFacebookLogin().login(CandySdk.getInstance().getContext());
            // The dialog closes right after login starts, before any result comes back.
            dismiss();
            CandyData.getInstance().getCandyCommon().eventReport("facebook_login_action", "facebook", System.currentTimeMillis());
        }

    }

    private void googleLogin() {
        if (isProtocolAgree()) {
            CandyUtils.getInstance().candyLog("googleLogin");
            // The Google flags are reset the same way as the Facebook ones, on the shared Google
            // login object.
            CandyData.getInstance().getCandyGoogleLogin().isBindGoogle = false;
            CandyData.getInstance().getCandyGoogleLogin().isUnBindGoogle = false;
            CandyData.getInstance().getCandyGoogleLogin().login(CandySdk.getInstance().getContext());
            dismiss();
            CandyData.getInstance().getCandyCommon().eventReport("google_login_action", "google", System.currentTimeMillis());
        }
    }

    private void accountLoginView() {
        if (isProtocolAgree()) {
            DialogFactory.getDialogByType(activity, DialogFactory.TYPE_ACCOUNT_REGISTER).show();
        }
    }

    /**
     * Returns the checkbox state. When the box is unchecked, it shows the "candy_agree_protocol"
     * tip as a short toast and returns false.
     */
    private boolean isProtocolAgree() {
        if (cbProtocol.isChecked()) {
            return true;
        } else {
            ToastUtil.show(activity, CandyUtils.getInstance().getTipFromSp(activity, "candy_agree_protocol"));
            return false;
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_login";
    }
}
