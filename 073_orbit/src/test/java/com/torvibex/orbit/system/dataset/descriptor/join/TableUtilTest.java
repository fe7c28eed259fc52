/*
 * Checks that TableUtil.createFilter pairs each joined attribute definition with the value at the
 * same index.
 */
package com.torvibex.orbit.system.dataset.descriptor.join;

import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.tool.table.RowFilter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * A row filter built from the joined fields and their values.
 */
class TableUtilTest {

	@Test
	void filterRestrictsEachJoinedColumnToItsValue() {
		RowFilter filter = TableUtil.createFilter(
				new JoinedAttributeDefinition[] { new JoinedAttributeDefinition("Parcels", "Id", "PARCEL_ID") },
				new Object[] { 7 });
		// The restriction is looked up by the definition's third argument, not by its table or
		// attribute name.
		assertArrayEquals(new Object[] { 7 }, filter.findRestriction("PARCEL_ID").getAllowedValues());
	}
}
