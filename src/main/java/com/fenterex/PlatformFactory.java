/*
 * Picks and caches one DeviceIdProvider per process for reading a device identifier. On the first
 * call, getInstance builds a vendor-specific provider from the RomChecker results. When no vendor
 * matches, or the chosen provider reports isSupported false, it falls back through a chain ending
 * in FallbackProvider. The result is kept in a static field and returned on every later call.
 */
package com.fenterex;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import app.sdk.AsusIdProvider;
import app.sdk.DeviceIdClient;
import app.sdk.FreemeIdProvider;
import app.sdk.MeizuIdProvider;
import app.sdk.NubiaOaidProvider;
import app.sdk.OppoRealmeIdProvider;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PlatformFactory {
    private static DeviceIdProvider instance;

    /**
     * Checks run top to bottom and the first match wins. Samsung gets DeviceIdFetcher, Smartisan
     * shares VivoOaidReader with Vivo, and Lenovo, Sony and Motorola share DeviceIdClient. The
     * unqualified OaidHelper resolves to this package's class, not the app.sdk one used for Huawei
     * and Honor.
     */
    private static DeviceIdProvider createProvider(Context context) {
        if (RomChecker.isHuawei() || RomChecker.isHonor()) {
            return new app.sdk.OaidHelper(context);
        }
        if (RomChecker.isXiaomi()) {
            return new OaidHelper(context);
        }
        if (RomChecker.isOppo()) {
            return new OppoRealmeIdProvider(context);
        }
        if (RomChecker.isVivo() || RomChecker.isMeizu() || RomChecker.isSamsung()) {
            return RomChecker.isVivo() ? new VivoOaidReader(context) : RomChecker.isMeizu() ? new MeizuIdProvider(context) : new DeviceIdFetcher(context);
        }
        if (RomChecker.isLenovo()) {
            return new DeviceIdClient(context);
        }
        if (RomChecker.isSmartisan()) {
            return new VivoOaidReader(context);
        }
        if (RomChecker.isNubia()) {
            return new NubiaOaidProvider(context);
        }
        if (RomChecker.isSony() || RomChecker.isMotorola()) {
            return new DeviceIdClient(context);
        }
        if (RomChecker.isAsus() || RomChecker.isZte()) {
            return RomChecker.isAsus() ? new AsusIdProvider(context) : new FreemeIdProvider(context);
        }
        return null;
    }

    public static DeviceIdProvider getInstance(@NonNull Context context) {
        // Providers are built from the application context unless an Application is passed in
        // directly.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        if (instance != null) {
            return instance;
        }
        instance = createProvider(context);
        if (instance == null || !instance.isSupported()) {
            instance = createFallback(context);
            return instance;
        }
        return instance;
    }

    /**
     * Tries the MSA service, then SecondaryProvider, then ends with FallbackProvider.
     */
    private static DeviceIdProvider createFallback(Context context) {
        DeviceIdProvider provider = new FreemeIdProvider(context);
        if (provider.isSupported()) {
            return provider;
        }
        provider = new SecondaryProvider(context);
        if (provider.isSupported()) {
            return provider;
        }
        // Returned without an isSupported check, so createFallback never returns null.
        return new FallbackProvider();
    }
}
