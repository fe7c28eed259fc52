/*
 * Immutable description of one data object property, read by DataPropertyDefinitionList,
 * BinaryWriter and DataObjectInitializer. The constructor turns the type text into a numeric id
 * once, through PrimitiveTypes.getTypeId, so every later type test is a cheap int comparison.
 */
package com.torvibex.tool.dataobject;

/**
 * Definition of one property of a data object: its name, the short name used in binary streams,
 * its type and whether it holds a list. The type is a primitive type code of PrimitiveTypes
 * ("1" boolean ... "9" string, "10" variant) or the name of a data object class.
 */
public final class DataPropertyDefinition {

	private final String name;
	private final String shortName;
	private final String type;
	private final boolean list;
	/** Primitive type id, 0 for a data object property. */
	private final int typeId;

	/**
	 * Constructor.
	 *
	 * @param name name of the property (used in DataKeys)
	 * @param shortName short name of the property (used in binary streams)
	 * @param type primitive type code or data object class name
	 * @param list true if the property holds a list of values
	 */
	public DataPropertyDefinition(String name, String shortName, String type, boolean list) {
		this.name = name;
		this.shortName = shortName;
		this.type = type;
		this.list = list;
		// Any text that is not a code from "1" to "10", including null or "11", gives 0, so
		// isObject treats it as a class name.
		this.typeId = PrimitiveTypes.getTypeId(type);
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/* The primitive type code or the data object class name */
	public String getType() {
		return type;
	}

	public boolean isList() {
		return list;
	}

	/* Primitive type id (1 to 10), or 0 for a data object */
	public int getTypeId() {
		return typeId;
	}

	/* True for a data object property */
	public boolean isObject() {
		return typeId == 0;
	}

	public String toString() {
		// For name "tags", type "9" and list true this gives "tags[] (string)".
		return name + (list ? "[]" : "") + " (" + PrimitiveTypes.getDescription(type) + ")";
	}

}
