/*
 * Caches a device identifier in a lazily created singleton, filled synchronously from StorageUtil
 * or asynchronously from the platform object that PlatformFactory returns. fetchDeviceId wraps the
 * caller's callback so the result is stored and cached before the caller is told. The fetched flag
 * marks a finished asynchronous attempt, after which getDeviceId stops rereading storage.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.sdk.StorageUtil;

/**
 * <获取Did的类。封装了平台相关接口与Did数据来源>
 */
public final class IdProvider implements DeviceIdCallback {
    private String deviceId;
    private boolean fetched;

    private IdProvider() {
    }

    /**
     * <获取设备标识符>
     *
     * @param context 上下文实例
     * @return 设备标识符。可能为null或""
     */
    @NonNull
    public static String getDeviceId(Context context) {
        // Storage is read only while nothing is cached and no fetch has finished, so after a
        // failed fetch an empty value stays empty.
        if (TextUtils.isEmpty(Holder.INSTANCE.deviceId) && !Holder.INSTANCE.fetched) {
            Holder.INSTANCE.deviceId = StorageUtil.readOaid(context);
        }

        return Holder.INSTANCE.deviceId;
    }

    /**
     * <异步获取设备标识符>
     *
     * @param context 上下文实例
     * @param callback 获取 回调
     */
    public static void fetchDeviceId(@NonNull Context context, @Nullable final DeviceIdCallback callback) {
        DeviceIdCallback callbackWrapper = new DeviceIdCallback() {
            @Override
            public void onSuccess(@NonNull String deviceId) {
                // The cache is updated before the caller's callback, so getDeviceId already
                // returns the new id inside it. The store keeps it for DeviceIdHelper.getOaid.
                StorageUtil.saveOaid(context, deviceId);
                Holder.INSTANCE.onSuccess(deviceId);
                if (callback != null) {
                    callback.onSuccess(deviceId);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                // An error still sets fetched, so later getDeviceId calls return the cached value
                // without reading storage.
                Holder.INSTANCE.onError(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };

        PlatformFactory.getInstance(context).requestOaid(callbackWrapper);
    }

    @Override
    public void onSuccess(@NonNull String deviceId) {
        this.deviceId = deviceId;
        this.fetched = true;
    }

    @Override
    public void onError(@NonNull Exception e) {
        this.fetched = true;
    }

    /**
     * 持有IdProvider的单例
     */
    static final class Holder {
        /**
         * The JVM creates this instance when Holder is first initialized, which happens on first
         * use.
         */
        static final IdProvider INSTANCE = new IdProvider();
    }
}
