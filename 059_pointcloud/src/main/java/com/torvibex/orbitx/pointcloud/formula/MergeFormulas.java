/*
 * Picks, for each point, the first operand value that differs from a common default. Every operand
 * must share the default's value type, and setup, close and the geometry and attribute needs reach
 * all operands.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Merge several attribute formulas, the first non-default value wins
 */
public final class MergeFormulas extends AttributeFormula
{

    public MergeFormulas(AttributeValue defaultValue, AttributeFormula[] formulas)
    {
	if (defaultValue == null)
	    throw new IllegalArgumentException("MergeFormulas : The default value is null");

	for (AttributeFormula af : formulas)
	{
	    // Each operand is checked against the default's type with isValueType, so a mixed list
	    // fails at construction with an IllegalArgumentException.
	    if (!af.isValueType(defaultValue.getType()))
		throw new IllegalArgumentException("MergeFormulas : Formula " + af +
		 " does not have same type as the default value " + defaultValue);
	}

	this.defaultValue = defaultValue;
	this.formulas = formulas;
    }

    public final void close()
    {
	for (AttributeFormula af : formulas)
	    af.close();
    }

    public final AttributeValue getDefaultAttributeValue() { return defaultValue; }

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
	    // A block is all-default only if every operand has the same default and is default there.
	    // An operand with another default could produce that value, so the loop stops on it. An
	    // empty list gives true, which matches evaluation.
	    if (!(r = af.getDefaultAttributeValue().same(defaultValue) && af.isDefaultBlock(block)))
		break;
	}

	return r;
    }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception
    {
	boolean r = true;

	for (AttributeFormula af : formulas)
	{
	    if (!(r = af.getDefaultAttributeValue().same(defaultValue) && af.isDefaultTile(block, tile)))
		break;
	}

	return r;
    }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
      AttributeValue result) throws Exception
    {
	// Example with default 0: operands giving 0, 5 and 7 leave result 5, since evaluation stops at
	// the first value that differs from the default. If all give 0, or there are none, result
	// stays 0.
	defaultValue.copyTo(result);
	for (AttributeFormula af : formulas)
	{
	    af.getFormulaValue(block, tile, point, result);
	    if (!result.same(defaultValue))
		break;
	}
    }

    private AttributeValue defaultValue;
    private AttributeFormula[] formulas;

}
