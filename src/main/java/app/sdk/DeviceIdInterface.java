/*
 * Declares the single remote call that DeviceIdProxy carries out over a binder.
 */
package app.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device id service of Lenovo and Motorola phones (package com.zui.deviceidservice).
 */
interface DeviceIdInterface extends IInterface {
    String getDeviceId() throws RemoteException;
}
