package com.torvibex.tool.buffer;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * Float buffer
 */
public final class FloatBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private float[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an float buffer
     *
     * @param size Size
     */
    public FloatBuffer(int size) {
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
        // Shifting by 2 multiplies by 4 bytes per float, so size 5 gives 20.
        return this.size << 2;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final float[] getBuffer() {
        if (this.buffer == null) {
            this.buffer = new float[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Buffer
     */
    public final void setBuffer(float[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException.
        this.size = buffer.length;
    }

    /**
     * Convert float buffer to 4-byte little-endian float array
     *
     * @param buffer Float buffer
     * @return Float array
     */
    public static byte[] toByteBuffer(float[] buffer) {

        // Each value takes 4 bytes, written little-endian at offset i * 4.
        byte[] bufferByte = new byte[buffer.length * 4];

        for (int i = 0; i < buffer.length; i++) {

            EndianWriter.LITTLE.writeBufferFloat(bufferByte, i * 4, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 4-byte little-endian float array to float buffer
     *
     * @param byteBuffer Float array
     * @return Float buffer
     */
    public static float[] fromByteBuffer(byte[] byteBuffer) {

        // Integer division drops trailing bytes, so 10 bytes give 2 floats and the last 2 bytes
        // are ignored.
        float[] buffer = new float[byteBuffer.length / 4];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = EndianReader.LITTLE.readBufferFloat(byteBuffer, i * 4);
        }

        return buffer;
    }

}
