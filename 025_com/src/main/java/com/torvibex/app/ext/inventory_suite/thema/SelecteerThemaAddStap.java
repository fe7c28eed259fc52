/*
 * Builds one wizard step that copies spatial objects from a chosen resource file on disk into the
 * dataset behind a chosen theme. The constructor lays out a file field, a CRS field and a theme
 * combo box, and preselects the theme of the active dataset. Picking a file fills the CRS from the
 * file, and picking a theme applies it in the client; after each change updateAddButton decides
 * whether Add is enabled. Pressing Add first runs validateSelection, then addObjectsToTheme.
 * addObjectsToTheme transforms each matching source object into the theme CRS and fills its
 * attributes by name, with defaults for the required audit attributes. It then adds the objects
 * directly or collects them for one bulk import, depending on client.getUseFileFormats().
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.AddWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.FileFormatsParameters;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as its own listener for the three buttons and the theme combo box, so actionPerformed and
 * itemStateChanged tell the controls apart by event source.
 */
public final class SelecteerThemaAddStap extends AbstractWizardStep 
																						implements I_WizardStep, 
																											 ActionListener,
																											 ItemListener {

	// The supported source file formats
	private static String[] sourceFormats;
	// Description of the file formats
	private static String[] sourceDescriptions;
	/**
	 * The owning wizard; its event manager is told when the step may finish or cancel.
	 */
	private AddWizard wizard;
	/**
	 * Supplies theme lists, the mappings between theme names, descriptions and dataset names, and
	 * the import and snapshot-copy operations.
	 */
	private InventorySuiteClient client;
	// Select a theme
	private JComboBox	themeComboBox;
	/**
	 * Theme descriptions shown in the combo box, in client order after the placeholder; the same
	 * list is passed to client.setDataSetList when a theme is applied.
	 */
	private ArrayList<String> themeDescriptions;
	/**
	 * Theme name (not its description) behind the current combo selection; holds
	 * InventorySuiteClient.CHOOSE_THEME until a real theme is picked.
	 */
	private String selectedTheme;
	// The selection for a resource file
	private JTextField resourceFileField;
	// A button to select a resource file
	private JButton fileSelectionButton;
	// The resource CRS
	private JTextField crsField;
	// A button to select the resource CRS
	private JButton crsSelectionButton;
	// A button to add the resource objects
	private JButton addButton;
	// Shows validation messages and the result
	private JLabel statusLabel;

	/**
	 * Constructor.
	 * @param client the inventory suite client.
	 * @param wizard the add wizard.
	 * @param name String the name of the step.
	 * @param description String the description of the step.
	 */
	public SelecteerThemaAddStap(final InventorySuiteClient client, 
			                         final AddWizard wizard,
			                         final String name, 
			                         final String description){

		// Constructor of the superclass
		super(wizard, name, description);

		this.client = client;
		this.wizard = wizard;
		// These are static, so each new step overwrites the formats and descriptions shared by
		// every instance of the class.
		sourceFormats = FileFormatsParameters.getSourceFormats();
		sourceDescriptions = FileFormatsParameters.getSourceDescriptions();

		// Select a resource file and a theme
		final JPanel mainPanel = WizardStyle.stepPanel();
		
		// Each Settings.getLanguage call looks up a text by key, and the second argument is the
		// English default.
		String message = 
			Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.add.step.text1", 
				"Select a resource file on disk to copy from.");
		WizardStyle.text(mainPanel, message, 10);
		
		// Three columns per row: label, a " : " separator and the control, repeated for file, CRS
		// and theme.
		final JPanel rowPanel1 = OrbitComponents.createPanel(new TableLayout(3));
		
		// Not editable, so the field only changes through the file button, setNewResourceFile or
		// the code that clears it.
		resourceFileField = OrbitComponents.createTextFieldNotEditable(14);

		fileSelectionButton = OrbitLookAndFeel.getFileSelectionButton();
		fileSelectionButton.addActionListener(this);

		final JPanel selectionPanel = OrbitLookAndFeel.getFileSelectionPanel(resourceFileField, fileSelectionButton);
		String description1 = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.add.step.label.resource", 
				"Resource File");
		rowPanel1.add(OrbitComponents.createLabel(description1));
		rowPanel1.add(OrbitComponents.createLabel(" : "));
		rowPanel1.add(selectionPanel);
		
		crsField = OrbitLookAndFeel.getCRSSelectionTextField();

		crsSelectionButton = OrbitLookAndFeel.getCRSSelectionButton();
		crsSelectionButton.addActionListener(this);

		final JPanel crsSelectionPanel = OrbitLookAndFeel.getCRSSelectionPanel(crsField, crsSelectionButton);
		String description2 = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.add.step.label.resource.crs", 
				"Resource CRS");
		rowPanel1.add(OrbitComponents.createLabel(description2));
		rowPanel1.add(OrbitComponents.createLabel(" : "));
		rowPanel1.add(crsSelectionPanel);

		// Only descriptions are shown; itemStateChanged turns the chosen description back into a
		// theme name with getThemeByDescription.
		themeDescriptions = client.getListDescriptions();
		String[] themeArray = themeDescriptions.toArray(new String[0]);

		themeComboBox = OrbitComponents.createComboBox();
		themeComboBox.setPreferredSize(new Dimension(185, 24));
		// The model is set before the item listener is added on the next lines, so filling the
		// combo box fires nothing into itemStateChanged.
		final DefaultComboBoxModel defaultComboBoxModel = createThemeModel(themeArray);
		themeComboBox.setModel(defaultComboBoxModel);
		// Start from the placeholder so updateAddButton keeps Add disabled until a real theme is
		// chosen.
		selectedTheme = InventorySuiteClient.CHOOSE_THEME;
		themeComboBox.addItemListener(this);
		
		String description3 = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.add.step.label.theme", 
				"Theme");
		rowPanel1.add(OrbitComponents.createLabel(description3));
		rowPanel1.add(OrbitComponents.createLabel(" : "));
		rowPanel1.add(themeComboBox);

		WizardStyle.components(mainPanel, new JComponent[]{rowPanel1}, 10);

		String text = 
			Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.add.step.text3", 
					"Press the button below to add the resource objects to the theme.");
		WizardStyle.text(mainPanel, text, 15);
		
		// Create the add button
		String buttonText = 
			Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.add.step.button",
				"Add");
		addButton = OrbitComponents.createButton(buttonText);
		addButton.addActionListener(this);
		WizardStyle.button(mainPanel, addButton, 5);
		
		// Starts empty; showResult and the validation messages in actionPerformed write into it.
		statusLabel = OrbitComponents.createLabel("");
		WizardStyle.components(mainPanel, new JComponent[]{statusLabel}, 5);

		// Set the main panel
		final JPanel finalPanel = super.generateBasicComponent();
		WizardStyle.component(finalPanel, mainPanel, VerticalLayout.place(5, true, true));
		super.setComponent(finalPanel);

		// Preselect the theme of the active dataset
		String activeDataSetName = this.client.getClientManager().getActiveDataSetName();
		Message.print("SelecteerThemaAddStap", "Actieve dataset is "+activeDataSetName);
		String activeThemeDescription = null;
		// With no active dataset the description stays null and the else branch below runs.
		if (activeDataSetName != null){
			activeThemeDescription = this.client.getDescriptionByDataSetName(activeDataSetName);
		}
		if (activeThemeDescription != null){
			int count = themeComboBox.getItemCount();
			// Index 0 is the placeholder, so a real description normally matches from index 1 on.
			for (int i=0;i<count;i++){
				String itemDescription = (String)themeComboBox.getItemAt(i);
				if (itemDescription.equals(activeThemeDescription)){
					// Swing fires an ItemEvent for this selection change, so itemStateChanged sets
					// selectedTheme and applies the theme; the return ends the constructor because
					// nothing more is needed.
					themeComboBox.setSelectedIndex(i);
					return;
				}
			}
		} else {
			// selectedTheme still holds the placeholder here, so applyTheme returns at its first
			// check. When a description was found but no item matched, neither branch applies a
			// theme.
			applyTheme(selectedTheme);
		}
	}

	/**
	 * Get the DefaultComboBoxModel based on a list of theme descriptions
	 * @param data String[]
	 * @return DefaultComboBoxModel
	 */
	private static DefaultComboBoxModel createThemeModel(final String[] data){

		// The placeholder always comes first, followed by the descriptions in array order; an
		// empty array gives a model holding only the placeholder.
		final DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel();
		defaultComboBoxModel.addElement(InventorySuiteClient.CHOOSE_THEME);
		for (int i=0;i<data.length;i++){
			defaultComboBoxModel.addElement(data[i]);
		}
		return defaultComboBoxModel;
	}

	/**
	 * Set a new resource file in the resource file field.
	 * @param resourceFile String
	 */
	public final void setNewResourceFile(final String resourceFile){

		// Public entry point that sets a resource file from outside the file dialog; unlike the
		// file button, it also updates the wizard's finish and cancel state.
		Message.print("SelecteerThemaAddStap", "Set new resource file : "+resourceFile);

		final File file = new File(resourceFile);
		// A file with an extension outside sourceFormats is ignored with a warning, so the field,
		// CRS and button keep their previous state.
		boolean goodExtension = FileFormatsParameters.checkExtension(sourceFormats, file);
		if (!goodExtension){
			Message.printWarning("SelecteerThemaAddStap", "Wrong extension!");
			return;
		}
		
		// Type 2 clears the status label, removing any result from an earlier Add.
		showResult(2, null);
		
		resourceFileField.setText(resourceFile);
		// Must run after the field is set, because updateCrs(null) inside resetCrs reads the file
		// path from resourceFileField.
		resetCrs();
		updateAddButton();
		// A new file means nothing has been added yet, so finishing is blocked and cancelling
		// allowed until Add succeeds.
		wizard.getEventManager().fireCanFinish(false);
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireStepIndexChange();
	}

	/**
	 * Activate the step.
	 */
	public final void activatedStep() {
		// Re-checks the button each time the wizard shows this step, since the file may have
		// vanished from disk in the meantime.
		updateAddButton();
	}
	
	/**
	 * Apply a theme in the client.
	 * @param theme String : name of the theme in the client.
	 */
	private void applyTheme(final String theme){

		try {

			// Null and the placeholder select no theme, so the client is left unchanged.
			if (theme == null || theme.equals(InventorySuiteClient.CHOOSE_THEME)){
				return;
			}
			
			// Sets the object theme first and then the dataset list for that theme, using the same
			// descriptions shown in the combo box.
			client.setObjectTheme(theme);
			client.setDataSetList(theme, themeDescriptions);

		} catch (Exception e){
			// Errors are only logged; the combo box keeps the new selection even when the client
			// rejected it.
			Message.printError("SelecteerThemaAddStap", e, "Error while set theme");
		}
	}
	
	/**
	 * Reset the CRS for the resource.
	 */
	private void resetCrs(){
		
		// Passing null makes updateCrs clear the field and read the CRS from the resource file, if
		// there is one.
		updateCrs(null);
		
		String crs = crsField.getText();
		// Fallback: when the file gave no CRS, use the CRS of the current viewport's view
		// definition, if that exists.
		if (crs == null || crs.length() == 0){
			ViewDefinition viewDefinition = client.getClientManager().getViewport().getViewDefinition();
			if (viewDefinition != null){
				crsField.setText(viewDefinition.getCRS());
			}
		}
	}

	/**
	 * Attempt to set current resource CRS.
	 * @param crs String
	 */
	private void updateCrs(final String crs){

		try {
			
			// The field is cleared first, so every early return or exception below leaves it empty
			// rather than stale.
			crsField.setText("");
		
			if (crs != null){
				// A code the CRS factory cannot resolve leaves the field empty.
				final CRS foundCrs = CRSFactory.findCRS(crs);
				if (foundCrs != null){
					// Compound systems are stored in their encoded string form, dynamic systems as
					// the fixed code "3395", and all other systems as the given text.
					if (foundCrs.isCompound()) {
						crsField.setText(CRS.encodeCRSCode(foundCrs.getStringCode()));
					} else {
						if (CRSFactory.isDynamicCRS(foundCrs.getCode())) {
							crsField.setText("3395");
						} else { 
							crsField.setText(crs);
						}
					}
				}
				// An explicit CRS, found or not, never falls through to reading the file.
				return;
			}
			
			final String str = resourceFileField.getText();
			if (str.trim().length() == 0){
				return;
			}
			
			final File file = new File(str);
			if (!file.exists()){
				return;
			}

	        // A separate Orbit client is opened only to read the file's dataset description, and
	        // it is closed again on the paths that continue past the dataset check.
	        final I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();

			final I_DataSet dataSet = orbitClient.openDataSet(file.getAbsolutePath());

			if (dataSet == null){
				return;
			}

			// An empty file gives no CRS, even if its description names one.
			long objectCount = dataSet.getObjectCount();
			if (objectCount == 0){
				orbitClient.close();
				return;
			}

			final DataSetDescription dataSetDescription = dataSet.getDataSetDescription();          
			if (dataSetDescription == null){
				orbitClient.close();
				return;
			}

			// Same mapping as for an explicit code above, applied here to the CRS stored in the
			// file's dataset description.
			final String dataSetCRS = dataSetDescription.getCRS(); 
			if (dataSetCRS == null)	{
				orbitClient.close();
				return ;
			}

			final CRS resourceCrs = CRSFactory.findCRS(dataSetCRS);
			if (resourceCrs == null){
				orbitClient.close();
				return;
			}
			if (resourceCrs.isCompound()) {
				crsField.setText(CRS.encodeCRSCode(resourceCrs.getStringCode()));
			} else {
				if (CRSFactory.isDynamicCRS(resourceCrs.getCode())) {
					crsField.setText("3395");
				} else { 
					crsField.setText(dataSetCRS);
				}
			}

			orbitClient.close();

		} catch (Exception e){
			// On any failure the field stays empty, and resetCrs may then fill it from the
			// viewport.
			Message.printError("SelecteerThemaAddStap", e, "Error while set current resource CRS.");
		}
	}
	
	/**
	 * Attempt to update the button add.
	 */
	private void updateAddButton(){
		
		// Disabled first, so each early return below leaves Add off; only passing all four checks
		// turns it back on.
		addButton.setEnabled(false);
		
		final String str = resourceFileField.getText();
		// Example: a field with only spaces trims to length 0 and keeps Add disabled, just like an
		// empty field.
		if (str.trim().length() == 0){
			return;
		}

		final File file = new File(str);
		if (!file.exists()){
			return;
		}
				
		// A null theme can come from getThemeByDescription in itemStateChanged, for example for
		// the placeholder.
		if (selectedTheme == null){
			return;
		}
		if (selectedTheme.equals(InventorySuiteClient.CHOOSE_THEME)){
			return;
		}
		
		addButton.setEnabled(true);
		
	}
	
	/**
	 * ItemListener method.
	 * @param itemEvent ItemEvent.
	 */
	@Override
	public final void itemStateChanged(final ItemEvent itemEvent) {

		// A combo box change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one; only the second is handled.
		if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}

		// The theme changed.
		if (itemEvent.getSource() == themeComboBox) {

			// updateAddButton below recomputes the state from the file and theme, so this value is
			// only temporary.
			addButton.setEnabled(true);
			String description = itemEvent.getItem().toString();
			// The description shown in the combo box is mapped back to the theme name used by the
			// client.
			selectedTheme = client.getThemeByDescription(description);

			applyTheme(selectedTheme);

			updateAddButton();
		}
	}

	/**
	 * Validate the theme and the file selection.
	 * @return String ; if there is a problem, return a message. If there is no problem, return null.
	 */
	private String validateSelection(){

		try {

			// Checks run in a fixed order and the first failing one decides the message shown in
			// the status label: first the theme side, then the resource file.
			if (selectedTheme == null || selectedTheme.equals(InventorySuiteClient.CHOOSE_THEME)){
				return "No theme selected";
			}
			// Chain from theme name to dataset name, then to the open dataset, its description,
			// its CRS and its model with MODEL_ID, stopping at the first null.
			String datasetName = client.getDataSetNameByTheme(selectedTheme);
			if (datasetName == null){
				return "No dataset name for theme found";
			}
			final I_DataSet themeDataSet = client.getDesktop().getOrbitClient().findDataSet(datasetName);
			if (themeDataSet == null){
				return "No dataset for theme found";
			}
			DataSetDescription themeDataSetDescription = themeDataSet.getDataSetDescription(); 
			if (themeDataSetDescription == null){
				return "No dataset description for theme";
			} 
			String themeDataSetCRS = themeDataSetDescription.getCRS();
			if (themeDataSetCRS == null) {
				return "No CRS for the theme dataset";
			}
			final Model themeModel = themeDataSet.getModel(InventorySuiteClient.MODEL_ID);
			if (themeModel == null){
				return "No model for theme found";
			}
			// The theme model's spatial type is what at least one resource model must match below.
			int spatialType = themeModel.getDefinition().getSpatialObjectType();
			
			final String resourceFileName = resourceFileField.getText();
			if (resourceFileName.trim().length() == 0){
				return "No resource selected";
			}
			final File file = new File(resourceFileName);
			if (!file.exists()){
				return "Resource not exists";
			}

			// The resource is opened in a separate Orbit client, so the theme's datasets in the
			// desktop client are left untouched.
			final I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			final I_DataSet resourceDataSet = orbitClient.openDataSet(file.getAbsolutePath());
			if (resourceDataSet == null){
				return "No dataset for resource found";
			}
			long resourceObjectCount = resourceDataSet.getObjectCount();
			if (resourceObjectCount == 0){
				orbitClient.close();
				return "No resource objects found";
			}
			// The CRS used is the one in the field, which the user may have changed, not
			// necessarily the one stored in the file.
			String resourceCRS = crsField.getText();
			if (resourceCRS == null || resourceCRS.trim().length() == 0){
				orbitClient.close();
				return "No CRS for the resource dataset";
			}
			ModelDefinition[] modelDefinitions = resourceDataSet.getModelDefinitions();
			if (modelDefinitions == null || modelDefinitions.length == 0){
				orbitClient.close();
				return "No models for the resource dataset";
			}

			// Look if there is a model with the same spatial type as the theme.
			boolean ok = false;
			// One matching model is enough; addObjectsToTheme later copies from every resource
			// model of that type and skips the rest.
			for (int i=0;i<modelDefinitions.length;i++){
				ModelDefinition modelDefinition = modelDefinitions[i];
				int st = modelDefinition.getSpatialObjectType();
				if (spatialType == st){
					ok = true;
					break;
				}
			}
			if (!ok) {
				orbitClient.close();
				return "Not the same spatial types found";
			}
			// On success the resource dataset is closed before the client, so addObjectsToTheme
			// can open the file again in its own client.
			orbitClient.closeDataSet(file.getAbsolutePath());
			orbitClient.close();
			return null;

		} catch (Exception e){
			Message.printError("SelecteerThemaAddStap", e, "Error while check theme and file");
			// Any exception is reported as a message instead of being thrown, so actionPerformed
			// always gets either null or a text.
			return "Error while check theme and file";
		}
		
	}

	

	/**
	 * Get the attribute value of a spatial information object.
	 * @param srcDataSet the resource dataset.
	 * @param srcModel the model of the spatial information object.
	 * @param srcSpatialInfoObject the spatial information object.
	 * @param trgAttributeDefinition the target attribute definition of the corresponding attribute.
	 * @return Object[], the value of the attribute.
	 * @throws Exception, if an error occured.
	 */
	private static Object[] getAttributeValue(final I_DataSet srcDataSet, 
																						final ModelDefinition srcModel, 
																						final SpatialInformationObject srcSpatialInfoObject,
																				    final AttributeDefinition trgAttributeDefinition) throws Exception {

		// Attributes are matched by name; the first attribute set of the source model that
		// contains the target name supplies the value.
		for (int i=0;i<srcModel.getAttributeSetCount();i++){

			final AttributeSetDefinition srcAttributeSetDefinition = srcModel.getAttributeSet(i);
			int numberOfAttributes = srcAttributeSetDefinition.indexOf(trgAttributeDefinition.getName()); 
			// indexOf gives a non-negative position when the set contains the name and a negative
			// one when it does not.
			if (numberOfAttributes >= 0){
				final AttributeSet srcAttributeSet = srcSpatialInfoObject.getAttributeSet(srcDataSet, 
						                                                                      srcModel, 
						                                                                      srcAttributeSetDefinition);
				Object oAttributeValue = srcAttributeSet.getObject(srcSpatialInfoObject, 
																						       srcAttributeSetDefinition, 
																						       trgAttributeDefinition.getName(),
																						       null);
				// A value whose type does not fit the target attribute is converted to the target
				// type before it is returned.
				if (!trgAttributeDefinition.isTypeCompatible(oAttributeValue)){
					oAttributeValue = AttributeValue.convert(oAttributeValue, 
							                                     trgAttributeDefinition.getType(), 
							                                     null);
				}
				Message.print("SelecteerThemaAddStap", "Attribute name : "+trgAttributeDefinition.getName()+" --> attribute value '"+oAttributeValue+"'");
				// Wrapped in a one-element array so that a found attribute holding null ({null})
				// differs from no attribute found (null).
				return new Object[]{oAttributeValue};
			}
		}
		return null;
	}
	
	/**
	 * Store the value of a required attribute.
	 * @param trgAttributeSetDefinition the target attribute set definition.
	 * @param trgAttributeSet the target attribute set.
	 * @param srcDataSet the resource dataset.
	 * @param srcModel the model of the spatial information object.
	 * @param srcSpatialInfoObject the spatial information object.
	 * @param trgAttributeDefinition the target attribute definition of the corresponding attribute.
	 * @param attributeRow int ; the index of the attribute.
	 * @param trgID int ; the object id of the spatial information object.
	 * @return boolean ; true if the attribute is a required attribute and was set, false otherwise.
	 * @throws Exception, if an error occured.
	 */
	private static boolean setRequiredAttribute(final AttributeSetDefinition trgAttributeSetDefinition,
			                                        final AttributeSet trgAttributeSet,
			                                        final I_DataSet srcDataSet, 
			                                        final ModelDefinition srcModel, 
			                                        final SpatialInformationObject srcSpatialInfoObject,
			                                        final AttributeDefinition trgAttributeDefinition, 
			                                        final int attributeRow,
			                                        final int trgID) throws Exception {
		
		// Shared by every branch that writes a value; names outside the required list fall through
		// and return false.
		boolean set = true;
		
		String trgAttributeName = trgAttributeDefinition.getName();
		// The object ID attribute always gets the new target ID, whatever the source holds.
		if (trgAttributeName.equals(RequiredAttributes.OG_OBJ_ID)){
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgID);
			return set;
		}
		
		Object trgAttributeValue = null;
		// A source value, when present and not null, takes precedence over each default below.
		Object[] attributeValue = getAttributeValue(srcDataSet, srcModel, srcSpatialInfoObject, trgAttributeDefinition);
		if (attributeValue != null){
			trgAttributeValue = attributeValue[0];
		}
		if (trgAttributeName.equals(RequiredAttributes.AIM_ANNOTATION)){
			// Example: a source object whose create-user attribute exists but holds null gives
			// {null}, so trgAttributeValue stays null and AIM_CREATE_USER is filled with
			// Start.getUsername().
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)){
			if (trgAttributeValue == null) {
				// Missing timestamps get the current time formatted with TIMESTAMP_FORMAAT, so
				// they are stored as text, not as a Date.
				trgAttributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME)){
			if (trgAttributeValue == null) {
				trgAttributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_LAST_MOD_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = Start.getUsername();
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_CREATE_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = Start.getUsername();
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_REF_ID)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "0";
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_STATUS)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			trgAttributeSet.setObject(trgAttributeSetDefinition, attributeRow, trgAttributeValue);
			return set;
		}
		// false tells the caller to copy the attribute by name instead.
		return false;
	}

	/**
	 * Store the value of a required attribute.
	 * @param attributeRow Object[] ; the attribute row.
	 * @param srcDataSet the resource dataset.
	 * @param srcModel the model of the spatial information object.
	 * @param srcSpatialInfoObject the spatial information object.
	 * @param trgAttributeDefinition the target attribute definition of the corresponding attribute.
	 * @param attributeIndex int ; the index of the attribute.
	 * @param trgID int ; the object id of the spatial information object.
	 * @return boolean ; true if the attribute is a required attribute and was set, false otherwise.
	 * @throws Exception, if an error occured.
	 */
	private static boolean setRequiredValue(final Object[] attributeRow,
                                          final I_DataSet srcDataSet, 
                                          final ModelDefinition srcModel, 
			                                    final SpatialInformationObject srcSpatialInfoObject,
			                                    final AttributeDefinition trgAttributeDefinition,
			                                    final int attributeIndex,
			                                    final int trgID) throws Exception {
		
		// Same rules as setRequiredAttribute, but writes into a plain row array at attributeIndex
		// for the bulk import path; the two methods must be kept in step.
		boolean set = true;
		
		String trgAttributeName = trgAttributeDefinition.getName();
		if (trgAttributeName.equals(RequiredAttributes.OG_OBJ_ID)){
			// The ID is boxed into the row as an Integer.
			attributeRow[attributeIndex] = trgID;
			return set;
		}
		
		Object trgAttributeValue = null;
		Object[] attributeValue = getAttributeValue(srcDataSet, srcModel, srcSpatialInfoObject, trgAttributeDefinition);
		if (attributeValue != null){
			trgAttributeValue = attributeValue[0];
		}
		if (trgAttributeName.equals(RequiredAttributes.AIM_ANNOTATION)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)){
			if (trgAttributeValue == null) {
				trgAttributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME)){
			if (trgAttributeValue == null) {
				trgAttributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_LAST_MOD_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = Start.getUsername();
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_CREATE_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = Start.getUsername();
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_REF_ID)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "0";
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_USER)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		} else if (trgAttributeName.equals(RequiredAttributes.AIM_VERIFY_STATUS)){
			if (trgAttributeValue == null) {
				trgAttributeValue = "";
			}
			attributeRow[attributeIndex] = trgAttributeValue;
			return set;
		}
		// Unlike setRequiredAttribute, nothing is written here, so the caller must fill the slot
		// or it stays null.
		return false;
	}
	
	/**
	 * Transform the spatial object to the target model and CRS.
	 * @param trgModel the target model.
	 * @param srcSpatialInfoObject the source spatial information object.
	 * @param srcCRS the source CRS.
	 * @param trgCRS the target CRS.
	 * @return SpatialObject.
	 */
	private static SpatialObject transformObject(final ModelDefinition trgModel,
			                                        final SpatialInformationObject srcSpatialInfoObject,
			                                        final String srcCRS,
			                                        final String trgCRS){
		// Change the coordinate model of a copy, then transform it to the target CRS.
		SpatialObject srcSpatialObject = srcSpatialInfoObject.getSpatialObject();
		// Works on a copy, so the source object in the resource dataset is left unchanged.
		SpatialObject trgSpatialObject = srcSpatialObject.copy();
		// The coordinate model is changed before the CRS transform, so the transform works on the
		// theme model's coordinate layout.
		trgSpatialObject.changeCoordinateModel(trgModel.getCoordinateModel());
		SpatialObject transformedSpatialObject = trgSpatialObject.transformCRS(srcCRS, trgCRS);
		return transformedSpatialObject;
	}
		
	/**
	 * Add the resource objects to the theme.
	 * @return Integer, the number of added objects, or null on error.
	 */
	private Integer addObjectsToTheme(){

		try {
			 
			// Counts every copied object; in the bulk path it also offsets new IDs, because no
			// object is added to the model before the final import.
			int count = 0;
			
			// Open the client manager of OrbitX
			final I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();

			Message.print("SelecteerThemaAddStap", "Name theme : "+selectedTheme);
			// Theme name to dataset name, then back to the description; that description
			// identifies the theme for copySnapshots.
			String datasetName = client.getDataSetNameByTheme(selectedTheme);
			Message.print("SelecteerThemaAddStap", "Name dataset (theme) : "+datasetName);
			String theme = client.getDescriptionByDataSetName(datasetName);
			Message.print("SelecteerThemaAddStap", "Theme : "+theme);
			
			// No null checks here; validateSelection, run just before, checked the same chain, and
			// any failure now ends in the catch and a null result.
			final I_DataSet themeDataSet = client.getOrbitClient().findDataSet(datasetName);
			String themeDataSetCRS = themeDataSet.getDataSetDescription().getCRS();
			Message.print("SelecteerThemaAddStap", "Theme CRS : "+themeDataSetCRS);
			
			final Model themeModel = themeDataSet.getModel(InventorySuiteClient.MODEL_ID);
			final ModelDefinition themeModelDefinition = themeModel.getDefinition();
			int spatialType = themeModelDefinition.getSpatialObjectType();
			Message.print("SelecteerThemaAddStap", "Spatial type theme : "+spatialType);
			// The attribute set with ATTRIBUTESET_ID defines which attributes each copied object
			// gets and in what order.
			final AttributeSetDefinition themeAttributeSetDefinition = themeModelDefinition.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);

			String resourceName = resourceFileField.getText();
			Message.print("SelecteerThemaAddStap", "The resource file is : "+resourceName);
			final I_DataSet resourceLayer =	orbitClient.openDataSet(resourceName);

			// Source CRS for every transform comes from the field, so a CRS chosen by hand
			// overrides the one in the file.
			String resourceCRS = crsField.getText();
			Message.print("SelecteerThemaAddStap", "Resource CRS : "+resourceCRS);
			
			Model[] resourceModels = resourceLayer.getModels();
			Message.print("SelecteerThemaAddStap", "Number of resource models : "+resourceModels.length);

			// Get the imagery directory and the detected snapshots
			File imageryDir = SnapshotsParameters.getImageryDirWithSnapshots(resourceName);
			ArrayList detectedSnapshots = SnapshotsParameters.getDetectedSnapshots(imageryDir);
			Message.print("SelecteerThemaAddStap", "Number of detected snapshots : "+detectedSnapshots.size());

			// Direct path: each object is added to the theme model at once and the dataset is
			// saved at the end. The else branch collects rows and geometry for one import call
			// instead.
			if (client.getUseFileFormats()){

				// Only the models with the same spatial type as the theme are copied.
				for (int i=0;i<resourceModels.length;i++){

					final Model resourceModel = resourceModels[i];
					ModelDefinition resourceModelDefinition = resourceModel.getDefinition();
					int st = resourceModelDefinition.getSpatialObjectType();
					Message.print("SelecteerThemaAddStap", "Spatial type resource : "+st);

					if (spatialType == st){

						SpatialInformationObject[] spatialInformationObjectArray = resourceModel.getObjects();
						Message.print("SelecteerThemaAddStap", "Number of resource objects : "+spatialInformationObjectArray.length);

						for (int j=0;j<spatialInformationObjectArray.length;j++){

							SpatialInformationObject srcSpatialInfoObject = spatialInformationObjectArray[j];
							SpatialObject trgSpatialObject = transformObject(themeModelDefinition, srcSpatialInfoObject, resourceCRS, themeDataSetCRS);
							
							// The maximum ID is read again for every object, after the previous
							// object was already added with addNewObject.
							long trgObjectId = themeModel.getMaxObjectId() + 1;
							Message.print("SelecteerThemaAddStap", "Create new theme object with object ID = "+trgObjectId);
							SpatialInformationObject trgSpatialInfoObject = new SpatialInformationObject(trgObjectId, trgSpatialObject, null);
							// This int is both the value of the object ID attribute and the target
							// ID for copied snapshots; the cast keeps the value only while it fits
							// in an int.
							int attributeRow = (int)trgObjectId;

							// Add an attribute set to the new spatial object.
							Message.print("SelecteerThemaAddStap", "Create new theme attribute set");
							// The set starts with default values, so attributes that are neither
							// required nor found in the source keep those defaults.
							AttributeSet trgAttributeSet = AttributeSet.createDefault(themeAttributeSetDefinition, 0L);

							// Set all the attribute values.
							for (int k=0;k<themeAttributeSetDefinition.size();k++){

								final AttributeDefinition trgAttributeDefinition = themeAttributeSetDefinition.get(k);
								String trgAttributeName = trgAttributeDefinition.getName();
								// The attribute index k is passed as the attributeRow argument,
								// and the object ID as trgID.
								boolean set = setRequiredAttribute(themeAttributeSetDefinition,
										                               trgAttributeSet,
										                               resourceLayer, 
										                               resourceModelDefinition, 
									                                 srcSpatialInfoObject,
									                                 trgAttributeDefinition, 
									                                 k,
									                                 attributeRow);

								if (set){
									Message.print("SelecteerThemaAddStap", "Required attribute '"+trgAttributeName+"' updated");
								} else {
									// Non-required attributes are copied by name; an attribute
									// missing from the source is simply left at its default.
									Object[] attributeValue = getAttributeValue(resourceLayer, resourceModelDefinition, srcSpatialInfoObject, trgAttributeDefinition);
									if (attributeValue != null){
										Object oAttributeValue = attributeValue[0];
										trgAttributeSet.setObject(themeAttributeSetDefinition, k, oAttributeValue);
										Message.print("SelecteerThemaAddStap", "Apply the value '"+oAttributeValue+"' to attribute "+trgAttributeName);
									}									
								}
								
							}

							Message.print("SelecteerThemaAddStap", "Add new attribute set");
							trgSpatialInfoObject.addAttributeSet(trgAttributeSet);

							Message.print("SelecteerThemaAddStap", "Add new object");
							// The new object is added to the theme model right away, with its
							// attribute set already attached.
							themeModel.addNewObject(trgSpatialInfoObject, true);
				
							// Copy the snapshots of the resource object
							int snapshotID = SnapshotsParameters.getIDValue(resourceLayer, resourceModelDefinition, srcSpatialInfoObject);
							if (snapshotID >= 0){
								client.copySnapshots(theme, 
										                 imageryDir,
										                 detectedSnapshots,
										                 snapshotID, 
										                 attributeRow);
							} else {
								Message.printWarning("SelecteerThemaAddStap", "No snapshot ID found!");
							}
							count++;
						}
					}
				}
				
				Message.print("SelecteerThemaAddStap", "Save dataset");
				// Listeners are notified of the change before the theme dataset is written.
				themeDataSet.fireChangeEvent();
				themeDataSet.save();
				
			} else {

				// Parallel lists: attribute rows and geometries are paired by their position when
				// passed to the import call below.
				ArrayList attributeRowList = new ArrayList();
				ArrayList spatialPointList = new ArrayList();
				ArrayList spatialLineList = new ArrayList();
				ArrayList spatialAreaList = new ArrayList();

				// All attribute names
				ArrayList themeAttributeNames = new ArrayList();
				// Column names in attribute set order; each row array below uses the same order.
				for (int k=0;k<themeAttributeSetDefinition.size();k++){

					final AttributeDefinition trgAttributeDefinition = themeAttributeSetDefinition.get(k);
					String trgAttributeName = trgAttributeDefinition.getName();
					Message.print("SelecteerThemaAddStap", "Theme attribute name : "+trgAttributeName);
					themeAttributeNames.add(trgAttributeName);
				}

				// The models of the theme and the selected resource should have the same spatial type.			
				for (int i=0;i<resourceModels.length;i++){

					final Model resourceModel = resourceModels[i];
					ModelDefinition resourceModelDefinition = resourceModel.getDefinition();
					int st = resourceModelDefinition.getSpatialObjectType();
					Message.print("SelecteerThemaAddStap", "Spatial type resource : "+st);

					if (spatialType == st){

						SpatialInformationObject[] spatialInformationObjectArray = resourceModel.getObjects();
						Message.print("SelecteerThemaAddStap", "Number of resource objects : "+spatialInformationObjectArray.length);

						for (int j=0;j<spatialInformationObjectArray.length;j++){

							SpatialInformationObject srcSpatialInfoObject = spatialInformationObjectArray[j];

							SpatialObject trgSpatialObject = transformObject(themeModelDefinition, srcSpatialInfoObject, resourceCRS, themeDataSetCRS);
							
							// Nothing is added to the model before the final import, so count is
							// added. Example: maximum ID 40 gives 41, 42 and 43 for the first
							// three objects.
							long trgObjectId = themeModel.getMaxObjectId() + 1 + count;
							Message.print("SelecteerThemaAddStap", "Create new theme object with object ID = "+trgObjectId);
							int attributeRow = (int)trgObjectId;

							Object[] attributeRowArray = new Object[themeAttributeSetDefinition.size()];
							
							// Set all the attribute values.
							for (int k=0;k<themeAttributeSetDefinition.size();k++){

								final AttributeDefinition trgAttributeDefinition = themeAttributeSetDefinition.get(k);
								String trgAttributeName = trgAttributeDefinition.getName();
								boolean set = setRequiredValue(attributeRowArray,
										                           resourceLayer, 
										                           resourceModelDefinition, 
									                             srcSpatialInfoObject,
									                             trgAttributeDefinition, 
									                             k,
									                             attributeRow);

								if (set){
									Message.print("SelecteerThemaAddStap", "Required attribute '"+trgAttributeName+"' updated");
								} else {
									Object[] attributeValue = getAttributeValue(resourceLayer, resourceModelDefinition, srcSpatialInfoObject, trgAttributeDefinition);
									if (attributeValue != null){
										Object oAttributeValue = attributeValue[0];
										attributeRowArray[k] = oAttributeValue;
										Message.print("SelecteerThemaAddStap", "Apply the value '"+oAttributeValue+"' to attribute "+trgAttributeName);
									} else {
										// A plain row starts filled with nulls, so attributes
										// missing from the source get the type's default value
										// here explicitly.
										Object oAttributeValue = AttributeTypes.getDefaultValue(trgAttributeDefinition.getType());
										attributeRowArray[k] = oAttributeValue;
										Message.print("SelecteerThemaAddStap", "Apply the default value '"+oAttributeValue+"' to attribute "+trgAttributeName);
									}
								}
							}

							Message.print("SelecteerThemaAddStap", "Add attribute row");
							attributeRowList.add(attributeRowArray);
				
							// Copy the snapshots of the resource object
							int snapshotID = SnapshotsParameters.getIDValue(resourceLayer, resourceModelDefinition, srcSpatialInfoObject);
							if (snapshotID >= 0){
								client.copySnapshots(theme, 
										                 imageryDir,
										                 detectedSnapshots,
										                 snapshotID, 
										                 attributeRow);
							} else {
								Message.printWarning("SelecteerThemaAddStap", "No snapshot ID found!");
							}

							count++;

							// Geometry is split by the transformed object's class: a point keeps
							// only its first coordinate, while lines and areas keep their path.
							if (trgSpatialObject instanceof SpatialPoint) {
								Message.print("SelecteerThemaAddStap", "Add spatial point");
								SpatialPoint spatialPoint = (SpatialPoint)trgSpatialObject;
								Coordinate coordinate = spatialPoint.getCoordinate(0);
								spatialPointList.add(coordinate);
							} else if (trgSpatialObject instanceof SpatialLine) {
								Message.print("SelecteerThemaAddStap", "Add spatial line");
								SpatialLine spatialLine = (SpatialLine)trgSpatialObject;
								SPath spath = spatialLine.getPath();
								spatialLineList.add(spath);
							} else if (trgSpatialObject instanceof SpatialArea) {
								Message.print("SelecteerThemaAddStap", "Add spatial area");
								SpatialArea spatialArea = (SpatialArea)trgSpatialObject;
								SPath spath = spatialArea.getPath();
								spatialAreaList.add(spath);
							}
						}
					}
				}
				
				Message.print("SelecteerThemaAddStap", "Number of attribute names : "+themeAttributeNames.size());
				// Rows become a two-dimensional array of rows by columns, matching
				// themeAttributeNamesArray column for column.
				String[] themeAttributeNamesArray = (String[])themeAttributeNames.toArray(new String[0]);
				Message.print("SelecteerThemaAddStap", "Number of attribute rows : "+attributeRowList.size());
				Object[][] dataArray = (Object[][])attributeRowList.toArray(new Object[0][]);

				// Spatial object types: 1 = point, 5 = line, 6 = area
				if (spatialType == SpatialPoint.TYPE){
					Message.print("SelecteerThemaAddStap", "Number of spatial points : "+spatialPointList.size());
					Coordinate[] points = (Coordinate[])spatialPointList.toArray(new Coordinate[0]);
					client.importObjectPoint(themeDataSet, themeAttributeNamesArray, dataArray, points);
				} else if (spatialType == SpatialLine.TYPE){
					Message.print("SelecteerThemaAddStap", "Number of spatial lines : "+spatialLineList.size());
					SPath[] paths = (SPath[])spatialLineList.toArray(new SPath[0]);
					client.importObjectLine(themeDataSet, themeAttributeNamesArray, dataArray, paths);
				} else if (spatialType == SpatialArea.TYPE){
					Message.print("SelecteerThemaAddStap", "Number of spatial areas : "+spatialAreaList.size());
					SPath[] paths = (SPath[])spatialAreaList.toArray(new SPath[0]);					
					client.importObjectArea(themeDataSet, themeAttributeNamesArray, dataArray, paths);
				}
			}
			
			// Closes only the client that opened the resource; the theme dataset belongs to the
			// inventory suite client.
			orbitClient.close();

			return count;

		} catch (Exception e){
			Message.printError("SelecteerThemaAddStap", e, "Error while add resource objects to a theme");
			return null;
		}
	}

	/**
	 * Action listener.
	 * @param actionEvent the action listener
	 */
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {

		// Add is a two-phase action: any validation message stops it before anything is written.
		if (actionEvent.getSource() == addButton){
			try {

				showResult(2, null);
				
				String errorMessage = validateSelection();
				if (errorMessage != null){
					// The message from validateSelection is shown as is, and the wizard state
					// stays unchanged.
					statusLabel.setText(errorMessage);
					return;
				}
				
				Integer result = addObjectsToTheme();
				Message.print("SelecteerThemaAddStap", "Resource objects are added ? "+result);

				// A null result means addObjectsToTheme failed and logged the error; any number,
				// including zero, counts as success.
				if (result != null){
					// Add is disabled on both outcomes, so the same file cannot be added twice
					// without choosing a file or theme again.
					addButton.setEnabled(false);
					showResult(0, result);
					// After a successful add the wizard may finish but no longer cancel.
					wizard.getEventManager().fireCanFinish(true);
					wizard.getEventManager().fireCanCancel(false);
					wizard.getEventManager().fireStepIndexChange();
				} else {
					addButton.setEnabled(false);
					showResult(1, null);
				}
			} catch (Exception e){
				Message.printError("SelecteerThemaAddStap", e, "Error bij het toevoegen van een thema.");
			}
		}
		
		// Select the resource file
		else if (actionEvent.getSource() == fileSelectionButton){

			final String title = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.add.step.title",
					"Select file");

			// The dialog offers the supported formats as filters; a null result, such as a
			// cancelled dialog, clears the field.
			final String selectedFile = FileSelection.selectReadFile(title, this.getComponent(), null, sourceFormats, sourceDescriptions);

			if (selectedFile == null){
				resourceFileField.setText("");
			} else {
				final File file = new File(selectedFile);
				// The extension is checked again because the dialog result is not trusted to match
				// the filters.
				boolean goodExtension = FileFormatsParameters.checkExtension(sourceFormats, file);
				if (!goodExtension){
					Message.printWarning("SelecteerThemaAddStap", "Wrong extension : "+selectedFile);
					resourceFileField.setText("");
				} else {
					Message.print("SelecteerThemaAddStap", "Set new resource file : "+selectedFile);
					resourceFileField.setText(selectedFile);
				}
			}

			// Runs in every case, so clearing the file also refills the CRS from the viewport.
			resetCrs();

			updateAddButton();

		} 
		
		// Select the resource CRS
		else if (actionEvent.getSource() == crsSelectionButton){

			String crsCode = crsField.getText();
			// A blank field is passed as null, so the chooser opens without a preset code.
			if (crsCode != null && crsCode.trim().length() == 0){
				crsCode = null;
			}

			String resourceCRS = CRSChooser.editCRS(client.getDesktop(), 
					                                    client.getClientManager().getViewportComponent().getComponent(),
					                                    crsCode);

			// When the chooser gives null, updateCrs(null) clears the field and reads the CRS from
			// the resource file again.
			updateCrs(resourceCRS);

		} 
	}

	/**
	 * Show the result.
	 * @param resultType int ; 0 = success, 1 = failure, otherwise clear.
	 * @param count Integer ; the number of objects.
	 */
	private void showResult(final int resultType, final Integer count){

		// Type 0 needs a non-null count, because intValue is called on it.
		if (resultType == 0){
			int objectCount = count.intValue();
			String objectCountMessage = null;
			// Only exactly one object uses the singular text. Example: 3 gives "Successful
			// operation : 3 objects are added" with the default texts.
			if (objectCount == 1){
				objectCountMessage = " : "+objectCount+" "+Settings.getLanguage("inventarisatie_suite.step.object.label", "object is added");
			} else {
				objectCountMessage = " : "+objectCount+" "+Settings.getLanguage("inventarisatie_suite.step.objects.label", "objects are added");
			}
			statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation")+objectCountMessage);
		} else if (resultType == 1){
			statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
		} else {
			// Any type other than 0 or 1, such as the 2 used before Add and when a file is set,
			// clears the label.
			statusLabel.setText("");
		}

	}
	
}
