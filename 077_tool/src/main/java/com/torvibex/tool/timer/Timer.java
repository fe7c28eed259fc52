/*
 * Calls every registered listener at a fixed pace on a daemon thread of its own, never on the
 * Swing event thread. start() stores a new ticker thread in thread, and stop() interrupts that
 * thread and clears the field. The loop in tick quits as soon as it is no longer the stored
 * thread. close() sets closed so that start() refuses, then stops the ticks and empties the
 * listener list.
 */
package com.torvibex.tool.timer;

import com.torvibex.tool.message.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Timer that calls its listeners repeatedly, at a fixed interval, on its own daemon thread.
 * A new timer is stopped: start() begins the ticks, stop() pauses them, close() ends the timer.
 */
public class Timer {

  /**
   * Listener for the ticks of a timer.
   */
  public interface Listener {
    /* Called on every tick of the timer. */
    public void timerEvent(Timer timer);
  }

  /** Delay before the first tick after start(), in milliseconds. */
  private final long initialDelay;
  /** Time between ticks, in milliseconds. */
  private final long interval;
  /** Name of the timer thread. */
  private final String name;
  /** The listeners. */
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  /** The thread running the ticks, null while stopped. */
  private Thread thread = null;
  /** True once closed. */
  private boolean closed = false;

  /** Creates a timer ticking every interval milliseconds. */
  public Timer(long interval) {
    this(interval, interval, "Timer");
  }

  /** Creates a named timer ticking every interval milliseconds. */
  public Timer(long interval, String name) {
    this(interval, interval, name);
  }

  /** Creates a named timer whose first tick comes initialDelay milliseconds after the start. */
  public Timer(long initialDelay, long interval, String name) {
    this.initialDelay = initialDelay;
    this.interval = interval;
    this.name = name;
  }

  /* Adds a listener (once). */
  public final void addListener(Listener listener) {
    // addIfAbsent keeps a listener that is added twice from being called twice per tick.
    listeners.addIfAbsent(listener);
  }

  /* Removes a listener. */
  public final void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /* Interval between ticks, in milliseconds. */
  public final long getInterval() {
    return interval;
  }

  /* Checks if the timer is running. */
  public final synchronized boolean isActive() {
    return (thread != null);
  }

  /* Starts the ticks (no effect when running or closed). */
  public final synchronized void start() {
    if ((thread != null) || closed) return;
    // The thread hands itself to tick, so the loop can tell whether it is still the current
    // ticker.
    final Thread ticker = new Thread(name) {
      @Override
      public void run() {
        tick(this);
      }
    };
    ticker.setDaemon(true);
    thread = ticker;
    ticker.start();
  }

  /* Stops the ticks; start() begins them again. */
  public final synchronized void stop() {
    if (thread == null) return;
    // Clearing the field ends the loop even when the interrupt lands outside the sleep, because
    // the loop compares the field before each round of listener calls.
    thread.interrupt();
    thread = null;
  }

  /* Stops the timer for good and drops its listeners. */
  public final void close() {
    synchronized (this) {
      closed = true;
    }
    stop();
    listeners.clear();
  }

  /* Loop of the timer thread: waits for each tick and calls the listeners. */
  private void tick(Thread ticker) {
    long next = System.currentTimeMillis() + initialDelay;
    while (true) {
      try {
        long wait = next - System.currentTimeMillis();
        // A zero or negative wait skips the sleep, so a late tick runs at once.
        if (wait > 0) Thread.sleep(wait);
      } catch (InterruptedException e) {
        return;
      }
      synchronized (this) {
        // This check holds the same lock as start and stop. After stop() and a new start(), the
        // old thread finds a different ticker stored and returns, so two loops never call the
        // listeners.
        if (thread != ticker) return;
      }
      // The copy-on-write list iterates a snapshot, so a listener may add or remove listeners, or
      // close the timer, from inside timerEvent.
      for (Listener listener : listeners) {
        try {
          listener.timerEvent(this);
        } catch (Exception e) {
          Message.printError("Timer", e, "Timer event failed in timer '" + name + "'");
        }
      }
      // An interval of zero or less still advances by one millisecond.
      next += Math.max(1L, interval);
      // A tick that took longer than the interval does not cause a burst of late ticks
      long now = System.currentTimeMillis();
      // Example: with interval 100, next was T+100 and the listeners finished at T+250. Next
      // becomes T+250, one tick runs at once, and the following tick is due at T+350.
      if (next < now) next = now;
    }
  }
}
