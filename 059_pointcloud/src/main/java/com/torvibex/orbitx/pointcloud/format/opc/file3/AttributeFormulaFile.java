package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

/**
 * Formula implementation that reads from an external file. 
 */
public final class AttributeFormulaFile extends AttributeFormula {

    // ========================================================
    // Member variables.
    
    /**
     * The attribute file to read from.
     */
    private ExternalAttributeReader reader;
    
    /**
     * The level we are reading from.
     */
    private int level;

    // ========================================================
    // Creation.

    /**
     * Constructor based on file.
     * @param path Attribute file path.
     */
    AttributeFormulaFile(String path) 
    throws Exception{
        // The external file is opened here. If opening fails, the exception leaves the constructor
        // and no instance exists to close.
        this.reader = new ExternalAttributeReader(path);
    }
    
    /**
     * Get the reader.
     * @return Reader
     */
    final ExternalAttributeReader getReader() {
        return this.reader;
    }

    /**
     * Verify the point file and the attribute file for a match.
     * @param m Point cloud.
     */
    public final void check(OPCReader m)
    throws Exception {
        // The match is checked against the file reader inside the OPC reader, not against the OPC
        // reader itself.
        this.reader.verifyMatch(m.getFileReader());
    }

    /**
     * Close file resources.
     */
    @Override
    public final void close() {
        // Attribute file reader.
        if (this.reader != null) {
            // A failure while closing is reported and swallowed, so the reader is still cleared
            // below.
            try {
                this.reader.close();
            } catch (Exception e) {
                Message.printError("AttributeFormulaFile", e, "Error while closing file");
            }
        }
        // A second close does nothing. Any later call that uses the reader throws
        // NullPointerException.
        this.reader = null;
    }

    /**
     * Get the formula attribute, which is the attribute of the external
     * attribute file.
     * @return Attribute.
     */
    @Override
    public final PointAttribute getFormulaAttribute() {
        return this.reader.getAttribute();
    }

    /**
     * Get the default attribute value. The implementation returns the
     * default value of the referred external attribute.
     * @return Default attribute value.
     */
    @Override
    public final AttributeValue getDefaultAttributeValue() {
        // The default comes from the external attribute file, not from any attribute of the point
        // cloud.
        return this.reader.getAttribute().getDefaultValue();
    }

    /**
     * Initialize the formula for the given point reader.
     * The implementation verifies that the referred external attribute
     * file matches the given point reader and throws errors if required.
     * @param pointReader Point reader for which the formula must be initialized.
     * @param aLevel Resolution level that is accessed by the formula.
     */
    @Override
    public final void prepareFor(PointCloudReaderMR pointReader, int aLevel)
    throws Exception {
        
        // Store the level.
        this.level = aLevel;
        
        // Prevent errors in case the external attribute file does not match the indicated point cloud.
        final FileReader m3 = ((OPCReader) pointReader).getFileReader();
        // The cast requires an OPCReader. The level is stored before these checks, so it stays set
        // even if a check below throws.
        final long filePoints = m3.getDirectoryReader(aLevel).getDirectoryRecord().getPointCount();
        final int fileBlocks = m3.getDirectoryReader(aLevel).getDirectoryRecord().getBlockCount();
        final int fileTiles = m3.getDirectoryReader(aLevel).getDirectoryRecord().getTileCount();
        // Point, block and tile counts at this level must all match exactly. The first mismatch
        // found is the one reported.
        if (this.reader.getPointCount(level) != filePoints) {
            throw new RuntimeException("AttributeFormulaFile : Attribute level " + level
                    + " pointcount " + this.reader.getPointCount(level) + " does not match " + filePoints);
        }
        if (this.reader.getBlockCount(level) != fileBlocks) {
            throw new RuntimeException("AttributeFormulaFile : Attribute level " + level
                    + " blockcount " + this.reader.getBlockCount(level) + " does not match " + fileBlocks);
        }
        if (this.reader.getTileCount(level) != fileTiles) {
            throw new RuntimeException("AttributeFormulaFile : Attribute level " + level
                    + " tilecount " + this.reader.getTileCount(level) + " does not match " + fileTiles);
        }
    }

    /**
     * Check if a block in the source point file has all default values for this attribute.
     * @param bi Source block index.
     * @return Test result.
     */
    @Override
    public final boolean isDefaultBlock(BlockIndex bi) throws Exception {
        // Uses the level stored by prepareFor, so prepareFor must run first. A block counts as
        // default only when both its minimum and maximum equal the default value.
        final AttributeValue minvalue = new AttributeValue();
        final AttributeValue maxvalue = new AttributeValue();
        this.reader.getBlockValues(this.level, bi.getIndex(), minvalue, maxvalue);
        if (!minvalue.same(this.getDefaultAttributeValue())) {
            return false;
        }
        if (!maxvalue.same(this.getDefaultAttributeValue())) {
            return false;
        }
        return true;
    }

    /**
     * Check if a tile in the source point file has all default values for this attribute.
     * @param bi Source block index.
     * @param ti Source tile index.
     * @return Test result.
     */
    @Override
    public final boolean isDefaultTile(BlockIndex bi, TileIndex ti) throws Exception {
        final AttributeValue minvalue = new AttributeValue();
        final AttributeValue maxvalue = new AttributeValue();
        // Only the tile index is used; bi does not affect the lookup.
        this.reader.getTileValues(this.level, ti.getIndex(), minvalue, maxvalue);
        if (!minvalue.same(this.getDefaultAttributeValue())) {
            return false;
        }
        if (!maxvalue.same(this.getDefaultAttributeValue())) {
            return false;
        }
        return true;
    }

    /**
     * Get the attribute value for a point.
     * @param bi Source block index.
     * @param ti Source tile index.
     * @param pi Source point.
     * @param value Value to process.
     */
    @Override
    public final void getFormulaValue(
        BlockIndex bi, TileIndex ti, CloudPoint pi, AttributeValue value)
    throws Exception {
        // Read the point value from the attribute file.
        this.reader.readValue(this.level, pi.getIndex(), value, this.reader.getCursor());
    }

}
