/*
 * Negates one boolean formula by evaluating it into the result and flipping that boolean. Setup,
 * close and data needs are passed straight to the operand.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Logical not of an attribute formula
 */
public final class LogicalNot extends AttributeFormula
{

    public LogicalNot(AttributeFormula operand) { this.operand = operand; }

    public final void close() { operand.close(); }

    public final AttributeValue getDefaultAttributeValue() { return FALSE; }

    public final void prepareFor(PointCloudReaderMR reader, int level) throws Exception
    {
	operand.prepareFor(reader, level);
    }

    public final boolean needsGeometry() { return operand.needsGeometry(); }

    public final boolean needsAttribute(int n, PointAttribute pa) { return operand.needsAttribute(n, pa); }

    /**
     * Blocks and tiles are never reported as default, because an all-default operand would make
     * this formula all TRUE, which differs from its FALSE default.
     */
    public final boolean isDefaultBlock(BlockIndex block) throws Exception { return false; }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception { return false; }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue result)
      throws Exception
    {
	operand.getFormulaValue(block, tile, point, result);
	// Reads the operand's boolean from the shared result and writes the inverse in place, so TRUE
	// becomes FALSE.
	result.setBoolean(!result.getBoolean());
    }

    private AttributeFormula operand;

}
