/*
 * Reads Android system properties by reflection, because SystemProperties is hidden from apps; any
 * failure falls back to the caller's default.
 */
package com.fenterex;

import java.lang.reflect.Method;

public final class SystemProps {

    private SystemProps() {
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; def when it is unset
     * or can't be read.
     */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // get is a static method, so invoke is given null as its target.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
