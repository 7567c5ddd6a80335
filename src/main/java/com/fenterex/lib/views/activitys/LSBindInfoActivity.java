/*
 * Runs a list of steps built from login flags: each required step adds its layout to steps and a
 * label to the indicator, and a final done label closes the list. All buttons go through one
 * onClick that hands the input to BindController with a Result callback. A successful bind or
 * real-name call advances one step, and passing the last step ends binding through
 * finishBinding(true).
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.sdk.BindController;
import app.sdk.StepIndicator;

import com.fenterex.LoginFlags;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定信息页：登录后服务端要求时打开，依次绑定手机（短信验证码）、实名认证。
 * 非强制的步骤可跳过；全部完成后通知登录成功。
 */
public class LSBindInfoActivity extends Activity implements View.OnClickListener {
    private BindController controller;
    private StepIndicator stepIndicator;
    private final List<View> steps = new ArrayList<>();
    /**
     * Index into steps; it equals steps.size() once every step is done.
     */
    private int step;
    private View phoneLayout;
    private View realNameLayout;
    private View skipButton;
    private View sendCodeButton;
    private View bindPhoneButton;
    private View realNameButton;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, LSBindInfoActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "ls_activity_bind_info"));
        // Touches outside the window are ignored, so a tap beside the dialog doesn't drop the
        // binding.
        setFinishOnTouchOutside(false);
        controller = new BindController(this);
        phoneLayout = find("ls_layout_bind_phone");
        realNameLayout = find("ls_layout_real_name");
        skipButton = find("ls_tv_bind_skip");
        sendCodeButton = find("ls_btn_send_code");
        bindPhoneButton = find("ls_btn_bind_phone");
        realNameButton = find("ls_btn_real_name");
        for (View view : new View[]{skipButton, sendCodeButton, bindPhoneButton, realNameButton}) {
            view.setOnClickListener(this);
        }

        List<String> labels = new ArrayList<>();
        // Example: bindPhoneRequired and idCardRequired both true give steps [phone, real name]
        // and labels [phone, real name, done]. With no flags set, steps is empty and showStep(0)
        // ends binding at once.
        if (LoginFlags.bindPhoneRequired || LoginFlags.chooseRequired) {
            steps.add(phoneLayout);
            labels.add(ResourceHelper.getString(this, "ls_bind_phone"));
        }
        if (LoginFlags.idCardRequired) {
            steps.add(realNameLayout);
            labels.add(ResourceHelper.getString(this, "ls_real_name"));
        }
        labels.add(ResourceHelper.getString(this, "ls_bind_done"));
        stepIndicator = new StepIndicator(this, labels.toArray(new String[0]));
        ((ViewGroup) find("ls_layout_bind_steps")).addView(stepIndicator);
        showStep(0);
    }

    private View find(String name) {
        return findViewById(ResourceHelper.getId(this, name));
    }

    private String text(String name) {
        // Input is trimmed, so spaces around a phone number or code are dropped before they reach
        // the controller.
        return ((EditText) find(name)).getText().toString().trim();
    }

    private boolean isForced() {
        // Any step that isn't the phone layout is treated as the real-name step.
        return steps.get(step) == phoneLayout ? LoginFlags.phoneForce : LoginFlags.idCardForce;
    }

    private void showStep(int index) {
        step = index;
        // This check comes first, because steps.get(step) would throw past the end.
        if (step == steps.size()) {
            controller.finishBinding(true);
            return;
        }
        phoneLayout.setVisibility(steps.get(step) == phoneLayout ? View.VISIBLE : View.GONE);
        realNameLayout.setVisibility(steps.get(step) == realNameLayout ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the button's space, so the layout doesn't shift between steps.
        skipButton.setVisibility(isForced() ? View.INVISIBLE : View.VISIBLE);
    }

    private void nextStep() {
        // The indicator moves before the page, so its last advance lands on the done label as
        // binding finishes.
        stepIndicator.nextStep();
        showStep(step + 1);
    }

    @Override
    public void onClick(View view) {
        if (view == skipButton) {
            nextStep();
        } else if (view == sendCodeButton) {
            // Sending a code only shows a toast on success; it never advances the step.
            controller.sendBindCode(text("ls_et_bind_phone"), new Result(false));
        } else if (view == bindPhoneButton) {
            controller.bindPhone(text("ls_et_bind_phone"), text("ls_et_bind_code"), new Result(true));
        } else if (view == realNameButton) {
            controller.submitRealName(text("ls_et_real_name"), text("ls_et_id_card"), new Result(true));
        }
    }

    /** 强制的步骤返回即放弃登录，否则视为跳过剩余步骤 */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never simply closes the page.
        controller.finishBinding(!isForced());
    }

    /**
     * nextStep changes views, so onSuccess must run on the main thread; the toasts go through
     * ToastUtil and work from any thread.
     */
    private final class Result implements BindController.BindCallback {
        private final boolean next;

        Result(boolean next) {
            this.next = next;
        }

        @Override
        public void onSuccess() {
            if (next) {
                nextStep();
            } else {
                ToastUtil.toast(LSBindInfoActivity.this, ResourceHelper.getString(LSBindInfoActivity.this, "ls_code_sent"));
            }
        }

        @Override
        public void onFailure(String error) {
            ToastUtil.toast(LSBindInfoActivity.this, error);
        }
    }
}
