/*
 * Maps keys to replacement text in a chain of sets, where a child overrides its parent. get walks
 * up the chain key by key. process first flattens the whole chain into one ordered map and then
 * replaces each key in turn. get holds a set's lock while it locks the parent, whereas collect
 * releases each lock before moving up.
 */
package com.torvibex.tool.setting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of meta mappings such as "<SYSTEMPATH>" to a value. A mapping set may have a parent whose
 * mappings apply where this set has none.
 */
public final class MetaMappings {

	private final MetaMappings parent;
	private final LinkedHashMap<String, String> mappings = new LinkedHashMap<String, String>();

	/* Create a mapping set on top of a parent set (or null). */
	public MetaMappings(MetaMappings parent) {
		this.parent = parent;
	}

	/* Set a mapping. */
	public synchronized void set(String key, String value) {
		mappings.put(key, value);
	}

	/* Remove a mapping. */
	public synchronized void clear(String key) {
		mappings.remove(key);
	}

	/* Return the value of a mapping (looking in the parent too), or the default. */
	public synchronized String get(String key, String defaultValue) {
		// containsKey is used rather than a null check, so a key set to null in this set answers
		// null here instead of falling back to the parent.
		if (mappings.containsKey(key)) {
			return mappings.get(key);
		}
		return (parent == null) ? defaultValue : parent.get(key, defaultValue);
	}

	/* Replace every mapped key in the text by its value (mappings without a value are left). */
	public String process(String text) {
		if (text == null) {
			return null;
		}
		// The chain is flattened afresh on every call, so mappings set in between take effect on
		// the next call.
		LinkedHashMap<String, String> all = new LinkedHashMap<String, String>();
		collect(all);
		for (Map.Entry<String, String> entry : all.entrySet()) {
			// Each replacement works on the previous result, so a value that contains a later key
			// is replaced again. With "<A>" to "<B>" first and "<B>" to "x" second, "<A>" ends up
			// as "x".
			text = replace(text, entry.getKey(), entry.getValue());
		}
		return text;
	}

	/* Collect the mappings of this set and its parents; those of this set win. */
	private void collect(LinkedHashMap<String, String> all) {
		synchronized (this) {
			for (Map.Entry<String, String> entry : mappings.entrySet()) {
				// putIfAbsent keeps the first value found, and this set is collected before its
				// parent, so the nearest set wins.
				all.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
		if (parent != null) {
			parent.collect(all);
		}
	}

	/* Replace every occurrence of src in target (a null target, src or replacement leaves the target). */
	public static String replace(String target, String src, String replacement) {
		// An empty src is refused because String.replace with an empty target would insert the
		// replacement between every character.
		if (target == null || src == null || src.length() == 0 || replacement == null) {
			return target;
		}
		return target.replace(src, replacement);
	}
}
