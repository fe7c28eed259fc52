package com.torvibex.orbit.core.render.modifier;

/**
 * Stores the resolved min and max values of a dynamic value range.
 */
public final class DynamicRange {

  /** Special statistic ranges (see also AttributeValueStatistics). */
  public final static String DYN_MIN_VALUE = "{Min}";
  /**
   * Markers are compared without regard to case, so "{min}" also counts.
   */
  public final static String DYN_MAX_VALUE = "{Max}";
  
  /** Dynamic range min value. */
  private Object minAttribute;
  /** Dynamic range max value. */
  private Object maxAttribute;

  /** Creates a new dynamic range. */
  public DynamicRange(Object minAttribute, Object maxAttribute) {
    this.minAttribute = minAttribute;
    this.maxAttribute = maxAttribute;
  }

  public final Object getMinAttribute() {
    return minAttribute;
  }

  public final Object getMaxAttribute() {
    return maxAttribute;
  }

  /**
   * Returns true if given min and max values are the whole range markers.
   */
  public static boolean isWholeRange(String minValue, String maxValue) {
    // A null bound is never a whole range marker.
    if (minValue == null || maxValue == null) {
      return false;
    }

    // Both markers are needed and in this order: ("{Min}", "{MAX}") is true, but ("{Max}",
    // "{Min}") is false.
    if (minValue.equalsIgnoreCase(DYN_MIN_VALUE) && maxValue.equalsIgnoreCase(DYN_MAX_VALUE)) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if given value is a whole range marker value.
   */
  public static boolean isDynamicValue(Object v) {
    if (v == null) {
      return false;
    }
    // Only strings can be markers; numbers and other objects are always false.
    if ((v instanceof String) == false) {
      return false;
    }
    String s = (String) v;
    if (s.equalsIgnoreCase(DYN_MIN_VALUE)) {
      return true;
    } else if (s.equalsIgnoreCase(DYN_MAX_VALUE)) {
      return true;
    }
    return false;
  }

}
