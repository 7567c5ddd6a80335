/*
 * Persists an error report as a Java properties file in the app's private storage, named after the
 * local date and time to the second. saveErrorReport builds the name and writeProperties stores
 * the entries, retrying once if the file cannot be opened. No failure reaches the caller.
 */
package com.fenterex;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class ErrorLogWriter {
   public static void saveErrorReport(Context context, Properties properties) {
      try {
         // With second resolution, two reports in the same second share a name, and the later one
         // replaces the earlier.
         SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
         Date now = new Date();
         String fileName = format.format(now) + ".properties";
         writeProperties(context, fileName, properties, true);
      } catch (Exception e) {
         ;
      }
   }

   private static void writeProperties(Context context, String fileName, Properties properties, boolean retry) {
      FileOutputStream stream = null;

      try {
         // Private to the app; replaces any existing file.
         stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
         properties.store(stream, "error reporter");
         stream.flush();
         stream.close();
      } catch (FileNotFoundException e) {
         // a single retry is attempted when the file could not be opened
         if (retry) {
            // retry is false on this second call, so the recursion stops after one retry.
            writeProperties(context, fileName, properties, false);
         }
      } catch (IOException e) {
         ;
      } finally {
         // This closes the stream when an exception left it open. On the normal path it was
         // already closed, and closing a FileOutputStream again has no effect.
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }
}
