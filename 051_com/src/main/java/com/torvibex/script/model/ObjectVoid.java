/*
 * The private constructor leaves INSTANCE as the single Void object; because isVoid returns true,
 * compare sorts it first and ObjectMap.set treats it as removal.
 */
package com.torvibex.script.model;

/**
 * Implementation of the Void state.
 * 
 */
public final class ObjectVoid extends ObjectModel {

  public static final String TYPE = "Void";

  public static final ObjectVoid INSTANCE =
    new ObjectVoid();

  private ObjectVoid() {
  }

  public final String getClassName() {
    return TYPE;
  }

  public final boolean isVoid() {
    return true;
  }

  public final String asString() {
    return "Void";
  }
}
