/*
 * Decodes an intensity block. A TopHeader is built from the buffer, then a 16-byte header is read
 * from the buffer's current offset, and the rest of the buffer holds the values.
 * getBufferIntensity expands the values into a new array of 16-bit little-endian intensities, one
 * per point, each multiplied by the header's scale.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

public final class DataTypeIntensity {
    public static final String ENCODING_TYPE = "lepcc-intensity";
    private TopHeader topHeader;
    private int headerValue0,headerValue1;
    private int pointCount;
    private int scale;
    private int bitsPerValue;
    private int headerFlag;
    private ByteBufferRange valueBuffer;

    public DataTypeIntensity(ByteBufferRange buffer) {
        this.topHeader = new TopHeader(buffer);
        this.headerValue0 = EndianReader.LITTLE.readBufferInt(buffer.getBuffer(), buffer.getOffset());
        this.headerValue1 = EndianReader.LITTLE.readBufferInt(buffer.getBuffer(), buffer.getOffset() + 4);
        this.pointCount = EndianReader.LITTLE.readBufferInt(buffer.getBuffer(), buffer.getOffset() + 8);
        this.scale = EndianReader.LITTLE.readBufferShort(buffer.getBuffer(), buffer.getOffset() + 12);
        this.bitsPerValue = EndianReader.LITTLE.readBufferByte(buffer.getBuffer(), buffer.getOffset() + 14);
        this.headerFlag = EndianReader.LITTLE.readBufferByte(buffer.getBuffer(), buffer.getOffset() + 15);
        // Skips the 16 header bytes read above: two ints, the point count, the scale, the bit
        // width and a flag byte.
        buffer.moveOffset(16);
        this.valueBuffer = buffer.getSubset(0, buffer.getSize());
        long requiredSize = ((long) this.pointCount * this.bitsPerValue + 7) >> 3;
        // The payload must hold pointCount values of the stated width, rounded up to whole bytes.
        // The point count is capped at half of Integer.MAX_VALUE so that pointCount << 1 still
        // fits in an int when the output is allocated.
        if ((this.pointCount < 0) || (this.pointCount > (Integer.MAX_VALUE >> 1)) || (requiredSize > this.valueBuffer.getSize())) {
            throw new RuntimeException("DataTypeIntensity : Invalid point count " + this.pointCount + " for value buffer size " + this.valueBuffer.getSize());
        }
    }

    public final int getPointCount() {
        return this.pointCount;
    }

    public final ByteBufferRange getBufferIntensity() {
        // Each point takes two bytes in the output, so 100 points give a 200-byte buffer.
        ByteBufferRange buffer = ByteBufferRange.create(this.pointCount << 1);
        // Byte-wide and 16-bit values are read directly; any other width uses the shared bit
        // unpacker.
        if (this.bitsPerValue == 8) {
            for (int i = 0; i < this.pointCount; i++) {
                int value = this.valueBuffer.getByte(i);
                int intensity = this.scale * value;
                // The product of scale and value is stored in a 16-bit slot; for example, scale 4
                // with value 50 stores 200.
                EndianWriter.LITTLE.writeBufferShort(buffer.getBuffer(), 2 * i, intensity);
            }
        }
        else if (this.bitsPerValue == 16) {
            for (int i = 0; i < this.pointCount; i++) {
                int value = EndianReader.LITTLE.readBufferShort(this.valueBuffer.getBuffer(), this.valueBuffer.getOffset() + 2 * i);
                int intensity = this.scale * value;
                EndianWriter.LITTLE.writeBufferShort(buffer.getBuffer(), 2 * i, intensity);
            }
        }
        else {
            for (int i = 0; i < this.pointCount; i++) {
                // Values are packed least significant bit first in the same layout that
                // ArrayReader uses.
                int value = ArrayReader.getBits(this.valueBuffer, this.bitsPerValue, i);
                int intensity = this.scale * value;
                EndianWriter.LITTLE.writeBufferShort(buffer.getBuffer(), 2 * i, intensity);
            }
        }
        return buffer;
    }
}
