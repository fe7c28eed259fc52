package com.torvibex.orbitx.driver.ovf;

/**
 * OVFHeader3 contains OVF header information.
 *
 */
public class OVFHeader3 extends OVFHeader2 {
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
    public OVFHeader3(String fileName, int version, int options,
            long[] modelIds, long[] modelOffsets, long[] modelLengths) {
        super(fileName, version, options, modelIds, modelOffsets, modelLengths);
    }
}
