/*
 * Drives the search list of the inventory view: it builds a selection table for a theme, turns the
 * column restrictions the user types into a row filter, asks the client for matching rows and
 * shows them as Inventarisatie rows. Each setModel call replaces the table, its model and its
 * popup menus, so the other methods work on the table built last. Table events arrive through the
 * SelectionTable listener methods and menu clicks through actionPerformed. Both paths can end in
 * openSelection, which hands one or several selected rows to the client unless an active wizard
 * blocks it. The ZoekPanel supplies the selected theme at search and open time.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.orbitx.uif.util.SelectionTable;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnValue;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStepList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * InventarisatieZoekPanel
 * 
 * 
 */
public class InventarisatieZoekPanel implements SelectionTable.Listener,
		ActionListener {

	/**
	 * Outer panel returned by getComponent; it keeps listPanel in its centre for its whole life.
	 */
	private JPanel component;

	/**
	 * Holds the current table; setModel empties and refills it on every call.
	 */
	private JPanel listPanel;

	/**
	 * Replaced by each setModel call. Every other method reads rows, restrictions and the table
	 * model through it.
	 */
	private SelectionTable selectionTable;

	private InventorySuiteClient client;

	/**
	 * Source of the selected theme, read when searching and when opening a selection.
	 */
	private ZoekPanel zoekPanel;

	/**
	 * Passed unchanged to every SelectionTable that setModel builds.
	 */
	final private JPanel parentPanel;

	/**
	 * Used for a single selected row; it gets the edit item only when the client reports an
	 * administrator.
	 */
	private JPopupMenu singlePopupMenu;

	private JPopupMenu multiplePopupMenu;

	private JMenuItem showOnMapItem;

	private JMenuItem editItem;

	private JMenuItem showItemsOnMapItem;
	
	/**
	 * InventarisatieZoekPanel
	 * 
	 * @param zoekPanel
	 *            ZoekPanel
	 * @param inventarisatieSuite
	 *            InventorySuiteClient
	 * @param parentPanel
	 *            JPanel
	 */
	public InventarisatieZoekPanel(ZoekPanel zoekPanel,
			InventorySuiteClient inventarisatieSuite, JPanel parentPanel) {
		super();

		this.zoekPanel = zoekPanel;
		this.client = inventarisatieSuite;
		this.parentPanel = parentPanel;

		final InventarisatieZoekPanel panel = this;

		component = new JPanel(new BorderLayout());
		// A 3-pixel top margin separates the list from what sits above it.
		panel.component.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

		listPanel = new JPanel(new BorderLayout());
		panel.component.add(listPanel, BorderLayout.CENTER);

		// Builds an empty table with no theme, so selectionTable is set once the constructor
		// returns; getRestrictionField and getModel dereference it directly.
		panel.setModel(null);
	}

	/**
	 * getComponent
	 * 
	 * @return JComponent
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * getRestrictionField
	 * 
	 * @return String
	 */
	public String getRestrictionField() {
		return (selectionTable.getRestrictionField().getText());
	}

	/**
	 * setModel
	 * 
	 * @param theme
	 *            String
	 */
	public void setModel(String theme) {
		// Drops the previous table; the new one is added near the end of this method.
		listPanel.removeAll();

		final String threadTheme = theme;
		final InventarisatieZoekPanel panel = this;

		InventarisatieModel aModel;

		// A null theme gives a model with all four parts null. In InventarisatieTableModel, null
		// widths leave the visible and length column arrays null.
		if (threadTheme == null) {

			aModel = new InventarisatieModel(null, null, null, null);

		} else {

			// For a real theme, the client supplies the hidden attributes and column widths that
			// shape the model.
			String attributesHiddenByTheme = client
					.getAttributesHiddenByTheme(threadTheme);
			Integer[] widthsByTheme = client.getWidthsByTheme(threadTheme);

			aModel = client.maakModelInventaris(threadTheme,
					attributesHiddenByTheme, widthsByTheme);
		}
		// When there are fewer widths than attributes, the rest get 125. For example, widths {80,
		// 60, 40} for 5 attributes give lengths {80, 60, 40, 125, 125} and visible columns {0, 1,
		// 2, 3, 4}.
		InventarisatieTableModel tableModel = new InventarisatieTableModel(
				aModel);

		//
		// Stel de eigenschappen in.
		//
		Properties properties = new Properties();

		// The keys AL, RL, RV, ACRBL, APRBL, CRBL and MS are passed to SelectionTable as labels
		// and options. A label is only put when the language lookup returns something.
		String acceptLabel = Settings.getLanguage("", null);
		if (acceptLabel != null) {
			properties.put("AL", acceptLabel);
		}

		// " : " is appended, so with the fallback the label reads "Lijst beperken : kolom : ".
		String restrictionLabel = Settings.getLanguage(
				"inventarisatie_suite.tab.find.restriction.by.label",
				"Lijst beperken : kolom")
				+ " : ";
		if (restrictionLabel != null) {
			properties.put("RL", restrictionLabel);
		}

		String restrictionValueLabel = " "
				+ Settings.getLanguage(
						"inventarisatie_suite.tab.find.restriction.value.label",
						"met waarde") + " : ";
		if (restrictionValueLabel != null) {
			properties.put("RV", restrictionValueLabel);
		}

		String acceptRowsLabel = Settings.getLanguage("inventarisatie_suite.tab.find.accepts.rows.button.label", "Toon op kaart");
		if (acceptRowsLabel != null) {
			properties.put("ACRBL", acceptRowsLabel);
		}
		
		String applyLabel = Settings.getLanguage("inventarisatie_suite.tab.find.apply.restrictions.button.label", "Maak Lijst");
		if (applyLabel != null) {
			properties.put("APRBL", applyLabel);
		}
		
		String clearLabel = Settings.getLanguage("inventarisatie_suite.tab.find.clear.restrictions.button.label",
				"Wis Restricties");
		if (clearLabel != null) {
			properties.put("CRBL", clearLabel);
		}
		
		// Meervoudige selectie toestaan
		properties.put("MS", "true");

		// restrictableColumns is null here because getRestrictableColumns returns null. The
		// visible and length columns come from the widths handling in the table model.
		int[] visibleColumns = tableModel.getVisibleColumns();
		int[] restrictableColumns = tableModel.getRestrictableColumns();
		int[] lengthColumns = tableModel.getLengthColumns();

		// Later methods cast getTableModel() back to InventarisatieTableModel; this holds because
		// this model is the one passed in here.
		panel.selectionTable = new SelectionTable(properties, tableModel,
				visibleColumns, restrictableColumns, lengthColumns,
				parentPanel, false);
		panel.selectionTable.setOptionDoAcceptWithSingleRowSelection(true);
		// This panel receives the accept, apply and clear events, and each handler checks the
		// source against selectionTable.
		panel.selectionTable.addActionListener(panel);

		// InventarisatieTableModel does not override getColumnClass, so every column reports
		// Object and this renderer draws all cells.
		panel.selectionTable
				.getTable()
				.setDefaultRenderer(Object.class,
						new InventarisatieCellRenderer(panel.selectionTable));

		// Pas hier de ToolTipText aan aan de buttons
		// Button : toon inventaris
		JButton button = panel.selectionTable.getAcceptButton();
		// Each tooltip is set only when the table provides that button.
		if (button != null)
			button.setToolTipText(Settings.getLanguage("inventarisatie_suite.tab.find.accept.button.tooltip", "Toon documenten."));
		// Button : Apply restrictions : refresh
		button = panel.selectionTable.getApplyButton();
		if (button != null)
			button.setToolTipText(Settings.getLanguage("inventarisatie_suite.tab.find.apply.button.tooltip", "Maak een lijst aan de hand van de restricties."));
		// Button : Clear all column restrictions
		button = panel.selectionTable.getClearButton();
		if (button != null)
			button.setToolTipText(Settings.getLanguage("inventarisatie_suite.tab.find.clear.button.tooltip", "Wis de restricties en maak de lijst leeg."));
		
		//
		// Maak de popupMenu's aan
		//
		JPanel eastPanel = OrbitComponents.createPanel(new BorderLayout());
		// The selection table is wrapped in its own panel, and listPanel receives that panel at
		// the end.
		eastPanel.add(panel.selectionTable.getComponent(), BorderLayout.CENTER);
		
		// All three menu items share this panel as listener; actionPerformed tells them apart by
		// event source.
		panel.showOnMapItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.tab.find.menu_item.show", "Show item on map"));
		panel.showOnMapItem.addActionListener(panel);

		panel.editItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.tab.find.menu_item.edit", "Edit item"));
		panel.editItem.addActionListener(panel);

		panel.showItemsOnMapItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.tab.find.menu_item.show_items", "Show items on map"));
		panel.showItemsOnMapItem.addActionListener(panel);

		panel.singlePopupMenu = OrbitComponents.createPopupMenu();
		panel.singlePopupMenu.add(panel.showOnMapItem);
		// Only administrators get the edit entry in this menu, so the edit branch of
		// actionPerformed is reached from here only for them.
		if (panel.client.isAdministrator())
			panel.singlePopupMenu.add(panel.editItem);
		
		panel.multiplePopupMenu = OrbitComponents.createPopupMenu();
		panel.multiplePopupMenu.add(panel.showItemsOnMapItem);
				
		// The single-row and multi-row menus are registered separately on the table.
		panel.selectionTable
				.setPopupMenuSingleSelection(panel.singlePopupMenu);
		panel.selectionTable.setPopupMenuMultipleSelection(panel.multiplePopupMenu);
		
		listPanel.add(eastPanel);
		// validate and repaint are needed because components were removed and added after the
		// panel may already be showing.
		listPanel.validate();
		listPanel.repaint();

		panel.component.validate();
		panel.component.repaint();
	}

	/**
	 * getModel
	 * 
	 * @param theme
	 *            String
	 * @return InventarisatieModel
	 */
	public InventarisatieModel getModel(String theme) {
		// The model comes from the table built by the last setModel call, whatever theme is
		// passed.
		InventarisatieTableModel tableModel = (InventarisatieTableModel) selectionTable
				.getTableModel();
		InventarisatieModel aModel = tableModel.getInventarisatieModel();
		return aModel;
	}

	/**
	 * createInventarisaties
	 * 
	 * @param theme
	 *            String
	 * @param rows
	 *            Object[][]
	 * @return List<Inventarisatie>
	 */
	private List<Inventarisatie> createInventarisaties(String theme,
			Object[][] rows) {
		List<Inventarisatie> inventarisaties = new ArrayList<Inventarisatie>();

		// Returns an empty list rather than null when theme or rows is null. Otherwise it builds
		// one Inventarisatie per row, all sharing the current model.
		if (theme != null && rows != null) {

			InventarisatieModel aModel = getModel(theme);
			for (int i = 0; i < rows.length; i++) {
				Inventarisatie inventarisatie = new Inventarisatie(aModel,
						rows[i]);

				inventarisaties.add(inventarisatie);
			}
		}
		return (inventarisaties);
	}

	/**
	 * acceptRowsPerformed
	 * 
	 * @param source
	 *            SelectionTable
	 * @param fromDoubleClick
	 *            boolean
	 */
	public void acceptRowsPerformed(SelectionTable source, boolean fromDoubleClick) {

		// Events from any other SelectionTable are ignored.
		if (source == selectionTable) {
			openSelection(fromDoubleClick);
		}
	}

	/**
	 * applyRestrictionsPerformed
	 * 
	 * @param source
	 *            SelectionTable
	 */
	public void applyRestrictionsPerformed(SelectionTable source) {

		if (source == selectionTable) {
			// Without a selected theme there is no search; the method returns before the busy
			// cursor is set, so nothing needs clearing.
			String theme = zoekPanel.getSelectedThema();
			if (theme == null)
				return;

			InventarisatieModel aModel = this.getModel(theme);
			if (aModel == null)
				return;

			// The busy cursor is cleared on both exits below: the return after a filter error and
			// the end of the method.
			CursorManager.setBusyCursor();
			 
			InventarisatieTableModel tableModel = (InventarisatieTableModel) source
					.getTableModel();
			// Each non-empty column restriction adds one entry keyed by the attribute name. If
			// every column is empty, the filter has no restrictions.
			RowFilter rowFilter = new RowFilter();
			try {
				int columnCount = tableModel.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					//
					// Haal de value op als String
					//
					String restrictionValue = source
							.getColumnRestriction(i);

					// Lege restricties worden overgeslagen
					if (restrictionValue.length() > 0) {
						//
						// value = null
						//
						if (restrictionValue.equalsIgnoreCase("null")) {
							// Typing null, in any case, matches the type's empty value or null;
							// for example, a Double column gets {0.0, null}. Any type other than
							// the four listed adds no restriction.
							Attribuut attribuut = tableModel
									.getAttributeForColumn(i);
							String attributeName = attribuut.getNaam();
							//
							// Bepaal het Type (8 = String, 4 = Integer,
							// 7 = Double, 1 = Boolean)
							//
							int type = attribuut.getType();
							if (type == 8) {

								rowFilter.addRestriction(attributeName,
										new Object[] { "", null });

							} else if (type == 4) {

								rowFilter.addRestriction(attributeName,
										new Object[] { 0, null });

							} else if (type == 7) {

								rowFilter.addRestriction(attributeName,
										new Object[] { 0.0, null });

							} else if (type == 1) {

								rowFilter.addRestriction(attributeName, new Object[] {
										Boolean.FALSE, null });
							}

						} else {

							// For a concrete value, ColumnValue converts the typed text according
							// to the attribute type.
							Attribuut attribuut = tableModel
									.getAttributeForColumn(i);
							//
							// Bepaal het Type
							//
							int type = attribuut.getType();

							//
							// Haal de value op als object
							//
							Object value = ColumnValue.getValue(
									restrictionValue, type);

							// String and integer values become text with % appended; for example,
							// 12 in an integer column becomes "12%".
							if (type == 8) {

								//
								// Aanpassen value bij String
								//
								value = value + "%";
							} else

							if (type == 4) {

								//
								// Aanpassen value bij Integer
								//
								value = value + "%";
							} else

							if (type == 1) {
								
								//
								// Aanpassen value bij Boolean
								//
								if (value == null) {
									// A null conversion becomes FALSE; otherwise the text is read
									// as a boolean, with false as the default.
									value = Boolean.FALSE;
								} else {
									value = Numbers.getBoolean(value.toString(), false);
									
								}
							}

							//
							// Selecteer alleen rijen met de value voor dit veld.
							//
							rowFilter.addRestriction(attribuut.getNaam(),
									new Object[] { value });
						}
					}
				}
			} catch (Exception e1) {
				// On a filter error the list is set to null, which the table model counts as zero
				// rows. The method then clears the cursor and returns.
				Message.printError("InventarisatieZoekPanel", e1,
						"Error while making row filter");

				tableModel.setInventarisaties(null);
				CursorManager.clearBusyCursor();
				return;
			}

			//
			// Zoek inventarisaties
			//
			 Message.print("InventarisatieZoekPanel",
			 "Searching records from available inventories.");
			 rowFilter.printInfo();

			try {
				// The table name is resolved in two steps: theme to dataset name, then dataset
				// name to table name.
				String dataSetName = client
						.getDataSetNameByTheme(theme);
				String tableName = client.getTableNameByDataSetName(dataSetName);
				// Rijnummers
				int[] rowNumbers = new int[0];
				// De Kolomnamen
				String[] columnNames = aModel.getKolomNamen();
				// An empty rowNumbers array and the model's column names are passed with the
				// filter. Each element of the result becomes one Inventarisatie.
				Object[][] rows = client.zoekData(theme, rowFilter, tableName, rowNumbers, columnNames);
				// Maak uit de rows een lijst met inventarisaties
				List<Inventarisatie> inventarisaties = createInventarisaties(theme, rows);
				//
				 Message.print("InventarisatieZoekPanel",
				 "They are found " + rows.length + " inventories.");

				// Only a successful search replaces the list; if an exception is thrown before
				// this point, the previous rows stay in the table.
				tableModel.setInventarisaties(inventarisaties);
			} catch (Exception e) {
				Message.printError("InventarisatieZoekPanel",
						e, "Error while processing row filter (find inventories)");
			}

			CursorManager.clearBusyCursor();
		}
	}

	/**
	 * clearRestrictionsPerformed
	 * 
	 * @param source
	 *            SelectionTable
	 */
	public void clearRestrictionsPerformed(SelectionTable source) {
		if (source == selectionTable) {
			// Clearing and then reapplying runs a search for the selected theme with no column
			// restrictions.
			source.clearAllColumnRestrictions();
			applyRestrictionsPerformed(source);
		}
	}

	/**
	 * verwijderenRecordsTabel
	 */
	public void verwijderenRecordsTabel() {
		
		InventarisatieTableModel tableModel = (InventarisatieTableModel) selectionTable
				.getTableModel();
		// A null list shows as zero rows.
		tableModel.setInventarisaties(null);

		// While the workspace holds a wizard component, the client's current inventarisatie is
		// kept; otherwise it is cleared too.
		if (client.getWorkspace().hasWizardComponent())
			return;

		// Verwijder de meest recente inventarisatie
		client.setInventarisatie(null, null, false);
	}

	/**
	 * openSelection
	 * 
	 * @param fromDoubleClick
	 *            boolean
	 */
	private void openSelection(boolean fromDoubleClick) {
		//
		// Controleer de wizardstap : indien we op stap 1 en/of 2 zijn open dan
		// het nieuwe inventaris, anders niet.
		//
		boolean openNewInventory = true;
		// Three cases apply. No wizard, or any wizard not named below, lets the selection open.
		// The edit or remove wizard allows it only at step index 0 or when it has no step list,
		// and the new-item and fast-inventory wizards always block it.
		I_Wizard wizard = client.getWorkspace().getWizard();
		if (wizard != null) {
			if (wizard == client.getEditItemWizard()
					|| wizard == client.getRemoveItemWizard()) {
				WizardStepList list = wizard.getStepList();
				if (list != null) {
					int index = list.getStepIndex();
					if (index != 0) {
						openNewInventory = false;
					}
				}
			} else if (wizard == client.getNewItemWizard()
					|| wizard == client.getFastInventoryWizard()) {
				openNewInventory = false;
			}
		}
		Message.print("InventarisatieZoekPanel",
				"New Inventory-object ? " + openNewInventory);

		// Open geen inventaris-object, dan hoeft de methode hier niet afgewerkt
		// te worden.
		if (!openNewInventory) {
			return;
		}

		//
		// selectedRow
		//
		int[] selectedRows = selectionTable.getSelectedRows();
		// Er is niets geselecteerd.
		if (selectedRows == null || selectedRows.length == 0) {
			// With nothing selected, the client's inventarisatie is cleared.
			client.setInventarisatie(null, null, false);
		} else if (selectedRows.length == 1) {

			//
			// Haal de inventarisatie op.
			//
			CursorManager.setBusyCursor();
			// For one row, that row's Inventarisatie is passed with the theme and the double-click
			// flag. Errors are logged, and the cursor is still cleared afterwards.
			try {
				// Haal de rij op uit de tabel
				int selectedRow = selectedRows[0];

				InventarisatieTableModel tableModel = (InventarisatieTableModel) selectionTable
						.getTableModel();
				Inventarisatie inventarisatie = tableModel
						.getSelectedInventarisatie(selectedRow);

				// Haal de selected theme op
				String theme = zoekPanel.getSelectedThema();

				// Voer de gevonden inventaris in.
				client.setInventarisatie(theme, inventarisatie,
						fromDoubleClick);

			} catch (Exception e1) {
				Message.printError("InventarisatieZoekPanel", e1,
						"Error bij het tonen van een inventarisatie.");
			}
			CursorManager.clearBusyCursor();

		} else {

			//
			// Haal de lijst van lokatie-objecten op.
			//
			client.setInventarisatie(null, null, false);

			// Maak een lijst met de inventarisaties.
			ArrayList<Inventarisatie> inventarisaties = new ArrayList<Inventarisatie>();
			// For several rows, the single inventarisatie has already been cleared. All selected
			// rows, in the order getSelectedRows returns, then go to the client as one list with
			// the theme.
			InventarisatieTableModel tableModel = (InventarisatieTableModel) selectionTable
					.getTableModel();
			for (int i = 0; i < selectedRows.length; i++) {
				// Haal de rij op uit de tabel
				int selectedRow = selectedRows[i];
				// Haal de inventarisatie op uit de rij
				Inventarisatie inventarisatie = tableModel
						.getSelectedInventarisatie(selectedRow);
				// Voeg de inventarisatie toe aan de lijst.
				inventarisaties.add(inventarisatie);
			}
			// Haal de selected theme op
			String theme = zoekPanel.getSelectedThema();

			//
			// Ga naar de inventarisatie.
			//
			client.setInventarisaties(theme, inventarisaties);

		}
	}

	/**
	 * setButtonSelecteerDocumenten
	 * 
	 * @param enabled
	 *            boolean
	 */
	public void setButtonSelecteerDocumenten(boolean enabled) {
		// Get the button
		JButton acceptButton = selectionTable.getAcceptButton();
		// Enable/disable the button
		acceptButton.setEnabled(enabled);
	}

	/**
	 * setRows
	 * 
	 * @param theme
	 *            String
	 * @param rows
	 *            Object[][]
	 */
	final void setRows(String theme, Object[][] rows) {
		// Maak een view aan van de recordtabel
		InventarisatieTableModel tableModel = (InventarisatieTableModel) selectionTable
				.getTableModel();

		// Maak uit de rows een lijst met inventarisaties
		List<Inventarisatie> inventarisaties = createInventarisaties(theme,
				rows);
		// Voeg de lijst toe aan de viewTabel (en update)
		tableModel.setInventarisaties(inventarisaties);
	}

	/**
	 * actionPerformed
	 * 
	 * @param event
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		// Toon op kaart (single-value)
		if (showOnMapItem == event.getSource()) {
			// fromDoubleClick = true
			openSelection(true);
		} else
			// Toon op kaart (multiple-value)
			if (showItemsOnMapItem == event.getSource()) {
				// fromDoubleClick = true
				openSelection(true);
			} else
				// Pas gegevens aan (single-value)
				if (editItem == event.getSource()) {
					// fromDoubleClick = true
					openSelection(true);
					// openSelection runs first, so its wizard check sees the state from before the
					// edit wizard is activated.
					client.activateWizard("editeer_inventaris");
				}
	}
}
