/*
 * Tests what CorePlatform.login opens. With an account saved by LoginTestSupport.register, it
 * opens a FastLoginDialog that logs in and reports the result to the game. A wrong saved password
 * shows a toast, clears the password and opens LoginRegisterActivity in state 1. The banner's
 * change-account button opens that same page, and pressing it during a login drops the answer.
 * With no saved account, the page opens in state 4, and back cancels the login. setUp takes the
 * app from LoginTestSupport and uses a bare activity as the game; tearDown undoes its setup.
 */
package com.fenterex;

import static com.fenterex.lib.moudle.login.view.LoginTestSupport.find;
import static com.fenterex.lib.moudle.login.view.LoginTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.sdk.OrderCache;
import app.sdk.UserInfo;

import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.LoginTestSupport;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.stub.SdkServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the platform's login opens: the fast login banner for a saved account, else the login page. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginDialogTest {
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = LoginTestSupport.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LoginTestSupport.tearDown();
    }

    private void login() {
        // Each login builds a new CorePlatform from the game's GameData, passing null as the third
        // argument.
        new CorePlatform(game, GameData.get(game), null).login(game);
    }

    @Test
    public void aSavedAccountLogsInThroughTheFastLoginBanner() throws Exception {
        String account = register(app, "fast12");
        login();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FastLoginDialog);
        // The banner's tip text is the saved account followed by a fixed suffix.
        assertEquals(account + " 正在登录…",
                ((TextView) dialog.findViewById(ResourceHelper.getId(app, "ls_text_fastlogin_tips"))).getText().toString());

        TestGame.waitFor(() -> TestGame.called("login"));
        // The first recorded call carries code 0 and the token that AccountStore saved during the
        // login.
        assertEquals("login 0 " + AccountStore.getToken(app), TestGame.calls.get(0));
        // The banner closes itself once the login has been reported.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWrongSavedPasswordIsDroppedAndTheSavedAccountPageOpens() throws Exception {
        final String account = register(app, "right1");
        // Overwrites the saved password, so the server rejects the fast login.
        AccountStore.setPassword(app, "wrong1");
        login();

        // peek leaves the intent in place, so getNextStartedActivity can still read it afterwards.
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(LoginRegisterActivity.viewStateKey, 0));
        assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
        // The password is cleared both in AccountStore and in the matching OrderCache record,
        // while the account name stays saved.
        assertEquals("", AccountStore.getPassword(app));
        assertEquals(account, AccountStore.getAccount(app));
        for (UserInfo user : OrderCache.loadRecords()) {
            if (user.getAccount().equals(account)) {
                assertEquals("", user.getPassword());
            }
        }
        // A rejected fast login reports nothing to the game; the login page takes over instead.
        assertTrue(TestGame.calls.isEmpty());
    }

    @Test
    public void changeAccountOnTheBannerOpensTheSavedAccountPage() throws Exception {
        register(app, "swap12");
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceHelper.getId(app, "ls_btn_fastlogin_change_account")).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(LoginRegisterActivity.viewStateKey, 0));
    }

    @Test
    public void changeAccountWhileTheLoginIsUnderWayDropsItsAnswer() throws Exception {
        register(app, "swap34");
        SdkServer.reset();
        // Fully qualified to tell it apart from the FastLoginDialog in this package. Showing it
        // starts the login at once, so the click below lands while the request is in flight.
        app.sdk.FastLoginDialog dialog = new app.sdk.FastLoginDialog(game);
        dialog.show();
        dialog.findViewById(ResourceHelper.getId(app, "ls_btn_fastlogin_change_account")).performClick();
        TestGame.waitFor(() -> SdkServer.lastRequest("/sdk/login") != null);
        // The sleep lets the answer arrive on its own thread, and idleFor then runs the
        // main-looper tasks due in the next 4 seconds. The answer must not reach the game
        // afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(TestGame.calls.isEmpty());
    }

    @Test
    public void withoutASavedAccountTheLoginPageOpensAndBackCancelsTheLogin() {
        login();
        Intent next = shadowOf(game).getNextStartedActivity();
        // With no saved account, the page opens in state 4, showing the ls_tv_fast_game entry.
        assertEquals(4, next.getIntExtra(LoginRegisterActivity.viewStateKey, 0));
        LoginRegisterActivity page = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        assertTrue(find(page, "ls_tv_fast_game").isShown());

        page.onBackPressed();
        // Back reports login code 205 with a cancel message to the game and finishes the page.
        assertEquals("login 205 取消登录", TestGame.calls.get(0));
        assertTrue(page.isFinishing());
    }
}
