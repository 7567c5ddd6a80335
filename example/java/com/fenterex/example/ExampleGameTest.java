/*
 * Drives GameActivity through one full session under Robolectric. Each step taps a real view,
 * found either by resource name or by the tag GameActivity gives its buttons. It then waits until
 * the game's got list or the shadow state shows that the step took effect. The steps must run in
 * this order, because each wait confirms the previous step before the next tap. Dialogs are
 * reached through ShadowDialog.getLatestDialog, so each check assumes the dialog it wants is the
 * newest one shown.
 */
package com.fenterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import app.sdk.WebNoticeDialog;

import com.fenterex.ResourceHelper;
import com.fenterex.TestGame;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game on Robolectric against the stand-in server, as a player would: agree to
 * the terms, allow the permissions, log in with a new account ("fast game"), report the role, pay,
 * and exit. The game prints each callback it gets ("[game] ...").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {
    /**
     * Set once per run by Robolectric; its got list is where every wait looks for callbacks.
     */
    private GameActivity game;

    /**
     * performClick runs the view's click listener on the calling thread, so whatever the listener
     * starts has begun by the time tap returns.
     */
    private void tap(View view) {
        view.performClick();
    }

    /**
     * Matches by prefix, so "init(0," accepts "init(0, " followed by any message, but not "init(1,
     * ...)".
     */
    private void waitForCallback(String prefix) {
        TestGame.waitFor(() -> game.got.stream().anyMatch(line -> line.startsWith(prefix)));
    }

    @Test
    public void playTheExampleGame() {
        // Started before the activity is built, because setup() runs onCreate, which already calls
        // sdk.init.
        SdkServer.start();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The privacy terms: agree
        Dialog terms = ShadowDialog.getLatestDialog();
        tap(terms.findViewById(ResourceHelper.getId(game, "ls_tv_agree")));
        // The system asks for the permissions: allow
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        String[] permissions = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(game.getApplication()).grantPermissions(permissions);
        // Every entry of the zero-filled results array is 0, which is
        // PackageManager.PERMISSION_GRANTED. Three requested permissions therefore come back as
        // {0, 0, 0}, all granted, matching the grant made on the application just before.
        shadowOf(game).receiveResult(ask.intent, GameActivity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]));
        waitForCallback("init(0,");

        // Login: the login page opens; "fast game" makes an account, then enter the game
        tap(game.getWindow().getDecorView().findViewWithTag("login"));
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Robolectric does not launch the started activity by itself, so the test builds
        // LoginRegisterActivity from the captured intent and keeps the extras the SDK put on it.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        tap(login.findViewById(ResourceHelper.getId(login, "ls_tv_fast_game")));
        // Waits until registerSuccessView exists and is shown before the enter-game tap.
        TestGame.waitFor(() -> login.registerSuccessView != null && login.registerSuccessView.isShown());
        tap(login.findViewById(ResourceHelper.getId(login, "ls_btn_enter_game")));
        waitForCallback("login(0,");

        // The role enters the game, then buys: the trade page opens (the order stays unpaid); back
        tap(game.getWindow().getDecorView().findViewWithTag("report"));
        tap(game.getWindow().getDecorView().findViewWithTag("pay"));
        // Pressing back on the WebNoticeDialog closes it without paying, so no paySuccess line is
        // expected.
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebNoticeDialog);
        ShadowDialog.getLatestDialog().onBackPressed();

        // Exit: the prompt asks first; OK
        tap(game.getWindow().getDecorView().findViewWithTag("exit"));
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The positive button confirms the exit. GameActivity's exit callback then prints "exit()"
        // and finishes.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForCallback("exit(");
    }
}
