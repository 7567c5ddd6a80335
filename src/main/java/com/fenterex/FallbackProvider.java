/*
 * Always answers with an error and reports no support, so a caller that tries it still gets a
 * definite answer instead of silence.
 */
package com.fenterex;

import android.support.annotation.NonNull;

/**
 * The last resort when no provider fits the device: it has no id to give.
 */
final class FallbackProvider implements DeviceIdProvider {

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        callback.onError(new MissingServiceException("No device id service on this device"));
    }
}
