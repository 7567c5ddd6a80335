/*
 * Reports app lifecycle, registration and purchase events to AppLog after init has read the game
 * configuration and set AppLog up. init places the device in a sampling bucket, reads the purchase
 * restriction switches and creates a flag file. onPurchase then checks those switches, a stored
 * first-start date and flag files on disk to decide whether the purchase is reported. Decisions
 * are kept in PrefsHelper keys and in files under DevInfoStore.getInfoDir(), so they survive
 * restarts. setPayAmount must be called before onPurchase, because onPurchase reads the stored
 * amount.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.fenterex.LoginFlags;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Singleton that forwards lifecycle, register and purchase events to AppLog. Nothing is reported
 * unless the GameReportHelper class is present, init() has finished and LoginFlags.privacyAgreed is set.
 */
public class AdLogManager {//头条SDK

    /**
     * Volatile together with the double check in getInstance makes other threads see a fully
     * constructed instance.
     */
    private static volatile AdLogManager sInstance;

    /**
     * Set once by a reflection probe, so the class still loads and runs when the report library is
     * absent; every call into that library sits behind this field or isEnabled.
     */
    private boolean hasGameReport;
    /**
     * Set only by init after AppLog.init returns, and never reset.
     */
    private boolean initialized = false;

    private boolean removeAdLog = false;
    /**
     * Threshold on a 0..99 device bucket; devices whose bucket is below it are excluded from
     * logging when removeAdLog is on.
     */
    private short removePercent = 20;
    /**
     * Starts at 0 and is reused by every onPurchase until setPayAmount replaces it.
     */
    private int payAmount;
    /**
     * When set, a purchase is reported only if both the first-day check and the first-execution
     * check pass; it overrides the two switches below.
     */
    private boolean purchaseFirAdLog = false;
    private boolean purchaseFirExec = false;
    private boolean purchaseFirDay = false;
    /**
     * Built lazily by getFlagFilePath and then fixed for the life of the process.
     */
    private String cachePath;

    private AdLogManager() {
        try {
            Class.forName("com.bytedance.applog.GameReportHelper");
            hasGameReport = true;
        } catch (ClassNotFoundException e) {
            hasGameReport = false;
        }
    }

    /**
     * A one-way switch: nothing here ever clears these preferences.
     */
    private static void setFirstFlag(Context context, String suffix) {
        PrefsHelper.putBoolean(context, "jrtt_dmp_is_first" + suffix, true);
    }

    private boolean isEnabled() {
        return hasGameReport && initialized && LoginFlags.privacyAgreed;
    }

    /**
     * Compares calendar year and day of year in the default time zone, so "same day" means the
     * same local date; 23:59 and 00:01 on the next day count as different days.
     */
    private static boolean isSameDay(long date) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(new Date(date));
        final boolean sameYear = target.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        int dayDiff = target.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        return sameYear && (dayDiff == 0);
    }

    public static AdLogManager getInstance() {
        if (sInstance == null) {
            synchronized (AdLogManager.class) {
                if (sInstance == null) {
                    sInstance = new AdLogManager();
                }
            }
        }
        return sInstance;
    }

    private static boolean getFirstFlag(Context context, String suffix) {
        return PrefsHelper.getBoolean(context, "jrtt_dmp_is_first" + suffix, false);
    }

    private static long getFirstStartDate(Context context) {
        return PrefsHelper.getLong(context, "jrtt_fir_start_app_date");
    }

    private static int getAllLogFlag(Context context) {
        return PrefsHelper.getInt(context, "jrtt_is_all_log");
    }

    /**
     * Returns true at most once: only when the "_3" preference is unset and the file is absent.
     * The preference is written before the file is created, so if createNewFile throws, later
     * calls still return false. If the preference is unset but the file already exists, the result
     * is false. Once the preference is set, a missing file is recreated, but the result stays
     * false.
     */
    private static boolean ensureAdFlagFile(Context context) throws IOException {
        File flagFile = new File(DevInfoStore.getInfoDir() + "ad" + File.separator + ".jrttfp" + context.getPackageName().replace(".", "") + "3");
        if (!getFirstFlag(context, "_3")) {
            boolean isFile = flagFile.isFile();
            setFirstFlag(context, "_3");
            if (!isFile) {
                if (!flagFile.getParentFile().isDirectory()) {
                    flagFile.getParentFile().mkdirs();
                }

                flagFile.createNewFile();
                return true;
            }
        } else if (!flagFile.isFile()) {
            if (!flagFile.getParentFile().isDirectory()) {
                flagFile.getParentFile().mkdirs();
            }
            flagFile.createNewFile();
        }
        return false;
    }

    /**
     * True only while the stored first-start date is absent or falls on today, and the flag file
     * is either created now or was last modified today. init creates this file on its first run,
     * so its modification time marks the first day.
     */
    private boolean checkFirstStartDay(Context context) throws IOException {
        long firstDate = getFirstStartDate(context);
        if (firstDate == 0L || isSameDay(firstDate)) {
            File flagFile;
            if (!(flagFile = new File(this.getFlagFilePath(context))).isFile()) {
                if (!flagFile.getParentFile().isDirectory()) {
                    flagFile.getParentFile().mkdirs();
                }

                flagFile.createNewFile();
                return true;
            }

            if (isSameDay(flagFile.lastModified())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when no switch is on or when a check throws. In the combined branch the &&
     * short-circuits: a failed day check skips ensureAdFlagFile, so the one-time flag is not used
     * up. In the separate-switch branch both checks run, so a purchase that the day check rejects
     * can still consume that flag.
     */
    private boolean checkPurchaseAllowed(Context context) {
        if (purchaseFirAdLog || purchaseFirDay || purchaseFirExec) {
            try {
                if (purchaseFirAdLog) {
                    return checkFirstStartDay(context) && ensureAdFlagFile(context);
                }
                boolean checkFirst = true;
                if (purchaseFirDay) {
                    checkFirst = checkFirstStartDay(context);
                }
                boolean execFirst = true;
                if (purchaseFirExec) {
                    execFirst = ensureAdFlagFile(context);
                }
                return checkFirst && execFirst;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Dots are stripped from the package name, e.g. com.example.game becomes comexamplegame.
     */
    private String getFlagFilePath(Context context) {
        if (TextUtils.isEmpty(cachePath)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(DevInfoStore.getInfoDir());
            stringBuilder.append("ad");
            stringBuilder.append(File.separator);
            stringBuilder.append(".fsjrtt" + context.getPackageName().replace(".", ""));
            cachePath = stringBuilder.toString();
        }
        return cachePath;
    }

    /**
     * Computes the decision once, then stores it as 1 (log) or 2 (skip); a stored 0 means
     * undecided. Example: with removePercent 20, a bucket of 37 passes 37 >= 20 and stores 1,
     * while a bucket of 12 stores 2.
     */
    @SuppressLint("MissingPermission")
    private boolean shouldLogAll(Context context) {
        if (!removeAdLog)
            return true;
        long flag = getAllLogFlag(context);
        if (flag == 0) {
            // Bucket the device by checksum, falling back to a random bucket
            try {
                CRC32 checksumer = new CRC32();
                checksumer.update(GameCore.getSDKDev(context).getBytes());
                // CRC32 values are non-negative, so the remainder is 0..99, and the same device id
                // yields the same bucket on every run.
                flag = checksumer.getValue() % 100;
            } catch (Exception e) {
                try {
                    flag = new Random().nextInt(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            final boolean logAll = flag >= removePercent;
            PrefsHelper.putInt(context, "jrtt_is_all_log", logAll ? 1 : 2);
            return logAll;
        } else {
            // Any stored value other than 1 counts as skip.
            return flag == 1;
        }
    }

    /**
     * Only the first call writes; later calls keep the original timestamp.
     */
    private static void recordFirstStartDate(Context context) {
        if (getFirstStartDate(context) == 0) {
            PrefsHelper.putLong(context, "jrtt_fir_start_app_date", System.currentTimeMillis());
        }
    }

    public final void setPayAmount(int amount) {
        payAmount = amount;
    }

    public final void onResume(Context context) {
        if (isEnabled()) {
            AppLog.onResume(context);
        }
    }

    /**
     * Exceptions from the report library are logged and swallowed, so callers never see them.
     */
    public final void onRegisterEvent(String method) {
        if (isEnabled()) {
            try {
                GameReportHelper.onEventRegister(method, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void onPurchase(String payChannel, String currency) {
        if (isEnabled()) {
            try {
                if (checkPurchaseAllowed(CoreData.getInstance().getContext())) {
                    GameReportHelper.onEventPurchase(null,
                            null,
                            null, 1, payChannel, currency,
                            true,
                            payAmount);
                    // The ids are read from AppLog at this moment. The action log call below
                    // multiplies payAmount by 100 in int arithmetic, so amounts above 21474836
                    // wrap.
                    Map<String, String> ids = new HashMap<>();
                    ids.put("ssid", AppLog.getSsid());
                    ids.put("did", AppLog.getDid());
                    ids.put("iid", AppLog.getIid());
                    // The action log receives the amount scaled by 100, e.g. amount 7 is sent as
                    // 700.
                    ActionLogImp.logMoneyWithExtras(payAmount * 100, ids);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 准备就绪
     */
    public final void init(Context context) {
        // The removal settings are read first: shouldLogAll samples the device by them.
        GameData gameData = GameData.get(context);
        removeAdLog =
                "1".equals(gameData.getProperty("adLogIsRemove"));
        // An absent property keeps the default of 20. A non-numeric or out-of-range value makes
        // Short.valueOf throw, and that exception propagates out of init.
        removePercent = gameData.getProperty("adLogRemovePec") != null ? Short.valueOf(gameData.getProperty("adLogRemovePec")) : 20;
        // Order matters: shouldLogAll runs only after the library and consent checks pass, so no
        // bucket is stored before consent, and the refer check runs only for sampled-in devices.
        // The refer string needs at least one dot, or index 1 throws out of init.
        if (hasGameReport && LoginFlags.privacyAgreed && shouldLogAll(context) && "25".equals(GameCore.getRefer(context).split("\\.")[1])) {
            String id = gameData.getProperty("jrtt_ID");
            // Without an id nothing is initialized, so isEnabled stays false and every event
            // method does nothing.
            if (!TextUtils.isEmpty(id)) {
                purchaseFirAdLog =
                        "1".equals(gameData.getProperty("adLogPurchaseIsFir"));
                purchaseFirExec =
                        "1".equals(gameData.getProperty("purchaseIsFirExec"));
                purchaseFirDay =
                        "1".equals(gameData.getProperty("purchaseIsFirDay"));
                AppLog.init(context, new InitConfig(id, gameData.getProperty("jrtt_Channel", "jrtt"))
                        .setUriConfig(0)
                        .setLogger(new ILogger() {
                            @Override
                            public void log(final String msg) {
                                GameLog.d("JRTT", msg);
                            }
                        }).setEnablePlay(true).setAutoStart(true));
                // If AppLog.init throws, this line is never reached and the manager stays
                // disabled.
                initialized = true;
                recordFirstStartDate(context);
                try {
                    // Creating the file here stamps the first-day modification time that
                    // checkFirstStartDay later compares with today; an existing file is left
                    // untouched.
                    if (purchaseFirAdLog || purchaseFirDay || purchaseFirExec) {
                        File flagFile;
                        if (!(flagFile = new File(this.getFlagFilePath(context))).isFile()) {
                            if (!flagFile.getParentFile().isDirectory()) {
                                flagFile.getParentFile().mkdirs();
                            }

                            flagFile.createNewFile();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public final void onPause(Context context) {
        if (isEnabled()) {
            AppLog.onPause(context);
        }
    }
}
