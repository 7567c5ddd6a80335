/*
 * A draggable floating button in a window whose LayoutParams come from setParams and are pushed
 * through FloatWindow.updatePosition. Touch-down records the grab offset and cancels the pending
 * auto-hide, and moves drag the window. Release either counts as a tap, which hides the button and
 * calls ActivityLauncher.openHome, or snaps the button to the nearer side of the screen. After
 * each show a delayed runnable fades the button and slides half the logo past the docked edge. The
 * docked side and the cached status bar height are static, so every instance shares them.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenterex.ResourceHelper;
import com.fenterex.lib.CoreData;

public final class FloatButtonView extends LinearLayout {
    /**
     * Zero means not yet looked up. A failed lookup also leaves zero, so the lookup is tried again
     * on the next call.
     */
    private static int statusBarHeightCache = 0;
    /**
     * Shared by all instances. snapToEdge sets it, and hideRunnable reads it to pick which way to
     * slide the button.
     */
    private static boolean isDockedLeft = true;
    View smallView;
    ImageView logoView;
    /**
     * downX/downY are the touch offset inside the logo, rawX/rawY the latest screen position, and
     * downRawX/downRawY the screen position at touch-down. The status bar height is taken off
     * every Y value.
     */
    private float downX, downY, rawX, rawY, downRawX, downRawY;
    private Handler handler = new Handler();
    private WindowManager.LayoutParams layoutParams;
    private Runnable hideRunnable = new Runnable() {
        public final void run() {
            if (smallView == null) {
                return;
            }

            // Moves the button by half the logo's width toward the docked side, so a 120 px logo
            // shifts 60 px (negative when docked left). It also fades the button to 60% opacity.
            int halfWidth = logoView.getMeasuredWidth() / 2;
            if (isDockedLeft) {
                smallView.animate().alpha(0.6f).translationX(-halfWidth);
                return;
            } else {
                smallView.animate().alpha(0.6f).translationX(halfWidth);
                return;
            }
        }
    };

    public FloatButtonView(Context context) {
        super(context);
        initView();
    }

    /**
     * Resolves a view id from its resource name. Any failure is printed and yields null.
     */
    private View findViewByName(String name) {
        try {
            int id = ResourceHelper.getId(getContext(), name);
            return findViewById(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Undoes the hide animation's fade and offset, so the button shows fully before a drag or a
     * new show.
     */
    private void resetViewState() {
        if (smallView == null) {
            return;
        }

        smallView.setScaleX(1.0f);
        smallView.setScaleY(1.0f);
        smallView.setAlpha(1.0f);
        smallView.setRotation(0.0f);
        smallView.setTranslationX(0.0f);
    }

    /**
     * Cancels the running animation and drops its listener so a pending fade cannot act on the
     * hidden view.
     */
    private void hideFloat() {
        setVisibility(GONE);
        smallView.animate().cancel();
        smallView.animate().setListener(null);
    }

    private void snapToEdge() {
        // y keeps the finger position minus the grab offset; only x snaps. On a 1080 px screen, a
        // release at rawX 600 is past 540, so the button docks right at x 1080.
        layoutParams.y = (int) (rawY - downY);
        if (rawX < FloatWindow.screenWidth / 2) {
            layoutParams.x = 0;
            isDockedLeft = true;
        } else {
            layoutParams.x = FloatWindow.screenWidth;
            isDockedLeft = false;
        }
        // Restarts the auto-hide timer at the new position.
        show();

        FloatWindow.getInstance().updatePosition(layoutParams);
    }

    private void updatePosition() {
        // Keeps the grabbed point under the finger: rawX 500 with downX 30 puts the window at x
        // 470.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        FloatWindow.getInstance().updatePosition(layoutParams);
    }

    /**
     * Inflates the layout into this view. It then starts the logo invisible at zero scale and
     * grows it to full size over 400 ms, before show() schedules the first auto-hide.
     */
    private void initView() {
        int id = ResourceHelper.getLayoutId(getContext(), "ls_view_float_btn");
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(id, this);

        smallView = findViewByName("ls_float_layout_small");
        logoView = (ImageView) findViewByName("ls_float_img_small_logo");
        logoView.setOnTouchListener(new TouchListener());

        if (logoView == null) {
            return;
        }

        logoView.setAlpha(0.0f);
        logoView.setRotation(0.0f);
        logoView.setScaleX(0.0f);
        logoView.setScaleY(0.0f);
        logoView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(400L);

        show();
    }

    /**
     * Checks the host activity's decor view for the fullscreen UI flag, then its window flags. It
     * returns false when the CoreData context is not an Activity or any call throws.
     */
    private static boolean isFullScreen() {
        try {
            if ((((Activity) CoreData.getInstance().getContext())
                    .getWindow().getDecorView().getSystemUiVisibility() &
                    View.SYSTEM_UI_FLAG_FULLSCREEN)
                    == SYSTEM_UI_FLAG_FULLSCREEN) {
                return true;
            }

            int flags = ((Activity) CoreData.getInstance().getContext())
                    .getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean fullScreen; // 是否全屏

    private int getStatusBarHeight() {
        // In fullscreen on Android O and later, no status bar offset is applied.
        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 0;
        }

        if (statusBarHeightCache == 0) {
            int status_bar_height = 0;
            try {
                // Reads the status bar dimension id from the platform's internal R class by
                // reflection, then converts it to pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                java.lang.reflect.Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(obj);
                status_bar_height = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusBarHeightCache = status_bar_height;
        }
        return statusBarHeightCache;
    }

    private void showFloat() {
        resetViewState();
        setVisibility(VISIBLE);
        smallView.animate().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300L);
    }

    public final void show() {
        if (getVisibility() != VISIBLE) {
            showFloat();
        }

        // Each call queues another hide 1.5 s later. Touch-down removes every pending one.
        handler.postDelayed(hideRunnable, 1500L);
    }

    /**
     * These params must be set before the first drag or release, because updatePosition and
     * snapToEdge write into them.
     */
    public final void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    final class TouchListener implements View.OnTouchListener {
        private TouchListener() {
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                rawX = event.getRawX();
                // The status bar height is subtracted so Y lines up with window coordinates
                // measured below the status bar.
                rawY = event.getRawY() - getStatusBarHeight();
                updatePosition();
            } else if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY() - getStatusBarHeight();
                    // Fullscreen is sampled at each touch-down, so getStatusBarHeight follows the
                    // current mode during the gesture.
                    fullScreen = isFullScreen();
                    handler.removeCallbacks(hideRunnable);
                    resetViewState();
                }
            } else if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < 15
                    && Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY() - getStatusBarHeight())) < 15) {
                hideFloat();
                ActivityLauncher.openHome(getContext());
            } else {
                snapToEdge();
            }
            // Returning true consumes the gesture, so the later MOVE and UP events keep arriving
            // here.
            return true;
        }
    }
}
