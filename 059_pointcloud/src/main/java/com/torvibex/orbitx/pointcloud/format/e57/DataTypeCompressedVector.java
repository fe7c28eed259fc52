/*
 * Models one CompressedVector node: the constructor reads its file offset and record count from
 * XML attributes, then builds the prototype subtree and an optional codecs subtree through
 * DataType.create. buildDataModel must run before getStreams, indexOfStream or getStream, because
 * it fills the stream array they use. It flattens the prototype's leaves into lanes in depth-first
 * order, and it logs each lane's width.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import org.w3c.dom.Element;

final class DataTypeCompressedVector extends DataType
{
	private long fileOffset;
	private long recordCount;

	private DataType prototype;

	/**
	 * Stays null until buildDataModel runs. Entry i is lane i, which the cursor pairs with byte
	 * stream i of every data packet.
	 */
	private DataType[] streams; // Cache of leafs
	
	private DataType codecs;

	DataTypeCompressedVector(DataType parent,Element element)
	{
		super(parent,element);

		this.fileOffset = Long.parseLong(XMLDocuments.getAttributeValue(element, "fileOffset",null));
		this.recordCount = Long.parseLong(XMLDocuments.getAttributeValue(element, "recordCount",null));

		// Read the prototype
		Element child = (Element)XMLDocuments.getChild(element,"prototype");
		// This node is passed as the parent, so getPath on the prototype's leaves runs through
		// this node.
		this.prototype = DataType.create(this, child);

		// Read the codecs, if present (optional)
		child = (Element)XMLDocuments.getChild(element,"codecs");
		if(child != null) this.codecs = DataType.create(this, child);
	}

	/** Cache the leaves of the prototype in an array. */
	final void buildDataModel()
	{
		ArrayList<DataType> list = new ArrayList<>();

		// Leaves are visited in child order, so the order of the prototype's children fixes the
		// order of the lanes.
		collectLeaves(this.prototype, list);
		
		this.streams = list.toArray(new DataType[0]);

		// Display
		Message.print("DataTypeCompressedVector","The data model is:");

		int total = 0;

		for(int i = 0;i < this.streams.length;i++)
		{
			DataType l = this.streams[i];

			String typeAndBits;

			if(l instanceof DataTypeInteger) typeAndBits = l.getTypeName() + ":" + ((DataTypeInteger)l).getBitCount();
			else if(l instanceof DataTypeScaledInteger) typeAndBits = l.getTypeName() + ":" + ((DataTypeScaledInteger)l).getBitCount();
			else if(l instanceof DataTypeFloat) typeAndBits = l.getTypeName() + ":" + (((DataTypeFloat)l).isSingle() ? "32" : "64");
			else typeAndBits = l.getTypeName();

			// Strings add 0 here, so the total counts only fixed-width lanes. For example, one
			// double (64) plus a 12-bit integer gives 76 bits, which prints as 9.5 bytes.
			int bitCount = 0;

			if(l instanceof DataTypeInteger) bitCount = ((DataTypeInteger)l).getBitCount();
			else if(l instanceof DataTypeScaledInteger) bitCount = ((DataTypeScaledInteger)l).getBitCount();
			else if(l instanceof DataTypeFloat) bitCount = ((DataTypeFloat)l).isSingle() ? 32 : 64;

			total += bitCount;

			Message.print("DataTypeCompressedVector","Stream " + i + " : " + l.getName() + " (" + typeAndBits + ")" + ", " + bitCount + " bits" + l.getDescription());
		}

		Message.print("DataTypeCompressedVector","Total of "+total+" bits (tightly packed), "+(total/8.0)+" bytes, "+this.recordCount+" records");
	}

	private static void collectLeaves(DataType type, ArrayList<DataType> list)
	{
		if(type.isLeaf())
		{
			boolean isPointDataLeaf;

			// An integer leaf whose bit count is 0 gets no lane, so a cursor never reads it from a
			// packet.
			if(type instanceof DataTypeInteger)
				isPointDataLeaf = ((DataTypeInteger)type).getBitCount() > 0;
			else if(type instanceof DataTypeScaledInteger)
				isPointDataLeaf = ((DataTypeScaledInteger)type).getBitCount() > 0;
			else if(type instanceof DataTypeFloat)
				isPointDataLeaf = true;
			else if(type instanceof DataTypeString)
				isPointDataLeaf = true;
			else
				isPointDataLeaf = false;

			if(isPointDataLeaf) list.add(type);
		}
		else
		{
			// Get the children
			DataType[] children = type.getChildren();
			if(children == null) return;

			for(DataType child : children)
			{
				collectLeaves(child, list);
			}
		}
	}

	final long getFileOffset()
	{
		return this.fileOffset;
	}

	final long getRecordCount()
	{
		return this.recordCount;
	}

	final DataType[] getStreams()
	{
		return this.streams;
	}

	/** Return the index of the specified stream, or -1 if no matching stream exists */
	final int indexOfStream(String name)
	{
		// Only leaf names are compared, not paths. When two leaves share a name, the first one in
		// lane order wins.
		for(int i = 0;i < this.streams.length;i++)
		{
			if(this.streams[i].getName().equals(name))
				return i;
		}

		return -1;
	}

	/** Return the specified stream, or null if no matching stream exists */
	final DataType getStream(String name)
	{
		for(int i = 0;i < this.streams.length;i++)
		{
			if(this.streams[i].getName().equals(name))
				return this.streams[i];
		}

		return null;
	}

	@Override
	final String getTypeName()
	{
		return "CompressedVector";
	}

	@Override
	final boolean isLeaf()
	{
		return false;
	}

	@Override
	final DataType[] getChildren()
	{
		// Only the prototype is exposed as a child, so getChild and findByPath never reach the
		// codecs subtree.
		return new DataType[] {this.prototype};
	}
}
