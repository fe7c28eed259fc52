package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.stream.EndianReader;

import org.w3c.dom.Element;

/**
 * A binary payload held in its own section of the file. It is a leaf but never becomes a point
 * lane.
 */
final class DataTypeBLOB extends DataType
{
	private long offset;
	private long length;

	DataTypeBLOB(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// Remember file offset and length
		this.offset = Long.parseLong(XMLDocuments.getAttributeValue(element, "fileOffset",null));
		// A missing attribute reaches Long.parseLong as null and throws NumberFormatException.
		this.length = Long.parseLong(XMLDocuments.getAttributeValue(element, "length",null));
	}

	@Override
	final String getTypeName()
	{
		return "Blob";
	}

	@Override
	final boolean isLeaf()
	{
		return true;
	}

	/**
	 * Section layout: byte 0 is the id (0), 8 is the section length, and the payload follows the
	 * 16-byte header. Example: a length of 100 needs a sectionLength of at least 116, and the
	 * length must also fit in an int.
	 */
	final byte[] readBlob(E57Reader file) throws Exception
	{
		// Read section header
		byte[] section = file.readBytesAt(this.offset,16);

		// Get byte stream type (should be 0, for BLOB)
		int sectionId = section[0];

		// Check section header
		if(sectionId != 0)
			throw new RuntimeException("DataTypeBLOB : Expected BLOB section marker at "+this.offset);

		// Get section length
		long sectionLength = EndianReader.LITTLE.readBufferLong(section,8);

		// Check that the payload length fits in the section and in a byte array
		if(this.length < 0 || this.length > Integer.MAX_VALUE || this.length > sectionLength - 16)
			throw new RuntimeException("DataTypeBLOB : Invalid BLOB length "+this.length+" for section length "+sectionLength+" at "+this.offset);

		// Return payload
		return file.readBytesAt(file.advancePastPayload(this.offset,16L),(int)this.length);
	}
}
