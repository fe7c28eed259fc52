package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.stream.EndianReader;

import org.w3c.dom.Element;

final class DataTypeFloat extends DataType
{
	private boolean single; // Double if false
	private double minimum;
	private double maximum;

	private double value;

	DataTypeFloat(DataType parent,Element element)
	{
		// Remember parent and name
		super(parent,element);

		// Get precision
		String precision = XMLDocuments.getAttributeValue(element,"precision",null);

		// Anything other than "single", or no attribute at all, means double precision.
		if(precision != null)
			this.single = precision.equals("single"); // Either single or double
		else
			this.single = false;

		// Read bounds
		String minimum = XMLDocuments.getAttributeValue(element,"minimum",null);

		// Double.MIN_VALUE and Double.MAX_VALUE act as markers for no bound. getDescription
		// compares against them to leave the bound out.
		if(minimum != null)
			this.minimum = Double.parseDouble(minimum);
		else
			this.minimum = Double.MIN_VALUE;

		String maximum = XMLDocuments.getAttributeValue(element,"maximum",null);

		if(maximum != null)
			this.maximum = Double.parseDouble(maximum);
		else
			this.maximum = Double.MAX_VALUE;

		// The element text is the value; blank text gives 0.
		String string = XMLDocuments.getValue(element, "").trim();

		if(string.length() > 0)
			this.value = Double.parseDouble(string);
		else
			this.value = 0;
	}

	@Override
	final String getDescription()
	{
		String description = "";

		// Add precision
		if(this.single)
			description += ", single";
		else
			description += ", double";

		// Add minimum
		if(this.minimum != Double.MIN_VALUE) description += ", min "+this.minimum;

		// Add maximum
		if(this.maximum != Double.MAX_VALUE) description += ", max "+this.maximum;

		// Add the value
		description += ", value "+this.value;

		return description;
	}

	final boolean isSingle()
	{
		return this.single;
	}

	@Override
	final  String getTypeName()
	{
		return "Float";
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
		// Reads 32 or 64 bits little-endian at the current byte position without moving it. The
		// cursor's advanceRecord later consumes them through skipValue.
		if(this.single)
		{
			// Make sure that we have enough bits
			stream.ensureBits(32);

			// Read single precision value
			value.setFloat4(EndianReader.LITTLE.readBufferFloat(stream.getBuffer(),stream.getBytePosition()));
		}
		else
		{
			// Make sure that we have enough bits
			stream.ensureBits(64);

			// Read double precision value
			value.setFloat8(EndianReader.LITTLE.readBufferDouble(stream.getBuffer(),stream.getBytePosition()));
		}
	}

	@Override
	final void skipValue(ByteStream stream) throws Exception
	{
		// Must consume exactly the width that readValue reads, or every later value in this lane
		// shifts.
		if(this.single)
		{
			// Make sure that we have enough bits
			stream.ensureBits(32);

			// Read-forward single precision value
			stream.advance(32);
		}
		else
		{
			// Make sure that we have enough bits
			stream.ensureBits(64);

			// Read-forward double precision value
			stream.advance(64);
		}
	}
}
