package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.tool.buffers.ByteBuffer;

/**
 * Data block used within object pools.
 * <p/>
 * Object blocks are linked with objects packing within object pools.
 * </p>
 */
public class ObjectBlock extends DataBlock {
    /** Object count within block */
    private int objectCount;

    /** Bounds of objects within block */
    private OBounds3D objectBounds;

    /** Create data block */
    public ObjectBlock(int blockIndex, int objectCount, ByteBuffer blockData, OBounds3D objectBounds) {
        super(blockIndex, blockData);
        this.objectCount = objectCount;
        this.objectBounds = objectBounds;
    }

    /** Close object */
    @Override
    public void close() {
        // After close the block reports zero objects and empty bounds. The bounds instance is
        // cleared, not replaced, so existing references see the change.
        super.close();
        objectCount = 0;
        objectBounds.clear();
    }

    /** Return number of objects in block */
    public int getObjectCount() {
        return objectCount;
    }

    /** Return bounds of objects in block */
    public OBounds3D getObjectBounds() {
        // Returns the stored instance, not a copy; FrontPane updates it in place.
        return objectBounds;
    }
}
