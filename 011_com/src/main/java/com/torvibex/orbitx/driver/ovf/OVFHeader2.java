package com.torvibex.orbitx.driver.ovf;

import com.torvibex.tool.Numbers;

/**
 * OVFHeader2 contains OVF header information.
 *
 */
public class OVFHeader2 extends OVFHeader1 {
    /** Identifiers of models described in this file */
    private long[] modelIds;
    /** Offset of models described in this file */
    private long[] modelOffsets;
    /** Lengths of models described in this file */
    private long[] modelLengths;

    /**
     * constructor.
     *
     * @param fileName The model file name
     * @param version Its version
     * @param options Options defined in this file
     * @param modelIds Identifiers of models described in this file
     * @param modelOffsets Offset of models described in this file
     * @param modelLengths Lengths of models described in this file
     */
    public OVFHeader2(String fileName, int version, int options,
            long[] modelIds, long[] modelOffsets, long[] modelLengths) {
        super(fileName, version, options);

        this.modelIds = modelIds;
        this.modelOffsets = modelOffsets;
        this.modelLengths = modelLengths;
    }

    /**
     * Return the count of models stored in the file.
     *
     * @return The count of models
     */
    public int getModelCount() {
        // The model count comes from modelIds alone; the other arrays are assumed to match it.
        return modelIds.length;
    }

    /**
     * Return the identifier of a model stored in the file.
     *
     * @param index The model index (in [0, {@link #getModelCount()})
     * @return The model identifier
     */
    public long getModelId(int index) {
        return modelIds[index];
    }

    /**
     * Find the index of the model having a given identifier in the
     * file.
     *
     * @param id The model identifier
     * @return The model index if found, -1 otherwise
     */
    public int findModel(long id) {
        int i;

        for (i = 0; i < modelIds.length; i++) {
            if (Numbers.equalsLong(modelIds[i], id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Return the offset of a model stored in the file.
     *
     * @param index The model index (in [0, {@link #getModelCount()})
     * @return The model offset
     */
    public long getModelOffset(int index) {
        return modelOffsets[index];
    }

    /**
     * Return the length of a model stored in the file.
     *
     * @param index The model index (in [0, {@link #getModelCount()})
     * @return The model length
     */
    public long getModelLength(int index) {
        return modelLengths[index];
    }
}
