/*
 * Gets a device id by binding to a system service and waiting for its binder. The connection
 * callback puts the binder into a one-slot queue. queryOaid waits on that queue, then calls
 * getDeviceId through the IDeviceIdService stub, and unbinds on the way out.
 */
package app.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenterex.IDeviceIdService;

import java.util.concurrent.LinkedBlockingQueue;

final class SamsungOaidProvider {
    /**
     * The single slot hands exactly one binder from the connection callback to the waiting query.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // A failed put is swallowed, so the query keeps waiting.
                binderQueue.put(binder);
            } catch (Exception e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    };
    private Context context;

    public SamsungOaidProvider(Context context) {
        this.context = context;
    }

    public final String queryOaid() {
        String pkgName = "com.samsung.android.deviceidservice";
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
        }

        Intent intent = new Intent();
        intent.setClassName(pkgName, "com.samsung.android.deviceidservice.DeviceIdService");
        try {
            // A refused bind returns null right away, without waiting on the queue.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Waits with no timeout until onServiceConnected runs. That callback is delivered on
            // the main thread, so this method must not be called from it.
            IBinder serviceBinder = binderQueue.take();
            return IDeviceIdService.Stub.asInterface(serviceBinder).getDeviceId();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit path, so the connection is released after each query.
            context.unbindService(connection);
        }
    }
}
