/*
 * Wraps the optional Gism analytics SDK behind a lazily created singleton. The constructor probes
 * for the SDK class once. init reads the app ID, name and channel from GameData and starts the
 * SDK, after which the event methods forward register, pay, launch and exit events. setPayAmount
 * stores the amount that onPay reports, so it must be called before onPay.
 */
package app.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.fenterex.LoginFlags;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.model.init.GameData;

/**
 * Every event is dropped unless the SDK class is present, LoginFlags.adLogEnabled is true and init has
 * succeeded.
 */
public class GismAnalytics {
    private static GismAnalytics instance;
    private boolean initialized;
    /**
     * Kept until overwritten: each onPay reports the last value set, or 0 if none was.
     */
    private int payAmount;
    private boolean sdkAvailable;

    private GismAnalytics() {
        try {
            // Looking the class up by name lets every method skip GismSDK calls when the SDK is
            // not in the app.
            Class.forName("com.gism.sdk.GismSDK");
            this.sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            this.sdkAvailable = false;
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static GismAnalytics getInstance() {
        if (instance == null) {
            synchronized (GismAnalytics.class) {
                if (instance == null) {
                    instance = new GismAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the event methods, this ignores adLogEnabled and whether init ran.
     */
    public final void debug() {
        if (sdkAvailable) {
            GismSDK.debug();
        }
    }

    public final void setPayAmount(int amount) {
        this.payAmount = amount;
    }

    public final void init(Application application) {
        if (!sdkAvailable) {
            return;
        }
        if (!LoginFlags.adLogEnabled) {
            return;
        }
        GameData gameData = GameData.get(application);
        String id = gameData.getProperty("uc_dmp_appid");
        String name = gameData.getProperty("uc_dmp_appname");
        // A missing ID or name leaves initialized false, so every later event is dropped.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return;
        }
        if ((gameData.getDebug() == 1)) {
            GismSDK.debug();
        }
        // The channel defaults to "uc" when uc_dmp_appch is not set.
        GismSDK.init(GismConfig.newBuilder(application).appID(id).appName(name).appChannel(gameData.getProperty("uc_dmp_appch", "uc")).build());
        initialized = true;
    }

    public final void onRegister(String type) {
        if (!sdkAvailable) {
            return;
        }
        if (!LoginFlags.adLogEnabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType(type).build());
    }

    public final void onPay() {
        if (!sdkAvailable) {
            return;
        }
        if (!LoginFlags.adLogEnabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(payAmount).build());
        // Gism gets payAmount as stored, while ActionLogImp gets it times 100: 12 is logged there
        // as 1200.
        ActionLogImp.logMoney(payAmount * 100);
    }

    public final void onLaunch() {
        if (!sdkAvailable) {
            return;
        }
        if (!LoginFlags.adLogEnabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        GismSDK.onLaunchApp();
    }

    public final void onExit() {
        if (!sdkAvailable) {
            return;
        }
        if (!LoginFlags.adLogEnabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        GismSDK.onExitApp();
    }
}
