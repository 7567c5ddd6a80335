/*
 * Static helpers that change a Window's flags; each one does nothing when the window is null.
 */
package app.sdk;

import android.annotation.TargetApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口对象的简单操作
 */
public final class WindowUtil {

    /**
     * FLAG_NOT_FOCUSABLE keeps the window from taking key input focus; clearNotFocusable removes
     * the same flag.
     */
    public static void setNotFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode: a swipe shows them briefly
     * and they hide again. The layout flags let content extend under the bars, and the whole set
     * needs API 19.
     */
    @TargetApi(19)
    public static void setImmersiveMode(Window window) {
        if (window == null) {
            return;
        }

        if (window.getDecorView() == null) {
            return;
        }

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void clearNotFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

}
