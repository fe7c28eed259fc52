package com.torvibex.tool.buffer;

import com.torvibex.tool.Numbers;

/**
 * Byte buffer range
 */
public final class ByteBufferRange {

    /**
     * Buffer
     */
    private byte[] buffer;

    /**
     * Offset
     */
    private int offset;

    /**
     * Length
     */
    private int size;

    /**
     * Create a byte buffer range
     *
     * @param buffer Buffer
     * @param offset Offset
     * @param size   Size
     */
    public ByteBufferRange(byte[] buffer, int offset, int size) {

        // Rejects a null array, a negative offset or size, and ranges past the array end. Offset
        // plus size equal to the length is allowed.
        if (buffer == null) {
            throw new IllegalArgumentException("ByteBufferRange : No buffer");
        }

        if (offset < 0) {
            throw new IllegalArgumentException("ByteBufferRange : Negative buffer offset " + offset);
        }

        if (size < 0) {
            throw new IllegalArgumentException("ByteBufferRange : Negative buffer size " + size);
        }

        if (offset + size > buffer.length) {
            throw new IllegalArgumentException("ByteBufferRange : Range offset " + offset + " and size " + size + " exceeds buffer length " + buffer.length);
        }

        this.buffer = buffer;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Create byte buffer range that wraps a byte array
     *
     * @param buffer Buffer
     * @return Byte buffer range
     */
    public static ByteBufferRange wrap(byte[] buffer) {

        return new ByteBufferRange(buffer, 0, buffer.length);
    }

    /**
     * Create new byte buffer range with empty buffer
     *
     * @param size Buffer size
     * @return Byte buffer
     */
    public static ByteBufferRange create(int size) {

        return wrap(new byte[size]);
    }

    /**
     * Convert to byte array
     *
     * @return Byte array
     */
    public final byte[] toByteArray() {

        // Simple solution if offset is zero and size equals the buffer size
        if (this.offset == 0 && this.size == this.buffer.length) {

            // Returns the backing array itself, not a copy, so writes to the result also change
            // this range.
            return this.buffer;
        }

        // Create new buffer
        byte[] buffer = new byte[this.size];
        // Copies only the range, so offset 2 and size 3 copy array elements 2..4.
        Numbers.byteArrayCopy(this.buffer, this.offset, buffer, 0, this.size);

        return buffer;
    }

    /**
     * Get buffer
     *
     * @return Buffer
     */
    public final byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Get buffer length
     *
     * @return Length
     */
    public final int getBufferLength() {
        return this.buffer.length;
    }

    /**
     * Get offset
     *
     * @return Offset
     */
    public final int getOffset() {
        return this.offset;
    }

    /**
     * Get positive byte value at index in buffer as integer
     *
     * @param index Buffer index
     * @return Integer value
     */
    public final int getByte(int index) {
        // The index is relative to the range offset, so offset 4 and index 1 read array element 5.
        return Numbers.getArrayByteAsInt(this.buffer, this.offset + index);
    }

    /**
     * Set byte value at index in buffer from integer
     *
     * @param index Buffer index
     * @param value Integer value
     */
    public final void setByte(int index, int value) {
        Numbers.setArrayByteAsInt(this.buffer, this.offset + index, value);
    }

    /**
     * Move offset
     *
     * @param delta Offset delta
     * @return This
     */
    public final ByteBufferRange moveOffset(int delta) {

        // Offset and size move by the same delta, which keeps the range end fixed. Offset 2, size
        // 10 and delta 3 give offset 5 and size 7.
        this.offset += delta;
        this.size -= delta;

        return this;
    }

    /**
     * Get size
     *
     * @return Size
     */
    public final int getSize() {
        return this.size;
    }

    /**
     * Get a byte buffer range that is a subset of this buffer range
     *
     * @param offset Offset
     * @param size   Size
     * @return Byte buffer range
     */
    public final ByteBufferRange getSubset(int offset, int size) {

        // The offset is relative to this range and must fit within its size. The result shares the
        // same array, so writes through it show up here.
        if (offset < 0) {
            throw new IllegalArgumentException("ByteBufferRange : Negative buffer subset offset " + offset);
        }

        if (size < 0) {
            throw new IllegalArgumentException("ByteBufferRange : Negative buffer subset size " + size);
        }

        if (offset + size > this.size) {
            throw new IllegalArgumentException("ByteBufferRange : Range subset offset " + offset + " and size " + size + " exceeds buffer size " + this.size);
        }

        return new ByteBufferRange(this.buffer, this.offset + offset, size);
    }

}
