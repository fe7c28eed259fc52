/*
 * Converts between the binary DBF header and a record count, header size, record size and
 * DBFFieldDescriptor array. create builds a header for a new file from parallel arrays, read
 * parses the bytes of an existing one, and toBytes serialises it again with the current date.
 * DBFFile writes the header when a file is created, and again on close once appends have raised
 * the count through setRecordCount.
 */
package com.torvibex.toolx.dbf;

import java.util.Calendar;

/**
 * The header of a DBF (dBASE III) file: the record count, the header and record sizes and the
 * field descriptors.
 */
public final class DBFHeader
{
	/**
	 * Size of the fixed header part and of each field descriptor.
	 */
	static final int BLOCK_SIZE = 32;

	private int                  recordCount;
	private int                  headerSize;
	private int                  recordSize;
	private DBFFieldDescriptor[] fields;

	/**
	 * Creates a header from its field descriptors.
	 */
	DBFHeader(int recordCount, int headerSize, int recordSize, DBFFieldDescriptor[] fields)
	{
		this.recordCount = recordCount;
		this.headerSize  = headerSize;
		this.recordSize  = recordSize;
		this.fields      = fields;
	}

	/**
	 * Creates the header of a new file from the field names, types, lengths and decimal counts.
	 */
	static DBFHeader create(String[] names, byte[] types, int[] lengths, int[] decimals)
	{
		DBFFieldDescriptor[] fields = new DBFFieldDescriptor[names.length];
		// Offset starts at 1 because byte 0 of each record is the deletion flag; after the loop it
		// equals the record size, so lengths 10 and 8 give 19.
		int offset = 1;
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = new DBFFieldDescriptor(names[i], types[i], lengths[i], decimals[i], offset);
			offset += lengths[i];
		}
		// The header size is the 32-byte fixed part, 32 bytes per field and one 0x0D terminator
		// byte, so 2 fields give 97; every array needs at least names.length entries.
		return new DBFHeader(0, BLOCK_SIZE * (fields.length + 1) + 1, offset, fields);
	}

	/**
	 * Reads the header from the first bytes of a file.
	 *
	 * @param data The file bytes, at least up to the end of the header.
	 */
	static DBFHeader read(byte[] data)
	{
		// The record count is 4 bytes at offset 4, and the header and record sizes are 2 bytes
		// each at offsets 8 and 10, all little-endian.
		int recordCount = DBFFile.getInt(data, 4, 4);
		int headerSize  = DBFFile.getInt(data, 8, 2);
		int recordSize  = DBFFile.getInt(data, 10, 2);

		// The descriptors end with a 0x0D byte
		int count = 0;
		// Each descriptor starts at a multiple of 32 after the fixed part; counting stops at the
		// first block starting with 0x0D, or at the end of the header or of the given bytes,
		// whichever comes first.
		while (BLOCK_SIZE * (count + 1) < Math.min(headerSize, data.length) && data[BLOCK_SIZE * (count + 1)] != 0x0D)
			count++;

		DBFFieldDescriptor[] fields = new DBFFieldDescriptor[count];
		int offset = 1;
		for (int i = 0; i < count; i++)
		{
			int pos = BLOCK_SIZE * (i + 1);
			int nameLength = 0;
			// A name takes up to 11 bytes and ends early at a zero byte.
			while (nameLength < 11 && data[pos + nameLength] != 0)
				nameLength++;
			String name = new String(data, pos, nameLength, DBFFile.CHARSET).trim();
			int length = data[pos + 16] & 0xFF;
			// The type is byte 11, the length byte 16 and the decimal count byte 17 of the
			// descriptor; the field offset is recomputed from the lengths, not read from the file.
			fields[i] = new DBFFieldDescriptor(name, data[pos + 11], length, data[pos + 17] & 0xFF, offset);
			offset += length;
		}
		return new DBFHeader(recordCount, headerSize, recordSize, fields);
	}

	/**
	 * Returns the header bytes for the specified file version, with the current date.
	 */
	final byte[] toBytes(int version)
	{
		// The array is headerSize long, so every byte not set below, including unused name bytes,
		// stays zero.
		byte[] data = new byte[headerSize];
		Calendar calendar = Calendar.getInstance();
		data[0] = (byte) version;
		// The date is stored as the year minus 1900, the month counted from 1 and the day, one
		// byte each.
		data[1] = (byte) (calendar.get(Calendar.YEAR) - 1900);
		data[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
		data[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		DBFFile.setInt(data, 4, 4, recordCount);
		DBFFile.setInt(data, 8, 2, headerSize);
		DBFFile.setInt(data, 10, 2, recordSize);
		for (int i = 0; i < fields.length; i++)
		{
			int pos = BLOCK_SIZE * (i + 1);
			byte[] name = fields[i].getName().getBytes(DBFFile.CHARSET);
			// Names longer than 11 bytes are cut to 11.
			System.arraycopy(name, 0, data, pos, Math.min(name.length, 11));
			data[pos + 11] = fields[i].getType();
			data[pos + 16] = (byte) fields[i].getLength();
			data[pos + 17] = (byte) fields[i].getDecimalCount();
		}
		// The 0x0D byte follows the last descriptor, as read() expects.
		data[BLOCK_SIZE * (fields.length + 1)] = 0x0D;
		return data;
	}

	/** Returns the number of records. */
	public final int getRecordCount()
	{
		return recordCount;
	}

	/** Sets the number of records. */
	final void setRecordCount(int recordCount)
	{
		this.recordCount = recordCount;
	}

	/** Returns the size of the header in bytes, which is the offset of the first record. */
	final int getHeaderSize()
	{
		return headerSize;
	}

	/** Returns the size of one record in bytes, including the deletion flag. */
	public final int getRecordSize()
	{
		return recordSize;
	}

	/** Returns the number of fields. */
	public final int getFieldCount()
	{
		return fields.length;
	}

	/** Returns the descriptor of the field at the specified index. */
	public final DBFFieldDescriptor getFieldDescriptor(int index)
	{
		return fields[index];
	}
}
