package app.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.fenterex.DeviceIdCallback;
import com.fenterex.DeviceIdProvider;
import com.fenterex.ServiceConnector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a device-id service. The proxy is stored when the connection callback arrives, which
 * getDeviceId waits for.
 */
public final class DeviceIdClient implements DeviceIdProvider {
    private Context context;
    DeviceIdInterface service;
    final CountDownLatch connected = new CountDownLatch(1);
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DeviceIdClient.this.service = new DeviceIdProxy(iBinder);
            connected.countDown();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
        }
    };


    public DeviceIdClient(Context context) {
        this.context = context;
    }

    /**
     * Waits up to 2 s for the connection, which arrives on the main thread, so it must not run
     * there. Returns null when binding fails or no service connects. Exceptions are swallowed,
     * and unbindService is called in every case.
     */
    public final String getDeviceId() {
        String deviceId = null;
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        try {
            if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)
                    && connected.await(2, TimeUnit.SECONDS) && this.service != null) {
                deviceId = this.service.getDeviceId();
            }
        } catch (Exception e) {
        } finally {
            this.context.unbindService(this.connection);
        }
        return deviceId;
    }

    @Override
    public boolean isSupported() {
        return ServiceConnector.isInstalled(context, "com.zui.deviceidservice");
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        ServiceConnector.connect(context, intent, callback, new ServiceConnector.BinderReader() {
            @Override
            public String read(IBinder binder) throws RemoteException {
                return new DeviceIdProxy(binder).getDeviceId();
            }
        });
    }
}
