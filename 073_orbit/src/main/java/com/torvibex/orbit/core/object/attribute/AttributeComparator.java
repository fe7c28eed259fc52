/*
 * Exposes AttributeValue.compare as a Comparator so that standard collections can sort attribute
 * values.
 */
package com.torvibex.orbit.core.object.attribute;

import java.util.Comparator;

public final class AttributeComparator implements Comparator<Object> {

	public AttributeComparator() {
	}

	@Override
	public final int compare(Object a, Object b) {
		return AttributeValue.compare(a, b);
	}

}
