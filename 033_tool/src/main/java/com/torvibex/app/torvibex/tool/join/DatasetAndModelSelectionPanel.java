package com.torvibex.app.torvibex.tool.join;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** This panel combines: an OrbitClient for
 * opening/closing DataSets, a Browse button to select the source DataSet,
 * and a ComboBox listing the Models from that DataSet.
 * After an item is selected in the ComboBox, listeners are called.
 * States: COMPLETE = a Model has been selected and is ready for use.
 *         INCOMPLETE = a user must select a Dataset and a Model from
 *         this panel before it is ready to be used.
 */ 
@SuppressWarnings("serial")
class DatasetAndModelSelectionPanel extends JPanel implements
ToolAction.Listener {
	
	public enum State { INCOMPLETE, COMPLETE }
	
	/**
	 * Used as the module tag for error messages.
	 */
	public final String MODULE = getClass().getSimpleName();
	
	/** listeners notified when the selection changes */
	protected List<ActionListener> listeners;
	
	/** client used to find, open and close datasets */
	protected I_OrbitClient client;
	
	/** panel "sidebar" that will be added to the sidebar */
	protected JPanel sidebarPanelContents;
	
	/** The Models of the selected dataset, by name */
	protected Map<String, Model> modelsByNameMap;
	
	/** shows the selected dataset */
	protected JTextField selectedDatasetTextfield;
	
	/** browse button for the file selection */
	protected ToolAction browseDatasetAction;
	
	/** Model names from the selected dataset */
	protected JComboBox modelNamesCombobox;
	
	/** Current selected selected_dataset */
	protected I_DataSet selectedDataset;
	
	/** Currently selected model */
	protected String selectedModelName;
	
	/** Source selected_dataset data set formats and their descriptions */
	public static final String[] SOURCE_DATASET_FORMATS =
		new String[] { "ovf", "shp" };
	/**
	 * Parallel to SOURCE_DATASET_FORMATS: the same index describes the same format, so both arrays
	 * must keep the same length and order.
	 */
	public static final String[] SOURCE_DATASET_DESCRIPTIONS =
		new String[] {	"Orbit Vector File", "ESRI Shape format" };
	
	// GUI messages
	protected final static String NO_DATASET_SELECTED = Settings.getLanguage(
			"torvibex_tools.select.dataset.no_dataset_selected_yet",
			"Select a dataset");
	protected final static String NO_MODEL_SELECTED = Settings.getLanguage(
			"torvibex_tools.select.dataset.no_model_selected_yet",
			"Select a model");
	
	/** Constructor
	 * 
	 * @param client client used to open the selected datasets
	 * @param panelTitle heading shown above the panel
	 */
	protected DatasetAndModelSelectionPanel(
			I_OrbitClient client,
			String panelTitle) {
		// Any failure is only logged, which can leave the panel partly built.
		try {
			this.client = client;
			modelsByNameMap = new HashMap<String, Model>();
			listeners = new ArrayList<ActionListener>();
			// GUI components
			selectedDatasetTextfield = OrbitComponents.createTextFieldNotEditable(NO_DATASET_SELECTED);
			browseDatasetAction = ManageProjectUtils.getBrowseAction(this);
			modelNamesCombobox = OrbitComponents.createComboBox(new String[] { NO_MODEL_SELECTED });
			// combobox with select_model selection listener
			modelNamesCombobox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent arg0) {
					selectedModelChanged();
				}
			});
			JPanel selectDatasetPanel = ManageProjectUtils.fileSelectionPanel(
					selectedDatasetTextfield, browseDatasetAction);
			
			JLabel headingLabel = OrbitLookAndFeel.createSideBarHeadingForTools(
					panelTitle);
			sidebarPanelContents = OrbitLookAndFeel.createSideBarPanel();
			sidebarPanelContents.add(selectDatasetPanel,
					VerticalLayout.place(5, 0.5f, true, false));
			sidebarPanelContents.add(modelNamesCombobox,
					VerticalLayout.place(5, 0.5f, true, false));
			
			setLayout(new VerticalLayout(5, 0.0f));
			add(headingLabel, VerticalLayout.place(0, 0f, true, false));
			add(sidebarPanelContents, VerticalLayout.place(5, 0.5f, true, false));
			
			// selection variables
			selectedDataset = null;
			selectedModelName = null;
			// The text field still shows NO_DATASET_SELECTED, so this leaves the combo disabled
			// and holding only the placeholder.
			refreshModelNames();
		}
		catch (Exception e) {
			Message.printError(MODULE, e,
					"Could not open anonymous Orbit Client needed to read " +
					"datasets from disk");
		}
	}
	
	/** Clear out all variables and reset this panel */
	protected void resetDatasetSelection() {
		modelsByNameMap.clear();
		selectedDataset = null;
		selectedModelName = null;
		selectedDatasetTextfield.setText(NO_DATASET_SELECTED);
		refreshModelNames();
		callListeners(false);
	}
	
	/** Change listener for selected_datasets File browsing */
	protected void selectedDatasetChanged() {
		// Read before the chooser runs, so that the dataset shown so far can be closed once a new
		// one is picked.
		String oldDatasetPath = selectedDatasetTextfield.getText();
		String newDatasetPath = DataLicenseTypeRestrictions.selectReadFile(
				Settings.getLanguage("torvibex_tools.select.dataset.title",
				"Select Dataset"), this, selectedDatasetTextfield.getText(),
				SOURCE_DATASET_FORMATS, SOURCE_DATASET_DESCRIPTIONS, true);
		// Null means the chooser was cancelled; the current selection and listeners are left
		// untouched.
		if (newDatasetPath != null) {
			try {
				// close the previously selected dataset, then find or open
				// the new one
				I_DataSet oldDataset = client.findDataSet(oldDatasetPath);
				if (oldDataset != null) {
					client.closeDataSet(oldDatasetPath);
				}
				
				selectedDataset = client.findDataSet(newDatasetPath);
				if (selectedDataset == null) {
					selectedDataset = client.openDataSet(newDatasetPath);
				}
				
				try {
					// get Datset Models
					Model[] models = selectedDataset.getModels();
					// The map is replaced only after getModels succeeds. Models with duplicate
					// names keep the last one.
					modelsByNameMap.clear();
					for (Model m : models) {
						modelsByNameMap.put(m.getDefinition().getName(), m);
					}
					// update textfield with the dataset name
					selectedDatasetTextfield.setText(
							selectedDataset.getDataSetName());
					refreshModelNames();
				}
				catch (Exception e) {
					// Resetting clears the selection and notifies listeners with id 0.
					resetDatasetSelection();
					Message.printError(MODULE, e, "Could not get dataset's " +
							"models: " + newDatasetPath);
				}
			}
			catch (Exception e) {
				resetDatasetSelection();
				Message.printError(MODULE, e,
						"Could not open dataset from this location: " +
						newDatasetPath);
			}
		}
	}
	
	/** Change listener for model selection: stores the selected model name
	 * and notifies listeners. */
	protected void selectedModelChanged() {
		// The placeholder, or null from an empty list, is not a key in the map, so neither changes
		// the selection nor notifies listeners.
		String modelName = (String)modelNamesCombobox.getSelectedItem();
		if (modelsByNameMap.containsKey(modelName)) {
			selectedModelName = modelName;
			callListeners(true);
		}
	}
	
	/** Refreshes the model-names combobox by getting Models from user-selected
	 * selected_dataset. */
	private void refreshModelNames() {
		// Clears the selection, then fills the combo either with the placeholder or with the model
		// names. The choice depends on whether the text field still shows NO_DATASET_SELECTED.
		selectedModelName = null;  // no model until user selects one
		boolean receiveReady = true;
		
		// no dataset or models to select from list until user selects dataset
		String [] vectorNames;
		if (selectedDatasetTextfield
				.getText()
				.equals(NO_DATASET_SELECTED)) {
			receiveReady = false;
			vectorNames = new String[1];
			vectorNames[0] = NO_MODEL_SELECTED;
		}
		else {
			// HashMap key order, so names are not sorted and their order is not fixed.
			ArrayList<String> array = new ArrayList<String>(
					modelsByNameMap.keySet());
			vectorNames = array.toArray(new String[0]);
		}
		modelNamesCombobox.setEnabled(receiveReady);
		modelNamesCombobox.setModel(new DefaultComboBoxModel<String>(
				vectorNames));
		
		// update when a model has been automatically set from combobox
		if (receiveReady) {
			// DefaultComboBoxModel preselects its first item, so the first model becomes selected
			// without any user action and listeners are told.
			selectedModelChanged();
		}
	}
	
	protected void callListeners(boolean actionPerformed) {
		for (ActionListener al : listeners) {
			// Id 1 means a model was selected and 0 means the selection was reset. The command
			// string is null.
			ActionEvent e = new ActionEvent(this, actionPerformed ? 1 : 0, null);
			al.actionPerformed(e);
		}
	}

	/** Get the selected_dataset, which is the source of the Model data */
	public I_DataSet getSelectedDataset() {
		return selectedDataset;
	}
	
	/** The selected Model */
	public Model getSelectedModel() {
		// Null while no model is selected.
		return modelsByNameMap.get(selectedModelName);
	}
	
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}
	
	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}
	
	public void removeActionListeners() {
		listeners.clear();
	}
	
	/** COMPLETE if a model has been selected, INCOMPLETE otherwise */
	public State getState() {
		// COMPLETE as soon as a real model name is shown, which includes the one preselected
		// automatically after loading.
		if (modelNamesCombobox.getSelectedItem() == null
				|| modelNamesCombobox.getSelectedItem().equals(NO_MODEL_SELECTED)) {
			return State.INCOMPLETE;
		}
		else {
			return State.COMPLETE;
		}
	}
	
	public boolean isReady() {
		return getState().equals(State.COMPLETE);
	}
	
	/**
	 * Requires a dataset to have been opened; with none, selectedDataset is null and this throws
	 * NullPointerException.
	 */
	public String getSelectedDatasetName() {
		return selectedDataset.getDataSetName();
	}
	
	public String getSelectedDatasetPath() {
		return selectedDataset.getDataSetLocation().getLocation();
	}

	@Override
	public void actionPerformed(ToolAction action) {
		if (action == browseDatasetAction) {
			selectedDatasetChanged();
		}
	}
	
}
