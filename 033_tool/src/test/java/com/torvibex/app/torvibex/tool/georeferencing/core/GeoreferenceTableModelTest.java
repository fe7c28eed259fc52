/*
 * Empties the table row by row, then checks that the next two added rows are numbered from 1
 * again.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The point table of the georeferencing window: after the user removed every point, Add Point
 * starts again at Point 1.
 */
class GeoreferenceTableModelTest {

	@Test
	void addsPointOneAfterEveryPointWasRemoved() {
		GeoreferenceTableModel model = new GeoreferenceTableModel();
		model.initiateDataTable();
		for (int i = 0; i < 3; i++) {
			// Row 0 is removed three times, which empties the table only if initiateDataTable
			// starts it with three rows.
			model.removeRow(0);
		}
		model.addRow();
		model.addRow();
		assertEquals(2, model.getRowCount());
		assertEquals("Point 1", model.getPointName(0));
		assertEquals("Point 2", model.getPointName(1));
	}
}
