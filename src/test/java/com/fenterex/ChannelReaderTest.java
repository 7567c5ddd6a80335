/*
 * Checks the order LoginFlags.getRefer uses to find the refer value: first JSON in an APK Signing
 * Block, then a DES-encrypted footer appended after the zip, and last GameData's refer. Each case
 * builds an in-memory zip and writes it to a temp file. It then clears ChannelReader's per-process
 * cache by reflection and reads through a context whose package code path points at that file.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenterex.lib.model.init.GameData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

    @Test
    public void referComesFromSigningBlockElseFooterElseGameConfig() throws Exception {
        // A one-entry zip with neither a signing block nor a footer, used as the base for all
        // three cases.
        byte[] zip = zip();
        String json = "{\"refer\":\"1.7.30.4\"}";
        assertEquals("1.7.30.4", referOf(withSigningBlock(zip, json.getBytes(StandardCharsets.UTF_8))));

        // The footer's channel, DES-encrypted (flag 1) with the channel key
        assertEquals("1.9.5.6", referOf(concat(zip, footer(des("1.9.5.6"), (byte) 1))));

        Context app = RuntimeEnvironment.getApplication();
        // With nothing added, the refer falls back to GameData's value.
        assertEquals(GameData.get(app).getRefer(), referOf(zip));
    }

    private static String referOf(byte[] apk) throws Exception {
        // Each case gets its own temp file, which the reader opens through getPackageCodePath.
        final File file = File.createTempFile("game", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        // The channel is read once per process: start each case afresh
        for (String name : new String[]{"loaded", "channelJson"}) {
            Field field = ChannelReader.class.getDeclaredField(name);
            field.setAccessible(true);
            // Sets loaded back to false and channelJson to null, the state before any read, so the
            // next read parses this file.
            field.set(null, name.equals("loaded") ? (Object) false : null);
        }
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return file.getPath();
            }
        };
        return LoginFlags.getRefer(context);
    }

    /**
     * Builds a valid minimal zip holding one four-byte entry.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3, 4});
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    // An APK Signing Block (v2 layout) with one id-value pair, put before the central directory
    private static byte[] withSigningBlock(byte[] zip, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // With no zip comment, the end of central directory record is the last 22 bytes, and its
        // little-endian central directory offset sits 6 bytes from the end.
        int centralDir = in.getInt(zip.length - 6);
        // Counts everything after the leading size field: the pair's 8-byte length, the 4-byte id,
        // the value, the repeated 8-byte size and the 16-byte magic. For the 20-byte JSON this
        // gives 8+4+20+8+16 = 56, and the block takes 64 bytes in all.
        long size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + value.length).putInt(1115001932).put(value)
                .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Entries are copied up to the central directory, then the block, then the central
        // directory and the end record.
        out.put(zip, 0, centralDir).put(block.array()).put(zip, centralDir, zip.length - centralDir);
        // The central directory now starts later by the block's length (64 bytes in the JSON
        // case), so the offset in the end record is rewritten to match.
        out.putInt(out.capacity() - 6, centralDir + block.capacity());
        return out.array();
    }

    // [channel][length u16][flag u8]["1.1"][version length u16]"MCPT"
    private static byte[] footer(byte[] channel, byte flag) {
        // Allocates the channel bytes plus 12 more: a 2-byte length, a 1-byte flag, the 3-byte
        // version, its 2-byte length and the 4-byte magic.
        ByteBuffer out = ByteBuffer.allocate(channel.length + 2 + 1 + 3 + 2 + 4).order(ByteOrder.LITTLE_ENDIAN);
        out.put(channel).putShort((short) channel.length).put(flag).put("1.1".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 3).put("MCPT".getBytes(StandardCharsets.US_ASCII));
        return out.array();
    }

    private static byte[] des(String text) throws Exception {
        // Encrypts with the transformation and key factory named in StringConstants, using a key
        // made from CHANNEL_KEY and a fixed IV, so the same text always gives the same bytes.
        Cipher cipher = Cipher.getInstance(StringConstants.CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance(StringConstants.DES_KEY_FACTORY)
                        .generateSecret(new DESKeySpec(StringConstants.CHANNEL_KEY.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 3, 1, 4, 5, 2, 0, 1}));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }
}
