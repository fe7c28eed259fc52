package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.tool.message.Message;

import java.io.OutputStream;

/**
 * Output to DXF-files that are binary-encoded (AutoDesk's "R12 File Format").
 * 
 */
final class DXFOutFileBinary implements DXFOut
{

	/**
	 * The constructor already writes the file header, so an instance must be created before
	 * anything else goes to the stream.
	 */
	private OutputStream stream;

	/**
	 * Creates a new instance and writes out the binary DXF file header.
	 */
	DXFOutFileBinary(OutputStream stream) throws Exception
	{

		// Initialize

		this.stream = stream;

		// File header

		writeString("AutoCAD Binary DXF\r\n\032");
	}

	@Override
	public void writeGroupCode(int groupCode) throws Exception
	{
		// Error checking

		if ((groupCode < 0) || (groupCode > 255)) throw new IllegalArgumentException(
				"DXFOutFileBinary : Invalid group code " + groupCode
						+ ", must be in 0..255");
		// A group code takes exactly one byte, hence the 0..255 check.
		stream.write(groupCode);
	}

	@Override
	public void writeString(String value) throws Exception
	{

		// Trunctate any string longer than 256 characters

		if (value.length() > 256)
		{
			Message.printWarning("DXFOutFileBinary",
					"String too long, trunctating '" + value + "'");
			value = value.substring(0, 256);
		} // if

		// Write out

		final int valueLen = value.length();
		// Only the low byte of each char is written. A '\0' inside the value would end the string
		// early when it is read.
		for (int i = 0; i < valueLen; i++)
			stream.write(value.charAt(i));

		// Write terminating zero byte

		stream.write('\0');
	}

	@Override
	public void writeInt(int value) throws Exception
	{
		// Error checking

		if ((value < 0) || (value > 65535)) throw new IllegalArgumentException(
				"DXFOutFileBinary : Invalid integer " + value
						+ ", must be in 0..65535");

		// Write out least significant byte (= low 8 bits) and most significant
		// byte (= high 8 bits)

		stream.write(value);
		// This is a 16-bit little-endian value: 300 (0x012C) gives the bytes 0x2C then 0x01. That
		// is why negative values and values above 65535 are rejected.
		stream.write(value >>> 8);
	}

	@Override
	public void writeDouble(double value) throws Exception
	{

		// Write out the 8 bytes of the IEEE 754 bit pattern, least
		// significant byte first

		final long valueLong = Double.doubleToLongBits(value);
		// Each write keeps the low 8 bits of the shifted value. For example, 1.0
		// (0x3FF0000000000000) gives six zero bytes, then 0xF0 and 0x3F.
		stream.write((int) valueLong);
		stream.write((int) (valueLong >>> 8));
		stream.write((int) (valueLong >>> 16));
		stream.write((int) (valueLong >>> 24));
		stream.write((int) (valueLong >>> 32));
		stream.write((int) (valueLong >>> 40));
		stream.write((int) (valueLong >>> 48));
		stream.write((int) (valueLong >>> 56));
	}

}
