/*
 * Decodes one bit-packed unsigned integer array from a byte range. The constructor reads a
 * one-byte header, a count field of 1, 2 or 4 bytes, and the packed payload. It then advances the
 * caller's buffer past all of them, so several arrays can be read one after another from the same
 * range. Elements are returned as baseValue plus the packed value. The static getBits extracts any
 * element of any bit width and is also used by other decoders.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

public final class ArrayReader {
    private int bitsPerElement;
    private boolean lut;
    private int elementCount;
    private int baseValue;
    private ByteBufferRange elementBuffer;

    public ArrayReader(ByteBufferRange buffer,int baseValue) {
        // Header byte: low 5 bits = bits per element, bit 5 = LUT flag, top 2 bits = width of the element count
        int metadata0 = EndianReader.LITTLE.readBufferByte(buffer.getBuffer(), buffer.getOffset());
        // The five bits allow widths from 0 to 31 bits per element.
        this.bitsPerElement = 0x1F & metadata0;
        this.lut = (0x20 & metadata0) == 0x20;
        int nBytesNumberOfElements = 0xC0 & metadata0;
        // A count-width value of 0 means a 4-byte count follows, so the header spans 5 bytes; 64
        // means a 2-byte count and 3 bytes; 128 means a 1-byte count and 2 bytes.
        if (nBytesNumberOfElements == 0) {
            this.elementCount = EndianReader.LITTLE.readBufferInt(buffer.getBuffer(), buffer.getOffset() + 1);
            buffer.moveOffset(5);
        }
        if (nBytesNumberOfElements == 64) {
            this.elementCount = EndianReader.LITTLE.readBufferShort(buffer.getBuffer(), buffer.getOffset() + 1);
            buffer.moveOffset(3);
        }
        if (nBytesNumberOfElements == 128) {
            this.elementCount = EndianReader.LITTLE.readBufferByte(buffer.getBuffer(), buffer.getOffset() + 1);
            buffer.moveOffset(2);
        }
        // Payload bytes are the total bit count rounded up; for example, 10 elements of 3 bits
        // need 30 bits, and (30+7)>>3 gives 4 bytes. The long arithmetic keeps a large count times
        // the width from overflowing int.
        long sizeRequired = ((long) this.elementCount * this.bitsPerElement + 7) >> 3;
        if ((this.elementCount < 0) || (sizeRequired > buffer.getSize())) {
            throw new RuntimeException("ArrayReader : Invalid element count " + this.elementCount + " for buffer size " + buffer.getSize());
        }
        int sizeT = (int) sizeRequired;
        // The subset starts at the offset reached after the header, and the following moveOffset
        // leaves the caller's buffer at the next array.
        this.elementBuffer = buffer.getSubset(0, sizeT);
        this.baseValue = baseValue;
        buffer.moveOffset(sizeT);
    }

    public final int getBitsPerElement() {
        return this.bitsPerElement;
    }

    public final int getElementCount() {
        return this.elementCount;
    }

    /**
     * Reads a packed element of nSelect bits, stored least significant bits first.
     */
    public static int getBits(ByteBufferRange buffer,int nSelect,int elementIndex) {
        int indexByteOffset = (elementIndex * nSelect) >> 3;
        int nShift = (elementIndex * nSelect) - (indexByteOffset << 3);
        int result = 0;
        int nRead = 0;
        while (nSelect > 0)
        {
            int bitsLeftInByte = 8 - nShift;
            int currentByte = buffer.getByte(indexByteOffset);
            int offset = bitsLeftInByte > nSelect ? nSelect : bitsLeftInByte;
            nSelect -= offset;
            // The mask keeps only the bits of this element that lie in the current byte.
            int bits = ((1 << offset) - 1) & (currentByte >> nShift);
            result += (bits << nRead);
            nRead += offset;
            // After the first byte, each following byte is read from bit 0.
            nShift = 0;
            indexByteOffset++;
        }
        return result;
    }

    public final int getElement(int elementIndex) {
        if ((elementIndex < 0) || (elementIndex >= this.elementCount)) {
            throw new RuntimeException("ArrayReader : Invalid element index " + elementIndex + " for array size " + this.elementCount);
        }
        // A width of 0 has an empty payload, so every element equals baseValue.
        if (this.bitsPerElement <= 0) {
            return this.baseValue;
        } else {
            return this.baseValue + getBits(this.elementBuffer, this.bitsPerElement, elementIndex);
        }
    }

    public final void print() {
        Message.print("ArrayReader","nBitsPerElem is " + this.bitsPerElement);
        Message.print("ArrayReader","LUT? " + this.lut);
        Message.print("ArrayReader","numberOfElements is " + this.elementCount);
        Message.print("ArrayReader","array elements byteSize? " + this.elementBuffer.getSize());
    }
}
