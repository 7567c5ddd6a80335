/*
 * Robolectric tests that send LSCore.logAction and reportData from a started TestGame, then check
 * what each tracker stub recorded in GameReportHelper.events, GismSDK.events and
 * BaiduAction.events, and which requests reached the SdkServer stub. Server requests arrive
 * asynchronously, so the tests poll with TestGame.waitFor before reading SdkServer.requests(), and
 * reports() filters that log by path and eid. setUp and tearDown clear static state that would
 * otherwise carry over from one test to the next. The last two tests open the debug panel with a
 * four-finger gesture and change the init answer to hold reports back.
 */
package com.fenterex.lib.ad.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sdk.BaiduStats;
import app.sdk.DebugInfoDialog;
import app.sdk.PrefsHelper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.fenterex.LoginFlags;
import com.fenterex.TestGame;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.stub.SdkServer;
import com.gism.sdk.GismSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** logAction and reportData through the ad trackers the game config turns on, and the debug panel. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogImpTest {

    @Before
    public void setUp() {
        // The tracker stubs keep static event lists across tests, so they are emptied before each
        // test; the assertions use contains, and without this they could pass on an earlier test's
        // events.
        GameReportHelper.events.clear();
        GismSDK.events.clear();
        BaiduAction.events.clear();
    }

    @After
    public void tearDown() {
        TestGame.finish();
        // The last test's init answer (tj.ad_log "2") turns adLogEnabled off, so resetting it to
        // true and clearing configObject stops later tests from inheriting that state.
        LoginFlags.adLogEnabled = true;
        LoginFlags.configObject = null;
    }

    /** The dext of each report the server got with this eid. */
    private static List<String> reports(int eid) {
        // The whole request log is scanned on every call, so a caller polling through waitFor sees
        // reports that arrived since its last poll. Requests with another path or eid are skipped,
        // and eid is compared through the int's string form because the params are strings.
        List<String> found = new ArrayList<>();
        for (SdkServer.Request request : SdkServer.requests()) {
            if (request.path.equals("/sdk/report") && String.valueOf(eid).equals(request.params.get("eid"))) {
                found.add(request.params.get("dext"));
            }
        }
        return found;
    }

    private static LSLogActionData.Pay pay(int amount) {
        // The "alipay" channel set here reappears in GameReportHelper's purchase string asserted
        // below, and the open id is the same "ch1" the register test uses.
        LSLogActionData.Pay pay = new LSLogActionData.Pay();
        pay.setPayAmount(amount);
        pay.setPay_channel("alipay");
        pay.setOpenId("ch1");
        return pay;
    }

    @Test
    public void payOrderAndRegisterReachEachTrackerAndTheServer() throws Exception {
        Activity activity = TestGame.start();
        // TestGame.start must have configured AppLog with the game config's app id; the
        // sampled-out test shows that config stays null when that setup is skipped.
        assertEquals("100001", AppLog.config.appId);

        LSLogActionData.Order order = new LSLogActionData.Order();
        order.setPayAmount(6);
        LSCore.getInstance().logAction(activity, order);
        // The order is asserted only on BaiduAction; its server side appears later as one of the
        // /sdk/stat requests and one of the eid 27 reports.
        assertTrue(BaiduAction.events.contains("COMPLETE_ORDER"));

        LSCore.getInstance().logAction(activity, pay(6));
        // Each tracker formats the same pay(6) its own way: a GameReportHelper string with
        // channel, currency sign, amount and success flag, a Gism map, and a Baidu PURCHASE event
        // with purchase_money 6.
        assertTrue(GameReportHelper.events.contains("purchase alipay ¥ 6 true"));
        assertTrue(GismSDK.events.contains("{event=pay, success=true, amount=6}"));
        assertTrue(BaiduAction.events.contains("PURCHASE {\"purchase_money\":6}"));

        LSLogActionData.Reg reg = new LSLogActionData.Reg();
        reg.setMethod("phone");
        reg.setOpenId("ch1");
        LSCore.getInstance().logAction(activity, reg);
        // The method "phone" becomes the register type for GameReportHelper and Gism, while
        // BaiduAction records a bare REGISTER.
        assertTrue(GameReportHelper.events.contains("register phone true"));
        assertTrue(GismSDK.events.contains("{event=register, success=true, type=phone}"));
        assertTrue(BaiduAction.events.contains("REGISTER"));

        // The server gets the order and pay logs and each tracker's money echo (ByteDance's with its ids)
        TestGame.waitFor(() -> reports(27).size() == 3 && TestGame.called("login 0"));
        // Each /sdk/stat request is reduced to "out_trade_no money"; the order and the pay must
        // give two requests with money 6, one with out_trade_no 0 and one with 1.
        List<String> stats = new ArrayList<>();
        for (SdkServer.Request request : SdkServer.requests()) {
            if (request.path.equals("/sdk/stat")) {
                stats.add(request.params.get("out_trade_no") + " " + request.params.get("money"));
            }
        }
        assertTrue(stats.toString(), stats.contains("0 6") && stats.contains("1 6"));
        List<String> echoes = new ArrayList<>();
        // Each eid 27 dext is JSON with money and, when present, did; optString gives "" when did
        // is missing, so an echo without ids reads "600 ".
        for (String dext : reports(27)) {
            echoes.add(new JSONObject(dext).getInt("money") + " " + new JSONObject(dext).optString("did"));
        }
        // For amount 6, one echo carries money 600 with AppLog's did, and others carry 600 and 6
        // with no did. List contains compares whole strings, so "600 " matches only an echo that
        // has no did.
        assertTrue(echoes.toString(), echoes.contains("600 " + AppLog.getDid()));
        assertTrue(echoes.toString(), echoes.contains("600 ") && echoes.contains("6 "));
    }

    @Test
    public void aSampledOutDeviceSkipsByteDance_BaiduStatsLogsOnceInitialised() {
        // The game config removes a share of devices from ByteDance's log: this one was drawn out
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "jrtt_is_all_log", 2);
        // AppLog.config is nulled before start so that assertNull shows this start skipped the
        // AppLog setup, rather than seeing a value an earlier test left.
        AppLog.config = null;
        TestGame.start();
        assertNull(AppLog.config);

        // Events from start are cleared so the REGISTER check only sees logRegister after the
        // explicit BaiduStats init.
        BaiduAction.events.clear();
        BaiduStats.getInstance().init(RuntimeEnvironment.getApplication());
        BaiduStats.getInstance().logRegister();
        assertTrue(BaiduAction.events.contains("REGISTER"));
    }

    @Test
    public void channelLoginAnswerLogsTheUserIn() {
        Activity activity = TestGame.start();
        LSLogActionData.Login login = new LSLogActionData.Login();
        login.setOpenId("ch2");
        // A Login with an open id leads to a /sdk/plugin request carrying that id as open_id; the
        // listener's "login 0" marks that the answer has come back.
        LSCore.getInstance().logAction(activity, login);
        TestGame.waitFor(() -> TestGame.called("login 0"));
        assertEquals("ch2", SdkServer.lastRequest("/sdk/plugin").params.get("open_id"));
    }

    @Test
    public void reportDataReachesTheServerAndTheTrackers() throws Exception {
        Activity activity = TestGame.start();
        LSCore.getInstance().reportData(new JSONObject().put("eid", 35).put("drlevel", 12).put("drname", "Hero"));
        LSCore.getInstance().reportData(new JSONObject().put("eid", 31).put("drlevel", 12).put("drname", "Hero"));

        // Only eid 32 is followed by a check that OnlineService was started. Every started service
        // intent is turned into its component string, so other services the game starts don't
        // break the check.
        LSCore.getInstance().reportData(new JSONObject().put("eid", 32).put("drlevel", 13).put("drname", "Hero"));
        List<String> services = new ArrayList<>();
        for (Intent service : shadowOf(activity.getApplication()).getAllStartedServices()) {
            services.add(String.valueOf(service.getComponent()));
        }
        assertTrue(services.toString(), services.toString().contains(OnlineService.class.getName()));

        // Each of the three reports must reach /sdk/report exactly once; they are sent
        // asynchronously, which is why the test waits.
        TestGame.waitFor(() -> reports(35).size() == 1 && reports(31).size() == 1 && reports(32).size() == 1);
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        // Depth-first walk that collects every TextView under the view. A TextView is not searched
        // further, and a View that is neither a TextView nor a ViewGroup is skipped; buttons count
        // as TextViews, so the panel's clickable labels are found too.
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Four fingers on the login page, all at one height. */
    private static MotionEvent fingers(int action, float y) {
        // The pointers get ids 0 to 3 and x values 100, 200, 300 and 400 at one shared y, so two
        // events differ only in y; going from 100 to 700 is the 600 px swipe. obtain gets pointer
        // count 4, precisions 1, and zero meta state, button state, device, edge flags, source and
        // flags.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[4];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 * (i + 1);
            at[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 4, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fourFingersHeldAndSwipedOnTheLoginPageOpenTheDebugPanel() throws Exception {
        TestGame.start();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Four fingers down, held over three seconds, lifted 600 px lower
        login.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Sleeping 3100 ms keeps the hold past three seconds with a margin. Pointer index 3 is
        // shifted into the action, which makes the fourth finger the one that goes down and then
        // up.
        Thread.sleep(3100);
        login.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 700));
        // The panel is the dialog Robolectric saw shown last, so the gesture counts only if that
        // dialog is a DebugInfoDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugInfoDialog);
        // Views are keyed by their text, so the lookups below use label text; if two views had the
        // same text, only the last one would be kept.
        Map<String, TextView> views = new HashMap<>();
        for (TextView view : textViews(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
            views.put(view.getText().toString(), view);
        }
        // Labels use a full-width colon between name and value, and the tt-did row must show
        // AppLog's current did.
        assertTrue(views.keySet().toString(), views.containsKey("refer：1.25") && views.containsKey("tt-did：" + AppLog.getDid()));

        // This button sends a test purchase that reaches GameReportHelper with channel qianbao and
        // amount 1000, and reaches BaiduAction as COMPLETE_ORDER.
        views.get("上报付费").performClick();
        assertTrue(GameReportHelper.events.contains("purchase qianbao ¥ 1000 true"));
        assertTrue(BaiduAction.events.contains("COMPLETE_ORDER"));
        // Both flags are set false first, so the assertion shows the button turned them on rather
        // than finding them already on.
        BaiduAction.printLog = false;
        GismSDK.debug = false;
        views.get("打开logDebug").performClick();
        assertTrue(BaiduAction.printLog && GismSDK.debug);
    }

    @Test
    public void serverLaunchPatternAndAdLogSwitchHoldBackReports() throws Exception {
        // c.w["25"] = [0]: no launch may report a purchase
        SdkServer.initData().put("c", new JSONObject().put("w", new JSONObject().put("25", new JSONArray().put(0))));
        // The init answer is edited before start because start sends the init request; the pay
        // that follows must then reach neither GameReportHelper nor Gism.
        Activity activity = TestGame.start();
        LSCore.getInstance().logAction(activity, pay(6));
        assertTrue(GameReportHelper.events.isEmpty());
        assertFalse(GismSDK.events.toString().contains("pay"));
        // Finishing and starting again sends a new init request, so the changed tj.ad_log is read
        // on the second start.
        TestGame.finish();

        // tj.ad_log "2": Gism stays quiet, the others still report
        SdkServer.initData().getJSONObject("tj").put("ad_log", "2");
        activity = TestGame.start();
        // This is the flag tearDown resets to true; with it off, Gism stays silent for the same
        // pay(6) while GameReportHelper still logs it.
        assertFalse(LoginFlags.adLogEnabled);
        LSCore.getInstance().logAction(activity, pay(6));
        assertTrue(GameReportHelper.events.contains("purchase alipay ¥ 6 true"));
        assertFalse(GismSDK.events.toString().contains("pay"));
    }
}
