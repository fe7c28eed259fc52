package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemEditWizard;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Select the theme of the object.
 */
public final class SelectThemeStep extends AbstractWizardStep
        implements ObjectListListener, I_WizardStep2, ActionListener {

	/** Wizard. */
	private I_InventoryItemWizard wizard = null;
	/** Theme descriptions. */
	private ArrayList<String> descriptions = null;
	/** Theme-table Model. */
	private DefaultComboBoxModel themeModel = null;
	/** Theme-table ComboBox. */
	private JComboBox themeComboBox = null;

	/** Alg client. */
	private InventorySuiteClient client = null;
	/** Names of the datasets. */
	private ArrayList<String> datasetNames = null;
	/** True -> select an object on the map. */
	private boolean mapSelection = false;
	/** True -> ignore combobox actions. */
	private boolean ignoreEvents = false;

	/** Theme. */
	private String theme = null;

	/** When set, completing this step lets the wizard finish */
	private boolean finishOnCompletion;

	public void setFinishOnCompletion(boolean finishOnCompletion) {
		this.finishOnCompletion = finishOnCompletion;
	}

	@Override
	public void setCompleted(boolean completed) {
		super.setCompleted(completed);
		if (finishOnCompletion) {
			wizard.getEventManager().fireCanFinish(completed);
		}
	}

	/**
	 * Constructor.
	 * @param client Client
	 * @param wizard Wizard
	 * @param titel String
	 * @param text String
	 * @param mapSelection mapSelection
	 */
	public SelectThemeStep(final InventorySuiteClient client,
				final I_InventoryItemWizard wizard, final String titel, final String text, boolean mapSelection) {
		// The constructor only filters invisible descriptions when map selection is off; in map
		// mode the full list is kept. The combo box starts empty and is filled when the step is
		// activated.
		super(wizard, titel, text);

		this.mapSelection = mapSelection;
		this.client = client;
		this.wizard = wizard;

		if (!mapSelection) {
			this.descriptions = this.client.removeInvisibleDescriptions(this.client.getListDescriptions());
		} else {
			this.descriptions = this.client.getListDescriptions();
		}

		this.themeModel = new DefaultComboBoxModel();
		this.themeComboBox = OrbitComponents.createComboBox();
		this.themeComboBox.setModel(this.themeModel);
		// The step listens to its own combo box. Code that selects an item itself sets
		// ignoreEvents first, so the change is not handled as a user choice.
		this.themeComboBox.addActionListener(this);
		this.theme = InventorySuiteClient.CHOOSE_THEME;

		// Create interface.
		JPanel pan = WizardStyle.stepPanel();
		WizardStyle.text(pan, Settings.getLanguage("inventarisatie_suite.step.select.object.text", "Selecteer een thema uit de lijst met thema's en ga naar de volgende stap om het object op kaart te tekenen."), 5);
		WizardStyle.components(pan, new JComponent[] { this.themeComboBox }, 5);
		if (this.mapSelection) {
			WizardStyle.text(pan, Settings.getLanguage("inventarisatie_suite.step.select.object.text2", "Selecteer een uniek object op de kaart."), 8);
		}
		JPanel basicPanel = super.generateBasicComponent();
		WizardStyle.component(basicPanel, pan);
		super.setComponent(basicPanel);

		this.datasetNames = this.client.getNamesDatasets();
	}

	/**
	 * Stap is completed.
	 * @param completed completed
	 */
	private void setStepCompleted(final boolean completed) {
		// Only an edit wizard is told about cancelling. Cancelling is allowed while the step is
		// incomplete, and the step states are refreshed.
		this.setCompleted(completed);
		if (this.wizard instanceof InventoryItemEditWizard) {
			wizard.getEventManager().fireCanCancel(!completed);
			wizard.getEventManager().fireStepStatesChange();
		}
	}

	@Override
	public boolean canProceed() {
		// Always true. Whether the step is finished is tracked through setCompleted instead.
		return true;
	}

	@Override
	public void reset() {
		this.setStepCompleted(false);
	}

	@Override
	public void activatedStep() {
		// Combo actions are suppressed while the list is rebuilt. removeAllElements and the first
		// addElement change the selection, which would otherwise be handled as a choice of the
		// placeholder.
		this.ignoreEvents = true;

		// When there is a measure object, the list is narrowed to its type. The map-selection
		// variants also keep invisible descriptions. In every branch the placeholder is element 0.
		if (wizard.getMeasureObject() != null) {
			int objectType = wizard.getMeasureObject().getType();
			if (!mapSelection) {
				this.themeModel.removeAllElements();
				this.themeModel.addElement(InventorySuiteClient.CHOOSE_THEME);

				List<String> tableThemes = this.client.getDescriptionsOfType(objectType);
				for (String tableTheme : tableThemes) {
					this.themeModel.addElement(tableTheme);
				}
			} else {
				this.themeModel.removeAllElements();
				this.themeModel.addElement(InventorySuiteClient.CHOOSE_THEME);

				List<String> tableThemes = this.client.getDescriptionsOfTypeWithInvisibleDescriptions(objectType);
				for (String tableTheme : tableThemes) {
					this.themeModel.addElement(tableTheme);
				}
			}
		} else {
			if (!mapSelection) {
				this.themeModel.removeAllElements();
				this.themeModel.addElement(InventorySuiteClient.CHOOSE_THEME);

				List<String> tableThemes = this.client.getDescriptions();
				for (String tableTheme : tableThemes) {
					this.themeModel.addElement(tableTheme);
				}
			} else {
				this.themeModel.removeAllElements();
				this.themeModel.addElement(InventorySuiteClient.CHOOSE_THEME);

				List<String> tableThemes = this.client.getDescriptionsWithInvisibleDescriptions();
				for (String tableTheme : tableThemes) {
					this.themeModel.addElement(tableTheme);
				}
			}
		}
		// Events are switched back on before the wizard's theme is selected. That way
		// setSelectedItem reaches actionPerformed and applies the theme.
		this.ignoreEvents = false;
		// A theme handed in by the wizard is used once and then cleared. If selecting it completes
		// the step, the wizard moves straight on.
		if (wizard.getTheme() != null) {
			String theme = wizard.getTheme();
			String theDescription = this.client.getDescriptionByTheme(theme);
			this.themeComboBox.setSelectedItem(theDescription);
			wizard.clearTheme();
			this.updateSelectionState();
			if (this.isCompleted()) {
				wizard.getStepList().nextStep();
			}
		} else {
			if (this.client.getObjectTheme() != null) {
				// Theme is already set from another step, display it.
				this.ignoreEvents = true;

				String theme = this.client.getObjectTheme();
				String theDescription = this.client.getDescriptionByTheme(theme);
				boolean check = false;
				// The client's object theme is restored only if its description is in the rebuilt
				// list. Otherwise this falls back to the placeholder with theme null. A null
				// description never matches.
				for (int i = 0; i < this.themeModel.getSize(); i++) {
					String description = (String) this.themeModel.getElementAt(i);
					if (description.equals(theDescription)) {
						check = true;
						break;
					}
				}

				if (check) {
					this.theme = theme;
					this.themeModel.setSelectedItem(theDescription);
				} else {
					this.theme = null;
					this.themeModel.setSelectedItem(InventorySuiteClient.CHOOSE_THEME);
				}
				this.ignoreEvents = false;
			}
			this.updateSelectionState();
		}

		// In map mode the map select function stays active until the step is complete.
		if (mapSelection && !this.isCompleted()) {
			this.client.activatedSelectFunction();
		}
		// A missing or placeholder theme forces the step to incomplete, even if
		// updateSelectionState just completed it.
		if (this.theme == null || this.theme.equals(InventorySuiteClient.CHOOSE_THEME)) {
			this.setStepCompleted(false);
		}

	}

	/**
	 * Update the state.
	 */
	private void updateSelectionState() {
		// In map mode the map selection is read only while the client has no object id. In the
		// other mode the step is complete as soon as the client holds an object theme.
		if (mapSelection) {
			// Selection on the map.
			if (this.client.getObjId() == null) {
				// Check if there is an object selected.
				ObjectWrapper wrapper = findSelectedObject();
				if (wrapper != null) {
					// yes, there is a selected object ...
					selectThemeForWrapper(wrapper);
					// In map mode it is this call that marks the step complete;
					// selectThemeForWrapper only completes it outside map mode.
					setObjectIdFromWrapper(wrapper);
					if (this.isCompleted()) {
						wizard.getStepList().nextStep();
					}
				} else {
					// no, set the table of the active dataset
					selectActiveDataSetTheme();
				}
			}
			if (!this.isCompleted()) {
				this.client.activatedSelectFunction();
			}
		} else {
			// theme is selected ?
			if (this.client.getObjectTheme() == null) {
				// object does not exists ? select the active dataset
				selectActiveDataSetTheme();
			} else {
				// all ready defined
				this.setStepCompleted(true);
			}
		}
	}

	/**
	 * Finds the selected object.
	 * @return ObjectWrapper
	 */
	private ObjectWrapper findSelectedObject() {
		try {
			// Returns null when nothing is selected, when the dataset or model cannot be found, or
			// when more than one object is selected in that dataset (a warning is shown). Exactly
			// one object is required.
			ObjectList list = this.client .getClientManager().getSelectedObjectList();
			if (list != null && list.size() != 0) {
				// find dataset name.
				String datasetName = this.client.getDataSetName();
				if (datasetName == null) {
					Message.print("SelectThemeStep", "No dataset found!");
					return null;
				}
				// find dataset.
				I_DataSet dataset = this.client.getOrbitClient().findDataSet(datasetName);
				if (dataset == null) {
					Message.print("SelectThemeStep", "No dataset with inventory-objects found!");
					return null;
				}
				// get model from dataset.
				ModelDefinition model = InventorySuiteClient.getModelDefinition(dataset);
				if (model == null) {
					Message.print("SelectThemeStep", "No model-definition found!");
					return null;
				}
				// get selected objects from this dataset.
				SpatialInformationObject[] objects = list.getObjects(dataset, model);
				if (objects != null && objects.length != 0) {
					// The count only covers the dataset from getDataSetName. The wrapper returned
					// is the first entry of the first name in getNamesDatasets that has any
					// selected object.
					if (objects.length == 1) {

						// Create list of available datasets.
						this.datasetNames = this.client.getNamesDatasets();

						// check if there is a wrapper in one of the datasets ...
						for (int i = 0; i < this.datasetNames.size(); i++) {
							ObjectWrapper[] sio = list.listDataSet(this.datasetNames.get(i));
							if (sio != null) {
								if (sio.length > 0) {
									// found
									return sio[0];
								}
							}
						}

						// the selected object is not found
						return null;
					} else {
						// warning
						String title = Settings.getLanguage("inventarisatie_suite.step.select.object.warning.title", "Warning");
						String text = Settings.getLanguage("inventarisatie_suite.step.select.object.warning.message", "Selecteer 1 inventarisatie op kaart.");
						MessageDialog.showWarningDialog(this.getComponent(), text, title);
						return null;
					}
				} else {
					Message.print("SelectThemeStep", "No inventory-objects found!");
					return null;
				}
			} else {
				// no object selected
				return null;
			}
		} catch (Exception t) {
			// Any failure is logged and treated as "no selection".
			Message.printError("SelectThemeStep", t, "Error bij het selecteren van een object op kaart.");
			return null;
		}
	}

	/**
	 * Select the table for the wrapper.
	 * @param wrapper ObjectWrapper
	 */
	private void selectThemeForWrapper(final ObjectWrapper wrapper) {
		// select the combobox
		String dataset = wrapper.getDataSetName();
		String theDescription = this.client.getDescriptionByDataSetName(dataset);
		if (theDescription != null) {
			// combo box
			try {
				// try/finally makes sure the flag is reset even if the selection throws.
				this.ignoreEvents = true;
				this.themeComboBox.setSelectedItem(theDescription);
			} finally {
				this.ignoreEvents = false;
			}
			// table
			String theTable = this.client.getThemeByDescription(theDescription);
			this.client.setObjectTheme(theTable);
			// state
			if (!this.mapSelection) {
				this.setStepCompleted(true);
			}
		}
	}

	/**
	 * Select the active dataset.
	 */
	private void selectActiveDataSetTheme() {
		// table
		String activeDataset = this.client.getClientManager().getActiveDataSetName();
		// combo box
		String theDescription = this.client.getDescriptionByDataSetName(activeDataset);
		// If the active dataset has no description, nothing changes, including the step state.
		if (activeDataset != null && theDescription != null) {
			try {
				this.ignoreEvents = true;
				this.themeComboBox.setSelectedItem(theDescription);
				// Called directly because combo events are suppressed here. It sets the client
				// theme and clears the object id.
				applySelectedTheme();
			} finally {
				this.ignoreEvents = false;
			}
			// state
			if (!this.mapSelection) {
				this.setStepCompleted(true);
			}
		}
	}

	/**
	 * Set the object id.
	 * @param wrapper ObjectWrapper
	 */
	private void setObjectIdFromWrapper(final ObjectWrapper wrapper) {
		// select the combobox
		String dataset = wrapper.getDataSetName();
		String theDescription = this.client.getDescriptionByDataSetName(dataset);
		if (theDescription != null) {
			// combo box
			try {
				this.ignoreEvents = true;
				this.themeComboBox.setSelectedItem(theDescription);
			} finally {
				this.ignoreEvents = false;
			}
			// table
			String theme = this.client.getThemeByDescription(theDescription);
			this.client.setObjectTheme(theme);
			// object
			I_DataSet dataSet = this.client.getOrbitClient().findDataSet(dataset);
			ModelDefinition model = InventorySuiteClient.getModelDefinition(dataSet);
			// The object id is read from the wrapper using the model of the wrapper's own dataset.
			String objectid = InventorySuiteClient.getOG_OBJ_ID(model, wrapper);
			this.client.setObjectId(objectid, true);
			// Set state "completed" to allow proceeding with the next step.
			if (this.mapSelection) {
				this.setStepCompleted(true);
			}
		}
	}

	/**
	 * Apply the Theme selected in the combobox.
	 */
	private void applySelectedTheme() {
		// table
		String activeTheme = (String) this.themeComboBox.getSelectedItem();
		// The combo box must hold a selection here. The placeholder clears both theme and object
		// id in the client.
		if (activeTheme.equals(InventorySuiteClient.CHOOSE_THEME)) {
			this.theme = InventorySuiteClient.CHOOSE_THEME;
			this.client.setObjectTheme(null);
			this.client.setObjectId(null, true);
		} else {
			// A real theme also clears the object id, and the dataset list is rebuilt from the
			// refreshed descriptions.
			this.theme = this.client.getThemeByDescription(activeTheme);
			this.client.setObjectTheme(this.theme);
			this.client.setObjectId(null, true);
			if (!mapSelection) {
				this.descriptions = this.client.removeInvisibleThemes(this.client.getListDescriptions());
			} else {
				this.descriptions = this.client.getListDescriptions();
			}

			this.client.setDataSetList(this.theme, this.descriptions);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// theme is selected in the combobox
		if (e.getSource() == this.themeComboBox) {
			if (this.ignoreEvents) {
				// a new selection is made by the activation of the step
				return;
			}
			// theme
			Object obj = this.themeComboBox.getSelectedItem();
			if (obj == null) {
				return;
			}
			String description = obj.toString();
			String theme = this.client.getThemeByDescription(description);
			// The placeholder, or a description with no theme, resets the step.
			if (theme == null || theme.equals(InventorySuiteClient.CHOOSE_THEME)) {
				this.setStepCompleted(false);
				this.theme = null;
				return;
			}
			// Choosing the current theme again keeps the object id and the step state.
			if (this.theme != null && this.theme.equals(theme)) {
				// theme is the same as the object theme ...
				// no need to reset the step!
				this.theme = theme;
				return;
			}

			// Order matters. Applying the theme clears the object id, the step is marked
			// incomplete, and only then does updateSelectionState run, which may complete it
			// again.
			this.applySelectedTheme();
			this.setStepCompleted(false);
			this.updateSelectionState();
			wizard.completedFalse();
		}
	}

	@Override
	public void changedObjects(final ObjectList list) {
		// update the objectid based on the selection in the map
		if (this.mapSelection) {
			// Clearing the id first is needed because updateSelectionState only reads the map
			// selection while the object id is null.
			this.client.setObjectId(null, true);
			this.setStepCompleted(false);
		}
		this.updateSelectionState();

	}

	@Override
	public void changedActiveObject(final ObjectList list) {

	}

	/**
	 * Number of events (unused).
	 */
	private int eventCount = 0;
	@Override
	public void processEvent(final String eventType, final Object info) {
		// In map mode the listener is added on activation and removed on deactivation, cancel or
		// stop, so it is only registered while the step is shown.
		if (eventType.equals("activatedStep")) {
			if (wizard.getGeometryStep() != null) {
				wizard.getGeometryStep().removePanoramaStep();
			}
			if (mapSelection) {
				this.client.getClientManager().getSelectedObjectList().addListener(this);
			}
			// set the state of the panel
			this.client.getPanoramaIntegration().updateState();
		}
		if (eventType.equals("deactivatedStep")) {
			if (mapSelection) {
				this.client.getClientManager().getSelectedObjectList().removeListener(this);
			}
		}
		if (eventType.equals("cancelledWizard") && mapSelection) {
			this.client.getClientManager().getSelectedObjectList().removeListener(this);
		}
		if (eventType.equals("stoppedWizard")) {
			if (mapSelection) {
				this.client.getClientManager().getSelectedObjectList().removeListener(this);
			}
		}

	}

}
