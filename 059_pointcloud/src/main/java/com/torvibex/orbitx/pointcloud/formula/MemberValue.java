/*
 * Reads a named attribute of each point into the result. prepareFor checks once that the reader
 * has the attribute. The constructor's default value is only reported and is never used during
 * evaluation.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Reference to an attribute of a point cloud
 */
public final class MemberValue extends AttributeFormula
{

    public MemberValue(String attribName, AttributeValue defaultValue)
    {
	this.attributeName = attribName;
	this.defaultValue = defaultValue;
    }

    public final String getAttributeName() { return this.attributeName; }

    public final AttributeValue getDefaultAttributeValue() { return defaultValue; }

    public final void prepareFor(PointCloudReaderMR reader, int level) throws Exception
    {
	// The level is not used. A missing attribute fails here with a RuntimeException rather than
	// during evaluation.
	int d = PointAttribute.indexOfName(reader.getPointAttributes(), attributeName);
	if (d < 0)
	{
	    throw new RuntimeException("MemberValue : Pointcloud " + reader +
	      " does not have the '" + attributeName +"' attribute");
	}
    }

    public final boolean needsGeometry() { return false; }

    public final boolean needsAttribute(int n, PointAttribute pa)
    {
	// The match is by name and ignores case. The index n is not consulted.
	return pa.getName().equalsIgnoreCase(attributeName);
    }

    public final boolean isDefaultBlock(BlockIndex block) throws Exception { return false; }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception { return false; }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue result)
      throws Exception
    {
	// On every call the index is looked up by name in the point's own attribute list, and that
	// value is then copied into result.
	point.getAttributeValue(PointAttribute.indexOfName(point.getAttributes(),
	  attributeName)).copyTo(result);
    }

    private String attributeName;
    private AttributeValue defaultValue;

}
