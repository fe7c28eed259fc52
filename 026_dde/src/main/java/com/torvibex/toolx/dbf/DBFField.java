/*
 * Base of the typed record fields: it keeps the record and descriptor that subclasses pass to
 * DBFRecord.setText, so every write lands in that record's current buffer.
 */
package com.torvibex.toolx.dbf;

/**
 * A field of a DBF record, which writes its value into the record bytes. The kinds are
 * DBFFieldCharacter, DBFFieldDate, DBFFieldLogical and DBFFieldNumeric.
 */
public abstract class DBFField
{
	protected DBFRecord          record;
	protected DBFFieldDescriptor descriptor;

	/**
	 * Creates the field of a record.
	 */
	DBFField(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		this.record     = record;
		this.descriptor = descriptor;
	}

}
