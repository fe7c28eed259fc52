package com.torvibex.tool.buffer;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * Double buffer
 */
public final class DoubleBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private double[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an double buffer
     *
     * @param size Size
     */
    public DoubleBuffer(int size) {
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
        // Shifting by 3 multiplies by 8 bytes per double, so size 5 gives 40.
        return this.size << 3;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final double[] getBuffer() {
        if (this.buffer == null) {
            this.buffer = new double[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Buffer
     */
    public final void setBuffer(double[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException.
        this.size = buffer.length;
    }

    /**
     * Convert double buffer to 8-byte little-endian byte array
     *
     * @param buffer Double buffer
     * @return Byte array
     */
    public static byte[] toByteBuffer(double[] buffer) {

        // Each value takes 8 bytes, written little-endian at offset i * 8.
        byte[] bufferByte = new byte[buffer.length * 8];

        for (int i = 0; i < buffer.length; i++) {
            EndianWriter.LITTLE.writeBufferDouble(bufferByte, i * 8, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 8-byte little-endian byte array to double buffer
     * @param byteBuffer Byte array
     * @return Double buffer
     */
    public static double[] fromByteBuffer(byte[] byteBuffer) {

        // Integer division drops trailing bytes, so 20 bytes give 2 doubles and the last 4 bytes
        // are ignored.
        double[] buffer = new double[byteBuffer.length / 8];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = EndianReader.LITTLE.readBufferDouble(byteBuffer, i * 8);
        }

        return buffer;
    }

}
