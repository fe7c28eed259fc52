package com.torvibex.tool.generic;

/**
 * This class is for holding objects in a way that allows them to be modified.
 */
public final class Holder<T>  {
  /**
   * May be null; toString then gives "[Holder:null]".
   */
  private T value;
  public Holder(T value) {
    this.value = value;    
  }
  /**
   * Get the inner holding value.
   */
  public final T get()  {
    return this.value;    
  }
  /**
   * Update the inner holding value.
   */
  public final void set(T value) {
    this.value = value;
  }
  /**
   * This is a debugging method to get a string of the current value of the holder.
   */
  @Override
  public final String toString() {
    return "[Holder:" + this.value + "]";
  }
}
