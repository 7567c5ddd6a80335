/*
 * Static shortcuts that read and write single values in one private SharedPreferences file, named
 * by UrlStrings.PREFS_NAME. Each call fetches the file again by name. The writers use commit,
 * which writes synchronously, so a value is stored by the time the method returns.
 */
package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so an absent value can't be told apart from a stored zero.
        return sp.getInt(key, 0);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit blocks the caller until the write finishes, and its success result is not
        // returned.
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        // Like getInt, a missing key reads as 0L.
        return sp.getLong(key, 0L);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // A null value passed to putString removes the key, so a later getString returns its
        // default.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(UrlStrings.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
