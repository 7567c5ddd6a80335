/*
 * A client-side proxy for a remote identifier service. It wraps the binder it is given and reads
 * the identifier with a single raw transaction.
 */
package app.sdk;

import android.os.IBinder;
import android.os.Parcel;

public final class MsaIdClient implements IdentifierProvider {
    private IBinder remoteBinder;

    public MsaIdClient(IBinder remoteBinder) {
        this.remoteBinder = remoteBinder;
    }

    @Override
    public final IBinder asBinder() {
        return remoteBinder;
    }

    @Override
    public final String getIdentifier() {
        Parcel data = null;
        Parcel reply = null;
        try {
            data = Parcel.obtain();
            reply = Parcel.obtain();
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            // Sends transaction code 3 with the interface token. A remote exception or any other
            // failure yields null, and both parcels are recycled in finally.
            remoteBinder.transact(3, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (Throwable th) {
            return null;
        } finally {
            if (reply != null) {
                reply.recycle();
            }
            if (data != null) {
                data.recycle();
            }
        }
    }
}
