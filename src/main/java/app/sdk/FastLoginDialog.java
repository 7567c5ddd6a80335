/*
 * Top-anchored banner that signs in automatically with the account and password kept in
 * AccountStore. show() records the start time and calls login, which checks the network and sends
 * the credentials through ReportApi. The reply resets and sets the LoginFlags, stores the user,
 * queues login windows and updates the banner text. Every outcome ends by posting to the
 * main-thread handler: what 0 reopens the login/register screen, and what 1 opens the bind-info
 * screen or reports success to the CoreData listener. changeAccountBtn doubles as shared state:
 * while it is disabled, replies are dropped, and the handler disables it before dismissing.
 */
package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenterex.AccountStore;
import com.fenterex.DensityUtil;
import com.fenterex.DialogWindowManager;
import com.fenterex.LoginFlags;
import com.fenterex.NetworkUtil;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速登录界面，使用本地保存的账号自动登录。
 */
public final class FastLoginDialog extends Dialog implements View.OnClickListener {

    private View changeAccountBtn;
    private View fastLoginView;

    private TextView tipsView;
    private String account;
    private String loggingText;
    private String successText;
    /**
     * A successful login keeps the banner visible at least this long, counted from startTime.
     */
    private long minDisplayMillis = 3000L;
    /**
     * Set in show() just before login starts, so the minimum display time is measured from when
     * the banner appears.
     */
    private long startTime;

    /**
     * Bound to the main looper, so the network callback can post here from any thread. Both
     * message kinds disable the change-account button before dismissing, which makes any later
     * reply return early.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != changeAccountBtn) {
                changeAccountBtn.setEnabled(false);
            }
            dismissDialog();
            if (msg.what == 0) {
                ActivityLauncher.openLoginRegister(getContext(), 1);
            } else if (msg.what == 1) {
                // If any of the three flags was set by the last reply, the user goes to the
                // bind-info screen; only when none is set is the token reported to the listener.
                if (LoginFlags.bindPhoneRequired || LoginFlags.idCardRequired || LoginFlags.chooseRequired) {
                    getContext().startActivity(LSBindInfoActivity.newIntent(getContext()));
                } else {
                    CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
                }
            }
        }
    };

    public FastLoginDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, "LSDialog.Animation.TopIn"));
    }

    /**
     * Uses the overload that takes a flag from API 24 (N) onward; older releases have only the
     * one-argument form.
     */
    private static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    private void dismissDialog() {
        FastLoginDialog.this.dismiss();
    }

    private void login(final Context context, final String username, final String userpwd) {
        // An empty account or password shows a toast and returns without dismissing the dialog or
        // posting any message.
        if ("".equals(username) || "".equals(userpwd)) {
            ToastUtil.toast(context, "请输入正确的帐号和密码。");
            return;
        }
        // With no connection, the failure is shown after 888 ms, then message 0 a further 300 ms
        // later reopens the login screen. changeAccountBtn exists here because show() creates the
        // dialog before calling login.
        if (!NetworkUtil.isConnected(context)) {
            // 网络异常提示
            changeAccountBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    CoreData.getInstance().setLogin(false);
                    ToastUtil.toast(context, "网络连接异常,请稍后重试!");
                    handler.sendEmptyMessageDelayed(0, 300);
                }
            }, 888);
            return;
        }


        ReportApi.getInstance();
        ReportApi.reportUserLogin(context, username, userpwd, false, new Callback() {
            @Override
            public void callback(String result) {
                // A disabled button means the user switched account: the answer is dropped
                if (!changeAccountBtn.isEnabled()) {
                    return;
                }
                try {
                    // All flags are reset before parsing so values from an earlier reply never
                    // carry over; on a parse error they stay cleared.
                    LoginFlags.bindPhoneRequired = false;
                    LoginFlags.phoneForce = false;
                    LoginFlags.idCardRequired = false;
                    LoginFlags.idCardForce = false;
                    LoginFlags.chooseRequired = false;
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Code 0 means success; data arrives as a JSON string and is parsed a second
                    // time.
                    if (code == 0) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        String userInfo = "", urlStr = "";
                        if (data.has("user")) userInfo = data.getString("user");
                        if (data.has("url")) urlStr = data.getString("url");
                        LoginResultHandler.saveUserInfo(context, userInfo, username, userpwd, false);

                        LoginResultHandler.applyServerConfig(urlStr);

                        JSONObject url = new JSONObject(urlStr);
                        if (!url.isNull("window")) {
                            JSONArray array = url.getJSONArray("window");
                            if (null != array) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Example: for an entry whose query holds urls=X&k=v, X is
                                    // taken, Base64-decoded and split on '|'. Entries containing
                                    // the phone or id-card markers set their flag and are removed;
                                    // the rest are rejoined, re-encoded and written back over X.
                                    String urlChildStr = array.getString(i);
                                    int s = urlChildStr.indexOf("?");
                                    String str2 = urlChildStr.substring(s + 1);
                                    String str3 = str2.substring(str2.indexOf("urls=") + 5);
                                    str3 = str3.split("&")[0];

                                    List<String> urlsList = new ArrayList<String>(Arrays.asList(new String(Base64.decode(str3.getBytes(), Base64.DEFAULT)).split("\\|")));
                                    Iterator<String> next = urlsList.iterator();
                                    while (next.hasNext()) {
                                        String next1 = next.next();
                                        if (next1.contains("sdk-bind-phone")) {
                                            LoginFlags.bindPhoneRequired = true;
                                            next.remove();
                                        } else if (next1.contains("sdk-idcard")) {
                                            LoginFlags.idCardRequired = true;
                                            next.remove();
                                        }
                                    }
                                    // If every entry was a marker, no window is requested for
                                    // index i.
                                    if (urlsList.size() > 0) {
                                        StringBuilder sb = new StringBuilder();

                                        Iterator<String> iterator = urlsList.iterator();
                                        while (iterator.hasNext()) {
                                            sb.append(iterator.next() + "|");
                                        }
                                        // Drops the trailing separator, e.g. a|b| becomes a|b.
                                        sb = sb.deleteCharAt(sb.length() - 1);
                                        // NO_WRAP keeps the new value on one line so it fits
                                        // inside the URL; replace swaps every occurrence of the
                                        // old encoded text.
                                        urlChildStr = urlChildStr.replace(str3, Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP));
                                        DialogWindowManager.getInstance().obtainWindow(CoreData.getInstance().getContext(), DialogWindowManager.WindowType.LOGIN, i, urlChildStr);
                                    }
                                }
                            }
                        }
                        // Each flag is true only when the field equals 1; a missing field counts
                        // as 0.
                        LoginFlags.phoneForce = data.optInt("phone_force", 0) == 1 ? true : false;
                        LoginFlags.idCardForce = data.optInt("idcard_force", 0) == 1 ? true : false;
                        LoginFlags.chooseRequired = data.optInt("choose", 0) == 1 ? true : false;

                        // Same template as in initViews, now filled with the success text instead
                        // of the logging text.
                        String template = getContext().getResources().getString(
                                ResourceHelper.getStringId(getContext(), "ls_fast_login_tips"), account, successText);
                        tipsView.setText(fromHtml(template));
                        // 强制消失时间
                        long useTime = System.currentTimeMillis() - startTime;
                        if (useTime < minDisplayMillis) {
                            handler.sendEmptyMessageDelayed(1, minDisplayMillis - useTime);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } else {
                        //将帐号置为空
                        handlePasswordError(msg, context, username);
                        CoreData.getInstance().setLogin(false);
                        // 登陆返回错误提示
                        ToastUtil.mctoast(context, msg, 0L);
                        handler.sendEmptyMessageDelayed(0, 300);
                    }
                } catch (Exception e) {
                    // Any parse or field error is logged, written as a type-2 error report and
                    // then handled like a failed login.
                    e.printStackTrace();
                    reportError(e);

                    CoreData.getInstance().setLogin(false);
                    ToastUtil.toast(context, "登录异常：" + e.getMessage());
                    handler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }

    /**
     * Acts only on that exact server message. It clears the saved account and password and removes
     * every record whose access-token field matches the account. It then saves one fresh record
     * for the account that keeps the matched mobile, avatar and username but has an empty nickname
     * field.
     */
    private static void handlePasswordError(String msg, Context context, String username) {
        if (msg.contentEquals("密码错误!")) {
            AccountStore.setAccount(context, "");
            CoreData.getInstance().setLogin(false);
            List<UserInfo> list = OrderCache.loadRecords();
            String mobileStr = "", avatarUrlStr = "", usernameStr = "";

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // When several records match, the values of the last match are the ones
                    // carried over.
                    if (list.get(i).getAccessToken().equals(username)) {
                        mobileStr = list.get(i).getMobile();
                        avatarUrlStr = list.get(i).getAvatarUrl();
                        usernameStr = list.get(i).getUsername();
                        OrderCache.removeRecord(username);
                    }
                }
            }
            // A record is saved even with no match, in which case mobile, avatar and username are
            // empty.
            UserInfo user = new UserInfo();
            user.setAccessToken(username);
            user.setMobile(mobileStr);
            user.setAvatarUrl(avatarUrlStr);
            user.setUsername(usernameStr);
            user.setNickname("");
            OrderCache.saveRecord(user);
            AccountStore.setPassword(context, "");
        }
    }

    /**
     * Builds a report whose error entry holds the full stack trace text, with an empty url and
     * type 2.
     */
    private static void reportError(Throwable e) {
        Properties prop = new Properties();
        prop.put("error", Log.getStackTraceString(e));
        prop.put("url", "");
        prop.put("type", "2");
        ErrorReportWriter.saveReport(CoreData.getInstance().getContext(), prop);
    }

    /**
     * Called from onCreate, so the views and account exist before show() starts the login.
     */
    private void initViews() {
        loggingText = ResourceHelper.getString(getContext(), "ls_logging");
        successText = ResourceHelper.getString(getContext(), "ls_login_successful");
        // Touches outside cannot dismiss the banner; it closes only through the handler, the
        // button or back.
        setCanceledOnTouchOutside(false);
        fastLoginView = View.inflate(getContext(), ResourceHelper.getLayoutId(getContext(), "ls_view_fast_login"), null);
        tipsView = (TextView) findView("ls_text_fastlogin_tips");
        changeAccountBtn = findView("ls_btn_fastlogin_change_account");
        changeAccountBtn.setOnClickListener(this);

        // The account shown in the banner is the same one show() passes to login.
        account = AccountStore.getAccount(getContext());

        String template = getContext().getResources().getString(
                ResourceHelper.getStringId(getContext(), "ls_fast_login_tips"), account, loggingText);
        tipsView.setText(fromHtml(template));
    }

    private View findView(String viewId) {
        return fastLoginView.findViewById(ResourceHelper.getId(getContext(), viewId));
    }

    @Override
    public void onBackPressed() {
        // Back acts like the change-account button only while that button is enabled; the default
        // back handling runs in either case.
        if (null != changeAccountBtn && changeAccountBtn.isEnabled()) {
            changeAccountBtn.callOnClick();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == changeAccountBtn) {
            // Disabling first makes a reply still in flight return early. Clearing the handler
            // drops a queued message 0 or 1, so only this path opens the login screen.
            changeAccountBtn.setEnabled(false);
            handler.removeCallbacksAndMessages(null);
            dismissDialog();
            ActivityLauncher.openLoginRegister(getContext(), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Example: at density 2 the content is 700 by 88 px with a 110 px top margin, and the
        // window is 198 px tall.
        int width = DensityUtil.dp2px(getContext(), 350);
        int height = DensityUtil.dp2px(getContext(), 44);
        int t = DensityUtil.dp2px(getContext(), 55);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = t;
        setContentView(fastLoginView, params);
        if (null != getWindow()) {
            getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // The window height covers the banner plus its top margin so the banner sits below the
            // top edge.
            getWindow().setLayout(width, height + t);
        }
    }

    @Override
    public void show() {
        // The window stays non-focusable while it is shown and immersive mode is applied;
        // focusability is restored afterwards.
        WindowUtil.setNotFocusable(getWindow());
        super.show();
        WindowUtil.setImmersiveMode(getWindow());
        WindowUtil.clearNotFocusable(getWindow());
        startTime = System.currentTimeMillis();
        login(getContext(), account, AccountStore.getPassword(getContext()));
        // Re-enabled after login starts so replies are accepted; a button left disabled by an
        // earlier handler message would otherwise drop them.
        if (null != changeAccountBtn)
            // 展示后恢复可点击
            changeAccountBtn.setEnabled(true);
    }
}
