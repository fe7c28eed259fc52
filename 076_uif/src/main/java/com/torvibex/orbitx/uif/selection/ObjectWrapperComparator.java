/*
 * Adapts the package-private ObjectWrapper.compare to Comparator, giving the same order that
 * equals and hashCode agree with.
 */
package com.torvibex.orbitx.uif.selection;

import java.util.Comparator;

/**
 * Orders object wrappers by dataset name, model id and object id, so a sorted set holds each
 * object once.
 */
public final class ObjectWrapperComparator implements Comparator<ObjectWrapper> {

	@Override
	public int compare(ObjectWrapper a, ObjectWrapper b) {
		return ObjectWrapper.compare(a, b);
	}
}
