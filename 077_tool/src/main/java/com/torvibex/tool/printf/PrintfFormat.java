/*
 * Translates a C format to java.util.Formatter syntax once in the constructor, then formats single
 * values with it under Locale.ROOT. Each C conversion specification is rewritten in place, keeping
 * flags, width and precision, dropping length modifiers, and mapping i and u to d. Text between
 * specifications is copied unchanged.
 */
package com.torvibex.tool.printf;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Formats a single value with a C printf-style format string ("%9.3f", "%2i", "%10s", ...).
 * The output does not depend on the default locale (the decimal separator is a dot).
 */
public final class PrintfFormat {
  /** C conversion specification: flags, width, precision, length modifier, conversion. */
  private static final java.util.regex.Pattern SPEC =
    java.util.regex.Pattern.compile("%([-#+ 0,(]*)(\\d*)(\\.\\d+)?[hlLqjzt]*([a-zA-Z%])");

  /** The format translated to java.util.Formatter syntax. */
  private final String format;

  /** Creates a format from a C printf format string. */
  public PrintfFormat(String cFormat) {
    StringBuffer sb = new StringBuffer();
    Matcher m = SPEC.matcher(cFormat);
    while (m.find()) {
      String conversion = m.group(4);
      // Java has no %i or %u: both are decimal integers
      if (conversion.equals("i") || conversion.equals("u")) conversion = "d";
      String precision = (m.group(3) == null) ? "" : m.group(3);
      // quoteReplacement stops '$' and '\' in the rebuilt specification from being read as group
      // references by appendReplacement.
      m.appendReplacement(sb, Matcher.quoteReplacement("%" + m.group(1) + m.group(2) + precision + conversion));
    }
    m.appendTail(sb);
    this.format = sb.toString();
  }

  /* Formats a string value. */
  public String sprintf(String value) {
    // The value must suit the conversion: a string formatted with %d throws
    // IllegalFormatConversionException.
    return String.format(Locale.ROOT, format, value);
  }

  /* Formats an integer value. */
  public String sprintf(int value) {
    return String.format(Locale.ROOT, format, value);
  }

  /* Formats a floating point value. */
  public String sprintf(double value) {
    return String.format(Locale.ROOT, format, value);
  }
}
