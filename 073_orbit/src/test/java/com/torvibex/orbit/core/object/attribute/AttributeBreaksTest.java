/*
 * Checks the equal-amount breaks of three FLOAT8 values whose instance counts are heavily skewed
 * towards the last value.
 */
package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.model.definition.AttributeTypes;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * Equal-amount breaks where the last value holds most of the instances.
 */
class AttributeBreaksTest {

	@Test
	void equalAmountBreaksEndOnLastValue() {
		AttributeBreaks breaks = new AttributeBreaks(AttributeTypes.FLOAT8, new Object[] { 1.0, 2.0, 3.0 }, new long[] { 1, 1, 10 });
		// The counts 1, 1 and 10 give 12 instances, about 4 a class; the expected array has
		// classes + 1 entries, starting at the first value, with every later break on 3.0.
		assertArrayEquals(new Object[] { 1.0, 3.0, 3.0, 3.0 }, breaks.calculateBreaks(AttributeBreaks.EQUAL_AMOUNT, 3));
	}
}
