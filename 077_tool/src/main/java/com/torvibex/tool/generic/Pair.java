/*
 * Immutable holder pairing two values of independent types; both are set once by the constructor
 * and read through the getters, and either may be null.
 */
package com.torvibex.tool.generic;

/**
 * This class holds two objects of possibly different types.
 */
public final class Pair<A, B> {
  /** First element. */
  private final A element0;
  /** Second element. */
  private final B element1;
  public Pair(A element0, B element1) {
    this.element0 = element0;
    this.element1 = element1;
  }
  /**
   * Get the first element.
   */
  public final A getElement0() {
    return this.element0;
  }
  /**
   * Get the second element.
   */
  public final B getElement1() {
    return this.element1;
  }
  @Override
  public final String toString() {
    // For example 1 and "a" print as [Pair:1,a].
    return "[Pair:" + this.element0 + "," + this.element1 + "]";
  }
}
