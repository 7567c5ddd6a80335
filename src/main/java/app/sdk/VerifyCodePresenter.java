/*
 * Drives the SMS-code login page of LoginRegisterActivity. It sends codes and logs in with them
 * through LoginApi, switches to the phone page and shows the help web dialog. On a failed login it
 * clears the code input, shakes the content container and shows the server's message. A response
 * with code 0 gets no handling here.
 */
package app.sdk;

import android.widget.TextView;

import com.fenterex.LoginApi;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyCodePresenter {


    private LoadingDialog loadingDialog;
    private LoginRegisterActivity activity;
    private ShakeAnimationSet shakeAnimation;


    public VerifyCodePresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public final void showPhonePage() {
        this.activity.switchPage(4, 2);
    }

    public final void loginWithCode(final TextView errorText, final CodeEditView codeEditView, String phone, String smsCode) {
        LoginApi.getInstance().loginWithCode(
                this.activity,
                phone,
                smsCode,
                new Callback() {
                    @Override
                    public void callback(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing code reads as -1, so a response without one counts as a
                            // failure.
                            int code = object.optInt("code", -1);
                            if (code != 0) {
                                codeEditView.clearInput();
                                // The animation is built at the first failure and reused for later
                                // ones.
                                if (VerifyCodePresenter.this.shakeAnimation == null) {
                                    VerifyCodePresenter.this.shakeAnimation = new ShakeAnimationSet();
                                }
                                VerifyCodePresenter.this.activity.contentContainer.startAnimation(VerifyCodePresenter.this.shakeAnimation);
                                // optString gives "" when msg is absent, which clears the error
                                // text.
                                errorText.setText(object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    public final void resendCode(String phone, Callback callback) {
        // The caller's callback gets the response directly; nothing here looks at it.
        LoginApi.getInstance().sendCode(this.activity,phone,callback);
    }

    public final void showLoading() {
        // The dialog is created on the first call and reused afterwards.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.activity);
        }

        this.loadingDialog.show();
    }
}
