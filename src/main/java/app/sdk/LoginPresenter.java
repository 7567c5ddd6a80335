/*
 * Carries out the phone login page's actions against the owning LoginRegisterActivity: numbered
 * page switches, SMS code requests through LoginApi, fast registration, and lazily created
 * agreement and loading dialogs. lastPhone records the last number that got a code and is used to
 * enforce the resend countdown.
 */
package app.sdk;

import com.fenterex.LoginApi;
import com.fenterex.ProtocolDialog;
import com.fenterex.ResourceHelper;
import com.fenterex.UrlConfig;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONObject;

public final class LoginPresenter {

    private LoginRegisterActivity activity;
    private ProtocolDialog protocolDialog;
    private LoadingDialog loadingDialog;
    private String lastPhone;

    public LoginPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public final void showPasswordPage() {
        activity.switchPage(1, 0);
    }

    /**
     * 发送短信验证码
     */
    public final void sendSmsCode(final String phone) {
        // Only numbers starting with 1 are sent; the view's 11-character enable rule handles the
        // length.
        if (phone.startsWith("1")) {
            if (activity.phoneView != null) {
                int countdownTime = activity.phoneView.getCountdownTime();
                // The wait applies only to the same number. With 42 seconds left and the same
                // phone, a toast asks the user to wait 42 seconds; a different number is sent at
                // once.
                if (countdownTime > 0 && phone.equals(lastPhone)) {
                    ToastUtil.toast(activity, "您需要等待" + countdownTime + "秒才能获取验证码");
                    return;
                }
            }
            LoginApi.getInstance().sendCode(activity, phone, new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A missing code reads as -1 and takes the error branch; if msg is also
                        // missing, getString throws and the exception message is shown instead.
                        int code = object.optInt("code", -1);
                        if (code == 0) {
                            lastPhone = phone;
                            activity.setPhone(phone);
                            activity.switchPage(6, 1);
                        } else {
                            ToastUtil.mctoast(activity, object.getString("msg"), 0);
                        }
                    } catch (Exception e) {
                        ToastUtil.mctoast(activity, e.getMessage(), 0);
                    }
                }
            });
        } else {
            ToastUtil.toast(activity,
                    ResourceHelper.getString(activity,
                            "ls_please_enter_correct_phone_number")
            );
        }
    }

    public final void fastRegister() {
        // Registers with a random six-character password; the activity is passed both as the
        // context and as the third argument.
        String password = TimeFormatter.randomString(6);
        LoginApi.getInstance().register(activity, password, activity);
    }

    /**
     * 显示隐私和协议
     */
    public void showAgreement(int type, ProtocolDialog.ProtocolCallback listener) {
        // The dialog is built once with the first listener; later calls reuse it, and the listener
        // they pass is not used.
        if (protocolDialog == null) {
            protocolDialog = new ProtocolDialog(activity, listener);
        }
        protocolDialog.show();
        String url = type == 0 ?
                UrlConfig.verifyUrl :
                UrlConfig.feedbackUrl;
        protocolDialog.loadUrl(url);
    }

    public void showAccountLoginPage() {
        activity.switchPage(5, 0);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

}
