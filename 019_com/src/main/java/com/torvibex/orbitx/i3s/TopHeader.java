package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

/** A top header, read from the start of a buffer */
public final class TopHeader
{
	/** Data type in ASCII, right-trimmed */
	public String dataType;
	/** Version */
	public int version;
	/** Checksum */
	public int checksum;

	/** Read the header in the given buffer */
	public TopHeader(final ByteBufferRange buffer_range)
	{
		// Layout: 10 ASCII type bytes, a 2-byte version at 10 and a 4-byte checksum at 12,
		// little-endian, all relative to the range offset.
		this.dataType = "";
		
		for(int h=0;h<10;h++)
		{
			int c = EndianReader.LITTLE.readBufferByte(buffer_range.getBuffer(),buffer_range.getOffset()+h);
			this.dataType += Strings.charCodeToString(c);
		}

		this.dataType = Strings.rtrim(this.dataType);

		this.version = EndianReader.LITTLE.readBufferShort(buffer_range.getBuffer(),buffer_range.getOffset()+10);
		this.checksum = EndianReader.LITTLE.readBufferInt(buffer_range.getBuffer(),buffer_range.getOffset()+12);

		// Consume the 16 header bytes so the next read starts after the header.
		buffer_range.moveOffset(16);
	}

	/** Print header content */
	public final void print()
	{
		Message.print("TopHeader","DataType is '"+this.dataType+"'");
		Message.print("TopHeader","Version is "+this.version);
		Message.print("TopHeader","Checksum is "+this.checksum);
	}
}
