/*
 * Implements the library of string, logic, comparison, arithmetic, time and argument functions
 * offered under the prefix SG. A static table of FunctionDefinition entries is built once at class
 * load, and createFunction looks a name up there and wraps the match in a StandardGenericFunction.
 * The static evaluate method computes results by matching the name case-insensitively and running
 * its branch or a private helper. It takes arguments and returns results as Object arrays, with
 * single values wrapped by wrapValue. register and unregister add or remove the class, by class
 * name, with AttributeFunctionManager.
 */
package com.torvibex.orbit.core.functions.generic;

import com.torvibex.orbit.core.functions.Arguments;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionLibrary;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;
import com.torvibex.tool.setting.MetaMappings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;

public final class StandardGenericFunctions
		implements AttributeFunctionLibrary, Extension {
  /**
   * Shared table of every function this library offers. It is filled once by the static block
   * below, returned as is by getFunctionDefinitions and searched by createFunction.
   */
  private final static FunctionDefinition definitions[];
  // private constants
  private final static Double defaultDouble = new Double (0D);
  // static data
  static {
    // Definitions are gathered in a list and copied into the array at the end of this block, so
    // the array order follows the order of these add calls. A name added here also needs a test in
    // isFunctionName and a branch in evaluate, since those two list the names separately.
    ArrayList functions = new ArrayList ();
    functions.add (new FunctionDefinition (
      "FirstUpperCase", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "LowerCase", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Max", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Min", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "NowDate", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "NowDateTime", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "NowTime", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "SubString", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "SubString2", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "UpperCase", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Split", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Join", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "IndexOf", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "LastIndexOf", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Char", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Replace", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "PatternMatch", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "LPad", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "RPad", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Length", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "And", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Or", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Not", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Smaller", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "SmallerOrEqual", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Larger", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "LargerOrEqual", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Equal", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "In", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "Between", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "IsNull", 1, false, true
    ));
    functions.add (new FunctionDefinition (
      "If", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "LTrim", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "RTrim", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Trim", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Left", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Right", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Concat", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "NewLine", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Printf", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "Decimals", 8, false, true
    ));
    functions.add (new FunctionDefinition (
      "DecimalsList", 8, true, true
    ));
    functions.add (new FunctionDefinition (
      "Abs", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Add", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "AddList", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Subtract", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Multiply", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "MultiplyList", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Divide", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "RadToDeg", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "DegToRad", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Int", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Long", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Double", 7, true, true
    ));
    functions.add (new FunctionDefinition (
      "Pi", 7, false, false
    ));
    functions.add (new FunctionDefinition (
      "Hypot2D", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Hypot3D", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Sin", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Cos", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Tan", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "ASin", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "ACos", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "ATan", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "ATan2", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Exp", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Log", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Power", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Random", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "Sqrt", 7, false, true
    ));
    functions.add (new FunctionDefinition (
      "FirstArgument", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "LastArgument", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "ArgumentAt", -1, false, true
    ));
    functions.add (new FunctionDefinition (
      "ArgumentsAt", -1, true, true
    ));
    functions.add (new FunctionDefinition (
      "ArgumentCount", 4, false, true
    ));
    // fill the array
    definitions = (FunctionDefinition []) functions.toArray (
      new FunctionDefinition [0]
    );
  }
  // public methods
  public final String getPrefix () {
    // returns the prefix for the library
    return "SG";
  }
  /**
   * Hands out the shared static array itself rather than a copy, so a caller that writes into it
   * changes the table seen by every later lookup.
   */
  public final FunctionDefinition [] getFunctionDefinitions () {
    // get the function definitions for this library
    return definitions;
  }
  /**
   * Looks the name up among the static definitions through FunctionDefinition.find and returns
   * null when it is not found, so callers must test for null before using the result. Each
   * successful call builds a new StandardGenericFunction around the found definition.
   */
  public final AttributeFunction createFunction (String name) {
    // check the input
    FunctionDefinition definition;
    if ((definition = FunctionDefinition.find (definitions, name)) == null)
      return null;
    // create a new function
    return new StandardGenericFunction (definition);
  }
  // Extension implementation
  public final String getDescription () {
    // returs the description of this extension
    return "The standard generic functions of the Orbit API";
  }
  /**
   * Adds this library to AttributeFunctionManager by its fully qualified class name rather than by
   * this instance.
   */
  public final void register () throws Exception {
    // register the library with the function manager
    AttributeFunctionManager.addLibrary (
      StandardGenericFunctions.class.getName ()
    );
  }
  /**
   * Removes the library under the same class name that register used, so the two calls stay
   * matched.
   */
  public final void unregister () throws Exception {
    // remove the library from the function manager
    AttributeFunctionManager.removeLibrary (
      StandardGenericFunctions.class.getName ()
    );
  }
  // private methods
  private static Object [] toUpperCaseAll (Object [] values) {
    // makes all strings upper case
    Object result [] = new Object [values.length];
    // Output keeps the input length and positions. A null argument leaves a null in its slot; any
    // other value is turned into text first and then upper-cased.
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        result [i] = Strings.toUpperCase (Strings.toString (value));
    }
    return result;
  }

  /**
   * Treats the last argument as the separator and joins the text form of all earlier arguments.
   * With fewer than two arguments there is nothing to join and null is returned, which evaluate
   * turns into an empty result. For ("a", "b", "-") the strings {"a", "b"} and "-" go to
   * Strings.join.
   */
  private static String join (Object [] values) {
    // check the input
    if (values.length < 2) return null;
    // convert all values to string
    String strings [] = new String [values.length - 1];
    for (int i = 0; i < strings.length; i++)
      strings [i] = Strings.toString (values [i]);
    // get the separator string
    String separator;
    // A missing separator falls back to an empty string instead of passing a null to Strings.join.
    if ((separator = Arguments.getString (values, values.length - 1)) == null)
      separator = "";
    // use Strings.join to create the result
    return Strings.join (strings, separator);
  }

  /**
   * Builds a string with one char per argument, each argument read as an integer character code.
   */
  private static String charsFromCodes (Object [] values) {
    // create a new string builder
    StringBuilder builder = new StringBuilder ();
    // fill the builder with the chars defined in the values
    for (int i = 0; i < values.length; i++) {
      int code;
      // The default of -1 makes an argument that yields no integer land below zero, so it is
      // skipped. Codes above 65535 are cut to their low 16 bits by the char cast, so 65601 appends
      // the same char as 65.
      if ((code = Arguments.getIntegerValue (values, i, -1)) >= 0)
        builder.append ((char) code);
    }
    // return the string contents
    return builder.toString ();
  }

  /**
   * Prepends the padding (third argument, else a single space) until the text is at least as long
   * as the second argument; a missing text gives an empty string. Whole padding strings are added,
   * so the result can be longer than asked: ("7", 4, "ab") grows to "ab7" and then "abab7", five
   * chars.
   */
  private static String leftPad (Object [] values) {
    // check the value
    String value;
    if ((value = Arguments.getString (values, 0)) == null)
      return "";
    // get the length to pad to
    int length;
    // A missing or non-positive target length returns the text unchanged.
    if ((length = Arguments.getIntegerValue (values, 1, 0)) <= 0)
      return value;
    // define the padding string: use the third argument (if available) or
    //	a space
    String padding;
    if ((padding = Arguments.getString (values, 2)) == null)
      padding = " ";
    // An empty padding string would never make the text longer, and the loop below would never
    // end, so it is replaced by a space.
    if (Strings.getLength (padding) == 0) padding = " ";
    // pad the string to the left manually
    while (Strings.getLength (value) < length)
      value = padding + value;
    // return the padded string
    return value;
  }

  /**
   * Mirror of leftPad that appends the padding instead, with the same defaults and the same
   * overshoot: ("ab", 5, "xy") becomes "abxy" and then "abxyxy", six chars.
   */
  private static String rightPad (Object [] values) {
    // check the value
    String value;
    if ((value = Arguments.getString (values, 0)) == null)
      return "";
    // get the length to pad to
    int length;
    if ((length = Arguments.getIntegerValue (values, 1, 0)) <= 0)
      return value;
    // define the padding string: use the third argument (if available) or
    //	a space
    String padding;
    if ((padding = Arguments.getString (values, 2)) == null)
      padding = " ";
    // As in leftPad, an empty padding would keep the loop below running forever, so a space is
    // used instead.
    if (Strings.getLength (padding) == 0) padding = " ";
    // pad the string to the right manually
    while (Strings.getLength (value) < length)
      value = value + padding;
    // return the padded string
    return value;
  }

  /**
   * Logical AND used by the And function. An empty argument list is false, null arguments and
   * values that do not read as a boolean are skipped, and the first false value ends the scan.
   * (true, null) is true, while (true, null, false) is false at the third argument.
   */
  private static Boolean all (Object [] values) {
    // [1] if nothing is given this is false
    if (values.length == 0)
      return Boolean.FALSE;
    // [2] check all values - all has to be true (value == null is
    //	interpreted as true)
    for (int i = 0; i < values.length; i++) {
      Boolean value;
      if (values [i] == null)
        continue;
      // Each argument is turned into text with "" + value and parsed as BOOLEAN, so non-String
      // values go through their toString form. A null parse result is skipped rather than counted
      // as false.
      if ((value = (Boolean) AttributeTypes.valueFromString (
        AttributeTypes.BOOLEAN, "" + values [i]
      )) == null)
        continue;
      if (!value.booleanValue ())
        return Boolean.FALSE;
    }
    // [3] all true
    return Boolean.TRUE;
  }

  /**
   * Logical OR used by Or: returns true at the first argument that parses to true. Nulls and
   * unparsable values are skipped, and an empty list or one with no true value gives false.
   */
  private static Boolean any (Object [] values) {
    // check all values - one has to be true (value == null is
    //	interpreted as false)
    for (int i = 0; i < values.length; i++) {
      Boolean value;
      if (values [i] == null)
        continue;
      if ((value = (Boolean) AttributeTypes.valueFromString (
        AttributeTypes.BOOLEAN, "" + values [i]
      )) == null)
        continue;
      if (value.booleanValue ())
        return Boolean.TRUE;
    }
    // all false
    return Boolean.FALSE;
  }

  /**
   * Backs Smaller: true only when the first argument compares lower than every later one; later
   * arguments are never compared with each other. Smaller(1, 5, 3) is true because 1 < 5 and 1 <
   * 3, even though 5 > 3. Fewer than two arguments give false.
   */
  private static Boolean isStrictlyAscending (Object [] values) {
    // [1] there have to be at least two values
    if (values.length < 2)
      return Boolean.FALSE;
    // [2] compare the first value with all others
    for (int i = 1; i < values.length; i++)
      if (AttributeValue.compare (values [0], values [i]) >= 0)
        return Boolean.FALSE;
    // no problem found
    return Boolean.TRUE;
  }

  /**
   * Backs SmallerOrEqual: the first argument must be no greater than each later one, so (2, 2, 4)
   * is true and (3, 2) is false.
   */
  private static Boolean isNonDecreasing (Object [] values) {
    // [1] there have to be at least two values
    if (values.length < 2)
      return Boolean.FALSE;
    // [2] compare the first value with all others
    for (int i = 1; i < values.length; i++)
      if (AttributeValue.compare (values [0], values [i]) > 0)
        return Boolean.FALSE;
    // no problem found
    return Boolean.TRUE;
  }

  /**
   * Backs Larger: the first argument must compare higher than every later one, so (5, 1, 3) is
   * true and (5, 5) is false.
   */
  private static Boolean isStrictlyDescending (Object [] values) {
    // [1] there have to be at least two values
    if (values.length < 2)
      return Boolean.FALSE;
    // [2] compare the first value with all others
    for (int i = 1; i < values.length; i++)
      if (AttributeValue.compare (values [0], values [i]) <= 0)
        return Boolean.FALSE;
    // no problem found
    return Boolean.TRUE;
  }

  /**
   * Backs LargerOrEqual: the first argument must be no lower than each later one, so (4, 4, 1) is
   * true and (1, 4) is false.
   */
  private static Boolean isNonIncreasing (Object [] values) {
    // [1] there have to be at least two values
    if (values.length < 2)
      return Boolean.FALSE;
    // [2] compare the first value with all others
    for (int i = 1; i < values.length; i++)
      if (AttributeValue.compare (values [0], values [i]) < 0)
        return Boolean.FALSE;
    // no problem found
    return Boolean.TRUE;
  }

  /**
   * Backs both Equal and In: true as soon as any later argument compares equal to the first, so
   * In("b", "a", "b") is true. Fewer than two arguments give false.
   */
  private static Boolean anyEqual (Object [] values) {
    // [1] there have to be at least two values
    if (values.length < 2)
      return Boolean.FALSE;
    // [2] compare the first value with all others
    for (int i = 1; i < values.length; i++)
      if (AttributeValue.compare (values [0], values [i]) == 0)
        return Boolean.TRUE;
    // no equal value found
    return Boolean.FALSE;
  }

  /**
   * Same shape as toUpperCaseAll: nulls stay null, and everything else is turned into text and
   * stripped on the left only.
   */
  private static Object [] leftTrimAll (Object [] values) {
    // creates the left-trimmed string for all arguments
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        result [i] = Strings.ltrim (Strings.toString (value));
    }
    return result;
  }

  /**
   * Same shape as leftTrimAll, but strips on the right only.
   */
  private static Object [] rightTrimAll (Object [] values) {
    // creates the right-trimmed string for all arguments
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        result [i] = Strings.rtrim (Strings.toString (value));
    }
    return result;
  }

  /**
   * Same shape as leftTrimAll, but strips both ends.
   */
  private static Object [] trimAll (Object [] values) {
    // creates the trimmed string for all arguments
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        result [i] = Strings.trim (Strings.toString (value));
    }
    return result;
  }

  /**
   * Appends the text form of each argument in order, and null arguments add nothing. So ("a",
   * null, "b") yields "ab", and with no arguments the result is an empty string.
   */
  private static String concatenate (Object [] values) {
    // create of the builder
    StringBuilder builder = new StringBuilder ();
    // append values to the builder
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        builder.append (Strings.toString (value));
    }
    // return the result as string
    return builder.toString ();
  }

  /**
   * Backs Printf: the first argument is a java.util.Formatter pattern and the rest are its
   * arguments, passed through unconverted. So ("%05.1f", 3.14159) gives "003.1".
   */
  private static String format2 (Object [] values) {
    // the first value is the format, the following ones are its arguments
    String format = Strings.toString (values [0]);
    // Copies the arguments one position down, so that index 0 of this array is the first value
    // after the pattern.
    Object arguments [] = new Object [values.length - 1];
    for (int i = 0; i < arguments.length; i++)
      arguments [i] = values [i + 1];
    // Any formatting failure, such as a pattern that does not fit its argument types, is reported
    // through Message.printError and turns into an empty string instead of being thrown.
    try {
      StringBuilder builder = new StringBuilder ();
      Formatter formatter = new Formatter (builder);
      formatter.format (format, arguments);
      formatter.close ();
      return builder.toString ();
    }
    catch (Exception e) {
      Message.printError (
        "StandardGenericFunctions", e, "Error during Printf(" + format + ")"
      );
      return "";
    }
  }

  /**
   * Backs DecimalsList: the last argument is the number of decimals, and every earlier argument is
   * formatted with it through Numbers.doubleToString. Nulls stay null, and fewer than two
   * arguments give an empty array. The decimals count goes through Integer.parseInt, so text that
   * is not an integer throws NumberFormatException out of evaluate.
   */
  private static Object [] formatDecimalsList (Object [] values) {
    // format all values up to the last one to a fixed number of decimals
    if (values.length < 2)
      return new Object [0];
    // determine the number of decimals
    int decimals = Integer.parseInt (Strings.toString (
      values [values.length - 1]
    ));
    // proceed for every value (up to the last one) because the number of
    //	decimals is defined in the last one.
    Object result [] = new Object [values.length - 1];
    for (int i = 0; i < result.length; i++) {
      Object value;
      // Numbers.getDouble is given 0D as the fallback for text that does not read as a number.
      if ((value = values [i]) != null)
        result [i] = Numbers.doubleToString (
          Numbers.getDouble (Strings.toString (value), 0D),
          decimals
        );
    }
    return result;
  }

  /**
   * Backs Abs: nulls stay null, and each other argument is read as a double with 0D as fallback
   * and replaced by its absolute value, so "-2.5" becomes 2.5.
   */
  private static Object [] absAll (Object [] values) {
    // creates the absolute values for all
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Double (Math.abs (d));
      }
    }
    return result;
  }

  /**
   * Backs Add: arguments whose conversion to FLOAT8 gives null are left out, and with none left
   * the sum is 0.0. (1.5, 2.5) gives 4.0.
   */
  private static Double sum (Object [] values) {
    // take the sum of all arguments
    double sum = 0D;
    for (int i = 0; i < values.length; i++) {
      Double value;
      if ((value = (Double) AttributeValue.convert (
        values [i], AttributeTypes.FLOAT8, null
      )) != null)
        sum += value.doubleValue ();
    }
    return sum;
  }

  /**
   * Backs AddList: the last argument is added to every earlier one, so (1, 2, 10) gives {11.0,
   * 12.0}. Nulls stay null, text that is not a number counts as 0 through the 0D fallback, and
   * fewer than two arguments give an empty array.
   */
  private static Object [] addToEach (Object [] values) {
    // adds the last value to all previous ones
    if (values.length < 2)
      return new Object [0];
    // determine this value
    double add = Numbers.getDouble (Strings.toString (
      values [values.length - 1]
    ), 0D);
    // create the result array
    Object result [] = new Object [values.length - 1];
    for (int i = 0; i < result.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Double (add + d);
      }
    }
    return result;
  }

  /**
   * Backs Subtract: starts from the first argument and subtracts each later one, so (10, 3, 2)
   * gives 5.0. Arguments that do not convert are left out, and no arguments give 0.0.
   */
  private static Double difference (Object [] values) {
    // take the difference of all arguments
    double diff = 0D;
    for (int i = 0; i < values.length; i++) {
      Double value;
      if ((value = (Double) AttributeValue.convert (
        values [i], AttributeTypes.FLOAT8, null
      )) != null) {
        // The start value is taken by position: only index 0 sets diff, and every later converted
        // value is subtracted from it.
        if (i == 0)
          diff = value.doubleValue ();
        else
          diff -= value.doubleValue ();
      }
    }
    return diff;
  }

  /**
   * Backs Multiply: multiplies every argument that converts to FLOAT8, starting from 1.0. So no
   * arguments give 1.0, and (2, 3, 4) gives 24.0.
   */
  private static Double product (Object [] values) {
    // take the product of all arguments
    double product = 1D;
    for (int i = 0; i < values.length; i++) {
      Double value;
      if ((value = (Double) AttributeValue.convert (
        values [i], AttributeTypes.FLOAT8, null
      )) != null)
        product *= value.doubleValue ();
    }
    return product;
  }

  /**
   * Backs MultiplyList: each earlier argument is multiplied by the last, so (2, 5, 3) gives {6.0,
   * 15.0}. Nulls stay null, and fewer than two arguments give an empty array.
   */
  private static Object [] multiplyToEach (Object [] values) {
    // multiplies the last value to all previous ones
    if (values.length < 2)
      return new Object [0];
    // determine this value
    double mul = Numbers.getDouble (Strings.toString (
      values [values.length - 1]
    ), 0D);
    // create the result array
    Object result [] = new Object [values.length - 1];
    for (int i = 0; i < result.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Double (mul * d);
      }
    }
    return result;
  }

  /**
   * Backs Divide: the first argument is divided by each later one in turn, so (20, 2, 5) gives
   * 2.0, and no arguments give 1.0. A zero divisor follows double arithmetic and yields an
   * infinity or NaN rather than an exception.
   */
  private static Double quotient (Object [] values) {
    // take the quotient of all arguments
    double quotient = 1D;
    for (int i = 0; i < values.length; i++) {
      Double value;
      if ((value = (Double) AttributeValue.convert (
        values [i], AttributeTypes.FLOAT8, null
      )) != null) {
        if (i == 0)
          quotient = value.doubleValue ();
        else
          quotient /= value.doubleValue ();
      }
    }
    return quotient;
  }

  /**
   * Multiplies each argument by 180/π, so π gives 180.0. Nulls stay null, and non-numeric text is
   * read as 0.
   */
  private static Object [] radToDegAll (Object [] values) {
    // creates the angle value in degrees for all values
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Double (d / Math.PI * 180D);
      }
    }
    return result;
  }

  /**
   * Multiplies each argument by π/180, so 90 gives about 1.5708; nulls stay null.
   */
  private static Object [] degToRadAll (Object [] values) {
    // performes the inverse operation as radToDeg
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Double (d / 180D * Math.PI);
      }
    }
    return result;
  }

  /**
   * Rounds with Math.round, which goes half up, then narrows to int: 2.5 becomes 3 and -2.5
   * becomes -2. For values outside the int range, the long-to-int cast keeps only the low 32 bits.
   */
  private static Object [] intAll (Object [] values) {
    // creates integers for all values
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Integer ((int) Math.round (d));
      }
    }
    return result;
  }

  /**
   * Rounds half up like intAll, but keeps the long from Math.round and passes it through
   * Numbers.doubleToLong before boxing.
   */
  private static Object [] longAll (Object [] values) {
    // creates longs for all values
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null) {
        double d = Numbers.getDouble (Strings.toString (value), 0D);
        result [i] = new Long (Numbers.doubleToLong (Math.round (d)));
      }
    }
    return result;
  }

  /**
   * Reads each non-null argument as a double with 0D as fallback, so text that is not a number
   * becomes 0.0 rather than null.
   */
  private static Object [] doubleAll (Object [] values) {
    // creates doubles for all values
    Object result [] = new Object [values.length];
    for (int i = 0; i < values.length; i++) {
      Object value;
      if ((value = values [i]) != null)
        result [i] = Numbers.getDouble (Strings.toString (value), 0D);
    }
    return result;
  }

  /**
   * Backs ArgumentsAt: the first argument is a zero-based start among the values that follow the
   * first two, and the second is how many to return. For (1, 2, "a", "b", "c", "d") the start
   * becomes 1 + 2 = 3, and 3 + 2 ≤ 6, so {"b", "c"} is returned. Any bound violation gives null
   * instead of an array.
   */
  private static Object [] argumentsAt (Object [] values) {
    // [1] check the input - count is not yet known, so we only demand
    //	at least three values for the index and number
    if (values.length < 3)
      return null;
    // [2] get the index
    int index;
    if ((index = Arguments.getIntegerValue (values, 0, 0)) < 0)
      return null;
    // Shifts the start past the index and count arguments. Since index is not negative here, the
    // sum can fall below 2 only when it overflows near Integer.MAX_VALUE, which the next test
    // catches.
    index += 2;
    if (index < 2)
      return null;
    // [3] get the number of values to return
    int number;
    if ((number = Arguments.getIntegerValue (values, 1, 0)) < 0)
      return null;
    // [4] check if everything is still in the boundaries
    if (index + number > values.length)
      return null;
    // [5] get the values
    Object result [] = new Object [number];
    for (int i = 0; i < number; i++)
      result [i] = values [index + i];
    // return the result
    return result;
  }

  /**
   * Single results are returned as one-element arrays so callers can treat single values and lists
   * the same way. A null result becomes an empty array, never an array holding null.
   */
  private static Object [] wrapValue (Object value) {
    // all results are given as vectors of one to be able to handle
    //	values as well as lists.
    if (value == null)
      return new Object [0];
    return new Object [] { value };
  }

  // public static methods
  public static boolean isFunctionName (String name) {
    // check if the given name is a function of this library
    if (Strings.equalsIgnoreCase (name, "FirstUpperCase"))
      return true;
    // Names are matched case-insensitively, so "upperCASE" is accepted. This list is kept apart
    // from the definitions table and the branches of evaluate, and the three have to name the same
    // functions.
    if (Strings.equalsIgnoreCase (name, "LowerCase"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Max"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Min"))
      return true;
    if (Strings.equalsIgnoreCase (name, "NowDate"))
      return true;
    if (Strings.equalsIgnoreCase (name, "NowDateTime"))
      return true;
    if (Strings.equalsIgnoreCase (name, "NowTime"))
      return true;
    if (Strings.equalsIgnoreCase (name, "SubString"))
      return true;
    if (Strings.equalsIgnoreCase (name, "SubString2"))
      return true;
    if (Strings.equalsIgnoreCase (name, "UpperCase"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Split"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Join"))
      return true;
    if (Strings.equalsIgnoreCase (name, "IndexOf"))
      return true;
    if (Strings.equalsIgnoreCase (name, "LastIndexOf"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Char"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Replace"))
      return true;
    if (Strings.equalsIgnoreCase (name, "PatternMatch"))
      return true;
    if (Strings.equalsIgnoreCase (name, "LPad"))
      return true;
    if (Strings.equalsIgnoreCase (name, "RPad"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Length"))
      return true;
    if (Strings.equalsIgnoreCase (name, "And"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Or"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Not"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Smaller"))
      return true;
    if (Strings.equalsIgnoreCase (name, "SmallerOrEqual"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Larger"))
      return true;
    if (Strings.equalsIgnoreCase (name, "LargerOrEqual"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Equal"))
      return true;
    if (Strings.equalsIgnoreCase (name, "In"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Between"))
      return true;
    if (Strings.equalsIgnoreCase (name, "IsNull"))
      return true;
    if (Strings.equalsIgnoreCase (name, "If"))
      return true;
    if (Strings.equalsIgnoreCase (name, "LTrim"))
      return true;
    if (Strings.equalsIgnoreCase (name, "RTrim"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Trim"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Left"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Right"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Concat"))
      return true;
    if (Strings.equalsIgnoreCase (name, "NewLine"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Printf"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Decimals"))
      return true;
    if (Strings.equalsIgnoreCase (name, "DecimalsList"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Abs"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Add"))
      return true;
    if (Strings.equalsIgnoreCase (name, "AddList"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Subtract"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Multiply"))
      return true;
    if (Strings.equalsIgnoreCase (name, "MultiplyList"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Divide"))
      return true;
    if (Strings.equalsIgnoreCase (name, "RadToDeg"))
      return true;
    if (Strings.equalsIgnoreCase (name, "DegToRad"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Int"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Long"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Double"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Pi"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Hypot2D"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Hypot3D"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Sin"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Cos"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Tan"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ASin"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ACos"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ATan"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ATan2"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Exp"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Log"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Power"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Random"))
      return true;
    if (Strings.equalsIgnoreCase (name, "Sqrt"))
      return true;
    if (Strings.equalsIgnoreCase (name, "FirstArgument"))
      return true;
    if (Strings.equalsIgnoreCase (name, "LastArgument"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ArgumentAt"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ArgumentsAt"))
      return true;
    if (Strings.equalsIgnoreCase (name, "ArgumentCount"))
      return true;
    // no function name found
    return false;
  }

  /**
   * Runs the named function on the given arguments by testing the name against each function in
   * turn with equalsIgnoreCase. The first match returns, and an unknown name falls through to an
   * empty array. Most branches return through wrapValue or a per-argument helper that keeps the
   * input length, while FirstArgument, LastArgument, ArgumentAt and ArgumentsAt can return null.
   * Parse exceptions, such as those from Decimals and DecimalsList, are not caught here.
   */
  public static Object [] evaluate (
    String name, Object [] values
  ) throws Exception {
    // Upper-cases the first char and lower-cases the rest for every argument, so "hELLO" becomes
    // "Hello". Nulls stay null, and empty strings are kept as they are.
    if (Strings.equalsIgnoreCase (name, "FirstUpperCase")) {
      Object result [] = new Object [values.length];
      for (int i = 0; i < values.length; i++) {
        Object value;
        if ((value = values [i]) == null)
          continue;
        String text;
        // The length test keeps the substring calls below away from empty text.
        if (Strings.getLength (text = Strings.toString (value)) > 0)
          text = Strings.toUpperCase (Strings.substring (text, 0, 1)) +
            Strings.toLowerCase (Strings.substringFrom (text, 1));
        result [i] = text;
      }
      return result;
    }
    if (Strings.equalsIgnoreCase (name, "LowerCase")) {
      Object result [] = new Object [values.length];
      for (int i = 0; i < values.length; i++) {
        Object value;
        if ((value = values [i]) == null)
          continue;
        result [i] = Strings.toLowerCase (Strings.toString (value));
      }
      return result;
    }
    // Keeps the first argument and replaces it only when a later one compares strictly greater, so
    // among equal maxima the earliest wins.
    if (Strings.equalsIgnoreCase (name, "Max")) {
      Object value;
      if (values.length == 0)
        value = values;
      else {
        value = values [0];
        for (int i = 1; i < values.length; i++) {
          Object v;
          if (AttributeValue.compare ((v = values [i]), value) > 0)
            value = v;
        }
      }
      return wrapValue (value);
    }
    // Same scan as Max with the comparison reversed; among equal minima the earliest is kept.
    if (Strings.equalsIgnoreCase (name, "Min")) {
      Object value;
      if (values.length == 0)
        value = values;
      else {
        value = values [0];
        for (int i = 1; i < values.length; i++) {
          Object v;
          if (AttributeValue.compare ((v = values [i]), value) < 0)
            value = v;
        }
      }
      return wrapValue (value);
    }
    // NowDate, NowDateTime and NowTime each format the current time from Times.currentTimeMillis
    // with the matching format from AttributeContentTypes, and they ignore any arguments.
    if (Strings.equalsIgnoreCase (name, "NowDate"))
      return wrapValue (AttributeContentTypes.getDateFormat ().format (new Date (
        Times.currentTimeMillis ()
      )));
    if (Strings.equalsIgnoreCase (name, "NowDateTime"))
      return wrapValue (AttributeContentTypes.getDateTimeFormat ().format (new Date (
        Times.currentTimeMillis ()
      )));
    if (Strings.equalsIgnoreCase (name, "NowTime"))
      return wrapValue (AttributeContentTypes.getTimeFormat ().format (new Date (
        Times.currentTimeMillis ()
      )));
    // Arguments are text, start and count. A negative start gives an empty result, and a start
    // past the end is moved to the end. A missing or negative count, or one that reaches past the
    // end, is cut to the rest of the text. For ("abcdef", 2, 10) the count shrinks to 4, and the
    // range 2 to 6 gives "cdef".
    if (Strings.equalsIgnoreCase (name, "SubString")) {
      // text, start, count
      String result;
      if (values.length == 0)
        result = null;
      else {
        String text;
        if ((text = Arguments.getString (values, 0)) == null)
          result = null;
        else {
          int start;
          if ((start = Arguments.getIntegerValue (values, 1, 0)) < 0)
            result = null;
          else {
            if (start > Strings.getLength (text))
              start = Strings.getLength (text);
            int count;
            if ((count = Arguments.getIntegerValue (values, 2, -1)) < 0)
              count = Strings.getLength (text) - start;
            if (start + count > Strings.getLength (text))
              count = Strings.getLength (text) - start;
            result = Strings.substring (text, start, start + count);
          }
        }
      }
      return wrapValue (result);
    }
    // Arguments are text, start and end offset. Start and end are each moved back to the text
    // length when past it. Unlike SubString, a missing or negative end gives an empty result
    // rather than the rest of the text.
    if (Strings.equalsIgnoreCase (name, "SubString2")) {
      // text, start, end
      String result;
      if (values.length == 0)
        result = null;
      else {
        String text;
        if ((text = Arguments.getString (values, 0)) == null)
          result = null;
        else {
          int start;
          if ((start = Arguments.getIntegerValue (values, 1, 0)) < 0)
            result = null;
          else {
            if (start > Strings.getLength (text))
              start = Strings.getLength (text);
            int end;
            if ((end = Arguments.getIntegerValue (values, 2, -1)) < 0)
              result = null;
            else {
              if (end > Strings.getLength (text))
                end = Strings.getLength (text);
              result = Strings.substring (text, start, end);
            }
          }
        }
      }
      return wrapValue (result);
    }
    if (Strings.equalsIgnoreCase (name, "UpperCase"))
      return toUpperCaseAll (values);
    // Needs text and separator. If either is missing the result is an empty array; otherwise the
    // array from Strings.split is returned directly, without wrapValue.
    if (Strings.equalsIgnoreCase (name, "Split")) {
      String text, separator;
      if (values.length < 2)
        return new Object [0];
      if ((text = Arguments.getString (values, 0)) == null)
        return new Object [0];
      if ((separator = Arguments.getString (values, 1)) == null)
        return new Object [0];
      return Strings.split (text, separator);
    }
    if (Strings.equalsIgnoreCase (name, "Join"))
      return wrapValue (join (values));
    // Both the text and the search value are lower-cased before searching, so the match ignores
    // case. Any missing argument gives -1 instead of an empty result.
    if (Strings.equalsIgnoreCase (name, "IndexOf")) {
      // text, value
      Integer result;
      if (values.length < 2)
        result = -1;
      else {
        String text, value;
        if ((text = Arguments.getString (values, 0)) == null)
          result = -1;
        else if ((value = Arguments.getString (values, 1)) == null)
          result = -1;
        else {
          // make everything lower-case
          text = Strings.toLowerCase (text);
          value = Strings.toLowerCase (value);
          // now perform the search
          result = new Integer (Strings.indexOf (text, value));
        }
      }
      return wrapValue (result);
    }
    // Same as IndexOf, but returns the last position of the lower-cased value.
    if (Strings.equalsIgnoreCase (name, "LastIndexOf")) {
      // text, value
      Integer result;
      if (values.length < 2)
        result = -1;
      else {
        String text, value;
        if ((text = Arguments.getString (values, 0)) == null)
          result = -1;
        else if ((value = Arguments.getString (values, 1)) == null)
          result = -1;
        else {
          // make everything lower-case
          text = Strings.toLowerCase (text);
          value = Strings.toLowerCase (value);
          // now perform the search
          result = new Integer (Strings.lastIndexOf (text, value));
        }
      }
      return wrapValue (result);
    }
    if (Strings.equalsIgnoreCase (name, "Char"))
      return wrapValue (charsFromCodes (values));
    // Arguments are text, pattern and replacement. Fewer than three arguments or a missing text
    // give an empty result, while a missing pattern or replacement returns the text unchanged;
    // otherwise MetaMappings.replace does the work.
    if (Strings.equalsIgnoreCase (name, "Replace")) {
      // text, pattern and replacement
      String text, pattern, replacement;
      return wrapValue (
        (values.length < 3) ? null :
        ((text = Arguments.getString (values, 0)) == null) ? null :
        ((pattern = Arguments.getString (values, 1)) == null) ? text :
        ((replacement = Arguments.getString (values, 2)) == null) ?
          text : MetaMappings.replace (text, pattern, replacement)
      );
    }
    // The pattern comes first and the text second. Any missing argument gives false rather than an
    // empty result.
    if (Strings.equalsIgnoreCase (name, "PatternMatch")) {
      // pattern, text
      String pattern, text;
      return wrapValue (
        (values.length < 2) ? Boolean.FALSE :
        ((pattern = Arguments.getString (values, 0)) == null) ? Boolean.FALSE :
        ((text = Arguments.getString (values, 1)) == null) ? Boolean.FALSE :
        new Boolean (Pattern.matches (pattern, text))
      );
    }
    if (Strings.equalsIgnoreCase (name, "LPad"))
      return wrapValue (leftPad (values));
    if (Strings.equalsIgnoreCase (name, "RPad"))
      return wrapValue (rightPad (values));
    // A missing first argument counts as length 0.
    if (Strings.equalsIgnoreCase (name, "Length")) {
    	String text;
      return wrapValue (
        ((text = Arguments.getString (values, 0)) == null) ? (Integer) (0) :
          new Integer (Strings.getLength (text))
      );
    }
    if (Strings.equalsIgnoreCase (name, "And"))
      return wrapValue (all (values));
    if (Strings.equalsIgnoreCase (name, "Or"))
      return wrapValue (any (values));
    // Returns the inverted boolean of the first argument only. An empty list, a null first
    // argument, or text that does not parse as a boolean give an empty result rather than true or
    // false.
    if (Strings.equalsIgnoreCase (name, "Not")) {
      Boolean boolValue;
      return wrapValue ((values.length == 0) ? null :
        (values [0] == null) ? null :
        ((boolValue = (Boolean) AttributeTypes.valueFromString (
          AttributeTypes.BOOLEAN,
          "" + values [0]
        )) == null) ? null :
        boolValue.booleanValue () ? Boolean.FALSE : Boolean.TRUE
      );
    }
    if (Strings.equalsIgnoreCase (name, "Smaller"))
      return wrapValue (isStrictlyAscending (values));
    if (Strings.equalsIgnoreCase (name, "SmallerOrEqual"))
      return wrapValue (isNonDecreasing (values));
    if (Strings.equalsIgnoreCase (name, "Larger"))
      return wrapValue (isStrictlyDescending (values));
    if (Strings.equalsIgnoreCase (name, "LargerOrEqual"))
      return wrapValue (isNonIncreasing (values));
    // Equal and In are the same test: the first argument is checked against all later ones, and
    // any match gives true.
    if (Strings.equalsIgnoreCase (name, "Equal"))
      return wrapValue (anyEqual (values));
    if (Strings.equalsIgnoreCase (name, "In"))
      return wrapValue (anyEqual (values));
    // Arguments are value, low, high and two optional Boolean flags for whether each bound is
    // included. Missing flags default to inclusive, and fewer than three arguments give false.
    if (Strings.equalsIgnoreCase (name, "Between")) {
      // value, low, high
      Boolean result;
      if (values.length < 3)
        result = Boolean.FALSE;
      else {
        Object value, low, high;
        Boolean lowInc, highInc;
        value = values [0];
        low = values [1];
        high = values [2];
        lowInc = (values.length >= 4) ? (Boolean) values [3] : null;
        highInc = (values.length >= 5) ? (Boolean) values [4] : null;
        // defaults
        if (lowInc == null)
          lowInc = Boolean.TRUE;
        if (highInc == null)
          highInc = Boolean.TRUE;
        // tolerances
        int lowTol = lowInc.booleanValue () ? 0 : 1;
        int highTol = highInc.booleanValue () ? 0 : -1;
        // compare
        int compareLow = AttributeValue.compare (value, low);
        int compareHigh = AttributeValue.compare (value, high);
        // The tolerances turn inclusion into thresholds on the comparison results. An included low
        // bound needs compareLow ≥ 0, and an excluded one needs a positive result; likewise the
        // high side needs ≤ 0 or a negative result. So (5, 1, 5) is true, while (5, 1, 5, true,
        // false) is false because compareHigh is 0.
        if ((compareLow >= lowTol) && (compareHigh <= highTol))
          result = Boolean.TRUE;
        else
          result = Boolean.FALSE;
      }
      return wrapValue (result);
    }
    // Only the first argument is tested, and an empty list gives false rather than true.
    if (Strings.equalsIgnoreCase (name, "IsNull")) {
      return wrapValue (
        (values.length == 0) ? Boolean.FALSE :
        (values [0] == null) ? Boolean.TRUE : Boolean.FALSE
      );
    }
    // Arguments are condition, then-value and optional else-value. The chosen value is returned as
    // it is, so a missing else or a null branch yields an empty result, as do fewer than two
    // arguments.
    if (Strings.equalsIgnoreCase (name, "If")) {
      // if, then, else
      Object result;
      if (values.length < 2)
        result = null;
      else {
        Boolean condition, nullBool = null;
        // A condition that does not convert to BOOLEAN counts as false and selects the else-value.
        if ((condition = (Boolean) AttributeValue.convert (
          values [0], AttributeTypes.BOOLEAN, nullBool
        )) == null)
          condition = Boolean.FALSE;
        Object then = values [1];
        Object els = (values.length >= 3) ? values [2] : null;
        result = (condition.booleanValue ()) ? then : els;
      }
      return wrapValue (result);
    }
    if (Strings.equalsIgnoreCase (name, "LTrim"))
      return leftTrimAll (values);
    if (Strings.equalsIgnoreCase (name, "RTrim"))
      return rightTrimAll (values);
    if (Strings.equalsIgnoreCase (name, "Trim"))
      return trimAll (values);
    // Arguments are text and count. With either missing, the first argument converted to STRING is
    // returned whole. Otherwise count is clamped to 0..length, so ("orbit", 9) gives "orbit" and
    // ("orbit", 2) gives "or".
    if (Strings.equalsIgnoreCase (name, "Left")) {
      // text, count
      Object textObj = (values.length <= 0) ? null : values [0];
      Object countObj = (values.length <= 1) ? null : values [1];
      String result, text;
      text = (String) AttributeValue.convert (
        textObj, AttributeTypes.STRING, null
      );
      if ((textObj == null) || (countObj == null))
        result = text;
      else {
        int count = (Integer) AttributeValue.convert (
          countObj, AttributeTypes.INT4, null
        );
        if (count < 0)
          count = 0;
        if (count > Strings.getLength (text))
          count = Strings.getLength (text);
        result = Strings.substring (text, 0, count);
      }
      return wrapValue (result);
    }
    // Same clamping as Left, but taking the tail: for ("orbit", 2) the cut starts at 5 - 2 = 3 and
    // gives "it".
    if (Strings.equalsIgnoreCase (name, "Right")) {
      // text, count
      Object textObj = (values.length <= 0) ? null : values [0];
      Object countObj = (values.length <= 1) ? null : values [1];
      String result, text;
      text = (String) AttributeValue.convert (
        textObj, AttributeTypes.STRING, null
      );
      if ((textObj == null) || (countObj == null))
        result = text;
      else {
        int count = (Integer) AttributeValue.convert (
          countObj, AttributeTypes.INT4, null
        );
        if (count < 0)
          count = 0;
        if (count > Strings.getLength (text))
          count = Strings.getLength (text);
        result = Strings.substringFrom (text, Strings.getLength (text) - count);
      }
      return wrapValue (result);
    }
    if (Strings.equalsIgnoreCase (name, "Concat"))
      return wrapValue (concatenate (values));
    if (Strings.equalsIgnoreCase (name, "NewLine"))
      return wrapValue ("\n");
    if (Strings.equalsIgnoreCase (name, "Printf"))
      return wrapValue (format2 (values));
    // Formats the first argument with as many decimals as the second. Both are parsed from their
    // text forms with Double.parseDouble and Integer.parseInt, which throw NumberFormatException
    // on non-numeric text.
    if (Strings.equalsIgnoreCase (name, "Decimals")) {
      return wrapValue (
        Numbers.doubleToString (
          Double.parseDouble (Strings.toString (values [0])),
          Integer.parseInt (Strings.toString (values [1]))
        )
      );
    }
    if (Strings.equalsIgnoreCase (name, "DecimalsList"))
      return formatDecimalsList (values);
    if (Strings.equalsIgnoreCase (name, "Abs"))
      return absAll (values);
    // Add, Subtract, Multiply and Divide fold all arguments into one double. AddList and
    // MultiplyList instead return one value per argument before the last.
    if (Strings.equalsIgnoreCase (name, "Add"))
      return wrapValue (sum (values));
    if (Strings.equalsIgnoreCase (name, "AddList"))
      return addToEach (values);
    if (Strings.equalsIgnoreCase (name, "Subtract"))
      return wrapValue (difference (values));
    if (Strings.equalsIgnoreCase (name, "Multiply"))
      return wrapValue (product (values));
    if (Strings.equalsIgnoreCase (name, "MultiplyList"))
      return multiplyToEach (values);
    if (Strings.equalsIgnoreCase (name, "Divide"))
      return wrapValue (quotient (values));
    if (Strings.equalsIgnoreCase (name, "RadToDeg"))
      return radToDegAll (values);
    if (Strings.equalsIgnoreCase (name, "DegToRad"))
      return degToRadAll (values);
    if (Strings.equalsIgnoreCase (name, "Int"))
      return intAll (values);
    if (Strings.equalsIgnoreCase (name, "Long"))
      return longAll (values);
    if (Strings.equalsIgnoreCase (name, "Double"))
      return doubleAll (values);
    if (Strings.equalsIgnoreCase (name, "Pi"))
      return wrapValue (new Double (Math.PI));
    // Hypot2D and Hypot3D read their coordinates by position, with defaultDouble as the conversion
    // fallback. So (3, 4) gives 5.0 and (1, 2, 2) gives 3.0.
    if (Strings.equalsIgnoreCase (name, "Hypot2D")) {
      // x, y
      Double x = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      Double y = (Double) AttributeValue.convert (
        values [1], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (
        new Double (Math.sqrt (x * x + y * y))
      );
    }
    if (Strings.equalsIgnoreCase (name, "Hypot3D")) {
      // x, y, z
      Double x = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      Double y = (Double) AttributeValue.convert (
        values [1], AttributeTypes.FLOAT8, defaultDouble
      );
      Double z = (Double) AttributeValue.convert (
        values [2], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (
        new Double (Math.sqrt (x * x + y * y + z * z))
      );
    }
    // The trigonometric functions work in radians, as java.lang.Math does, so DegToRad can convert
    // degrees first. Each one reads only the first argument.
    if (Strings.equalsIgnoreCase (name, "Sin")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.sin (value)));
    }
    if (Strings.equalsIgnoreCase (name, "Cos")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.cos (value)));
    }
    if (Strings.equalsIgnoreCase (name, "Tan")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.tan (value)));
    }
    if (Strings.equalsIgnoreCase (name, "ASin")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.asin (value)));
    }
    if (Strings.equalsIgnoreCase (name, "ACos")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.acos (value)));
    }
    if (Strings.equalsIgnoreCase (name, "ATan")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.atan (value)));
    }
    if (Strings.equalsIgnoreCase (name, "ATan2")) {
      // y, x
      Double x = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      Double y = (Double) AttributeValue.convert (
        values [1], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.atan2 (x, y)));
    }
    if (Strings.equalsIgnoreCase (name, "Exp")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.exp (value)));
    }
    // Natural logarithm from Math.log: zero gives negative infinity, and negative values give NaN.
    if (Strings.equalsIgnoreCase (name, "Log")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.log (value)));
    }
    // Raises the first argument to the power of the second, so (2, 10) gives 1024.0.
    if (Strings.equalsIgnoreCase (name, "Power")) {
      // x, y
      Double x = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      Double y = (Double) AttributeValue.convert (
        values [1], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.pow (x, y)));
    }
    // Without arguments the result lies in [0, 1). With one argument, Math.random is multiplied by
    // it, so 10 gives a number in [0, 10).
    if (Strings.equalsIgnoreCase (name, "Random")) {
      // value
      Double result;
      if (values.length == 0)
        result = new Double (Math.random ());
      else {
        Double value = (Double) AttributeValue.convert (
          values [0], AttributeTypes.FLOAT8, defaultDouble
        );
        result = new Double (Math.random () * value.doubleValue ());
      }
      return wrapValue (result);
    }
    if (Strings.equalsIgnoreCase (name, "Sqrt")) {
      // value
      Double value = (Double) AttributeValue.convert (
        values [0], AttributeTypes.FLOAT8, defaultDouble
      );
      return wrapValue (new Double (Math.sqrt (value)));
    }
    // Unlike most branches, an empty argument list returns null here rather than an empty array. A
    // null first argument is returned inside a one-element array instead of being dropped.
    if (Strings.equalsIgnoreCase (name, "FirstArgument")) {
      if (values.length == 0)
        return null;
      else
        return new Object [] { values [0] };
    }
    // Same as FirstArgument, but for the last position.
    if (Strings.equalsIgnoreCase (name, "LastArgument")) {
      if (values.length == 0)
        return null;
      else
        return new Object [] { values [values.length - 1] };
    }
    // The first argument is a zero-based position among the arguments after it, so (1, "a", "b",
    // "c") gives index 2 and returns {"b"}. A negative position or one past the end gives null.
    if (Strings.equalsIgnoreCase (name, "ArgumentAt")) {
      // [1] checks
      if (values.length < 2)
        return null;
      // [2] get the index, counted from the value after the index argument
      int index;
      if ((index = 1 + Arguments.getIntegerValue (values, 0, 0)) <= 0)
        return null;
      // [3] check if the index is ok
      if (index >= values.length)
        return null;
      // [4] return the value at this index
      return new Object [] { values [index] };
    }
    if (Strings.equalsIgnoreCase (name, "ArgumentsAt"))
      return argumentsAt (values);
    // Counts every argument, nulls included, so (null, "x") gives 2.
    if (Strings.equalsIgnoreCase (name, "ArgumentCount"))
      return new Object [] { new Integer (values.length) };
    // unknown function
    return new Object [0];
  }
}
