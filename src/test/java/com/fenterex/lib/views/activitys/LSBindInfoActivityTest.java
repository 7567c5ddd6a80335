/*
 * Tests that a login which still needs a bound phone and a real name is held back from the game
 * until both are bound. The stub server is told to ask for both, and a registration then opens
 * LSBindInfoActivity rather than reporting the login. The test types a phone number, reads the SMS
 * code the server stored, and binds the phone. It then fills in a name and an ID number and checks
 * that the login reaches the game only after that, carrying the token stored at registration.
 */
package com.fenterex.lib.views.activitys;

import static com.fenterex.lib.moudle.login.view.LoginTestSupport.find;
import static com.fenterex.lib.moudle.login.view.LoginTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenterex.AccountStore;
import com.fenterex.TestGame;
import com.fenterex.lib.moudle.login.view.LoginTestSupport;
import com.fenterex.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LSBindInfoActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = LoginTestSupport.setUp();
    }

    @After
    public void tearDown() {
        LoginTestSupport.tearDown();
    }

    @Test
    public void whenTheAnswerAsksThePhoneAndRealNameAreBoundBeforeTheLoginIsReported() throws Exception {
        // A new account has an empty phone and idcard, so the login answer gets one window entry
        // that names both pages.
        SdkServer.askBind("sdk-bind-phone", "sdk-idcard");
        register(app, "bind12");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LSBindInfoActivity.class.getName(), intent.getComponent().getClassName());
        // No game call yet: the login report waits until binding is done.
        assertTrue(TestGame.calls.isEmpty());

        final LSBindInfoActivity activity = Robolectric.buildActivity(LSBindInfoActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, find(activity, "ls_layout_bind_phone").getVisibility());
        ((EditText) find(activity, "ls_et_bind_phone")).setText("13900000002");
        find(activity, "ls_btn_send_code").performClick();
        // /sdk/bind stores a fresh code under the phone, so a code appearing here shows the
        // request arrived.
        TestGame.waitFor(() -> SdkServer.smsCode("13900000002") != null);
        // The server finds the account by this token, so it must match the one stored at
        // registration.
        assertEquals(AccountStore.getToken(app), SdkServer.lastRequest("/sdk/bind").params.get("token"));

        ((EditText) find(activity, "ls_et_bind_code")).setText(SdkServer.smsCode("13900000002"));
        find(activity, "ls_btn_bind_phone").performClick();
        // A successful phone bind swaps the phone panel for the real-name panel.
        TestGame.waitFor(() -> find(activity, "ls_layout_real_name").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(activity, "ls_layout_bind_phone").getVisibility());

        ((EditText) find(activity, "ls_et_real_name")).setText("张三");
        ((EditText) find(activity, "ls_et_id_card")).setText("110101199001011234");
        find(activity, "ls_btn_real_name").performClick();
        TestGame.waitFor(() -> TestGame.called("login"));
        // The first call the game sees is the login, with code 0 and the stored token.
        assertEquals("login 0 " + AccountStore.getToken(app), TestGame.calls.get(0));
        // The server saves the value of this parameter as the account's idcard.
        assertEquals("110101199001011234", SdkServer.lastRequest("/sdk/realname").params.get("new_password"));
        assertTrue(activity.isFinishing());
    }
}
