/*
 * Maps the textual type codes of property definitions to numeric ids and converts primitive values
 * to and from text. getTypeId is the single test that tells primitive codes from class names.
 * toString and fromString are inverses, and variants carry their own type id in the text.
 */
package com.torvibex.tool.dataobject;

/**
 * The primitive property types of data objects. A type code is the decimal text of the type id:
 * "1" boolean, "2" byte, "3" short, "4" int, "5" long, "6" float, "7" double, "8" char,
 * "9" string and "10" variant (a value of any of the types 1 to 9, or null). Any other type is
 * the class name of a data object.
 */
public final class PrimitiveTypes {

	private static final String[] NAMES = {
			"object", "boolean", "byte", "short", "int", "long", "float", "double", "char",
			"string", "variant"};

	private PrimitiveTypes() {
	}

	/* Type id 1 to 10 of a type code, 0 for a class name */
	public static int getTypeId(String type) {
		// Only one or two digits can be a code, so class names are rejected without parsing; "01"
		// still parses to 1.
		if (type == null || type.length() == 0 || type.length() > 2)
			return 0;
		for (int i = 0; i < type.length(); i++)
			if (!Character.isDigit(type.charAt(i)))
				return 0;
		int id = Integer.parseInt(type);
		return (id >= 1 && id <= 10) ? id : 0;
	}

	/* Readable description of a type code */
	public static String getDescription(String type) {
		int id = getTypeId(type);
		if (id == 0)
			return (type == null || type.length() < 3) ? "unknown type " + type : type;
		return NAMES[id];
	}

	/* Type id of a variant value: 0 for null, 1 to 9, or -1 if it is no variant */
	public static int getVariantTypeId(Object value) {
		if (value == null)
			return 0;
		if (value instanceof Boolean)
			return 1;
		if (value instanceof Byte)
			return 2;
		if (value instanceof Short)
			return 3;
		if (value instanceof Integer)
			return 4;
		if (value instanceof Long)
			return 5;
		if (value instanceof Float)
			return 6;
		if (value instanceof Double)
			return 7;
		if (value instanceof Character)
			return 8;
		if (value instanceof String)
			return 9;
		return -1;
	}

	/* True if the value can be stored as a variant */
	public static boolean isVariantCompatible(Object value) {
		return getVariantTypeId(value) >= 0;
	}

	/*
	 * Text of a primitive value. A variant keeps its type: "typeId:text", "0" for null, so
	 * fromString("10", ...) gives back a value of the same type.
	 */
	public static String toString(String type, Object value) {
		int id = getTypeId(type);
		if (id == 10) {
			int t = getVariantTypeId(value);
			if (t < 0)
				throw new IllegalArgumentException("PrimitiveTypes : Value '" + value +
						"' (" + value.getClass().getName() + ") is not a variant");
			// An Integer 12 becomes "4:12" and a String "a" becomes "9:a".
			return t == 0 ? "0" : t + ":" + value;
		}
		return value == null ? null : value.toString();
	}

	/* Value of a primitive type from its text (see toString); null text gives null */
	public static Object fromString(String type, String text) {
		int id = getTypeId(type);
		if (text == null)
			return null;
		if (id == 10) {
			// Only the first colon splits, so "9:a:b" gives back the string "a:b". Text without a
			// colon, such as "0" for null, gives null.
			int p = text.indexOf(':');
			if (p < 0)
				return null;
			return fromString(text.substring(0, p), text.substring(p + 1));
		}
		// Strings and chars keep surrounding spaces; the text of every other type is trimmed
		// before parsing.
		String t = (id == 9 || id == 8) ? text : text.trim();
		switch (id) {
			case 1:
				return Boolean.valueOf(t.equalsIgnoreCase("true") || t.equals("1"));
			case 2:
				// The text is parsed as an int and narrowed, so "255" gives -1.
				return Byte.valueOf((byte) Integer.parseInt(t));
			case 3:
				return Short.valueOf(Short.parseShort(t));
			case 4:
				return Integer.valueOf(Integer.parseInt(t));
			case 5:
				return Long.valueOf(Long.parseLong(t));
			case 6:
				return Float.valueOf(Float.parseFloat(t));
			case 7:
				return Double.valueOf(Double.parseDouble(t));
			case 8:
				return t.length() == 0 ? null : Character.valueOf(t.charAt(0));
			case 9:
				return t;
			default:
				// Reached for a class name (id 0). Null text has already returned null above,
				// whatever the type.
				throw new IllegalArgumentException("PrimitiveTypes : Type '" + type + "' is not primitive");
		}
	}

}
