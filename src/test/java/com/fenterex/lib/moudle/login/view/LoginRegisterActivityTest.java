/*
 * Robolectric tests for LoginRegisterActivity's pages: phone with SMS code, account with password,
 * the saved-account history, fast registration, and the register page without storage permission.
 * LoginTestSupport prepares the stub server, the URL config and CoreData's listener, and its
 * register() creates accounts that AccountStore and OrderCache then hold. Each test clicks views
 * found by resource name and waits with TestGame.waitFor for the asynchronous server answers.
 * Results are read from toasts, text views, TestGame.calls and whether the activity is finishing,
 * and each login checked here ends with a "login 0 <token>" call.
 */
package com.fenterex.lib.moudle.login.view;

import static com.fenterex.lib.moudle.login.view.LoginTestSupport.find;
import static com.fenterex.lib.moudle.login.view.LoginTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.sdk.LoginResultHandler;
import app.sdk.OrderCache;
import app.sdk.UserInfo;

import com.fenterex.AccountStore;
import com.fenterex.TestGame;
import com.fenterex.lib.views.weidgets.CodeEditView;
import com.fenterex.stub.SdkServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = LoginTestSupport.setUp();
    }

    @After
    public void tearDown() {
        LoginTestSupport.tearDown();
    }

    private LoginRegisterActivity open(int page) {
        // The page number goes in the viewStateKey extra; the tests use 1 for the saved-account
        // page and 4 for the page handed to handleRegisterResponse.
        Intent intent = new Intent(app, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.viewStateKey, page);
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    private static String text(LoginRegisterActivity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    @Test
    public void phoneAndSmsCodeLogIn_aWrongCodeShowsTheError() throws Exception {
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((EditText) find(activity, "ls_et_input_phone")).setText("13900000009");
        // Another number pasted over the first keeps Next on
        ((EditText) find(activity, "ls_et_input_phone")).setText("13800000001");
        // Without the protocol box checked, Next only shows a toast asking the player to accept
        // the user agreement and privacy policy.
        assertTrue(find(activity, "ls_btn_next").isEnabled());
        find(activity, "ls_btn_next").performClick();
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", waitForToast());

        ((CheckBox) find(activity, "ls_cb_protocol")).setChecked(true);
        find(activity, "ls_btn_next").performClick();
        // phoneView is null until the code page exists, so the wait checks for null before asking
        // whether it is shown.
        TestGame.waitFor(() -> activity.phoneView != null && activity.phoneView.isShown());
        assertEquals("验证码已发送至 13800000001", text(activity, "ls_tv_send_phone"));

        // smsCode reads the code the stub server issued for this number. Adding 1 modulo 10000 and
        // padding to four digits gives a wrong code of the same length, for example 0123 becomes
        // 0124 and 9999 becomes 0000.
        String code = SdkServer.smsCode("13800000001");
        CodeEditView codeView = find(activity, "ls_CodeEditView");
        codeView.getEditText().setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        TestGame.waitFor(() -> !text(activity, "ls_tv_error_tips").isEmpty());
        assertEquals("验证码错误", text(activity, "ls_tv_error_tips"));
        // A wrong code only fills the error text, so the listener must have no calls.
        assertTrue(TestGame.calls.isEmpty());

        // The right code logs in without any button press, and the first listener call must carry
        // the token AccountStore saved.
        codeView.getEditText().setText(code);
        TestGame.waitFor(() -> TestGame.called("login"));
        assertEquals("login 0 " + AccountStore.getToken(app), TestGame.calls.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountAndPasswordLogIn_aWrongPasswordShowsTheServersMessage() throws Exception {
        String account = register(app, "pw1234");
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The account registered with pw1234 is now saved; ls_tv_have_acc switches to the account
        // and password page.
        find(activity, "ls_tv_have_acc").performClick();
        ((EditText) find(activity, "ls_et_acc")).setText(account);
        ((EditText) find(activity, "ls_et_pwd")).setText("nopass");
        find(activity, "ls_btn_login").performClick();
        // The server's message for a wrong password is shown as a toast, with no login and the
        // page left open.
        assertEquals("密码错误!", waitForToast());
        assertTrue(TestGame.calls.isEmpty());
        assertFalse(activity.isFinishing());

        ((EditText) find(activity, "ls_et_pwd")).setText("pw1234");
        find(activity, "ls_btn_login").performClick();
        TestGame.waitFor(() -> TestGame.called("login"));
        assertEquals("login 0 " + AccountStore.getToken(app), TestGame.calls.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAccountPage_picksFromTheHistoryAndDeletesAnAccount() throws Exception {
        String first = register(app, "first1");
        String second = register(app, "second");
        // Two registrations make the second account the saved one, so the saved-account page opens
        // showing it.
        final LoginRegisterActivity activity = open(1);
        assertEquals(second, text(activity, "ls_tv_acc"));

        // ls_cb_account_more opens the history popup, and picking a row puts that account in the
        // account field.
        find(activity, "ls_cb_account_more").performClick();
        row(first, "ls_tv_acc").performClick();
        assertEquals(first, text(activity, "ls_tv_acc"));

        find(activity, "ls_cb_account_more").performClick();
        // Deleting the saved account needs the confirm dialog; afterwards it is gone from
        // OrderCache's records, AccountStore's saved account is empty and the history toggle is
        // invisible.
        row(second, "ls_iv_del").performClick();
        ShadowDialog.getLatestDialog().findViewById(app.getResources()
                .getIdentifier("ls_tv_confirm", "id", app.getPackageName())).performClick();
        assertFalse(history().contains(second));
        assertTrue(history().contains(first));
        assertEquals("", AccountStore.getAccount(app));
        assertEquals(View.INVISIBLE, find(activity, "ls_cb_account_more").getVisibility());

        // Logging in with the first account shown saves it as the account again.
        find(activity, "ls_btn_login").performClick();
        TestGame.waitFor(() -> TestGame.called("login"));
        assertEquals(first, AccountStore.getAccount(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fastGameRegistersShowsTheAccountSavesAScreenshotAndEntersTheGame() throws Exception {
        // Storage permission is granted up front so the screenshot can be written to the public
        // Pictures directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        find(activity, "ls_tv_fast_game").performClick();
        TestGame.waitFor(() -> activity.registerSuccessView != null && activity.registerSuccessView.isShown());
        // The success page shows the generated account and password from AccountStore, each after
        // a full-width colon.
        assertEquals("账号：" + AccountStore.getAccount(app), text(activity, "ls_text_account_info"));
        assertEquals("密码：" + AccountStore.getPassword(app), text(activity, "ls_text_pwd_info"));
        // The tip changes only after the screenshot is saved, so the test waits for that text
        // before listing the files.
        TestGame.waitFor(() -> text(activity, "ls_tv_register_suc_tips").equals("账号密码已截图保存到相册"));
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(shots.length > 0);
        // Back on the success page does not enter the game; no login call comes until Enter Game
        // is clicked.
        activity.onBackPressed();
        assertTrue(TestGame.calls.isEmpty());

        find(activity, "ls_btn_enter_game").performClick();
        // Entering the game logs in at once, and the first call carries the saved token.
        assertEquals("login 0 " + AccountStore.getToken(app), TestGame.calls.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAndPhoneAnswersWithoutWindowUrlsStillLogIn() throws Exception {
        // The answer has uid and token but no window URLs in data; both handlers must still log
        // in, which gives two identical login calls.
        String answer = new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject()
                .put("user", new JSONObject().put("uid", 7).put("token", "tk7"))).toString();
        LoginResultHandler.handleLoginResponse(app, answer, "acc7", "pwd7", null, false);
        LoginRegisterActivity page = open(4);
        // handleRegisterResponse gets the page opened on 4 with an empty last argument, and it
        // must finish that page.
        LoginResultHandler.handleRegisterResponse(page, answer, "13800000007", "");
        assertEquals("[login 0 tk7, login 0 tk7]", TestGame.calls.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheRegisterPageOnlyAsksToNoteTheAccount() throws Exception {
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        find(activity, "ls_tv_fast_game").performClick();
        TestGame.waitFor(() -> activity.registerSuccessView != null && activity.registerSuccessView.isShown());
        // The permission result is fed in directly with the page's request code and -1, which is
        // PERMISSION_DENIED; the tip then asks the player to remember the account, and the close
        // tip is emptied.
        activity.onRequestPermissionsResult(4387, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("没有存储权限，截图未保存，请牢记账号密码", text(activity, "ls_tv_register_suc_tips"));
        assertEquals("", text(activity, "ls_tv_close_tips"));
    }

    private static String waitForToast() throws Exception {
        // The wait ends at any toast, which is enough here because each caller waits for the first
        // toast of its test.
        TestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> history() {
        List<String> accounts = new ArrayList<>();
        // The account of each record OrderCache keeps, in the order loadRecords returns them.
        for (UserInfo user : OrderCache.loadRecords()) {
            accounts.add(user.getAccount());
        }
        return accounts;
    }

    /** A view in the history popup's row of this account. */
    private View row(String account, String id) {
        // The popup content is expected to be a ListView. Rows are built through the adapter
        // without a recycled view and matched on their ls_tv_acc text, and the named child of the
        // matching row is returned; if no row matches, the test fails.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) find(row, "ls_tv_acc")).getText().toString().equals(account)) {
                return find(row, id);
            }
        }
        throw new AssertionError("no row for " + account);
    }
}
