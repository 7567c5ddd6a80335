/*
 * Sends app lifecycle, registration, order and purchase events to several ad-attribution trackers
 * through static methods. The static payAmount is shared state: setPayAmount and setPayAmountCelue
 * write it, and logCompleteOrder and logPurchase report it once it reaches
 * LoginFlags.minPayAmount. applicationOnCreate creates adManager, which logPurchase needs before
 * it reports anything. Money events go to ReportApi as event id 27 with a JSON extras object, and
 * handleEvent forwards role data to AdTracker.
 */
package com.fenterex.lib.ad.dmp;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.sdk.AdLogManager;
import app.sdk.GdtAdLogManager;
import app.sdk.GismAnalytics;
import app.sdk.ReportApi;

import com.fenterex.AdTracker;
import com.fenterex.BaiduDmpTracker;
import com.fenterex.FirstRunTracker;
import com.fenterex.LoginFlags;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.LSEventData;

import java.util.Map;

import org.json.JSONObject;

public class ActionLogImp {
    /**
     * Stays null until applicationOnCreate runs; while it is null, logPurchase skips all
     * reporting.
     */
    private static FirstRunTracker adManager;
    /**
     * This default of 100 is what gets reported if no amount has been stored yet.
     */
    private static int payAmount = 100;

    @Keep
    public static void applicationOnCreate(Application application) {
        adManager = new FirstRunTracker(application);
        GismAnalytics.getInstance().init(application);
        BaiduDmpTracker.getInstance().init(application);
    }

    @Keep
    public static void logCompleteOrder(Context context, int amount) {
        // The threshold below checks amount, but logValue reports payAmount. With isDPO "1",
        // payAmount stays at its old value: if it is 100 and amount is 600, the call still logs 100.
        setPayAmountCelue(context, amount);
        if (amount >= LoginFlags.minPayAmount) {
            GdtAdLogManager.getInstance().logCompleteOrder();
            BaiduDmpTracker.getInstance().logOrderComplete();
            AdTracker.getInstance().logValue(payAmount);
        }
    }

    @Keep
    public static void logPurchase(Context context, String payChannel) {
        // Checks the stored payAmount, not a passed amount, together with tracker eligibility for
        // this context; e.g. payAmount 50 against a minimum of 100 sends nothing.
        if (adManager != null && adManager.isEligible(context) && payAmount >= LoginFlags.minPayAmount) {
            AdLogManager.getInstance().setPayAmount(payAmount);
            AdLogManager.getInstance().onPurchase(payChannel, "¥");
            GdtAdLogManager.getInstance().setPurchaseValue(payAmount);
            GdtAdLogManager.getInstance().logPurchase();
            GismAnalytics.getInstance().setPayAmount(payAmount);
            GismAnalytics.getInstance().onPay();
            BaiduDmpTracker.getInstance().logPurchase(payAmount);
            AdTracker.getInstance().logPurchase(payAmount);
        }
    }

    /**
     * Goes to all five trackers with no eligibility or amount check.
     */
    @Keep
    public static void logRegister(Context context, String method) {
        GdtAdLogManager.getInstance().logRegister();
        AdLogManager.getInstance().onRegisterEvent(method);
        GismAnalytics.getInstance().onRegister(method);
        BaiduDmpTracker.getInstance().logRegister();
        AdTracker.getInstance().logRegister();
    }

    @Keep
    public static void onCreate(Context context) {
        // GDT is initialised with the application instance, while the other trackers get the
        // passed context.
        GdtAdLogManager.getInstance().initWithGameData(LSApplication.getInstance());
        AdLogManager.getInstance().init(context);
        AdTracker.getInstance().init(context);
        // The start log and resume calls come after the init calls, so every tracker is
        // initialised before it is used.
        GdtAdLogManager.getInstance().logStartApp();
        GismAnalytics.getInstance().onLaunch();
        AdLogManager.getInstance().onResume(context);
        AdTracker.getInstance().onResume(context);
        BaiduDmpTracker.getInstance().setPrivacyCompliant();
    }

    @Keep
    public static void onDestroy(Context context) {
        GdtAdLogManager.getInstance().clearPendingLogs();
        GismAnalytics.getInstance().onExit();
    }

    @Keep
    public static void onPause(Context context) {
        AdLogManager.getInstance().onPause(context);
        AdTracker.getInstance().onPause(context);
    }

    @Keep
    public static void onResume(Context context) {
        GdtAdLogManager.getInstance().logStartApp();
        AdLogManager.getInstance().onResume(context);
        AdTracker.getInstance().onResume(context);
    }

    @Keep
    public static void setPayAmount(int amount) {
        payAmount = amount;
    }

    /**
     * Stores the amount unless the game's "isDPO" property equals "1"; a missing property returns
     * null, which is not "1", so the amount is stored.
     */
    @Keep
    public static void setPayAmountCelue(Context context, int amount) {
        String property = CoreData.getInstance().getGameData(context).getProperty("isDPO");
        if (!"1".equals(property)) {
            payAmount = amount;
        }
    }

    /**
     * The debug panel's logDebug switch: turns on the trackers' debug output and resets AdTracker.
     */
    public static void enableLogDebug() {
        BaiduDmpTracker.getInstance().enablePrintLog();
        GismAnalytics.getInstance().debug();
        AdTracker.getInstance().reset();
    }

    public static void logMoney(int money) {
        // Passes null extras, so the payload carries only the money field.
        logMoneyWithExtras(money, null);
    }

    public static void logMoneyWithExtras(int money, @Nullable Map<String, ?> extras) {
        try {
            JSONObject dext;
            if (extras != null) {
                dext = new JSONObject(extras);
            } else {
                dext = new JSONObject();
            }
            // The extras entries are copied in first, so this put replaces any extras key also
            // named "money".
            dext.put("money", money);
            ReportApi.getInstance();
            ReportApi.send(CoreData.getInstance().getContext(), new LSEventData
                    .Build()
                    .setEid(27)
                    .setDext(dext)
                    .build());

        } catch (Exception e) {
            // A failure while building the JSON or sending it is printed and swallowed, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaiduDmpTracker.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
    }


    // 35: role level, 31: role name
    public static void handleEvent(LSEventData eventData) {
        // Role level goes through logValue, the same call logCompleteOrder uses for pay amounts;
        // eid 32 and any other id do nothing.
        switch (eventData.getEid()) {
            case 35:
                AdTracker.getInstance().logValue(eventData.getDrlevel());
                break;
            case 31:
                AdTracker.getInstance().setRoleName(eventData.getDrname());
                break;
            case 32:
                break;
        }
    }

    public static void setOaid(@Nullable String oaid) {
        // For a null or empty oaid the tracker is not called at all.
        if (!TextUtils.isEmpty(oaid)){
            BaiduDmpTracker.getInstance().setOaid(oaid);
        }
    }
}
