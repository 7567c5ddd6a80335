/*
 * Client-side Binder proxy that asks a remote OAID service for the device's advertising
 * identifier.
 */
package app.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenDeviceIdentifier extends IInterface {
    final class Proxy implements IOpenDeviceIdentifier {
        private IBinder remote;

        public Proxy(IBinder binder) {
            this.remote = binder;
        }

        /**
         * Writes the interface token and calls transaction code 1 synchronously. readException
         * rethrows any remote exception, then the reply string is read; any failure returns null,
         * and both parcels are recycled on every path.
         */
        public final String getOaid() {
            Parcel input = Parcel.obtain();
            Parcel output = Parcel.obtain();

            String oaid;
            try {
                input.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.remote.transact(1, input, output, 0);
                output.readException();
                oaid = output.readString();
            } catch (Throwable e) {
                output.recycle();
                input.recycle();
                return null;
            }

            output.recycle();
            input.recycle();
            return oaid;
        }

        @Override
        public final IBinder asBinder() {
            return this.remote;
        }
    }
}
