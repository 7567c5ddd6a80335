/*
 * Each isX names a vendor group and asks is whether any of its names equals the manufacturer or
 * the brand. Because both fields are checked, a device whose manufacturer matches one group and
 * whose brand matches another makes both checks true.
 */
package com.fenterex;

import android.os.Build;

/**
 * Tells the ROM vendor by Build.MANUFACTURER or Build.BRAND, case ignored.
 */
final class RomChecker {

    private RomChecker() {
    }

    private static boolean is(String... vendors) {
        for (String vendor : vendors) {
            // vendor is always the receiver of equalsIgnoreCase, so a null MANUFACTURER or BRAND
            // simply fails to match.
            if (vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    static boolean isHuawei() {
        return is("HUAWEI");
    }

    static boolean isHonor() {
        return is("HONOR");
    }

    static boolean isXiaomi() {
        // BLACKSHARK counts as Xiaomi; because case is ignored, a brand written "BlackShark" still
        // matches.
        return is("XIAOMI", "BLACKSHARK");
    }

    static boolean isOppo() {
        // Three names share one check, so OnePlus and Realme devices are treated as Oppo.
        return is("OPPO", "ONEPLUS", "REALME");
    }

    static boolean isVivo() {
        return is("VIVO");
    }

    static boolean isMeizu() {
        return is("MEIZU");
    }

    static boolean isSamsung() {
        return is("SAMSUNG");
    }

    static boolean isLenovo() {
        return is("LENOVO");
    }

    static boolean isSmartisan() {
        return is("SMARTISAN");
    }

    static boolean isNubia() {
        return is("NUBIA");
    }

    static boolean isSony() {
        return is("SONY");
    }

    static boolean isMotorola() {
        return is("MOTOROLA");
    }

    static boolean isAsus() {
        return is("ASUS");
    }

    static boolean isZte() {
        return is("ZTE");
    }
}
