/*
 * Runs the account registration dialog. initChildView finds each widget by resource name, sends
 * every clickable view to the single onClick, and fills the title, button text and hints from word
 * keys. onClick tells views apart by identity: the back arrow dismisses, each eye icon toggles
 * whether its own password field shows plain text, and the button runs doRegister. doRegister
 * needs all three fields filled and both passwords equal, and otherwise shows a tip and stops. It
 * then sends username and password in a RegisterRequest whose success callback stores the account,
 * saves the login data and closes all dialogs.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterDialog extends BaseDialog implements View.OnClickListener {

    private ImageView ivBackChangePwd;
    private TextView tvUserRegisterTitle;
    private EditText etRegisterAccount;
    private EditText etRegisterPwd;
    private EditText etRegisterPwdConfirm;
    private Button btRegisterLogin;
    private ImageView ibViewPwd;
    private ImageView ibViewPwdConfirm;
    /**
     * Flipped by onClick before anything else, and the eye icon and text transformation for the
     * password field are both chosen from the new value; the confirm field has its own flag below.
     */
    private boolean isPasswordView = false;
    private boolean isPasswordConfirmView = false;

    public UserRegisterDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        ivBackChangePwd = findViewByName("iv_back_change_pwd");
        tvUserRegisterTitle = findViewByName("tv_user_register_title");
        etRegisterAccount = findViewByName("et_register_account");
        etRegisterPwd = findViewByName("et_register_pwd");
        etRegisterPwdConfirm = findViewByName("et_register_pwd_confirm");
        btRegisterLogin = findViewByName("bt_register_login");
        ibViewPwd = findViewByName("ib_view_password");
        ibViewPwdConfirm = findViewByName("ib_view_password_confirm");

        // All four clickable views share this dialog as listener, so onClick must compare the
        // clicked view against these fields to know which one was pressed.
        ivBackChangePwd.setOnClickListener(this);
        ibViewPwd.setOnClickListener(this);
        ibViewPwdConfirm.setOnClickListener(this);
        btRegisterLogin.setOnClickListener(this);

        tvUserRegisterTitle.setText(getWordByKey("candy_register_title"));
        btRegisterLogin.setText(getWordByKey("candy_register_login"));
        etRegisterAccount.setHint(getWordByKey("candy_enter_account"));
        etRegisterPwd.setHint(getWordByKey("candy_enter_password"));
        etRegisterPwdConfirm.setHint(getWordByKey("candy_confirm_password"));
    }

    @Override
    public String getLayoutName() {
        return "dialog_user_register";
    }

    @Override
    public void onClick(View v) {
        if (v == ivBackChangePwd) {
            dismiss();
        } else if (v == ibViewPwd) {
            isPasswordView = !isPasswordView;
            // When the flag is now true the field shows plain text and the icon becomes
            // ic_dismiss_pwd; when false the field is masked again and the icon goes back to
            // ic_view_pwd.
            ibViewPwd.setImageResource(isPasswordView ?
                    CandyResourceUtils.getDrawableId(activity, "ic_dismiss_pwd") :
                    CandyResourceUtils.getDrawableId(activity, "ic_view_pwd"));
            etRegisterPwd.setTransformationMethod(isPasswordView ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor after the last character, e.g. at index 8 for an 8-character
            // password, so typing carries on at the end after the visibility change.
            etRegisterPwd.setSelection(getText(etRegisterPwd).length());
        } else if (v == ibViewPwdConfirm) {
            isPasswordConfirmView = !isPasswordConfirmView;
            ibViewPwdConfirm.setImageResource(isPasswordConfirmView ?
                    CandyResourceUtils.getDrawableId(activity, "ic_dismiss_pwd") :
                    CandyResourceUtils.getDrawableId(activity, "ic_view_pwd")
            );
            etRegisterPwdConfirm.setTransformationMethod(isPasswordConfirmView ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            etRegisterPwdConfirm.setSelection(getText(etRegisterPwdConfirm).length());
        } else if (v == btRegisterLogin) {
            doRegister();
        }
    }

    private void doRegister() {
        String pwd = getText(etRegisterPwd);
        String pwdConfirm = getText(etRegisterPwdConfirm);
        String account = getText(etRegisterAccount);

        // TextUtils.isEmpty treats null and an empty string alike, so any blank field shows the
        // empty-check tip and no request is sent.
        if (TextUtils.isEmpty(account) ||
                TextUtils.isEmpty(pwd) ||
                TextUtils.isEmpty(pwdConfirm)) {
            ToastUtil.show(getContext(), CandyUtils.getInstance().getTipFromSp(
                    activity, "candy_register_empty_check"));
            return;
        }

        // Both values are non-empty by now; a mismatch such as "abc1" against "abc2" shows the
        // mismatch tip and returns before any request is built.
        if (!TextUtils.equals(pwd, pwdConfirm)) {
            ToastUtil.show(getContext(), CandyUtils.getInstance().getTipFromSp(
                    activity, "candy_pwd_different"));
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("username", account);
        // The confirmed password is sent, which after the check above equals pwd.
        param.put("password", pwdConfirm);
        // Only onSuccess is overridden in this dialog.
        new RegisterRequest(activity, param, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                // The account and confirm fields are read again when the response arrives, rather
                // than reusing the strings that were sent.
                AccountUtil.saveCurrentAccount(activity, getText(etRegisterAccount), getText(etRegisterPwdConfirm));
                TokenUtil.saveLoginSuccessData(loginBean);
                // Closes every dialog, not only this one, after the login data has been saved.
                DialogFactory.dismissAllDialog();
            }
        }).requestGo();
    }
}
