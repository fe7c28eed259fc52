package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.Mutable;
import com.torvibex.tool.pattern.Pattern;

import java.text.DateFormat;
import java.util.Date;

/**
*
* AttributeValue is a static class handling raw attribute values
*
*/
public final class AttributeValue
{
 /**
  * checkOperatorName maps every accepted spelling onto one of these; checkOperator matches them
  * ignoring case.
  */
 public static final String
 OPERATOR_IN="IN",
 OPERATOR_NOT_IN="NOT_IN",
 OPERATOR_LESS="<",
 OPERATOR_LARGER=">",
 OPERATOR_LESS_OR_EQUAL="<=",
 OPERATOR_LARGER_OR_EQUAL=">=";

// Constructor

/** prevents from creating an instance */

private AttributeValue()
{}

// Methods

/** tests if a raw value is mutable (copy has to be used) */

public static boolean isMutable
 (Object value)
{return (value instanceof Mutable);}

/** tests if a raw value is a number (type Number) */

public static boolean isNumber
 (Object value)
{return (value instanceof Number);}

/** creates a new copy of a raw value */

public static Object copyValue
 (Object value)
{if (isMutable(value))
  return ((Mutable)value).copy();
 else
  return value;
}

/** creates new copies of an array of raw values */

public static Object[] copyValues
 (Object[] values)
{int i;
 Object[] newValues;

 // The result has the same length; null entries stay null because instanceof is false for null. A
 // null array throws NullPointerException.
 newValues=new Object[values.length];
 for (i=0;i<newValues.length;i++)
  newValues[i]=copyValue(values[i]);
 return newValues;
}

/** returns the primitive raw value of a raw value (if it is mutable) */

public static Object getPrimitive
 (Object value)
{if (value==null)
  return null;
 // Mutable wrappers are unwrapped so that equality, comparison and conversion act on the wrapped
 // value.
 if (isMutable(value))
  return ((Mutable)value).getPrimitiveValue();
 else
  return value;
}

/** tests if two values are identical */

public static boolean sameValue
 (Object value1,
  Object value2)
{if (value1==null)
  if (value2==null)
   return true;
  else
   return false;
 if (value2==null)
  return false;
 // Equality uses the primitives' equals, so values of different classes differ: Integer 1 and Long
 // 1 are not the same value.
 return (getPrimitive(value1).equals(getPrimitive(value2)));
}

/** converts a raw value into a raw value of a given attribute type and
    returns it; returns the default value if conversion failed;
    conversions are somewhat lenient: if the conversion is impossible,
    default value is used; if an invalid attribute type is encountered,
    an IllegalArgumentException is thrown
 
@param value the raw value
@param type the type of the value
@param defaultValue the default value when conversion is not possible
@return the converted raw value
@throws IllegalArgumentException if an invalid attribute type is encountered */

public static Object convert
 (Object value,
  int type,
  Object defaultValue)
{if (value==null)
  return value;
 // Unwrapping first lets a Mutable holding, say, an Integer convert exactly like that Integer. A
 // null value returns before the switch, so an invalid type does not throw for null.
 value=getPrimitive(value);
 // Type codes 1 to 8 match the prefixes used by toTypedString: B, I1, I2, I4, I8, F4, F8, S.
 switch (type)
 {case 1:
   if (value instanceof Boolean)
    return value;
   // Any nonzero number, NaN included, gives TRUE; 0.5 gives TRUE.
   if (isNumber(value))
    return (((Number)value).doubleValue()==0.0)?Boolean.FALSE:Boolean.TRUE;
   String s;
   // Only "true", "false", "1" and "0" are recognised, ignoring case; other text gives
   // defaultValue.
   if (Strings.equalsIgnoreCase(s=Strings.toString(value),"true"))
    return Boolean.TRUE;
   if (Strings.equalsIgnoreCase(s,"false"))
    return Boolean.FALSE;
   if (Strings.equalsIgnoreCase(s,"1"))
    return Boolean.TRUE;
   if (Strings.equalsIgnoreCase(s,"0"))
    return Boolean.FALSE;
   return defaultValue;
  case 2:
   if (value instanceof Byte)
    return value;
   // Numbers narrow with byteValue, which truncates and wraps: 3.9 gives 3 and Integer 300 gives
   // 44. Text goes through Byte.valueOf instead, which rejects "300" and returns defaultValue.
   if (isNumber(value))
    return new Byte(((Number)value).byteValue());
   try
   {return Byte.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 3:
   if (value instanceof Short)
    return value;
   if (isNumber(value))
    return new Short(((Number)value).shortValue());
   try
   {return Short.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 4:
   if (value instanceof Integer)
    return value;
   // Narrowing from double saturates and from long wraps: 1e10 gives 2147483647, while
   // 10000000000L gives 1410065408.
   if (isNumber(value))
    return new Integer(((Number)value).intValue());
   try
   {return Integer.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 5:
   if (value instanceof Long)
    return value;
   if (isNumber(value))
    return new Long(((Number)value).longValue());
   try
   {return Long.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 6:
   if (value instanceof Float)
    return value;
   if (isNumber(value))
    return new Float(((Number)value).floatValue());
   try
   {return Float.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 7:
   if (value instanceof Double)
    return value;
   if (isNumber(value))
    return new Double(((Number)value).doubleValue());
   // Double.valueOf also accepts forms such as "1e3", "NaN" and surrounding whitespace.
   try
   {return Double.valueOf(Strings.toString(value));}
   catch (Exception e)
   {return defaultValue;}
  case 8:
   if (value instanceof String)
    return value;
   return Strings.toString(value);
  default:
   throw new IllegalArgumentException("AttributeValue : Invalid attribute type "+type);
 }
}

/** returns a string containing both the format and the value of a raw value
    which type is determined by the first parameter
 
@return the string representing the typed raw value
@throws IllegalArgumentException if an invalid attribute type is encountered */

public static String toTypedString
 (int type,
  Object value)
{switch (type)
 {case 1:
   return "B:"+value;
  // The value is neither unwrapped nor null-checked; type 4 with null yields "I4:null".
  case 2:
   return "I1:"+value;
  case 3:
   return "I2:"+value;
  case 4:
   return "I4:"+value;
  case 5:
   return "I8:"+value;
  case 6:
   return "F4:"+value;
  case 7:
   return "F8:"+value;
  case 8:
   return "S:"+value;
  default:
   throw new IllegalArgumentException("AttributeValue : Illegal attribute type "+type);
 }
}

/** returns a string containing both the format and the value of a raw value
    which type is determined by its runtime type
 
@return the string representing the typed raw value
@throws IllegalArgumentException if an invalid attribute class is encountered */

public static String valueToTypedString
 (Object value)
{if ((value=getPrimitive(value)) instanceof Boolean)
  return "B:"+value;
 // Integer 42 gives "I4:42". Null passes through every instanceof test and is handled last.
 if (value instanceof Byte)
  return "I1:"+value;
 if (value instanceof Short)
  return "I2:"+value;
 if (value instanceof Integer)
  return "I4:"+value;
 if (value instanceof Long)
  return "I8:"+value;
 if (value instanceof Float)
  return "F4:"+value;
 if (value instanceof Double)
  return "F8:"+value;
 if (value instanceof String)
  return "S:"+value;
 if (value==null)
  return "null";
 throw new IllegalArgumentException("AttributeValue : Illegal attribute class "+Strings.getClassName(value));
}

/** returns a typed raw value from a string containing both the format and the
    value of the raw value
 
@return the typed raw value
@throws RuntimeException if an invalid attribute string is encountered */

public static Object fromTypedString
 (String typedValue)
{if (Strings.equals(typedValue,"null"))
  return null;
 if (Strings.startsWith(typedValue,"B:"))
  {String s;
   if (Strings.equalsIgnoreCase(s=Strings.substringFrom(typedValue,2),"true"))
    return Boolean.TRUE;
   if (Strings.equalsIgnoreCase(s,"false"))
    return Boolean.FALSE;
   if (Strings.equalsIgnoreCase(s,"1"))
    return Boolean.TRUE;
   if (Strings.equalsIgnoreCase(s,"0"))
    return Boolean.FALSE;
   // Unrecognised boolean text becomes FALSE here, whereas convert returns the caller's default.
   return Boolean.FALSE;
  }
 // A malformed number after a valid prefix throws NumberFormatException from valueOf.
 if (Strings.startsWith(typedValue,"I1:"))
  return Byte.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"I2:"))
  return Short.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"I4:"))
  return Integer.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"I8:"))
  return Long.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"F4:"))
  return Float.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"F8:"))
  return Double.valueOf(Strings.substringFrom(typedValue,3));
 if (Strings.startsWith(typedValue,"S:"))
  return Strings.substringFrom(typedValue,2);
 throw new RuntimeException("AttributeValue : Invalid attribute string '"+typedValue+"'");
}

/** returns a typed raw value from a string containing both the format and
    the value of the raw value, and, if not, from a string containing
    only the value and assuming an orbit type
 
@return the typed raw value */

public static Object fromTypedString2
 (int orbitType,
  String value)
{if (value==null)
  return null;
 // Any failure, including a malformed number after a valid prefix, falls back to parsing the whole
 // string, prefix included, as the given orbit type.
 try
 {return fromTypedString(value);}
 catch (Exception e)
 {return AttributeTypes.valueFromString(orbitType,value);}
}

public static Object fromString
 (int orbitType,
  String value)
{return AttributeTypes.valueFromString(orbitType,value);}

/** strips a string representing a typed value of its format to get a string
    containing only the value
 
@return the string representing the raw value */

public static String stripType
 (String s)
{if (s==null)
  return null;
 String uc;

 // Only the upper-cased copy is tested for a prefix; the substring comes from the original, so
 // "b:True" gives "True".
 uc=Strings.toUpperCase(s);
 if (Strings.startsWith(uc,"B:")||Strings.startsWith(uc,"S:"))
  return Strings.substringFrom(s,2);
 else if (Strings.startsWith(uc,"I1:")||
          Strings.startsWith(uc,"I2:")||
          Strings.startsWith(uc,"I4:")||
          Strings.startsWith(uc,"I8:")||
          Strings.startsWith(uc,"F4:")||
          Strings.startsWith(uc,"F8:"))
  return Strings.substringFrom(s,3);
 return s;
}

/** compares the values of two raw values: returns 0 if they are equal,
    a negative value if the first one is smaller than the second one,
    or a positive value otherwise; if the values are not both numbers,
    the comparison is alphabetical and case is not taken into account */

public static int compare
 (Object value,
  Object value2)
{value=getPrimitive(value);
 value2=getPrimitive(value2);
 // Null sorts before every non-null value. Pairs that are not both numbers compare as text
 // ignoring case, so 10 against "9" compares "10" with "9" and comes out smaller.
 if (value==null)
  {if (value2==null)
    return 0;
   else
    return -1;
  }
 else
  {if (value2==null)
    return 1;
   else if (value instanceof Integer&&value2 instanceof Integer)
    {int i1,i2;
     // Same-class paths keep full precision; mixed Integer/Long pairs use the double path, where
     // 9007199254740993L and 9007199254740992L compare equal.
     i1=((Integer)value).intValue();
     i2=((Integer)value2).intValue();
     if (i1>i2) return 1;
     if (i1<i2) return -1;
     return 0;
    }
   else if (value instanceof Long&&value2 instanceof Long)
    {long l1,l2;
     l1=((Long)value).longValue();
     l2=((Long)value2).longValue();
     if (l1>l2) return 1;
     if (l1<l2) return -1;
     return 0;
    }
   else if (value instanceof Double&&value2 instanceof Double)
    {double d1,d2;
     d1=((Double)value).doubleValue();
     d2=((Double)value2).doubleValue();
     // NaN makes both tests false, so it compares equal to any number.
     if (d1>d2) return 1;
     if (d1<d2) return -1;
     return 0;
    }
   else if (isNumber(value)&&isNumber(value2))
    {double d1,d2;
     d1=((Number)value).doubleValue();
     d2=((Number)value2).doubleValue();
     if (d1>d2) return 1;
     if (d1<d2) return -1;
     return 0;
    }
   else
    return Strings.compareToIgnoreCase(Strings.toString(value),Strings.toString(value2));
  }
}

/** returns the smallest of two raw values (see compare) */

public static Object min
 (Object value1,
  Object value2)
{if (compare(value1,value2)<0)
  return value1;
 else
  return value2;
}

/** returns the largest of two raw values (see compare) */

public static Object max
 (Object value1,
  Object value2)
{if (compare(value1,value2)<0)
  return value2;
 else
  return value1;
}

/** gets the position of a raw value inside an interval; returns 0.0 if the
    value is <= min, 1.0 if the value is >= max, and, otherwise, it computes
    a double value varying between the two hypotheses; this method is designed
    for numerical values only, and returns 0.0 for other values */

public static double position
 (Object value,
  Object minValue,
  Object maxValue)
{if (isNumber(value))
  {double d,dMinValue,dMaxValue;
   // The bounds are cast only when value is a number; a null or non-numeric bound then throws.
   // Value 15 with bounds 10 and 20 gives 0.5.
   d=((Number)value).doubleValue();
   dMinValue=((Number)minValue).doubleValue();
   dMaxValue=((Number)maxValue).doubleValue();
   // An empty or inverted interval returns 0.0 and so avoids dividing by zero or a negative span.
   if (dMaxValue<=dMinValue)
    return 0.0;
   if (d<=dMinValue)
    return 0.0;
   if (d>=dMaxValue)
    return 1.0;
   return (d-dMinValue)/(dMaxValue-dMinValue);
  }
 else
  return 0.0;
}

/** packs a date to the orbit date format
 
@param dateFormat the date format used in source
@param date the date to convert
@return the packed date */

public static String toOrbitDate
 (DateFormat dateFormat,
  String date)
{if (date==null)
  return null;
 // Missing input or format returns null without logging; only parse failures are logged.
 if (Strings.getLength(date)==0)
  return null;
 if (dateFormat==null)
  return null;
 try
 {Date d;
  // DateFormat.parse(String) signals failure with ParseException, which the catch below logs.
  if ((d=dateFormat.parse(date))==null)
   {Message.printError("AttributeValue",null,"Failed to parse date '"+date+"' by "+dateFormat);
    return null;
   }
  return AttributeContentTypes.DATE_FORMAT.format(d);
 }
 catch (Exception e)
 {Message.printError("AttributeValue",null,"Failed to parse date '"+date+"' by "+dateFormat+", error: "+e);
  return null;
 }
}

/** unpacks a date from the orbit date format
 
@param date the date to convert
@param dateFormat the date format used in destination
@return the unpacked date */

public static String fromOrbitDate
 (String date,
  DateFormat dateFormat)
{if (date==null)
  return null;
 if (Strings.getLength(date)==0)
  return null;
 if (dateFormat==null)
  return null;
 try
 {Date d;
  if ((d=AttributeContentTypes.DATE_FORMAT.parse(date))==null)
   {Message.printError("AttributeValue",null,"Failed to parse orbit date '"+date+"' by "+AttributeContentTypes.DATE_FORMAT);
    return null;
   }
  return dateFormat.format(d);
 }
 catch (Exception e)
 {Message.printError("AttributeValue",null,"Failed to parse orbit date '"+date+"' by "+AttributeContentTypes.DATE_FORMAT+", error: "+e);
  return null;
 }
}

/** checks the 'IN' operator for a given raw value and an array of other
    raw values: returns true if the raw value is equal to (see compare) or
    matches the wildcard pattern of one of those raw values, false otherwise */

public static boolean checkOperatorIn
 (Object value,
  Object[] modelValues)
{Object modelValue;
 String patternString;

 for (int i=0;i<modelValues.length;i++)
  {boolean flag;
   modelValue=modelValues[i];
   // Wildcard matching applies only when the model value is a String with wildcards and value is
   // non-null. Float and Double values never match a pattern; other values are matched by their
   // text.
   if (modelValue instanceof String&&value!=null&&(Pattern.hasWildcards(patternString=(String)modelValue)))
    {if (value instanceof Float||value instanceof Double)
      flag=false;
     else
      flag=Pattern.matches(Strings.toString(value),patternString);
    }
   else
    flag=(compare(value,modelValue)==0);
   // Stops at the first match. An empty array gives false, so NOT_IN holds for an empty array.
   if (flag)
    return true;
  }
 return false;
}

/** checks the 'NOT_IN' operator for a given value and an array of other
    values: returns true if the 'IN' operator does not hold, false otherwise */

public static boolean checkOperatorNotIn
 (Object value,
  Object[] modelValues)
{return !checkOperatorIn(value,modelValues);}

/** checks the '<' operator for a given raw value and an array of other
    raw values: returns true if all those raw values have a value larger
    than the first raw value (see compare), false otherwise */

public static boolean checkOperatorLess
 (Object value,
  Object[] modelValues)
{if (modelValues.length==0)
  return false;
 // Every model value must be larger: 5 < {7, 9} holds, while 5 < {7, 3} does not, and an empty
 // array gives false. The "or equal" forms add IN, so 5 <= {3, 5} holds through the IN match even
 // though 5 is not less than 3.
 for (int i=0;i<modelValues.length;i++)
  {if (compare(value,modelValues[i])>=0)
    return false;
  }
 return true;
}

/** checks the '>' operator for a given raw value and an array of other
    raw values: returns true if all those raw values have a value smaller
    than the first raw value (see compare), false otherwise */

public static boolean checkOperatorLarger
 (Object value,
  Object[] modelValues)
{if (modelValues.length==0)
  return false;
 for (int i=0;i<modelValues.length;i++)
  {if (compare(value,modelValues[i])<=0)
    return false;
  }
 return true;
}

/** checks the '<=' operator for a given raw value and an array of other
    raw values: returns true if either the '<' or the 'IN' operator holds,
    false otherwise */

public static boolean checkOperatorLessOrEqual
 (Object value,
  Object[] modelValues)
{return (checkOperatorLess(value,modelValues)||checkOperatorIn(value,modelValues));}

/** checks the '>=' operator for a given raw value and an array of other
    raw values: returns true if either the '>' or the 'IN' operator holds,
    false otherwise */

public static boolean checkOperatorLargerOrEqual
 (Object value,
  Object[] modelValues)
{return (checkOperatorLarger(value,modelValues)||checkOperatorIn(value,modelValues));}

/** returns a normalized operator string ('IN', 'NOT_IN', etc.) from any
    kind of string (notably old SQL-like operators based on the equivalent
    string) */

public static String checkOperatorName
 (String operator)
 throws IllegalArgumentException
{if (operator==null)
  return OPERATOR_IN;
 // Symbol forms are matched exactly, before the case-insensitive names. Null means IN, and an
 // unknown operator throws, whereas checkOperator returns false for one.
 if (Strings.equals(operator,"="))
  return OPERATOR_IN;
 if (Strings.equals(operator,"=="))
  return OPERATOR_IN;
 if (Strings.equals(operator,"!="))
  return OPERATOR_NOT_IN;
 if (Strings.equals(operator,"<>"))
  return OPERATOR_NOT_IN;
 if (Strings.equals(operator,"<"))
  return OPERATOR_LESS;
 if (Strings.equals(operator,"<="))
  return OPERATOR_LESS_OR_EQUAL;
 if (Strings.equals(operator,">"))
  return OPERATOR_LARGER;
 if (Strings.equals(operator,">="))
  return OPERATOR_LARGER_OR_EQUAL;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_IN))
  return OPERATOR_IN;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_NOT_IN))
  return OPERATOR_NOT_IN;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_LESS))
  return OPERATOR_LESS;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_LARGER))
  return OPERATOR_LARGER;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_LESS_OR_EQUAL))
  return OPERATOR_LESS_OR_EQUAL;
 if (Strings.equalsIgnoreCase(operator,OPERATOR_LARGER_OR_EQUAL))
  return OPERATOR_LARGER_OR_EQUAL;
 // written statements
 if (Strings.equalsIgnoreCase(operator,"smaller"))
  return OPERATOR_LESS;
 if (Strings.equalsIgnoreCase(operator,"larger"))
  return OPERATOR_LARGER;
 if (Strings.equalsIgnoreCase(operator,"smaller_or_equal"))
  return OPERATOR_LESS_OR_EQUAL;
 if (Strings.equalsIgnoreCase(operator,"larger_or_equal"))
  return OPERATOR_LARGER_OR_EQUAL;
 throw new IllegalArgumentException("AttributeValue : Invalid operator '"+operator+"'");
}

/** checks the operator for a given value and an array of other values:
    returns false whatever the values if the operator is unknown */

public static boolean checkOperator
 (Object value,
  String operator,
  Object[] modelValues)
{if (operator==null)
  return false;
 // No normalisation happens here: "=" or "smaller" falls through to false, so such spellings must
 // go through checkOperatorName first.
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_IN))
  return checkOperatorIn(value,modelValues);
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_NOT_IN))
  return checkOperatorNotIn(value,modelValues);
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_LESS))
  return checkOperatorLess(value,modelValues);
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_LARGER))
  return checkOperatorLarger(value,modelValues);
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_LESS_OR_EQUAL))
  return checkOperatorLessOrEqual(value,modelValues);
 if (Strings.equalsIgnoreCase(operator,AttributeValue.OPERATOR_LARGER_OR_EQUAL))
  return checkOperatorLargerOrEqual(value,modelValues);
 return false;
}

}
