/*
 * Inflates a full-width strip pinned near the bottom of the activity's window, which is the target
 * the floating ball is dragged onto to close it. The window layout is computed once at
 * construction. addThisView and removeThisView then attach and detach that same layout on each
 * drag, refreshing the tip text on every attach.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;

public class CandyFloatRemoveView extends LinearLayout {

    private TextView  tv_drag_tip;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private int currentScreenHeight;
    private int currentScreenWidth;

    public CandyFloatRemoveView(Context context) {
        this(context, null);
    }

    public CandyFloatRemoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandyFloatRemoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int layoutId = CandyResourceUtils.getLayoutId(context, "candy_float_remove_view");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, this);

        tv_drag_tip = view.findViewById(CandyResourceUtils.getId(context, "tv_drag_tip"));

        // The context must be an Activity; any other context fails this cast.
        Activity activity = (Activity) context;
        replaceDragText(activity);
        initWindowManager(activity);
    }

    private void replaceDragText(Activity activity) {
        if (tv_drag_tip != null) {
            tv_drag_tip.setText(CandyUtils.getInstance().getTipFromSp(activity, "candy_drag_tip"));
        }
    }

    /**
     * The tip is re-read on each attach so that text stored after construction is shown.
     */
    public void addThisView() {
        windowManager.addView(this, layoutParams);
        windowManager.updateViewLayout(this, layoutParams);
        replaceDragText((Activity) getContext());
    }

    public void removeThisView() {
        windowManager.removeViewImmediate(this);
    }

    /**
     * 初始化界面管理器
     */
    private void initWindowManager(Activity activity) {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        currentScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        currentScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        layoutParams.x = 0;
        // Places the strip's top one strip-height above the screen bottom; for example, a 2000 px
        // screen and a 200 px dimension give y = 1800.
        layoutParams.y = currentScreenHeight - CandyResourceUtils.getDimensionPixelSize(activity, "candy_float_remove_h");
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches outside the strip and key input keep
        // reaching the activity beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Clears the window manager reference; detaching the window is done by removeThisView.
     */
    public void dismiss() {
        if (windowManager != null) {
            windowManager = null;
        }
    }

}
