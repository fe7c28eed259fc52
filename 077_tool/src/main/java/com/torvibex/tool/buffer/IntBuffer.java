package com.torvibex.tool.buffer;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * Integer buffer
 */
public final class IntBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private int[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an integer buffer
     *
     * @param size Size
     */
    public IntBuffer(int size) {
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
        // Shifting by 2 multiplies by 4 bytes per int, so size 5 gives 20.
        return this.size << 2;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final int[] getBuffer() {
        if (this.buffer == null) {
            this.buffer = new int[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Buffer
     */
    public final void setBuffer(int[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException.
        this.size = buffer.length;
    }

    /**
     * Convert integer buffer to 4-byte little-endian integer array
     *
     * @param buffer Integer buffer
     * @return Integer array
     */
    public static byte[] toByteBuffer(int[] buffer) {

        // Each value takes 4 bytes, written little-endian at offset i * 4.
        byte[] bufferByte = new byte[buffer.length * 4];

        for (int i = 0; i < buffer.length; i++) {

            EndianWriter.LITTLE.writeBufferInt(bufferByte, i * 4, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 4-byte little-endian integer array to integer buffer
     *
     * @param byteBuffer Integer array
     * @return Integer buffer
     */
    public static int[] fromByteBuffer(byte[] byteBuffer) {

        // Integer division drops trailing bytes, so 10 bytes give 2 ints and the last 2 bytes are
        // ignored.
        int[] buffer = new int[byteBuffer.length / 4];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = EndianReader.LITTLE.readBufferInt(byteBuffer, i * 4);
        }

        return buffer;
    }

}
