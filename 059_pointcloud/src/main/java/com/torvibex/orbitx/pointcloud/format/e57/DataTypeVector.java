/*
 * Reuses the child building of DataTypeStructure for E57 vector elements and differs only in the
 * type name it reports.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import org.w3c.dom.Element;

/**
 * A vector node: an ordered list of child nodes, such as the point groups under /data3D or the
 * images under /images2D.
 */
final class DataTypeVector extends DataTypeStructure
{
	DataTypeVector(DataType parent,Element element)
	{
		super(parent,element);
	}

	@Override
	final String getTypeName()
	{
		return "Vector";
	}
}
