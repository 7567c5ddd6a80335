/*
 * Turns a string into compact ASCII text and back: UTF-8 bytes are gzip-compressed and then
 * Base64-encoded without line breaks, and decoding runs the same steps in reverse. Either
 * direction wraps an IOException in IllegalStateException.
 */
package com.fenterex.lib.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// 缓存文件格式: gzip + Base64 (NO_WRAP), 两个方法互为逆运算
public class ZipString {

    public static String json2ZipString(String json) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            // The close must come before toByteArray, because it writes the gzip trailer; without
            // it the output would be truncated.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String zipString2Json(String zipString) {
        try {
            // Text that isn't valid Base64 makes decode throw IllegalArgumentException, and bytes
            // that aren't gzip fail in this constructor.
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipString, Base64.NO_WRAP)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
