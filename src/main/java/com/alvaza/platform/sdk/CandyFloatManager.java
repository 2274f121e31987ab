/*
 * Keeps one floating ball and its bottom drop zone for an activity, creating both on first show
 * and discarding both when the ball is released over the zone. The ball reports touches through
 * OnFloatViewEvent, and these callbacks add or remove the drop-zone window or tear everything
 * down.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.alvaza.platform.sdk.inner.CandyUtils;

public class CandyFloatManager implements CandyFloatView.OnFloatViewEvent {
    private WindowManager mWindowManager;
    private CandyFloatView mFloatView;
    private CandyFloatRemoveView mFloatRemoveView;
    private Activity mActivity;

    CandyFloatManager() { }

    /**
     * A repeat call only re-shows the existing ball; neither view is rebuilt for the new activity.
     */
    synchronized void showFloatView(Activity activity) {
        mActivity = activity;

        if (mFloatRemoveView == null) {
            mFloatRemoveView = new CandyFloatRemoveView(activity);
        }

        if (mFloatView == null) {
            mFloatView = new CandyFloatView(activity);
            mFloatView.setRemoveView(mFloatRemoveView);
            mFloatView.setOnFloatClickListener(this);
        } else {
            // show
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    void removeFloatView() {
        CandyUtils.getInstance().candyLog("removeFloatView");
        if (mFloatRemoveView != null) {
            mFloatRemoveView.dismiss();
        }
        if (mFloatView != null) {
            mFloatView.dismiss();
        }
        mFloatView = null;
        mFloatRemoveView = null;
    }

    /**
     * These are static and read only when a ball is constructed, so they affect the next ball
     * built, not one already showing.
     */
    void setFloatViewXY(int xPercent, int yPercent) {
        CandyFloatView.defaultX = xPercent;
        CandyFloatView.defaultY = yPercent;
    }

    @Override
    public void onRemoveFloatView() {
        removeFloatView();
    }

    @Override
    public void onFloatClick(View view) {

    }

    @Override
    public void onFloatBarDismiss(View view) {

    }

    @Override
    public void onAddRemoveView() {
        if (mFloatRemoveView == null && mActivity != null) {
            mFloatRemoveView = new CandyFloatRemoveView(mActivity);
        }
        // Any failure, such as having no activity to build from, drops the reference so a later
        // press builds a fresh drop zone.
        try {
            mFloatRemoveView.addThisView();
        } catch (Exception e) {
            mFloatRemoveView = null;
        }
    }

    @Override
    public void onRemoveRemoveView() {
        if (mFloatRemoveView != null) {
            mFloatRemoveView.removeThisView();
        }
    }

}
