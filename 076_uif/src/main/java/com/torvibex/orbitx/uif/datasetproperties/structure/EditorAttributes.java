package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Controller of the panel that displays and edits the information of the 
 * dataset structure.
 */

final class EditorAttributes implements	ActionListener,
										KeyListener {
	/** 
	 * Constructor.
	 * @param structure
	 * 		Component for editing dataset structure.
	 */
	EditorAttributes(DataSetStructureEditor structure) {
		structureEditor = structure;
		panel = new EditorAttributesPanel(this);
		// The minimum size is set to the preferred size so that layouts do not shrink the panel
		// below it.
		panel.getComponent().setMinimumSize(
					panel.getComponent().getPreferredSize());
		panel.addActionListener(this);
		panel.addKeyListener(this);
	}
	
	/** Dataset structure editor. */
	private DataSetStructureEditor structureEditor;
	/** Panel that handles the information of the structure. */
	private EditorAttributesPanel panel;
	
	/** 
	 * Get the containing JPanel.
	 * @return
	 * 		Panel created to handle the information of the structure.
	 */
	final JComponent getPanelComponent() {
		return panel.getComponent();
	}
	
	/** 
	 * Get the structure editor.
	 * @return
	 * 		Editor component.
	 */
	final DataSetStructureEditor getStructureEditor() {
		return structureEditor;
	}
	
	/**
	 * The dataset selection changes.
	 */
	public final void dataSetSelection() {
		try {
			// The tabs are rebuilt for the new dataset first, and then enabled or disabled by
			// updateTabsState. Errors are logged, not thrown.
			panel.updateTheTabs(structureEditor.getDataSet());
			updateTabsState();
		} catch (Exception exc) {
			Message.printError("EditorAttributes", exc,
						"Error while dataset selection");
		}
	}
	
	/** Show the naming panel. */
	public final void showNamingPanel() {
		panel.showNamingPanel();
	}
	
	/** Show the structure panel. */
	public final void showStructurePanel() {
		panel.showStructurePanel();
	}
	
	/** Show the rules panel. */
	public final void showRulesPanel() {
		panel.showRulesPanel();
	}
	
	/** Show a window with formulas. */
	public final void createWindowFormulas(Window window) {
		panel.createWindowFormulas(window);
	}
	
	/** 
	 * Get the selected model definition.
	 * @return
	 * 		Selected model definition.
	 */
	private ModelDefinition getModelDefinition() {
		NodeInfo selectedNode = structureEditor.getSelectedNode();
		if (selectedNode == null) {
			return null;
		}
		return selectedNode.getModelDefinition();
	}
	
	/**
	 * Get the selected attribute set definition.
	 * @return
	 * 		Selected attribute set definition.
	 */
	private AttributeSetDefinition getAttributeSetDefinition() {
		NodeInfo selectedNode = structureEditor.getSelectedNode();
		if (selectedNode == null) {
			return null;
		}
		return selectedNode.getAttributeSetDefinition();
	}
	
	/**
	 * Get the selected attribute definition.
	 * @return
	 * 		Selected attribute definition.
	 */
	private AttributeDefinition getAttributeDefinition() {
		NodeInfo selectedNode = structureEditor.getSelectedNode();
		if (selectedNode == null) {
			return null;
		}
		return selectedNode.getAttributeDefinition();
	}
	
	/**
	 * Get the class corresponding to the coordinate model selected in the 
	 * combo. If no model is selected, returns null.
	 * @return
	 * 		Coordinate class selected.
	 */
	private Class<?> getSelectedCoordinateClass() {
		// The labels must match the coordinate combo items exactly. Any other label gives null.
		String desc = (String)(panel.getCoordinateCombo().getSelectedItem());
		if (desc.equals("2D")) {
			return Coord2dDouble.class;
		}
		if (desc.equals("2D M")) {
			return Coord2dDoubleM.class;
		}
		if (desc.equals("3D")) {
			return Coord3dDouble.class;
		}
		if (desc.equals("3D M")) {
			return Coord3dDoubleM.class;
		}
		return null;
	}

	/**
	 * Get the spatial object type corresponding to the related combo 
	 * selection.
	 * @return
	 * 		Spatial object type corresponding to the option selected.
	 */
	private int getSelectedSpatialObjectType() {
		String obType = (String)(panel.getModelTypeCombo().getSelectedItem());
		// The type combo labels are turned into spatial object type codes. "Image" gives 3, the
		// code tested as an image model elsewhere in this class. An unknown label gives 0.
		if (obType.compareTo("Point") == 0) {
			return 1;
		}
		if (obType.compareTo("Line") == 0) {
			return 5;
		}
		if (obType.compareTo("Area") == 0) {
			return 6;
		}
		if (obType.compareTo("Image") == 0) {
			return 3;
		}
		// default type
		return 0;
	}
	
	/**
	 * Get the spatial geometry type corresponding to the related combo 
	 * selection.
	 * @return
	 * 		Spatial geometry type corresponding to the option selected.
	 */
	private int getSelectedSpatialGeometry() {
		// "Image" has no geometry entry and falls through to 0, the same value as "Point".
		String obType = (String)(panel.getModelTypeCombo().getSelectedItem());
		if (obType.compareTo("Point") == 0) {
			return 0;
		}
		if (obType.compareTo("Line") == 0) {
			return 1;
		}
		if (obType.compareTo("Area") == 0) {
			return 2;
		}
		// default type
		return 0;
	}
	
	/**
	 * Load the user name of the dataset.
	 */
	private void loadDataSetName() {
		try {
			I_DataSet dSet = structureEditor.getDataSet();
			String userName = dSet.getDataSetDescription().getUserName();
			if (userName != null) {
				// At dataset level only the user name field is shown and enabled. The more
				// specific loaders run after this one and overwrite the fields.
				panel.setInternalName(null, false);
				panel.setUserName(userName, true);
				panel.setDescription(null, false);
			}
		} catch (Exception exc) {
			Message.printError("EditorAttributes", exc,
						"Error while getting dataset username");
		}
	}
	
	/**
	 * Selects the primary attribute in the combo.
	 * @return
	 * 		Whether was possible to select the primary attribute or not.
	 */
	private boolean selectPrimaryAttribute() {
		JComboBox cmb = panel.getPrimaryFieldCombo();
		
		// if none modelDefinition is selected anymore!
		ModelDefinition modelDef = getModelDefinition();
		if (modelDef == null) {
			// Index 0 is the placeholder. The combo must hold at least one item, because JComboBox
			// rejects setSelectedIndex(0) on an empty list. refreshView adds the placeholder
			// before calling this.
			cmb.setSelectedIndex(0);
			return false;
		}
		
		String primarySet = getModelDefinition().getPrimaryAttributeSet();
		String primaryAttr = getModelDefinition().getPrimaryAttribute();
		if (primarySet == null || primaryAttr == null) {
			panel.getPrimaryFieldCombo().setSelectedIndex(0);
			return false;
		}
		
		// The loop starts at 1 to skip the placeholder, whose set and attribute are null. Entries
		// are matched by set name and attribute name, not by reference. If nothing matches, the
		// current selection is left unchanged and false is returned.
		for (int i=1; i<cmb.getItemCount(); i++) {
			ItemHolder holder = (ItemHolder)cmb.getItemAt(i);
			Object[] os = (Object[])holder.getObject();
			AttributeSetDefinition set = (AttributeSetDefinition)os[0];
			AttributeDefinition attr = (AttributeDefinition)os[1];
			if (set.getName().compareTo(primarySet) == 0
					&& attr.getName().compareTo(primaryAttr) == 0) {
				cmb.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Selects the map tip attribute in the combo.
	 * If the model has no map tip attribute, the first entry of the combo 
	 * is selected.
	 * @return
	 * 		Whether was possible to select the map tip attribute or not.
	 */
	private boolean selectMapTipAttribute() {
		JComboBox cmb = panel.getMaptipFieldCombo();
		
		// if none modelDefinition is selected anymore!
		ModelDefinition modelDef = getModelDefinition();
		if (modelDef == null) {
			cmb.setSelectedIndex(0);
			return false;
		}
				
		String maptipSet = getModelDefinition().getMapTipAttributeSet();
		String maptipAttr = getModelDefinition().getMapTipAttribute();
		if (maptipSet == null || maptipAttr == null) {
			panel.getMaptipFieldCombo().setSelectedIndex(0);
			return false;
		}
		
		// Same matching as for the primary attribute: skip the placeholder and compare by set and
		// attribute name.
		for (int i=1; i<cmb.getItemCount(); i++) {
			ItemHolder holder = (ItemHolder)cmb.getItemAt(i);
			Object[] os = (Object[])holder.getObject();
			AttributeSetDefinition set = (AttributeSetDefinition)os[0];
			AttributeDefinition attr = (AttributeDefinition)os[1];
			if (set.getName().compareTo(maptipSet) == 0
					&& attr.getName().compareTo(maptipAttr) == 0) {
				cmb.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Load the model definition information 
	 * (externalName and userName).
	 */
	private void loadModelDefinition() {
		// Load the dataset name
		loadDataSetName();
		
		// The selected node must be non-null and carry a model definition here.
		ModelDefinition md = structureEditor.getSelectedNode()
													.getModelDefinition();
		panel.setInternalName(md.getName(), true);
		panel.setUserName(md.getUserName(), true);
		panel.setDescription(null, false);
	}
	
	/**
	 * Load the attribute set definition information 
	 * (externalName and userName).
	 */
	private void loadAttributeSetDefinition() {
		// Load the dataset name
		loadDataSetName();
		// The loaders run from the dataset down to the selected level. The most specific one
		// writes the name fields last, so its values are the ones shown.
		loadModelDefinition();
		
		// Check if the model is editable or not
		I_DataSet dSet = structureEditor.getDataSet();
		boolean isEditable = dSet != null && dSet.isStructureEditable();
		boolean isImage = getModelDefinition() != null && 
									getModelDefinition()
										.getSpatialObjectType() 
										== 3;
		
		// Load the information
		AttributeSetDefinition asd = structureEditor.getSelectedNode()
													.getAttributeSetDefinition();
		// The one-row checkbox is disabled for image models (object type 3) and for datasets whose
		// structure is not editable.
		panel.getOneRowCheckBox().setEnabled(isEditable && !isImage);
		panel.setInternalName(asd.getName(), true);
		panel.setUserName(asd.getUserName(), true);
		panel.setDescription(null, false);
		panel.setOneRowSelected(asd.getShouldHaveAttributeSets());
	}
	
	/**
	 * Verify if the attribute interface associated to the given 
	 * node allows url or image hyperlinks
	 * @param selectedNode 
	 * 		Node to verify.
	 * @return True if the attribute interface associated to the given 
	 * 		node allows url or image hyperlinks,
	 * 		false otherwise.
	 */
	private static boolean isHyperlinkCapable(NodeInfo selectedNode) {
		if (selectedNode == null || selectedNode.getAttributeDefinition() == null) {
			return false;
		}
        // Only attributes of type 8 enable the hyperlink options. The annotation and image-mapping
        // checks below use the same test, and a null node or attribute gives false.
        return (selectedNode.getAttributeDefinition().getType() == 8);
	}
	
	/**
	 * Verify if the attribute interface associated to the given 
	 * node allows annotations description path
	 * @param selectedNode 
	 * 		Node to verify.
	 * @return True if the attribute interface associated to the given 
	 * 		node allows annotations description path,
	 * 		false otherwise.
	 */
	private static boolean isAnnotatable(NodeInfo selectedNode) {
		if (selectedNode == null || selectedNode.getAttributeDefinition() == null) {
			return false;
		}
        return (selectedNode.getAttributeDefinition().getType() == 8);
	}
	
	/**
	 * Check if a node is capable to perform a mapping with an image.
	 * @param selectedNode 
	 * 			Selected node in the tree.
	 * @return
	 * 		Whether is capable of mapping images or not.
	 */
	private static boolean isMappingImageCapable(NodeInfo selectedNode) {
		if (selectedNode == null || selectedNode.getAttributeDefinition() == null) {
			return false;
		}
        return (selectedNode.getAttributeDefinition().getType() == 8);
	}

	// URL field
	/** Value of the url field. */
	private static final String URL = "url";
	// Image field
	/** Value of the image field. */
	private static final String IMAGE_URL = "image-url";
	// Active URL field
	/** Value of the active url field. */
	private static final String URL_ACTIVE = "active-hyperlink";
	// Prefix URL field
	/** Value of the prefix URL field. */
	private static final String PREFIX = "url-prefix";
	// Suffix URL field
	/** Value of the suffix URL field. */
	private static final String SUFFIX = "url-suffix";
	// Annotations field
	/** Value of the annotation field. */
	private static final String ANNOTATIONS = "annotations";
	// Active annotations URL field
	/** Value of the active annotated URL field. */
	private static final String ANNOTATIONS_ACTIVE = "active-annotations";
	// Mapping images URL field
	/** Value of the mapping images URL field. */
	private static final String MAPPING_IMAGE = "mapping-image";
	// Active mapping images URL field
	/** Value of the active mapping images field. */
	private static final String MAPPING_IMAGE_ACTIVE = "active-mapping-image";

	/**
	 * Load the attribute definition information.
	 */
	private void loadAttributeDefinition() {
		// Load the above information
		loadDataSetName();
		loadModelDefinition();
		// loadAttributeSetDefinition already calls the model and dataset loaders, so those run
		// more than once here. Each run overwrites the same fields, and the attribute values
		// written below are the ones that remain.
		loadAttributeSetDefinition();
		
		// Information of the node to load
		NodeInfo ni = structureEditor.getSelectedNode();
		AttributeDefinition definition = ni.getAttributeDefinition();
		
		// Load the definition
		panel.setInternalName(definition.getName(), true);
		panel.setUserName(definition.getUserName(), true);
		panel.setDescription(null, false);
		
		// Define if it is allowed to use the hyperlinks or not
		boolean allowedHyperlinks = isHyperlinkCapable(ni);
		if (allowedHyperlinks) {
			// Define the content types 
			panel.setUrlSelected(AttributeContentTypes.hasProperty(
											definition, URL));
			panel.setImageUrlSelected(AttributeContentTypes.hasProperty(
											definition, IMAGE_URL));
			panel.setActivateUrlSelected(AttributeContentTypes.hasProperty(
											definition, URL_ACTIVE));
			
			// Fills the test field with the values in the ContentType
			panel.getPrefixField().setText(AttributeContentTypes.getProperty(
												definition, PREFIX));
			panel.getSuffixField().setText(AttributeContentTypes.getProperty(
												definition, SUFFIX));
		}
		
		boolean allowedAnnotations = isAnnotatable(ni);
		if (allowedAnnotations) {
			// Define the annotations source type
			panel.getAnnotationsCheckBox().setSelected(
					AttributeContentTypes.hasProperty(definition, ANNOTATIONS));
			// Define the active value
			panel.getAnnotationsActivateCheckBox().setSelected(
					AttributeContentTypes.hasProperty(definition, ANNOTATIONS_ACTIVE));
		}
		
		boolean allowedMappingImages = isMappingImageCapable(ni);
		if (allowedMappingImages) {
			panel.getMappingImageCheckBox().setSelected(
					AttributeContentTypes.hasProperty(definition, MAPPING_IMAGE));
			panel.getMappingImageActivateCheckBox().setSelected(
					AttributeContentTypes.hasProperty(definition, MAPPING_IMAGE_ACTIVE));
		}
		
		// Set the name and type in the lateral bar
		if (structureEditor.getProperties().getPropertiesModus()
				.getModus() >= 2) {
			panel.getAttributeNameField().setText(definition.getName());
			
			// Search for the type in the combo
			for (int i=0;i<panel.getAttributeTypeCombo()
					.getItemCount();i++) {
				// The combo entry is found by parsing each label back to a type code and comparing
				// it with the attribute type. If no label matches, the selection is left
				// unchanged.
				int index = AttributeTypes.parseTypeDescription(
					(panel.getAttributeTypeCombo()
						.getItemAt(i)));
				if (index == definition.getType()) {
					panel.getAttributeTypeCombo()
						.setSelectedIndex(i);
					break;
				}
			}
		} 
		
		// The option sections are enabled according to the capability checks made above.
		panel.setOptionsEnabled(allowedHyperlinks, allowedAnnotations, allowedMappingImages);
	}

	/**
	 * Enable or disable the sections of the panel according to the 
	 * selection and whether the dataset structure is editable.
	 */
	private void updateTabsState() {
		// Check if the model, attribute set and attribute are editable or not
		I_DataSet dSet = structureEditor.getDataSet();
		boolean isEditable = dSet != null && dSet.isStructureEditable();
		boolean isImage = getModelDefinition() != null && 
									getModelDefinition()
										.getSpatialObjectType() 
										== 3;
		
		// if none modelDefinition is selected!
		ModelDefinition modelDef = getModelDefinition();
		// Without a model, all fields are reset and every button except model creation, which
		// depends on edit rights, is disabled.
		if (modelDef == null) {
			panel.resetFields();
			panel.setModelButtonsEnabled(isEditable, false, false);
			panel.setAttributeSetButtonsEnabled(getModelDefinition(), 
					getAttributeSetDefinition(), false, false);
			panel.setAttributeButtonsEnabled(getModelDefinition(), 
					getAttributeSetDefinition(), getAttributeDefinition(),
					false, false);
			return;
		}
		
		// Image models only get the naming section
		if (isImage) {
			// Update the panel according to the selected node in the tree
			panel.updateTheTabs(structureEditor.getDataSet());
			// Clear the other sections
			panel.resetFields();
			// Define what the user could do
			panel.setSectionsEnabled(true, false, false, false);
			return;
		}
		
		// Check if the model has objects or not
		boolean isModelEmpty = true;
		
		// The model counts as empty unless its properties report one or more objects. Missing
		// properties or a failed lookup leave it counted as empty.
		try {
			// if there is no model we could consider it empty too
			ModelProperties modelProps = dSet.getModelProperties(
					getModelDefinition().getId());
			if (modelProps != null) {
				isModelEmpty = modelProps.getObjectCount() <= 0;
			}
		} catch (Exception exc) {
			Message.printError("EditorAttributes", exc, 
					"Error while getting object count from model");
		}
		
		// From the model to the attribute
		panel.setModelButtonsEnabled(isEditable, isEditable, isModelEmpty);
		// Enabling cascades from model to set to attribute. A level without a selection disables
		// the remove/edit buttons below it.
		if (getAttributeSetDefinition() == null) {
			panel.setAttributeSetButtonsEnabled(getModelDefinition(), 
					getAttributeSetDefinition(), isEditable, 
					false);
			panel.setAttributeButtonsEnabled(getModelDefinition(), 
					getAttributeSetDefinition(), getAttributeDefinition(),
					false, false);
			return;
		}
		
		panel.setAttributeSetButtonsEnabled(getModelDefinition(), 
				getAttributeSetDefinition(), isEditable, 
				isEditable);
		if (getAttributeDefinition() == null) {
			panel.setAttributeButtonsEnabled(getModelDefinition(), 
					getAttributeSetDefinition(), getAttributeDefinition(),
					isEditable, false);
			return;
		}
		
		panel.setAttributeButtonsEnabled(getModelDefinition(), 
				getAttributeSetDefinition(), getAttributeDefinition(),
				isEditable, isEditable);
	}	
	
	/**
	 * Flag node update.
	 */
	private boolean updating = false;
	
	/**
	 * Parse an expression to get the function name.
	 * @param expression
	 * 		Expression to parse.
	 * @return
	 * 		Function name (or null if no function).
	 */
	private static String parseFunctionName(String expression) {
		try {
			Expression expr = Expression.create(expression);
			// An expression with arguments cannot be shown in the formula combo, so null is
			// returned. Null is also returned after a parse error, which is logged. A null
			// selection clears the combo.
			if (expr.getArguments().length > 0) {
				// no parameters allowed
				return null;
			}
			return expr.getFunction().getName();
		} catch (Exception exc) {
			Message.printError("EditorAttributes", "Error while parsing expression '" + 
					expression + "', cause '" + exc.getMessage() + "'");
		}
		return null;
	}
	
	/**
	 * Refresh the content of the information panel according 
	 * to the tree selection.
	 */
	final void refreshView() {
		try {
			// The flag is raised before any panel change, and the finally block clears it. This
			// holds even when the method returns early because there is no dataset or when an
			// exception is thrown.
			updating = true;
			I_DataSet dSet = structureEditor.getDataSet();
			if (dSet == null) {
				return;
			}
			NodeInfo selectedNode = structureEditor.getSelectedNode();
			boolean isEditable = false;
			if (dSet.isStructureEditable()) {
				if (selectedNode == null) {
					isEditable = false;
				} else {
					// Only these four node kinds enable the sections; a DATASET node and any other
					// kind leave them all disabled.
					isEditable = selectedNode.getKind().equals("MODEL_DEFINITION") ||
							selectedNode.getKind().equals("MODEL_DESCRIPTION") ||
							selectedNode.getKind().equals("ATTRIBUTE_SET_DEFINITION") ||
							selectedNode.getKind().equals("ATTRIBUTE_DEFINITION");
				}
			}
			
			boolean allowedHyperlinks = isHyperlinkCapable(selectedNode);
			boolean allowedAnnotations = isAnnotatable(selectedNode);
			boolean allowedMappingImages = isMappingImageCapable(selectedNode);
			if (isEditable) {
				panel.setSectionsEnabled(true, allowedHyperlinks, allowedAnnotations, allowedMappingImages);
			} else {
				panel.setSectionsEnabled(false, false, false, false);
			}
			
			// Enabled or disabled the controls according to the status of the dataset
			updateTabsState();
			
			// Information of the node to edit
			NodeInfo ni = structureEditor.getSelectedNode();
			if (ni != null) {
				// Update the primary and maptip attribute combos
				ModelDefinition modelDef = getModelDefinition();
				JComboBox primaryCmb = panel.getPrimaryFieldCombo();
				JComboBox maptipCmb = panel.getMaptipFieldCombo();
				// Each holder stores its own position in the combo. Entry 0 is always the
				// placeholder with a null set and attribute. For a model with sets of 2 and 3
				// attributes, the holders get 1..5 and the combos hold 6 items.
				int cursor = 0;
				if (modelDef != null) {
					primaryCmb.removeAllItems();
					primaryCmb.addItem(new ItemHolder(new Object[] {
						null,
						null,
						Integer.valueOf(0)
					}, EditorAttributesPanel.noPrimaryAttributeText));
					maptipCmb.removeAllItems();
					maptipCmb.addItem(new ItemHolder(new Object[] {
						null,
						null,
						Integer.valueOf(0)
					}, EditorAttributesPanel.noMaptipAttributeText));
					cursor++; // for the no selected option
					
					for (int i=0; i<modelDef.getAttributeSetCount(); i++) {
						AttributeSetDefinition set = modelDef
												.getAttributeSet(i);
						for (int j=0; j<set.size(); j++) {
							AttributeDefinition attr = set.get(j);
							ItemHolder holder = new ItemHolder(new Object[] {
								set,
								attr,
								Integer.valueOf(cursor)
							}, set.getUserName() + " : " + attr.getUserName());
							primaryCmb.addItem(holder);
							// The same holder instance is added to both combos, so both lists keep
							// the same order and indexes.
							maptipCmb.addItem(holder);
							cursor++;
						}
					}
				} else {
					primaryCmb.removeAllItems();
					primaryCmb.addItem(new ItemHolder(new Object[] {
						null,
						null,
						Integer.valueOf(0)
					}, EditorAttributesPanel.noModelSelectedText));
					maptipCmb.removeAllItems();
					maptipCmb.addItem(new ItemHolder(new Object[] {
						null,
						null,
						Integer.valueOf(0)
					}, EditorAttributesPanel.noModelSelectedText));
				}
				selectPrimaryAttribute();
				selectMapTipAttribute();
				
				// Select the spatial geometry
				if (getModelDefinition() != null) {
					String selectedItem;
					int spatialGeometry = getModelDefinition()
					.getSpatialGeometry();
					// This is the reverse of getSelectedSpatialGeometry for 0, 1 and 2. A label
					// that is not in the combo leaves a non-editable JComboBox on its current
					// selection.
					if (spatialGeometry == 0) {
						selectedItem = "Point";
					} else if (spatialGeometry == 1) {
						selectedItem = "Line";
					} else if (spatialGeometry == 2) {
						selectedItem = "Area";
					} else {
						selectedItem = "unknown spatial geometry";
					}
					panel.getModelTypeCombo().setSelectedItem(selectedItem);
					
				} else {
					panel.getModelTypeCombo().setSelectedIndex(0);
				}
				
				// Select the coordinate model
				if (getModelDefinition() != null) {
					CoordinateModel model = getModelDefinition()
										.getCoordinateModel();
					
					String coordDesc = DataSetStructureEditor.describeCoordinates(
							model);
					panel.getCoordinateCombo().setSelectedItem(coordDesc);
				} else {
					panel.getCoordinateCombo().setSelectedIndex(0);
				}
				
				// Load the related information
				if (ni.getKind().equals("DATASET")) {
					loadDataSetName();
					
				} else if (ni.getKind().equals("MODEL_DEFINITION")) {
					loadModelDefinition();
					
				} else if (ni.getKind().equals("MODEL_DESCRIPTION")) {
					// Load the dataset name
					loadDataSetName();
					
					ModelDefinition md = structureEditor.getSelectedNode()
																.getModelDefinition();
					panel.setInternalName(null, false);
					panel.setUserName(null, false);
					panel.setDescription(md.getUserDescription(), true);
					
				} else if (ni.getKind().equals("ATTRIBUTE_SET_DEFINITION")) {
					loadAttributeSetDefinition();
					
				} else if (ni.getKind().equals("ATTRIBUTE_DEFINITION")) {
					loadAttributeDefinition();
				}
			}
			
			// Show formula, or value list tabs
			dSet = structureEditor.getDataSet();
			// Edit rights and the image flag are read again here for the rule section, after the
			// loaders above have run.
			isEditable = dSet != null
						&& structureEditor.getDataSet().isStructureEditable();
			boolean isImage = getModelDefinition() != null
						&& getModelDefinition().getSpatialObjectType() 
						== 3;
			AttributeSetDefinition set = getAttributeSetDefinition();
			AttributeDefinition attr = getAttributeDefinition();
			// With no attribute or with an image model, the rule controls are reset and disabled.
			// The one-row checkbox stays enabled if a set is selected and the dataset is editable.
			if (attr == null || isImage) {	
				panel.getRuleNameLabel().setText("");
				panel.getRuleCombo().setSelectedItem(EditorAttributesPanel.noRuleLabel());
				panel.getRuleCombo().setEnabled(false);
				panel.setRuleEditor(0);
				panel.getFormulaCombo().setEnabled(false);
				panel.getValueList().setEnabled(false);
				panel.getOneRowCheckBox().setEnabled(isEditable && set != null);
				
			} else {
				panel.getRuleNameLabel().setText(attr.getUserName());
				panel.getRuleCombo().setEnabled(isEditable);
				panel.getFormulaCombo().setEnabled(isEditable);
				panel.getValueList().setEnabled(isEditable);
				panel.getOneRowCheckBox().setEnabled(isEditable);
				
				if (attr.getExpression() != null) {
					panel.getRuleCombo().setSelectedItem("Formula");
					panel.setRuleEditor(1);
					String functionName = parseFunctionName(attr.getExpression());
					panel.getFormulaCombo().setSelectedItem(functionName);
					panel.getValueList().updateTable(null);
					
				} else if (attr.getAllowedValues() != null) {
					panel.getRuleCombo().setSelectedItem("Valuelist");
					panel.setRuleEditor(2);
					panel.getFormulaCombo().setSelectedItem(null);
					panel.getValueList().updateTable(attr);
				
				} else {
					panel.getRuleCombo().setSelectedItem(EditorAttributesPanel.noRuleLabel());
					panel.setRuleEditor(0);
					panel.getFormulaCombo().setSelectedItem(null);
					panel.getValueList().updateTable(null);
				}
			}
			
		} finally {
			updating = false;
		}
	}
	
	/**
	 * Show an error message explaining that a duplicate 
	 * name is not allowed.
	 */
	private void showDuplicateError() {
		String msg = Settings.getLanguage(
				"datasetproperties.contents.attribute.duplicate.message");
		String title = Settings.getLanguage(
				"datasetproperties.contents.attribute.duplicate.title");
		MessageDialog.showErrorDialog(
				structureEditor.getProperties().getComponent(), msg, title);		
	}

	/**
	 * Action performed on the editor finished.
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt) {
		// refreshView fills the combos and sets their selection from code, and JComboBox fires an
		// action event for each of those changes. While updating is true, those events are
		// ignored, so values loaded into the panel are not written back into the definitions as if
		// the user had chosen them.
		if (updating) {
			// this is the case because the component is updating itself (at the beginning due to a combo)
			return;
		}
		
		// Conditions
		if (evt.getSource() == panel.getSaveButton()) {
			if (structureEditor.getDataSet() == null) {
				return;
			}
			// Edits still pending in the value list table are pushed into the definitions before
			// the descriptor is saved.
			panel.getValueList().updateFromTable();
			DataSetPropertiesView.saveResourceDescriptor(
					structureEditor.getDataSet());
			return;
		}
		
		NodeInfo[] selectedNodes = structureEditor.getSelectedNodes();
		if (selectedNodes == null || selectedNodes.length == 0) {
			return;
		}
		// Only the first selected node is used. The dataset is read-only when it is null or its
		// structure is not editable.
		NodeInfo ni = selectedNodes[0];
		I_DataSet dSet = ni.getDataSet();
		boolean readOnly = !(dSet != null && dSet.isStructureEditable());
		
		// Actions
		
		ModelDefinition definition = ni.getModelDefinition();
		if (evt.getSource() == panel.getSetButton()) {
			if (readOnly) {
				return;
			}
			String internalName = panel.getInternalName();
			String userName = panel.getUserName();
			String userDescription = panel.getDescription();
			
			if (ni.getKind().equals("MODEL_DEFINITION")) {
				// Model changes are applied directly on the node's definition, unlike sets and
				// attributes, which are copied.
				definition.setName(internalName);
				definition.setUserName(userName);
				structureEditor.getEditorData().updateModel(
						definition);
				
			} else if (ni.getKind().equals("MODEL_DESCRIPTION")) {
				definition.setUserDescription(userDescription);
				structureEditor.getEditorData().updateModel(
						definition);
				
			} else if (ni.getKind().equals(
							"ATTRIBUTE_SET_DEFINITION")) {
				AttributeSetDefinition asd = ni.getAttributeSetDefinition();
				// The attribute set is copied and the copy is renamed. The original name is passed
				// separately, so the editor data can find the entry that is being replaced.
				AttributeSetDefinition toSet = asd.copy();
				toSet.setName(internalName);
				toSet.setUserName(userName);
				structureEditor.getEditorData().updateAttributeSet(definition, 
						asd.getName(), toSet);
				
			} else if (ni.getKind().equals("ATTRIBUTE_DEFINITION")) {
				AttributeSetDefinition asd = ni.getAttributeSetDefinition();
				Message.printDebug("EditorAttributes", 
						"Set being changed: "+asd);
				AttributeDefinition setAttr = ni.getAttributeDefinition();
				// Same scheme as for attribute sets: rename a copy and pass the old set name and
				// attribute name to locate the original.
				AttributeDefinition toSet = setAttr.copy();
				toSet.setName(internalName);
				toSet.setUserName(userName);
				structureEditor.getEditorData().updateAttribute(
						definition.getId(), asd.getName(), 
						setAttr.getName(), toSet);
			}
		} else if (evt.getSource() == panel.getUrlCheckBox()) {
			// url attribute
			if (readOnly) {
				return;
			}
			boolean isUrl = panel.isUrlSelected();
			// add if it is an url
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), URL, isUrl);
			// Turning off URL also clears the image URL, active and prefix/suffix settings, both
			// in the panel and in the definition, so none of them stays set without URL.
			if (!isUrl) {
				panel.getImageUrlCheckBox().setSelected(false);
				AttributeContentTypes.defineProperty(
						ni.getAttributeDefinition(), IMAGE_URL, false);
				panel.getActivateUrlCheckBox().setSelected(false);
				AttributeContentTypes.defineProperty(
						ni.getAttributeDefinition(), URL_ACTIVE, false);
				panel.getPrefixField().setText("");
				AttributeContentTypes.setProperty(
						ni.getAttributeDefinition(), PREFIX, null);
				panel.getSuffixField().setText("");
				AttributeContentTypes.setProperty(
						ni.getAttributeDefinition(), SUFFIX, null);
			}
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getImageUrlCheckBox()) {
			// image url attribute
			if (readOnly) {
				return;
			}
			boolean isImageUrl = panel.isImageUrlSelected();
			// add if it is an image url
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), IMAGE_URL, isImageUrl);
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getActivateUrlCheckBox()) {
			// active url attribute
			if (readOnly) {
				return;
			}
			boolean isUrlActive = panel.isActivateUrlSelected();
			// add if it is an active url
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), URL_ACTIVE, isUrlActive);
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getPrefixField()) {
			// url prefix
			if (readOnly) {
				return;
			}
			AttributeContentTypes.setProperty(
					ni.getAttributeDefinition(), PREFIX, 
					panel.getPrefixField().getText());
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getSuffixField()) {
			// url suffix
			if (readOnly) {
				return;
			}
			AttributeContentTypes.setProperty(
					ni.getAttributeDefinition(), SUFFIX, 
					panel.getSuffixField().getText());
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getAnnotationsCheckBox()) {
			// Annotations source
			if (readOnly) {
				return;
			}
			boolean isActiveAnnotations = panel.getAnnotationsCheckBox().isSelected();
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), ANNOTATIONS, isActiveAnnotations);
			// Turning off annotations also clears the active-annotations setting.
			if (!isActiveAnnotations) {
				panel.getAnnotationsActivateCheckBox().setSelected(false);
				AttributeContentTypes.defineProperty(
						ni.getAttributeDefinition(), ANNOTATIONS_ACTIVE, false);
			}
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getAnnotationsActivateCheckBox()) {
			// Active annotations
			if (readOnly) {
				return;
			}
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), ANNOTATIONS_ACTIVE, panel.
							getAnnotationsActivateCheckBox().isSelected());
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getMappingImageCheckBox()) {
			// Mapping images source
			if (readOnly) {
				return;
			}
			boolean isMappingImage = panel.getMappingImageCheckBox().isSelected();
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), MAPPING_IMAGE, isMappingImage);
			// Turning off image mapping also clears the active-mapping-image setting.
			if (!isMappingImage) {
				panel.getMappingImageActivateCheckBox().setSelected(false);
				AttributeContentTypes.defineProperty(
						ni.getAttributeDefinition(), MAPPING_IMAGE_ACTIVE, false);
			}
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getMappingImageActivateCheckBox()) {
			// Active mapping images
			if (readOnly) {
				return;
			}
			AttributeContentTypes.defineProperty(
					ni.getAttributeDefinition(), MAPPING_IMAGE_ACTIVE, panel.
							getMappingImageActivateCheckBox().isSelected());
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					ni.getAttributeDefinition().getName(), 
					ni.getAttributeDefinition());
		} else if (evt.getSource() == panel.getPrimaryFieldCombo()) {
			// change in the primary attribute
			if (readOnly) {
				return;
			}
			if (definition == null) {
				return;
			}
			
			JComboBox cmb = panel.getPrimaryFieldCombo();
			String primarySet;
			// With only the placeholder present, or with the placeholder selected (null set and
			// attribute), both names become null. That clears the primary attribute of the model.
			if (cmb.getItemCount() <= 1) { // no set selected
				primarySet = null;
			} else {
				ItemHolder holder = (ItemHolder)cmb.getItemAt(
						cmb.getSelectedIndex());
				Object[] os = (Object[])holder.getObject();
				AttributeSetDefinition set = (AttributeSetDefinition)os[0];
				if (set == null) {
					primarySet = null;
				} else {
					primarySet = set.getName();
				}
			}
			String primaryAttr;
			if (cmb.getItemCount() <= 1) { // no set selected
				primaryAttr = null;
			} else {
				ItemHolder holder = (ItemHolder)cmb.getItemAt(
						cmb.getSelectedIndex());
				Object[] os = (Object[])holder.getObject();
				AttributeDefinition attr = (AttributeDefinition)os[1];
				if (attr == null) {
					primaryAttr = null;
				} else {
					primaryAttr = attr.getName();
				}
			}
			definition.setPrimaryAttributeSet(primarySet);
			definition.setPrimaryAttribute(primaryAttr);
			structureEditor.getEditorData().updateModel(definition);
			
		} else if (evt.getSource() == panel.getMaptipFieldCombo()) {
			// change in the map tip attribute
			if (readOnly) {
				return;
			}
			if (definition == null) {
				return;
			}
			
			JComboBox cmb = panel.getMaptipFieldCombo();
			String maptipSet;
			// Same rule as for the primary combo: the placeholder or a list with only the
			// placeholder clears both map tip names.
			if (cmb.getItemCount() <= 1) { // no set selected
				maptipSet = null;
			} else {
				ItemHolder holder = (ItemHolder)cmb.getItemAt(
						cmb.getSelectedIndex());
				Object[] os = (Object[])holder.getObject();
				AttributeSetDefinition set = (AttributeSetDefinition)os[0];
				if (set == null) {
					maptipSet = null;
				} else {
					maptipSet = set.getName();
				}
			}
			String maptipAttr;
			if (cmb.getItemCount() <= 1) { // no set selected
				maptipAttr = null;
			} else {
				ItemHolder holder = (ItemHolder)cmb.getItemAt(
						cmb.getSelectedIndex());
				Object[] os = (Object[])holder.getObject();
				AttributeDefinition attr = (AttributeDefinition)os[1];
				if (attr == null) {
					maptipAttr = null;
				} else {
					maptipAttr = attr.getName();
				}
			}
			definition.setMapTipAttributeSet(maptipSet);
			definition.setMapTipAttribute(maptipAttr);
			structureEditor.getEditorData().updateModel(definition);
			
		} else if (evt.getSource() == panel.getAddModelButton()) {
			// Add a new model
			if (readOnly) {
				return;
			}
			structureEditor.getEditorData().addModel(
					getSelectedSpatialObjectType(), 
					getSelectedSpatialGeometry(),
					getSelectedCoordinateClass());
			
		} else if (evt.getSource() == panel.getRemoveModelButton()) {
			// Remove the model
			if (readOnly) {
				return;
			}
			
			// The English text is passed with the language key, next to the lookup.
			String message = "This action will remove the model and all its objects.\n" +
							"This is cannot be undone, do you want to continue?";
			int r = MessageDialog.showQuestionDialog(
					Settings.getLanguage("datasetproperties.contents.removemodel.message", message), 
					1);
			// The model and its objects are removed only when the question dialog returns 1. Any
			// other answer leaves the model unchanged.
			if (r == 1) {
				structureEditor.getEditorData().removeModel(definition);
			}
			
		} else if (evt.getSource() == panel.getModelTypeCombo()) {
			// Change the data type of the model
			if (readOnly) {
				return;
			}
			if (definition == null) {
				return;
			}
			int spatialObjectType = getSelectedSpatialObjectType();					
			int spatialGeometry = getSelectedSpatialGeometry();
			
			definition.setSpatialObjectType(spatialObjectType);
			definition.setSpatialGeometry(spatialGeometry);
			structureEditor.getEditorData().updateModel(definition);
			
			// Rebuild legend
			try {
				// After the spatial type changes, the model's legend setup is replaced by a
				// default one built for the new type. A failure here is only logged, because the
				// model update above has already been stored.
				Legend legend = dSet.getLegend();
				LegendSetup setup = legend.getForModel(definition.getId());
				if (setup != null) {
					legend.remove(setup);
				}
				legend.add(LegendFactory.createDefaultModelLegend(
						dSet.getDataSetDescription(), definition));
				dSet.setLegend(legend);
			} catch (Exception exc) {
				Message.printError("EditorAttributes", exc, 
						"Error while changing legend to new spatial type");
			}
			
		} else if (evt.getSource() == panel.getCoordinateCombo()) {
			if (readOnly) {
				return;
			}
			if (definition == null) {
				return;
			}
			
			// Change to a new coordinate model
			CoordinateModel model;
			// The coordinate model is looked up by the class name of the label selected in the
			// coordinate combo.
			model = CoordinateModel.getInstanceForClass(
					getSelectedCoordinateClass().getName());
			definition.setCoordinateModel(model);
			structureEditor.getEditorData().updateModel(definition);
			
		} else if (evt.getSource() == panel.getAddSetButton()) {
			// Add a new attribute set
			if (readOnly) {
				return;
			}
			structureEditor.getEditorData().addAttributeSet(definition);
			
		} else if (evt.getSource() == panel.getRemoveSetButton()) {
			// Remove the selected attribute set
			if (readOnly) {
				return;
			}
			String message = "This action will remove the attribute set and all its attributes.\n" +
								"This cannot be undone, do you want to continue?";
			int r = MessageDialog.showQuestionDialog(
					Settings.getLanguage("datasetproperties.contents.removeattributeset.message", message),  
					1);
			// Same confirmation rule as for removing a model: only a dialog result of 1 removes
			// the set.
			if (r == 1) {
				structureEditor.getEditorData().removeAttributeSet(
						definition, ni.getAttributeSetDefinition());
			}
			
		} else if (evt.getSource() == panel.getAddAttributeButton()) {
			// Add a new attribute
			if (readOnly) {
				return;
			}
			String attrName = panel.getAttributeNameField().getText();
			// An empty name is ignored without a message.
			if (attrName.length() == 0) {
				return;
			}
			int attrType = AttributeTypes.parseTypeDescription(
					panel.getAttributeTypeCombo().getSelectedItem()
						.toString());
			
			// check duplicates
			int index = ni.getAttributeSetDefinition().indexOf(attrName);
			if (index >= 0) {
				showDuplicateError();
				return;
			}
			
			structureEditor.getEditorData().addAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition(), 
					attrType, attrName);
			// The tree paths are read and applied again after the add, so the tree shows the same
			// paths once the editor data has changed.
			String[] expPaths = structureEditor.getSelectedPaths();
			structureEditor.setSelectedPaths(expPaths);
			panel.getAttributeNameField().requestFocus();
			
		} else if (evt.getSource() == panel.getRemoveAttributeButton()) {
			// Remove the attribute
			if (readOnly) {
				return;
			}
			// The paths are read before the removal and applied as the selection after it.
			String[] expPaths = structureEditor.getExpandedPaths();
			structureEditor.getEditorData().removeAttribute(
					definition.getId(),
					ni.getAttributeSetDefinition(),
					ni.getAttributeDefinition());
			structureEditor.setSelectedPaths(expPaths);
			panel.getAttributeNameField().requestFocus();
			
		} else if (evt.getSource() == panel.getMoveUpButton()) {
			// Move up the attribute
			if (readOnly) {
				return;
			}
			structureEditor.getEditorData().moveAttribute(
					definition.getId(),
					ni.getAttributeSetDefinition(),
					ni.getAttributeDefinition(), true);
		} else if (evt.getSource() == panel.getMoveDownButton()) {
			// Move down the attribute
			if (readOnly) {
				return;
			}
			structureEditor.getEditorData().moveAttribute(
					definition.getId(),
					ni.getAttributeSetDefinition(),
					ni.getAttributeDefinition(), false);
		} else if (evt.getSource() == panel.getUpdateAttributeButton()) {
			// Update the attribute
			if (readOnly) {
				return;
			}
			// The old name must be read before setName below, because updateAttribute locates the
			// stored attribute by its previous name.
			String oldName = getAttributeDefinition().getName();
			String internalName = panel.getAttributeNameField().getText();
			int attrType = AttributeTypes.parseTypeDescription(
					panel.getAttributeTypeCombo().getSelectedItem()
					.toString());
			
			// check duplicates (only rejected when the type is the same)
			int i = ni.getAttributeSetDefinition().indexOf(internalName);
			if (i >= 0) {
				int otherType = ni.getAttributeSetDefinition().get(i).getType();
				if (otherType == attrType) {
					showDuplicateError();
					return;
				}
			}
			
			// The definition of the selected node is changed in place before it is handed to the
			// editor data.
			ni.getAttributeDefinition().setName(internalName);
			ni.getAttributeDefinition().setType(attrType);
			structureEditor.getEditorData().updateAttribute(
					definition.getId(), 
					ni.getAttributeSetDefinition().getName(), 
					oldName,
					ni.getAttributeDefinition());
			
		} else if (evt.getSource() == panel.getRuleCombo()) {
			// Change the rule type
			int index = panel.getRuleCombo().getSelectedIndex();
			panel.setRuleEditor(index);
			panel.getValueList().updateTable(getAttributeDefinition());
			
			if (index == 0) { // none
				// Expression and allowed values are cleared together, so an attribute never keeps
				// both a formula and a value list.
				ni.getAttributeDefinition().setExpression(null);
				ni.getAttributeDefinition().setAllowedValues(null);
				structureEditor.getEditorData().updateAttribute(
						definition.getId(), 
						ni.getAttributeSetDefinition().getName(), 
						ni.getAttributeDefinition().getName(),
						ni.getAttributeDefinition());
				
			} else if (index == 1) { // formula
				String func = panel.getFormulaCombo().getSelectedItem();
				if (func == null) {
					return; // nothing to be changed
				}
				// The expression is the function name followed by "()", with no arguments; a
				// function "foo" becomes "foo()". parseFunctionName accepts only this no-argument
				// form when reading it back.
				ni.getAttributeDefinition().setExpression(func+"()");
				ni.getAttributeDefinition().setAllowedValues(null);
				int type = AttributeFunctionManager
										.getAttributeTypeOfFunction(
											func, true, true, true, -1);
				// The attribute type is replaced only when the function manager reports a positive
				// type; otherwise the current type is kept.
				if (type > 0) {
					ni.getAttributeDefinition().setType(type);
				}
				structureEditor.getEditorData().updateAttribute(
						definition.getId(), 
						ni.getAttributeSetDefinition().getName(), 
						ni.getAttributeDefinition().getName(),
						ni.getAttributeDefinition());
				
			} else if (index == 2) { // valuelist
				ni.getAttributeDefinition().setExpression(null);
				// Choosing a value list starts from an empty AttributeValueList and drops any
				// expression.
				ni.getAttributeDefinition().setAllowedValues(
						new AttributeValueList());
				structureEditor.getEditorData().updateAttribute(
						definition.getId(), 
						ni.getAttributeSetDefinition().getName(), 
						ni.getAttributeDefinition().getName(),
						ni.getAttributeDefinition());
			}
			
		} else if (evt.getSource() == panel.getFormulaCombo()) {
			// the formula selection is handled by changeFormula
			
		} else if (evt.getSource() == panel.getOneRowCheckBox()) {
			// Change whether the model can have many attribute sets or not
			if (readOnly) {
				return;
			}
			AttributeSetDefinition asd = ni.getAttributeSetDefinition();
			if (asd == null) {
				return;
			}
			// The flag is set on the node's own set definition, which is also passed as the
			// replacement under its current name.
			asd.setShouldHaveAttributeSets(panel.getOneRowCheckBox().isSelected());
			structureEditor.getEditorData().updateAttributeSet(
					definition, asd.getName(), asd);
		}
	}
	
	/**
	 * Change the expression of the attribute.
	 * @param formula
	 * 		Null if the user not selected any formula.
	 */
	public final void changeFormula(ItemHolder formula) {
		NodeInfo[] selectedNodes = structureEditor.getSelectedNodes();
		if (selectedNodes == null || selectedNodes.length == 0) {
			return;
		}
		NodeInfo ni = selectedNodes[0];
		I_DataSet dSet = ni.getDataSet();
		boolean readOnly = !(dSet != null && dSet.isStructureEditable());
		if (readOnly) {
			return;
		}
		
		ModelDefinition definition = ni.getModelDefinition();
		
		AttributeDefinition attr = ni.getAttributeDefinition();
		if (attr == null) {
			return;
		}
		
		// A null formula only clears the expression; the allowed values and the type are left as
		// they are.
		if (formula != null) {
			String func = (String)formula.getObject();
			attr.setExpression(func+"()");
			int type = AttributeFunctionManager
									.getAttributeTypeOfFunction(
										func, true, true, true, -1);
			// Same rule as in the rule combo handler: only a positive function type overrides the
			// attribute type.
			if (type > 0) {
				attr.setType(type);
			}
		} else {
			attr.setExpression(null);
		}
		structureEditor.getEditorData().updateAttribute(
				definition.getId(), 
				ni.getAttributeSetDefinition().getName(), 
				attr.getName(),
				attr);
	}
	
	/**
	 * Key pressed.
	 */
	@Override
	public final void keyPressed(final KeyEvent evt) {
		// nothing to be done
	}
	
	/**
	 * Key released.
	 */
	@Override
	public final void keyReleased(final KeyEvent evt) {
		if (panel.getAttributeNameField() == evt.getSource()) {
			// Pressing Enter in the attribute name field acts like pressing the add button.
			// doClick fires the button's action event, so the add goes through actionPerformed
			// with the same checks.
			if (evt.getKeyChar() == '\n') {
				panel.getAddAttributeButton().doClick();
			}
		}
	}
	
	/**
	 * Key typed.
	 */
	@Override
	public final void keyTyped(final KeyEvent evt) {
		// nothing to be done
	}
	
	/**
	 * Update the attribute definition value list.
	 * @param attr
	 * 		New value to set.
	 */
	final void updateAttributeDefinition(AttributeDefinition attr) {
		// refreshView calls updateTable on the value list, which can call back into this method.
		// Those callbacks are ignored while updating is true.
		if (updating) {
			return;
		}
		NodeInfo selectedNode = structureEditor.getSelectedNode();
		if (selectedNode == null) {
			return;
		}
		ModelDefinition model = selectedNode.getModelDefinition();
		if (model == null) {
			return;
		}
		structureEditor.getEditorData().updateAttribute(
				model.getId(), 
				selectedNode.getAttributeSetDefinition().getName(), 
				attr.getName(),
				attr);
	}
	
}
