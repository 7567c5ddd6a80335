/*
 * Writes a Properties set to a new private app file named from the current time, retrying the open
 * once and swallowing every failure, so saving a report never throws to the caller.
 */
package app.sdk;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class ErrorReportWriter {

    /**
     * The first flag limits the retry after FileNotFoundException to one extra attempt, since the
     * recursive call passes false.
     */
    private static void writeProperties(Context context, String filename, Properties properties,
                                        boolean first) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            properties.store(outputStream, "error reporter");
            outputStream.flush();
            outputStream.close();
            // Nulled after a clean close so the finally block does not close it again; finally
            // only closes a stream left open by a failed store or flush.
            outputStream = null;
        } catch (FileNotFoundException fe) {
            if (first) {
                writeProperties(context, filename, properties, false);
            }
        } catch (IOException ioe) {
            // do noting
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveReport(Context context, Properties properties) {
        try {
            // The name has one-second resolution, so two reports in the same second go to the same
            // file and MODE_PRIVATE replaces the earlier one.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = timestamp + ".properties";
            writeProperties(context, filename, properties, true);
        } catch (Exception e) {
            // ignore
        }
    }

}
