/*
 * Login dialog: the fields are pre-filled with the current saved account and its password, and the
 * user can pick another saved account from a popup, show or hide the password, or open the
 * password, registration or login flows. Submitting sends a LoginRequest. On success it stores the
 * credentials and token, then closes and forgets every dialog held by DialogFactory. As the popup
 * listener it copies a chosen account into the fields and removes a deleted one from storage.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号注册
 */
public class AccountRegisterDialog extends BaseDialog implements View.OnClickListener, AccountMorePopWindow.OnItemChoose {
    /**
     * These view fields are assigned by initChildView, which runs inside the BaseDialog
     * constructor before this class's field initializers; giving one of them an initializer such
     * as = null would wipe the looked-up view once super() returns.
     */
    private ImageView ivBack;
    private TextView tvLogin;
    private EditText etLoginCount;
    private EditText etLoginPwd;
    private ImageView ibAccountMore;
    private LinearLayout llAccount;
    private ImageView ibViewPassword;
    private TextView dialogTvFindPwd;
    private Button loginRegister;
    private Button loginNow;

    /**
     * A fresh popup is built on each open; the reference is kept only so a second tap can close
     * it.
     */
    private AccountMorePopWindow accountMorePop;
    /**
     * True means the password is shown as plain text.
     */
    private boolean isPasswordView = false;

    public AccountRegisterDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "dialog_account_register";
    }

    @Override
    public void initChildView() {
        // The back key cannot close this dialog; only iv_back or DialogFactory calls can.
        setCancelable(false);
        ivBack = findViewByName("iv_back");
        tvLogin = findViewByName("tv_login");
        etLoginCount = findViewByName("et_login_count");
        etLoginPwd = findViewByName("et_login_pwd");
        ibAccountMore = findViewByName("ib_account_more");
        llAccount = findViewByName("ll_account");
        ibViewPassword = findViewByName("ib_view_password");
        dialogTvFindPwd = findViewByName("dialog_tv_find_pwd");
        loginRegister = findViewByName("login_register");
        loginNow = findViewByName("login_now");

        ivBack.setOnClickListener(this);
        ibAccountMore.setOnClickListener(this);
        ibViewPassword.setOnClickListener(this);
        dialogTvFindPwd.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginNow.setOnClickListener(this);
        // setFlags replaces every paint flag, so anti-aliasing has to be set again after the
        // underline flag.
        dialogTvFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dialogTvFindPwd.getPaint().setAntiAlias(true);

        initData();
    }

    private void initData() {
        // activity is set by BaseDialog before initChildView runs, so it can be used here; an
        // unknown or cleared account gets an empty password from getPasswordByAccount.
        String account = AccountUtil.getCurrentAccount(activity);
        String password = AccountUtil.getPasswordByAccount(activity, account);

        etLoginCount.setText(account);
        etLoginPwd.setText(password);

        tvLogin.setText(getWordByKey("candy_login_title"));
        dialogTvFindPwd.setText(getWordByKey("candy_forget_pwd"));
        loginRegister.setText(getWordByKey("candy_register_title"));
        loginNow.setText(getWordByKey("candy_login_title"));
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            dismiss();
        } else if (v == ibAccountMore) {
            showAccountMorePopup();
        } else if (v == ibViewPassword) {
            // Flipping from false to true shows the password and the ic_dismiss_pwd icon; flipping
            // back masks it and shows ic_view_pwd.
            isPasswordView = !isPasswordView;
            ibViewPassword.setImageResource(CandyResourceUtils.getDrawableId(activity, isPasswordView ? "ic_dismiss_pwd" : "ic_view_pwd"));
            etLoginPwd.setTransformationMethod(isPasswordView ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end after the transformation changes, using the length
            // of the trimmed text.
            etLoginPwd.setSelection(getText(etLoginPwd).length());
        } else if (v == dialogTvFindPwd) {
            // Passing false only hides the login and register dialogs, so DialogFactory keeps them
            // cached for reuse.
            DialogFactory.dismissDialogByType(DialogFactory.TYPE_LOGIN, false);
            DialogFactory.dismissDialogByType(DialogFactory.TYPE_ACCOUNT_REGISTER, false);
            // Returns the cached instance if there is one, otherwise builds it.
            BaseDialog baseDialog = DialogFactory.getDialogByType(activity, DialogFactory.TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD);
            baseDialog.show();
        } else if (v == loginRegister) {
            userRegister();
        } else if (v == loginNow) {
            loginNow();
        }
    }

    private void loginNow() {
        // Both values are trimmed by getText; BaseRequest adds app_id and lng to this map.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("username", getText(etLoginCount));
        reqMap.put("password", getText(etLoginPwd));

        NetworkCallBack<LoginBean> callBack = new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
                // The credentials are stored only after the server accepts them, then the token is
                // saved, then all dialogs are closed and the cache is cleared, including this
                // dialog.
                AccountUtil.saveCurrentAccount(activity, getText(etLoginCount), getText(etLoginPwd));
                TokenUtil.saveLoginSuccessData(response);
                DialogFactory.dismissAllDialog();
            }
        };

        LoginRequest request = new LoginRequest(activity, reqMap, callBack);
        request.requestGo();
    }

    /**
     * 用户注册
     */
    private void userRegister() {
        // This dialog stays open behind the registration dialog.
        BaseDialog userRegisterDialog = DialogFactory.getDialogByType(activity, DialogFactory.TYPE_USER_REGISTER);
        userRegisterDialog.show();
    }

    /**
     * 展示已有账号
     */
    private void showAccountMorePopup() {
        // A second tap while the popup is showing just closes it.
        if (accountMorePop != null && accountMorePop.isShowing()) {
            accountMorePop.dismiss();
            return;
        }
        // A new instance re-reads the saved accounts, so deletions made earlier show up.
        accountMorePop = new AccountMorePopWindow(getContext());
        accountMorePop.setListener(this);
        // The negative offsets move the popup 16dp left and 4dp up from the bottom-left of the
        // account row.
        accountMorePop.showAsDropDown(llAccount,
                -CandyResourceUtils.dp2px(getContext(), 16),
                -CandyResourceUtils.dp2px(getContext(), 4));
    }

    @Override
    public void onItemChoose(String account) {
        // Copies the chosen account and its stored password into the form, or an empty string if
        // none is stored.
        String password = AccountUtil.getPasswordByAccount(getContext(), account);
        etLoginCount.setText(account);
        etLoginPwd.setText(password);
    }

    @Override
    public void onItemDelete(String account) {
        // Removes the account only from the stored JSON; the current_account entry is left
        // unchanged.
        AccountUtil.deleteAccount(getContext(), account);
    }
}
