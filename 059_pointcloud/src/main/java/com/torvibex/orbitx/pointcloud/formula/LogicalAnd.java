/*
 * Combines boolean formulas with a short-circuit AND: operands are evaluated in order into the
 * shared result, and the first false one yields FALSE. Setup, close and the geometry and attribute
 * needs are passed to every operand, and a block or tile counts as all-default as soon as one
 * operand can prove it is all FALSE there.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Logical and between attribute formulas
 */
public final class LogicalAnd extends AttributeFormula
{

    public LogicalAnd(AttributeFormula[] operands)
    {
	// Any non-boolean operand is rejected with a RuntimeException. The array is stored as given,
	// not copied.
	for (AttributeFormula af : operands)
	{
	    if (!af.isBoolean())
		throw new RuntimeException("LogicalAnd : Formula " + af + " is not boolean");
	}

	formulas = operands;
    }

    public LogicalAnd(AttributeFormula op1, AttributeFormula op2)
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
	boolean r = false;

	for (AttributeFormula af : formulas)
	{
	    // A single operand whose default is FALSE and that is default over the block forces the
	    // AND to FALSE everywhere in it. An empty operand list returns false.
	    if ((r = af.getDefaultAttributeValue().same(FALSE) && af.isDefaultBlock(block)))
		break;
	}

	return r;
    }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception
    {
	boolean r = false;

	for (AttributeFormula af : formulas)
	{
	    if ((r = af.getDefaultAttributeValue().same(FALSE) && af.isDefaultTile(block, tile)))
		break;
	}

	return r;
    }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
      AttributeValue result) throws Exception
    {
	// With no operands the result is FALSE, not the true of an empty AND.
	if (formulas.length == 0)
	    FALSE.copyTo(result);
	else
	{
	    for (AttributeFormula af : formulas)
	    {
		// Each operand overwrites result, so its value is read before the next operand runs.
		af.getFormulaValue(block, tile, point, result);
		if (!result.getBoolean())
		{
		    FALSE.copyTo(result);
		    return;
		}
	    }

	    TRUE.copyTo(result);
	}
    }

    private AttributeFormula[] formulas;

}
