package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;

/**
 * Vector data block.
 */
public final class VectorBlock {

    /**
     * Id of the block.
     */
    public String blockId;

    /**
     * Corresponding dataset block. String, bounds, revision.
     */
    public DataSetBlock dataSetBlock;

    /**
     * Data model loading is in progress.
     */
    public boolean loading;

    /**
     * Model data crs.
     */
    public String dataCRS;

    /**
     * Model data.
     */
    public Model data;

    /**
     * Last model access time.
     */
    public double accessTime;

    /**
     * Fill triangles object pool on GPU.
     */
    public ObjectPool glFillTriangles;

    /**
     * Line triangles object pool on GPU.
     */
    public ObjectPool glLineTriangles;

    /**
     * Points object pool on GPU.
     */
    public ObjectPool glPoints;

    /**
     * Create a new vector block.
     *
     * @param blockId      Id of the block.
     * @param dataSetBlock Corresponding dataset block. String, bounds,
     *                     revision.
     * @param accessTime   Last model access time.
     */
    public VectorBlock(String blockId,
            DataSetBlock dataSetBlock,
            double accessTime) {
        this.blockId = blockId;
        this.dataSetBlock = dataSetBlock;
        // A new block starts as loading, with no model data and no GPU pools. readAllData, for
        // instance, sets the data and then clears loading.
        this.loading = true;
        this.dataCRS = null;
        this.data = null;
        // purgeBlockData compares this against a cutoff; blocks last used before it are dropped
        // from the model's map.
        this.accessTime = accessTime;
        this.glFillTriangles = null;
        this.glLineTriangles = null;
        this.glPoints = null;
    }

}
