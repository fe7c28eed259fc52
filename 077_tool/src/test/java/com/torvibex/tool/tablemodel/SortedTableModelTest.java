/*
 * Tests that SortedTableModel reorders its wrapped model's rows on sortByColumn, maps displayed
 * rows back to underlying rows, and tells listeners that every row changed.
 */
package com.torvibex.tool.tablemodel;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SortedTableModelTest {

	@Test
	void sortingByAColumnTellsTheTableThatTheRowsChanged() {
		SortedTableModel sorted = new SortedTableModel(new DefaultTableModel(new Object[][]{{"b"}, {"a"}}, new Object[]{"Name"}));
		ArrayList<TableModelEvent> events = new ArrayList<TableModelEvent>();
		// Registered after construction, so only events from sortByColumn are counted.
		sorted.addTableModelListener(events::add);
		sorted.sortByColumn(0);
		assertEquals("a", sorted.getValueAt(0, 0));
		assertEquals(1, events.size());
	}

	/** A cell updated under a sorted table repaints the displayed rows, not the row of the same number. */
	@Test
	void aChangeUnderASortedTableTellsTheTableThatTheRowsChanged() {
		DefaultTableModel data = new DefaultTableModel(new Object[][]{{"b"}, {"a"}, {"c"}}, new Object[]{"Name"});
		SortedTableModel sorted = new SortedTableModel(data);
		sorted.sortByColumn(0);
		ArrayList<TableModelEvent> events = new ArrayList<TableModelEvent>();
		// Registered after sorting, so the first event comes from the setValueAt below.
		sorted.addTableModelListener(events::add);
		data.setValueAt("d", 1, 0);
		// Underlying row 1 held "a" and was shown first; as "d" it is shown last, so the model
		// re-sorts on the change.
		assertEquals("d", sorted.getValueAt(2, 0));
		assertEquals(0, events.get(0).getFirstRow());
		// First row 0 with last row Integer.MAX_VALUE is the Swing form for all rows changed.
		assertEquals(Integer.MAX_VALUE, events.get(0).getLastRow());
	}

	/** Whether a displayed cell is editable is asked of the underlying row shown there. */
	@Test
	void aSortedCellIsEditableAsItsUnderlyingRow() {
		SortedTableModel sorted = new SortedTableModel(new DefaultTableModel(new Object[][]{{"b"}, {"a"}}, new Object[]{"Name"}) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// The "a" cell sits at underlying row 1 but at displayed row 0 after sorting.
				return "a".equals(getValueAt(row, column));
			}
		});
		sorted.sortByColumn(0);
		assertTrue(sorted.isCellEditable(0, 0));
	}
}
