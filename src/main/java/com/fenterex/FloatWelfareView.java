/*
 * Shows a draggable floating button whose window position lives in the shared FloatWindowManager
 * params, so dragging writes params.x and params.y and then calls updateLayout. A touch-down
 * cancels any pending hide and snap, restores full opacity and refreshes screen width, orientation
 * and rotation; moves track the finger. A release that stays within touchSlop counts as a tap for
 * the listener, then the button snaps to the nearer horizontal edge and a half-hide is queued.
 * When halfHide is on, the queued runnable slides the button partly past its edge and moves the
 * red point to the inner side.
 */
package com.fenterex;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.sdk.FloatWindowManager;
import app.sdk.OnResultListener;

public final class FloatWelfareView extends FrameLayout {
    /**
     * Static, so every instance shares one value; initView replaces the 15 px default with 5 dp.
     */
    private static int touchSlop = 15;
    
    private OnResultListener listener;
    private android.app.Activity activity;
    private int screenWidth;
    private Handler handler;
    private Runnable hideRunnable;
    private ValueAnimator snapAnimator;
    /**
     * touchOffset is the touch point inside the view at DOWN, subtracted on move so that point
     * stays under the finger; downRaw is the screen position at DOWN, used for tap detection;
     * currentRaw is the latest screen position after status bar adjustment.
     */
    private float touchOffsetX, touchOffsetY, downRawX, downRawY, currentRawX, currentRawY;
    private View redPointView;
    private FrameLayout.LayoutParams redPointLayoutParams;
    private int statusBarHeight;
    /**
     * Snapshot of isFullScreen taken at each DOWN and kept for the rest of that gesture.
     */
    private boolean fullScreen = true;
    // The notch-like cutout exists since Android P.
    private short cutoutState = -1;
    /**
     * Off by default, so the hide runnable does nothing until setHalfHide(true) is called.
     */
    private boolean halfHide = false;
    private boolean portrait = true;

    public FloatWelfareView(android.app.Activity activity) {
        super(activity, null, 0);
        handler = new Handler(Looper.getMainLooper());
        // Runs 2.5 s after scheduleHide and returns early when the view is detached or half-hide
        // is off. Example: a measured width of 120 px gives a 72 px shift, to the left or right as
        // isLeftSide decides, while alpha animates to 0.5 over 500 ms; the setAlpha call
        // afterwards applies that alpha at once.
        hideRunnable = new Runnable() {
            @SuppressLint({"RtlHardcoded"})
            @Override
            public void run() {
                try {
                    if (!FloatWindowManager.isViewAttached(FloatWelfareView.this)) {
                        return;
                    }

                    if (!halfHide) {
                        return;
                    }

                    float hideOffsetX = getMeasuredWidth() * 0.6F;
                    if (isLeftSide()) {
                        // 左侧球形按钮
                        animate().alpha(0.5F).translationX(-hideOffsetX).setDuration(500L);
                        if (redPointView != null && redPointLayoutParams != null) {
                            // 如果红点自身也显示在左侧，则显示到右侧
                            if ((redPointLayoutParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
                                redPointLayoutParams.gravity = Gravity.RIGHT;
                                redPointView.setLayoutParams(redPointLayoutParams);
                            }
                        }
                    } else {
                        // 右侧球形按钮
                        animate().alpha(0.5F).translationX(hideOffsetX).setDuration(500L);
                        if (redPointView != null && redPointLayoutParams != null) {
                            // 如果红点自身也显示在右侧，则显示到左侧
                            if ((redPointLayoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                                redPointLayoutParams.gravity = Gravity.LEFT;
                                redPointView.setLayoutParams(redPointLayoutParams);
                            }
                        }
                    }
                    setAlpha(0.5F);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.activity = activity;
        initView();
    }

    /**
     * The adjustment runs first because it may change currentRawX or currentRawY. Example: raw X
     * 500 with a touch offset of 40 gives params.x 460.
     */
    private void updatePosition() {
        applyStatusBarOffset();

        FloatWindowManager.getInstance().params.x = (int) (currentRawX - touchOffsetX);
        FloatWindowManager.getInstance().params.y = (int) (currentRawY - touchOffsetY);
        FloatWindowManager.getInstance().updateLayout();
    }

    // The position should take the immersive mode into consideration.
    private void applyStatusBarOffset() {
        // Below API 28 there is no cutout query, so the drag position is used unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            // cutoutState is -1 before the check, 0 when a cutout is present or insets are
            // unavailable, and 1 when insets exist with no cutout. It is set to 0 before the
            // query, so a query that throws or runs before insets exist is never repeated.
            if (cutoutState == -1) {
                cutoutState = 0;
                android.view.WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null && windowInsets.getDisplayCutout() == null) {
                    cutoutState = 1;
                }
            }
            
            // ACTION_MOVE subtracts the bar only outside full screen, so portrait Y loses the bar
            // height exactly once either way. Example: raw Y 800, bar 60 and offset 20 give
            // params.y 720 in and out of full screen; with a cutout, full screen gives 780.
            if (cutoutState == 1) {
                // No notch only, apply the status bar when needed.
                if (portrait) {
                    if (fullScreen) {
                        currentRawY -= getStatusBarHeight(false);
                    }
                } else if (rotation == Surface.ROTATION_90) {
                    // Only ROTATION_90 shifts X, and the changed currentRawX also feeds the side
                    // chosen by isLeftSide.
                    currentRawX -= getStatusBarHeight(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout must contain the red point view, because its layout params are read without a
     * null check. The first hide is queued here, and the screen width is read in a posted runnable
     * that runs after the current message.
     */
    private void initView() {
        inflate(getContext(), ResourceHelper.getLayout(getContext(), "ls_view_float_welfare"), this);
        redPointView = findViewById(ResourceHelper.getId(getContext(), "ls_float_welfare_red_point"));
        redPointLayoutParams = (FrameLayout.LayoutParams) redPointView.getLayoutParams();

        // 浮标充许在伸出父容器边框外
        setClipChildren(false);
        setClickable(true);

        scheduleHide();

        touchSlop = DensityUtil.dp(getContext(), 5);

        post(new Runnable() {
            @Override
            public void run() {
                updateScreenWidth();
            }
        });
    }
    /**
     * Falls back to 1080 px when the metrics cannot be read; the result drives edge snapping and
     * the left/right split.
     */
    private static int getScreenWidth(android.app.Activity act) {
        try {
            DisplayMetrics metrics = act.getResources().getDisplayMetrics();
            return metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 1080;
        }
    }

    /**
     * Same lookup for height, with a 1920 px fallback.
     */
    public static int getScreenHeight(android.app.Activity act) {
        try {
            DisplayMetrics metrics = act.getResources().getDisplayMetrics();
            return metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            // The default height
            return 1920;
        }
    }

    /**
     * True when either the decor view's fullscreen UI flag or the window's FLAG_FULLSCREEN is set;
     * any failure counts as not full screen.
     */
    private static boolean isFullScreen(android.app.Activity activity) {
        try {
            if ((activity.getWindow().getDecorView().getSystemUiVisibility() &
                    SYSTEM_UI_FLAG_FULLSCREEN) == SYSTEM_UI_FLAG_FULLSCREEN) {
                return true;
            }
            return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passing true yields 0. A nonzero height is cached; when the platform dimen is missing or
     * unreadable the field stays 0 and the lookup runs again on the next call.
     */
    private int getStatusBarHeight(boolean immersive) {
        if (immersive) {
            return 0;
        }
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }

        int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId <= 0) {
            return statusBarHeight;
        }

        try {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resId);
            return statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                // We need to record the current status so that the moving status won't be affected by the immersive mode.
                fullScreen = isFullScreen(activity);
                downRawY = event.getRawY();

                // Stopping both animations, clearing queued hides and calling resume puts the
                // button back at full opacity and zero translation before the drag starts.
                if (snapAnimator != null && snapAnimator.isRunning()) {
                    snapAnimator.cancel();
                }
                animate().cancel();

                if (handler != null) {
                    // 显示浮标按钮复原位
                    handler.removeCallbacksAndMessages(null);
                }
                resume();
                break;
            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                // In full screen this subtracts 0; outside it, the status bar height.
                currentRawY = event.getRawY() - getStatusBarHeight(fullScreen);

                updatePosition();

                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getRawX();
                float endY = event.getRawY();

                // A tap needs both axes to move less than touchSlop; with a 15 px slop, a 14 px
                // wobble still calls onResult.
                if (Math.abs(Math.abs(downRawX) - Math.abs(endX)) < touchSlop && Math.abs(Math.abs(downRawY) - Math.abs(endY)) < touchSlop && listener != null) {
                    listener.onResult(this);
                }

                // Snapping uses currentRawX from the last MOVE, so a release without movement
                // snaps by the previous gesture's position.
                scheduleHide();
                snapToEdge();
                break;
        }

        return true;
    }

    /**
     * Only the hide runnable reads this, so a change takes effect from the next queued hide.
     */
    public void setHalfHide(boolean halfHide) {
        this.halfHide = halfHide;
    }

    public void setListener(OnResultListener floatViewListener) {
        listener = floatViewListener;
    }

    /**
     * Clears queued hides and the snap animation, then reports onCancel to the listener.
     */
    public void pause() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
        
        clearAnimation();

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Before any width is known, the button counts as left. Example: a width of 1080 splits at
     * 540, so X 539 is left and 540 is right.
     */
    protected boolean isLeftSide() {
        if (screenWidth == 0) {
            return true;
        }
        return currentRawX < screenWidth / 2.0d;
    }

    /**
     * Removes queued hides and undoes the half-hide look; orientation and rotation are cached here
     * for applyStatusBarOffset.
     */
    public void resume() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        setAlpha(1);
        setTranslationX(0);

        updateScreenWidth();

        portrait = DensityUtil.isPortrait(getContext());
        rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    private int rotation;
    /**
     * Each call queues another run without removing earlier ones; ACTION_DOWN clears the queue
     * before the release path queues a new one.
     */
    @SuppressLint({"RtlHardcoded"})
    public void scheduleHide() {
        if (handler != null) {
            handler.postDelayed(hideRunnable, 2500L);
        }
    }

    /**
     * Posted to the red point view so the change runs on its UI thread whatever thread calls this.
     */
    public void setRedPointVisibility(final int visibility) {
        if (redPointView != null) {
            redPointView.post(new Runnable() {
                @Override
                public void run() {
                    redPointView.setVisibility(visibility);
                }
            });
        }
    }


    protected void updateScreenWidth() {
        if (activity == null) {
            return;
        }
        screenWidth = getScreenWidth(activity);
    }

    /**
     * Animates params.x from its current value to 0 or screenWidth over 600 ms with deceleration,
     * updating the window on each frame. Example: width 1080 and currentRawX 700 give target 1080.
     */
    private void snapToEdge() {
        int targetX = isLeftSide() ? 0 : screenWidth;

        snapAnimator = ValueAnimator.ofInt(FloatWindowManager.getInstance().params.x, targetX);
        snapAnimator.setDuration(600L);
        snapAnimator.setInterpolator(new DecelerateInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FloatWindowManager.getInstance().params.x = (int) animation.getAnimatedValue();
                FloatWindowManager.getInstance().updateLayout();
            }
        });
        snapAnimator.start();
    }
}
