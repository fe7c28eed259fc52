package com.torvibex.tool.tablemodel;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SortedTableModelTest {

	@Test
	void sortingByAColumnTellsTheTableThatTheRowsChanged() {
		SortedTableModel sorted = new SortedTableModel(new DefaultTableModel(new Object[][]{{"b"}, {"a"}}, new Object[]{"Name"}));
		ArrayList<TableModelEvent> events = new ArrayList<TableModelEvent>();
		sorted.addTableModelListener(events::add);
		sorted.sortByColumn(0);
		assertEquals("a", sorted.getValueAt(0, 0));
		assertEquals(1, events.size());
	}
}
