/*
 * Lazily created singleton whose constructor registers one JVM shutdown hook thread. When the hook
 * runs, shutdown snapshots the listeners, clears the list and calls them in reverse registration
 * order. Adding and removing lock the list, so they may come from any thread, and a listener's
 * exception is logged while the rest still run.
 */
package com.torvibex.tool.exit;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Calls its listeners once when the program shuts down (through a JVM shutdown hook),
 * so they can close files, write outstanding logs and end logins.
 */
public final class ExitManager {

  /**
   * Listener for the shutdown of the program.
   */
  public interface Listener {
    /* Called once when the program shuts down. */
    public void shutdownEvent() throws Exception;
  }

  /** The shared instance. */
  private static ExitManager exitManager = null;

  /** Registered listeners, in order of registration. */
  private final ArrayList<Listener> listeners = new ArrayList<Listener>();

  /* Returns the shared exit manager, creating it (and its shutdown hook) on first use. */
  public static synchronized ExitManager getExitManager() {
    // The synchronized method ensures that concurrent first calls create one instance and thus one
    // hook.
    if (exitManager == null) exitManager = new ExitManager();
    return exitManager;
  }

  /* Adds a listener (once). */
  public void addListener(Listener listener) {
    synchronized (listeners) {
      // Duplicates are detected with equals, so a listener registered twice is still called once.
      if (!listeners.contains(listener)) listeners.add(listener);
    }
  }

  /* Removes a listener. */
  public void removeListener(Listener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /* Notifies the listeners, the last registered first; a failing listener does not stop the others. */
  private void shutdown() {
    Listener[] all;
    synchronized (listeners) {
      // Listeners are called from this copy outside the lock, so one may add or remove listeners
      // meanwhile; clearing means a second run would call nothing.
      all = listeners.toArray(new Listener[0]);
      listeners.clear();
    }
    // Reverse order: the last registered listener shuts down first.
    for (int i = all.length - 1; i >= 0; i--) {
      try {
        all[i].shutdownEvent();
      } catch (Exception e) {
        // Only Exception is caught; an Error thrown by a listener ends the loop.
        Message.printError("ExitManager", e, "Shutdown of " + all[i].getClass().getName() + " failed");
      }
    }
  }

  /** Registers the shutdown hook. */
  private ExitManager() {
    Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, "ExitManager"));
  }
}
