/*
 * Keeps one floating button in an overlay window. init stores the context and window manager on
 * first use, builds or restores the window layout, then checks the overlay permission. With the
 * permission the button is added; without it a prompt can send the user to the settings screen.
 * Adding and removing the view are posted to the main looper. updatePosition records the last
 * offsets, so a later init without destroy puts the button back where it was, while destroy drops
 * the view, layout and window manager.
 */
package app.sdk;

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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;

public class FloatWindow {
    public static int screenWidth;
    private static volatile FloatWindow instance;
    public int offsetX = 0;
    public int offsetY = 0;
    private Context context;
    private FloatButtonView floatView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager.LayoutParams layoutParams;
    /**
     * Per-instance guard, so the prompt appears at most once while this singleton lives; destroy
     * does not reset it.
     */
    private boolean firstTip = true;
    private WindowManager windowManager;

    private FloatWindow() {
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the finished instance
     * without taking the lock.
     */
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

    private void showPermissionTip() {
        // 判断浮窗权限是否开启
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this.context)) {
            showFloatView();
            return;
        }
        // 检测是否提醒过
        if (firstTip && PrefsHelper.getBoolean(this.context, "request_overLay_permission_tips", true)) {
            firstTip = false;
            try {
                // The dialog is built on the context held by CoreData, while the settings intent
                // names the stored context's package.
                final AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.getInstance().getContext()).setMessage("为提供更好游戏服务，请在设置中选择开启悬浮窗").setCancelable(false).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        try {
                            CoreData.getInstance().getContext().startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + FloatWindow.this.context.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", null);

                // The opt-out button appears only from the second prompt on: the first prompt
                // finds this flag false and sets it. A prompt in a later process then shows the
                // button, which turns the reminder pref off for good.
                if (PrefsHelper.getBoolean(this.context, "showRequestOverLayTipsNoPoint", false)) {
                    builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            PrefsHelper.putBoolean(FloatWindow.this.context, "request_overLay_permission_tips", false);
                        }
                    });
                } else {
                    PrefsHelper.putBoolean(this.context, "showRequestOverLayTipsNoPoint", true);
                }

                AlertDialog dialog = builder.create();
                // Not-focusable is set before show and cleared only after immersive mode is
                // applied, so the window has no focus at the moment it appears.
                WindowUtil.setNotFocusable(dialog.getWindow());
                dialog.show();
                WindowUtil.setImmersiveMode(dialog.getWindow());
                WindowUtil.clearNotFocusable(dialog.getWindow());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFloatView() {
        // 判断浮窗是否显示
        if (!isFloatViewAttached()) {
            if (this.floatView == null) {
                this.floatView = new FloatButtonView(this.context);
            }
            this.floatView.setParams(this.layoutParams);
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        FloatWindow.this.windowManager.addView(FloatWindow.this.floatView, FloatWindow.this.layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (this.floatView.getVisibility() != View.VISIBLE) {
            this.floatView.show();
        }
    }

    private boolean isFloatViewAttached() {
        return this.floatView != null && this.floatView.getParent() != null;
    }

    public final void removeFloatView() {
        WindowManager windowManager = this.windowManager;
        // Nothing to do before init or once the view is detached; floatView itself is kept for a
        // later showFloatView.
        if (windowManager == null || !isFloatViewAttached()) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    FloatWindow.this.windowManager.removeView(FloatWindow.this.floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void init(Context mContext) {
        if (this.context == null) {
            this.context = mContext;
        }
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) mContext.getSystemService("window");
        }
        try {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // First call: wrap-content size at the top-left corner, not focusable, so key input
            // and touches outside it go to the windows behind. Later calls keep the params and
            // restore the saved offsets; after updatePosition saw x 300 and y 120, the next init
            // places the button there.
            if (this.layoutParams == null) {
                this.layoutParams = new WindowManager.LayoutParams(-1, -1);
                // API 26 and above use the application overlay type, 19 to 25 system alert, and
                // older ones the phone type.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > 18) {
                    this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                this.layoutParams.width = -2;
                this.layoutParams.height = -2;
                this.layoutParams.format = PixelFormat.RGBA_8888;
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                this.layoutParams.gravity = Gravity.START | Gravity.TOP;
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
            } else {
                this.layoutParams.x = this.offsetX;
                this.layoutParams.y = this.offsetY;
            }
            showPermissionTip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updatePosition(WindowManager.LayoutParams layoutParams) {
        try {
            // Offsets are saved before the layout update, so they are kept even if the update
            // throws.
            this.offsetX = layoutParams.x;
            this.offsetY = layoutParams.y;

            this.windowManager.updateViewLayout(this.floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void destroy() {
        WindowManager windowManager = this.windowManager;
        if (windowManager == null) {
            return;
        }
        if (isFloatViewAttached()) {
            // The view and manager are captured locally because floatView is cleared just below,
            // before the posted removal runs.
            final FloatButtonView view = this.floatView;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.floatView.removeAllViews();
            this.floatView = null;
        }
        // Clearing these makes the next init rebuild the layout at 0,0, ignoring the offsetX and
        // offsetY values that are still kept.
        this.layoutParams = null;
        this.windowManager = null;
    }
}
