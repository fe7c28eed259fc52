/*
 * Long version of Counter: an AtomicLong advanced atomically, either by the fixed step through
 * next or by any amount through add, and overwritten with set.
 */
package com.torvibex.tool.counter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread-safe long counter, starting at a value and advancing by a step.
 */
public final class LongCounter {
  /** Current value. */
  private final AtomicLong value;
  /** Step added by next(). */
  private final long step;

  /** Creates a counter holding start, advanced by step. */
  public LongCounter(long start, long step) {
    this.value = new AtomicLong(start);
    this.step = step;
  }

  /* Returns the current value and advances the counter by its step. */
  public final long next() {
    // Returns the old value, so start 0 with step 2 gives 0, 2 and 4 on successive calls.
    return value.getAndAdd(step);
  }

  /* Adds an amount to the counter and returns the new value. */
  public final long add(long amount) {
    return value.addAndGet(amount);
  }

  /* Current value. */
  public final long get() {
    return value.get();
  }

  /* Sets the current value. */
  public final void set(long newValue) {
    value.set(newValue);
  }

  @Override
  public final String toString() {
    return "" + value.get();
  }
}
