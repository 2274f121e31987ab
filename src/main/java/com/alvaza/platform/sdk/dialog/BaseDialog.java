/*
 * Base class for the SDK's login-themed dialogs. The constructor inflates the layout named by
 * getLayoutName(), sets it as content at 0.86 of the base screen size wide with wrap-content
 * height, then calls initChildView(). Both abstract hooks therefore run inside the superclass
 * constructor, before subclass fields are initialized. Helpers give subclasses by-name view
 * lookup, trimmed text and localized strings read from SharedPreferences.
 */
package com.alvaza.platform.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;

public abstract class BaseDialog extends Dialog {
    // region 宽高缩放比例
    private float scaleRatioWidth = 0.86f;
    protected final float scaleRatioHeight = 0.82f;
    // endregion

    protected Activity activity;
    /**
     * The inflated layout; findViewByName searches only inside it.
     */
    protected View rootView;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        // The style is looked up by the name Theme_Login for every instance, whatever themeResId
        // is.
        super(context, CandyResourceUtils.getStyleId(context, "Theme_Login"));
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        // Called during construction, so the override must return a constant rather than read
        // subclass fields.
        String layoutName = getLayoutName();
        rootView = View.inflate(getContext(),
                CandyResourceUtils.getLayoutId(getContext(), layoutName), null);

        // 点击dialog外部区域dialog不消失
        this.setCanceledOnTouchOutside(false);

        // For example, a 1080px portrait base size gives a width of 928 and WRAP_CONTENT height.
        final int width = getRootViewWidth();
        final int height = getRootViewHeight();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        this.setContentView(rootView, params);
        // 初始化dialog内部控件
        initChildView();
    }

    public abstract String getLayoutName();

    public abstract void initChildView();

    /**
     * The return type is inferred at the call site and not checked, and the result is null when
     * the name has no matching view in rootView.
     */
    protected <T extends View> T findViewByName(String keyName) {
        return rootView.findViewById(CandyResourceUtils.getId(getContext(), keyName));
    }

    /**
     * 获取文本控件的内容，去除首尾空白
     *
     * @param textView {@link TextView} 或 EditText
     * @return 文本控件的内容
     */
    protected String getText(TextView textView) {
        // Trimming means that values with leading or trailing spaces are sent and stored without
        // them.
        return textView.getText().toString().trim();
    }

    /**
     * 根据系统当前方向获取基准尺寸：竖屏取屏幕宽度，横屏取屏幕高度
     */
    protected int getRootViewSize() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {// portrait
            return getContext().getResources().getDisplayMetrics().widthPixels;
        } else {// landscape
            return getContext().getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * 获取布局的高度
     */
    protected int getRootViewHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取布局的宽度
     */
    protected int getRootViewWidth() {
        return (int) (getRootViewSize() * scaleRatioWidth);
    }

    /**
     * 根据 key 获取 SP 中的 value
     *
     * @param key key
     * @return SP 中对应的 value
     */
    protected String getWordByKey(String key) {
        // Looks up the localized text for key through CandyUtils, using the stored activity.
        return CandyUtils.getInstance().getTipFromSp(activity, key);
    }
}
