/*
 * Robolectric tests that seed the server's init answer with URL lists or hide flags, start the
 * game through TestGame, and check what the SDK opens from that answer: the notice dialog, the
 * floating welfare view and its web page, the splash dialog, and the exit prompt. Each test edits
 * SdkServer.initData() before TestGame.start() or launch(), because the answer is read during
 * init. Dialogs and floating views are found through Robolectric's shadow registries rather than
 * by reference. The main looper is idled after each action, so posted UI work runs before the
 * assertions.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.sdk.FloatingWelfareView;
import app.sdk.SplashDialog;
import app.sdk.WebNoticeDialog;

import com.fenterex.lib.core.LSCore;
import com.fenterex.stub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;

/** What the init answer opens: notices, the welfare ball, the splash; and the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class InitConfigUiTest {

    @After
    public void tearDown() {
        // Runs even when a test fails, so LSCore.onDestroy and SdkServer.reset both happen before
        // the next test seeds its own init answer.
        TestGame.finish();
    }

    /**
     * Replaces the init answer's "url" object with an empty one and returns it, so a test adds
     * only the URL lists it needs. It must run before the game starts, since the answer is served
     * during init.
     */
    private static JSONObject initUrls() throws Exception {
        JSONObject url = new JSONObject();
        SdkServer.initData().put("url", url);
        return url;
    }

    /**
     * Runs every task already due on the main looper, such as a show or a view change posted by a
     * click, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the web view up by resource name through ResourceHelper on the dialog's own context. A
     * view of another type with that id fails here with a ClassCastException.
     */
    static WebView page(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getId(dialog.getContext(), id));
    }

    @Test
    public void noticeFromTheConfigIsShown() throws Exception {
        String noticeUrl = TestGame.HOST + "/h5/help";
        initUrls().put("notice", new JSONArray().put(noticeUrl));
        TestGame.start();

        // Scans every dialog shown so far, not only the latest, so the notice is still found if
        // others opened after it; the last match wins.
        Dialog notice = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebNoticeDialog) {
                notice = dialog;
            }
        }
        assertTrue(notice.isShowing());
        assertEquals(noticeUrl, shadowOf(page(notice, "ls_notice_webview")).getLastLoadedUrl());
    }

    @Test
    public void welfareBallShowsAndATapOpensItsPage() throws Exception {
        String ballUrl = TestGame.HOST + "/h5/welfare";
        // Turns on the hide.gift flag alongside the ball URL list. Both sit in the init answer, so
        // they must be set before TestGame.start.
        SdkServer.initData().getJSONObject("hide").put("gift", 1);
        initUrls().put("ball", new JSONArray().put(ballUrl));
        Activity activity = TestGame.start();

        // The ball is added straight to the activity's window manager, not shown as a dialog, so
        // it is found among the views the shadow window manager holds.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found view back out.
        View[] ball = new View[1];
        TestGame.waitFor(() -> {
            for (View view : windows.getViews()) {
                if (view instanceof FloatingWelfareView) {
                    ball[0] = view;
                }
            }
            return ball[0] != null;
        });
        // A DOWN and an UP 50 ms apart at the same point (20, 300), with no move between them,
        // make a tap rather than a drag.
        ball[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
        ball[0].dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 300, 0));
        idle();

        Dialog welfare = ShadowDialog.getLatestDialog();
        assertTrue(welfare instanceof app.sdk.WebDialog);
        assertTrue(welfare.isShowing());
        WebView page = page(welfare, "ls_notice_webview");
        // The page URL may be loaded after the dialog shows, so the test polls it through waitFor
        // instead of checking it right after idle.
        TestGame.waitFor(() -> ballUrl.equals(shadowOf(page).getLastLoadedUrl()));

        // The page lights the ball's red point through its bridge
        Object bridge = shadowOf(page).getJavascriptInterface("mengyou");
        // The bridge is held only as an Object, so the method is reached by reflection. getMethod
        // finds public methods only, and setAccessible lets the call through even when the
        // declaring class is not public.
        Method redPoint = bridge.getClass().getMethod("redPointImageIsIcon", int.class);
        redPoint.setAccessible(true);
        // An argument of 1 must leave the red point VISIBLE once the posted UI change has run on
        // idle.
        redPoint.invoke(bridge, 1);
        idle();
        View point = ball[0].findViewById(ResourceHelper.getId(activity, "ls_float_welfare_red_point"));
        assertEquals(View.VISIBLE, point.getVisibility());

        // Back goes back through the page's history before it closes the page
        shadowOf(page).setCanGoBack(true);
        welfare.onBackPressed();
        assertTrue(welfare.isShowing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        welfare.onBackPressed();
        assertFalse(welfare.isShowing());
    }

    @Test
    public void splashShowsForThreeSecondsThenInitGoesOn() throws Exception {
        // The server lets the game's splash show (game.properties isSplashShow=1)
        SdkServer.initData().getJSONObject("hide").put("login", 1);
        // launch is used rather than start because the test checks that "init 0" has not yet
        // arrived while the splash is up.
        TestGame.launch();
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SplashDialog);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertFalse(TestGame.called("init 0"));

        // Advances the looper clock by three seconds and runs every task due by then. The splash
        // must be gone after this, and init then goes on to report code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
        TestGame.waitFor(() -> TestGame.called("init 0"));
    }

    @Test
    public void exitPromptAsksFirstAndOkTellsTheGame() {
        Activity activity = TestGame.start();
        // The first prompt is refused with its negative button, which must not reach
        // listener.exit. A second exit call opens a new prompt, whose positive button must reach
        // it.
        LSCore.getInstance().exit(activity);
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(TestGame.called("exit"));

        LSCore.getInstance().exit(activity);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TestGame.called("exit"));
    }
}
