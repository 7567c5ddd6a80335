/*
 * Binder client for a remote interface. Proxy wraps an IBinder and makes one synchronous call,
 * transaction 3, writing the interface token and reading back a single string. Any failure,
 * including a remote exception rethrown by readException, is swallowed and yields null. Both
 * parcels are recycled on every path through the finally block.
 */
package app.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface DidAidlInterface extends IInterface {
    final class Proxy implements DidAidlInterface {
        private IBinder remote;

        public Proxy(IBinder iBinder) {
            remote = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public String getSupplementaryDid() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String res = null;
            try {
                data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                // Flags 0 makes this a blocking two-way call, so the reply is filled in before it
                // returns.
                remote.transact(3, data, reply, 0);
                reply.readException();
                res = reply.readString();
            } catch (Throwable e) {
            } finally {
                reply.recycle();
                data.recycle();
            }
            return res;
        }
    }
}
