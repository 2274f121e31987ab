/*
 * Registers a random guest account and logs in with it. initChildView sets the labels, then
 * initData generates an account name and password, shows them and calls doRegister straight away.
 * The login button sends the same shown values again. On success the credentials are saved as the
 * current account, the login data is stored and every dialog closes. On failure only this dialog
 * closes.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyUtils;

import java.util.HashMap;
import java.util.Map;

public class TouristRegisterDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvRegisterCount;
    private TextView tvRegisterPwd;
    private Button btRegisterLogin;
    private TextView tvSecond;
    private CountDownTimer timer;
    private TextView tvLoginSuccess;
    private TextView tvShutTip;
    private TextView tvAccountTip;
    private TextView tvPasswordTip;
    private TextView tvCountdownTip;

    public TouristRegisterDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        // The dialog can't be cancelled, so it closes only through the register callbacks.
        setCancelable(false);
        btRegisterLogin = findViewByName("bt_register_login");
        tvRegisterCount = findViewByName("tv_register_count");
        tvRegisterPwd = findViewByName("tv_register_pwd");
        tvSecond = findViewByName("tv_second");
        tvLoginSuccess = findViewByName("tv_login_success");
        tvShutTip = findViewByName("tv_shut_tip");
        tvAccountTip = findViewByName("tv_account_tip");
        tvPasswordTip = findViewByName("tv_password_tip");
        tvCountdownTip = findViewByName("tv_countdown_tip");
        tvLoginSuccess.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_success"));
        tvShutTip.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_shut_tip"));
        tvAccountTip.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_account_tip"));
        tvPasswordTip.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_password_tip"));
        tvCountdownTip.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_countdown_tip"));
        btRegisterLogin.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_login_title"));
        btRegisterLogin.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Element 0 is the account name and element 1 the password; both are shown so the user can
        // note them.
        String[] accountAndPwd = AccountUtil.getRandomAccountAndPwd();
        String accountName = accountAndPwd[0];
        String password = accountAndPwd[1];
        tvRegisterCount.setText(accountName);
        tvRegisterPwd.setText(password);
        // Registration starts at once, without waiting for a tap.
        doRegister();
    }

    @Override
    public void onClick(View v) {
        if (v == btRegisterLogin) {//立即登录
            doRegister();
        }
    }


    private void doRegister() {
        // Cancels any running countdown before a new attempt.
        if (timer != null) {
            timer.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", getText(tvRegisterCount));
        params.put("password", getText(tvRegisterPwd));
        // Every tourist registration sends type "-1".
        params.put("type", "-1");
        // the password is left out of the log
        CandyUtils.getInstance().candyLog("username=" + params.get("username"));
        new RegisterRequest(activity, params, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean result) {
                // The saved credentials are read back from the text views, which hold the values
                // that were just sent.
                AccountUtil.saveCurrentAccount(activity, getText(tvRegisterCount), getText(tvRegisterPwd));
                TokenUtil.saveLoginSuccessData(result);
                DialogFactory.dismissAllDialog();
            }

            @Override
            public void onFailed(String msg) {
                // A failure closes only this dialog; no other dialog is opened here.
                DialogFactory.dismissDialogByType(DialogFactory.TYPE_TOURIST_REGISTER, true);
            }
        }).requestGo();
    }


    @Override
    public String getLayoutName() {
        return "dialog_tourist_register";
    }
}
