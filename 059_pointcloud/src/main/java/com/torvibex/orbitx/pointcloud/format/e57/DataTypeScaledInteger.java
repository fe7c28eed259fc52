/*
 * Describes one scaled-integer element of an E57 XML tree. The raw integers are bounded and packed
 * exactly as in DataTypeInteger, whose bitCountForRange and readBits it calls. Every value handed
 * out is raw * scale + offset as a double.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;

/**
 * A scaled integer node: a raw integer stored like an Integer node, whose value is
 * raw * scale + offset.
 */
final class DataTypeScaledInteger extends DataType
{
	private long minimum;
	private long maximum;
	private double scale;
	private double offset;
	private int bitCount;

	private long rawValue;

	DataTypeScaledInteger(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// Read bounds of the raw value; without them the full 64-bit range applies
		String minimum = XMLDocuments.getAttributeValue(element,"minimum",null);
		this.minimum = (minimum != null) ? Long.parseLong(minimum.trim()) : Long.MIN_VALUE;

		String maximum = XMLDocuments.getAttributeValue(element,"maximum",null);
		this.maximum = (maximum != null) ? Long.parseLong(maximum.trim()) : Long.MAX_VALUE;

		// Scale defaults to 1 and offset to 0
		String scale = XMLDocuments.getAttributeValue(element,"scale",null);
		this.scale = (scale != null) ? Double.parseDouble(scale.trim()) : 1.0;

		String offset = XMLDocuments.getAttributeValue(element,"offset",null);
		this.offset = (offset != null) ? Double.parseDouble(offset.trim()) : 0.0;

		// The width depends only on the raw bounds, never on scale or offset.
		this.bitCount = DataTypeInteger.bitCountForRange(this.minimum,this.maximum);

		// The element text is the raw value; blank text gives 0.
		String string = XMLDocuments.getValue(element, "").trim();
		this.rawValue = (string.length() > 0) ? Long.parseLong(string) : 0;
	}

	final int getBitCount()
	{
		return this.bitCount;
	}

	/** The scaled value of the largest raw value. */
	final double getScaledMaximum()
	{
		// E57PointCloudProvider uses this to tell whether intensities lie within 0..1; maximum
		// 1000 with scale 0.001 and offset 0 gives 1.0.
		return this.maximum * this.scale + this.offset;
	}

	@Override
	final String getDescription()
	{
		return ", min "+this.minimum+", max "+this.maximum+", scale "+this.scale+", offset "+this.offset+", value "+this.getValue();
	}

	@Override
	final String getTypeName()
	{
		return "ScaledInteger";
	}

	@Override
	final boolean isLeaf()
	{
		return true;
	}

	@Override
	final Object getValue()
	{
		// For example raw 1234 with scale 0.001 and offset 100 gives 101.234.
		return this.rawValue * this.scale + this.offset;
	}

	@Override
	final void readValue(ByteStream stream,AttributeValue value) throws Exception
	{
		// As in DataTypeInteger, the raw value is minimum plus the unsigned packed bits, and the
		// stream position is left unchanged.
		long raw = this.minimum + DataTypeInteger.readBits(stream,this.bitCount);
		value.setFloat8(raw * this.scale + this.offset);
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
