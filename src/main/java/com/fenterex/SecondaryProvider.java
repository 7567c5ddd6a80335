/*
 * Answers from the OAID kept by StorageUtil. isSupported and requestOaid each read storage on
 * their own, so the value can change between the two calls.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.sdk.StorageUtil;

/**
 * The id an earlier fetch stored, for a device whose id service can't be reached now.
 */
final class SecondaryProvider implements DeviceIdProvider {
    private final Context context;

    SecondaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return !TextUtils.isEmpty(StorageUtil.readOaid(context));
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        String oaid = StorageUtil.readOaid(context);
        // An empty stored string counts as missing, the same as null.
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new MissingServiceException("No stored OAID"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
