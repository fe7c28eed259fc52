package com.torvibex.app.torvibex.tool.join;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The Dataset, Model, Attribute set and Attribute selection panel is similar to the
 * DatasetAndModelSelectionPanel, but it also includes a step in which the user can select an Attributeset
 * and Attributes. <br><br>
 * This class is package protected, not meant for use outside of the spatial overlap join tool package.
 */
class DatasetModelAttributesetAndAttributeSelectionPanel extends DatasetAndModelSelectionPanel {
	
	/**
	 * Simple class name of this panel instance.
	 */
	public final String MODULE = getClass().getSimpleName();
	
	/**
	 * When a user selects a model, the attributesets are enumerated and cached in this map.
	 */
	private Map<String, AttributeSetDefinition> attributeSetsByName = new HashMap<String, AttributeSetDefinition>();
	
	/**
	 * When a user selects an attributeset, its attributes are enumerated and cached in this map.
	 */
	private Map<String, AttributeDefinition> attributesByName = new HashMap<String, AttributeDefinition>();
	
	/**
	 * List all attributesets of a given Model.
	 */
	private JComboBox attributeSetComboBox = OrbitComponents.createComboBox();
	
	/**
	 * List all attributes of a given AttributeSet.
	 */
	private JComboBox attributeComboBox;
	
	/**
	 * The attributeset selected in the attributeset comboBox.
	 */
	private AttributeSetDefinition selectedAttributeSet;
	
	/**
	 * The attributes selected in the attribute comboBox.
	 */
	private List<AttributeDefinition> selectedAttributeDefinitions;
	
	/**
	 * Default value for the attributesets comboBox.
	 */
	protected static final String NO_ATTRSET_SELECTED = Settings.getLanguage("torvibex_tools.select.dataset.no_attributeset_selected_yet", "Select an attributeset");
	
	/**
	 * Default value for the attribute comboBox.
	 */
	protected static final String NO_ATTR_SELECTED = Settings.getLanguage("torvibex_tools.select.dataset.no_attribute_selected_yet", "Select an attribute");
	/**
	 * Placeholder put at index 0 of the attribute list. Choosing it selects every cached attribute
	 * of the current attributeset.
	 */
	protected static final String ALL_ATTRIBUTES = Settings.getLanguage("torvibex_tools.select.dataset.all_attributes", "<All attributes>");
	
	/**
	 * Instantiate a DatasetModelAttributesetAndAttributeSelectionPanel.
	 * @param orbitClient
	 * 		The client used to read the datasets.
	 * @param overviewTitle
	 * 		The title of the panel.
	 */
	public DatasetModelAttributesetAndAttributeSelectionPanel(I_OrbitClient orbitClient, String overviewTitle) {
		super(orbitClient, overviewTitle);
		
		// Runs for both the DESELECTED and SELECTED event of a single user change, because the
		// event's state is not checked. JComboBox.setModel fires no item event, so the refresh
		// methods call the handlers themselves.
		attributeSetComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				selectedAttributesetChanged();
			}
		});
		attributeComboBox = OrbitComponents.createComboBox();
		attributeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				selectedAttributeChanged();
			}
		});
		sidebarPanelContents.add(attributeSetComboBox, VerticalLayout.place(5, 0.5f, true, false));
		sidebarPanelContents.add(attributeComboBox, VerticalLayout.place(5, 0.5f, true, false));
		
		selectedAttributeSet = null;
		// Created once here and afterwards only cleared and refilled, never replaced. A caller
		// holding the list from getSelectedAttributeDefinitions() sees every later change.
		selectedAttributeDefinitions = new ArrayList<AttributeDefinition>();
		
		// Must run before refreshAttributes(), which reads selectedAttributeSet.
		// refreshModelNames() resets that field or derives it again. With no model selected, both
		// combo boxes show their placeholders and are disabled.
		refreshModelNames();
		refreshAttributes();
	}

	@Override
	protected void resetDatasetSelection() {
		super.resetDatasetSelection();
		refreshModelNames();	// Dataset is reset, model should be reset as well
		refreshAttributes();
		callListeners(false);
	}
	
	@Override
	protected void selectedDatasetChanged() {
		super.selectedDatasetChanged();
		
		// A dataset counts as deselected when the text field shows the placeholder text again.
		if(selectedDatasetTextfield.getText().equals(NO_DATASET_SELECTED)) {
			// A dataset was deselected, so also the model and attributeset and attributes.. 
			resetDatasetSelection();
		} else {
			refreshModelNames();
			refreshAttributes();
			// Panel's state is unchanged, so no listeners are called
		}
	}
	
	@Override
	protected void selectedModelChanged() {
		super.selectedModelChanged();
		
		// Get the attributesets of the selected Model
		attributeSetsByName.clear();
		// The map is filled before refreshModelNames(), which builds the combo box from its keys.
		// If two attributesets share a name, the later one replaces the earlier.
		AttributeSetDefinition[] attributeSets = getSelectedModel().getDefinition().listAttributeSets();
		for(AttributeSetDefinition attributeSet : attributeSets) {
			attributeSetsByName.put(attributeSet.getName(), attributeSet);
		}
		
		refreshModelNames();
		refreshAttributes();
	}
	
	protected void selectedAttributesetChanged() {
		String selectedAttributeSetName = (String) attributeSetComboBox.getSelectedItem();
		// A null or unknown name (such as the placeholder) keeps the previously selected
		// attributeset.
		if(attributeSetsByName.containsKey(selectedAttributeSetName)) {
			selectedAttributeSet = attributeSetsByName.get(selectedAttributeSetName);
		}
		
		// Build cached list of attributes in the attributesets
		attributesByName.clear();
		if(selectedAttributeSet != null) {
			for(AttributeDefinition attribute : selectedAttributeSet.list()) {
				attributesByName.put(attribute.getName(), attribute);
			}
		}
		
		refreshAttributes();
	}
	
	protected void selectedAttributeChanged() {
		String selectionAttributeName = (String) attributeComboBox.getSelectedItem();
		// Cleared first so no stale entries remain. The placeholder or an unknown name leaves the
		// list empty.
		selectedAttributeDefinitions.clear();
		if(selectionAttributeName.equals(ALL_ATTRIBUTES)) {
			// Order follows the HashMap iteration, not the model's own order.
			selectedAttributeDefinitions.addAll(attributesByName.values());
		} else if(attributesByName.containsKey(selectionAttributeName)) {
			selectedAttributeDefinitions.add(attributesByName.get(selectionAttributeName));
		}
		
		callListeners(true);
	}
	
	private void refreshModelNames() {
		// Reset before rebuilding. When a model is selected, it is set again from the combo box's
		// first entry through selectedAttributesetChanged().
		selectedAttributeSet = null;
		
		Model selectedModel = getSelectedModel();
		
		boolean somethingIsSelected = selectedModel != null;
		attributeSetComboBox.setEnabled(somethingIsSelected);
		
		String[] attributeSets = null;
		if(somethingIsSelected) {
			// Provide comboBox with Attributesets
			attributeSets = new ArrayList<String>(attributeSetsByName.keySet()).toArray(new String[0]);
		} else {
			attributeSets = new String[] {NO_ATTRSET_SELECTED};
		}
		attributeSetComboBox.setModel(new DefaultComboBoxModel<String>(attributeSets));
		
		// setModel fires no item event, so the new default selection is passed on by hand.
		if(somethingIsSelected) {
			// Update the display based on this state
			selectedAttributesetChanged();
		}
	}

	private void refreshAttributes() {
		selectedAttributeDefinitions.clear();
		AttributeSetDefinition attributeSetDefinition = getSelectedAttributeSetDefinition();
		
		boolean somethingIsSelected = attributeSetDefinition != null;
		attributeComboBox.setEnabled(somethingIsSelected);
		
		String[] attributes = null;
		if(somethingIsSelected) {
			// Provide comboBox with attributes
			ArrayList<String> attributeNames = new ArrayList<String>(attributesByName.keySet());
			// DefaultComboBoxModel preselects index 0, so a fresh list defaults to all attributes.
			// For example, attributes a and b give [<All attributes>, a, b], and both are
			// selected.
			attributeNames.add(0, ALL_ATTRIBUTES);	// Always fill in the position at index zero
			attributes = attributeNames.toArray(new String[0]);
		} else {
			attributes = new String[] {NO_ATTR_SELECTED};
		}
		attributeComboBox.setModel(new DefaultComboBoxModel<String>(attributes));
		
		if(somethingIsSelected) {
			// Update the display based on this state
			selectedAttributeChanged();
		}
	}
	
	/**
	 * Get the AttributeSetDefinition of the selected AttributeSet.
	 * @return
	 * 		The Definition of the selected attributeset, or null if none was selected.
	 */
	public AttributeSetDefinition getSelectedAttributeSetDefinition() {
		return selectedAttributeSet;
	}
	
	/**
	 * Get the AttributeDefinition of the selected Attribute.
	 * @return
	 * 		The list of AttributeDefinition(s), empty if none was selected.
	 */
	public List<AttributeDefinition> getSelectedAttributeDefinitions() {
		return selectedAttributeDefinitions;
	}
	
	@Override
	public State getState() {
		State state;
		
		Object attributeName = attributeComboBox.getSelectedItem();
		// INCOMPLETE exactly while the placeholder shows, which means no attributeset is selected.
		// Any real entry, including <All attributes>, counts as COMPLETE.
		if(attributeName.equals(NO_ATTR_SELECTED)) {
			// User has not selected an attribute yet
			state = State.INCOMPLETE;
		} else {
			state = State.COMPLETE;
		}
		
		return state;
	}
}
