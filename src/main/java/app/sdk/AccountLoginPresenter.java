/*
 * Handles the login page's actions for LoginRegisterActivity: account login after checking the
 * input, quick registration, page switching and the account drop-down. The activity is passed to
 * LoginApi both as the context and as the callback, so answers go back to the activity, not to
 * this presenter. The presenter itself owns only the popup and one LoadingDialog, which it creates
 * the first time it is needed.
 */
package app.sdk;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.LoginApi;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

public final class AccountLoginPresenter {
    private AccountPopup accountDialog;
    private LoadingDialog loadingDialog;

    private LoginRegisterActivity activity;

    public AccountLoginPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public void showPhonePage() {
        // Both numbers are passed to switchPage unchanged.
        activity.switchPage(4, 0);
    }

    public void showAccountList(View accountBgLayout, CheckBox cbGoHide, AccountPopup.AccountListener onAccountSelectListener) {
        accountDialog = new AccountPopup(activity, "ls_account_item");
        accountDialog.show(accountBgLayout, cbGoHide, 120, onAccountSelectListener);
    }

    public void login(String username, String password) {
        // An empty or null name stops here with a toast and sends no request. The password is
        // checked only after the name passes.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.toast(activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(activity, "请输入密码");
            return;
        }
        LoginApi.getInstance().login(activity, username, password, activity);
    }

    public void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

    }

    public void fastRegister() {
        // Only the password, built by TimeFormatter.randomString(6), is sent; no account name is
        // passed to register.
        String password = TimeFormatter.randomString(6);
        LoginApi.getInstance().register(activity, password, activity);
    }

    public void showQaDialog() {
        // Shows the same LoadingDialog instance as showLoadingDialog, created by whichever of the
        // two is called first.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

    }
}
