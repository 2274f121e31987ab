/*
 * Shows the password-reset screen with the support text stored under "kefu_info", which the login
 * flows write. The back button shows the login dialog and then the account register dialog, and
 * dismisses this one.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.platform.sdk.CandyData;

public class UpgradeAccountAndChangePwdDialog extends BaseDialog implements View.OnClickListener {
    private ImageView ivBackUpgradeAccount;
    private TextView tvResetPwdTitle;
    private TextView tvKefu;

    public UpgradeAccountAndChangePwdDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        setCancelable(false);
        ivBackUpgradeAccount = findViewByName("iv_back_upgrade_Account");
        tvResetPwdTitle = findViewByName("tv_reset_pwd_title");
        tvKefu = findViewByName("tv_kefu");
        ivBackUpgradeAccount.setOnClickListener(this);
        tvResetPwdTitle.setText(getWordByKey("candy_reset_pwd"));
        // The text is empty when no kefu_info has been stored yet.
        tvKefu.setText(CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("kefu_info",""));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBackUpgradeAccount) {
            // The login dialog is shown first and the account register dialog after it; this
            // dialog is dismissed last.
            DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN).show();
            DialogFactory.getDialogByType(activity, DialogFactory.TYPE_ACCOUNT_REGISTER).show();
            dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_upgrade_account_and_change_pwd";
    }
}
