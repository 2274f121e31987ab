/*
 * Runs the guest fast-login check and offers to bind the account. showWithTourist signs a GET
 * request built from the stored open_id and login_key and sends it. The dialog is shown only when
 * the server answers with a guest account. A non-guest answer is saved at once and closes every
 * dialog. An empty login key or a failed request falls back to the login dialog. The response is
 * kept in mLoginBean so that either button can later save it through login().
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.inner.CandyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FastLoginDialog extends BaseDialog implements View.OnClickListener {
    private TextView fastLoginTitle;
    private TextView tvBindTipLarge;
    private TextView tvBindTipSmall;
    private TextView btBindLater;
    private TextView btBindGo;
    /**
     * Holds the response from showWithTourist. It stays null until onSuccess runs, and login()
     * hands it to TokenUtil.saveLoginSuccessData.
     */
    private LoginBean mLoginBean;

    public FastLoginDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        // The dialog can't be cancelled, so the only way out is one of the two buttons, and both
        // of them complete the login.
        setCancelable(false);
        fastLoginTitle = findViewByName("tv_fast_login_title");
        tvBindTipLarge = findViewByName("tv_bind_tip_large");
        tvBindTipSmall = findViewByName("tv_bind_tip_small");
        btBindLater = findViewByName("bt_bind_later");
        btBindGo = findViewByName("bt_bind_go");

        // The title first names the locally stored current account. The success callback later
        // replaces it with the nickname from the server.
        fastLoginTitle.setText(getWordByKey("candy_welcome") + ", " + AccountUtil.getCurrentAccount(activity));
        tvBindTipLarge.setText(getWordByKey("candy_bind_tip_larg"));
        tvBindTipSmall.setText(getWordByKey("candy_bind_tip_sma"));
        btBindLater.setText(getWordByKey("candy_later"));
        btBindGo.setText(getWordByKey("candy_bind"));

        btBindGo.setOnClickListener(this);
        btBindLater.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btBindLater) {//否
            login(false);
        } else if (v == btBindGo) {//是
            login(true);
        }
    }

    /**
     * Both choices save the login data first. "Bind" then also opens the user center with account
     * upgrade. Every dialog is closed last.
     */
    private void login(boolean bindNow) {
        TokenUtil.saveLoginSuccessData(mLoginBean);
        if (bindNow) {
            CandyData.getInstance().getCandyCommon().openUserCenterAndHighAccount(activity);
        }
        DialogFactory.dismissAllDialog();
    }


    /**
     * 游客自动登录
     */
    public void showWithTourist() {

        Map<String, String> params = new HashMap<>();
        // A TreeMap iterates its keys in sorted order (app_id, format, lng, login_key, open_id).
        // The signed string depends on that order.
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("app_id", TokenUtil.getInitParams().getAppId());
        signParams.put("open_id", TokenUtil.getOpenId());
        signParams.put("login_key", TokenUtil.getLoginKey());
        signParams.put("format", "json");
        signParams.put("lng", CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("lng_type", ""));
        StringBuilder sb = new StringBuilder();

        for (String key : signParams.keySet()) {
            // Null or empty values are left out of the signed string. For example, lng is read
            // with a default of "", so it is skipped when it was never stored.
            if ((signParams.get(key) == null) || ("".equals(signParams.get(key)))) {
                continue;
            }
            sb.append(key).append("=").append(signParams.get(key)).append("&");
        }

        // The app key follows the trailing '&'. For example,
        // "app_id=A&format=json&login_key=K&open_id=O&" plus the key is hashed to an MD5 hex
        // string for "sign".
        sb.append(TokenUtil.getInitParams().getAppKey());
        params.put("sign", CandyUtils.getInstance().getMD5Hex(sb.toString()));
        params.put("open_id", TokenUtil.getOpenId());
        params.put("login_key", TokenUtil.getLoginKey());
        params.put("format", "json");
        new FastLoginRequest(activity, params, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean result) {
                mLoginBean = result;
                // A non-empty login_key in the response counts as an accepted login. Only then is
                // the guest flag checked.
                if (mLoginBean.getMsg().getLogin_key() != null && !mLoginBean.getMsg().getLogin_key().equals("")) {
                    // is_guest == 1 keeps the user here so they can choose whether to bind. Any
                    // other value finishes the login with no prompt.
                    if (result.getMsg().getIs_guest() == 1) {//游客登录成功
                        fastLoginTitle.setText(getWordByKey("candy_welcome") + ", " + result.getMsg().getNickname());
                        show();
                    } else {
                        TokenUtil.saveLoginSuccessData(result);
                        DialogFactory.dismissAllDialog();
                    }

                } else {
                    // Stores the first kefu_info entry in the shared preferences, where the
                    // password-reset dialog reads it. It then swaps this dialog for the login
                    // dialog.
                    CandyData.getInstance().getCandyCommon().getEditor().putString("kefu_info", (String) mLoginBean.getMsg().getKefu_info().get(0)).commit();
                    DialogFactory.dismissDialogByType(DialogFactory.TYPE_FAST_LOGIN, true);
                    DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN).show();
                }

            }

            @Override
            public void onFailed(String msg) {
                // A network or server failure takes the same fallback as a rejected login key.
                DialogFactory.dismissDialogByType(DialogFactory.TYPE_FAST_LOGIN, true);
                DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN).show();
            }
        }).requestGo();
    }

    @Override
    public String getLayoutName() {
        return "dialog_fast_login";
    }
}
