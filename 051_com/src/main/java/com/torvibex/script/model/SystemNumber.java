/*
 * Performs script arithmetic in place: each do method converts its arguments through SystemConvert
 * to the type of me, folds them left to right, stores the result into me and returns me, ignoring
 * the value me held before. A me of a non-numeric type matches no branch and comes back unchanged.
 * The numeric-level helpers rank type names from widest to narrowest to find the widest type among
 * several expressions, and createNumber builds a zero of any name that getNumericLevelType
 * produces.
 */
package com.torvibex.script.model;

import com.torvibex.script.icode.Expression;

/**
 * SystemNumber contains a collection of static methods
 * to manipulate numbers.
 */
public final class SystemNumber {

  private SystemNumber() {
  }

  /**
   * Casts without converting, so any object other than a Float32 throws ClassCastException;
   * asFloat32 below converts any object instead, parsing asString for non-numbers.
   */
  public static float getFloat32(ObjectModel object) {
    return ((ObjectFloat32) object).get();
  }

  public static double getFloat64(ObjectModel object) {
    return ((ObjectFloat64) object).get();
  }

  public static float asFloat32(ObjectModel object) {
    return SystemConvert.toFloat32(object);
  }

  public static double asFloat64(ObjectModel object) {
    return SystemConvert.toFloat64(object);
  }

  // ADDITION
  // --------------------------------------------------------------
  public static ObjectModel doAdd(ObjectModel me, ObjectModel[] arguments) {
    // Int8 and Int16 sums are accumulated in int and narrowed only at the end, so they wrap on
    // overflow: Int8 with arguments 100 and 100 gives 200, stored as -56. An empty array stores 0.
    if (me instanceof ObjectInt8) {
      int value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt8) me).set((byte) value);
    }
    if (me instanceof ObjectInt16) {
      int value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt16) me).set((short) value);
    }
    if (me instanceof ObjectInt32) {
      int value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt32) me).set(value);
    }
    // Int64 sums go through toInt64, so float arguments are truncated toward zero first: 2.9 and
    // 3.9 add to 5, not 6.
    if (me instanceof ObjectInt64) {
      long value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toInt64(arguments[i]);
      }
      ((ObjectInt64) me).set(value);
    }
    if (me instanceof ObjectFloat32) {
      float value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toFloat32(arguments[i]);
      }
      ((ObjectFloat32) me).set(value);
    }
    if (me instanceof ObjectFloat64) {
      double value = 0;
      for (int i=0; i<arguments.length; i++) {
        value += SystemConvert.toFloat64(arguments[i]);
      }
      ((ObjectFloat64) me).set(value);
    }
    return me;
  }

  // SUBTRACTION
  // --------------------------------------------------------------
  public static ObjectModel doSub(ObjectModel me, ObjectModel[] arguments) {
    // Subtracts every later argument from the first: 10, 3 and 2 give 5. The first argument is
    // read unconditionally, so an empty array throws ArrayIndexOutOfBoundsException.
    if (me instanceof ObjectInt8) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt8) me).set((byte) value);
    }
    if (me instanceof ObjectInt16) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt16) me).set((short) value);
    }
    if (me instanceof ObjectInt32) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt32) me).set(value);
    }
    if (me instanceof ObjectInt64) {
      long value = SystemConvert.toInt64(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toInt64(arguments[i]);
      }
      ((ObjectInt64) me).set(value);
    }
    if (me instanceof ObjectFloat32) {
      float value = SystemConvert.toFloat32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toFloat32(arguments[i]);
      }
      ((ObjectFloat32) me).set(value);
    }
    if (me instanceof ObjectFloat64) {
      double value = SystemConvert.toFloat64(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value -= SystemConvert.toFloat64(arguments[i]);
      }
      ((ObjectFloat64) me).set(value);
    }
    return me;
  }

  // MULTIPLICATION
  // --------------------------------------------------------------
  public static ObjectModel doMul(ObjectModel me, ObjectModel[] arguments) {
    // Starts from 1, the product identity, so an empty array stores 1; Int8 and Int16 products
    // wrap on narrowing just as sums do.
    if (me instanceof ObjectInt8) {
      int value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt8) me).set((byte) value);
    }
    if (me instanceof ObjectInt16) {
      int value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt16) me).set((short) value);
    }
    if (me instanceof ObjectInt32) {
      int value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt32) me).set(value);
    }
    if (me instanceof ObjectInt64) {
      long value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toInt64(arguments[i]);
      }
      ((ObjectInt64) me).set(value);
    }
    if (me instanceof ObjectFloat32) {
      float value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toFloat32(arguments[i]);
      }
      ((ObjectFloat32) me).set(value);
    }
    if (me instanceof ObjectFloat64) {
      double value = 1;
      for (int i=0; i<arguments.length; i++) {
        value *= SystemConvert.toFloat64(arguments[i]);
      }
      ((ObjectFloat64) me).set(value);
    }
    return me;
  }

  // DIVISION
  // --------------------------------------------------------------
  public static ObjectModel doDiv(ObjectModel me, ObjectModel[] arguments) {
    // Divides the first argument by each later one with Java integer division, which truncates
    // toward zero: 7 and 2 give 3, and -7 and 2 give -3. An integer divisor of 0 throws
    // ArithmeticException.
    if (me instanceof ObjectInt8) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt8) me).set((byte) value);
    }
    if (me instanceof ObjectInt16) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt16) me).set((short) value);
    }
    if (me instanceof ObjectInt32) {
      int value = SystemConvert.toInt32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toInt32(arguments[i]);
      }
      ((ObjectInt32) me).set(value);
    }
    // Int64 division keeps 64-bit precision, while Int8 through Int32 all divide in int before
    // narrowing.
    if (me instanceof ObjectInt64) {
      long value = SystemConvert.toInt64(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toInt64(arguments[i]);
      }
      ((ObjectInt64) me).set(value);
    }
    // Float division does not throw on a zero divisor: 1 divided by 0 gives Infinity, and 0
    // divided by 0 gives NaN.
    if (me instanceof ObjectFloat32) {
      float value = SystemConvert.toFloat32(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toFloat32(arguments[i]);
      }
      ((ObjectFloat32) me).set(value);
    }
    if (me instanceof ObjectFloat64) {
      double value = SystemConvert.toFloat64(arguments[0]);
      for (int i=1; i<arguments.length; i++) {
        value /= SystemConvert.toFloat64(arguments[i]);
      }
      ((ObjectFloat64) me).set(value);
    }
    return me;
  }

  // MODULUS
  // --------------------------------------------------------------
  public static ObjectModel doMod(ObjectModel me, ObjectModel[] arguments) {
    // Only arguments[0] and arguments[1] are read, so extra arguments are ignored and fewer than
    // two throw. Java's % keeps the sign of the dividend: -7 and 3 give -1. Only the four integer
    // types have a branch.
    if (me instanceof ObjectInt8) {
      int value = (SystemConvert.toInt32(arguments[0]) ) %
          (SystemConvert.toInt32(arguments[1]) );
      ((ObjectInt8) me).set((byte) value);
    }
    if (me instanceof ObjectInt16) {
      int value = (SystemConvert.toInt32(arguments[0]) ) %
          (SystemConvert.toInt32(arguments[1]) );
      ((ObjectInt16) me).set((short) value);
    }
    if (me instanceof ObjectInt32) {
      int value = (SystemConvert.toInt32(arguments[0]) ) %
          (SystemConvert.toInt32(arguments[1]) );
      ((ObjectInt32) me).set(value);
    }
    if (me instanceof ObjectInt64) {
      long value = (SystemConvert.toInt64(arguments[0]) ) %
          (SystemConvert.toInt64(arguments[1]) );
      ((ObjectInt64) me).set(value);
    }
    return me;
  }

  // Numeric level: the lower the level, the wider the type; 0 means not numeric.
  private static int toNumericLevel(String type) {
    // Float32 ranks wider than Int64 here, so mixing the two picks Float32.
    if (type.equals("Float64")) {
      return 1;
    } else if (type.equals("Float32")) {
      return 2;
    } else if (type.equals("Int64")) {
      return 3;
    } else if (type.equals("Int32")) {
      return 4;
    } else if (type.equals("Int16")) {
      return 5;
    } else if (type.equals("Int8")) {
      return 6;
    } else {
      return 0;
    }
  }

  /**
   * Takes the minimum level, which is the widest type: Int32 (4) with Float32 (2) gives 2.
   * Non-numeric types have level 0, so a single such expression makes the result 0. An empty array
   * throws on expressions[0].
   */
  public static int getNumericLevelOfExpressions(Expression[] expressions) {
    int result = toNumericLevel(expressions[0].getValueType());
    for (int i=1; i<expressions.length; i++) {
      int local = toNumericLevel(expressions[i].getValueType());
      result = Math.min(result, local);
    }
    return result;
  }

  /**
   * Inverts toNumericLevel for levels 1 to 6; level 0, which results when any expression is
   * non-numeric, throws here.
   */
  public static String getNumericLevelType(int numericLevel) {
    if (numericLevel == 1) {
      return "Float64";
    } else if (numericLevel == 2) {
      return "Float32";
    } else if (numericLevel == 3) {
      return "Int64";
    } else if (numericLevel == 4) {
      return "Int32";
    } else if (numericLevel == 5) {
      return "Int16";
    } else if (numericLevel == 6) {
      return "Int8";
    } else {
      throw new RuntimeException(
          "SystemNumber : Numeric level " + numericLevel +
          " does not have a type");
    }
  }

  /**
   * Accepts exactly the names getNumericLevelType returns and gives a zero of that type; any other
   * name, String included, throws.
   */
  public static ObjectModel createNumber(String type) {
    if (type.equals("Float64")) {
      return new ObjectFloat64(0);
    } else if (type.equals("Float32")) {
      return new ObjectFloat32(0);
    } else if (type.equals("Int64")) {
      return new ObjectInt64(0);
    } else if (type.equals("Int32")) {
      return new ObjectInt32(0);
    } else if (type.equals("Int16")) {
      return new ObjectInt16((short) 0);
    } else if (type.equals("Int8")) {
      return new ObjectInt8((byte) 0);
    } else {
      throw new RuntimeException(
          "SystemNumber : Type " + type + " is not numeric");
    }
  }
}
