/*
 * Resolves a device advertising identifier (OAID) once per process and keeps it in memory and,
 * through StorageUtil, in storage. getOaid answers at once from memory or from the stored copy.
 * fetchOaid picks a vendor provider by the uppercased Build.MANUFACTURER, queries it on a new
 * background thread and reports through IdCallback. Both methods share the oaid and fetching
 * fields and are synchronized on the single instance from getInstance. A non-empty result is saved
 * and leaves fetching set, while an empty result clears the flag so that a later call queries
 * again.
 */
package app.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenterex.SystemProps;
import com.fenterex.lib.utils.Logger;

import java.lang.reflect.Method;

public class DeviceIdHelper {

    /**
     * Written by the background fetch thread and read by callers on other threads, hence volatile.
     */
    private volatile String oaid;
    /**
     * True from the start of a fetch until it yields an empty result; it stays true after a
     * successful one.
     */
    private volatile boolean fetching = false;
    private static volatile DeviceIdHelper instance;

    private DeviceIdHelper() {
    }


    private static String getSystemProperty(String k) {
        String result = null;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            final Method get = spClass.getMethod(
                    "get",
                    String.class,
                    String.class
            );
            result = (String) get.invoke(
                    spClass,
                    k,
                    "unknown"
            );
        } catch (Exception e) {
        }
        return result;
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER.toUpperCase();
    }

    public static boolean isSsui() {
        // The "unknown" default marks a missing property; any other non-empty value counts as
        // present.
        final String val = SystemProps.get("ro.ssui.product", "unknown");
        return (!TextUtils.isEmpty(val) && !val.equalsIgnoreCase("unknown"));

    }

    public static boolean isFreemeOs() {
        final String val = SystemProps.get("ro.build.freeme.label", "unknown");
        // Unlike isSsui, this needs the label to equal FREEMEOS, ignoring case, rather than merely
        // exist.
        return (!TextUtils.isEmpty(val) && val.equalsIgnoreCase("FREEMEOS"));
    }


    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock stops two threads from both creating one.
     */
    public static DeviceIdHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (null == instance) {
                    instance = new DeviceIdHelper();
                }
            }
        }
        return instance;
    }


    public synchronized String getOaid(Context context) {
        // A null or empty cached value falls through, so every call re-reads storage until a
        // non-empty id is found.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        oaid = StorageUtil.readOaid(context);
        return oaid;
    }

    public synchronized void fetchOaid(final Context context, final IdCallback callback) {
        // While a fetch runs, or after one has succeeded, the caller gets the current value at
        // once, which is null or empty if the first fetch has not finished.
        if (fetching) {
            if (callback != null) callback.onResult(oaid);
            return;
        }
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Persists a non-empty id before passing it on. It runs on the background thread,
                // so the caller's callback runs there too.
                IdCallback wrapper = new IdCallback() {
                    @Override
                    public void onResult(String id) {
                        if (!TextUtils.isEmpty(id)) {
                            oaid = id;
                            StorageUtil.saveOaid(context, id);
                        } else {
                            // Nothing found: the next call asks again
                            fetching = false;
                        }
                        if (callback != null) callback.onResult(id);
                    }
                };
                try {
                    // Provider calls run on this thread; any Throwable they raise is swallowed and
                    // the callback still fires.
                    String manufacturer = getManufacturer();
                    Logger.i("getManufacturer===>"+manufacturer);
                    switch (manufacturer) {
                        case "ASUS":
                            oaid = new AsusIdProvider(context).queryOaid();
                            break;
                        case "HUAWEI":
                            oaid = new OaidHelper(context).getOaid();
                            break;
                        case "SAMSUNG":
                            oaid = new SamsungOaidProvider(context).queryOaid();
                            break;
                        case "ONEPLUS":
                        case "OPPO":
                        case "REALME":
                            oaid = new OppoRealmeIdProvider(context).queryOaid();
                            break;
                        case "VIVO":
                            oaid = new OaidReader(context).getOaid();
                            break;
                        case "XIAOMI":
                        case "BLACKSHARK":
                            oaid = new OaidProvider(context).getOaid();
                            break;
                        case "FERRMEOS":
                        case "SSUI":
                        case "ZTE":
                            oaid = new FreemeIdProvider(context).queryOaid();
                            break;
                        case "LENOVO":
                        case "MOTOLORA":
                            oaid = new DeviceIdClient(context).getDeviceId();
                            break;
                        case "MEIZU":
                            oaid = new MeizuIdProvider(context).queryOaid();
                            break;
                        case "NUBIA":
                            oaid = new NubiaOaidProvider(context).queryOaid();
                            break;
                        // If neither property check matches, oaid keeps its earlier value, which
                        // may be null.
                        default:
                            if (isSsui() || isFreemeOs()) {
                                oaid = new FreemeIdProvider(context).queryOaid();
                            }
                    }
                } catch (Throwable ignored) {
                }
                // Reports the field rather than a local, so a failed or skipped lookup passes on a
                // value cached earlier, if there is one.
                wrapper.onResult(oaid);
            }
        }).start();

    }


    public interface IdCallback {
        void onResult(String oaid);
    }
}
