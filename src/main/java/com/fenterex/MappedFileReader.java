/*
 * Extracts one entry's bytes from the block that ZipSectionReader.findSigningBlock locates in a
 * file and decodes them as UTF-8 text. readText goes through readString and readEntryBytes to
 * readBuffers, which opens the file read-only, has ZipSectionReader split the block into buffers
 * keyed by integer ID, then closes the channel and file. An IOException, an AuthException, a
 * missing entry or an unsupported charset yields null instead of an exception.
 */
package com.fenterex;

import android.support.annotation.Nullable;

import app.sdk.AuthException;
import app.sdk.ZipSectionReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * 从文件中读取文本数据的工具类
 */
public final class MappedFileReader {
    /**
     * <读取文件中所有的ByteBuffer并返回Map>
     *
     * @param file 指定的需要读取的文件
     * @return Map<Integer, ByteBuffer>实例， 可能为{@code null}
     */
    private static Map<Integer, ByteBuffer> readBuffers(File file) {
        Map<Integer, ByteBuffer> map = null;
        RandomAccessFile mapFile = null;
        FileChannel channel = null;

        // Only the outer try catches AuthException, so one thrown while parsing still runs the
        // finally below and closes the channel and file first.
        try {
            try {
                mapFile = new RandomAccessFile(file, "r");
                channel = mapFile.getChannel();
                ByteBuffer byteBuffer = ZipSectionReader.findSigningBlock(channel).getFirst();
                map = ZipSectionReader.parseBlocks(byteBuffer);
            } catch (IOException ignored) {
                // 忽略
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                        // 忽略
                    }
                }
                if (mapFile != null) {
                    try {
                        mapFile.close();
                    } catch (IOException ignored) {
                        // 忽略
                    }
                }
            }
        } catch (AuthException ignored) {
            // 解析失败时返回null
        }

        // Stays null if opening, locating or parsing failed.
        return map;
    }

    /**
     * <从文件中读取字符串>
     *
     * @param file 指定的需要读取的文件
     * @return 返回读取到的字符串
     */
    @Nullable
    private static String readString(File file) {
        byte[] contentBytes = readEntryBytes(file);
        if (contentBytes != null) {
            try {
                return new String(contentBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * <从文件中读取文本数据>
     *
     * @param file 指定的需要读取的文件
     * @return 返回读取到的文本数据
     */
    @Nullable
    public static String readText(File file) {
        return readString(file);
    }

    /**
     * <将ByteBuffer中的数据转成字节数组，供上层应用>
     *
     * @param byteBuffer 指定的字节数据Buffer
     * @return 转换后的字节数组
     */
    private static byte[] toBytes(ByteBuffer byteBuffer) {
        // array() works only for a buffer with an accessible backing array. The copy covers
        // position to limit shifted by arrayOffset. For example, offset 4, position 2 and limit 10
        // copy array indices 6 through 13.
        byte[] array = byteBuffer.array();
        int offset = byteBuffer.arrayOffset();

        return Arrays.copyOfRange(array, offset + byteBuffer.position(),
                offset + byteBuffer.limit());
    }

    /**
     * <读取文件中指定的数据入口的内容>
     *
     * @param file 指定的需要读取的文件
     * @return 返回指定的数据入口的内容
     */
    @Nullable
    private static byte[] readEntryBytes(File file) {
        Map<Integer, ByteBuffer> bufferMap = readBuffers(file);
        if (bufferMap == null) {
            return null;
        }

        // 数据入口的ID
        ByteBuffer byteBuffer = bufferMap.get(1115001932);
        if (byteBuffer == null) {
            return null;
        }

        return toBytes(byteBuffer);
    }
}
