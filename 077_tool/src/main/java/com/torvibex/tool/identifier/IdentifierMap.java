/*
 * Thin wrapper over a HashMap with boxed int keys. put and remove return the previous value, or
 * null if there was none, and values() is a live view of the map rather than a copy.
 */
package com.torvibex.tool.identifier;

import java.util.Collection;
import java.util.HashMap;

/**
 * A map from integer identifiers to values.
 */
public final class IdentifierMap<T> {

	private final HashMap<Integer, T> map = new HashMap<Integer, T>();

	public T get(int identifier) {
		return map.get(identifier);
	}

	public T put(int identifier, T value) {
		return map.put(identifier, value);
	}

	public T remove(int identifier) {
		return map.remove(identifier);
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public Collection<T> values() {
		return map.values();
	}
}
