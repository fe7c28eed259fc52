package com.torvibex.tool.buffer;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * Long buffer
 */
public final class LongBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private long[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an long buffer
     *
     * @param size Size
     */
    public LongBuffer(int size) {
        // Only the size is stored here; getBuffer allocates the array on its first call.
        this.threadLock = new Object();
        this.size = size;
        this.buffer = null;
    }

    /**
     * Get buffer size
     *
     * @return Size
     */
    public final int getSize() {
        return this.size;
    }

    /**
     * Get buffer byte size
     *
     * @return Size
     */
    public final int getByteSize() {
        // Shifting by 3 multiplies by 8 bytes per long, so size 5 gives 40.
        return this.size << 3;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final long[] getBuffer() {
        if (this.buffer == null) {
            this.buffer = new long[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Buffer
     */
    public final void setBuffer(long[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException.
        this.size = buffer.length;
    }

    /**
     * Convert long buffer to 8-byte little-endian byte array
     *
     * @param buffer Long buffer
     * @return Byte array
     */
    public static byte[] toByteBuffer(long[] buffer) {

        // Each value takes 8 bytes, written little-endian at offset i * 8.
        byte[] bufferByte = new byte[buffer.length * 8];

        for (int i = 0; i < buffer.length; i++) {
            EndianWriter.LITTLE.writeBufferLong(bufferByte, i * 8, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 8-byte little-endian byte array to long buffer
     *
     * @param byteBuffer Byte array
     * @return Long buffer
     */
    public static long[] fromByteBuffer(byte[] byteBuffer) {

        // Integer division drops trailing bytes, so 20 bytes give 2 longs and the last 4 bytes are
        // ignored.
        long[] buffer = new long[byteBuffer.length / 8];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = EndianReader.LITTLE.readBufferLong(byteBuffer, i * 8);
        }

        return buffer;
    }

}
