/*
 * Combines boolean formulas with a short-circuit OR: operands are evaluated in order into the
 * shared result, and the first true one yields TRUE. Setup, close and the geometry and attribute
 * needs reach every operand, and a block or tile counts as all-default only when every operand can
 * prove it is all FALSE there.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Logical or between attribute formulas
 */
public final class LogicalOr extends AttributeFormula
{

    public LogicalOr(AttributeFormula[] operands)
    {
	// A non-boolean operand is rejected with a RuntimeException. The array is stored as given.
	for (AttributeFormula af : operands)
	{
	    if (!af.isBoolean())
		throw new RuntimeException("LogicalOr : Formula " + af + " is not boolean");
	}

	formulas = operands;
    }

    public LogicalOr(AttributeFormula op1, AttributeFormula op2)
    {
	this(new AttributeFormula[]{op1, op2});
    }

    public final void close()
    {
	for (AttributeFormula af : formulas)
	    af.close();
    }

    public final AttributeValue getDefaultAttributeValue() { return FALSE; }

    public final void prepareFor(PointCloudReaderMR reader, int level) throws Exception
    {
	for (AttributeFormula af : formulas)
	    af.prepareFor(reader, level);
    }

    public final boolean needsGeometry()
    {
	for (AttributeFormula af : formulas)
	{
	    if (af.needsGeometry())
		return true;
	}

	return false;
    }

    public final boolean needsAttribute(int n, PointAttribute pa)
    {
	for (AttributeFormula af : formulas)
	{
	    if (af.needsAttribute(n, pa))
		return true;
	}

	return false;
    }

    public final boolean isDefaultBlock(BlockIndex block) throws Exception
    {
	boolean r = true;

	for (AttributeFormula af : formulas)
	{
	    // Stops at the first operand that has a non-FALSE default or is not default over the
	    // block. With no operands the result stays true, which matches the FALSE value computed
	    // for an empty list.
	    if (!(r = af.getDefaultAttributeValue().same(FALSE) && af.isDefaultBlock(block)))
		break;
	}

	return r;
    }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception
    {
	boolean r = true;

	for (AttributeFormula af : formulas)
	{
	    if (!(r = af.getDefaultAttributeValue().same(FALSE) && af.isDefaultTile(block, tile)))
		break;
	}

	return r;
    }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
      AttributeValue result) throws Exception
    {
	if (formulas.length != 0)
	{
	    for (AttributeFormula af : formulas)
	    {
		af.getFormulaValue(block, tile, point, result);
		// Each operand overwrites result, so its boolean is checked before the next one runs. If
		// none is true, FALSE is written below.
		if (result.getBoolean())
		{
		    TRUE.copyTo(result);
		    return;
		}
	    }
	}

	FALSE.copyTo(result);
    }

    private AttributeFormula[] formulas;

}
