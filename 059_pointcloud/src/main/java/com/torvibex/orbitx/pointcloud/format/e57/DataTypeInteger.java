/*
 * Describes one integer element of an E57 XML tree and decodes its packed values from a compressed
 * vector. The constructor parses the element's bounds and text and fixes the bit width once.
 * readValue and skipValue then use that width on a ByteStream, and DataTypeScaledInteger calls
 * bitCountForRange and readBits for its own raw values. readValue leaves the stream position where
 * it was, while skipValue moves past the value.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;

/**
 * An integer node. In a compressed vector each value is stored as (value - minimum) in the fewest
 * bits that hold the range minimum..maximum, least significant bit first.
 */
final class DataTypeInteger extends DataType
{
	private long minimum;
	private long maximum;
	private int bitCount;

	private long value;

	DataTypeInteger(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// Read bounds; without them the full 64-bit range applies
		String minimum = XMLDocuments.getAttributeValue(element,"minimum",null);
		this.minimum = (minimum != null) ? Long.parseLong(minimum.trim()) : Long.MIN_VALUE;

		String maximum = XMLDocuments.getAttributeValue(element,"maximum",null);
		this.maximum = (maximum != null) ? Long.parseLong(maximum.trim()) : Long.MAX_VALUE;

		// The width is fixed here from the bounds, so every packed value of this node has the same
		// width; for example bounds -1000..1000 give a range of 2000 and 11 bits.
		this.bitCount = bitCountForRange(this.minimum,this.maximum);

		// The element text is the value; blank text gives 0.
		String string = XMLDocuments.getValue(element, "").trim();
		this.value = (string.length() > 0) ? Long.parseLong(string) : 0;
	}

	/** The number of bits needed to store values of the range minimum..maximum.
		For example 0..255 needs 8 bits, 0..1 needs 1, and a single value needs none. */
	static int bitCountForRange(long minimum,long maximum)
	{
		// The difference is taken as an unsigned value, so the full 64-bit range gives 64 bits.
		long range = maximum - minimum;
		// With no bounds, Long.MAX_VALUE - Long.MIN_VALUE wraps to -1, which has no leading zeros
		// and so gives 64; equal bounds give a difference of 0 with 64 leading zeros, so 0 bits.
		return 64 - Long.numberOfLeadingZeros(range);
	}

	/** Set the bit with the given index (least significant bit first) in the destination bytes. */
	static void setBit(byte[] destination,int bitIndex,byte bit)
	{
		if(bit != 0)
			destination[bitIndex >> 3] |= (byte)(1 << (bitIndex & 7));
	}

	/** Read bitCount bits, least significant first, at the current bit position of the stream.
		The position is not moved. */
	static long readBits(ByteStream stream,int bitCount) throws Exception
	{
		// Make sure that we have enough bits (this may replace the buffer)
		stream.ensureBits(bitCount);

		// The buffer is fetched only after ensureBits, since that call may swap it for another
		// array.
		byte[] buffer = stream.getBuffer();
		int position = stream.getBitPosition();
		long raw = 0;

		// Take the bits byte by byte, as many as the current byte holds
		for(int i = 0;i < bitCount;)
		{
			// Example with position 5 and 6 bits: the first pass takes 3 bits from the top of byte
			// 0, and the second takes the low 3 bits of byte 1 and shifts them up by 3.
			int bitOffset = (position + i) & 7;
			int take = Math.min(8 - bitOffset,bitCount - i);
			int bits = ((buffer[(position + i) >> 3] & 0xff) >>> bitOffset) & ((1 << take) - 1);
			raw |= ((long)bits) << i;
			i += take;
		}
		return raw;
	}

	/** The point attribute type that holds the values of this integer. */
	final int getAttributeType()
	{
		// The codes match the setter readValue picks: 1 boolean, 2 setInt1, 3 setInt2, 4 setInt4,
		// 5 setInt8. A non-negative range picks the smallest code its maximum fits, so 0..1023
		// gives 3.
		if(this.minimum >= 0)
		{
			if(this.maximum <= 1) return 1;
			if(this.maximum <= 255) return 2;
			if(this.maximum <= 65535) return 3;
			if(this.maximum <= 4294967295L) return 4;
			return 5;
		}
		// A range with negatives skips codes 2 and 3, so -100..100 gives 4.
		if(this.minimum >= Integer.MIN_VALUE && this.maximum <= Integer.MAX_VALUE) return 4;
		return 5;
	}

	final long getMinimum()
	{
		return this.minimum;
	}

	final long getMaximum()
	{
		return this.maximum;
	}

	final int getBitCount()
	{
		return this.bitCount;
	}

	@Override
	final String getDescription()
	{
		return ", min "+this.minimum+", max "+this.maximum+", value "+this.value;
	}

	@Override
	final String getTypeName()
	{
		return "Integer";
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
	final void readValue(ByteStream stream,AttributeValue value) throws Exception
	{
		// The packed bits are an offset from minimum, so minimum -5 with raw bits 7 gives 2; the
		// stream is not advanced here.
		long v = this.minimum + readBits(stream,this.bitCount);
		int type = getAttributeType();
		if(type == 1) value.setBoolean(v != 0);
		else if(type == 2) value.setInt1((int)v);
		else if(type == 3) value.setInt2((int)v);
		else if(type == 4) value.setInt4((int)v);
		else value.setInt8(v);
	}

	@Override
	final void skipValue(ByteStream stream) throws Exception
	{
		// Make sure that we have enough bits
		stream.ensureBits(this.bitCount);

		// Read-forward the value
		stream.advance(this.bitCount);
	}
}
