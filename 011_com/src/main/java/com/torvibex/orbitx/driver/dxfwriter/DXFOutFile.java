package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.tool.message.Message;

import java.io.OutputStream;

/**
 * Output to DXF-files in ASCII format (AutoDesk's "R12 File Format").
 * 
 */
final class DXFOutFile implements DXFOut
{

	private OutputStream stream;

	/**
	 * Creates a new instance writing to the given stream.
	 */
	DXFOutFile(OutputStream stream) throws Exception
	{

		// Initialize

		this.stream = stream;
	}

	/**
	 * Each group code and each value goes on its own line ending in CR LF.
	 */
	@Override
	public void writeGroupCode(int groupCode) throws Exception
	{
		// Error checking

		if ((groupCode < 0) || (groupCode > 9999)) throw new IllegalArgumentException(
				"DXFOutFile : Invalid group code " + groupCode);

		// We are formatting the group code as right-justified integer

		final int groupCodeLen = groupCode <= 999 ? 3 : 4;
		// The group code is right-justified to width 3, or 4 above 999: 8 gives "  8" and 1000
		// gives "1000".
		final String groupCodeString = "" + groupCode;

		// Prefix the group code with space characters

		final int groupCodeStringLen = groupCodeString.length();
		// The range check keeps the digit count within the width, so the space count is never
		// negative.
		for (int i = 0, spaces = groupCodeLen - groupCodeStringLen; i < spaces; i++)
			stream.write(' ');

		// Write group code

		for (int i = 0; i < groupCodeStringLen; i++)
			stream.write(groupCodeString.charAt(i));

		// Write EOL

		stream.write('\r');
		stream.write('\n');
	}

	@Override
	public void writeString(String value) throws Exception
	{

		// Trunctate any string longer than 256 characters

		if (value.length() > 256)
		{
			Message.printWarning("DXFOutFile",
					"String too long, trunctating '" + value + "'");
			value = value.substring(0, 256);
		} // if

		// Write out

		final int valueLen = value.length();
		// OutputStream.write keeps only the low 8 bits, so characters above 255 are not written as
		// they are.
		for (int i = 0; i < valueLen; i++)
			stream.write(value.charAt(i));

		// Write EOL

		stream.write('\r');
		stream.write('\n');
	}

	@Override
	public void writeInt(int value) throws Exception
	{
		// We are formatting the value as right-justified integer

		final int valueLen = 6;
		// The value is right-justified to width 6, so 70 gives "    70". Longer values such as
		// -1234567 get no padding, because the loop runs zero times.
		final String valueString = "" + value;

		// Prefix the value with space characters

		final int valueStringLen = valueString.length();
		for (int i = 0, spaces = valueLen - valueStringLen; i < spaces; i++)
			stream.write(' ');

		// Write value

		for (int i = 0; i < valueStringLen; i++)
			stream.write(valueString.charAt(i));

		// Write EOL

		stream.write('\r');
		stream.write('\n');
	}

	@Override
	public void writeDouble(double value) throws Exception
	{

		// Write out

		final String valueString = "" + value;
		// Java's Double.toString form is used, e.g. 0.5 gives "0.5" and 1e10 gives "1.0E10".
		final int valueLen = valueString.length();
		for (int i = 0; i < valueLen; i++)
			stream.write(valueString.charAt(i));

		// Write EOL

		stream.write('\r');
		stream.write('\n');
	}

}
