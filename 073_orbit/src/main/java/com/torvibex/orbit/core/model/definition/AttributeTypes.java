package com.torvibex.orbit.core.model.definition;

import com.torvibex.tool.Strings;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MByte;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.mutable.MFloat;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.mutable.MShort;
import com.torvibex.tool.mutable.MString;

/**
 * This is a constant class for describing the data types for attributes.
 * <br>As it is a constant class all data and methods of this class are static.
 */
public final class AttributeTypes
{
// constants for the attribute value types

	/**
	 * Constant for Boolean-typed attribute values.
	 */
	public static final int BOOLEAN	= 1;

	/**
	 * Constant for Byte-typed attribute values.
	 */
	public static final int INT1	= 2;

	/**
	 * Constant for Short-typed attribute values.
	 */
	public static final int INT2	= 3;

	/**
	 * Constant for Integer-typed attribute values.
	 */
	public static final int INT4	= 4;

	/**
	 * Constant for Long-typed attribute values.
	 */
	public static final int INT8	= 5;

	/**
	 * Constant for Float-typed attribute values.
	 */
	public static final int FLOAT4	= 6;

	/**
	 * Constant for Double-typed attribute values.
	 */
	public static final int FLOAT8	= 7;

	/**
	 * Constant for String-typed attribute values.
	 */
	public static final int STRING	= 8;


	/**
	 * Constant for Byte-typed attribute values.
	 */
	public static final int BYTE	= INT1;

	/**
	 * Constant for Short-typed attribute values.
	 */
	public static final int SHORT	= INT2;

	/**
	 * Constant for Integer-typed attribute values.
	 */
	public static final int INT		= INT4;

	/**
	 * Constant for Long-typed attribute values.
	 */
	public static final int LONG	= INT8;

	/**
	 * Constant for Float-typed attribute values.
	 */
	public static final int FLOAT	= FLOAT4;

	/**
	 * Constant for Double-typed attribute values.
	 */
	public static final int DOUBLE	= FLOAT8;


	/**
	 * The boxed defaults are immutable, so getDefaultValue can hand out these same instances on
	 * every call.
	 */
	private static final Boolean	defaultBoolean	= Boolean.FALSE;
	private static final Byte		defaultByte		= (byte)0;
	private static final Short		defaultShort	= (short)0;
	private static final Integer	defaultInteger	= 0;
	private static final Long		defaultLong		= 0L;
	private static final Float		defaultFloat	= 0.0F;
	private static final Double		defaultDouble	= 0.0;


// standard type descriptions

	/**
	 * Standard description of String-typed attributes.
	 */
	public static final String TYPE_STRING	= "STRING";

	/**
	 * Standard description of Boolean-typed attributes.
	 */
	public static final String TYPE_BOOLEAN	= "BOOLEAN";

	/**
	 * Standard description of Byte-typed attributes.
	 */
	public static final String TYPE_INT1	= "INT1";

	/**
	 * Standard description of Short-typed attributes.
	 */
	public static final String TYPE_INT2	= "INT2";

	/**
	 * Standard description of Integer-typed attributes.
	 */
	public static final String TYPE_INT4	= "INT4";

	/**
	 * Standard description of Long-typed attributes.
	 */
	public static final String TYPE_INT8	= "INT8";

	/**
	 * Standard description of Float-typed attributes.
	 */
	public static final String TYPE_FLOAT4	= "FLOAT4";

	/**
	 * Standard description of Double-typed attributes.
	 */
	public static final String TYPE_FLOAT8	= "FLOAT8";


	/**
	 * Check if the given value is one of the predefined attribute value storage types.
	 * @param type the value type.
	 * @return true if and only if type is either BOOLEAN, INT1, INT2, INT4, INT8, FLOAT4, FLOAT8 or STRING.
	 */
	public static boolean isValidType(int type)
	{
		if(type == BOOLEAN)
		{
			return true;
		}
		else if(type == INT1)
		{
			return true;
		}
		else if(type == INT2)
		{
			return true;
		}
		else if(type == INT4)
		{
			return true;
		}
		else if(type == INT8)
		{
			return true;
		}
		else if(type == FLOAT4)
		{
			return true;
		}
		else if(type == FLOAT8)
		{
			return true;
		}
		else if(type == STRING)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns a standard type description for the given attribute type.
	 * See also {@link #parseTypeDescription}.
	 * @param type the attribute type.
	 * @return a string describing the given attribute type.
	 */
	public static String getTypeDescription(int type)
	{
		switch(type)
		{
			case BOOLEAN:
				return TYPE_BOOLEAN;
			case INT1:
				return TYPE_INT1;
			case INT2:
				return TYPE_INT2;
			case INT4:
				return TYPE_INT4;
			case INT8:
				return TYPE_INT8;
			case FLOAT4:
				return TYPE_FLOAT4;
			case FLOAT8:
				return TYPE_FLOAT8;
			case STRING:
				return TYPE_STRING;
			default:
				// Only the eight storage types have a description; any other value throws.
				throw new IllegalArgumentException("AttributeTypes : Illegal attribute storage-type "+type);
		}
	}
	
	/**
	 * Gets an attribute type from its description.
	 * <br>The given text must be one of the following case-insensitive strings:
	 * <ul>
	 * <li>"B" or "BOOLEAN" for boolean attributes</li>
	 * <li>"I1", "INT1" or "BYTE" for 8bit-integer attributes</li>
	 * <li>"I2", "INT2" or "SHORT" for 16bit-integer attributes</li>
	 * <li>"I4", "INT4" or "INT" for 32bit-integer attributes</li>
	 * <li>"I8", "INT8" or "LONG" for 64bit-integer attributes</li>
	 * <li>"F4", "FLOAT4" or "FLOAT" for 32bit-float attributes</li>
	 * <li>"F8", "FLOAT8" or "DOUBLE" for 64bit-float attributes</li>
	 * <li>any other text starting with "S" for string attributes</li>
	 * </ul>
	 * Otherwise, an exception is thrown.
	 * @param description a textual description of the attribute type.
	 * @return a constant AttributeTypes.XXXX representing the attribute type described by the given text.
	 * @throws IllegalArgumentException if an error occurred.
	 */
	public static int parseTypeDescription(String description) throws IllegalArgumentException
	{
		// Uppercasing first makes every comparison below case-insensitive: "int4" and "Int4" both
		// give INT4.
		String upperDescr	= Strings.toUpperCase(description);
		if(Strings.equals(upperDescr, "B"))
		{
			return BOOLEAN;
		}
		else if(Strings.equals(upperDescr, "I1"))
		{
			return INT1;
		}
		else if(Strings.equals(upperDescr, "I2"))
		{
			return INT2;
		}
		else if(Strings.equals(upperDescr, "I4"))
		{
			return INT4;
		}
		else if(Strings.equals(upperDescr, "I8"))
		{
			return INT8;
		}
		else if(Strings.equals(upperDescr, "F4"))
		{
			return FLOAT4;
		}
		else if(Strings.equals(upperDescr, "F8"))
		{
			return FLOAT8;
		}
		else if(Strings.startsWith(upperDescr, "S") && !Strings.equals(upperDescr, "SHORT"))
		{
			return STRING;
		}
		else if(Strings.equals(upperDescr, "BOOLEAN"))
		{
			return BOOLEAN;
		}
		else if(Strings.equals(upperDescr, "INT1"))
		{
			return INT1;
		}
		else if(Strings.equals(upperDescr, "INT2"))
		{
			return INT2;
		}
		else if(Strings.equals(upperDescr, "INT4"))
		{
			return INT4;
		}
		else if(Strings.equals(upperDescr, "INT8"))
		{
			return INT8;
		}
		else if(Strings.equals(upperDescr, "FLOAT4"))
		{
			return FLOAT4;
		}
		else if(Strings.equals(upperDescr, "FLOAT8"))
		{
			return FLOAT8;
		}
		else if(Strings.startsWith(upperDescr, "STRING"))
		{
			return STRING;
		}
		else if(Strings.equals(upperDescr, "BYTE"))
		{
			return BYTE;
		}
		else if(Strings.equals(upperDescr, "SHORT"))
		{
			return SHORT;
		}
		else if(Strings.equals(upperDescr, "INT"))
		{
			return INT;
		}
		else if(Strings.equals(upperDescr, "LONG"))
		{
			return LONG;
		}
		else if(Strings.equals(upperDescr, "FLOAT"))
		{
			return FLOAT;
		}
		else if(Strings.equals(upperDescr, "DOUBLE"))
		{
			return DOUBLE;
		}
		else
		{
			throw new IllegalArgumentException("AttributeTypes : Illegal attribute storage-type description '"+description+"'");
		}
	}
	
	/**
	 * Get the default value for the given attribute type.
	 * <br>The default value for the different attribute types are:
	 * <table class="detailCondensed">
	 * <tr><td>BOOLEAN</td><td>FALSE</td></tr>
	 * <tr><td>INT1</td><td>(byte) 0</td></tr>
	 * <tr><td>INT2</td><td>(short) 0</td></tr>
	 * <tr><td>INT4</td><td>(int) 0</td></tr>
	 * <tr><td>INT8</td><td>(long) 0</td></tr>
	 * <tr><td>FLOAT4</td><td>(float) 0</td></tr>
	 * <tr><td>FLOAT8</td><td>(double) 0</td></tr>
	 * <tr><td>STRING</td><td>"" (empty string, <u><b>NOT</b></u> <code>null</code>)</td></tr>
	 * </table>
	 * @param type the attribute type.
	 * @return the default value of the attribute.
	 */
	public static Object getDefaultValue(int type)
	{
		switch(type)
		{
			case BOOLEAN:
				return defaultBoolean;
			case INT1:
				return defaultByte;
			case INT2:
				return defaultShort;
			case INT4:
				return defaultInteger;
			case INT8:
				return defaultLong;
			case FLOAT4:
				return defaultFloat;
			case FLOAT8:
				return defaultDouble;
			case STRING:
				// STRING defaults to the empty string, not null, so callers can use it without a
				// null check.
				return "";
			default:
				throw new IllegalArgumentException("AttributeTypes : Illegal attribute storage-type "+type);
		}
	}
	
	/**
	 * Gets an attribute type to which the given attribute value fits.
	 * <br>The returned value is one of:
	 * <table class="detailCondensed">
	 * <tr><td>BOOLEAN</td><td>if type is Boolean or MBoolean</td></tr>
	 * <tr><td>INT1</td><td>if type is Byte or MByte</td></tr>
	 * <tr><td>INT2</td><td>if type is Short or MShort</td></tr>
	 * <tr><td>INT4</td><td>if type is Integer or MInteger</td></tr>
	 * <tr><td>INT8</td><td>if type is Long or MLong</td></tr>
	 * <tr><td>FLOAT4</td><td>if type is Float or MFloat</td></tr>
	 * <tr><td>FLOAT8</td><td>if type is Double or MDouble</td></tr>
	 * <tr><td>STRING</td><td>if type is String or MString</td></tr>
	 * <tr><td>0</td><td>if value is <code>null</code> or of any other type</td></tr>
	 * </table>
	 * @param value the attribute value, which may be null.
	 * @return the type of the given value (one of the attribute storage types) or 0.
	 */
	public static int getValueType(Object value)
	{
		// Null and any unlisted class, for example BigDecimal or Character, both give 0, which is
		// never a valid type.
		if(value == null)
		{
			return 0;
		}
		else if(value instanceof Boolean)
		{
			return BOOLEAN;
		}
		else if(value instanceof Byte)
		{
			return BYTE;
		}
		else if(value instanceof Short)
		{
			return SHORT;
		}
		else if(value instanceof Integer)
		{
			return INT;
		}
		else if(value instanceof Long)
		{
			return LONG;
		}
		else if(value instanceof Float)
		{
			return FLOAT;
		}
		else if(value instanceof Double)
		{
			return DOUBLE;
		}
		else if(value instanceof String)
		{
			return STRING;
		}
		else if(value instanceof MBoolean)
		{
			return BOOLEAN;
		}
		else if(value instanceof MByte)
		{
			return BYTE;
		}
		else if(value instanceof MShort)
		{
			return SHORT;
		}
		else if(value instanceof MInteger)
		{
			return INT;
		}
		else if(value instanceof MLong)
		{
			return LONG;
		}
		else if(value instanceof MFloat)
		{
			return FLOAT;
		}
		else if(value instanceof MDouble)
		{
			return DOUBLE;
		}
		else if(value instanceof MString)
		{
			return STRING;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Check if the given value may be assigned to an attribute with the given storage-type.
	 * <br>This assignment is possible, if value is either null (that is, the value need not be explicitly set)
	 * or the type of value is one of those described in {@link #getValueType}.
	 * @param type the attribute storage-type.
	 * @param value the attribute value or <code>null</code>.
	 * @return true if and only if value may be assigned to an attribute of the given storage-type.
	 */
	public static boolean isTypeCompatible(int type, Object value)
	{
		if(!isValidType(type))
		{
			return false;
		}
		// Null is compatible with every valid type.
		if(value == null)
		{
			return true;
		}
		// The match must be exact. Integer 1 is not compatible with LONG, and Double is not
		// compatible with FLOAT, even though getValue would convert them.
		if(getValueType(value) == type)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Gets a string representation of the given value.
	 * <br>The string representation is simply generated by the value's toString()-method.
	 * @param type the attribute type (currently ignored).
	 * @param value the attribute value.
	 * @return the string representation of the attribute value.
	 */
	public static String valueToString(int type, Object value)
	{
		// The type is ignored, and null gives null rather than the text "<null>" that
		// valueFromString accepts.
		if(value == null)
		{
			return null;
		}
		else
		{
			return Strings.toString(value);
		}
	}
	
	/**
	 * Gets an attribute value from its string representation.
	 * @param type the attribute type.
	 * @param value the attribute value.
	 * @return the value parsed from its string representation; the exact type of the returned value depends the parameter type.
	 * <code>null</code> may be returned if value contains the string "<null>" (i.e., its string representation is null).
	 */
	public static Object valueFromString(int type, String value)
	{
		// Null and the literal "<null>" both give null for every type, STRING included. The
		// "<null>" match is case-sensitive.
		if(value == null)
		{
			return null;
		}
		else if(Strings.equals(value, "<null>"))
		{
			return null;
		}
		else if(type == STRING)
		{
			return value;
		}
		else if(Strings.getLength(value) == 0)
		{
			return null;
		}
		else if(type == BOOLEAN)
		{
			if(Strings.equalsIgnoreCase(value, "true"))
			{
				return Boolean.TRUE;
			}
			else if(Strings.equalsIgnoreCase(value, "false"))
			{
				return Boolean.FALSE;
			}
			else if(Strings.equals(value, "1"))
			{
				return Boolean.TRUE;
			}
			else if(Strings.equals(value, "0"))
			{
				return Boolean.FALSE;
			}
			else
			{
				return Boolean.FALSE; // any other text is treated as false
			}
		}
		else if(type == BYTE)
		{
			// Byte.valueOf to Double.valueOf throw NumberFormatException, an
			// IllegalArgumentException, for text that does not parse or is out of range, for
			// example "128" for BYTE.
			return Byte.valueOf(value);
		}
		else if(type == SHORT)
		{
			return Short.valueOf(value);
		}
		else if(type == INT)
		{
			return Integer.valueOf(value);
		}
		else if(type == LONG)
		{
			return Long.valueOf(value);
		}
		else if(type == FLOAT)
		{
			return Float.valueOf(value);
		}
		else if(type == DOUBLE)
		{
			return Double.valueOf(value);
		}
		else
		{
			throw new IllegalArgumentException("AttributeTypes : Illegal attribute type "+type);
		}
	}
	
	/**
	 * Checks the given value and converts it to the correct type.
	 * <br>The conversion is done by {@link #getValue}. If the conversion fails, <code>null</code> is returned.
	 * @param definition a class containing the definitions of the attributes (if is <code>null</code> the value is always considered correct).
	 * @param value the value to check.
	 * @return for convertible values the converted value and for uncorrectable values <code>null</code>.
	 */
	public static Object checkValue(AttributeDefinition definition, Object value)
	{
		// With no definition nothing is checked, and the value is returned as given.
		if(definition == null)
		{
			return value;
		}
		else if(value == null)
		{
			return null;
		}
		else try
		{
			// Any conversion failure is swallowed. A null result therefore means either "no value"
			// or "not convertible", and callers cannot tell the two apart.
			return getValue(definition, value);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Gets the correct type-value for the given attribute definition and the (perhaps non-matching) value.
	 * @param defi the attribute definition.
	 * @param value the attribute value (might have another type!).
	 * @return the value of correct type.
	 * @throws IllegalArgumentException if value is a string that can't be parsed for the attribute type.
	 */
	public static Object getValue(AttributeDefinition defi, Object value)
	{
		// String input is parsed by valueFromString for every type, STRING included, so its parse
		// exceptions and its null results for "<null>" and empty text pass through unchanged.
		if(value instanceof String)
		{
			String str = (String)value;
			return AttributeTypes.valueFromString(defi.getType(), str);
		}
		switch(defi.getType())
		{
			case BOOLEAN:
				if(value instanceof Boolean)
				{
					return value;
				}
				// A non-Boolean, non-String value such as Integer 1 yields FALSE rather than an
				// error.
				return Boolean.FALSE;
			
			// BYTE, SHORT, INT, LONG, FLOAT and DOUBLE equal INT1 to FLOAT8, so these cases cover
			// all numeric storage types. Any Number is narrowed with the Java primitive
			// conversion, which can silently lose data: Integer 300 becomes byte 44 (300 - 256),
			// and Long 4294967297 becomes int 1.
			case BYTE:
				if(value instanceof Number)
				{
					return new Byte(((Number)value).byteValue());
				}
				// A value that is not a Number falls back to zero instead of throwing.
				return (byte)0;
			
			case SHORT:
				if(value instanceof Number)
				{
					return new Short(((Number)value).shortValue());
				}
				return (short)0;
			
			case INT:
				if(value instanceof Number)
				{
					return new Integer(((Number)value).intValue());
				}
				return 0;
			
			case LONG:
				if(value instanceof Number)
				{
					return new Long(((Number)value).longValue());
				}
				return 0L;
			
			case FLOAT:
				if(value instanceof Number)
				{
					return new Float(((Number)value).floatValue());
				}
				return new Float(0.0);
			
			case DOUBLE:
				if(value instanceof Number)
				{
					return new Double(((Number)value).doubleValue());
				}
				return 0.0;
			
			case STRING:
				// no possible exception
				return ""+value;
			
			// For an unknown type the value is returned as it is, unconverted.
			default:
				return value;
		}
	}
	
	/**
	 * Only static members are used, so instances are never needed.
	 */
	private AttributeTypes()	// private constructor => class can't be instantiated
	{
		// nothing necessary
	}

}
