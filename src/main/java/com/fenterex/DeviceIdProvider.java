package com.fenterex;

import android.support.annotation.NonNull;

/**
 * One source of the device id (OAID), chosen by PlatformFactory.
 */
public interface DeviceIdProvider {
    /**
     * Whether this device has the service the provider reads.
     */
    boolean isSupported();

    /**
     * Reports once: onSuccess with a non-empty id, else onError.
     */
    void requestOaid(@NonNull DeviceIdCallback callback);
}
