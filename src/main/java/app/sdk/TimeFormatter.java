/*
 * Provides static helpers that read device, network and app facts and return them as strings. The
 * facts come from Android system services, Build fields and PackageManager. The device id falls
 * back from IMEI to ANDROID_ID, and getUuid derives a name-based UUID from whichever one is used.
 * Phone-state reads go through one permission-checked helper. Package reads share packageInfo,
 * which turns a missing package into null. The class also holds small text utilities: locale-aware
 * time formatting, random strings and a clipboard copy.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.fenterex.NetworkUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Texts about the device and the app for requests and pages: the login time, the random
 * fast-register name, device and app fields. A field that can't be read gives "".
 */
public final class TimeFormatter {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One instance is shared by every randomString call.
     */
    private static final Random random = new Random();

    /** Date and time in the user's locale and 12/24-hour setting. */
    public static String format(Context context, long time) {
        Date date = new Date(time);
        // The date part and the time part are joined by one space, each in the locale's short
        // format.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /** Lower-case letters and digits. */
    public static String randomString(int length) {
        // Length 0 gives an empty string. A negative length makes the StringBuilder constructor
        // throw NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 36 symbols, so length 8 has 36^8 possible
            // results.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The IMEI where READ_PHONE_STATE is granted and the system still hands it out, else the ANDROID_ID. */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getUuid(Context context) {
        // The same device id always gives the same version-3 (MD5-based) UUID. getBytes uses the
        // platform default charset.
        return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString();
    }

    public static String getImei(Context context) {
        return readPhoneState(context, 0);
    }

    public static String getImsi(Context context) {
        return readPhoneState(context, 1);
    }

    public static String getPhoneNumber(Context context) {
        return readPhoneState(context, 2);
    }

    // what: 0 IMEI, 1 IMSI, 2 line number. Android 10+ throws for the first two.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readPhoneState(Context context, int what) {
        // Without the permission no telephony call is made.
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Android 8 and later use getImei; older versions use getDeviceId.
            String value = what == 0 ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId())
                    : what == 1 ? tm.getSubscriberId() : tm.getLine1Number();
            // A null from the system becomes "", so callers never get null from here.
            return value == null ? "" : value;
        } catch (Exception e) {
            // This catches a SecurityException, or a NullPointerException when no TelephonyManager
            // is available.
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a missing TelephonyManager is mapped to "". Otherwise the operator name is returned
        // as the system gives it.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getSerial() {
        return Build.SERIAL;
    }

    /** The name the user gave the device, else the Build device name. */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return name == null ? Build.DEVICE : name;
    }

    /** Width*height in px. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 by 2340 pixels gives "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getScreenDensity(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** NetworkUtil's code as text. */
    public static String getNetworkType(Context context) {
        return String.valueOf(NetworkUtil.getNetworkType(context));
    }

    /** The Wi-Fi MAC (Android 6+ hands out a fixed or no value). */
    public static String getMac(Context context) {
        try {
            // A missing wlan0 interface or address gives null. The resulting NullPointerException
            // is caught below and gives "".
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Formatter adds 256 to a negative byte, so -86 prints as "aa". The bytes join as
                // "aa:bb:cc:dd:ee:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The first IPv4 address that is not loopback. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // An IPv4 address has 4 bytes and an IPv6 address has 16, so IPv6 is skipped.
                    // Interfaces are tried in the order the system lists them.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // If WebView can't supply a user agent, the JVM's http.agent property is used, or ""
            // when it is unset.
            return System.getProperty("http.agent", "");
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The versionName. */
    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, 0);
        // A missing package gives ""; otherwise the integer code becomes text, for example "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** The digest (e.g. "MD5") of the app's first signing certificate, lower-case hex. */
    public static String getSignature(Context context, String algorithm) {
        try {
            PackageInfo info = packageInfo(context, PackageManager.GET_SIGNATURES);
            // Only the first signer is hashed. An unknown algorithm or missing signatures fall
            // into the catch and give "".
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, so SHA1 gives 40 characters and MD5
                // gives 32.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A <meta-data> value of the application element, as text. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any value type is turned to text with String.valueOf, so an integer 5 gives "5".
            return metaData == null || metaData.get(key) == null ? "" : String.valueOf(metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }

    public static void copyText(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            // Only NameNotFoundException is caught. Callers treat the null result as missing info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
