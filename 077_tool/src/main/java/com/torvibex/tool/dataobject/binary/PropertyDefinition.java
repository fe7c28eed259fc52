/*
 * Packs a property's type into one byte and unpacks it: the low seven bits hold the type id, with
 * 0 meaning a data object, and bit 0x80 marks a list. For example, typeByte(9, true) gives 0x89,
 * for which b() is 9, c() is false and d() is false.
 */
package com.torvibex.tool.dataobject.binary;

/**
 * Property of a class definition in a DOBX stream: the property's short name and its type byte.
 * The low 7 bits of the type byte hold the primitive type id (0 for a data object), the high bit
 * is set for a list.
 */
public final class PropertyDefinition {

	private final String name;
	private final int type;

	/**
	 * Constructor.
	 *
	 * @param name short name of the property
	 * @param type type byte
	 */
	public PropertyDefinition(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/* Type byte for a primitive type id (0 for a data object) and list flag */
	static int typeByte(int typeId, boolean list) {
		return typeId | (list ? 0x80 : 0);
	}

	/* Property name */
	final String a() {
		return name;
	}

	/* Primitive type id, 0 for a data object */
	final int b() {
		return type & 0x7F;
	}

	/* True for a data object property */
	final boolean c() {
		return b() == 0;
	}

	/* True for a single value, false for a list */
	final boolean d() {
		return (type & 0x80) == 0;
	}

	public String toString() {
		// Prints the packed byte in decimal, so 0x89 shows as name:137.
		return name + ":" + type;
	}

}
