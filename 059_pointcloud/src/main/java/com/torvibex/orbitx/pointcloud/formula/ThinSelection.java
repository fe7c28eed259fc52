package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * This class implements a formula that selects one point over n inside the current
 * point cloud.
 */
public final class ThinSelection extends AttributeFormula {

    /** One-over-N points that are selected */
    private int thinFactor;

    /**
     * Creates a new point cloud thinning operator.
     * @param thinFactor N value that is used to thin out the points
     */
    public ThinSelection(int thinFactor) {
        // A factor of 1 would select every point, so values below 2 are rejected.
        if(thinFactor < 2) throw new RuntimeException("ThinSelection : Invalid thinning value " + thinFactor);
        this.thinFactor = thinFactor;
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
    public final void prepareFor(PointCloudReaderMR pointcloud, int level) throws Exception {
        // Does nothing
    }

    /**
     * Returns true if all the points within a given block have the default attribute value.
     * @param block Block being processed
     * @return True if the block has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultBlock(BlockIndex block) throws Exception {
        // Selection depends on each point's index, so no block can be skipped.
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
        // Selection depends on each point's index, so no tile can be skipped.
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
    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
                                      AttributeValue result) throws Exception {
        // This selects indexes 0, n, 2n and so on. A factor of 3 keeps 0, 3, 6. Both outcomes are
        // written, so the result never keeps a stale value.
        if((point.getIndex() % thinFactor) == 0)
            TRUE.copyTo(result);
        else
            FALSE.copyTo(result);
    }

}
