/*
 * Reads the channel text an APK carries in its signing block. ZipSectionReader locates the block
 * and splits its id-value pairs. The entry under one fixed id is then copied out and decoded as
 * UTF-8. Every failure on the way ends as a null from readChannel: an unreadable file, a missing
 * or malformed block, or a missing entry.
 */
package app.sdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class SigningBlockReader {

    /**
     * Returns null on I/O failure or when no signing block is found; the channel and file are
     * closed either way.
     */
    private static Map<Integer, ByteBuffer> readSigningBlocks(File apk) {
        RandomAccessFile apkFile = null;
        FileChannel channel = null;
        Map<Integer, ByteBuffer> blocks = null;
        try {
            apkFile = new RandomAccessFile(apk, "r");
            channel = apkFile.getChannel();
            // getFirst takes the block buffer and drops its file offset.
            blocks = ZipSectionReader.parseBlocks(ZipSectionReader.findSigningBlock(channel).getFirst());
            // The finally block still closes the channel and the file before this return
            // completes.
            return blocks;
        } catch (IOException | AuthException ignored) {
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This is reached only after a caught exception, when blocks is still null.
        return blocks;
    }

    /**
     * Copies only the bytes between position and limit; needs an array-backed buffer. Example:
     * arrayOffset 4, position 2, limit 10 gives backing indices 6 to 13, 8 bytes.
     */
    private static byte[] copyBytes(ByteBuffer buffer) {
        byte[] data = buffer.array();
        int offset = buffer.arrayOffset();
        // Both bounds get arrayOffset added because a slice's position and limit are relative to
        // its own start, not to the shared backing array.
        return Arrays.copyOfRange(
                data,
                buffer.position() + offset,
                offset + buffer.limit()
        );
    }

    private static String readUtf8Payload(File file) {
        byte[] data = readChannelBytes(file);
        if (data == null) {
            return null;
        }
        String text;
        try {
            // UTF-8 support is required by the Java platform, so the catch below only guards the
            // checked exception.
            text = new String(data, "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readChannel(File apk) {
        // Gives null when the APK has no readable signing block or no channel entry.
        return readUtf8Payload(apk);
    }

    private static byte[] readChannelBytes(File apk) {
        Map<Integer, ByteBuffer> blocks = readSigningBlocks(apk);
        // Null here means no signing block could be read.
        if (blocks == null) {
            return null;
        }
        // ID of the channel entry in the APK signing block
        ByteBuffer buffer = blocks.get(1115001932);
        if (buffer == null) {
            return null;
        }
        // Copies the bytes so the caller does not share the buffer's backing array.
        return copyBytes(buffer);
    }
}
