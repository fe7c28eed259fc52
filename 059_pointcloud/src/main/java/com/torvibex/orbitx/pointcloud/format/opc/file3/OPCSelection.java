package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.Files;

/**
 * A point selection filter.
 *
 */
final class OPCSelection {
    
    /**
     * The selection parameters.
     */
    private PointCloudSelectionParameters selectionParameters;
    
    /**
     * The selection mask attribute reader in the opened file.
     */
    private ExternalAttributeReader maskReader;

    /**
     * Open a point selection.
     *
     * @param selectionParameters the selection parameters
     * @param reader the point cloud reader
     * @exception Exception if an error occurs
     */
    OPCSelection(PointCloudSelectionParameters selectionParameters, FileReader reader)
            throws Exception {
        
        // The mask attribute name is resolved against the point cloud file path, so a relative
        // name points next to that file.
        super();
        
        this.selectionParameters = selectionParameters;
        String attributeName = selectionParameters.getAttributeName();
        this.maskReader = reader.getExternalAttributeReader(
                Files.getAbsolute(reader.getFilePath(), attributeName));
        // Type 1 is the boolean attribute type.
        if (this.maskReader.getAttribute().getType() != PointAttributeType.TYPE_BOOLEAN) {
            // This is thrown only after the mask reader has been opened, so the reader opened on
            // line 37 stays open when the type check fails.
            throw new RuntimeException(
                    "OPCSelection : The selection mask attribute '"
                    + selectionParameters.getAttributeName()
                    + "' should be boolean, not " + this.maskReader.getAttribute());
        }
    }
    
    /**
     * Access the selection mask to read it.
     *
     * @param selection the selection or null
     * @param colored true if color attributes are read
     * @return the mask attribute reader or null
     */
    static ExternalAttributeReader maskReaderFor(OPCSelection selection, boolean colored) {
        // A null selection needs no mask.
        if (selection == null)
            return null;
        else if (selection.selectionParameters.changesVisibility())
            return selection.maskReader;
        else if (selection.selectionParameters.changesColor()) {
            if (colored)
                return null;
            return selection.maskReader;
        }
        else
            return null;
    }
    
    /**
     * Get the selection type.
     *
     * @param selection the selection or null
     * @return the selection type
     */
    static int getSelectionType(OPCSelection selection) {
        // 0 is also the selection type that the whole-tile readTilePoints passes when there is no
        // selection.
        if (selection == null)
            return 0;
        else
            return selection.selectionParameters.getSelectionType();
    }
    
    /**
     * Get the outside type.
     *
     * @param selection the selection or null
     * @return the outside type
     */
    static int getOutsideType(OPCSelection selection) {
        // 0 is also the outside type that the whole-tile readTilePoints passes when there is no
        // selection.
        if (selection == null)
            return 0;
        else
            return selection.selectionParameters.getOutsideType();
    }
}
