/*
 * Resolves the app's "refer" value from data carried inside its own installed APK. getRefer goes
 * through getConfigValue, which runs loadConfig once: that asks SigningBlockReader for a JSON
 * string and otherwise falls back to a footer at the end of the file, which findFooter locates,
 * readPayload reads and optionally DES-decrypts. The parsed result is held in the static config,
 * and the loaded flag makes later calls reuse it. Callers get their defaultValue whenever nothing
 * was found.
 */
package app.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public final class ChannelReader {
    /**
     * Stays null when neither source yields data or parsing throws, which getConfigValue treats as
     * "use the default".
     */
    private static JSONObject config;
    public static final Charset utf8 = StandardCharsets.UTF_8;
    /**
     * Set before any reading starts, so a load that fails is not retried on later calls.
     */
    private static boolean loaded;

    public static String getRefer(Context context, String defaultValue) {
        return getConfigValue(context, "refer", defaultValue);
    }

    private static String getConfigValue(Context context, String key, String defaultValue) {
        loadConfig(context);
        if (config != null) {
            // optString also falls back to defaultValue when the key is absent from a config that
            // did load.
            return config.optString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Treats data[0] as the low byte: {0x10, 0x02} gives 0x0210 = 528.
     */
    private static short readShortLE(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data[0]);
        buffer.put(data[1]);
        return buffer.getShort(0);
    }

    // Loads the channel config once: first from the APK signing block, else from the legacy file footer
    private static void loadConfig(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            File apk = new File(context.getPackageCodePath());
            // A non-empty string from the signing block is parsed as a whole JSON object, and the
            // file footer is then never consulted.
            String channelData = SigningBlockReader.readChannel(apk);
            if (!TextUtils.isEmpty(channelData)) {
                config = new JSONObject(channelData);
                return;
            }
            String key = UrlStrings.DES_KEY;
            String legacyData = readChannelString(apk, key);
            if (!TextUtils.isEmpty(legacyData)) {
                // The footer payload is a bare string, so it is wrapped as the "refer" entry:
                // payload "abc" becomes {"refer":"abc"}.
                config = new JSONObject().put("refer", legacyData);
            }
        } catch (Exception e) {
            // Any failure here, such as bad JSON or a short file, is only logged; config stays
            // null and getRefer returns its default.
            e.printStackTrace();
        }
    }

    private static void readFullyAt(RandomAccessFile file, long offset, byte[] data) throws IOException {
        file.seek(offset);
        file.readFully(data);
    }

    /**
     * Reads backwards from the offset findFooter returns: one flag byte, then a two-byte
     * little-endian length, then that many payload bytes before them. Only version "1.1" is
     * understood; any other or absent version yields null.
     */
    private static byte[] readPayload(File apk, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        Object[] footer = findFooter(file);
        long pos = (Long) footer[0];
        String version = (String) footer[1];
        byte[] payload = null;

        if ("1.1".equals(version)) {
            byte[] flagBuf = new byte[1];
            readFullyAt(file, pos - 1, flagBuf);
            // A flag byte of 1 marks the payload as DES encrypted; any other value means it is
            // stored as is.
            boolean encrypted = (flagBuf[0] == 1);

            byte[] lenBuf = new byte[2];
            readFullyAt(file, (pos - 1) - 2, lenBuf);
            short length = readShortLE(lenBuf);

            payload = new byte[length];
            // For example, with pos 1000 and length 20, the flag is at 999, the length at 997–998
            // and the payload at 977–996.
            readFullyAt(file, (pos - 1 - 2) - length, payload);

            // An encrypted payload paired with a null or empty key is returned still encrypted.
            if (encrypted && key != null && key.length() > 0) {
                payload = decryptDes(key, payload);
            }
        }

        file.close();
        return payload;
    }

    private static byte[] decryptDes(String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is taken as UTF-8 bytes, and DESKeySpec uses its first 8. The algorithm and
        // transformation come from UrlStrings, and the fixed IV must match the one used to
        // encrypt.
        DESKeySpec spec = new DESKeySpec(key.getBytes(utf8));
        SecretKey secretKey = SecretKeyFactory.getInstance(UrlStrings.DES_ALGORITHM).generateSecret(spec);
        Cipher cipher = Cipher.getInstance(UrlStrings.CIPHER_TRANSFORMATION);
        byte[] iv = {1, 3, 1, 4, 5, 2, 0, 1};
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    // Reads the "MCPT" marker at the end of the file; returns the offset before the version string and the version
    private static Object[] findFooter(RandomAccessFile file) throws IOException {
        byte[] marker = "MCPT".getBytes(utf8);
        byte[] tail = new byte[marker.length];
        long pos = file.length() - marker.length;
        readFullyAt(file, pos, tail);
        String version = null;
        if (Arrays.equals(tail, marker)) {
            byte[] lenBuf = new byte[2];
            readFullyAt(file, pos - 2, lenBuf);
            short length = readShortLE(lenBuf);
            // Moves pos to the start of the version string. For example, with file length 2000 and
            // a 3-byte version, the marker is at 1996, the length at 1994 and the version at 1991.
            pos = (pos - 2) - length;
            byte[] data = new byte[length];
            readFullyAt(file, pos, data);
            version = new String(data, utf8);
        }
        return new Object[]{pos, version};
    }

    private static String readChannelString(File apk, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = readPayload(apk, key);
        if (data == null) {
            return null;
        }
        // The payload bytes, decrypted or not, are decoded as UTF-8.
        return new String(data, utf8);
    }
}
