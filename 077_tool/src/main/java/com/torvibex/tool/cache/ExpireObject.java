/*
 * Holds one value that the system timer clears after maxAge milliseconds without a get or set. set
 * registers this object with timer 1 the first time a non-null value arrives. timerEvent either
 * returns while the value is still fresh, or clears it and unregisters, and a later non-null set
 * registers again. All members synchronize on this object, so the timer thread and callers never
 * interleave.
 */
package com.torvibex.tool.cache;

import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

/**
 * Holds a value for a limited time: the value is dropped when it has not been used for the
 * given number of milliseconds (checked every second by the system timer).
 */
public final class ExpireObject<T> implements Timer.Listener {

  /** The value, null when none. */
  private T value;
  /** Maximum time without use, in milliseconds. */
  private final long maxAge;
  /** Time of the last set or get. */
  private long lastUse;
  /** True while registered with the timer. */
  private boolean listening = false;

  /** Creates the holder with a value and the maximum time without use, in milliseconds. */
  public ExpireObject(T value, long maxAge) {
    this.maxAge = maxAge;
    set(value);
  }

  /* Returns the value (null when dropped), and counts as a use. */
  public synchronized T get() {
    lastUse = System.currentTimeMillis();
    return value;
  }

  /* Sets the value (null drops it). */
  public synchronized void set(T newValue) {
    value = newValue;
    lastUse = System.currentTimeMillis();
    // The listening flag keeps repeated sets from registering this object with the timer more than
    // once.
    if ((newValue != null) && !listening) {
      listening = true;
      SystemTimer.getTimer1().addListener(this);
    }
  }

  /* Drops the value and stops watching it. */
  public synchronized void close() {
    value = null;
    listening = false;
    // Unregisters at once instead of waiting for the next timer event.
    SystemTimer.getTimer1().removeListener(this);
  }

  /* Drops the value once it has not been used for the maximum time. */
  public synchronized void timerEvent(Timer timer) {
    // A null value also unregisters, so setting null stops the checks at the next event. Example:
    // with maxAge 5000, a value last used 6000 ms ago is cleared, while one used 3000 ms ago is
    // kept.
    if ((value != null) && (System.currentTimeMillis() - lastUse < maxAge)) return;
    value = null;
    listening = false;
    timer.removeListener(this);
  }
}
