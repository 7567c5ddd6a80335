/*
 * Robolectric tests of the web windows the SDK builds from server answers: the init URL lists, the
 * windows list sent with login and register, and the order answer. DialogWindowManager keeps the
 * created NoticeWebDialog windows per WindowType. Each window stays hidden while its page loads.
 * It is then shown, hidden, made not cancelable or closed through calls on the JsBridge registered
 * under "mengyou". Further tests check that closing an order window opens the trade page, and that
 * a WebNoticeDialog runs exactly one RefreshLoop thread while open. The last checks that
 * DialogManager makes distinct dialogs for distinct ids of one type.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import app.sdk.DialogManager;
import app.sdk.JsBridge;
import app.sdk.ProgressDialog;
import app.sdk.WebNoticeDialog;

import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.stub.SdkServer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Web windows from the init, login, register and order answers: made hidden, then driven by their page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebWindowsTest {

    @After
    public void tearDown() {
        TestGame.finish();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first window of that type once its page has been asked for. */
    private static NoticeWebDialog window(DialogWindowManager.WindowType type, String page) {
        TestGame.waitFor(() -> DialogWindowManager.getInstance().getWindows(type) != null);
        NoticeWebDialog window = DialogWindowManager.getInstance().getWindows(type).get(0);
        TestGame.waitFor(() -> String.valueOf(shadowOf(page(window)).getLastLoadedUrl()).startsWith(page));
        assertFalse(window.isShowing());
        return window;
    }

    private static WebView page(Dialog dialog) {
        return dialog.findViewById(ResourceHelper.getId(dialog.getContext(), "ls_notice_webview"));
    }

    private static JsBridge bridge(Dialog dialog) {
        return (JsBridge) shadowOf(page(dialog)).getJavascriptInterface("mengyou");
    }

    @Test
    public void initWindowWaitsForItsPageAndFollowsTheBridge() throws Exception {
        String url = TestGame.HOST + "/h5/window";
        // Two URLs under url.window give two INIT windows: the first loads url and the second
        // url?n=2.
        SdkServer.initData().put("url", new JSONObject().put("window", new JSONArray().put(url).put(url + "?n=2")));
        TestGame.start();
        NoticeWebDialog window = window(DialogWindowManager.WindowType.INIT, url);
        assertEquals(2, DialogWindowManager.getInstance().getWindows(DialogWindowManager.WindowType.INIT).size());

        // The page's script calls the "mengyou" bridge
        JsBridge bridge = bridge(window);
        // Each bridge call's effect on the window is checked after idle. setCancelable(1) must
        // leave the window not cancelable, and pcb must reach the listener's payCancel.
        bridge.showContentView();
        idle();
        assertTrue(window.isShowing());
        bridge.setCancelable(1);
        assertFalse(shadowOf(window).isCancelable());
        bridge.pcb();
        idle();
        assertTrue(TestGame.called("payCancel"));
        bridge.closeContentView();
        idle();
        assertFalse(window.isShowing());
    }

    @Test
    public void registerWindowWaitsForEnterGameOnTheRegisterPage() {
        // The window URL carries a Base64 urls parameter, with NO_WRAP so no newline is appended.
        // It is added to the server's windows list.
        String url = TestGame.HOST + "/h5/window?urls=" + Base64.encodeToString("/h5/gift".getBytes(), Base64.NO_WRAP);
        SdkServer.windows().put(url);
        TestGame.start();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The REGISTER window is then matched only up to "urls=", since the value after it is not
        // compared.
        login.findViewById(ResourceHelper.getId(login, "ls_tv_fast_game")).performClick();
        NoticeWebDialog window = window(DialogWindowManager.WindowType.REGISTER, TestGame.HOST + "/h5/window?urls=");

        // The page is ready while the register page still shows the new account
        bridge(window).showContentView();
        idle();
        // The window stays hidden until ls_btn_enter_game is clicked; that click shows it and
        // brings "login 0".
        assertFalse(window.isShowing());
        login.findViewById(ResourceHelper.getId(login, "ls_btn_enter_game")).performClick();
        assertTrue(window.isShowing());
        assertTrue(TestGame.called("login 0"));
    }

    @Test
    public void loginAndOrderWindowsAndTheTradePageAfterTheOrderWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        String url = TestGame.HOST + "/h5/window?urls=" + Base64.encodeToString("/h5/gift".getBytes(), Base64.NO_WRAP);
        // The same URL twice gives two windows per answer that carries the list; the ORDER count
        // of 2 below rests on this.
        SdkServer.windows().put(url).put(url);
        Activity activity = TestGame.start();
        LSCore.getInstance().l(activity);
        TestGame.waitFor(() -> TestGame.called("login 0"));
        // (the login answer's window URLs come back with their urls= list re-encoded)
        NoticeWebDialog loginWindow = window(DialogWindowManager.WindowType.LOGIN, TestGame.HOST + "/h5/window?urls=");
        // contentNoticeView(1) must show the window and contentNoticeView(0) hide it.
        bridge(loginWindow).contentNoticeView(1);
        idle();
        assertTrue(loginWindow.isShowing());
        bridge(loginWindow).contentNoticeView(0);
        idle();
        assertFalse(loginWindow.isShowing());

        LSOrder order = new LSOrder();
        order.setDoid("game-1");
        order.setDsid("1");
        order.setDrid("1001");
        order.setDmoney(6);
        LSCore.getInstance().pay(activity, order);
        NoticeWebDialog orderWindow = window(DialogWindowManager.WindowType.ORDER, url);
        assertEquals(2, DialogWindowManager.getInstance().getWindows(DialogWindowManager.WindowType.ORDER).size());
        // The order request showed the progress dialog until its answer came
        Dialog progress = null;
        // The last ProgressDialog shown is taken; once the order window exists, it must be hidden
        // again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = dialog;
            }
        }
        assertFalse(progress.isShowing());
        // Order windows must start not cancelable, with no bridge call needed.
        assertFalse(shadowOf(orderWindow).isCancelable());
        bridge(orderWindow).showContentView();
        idle();
        assertTrue(orderWindow.isShowing());

        // Closing the order's window opens its trade page
        bridge(orderWindow).closeContentView();
        idle();
        assertFalse(orderWindow.isShowing());
        Dialog trade = ShadowDialog.getLatestDialog();
        assertTrue(trade instanceof WebNoticeDialog);
        assertTrue(trade.isShowing());
        // The trade page loads UrlConfig.switchUrl, which must point at /h5/trade with an osn
        // query.
        assertEquals(UrlConfig.switchUrl, shadowOf(page(trade)).getLastLoadedUrl());
        assertTrue(UrlConfig.switchUrl.startsWith(TestGame.HOST + "/h5/trade?osn="));
    }

    /**
     * Counts live threads whose full stack text contains RefreshLoop anywhere; it counts threads,
     * not loops within a thread.
     */
    private static long refreshLoops() {
        long count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            count += Arrays.toString(stack).contains("RefreshLoop") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aNoticeRepaintsInOneLoopThatEndsWhenItCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken before the notice opens, so the check is relative to threads left from earlier
        // tests.
        long before = refreshLoops();
        WebNoticeDialog.open(activity, TestGame.HOST + "/h5/help");
        WebNoticeDialog notice = (WebNoticeDialog) ShadowDialog.getLatestDialog();
        // Focus is gained twice, yet the count must rise by exactly one, so a repeated focus event
        // must not start a second loop.
        notice.onWindowFocusChanged(true);
        notice.onWindowFocusChanged(true);
        TestGame.waitFor(() -> refreshLoops() > before);
        // The pause gives an extra loop time to start before the exact count is checked.
        Thread.sleep(200);
        assertEquals(before + 1, refreshLoops());

        notice.dismiss();
        // Dismissing must end the loop thread; waitFor fails if the count never returns to its
        // earlier value.
        TestGame.waitFor(() -> refreshLoops() == before);
    }

    @Test
    public void dialogManagerMakesAWindowForEachIdOfAType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager manager = DialogManager.getInstance();
        // Same type with ids 0 and 1: the manager must return two distinct dialogs rather than
        // reuse the first.
        NoticeWebDialog first = manager.getOrCreateDialog(activity, DialogManager.DialogType.LOGIN, 0, TestGame.HOST + "/h5/a");
        NoticeWebDialog second = manager.getOrCreateDialog(activity, DialogManager.DialogType.LOGIN, 1, TestGame.HOST + "/h5/b");
        assertNotNull(second);
        assertNotSame(first, second);
    }
}
