/*
 * A dialog that holds only an indeterminate spinner using the "dialog_progress_bar" drawable. Its
 * "Theme_Login" style is looked up by name, and the user can't dismiss it.
 */
package com.alvaza.platform.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;

/**
 * 等待框
 */
public class ProgressDialogBar extends Dialog {

    public ProgressDialogBar(Context context) {
        this(context, 0);
    }

    private ProgressDialogBar(Context context, int theme) {
        // The theme argument is ignored; the style id is always resolved by name at runtime.
        super(context, CandyResourceUtils.getStyleId(context, "Theme_Login"));
        initView();
    }

    private void initView() {
        ProgressBar pb = new ProgressBar(getContext());
        Drawable drawable = getContext().getResources().getDrawable(CandyResourceUtils.getDrawableId(getContext(), "dialog_progress_bar"));
        pb.setIndeterminateDrawable(drawable);
        setContentView(pb);
        // Neither a tap outside nor the back key closes it, so the caller must call dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
