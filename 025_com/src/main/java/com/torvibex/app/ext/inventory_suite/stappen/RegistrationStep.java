package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.model.ThemeComboBox;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlPanel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard step to register inventory items of a selected theme by measuring them.
 */
public final class RegistrationStep extends AbstractWizardStep implements
		MeasureListener, ToolAction.Listener, ActionListener, ItemListener {
	/** Reference to the extension. */
	private InventorySuiteClient inventorySuiteClient;

	/**
	 * Wizard that owns this step; it supplies the next-object action and the measured object.
	 */
	private I_InventoryItemWizard itemWizard;

	/** ComboBox with the themes. */
	private JComboBox themeComboBox;
	/** Model of the combo box of themes. */
	private DefaultComboBoxModel themeComboModel;
	/** Label to show the type of spatial object of the current theme. */
	private JLabel typeLabel;
	/** Prefix text of the type label. */
	private String typeSpatialLabel;
	/** Check if a measurement is active or not. */
	private boolean measuring;

	/** Actions. */
	private ToolAction clearObjectAction;
	/**
	 * Switches to the verify wizard for the selected theme.
	 */
	private ToolAction verifyAction;

	/**
	 * Keyboard action that toggles measureAttributeBox.
	 */
	private ToolAction measureAttributeAction;

	/** Check box to measure attributes. */
	private JCheckBox measureAttributeBox;

	/** Panels with the measure buttons (point, line, polygon or box). */
	private JPanel activeMeasurePanel;
	private JPanel pointPanel;
	private JPanel linePanel;
	private JPanel areaPanel;
	private JPanel boxPanel;

	/** Theme of the current measured object. */
	private String selectedTheme;
	/** Invetory object for the current selected theme. */
	private InventoryObject inventoryObject;
	/** Spatial type of the current selected theme. */
	private int spatialType;
	/** Check if the the theme is from a bounding box dataset. */
	private boolean boxDataSet;

	/**
	 * Measure type of the last pressed measure button; it is 0 until a button is pressed.
	 */
	private int lastMeasureType;

	/**
	 * Constructor.
	 * @param inventorySuiteClient Reference to the extension.
	 */
	public RegistrationStep(InventorySuiteClient inventorySuiteClient,
						I_InventoryItemWizard itemWizard,
							String name,
							String description) {
		super(itemWizard, name, description);

		this.inventorySuiteClient = inventorySuiteClient;
		this.itemWizard = itemWizard;

		clearObjectAction = ToolActionFactory.create("",
				"inventarisatie_suite.fast.inventory.step.registration.clear.object.button",
				"Clear Object",
				"",
				this);

		verifyAction = ToolActionFactory.create("",
				"inventarisatie_suite.fast.inventory.step.registration.verify.button",
				"Verify Items",
				"",
				this);

		measureAttributeAction = ToolActionFactory.create("",
				"inventory_suite.action.measure_attribute",
				"Measure Attribute",
				"",
				this);

		// --- Create main panel.
		final JPanel mainPanel = WizardStyle.stepPanel();

		// --- Create combobox with all the themes.
		themeComboModel = new DefaultComboBoxModel();
		// The combo from ThemeComboBox gets this class's model, so fillThemesComboModel controls
		// its items.
		themeComboBox = new ThemeComboBox(inventorySuiteClient).getComboBox();
		themeComboBox.setModel(themeComboModel);
		themeComboBox.addItemListener(this);
		WizardStyle.components(mainPanel, new JComponent[]{themeComboBox}, 5);

		// --- Create label to show the type of object of the current theme.
		typeSpatialLabel = Settings.getLanguage("inventarisatie_suite.fast.inventory.step.registration.type.spatial.label",
				"Type spatial dataset : ");
		typeLabel = OrbitComponents.createLabel("");
		measureAttributeBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("inventory_suite.action.measure_attribute.name",
						"Measure Attribute"));
		measureAttributeBox.addActionListener(this);
		final JPanel typePanel = OrbitComponents.createPanel(new HorizontalLayout());
		typePanel.add(typeLabel, HorizontalLayout.place(0));

		WizardStyle.components(mainPanel, new JComponent[]{typePanel}, 2);

		// --- Prepare panels of measures.
		KeyboardManager kbMgr = this.inventorySuiteClient.getKeyboardManager();
		pointPanel = this.inventorySuiteClient.getMeasureManager().
				getPanelWithMeasureButtons(1, this, kbMgr);
		linePanel = this.inventorySuiteClient.getMeasureManager().
				getPanelWithMeasureButtons(5, this, kbMgr);
		areaPanel = this.inventorySuiteClient.getMeasureManager().
				getPanelWithMeasureButtons(6, this, kbMgr);
		boxPanel = this.inventorySuiteClient.getMeasureManager().
				getPanelWithMeasureButtons(7, this, kbMgr);
		// --- Create panel for the measure buttons.
		activeMeasurePanel = OrbitComponents.createPanel(new HorizontalLayout());

		WizardStyle.components(mainPanel, new JComponent[]{activeMeasurePanel}, 10);

		measuring = false;

		// --- prepare next, clear and verify buttons
		JButton forwardButton = itemWizard.getNextObjectAction().createButton();
		JButton clearButton = clearObjectAction.createButton();
		JButton verifyButton = verifyAction.createButton();
		final JPanel buttonsPanel = OrbitComponents.createPanel(new HorizontalLayout());

		buttonsPanel.add(forwardButton, HorizontalLayout.place(0));
		buttonsPanel.add(clearButton, HorizontalLayout.place(5));
		buttonsPanel.add(verifyButton, HorizontalLayout.place(5));

		WizardStyle.components(mainPanel, new JComponent[]{buttonsPanel}, 5);

		WizardStyle.components(mainPanel, new JComponent[]{measureAttributeBox}, 5);

		final JPanel panelMeasure = MeasureControlPanel.getPanelMeasurePreferences(
				this.inventorySuiteClient.getDesktop());

		WizardStyle.components(mainPanel, new JComponent[]{panelMeasure}, 5);

		// --- Set component of the step
		JPanel webMainPanel = super.generateBasicComponent();
		WizardStyle.component(webMainPanel, mainPanel);
		super.setComponent(webMainPanel);

		// selectedTheme is still null here, so the guard in selectTheme passes and the initial
		// label and control states are set. The model stays empty until fillThemesComboModel is
		// called.
		selectTheme(InventorySuiteClient.CHOOSE_THEME);
		updateEnabledState();
	}

	/**
	 * Fill the theme's combo box with all the themes.
	 */
	public final void fillThemesComboModel() {
		// Index 0 is always CHOOSE_THEME; setComboBoxWithThemes relies on this.
		themeComboModel.removeAllElements();
		themeComboModel.addElement(InventorySuiteClient.CHOOSE_THEME);
		for (String description : inventorySuiteClient.getDescriptions()) {
			themeComboModel.addElement(description);
		}
	}

	/**
	 * Change the measure panel depending of the selected theme.
	 */
	private void updateMeasurePanel() {
		activeMeasurePanel.removeAll();
		if (selectedTheme != null && selectedTheme.equals(InventorySuiteClient.CHOOSE_THEME)) {
			final JPanel measureButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
			Components.setPreferredHeight(measureButtonsPanel, 25);
			activeMeasurePanel.add(measureButtonsPanel, HorizontalLayout.place(0));
		} else if (boxDataSet) {
			activeMeasurePanel.add(boxPanel, HorizontalLayout.place(0));
		} else if (spatialType == SpatialPoint.TYPE) {
			activeMeasurePanel.add(pointPanel, HorizontalLayout.place(0));
		} else if (spatialType == SpatialLine.TYPE) {
			activeMeasurePanel.add(linePanel, HorizontalLayout.place(0));
		} else if (spatialType == SpatialArea.TYPE) {
			activeMeasurePanel.add(areaPanel, HorizontalLayout.place(0));
		}
		activeMeasurePanel.revalidate();
		activeMeasurePanel.repaint();
	}

	/**
	 * Set the combo box theme model with the given theme.
	 *
	 * @param theme Theme to change in the combo box.
	 */
	public final void setComboBoxWithThemes(String theme) {
		String description = inventorySuiteClient.getDescriptionByTheme(theme);
		int index = themeComboModel.getIndexOf(description);
		// We do nothing if the theme is not found on the list or if it is
		// the first field of the combo box (empty field).
		if (index > 0) {
			themeComboBox.setSelectedIndex(index);
		}
	}

	/**
	 * Set the selected theme using the given theme.
	 *
	 * @param theme Theme (name of the dataset) to set as input theme.
	 */
	public final void setInventoryTheme(String theme) {
		if (theme == null) {
			return;
		}
		Message.print("RegistrationStep", "Registration items from theme '" + theme + "'");
		setComboBoxWithThemes(theme);
	}

	/**
	 * Select the input theme from the combo box. Change the measure type and
	 * stop the active measure.
	 *
	 * @param theme Input theme to select from the combo box.
	 */
	private void selectTheme(String theme) {
		// This avoids do the same twice.
		if (theme.equals(selectedTheme)) {
			return;
		}
		String typeString;
		// Clears the current object and measured geometry before switching. The false argument
		// keeps the combo box untouched, since setting it would fire itemStateChanged and re-enter
		// selectTheme.
		reset(false);
		// We check if the theme is not valid.
		if (theme.equals(InventorySuiteClient.CHOOSE_THEME)) {
			selectedTheme = InventorySuiteClient.CHOOSE_THEME;
			typeLabel.setText(typeSpatialLabel);
			updateEnabledState();
			spatialType = 0;
			boxDataSet = false;
		} else {
			selectedTheme = theme;
			final String name = inventorySuiteClient.getDataSetNameByTheme(selectedTheme);
			spatialType = inventorySuiteClient.getSpatialObjectTypeByDataSetName(name);
			boxDataSet = inventorySuiteClient.checkBoxes(name);
			typeString = null;
			if (boxDataSet) {
				typeString = "Box";
			} else if (spatialType == SpatialPoint.TYPE) {
				typeString = "Point";
			} else if (spatialType == SpatialLine.TYPE) {
				typeString = "Line";
			} else if (spatialType == SpatialArea.TYPE) {
				typeString = "Area";
			}
			typeString = typeSpatialLabel + " " + typeString;
			typeLabel.setText(typeString);
			updateEnabledState();
			inventorySuiteClient.setObjectTheme(selectedTheme);
			inventorySuiteClient.setDataSetList(selectedTheme, inventorySuiteClient.getListDescriptions());
		}
		// Stops any measurement that is still running so geometry measured for the previous theme
		// is not registered into the new one.
		stopMeasure();
	}

	/**
	 * Get the current selected theme.
	 *
	 * @return Current selected theme.
	 */
	public final String getSelectedTheme() {
		return selectedTheme;
	}

	/**
	 * Update the current state of the next, clear, verify and measure attribute controls.
	 */
	private void updateEnabledState() {
		// Clear, next and measure attribute need a registered object. Verify needs a real theme,
		// not CHOOSE_THEME or null.
		if (inventoryObject == null) {
			clearObjectAction.setEnabled(false);
			itemWizard.getNextObjectAction().setEnabled(false);
			measureAttributeAction.setEnabled(false);
			measureAttributeBox.setEnabled(false);
		} else {
			clearObjectAction.setEnabled(true);
			itemWizard.getNextObjectAction().setEnabled(true);
			measureAttributeAction.setEnabled(true);
			measureAttributeBox.setEnabled(true);
		}
		if (selectedTheme == null || selectedTheme.equals(InventorySuiteClient.CHOOSE_THEME)) {
			verifyAction.setEnabled(false);
		} else {
			verifyAction.setEnabled(true);
		}
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		// We do nothing if the selection it is unselected.
		if (event.getStateChange() == ItemEvent.DESELECTED) {
			// A combo box change fires DESELECTED for the old item and SELECTED for the new one,
			// so only the SELECTED event is handled to avoid doing the work twice.
			return;
		}
		if (event.getSource() == themeComboBox) {
			// Drops the current object id before switching theme, so the next measurement creates
			// a new item instead of updating one from the old dataset.
			inventorySuiteClient.setObjectId(null, true);
			final String description = event.getItem().toString();
			if (description.equals(InventorySuiteClient.CHOOSE_THEME)) {
				selectTheme(InventorySuiteClient.CHOOSE_THEME);
			} else {
				selectTheme(inventorySuiteClient.getThemeByDescription(description));
			}
			// Must run after selectTheme, because the panel choice depends on selectedTheme,
			// boxDataSet and spatialType. inventoryObject is cleared again here because
			// selectTheme returns early when the same theme is chosen again.
			updateMeasurePanel();
			inventoryObject = null;
			updateEnabledState();
		}
	}

	/**
	 * Start the measure manager with the given measure type.
	 */
	private void startMeasure(int measureType) {
		Message.print("RegistrationStep", "Start measure (" + measureType + ")");
		// Sets the flag so that stopMeasure will later stop the manager.
		measuring = true;
		inventorySuiteClient.getMeasureManager().start(measureType);
		inventorySuiteClient.getMeasureManager().setMeasureFunctionActivated(true);
		updateMeasurePanel();
		updateEnabledState();
	}

	/**
	 * Stop the measure manager.
	 */
	private void stopMeasure() {
		// Acts only while a measurement is running, so repeated calls are harmless.
		if (measuring) {
			Message.print("RegistrationStep", "Stop measure");
			measuring = false;
			updateMeasurePanel();
			inventorySuiteClient.getMeasureManager().stop();
			inventorySuiteClient.getMeasureManager().setMeasureFunctionActivated(false);
		}
	}

	/**
	 * Open the measure sidebar.
	 */
	private void openMeasureSidebar() {
		if (measureAttributeBox.isSelected()) {
			inventorySuiteClient.showMeasureSidebar();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The check box reports to this same listener, so it is handled first and returns before
		// its command could be read as a measure type.
		if (e.getSource() == measureAttributeBox) {
			openMeasureSidebar();
			return;
		}
		try {
			String command = e.getActionCommand();
			int type = Numbers.getInteger(command, -1);
			if (type >= 0) {
				// Only action commands that read as a non-negative integer start a measurement;
				// the measure button panels send their measure type this way. Any other command is
				// ignored. The type is kept so that resetNextObject and Clear Object can restart
				// the same kind of measurement.
				lastMeasureType = Integer.parseInt(command);
				startMeasure(lastMeasureType);
				// Bring the mapping tab to front.
				PanoramaExtensionUtils.mappingTabToFront(
						inventorySuiteClient.getApplication());
			}
		} catch (Exception err) {
			Message.printError("RegistrationStep", err, "Error while registration action");
		}
	}

	/**
	 * Register the callbacks to allow the creation of items using geo-dataset.
	 */
	public final void startRegistration() {
		Message.print("RegistrationStep", "- Start Registration");
		// Feature editing stays off while registering. This call must be balanced by
		// stopRegistration, which restores editing, removes the listener and removes the keyboard
		// actions.
		inventorySuiteClient.getMeasureManager().setPossibilityToEditingFeatures(false);
		inventorySuiteClient.getMeasureManager().addMeasureListener(this);
		inventorySuiteClient.addActionToKeyboardManager(clearObjectAction);
		inventorySuiteClient.addActionToKeyboardManager(verifyAction);
		inventorySuiteClient.addActionToKeyboardManager(measureAttributeAction);
	}

	/**
	 * Deregister the callbacks of the methods.
	 */
	public final void stopRegistration() {
		Message.print("RegistrationStep", "- Stop Registration");
		inventorySuiteClient.getMeasureManager().setPossibilityToEditingFeatures(true);
		inventorySuiteClient.getMeasureManager().removeMeasureListener(this);
		inventorySuiteClient.removeActionFromKeyboardManager(clearObjectAction);
		inventorySuiteClient.removeActionFromKeyboardManager(verifyAction);
		inventorySuiteClient.removeActionFromKeyboardManager(measureAttributeAction);
	}

	/**
	 * Create a new line item, or update the current one if there is already an object.
	 *
	 * @return True if the registration succeeded, False otherwise.
	 */
	private boolean applyLineRegistration(String crsId, SPath path) {
		try {
			Message.print("RegistrationStep", "Line - Object_id : " + inventorySuiteClient.getObjId());
			// If the object_id is null there isn't an object yet, so we must create it
			if (inventorySuiteClient.getObjId() == null) {
				// A null object id means there is no item yet, so one is created. Otherwise the
				// function columns are updated first and then the geometry of the existing item.
				return inventorySuiteClient.createItemLine(crsId, path);
			} else {
				// ... else update the function columns of the existing object
				inventorySuiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel()
						.updateFunctionColumns();
				return inventorySuiteClient.updateItemLine(crsId, path);
			}
		} catch (Exception err) {
			Message.printError("RegistrationStep", err, "Error applying line registration.");
		}
		return false;
	}


	/**
	 * Create a new point item, or update the current one if there is already an object.
	 *
	 * @return True if the registration succeeded, False otherwise.
	 */
	private boolean applyPointRegistration(String crsId, Coordinate[] coordinates) {
		try {
			Message.print("RegistrationStep", "Point - Object_id : " + inventorySuiteClient.getObjId());
			// If the object_id is null there isn't an object yet, so we must create it
			if (inventorySuiteClient.getObjId() == null) {
				return inventorySuiteClient.createItemPoint(crsId, coordinates);
			} else {
				// ... else update the function columns of the existing object
				inventorySuiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel()
						.updateFunctionColumns();
				return inventorySuiteClient.updateItemPoint(crsId, coordinates);
			}
		} catch (Exception err) {
			Message.printError("RegistrationStep", err, "Error applying point registration.");
		}
		return false;
	}

	/**
	 * Create a new area item, or update the current one if there is already an object.
	 *
	 * @return True if the registration succeeded, False otherwise.
	 */
	private boolean applyAreaRegistration(String crsId, SPath path) {
		try {
			Message.print("RegistrationStep", "Area - Object_id : " + inventorySuiteClient.getObjId());
			// If the object_id is null there isn't an object yet, so we must create it
			if (inventorySuiteClient.getObjId() == null) {
				return inventorySuiteClient.createItemArea(crsId, path);
			} else {
				// ... else update the function columns of the existing object
				inventorySuiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel()
						.updateFunctionColumns();
				return inventorySuiteClient.updateItemArea(crsId, path);
			}
		} catch (Exception err) {
			Message.printError("RegistrationStep", err, "Error applying area registration.");
		}
		return false;
	}

	/**
	 * Use the measured object from the measured manager to do the registration of a line or polygon.
	 *
	 * @return True if it is a valid object, False otherwise.
	 */
	private boolean registerMeasuredLineOrArea() {
		SpatialObject measured = itemWizard.getMeasureObject();
		if (measured == null) {
			return false;
		}
		String crs = itemWizard.getMeasureCRS();
		boolean valid = false;
		if (measured != null) {
			final int type = measured.getType();
			Message.printDebug("RegistrationStep","Using measured object.");
			try {
				if (type == 5) {
					valid = applyLineRegistration(crs, ((SpatialLine) measured).getPath());
				} else if (type == 6) {
					valid = applyAreaRegistration(crs, ((SpatialArea) measured).getPath());
				}
				// Reached only when no exception occurs. Types other than 5 and 6 still clear the
				// object but return false.
				itemWizard.clearMeasuredObject();
			} catch (Exception e) {
				Message.printError("RegistrationStep", e, "Error using measured object.");
			}
		}
		return valid;
	}

	/**
	 * Use the measured object from the measured manager to do the registration of a point.
	 *
	 * @return True if it is a valid object, False otherwise.
	 */
	private boolean registerMeasuredPoint() {
		SpatialObject measured = itemWizard.getMeasureObject();
		if (measured == null) {
			return false;
		}
		String crs = itemWizard.getMeasureCRS();
		boolean valid = false;
		if (measured != null) {
			final int type = measured.getType();
			boolean isWfsDateset = false;
			Message.printDebug("RegistrationStep","Using measured object.");
			try {
				// Taken before registration, so the flag tells whether an object id already
				// existed, that is, whether this was an update rather than a create.
				isWfsDateset = inventorySuiteClient.getObjId() != null;
				if (type == 1) {
					SpatialPoint mPoint = (SpatialPoint) measured;
					valid = applyPointRegistration(crs, new Coordinate[]{mPoint.getCoordinate(0)});
				}
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(inventorySuiteClient.
									getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					// Runs only after the snapshots were added for a successful registration.
					itemWizard.clearAddPanoramaSnapshots();
				}
			} catch (Exception e) {
				Message.printError("RegistrationStep", e, "Error using measured object.");
			}
		}
		return valid;
	}

	/**
	 * Clear current inventory object and the measured object.
	 */
	public final void reset(boolean clearThemeCombo) {
		inventoryObject = null;
		inventorySuiteClient.getFastInventoryWizard().setMeasureObject(null);
		inventorySuiteClient.getFastInventoryWizard().setMeasureCRS(null);
		measureAttributeBox.setSelected(false);
		if (clearThemeCombo) {
			// Selecting index 0 fires itemStateChanged, which calls selectTheme and then
			// reset(false). The recursion stops there because false does not touch the combo box.
			themeComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Start a new measurement with the same measure type as before.
	 */
	public final void resetNextObject() {
		// Registration restarts with geometry again, not attribute measuring.
		measureAttributeBox.setSelected(false);
		startMeasure(lastMeasureType);
	}

	/**
	 * Manages the callback when a position is measured by the ViewerMeasure.
	 */
	public final void measuredPositions(MeasureManager manager) {
		// We check if we must to take into account the measurement.
		if (measureAttributeBox.isSelected()) {
			return;
		}
		if (manager.getMeasurePosition() == null) {
			return;
		}
		// Panorama positions are used only when the dataset holds points.
		if (inventorySuiteClient.getSpatialObjectType() != SpatialPoint.TYPE) {
			return;
		}
		Message.print("RegistrationStep", "Measure positions from pano-viewer");
		inventorySuiteClient.getFastInventoryWizard().setMeasureCRS(manager.getMeasureCRS());
		SpatialPoint mPoint = SpatialPoint.create(CoordinateModel.CM_3D, manager.getMeasurePosition());
		inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mPoint);
		boolean valid = false;
		Message.print("RegistrationStep", "Registration Points");
		valid = registerMeasuredPoint();
		Message.print("RegistrationStep", "Is object registered ? " + valid);
		if (valid) {
			inventoryObject = new InventoryObject(
					inventorySuiteClient.getDataSetName(),
					inventorySuiteClient.getObjId());
			updateEnabledState();
		}
		// Moves focus to the first row whether or not registration succeeded.
		inventorySuiteClient.getDetailPanel().getUpdatePanel().setFocusFirsRow();
	}

	@Override
	public final void measuredObject(MeasureManager manager) {
		// We check if we must to take into account the measurement.
		if (measureAttributeBox.isSelected()) {
			return;
		}
		// Register the measured object to the dataset.
		boolean valid = false;
		// For box datasets the measured object is built for the theme's spatial type and may be a
		// point, line or area. Other datasets use the manager's own measured object.
		if (boxDataSet) {
			String crs = manager.getMeasureCRS();
			SpatialObject mObject = manager.getSpatialObject2(spatialType, crs);
			if (mObject == null) {
				return;
			}
			Message.print("RegistrationStep", "Measure object from 3D-viewer");
			inventorySuiteClient.getFastInventoryWizard().setMeasureCRS(crs);
			if (mObject.getType() == 1) {
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mObject);
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyPointRegistration(crs, ((SpatialPoint) mObject).listCoordinates());
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			} else if (mObject.getType() == 5) {
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mObject);
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyLineRegistration(crs, ((SpatialLine) mObject).getPath());
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			} else if (mObject.getType() == 6) {
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mObject);
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyAreaRegistration(crs, ((SpatialArea) mObject).getPath());
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			}
		} else {
			SpatialObject mObject = manager.getMeasureObject();
			if (mObject == null) {
				return;
			}
			Message.print("RegistrationStep", "Measure object from 3D-viewer");
			inventorySuiteClient.getFastInventoryWizard().setMeasureCRS(manager.getMeasureCRS());
			if (mObject.getType() == 5) {
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mObject);
				SpatialLine mLine = (SpatialLine) mObject;
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyLineRegistration(itemWizard.getMeasureCRS(), mLine.getPath());
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			} else if (mObject.getType() == 6) {
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mObject);
				SpatialArea mArea = (SpatialArea) mObject;
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyAreaRegistration(itemWizard.getMeasureCRS(), mArea.getPath());
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			} else if (mObject.getType() == 1) {
				// Only the first coordinate is used, wrapped in a new 3D point, and that point is
				// stored as the measured object.
				SpatialPoint mPoint = (SpatialPoint) mObject;
				Coordinate mPosition = mPoint.getCoordinate(0);
				mPoint = SpatialPoint.create(CoordinateModel.CM_3D,
						mPosition);
				inventorySuiteClient.getFastInventoryWizard().setMeasureObject(mPoint);
				boolean isWfsDateset = inventorySuiteClient.getObjId() != null;
				valid = applyPointRegistration(itemWizard.getMeasureCRS(),
						new Coordinate[]{mPosition});
				if (valid) {
					inventorySuiteClient.addPanoramaSnapshots(
							inventorySuiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(),
							isWfsDateset, true, false);
					itemWizard.clearAddPanoramaSnapshots();
				}
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			}
		}
		inventorySuiteClient.getDetailPanel().getUpdatePanel().setFocusFirsRow();
	}

	/**
	 * After a measurement the object is registered into the dataset.
	 * The method runs only for lines and areas, and only when there is no current object.
	 *
	 * @param manager MeasureManager reference.
	 */
	public final void stoppedMeasure(MeasureManager manager) {
		// We check if we must to take into account the measurement.
		if (measureAttributeBox.isSelected()) {
			return;
		}
		// If there is already an object registered linked to the same dataset, it means
		// that we are interested in editing it.
		if (inventorySuiteClient.getObjId() != null) {
			return;
		}
		Message.print("RegistrationStep", "Stopped measure from 3D-viewer");
		// Register the measured object to the dataset.
		boolean valid = false;
		// Only lines and areas are registered when a measurement stops. Points are registered
		// right away in measuredPositions or measuredObject.
		if (spatialType == SpatialLine.TYPE
			|| spatialType == SpatialArea.TYPE) {
			Message.print("RegistrationStep", "Registration Lines/Areas");
			valid = registerMeasuredLineOrArea();
			Message.print("RegistrationStep", "Is object registered ? " + valid);
			if (valid) {
				inventoryObject = new InventoryObject(
						inventorySuiteClient.getDataSetName(),
						inventorySuiteClient.getObjId());
				updateEnabledState();
			}
			inventorySuiteClient.getDetailPanel().getUpdatePanel().setFocusFirsRow();
		}
	}

	/**
	 * Listener callbacks this step does not use.
	 */
	public final void measuredPoint(MeasureManager manager,
									ViewerMeasurement pnt) {}

	public final void startedMeasure(MeasureManager manager) {}

	public final void deactivatingMeasureFunction(MeasureManager manager) {}

	public final void replaceMeasure(MeasureManager manager) {}

	/**
	 * Get the current inventory object.
	 *
	 * @return The current inventory object.
	 */
	public final InventoryObject getInventoryObject() {
		return inventoryObject;
	}

	@Override
	public final void actionPerformed(ToolAction ta) {
		if (clearObjectAction == ta) {
			Message.print("RegistrationStep", "Clear Object");
			try {
				if (inventoryObject != null) {
					final boolean val =
							inventorySuiteClient.removeInventoryObject(inventoryObject);
					Message.print("RegistrationStep", "Object removed : " + val);
					reset(false);
					updateEnabledState();
					inventorySuiteClient.setObjectId(null, true);
					// After removing the object, measuring restarts with the last chosen type so
					// the user can measure a replacement right away. Nothing happens when there is
					// no current object.
					startMeasure(lastMeasureType);
					inventorySuiteClient.repaintMap();
				}
			} catch (Exception err) {
				Message.printError("RegistrationStep", err, "Error while Clear Object");
			}
		} else if (verifyAction == ta) {
			Message.print("RegistrationStep", "Verify Object");
			inventorySuiteClient.activateWizard("verifieren_inventariseren");
			// The theme is passed only after activating the verify wizard.
			inventorySuiteClient.getVerifyInventoryWizard().setInventoryTheme(selectedTheme);
		} else if (measureAttributeAction == ta) {
			Message.print("RegistrationStep", "Measure Attributes");
			// Toggles the box. The sidebar opens only when the box ends up selected.
			measureAttributeBox.setSelected(!measureAttributeBox.isSelected());
			openMeasureSidebar();
		}
	}
}
