/*
 * Robolectric tests of payment through LSCore and SdkFacade against SdkServer, with the game past
 * the login step that runs before each test. Each test builds an order with fixed fields and a
 * chosen amount, then calls pay. It then waits until the SDK opens a dialog whose web view loads a
 * page, reports a code through the game's listener, or hands the server's order JSON to the
 * platform. Dialogs are found as the latest shown one, and their web view by a depth-first search
 * of the decor view. One test replaces GameCore.sdkapi to capture what pay passes on.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.sdk.AppKeys;
import app.sdk.WebNoticeDialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Pay through LSCore: the order request, then the trade page or the real-name page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;

    @Before
    public void loggedIn() {
        // Starts the game, calls l on LSCore and blocks until the listener records "login 0", so
        // every test begins after that call.
        game = TestGame.start();
        LSCore.getInstance().l(game);
        TestGame.waitFor(() -> TestGame.called("login 0"));
    }

    @After
    public void tearDown() {
        TestGame.finish();
    }

    /**
     * Only the amount varies between tests: 6 gives an order the server accepts, and 0 one that it
     * refuses.
     */
    private static LSOrder order(float money) {
        LSOrder order = new LSOrder();
        order.setDoid("game-7");
        order.setDsid("1");
        order.setDrid("1001");
        order.setDmoney(money);
        return order;
    }

    /**
     * Searches depth-first, children in index order, and returns the first view of the type, the
     * root included, or null when none matches. For a view that is not a ViewGroup, the instanceof
     * test in the loop condition ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Polls until the most recently shown dialog is of the requested type. waitFor fails the
        // test after its timeout.
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() != null && type.isInstance(ShadowDialog.getLatestDialog()));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String page(Dialog dialog) {
        // The web view is found by class in the decor view, so no resource id is needed. waitFor
        // returns once any URL has been loaded, and that URL is the result.
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        TestGame.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void theOrderOpensItsTradePage() throws Exception {
        LSCore.getInstance().pay(game, order(6));
        WebNoticeDialog trade = shown(WebNoticeDialog.class);
        // UrlConfig.osn is read after the dialog shows. It must be both the osn value in the trade
        // page URL and the key under which SdkServer.orders() holds the order whose order_id is
        // the game's doid.
        String osn = UrlConfig.osn;
        assertEquals(TestGame.HOST + "/h5/trade?osn=" + osn, page(trade));
        assertEquals("game-7", SdkServer.orders().get(osn).getString("order_id"));
        // LoginFlags.tradeFlag must be true once the trade page has opened.
        assertTrue(LoginFlags.tradeFlag);
    }

    @Test
    public void atALaterStartPayBeforeLoginIsRefused() {
        // A new process: the saved prefs stay, the session's user is gone
        TestGame.finish();
        // The refusal is checked with no waitFor, so pay must report code -1 to the listener
        // before it returns.
        CoreData.getInstance().setUser(null);
        game = TestGame.start();
        LSCore.getInstance().pay(game, order(6));
        assertTrue(TestGame.calls.contains("paySuccess -1 Login information is empty"));
        assertFalse(LSCore.getInstance().isLogin(game));

        LSCore.getInstance().l(game);
        TestGame.waitFor(() -> TestGame.called("login 0"));
        assertTrue(LSCore.getInstance().isLogin(game));
    }

    @Test
    public void anAccountWithoutRealNameGetsTheRealNamePage() {
        // askBind makes the server name the sdk-idcard page, which must open in a WebDialog in
        // place of the trade page.
        SdkServer.askBind("sdk-idcard");
        LSCore.getInstance().pay(game, order(6));
        TestGame.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof WebDialog) {
                    return true;
                }
            }
            return false;
        });
        // Every shown WebDialog is checked, so a second one loading another page fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebDialog) {
                assertEquals(TestGame.HOST + "/h5/sdk-idcard", page(dialog));
            }
        }
    }

    @Test
    public void aRefusedOrderReportsTheServersMessage() {
        // An amount of 0 must be refused: the listener gets code -1, and the exact message text
        // from the server is checked.
        LSCore.getInstance().pay(game, order(0));
        TestGame.waitFor(() -> TestGame.called("paySuccess -1"));
        assertTrue(TestGame.calls.contains("paySuccess -1 订单金额错误"));
    }

    @Test
    public void payHandsTheServersOrderToThePlatform() {
        final List<String> answers = new ArrayList<>();
        // An anonymous CorePlatform subclass replaces GameCore.sdkapi, so the orderJson that pay
        // hands to the platform is recorded instead of acted on.
        GameCore.sdkapi = new CorePlatform(game, GameData.get(game), CoreData.getInstance().getListener()) {
            @Override
            public void pay(Context context, LSOrder order, String orderJson) {
                answers.add(orderJson);
            }
        };
        // The third argument must reach the server as the AppKeys.EXTRA parameter of /sdk/pay.
        SdkFacade.getInstance().pay(game, order(6), "channel-extra");
        TestGame.waitFor(() -> !answers.isEmpty());
        assertEquals("channel-extra", SdkServer.lastRequest("/sdk/pay").params.get(AppKeys.EXTRA));
        assertTrue(answers.get(0).contains(UrlConfig.osn));
    }

    @Test
    public void paySecondRequestPostsTheGamesParams() throws Exception {
        final List<String> answers = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("osn", "LS-2");
        // answers::add is the callback: paySecondRequest posts the map to the given URL and
        // returns the answer body, which is parsed here as JSON carrying code 0.
        GameCore.paySecondRequest(game, TestGame.HOST + "/sdk/pay_second", params, answers::add);
        TestGame.waitFor(() -> !answers.isEmpty());
        assertEquals("LS-2", SdkServer.lastRequest("/sdk/pay_second").params.get("osn"));
        assertEquals(0, new JSONObject(answers.get(0)).getInt("code"));
    }
}
