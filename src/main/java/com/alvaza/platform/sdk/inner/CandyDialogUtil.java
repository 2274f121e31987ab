/*
 * Keeps a process-wide singleton that shows and hides a loading dialog built from the
 * candy_loading_layout layout, with a loading text taken from stored tips. showLoading builds a
 * new Dialog on each call and keeps it in a field. hideLoading dismisses whatever dialog that
 * field holds, if it is showing.
 */
package com.alvaza.platform.sdk.inner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CandyDialogUtil {

    private CandyDialogUtil() {
    }

    private Dialog mLoadingDialog;
    private TextView mLoadingStateView;

    /**
     * Holder's static field is created the first time getInstance touches it, and the JVM runs
     * that initialisation only once.
     */
    public static class Holder {
        static final CandyDialogUtil INSTANCE = new CandyDialogUtil();
    }

    public static CandyDialogUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void showLoading(Context context) {
        mLoadingDialog = new Dialog(context);
        // getIdentifier returns 0 when the platform has no title divider, and the null check below
        // then skips it.
        int titleDividerId = context.getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        View titleDivider = mLoadingDialog.findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        View loadingLayout = View.inflate(context, CandyResourceUtils
                .getLayoutId(context, "candy_loading_layout"), null);
        mLoadingStateView = loadingLayout.findViewById
                (CandyResourceUtils.getId(context, "loading_state_tv"));
        // The cast requires the passed Context to be an Activity; any other Context throws
        // ClassCastException here.
        mLoadingStateView.setText(CandyUtils.getInstance()
                .getTipFromSp((Activity) context, "candy_loading"));
        mLoadingDialog.setContentView(loadingLayout);
        // Only taps outside are ignored; the back key can still cancel it, since the Dialog stays
        // cancelable by default.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mLoadingDialog.getWindow();
        if(dialogWindow != null) {
            // A transparent window background and zero dim leave only the inflated layout drawn
            // over the current screen.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setDimAmount(0f);
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        // Calling showLoading twice replaces the field, so only the dialog from the latest call
        // can be hidden here.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
