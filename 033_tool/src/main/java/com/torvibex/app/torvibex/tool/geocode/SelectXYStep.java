/*
 * Lets the user choose the X, Y and optional Z columns of the wizard's table, and decides whether
 * the table's header row is really data. Each combo has its own column model filled from the same
 * column definitions. On activation, refreshColumns keeps earlier choices by name or guesses them
 * from common coordinate column names, then updateNoHeaderCheck tests whether the chosen X and Y
 * header names parse as coordinates. The step counts as complete once a table exists and both X
 * and Y name real columns.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SelectXYStep extends AbstractWizardStep implements ActionListener { 
	
	/**
	 * Source name for the error messages logged when column definitions cannot be read.
	 */
	private String logTag = "SelectXYStep";
	
	private GeocodeWizard wizard;
	private JPanel panel;
	
	private JComboBox xCombo;
	/**
	 * Each combo has its own model so the three selections stay independent even though the lists
	 * hold the same columns.
	 */
	private TableColumnComboBoxModel xModel;
	private JComboBox yCombo;
	private TableColumnComboBoxModel yModel;
	private JComboBox zCombo;
	private TableColumnComboBoxModel zModel;
	private JCheckBox noHeaderCheck;

	public SelectXYStep(I_Wizard wizardIn) {
		super(wizardIn, 
				Settings.getLanguage("uif.importgeocodewizard.selectxy.username", "Find XY"),
				Settings.getLanguage("uif.importgeocodewizard.selectxy.title","Select X and Y attributes"));
		
		wizard = (GeocodeWizard) wizardIn;

		this.createWizardComponents();
	}
	
	protected void createWizardComponents() {

		panel = WizardStyle.getPanel();
		WizardStyle.setOuterBorder(panel);

		xModel = new TableColumnComboBoxModel();
		xCombo = OrbitComponents.createComboBox(xModel);
		Components.setPreferredWidth(xCombo, 225);

		yModel = new TableColumnComboBoxModel();
		yCombo = OrbitComponents.createComboBox(yModel);
		Components.setPreferredWidth(yCombo, 225);

		zModel = new TableColumnComboBoxModel();
		zCombo = OrbitComponents.createComboBox(zModel);
		Components.setPreferredWidth(zCombo, 225);

		noHeaderCheck = OrbitComponents.createCheckBox(Settings
				.getLanguage("uif.importgeocodewizard.selectxy.noheader",
						"No header record"));

		noHeaderCheck.setToolTipText("Import the detected header as a normal record?");

		// All four controls report to actionPerformed, which rechecks completion and the header
		// checkbox.
		xCombo.addActionListener(this);
		yCombo.addActionListener(this);
		zCombo.addActionListener(this);
		noHeaderCheck.addActionListener(this);
		
		// assemble components
		JPanel container = OrbitComponents.createPanel(new TableLayout(2, 2));
		container.add(OrbitComponents.createLabel(Settings
				.getLanguage("uif.importgeocodewizard.selectxy.attributex.label",
						"X attribute : ")));
		container.add(xCombo);
		container.add(OrbitComponents.createLabel(Settings
				.getLanguage("uif.importgeocodewizard.selectxy.attributey.label",
						"Y attribute : ")));
		container.add(yCombo);
		container.add(OrbitComponents.createLabel(Settings
				.getLanguage("uif.importgeocodewizard.selectxy.attributez.label",
						"Z attribute : ")));
		container.add(zCombo);

		JPanel mainPanel = OrbitComponents.createPanel(new VerticalLayout());

		mainPanel.add(container, VerticalLayout.place(0));
		mainPanel.add(noHeaderCheck, VerticalLayout.place(10));

		// Fills the combos during construction; if the wizard has no table yet, this does nothing
		// until the step is activated.
		refreshColumns();
		
		// wrap in standard wizard component
		JPanel impanel = super.generateBasicComponent();
		WizardStyle.text(impanel, Settings.getLanguage("uif.importgeocodewizard.selectxy.description", "Select X and Y attributes"), 5);
		WizardStyle.component(impanel, mainPanel);
		super.setComponent(impanel);
	}
	@Override
	public void activatedStep() {
		super.activatedStep();
		this.refreshColumns();
		this.updateCompletion();
	}
	/**
	 * Z is not required here. For example, X at column 0, Y at column 1 and Z on the placeholder
	 * still completes, while a missing table or Y at -1 does not.
	 */
	public void updateCompletion() {
		boolean completed = false;

		completed |= wizard.getTable() != null;
		completed &= this.getXColumnIndex() >= 0 && this.getYColumnIndex() >= 0;

		this.setCompleted(completed);
	}
	public int getXColumnIndex() {
		return xModel.toTableIndex(xCombo.getSelectedIndex());
	}
	public int getYColumnIndex() {
		return yModel.toTableIndex(yCombo.getSelectedIndex());
	}
	public int getZColumnIndex() {
		return zModel.toTableIndex(zCombo.getSelectedIndex());
	}

	/**
	 * True means the first record is treated as data rather than column names.
	 */
	public boolean noHeaderFound() {
		return noHeaderCheck.isSelected();
	}

	/**
	 * Starts at 1 to skip the placeholder at list index 0 and returns i-1, a table index. It
	 * compares string forms rather than identity because the refill created new item objects. A
	 * previously selected placeholder never matches, so the result is -1.
	 */
	private static int indexOfValue(TableColumnComboBoxModel model, Object value) {
		for (int i = 1; i < model.getSize(); i++) {
			Object o = model.getElementAt(i);
			if (o.toString().equals(value.toString())) {
				return i - 1;
			}
		}
		return -1;
	}

	private void refreshColumns() {
		// Captured before the models are cleared, since clearing discards the old items and
		// selections.
		Object x = xCombo.getSelectedItem();
		Object y = yCombo.getSelectedItem();
		Object z = zCombo.getSelectedItem();
		I_Table table = wizard.getTable();
		// With no table, the combos keep their old contents.
		if (table == null) {
			return;
		}
		try {
			xModel.clear();
			yModel.clear();
			zModel.clear();
			ColumnDefinition[] columnDefinitions = table
					.getColumnDefinitions();

			xModel.setColumnDefinitions(columnDefinitions);
			yModel.setColumnDefinitions(columnDefinitions);
			zModel.setColumnDefinitions(columnDefinitions);

			int xIndex = -1, yIndex = -1, zIndex = -1;
			if (x != null) {
				xIndex = indexOfValue(xModel, x);
			}
			if (y != null) {
				yIndex = indexOfValue(yModel, y);
			}
			if (z != null) {
				zIndex = indexOfValue(zModel, z);
			}

			// try to guess helpful default columns
			// x
			if (xIndex < 0) {
				xIndex = xModel.getTableIndex("X");
			}
			if (xIndex < 0) {
				xIndex = xModel.getTableIndex("Longitude");
			}
			if (xIndex < 0) {
				xIndex = xModel.getTableIndex("Long");
			}
			if (xIndex < 0) {
				xIndex = xModel.getTableIndex("Lon");
			}
			// y
			if (yIndex < 0) {
				yIndex = yModel.getTableIndex("Y");
			}
			if (yIndex < 0) {
				yIndex = yModel.getTableIndex("Latitude");
			}
			if (yIndex < 0) {
				yIndex = yModel.getTableIndex("Lat");
			}
			// z
			if (zIndex < 0) {
				zIndex = zModel.getTableIndex("Z");
			}
			if (zIndex < 0) {
				zIndex = zModel.getTableIndex("Altitude");
			}
			if (zIndex < 0) {
				zIndex = zModel.getTableIndex("Alt");
			}
			if (zIndex < 0) {
				zIndex = zModel.getTableIndex("Height");
			}

			// apply indices
			xCombo.setSelectedIndex(xModel.toListIndex(xIndex));
			yCombo.setSelectedIndex(yModel.toListIndex(yIndex));
			zCombo.setSelectedIndex(zModel.toListIndex(zIndex));
		} catch (Exception e) {
			// On failure, all three combos show only " -no columns- " and the header check is
			// skipped.
			xModel.clear();
			yModel.clear();
			zModel.clear();
			// shouldn't happen
			Message.printError(logTag, e,
					"Exception while getting column definitions from table.");
			return;
		}

		// Runs after the selections are applied, because it reads the chosen X and Y indices.
		this.updateNoHeaderCheck();
	}

	private void updateNoHeaderCheck() {

		I_Table table = wizard.getTable();

		ColumnDefinition[] columnDefinitions = null;
		try {
			columnDefinitions = table.getColumnDefinitions();
		} catch (Exception e) {
			// shouldn't happen
			Message.printError(logTag, e,
					"Exception while getting column definitions from table.");
			return;
		}
		int xIndex = xModel.toTableIndex(xCombo.getSelectedIndex());
		int yIndex = yModel.toTableIndex(yCombo.getSelectedIndex());

		// validate indices
		noHeaderCheck.setEnabled(true);
		boolean validIndices = true;
		validIndices &= xIndex >= 0 && yIndex >= 0;

		if (validIndices) {
			// header names that parse as coordinates mean there is no header record
			String xHeader = columnDefinitions[xIndex].getName();
			String yHeader = columnDefinitions[yIndex].getName();

			boolean allValid = true;
			allValid &= isCoordinateName(xHeader);
			// Short-circuits, so the Y name is not parsed once the X name has failed.
			allValid = allValid && isCoordinateName(yHeader);

			this.noHeaderCheck.setSelected(allValid);
			// Once both columns are chosen, the checkbox is decided by the header names and locked
			// against manual change.
			noHeaderCheck.setEnabled(false);
		}
	}

	/**
	 * A name counts as a coordinate when ImportTask.fetchCoordinate accepts it without throwing;
	 * any exception means false.
	 */
	private static boolean isCoordinateName(String name) {
		try {
			ImportTask.fetchCoordinate(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.updateCompletion();
		this.updateNoHeaderCheck();
	}

	public static interface Listener {
		void attributesSelected(ColumnDefinition xPrototype,
								ColumnDefinition yPrototype, ColumnDefinition zPrototype);
	}

}
