/*
 * Looks up an identifier provider class by reflection when constructed and, if it exists, asks it
 * for the OAID and reports the result through a DeviceIdCallback. Failures during construction are
 * swallowed and leave the provider fields null, which isSupported and requestOaid both check.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

final class OaidHelper implements DeviceIdProvider {
    private final Context context;
    private Class<?> idProviderClass;
    private Object idProvider;

    @SuppressLint("PrivateApi")
    public OaidHelper(Context context) {
        this.context = context;
        try {
            this.idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            // newInstance needs an accessible no-argument constructor; any failure leaves
            // idProvider null.
            this.idProvider = this.idProviderClass.newInstance();
        } catch (Exception e) {
            // ignore
        }
    }

    private String getOaid() throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The method is looked up on every call, and invoke wraps exceptions thrown by getOAID in
        // InvocationTargetException.
        return (String) this.idProviderClass.getMethod(
                "getOAID", Context.class).invoke(this.idProvider, this.context);
    }

    @Override
    public final boolean isSupported() {
        return this.idProvider != null;
    }

    @Override
    public final void requestOaid(@NonNull DeviceIdCallback callback) {
        if (this.idProviderClass == null || this.idProvider == null) {
            callback.onError(new MissingServiceException("Xiaomi IdProvider not exists"));
            return;
        }
        try {
            String oaid = getOaid();
            // A null or empty result goes to onError through the catch below, so onSuccess only
            // ever gets a non-empty string.
            if (oaid == null || oaid.length() == 0) {
                throw new MissingServiceException("OAID query failed");
            }
            callback.onSuccess(oaid);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
