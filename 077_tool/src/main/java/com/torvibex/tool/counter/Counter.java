/*
 * Keeps an int in an AtomicInteger, so next, increment and add each change it in one atomic step
 * that concurrent callers cannot interleave. next and increment return the value from before the
 * step, while add returns the value after it.
 */
package com.torvibex.tool.counter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe integer counter, starting at a value and advancing by a step.
 */
public final class Counter {
  /** Current value. */
  private final AtomicInteger value;
  /** Step added by next() and increment(). */
  private final int step;

  /** Creates a counter holding start, advanced by step. */
  public Counter(int start, int step) {
    this.value = new AtomicInteger(start);
    this.step = step;
  }

  /* Returns the current value and advances the counter by its step. */
  public final int next() {
    // Example: with start 10 and step 5, next() returns 10 and leaves 15. The arithmetic wraps
    // around on int overflow.
    return value.getAndAdd(step);
  }

  /* Same as next(): returns the current value and advances by the step. */
  public final int increment() {
    return value.getAndAdd(step);
  }

  /* Adds an amount to the counter and returns the new value. */
  public final int add(int amount) {
    return value.addAndGet(amount);
  }

  /* Current value. */
  public final int get() {
    return value.get();
  }

  @Override
  public final String toString() {
    return "" + value.get();
  }
}
