/*
 * Immutable holder of three values of independent types, set once by the constructor and read back
 * through one getter per position; the references are final, though the objects they point to may
 * still change.
 */
package com.torvibex.tool.generic;

/**
 * This class holds three objects of possibly different types.
 */
public final class Triplet<A, B, C> {
  /** First element. */
  private final A element0;
  /** Second element. */
  private final B element1;
  /** Third element. */
  private final C element2;
  public Triplet(A element0, B element1, C element2) {
    this.element0 = element0;
    this.element1 = element1;
    this.element2 = element2;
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
  /**
   * Get the third element.
   */
  public final C getElement2() {
    return this.element2;
  }
  @Override
  public final String toString() {
    // Values print in order, e.g. [Triplet:1,a,null].
    return "[Triplet:" + this.element0 + "," + this.element1 + "," + this.element2 + "]";
  }
}
