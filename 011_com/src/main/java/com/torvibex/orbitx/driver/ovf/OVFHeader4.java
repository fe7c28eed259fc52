package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * OVFHeader4 contains OVF header information.
 *
 */
public class OVFHeader4 extends OVFHeader3 {
    /** Object count of models described in this file */
    private long[] modelObjectCounts;
    /** Bounds of models described in this file */
    private SpatialBounds[] modelBounds;

    /**
     * constructor.
     *
     * @param fileName The model file name
     * @param version Its version
     * @param options Options defined in this file
     * @param modelIds Identifiers of models described in this file
     * @param modelOffsets Offset of models described in this file
     * @param modelLengths Lengths of models described in this file
     * @param modelObjectCounts Object count of models described in this file
     * @param modelBounds Bounds of models described in this file
     */
    public OVFHeader4(String fileName, int version, int options,
            long[] modelIds, long[] modelOffsets, long[] modelLengths,
            long[] modelObjectCounts, SpatialBounds[] modelBounds) {
        super(fileName, version, options, modelIds, modelOffsets, modelLengths);

        this.modelObjectCounts = modelObjectCounts;
        this.modelBounds = modelBounds;
    }

    /**
     * Return the object count of a model stored in the file.
     *
     * @param index The model index (in [0, {@link #getModelCount()})
     * @return The model object count
     */
    public long getModelObjectCount(int index) {
        return modelObjectCounts[index];
    }

    /**
     * Return the bounds of a model stored in the file.
     *
     * @param index The model index (in [0, {@link #getModelCount()})
     * @return The model bounds
     */
    public SpatialBounds getModelBounds(int index) {
        return modelBounds[index];
    }
}
