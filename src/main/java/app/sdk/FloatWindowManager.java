/*
 * Keeps one floating view in a host activity's window as a process-wide singleton. init takes the
 * WindowManager from the first non-null activity and builds the view and its layout params once;
 * later init calls re-attach that same view through resetView. Every add or re-add is posted to
 * the main looper by attachView, so it runs on the UI thread after the caller returns. destroy
 * detaches the view, drops it along with the params and WindowManager, and clears pending posts so
 * the next init starts fresh.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager {

    private static volatile FloatWindowManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private FloatingWelfareView floatView;
    public WindowManager.LayoutParams params;

    private FloatWindowManager() {
    }

    /**
     * Places the view at the left edge, one sixth of the way down the screen: with a screen height
     * of 1920 the y offset is 320. The token comes from the activity's decor view, which ties the
     * window to that activity's window. On Android P and later it copies the activity's
     * display-cutout mode.
     */
    private static WindowManager.LayoutParams createLayoutParams(Activity activity) {
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,
                FloatingWelfareView.getScreenHeight(activity) / 6,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        localLayoutParams.gravity = Gravity.START | Gravity.TOP;
        localLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            localLayoutParams.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
        return localLayoutParams;
    }

    /**
     * Does nothing until init has set windowManager. Removing an already attached view before
     * addView lets the same view be added again with new params; any exception is printed and
     * dropped.
     */
    private void attachView(final View view, final WindowManager.LayoutParams layoutParams) {
        if (windowManager != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isViewAttached(view)) {
                            windowManager.removeViewImmediate(view);
                        }
                        windowManager.addView(view, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * isAttachedToWindow exists only from KitKat, so older versions treat a non-null window token
     * as attached.
     */
    public static boolean isViewAttached(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    /**
     * On the very first init this does nothing, because windowManager and floatView are still
     * null. Later it stops running animations, refreshes the layout, restarts the half-hide timer
     * and re-attaches the view with the params from the first init.
     */
    private void resetView() {
        if (windowManager != null && floatView != null) {
            floatView.animate().cancel();
            floatView.refreshLayout();
            scheduleHalfHide();
            attachView(floatView, params);
        }
    }

    private boolean isFloatViewShowing() {
        if (floatView == null) {
            return false;
        }
        return isViewAttached(floatView);
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public final void showRedPoint() {
        if (floatView != null) {
            floatView.setRedPointVisibility(View.VISIBLE);
        }
    }

    public final void init(Activity activity, boolean halfHide, OnResultListener listener) {
        synchronized (this) {
            resetView();
            if (activity == null) {
                return;
            }
            if (windowManager == null) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }
            if (floatView == null) {
                floatView = new FloatingWelfareView(activity);
                floatView.setListener(listener);
                floatView.setHalfHide(halfHide);
                params = createLayoutParams(activity);
                attachView(floatView, params);
            }
        }
    }

    public final void destroy() {
        // Fields are cleared only when windowManager is set. floatView is only created after
        // windowManager, so the two are null together.
        if (floatView != null) {
            floatView.release();
        }
        if (windowManager != null) {
            if (isFloatViewShowing()) {
                try {
                    windowManager.removeViewImmediate(floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dropped even when not attached yet, so the next init makes and attaches a new one
            floatView = null;
            params = null;
            windowManager = null;
            if (handler != null) {
                // Removing all callbacks drops any attach still queued by attachView, which would
                // otherwise re-add a view after destroy.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Pushes the current params, for example after a caller edits the public params field; any
     * failure from updateViewLayout is caught and printed.
     */
    public final void updateLayout() {
        if (windowManager == null) {
            return;
        }
        try {
            windowManager.updateViewLayout(floatView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideRedPoint() {
        if (floatView != null) {
            floatView.setRedPointVisibility(View.GONE);
        }
    }

    public final void scheduleHalfHide() {
        if (floatView != null) {
            floatView.scheduleHalfHide();
        }
    }

}
