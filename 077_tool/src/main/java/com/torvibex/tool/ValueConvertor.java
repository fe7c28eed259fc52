/*
 * Converts loosely typed attribute values to double, unwrapping Mutable first so that a wrapped
 * value is handled like a plain one; null and any text that fails to parse end as NaN.
 */
package com.torvibex.tool;

import com.torvibex.tool.mutable.Mutable;

/**
 * Static methods to convert attribute values.
 */
public final class ValueConvertor {

  /* A value as double: numbers (also mutable ones), booleans (1 or 0) and number texts; NaN otherwise. */
  public static double getDouble(Object value) {
    if (value instanceof Mutable) value = ((Mutable) value).getPrimitiveValue();
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
    if (value != null) return Numbers.getDouble(value.toString(), Double.NaN);
    return Double.NaN;
  }

  /** Static methods only. */
  private ValueConvertor() {}
}
