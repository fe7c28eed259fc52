package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * Dataset block.
 */
final class DataSetBlock {
    
    /**
     * Block id.
     */
    String blockId;
    
    /**
     * Block bounds.
     */
    SpatialBounds bounds;
    
    /**
     * Block data time.
     */
    long revision;
    
    /**
     * Create a new data set block.
     */
    DataSetBlock() {
        // Fields start empty; SpatialIndex.createBlocks sets the id and bounds right after
        // construction.
        this.blockId = null;
        this.bounds = null;
        this.revision = 0L;
    }
    
}
