package com.torvibex.tool;

/**
 * Static methods on objects.
 */
public final class Objects {

  /* Checks if two objects are equal (two nulls are equal). */
  public static boolean equals(Object o1, Object o2) {
    return (o1 == null) ? (o2 == null) : o1.equals(o2);
  }

  /** Static methods only. */
  private Objects() {}
}
