/*
 * Forwards login-screen actions to the hosting LoginRegisterActivity and to LoginApi. It checks
 * the account and password before any login request, opens the account popup and the help web
 * dialog, and leaves page switching and back navigation to the activity.
 */
package app.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.LoginApi;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

public final class LoginViewPresenter {
  private Context context;
  private LoginRegisterActivity activity;
  private AccountPopup accountPopup;
  private LoadingDialog loadingDialog;

  public LoginViewPresenter(Context context, LoginRegisterActivity activity) {
    this.context = context;
    this.activity = activity;
  }

  public final void dismissPanel() {
    activity.switchPage(4, 0);
  }

  /**
   * 弹出账号弹窗
   */
  public final void showAccountPopup(View view, CheckBox checkBox, AccountPopup.AccountListener accountListener) {
    // A new popup is built on every call, and it replaces the reference to any earlier one.
    this.accountPopup = new AccountPopup(activity, "ls_account_time_item");
    this.accountPopup.show(view, checkBox, 93, accountListener);
  }

  /**
   * 密码登录
   */
  public final void login(String account, String password) {
    // The account is checked first, so with both fields empty only the account prompt shows and no
    // request is sent.
    if (TextUtils.isEmpty(account)) {
      ToastUtil.toast(context, "请输入账号");
    } else if (TextUtils.isEmpty(password)) {
      ToastUtil.toast(context, "请输入密码");
    } else {
      LoginApi.getInstance().login(context, account, password, activity);
    }
  }

  /**
   * 显示加载框
   */
  public final void showLoadingDialog() {
    // The dialog is created on the first call and reused by later calls.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(activity);
    }
    loadingDialog.show();
  }

  public final void exitPage() {
    activity.onBackPressed();
  }
}
