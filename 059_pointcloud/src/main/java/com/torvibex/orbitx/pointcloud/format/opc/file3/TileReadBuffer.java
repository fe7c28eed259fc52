package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.tool.buffer.ByteBuffer;

/**
 * The buffers to read the tile data of geometry and attributes.
 *
 */
final class TileReadBuffer {
    
    /**
     * The default buffer.
     */
    private ByteBuffer defaultBuffer;
    
    /**
     * The buffers to read the attribute values.
     */
    private ByteBuffer [] buffers;

    /**
     * Create the tile read buffers for a file reader.
     *
     * @param attributeCount the number of attributes in the file
     */
    TileReadBuffer(int attributeCount) {
        
        super();
        
        // Buffers start at 1024 bytes and grow on demand.
        this.defaultBuffer = new ByteBuffer(1024);
        this.buffers = new ByteBuffer [attributeCount];
        for (int i = 0; i < attributeCount; i++)
            this.buffers[i] = new ByteBuffer(1024); // The tile data for each attribute.
    }
    
    /**
     * Get the default buffer.
     *
     * @return the default buffer
     */
    final ByteBuffer getDefaultBuffer() {
        
        return this.defaultBuffer;
    }

    /**
     * Set the default buffer.
     *
     * @param defaultBuffer the default buffer
     */
    final void setDefaultBuffer(ByteBuffer defaultBuffer) {
        
        this.defaultBuffer = defaultBuffer;
    }
    
    /**
     * Ensure that the default buffer has a minimal capacity.
     *
     * @param minCapacity the minimal capacity in bytes
     * @return the default buffer
     */
    final ByteBuffer ensureDefaultCapacity(int minCapacity) {
        
        // Increase the buffer size if necessary.
        if (this.defaultBuffer.getBuffer().length < minCapacity) {
            
            // Replace the buffer array with a larger one.
            this.defaultBuffer.setBuffer(
                    new byte [minCapacity + 1024]);
        }
        return this.defaultBuffer;
    }
    
    /**
     * Get the tile read buffer of an attribute.
     *
     * @param attributeIndex the index of the attribute
     * @return the tile read buffer for the attribute
     */
    final ByteBuffer getBuffer(int attributeIndex) {

        return this.buffers[attributeIndex];
    }
    
    /**
     * Ensure that the buffer has a minimal capacity.
     *
     * @param attributeIndex the index of the attribute
     * @param minCapacity the minimal capacity in bytes
     * @return the tile read buffer for the attribute
     */
    final ByteBuffer ensureBufferCapacity(int attributeIndex, int minCapacity) {

        // Increase the buffer size if necessary.
        ByteBuffer buffer = this.buffers[attributeIndex];
        // This has the same growth rule as the default buffer: the minimum plus 1024, with old
        // contents not copied.
        if (buffer.getBuffer().length < minCapacity) {
            
            // Replace the buffer array with a larger one.
            buffer.setBuffer(
                    new byte [minCapacity + 1024]);
        }
        return buffer;
    }

    /**
     * Set the tile read buffer of an attribute.
     *
     * @param attributeIndex the index of the attribute
     * @param buffer the tile read buffer for the attribute
     */
    final void setBuffer(int attributeIndex, ByteBuffer buffer) {

        this.buffers[attributeIndex] = buffer;
    }
}
