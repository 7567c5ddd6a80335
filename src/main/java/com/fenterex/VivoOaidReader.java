package com.fenterex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Reads the OAID from the vendor content provider and reports it through exactly one callback call
 * for any Exception.
 */
final class VivoOaidReader implements DeviceIdProvider
{
  private final Context context;

  public VivoOaidReader(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public final void requestOaid(@NonNull DeviceIdCallback paramDeviceIdCallback) {
    Uri localUri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
    try
    {
      Cursor localCursor = this.context.getContentResolver().query(localUri, null, null, null, null);
      Throwable primaryFailure = null;
      try
      {
        localCursor.moveToFirst();
        String tmpResult = localCursor.getString(localCursor.getColumnIndex("value"));
        // A null or empty value is treated as a failure, so onSuccess never receives an empty id.
        if ((tmpResult == null) || (tmpResult.length() == 0)) {
          throw new MissingServiceException("OAID query failed");
        }
        paramDeviceIdCallback.onSuccess(tmpResult);
      } catch (Throwable t) {
        primaryFailure = t;
        // Errors rethrown here are not caught by the outer handler, so the callback is not called
        // for them.
        throw t;
      } finally {
        if (localCursor != null) {
          if (primaryFailure != null) {
            // keep the original failure; a failing close is ignored here
            try {
              localCursor.close();
            } catch (Throwable ignored) {
            }
          } else {
            localCursor.close();
          }
        }
      }
    } catch (Exception e) {
      paramDeviceIdCallback.onError(e);
    }
  }

  @Override
  public final boolean isSupported()
  {
    // Only the exact value "1" counts as supported; a missing property falls back to "0".
    return SystemProps.get("persist.sys.identifierid.supported", "0").equals("1");
  }
}
