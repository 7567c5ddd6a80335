package app.sdk;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

public final class LoginPresenter4 {
    private AccountPopup accountDialog;
    private LoadingDialog loadingDialog;

    private LoginRegisterActivity activity;

    public LoginPresenter4(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public void hideAccountMore() {
        activity.switchView(View.INVISIBLE, 0);
    }

    public void showAccountList(View accountBgLayout, CheckBox cbGoHide, AccountPopup.AccountListener onAccountSelectListener) {
        accountDialog = new AccountPopup(activity, "ls_account_item");
        accountDialog.createPopup(accountBgLayout, cbGoHide, 120, onAccountSelectListener);
    }

    public void login(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.toast(activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(activity, "请输入密码");
            return;
        }
        AccountManager.getInstance().loginWithPassword(activity, username, password, activity);
    }

    public void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

    }

    public void resetPassword() {
        String token = TimeFormatter.randomString(6);
        AccountManager.getInstance().loginWithToken(activity, token, activity);
    }

    public void showQaDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

    }
}
