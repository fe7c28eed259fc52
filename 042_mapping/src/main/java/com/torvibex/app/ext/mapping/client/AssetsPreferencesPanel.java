package com.torvibex.app.ext.mapping.client;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.DetectorObject;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.ParameterDetector;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Assets preferences panel with manual and automated snapshots sections.
 */
public class AssetsPreferencesPanel implements IParameterListener,
        ActionListener, ItemListener, KeyListener {
	
	private MappingExtension mappingExtension;
    private Properties properties;
    private PreferenceManager preferenceManager;
    
    private PreferenceDetector preferenceDetector;
	/**
	 * Stays null when no automated snapshot detector is found or its loading fails. change and
	 * enabledComponentsWithDependentParameterNames then do nothing.
	 */
	private FeatureDetector featureDetector;
	/**
	 * Holds only the editable properties of the automated snapshot detector. It is filled once by
	 * loadParameterDetectors and never rebuilt.
	 */
	private ArrayList<ParameterDetector> parameterDetectors;
	
    private JPanel mainPanel;
    private JButton resetButton;
    
    private ONumericTextField widthField;
    private ONumericTextField heightField;
    private ONumericTextField qualityField;
    private JComboBox overlayComboBox;
    private JLabel overlayLabel;
    private JCheckBox generateMeasureCheckBox;
    private JCheckBox attributeTableCheckBox;
    /**
     * While true, itemStateChanged ignores combo box events, so selections made by code neither
     * save preferences nor change the overlay label.
     */
    private boolean updating;
    
    /**
     * Initialize assets preferences panel.
     * 
     * @param mappingExtension Mapping extension
     */
    public AssetsPreferencesPanel(MappingExtension mappingExtension){
    	// Builds the whole panel before loading anything. Listeners are attached before the stored
    	// values are loaded, so the updating flag and the event-free setters are what keep loading
    	// from triggering a save.
    	this.mappingExtension = mappingExtension;
    	this.properties = new Properties();
    	this.preferenceManager = this.mappingExtension.getPreferenceManager();
    	
        // Preference detector and parameter detectors
        this.preferenceDetector = new PreferenceDetector(this.preferenceManager);
        // Must run before the automated snapshot tables are built, because getTablePanel reads
        // parameterDetectors and each parameter reports its edits back to this panel.
        this.loadParameterDetectors();
    	
    	AssetsPreferencesPanel pp = this;
    	
        // Interactive components
        pp.resetButton = OrbitComponents.createButton(Settings.getLanguage(
                "mapping.preferences.button.reset_all", //$NON-NLS-1$
                "Reset All Parameters")); //$NON-NLS-1$
        pp.resetButton.addActionListener(pp);
        JPanel p1 = OrbitComponents.createPanel(new BorderLayout());
        p1.add(pp.resetButton, BorderLayout.WEST);
        
        // Manual snapshots
        pp.widthField = OrbitComponents.createNumericTextField(800.0, 3, 3);
        pp.widthField.setToolTipText(Settings.getLanguage(
                "mapping.preferences.tooltip.width", //$NON-NLS-1$
                "Edit with of the snapshot")); //$NON-NLS-1$
        pp.widthField.addKeyListener(pp);
        pp.heightField = OrbitComponents.createNumericTextField(800.0, 3, 3);
        pp.heightField.setToolTipText(Settings.getLanguage(
                "mapping.preferences.tooltip.height", //$NON-NLS-1$
                "Edit height of the snapshot")); //$NON-NLS-1$
        pp.heightField.addKeyListener(pp);
        pp.qualityField = OrbitComponents.createNumericTextField(90.0, 3, 3);
        pp.qualityField.addKeyListener(pp);
        pp.overlayComboBox = OrbitComponents.createComboBox();
        pp.overlayComboBox.addItemListener(pp);
        pp.overlayLabel = OrbitComponents.createLabel(""); //$NON-NLS-1$
        pp.generateMeasureCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "mapping.preferences.checkbox.generate_measure_snapshot", //$NON-NLS-1$
                "Generate Measure Snapshot")); //$NON-NLS-1$
        pp.generateMeasureCheckBox.addActionListener(pp);
        JPanel p2 = OrbitComponents.createPanel(new HorizontalLayout());
        p2.add(pp.widthField, HorizontalLayout.place(0));
        p2.add(OrbitComponents.createLabel("x"), HorizontalLayout.place(2)); //$NON-NLS-1$
        p2.add(pp.heightField, HorizontalLayout.place(2));
        p2.add(OrbitComponents.createLabel(Settings.getLanguage(
        		"mapping.preferences.label.pixels", //$NON-NLS-1$
                "pixels")), HorizontalLayout.place(2)); //$NON-NLS-1$
        JPanel p3 = OrbitComponents.createPanel(new HorizontalLayout());
        p3.add(pp.qualityField, HorizontalLayout.place(0));
        p3.add(OrbitComponents.createLabel(Settings.getLanguage(
        		"mapping.preferences.label.quality", //$NON-NLS-1$
                "jpg quality")), HorizontalLayout.place(2)); //$NON-NLS-1$
        JPanel p4 = OrbitComponents.createPanel(new TableLayout(2, 2));
        p4.add(OrbitComponents.createLabel(Settings.getLanguage(
        		"mapping.preferences.label.resolution", //$NON-NLS-1$
        		"Resolution") + " : ")); //$NON-NLS-1$ //$NON-NLS-2$
        p4.add(p2);
        p4.add(OrbitComponents.createLabel(Settings.getLanguage(
        		"mapping.preferences.label.compression", //$NON-NLS-1$
        		"Compression") + " : ")); //$NON-NLS-1$ //$NON-NLS-2$
        p4.add(p3);
        p4.add(OrbitComponents.createLabel(Settings.getLanguage(
				"mapping.preferences.label.overlay", //$NON-NLS-1$
				"Overlays") + " : ")); //$NON-NLS-1$ //$NON-NLS-2$
        p4.add(pp.overlayComboBox);
        p4.add(OrbitComponents.createLabel("")); //$NON-NLS-1$
        p4.add(pp.overlayLabel);
        JPanel p5 = OrbitComponents.createPanel(new VerticalLayout());
        p5.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage(
        		"mapping.preferences.label.manual_snapshots", //$NON-NLS-1$
        		"Manual snapshots"))); //$NON-NLS-1$
        p5.add(p4, VerticalLayout.place(0, true));
        p5.add(pp.generateMeasureCheckBox, VerticalLayout.place(2, true));
        
        // Automated snapshots
        JPanel algoPanel = ParameterDetector.getTablePanel(
        		pp.preferenceDetector, "algorithm", pp.parameterDetectors); //$NON-NLS-1$
        JPanel filterPanel = ParameterDetector.getTablePanel(
        		pp.preferenceDetector, "filtering", pp.parameterDetectors); //$NON-NLS-1$
        JPanel outPanel = ParameterDetector.getTablePanel(
        		pp.preferenceDetector, "output", pp.parameterDetectors); //$NON-NLS-1$
        JPanel p6 = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
        // Sections with no components are left out, so only the groups the detector defines are
        // shown.
        if(algoPanel.getComponentCount() > 0){
        	p6.add(algoPanel, VerticalLayout.place(0, true));
        }
        if(filterPanel.getComponentCount() > 0){
        	p6.add(filterPanel, VerticalLayout.place(5, true));
        }
        if(outPanel.getComponentCount() > 0){
        	p6.add(outPanel, VerticalLayout.place(5, true));
        }
        JPanel p7 = OrbitComponents.createPanel(new VerticalLayout());
        p7.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage(
        		"mapping.preferences.label.automated_snapshots", //$NON-NLS-1$
        		"Automated snapshots"))); //$NON-NLS-1$
        p7.add(p6, VerticalLayout.place(0, true));
        
        // Overlays
        pp.attributeTableCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "mapping.preferences.checkbox.attribute_table", //$NON-NLS-1$
                "Display attribute table as overlay")); //$NON-NLS-1$
        pp.attributeTableCheckBox.addActionListener(pp);
        JPanel p8 = OrbitComponents.createPanel(new VerticalLayout());
        p8.add(pp.attributeTableCheckBox);
        JPanel p9 = OrbitComponents.createPanel(new VerticalLayout());
        p9.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage(
				"mapping.preferences.label.overlays", //$NON-NLS-1$
				"Overlays"))); //$NON-NLS-1$
        p9.add(p8, VerticalLayout.place(0, true));
        
        // Automated snapshots and overlays column
        JPanel p10 = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        p10.add(p7, VerticalLayout.place(0, true));
        p10.add(p9, VerticalLayout.place(0, true));
        p10.setBorder(new EmptyBorder(0,0,0,5));
        
        // Manual
        JPanel p11 = OrbitComponents.createPanel(new GridLayout(1,1));
        p11.add(p5);
        
        // Columns
        JPanel p12 = OrbitComponents.createPanel(new GridLayout(1,2));
        p12.add(p10);
        p12.add(p11);
        
        // Main panel
        pp.mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        pp.mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        pp.mainPanel.add(p1, VerticalLayout.place(0, true));
        pp.mainPanel.add(p12, VerticalLayout.place(0, true));
        
        // Fill the overlay combo box
    	this.updating = true;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Item values 0, 1 and 2 are what SnapshotOverlay stores. 0 is the default, and 2 is the
        // only value that gives two snapshots per view.
        model.addElement(new ItemHolder(
        		0,
        		Settings.getLanguage("mapping.preferences.label.exclude", "Exclude"))); //$NON-NLS-1$ //$NON-NLS-2$
        model.addElement(new ItemHolder(
        		1,
        		Settings.getLanguage("mapping.preferences.label.include", "Include"))); //$NON-NLS-1$ //$NON-NLS-2$
        model.addElement(new ItemHolder(
        		2,
        		Settings.getLanguage("mapping.preferences.label.both", "Exclude & Include"))); //$NON-NLS-1$ //$NON-NLS-2$
        pp.overlayComboBox.setModel(model);
    	this.updating = false;
    	
    	// Load detector parameters in the appropriate components
    	this.loadDetectorParameters();
        
        // Load stored preferences
        PreferencePackage preferencePackage;
        // On failure, properties keeps whatever it holds (possibly nothing) and every getter falls
        // back to its default, e.g. 800 x 800 at quality 90.
        try {
            // Load the package
            preferencePackage = pp.preferenceManager.getPackage("mapping"); //$NON-NLS-1$
            
            // Get the properties
            preferencePackage.getProperties(pp.properties);
        } catch (Exception e) {
            Message.printError("AssetsPreferencesPanel", e, //$NON-NLS-1$
        			"Error while loading preferences"); //$NON-NLS-1$
        }
        
        // Update interactive components from the preferences
        this.refreshComponents();
        this.generateMeasureCheckBox.setSelected(this.getGenerateMeasureSnapshot());
        this.attributeTableCheckBox.setSelected(this.getOverlayAttributeTable());
    }
    
    /**
     * Return assets preferences panel component.
     * 
     * @return Component
     */
    public JComponent getComponent(){
    	return this.mainPanel;
    }
    
    /**
     * Load parameter detectors.
     */
    private void loadParameterDetectors(){
        try {
        	// Initialize
        	this.parameterDetectors = new ArrayList<ParameterDetector>();
        	
    		// Get snapshot detector
    		this.featureDetector = DetectorManager.findDetector(
    				DetectorManager.FEATURETYPE_SNAPSHOT,
					"automated"); //$NON-NLS-1$
    		
    		if(this.featureDetector != null){
    			// Get detector properties
    			DetectionPropertyDefinition[] properties = this.featureDetector.getDetectionPropertyList();
    			
    			// Parse properties
    			if(properties != null && properties.length > 0){
    				
    				// Parse properties
    				for(int i=0; i<properties.length; i++){
    					DetectionPropertyDefinition property = properties[i];
    					
    					// Not editable
    					if(!property.isEditable()){
    						Message.print("AssetsPreferencesPanel",
    								"Not editable property : " + property.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    					}
    					
    					// Editable
    	                else{
    	                	// Get parameter
    	                	ParameterDetector parameter = new ParameterDetector(property);
    	                	Message.print("AssetsPreferencesPanel",
    	                			"- Add parameter (from detector) : " + parameter.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    	                	
    	                	// Set edit mode
    	                	parameter.setEditMode(this);
    	                	
    						// Update lists
    						this.parameterDetectors.add(parameter);
    	                }
    				}
    				Message.print("AssetsPreferencesPanel", //$NON-NLS-1$
    						"Number of parameters (from detector) : " + this.parameterDetectors.size()); //$NON-NLS-1$
    			}
    		}
        } catch (Exception e) {
        	Message.printError("AssetsPreferencesPanel", e, //$NON-NLS-1$
        			"Error while getting automated snapshot parameters"); //$NON-NLS-1$
        }
    }
    
    /**
     * Load detector parameters in the appropriate components.
     */
    private void loadDetectorParameters(){
    	// Get snapshot detector parameters
    	TreeMap<String, Object> detectorDTSParameters = PropertiesUtils.getRequestParameters(
    			DetectorManager.FEATURETYPE_SNAPSHOT);
		
		// Give parameters to the preference detector
		this.preferenceDetector.setParametersAndComponents(detectorDTSParameters);
		
		// Enable/Disable components
		this.enableDependentComponents(
				"snapshot_detector.use_driving_direction"); //$NON-NLS-1$
    }
    
    /**
     * Refresh components.
     */
    private void refreshComponents(){
    	// Width
    	this.widthField.setValue(this.getSnapshotWidthInPixels());
    	// Height
    	this.heightField.setValue(this.getSnapshotHeightInPixels());
    	// Quality
    	this.qualityField.setValue(this.getSnapshotQuality());
    	// Overlay
    	int overlay = this.getSnapshotOverlay();
    	// If no item holds the stored overlay value, the current selection and the label are left
    	// as they are.
    	DefaultComboBoxModel model = (DefaultComboBoxModel) this.overlayComboBox.getModel();
    	for(int i=0; i<model.getSize(); i++){
    		ItemHolder item = (ItemHolder) model.getElementAt(i);
    		int itemValue = (Integer) item.getObject();
    		if(itemValue == overlay){
    	    	// The flag keeps this selection from saving, so the label is updated by hand.
    	    	this.updating = true;
    			this.overlayComboBox.setSelectedIndex(i);
    			this.updateOverlayLabel();
    	    	this.updating = false;
    			break;
    		}
    	}
    }
    
    /**
     * Get snapshot overlay selected in the combo box.
     * 
     * @return Snapshot overlay
     */
    private int getSelectedOverlay(){
    	// Assumes a selected ItemHolder wrapping an Integer, as set up in the constructor.
    	return (Integer) ((ItemHolder) this.overlayComboBox.getSelectedItem()).getObject();
    }
    
    /**
     * Save all properties.
     */
    private void saveProperties(){
        // Every call writes all six keys from the current component state and flushes, whichever
        // component changed. Errors are only logged, and the components keep the unsaved values.
        try {
            // Load the package
            PreferencePackage preferencePackage = this.preferenceManager.getPackage("mapping"); //$NON-NLS-1$
            
            // Save the properties
            // - Snapshot width
            this.properties.setProperty("SnapshotWidth", this.widthField.getInteger()+""); //$NON-NLS-1$ //$NON-NLS-2$
            // - Snapshot height
            this.properties.setProperty("SnapshotHeight", this.heightField.getInteger()+""); //$NON-NLS-1$ //$NON-NLS-2$
            // - Snapshot quality
            this.properties.setProperty("SnapshotQuality", this.qualityField.getInteger()+""); //$NON-NLS-1$ //$NON-NLS-2$
            // - Snapshot overlay
            this.properties.setProperty("SnapshotOverlay", this.getSelectedOverlay()+""); //$NON-NLS-1$ //$NON-NLS-2$
            // - Generate measure snapshot
            this.properties.setProperty("GenerateMeasureSnapshot", this.generateMeasureCheckBox.isSelected()+""); //$NON-NLS-1$ //$NON-NLS-2$
            // - Overlay attribute table
            this.properties.setProperty("OverlayAttributeTable", this.attributeTableCheckBox.isSelected()+""); //$NON-NLS-1$ //$NON-NLS-2$
    		
            // Set the properties
            preferencePackage.setProperties(this.properties);
            
            // Flush
            this.preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("AssetsPreferencesPanel", e, //$NON-NLS-1$
        			"Error while save properties"); //$NON-NLS-1$
        }
    }
    
    /**
     * Update overlay label.
     */
    private void updateOverlayLabel(){
    	// Only overlay 2 (Exclude & Include) gives two snapshots; 0, 1 and any other value give
    	// one.
    	if(this.getSelectedOverlay() == 2){
        	this.overlayLabel.setText(Settings.getLanguage(
    				"mapping.preferences.label.overlay.2snapshots", //$NON-NLS-1$
    				"2 snapshots per Mapping View")); //$NON-NLS-1$
    	}
    	else{
        	this.overlayLabel.setText(Settings.getLanguage(
    				"mapping.preferences.label.overlay.1snapshot", //$NON-NLS-1$
    				"1 snapshot per Mapping View")); //$NON-NLS-1$
    	}
    }
    
    /**
     * Return snapshot width in pixels.
     * 
     * @return Snapshot width in pixels
     */
    public int getSnapshotWidthInPixels(){
    	// 800 is used when the key is missing and is also the fallback handed to
    	// Numbers.getInteger.
    	return Numbers.getInteger(
    			this.properties.getProperty(
    					"SnapshotWidth", "800"), //$NON-NLS-1$ //$NON-NLS-2$
						800);
    }
    
    /**
     * Return snapshot height in pixels.
     * 
     * @return Snapshot height in pixels
     */
    public int getSnapshotHeightInPixels(){
    	return Numbers.getInteger(
    			this.properties.getProperty(
    					"SnapshotHeight", "800"), //$NON-NLS-1$ //$NON-NLS-2$
						800);
    }
    
    /**
     * Return snapshot quality.
     * 
     * @return Snapshot quality
     */
    public int getSnapshotQuality(){
    	return Numbers.getInteger(
    			this.properties.getProperty(
    					"SnapshotQuality", "90"), //$NON-NLS-1$ //$NON-NLS-2$
						90);
    }
    
    /**
     * Return snapshot overlay.
     * 
     * @return Snapshot overlay
     */
    public int getSnapshotOverlay(){
    	// Defaults to 0, the Exclude item, which is also what reset selects.
    	return Numbers.getInteger(
    			this.properties.getProperty(
    					"SnapshotOverlay", "0"), //$NON-NLS-1$ //$NON-NLS-2$
						0);
    }
    
    /**
     * Return if the measure snapshot must be generated or not.
     * 
     * @return True if a measure snapshot should be generated, false otherwise
     */
    public boolean getGenerateMeasureSnapshot(){
    	// Defaults to true, matching what reset sets on the check box.
    	return Numbers.getBoolean(
    			this.properties.getProperty(
    					"GenerateMeasureSnapshot", "true"), //$NON-NLS-1$ //$NON-NLS-2$
						true);
    }
    
    /**
     * Return if the overlay attribute table must me displayed or not.
     * 
     * @return True if the overlay attribute table should be displayed, false otherwise
     */
    public boolean getOverlayAttributeTable(){
    	return Numbers.getBoolean(
    			this.properties.getProperty(
    					"OverlayAttributeTable", "false"), //$NON-NLS-1$ //$NON-NLS-2$
						false);
    }
    
	/**
	 * The measure check box only saves. The attribute table check box also re-renders the views
	 * because it changes what they draw. Reset restores every setting.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
    	// If it is the generate measure snapshot check box
    	if(event.getSource() == this.generateMeasureCheckBox){
    		// Save the properties
    		this.saveProperties();
    		return;
    	}
    	
    	// If it is the attribute table check box
    	if(event.getSource() == this.attributeTableCheckBox){
    		// Save the properties
    		this.saveProperties();
    		
    		// Render all views
    		this.mappingExtension.getViewingManager().renderViews();
    		return;
    	}
		
    	// If it is equal to the reset button
    	if(event.getSource() == this.resetButton){
    		AssetsPreferencesPanel pp = this;
    		
            // Get detector parameters
        	DetectorObject detectorObject = new DetectorObject(
        			pp.featureDetector, pp.preferenceDetector);
        	// Rebuilds the parameter list from the detector's own definitions, discarding edits
        	// made in the tables.
        	detectorObject.createParameterListFromDetector("automated"); //$NON-NLS-1$
        	File file = PropertiesUtils.getDetectorFile(detectorObject);
        	TreeMap<String, Object> parameters = detectorObject.getParametersFromDetector();
        	// The defaults are logged, then written over the detector file. The file must be
        	// written before loadDetectorParameters reads the values back into the tables.
        	PropertiesUtils.printParameters(parameters);
        	
            // Write file
        	PropertiesUtils.createAndWritePropertiesFile(file.getAbsolutePath(), parameters);
        	
        	// Reload parameters in the appropriate components
        	pp.loadDetectorParameters();
        	
        	// Reset manual snapshot parameters
        	this.widthField.setValue(800.0);
        	// setValue fires no key event, so these resets are persisted only by the
        	// saveProperties call below.
        	this.heightField.setValue(800.0);
        	this.qualityField.setValue(90.0);
        	// - Reset overlay
        	DefaultComboBoxModel model = (DefaultComboBoxModel) this.overlayComboBox.getModel();
        	// The selection is made with updating set, so the label refresh and the single save
        	// happen after every component is reset.
        	for(int i=0; i<model.getSize(); i++){
        		ItemHolder item = (ItemHolder) model.getElementAt(i);
        		int itemValue = (Integer) item.getObject();
        		// 0 is the Exclude item, the same default getSnapshotOverlay uses.
        		if(itemValue == 0){
        	    	this.updating = true;
        			this.overlayComboBox.setSelectedIndex(i);
        	    	this.updating = false;
        			break;
        		}
        	}
        	// - Reset check boxes
        	this.generateMeasureCheckBox.setSelected(true);
        	// setSelected fires no action event, so neither check box handler runs here.
        	this.attributeTableCheckBox.setSelected(false);
        	// - Save properties
        	this.saveProperties();

            // Update overlay label
        	this.updateOverlayLabel();
        	
        	// Render all views
    		this.mappingExtension.getViewingManager().renderViews();
    		return;
    	}
	}

	@Override
	public void keyPressed(KeyEvent event) {}

	/**
	 * Every key release in the three fields saves and flushes, so partly typed values are stored,
	 * e.g. typing 1024 saves 1, 10, 102, then 1024.
	 */
	@Override
	public void keyReleased(KeyEvent event) {
    	// If it is the width text field
    	if(event.getSource() == this.widthField){
    		// Save the properties
    		this.saveProperties();
    		return;
    	}
    	// If it is the height text field
    	if(event.getSource() == this.heightField){
    		// Save the properties
    		this.saveProperties();
    		return;
    	}
    	// If it is the quality text field
    	if(event.getSource() == this.qualityField){
    		// Save the properties
    		this.saveProperties();
    		return;
    	}
	}

	@Override
	public void keyTyped(KeyEvent event) {}
	
    /**
     * Change snapshot width and height to default values.
     * 
     * @param parameters Parameters
     */
    private static void resetSnapshotSizes(TreeMap<String, Object> parameters){
		// Change the snapshot width and height
		Message.print("AssetsPreferencesPanel", //$NON-NLS-1$
				"Change automated snapshot width and height to default values"); //$NON-NLS-1$
		// Unit "1" is the meter branch. toString lets a String or a number match. A missing or any
		// other value falls to pixels. The map is changed in place; callers write it and push it
		// to the components afterwards.
		Object resolutionValue = parameters.get("detector.resolution_unit"); //$NON-NLS-1$
		if(resolutionValue != null
				&& resolutionValue.toString().equals("1")){ //$NON-NLS-1$
	    	// Meter
			parameters.put("detector.snapshot_width", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			parameters.put("detector.snapshot_height", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	    else{
	    	// Pixel
			parameters.put("detector.snapshot_width", "800"); //$NON-NLS-1$ //$NON-NLS-2$
			parameters.put("detector.snapshot_height", "800"); //$NON-NLS-1$ //$NON-NLS-2$
		}
    }
	
	/**
	 * Called for each edited detector parameter. With no parameters file, the whole map is
	 * written. Otherwise only the named parameter is changed in the file. A resolution unit change
	 * always rewrites the whole file after resetting the sizes, and pushes the new sizes back into
	 * the tables.
	 */
	@Override
	public void change(String componentName) {
		// If the detector is not load yet
		if(this.featureDetector == null){
			// No detector means no parameter tables were built, so there is nothing to persist.
			return;
		}
		
		// Get parameters of the preference detector
		TreeMap<String, Object> detectorDTSParameters =
				this.preferenceDetector.getParameters();
		
    	DetectorObject detectorObject = new DetectorObject(
    			this.featureDetector, this.preferenceDetector);
		File file = PropertiesUtils.getDetectorFile(detectorObject);
		
		// Writing file
		if(!file.exists()){
			Message.print("AssetsPreferencesPanel", //$NON-NLS-1$
					"Create parameters file : " + file.getAbsolutePath()); //$NON-NLS-1$
			
			// Resolution unit of detector properties : reset default snapshot size
			if(componentName.equals(
					"detector.resolution_unit")){ //$NON-NLS-1$
				// Change snapshot sizes
				AssetsPreferencesPanel.resetSnapshotSizes(detectorDTSParameters);
				
				// Create properties file and write parameters
				PropertiesUtils.createAndWritePropertiesFile(file.getAbsolutePath(), detectorDTSParameters);
				
				// Update components of detector preferences with the new parameters
				this.preferenceDetector.setParametersAndComponents(detectorDTSParameters);
    			return;
    		}
    		
    		// Create properties file and write parameters
    		PropertiesUtils.createAndWritePropertiesFile(file.getAbsolutePath(), detectorDTSParameters);
    		return;
		}
		
		Message.print("AssetsPreferencesPanel", //$NON-NLS-1$
				"Change parameters file : " + file.getAbsolutePath()); //$NON-NLS-1$

		// Resolution unit of detector properties : reset default snapshot size
		if(componentName.equals(
				"detector.resolution_unit")){ //$NON-NLS-1$
			// Change snapshot sizes
			AssetsPreferencesPanel.resetSnapshotSizes(detectorDTSParameters);

			// Create properties file and write parameters
			PropertiesUtils.createAndWritePropertiesFile(file.getAbsolutePath(), detectorDTSParameters);
			
			// Update components of detector preferences with the new parameters
			this.preferenceDetector.setParametersAndComponents(detectorDTSParameters);
			return;
		}
		
		// Change parameter in file
		PropertiesUtils.changeParameter(file, detectorDTSParameters, componentName);
	}
	
	/**
	 * Enable or disable GUI components depending on the component name.
	 * 
	 * @param componentName Component name
	 */
	private void enableDependentComponents(String componentName){
		
		// If one of the components has an impact on other components
		if(componentName.equals("snapshot_detector.use_driving_direction") //$NON-NLS-1$
				|| componentName.equals("snapshot_detector.use_planar_photodataset") //$NON-NLS-1$
				|| componentName.equals("snapshot_detector.use_panorama_photodataset")){ //$NON-NLS-1$
			
			// Initialize
			ArrayList<String> disableComponentsNames = new ArrayList<String>();
			
			// Get preference detector parameters
			TreeMap<String, Object> parameters = this.preferenceDetector.getParameters();
			
			// Check optional parameter 1
			Object parameter1Value = parameters.get("snapshot_detector.use_driving_direction"); //$NON-NLS-1$
			// Only the three names tested above trigger a recompute; any other name leaves the
			// components as they are. A missing value is concatenated as "null" and given to
			// Numbers.getBoolean with false as the fallback.
			boolean useDrivingDirection = Numbers.getBoolean(parameter1Value+"", false); //$NON-NLS-1$
			
			// Disable parameter if necessary
			if(!useDrivingDirection){
				disableComponentsNames.add(
						"snapshot_detector.use_driving_direction"); //$NON-NLS-1$
			}
			
			// Check optional parameter 2
			Object parameter2Value = parameters.get("snapshot_detector.use_planar_photodataset"); //$NON-NLS-1$
			boolean usePlanarPhotoDataset = Numbers.getBoolean(parameter2Value+"", false); //$NON-NLS-1$
			// Check optional parameter 3
			Object parameter3Value = parameters.get("snapshot_detector.use_panorama_photodataset"); //$NON-NLS-1$
			boolean usePanoramaPhotoDataset = Numbers.getBoolean(parameter3Value+"", false); //$NON-NLS-1$
			
			// Disable parameter if necessary
			if(!usePlanarPhotoDataset && !usePanoramaPhotoDataset){
				// The camera name stays editable only while at least one photo dataset is used. An
				// empty list enables everything, so each call recomputes the whole state from the
				// current parameters.
				disableComponentsNames.add(
						"snapshot_detector.camera_name"); //$NON-NLS-1$
			}
			
			// Enable all components
			if(disableComponentsNames.size() == 0){
				// Enable all
				this.preferenceDetector.enabledComponents(null, null);
			}
			
			// Disable and enable components
			else{
				// Disable components
				this.preferenceDetector.enabledComponentsWithDisableOptions(disableComponentsNames, null);
			}
		}
	}

	/**
	 * Forwards dependency changes only once a detector is loaded, the same guard change uses.
	 */
	@Override
	public void enabledComponentsWithDependentParameterNames(
			String parameterName) {
		// If the detector is not load yet
		if(this.featureDetector == null){
			return;
		}
		
		// Enable dependent components
		this.enableDependentComponents(parameterName);
	}
	
	// Nothing to do
	@Override
	public void selectComponentsWithDependentParameterNames(
			String parameterName) {}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
		// We are updating
		if(this.updating){
			return;
		}
		
		// If the status is that the item is no more selected
		if(e.getStateChange() == ItemEvent.DESELECTED){
			// A new selection fires DESELECTED for the old item and SELECTED for the new one.
			// Reacting only to SELECTED saves once per change.
			return;
		}
		
		// Overlay
		if(this.overlayComboBox == e.getSource()){
    		// Save properties
    		this.saveProperties();
    		// Update overlay label
    		this.updateOverlayLabel();
    		return;
		}
	}
}
