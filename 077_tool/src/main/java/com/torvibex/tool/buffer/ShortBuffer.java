package com.torvibex.tool.buffer;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * Short buffer
 */
public final class ShortBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private short[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an short buffer
     *
     * @param size Size
     */
    public ShortBuffer(int size) {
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
        // Shifting by 1 multiplies by 2 bytes per short, so size 5 gives 10.
        return this.size << 1;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final short[] getBuffer() {
        if (this.buffer == null) {
            this.buffer = new short[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Buffer
     */
    public final void setBuffer(short[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException.
        this.size = buffer.length;
    }

    /**
     * Convert short buffer to 2-byte little-endian short array
     *
     * @param buffer Short buffer
     * @return Short array
     */
    public static byte[] toByteBuffer(short[] buffer) {

        // Each value takes 2 bytes, written little-endian at offset i * 2.
        byte[] bufferByte = new byte[buffer.length * 2];

        for (int i = 0; i < buffer.length; i++) {

            EndianWriter.LITTLE.writeBufferShort(bufferByte, i * 2, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 2-byte little-endian short array to short buffer
     *
     * @param byteBuffer Short array
     * @return Short buffer
     */
    public static short[] fromByteBuffer(byte[] byteBuffer) {

        // Integer division drops a trailing odd byte, so 5 bytes give 2 shorts.
        short[] buffer = new short[byteBuffer.length / 2];

        for (int i = 0; i < buffer.length; i++) {
            // The cast narrows the reader's return value to a 16-bit short.
            buffer[i] = (short) EndianReader.LITTLE.readBufferShort(byteBuffer, i * 2);
        }

        return buffer;
    }

    /**
     * Convert int buffer to 2-byte little-endian int array
     *
     * @param buffer Int buffer
     * @return Int array
     */
    public static byte[] toByteBuffer2(int[] buffer) {

        // Each int goes through the 2-byte short writer, so the output has 2 bytes per element,
        // not 4.
        byte[] bufferByte = new byte[buffer.length * 2];

        for (int i = 0; i < buffer.length; i++) {

            EndianWriter.LITTLE.writeBufferShort(bufferByte, i * 2, buffer[i]);
        }

        return bufferByte;
    }

    /**
     * Convert 2-byte little-endian int array to int buffer
     *
     * @param byteBuffer Int array
     * @return Int buffer
     */
    public static int[] fromByteBuffer2(byte[] byteBuffer) {

        // Integer division drops a trailing odd byte, so 5 bytes give 2 values.
        int[] buffer = new int[byteBuffer.length / 2];

        for (int i = 0; i < buffer.length; i++) {
            // Unlike fromByteBuffer, there is no cast to short here, so each element keeps the int
            // exactly as readBufferShort returns it.
            buffer[i] = EndianReader.LITTLE.readBufferShort(byteBuffer, i * 2);
        }

        return buffer;
    }
}
