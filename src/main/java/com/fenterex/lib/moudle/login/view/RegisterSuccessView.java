/*
 * Shows the new account and password after registration inside LoginRegisterActivity and offers an
 * enter button that closes the flow. The credentials are read from AccountStore when the view is
 * built. The host activity first saves this view as an image and then calls startCountDown, whose
 * timer shows the seconds left and clicks the enter button itself when time runs out. The click
 * closes the activity, shows queued registration dialogs, and then opens the bind-info screen or
 * reports the login with the user's token.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.AccountStore;
import com.fenterex.DialogWindowManager;
import com.fenterex.LoginFlags;
import com.fenterex.NoticeWebDialog;
import com.fenterex.ResourceHelper;

public final class RegisterSuccessView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LoginRegisterActivity activity;
    private View rootView;
    private Button enterButton;
    private TextView accountInfoText;
    private TextView pwdInfoText;
    private TextView tipsText;
    private CountDownTimer countDownTimer;
    /**
     * With ticks every 1000 ms, the first tick shows 5050 / 1000 = 5 s; later ticks show about 4,
     * 3, 2 and 1 s before onFinish.
     */
    private int countDownMillis = 5050;

    public RegisterSuccessView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // The activity is set only when the view is hosted by LoginRegisterActivity. With any
        // other context, the enter button skips closing the activity and showing the dialogs.
        if (context instanceof LoginRegisterActivity) {
            this.activity = (LoginRegisterActivity) context;
        }
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // rootView and getView refer to the view itself.
        this.rootView = LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getLayoutId(this.getContext(), "ls_view_register_success"), this);
        this.enterButton = (Button) this.rootView.findViewById(ResourceHelper.getIdRes(this.getContext(), "ls_btn_enter_game"));
        this.enterButton.setOnClickListener(this);
        this.accountInfoText = (TextView) this.rootView.findViewById(ResourceHelper.getIdRes(this.getContext(), "ls_text_account_info"));
        this.pwdInfoText = (TextView) this.rootView.findViewById(ResourceHelper.getIdRes(this.getContext(), "ls_text_pwd_info"));
        this.tipsText = (TextView) this.rootView.findViewById(ResourceHelper.getIdRes(this.getContext(), "ls_tv_close_tips"));

        // The credentials are read once, when the view is built, so later changes in AccountStore
        // are not shown.
        final String account = AccountStore.getAccount(context);
        final String password = AccountStore.getPassword(context);

        this.accountInfoText.setText(context.getResources().getString(ResourceHelper.getStringId(context, "ls_acc_"), account));
        this.pwdInfoText.setText(context.getResources().getString(ResourceHelper.getStringId(context, "ls_pwd_"), password));
    }

    public final View getView() {
        return this.rootView;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (view == this.enterButton) {
                // The timer is cancelled first so that onFinish cannot click the button a second
                // time after a manual click.
                if (this.countDownTimer != null) {
                    this.countDownTimer.cancel();
                }

                if (this.activity != null) {
                    this.activity.finish();
                    SparseArray<NoticeWebDialog> windows = DialogWindowManager.getInstance().getWindows(DialogWindowManager.WindowType.REGISTER);
                    if (windows != null) {
                        for (int i = 0; i < windows.size(); i++) {
                            NoticeWebDialog dialog = windows.valueAt(i);
                            if (dialog != null) {
                                // Only dialogs whose canShow flag is set are shown now, but every
                                // dialog has the flag set to true afterwards, so all of them can
                                // show the next time.
                                if (dialog.isCanShow()) {
                                    dialog.show();
                                }
                                dialog.setCanShow(true);
                            }
                        }
                    }
                }

                // When any binding or choice step is required, the bind-info screen opens and the
                // login is not reported here. Otherwise the listener gets 0 and the current user's
                // token.
                if (LoginFlags.bindPhoneRequired || LoginFlags.idCardRequired || LoginFlags.chooseRequired) {
                    CoreData.getInstance().getContext().startActivity(LSBindInfoActivity.newIntent(CoreData.getInstance().getContext()));
                } else {
                    CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startCountDown() {
        // The timer is created once. Calling this again restarts it from the full 5050 ms.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tipsText.setText(context.getResources().getString(ResourceHelper.getStringId(context, "ls_count_down_time_close_tips"), millisUntilFinished / 1000 + "s"));
                }

                @Override
                public void onFinish() {
                    // The automatic click happens only while the view is still shown, so a view
                    // that has been hidden or detached does not trigger the login steps.
                    if (isShown()) {
                        enterButton.performClick();
                    }
                }
            };
        }
        countDownTimer.start();
    }


    public abstract static class RegReceiver extends BroadcastReceiver {

    }
}
