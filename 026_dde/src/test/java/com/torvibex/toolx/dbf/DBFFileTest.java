/*
 * Writes two records with a character, numeric, date and logical field to a DBF file, reopens it,
 * and checks the record count, the field names and the values read back through DBFFieldValue.
 */
package com.torvibex.toolx.dbf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DBFFileTest {

	@TempDir
	File directory;

	@Test
	void writesAndReadsBackRecords() throws Exception {
		String fileName = new File(directory, "table.dbf").getPath();
		// Field types C, N, D and L, with lengths 10, 8, 8 and 1 and decimals 0, 2, 0 and 0, so
		// only VALUE keeps two decimals.
		DBFFile out = new DBFFile(fileName, 3, new String[]{"NAME", "VALUE", "DAY", "OK"}, new byte[]{'C', 'N', 'D', 'L'},
			new int[]{10, 8, 8, 1}, new int[]{0, 2, 0, 0});
		DBFRecord record = out.createEmptyRecord();
		// One record object is filled and appended twice, its values overwritten on each pass.
		for (int i = 0; i < 2; i++) {
			((DBFFieldCharacter)record.getField(0)).setValue("row" + i);
			((DBFFieldNumeric)record.getField(1)).setValue("" + (12.345 + i));
			((DBFFieldDate)record.getField(2)).setValue("2024031" + i);
			((DBFFieldLogical)record.getField(3)).setValue(i == 0 ? 'T' : 'F');
			out.append(1, record.getDataBytes(), record.getDataOffset());
		}
		out.close();

		DBFFile in = new DBFFile(fileName);
		DBFHeader header = in.getHeader();
		assertEquals(2, header.getRecordCount());
		assertEquals("VALUE", header.getFieldDescriptor(1).getName());
		// Room for exactly two records, read in one call.
		byte[] buffer = new byte[2 * header.getRecordSize()];
		in.readRecords(0, 2, buffer, 0);
		DBFFieldValue value = new DBFFieldValue(header);
		// Offset recordSize selects the second record in the buffer.
		DBFRecord second = in.createRecord(buffer, header.getRecordSize());
		value.set(second, header.getFieldDescriptor(0));
		assertEquals("row1", value.getString());
		value.set(second, header.getFieldDescriptor(1));
		// The second row's 12.345 + 1 is kept to the field's two decimals, so it reads back as
		// 13.35.
		assertEquals(13.35, value.getDouble(), 1e-9);
		value.set(second, header.getFieldDescriptor(2));
		assertEquals("20240311", value.getString());
		// Offset 0 is the first record, whose logical field was set to 'T'.
		value.set(in.createRecord(buffer, 0), header.getFieldDescriptor(3));
		assertTrue(value.getBoolean());
		in.close();
	}
}
