/*
 * Reads and appends fixed-size records of a DBF file through FileSystem, keeping the parsed
 * DBFHeader in memory. Each record sits at headerSize + index * recordSize, so reading, appending
 * and the end marker all use that position. Appending only raises the in-memory record count.
 * close() must be called to write the header with the new count and the 0x1A end byte, and it
 * releases the file in every case.
 */
package com.torvibex.toolx.dbf;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A DBF (dBASE III) file, as used for the attribute tables of shape files. Records are read and
 * appended as blocks of bytes; DBFRecord and DBFFieldValue give access to the fields.
 */
public final class DBFFile
{
	/**
	 * Encoding of the field names and text values: one byte per character.
	 */
	static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	private String    fileName;
	private int       version;
	private DBFHeader header;
	/**
	 * The reading constructor sets this true and the creating constructor leaves it false, so
	 * append works after a file is created.
	 */
	private boolean   readOnly;
	/**
	 * True when records were appended, so close() must write the header again.
	 */
	private boolean   modified;

	/**
	 * Opens an existing DBF file for reading and reads its header.
	 *
	 * @param fileName The DBF file name.
	 */
	public DBFFile(String fileName) throws Exception
	{
		this.fileName = fileName;
		this.readOnly = true;
		// The fixed 32-byte part is read first because bytes 8 and 9 hold the header size, which
		// tells how much to read for the field descriptors.
		byte[] start  = FileSystem.readFilePart(fileName, 0L, DBFHeader.BLOCK_SIZE);
		// The mask keeps the version byte unsigned, 0 to 255.
		this.version  = start[0] & 0xFF;
		this.header   = DBFHeader.read(FileSystem.readFilePart(fileName, 0L, getInt(start, 8, 2)));
	}

	/**
	 * Opens an existing DBF file with a version and header read before, without reading them again.
	 *
	 * @param fileName The DBF file name.
	 * @param version The file version.
	 * @param header The file header.
	 * @param readOnly False to allow appending records.
	 */
	public DBFFile(String fileName, int version, DBFHeader header, boolean readOnly)
	{
		this.fileName = fileName;
		this.version  = version;
		this.header   = header;
		this.readOnly = readOnly;
	}

	/**
	 * Creates a new DBF file with the specified fields and writes its header. Records are added
	 * with append; close() writes the final record count.
	 *
	 * @param fileName The DBF file name.
	 * @param version The file version (3 for dBASE III without memo).
	 * @param names The field names (at most 11 characters).
	 * @param types The field types.
	 * @param lengths The field lengths.
	 * @param decimals The field decimal counts.
	 */
	public DBFFile(String fileName, int version, String[] names, byte[] types, int[] lengths, int[] decimals)
		throws Exception
	{
		this.fileName = fileName;
		this.version  = version;
		this.header   = DBFHeader.create(names, types, lengths, decimals);
		// The header is written at once with a record count of 0; modified is set so close()
		// rewrites it with the final count even if nothing was appended.
		FileSystem.writeFile(fileName, header.toBytes(version));
		this.modified = true;
	}

	/** Returns the file version (the first byte of the file). */
	public final int getVersion()
	{
		return version;
	}

	/** Returns the file header. */
	public final DBFHeader getHeader()
	{
		return header;
	}

	/**
	 * Reads consecutive records into a buffer.
	 *
	 * @param firstRecord The first record (0-based).
	 * @param recordCount The number of records.
	 * @param buffer The buffer, with room for recordCount records from offset.
	 * @param offset The offset in the buffer.
	 */
	public final void readRecords(int firstRecord, int recordCount, byte[] buffer, int offset) throws Exception
	{
		int size = header.getRecordSize();
		// The long cast keeps the file position from overflowing an int; with a 97-byte header and
		// 19-byte records, record 10 starts at 97 + 190 = 287.
		FileSystem.readFilePartInto(fileName, header.getHeaderSize() + (long) firstRecord * size, recordCount * size, buffer, offset);
	}

	/**
	 * Appends records to the end of the file.
	 *
	 * @param recordCount The number of records.
	 * @param buffer The buffer holding the records.
	 * @param offset The offset of the first record in the buffer.
	 */
	public final void append(int recordCount, byte[] buffer, int offset) throws Exception
	{
		if (readOnly)
			throw new IllegalStateException("DBFFile : File '" + fileName + "' is open for reading only");
		int size = header.getRecordSize();
		// The write position uses the count from before this call, so the count is raised only
		// afterwards: appending 2 records to a file of 5 starts at headerSize + 5 * size.
		FileSystem.modifyFile(fileName, header.getHeaderSize() + (long) header.getRecordCount() * size, buffer, offset, recordCount * size);
		header.setRecordCount(header.getRecordCount() + recordCount);
		modified = true;
	}

	/**
	 * Returns a record over the bytes at the specified offset of a buffer.
	 */
	public final DBFRecord createRecord(byte[] buffer, int offset)
	{
		return new DBFRecord(header, buffer, offset);
	}

	/**
	 * Returns a new blank record, not deleted, with all fields empty.
	 */
	public final DBFRecord createEmptyRecord()
	{
		byte[] data = new byte[header.getRecordSize()];
		// Filling with spaces leaves the deletion flag at byte 0 as a space, which marks the
		// record as not deleted, and leaves every field blank.
		Arrays.fill(data, (byte) ' ');
		return new DBFRecord(header, data, 0);
	}

	/**
	 * Closes the file. After appending records, the header with the record count and the end of
	 * file marker are written.
	 */
	public final void close() throws Exception
	{
		if (modified)
		{
			// Cleared first so a second close() does not rewrite the header.
			modified = false;
			byte[] bytes = header.toBytes(version);
			FileSystem.modifyFile(fileName, 0L, bytes, 0, bytes.length);
			// The 0x1A byte goes right after the last record as the end-of-file marker.
			FileSystem.modifyFile(fileName, header.getHeaderSize() + (long) header.getRecordCount() * header.getRecordSize(), new byte[]{0x1A}, 0, 1);
			Message.print("DBFFile", "Wrote " + header.getRecordCount() + " records to '" + fileName + "'");
		}
		FileSystem.releaseFile(fileName);
	}

	/**
	 * Returns the little-endian unsigned integer of 'size' bytes at the specified position.
	 */
	static int getInt(byte[] data, int pos, int size)
	{
		int value = 0;
		// Bytes are combined from the highest address down, which reads them little-endian: bytes
		// 0x61, 0x00 at pos 8 give 97.
		for (int i = size - 1; i >= 0; i--)
			value = (value << 8) | (data[pos + i] & 0xFF);
		return value;
	}

	/**
	 * Writes a little-endian integer of 'size' bytes at the specified position.
	 */
	static void setInt(byte[] data, int pos, int size, int value)
	{
		for (int i = 0; i < size; i++)
			data[pos + i] = (byte) (value >>> (8 * i));
	}
}
