/*
 * Decides whether the app runs on an emulator from Build constants alone; the context argument
 * takes no part in the result.
 */
package app.sdk;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the Build fields emulators set.
 */
public final class DeviceInfoChecker {

    public static boolean isEmulator(Context context) {
        // Any single match returns true, except the last test, which needs both the brand and the
        // device to start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
