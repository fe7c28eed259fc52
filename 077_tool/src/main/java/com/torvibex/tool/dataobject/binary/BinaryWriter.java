/*
 * Serializes data objects into the DOBX byte format. writeObject and writeObjects frame one
 * top-level value with header and footer, and writeDataObject recurses through nested objects and
 * object arrays. All of an object's values are gathered through a ValueSetter before anything is
 * written. Then come a class definition or a numbered reference to one, then the given values
 * under their short names. The classes map, reset by every header, numbers the definitions and
 * remembers which properties were written as lists, so later objects of a class are shaped to
 * match.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PrimitiveTypes;
import com.torvibex.tool.itemio.ItemOutput;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Binary writer serializing data objects to a DOBX stream, the format BinaryReader reads. All
 * numbers are big endian. Each written object or object array is framed by the header "DOBX",
 * version, compression type 0, a reserved byte and check type 0, and the footer "XBOD". With
 * version 1 everything after the header is scrambled.
 */
public final class BinaryWriter {

	/**
	 * Not final, because writeHeader replaces it with a scrambling wrapper for version 1. The
	 * instanceof check keeps the wrapper from being applied twice.
	 */
	private ItemOutput output;
	private final int version;
	/** The classes whose definition was written for the current object. */
	private HashMap<String, ClassEntry> classes;

	/**
	 * Create a binary writer.
	 *
	 * @param version format version (BinaryExchange.VERSION_0 or VERSION_1)
	 * @param output output
	 */
	public BinaryWriter(int version, ItemOutput output) {
		if (output == null)
			throw new IllegalArgumentException("BinaryWriter : Output argument is null");
		if (version < BinaryExchange.VERSION_0 || version > BinaryExchange.VERSION_1)
			throw new IllegalArgumentException("BinaryWriter : Unsupported version " + version);
		this.version = version;
		this.output = output;
	}

	/**
	 * Write a single data object (or null).
	 *
	 * @param object the object
	 * @throws Exception if an I/O error occurred
	 */
	public final void writeObject(I_DataObject object) throws Exception {
		// writeHeader must come first: it creates the class table that writeDataObject uses and,
		// for version 1, switches the output.
		writeHeader();
		writeDataObject(object);
		writeFooter();
	}

	/**
	 * Write an array of data objects (or null).
	 *
	 * @param objects the objects
	 * @throws Exception if an I/O error occurred
	 */
	public final void writeObjects(I_DataObject[] objects) throws Exception {
		writeHeader();
		writeDataObjectArray(objects);
		writeFooter();
	}

	private void writeHeader() throws Exception {
		output.write('D');
		output.write('O');
		output.write('B');
		output.write('X');
		output.write(version);
		output.write(0);
		output.write(0);
		output.write(0);
		// Like the reader, every later byte goes through the scrambler
		if (version == BinaryExchange.VERSION_1 && !(output instanceof ScrambledOutput))
			output = new ScrambledOutput(output, new Scrambler1());
		// A new table for each top-level value, so class numbers restart at 0 for every
		// writeObject or writeObjects call.
		classes = new HashMap<String, ClassEntry>();
	}

	private void writeFooter() throws Exception {
		output.write('X');
		output.write('B');
		output.write('O');
		output.write('D');
	}

	private void writeByte(int b) throws Exception {
		output.write(b & 0xFF);
	}

	private void writeShort(int s) throws Exception {
		output.write((s >> 8) & 0xFF);
		output.write(s & 0xFF);
	}

	private void writeInt(int i) throws Exception {
		output.write((i >>> 24) & 0xFF);
		output.write((i >>> 16) & 0xFF);
		output.write((i >>> 8) & 0xFF);
		output.write(i & 0xFF);
	}

	private void writeLong(long l) throws Exception {
		writeInt((int) (l >>> 32));
		writeInt((int) l);
	}

	private void writeString(String s) throws Exception {
		// Null is a single 0 byte. No other string starts with 0, since its type byte is at least
		// 0x10.
		if (s == null) {
			writeByte(0);
			return;
		}
		int len = s.length();
		// Stays true while every char is at most 0xFF, so Latin-1 text is also written one byte
		// per char.
		boolean ascii = true;
		for (int i = 0; i < len && ascii; i++)
			if (s.charAt(i) > 0xFF)
				ascii = false;
		// The top four bits of the length must fit the low nibble of the type byte, which caps the
		// length at 0x0FFFFFFF.
		if (len >= 0x10000000)
			throw new IllegalArgumentException("BinaryWriter : String too long (" + len + ")");
		// Length 5 gives 0x15, length 291 (0x123) gives 0x21 0x23, and length 0x12345 gives 0x30
		// 0x01 0x23 0x45. Wide text uses 0x40, 0x50 or 0x60 instead.
		int type = ascii ? 0x10 : 0x40;
		// The type byte holds the top four bits of the length, then 0, 1 or 3 more bytes follow
		if (len < 0x10)
			writeByte(type | len);
		else if (len < 0x1000) {
			writeByte((type + 0x10) | (len >> 8));
			writeByte(len);
		} else {
			writeByte((type + 0x20) | (len >> 24));
			writeByte(len >> 16);
			writeByte(len >> 8);
			writeByte(len);
		}
		for (int i = 0; i < len; i++) {
			if (ascii)
				writeByte(s.charAt(i));
			else
				writeShort(s.charAt(i));
		}
	}

	/**
	 * Converts loosely so that a value can be written under a different declared type: true
	 * becomes 1 and a char its code. A String is parsed as a double, so "42" written as an int
	 * gives 42.
	 */
	private static Number number(Object v) {
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		if (v instanceof Character)
			return Integer.valueOf(((Character) v).charValue());
		if (v instanceof String)
			return Double.valueOf((String) v);
		throw new IllegalArgumentException("BinaryWriter : Value " + v + " is not a number");
	}

	/* Write a primitive value of type 1 to 9 */
	private void writePrimitive(int typeId, Object v) throws Exception {
		switch (typeId) {
			case 1:
				writeByte((v instanceof Boolean ? ((Boolean) v).booleanValue() : number(v).intValue() != 0) ? 1 : 0);
				break;
			case 2:
				// writeByte keeps only the low eight bits, so 300 is written as 44.
				writeByte(number(v).intValue());
				break;
			case 3:
				writeShort(number(v).intValue());
				break;
			case 4:
				writeInt(number(v).intValue());
				break;
			case 5:
				writeLong(number(v).longValue());
				break;
			case 6:
				// Floats and doubles are written as their IEEE bit patterns, in 4 and 8 bytes.
				writeInt(Float.floatToIntBits(number(v).floatValue()));
				break;
			case 7:
				writeLong(Double.doubleToLongBits(number(v).doubleValue()));
				break;
			case 8:
				writeShort(v instanceof Character ? ((Character) v).charValue() : number(v).intValue());
				break;
			case 9:
				writeString(v == null ? null : v.toString());
				break;
			default:
				throw new IllegalArgumentException("BinaryWriter : Illegal primitive type " + typeId);
		}
	}

	private void writeVariant(Object v) throws Exception {
		int t = PrimitiveTypes.getVariantTypeId(v);
		if (t < 0)
			throw new IllegalArgumentException("BinaryWriter : Value '" + v + "' (" +
					v.getClass().getName() + ") is not a variant");
		// The type byte comes first, then the value in that type's layout: Integer 5 gives 04 00
		// 00 00 05, and null gives just 00.
		writeByte(t);
		if (t > 0)
			writePrimitive(t, v);
	}

	private void writeValue(int typeId, Object v) throws Exception {
		if (typeId == 10)
			writeVariant(v);
		else
			writePrimitive(typeId, v);
	}

	private void writePrimitiveArray(int typeId, Object array) throws Exception {
		if (array == null) {
			// A count of -1 marks a null array, which keeps it apart from an empty array with
			// count 0.
			writeInt(-1);
			return;
		}
		int len = Array.getLength(array);
		writeInt(len);
		// A byte array goes out in one call, and the bytes still pass through the current output.
		if (typeId == 2 && array instanceof byte[]) {
			output.writeBytes((byte[]) array, 0, len);
			return;
		}
		for (int i = 0; i < len; i++)
			writeValue(typeId, Array.get(array, i));
	}

	private void writeDataObject(I_DataObject object) throws Exception {
		if (object == null) {
			// 0 marks a null object. A class definition starts with 1 and a class reference with 2
			// to 4.
			writeByte(0);
			return;
		}
		String className = object.getClass().getName();
		DataPropertyDefinitionList list = object.getPropertyDefinitions();
		DataPropertyDefinition[] definitions = list == null ? new DataPropertyDefinition[0] : list.getDefinitions();
		// The values first: a property whose value the object does not give is left out
		Object[] values = new Object[definitions.length];
		boolean[] given = new boolean[definitions.length];
		ValueSetter setter = new ValueSetter();
		// The setter is reset each time so that a value from the previous property cannot pass for
		// one the object does not set.
		for (int i = 0; i < definitions.length; i++) {
			setter.value = null;
			setter.set = false;
			object.getPropertyValue(definitions[i], setter);
			values[i] = setter.value;
			given[i] = setter.set;
		}
		ClassEntry entry = classes.get(className);
		if (entry == null) {
			// Inline class definition: identifier, then name and type byte of each property. A
			// property is a list if its definition says so or the object gives an array for it.
			entry = new ClassEntry(classes.size(), new boolean[definitions.length]);
			classes.put(className, entry);
			writeByte(1);
			writeString(className);
			for (int i = 0; i < definitions.length; i++) {
				DataPropertyDefinition d = definitions[i];
				// Only the first object of the class decides this flag; later objects are shaped
				// to it below.
				entry.lists[i] = d.isList() || (values[i] != null && values[i].getClass().isArray());
				writeString(d.getShortName());
				writeByte(PropertyDefinition.typeByte(d.getTypeId(), entry.lists[i]));
			}
			writeString(null);
		} else if (entry.id < 0x100) {
			// The shortest reference that fits is used: id 300 gives 03 01 2C, and id 70000 gives
			// 04 01 11 70.
			writeByte(2);
			writeByte(entry.id);
		} else if (entry.id < 0x10000) {
			writeByte(3);
			writeShort(entry.id);
		} else {
			writeByte(4);
			writeByte(entry.id >> 16);
			writeShort(entry.id);
		}
		// Values by short name
		for (int i = 0; i < definitions.length; i++) {
			if (!given[i])
				continue;
			DataPropertyDefinition d = definitions[i];
			writeString(d.getShortName());
			Object v = values[i];
			boolean isArray = v != null && v.getClass().isArray();
			// A single value for a list property becomes a one-element array. An array for a plain
			// property is cut to its first element, so int[]{7, 8} writes 7 and an empty array
			// writes null.
			if (entry.lists[i] && v != null && !isArray)
				v = new Object[]{v};
			else if (!entry.lists[i] && isArray)
				v = Array.getLength(v) == 0 ? null : Array.get(v, 0);
			// Nested objects recurse through this method and share the same class table, so their
			// classes are numbered too.
			if (d.isObject()) {
				if (entry.lists[i])
					writeDataObjectArray(v == null ? null : toObjects(v));
				else
					writeDataObject((I_DataObject) v);
			} else if (entry.lists[i])
				writePrimitiveArray(d.getTypeId(), v);
			else
				writeValue(d.getTypeId(), v);
		}
		writeString(null);
	}

	/**
	 * Copies any array into an I_DataObject[]; an element that is not a data object fails the
	 * cast.
	 */
	private static I_DataObject[] toObjects(Object v) {
		int len = Array.getLength(v);
		I_DataObject[] r = new I_DataObject[len];
		for (int i = 0; i < len; i++)
			r[i] = (I_DataObject) Array.get(v, i);
		return r;
	}

	private void writeDataObjectArray(I_DataObject[] objects) throws Exception {
		if (objects == null) {
			// 5 marks a null array. 6 is followed by the int count and then each object, with
			// nulls written as single 0 bytes.
			writeByte(5);
			return;
		}
		writeByte(6);
		writeInt(objects.length);
		for (I_DataObject o : objects)
			writeDataObject(o);
	}

	/**
	 * Number of a written class definition and which of its properties are lists.
	 */
	private static final class ClassEntry {

		private final int id;
		/**
		 * Indexed like the definitions array of the class, so every object of the class must list
		 * the same definitions in the same order.
		 */
		private final boolean[] lists;

		private ClassEntry(int id, boolean[] lists) {
			this.id = id;
			this.lists = lists;
		}

	}

	/**
	 * Setter that keeps the value given for one property.
	 */
	private static final class ValueSetter implements I_PropertyValueSetter {

		private Object value;
		/**
		 * Tells a property the object did not report apart from one it reported as null.
		 */
		private boolean set;

		private void set(Object v) {
			value = v;
			set = true;
		}

		public void setBoolean(boolean v) {
			set(Boolean.valueOf(v));
		}

		public void setByte(byte v) {
			set(Byte.valueOf(v));
		}

		public void setInt(int v) {
			set(Integer.valueOf(v));
		}

		public void setLong(long v) {
			set(Long.valueOf(v));
		}

		public void setFloat(float v) {
			set(Float.valueOf(v));
		}

		public void setDouble(double v) {
			set(Double.valueOf(v));
		}

		public void setString(String v) {
			set(v);
		}

		public void setVariant(Object v) {
			set(v);
		}

		public void setObject(I_DataObject v) {
			set(v);
		}

		public void setBooleans(boolean[] v) {
			set(v);
		}

		public void setBytes(byte[] v) {
			set(v);
		}

		public void setInts(int[] v) {
			set(v);
		}

		public void setLongs(long[] v) {
			set(v);
		}

		public void setDoubles(double[] v) {
			set(v);
		}

		public void setStrings(String[] v) {
			set(v);
		}

		public void setVariants(Object[] v) {
			set(v);
		}

		public void setObjects(Object[] v) {
			set(v);
		}

		/**
		 * Keeps a copy of only the requested range, so the writer sees exactly count elements.
		 */
		public void setObjectsRange(Object[] v, int offset, int count) {
			set(v == null ? null : java.util.Arrays.copyOfRange(v, offset, offset + count));
		}

	}

}
