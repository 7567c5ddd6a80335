/*
 * Calls getDeviceId on a remote service by hand-building the binder transaction: an interface
 * token, transaction code 1, and a reply read as one string. Remote errors come back as a
 * RemoteException.
 */
package app.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DeviceIdProxy implements DeviceIdInterface {
    private final IBinder remote;

    DeviceIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Transaction 1 answers the OAID.
     */
    @Override
    public String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the descriptor the service checks, or the call is refused.
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool on every path, including a thrown RemoteException.
            reply.recycle();
            data.recycle();
        }
    }
}
