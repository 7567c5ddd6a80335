/*
 * Phone-number login page: the user enters a number, agrees to the terms and asks for an SMS code,
 * or switches to account login, fast registration, help or the password page. Every action goes to
 * the LoginPresenter set through setPresenter, which must be set before any click or link tap.
 * initViews finds the child views and wires up the input and the agreement text. bindEvents then
 * attaches one shared click listener to the views initViews found, so initViews has to run first.
 * The agreement dialog reports back through agreementListener, which sets the checkbox.
 */
package app.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.ProtocolDialog;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;

public final class LoginByPhoneView extends BaseLayoutView {
    private View backButton;
    private View fastGameView;
    private View haveAccountView;
    private View helpButton;
    private EditText phoneInput;
    private LoginPresenter presenter;
    private Button nextButton;
    private CheckBox protocolCheckBox;

    /**
     * Shared by both agreement links: whatever the dialog reports becomes the checkbox state, so a
     * false result unchecks a box the user had already ticked.
     */
    private ProtocolDialog.ProtocolCallback agreementListener =
            new ProtocolDialog.ProtocolCallback() {
                @Override
                public void onResult(boolean success) {
                    protocolCheckBox.setChecked(success);
                }
            };

    public LoginByPhoneView(Context context) {
        super(context, "ls_view_login_by_phone");
    }

    /**
     * Builds the tips text with two clickable ranges, found by searching the tips string for the
     * service-agreement and privacy-policy strings. Both names must appear in the tips string,
     * because indexOf returns -1 otherwise and the span range would start at -1.
     */
    private void setProtocolTips(TextView textView) {
        String protocolTips = textView.getResources()
                .getString(ResourceHelper.getStringId(textView.getContext(),
                        "ls_protocol_tips"));
        final SpannableString spannableString = new SpannableString(protocolTips);
        String serviceAgreement = textView.getResources()
                .getString(ResourceHelper.getStringId(textView.getContext(),
                        "ls_service_agreement"));
        final int agreementStart = protocolTips.indexOf(serviceAgreement);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Type 0 asks the presenter for the service agreement; the privacy span below
                // passes 1.
                presenter.showAgreement(0, agreementListener);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Drawn in a fixed color with an underline and a transparent background instead of
                // the default link style.
                paint.setColor(Color.parseColor("#8B8C8D"));
                paint.bgColor = Color.TRANSPARENT;
                paint.setUnderlineText(true);
            }
        };
        spannableString.setSpan(agreementSpan,
                agreementStart, agreementStart + serviceAgreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacy = textView.getResources().getString(
                ResourceHelper.getStringId(textView.getContext(),
                        "ls_privacy_policy"));
        final int privacyStart = protocolTips.indexOf(privacy);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                presenter.showAgreement(1, agreementListener);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(Color.parseColor("#8B8C8D"));
                paint.bgColor = Color.TRANSPARENT;
                paint.setUnderlineText(true);
            }
        };
        spannableString.setSpan(privacySpan,
                privacyStart, privacyStart + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
        // never fire. The transparent highlight hides the press highlight on tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void bindEvents() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while this view has an unfinished animation, so a tap during
                // a page transition does nothing.
                Animation animation = getAnimation();
                if (animation == null || animation.hasEnded()) {
                    if (v == helpButton) {
                        presenter.showLoadingDialog();
                        return;
                    }
                    if (v == haveAccountView) {
                        presenter.showAccountLoginPage();
                        return;
                    }
                    if (v == fastGameView) {
                        presenter.fastRegister();
                        return;
                    }
                    if (v == nextButton) {
                        // The SMS request is sent only when the protocol box is checked; otherwise
                        // a tip toast is shown and nothing is sent.
                        if (protocolCheckBox.isChecked()) {
                            presenter.sendSmsCode(phoneInput.getText().toString());
                            return;
                        } else {
                            ToastUtil.toast(context,
                                    ResourceHelper.getString(context, "ls_protocol_view_tips"));
                            return;
                        }
                    }
                    if (v == backButton) {
                        presenter.showPasswordPage();
                    }
                }
            }
        };
        helpButton.setOnClickListener(onClickListener);
        haveAccountView.setOnClickListener(onClickListener);
        fastGameView.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
    }

    @Override
    public void initViews(Context mContext) {
        TextView protocol = findViewById(ResourceHelper.getId(mContext,
                "ls_tv_protocol_tips"));
        setProtocolTips(protocol);
        phoneInput = findViewById(ResourceHelper.getId(mContext,
                "ls_et_input_phone"));
        // nextButton is assigned further down in this method; the watcher only runs on later
        // edits, by which time it is set.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled at exactly 11 characters. Typing the eleventh digit
                // enables it and swaps in the normal background; deleting one, or typing a
                // twelfth, grays it out and disables it. Each branch also checks the current
                // state, so the background is only reset when the state flips.
                if (s.length() == 11 && !nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(
                            ResourceHelper.getDrawableId(getContext(), "ls_btn_bg"));
                    nextButton.setEnabled(true);
                } else if (s.length() != 11 && nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(
                            ResourceHelper.getDrawableId(getContext(), "ls_btn_bg_gray"));
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        && nextButton.isEnabled()) {
                    nextButton.performClick();
                }
                // Returns true for every action, so the keyboard's own handling is always
                // consumed, even while the button stays disabled.
                return true;
            }
        });
        nextButton =
                findViewById(ResourceHelper.getId(mContext, "ls_btn_next"));
        helpButton =
                findViewById(ResourceHelper.getId(mContext, "ls_iv_qa"));
        haveAccountView =
                findViewById(ResourceHelper.getId(mContext, "ls_tv_have_acc"));
        fastGameView =
                findViewById(ResourceHelper.getId(mContext, "ls_tv_fast_game"));
        protocolCheckBox =
                findViewById(ResourceHelper.getId(mContext, "ls_cb_protocol"));
        backButton =
                findViewById(ResourceHelper.getId(mContext, "ls_iv_back"));
    }

    /**
     * 显示返回按钮
     */
    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when it is hidden.
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setPresenter(LoginPresenter p) {
        presenter = p;
    }
}
