/*
 * Sends app-start, register, complete-order and purchase events to GDTAction from a single
 * HandlerThread, so events are handled one at a time and in the order they were sent.
 * initWithGameData reads channel and switches from GameData, then init creates the handler,
 * records the first launch time in preferences and initialises GDTAction. Start and register
 * events can be thinned by a per-device sampling group that is kept in preferences. Purchases can
 * be limited to the install's first day and/or to one first purchase, using marker files and
 * preference flags.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.fenterex.ChannelReader;
import com.fenterex.LoginFlags;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.init.GameData;
import com.qq.gdt.action.GDTAction;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Singleton that forwards ad events to GDTAction on a background HandlerThread. Events are dropped
 * unless the class is present, init succeeded, LoginFlags.adLogEnabled is set and the handler
 * exists.
 */
public class GdtAdLogManager {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile GdtAdLogManager instance;
    /**
     * Written by the constructor, so it is valid only after getInstance has run once.
     */
    private static boolean gdtAvailable;
    /**
     * Marker file for the first-day purchase rule. It is built in init and read by
     * checkFirstDayFile, so it is null until init runs.
     */
    public static String adLogFilePath;
    private Handler handler;
    /**
     * When true, PURCHASE goes out with no value and logMoney receives 0.
     */
    private boolean notPayAmount = true;
    /**
     * Read on the handler thread when the purchase message is handled. Set it before calling
     * logPurchase.
     */
    private int purchaseValue;
    private boolean removeLogEnabled = false;
    private boolean registerLogEnabled = false;
    /**
     * A threshold on 0..99: devices whose sample value is below it skip the sampled events.
     */
    private short removePercent = 20;
    private boolean purchaseFirLog = false;
    private boolean purchaseIsFirExec = false;
    private boolean purchaseIsFirDay = false;
    private int sampleGroup = 0;
    /**
     * Set only after GDTAction.init returns, and every log method checks it, so a failed init
     * silences all events.
     */
    private static boolean gdtInitialized;
    private GdtAdLogManager() {
        // The GDT SDK is optional at runtime
        try {
            Class.forName("com.qq.gdt.action.GDTAction");
            gdtAvailable = true;
        } catch (ClassNotFoundException e) {
            gdtAvailable = false;
        }
    }
    /**
     * The handler is created before GDTAction.init, so it exists even if init throws. The switch
     * fields keep their defaults unless init succeeds. The marker file is created at startup here,
     * which gives it today's modification time on the first day.
     */
    private void init(Application application, String appId, String secret, boolean removeLog, boolean firstLog, short percent, boolean notPay, boolean firDay, boolean firExec) {
        initHandler();
        adLogFilePath = DevInfoStore.getInfoDir() + "ad" + File.separator + ".fsgdt" + application.getPackageName().replace(".", "");
        // Every exception in this block is swallowed, including one from file creation after the
        // flags are set.
        getInstance();
        recordFirstStartDate(application);
        try {
            GDTAction.init(application, appId, secret);
            gdtInitialized = true;
            this.removeLogEnabled = removeLog;
            this.registerLogEnabled = removeLog;
            this.purchaseFirLog = firstLog;
            this.purchaseIsFirDay = firDay;
            this.purchaseIsFirExec = firExec;
            this.removePercent = percent;
            this.notPayAmount = notPay;
            if (this.purchaseFirLog || firDay) {
                File file = new File(adLogFilePath);
                if (!file.isFile()) {
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Writes only while the stored value is 0, so the first launch time is never overwritten.
     */
    private static void recordFirstStartDate(Context context) {
        if (getFirstStartDate(context) == 0L) {
            PrefsHelper.putLong(context, "fir_start_app_date", System.currentTimeMillis());
        }
    }
    private static void markDmpFirst(Context context, String suffix) {
        PrefsHelper.putBoolean(context, "gdt_dmp_is_first" + suffix, true);
    }
    /**
     * Compares calendar year and day of year in the default time zone, not a 24-hour window. For
     * example, 23:50 and 00:10 of the next day count as different days.
     */
    private static boolean isSameDay(long timestamp) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(new Date(timestamp));
        return target.get(Calendar.YEAR) == current.get(Calendar.YEAR) && (target.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR)) == 0;
    }
    private static long getFirstStartDate(Context context) {
        return PrefsHelper.getLong(context, "fir_start_app_date");
    }
    private static boolean isDmpFirstFlag(Context context, String suffix) {
        return PrefsHelper.getBoolean(context, "gdt_dmp_is_first" + suffix, false);
    }
    private static int getRegStartFlag(Context context) {
        return PrefsHelper.getInt(context, "gdt_is_log_reg_Start");
    }
    private void initHandler() {
        HandlerThread thread = new HandlerThread("GDTThread");
        thread.start();
        // Each case returns right after logging. Exceptions from JSON building or GDTAction are
        // printed and the message is dropped.
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            // When removal is off, the event is logged without consulting or
                            // setting the sampling group.
                            if (!removeLogEnabled || isSampled()) {
                                GDTAction.logAction("START_APP", new JSONObject().put("length_of_stay", 1));
                                return;
                            }
                            return;
                        case 1:
                            if (!registerLogEnabled || isSampled()) {
                                GDTAction.logAction("REGISTER");
                                return;
                            }
                            return;
                        case 2:
                            GDTAction.logAction("COMPLETE_ORDER");
                            return;
                        case 3:
                            if (shouldLog()) {
                                // The same notPayAmount switch decides both the GDT value and the
                                // amount passed to logMoney, so the two always agree.
                                GDTAction.logAction("PURCHASE", notPayAmount ? null : new JSONObject().put("value", purchaseValue));
                                ActionLogImp.logMoney(notPayAmount ? 0 : purchaseValue);
                            }
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    // Sampling group: 0 = undecided, 1 = logged, 2 = skipped
    @SuppressLint("MissingPermission")
    private boolean isSampled() {
        // This runs only on the handler thread, so the unsynchronised read and write of the field
        // happen on one thread.
        int group = sampleGroup;
        if (group == 0) {
            // This local shadows the field. It holds the stored group (1 or 2), or 0 if no group
            // has been saved yet.
            long sampleGroup = getRegStartFlag(LSApplication.getInstance());
            if (sampleGroup == 0L) {
                try {
                    CRC32 crc = new CRC32();
                    crc.update(TimeFormatter.getDeviceId(LSApplication.getInstance()).getBytes());
                    // CRC32 of the device id bytes, taken mod 100, gives 0..99 and is stable for a
                    // given id. A Random value is the fallback if reading the id throws.
                    sampleGroup = crc.getValue() % 100L;
                } catch (Exception e) {
                    try {
                        sampleGroup = new Random().nextInt(100);
                    } catch (Exception randomError) {
                        randomError.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // With removePercent 20, a value of 37 gives group 1 (logged) and a value of 5
                // gives group 2 (skipped). The result is then stored, so the device keeps its
                // group across launches.
                boolean sampled = sampleGroup >= removePercent;
                this.sampleGroup = sampled ? 1 : 2;
                PrefsHelper.putInt(LSApplication.getInstance(), "gdt_is_log_reg_Start", this.sampleGroup);
                return sampled;
            } else {
                boolean sampled = sampleGroup == 1L;
                this.sampleGroup = sampled ? 1 : 2;
                return sampled;
            }
        } else {
            return group == 1;
        }
    }
    /**
     * There are three cases. If the flag is unset and the file is missing, it marks the flag,
     * creates the file and returns true. If the flag is unset and the file exists, it marks the
     * flag and returns false. If the flag is set, it recreates a missing file and returns false.
     * So true only comes when neither flag nor file was present.
     */
    private static boolean checkDmpFile() throws IOException {
        Application app = LSApplication.getInstance();
        String suffix = "_3";
        String filePath = DevInfoStore.getInfoDir() + "ad" + File.separator + ".gdfp" + app.getPackageName().replace(".", "") + "3";
        File file = new File(filePath);
        boolean alreadyMarked = isDmpFirstFlag(LSApplication.getInstance(), suffix);
        if (!alreadyMarked) {
            if (!file.isFile()) {
                markDmpFirst(LSApplication.getInstance(), "_3");
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                return true;
            } else {
                markDmpFirst(LSApplication.getInstance(), "_3");
                return false;
            }
        } else {
            if (!file.isFile()) {
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            return false;
        }
    }
    private static boolean checkFirstDayFile() throws IOException {
        Application app = LSApplication.getInstance();
        long firstDate = getFirstStartDate(app);
        // Past the first launch day it is always false. On the first day, the file init created
        // there has today's modification time, so the result is true.
        if (firstDate == 0L || isSameDay(firstDate)) {
            File file = new File(adLogFilePath);
            if (!file.isFile()) {
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                return true;
            } else {
                return isSameDay(file.lastModified());
            }
        } else {
            return false;
        }
    }
    private boolean shouldLog() {
        // With none of the three switches on, every purchase is logged.
        if (purchaseFirLog || purchaseIsFirDay || purchaseIsFirExec) {
            try {
                if (purchaseFirLog) {
                    // The && short-circuits, so the one-time marker is used up only by a purchase
                    // made on the first day.
                    return checkFirstDayFile() && checkDmpFile();
                } else {
                    boolean firstDayOk = purchaseIsFirDay ? checkFirstDayFile() : true;
                    boolean firstExecOk = purchaseIsFirExec ? checkDmpFile() : true;
                    return firstDayOk && firstExecOk;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An I/O failure while checking markers lets the purchase through rather than
                // dropping it.
                return true;
            }
        } else {
            return true;
        }
    }
    public static GdtAdLogManager getInstance() {
        if (instance == null) {
            synchronized (GdtAdLogManager.class) {
                if (instance == null) {
                    instance = new GdtAdLogManager();
                }
            }
        }
        return instance;
    }
    public final void logStartApp() {
        // The same four-part gate appears in each log method. Events sent before init completes
        // are discarded, not queued.
        if (gdtAvailable && gdtInitialized && LoginFlags.adLogEnabled && handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
    public final void logRegister() {
        if (gdtAvailable && gdtInitialized && LoginFlags.adLogEnabled && handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
    public final void logCompleteOrder() {
        if (gdtAvailable && gdtInitialized && LoginFlags.adLogEnabled && handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
    public final void logPurchase() {
        if (gdtAvailable && gdtInitialized && LoginFlags.adLogEnabled && handler != null) {
            handler.sendEmptyMessage(3);
        }
    }
    public final void setPurchaseValue(int value) {
        purchaseValue = value;
    }
    /**
     * Drops every queued event still waiting on the handler thread. It does nothing before init
     * has created the handler.
     */
    public final void clearPendingLogs() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    public final void initWithGameData(Application application) {
        if (gdtAvailable) {
            GameData data = GameData.get(application);
            String refer = data.getRefer();
            // The refer string must contain a dot, or index 1 throws. For example, a value like
            // "x.30.y" yields channel "30".
            String channel = ChannelReader.getRefer(application, refer).split("\\.")[1];
            if ("4".equals(channel) || "30".equals(channel) || "66".equals(channel)) {
                String appId = data.getProperty("gdtActionSetID");
                String secret = data.getProperty("gdtSecretKey");
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secret)) {
                    boolean removeLog = "1".equals(data.getProperty("adLogIsRemove"));
                    boolean purchaseFir = "1".equals(data.getProperty("adLogPurchaseIsFir"));
                    short defaultPercent = 20;
                    short removePercent;
                    if (data.getProperty("adLogRemovePec") != null) {
                        // A non-numeric value makes Short.valueOf throw NumberFormatException out
                        // of this method. For example, "35" means values 0..34 are skipped.
                        removePercent = Short.valueOf(data.getProperty("adLogRemovePec"));
                    } else {
                        removePercent = defaultPercent;
                    }
                    boolean notPay = "1".equals(data.getProperty("adLogNotPayAmount"));
                    boolean firDay = "1".equals(data.getProperty("purchaseIsFirDay"));
                    boolean firExec = "1".equals(data.getProperty("purchaseIsFirExec"));
                    init(application, appId, secret, removeLog, purchaseFir, removePercent, notPay, firDay, firExec);
                }
            }
        }
    }
}
