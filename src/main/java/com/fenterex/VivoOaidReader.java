/*
 * Supplies the OAID by querying a system content provider and reading its "value" column, then
 * delivers the result or any failure through the callback. isSupported tells callers whether the
 * system property that advertises this provider is set to "1".
 */
package com.fenterex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

final class VivoOaidReader implements DeviceIdProvider
{
  private final Context context;

  public VivoOaidReader(Context context)
  {
    this.context = context;
  }

  @Override
  public final void requestOaid(@NonNull DeviceIdCallback callback) {
    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
    try
    {
      // A null cursor fails at moveToFirst with a NullPointerException, which the outer catch
      // reports through onError like any other Exception.
      Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
      Throwable primaryFailure = null;
      try
      {
        cursor.moveToFirst();
        String oaid = cursor.getString(cursor.getColumnIndex("value"));
        // A null or empty value becomes a MissingServiceException, so callers see a single failure
        // path.
        if ((oaid == null) || (oaid.length() == 0)) {
          throw new MissingServiceException("OAID query failed");
        }
        callback.onSuccess(oaid);
      } catch (Throwable t) {
        primaryFailure = t;
        // Rethrowing hands the failure to the outer catch; an Error, rather than an Exception,
        // would escape requestOaid instead of reaching onError.
        throw t;
      } finally {
        if (cursor != null) {
          if (primaryFailure != null) {
            // keep the original failure; a failing close is ignored here
            try {
              cursor.close();
            } catch (Throwable ignored) {
            }
          } else {
            cursor.close();
          }
        }
      }
    } catch (Exception e) {
      callback.onError(e);
    }
  }

  @Override
  public final boolean isSupported()
  {
    // An absent property falls back to "0", so only an explicit "1" counts as supported.
    return SystemProps.get("persist.sys.identifierid.supported", "0").equals("1");
  }
}
