package com.torvibex.script.model;

/**
 * The system class SystemConvert provides methods that manage
 * explicit and implicit conversions between the different "built-in"
 * object classes.
 * <p>
 * These methods are also used to compare objects of different types
 * for example involved in an expression that compares a Float32 and
 * a Float64.
 * In such case, numeric objects are compared as Int64 values if both
 * are integers, and as Float64 values otherwise.
 */
public final class SystemConvert {

  /**
   * Holds only static helpers, so it has no instances.
   */
  private SystemConvert() {
  }

  /**
   * Check if the given class is part of the floating point types.
   * <p>
   * The following classes are considered to be floating point:
   * <ul>
   *   <li>ObjectFloat32</li>
   *   <li>ObjectFloat64</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     True if the object is Float32 or Float64
   */
  public static boolean isFloat(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      return true;
    } else if (object instanceof ObjectFloat64) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check if the given class is part of the integer types.
   * <p>
   * The following classes are considered to be integer:
   * <ul>
   *   <li>ObjectInt8</li>
   *   <li>ObjectInt16</li>
   *   <li>ObjectInt32</li>
   *   <li>ObjectInt64</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     True if the object is Int8, Int16, Int32 or Int64
   */
  public static boolean isInteger(ObjectModel object) {
    if (object instanceof ObjectInt8) {
      return true;
    } else if (object instanceof ObjectInt16) {
      return true;
    } else if (object instanceof ObjectInt32) {
      return true;
    } else if (object instanceof ObjectInt64) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check if the given class is part of the numeric types.
   * <p>
   * The numeric types are the set of floating point
   * and integer types :
   * <ul>
   *   <li>ObjectFloat32, ObjectFloat64</li>
   *   <li>ObjectInt8, ObjectInt16, ObjectInt32, ObjectInt64</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     True if the object is an Int* or a Float*
   */
  public static boolean isNumber(ObjectModel object) {
    if (isFloat(object) || isInteger(object)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Convert a value to Boolean.
   * <p>
   * The built-in conversions between String, numeric types and Boolean
   * are the following:
   * <ul>
   *   <li>Boolean : Return value</li>
   *   <li>Float32 : Return ( value != 0.0 )</li>
   *   <li>Float64 : Return ( value != 0.0 )</li>
   *   <li>Int8    : Return ( value != 0 )</li>
   *   <li>Int16   : Return ( value != 0 )</li>
   *   <li>Int32   : Return ( value != 0 )</li>
   *   <li>Int64   : Return ( value != 0 )</li>
   *   <li>String  : Return true if the value is "true", ignoring case</li>
   *   <li>Otherwise : false</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as boolean
   */
  public static boolean toBoolean(ObjectModel object) {
    if (object instanceof ObjectBoolean) {
      return ((ObjectBoolean) object).get();
    } else if (object instanceof ObjectFloat32) {
      // NaN is not equal to 0, so it converts to true, while -0.0 converts to false.
      if (((ObjectFloat32) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectFloat64) {
      if (((ObjectFloat64) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectInt8) {
      if (((ObjectInt8) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectInt16) {
      if (((ObjectInt16) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectInt32) {
      if (((ObjectInt32) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectInt64) {
      if (((ObjectInt64) object).get() != 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof ObjectString) {
      return (((ObjectString) object).get().equalsIgnoreCase("true"));
    } else {
      return false;
    }
  }

  /**
   * Convert a value to Float32.
   * <p>
   * The built-in conversions between numeric types
   * and Float32 are the following:
   * <ul>
   *   <li>Float32 : Return value</li>
   *   <li>Float64 : Return (float) value</li>
   *   <li>Int8    : Return value</li>
   *   <li>Int16   : Return value</li>
   *   <li>Int32   : Return value</li>
   *   <li>Int64   : Return value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as float32
   */
  public static float toFloat32(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      return ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      // Narrowing rounds to the nearest float; values beyond the float range become infinity.
      return (float) ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      return ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      // Above 2^24, a long can lose precision, e.g. 16777217 becomes 16777216.0f.
      return ((ObjectInt64) object).get();
    } else {
      // Every other class, including String and Boolean, goes through its text. Text that does not
      // parse throws NumberFormatException.
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        return Float.parseFloat(value);
      }
    }
  }

  /**
   * Convert a value to Float64.
   * <p>
   * The built-in conversions between numeric types and Float64
   * are the following:
   * <ul>
   *   <li>Float32 : Return value</li>
   *   <li>Float64 : Return value</li>
   *   <li>Int8    : Return value</li>
   *   <li>Int16   : Return value</li>
   *   <li>Int32   : Return value</li>
   *   <li>Int64   : Return value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as float64
   */
  public static double toFloat64(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      return ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      return ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      return ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      // Above 2^53, a long can lose precision as a double.
      return ((ObjectInt64) object).get();
    } else {
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        return Double.parseDouble(value);
      }
    }
  }

  /**
   * Convert a value to Int8.
   * <p>
   * The built-in conversions between numeric types
   * and Int8 are the following:
   * <ul>
   *   <li>Float32 : Return (byte) value</li>
   *   <li>Float64 : Return (byte) value</li>
   *   <li>Int8    : Return value</li>
   *   <li>Int16   : Return (byte) value</li>
   *   <li>Int32   : Return (byte) value</li>
   *   <li>Int64   : Return (byte) value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as int8
   */
  public static byte toInt8(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      // A float narrows to int first (toward zero), then keeps the low 8 bits, e.g. 300.7f gives
      // 300 and then 44.
      return (byte) ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      return (byte) ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      // Keeps the low 8 bits, e.g. 200 becomes -56.
      return (byte) ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return (byte) ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      return (byte) (((ObjectInt64) object).get());
    } else {
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        // The parse accepts only -128..127 and throws otherwise, so the text "300" fails while
        // Int32 300 wraps to 44.
        return Byte.parseByte(value);
      }
    }
  }

  /**
   * Convert a value to Int16.
   * <p>
   * The built-in conversions between numeric types
   * and Int16 are the following:
   * <ul>
   *   <li>Float32 : Return (short) value</li>
   *   <li>Float64 : Return (short) value</li>
   *   <li>Int8    : Return (short) value</li>
   *   <li>Int16   : Return value</li>
   *   <li>Int32   : Return (short) value</li>
   *   <li>Int64   : Return (short) value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as int16
   */
  public static short toInt16(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      // Through int, then the low 16 bits, e.g. 40000.0 becomes -25536.
      return (short) ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      return (short) ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return (short) ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      return ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return (short) ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      return (short) (((ObjectInt64) object).get());
    } else {
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        return Short.parseShort(value);
      }
    }
  }

  /**
   * Convert a value to Int32.
   * <p>
   * The built-in conversions between numeric types
   * and Int32 are the following:
   * <ul>
   *   <li>Float32 : Return (int) value</li>
   *   <li>Float64 : Return (int) value</li>
   *   <li>Int8    : Return value</li>
   *   <li>Int16   : Return value</li>
   *   <li>Int32   : Return value</li>
   *   <li>Int64   : Return (int) value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as int32
   */
  public static int toInt32(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      // Truncates toward zero and saturates at the int bounds; NaN gives 0. For example, -2.9
      // becomes -2.
      return (int) ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      return (int) ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      return ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      // Keeps the low 32 bits, e.g. 4294967297 becomes 1.
      return (int) (((ObjectInt64) object).get());
    } else {
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        // Accepts whole numbers only, so the text "2.5" throws NumberFormatException.
        return Integer.parseInt(value);
      }
    }
  }

  /**
   * Convert a value to Int64.
   * <p>
   * The built-in conversions between numeric types
   * and Int64 are the following:
   * <ul>
   *   <li>Float32 : Return (long) value</li>
   *   <li>Float64 : Return (long) value</li>
   *   <li>Int8    : Return value</li>
   *   <li>Int16   : Return value</li>
   *   <li>Int32   : Return value</li>
   *   <li>Int64   : Return value</li>
   *   <li>Otherwise : Parse asString(), or 0 if it is null</li>
   * </ul>
   * @param object
   *     An object
   * @return
   *     The object as int64
   */
  public static long toInt64(ObjectModel object) {
    if (object instanceof ObjectFloat32) {
      // Truncates toward zero and saturates at the long bounds; NaN gives 0.
      return (long) ((ObjectFloat32) object).get();
    } else if (object instanceof ObjectFloat64) {
      return (long) ((ObjectFloat64) object).get();
    } else if (object instanceof ObjectInt8) {
      return ((ObjectInt8) object).get();
    } else if (object instanceof ObjectInt16) {
      return ((ObjectInt16) object).get();
    } else if (object instanceof ObjectInt32) {
      return ((ObjectInt32) object).get();
    } else if (object instanceof ObjectInt64) {
      return ((ObjectInt64) object).get();
    } else {
      String value = object.asString();
      if (value == null) {
        return 0;
      } else {
        return Long.parseLong(value);
      }
    }
  }

  /**
   * Convert an object to another object of the given class.
   * @param object
   *     The object to convert.
   * @param type
   *     The target type.
   * @return
   *     The converted object. The old object is returned if it is void
   *     or if the old and new classes are the same. A String conversion
   *     whose string representation is null gives Void. In the other
   *     cases, the object for the new class is returned.
   */
  public static ObjectModel convert(ObjectModel object, String type) {
    // Checked before the type name, so Void passes through any target type unchanged, even one
    // that would throw below.
    if (object.isVoid()) {
      return object;
    } else if (object.getClassName().equals(type)) {
      return object;
    } else if (type.equals("Boolean")) {
      if (object instanceof ObjectBoolean) {
        return object;
      } else {
        // Uses the truth rules of toBoolean, e.g. Int8 0 gives false and the String "TRUE" gives
        // true.
        return ObjectBoolean.getInstance(toBoolean(object));
      }
    } else if (type.equals("Float32")) {
      if (object instanceof ObjectFloat32) {
        return object;
      } else {
        return new ObjectFloat32(toFloat32(object));
      }
    } else if (type.equals("Float64")) {
      if (object instanceof ObjectFloat64) {
        return object;
      } else {
        return new ObjectFloat64(toFloat64(object));
      }
    } else if (type.equals("Int8")) {
      if (object instanceof ObjectInt8) {
        return object;
      } else {
        return new ObjectInt8(toInt8(object));
      }
    } else if (type.equals("Int16")) {
      if (object instanceof ObjectInt16) {
        return object;
      } else {
        return new ObjectInt16(toInt16(object));
      }
    } else if (type.equals("Int32")) {
      if (object instanceof ObjectInt32) {
        return object;
      } else {
        return new ObjectInt32(toInt32(object));
      }
    } else if (type.equals("Int64")) {
      if (object instanceof ObjectInt64) {
        return object;
      } else {
        return new ObjectInt64(toInt64(object));
      }
    } else if (type.equals(ObjectString.TYPE)) {
      if (object instanceof ObjectString) {
        return object;
      } else {
        // A null text cannot form a String, so the result is Void.
        String result = object.asString();
        if (result == null) {
          return ObjectVoid.INSTANCE;
        } else {
          return new ObjectString(result);
        }
      }
    } else {
      // Any target outside the built-in names throws, including Map and Void.
      throw new RuntimeException(
          "SystemConvert : Cannot convert an object of type '" +
          object.getClassName() + "' to type '" + type + "'");
    }
  }

  /**
   * Defines a comparison algorithm between two ObjectModel.
   * <p>
   * Void is smaller than any other value.
   * If comparing two numeric types, it will do the necessary
   * conversions (e.g. between Float and Integer).
   * In all the other cases, the comparison is done on the string
   * representation of the objects.
   * @param object1
   *     The first object that should be compared.
   * @param object2
   *     The second object that should be compared.
   * @return 
   *      -1 if the first object is strictly smaller than the second,
   *       0 if they are equals,
   *       1 if the first object is strictly greater than the second.
   */
  public static int compare(
      ObjectModel object1, ObjectModel object2) {
    // Void sorts below everything, and two Voids are equal; this is what makes Void keys collide
    // in ObjectMap.
    if (object1.isVoid()) {
      if (object2.isVoid()) {
        return 0;
      } else {
        return -1;
      }
    } else if (object2.isVoid()) {
      return 1;
    } else if (isNumber(object1) && isNumber(object2)) {
      // If either side is a float, both are compared as doubles; otherwise both are compared as
      // exact long values. For example, Int32 1 and Float64 1.0 compare equal.
      if (isFloat(object1) || isFloat(object2)) {
        double result = toFloat64(object1) - toFloat64(object2);
        if (result < 0) {
          return -1;
        } else if (result > 0) {
          return 1;
        } else {
          return 0;
        } 
      } else {
        long result = Long.compare(toInt64(object1), toInt64(object2));
        if (result < 0) {
          return -1;
        } else if (result > 0) {
          return 1;
        } else {
          return 0;
        }
      }
    } else {
      // Reached when either side is not numeric, so an Int32 against a String is compared as text.
      String value1 = object1.asString();
      // A null text counts as the empty string, so it sorts with "".
      if (value1 == null) {
        value1 = "";
      }
      String value2 = object2.asString();
      if (value2 == null) {
        value2 = "";
      }
      // This is a char-by-char comparison: for the Strings "10" and "9" the result is -1.
      int result = value1.compareTo(value2);
      // Normalized to -1, 0 or 1, as documented, whatever magnitude compareTo returns.
      if (result < 0) {
        return -1;
      } else if (result > 0) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
