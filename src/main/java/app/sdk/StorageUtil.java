/*
 * Wraps PrefsHelper for a single preferences key holding the OAID. The class has only static
 * methods and can't be instantiated.
 */
package app.sdk;

import android.content.Context;

import com.fenterex.StringKeys;

/**
 * The device's OAID as last fetched, kept in the SDK's preferences.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * Returns "" when nothing is stored.
     */
    public static String readOaid(Context context) {
        return PrefsHelper.getString(context, StringKeys.devOaidKeyStr, "");
    }

    public static void saveOaid(Context context, String oaid) {
        // A later save replaces the earlier value.
        PrefsHelper.putString(context, StringKeys.devOaidKeyStr, oaid);
    }
}
