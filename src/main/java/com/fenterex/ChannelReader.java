/*
 * Reads a channel ("refer") value from the app's own installed package file and serves it through
 * a JSON object that is loaded lazily. getRefer goes through getConfigValue, which runs loadConfig
 * once. loadConfig first tries MappedFileReader's text as a full JSON config, and only if that
 * text is empty does it parse a footer at the end of the file. The footer is read backwards from
 * the end: a magic marker, a little-endian version length and version string, then for version
 * "1.1" an encryption flag byte, a little-endian channel length and the channel bytes, which may
 * be DES-decrypted. All state is static and shared by every caller.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.Nullable;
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

/**
 * 渠道号读取工具
 */

public final class ChannelReader {
    public static final Charset utf8 = StandardCharsets.UTF_8;

    /**
     * Stays null when nothing could be read; every lookup then returns the caller's default.
     */
    @Nullable
    private static JSONObject channelJson = null;
    /**
     * Set before loading starts, so a failed or empty load is never retried while the process
     * lives.
     */
    private static boolean loaded = false;

    private static String getConfigValue(Context context, String key, String defaultValue) {
        loadConfig(context);
        if (channelJson != null) {
            return channelJson.optString(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getRefer(Context context, String defaultValue) {
        return getConfigValue(context, "refer", defaultValue);
    }

    private static void loadConfig(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                // getPackageCodePath gives the installed package file whose tail holds the footer.
                File apk = new File(context.getPackageCodePath());
                String fileText = MappedFileReader.readText(apk);
                if (!TextUtils.isEmpty(fileText)) {
                    channelJson = new JSONObject(fileText);
                    // Non-empty text wins and the footer is never parsed; malformed text throws
                    // into the catch and leaves channelJson null.
                    return;
                }
                String channel = readChannelString(apk, StringConstants.CHANNEL_KEY);
                if (!TextUtils.isEmpty(channel)) {
                    // The footer path fills only the "refer" key, so other keys fall back to their
                    // defaults.
                    channelJson = new JSONObject().put("refer", channel);
                }
            } catch (Exception e) {
                // Any failure, such as I/O, short reads or decryption errors, is printed and
                // swallowed, so the defaults stay in effect.
                e.printStackTrace();
            }
        }
    }

    private static String readChannelString(File apkFile, String key)
            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] channelData = readEncryptedChannel(apkFile, key);
        if (channelData == null) {
            return null;
        }
        // Null means the footer was missing or had another version; otherwise the bytes are
        // decoded as UTF-8.
        return new String(channelData, utf8);
    }


    private static byte[] readEncryptedChannel(File apkFile, String key)
            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        RandomAccessFile raf = new RandomAccessFile(apkFile, "r");
        // archiveInfo[0] is the offset where the version string starts, and each later field lies
        // just before the one read previously.
        Object[] archiveInfo = readMcptFooter(raf);
        long footerStart = (Long) archiveInfo[0];
        String version = (String) archiveInfo[1];
        // When the magic is absent the version is null, so this branch also covers files without a
        // footer.
        if (!"1.1".equals(version)) {
            raf.close();
            return null;
        }
        byte[] encryptFlag = new byte[1];
        // Example: for a 100-byte file with version "1.1", the magic is at 96, the version length
        // at 94, the version at 91, the flag at 90, the channel length at 88, and a 10-byte
        // channel at 78..87.
        footerStart -= 1;
        readAt(raf, footerStart, encryptFlag);
        boolean encrypted = encryptFlag[0] == 1;
        byte[] channelLenBytes = new byte[2];
        footerStart -= 2;
        readAt(raf, footerStart, channelLenBytes);
        // The length is read as a signed 16-bit value, so usable lengths run from 0 to 32767.
        int channelLen = readShortLe(channelLenBytes);
        byte[] channelValue = new byte[channelLen];
        footerStart -= channelLen;
        readAt(raf, footerStart, channelValue);
        // Decryption runs only when the flag byte is exactly 1 and a non-empty key is given;
        // otherwise the raw bytes are returned.
        if (encrypted && key != null && key.length() > 0) {
            channelValue = decryptDes(key, channelValue);
        }
        raf.close();
        return channelValue;
    }

    /**
     * readFully throws EOFException if fewer bytes remain than the buffer holds, so a truncated
     * footer fails instead of yielding partial data.
     */
    private static void readAt(RandomAccessFile raf, long position, byte[] buffer) throws IOException {
        raf.seek(position);
        raf.readFully(buffer);
    }

    private static byte[] decryptDes(String key, byte[] data)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // DESKeySpec uses the first 8 key bytes; a key shorter than 8 bytes throws
        // InvalidKeyException.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(utf8));
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(StringConstants.DES_KEY_FACTORY);
        SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance(StringConstants.CIPHER_TRANSFORMATION);
        // The fixed 8-byte IV matches the DES block size and must equal the one used when the
        // channel was encrypted.
        byte[] iv = {1, 3, 1, 4, 5, 2, 0, 1};
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * Returns {offset, version}: the offset just before the version string and its text, or the
     * magic's offset and null when the last four bytes are not the marker.
     */
    private static Object[] readMcptFooter(RandomAccessFile raf) throws IOException {
        byte[] magic = "MCPT".getBytes(utf8);
        byte[] magicBytes = new byte[magic.length];
        long position = raf.length() - magic.length;
        readAt(raf, position, magicBytes);
        String version = null;
        if (Arrays.equals(magicBytes, magic)) {
            byte[] versionLenBytes = new byte[2];
            position -= 2;
            readAt(raf, position, versionLenBytes);
            int versionLen = readShortLe(versionLenBytes);
            position -= versionLen;
            byte[] versionBytes = new byte[versionLen];
            readAt(raf, position, versionBytes);
            version = new String(versionBytes, utf8);
        }
        return new Object[]{position, version};
    }

    /**
     * Example: bytes {0x10, 0x00} give 16; {0x00, 0x01} give 256.
     */
    private static short readShortLe(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data[0]);
        buffer.put(data[1]);
        return buffer.getShort(0);
    }
}
