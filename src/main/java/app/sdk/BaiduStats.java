/*
 * Forwards registration, order and purchase events to the Baidu action SDK, but only when four
 * conditions hold: the SDK is on the classpath, init has succeeded, privacy has been agreed, and
 * this device falls in the sampled group. The single instance is reached through getInstance. init
 * must run first, because it reads the DMP id, key and removal percentage from GameData and starts
 * the SDK only for sampled devices. The sampling decision is made once per device and stored in
 * preferences, so later runs reuse it.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.baidu.mobads.action.BaiduAction$a;
import com.fenterex.LoginFlags;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.init.GameData;

import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度DMP统计
 */
public class BaiduStats {

    /**
     * Preference key that stores the sampling decision as a state value: 1 means report, 2 means
     * skip.
     */
    private static final String logRegStartKey = BaiduStats.class.getName() + "_is_log_reg_Start";
    private boolean initialized;
    /**
     * Percentage of devices to drop from reporting, read from dmp_remove_perc; 0 turns sampling
     * off and every device reports.
     */
    private short sampleRemovePercent;
    /**
     * 0 until decided, then 1 (report) or 2 (skip); once set, preferences are not read again in
     * this process.
     */
    private int sampleState = 0;
    /**
     * Set by setPurchaseMoney and sent by the next logPurchase.
     */
    private int purchaseMoney;
    private boolean sdkAvailable;

    private static int readSampleFlag(Context context) {
        return PrefsHelper.getInt(context, logRegStartKey);
    }

    private BaiduStats() {
        // The class lookup detects whether the Baidu SDK is bundled, so every later SDK call can
        // be skipped when it is absent.
        try {
            Class.forName("com.baidu.mobads.action.BaiduAction");
            this.sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            this.sdkAvailable = false;
        }

    }

    private boolean isSampled() {
        if (this.sampleRemovePercent > 0) {
            if (this.sampleState == 0) {
                long flag = readSampleFlag(LSApplication.getInstance());
                // No stored decision yet, so a bucket from 0 to 99 is derived from the CRC32 of
                // the device id. For example, a checksum of 1234567 gives bucket 67.
                if (flag == 0L) {
                    try {
                        CRC32 crc32 = new CRC32();
                        crc32.update(TimeFormatter.getDeviceId(LSApplication.getInstance()).getBytes());
                        flag = crc32.getValue() % 100L;
                    } catch (Exception e) {
                        // If the device id cannot be read, a random bucket is used instead. If
                        // that also fails, flag stays 0, which is below any positive percentage,
                        // so the device is excluded.
                        try {
                            Random random = new Random();
                            flag = random.nextInt(100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        e.printStackTrace();
                    }

                    // Buckets below the percentage are excluded. With a percentage of 30, bucket
                    // 67 gives state 1 (report) and bucket 17 gives state 2 (skip); the state, not
                    // the bucket, is persisted.
                    this.sampleState = flag < this.sampleRemovePercent ? 2 : 1;
                    PrefsHelper.putInt(
                            LSApplication.getInstance(),
                            BaiduStats.logRegStartKey,
                            this.sampleState
                    );
                } else {
                    // The stored value is the state itself, so 1 means sampled and any other
                    // non-zero value means excluded.
                    this.sampleState = flag == 1L ? 1 : 2;
                }
            }

            return this.sampleState == 1;
        } else {
            return true;
        }
    }

    public static BaiduStats getInstance() {
        return BaiduStats.InstanceHolder.INSTANCE;
    }

    private boolean canLog() {
        // Every reporting method goes through this gate, so before init, or on excluded devices,
        // they all do nothing.
        return this.sdkAvailable && this.initialized && LoginFlags.privacyAgreed && this.isSampled();
    }

    public final void enableLog() {
        if (this.sdkAvailable) {
            BaiduAction.setPrintLog(true);
        }
    }

    public final void init(Application app) {
        if (this.sdkAvailable) {
            GameData data = GameData.get(app);
            String dmpId = data.getProperty("bd_dmp_id");
            String dmpKey = data.getProperty("bd_dmp_key");
            if (dmpId != null && dmpKey != null) {
                // Parsed before isSampled so that the first sampling decision uses the configured
                // percentage.
                this.sampleRemovePercent =
                        Short.parseShort(data.getProperty("dmp_remove_perc", "0"));

                // Excluded devices never start the SDK, so initialized stays false and canLog
                // rejects all later calls.
                if (this.isSampled()) {
                    // SDK log printing follows the GameData debug setting.
                    BaiduAction.setPrintLog(data.getDebug() == 1);
                    BaiduAction.init(
                            app,
                            Long.parseLong(dmpId.trim()),
                            dmpKey.trim(),
                            new BaiduAction$a() {
                            }
                    );
                    this.initialized = true;
                    BaiduAction.setActivateInterval(app, 7);
                }
            }
        }

    }

    public final void setOaid(String oaid) {
        if (this.canLog()) {
            BaiduAction.setOaid(oaid);
        }
    }

    /**
     * Stored without any gate; only logPurchase reads it.
     */
    public final void setPurchaseMoney(int money) {
        this.purchaseMoney = money;
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.canLog()) {
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void logPurchase() {
        if (this.canLog()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("purchase_money", this.purchaseMoney);
                BaiduAction.logAction("PURCHASE", jsonObject);
                // Both reports sit inside the same try, so a JSONException from put skips both of
                // them.
                ActionLogImp.logMoney(this.purchaseMoney);
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

    }

    public final void logRegister() {
        if (this.canLog()) {
            BaiduAction.logAction("REGISTER");
        }

    }

    public final void logCompleteOrder() {
        if (this.canLog()) {
            BaiduAction.logAction("COMPLETE_ORDER");
        }

    }

    /**
     * The holder defers creating the instance until getInstance first touches it, and class
     * initialization guarantees it is created only once.
     */
    static final class InstanceHolder {
        private static final BaiduStats
                INSTANCE = new BaiduStats();
    }
}
