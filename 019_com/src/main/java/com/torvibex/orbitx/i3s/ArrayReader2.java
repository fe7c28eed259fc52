/*
 * Reads a two-level packed array from consecutive ArrayReader blocks in one buffer. A header
 * array, read with base 0, has one entry per sub-array, and each entry is the base value added to
 * the elements of the sub-array that follows it. The total element count is the sum of the
 * sub-array counts. Lookups assume blocks of 128 elements each.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBufferRange;

public final class ArrayReader2 {
    private String name;
    private ArrayReader header;
    private ArrayReader[] readers;
    private int elementCount;

    public ArrayReader2(String name,ByteBufferRange buffer) {
        this.name = name;
        this.header = new ArrayReader(buffer,0);
        int headerSize = this.header.getElementCount();
        this.readers = new ArrayReader[headerSize];
        this.elementCount = 0;
        for (int i = 0; i < headerSize; i++) {
            // The sub-arrays are read in order because each ArrayReader advances the shared buffer
            // past itself.
            int baseValue = this.header.getElement(i);
            ArrayReader arrayReader = new ArrayReader(buffer, baseValue);
            this.elementCount += arrayReader.getElementCount();
            this.readers[i] = arrayReader;
        }
    }

    public final int getElementCount() {
        return this.elementCount;
    }

    public final int getElement(int elementIndex) {
        if ((elementIndex < 0) || (elementIndex >= this.elementCount)) {
            throw new RuntimeException("ArrayReader2 : Invalid element index " + elementIndex + " for array2 size " + this.elementCount);
        }
        // Each sub reader holds a block of 128 elements
        int index = Numbers.divInt(elementIndex, 128);
        return this.readers[index].getElement(elementIndex - (index << 7));
    }
}
