/*
 * Hands out six Timer instances shared by the whole process. Each getter creates and starts its
 * timer on first use and returns the same instance on every later call. The getters are
 * synchronized on the class, so concurrent first calls still create only one timer each. Intervals
 * are given in milliseconds, and each timer's name tells the threads apart.
 */
package com.torvibex.tool.timer;

/**
 * The shared system timers, started on first use: every second, 5, 15 and 60 seconds.
 */
public final class SystemTimer {

  /** The shared timers, created on first use. */
  private static Timer timer, timer1, timer1S, timer5, timer15, timer60;

  /* Creates and starts a shared timer. */
  private static Timer create(long interval, String name) {
    Timer created = new Timer(interval, name);
    // The timer is started before it is stored and returned, so callers always get a running
    // timer.
    created.start();
    return created;
  }

  /* The general system timer (every 10 seconds). */
  public static synchronized Timer getTimer() {
    // Ten seconds, the general timer apart from the fixed-interval ones below.
    if (timer == null) timer = create(10000L, "SystemTimer");
    return timer;
  }

  /* The system timer ticking every second. */
  public static synchronized Timer getTimer1() {
    if (timer1 == null) timer1 = create(1000L, "SystemTimer1");
    return timer1;
  }

  /* A second timer ticking every second, apart from getTimer1(), for short time-critical checks. */
  public static synchronized Timer getTimer1S() {
    if (timer1S == null) timer1S = create(1000L, "SystemTimer1S");
    return timer1S;
  }

  /* The system timer ticking every 5 seconds. */
  public static synchronized Timer getTimer5() {
    if (timer5 == null) timer5 = create(5000L, "SystemTimer5");
    return timer5;
  }

  /* The system timer ticking every 15 seconds. */
  public static synchronized Timer getTimer15() {
    if (timer15 == null) timer15 = create(15000L, "SystemTimer15");
    return timer15;
  }

  /* The system timer ticking every 60 seconds. */
  public static synchronized Timer getTimer60() {
    if (timer60 == null) timer60 = create(60000L, "SystemTimer60");
    return timer60;
  }

  /** Static methods only. */
  private SystemTimer() {}
}
