package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * This class returns the points that are inside a given time range.
 */
public final class TimeRangeSelection extends AttributeFormula {

    /** Minimum GPS time */
    private double minTime;

    /** Maximum GPS time */
    private double maxTime;

    /** Reader of the reference pointcloud */
    private PointCloudReaderMR reader;

    /** Time attribute read from the file */
    private PointAttribute timeAttribute;

    /** Index of the time attribute */
    private int timeAttributeIndex;

    /**
     * Creates a new time range selection formula.
     * @param minTime Minimum time of the range
     * @param maxTime Maximum time of the range
     */
    public TimeRangeSelection(double minTime, double maxTime) {
        // The range must be non-empty. Equal bounds would select nothing, because the point test
        // excludes maxTime.
        if(maxTime <= minTime)
            throw new RuntimeException("TimeRangeSelection : Invalid time range " +
                                       minTime + ".." + maxTime);
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    /**
     * Gets the default attribute value of this formula.
     * Should be an attribute.
     * @return Value that is considered as default for this formula
     */
    @Override
    public final AttributeValue getDefaultAttributeValue() {
        return FALSE;
    }

    /**
     * Called before calculating the value of formulas for a given pointcloud level.
     * It can be used to build buffers, stores the pointcloud for future use, etc.
     * It can be called several times if the formula is applied to many levels.
     * @param pointcloud Reader of the pointcloud
     * @param level Level to which the formula is applied
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final void prepareFor(PointCloudReaderMR pointcloud, int level)
            throws Exception {
        this.reader = pointcloud;
        int index = PointAttribute.indexOfName(pointcloud.getPointAttributes(),
                                               StandardAttributes.GPS_TIME.getName());
        // A pointcloud without GPS time fails here, before any block or point is evaluated.
        if(index < 0)
            throw new RuntimeException("TimeRangeSelection : Pointcloud " +
                                       pointcloud + " does not have the '" +
                                       StandardAttributes.GPS_TIME.getName() +
                                       "' attribute");
        timeAttribute = pointcloud.getPointAttributes()[index];
        // The index into point attributes is resolved again from the first point after each
        // prepareFor.
        timeAttributeIndex = -1;
    }

    /**
     * This method should return true if the formula uses the geometric
     * position of the points.
     * @return True if the formula uses geometric coordinates
     */
    @Override
    public final boolean needsGeometry() {
        return false;
    }

    /**
     * Returns true if the formula uses the given attribute in its definition.
     * @param level Level being processed
     * @param attribute Attribute being used
     * @return TRue if the formula uses the given attribute
     */
    @Override
    public final boolean needsAttribute(int level, PointAttribute attribute) {
        // Attribute names are compared ignoring case.
        return attribute.getName().equalsIgnoreCase(StandardAttributes.GPS_TIME.getName());
    }

    /**
     * Returns true if all the points within a given block have the default attribute value.
     * @param block Block being processed
     * @return True if the block has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultBlock(BlockIndex block) throws Exception {
        AttributeValue minTime = new AttributeValue();
        AttributeValue maxTime = new AttributeValue();
        reader.getBlockMinMaxAttributeValue(block, timeAttribute, minTime, maxTime);
        double minValue = minTime.getFloat8();
        double maxValue = maxTime.getFloat8();
        // Inverted min/max statistics are treated as an error rather than as an empty range.
        if(maxValue < minValue)
            throw new RuntimeException("TimeRangeSelection : Invalid block " +
                                       block.getIndex() + " time range " + minValue + "->" + maxValue);
        // The block bounds pass through checkGPSTime like each point time, so both are compared in
        // the same form.
        minValue = StandardAttributes.checkGPSTime(minValue);
        maxValue = StandardAttributes.checkGPSTime(maxValue);
        // The block is skipped only when it lies entirely outside the range. A block starting
        // exactly at maxTime is still evaluated, even though the point test excludes maxTime.
        if(maxValue < this.minTime) return true;
        if(minValue > this.maxTime) return true;
        return false;
    }

    /**
     * Returns true if all the points within a given tile have the default attribute value.
     * @param block Block being processed
     * @param tile Tile being processed
     * @return True if the tile has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
        AttributeValue minTime = new AttributeValue();
        AttributeValue maxTime = new AttributeValue();
        reader.getTileMinMaxAttributeValue(tile, timeAttribute, minTime, maxTime);
        double minValue = minTime.getFloat8();
        double maxValue = maxTime.getFloat8();
        // Inverted min/max statistics for a tile are treated as an error, as for blocks.
        if(maxValue < minValue)
            throw new RuntimeException("TimeRangeSelection : Invalid tile " +
                                       tile.getIndex() + " time range " + minValue + "->" + maxValue);
        // The tile bounds pass through checkGPSTime like each point time, so both are compared in
        // the same form.
        minValue = StandardAttributes.checkGPSTime(minValue);
        maxValue = StandardAttributes.checkGPSTime(maxValue);
        if(maxValue < this.minTime) return true;
        if(minValue > this.maxTime) return true;
        return false;
    }

    /**
     * Gets the attribute value associated to a given point in the pointcloud.
     * @param block Block being processed
     * @param tile Tile being processed
     * @param point Point being processed
     * @param result Value of the attribute, if changed
     * @throws Exception if anything goes wrong
     */
    @Override
    public final void getFormulaValue(BlockIndex block, TileIndex tile,
                                      CloudPoint point, AttributeValue result) throws Exception {
        // The index is looked up in the point's own attribute array, not the pointcloud's. It is
        // cached until the next prepareFor.
        if(timeAttributeIndex < 0)
            timeAttributeIndex = PointAttribute.indexOfName(point.getAttributes(),
                                                            StandardAttributes.GPS_TIME.getName());
        double time = point.getAttributeValue(timeAttributeIndex).getFloat8();
        time = StandardAttributes.checkGPSTime(time);
        // The range is half-open. With 100..200, a time of 100 is selected and 200 is not.
        result.setBoolean(time >= minTime && time < maxTime);
    }

}
