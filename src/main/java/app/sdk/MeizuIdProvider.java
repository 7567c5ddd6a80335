package app.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the OAID from Meizu's open id content provider.
 */
final class MeizuIdProvider {
    private final Context context;

    MeizuIdProvider(Context context) {
        this.context = context;
    }

    /**
     * The "value" column of the first row; null when the provider, the row or the column is missing.
     */
    String queryOaid() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
        String oaid = null;
        if (cursor != null) {
            int column = cursor.getColumnIndex("value");
            if (cursor.moveToFirst() && column >= 0) {
                oaid = cursor.getString(column);
            }
            cursor.close();
        }
        return oaid;
    }
}
