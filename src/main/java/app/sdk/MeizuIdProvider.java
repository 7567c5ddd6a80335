/*
 * Gets the device's OAID from a system content provider. isSupported only checks that the provider
 * authority resolves. requestOaid queries it synchronously on the caller's thread and answers
 * through the callback. A null or empty result becomes a MissingServiceException error rather than
 * a success.
 */
package app.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenterex.DeviceIdCallback;
import com.fenterex.DeviceIdProvider;
import com.fenterex.MissingServiceException;

/**
 * Reads the OAID from Meizu's open id content provider.
 */
public final class MeizuIdProvider implements DeviceIdProvider {
    private final Context context;

    public MeizuIdProvider(Context context) {
        this.context = context;
    }

    /**
     * The "value" column of the first row; null when the provider, the row or the column is missing.
     */
    String queryOaid() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The string "oaid" goes in the selection-args slot, with no selection text.
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
        String oaid = null;
        if (cursor != null) {
            int column = cursor.getColumnIndex("value");
            // getColumnIndex gives -1 for an absent column, so the row and the column must both
            // exist before reading.
            if (cursor.moveToFirst() && column >= 0) {
                oaid = cursor.getString(column);
            }
            // The cursor is closed only on the non-null path, after the value has been copied out.
            cursor.close();
        }
        return oaid;
    }

    @Override
    public boolean isSupported() {
        return context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0) != null;
    }

    @Override
    public void requestOaid(@NonNull DeviceIdCallback callback) {
        String oaid = queryOaid();
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new MissingServiceException("OAID query failed"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
