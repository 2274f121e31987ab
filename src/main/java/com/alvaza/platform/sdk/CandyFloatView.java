/*
 * Draws a draggable floating ball as its own application window over the activity, and adds that
 * window as soon as the ball is constructed. Touches drive everything. A press shows the drop zone
 * and stops the idle timer, and a drag moves the window under the finger. A release either counts
 * as a tap that opens the user center, snaps the ball to the nearer side, or closes it if it is
 * released over the drop zone. After three seconds without a touch, the ball is pushed half off
 * its edge and faded. OnFloatViewEvent is how the ball asks its owner to show, hide or destroy the
 * drop zone.
 */
package com.alvaza.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvaza.platform.sdk.inner.CandyResourceUtils;
import com.alvaza.platform.sdk.inner.CandyUtils;

public class CandyFloatView extends LinearLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatImgView;
    private int currentScreenWidth;
    private int currentScreenHeight;
    private int floatViewSize;
    private int moveSmallSize;
    private int mFloatRemoveViewHeight;
    /**
     * Static, so once read it is shared by every ball; zero means it has not been read yet.
     */
    private static int statusBarHeight;
    private float xInScreen;
    private float yInScreen;
    private float xDownScreen;
    private float yDownScreen;
    private boolean isClick = false;
    private OnFloatViewEvent clickListener;
    private CandyFloatRemoveView mFloatRemoveView;

    //默认浮动球出现入口横坐标，0：默认左侧
    public static int defaultX;
    //默认浮动球出现入口纵坐标，屏幕高度的百分比
    public static int defaultY;


    /**
     * Posts to the main thread. The idle-hide task is its only use, so clearing all its callbacks
     * cancels just that task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public void setOnFloatClickListener(OnFloatViewEvent clickListener) {
        this.clickListener = clickListener;
    }


    public CandyFloatView(Context context) {
        this(context, null);
    }

    public CandyFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandyFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        floatViewSize = CandyResourceUtils.getDimensionPixelSize(context, "candy_float_view_size");
        moveSmallSize = CandyResourceUtils.getDimensionPixelSize(context, "candy_float_move_small_size");
        mFloatRemoveViewHeight = CandyResourceUtils.getDimensionPixelSize(context, "candy_float_remove_h");
        CandyUtils.getInstance().candyLog("floatViewSize:" + floatViewSize);
        LayoutInflater inflater = LayoutInflater.from(context);
        final int layoutId = CandyResourceUtils.getLayoutId(context, "candy_float_view");
        View view = inflater.inflate(layoutId, this);

        floatImgView = view.findViewById(CandyResourceUtils.getId(context, "cd_imageView"));
        initWindowManager((Activity) context);

        // Creating the ball also shows it. The idle timer starts at once, so an untouched ball
        // also tucks away after three seconds.
        windowManager.addView(this, layoutParams);
        windowManager.updateViewLayout(this, layoutParams);
        startTimeOutTask();
    }

    private void initWindowManager(Activity activity) {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        currentScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        currentScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // Any nonzero defaultX puts the ball at the right edge; zero keeps it at the left.
        if (defaultX == 0) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = currentScreenWidth - floatViewSize;
        }

        // defaultY is a percent of screen height, offset by half the ball; for example, a 2000 px
        // screen, defaultY 30 and a 120 px ball give y = 60 + 600 = 660.
        layoutParams.y = floatViewSize / 2 + (currentScreenHeight * defaultY / 100);
        // LAYOUT_NO_LIMITS allows the negative x used when the ball is tucked half off screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // This overrides the gravity set above, so x and y count from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void floatShowPosition() {
        currentScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        currentScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        CandyUtils.getInstance().candyLog("currentScreenWidth" + currentScreenWidth + "currentScreenHeight" + currentScreenHeight);
        // Releasing below the drop zone's top plus half a ball closes everything; for example, a
        // 2000 px screen, a 200 px zone and a 120 px ball give a limit of 1860. yInScreen already
        // includes that half-ball offset.
        if (yInScreen > currentScreenHeight - mFloatRemoveViewHeight + floatViewSize / 2) {
            clickListener.onRemoveFloatView();
            return;
        }
        // Snaps to whichever side the finger was released nearer; the right-side snap uses the
        // measured width so the ball sits flush.
        if (xInScreen < currentScreenWidth / 2f) {
            xInScreen = 0;
            layoutParams.x = 0;
        } else {
            xInScreen = currentScreenWidth;
            layoutParams.x = currentScreenWidth - getWidth();
        }

        // Keeps the ball on screen vertically: above the top it is placed half a ball down, and
        // below the bottom it is pinned to the bottom.
        if (layoutParams.y < 0) {
            layoutParams.y = floatViewSize / 2;
        }

        if (layoutParams.y > currentScreenHeight - getHeight()) {
            layoutParams.y = currentScreenHeight - getHeight();
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    private void floatHideToLeftOrRight() {
        if (windowManager == null || layoutParams == null) {
            return;
        }

        CandyUtils.getInstance().candyLogError("floatViewWidth:" + this.getWidth());
        CandyUtils.getInstance().candyLogError("currentScreenWidth:" + currentScreenWidth);
        CandyUtils.getInstance().candyLogError("layoutParams.x:" + layoutParams.x);
        // Tucks the ball half off the edge it is on, so x at or left of 0 becomes minus half the
        // width and anything else becomes screen width minus half; for example, a 120 px ball on a
        // 1080 px screen sits at -60 or 1020.
        if (layoutParams.x <= 0) {
            layoutParams.x = - getWidth() / 2;
        } else {
            layoutParams.x = currentScreenWidth - getWidth() / 2;
        }
        CandyUtils.getInstance().candyLogError("layoutParams.x:" + layoutParams.x);

        floatBarDismiss();

        windowManager.updateViewLayout(this, layoutParams);

        setFloatImgViewFaded();
    }

    private void setFloatImgViewFaded() {
        floatImgView.setAlpha(0.5f);
    }

    private void setFloatImgViewNormal() {
        floatImgView.setAlpha(1.0f);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press restores full opacity, shows the drop zone and stops the idle timer so
                // the ball is not tucked away mid-drag.
                setFloatImgViewNormal();
                addRemoveView();
                cancelTimeOutTask();
                CandyUtils.getInstance().candyLog("ACTION_DOWN" + "getRawX:" + event.getRawX() + "getrawY:" + event.getRawY());
                isClick = true;
                //手指按下时记录必要数据
                xDownScreen = event.getRawX();
                // Down and current y carry the same half-ball offset, so the tap test compares
                // like with like and updateWindow can subtract the offset again.
                yDownScreen = event.getRawY() + floatViewSize / 2;
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() + floatViewSize / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                CandyUtils.getInstance().candyLog("ACTION_MOVE" + "getrawX:" + event.getRawX() + "getrawY:" + event.getRawY());
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() + floatViewSize / 2;

                // 移动非常小的距离视为点击事件  
                if (Math.abs(xDownScreen - xInScreen) < moveSmallSize && Math.abs(yDownScreen - yInScreen) < moveSmallSize) {
                    CandyUtils.getInstance().candyLog("float onClick");
                } else {
                    // Once the finger leaves the moveSmallSize square, the gesture stays a drag;
                    // isClick is set again only by the next press.
                    isClick = false;
                    updateWindow();
                    floatBarDismiss();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture goes on as a release below, but never as a tap.
                isClick = false;
            case MotionEvent.ACTION_UP:
                // The drop zone is hidden before the outcome is decided, and the idle timer
                // restarts whatever the outcome.
                removeRemoveView();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() + floatViewSize / 2;
                CandyUtils.getInstance().candyLog("ACTION_UP" + "getrawX:" + event.getRawX() + "getrawY:" + event.getRawY());
                startTimeOutTask();
                if (isClick) {
                    onClick();
                } else {
                    floatShowPosition();
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void startTimeOutTask() {
        if (handler == null) {
            CandyUtils.getInstance().candyLogError("time out task handler is null");
            return;
        }
        // Cancelling first keeps at most one hide pending.
        cancelTimeOutTask();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CandyUtils.getInstance().candyLogError("handler runnable");
                floatHideToLeftOrRight();
            }
        }, 3000);
    }

    private void cancelTimeOutTask() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 更新悬浮球窗口位置
     */
    private void updateWindow() {
        // x centres the ball on the finger, and y removes the half-ball offset added on touch,
        // leaving the raw touch y.
        layoutParams.x = (int) xInScreen - floatViewSize / 2;
        layoutParams.y = (int) yInScreen - floatViewSize / 2;


        // The status bar height is subtracted from x in landscape and from y otherwise.
        if (CandyUtils.getInstance().isLandscapeOrientation(getContext())) {
            layoutParams.x = layoutParams.x - getStatusBarHeight();
        } else {
            layoutParams.y = layoutParams.y - getStatusBarHeight();
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * True when the ball lies outside the fully visible range, which is the tucked state set by
     * floatHideToLeftOrRight.
     */
    private boolean isFloatFreeState() {
        if (layoutParams.x < 0 || layoutParams.x > currentScreenWidth - getWidth()) {
            return true;
        } else {
            return false;
        }
    }

    public void onClick() {
        CandyUtils.getInstance().candyLog("float onClick");
        CandySdk.getInstance().openUserCenter(CandySdk.getInstance().getContext());
        // A tap on a tucked ball also brings it back flush to its edge.
        if (isFloatFreeState()) {
            floatShowPosition();
        }
    }

    private void floatBarDismiss() {
        if (clickListener != null) {
            clickListener.onFloatBarDismiss(this);
        }
    }

    /**
     * 将小悬浮球从屏幕上移除
     */
    public void dismiss() {
        // Removal happens once, because nulling the manager makes repeat calls only cancel the
        // timer.
        if (windowManager != null) {
            windowManager.removeViewImmediate(this);
            windowManager = null;
        }

        cancelTimeOutTask();
    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {

        // Reads the platform's internal status_bar_height resource by reflection; on failure the
        // value stays 0 and the lookup is retried on the next call.
        if (statusBarHeight == 0) {
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int height = (Integer) clazz.getField("status_bar_height").get(object);
                statusBarHeight = getResources().getDimensionPixelSize(height);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CandyUtils.getInstance().candyLog("statusBarHeight:" + statusBarHeight);
        return statusBarHeight;
    }


    /**
     * Callbacks the ball sends to its owner. addRemoveView, removeRemoveView and floatShowPosition
     * call three of them without a null check, so a listener must be set before any touch.
     */
    public interface OnFloatViewEvent {
        void onFloatClick(View view);

        void onFloatBarDismiss(View view);

        void onRemoveFloatView();

        void onAddRemoveView();

        void onRemoveRemoveView();
    }


    public void setRemoveView(CandyFloatRemoveView floatRemoveView) {
        this.mFloatRemoveView = floatRemoveView;
    }

    private void addRemoveView() {
        clickListener.onAddRemoveView();
    }

    private void removeRemoveView() {
        clickListener.onRemoveRemoveView();
    }


}
