/*
 * Hosts the login and registration screens in one full-screen activity and shows one child view at
 * a time inside contentContainer. onCreate reads the starting state from the launching intent and
 * passes it to switchPage. switchPage is public, so code holding the activity, such as the
 * presenters it is passed to, can move between phone login, account login, saved account, verify
 * code and register success. The register-success screen saves itself as an image once storage
 * permission is available, asks for it when needed and finishes the work in
 * onRequestPermissionsResult, then starts its countdown. dispatchTouchEvent also watches for a
 * long four-finger vertical swipe that opens a debug dialog.
 */
package com.fenterex.lib.moudle.login.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.sdk.AccountLoginView;
import app.sdk.DebugInfoDialog;
import app.sdk.LoginByPhoneView;
import app.sdk.VerifyCodePresenter;
import app.sdk.LoginViewPresenter;
import app.sdk.LoginView;
import app.sdk.VerifyCodeView;

import com.fenterex.lib.CoreData;
import com.fenterex.AccountStore;
import com.fenterex.DensityUtil;
import com.fenterex.ImageSaver;
import com.fenterex.LoginFlags;
import com.fenterex.LoginPresenter;
import com.fenterex.ResourceHelper;

import java.util.Arrays;

public class LoginRegisterActivity extends Activity {

    // View states passed under viewStateKey
    private static final int TYPE_SAVED_ACCOUNT = 1;
    private static final int TYPE_REGISTER_SUCCESS = 3;
    private static final int TYPE_LOGIN = 4;
    private static final int TYPE_VERIFY_CODE = 6;

    /**
     * Intent extra key for the starting view state; when it is absent the activity starts in the
     * TYPE_LOGIN state.
     */
    public static String viewStateKey = "view_state";
    public ViewGroup contentContainer;

    private LoginByPhoneView loginView;
    private LoginView savedAccountView;
    public VerifyCodeView phoneView;
    private AccountLoginView accountLoginView;
    public RegisterSuccessView registerSuccessView;
    private TranslateAnimation slideInFromRight;
    private TranslateAnimation slideInFromLeft;
    Animation currentAnimation;
    /**
     * The state currently shown; onBackPressed reads it to block back on the register-success
     * screen.
     */
    private int viewState;
    /**
     * Kept so a VerifyCodeView created later still receives a phone number set earlier through
     * setPhone.
     */
    private String phone;

    /**
     * Highest pointer count seen during the current gesture; set to 5 once a four-finger swipe has
     * been judged, so no further check runs until the last finger lifts.
     */
    private int pointerMax;
    private long touchStartTime;
    /**
     * Y position of each of the four fingers when the fourth one touched down; a value of 0 in
     * slot 0 means nothing has been recorded yet.
     */
    private float[] downY = {0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Minimum vertical travel, in pixels as returned by MotionEvent.getY, that every finger must
     * cover for the swipe to count.
     */
    private int moveThreshold = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayoutId(this, "ls_activity_login"));

        // The window fills the screen and ignores outside touches, so only back or the child views
        // can close it.
        setFinishOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentContainer = (ViewGroup) findViewById(ResourceHelper.getIdRes(this, "ls_layout_login_register_content"));

        viewState = getIntent().getIntExtra(viewStateKey, TYPE_LOGIN);
        switchPage(viewState, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets this flag when the stored account changes. The flag is cleared even
        // when the saved-account view was never built, so a reload is not carried over to a later
        // resume.
        if(LoginFlags.needReloadAccount){
            if(savedAccountView!=null){
                final String account = AccountStore.getAccount(this);
                final String password = AccountStore.getPassword(this);
                savedAccountView.showAccount(account, password);
            }
            LoginFlags.needReloadAccount = false;

        }
    }

    /**
     * direction 1 slides the new view in from the right, 2 from the left, and any other value
     * shows it without animation.
     */
    public final void switchPage(final int nextViewState, final int direction) {
        if (contentContainer == null) return;

        // The width is 0 before the first layout, as on the call from onCreate, so the screen
        // width is used instead.
        int width = contentContainer.getWidth();
        if (width == 0) {
            width = DensityUtil.getInstance().getScreenWidth(this);
        }

        // Only one child is ever shown; reused views must be detached here before addView, because
        // a view with a parent cannot be added again.
        contentContainer.removeAllViews();

        switch (direction) {
            case 1:
                // Each animation is built once with the width at its first use and reused for
                // later switches.
                if (slideInFromRight == null) {
                    slideInFromRight = new TranslateAnimation(width, 0, 0, 0);
                    slideInFromRight.setDuration(200);
                }

                currentAnimation = slideInFromRight;
                break;
            case 2:
                if (slideInFromLeft == null) {
                    slideInFromLeft = new TranslateAnimation(-width, 0, 0, 0);
                    slideInFromLeft.setDuration(200);
                }

                currentAnimation = slideInFromLeft;
                break;
            default:
                currentAnimation = null;
        }

        switch (nextViewState) {
            case TYPE_SAVED_ACCOUNT:
                // Unlike the other states, this view and its presenter are recreated on every
                // switch, so it always starts from fresh presenter state.
                savedAccountView = new LoginView(this);
                savedAccountView.setPresenter(new LoginViewPresenter(this, this));
                contentContainer.addView(savedAccountView);
                if (currentAnimation != null) {
                    savedAccountView.startAnimation(currentAnimation);
                }
                break;
            case TYPE_LOGIN:
                if (loginView == null) {
                    loginView = new LoginByPhoneView(this);
                    loginView.setPresenter(new app.sdk.LoginPresenter(this));
                }
                // The back button is shown only when the activity was launched in the
                // saved-account state, since only then is there a screen to return to.
                loginView.setBackVisible(getIntent().getIntExtra(viewStateKey, TYPE_LOGIN) == TYPE_SAVED_ACCOUNT);
                contentContainer.addView(loginView);
                if (currentAnimation != null) {
                    loginView.startAnimation(currentAnimation);
                }
                break;
            // The state value 5 shows the account-and-password login view.
            case 5:
                if (accountLoginView == null) {
                    accountLoginView = new AccountLoginView(this);
                    accountLoginView.setPresenter(new LoginPresenter(this));
                }
                contentContainer.addView(accountLoginView);
                if (currentAnimation != null) {
                    accountLoginView.startAnimation(currentAnimation);
                }
                break;
            case TYPE_VERIFY_CODE:
                if (phoneView == null) {
                    phoneView = new VerifyCodeView(this);
                    // The phone number is applied only when the view is first created; later
                    // numbers arrive through setPhone.
                    if (!TextUtils.isEmpty(phone)) {
                        phoneView.setPhone(phone);
                    }
                    phoneView.setPresenter(new VerifyCodePresenter(this));
                }
                contentContainer.addView(phoneView);
                if (currentAnimation != null) {
                    phoneView.startAnimation(currentAnimation);
                }
                break;
            case TYPE_REGISTER_SUCCESS:
                if (registerSuccessView == null) {
                    registerSuccessView = new RegisterSuccessView(this);
                }
                contentContainer.addView(registerSuccessView);
                // Posting the work defers it until the view has been added and laid out. The image
                // is saved before the tip text changes, so the saved picture does not show the new
                // tip.
                registerSuccessView.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Before API 23, storage permission is granted at install time, so no
                        // runtime check is needed there.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                ImageSaver.saveView(LoginRegisterActivity.this, registerSuccessView);
                                ((TextView) registerSuccessView.findViewById(ResourceHelper.getIdRes(LoginRegisterActivity.this, "ls_tv_register_suc_tips"))).setText(getString(ResourceHelper.getStringId(LoginRegisterActivity.this, "ls_str_register_suc_tis")));
                                registerSuccessView.startCountDown();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            // The request code 4387 links this request to the check in
                            // onRequestPermissionsResult.
                            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4387);
                        }
                    }
                });

                if (currentAnimation != null) {
                    registerSuccessView.startAnimation(currentAnimation);
                }
                break;
            default:
        }

        // Recorded even for an unknown state, in which case the container is left empty.
        viewState = nextViewState;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the verify-code timer so it does not keep running after the activity is gone.
        if (phoneView != null) {
            phoneView.cancelTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4387) {
            try {
                TextView tipsText = (TextView) registerSuccessView.findViewById(ResourceHelper.getIdRes(this, "ls_tv_register_suc_tips"));
                // An empty result array, for example after a cancelled request, makes this index
                // throw, and the catch below handles it, so neither branch runs.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageSaver.saveView(this, registerSuccessView);
                    tipsText.setText(getString(ResourceHelper.getStringId(this, "ls_str_register_suc_tis")));
                    registerSuccessView.startCountDown();
                } else {
                    // Html.fromHtml with a mode flag exists only from API 24; older versions use
                    // the single-argument form.
                    tipsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            Html.fromHtml(getString(ResourceHelper.getStringId(this, "ls_str_register_suc_noprmisstion_tis"))
                                    , Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(getString(ResourceHelper.getStringId(this, "ls_str_register_suc_noprmisstion_tis"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the register-success screen, which is left through its enter button
        // or its countdown.
        if (viewState == TYPE_REGISTER_SUCCESS) {
            return;
        }
        // Reports 205 and a message to the listener before the activity closes.
        CoreData.getInstance().getListener().login(205, "取消登录");
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The highest pointer count is tracked across the whole gesture, so once a fifth finger
        // has touched, the four-finger check stays off until all fingers lift.
        int cnt = event.getPointerCount();
        if (pointerMax < cnt) {
            pointerMax = cnt;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                 try {
                    if (pointerMax <= 4) {
                        // Start time and positions are recorded only when the fourth finger lands,
                        // and only once per gesture while slot 0 is still 0.
                        if (cnt == 4 && downY[0] == 0) {
                            touchStartTime = System.currentTimeMillis();
                            for (int i = 0; i < 4; i++) {
                                downY[i] = event.getY(i);
                            }
                        }
                        return super.dispatchTouchEvent(event);
                    }
                 } catch (Exception e) {
                 e.printStackTrace();
                 }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    if (pointerMax <= 4) {
                        // Android still counts the lifting pointer at ACTION_POINTER_UP, so cnt is
                        // 4 when the first of four fingers lifts. The fingers must have been held
                        // for more than 3000 ms.
                        if (cnt == 4 && System.currentTimeMillis() - touchStartTime > 3000) {
                            // The gesture is judged only once. For example, fingers moving 600,
                            // 700, 550 and 800 px all pass the 500 px threshold and show the
                            // dialog, while a single finger moving 400 px fails it.
                            pointerMax = 5;
                            boolean[] res = new boolean[4];
                            for (int i = 3; i >= 0; i--) {
                                res[i] = Math.abs(event.getY(i) - downY[i]) > moveThreshold;
                            }
                            if (res[0] && res[1] && res[2] && res[3]) {
                                showExitDialog();
                                // The matching event is consumed and never reaches the child
                                // views.
                                return true;
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                e.printStackTrace();
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // The final ACTION_UP carries one pointer, so this resets the gesture state for
                // the next touch.
                if (cnt == 1) {
                    pointerMax = 0;
                    resetDownY(downY);
                }
                return super.dispatchTouchEvent(event);
            default:
        }
        return super.dispatchTouchEvent(event);
    }

    private static void resetDownY(float[] downY) {
        Arrays.fill(downY, 0.0f);
    }
    private DebugInfoDialog dialog;
    /**
     * The dialog is created once and reused, and it is not shown a second time while it is already
     * open.
     */
    private void showExitDialog() {
        if (dialog == null) {
            dialog = new DebugInfoDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that no exit transition is shown.
        overridePendingTransition(0, 0);
    }

    /**
     * Stores the number for a view created later and also passes it on at once if the verify-code
     * view already exists.
     */
    public final void setPhone(String phone) {
        this.phone = phone;
        if (this.phoneView != null) {
            this.phoneView.setPhone(phone);
        }
    }
}
