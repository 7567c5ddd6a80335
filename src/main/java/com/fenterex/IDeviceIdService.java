/*
 * Client side of a Binder interface for reading the device id. asInterface turns the IBinder from
 * a bound service into an IDeviceIdService, returning the in-process object when there is one and
 * otherwise a Proxy. getDeviceId on the Proxy writes the interface token, sends transaction 1, and
 * then reads either an exception the service reported or the id string.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Samsung's device id service (package com.samsung.android.deviceidservice).
 */
public interface IDeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceIdService {
        static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the object itself only when the service runs in this
            // process; otherwise the binder is wrapped in a Proxy that marshals each call.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdService) {
                return (IDeviceIdService) local;
            }
            return new Proxy(binder);
        }

        static final class Proxy implements IDeviceIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Transaction 1 answers the OAID. */
            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The service checks this token against its own descriptor, so the string must
                    // match the service exactly or the call is refused.
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, data, reply, 0);
                    // The reply starts with a status; this rethrows an exception the service wrote
                    // there, and it must run before readString or the string would be read from
                    // the wrong place.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
