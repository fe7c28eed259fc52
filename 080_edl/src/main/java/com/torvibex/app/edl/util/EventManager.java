/*
 * A process-wide, static broadcast of module events. Listeners register once, and every fireEvent
 * call delivers the module name, event number and arguments to each of them on the caller's
 * thread.
 */
package com.torvibex.app.edl.util;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Sends the events of the modules to the listeners of all modules.
 */
public final class EventManager {

	/**
	 * Receives the events of the modules.
	 */
	public interface Listener {
		public void processEvent(String module, int event, Object[] args) throws Exception;
	}

	/**
	 * There is no way to remove a listener, so every listener stays registered for the life of the
	 * class.
	 */
	private static final ArrayList<Listener> listeners = new ArrayList<Listener>();

	private EventManager() {
	}

	public static void addListener(Listener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Sends an event of a module to every listener; a listener's failure is logged.
	 */
	public static void fireEvent(String module, int event, Object... args) {
		Listener[] all;
		synchronized (listeners) {
			// Copying under the lock lets listeners run unlocked, so a listener may register
			// another during delivery; the new one gets only later events.
			all = listeners.toArray(new Listener[0]);
		}
		for (Listener listener : all) {
			try {
				listener.processEvent(module, event, args);
			} catch (Exception e) {
				Message.printError("EventManager", e, "Error while processing event " + event + " of module " + module);
			}
		}
	}
}
