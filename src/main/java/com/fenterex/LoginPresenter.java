/*
 * Connects the login/register activity to LoginApi. It checks the typed credentials, then starts a
 * login or a quick registration with the activity as the receiver of the result. It also owns a
 * loading dialog that is created on first show and reused afterwards, and the popup that lists
 * past accounts.
 */
package com.fenterex;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import app.sdk.AccountPopup;
import app.sdk.LoadingDialog;
import app.sdk.TimeFormatter;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

public final class LoginPresenter {
    private LoginRegisterActivity activity;
    private LoadingDialog loadingDialog;
    private AccountPopup accountPopup;

    public LoginPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public final void hidePanel() {
        this.activity.switchPage(4, 0);
    }

    /**
     * 显示弹窗
     */
    public final void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.activity);
        }
        this.loadingDialog.show();
    }

    public final void fastRegister() {
        // Quick registration uses a random six-character password made on the device; the activity
        // is passed both as context and as the result receiver.
        String password = TimeFormatter.randomString(6);

        LoginApi.getInstance().register(activity, password, this.activity);
    }

    /**
     * 展示历史账号弹窗列表
     * @param anchor      列表依附组件
     */
    public final void showAccountPopup(View anchor, final CheckBox checkbox,
                                       AccountPopup.AccountListener onCloseListener) {
        // A new popup is built on every call and replaces any earlier reference.
        this.accountPopup = new AccountPopup(this.activity, "ls_account_item");
        int yOffset = 120;
        this.accountPopup.show(anchor, checkbox, yOffset, onCloseListener);
    }


    /**
     * 用账号密码登录
     *
     * @param username 账号
     * @param password 密码
     */
    public final void login(String username, String password) {
        // Both checks run first, so LoginApi only receives non-empty fields; TextUtils.isEmpty
        // treats null the same as "".
        if (TextUtils.isEmpty(username)) {
            ToastUtil.toast(this.activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(this.activity, "请输入密码");
            return;
        }
        LoginApi.getInstance().login(activity, username, password, this.activity);
    }

    /**
     * Behaves the same as showLoadingDialog, and both share one dialog instance.
     */
    public final void showLoadingDialogOnce() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }
}
