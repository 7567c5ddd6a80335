/*
 * Gets the OAID by binding to a system open id service through ServiceConnector. queryOaid blocks
 * until the service answers. requestOaid connects and reports through the callback. Both use the
 * same explicit intent and the same reader, so they send identical arguments: this app's package
 * name, its SHA1 signature digest and the "OUID" type.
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
 * Reads the OAID ("OUID") from the heytap open id service of OPPO, OnePlus and realme phones,
 * which answers apps by package name and SHA1 signature.
 */
public final class OppoRealmeIdProvider implements DeviceIdProvider {
    private static final String PACKAGE = "com.heytap.openid";
    private final Context context;
    /**
     * The reader runs once a binder is available and turns it into the id string through the
     * service's getOpenId.
     */
    private final ServiceConnector.BinderReader reader = new ServiceConnector.BinderReader() {
        @Override
        public String read(IBinder binder) {
            return OpenIdService.Stub.asInterface(binder).getOpenId(context.getPackageName(),
                    TimeFormatter.getSignature(context, "SHA1"), "OUID");
        }
    };

    public OppoRealmeIdProvider(Context context) {
        this.context = context;
    }

    private Intent serviceIntent() {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        // Setting the class name makes the intent explicit, so only that package's IdentifyService
        // can take the bind.
        intent.setClassName(PACKAGE, PACKAGE + ".IdentifyService");
        return intent;
    }

    /**
     * Blocks until the service answers; null when it gives no id.
     */
    public String queryOaid() throws InterruptedException {
        // An InterruptedException raised during the wait goes to the caller.
        return ServiceConnector.query(context, serviceIntent(), reader);
    }

    @Override
    public boolean isSupported() {
        return ServiceConnector.isInstalled(context, PACKAGE);
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        ServiceConnector.connect(context, serviceIntent(), callback, reader);
    }
}
