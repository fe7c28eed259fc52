/*
 * Maps distinct element keys to their last-touch times, with every method synchronized on the
 * instance. touch and getRate purge stale entries first, so the limit check and the count only see
 * elements touched within the window.
 */
package com.torvibex.app.ext.publisher.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Counts the distinct elements (for example sessions) seen within a time window. An element stays
 * counted until it has not been touched for the length of the window. At most a maximum number of
 * elements are counted at once: touching a new element beyond that is refused.
 */
public final class ElementThroughputCounter {

	/** Time window in milliseconds */
	private final long timeWindow;
	/** Element to the time it was last touched */
	private final Map<String, Long> elements;
	/** Maximum number of elements counted at once */
	private int maxElementCount;

	/**
	 * @param timeWindow Time window in milliseconds.
	 */
	public ElementThroughputCounter(long timeWindow) {
		this.timeWindow = timeWindow;
		this.elements = new HashMap<String, Long>();
		// With Integer.MAX_VALUE no new element is refused until setMaxElementCount lowers the
		// limit.
		this.maxElementCount = Integer.MAX_VALUE;
	}

	/**
	 * Lowering the maximum drops no counted element; new elements are refused until purging brings
	 * the count below the new limit.
	 */
	public final synchronized void setMaxElementCount(int maxElementCount) {
		this.maxElementCount = maxElementCount;
	}

	public final synchronized int getMaxElementCount() {
		return maxElementCount;
	}

	/**
	 * Remove the elements that were not touched within the time window.
	 */
	public final synchronized void purge() {
		// An element stays while its time is at least now minus the window: with a 60000 ms
		// window, one touched 60000 ms ago stays and one touched 60001 ms ago goes.
		long oldest = System.currentTimeMillis() - timeWindow;
		for (Iterator<Long> iterator = elements.values().iterator(); iterator.hasNext();) {
			if (iterator.next().longValue() < oldest) {
				iterator.remove();
			}
		}
	}

	/**
	 * @return True if the element is counted.
	 */
	public final synchronized boolean hasElement(String element) {
		// No purge here, so an element past the window still reports true until the next touch,
		// getRate or purge.
		return elements.containsKey(element);
	}

	/**
	 * Touch an element: a counted element gets the current time, a new one is counted if fewer
	 * than the maximum number of elements are counted.
	 * @return False if the element is new and the maximum is reached.
	 */
	public final synchronized boolean touch(String element) {
		purge();
		// Example with maximum 2: after touching a and b, touching c returns false while both are
		// in the window, yet touching a again succeeds and refreshes its time.
		if (!elements.containsKey(element) && elements.size() >= maxElementCount) {
			return false;
		}
		elements.put(element, Long.valueOf(System.currentTimeMillis()));
		return true;
	}

	/**
	 * @return The number of elements counted in the time window.
	 */
	public final synchronized int getRate() {
		purge();
		return elements.size();
	}
}
