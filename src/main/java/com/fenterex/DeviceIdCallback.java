/*
 * Receives the result of an asynchronous device id lookup from a DeviceIdProvider or
 * ServiceConnector.
 */
package com.fenterex;

import android.support.annotation.NonNull;

/**
 * Answer of a device id request: exactly one of the two is called.
 */
public interface DeviceIdCallback {
    void onSuccess(@NonNull String deviceId);

    void onError(@NonNull Exception e);
}
