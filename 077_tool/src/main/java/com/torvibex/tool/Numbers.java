package com.torvibex.tool;

import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static methods for numbers: parsing with defaults, formatting, and the integer and long
 * arithmetic and array helpers used by the portable code.
 */
public final class Numbers {

  /** Source of getNextId. */
  private static final AtomicInteger nextId = new AtomicInteger(1);

  /** Source of nextRandomInt. */
  private static final Random random = new Random();

  // ---------------------------------------------------------------------------
  // Parsing

  /* Parses a double, throwing NumberFormatException when the text is not a number. */
  public static double getDouble(String text) {
    return Double.parseDouble(text.trim());
  }

  /* Parses a double, giving the default when the text is null or not a number. */
  public static double getDouble(String text, double defaultValue) {
    if (text == null) return defaultValue;
    try {
      return Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /* Parses a float, giving the default when the text is null or not a number. */
  public static float getFloat(String text, float defaultValue) {
    if (text == null) return defaultValue;
    try {
      return Float.parseFloat(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /* Parses an integer, giving the default when the text is null or not an integer. */
  public static int getInteger(String text, int defaultValue) {
    if (text == null) return defaultValue;
    try {
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /* Parses a long, giving the default when the text is null or not an integer. */
  public static long getLong(String text, long defaultValue) {
    if (text == null) return defaultValue;
    try {
      return Long.parseLong(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /* Parses a boolean (true/yes/on/1 or false/no/off/0, any case), giving the default otherwise. */
  public static boolean getBoolean(String text, boolean defaultValue) {
    if (text == null) return defaultValue;
    String t = text.trim();
    if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("on") || t.equals("1")) return true;
    if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no") || t.equalsIgnoreCase("off") || t.equals("0")) return false;
    return defaultValue;
  }

  /* Parses a long; null (or empty) text gives null, other invalid text throws NumberFormatException. */
  public static Long parseLong(String text) {
    if ((text == null) || (text.trim().length() == 0)) return null;
    return Long.valueOf(text.trim());
  }

  /* Parses an integer; null (or empty) text gives null, other invalid text throws NumberFormatException. */
  public static Integer parseInteger(String text) {
    if ((text == null) || (text.trim().length() == 0)) return null;
    return Integer.valueOf(text.trim());
  }

  /* Checks if the text is a number (NaN is not). */
  public static boolean isNumber(String text) {
    if (text == null) return false;
    try {
      return !Double.isNaN(Double.parseDouble(text.trim()));
    } catch (NumberFormatException e) {
      return false;
    }
  }

  // ---------------------------------------------------------------------------
  // Formatting

  /* Formats a double with a fixed number of decimals and a dot as separator ("-5.00"). */
  public static String doubleToString(double value, int decimals) {
    if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
    return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
  }

  /* Formats a double as a floating point literal, always with a decimal point ("15000.0"). */
  public static String toFloatString(double value) {
    String text = BigDecimal.valueOf(value).toPlainString();
    return (text.indexOf('.') < 0) ? text + ".0" : text;
  }

  /* Formats an integer with dots between groups of three digits ("1.234.567"). */
  public static String toDottedNumber(long value) {
    String digits = Long.toString(Math.abs(value));
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < digits.length(); i++) {
      if ((i > 0) && ((digits.length() - i) % 3 == 0)) sb.append('.');
      sb.append(digits.charAt(i));
    }
    return ((value < 0) ? "-" : "") + sb;
  }

  // ---------------------------------------------------------------------------
  // Conversions

  /* Widens an int to a long. */
  public static long intToLong(int value) {
    return value;
  }

  /* Narrows a long to an int (its low 32 bits). */
  public static int longToInt(long value) {
    return (int) value;
  }

  /* Converts a long to a double. */
  public static double longToDouble(long value) {
    return value;
  }

  /* Converts a double to a long, dropping the fraction. */
  public static long doubleToLong(double value) {
    return (long) value;
  }

  /* Converts a double to an int, dropping the fraction. */
  public static int doubleToInt(double value) {
    return (int) value;
  }

  /* Rounds a double to the nearest int. */
  public static int roundToInt(double value) {
    return (int) Math.round(value);
  }

  /* Rounds a double down to an int. */
  public static int floorToInt(double value) {
    return (int) Math.floor(value);
  }

  /* Double with the given bits. */
  public static double longBitsToDouble(long bits) {
    return Double.longBitsToDouble(bits);
  }

  /* Float with the given bits. */
  public static float intBitsToFloat(int bits) {
    return Float.intBitsToFloat(bits);
  }

  /* Checks if the value fits in a short. */
  public static boolean isShort(long value) {
    return (value >= Short.MIN_VALUE) && (value <= Short.MAX_VALUE);
  }

  /* Checks if the value is neither NaN nor infinite. */
  public static boolean isFiniteDouble(double value) {
    return Double.isFinite(value);
  }

  // ---------------------------------------------------------------------------
  // Arithmetic

  /* Sum of two longs. */
  public static long addLong(long a, long b) {
    return a + b;
  }

  /* Sum of a long and an int. */
  public static long addLongInt(long a, int b) {
    return a + b;
  }

  /* Difference of two longs. */
  public static long subLong(long a, long b) {
    return a - b;
  }

  /* Difference of a long and an int. */
  public static long subLongInt(long a, int b) {
    return a - b;
  }

  /* Product of two longs. */
  public static long mulLong(long a, long b) {
    return a * b;
  }

  /* Product of a long and an int. */
  public static long mulLongInt(long a, int b) {
    return a * b;
  }

  /* Integer quotient of two ints. */
  public static int divInt(int a, int b) {
    return a / b;
  }

  /* Integer quotient of two longs. */
  public static long divLong(long a, long b) {
    return a / b;
  }

  /* Integer quotient of a long and an int. */
  public static long divLongInt(long a, int b) {
    return a / b;
  }

  /* Scales a long by a factor, dropping the fraction. */
  public static long scaleLong(long value, double scale) {
    return (long) (value * scale);
  }

  /* Compares two longs (-1, 0 or 1). */
  public static int compareLong(long a, long b) {
    return Long.compare(a, b);
  }

  /* Compares a long with an int (-1, 0 or 1). */
  public static int compareLongInt(long a, int b) {
    return Long.compare(a, b);
  }

  /* Compares two ints (-1, 0 or 1). */
  public static int compareIntegers(int a, int b) {
    return Integer.compare(a, b);
  }

  /* Checks if two longs are equal. */
  public static boolean equalsLong(long a, long b) {
    return a == b;
  }

  /* Larger of two ints. */
  public static int maxInt(int a, int b) {
    return Math.max(a, b);
  }

  /* Smaller of two ints. */
  public static int minInt(int a, int b) {
    return Math.min(a, b);
  }

  /* Larger of two longs. */
  public static long maxLong(long a, long b) {
    return Math.max(a, b);
  }

  /* Smaller of two longs. */
  public static long minLong(long a, long b) {
    return Math.min(a, b);
  }

  /* Number of groups of groupSize needed to hold count items (rounded up). */
  public static int countGroupsInt(int count, int groupSize) {
    return (count + groupSize - 1) / groupSize;
  }

  /* Number of groups of groupSize needed to hold count items (rounded up). */
  public static int countGroupsLong(long count, int groupSize) {
    return (int) ((count + groupSize - 1) / groupSize);
  }

  /* Size of the group with the index when count items are split in groups of groupSize. */
  public static int getGroupSizeInt(int count, int groupSize, int index) {
    return Math.max(0, Math.min(groupSize, count - index * groupSize));
  }

  /* Size of the group with the index when count items are split in groups of groupSize. */
  public static int getGroupSizeLong(long count, int groupSize, int index) {
    return (int) Math.max(0L, Math.min((long) groupSize, count - (long) index * groupSize));
  }

  /* Sign of the value: -1, 0 or 1. */
  public static int sign(double value) {
    return (value > 0.0) ? 1 : ((value < 0.0) ? -1 : 0);
  }

  /* Square of the value. */
  public static double square(double value) {
    return value * value;
  }

  /* Square root. */
  public static double sqrt(double value) {
    return Math.sqrt(value);
  }

  /* Length of the vector (x,y). */
  public static double hypot(double x, double y) {
    return Math.hypot(x, y);
  }

  /* Hyperbolic cosine. */
  public static double cosh(double value) {
    return Math.cosh(value);
  }

  /* Integer power (exponent >= 0). */
  public static int pow(int base, int exponent) {
    int result = 1;
    for (int i = 0; i < exponent; i++) result *= base;
    return result;
  }

  /* Snaps a value that differs from an integer only by rounding noise to that integer. */
  public static double clean(double value) {
    double rounded = Math.rint(value);
    return (Math.abs(value - rounded) < 1e-9 * Math.max(1.0, Math.abs(value))) ? rounded : value;
  }

  /* Rounds away the rounding noise of a computed value (2499.9999999997 gives 2500.0). */
  public static double nice(double value) {
    if (Double.isNaN(value) || Double.isInfinite(value) || (value == 0.0)) return value;
    return new BigDecimal(value).round(new MathContext(10)).doubleValue();
  }

  // ---------------------------------------------------------------------------
  // Arrays

  /* Length of an array. */
  public static int arrayLength(Object[] array) {
    return array.length;
  }

  /* Length of an array. */
  public static int arrayLength(double[] array) {
    return array.length;
  }

  /* New byte array of the size. */
  public static byte[] allocateByteArray(int size) {
    return new byte[size];
  }

  /* Copies bytes between arrays. */
  public static void byteArrayCopy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
    System.arraycopy(source, sourceOffset, target, targetOffset, length);
  }

  /* Byte of an array. */
  public static byte getArrayByte(byte[] array, int index) {
    return array[index];
  }

  /* Sets a byte of an array. */
  public static void setArrayByte(byte[] array, int index, byte value) {
    array[index] = value;
  }

  /* Byte of an array as an unsigned value (0..255). */
  public static int getArrayByteAsInt(byte[] array, int index) {
    return array[index] & 0xFF;
  }

  /* Sets a byte of an array to the low 8 bits of the value. */
  public static void setArrayByteAsInt(byte[] array, int index, int value) {
    array[index] = (byte) value;
  }

  /* Puts a range of an array into a buffer at its position. */
  public static void putArrayIntoByteBuffer(ByteBuffer buffer, byte[] array, int offset, int length) {
    buffer.put(array, offset, length);
  }

  /* Checks if the list holds the value. */
  public static boolean listContains(int[] list, int value) {
    if (list == null) return false;
    for (int v : list) if (v == value) return true;
    return false;
  }

  // ---------------------------------------------------------------------------
  // Others

  /* Base64 text of the bytes. */
  public static String encodeBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  /* Bytes of a Base64 text. */
  public static byte[] decodeBase64(String text) {
    return Base64.getMimeDecoder().decode(text);
  }

  /* Next identifier of this process, unique (1, 2, ...). */
  public static int getNextId() {
    return nextId.getAndIncrement();
  }

  /* Random int from 0 (included) to the bound (excluded). */
  public static int nextRandomInt(int bound) {
    return random.nextInt(bound);
  }

  /* The all-zero GUID text. */
  public static String getZeroGUID() {
    return "00000000-0000-0000-0000-000000000000";
  }

  /** Static methods only. */
  private Numbers() {}
}
