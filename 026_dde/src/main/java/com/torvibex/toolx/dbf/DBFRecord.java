/*
 * Views one record inside a shared byte buffer at an offset, so one DBFRecord can step over many
 * records by moving it with setDataBytes. Typed DBFField objects are created lazily for each field
 * index and cached. They hold this record, so after a move their setValue writes at the new
 * position. All field text is read and written through getText and setText, using the descriptor's
 * offset and length.
 */
package com.torvibex.toolx.dbf;

/**
 * A record of a DBF file, over the record bytes in a buffer. The record can be moved over other
 * records of the same file with setDataBytes.
 */
public final class DBFRecord
{
	private DBFHeader  header;
	private byte[]     data;
	private int        offset;
	private DBFField[] fields;

	/**
	 * Creates a record over the bytes at the specified offset of a buffer.
	 */
	DBFRecord(DBFHeader header, byte[] data, int offset)
	{
		this.header = header;
		this.data   = data;
		this.offset = offset;
		this.fields = new DBFField[header.getFieldCount()];
	}

	/**
	 * Moves the record over the bytes at the specified offset of a buffer.
	 */
	public final void setDataBytes(byte[] data, int offset)
	{
		this.data   = data;
		this.offset = offset;
	}

	/** Returns the buffer holding the record bytes. */
	public final byte[] getDataBytes()
	{
		return data;
	}

	/** Returns the offset of the record in its buffer. */
	public final int getDataOffset()
	{
		return offset;
	}

	/**
	 * Returns the field at the specified index, of the kind that its type gives: DBFFieldNumeric
	 * for 'N' and 'F', DBFFieldDate for 'D', DBFFieldLogical for 'L' and DBFFieldCharacter for the
	 * other types.
	 */
	public final DBFField getField(int index)
	{
		// A field object is created once per index, and the descriptor's type byte picks its
		// class.
		if (fields[index] == null)
		{
			DBFFieldDescriptor descriptor = header.getFieldDescriptor(index);
			switch (descriptor.getType())
			{
				case 'N':
				case 'F':
					fields[index] = new DBFFieldNumeric(this, descriptor);
					break;
				case 'D':
					fields[index] = new DBFFieldDate(this, descriptor);
					break;
				case 'L':
					fields[index] = new DBFFieldLogical(this, descriptor);
					break;
				default:
					fields[index] = new DBFFieldCharacter(this, descriptor);
					break;
			}
		}
		return fields[index];
	}

	/**
	 * Returns the text of a field, without trailing spaces.
	 */
	final String getText(DBFFieldDescriptor descriptor)
	{
		// The field bytes start at the record offset plus the descriptor offset, which is past the
		// deletion flag.
		int start = offset + descriptor.getOffset();
		int end   = start + descriptor.getLength();
		// Trailing spaces and zero bytes are both dropped, so "AB" followed by spaces or by zero
		// bytes reads as "AB"; leading spaces stay.
		while (end > start && (data[end - 1] == ' ' || data[end - 1] == 0))
			end--;
		return new String(data, start, end - start, DBFFile.CHARSET);
	}

	/**
	 * Writes the text of a field, cut to the field length and padded with spaces on the right,
	 * or on the left when rightAligned is true.
	 */
	final void setText(DBFFieldDescriptor descriptor, String text, boolean rightAligned)
	{
		byte[] bytes  = text.getBytes(DBFFile.CHARSET);
		int    length = descriptor.getLength();
		int    count  = Math.min(bytes.length, length);
		int    start  = offset + descriptor.getOffset();
		// pad is the unused space: for a 6-byte field and the text "12.5", count is 4 and pad is
		// 2.
		int    pad    = length - count;
		for (int i = 0; i < pad; i++)
			data[start + (rightAligned ? i : count + i)] = ' ';
		// Right-aligned text goes after the padding, giving "  12.5"; left-aligned text starts at
		// the field start with the padding after it, and longer text keeps only its first length
		// bytes.
		System.arraycopy(bytes, 0, data, start + (rightAligned ? pad : 0), count);
	}
}
