/*
 * Reads the OAID from the device's identity content provider and reports it through
 * DeviceIdProvider. isSupported checks that the provider authority resolves. requestOaid runs
 * queryOaid synchronously on the caller's thread and turns an empty result into an error.
 */
package app.sdk;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenterex.DeviceIdCallback;
import com.fenterex.DeviceIdProvider;
import com.fenterex.MissingServiceException;

public final class NubiaOaidProvider implements DeviceIdProvider {
    private Context context;

    public NubiaOaidProvider(Context context) {
        this.context = context;
    }

    public final String queryOaid() {
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        try {
            Bundle bundle;
            // Above API 17 the call goes through a ContentProviderClient; otherwise it goes
            // through ContentResolver.call directly.
            if (Build.VERSION.SDK_INT > 17) {
                ContentProviderClient providerClient =
                        context.getContentResolver().acquireContentProviderClient(uri);
                bundle = providerClient.call("getOAID", null, null);

                // From API 24 the client is closed with close(); earlier versions use release().
                if (Build.VERSION.SDK_INT >= 24) {
                    providerClient.close();
                } else {
                    providerClient.release();
                }
            } else {
                bundle = context.getContentResolver().call(uri, "getOAID", null, null);
            }

            // Only a code of 0 returns the id. A missing code reads as -1. A null bundle or client
            // throws here and ends as null.
            int ret = bundle.getInt("code", -1);
            if (ret == 0) {
                return bundle.getString("id");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        return context.getPackageManager().resolveContentProvider("cn.nubia.identity", 0) != null;
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        String oaid = queryOaid();
        // Null and empty results both go to onError with a MissingServiceException.
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new MissingServiceException("OAID query failed"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
