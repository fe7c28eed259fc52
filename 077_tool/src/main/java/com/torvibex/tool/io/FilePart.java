/*
 * Holds a byte range of a named file: file name, total file length, offset, length and optional
 * content. It also exposes these five fields through the I_DataObject property protocol, so the
 * data-object layer can read and set them by property definition.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class FilePart implements I_DataObject {
	
	/**
	 * The shared definitions are matched by identity in the accessors below. Only the content
	 * definition passes true as its last argument.
	 */
	private static final DataPropertyDefinition fileNameDefinition = new DataPropertyDefinition(
			"FileName", "f", "9", false);
	
	private static final DataPropertyDefinition fileLengthDefinition = new DataPropertyDefinition(
			"FileLength", "s", "5", false);
	
	private static final DataPropertyDefinition offsetDefinition = new DataPropertyDefinition(
			"Offset", "o", "5", false);
	
	private static final DataPropertyDefinition lengthDefinition = new DataPropertyDefinition(
			"Length", "l", "4", false);
	
	private static final DataPropertyDefinition contentDefinition = new DataPropertyDefinition(
			"Content", "c", "2", true);
	
	/**
	 * The order in this array is the order in which the definitions are listed to the data-object
	 * layer.
	 */
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
		fileNameDefinition, fileLengthDefinition, offsetDefinition,
		lengthDefinition, contentDefinition
	};
	
	private String fileName;
	private long fileLength;
	private long offset;
	private int length;
	private byte[] content;
	
	public FilePart(String fname, long flen, long off, int len, byte[] ct) {
		super();
		this.fileName = fname;
		this.fileLength = flen;
		this.offset = off;
		this.length = len;
		this.content = ct;
	}
	
	/**
	 * Starts from an empty part and lets the initializer fill in its properties through
	 * setPropertyValue.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new FilePart(null, 0, 0, 0, null));
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on each call around the same static array.
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}
	
	/**
	 * Comparison uses ==, so only the static definition instances match; any other definition
	 * throws PropertyNotFoundException.
	 */
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == fileNameDefinition) {
			setter.setString(fileName);
			return;
		}
		if (definition == fileLengthDefinition) {
			setter.setLong(fileLength);
			return;
		}
		if (definition == offsetDefinition) {
			setter.setLong(offset);
			return;
		}
		if (definition == lengthDefinition) {
			setter.setInt(length);
			return;
		}
		if (definition == contentDefinition) {
			setter.setBytes(content);
			return;
		}
		throw new PropertyNotFoundException(definition);
	}
	
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == fileNameDefinition) {
			fileName = getter.getString();
			return;
		}
		if (definition == fileLengthDefinition) {
			fileLength = getter.getLong();
			return;
		}
		if (definition == offsetDefinition) {
			offset = getter.getLong();
			return;
		}
		if (definition == lengthDefinition) {
			length = getter.getInt();
			return;
		}
		if (definition == contentDefinition) {
			content = getter.getBytes();
			return;
		}
		throw new PropertyNotFoundException(definition);
	}
	
	public final String getFileName() {
		return fileName;
	}
	
	public final long getFileLength() {
		return fileLength;
	}
	
	public final long getOffset() {
		return offset;
	}
	
	public final int getLength() {
		return length;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller are seen by this part.
	 */
	public final byte[] getContent() {
		return content;
	}
	
	/**
	 * Content is left out, so logging a part never prints its bytes.
	 */
	public final String toString() {
		return "[FilePart:fname='" + fileName + "',flen=" + fileLength + ",off=" + offset + ",len=" + length + "]";
	}
	
}
