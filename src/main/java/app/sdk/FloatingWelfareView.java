/*
 * A draggable floating button that lives in a window owned by FloatWindowManager. Dragging writes
 * the touch position into that manager's shared layout params and calls updateLayout. Releasing
 * snaps the window to the nearer horizontal edge, and a short tap also reports a click to the
 * OnResultListener. After each release a delayed main-thread task can slide the view 60% past the
 * edge at half opacity, and a new press cancels that task and any animation and restores the view
 * through refreshLayout. Status bar height and display cutout state correct the coordinates so the
 * window follows the finger.
 */
package app.sdk;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;

public final class FloatingWelfareView extends FrameLayout {

    private int screenWidth;

    /**
     * Starts at 15 px, but every instance overwrites it in initView with 5 dp in pixels; being
     * static, the value is shared by all instances.
     */
    private static int touchSlop = 15;

    private int statusBarHeight;


    /**
     * Raw position of the last move, with the status bar taken off touchY. isOnLeftSide reads
     * touchX, so a tap with no move uses the position left by the previous drag.
     */
    private float touchX, touchY;
    /**
     * Touch point inside the view at press time, subtracted on every move so the finger keeps the
     * same spot on the button.
     */
    private float offsetX, offsetY;

    private float downRawX, downRawY;

    private boolean isFullScreen = true;

    private ValueAnimator positionAnimator;
    private OnResultListener clickListener;

    private View redPoint;
    private FrameLayout.LayoutParams redPointParams;

    private boolean halfHide = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs 2500 ms after scheduleHalfHide; with halfHide off it does nothing, and it also stops if
     * the view is no longer attached.
     */
    private Runnable hideRunnable = new Runnable() {
        @SuppressLint("RtlHardcoded")
        @Override
        public void run() {
            try {
                if (!FloatWindowManager.isViewAttached(FloatingWelfareView.this)) {
                    return;
                }
                if (halfHide) {
                    // Example: a 100 px wide button moves 60 px past the edge, leaving 40 px
                    // visible.
                    float translateX = getMeasuredWidth() * 0.6F;
                    if (isOnLeftSide()) {
                        FloatingWelfareView.this.animate().alpha(0.5F).translationX(-translateX).setDuration(500);
                        // The red point moves to the side that stays on screen, so it stays
                        // visible while the button is tucked away.
                        if (redPoint != null && redPointParams != null && (redPointParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            redPointParams.gravity = Gravity.RIGHT;
                            redPoint.setLayoutParams(redPointParams);
                        }
                    } else {
                        FloatingWelfareView.this.animate().alpha(0.5F).translationX(translateX).setDuration(500);
                        if (redPoint != null && redPointParams != null && (redPointParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            redPointParams.gravity = Gravity.LEFT;
                            redPoint.setLayoutParams(redPointParams);
                        }
                    }
                    setAlpha(0.5F);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Activity activity;
    private short notchState = -1;
    private boolean isPortrait = true;
    private int rotation;

    public static int getScreenHeight(Activity activity) {
        // Falls back to 1920 px when the metrics can't be read; getScreenWidth does the same with
        // 1080 px.
        int h = 1920;
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            h = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h;
    }

    private static int getScreenWidth(Activity activity) {
        int w = 1080;
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return w;
    }

    /**
     * Counts the window as full screen when either the decor's SYSTEM_UI_FLAG_FULLSCREEN or the
     * window's FLAG_FULLSCREEN is set; any error counts as not full screen.
     */
    private static boolean isFullScreen(Activity activity) {
        try {
            final View decorView = activity.getWindow().getDecorView();
            final int visible = decorView.getSystemUiVisibility();
            if ((visible & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                return true;
            } else {
                int flag = activity.getWindow().getAttributes().flags;
                if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getStatusBarHeight(boolean isFullScreen) {
        if (isFullScreen) return 0;
        // Caches the first lookup; a zero result, from a missing resource or a failure, is looked
        // up again on the next call.
        if (statusBarHeight == 0) {
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                try {
                    statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                } catch (Exception e) {
                    statusBarHeight = 0;
                    e.printStackTrace();
                }
            }
        }
        return statusBarHeight;
    }


    public FloatingWelfareView(Activity context) {
        super(context, null, 0);
        this.activity = context;
        initView();
    }

    private void updatePosition() {
        adjustForNotch();
        // Example: pressed at (30, 40) inside the view and moved to raw (500, 900) with a 60 px
        // status bar, touchY is 840, so x = 470 and y = 800.
        FloatWindowManager.getInstance().params.x = (int) (touchX - offsetX);
        FloatWindowManager.getInstance().params.y = (int) (touchY - offsetY);
        FloatWindowManager.getInstance().updateLayout();
    }

    private void animateToEdge() {
        // The left half snaps to x 0 and the right half to screenWidth; over 600 ms each frame
        // rewrites params.x from the current value and relays the window.
        int targetX = isOnLeftSide() ? 0 : screenWidth;
        positionAnimator = ValueAnimator.ofInt(FloatWindowManager.getInstance().params.x, targetX);
        positionAnimator.setDuration(600);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FloatWindowManager.getInstance().params.x = (int) animation.getAnimatedValue();
                FloatWindowManager.getInstance().updateLayout();
            }
        });
        positionAnimator.start();
    }

    private void adjustForNotch() {
        // Display cutout APIs exist only from API 28, so older versions skip the correction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            // Determined once: 1 when the window reports no display cutout
            if (notchState == -1) {
                // Set to 0 before the lookup, so missing insets also settle the state for good and
                // the lookup never runs again.
                notchState = 0;
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout == null) {
                        notchState = 1;
                    }
                }
            }
            // With no cutout reported, portrait full screen takes the status bar height off touchY
            // and landscape at ROTATION_90 takes it off touchX; passing false forces the real
            // height even in full screen.
            if (notchState == 1) {
                if (isPortrait) {
                    if (isFullScreen) {
                        touchY -= getStatusBarHeight(false);
                    }
                } else {
                    if (rotation == Surface.ROTATION_90) {
                        touchX -= getStatusBarHeight(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayout(getContext(), "ls_view_float_welfare"), this);
        redPoint = findViewById(ResourceHelper.getId(getContext(), "ls_float_welfare_red_point"));
        redPointParams = (FrameLayout.LayoutParams) redPoint.getLayoutParams();
        setClipChildren(false);
        setClickable(true);
        // The first half-hide is armed at creation, so an untouched button tucks itself away after
        // 2500 ms when half-hide is on.
        scheduleHalfHide();
        touchSlop = DensityUtil.dp2px(getContext(), 5.0F);
        // Posted so the width is read once the view's message queue runs, not during construction.
        post(new Runnable() {
            @Override
            public void run() {
                updateScreenWidth();
            }
        });
    }

    /**
     * Cancels the pending half-hide and any snap animation, then calls the listener's onCancel.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }
        clearAnimation();
        if (clickListener != null) clickListener.onCancel();
    }

    public void setRedPointVisibility(final int visibility) {
        if (redPoint != null) {
            // Posted to the view's queue so that callers on any thread can change the visibility.
            redPoint.post(new Runnable() {
                @Override
                public void run() {
                    redPoint.setVisibility(visibility);
                }
            });
        }
    }

    protected boolean isOnLeftSide() {
        // Before the width is known every position counts as left. Example: with width 1080,
        // touchX 500 is below 540, so the button snaps to 0.
        if (screenWidth == 0) return true;
        return touchX < screenWidth / 2.0F;
    }


    /**
     * Undoes a half-hide and re-reads width, orientation and rotation, which the edge snap and
     * adjustForNotch depend on.
     */
    public void refreshLayout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        setAlpha(1F);
        setTranslationX(0);
        updateScreenWidth();
        isPortrait = DensityUtil.isPortrait(getContext());
        rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    public void scheduleHalfHide() {
        if (handler != null) {
            handler.postDelayed(hideRunnable, 2500);
        }
    }

    protected void updateScreenWidth() {
        if (activity == null) return;
        screenWidth = getScreenWidth(activity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;

        // Returns true for every action so the view keeps getting the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                offsetX = event.getX();
                offsetY = event.getY();
                downRawX = event.getRawX();
                isFullScreen = isFullScreen(activity);
                downRawY = event.getRawY();
                // A press stops a running snap and the half-hide slide, so the drag starts from
                // where the window is now.
                if (positionAnimator != null && positionAnimator.isRunning()) {
                    positionAnimator.cancel();
                }
                animate().cancel();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                refreshLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight(isFullScreen);
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release close to the press point counts as a click
                if ((Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < touchSlop) && (Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY())) < touchSlop)) {
                    if (clickListener != null) {
                        clickListener.onResult(FloatingWelfareView.this);
                    }
                }
                // Runs after a click as well as a drag, so the button always resnaps and rearms
                // the half-hide.
                scheduleHalfHide();
                animateToEdge();
                break;
            default:
                break;
        }
        return true;
    }


    public void setHalfHide(boolean halfHide) {
        this.halfHide = halfHide;
    }

    public void setListener(OnResultListener clickListener) {
        this.clickListener = clickListener;
    }
}
