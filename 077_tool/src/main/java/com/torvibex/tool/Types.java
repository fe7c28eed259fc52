/*
 * Copies untyped Object arrays into arrays or lists of an element type taken from a sample array,
 * following the Collection.toArray contract. getTypedList builds on getTypedArray, so both follow
 * the same copying and sizing rules.
 */
package com.torvibex.tool;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static methods to turn untyped object arrays into typed arrays and lists.
 */
public final class Types {

  /*
   * Copies the objects into the typed array when it is large enough, else into a new array of
   * the same element type (as Collection.toArray); null objects give null.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] getTypedArray(Object[] objects, T[] array) {
    if (objects == null) return null;
    T[] result = (array.length >= objects.length) ? array
      : (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), objects.length);
    System.arraycopy(objects, 0, result, 0, objects.length);
    // For example, 2 objects copied into a length-4 array set index 2 to null and leave index 3 as
    // it was.
    if (result.length > objects.length) result[objects.length] = null;
    return result;
  }

  /* The objects as a list of the element type of the array; null objects give null. */
  public static <T> ArrayList<T> getTypedList(Object[] objects, T[] type) {
    if (objects == null) return null;
    // subList trims the result to the copied count, so an oversized type array adds no trailing
    // null or stale elements.
    return new ArrayList<T>(Arrays.asList(getTypedArray(objects, type)).subList(0, objects.length));
  }

  /** Static methods only. */
  private Types() {}
}
