/*
 * Shows one floating button over other apps through the WindowManager. init stores the context and
 * window service, builds the LayoutParams once or restores the last saved position, and then
 * checks the overlay permission. With the permission, addFloatView attaches or re-shows the
 * button; without it, a dialog offers to open the system settings page. Attach, remove and
 * tear-down are posted to a main-looper Handler, so they run later on the main thread rather than
 * inside the call. updateLayoutParams saves the latest x and y for the next init, and destroy
 * clears the fields so the next init starts from new params.
 */
package com.fenterex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.sdk.FloatButtonView;
import app.sdk.PrefsHelper;
import app.sdk.WindowUtil;

import com.fenterex.lib.CoreData;

/**
 * 悬浮窗
 */
public class FloatWindow {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Position last passed to updateLayoutParams; init copies it into existing params, but after
     * destroy the params are rebuilt at 0,0 and these values go unused.
     */
    public int lastX = 0;
    public int lastY = 0;
    /**
     * Static, and overwritten from the current display metrics on every init call.
     */
    public static int screenWidth;
    private FloatButtonView floatView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once cleared, requestOverlayPermission shows no dialog and adds no view while the permission
     * is missing, for as long as the singleton lives.
     */
    private boolean firstShow = true;

    /**
     * Below API 23, or when overlays are already allowed, this goes straight to addFloatView.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            if (firstShow) {
                // The preference defaults to true, so the dialog is shown until the user presses
                // the "no more tips" button.
                if (!PrefsHelper.getBoolean(context, "request_overLay_permission_tips", true)) { // 说明用户选择了不再提醒
                    return;
                }
                firstShow = false; // 控制每次只提醒1次
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.getInstance().getContext())
                            .setMessage("为提供更好游戏服务，请在设置中选择开启悬浮窗")
                            .setCancelable(false)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The package URI opens the overlay settings page for this
                                        // app rather than the general list.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                        CoreData.getInstance().getContext().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("取消", null);
                    // The neutral button is absent the first time: that run sets the flag at the
                    // else branch, so only later dialogs offer it.
                    if (PrefsHelper.getBoolean(context, "showRequestOverLayTipsNoPoint", false)) {
                        builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                PrefsHelper.putBoolean(context, "request_overLay_permission_tips", false);
                            }
                        });
                    } else {
                        PrefsHelper.putBoolean(context, "showRequestOverLayTipsNoPoint", true);
                    }
                    AlertDialog alertDialog = builder.create();
                    // The window is made not focusable before show, immersive mode is applied to
                    // the shown window, and the flag is then cleared; the three calls depend on
                    // this order.
                    WindowUtil.setNotFocusable(alertDialog.getWindow());
                    alertDialog.show();
                    WindowUtil.setImmersiveMode(alertDialog.getWindow());
                    WindowUtil.clearNotFocusable(alertDialog.getWindow());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            addFloatView();
        }
    }

    /**
     * Creates the view once and reuses it; an attached but hidden view is shown again, and an
     * attached visible view is left as is.
     */
    private void addFloatView() {
        if (!isViewAttached()) {
            if (floatView == null) {
                floatView = new FloatButtonView(context);
            }
            // The view holds the same params object that addView receives.
            floatView.setParams(layoutParams);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(floatView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (floatView.getVisibility() != View.VISIBLE) {
            floatView.show();
        }
    }

    /**
     * The parent is set by the WindowManager only once the posted addView has run.
     */
    private boolean isViewAttached() {
        return floatView != null && floatView.getParent() != null;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile FloatWindow instance;

    private FloatWindow() {
    }

    public static FloatWindow getInstance() {
        if (instance == null) {
            synchronized (FloatWindow.class) {
                if (instance == null) {
                    instance = new FloatWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches the view but keeps floatView and layoutParams, so a later addFloatView re-attaches
     * the same view at the same spot.
     */
    public final void removeView() {
        if (windowManager != null && isViewAttached()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeView(floatView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Context and WindowManager are kept from the first call only; later calls with another
     * context still use the first. Exceptions are printed and swallowed.
     */
    public final void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);  // 设置LayoutParams(全局变量）相关参数
                // API 26 and up uses the application overlay type, 19 to 25 the system alert type
                // (SDK_INT > 18), and older versions the phone type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > 18) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so key input keeps going to the window below.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // With START and TOP gravity, x and y are offsets from the top-left corner.
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                layoutParams.x = 0;
                layoutParams.y = 0;
            } else {
                // Example: after updateLayoutParams with x 300 and y 120, the next init places the
                // button at 300,120.
                layoutParams.x = lastX;
                layoutParams.y = lastY;
            }
            requestOverlayPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is saved before the update call, so it survives even when the update throws and
     * the exception is swallowed.
     */
    public final void updateLayoutParams(WindowManager.LayoutParams params) {
        try {
            lastX = params.x;
            lastY = params.y;
            windowManager.updateViewLayout(floatView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void destroy() {
        if (windowManager != null) {
            if (isViewAttached()) {
                // Capture before the fields are cleared below; the posted task runs later
                final WindowManager manager = windowManager;
                // The view is captured because floatView is set to null below, before the posted
                // task runs.
                final FloatButtonView view = floatView;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.removeViewImmediate(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The children are cleared and the field nulled at once, while the actual removal
                // from the window happens later through the captured references.
                floatView.removeAllViews();
                floatView = null;
            }
            // Clearing the params makes the next init build new ones at 0,0 and pick up a new
            // WindowManager.
            layoutParams = null;
            windowManager = null;
        }
    }
}
