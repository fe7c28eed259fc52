/*
 * Builds the child nodes of an E57 structure element by calling DataType.create on each child
 * element with this node as parent, so the whole subtree exists once the structure is constructed.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * A structure node: a named group of child nodes, one for each child element.
 */
class DataTypeStructure extends DataType
{
	private DataType[] children;

	DataTypeStructure(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// Create a data type for each child element, in document order
		ArrayList<DataType> list = new ArrayList<>();
		for(Node child = element.getFirstChild();child != null;child = child.getNextSibling())
		{
			// Text, comment and other non-element nodes are skipped.
			if(child instanceof Element)
				list.add(DataType.create(this,(Element)child));
		}
		// An element with no child elements gives an empty array, never null.
		this.children = list.toArray(new DataType[0]);
	}

	@Override
	String getTypeName()
	{
		return "Structure";
	}

	@Override
	final boolean isLeaf()
	{
		return false;
	}

	@Override
	final DataType[] getChildren()
	{
		return this.children;
	}
}
