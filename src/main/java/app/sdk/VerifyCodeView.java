/*
 * Screen for entering a login code sent to a phone number. On each attach it starts a 60 second
 * countdown on the retry text and focuses the code input. Four entered characters go to the
 * presenter's loginWithCode, and the retry text asks the presenter to resend and restarts the
 * countdown on success. Detaching clears the input and error text. The presenter and phone must be
 * set through setPresenter and setPhone before the user acts, since the listeners use them
 * unchecked.
 */
package app.sdk;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenterex.ResourceHelper;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONObject;

public final class VerifyCodeView extends BaseLayoutView {
    private TextView phoneText;
    private TextView errorText;
    private TextView retryText;
    private View qaButton;
    private View backButton;
    private CodeEditView codeEdit;
    private CountDownTimer timer;
    private String phone;
    private VerifyCodePresenter presenter;

    public VerifyCodeView(Context context) {
        super(context, "ls_view_verify_code");
    }

    @Override
    public final void bindEvents() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 动画未结束时忽略点击
                Animation animation = getAnimation();
                // Clicks during this view's own animation are dropped, so the buttons do nothing
                // until it has ended.
                if (animation != null && !animation.hasEnded()) {
                    return;
                }

                if (view == qaButton) {
                    presenter.showLoading();
                    return;
                }
                if (view == backButton) {
                    presenter.showPhonePage();
                    return;
                }
                // 重试
                if (view == retryText) {
                    presenter.resendCode(phone, new Callback() {
                        @Override
                        public final void callback(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Success is code 0 in the JSON reply; a missing code counts as
                                // -1, a failure whose "msg" is shown in a toast.
                                if (json.optInt("code", -1) == 0) {
                                    retryText.setTextColor(ResourceHelper.getColor(getContext(), "ls_text_gray_dark"));
                                    retryText.setEnabled(false);
                                    // start resets the countdown to the full duration, so a
                                    // successful resend gives a fresh 60 seconds.
                                    timer.start();
                                } else {
                                    ToastUtil.mctoast(getContext(), json.getString("msg"), 0L);
                                }
                            } catch (Exception e) {
                                // A reply that is not JSON, or a failure without "msg", shows the
                                // exception message instead.
                                ToastUtil.mctoast(getContext(), e.getMessage(), 0L);
                            }
                        }
                    });
                }
            }
        };

        qaButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        retryText.setOnClickListener(listener);
    }

    @Override
    public final void initViews(Context context) {
        qaButton = findViewById(ResourceHelper.getId(context, "ls_iv_qa"));
        backButton = findViewById(ResourceHelper.getId(context, "ls_iv_back"));
        phoneText = (TextView) findViewById(ResourceHelper.getId(context, "ls_tv_send_phone"));
        errorText = (TextView) findViewById(ResourceHelper.getId(context, "ls_tv_error_tips"));
        retryText = (TextView) findViewById(ResourceHelper.getId(context, "ls_tv_input_phone_code_retry"));
        codeEdit = (CodeEditView) findViewById(ResourceHelper.getId(context, "ls_CodeEditView"));

        codeEdit.setOnInputEndCallBack(new CodeEditView.OnInputEndCallBack() {
            public final void onInputEnd(String input) {
                // 验证码输入满4位时提交
                if (input.length() == 4) {
                    presenter.loginWithCode(errorText, codeEdit, phone, input);
                }
            }
        });
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View view) {
                // Created once on first attach and reused, so later attaches restart the same
                // timer.
                if (timer == null) {
                    // 60500 ms with 1 s ticks: the first tick sees about 60499 ms and shows "60s",
                    // where a plain 60000 ms would show "59s". onFinish then restores the retry
                    // text and enables it.
                    timer = new CountDownTimer(60500L, 1000L) {
                        @Override
                        public final void onFinish() {
                            retryText.setEnabled(true);
                            retryText.setText(ResourceHelper.getString(context, "ls_retry_send"));
                            retryText.setTextColor(ResourceHelper.getColor(context, "ls_blue"));
                        }

                        @Override
                        public final void onTick(long millisUntilFinished) {
                            retryText.setText(millisUntilFinished / 1000L + "s");
                        }
                    };
                }
                retryText.setTextColor(ResourceHelper.getColor(context, "ls_text_gray_dark"));
                retryText.setEnabled(false);
                timer.start();

                codeEdit.getEditText().setFocusable(true);
                codeEdit.getEditText().setFocusableInTouchMode(true);
                codeEdit.getEditText().requestFocus();
            }

            @Override
            public final void onViewDetachedFromWindow(View view) {
                // The countdown keeps running here; only cancelTimer stops it.
                codeEdit.clearInput();
                errorText.setText("");
            }
        });
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public final int getCountdownTime() {
        if (timer != null) {
            String timeStr = retryText.getText().toString();
            try {
                // Strips the trailing "s" written by onTick, so "42s" gives 42. Once onFinish has
                // put the retry string back, parsing fails and 0 is returned, as it is before the
                // first attach.
                timeStr = timeStr.substring(0, timeStr.length() - 1);
                return Integer.parseInt(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
        if (phoneText != null) {
            // phoneText is null until initViews runs. The phone is stored either way.
            phoneText.setText(getResources().getString(ResourceHelper.getStringId(getContext(), "ls_code_send_to_"), phone));
        }
    }

    public final void setPresenter(VerifyCodePresenter presenter) {
        this.presenter = presenter;
    }
}
