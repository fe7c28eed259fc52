/*
 * Keeps the buffer as given, and reports the buffer's byte size as the point count, which means
 * one byte per point.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.buffer.ByteBufferRange;

public final class DataTypeGZ {
    public static final String ENCODING_TYPE = "lepcc-gz";
    private ByteBufferRange buffer;

    public DataTypeGZ(ByteBufferRange buffer,int featureCount) throws Exception {
        this.buffer = buffer;
    }

    public final int getPointCount() {
        return this.buffer.getSize();
    }

    public final ByteBufferRange getBuffer() {
        return this.buffer;
    }
}
