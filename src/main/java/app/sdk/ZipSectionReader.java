/*
 * Finds the APK signing block and splits it into id-value entries by reading the ZIP tail directly
 * through a FileChannel. findCentralDirOffset scans backward for the End of Central Directory
 * record. findSigningBlock checks the 24-byte footer just before the central directory and then
 * reads the whole block. parseBlocks walks the pairs inside it. All fields are read little-endian,
 * every size is range-checked before use, and a malformed layout throws AuthException.
 */
package app.sdk;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取 APK Signing Block (v2 格式) 及其中的 id-value 项。返回的缓冲区都以数组为底 (array() 可用)
 */
public final class ZipSectionReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    // "APK Sig Block 42", read as two little-endian longs
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    /**
     * Returns the whole block (both size fields and the magic included) and its file offset. The
     * block sits right before the ZIP central directory.
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, AuthException {
        long centralDirOffset = findCentralDirOffset(channel);
        // 32 bytes is the smallest possible block: an 8-byte leading size field plus the 24-byte
        // footer.
        if (centralDirOffset < 32) {
            throw new AuthException("No room for an APK Signing Block");
        }
        // The footer is the trailing size field (8 bytes) followed by the 16-byte magic, ending
        // right at the central directory.
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new AuthException("No APK Signing Block before the central directory");
        }
        long size = footer.getLong(0);
        // The size counts everything after the leading size field, so the block starts size + 8
        // bytes back. For example, a central directory at 4096 with size 1000 gives offset 3088.
        long offset = centralDirOffset - size - 8;
        // The upper bound keeps size + 8 inside int range for the cast below. The lower bound
        // means the footer alone must fit.
        if (size < 24 || size > Integer.MAX_VALUE - 8 || offset < 0) {
            throw new AuthException("APK Signing Block size out of range: " + size);
        }
        ByteBuffer block = read(channel, offset, (int) (size + 8));
        // The leading and trailing size fields must match.
        if (block.getLong(0) != size) {
            throw new AuthException("APK Signing Block sizes differ");
        }
        return Pair.of(block, offset);
    }

    /**
     * Splits the id-value pairs (u64 length, u32 id, value) between the two size fields.
     */
    public static Map<Integer, ByteBuffer> parseBlocks(ByteBuffer block) throws AuthException {
        // This skips the 8-byte leading size and drops the 24-byte footer. For example, capacity
        // 1008 leaves pairs in bytes 8 to 983, 976 bytes in all.
        ByteBuffer pairs = slice(block, 8, block.capacity() - 24);
        Map<Integer, ByteBuffer> blocks = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new AuthException("Truncated id-value pair");
            }
            long length = pairs.getLong();
            // The length covers the 4-byte id plus the value, so less than 4 can't hold the id,
            // and more than remaining would run past the block.
            if (length < 4 || length > pairs.remaining()) {
                throw new AuthException("Id-value pair length out of range: " + length);
            }
            // end is computed before getInt moves the position, so the value spans from position +
            // 4 to end.
            int end = pairs.position() + (int) length;
            int id = pairs.getInt();
            // A repeated id keeps the later value because put replaces it. LinkedHashMap keeps
            // file order.
            blocks.put(id, slice(pairs, pairs.position(), end));
            pairs.position(end);
        }
        return blocks;
    }

    // The End of Central Directory record ends the file, after a comment of up to 65535 bytes
    private static long findCentralDirOffset(FileChannel channel) throws IOException, AuthException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new AuthException("Not a ZIP file");
        }
        // At most 22 + 65535 = 65557 bytes are read, or the whole file if it is smaller.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            // Scanning starts at the end and moves back. A candidate only counts if its comment
            // length reaches exactly the file end. For example, with tailSize 100, a match at i =
            // 78 needs a comment length of 0. This rejects signature bytes that happen to sit
            // inside a comment.
            if (tail.getInt(i) == EOCD_SIGNATURE
                    && (tail.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                // Bytes 16 to 19 of the record hold the central directory offset, read as unsigned
                // 32-bit.
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new AuthException("No ZIP End of Central Directory record");
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // Positional reads don't move the channel's position. Short reads loop until the
            // buffer is full, and -1 means the file ended early.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new EOFException();
            }
        }
        // The flip makes the filled bytes readable from index 0.
        buffer.flip();
        return buffer;
    }

    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.position(0);
        // The limit is set before the position because position(start) throws if start is past the
        // current limit.
        copy.limit(end);
        copy.position(start);
        // The slice shares the source bytes with index 0 at start. A new slice is big-endian, so
        // little-endian is set again.
        return copy.slice().order(ByteOrder.LITTLE_ENDIAN);
    }
}
