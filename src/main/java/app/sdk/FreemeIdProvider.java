/*
 * Follows the same ServiceConnector pattern as AsusIdProvider: an installed-package check, an
 * explicit intent, and a reader that here reads the binder through MsaIdClient.getIdentifier.
 * queryOaid blocks for the result, while requestOaid delivers it to a callback. Unlike the other
 * provider, the intent also carries the calling app's package name.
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
 * Reads the OAID from the MSA id service that Freeme OS, SSUI and ZTE ROMs carry.
 */
public final class FreemeIdProvider implements DeviceIdProvider {
    private static final String PACKAGE = "com.mdid.msa";
    private final Context context;
    private final ServiceConnector.BinderReader reader = new ServiceConnector.BinderReader() {
        @Override
        public String read(IBinder binder) {
            return new MsaIdClient(binder).getIdentifier();
        }
    };

    public FreemeIdProvider(Context context) {
        this.context = context;
    }

    private Intent serviceIntent() {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName(PACKAGE, PACKAGE + ".service.MsaIdService");
        // Read from context each time the intent is built, so the extra always names the calling
        // app.
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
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
        return ServiceConnector.isInstalled(context, PACKAGE);
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        ServiceConnector.connect(context, serviceIntent(), callback, reader);
    }
}
