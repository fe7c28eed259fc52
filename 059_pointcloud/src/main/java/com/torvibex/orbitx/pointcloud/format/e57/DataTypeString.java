/*
 * Holds the text of an E57 string element and can step a ByteStream over a packed string.
 * skipValue reads the length prefix at the current byte position and then advances past the prefix
 * and the data in one step.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.stream.EndianReader;

import org.w3c.dom.Element;

/**
 * A string node. Its value is the element text. In a compressed vector each string is byte
 * aligned and prefixed by its length: one byte holding length*2 for up to 127 bytes, or eight
 * bytes holding length*2+1.
 */
final class DataTypeString extends DataType
{
	private String value;

	DataTypeString(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// The element text (or CDATA section) is the value
		this.value = XMLDocuments.getValue(element, "");
	}

	@Override
	final String getTypeName()
	{
		return "String";
	}

	@Override
	final boolean isLeaf()
	{
		return true;
	}

	@Override
	final Object getValue()
	{
		return this.value;
	}

	@Override
	final void skipValue(ByteStream stream) throws Exception
	{
		// Read the short prefix
		stream.ensureBits(8);
		// The prefix is read at the byte position, which relies on strings starting byte aligned;
		// its low bit tells the one-byte form (0) from the eight-byte form (1).
		int prefix = stream.getBuffer()[stream.getBytePosition()] & 0xff;
		long byteCount;
		if((prefix & 1) == 0)
		{
			// The 1 counts the prefix byte itself: a prefix of 10 means 5 string bytes, so 6 bytes
			// or 48 bits are skipped.
			byteCount = 1 + (prefix >> 1);
		}
		else
		{
			// Read the long prefix
			stream.ensureBits(64);
			// The 8 counts the eight prefix bytes, and the unsigned shift drops the flag bit.
			byteCount = 8 + (EndianReader.LITTLE.readBufferLong(stream.getBuffer(),stream.getBytePosition()) >>> 1);
		}

		// Read-forward the prefix and the string bytes
		int bitCount = (int)(byteCount << 3);
		stream.ensureBits(bitCount);
		stream.advance(bitCount);
	}
}
