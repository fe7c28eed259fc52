package com.torvibex.tool.buffer;

/**
 * Byte buffer
 */
public class ByteBuffer {

    /**
     * Multithreaded access lock
     */
    public Object threadLock;

    /**
     * Buffer
     */
    private byte[] buffer;

    /**
     * Buffer size
     */
    private int size;

    /**
     * Create an empty buffer
     *
     * @param size Size
     */
    public ByteBuffer(int size) {
        // Only the size is stored here; getBuffer allocates the array on its first call.
        this.threadLock = new Object();
        this.size = size;
        this.buffer = null;
    }

    /**
     * Wrap a buffer around a byte array
     *
     * @param buffer Buffer
     * @param size   Size
     * @return Byte buffer
     */
    public static ByteBuffer wrap(byte[] buffer, int size) {

        ByteBuffer byteBuffer = new ByteBuffer(size);
        // Keeps the given size rather than the array length, so getSize may differ from the
        // array's length.
        byteBuffer.buffer = buffer;

        return byteBuffer;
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
     * Get buffer size
     *
     * @return Size
     */
    public final int getByteSize() {
        return this.size;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final byte[] getBuffer() {
        // Allocates size bytes on the first call and returns that same array on later calls.
        if (this.buffer == null) {
            this.buffer = new byte[this.size];
        }
        return this.buffer;
    }

    /**
     * Set buffer
     *
     * @param buffer Byte buffer
     */
    public final void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        // The size follows the new array's length, and a null array throws NullPointerException
        // here.
        this.size = buffer.length;
    }

    /**
     * Create from byte array
     *
     * @param bytes Bytes
     * @return Byte buffer
     */
    public static ByteBuffer fromByteArray(byte[] bytes) {
        ByteBuffer buffer = new ByteBuffer(0);
        buffer.setBuffer(bytes);
        return buffer;
    }

    /**
     * Create numeric display string
     *
     * @return Result
     */
    public final String toNumericDisplayString() {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.size; i++) {

            // Masking reads each byte as 0..255, so bytes {-1, 10} give "255.10".
            int x = this.getBuffer()[i] & 0xFF;

            if (i > 0) {
                buffer.append(".");
            }

            buffer.append("" + x);
        }

        return buffer.toString();
    }

}
