/*
 * Implements DeviceIdProvider against an installed system service package. isSupported only checks
 * that the package is installed. requestOaid binds to the package's DeviceIdService through
 * ServiceConnector and passes a reader that turns the bound IBinder into the id string. The
 * callback goes straight to ServiceConnector, which decides how results and failures reach it.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

/**
 * Reads the device id from Samsung's device id service.
 */
final class DeviceIdFetcher implements DeviceIdProvider {

    private final Context context;

    public DeviceIdFetcher(Context context) {
        this.context = context;
    }

    /**
     * getPackageInfo throws when the package is absent, and every exception is swallowed, so a
     * missing package or failed lookup returns false.
     */
    @Override
    public boolean isSupported() {
        boolean supported = false;
        try {
            final PackageManager pm = context.getPackageManager();
            supported = pm.getPackageInfo("com.samsung.android.deviceidservice", 0) != null;
        } catch (Exception ignored) {

        }
        return supported;
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {

        String packageName = "com.samsung.android.deviceidservice";
        String className = packageName + ".DeviceIdService";

        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // asInterface converts the binder; a null interface is reported as a
        // MissingServiceException rather than returned as a null id.
        ServiceConnector.connect(context, intent, callback, new ServiceConnector.BinderReader() {
            @Override
            public String read(IBinder binder) throws RemoteException {
                IDeviceIdService service = IDeviceIdService.Stub.asInterface(binder);
                if (service == null) {
                    throw new MissingServiceException("IDeviceIdService is null");
                }
                return service.getDeviceId();
            }
        });
    }
}
