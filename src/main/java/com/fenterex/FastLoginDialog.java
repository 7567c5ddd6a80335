/*
 * Shows a small banner at the top of the screen that logs in automatically with the username and
 * password given through the chained setters, starting 1.5 s after show(). The main-looper Handler
 * drives every step. MSG_AUTO_LOGIN runs performLogin, whose callback either schedules message 1
 * (success) so the banner stays up at least minDisplayMillis, or schedules MSG_OPEN_LOGIN 300 ms
 * later on any failure. Message 1 closes the dialog and either opens LSBindInfoActivity or hands
 * the token to the CoreData listener; MSG_OPEN_LOGIN closes it and opens the login/register
 * screen. changeAccountButton's enabled state also tells whether the dialog is still active: it is
 * enabled in show(), disabled on every exit path, and login responses arriving while it is
 * disabled are dropped.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.sdk.ActivityLauncher;
import app.sdk.LoginResultHandler;
import app.sdk.OrderCache;
import app.sdk.ReportApi;
import app.sdk.UserInfo;
import app.sdk.WindowUtil;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 快速登录 Dialog
 */
public final class FastLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Message 1, used as a literal in handleMessage and in the login callback, is the success step
     * alongside these two codes.
     */
    private static final int MSG_OPEN_LOGIN = 2;
    private static final int MSG_AUTO_LOGIN = 3;

    /**
     * Both credentials are read only when MSG_AUTO_LOGIN fires, so setters called up to 1.5 s
     * after show() still take effect.
     */
    private String username;
    private String password;

    private View rootView;
    private TextView tipsText;
    private View changeAccountButton;
    private final String tipsFormat;
    private final String loggingText;
    private final String successText;
    /**
     * showTime is stamped in show() and measured against minDisplayMillis when a login succeeds.
     */
    private long showTime;
    private long minDisplayMillis = 3000;

    private Handler handler;

    public FastLoginDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSDialog.Animation.TopIn"));

        // Bound to the main looper, so every step, including those posted from the login callback,
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_AUTO_LOGIN:
                        performLogin(getContext(), username, password);
                        break;
                    case MSG_OPEN_LOGIN:
                        // Disabling before closing makes any still-pending login response return
                        // early and stops onBackPressed from re-running the change-account click.
                        if (changeAccountButton != null) {
                            changeAccountButton.setEnabled(false);
                        }
                        closeDialog();
                        ActivityLauncher.openLoginRegister(getContext(), 1);
                        break;
                    case 1:
                        if (changeAccountButton != null) {
                            changeAccountButton.setEnabled(false);
                        }
                        closeDialog();

                        // If any of the three requirement flags is set, the user is sent to
                        // LSBindInfoActivity and the listener is not told about the login yet.
                        if (LoginFlags.bindPhoneRequired || LoginFlags.idCardRequired || LoginFlags.chooseRequired) {
                            getContext().startActivity(
                                    LSBindInfoActivity.newIntent(getContext()));
                        } else {
                            CoreData.getInstance().getListener().login(
                                    0,
                                    CoreData.getInstance().getUser().getToken());
                        }
                        break;
                }
            }
        };

        // Loaded once in the constructor; tipsFormat is later filled with the username and one of
        // these two status texts.
        loggingText = ResourceHelper.getString(context, "ls_logging");
        successText = ResourceHelper.getString(context, "ls_login_successful");
        tipsFormat = ResourceHelper.getString(getContext(), "ls_fast_login_tips");
    }

    private void closeDialog() {
        dismiss();
    }

    /**
     * While the button is enabled, back acts like tapping it (cancel messages, close, open the
     * login screen) before the default back handling.
     */
    @Override public void onBackPressed() {
        if (changeAccountButton != null && changeAccountButton.isEnabled()) {
            changeAccountButton.callOnClick();
        }
        super.onBackPressed();
    }

    @Override public final void onClick(View view) {
        if (view == changeAccountButton) {
            changeAccountButton.setEnabled(false);
            // Dropping every pending message keeps a scheduled auto-login or result step from
            // running after the user chose another account.
            handler.removeCallbacksAndMessages(null);
            closeDialog();
            ActivityLauncher.openLoginRegister(getContext(), 1);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // The banner is 350x44 dp, placed 55 dp below the top. The window height adds the margin,
        // so if dp2px gives 88 and 110 px the window is 198 px tall.
        int width = DensityUtil.dp2px(getContext(), 350.0F);
        int height = DensityUtil.dp2px(getContext(), 44.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        layoutParams.topMargin = DensityUtil.dp2px(getContext(), 55.0F);
        setContentView(rootView, layoutParams);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            getWindow().setLayout(width, height + layoutParams.topMargin);
        }
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any queued auto-login or result step once the dialog leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override public void show() {
        showTime = System.currentTimeMillis();
        // Focusability is switched off around super.show() and immersive mode is applied before
        // focus is allowed again; the order of these three calls is kept as written.
        WindowUtil.setNotFocusable(getWindow());
        super.show();
        WindowUtil.setImmersiveMode(getWindow());
        WindowUtil.clearNotFocusable(getWindow());
        // Each show() schedules a new auto-login and re-enables the button, so responses are
        // accepted again.
        handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 1500L);
        if (changeAccountButton != null) {
            changeAccountButton.setEnabled(true);
        }
        if (tipsText != null) {
            // The fields are still null if onCreate has not run, hence the checks here and in
            // handleMessage.
            tipsText.setText(fromHtml(String.format(tipsFormat, username, loggingText)));
        }
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        rootView = View.inflate(getContext(),
                ResourceHelper.getLayout(getContext(), "ls_view_fast_login"), null);
        tipsText = findViewByName("ls_text_fastlogin_tips");
        changeAccountButton = findViewByName("ls_btn_fastlogin_change_account");
        // changeAccountButton is used without a null check, so the layout must contain this id.
        changeAccountButton.setOnClickListener(this);
    }

    /**
     * The cast to T is unchecked; a wrong view type fails only when the result is assigned.
     */
    private <T extends View> T findViewByName(String name) {
        return rootView.findViewById(ResourceHelper.getId(getContext(), name));
    }

    private static Spanned fromHtml(String html) {
        // From API 24 the two-argument overload is used, in the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public final FastLoginDialog setUsername(String username) {
        this.username = username;
        return this;
    }

    public final FastLoginDialog setPassword(String password) {
        this.password = password;
        return this;
    }

    private void performLogin(final Context context,
            final String username, final String password) {
        // Only empty strings are caught here; null does not equal "" and passes through to the
        // report call.
        if ("".equals(username) || "".equals(password)) {
            ToastUtil.toast(context, "登录出了点小差错，请尝试重新登录");
            handler.sendEmptyMessageDelayed(MSG_OPEN_LOGIN, 300L);
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.toast(context, "网络连接异常,请稍后重试!");
            handler.sendEmptyMessageDelayed(MSG_OPEN_LOGIN, 300L);
            return;
        }
        ReportApi.getInstance();
        ReportApi.reportUserLogin(context, username, password,
                false, new Callback() {
                    @Override
                    public void callback(final String response) {
                        // The button is disabled when the dialog has been closed or the user
                        // switched accounts, so late responses are ignored.
                        if (!changeAccountButton.isEnabled()) {
                            return;
                        }
                        try {
                            // A true result counts as success; any other result is handled as a
                            // server rejection that carries a "msg" field.
                            if (LoginResultHandler.handleResponse(
                                    context, response, username, password, false) == true) {
                                tipsText.setText(fromHtml(String.format(tipsFormat,
                                        FastLoginDialog.this.username, successText)));
                                // Example: show at 0 ms and success at 1800 ms gives elapsed 1800,
                                // so message 1 is sent 1200 ms later; at 3500 ms it is sent at
                                // once.
                                long elapsed = System.currentTimeMillis() - showTime;
                                if (elapsed < minDisplayMillis) {
                                    handler.sendEmptyMessageDelayed(1, minDisplayMillis - elapsed);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                // If the response is not JSON or lacks "msg", the exception goes
                                // to the catch below.
                                String msg = new JSONObject(response).getString("msg");
                                handlePasswordError(msg, context, username);
                                CoreData.getInstance().setLogin(false);
                                ToastUtil.mctoast(context, msg, 0L);
                                handler.sendEmptyMessageDelayed(MSG_OPEN_LOGIN, 300L);
                            }
                        } catch (Exception e) {
                            // Any exception, including a parse error, marks the session logged out
                            // and falls back to the login screen 300 ms later.
                            CoreData.getInstance().setLogin(false);
                            ToastUtil.toast(context, "登录异常：" + e.getMessage());
                            handler.sendEmptyMessageDelayed(MSG_OPEN_LOGIN, 300L);
                        }
                    }
                });
    }

    /**
     * Acts only on that exact message text. It clears the stored password and replaces the user's
     * history record with a copy that keeps phone, app name and uid but has an empty password.
     * That uid is also saved as the last uid.
     */
    private static void handlePasswordError(String msg, Context context, String username) {
        if (msg.contentEquals("密码错误!")) {
            String phone = "";
            String appname = "";
            String uid = "";
            AccountStore.setPassword(context, "");
            CoreData.getInstance().setLogin(false);
            List<UserInfo> history = OrderCache.loadRecords();
            if (history != null) {
                // Every record with a matching account is read and removed; if several match, the
                // values of the last one are kept. With no match, the new record has empty phone,
                // app name and uid.
                for (int i = 0; i < history.size(); i++) {
                    if (history.get(i).getAccount().equals(username)) {
                        phone = history.get(i).getPhone();
                        appname = history.get(i).getAppname();
                        uid = history.get(i).getUid();
                        OrderCache.removeRecord(username);
                    }
                }
            }
            UserInfo user = new UserInfo();
            user.setAccount(username);
            user.setPhone(phone);
            user.setAppname(appname);
            user.setUid(uid);
            user.setPassword("");
            OrderCache.saveRecord(user);
            AccountStore.saveLastUid(context, uid);
        }
    }
}
