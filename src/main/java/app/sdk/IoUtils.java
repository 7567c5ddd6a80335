/*
 * Reads a whole file or stream into a UTF-8 string. It copies 4096-byte chunks into memory, then
 * closes both streams whether or not the copy failed.
 */
package app.sdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private static long copyStream(InputStream inputIn, OutputStream outputOut) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        while (true) {
            // read can return fewer than 4096 bytes, so only the count it returns is written and
            // added to the total.
            int read = inputIn.read(buffer);
            if (-1 == read) {
                break;
            }
            outputOut.write(buffer, 0, read);
            total += read;
        }
        outputOut.flush();
        return total;
    }

    public static String readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    public static String readStream(InputStream inputIn) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copyStreamAndClose(inputIn, byteArrayOutputStream);
        // Decoding happens only after every byte is copied, so a multi-byte character split across
        // two reads is still decoded correctly.
        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private static long copyStreamAndClose(InputStream inputIn, OutputStream outputOut) throws IOException {
        try {
            return copyStream(inputIn, outputOut);
        } finally {
            // The input is closed before the output, and this runs even when copyStream throws.
            closeQuietly(inputIn);
            closeQuietly(outputOut);
        }
    }
}
