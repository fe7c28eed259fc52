/*
 * Wraps a JTable in a panel that has a restriction row above it and three buttons below, and turns
 * user gestures into calls on registered Listener objects. Restriction text is kept per model
 * column in the restrictions array. Choosing a column in the combo box loads that column's stored
 * text into the field, and typing in the field writes the text back for the chosen column. The
 * class never filters rows itself. The buttons, Enter in the field and a double click only notify
 * listeners, and popup triggers only show the caller's menus. Listeners then read getSelectedRows
 * and getColumnRestriction.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table of rows to choose from, with restrictions per column: a row above the table picks a
 * column and types the value it must have; the buttons below accept the selected rows, apply the
 * restrictions or clear them. The listeners do the work.
 * <p>Properties: "AL" title, "RL" column label, "RV" value label, "ACRBL", "APRBL", "CRBL" the
 * accept, apply and clear button labels, "MS" "true" for multiple selection.
 */
public class SelectionTable implements ActionListener {

	/**
	 * Told when the user accepts rows, applies or clears the restrictions.
	 */
	public interface Listener {
		public void acceptRowsPerformed(SelectionTable source, boolean fromDoubleClick);
		public void applyRestrictionsPerformed(SelectionTable source);
		public void clearRestrictionsPerformed(SelectionTable source);
	}

	private final TableModel tableModel;
	private final JTable table;
	private final JPanel component;
	private final JComboBox<String> columnCombo;
	/**
	 * Maps a combo box position to a model column index: combo entry i stands for model column
	 * restrictableColumns[i].
	 */
	private final int[] restrictableColumns;
	private final JTextField restrictionField;
	/**
	 * One entry per model column, never null, with "" meaning no restriction; it is indexed by
	 * model column, not by combo position.
	 */
	private final String[] restrictions;
	private JButton acceptButton;
	private JButton applyButton;
	private JButton clearButton;
	private JPopupMenu singlePopupMenu;
	private JPopupMenu multiplePopupMenu;
	/**
	 * When true, a single left click that leaves exactly one row selected fires an accept with
	 * fromDoubleClick set to false.
	 */
	private boolean acceptWithSingleRowSelection;
	/**
	 * Set while this class writes the field text itself, so the document listener does not copy
	 * that text back into restrictions.
	 */
	private boolean updatingField;
	/**
	 * Kept in insertion order; addActionListener rejects null and duplicates.
	 */
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * @param properties The labels and options (see the class comment).
	 * @param tableModel The rows.
	 * @param visibleColumns The columns shown, or null for all.
	 * @param restrictableColumns The columns that can be restricted, or null for all.
	 * @param lengthColumns The widths of the columns in pixels, or null.
	 * @param parent The panel holding the table.
	 * @param sortable True to let the user sort the rows by a column.
	 */
	public SelectionTable(Properties properties, TableModel tableModel, int[] visibleColumns, int[] restrictableColumns,
			int[] lengthColumns, JComponent parent, boolean sortable) {
		this.tableModel = tableModel;
		int columnCount = tableModel.getColumnCount();
		// Sized from the model's column count at construction; a column added to the model later
		// has no slot and reads as "".
		restrictions = new String[columnCount];
		for (int i = 0; i < columnCount; i++) restrictions[i] = "";

		table = OrbitComponents.createTable(tableModel);
		// Any MS value other than the exact string "true", including a missing one, gives single
		// selection.
		table.setSelectionMode("true".equals(properties.getProperty("MS")) ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		// With a sorter, view rows differ from model rows, which is why getSelectedRows converts
		// them.
		if (sortable) table.setRowSorter(new TableRowSorter<TableModel>(tableModel));
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			// A width is applied only where an entry exists and is positive; e.g. lengthColumns
			// {80, 0} sets column 0 to 80 and leaves column 1 and any later columns at the default
			// width.
			if (lengthColumns != null && i < lengthColumns.length && lengthColumns[i] > 0) column.setPreferredWidth(lengthColumns[i]);
			if (visibleColumns != null && !Numbers.listContains(visibleColumns, i)) {
				// Hidden columns stay in the view so view and model columns keep the same index
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
			}
		}
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click always fires an accept marked true. With the single-row option
				// on, the first click of that double click has already fired an accept marked
				// false, so listeners hear both.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) fireAccept(true);
				else if (SwingUtilities.isLeftMouseButton(e) && acceptWithSingleRowSelection && table.getSelectedRowCount() == 1) fireAccept(false);
			}
			@Override
			public void mousePressed(MouseEvent e) { showPopup(e); }
			@Override
			public void mouseReleased(MouseEvent e) { showPopup(e); }
		});

		// Restriction row: a column and the value it must have
		if (restrictableColumns == null) {
			// Null means every model column in order; e.g. with 3 columns the combo lists columns
			// 0, 1 and 2.
			restrictableColumns = new int[columnCount];
			for (int i = 0; i < columnCount; i++) restrictableColumns[i] = i;
		}
		this.restrictableColumns = restrictableColumns;
		columnCombo = OrbitComponents.createComboBox();
		for (int column : restrictableColumns) columnCombo.addItem(tableModel.getColumnName(column));
		restrictionField = OrbitComponents.createTextField(12);
		// Switching the column shows that column's stored text; the flag keeps the resulting
		// document events from storing that text back.
		columnCombo.addActionListener(e -> {
			updatingField = true;
			restrictionField.setText(getColumnRestriction(getRestrictedColumn()));
			updatingField = false;
		});
		restrictionField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) { store(); }
			@Override
			public void removeUpdate(DocumentEvent e) { store(); }
			@Override
			public void changedUpdate(DocumentEvent e) { store(); }
			private void store() {
				int column = getRestrictedColumn();
				// Every edit trims and stores the whole field text for the chosen column; with no
				// column chosen (-1) nothing is stored.
				if (!updatingField && column >= 0) restrictions[column] = restrictionField.getText().trim();
			}
		});
		// Enter in the field reaches actionPerformed with the field as its source and is handled
		// like the Apply button.
		restrictionField.addActionListener(this);
		JPanel restrictionPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		restrictionPanel.add(OrbitComponents.createLabel(properties.getProperty("RL", "Column : ")));
		restrictionPanel.add(columnCombo, HorizontalLayout.place(2));
		restrictionPanel.add(OrbitComponents.createLabel(properties.getProperty("RV", " Value : ")), HorizontalLayout.place(2));
		restrictionPanel.add(restrictionField, HorizontalLayout.place(2, true));

		JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		acceptButton = addButton(buttonPanel, properties.getProperty("ACRBL", "Accept"));
		applyButton = addButton(buttonPanel, properties.getProperty("APRBL", "Apply"));
		clearButton = addButton(buttonPanel, properties.getProperty("CRBL", "Clear"));

		JPanel north = OrbitComponents.createPanel(new BorderLayout());
		if (properties.getProperty("AL") != null) north.add(new JLabel(properties.getProperty("AL")), BorderLayout.NORTH);
		north.add(restrictionPanel, BorderLayout.CENTER);
		component = OrbitComponents.createPanel(new BorderLayout(0, 3));
		component.add(north, BorderLayout.NORTH);
		component.add(OrbitComponents.createScrollPane(table), BorderLayout.CENTER);
		component.add(buttonPanel, BorderLayout.SOUTH);
	}

	private JButton addButton(JPanel panel, String label) {
		JButton button = OrbitComponents.createButton(label);
		button.addActionListener(this);
		panel.add(button, HorizontalLayout.place(panel.getComponentCount() == 0 ? 0 : 5));
		return button;
	}

	private void showPopup(MouseEvent e) {
		// Presses and releases that are not the platform's popup trigger stop here.
		if (!e.isPopupTrigger()) return;
		int row = table.rowAtPoint(e.getPoint());
		// Right-clicking an unselected row first selects only that row, so the menu acts on the
		// row under the pointer; right-clicking a row that is already selected keeps a multiple
		// selection.
		if (row >= 0 && !table.isRowSelected(row)) table.setRowSelectionInterval(row, row);
		// The menu is chosen by the selection count after that step. More than one row gives the
		// multiple menu and exactly one gives the single menu. No selection, or a menu that was
		// never set, shows nothing.
		JPopupMenu menu = table.getSelectedRowCount() > 1 ? multiplePopupMenu : table.getSelectedRowCount() == 1 ? singlePopupMenu : null;
		if (menu != null) menu.show(table, e.getX(), e.getY());
	}

	/** The model index of the column chosen in the restriction row, or -1 */
	private int getRestrictedColumn() {
		int index = columnCombo.getSelectedIndex();
		// Turns the combo position into a model column, or -1 when the combo has no selection,
		// e.g. when restrictableColumns was empty.
		return index < 0 ? -1 : restrictableColumns[index];
	}

	private void fireAccept(boolean fromDoubleClick) {
		// Iterates over a copy, so a listener can add listeners while being notified without
		// disturbing the loop.
		for (Listener listener : listeners.toArray(new Listener[0])) listener.acceptRowsPerformed(this, fromDoubleClick);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		for (Listener listener : listeners.toArray(new Listener[0])) {
			// The source is tested for each listener; an event from any other component notifies
			// nobody.
			if (source == acceptButton) listener.acceptRowsPerformed(this, false);
			else if (source == applyButton || source == restrictionField) listener.applyRestrictionsPerformed(this);
			else if (source == clearButton) listener.clearRestrictionsPerformed(this);
		}
	}

	public void addActionListener(Listener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * The restriction typed for the column (model index), "" for none.
	 */
	public String getColumnRestriction(int column) {
		// An out-of-range index, including a negative one, reads as "" instead of throwing.
		return column < 0 || column >= restrictions.length ? "" : restrictions[column];
	}

	public void clearAllColumnRestrictions() {
		// Resets every column and empties the field without notifying listeners; the flag keeps
		// the field's change events from writing into restrictions meanwhile.
		for (int i = 0; i < restrictions.length; i++) restrictions[i] = "";
		updatingField = true;
		restrictionField.setText("");
		updatingField = false;
	}

	/**
	 * The selected rows, as model indexes.
	 */
	public int[] getSelectedRows() {
		// JTable returns view indexes; each one is mapped through the sorter so callers can index
		// tableModel directly.
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) rows[i] = table.convertRowIndexToModel(rows[i]);
		return rows;
	}

	/**
	 * With true, selecting one row with a click accepts it.
	 */
	public void setOptionDoAcceptWithSingleRowSelection(boolean accept) {
		acceptWithSingleRowSelection = accept;
	}

	public void setPopupMenuSingleSelection(JPopupMenu popupMenu) {
		singlePopupMenu = popupMenu;
	}

	public void setPopupMenuMultipleSelection(JPopupMenu popupMenu) {
		multiplePopupMenu = popupMenu;
	}

	public JTextField getRestrictionField() {
		return restrictionField;
	}

	public JTable getTable() {
		return table;
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public JButton getAcceptButton() {
		return acceptButton;
	}

	public JButton getApplyButton() {
		return applyButton;
	}

	public JButton getClearButton() {
		return clearButton;
	}

	public JComponent getComponent() {
		return component;
	}

}
