/*
 * Reads one identifier string from a system content provider: the "value" column of the first row.
 * It returns null when the query gives no cursor, no row or no such column.
 */
package app.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

final class OaidReader {
    private Context context;

    public OaidReader(Context context) {
        this.context = context;
    }

    public final String getOaid() {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String str = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("value");
                if (columnIndex >= 0) {
                    str = cursor.getString(columnIndex);
                }
            }
            // Closed whenever a cursor was returned, including when it has no rows.
            cursor.close();
        }
        return str;
    }
}
