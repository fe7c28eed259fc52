/*
 * Holds a mutable Java string that asString returns unchanged; a null value makes
 * SystemConvert.convert give Void for a String target and makes compare treat it as an empty
 * string.
 */
package com.torvibex.script.model;

/**
 * Reference implementation of the String model.
 * 
 */
public final class ObjectString extends ObjectModel {

  public static final String TYPE = "String";

  private String value;

  public ObjectString(String value) {
    set(value);
  }

  public final String getClassName() {
    return TYPE;
  }

  public final String get() {
    return value;
  }

  public final void set(String value) {
    this.value = value;
  }

  public final String asString() {
    return value;
  }
}
