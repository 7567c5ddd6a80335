/*
 * Implements DeviceIdProvider for one vendor service by handing the shared ServiceConnector three
 * things: the package to check, an explicit intent naming the service's action and class, and a
 * reader. The reader turns the bound IBinder into the id string through DidAidlInterface.Proxy.
 * queryOaid blocks the caller for the answer, while requestOaid passes the same intent and reader
 * to connect with a callback, so the two differ only in how the result is delivered.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.fenterex.DeviceIdCallback;
import com.fenterex.DeviceIdProvider;
import com.fenterex.ServiceConnector;

/**
 * Reads the OAID from ASUS's supplementary device id service.
 */
public final class AsusIdProvider implements DeviceIdProvider {
    private static final String PACKAGE = "com.asus.msa.SupplementaryDID";
    private final Context context;
    private final ServiceConnector.BinderReader reader = new ServiceConnector.BinderReader() {
        @Override
        public String read(IBinder binder) {
            return new DidAidlInterface.Proxy(binder).getSupplementaryDid();
        }
    };

    public AsusIdProvider(Context context) {
        this.context = context;
    }

    private Intent serviceIntent() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        // The explicit class name means the intent can bind only that package's service.
        intent.setClassName(PACKAGE, PACKAGE + ".SupplementaryDIDService");
        return intent;
    }

    /**
     * Blocks until the service answers; null when it gives no id.
     */
    public String queryOaid() throws InterruptedException {
        return ServiceConnector.query(context, serviceIntent(), reader);
    }

    @Override
    public boolean isSupported() {
        // true only means the package is installed, not that an id will come back.
        return ServiceConnector.isInstalled(context, PACKAGE);
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        ServiceConnector.connect(context, serviceIntent(), callback, reader);
    }
}
