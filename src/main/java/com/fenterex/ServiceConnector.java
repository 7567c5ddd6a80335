/*
 * connect binds the given intent; when the service connects, it runs the caller's BinderReader on
 * the binder, unbinds at once, and reports once through DeviceIdCallback. query wraps connect for
 * a background thread: it blocks on a CountDownLatch until either callback fires, then returns the
 * id or null.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Binds a vendor's id service, reads the id from its binder and unbinds again. The connection
 * answers on the main thread.
 */
public final class ServiceConnector {

    private ServiceConnector() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the package exists matters.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports once: onSuccess with a non-empty id; onError when the service can't be bound, the
     * reader throws or the id is empty.
     */
    public static void connect(final Context context, Intent intent, final DeviceIdCallback callback,
                               final BinderReader reader) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                String id = null;
                // This default error covers a reader that returns null or empty without throwing.
                Exception error = new MissingServiceException("OAID query failed");
                try {
                    id = reader.read(binder);
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Unbinds in finally, so the service is released whether the reader returned
                    // or threw; the id has already been read by then.
                    context.unbindService(this);
                }
                // Reporting happens after the unbind, on the main thread where onServiceConnected
                // runs.
                if (TextUtils.isEmpty(id)) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(id);
                }
            }

            // Nothing to do here: the answer is given in onServiceConnected, which also unbinds.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // bindService returns false when no service matches or binding is not allowed; Android
        // still expects unbindService after a failed bind, and then the error is reported.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            // The intent's text goes into the message to show which service could not be bound.
            callback.onError(new MissingServiceException("Can't bind " + intent));
        }
    }

    /**
     * Waits for connect's answer, so it must not run on the main thread. Returns null on error.
     */
    public static String query(Context context, Intent intent, BinderReader reader) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back the id, since a captured local
        // must be effectively final.
        final String[] id = new String[1];
        final CountDownLatch answered = new CountDownLatch(1);
        connect(context, intent, new DeviceIdCallback() {
            @Override
            public void onSuccess(@NonNull String deviceId) {
                id[0] = deviceId;
                answered.countDown();
            }

            @Override
            public void onError(@NonNull Exception e) {
                // The error itself is dropped; the latch still counts down, so query returns null
                // instead of waiting forever.
                answered.countDown();
            }
        }, reader);
        // Waits with no timeout; on the main thread this would never return, because the
        // connection's callback needs that same thread.
        answered.await();
        return id[0];
    }

    public interface BinderReader {
        /**
         * May return null or empty; connect treats both as an error.
         */
        String read(IBinder binder) throws RemoteException;
    }
}
