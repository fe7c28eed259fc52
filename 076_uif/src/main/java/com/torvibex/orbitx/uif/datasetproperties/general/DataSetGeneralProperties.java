/*
 * Builds the Swing panel for the general tab of a dataset's properties, fills it from the current
 * I_DataSet and writes the user's edits back to descriptor files. The constructor lays out the
 * labels, the text fields and four tool action buttons. Every path that changes the dataset or its
 * description then goes through refreshView, which reads the description, properties and tags and
 * pushes them into the widgets. When MappingManager returns a mapping project file for the
 * dataset, tags are read from and saved to that file's descriptor instead of the dataset's own,
 * the scale range is disabled and the CRS chooser is turned off. Edits follow one order: copy the
 * description, save it with DataSetPropertiesView.saveResourceDescriptor, and only then set it on
 * the dataset. Button presses reach actionPerformed, which tells the four actions apart by
 * identity.
 */
package com.torvibex.orbitx.uif.datasetproperties.general;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetProperties;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.tags.DataSetTags;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.crschooser.CRSUtil;
import com.torvibex.orbitx.uif.datasetlist.ResourceDataType;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.scalerange.ScaleRangeSelection;
import com.torvibex.orbitx.uif.util.tags.TagsChooser;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is the general panel of the dataset properties.
 */
public class DataSetGeneralProperties implements ToolAction.Listener {

    
    /**
     * Dataset currently shown; null means the panel shows nothing and refreshView clears the
     * fields.
     */
    private I_DataSet dataSet;
    private UIFDesktop desktop;
    /**
     * Root panel returned by getComponent; refreshView does nothing while it is still null.
     */
    private JComponent component;
    private JLabel userNameLabel;
    private JTextField userNameField;
    private JLabel fileLabel;
    private JLabel dataSetNameValueLabel;
    private JLabel spacerLabel;
    /**
     * The four actions are kept as fields because actionPerformed compares the incoming action
     * against them with ==.
     */
    private ToolAction openFileLocationAction;
    private JLabel formatLabel;
    private JLabel formatValueLabel;
    private JLabel typeLabel;
    private JLabel typeValueLabel;
    private JLabel locationLabel;
    private JLabel locationValueLabel;   
    private JLabel crsLabel;
    private JLabel crsValueLabel;
    /**
     * Shows the dataset's additional CRS codes as built by describeAdditionalCrs, or an empty
     * string when there are none.
     */
    private JLabel additionalCrsValueLabel;
    private ToolAction chooseCrsAction;
    private ToolAction applyMapCrsAction;
    private JTextField tagsField;
    private ToolAction chooseTagsAction;
    private ScaleRangeSelection scaleRangeSelection;

    /**
     * Creation of the general tab of the dataset properties.
     */
    public DataSetGeneralProperties(UIFDesktop desktop) {
        this.desktop = desktop;
        // Each action registers this object as its listener, so clicks on the buttons created from
        // it arrive in actionPerformed.
        openFileLocationAction = ToolActionFactory.create("", "datasetproperties.general.open_file_location",
                "Open File Location", "Open the location of the file.", this);
        chooseTagsAction = ToolActionFactory.create("", "datasetproperties.general.choosetags",
                "Choose", "Choose Tags for this resource.", this);        
        chooseCrsAction = ToolActionFactory.create("", "datasetproperties.general.choosecrs",
                "Choose", "Choose a CRS for this dataset.", this);
        applyMapCrsAction = ToolActionFactory.create("", "datasetproperties.general.applymapcrs",
                "Apply to Map CRS", "Apply dataset CRS to Map CRS", this);
        userNameLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.username.label",
                "Display Name"));        
        fileLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.file.label",
                "File"));
        spacerLabel = OrbitComponents.createLabel(" ");
        formatLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.format.label",
                "Format"));
        typeLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.type.label",
                "Type"));
        locationLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.location.label",
                "Location"));
        crsLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.general.crs.label",
                "Projection"));
        userNameField = OrbitComponents.createTextField(20);
        tagsField = OrbitComponents.createTextField(24);
        dataSetNameValueLabel = OrbitComponents.createLabel();        
        formatValueLabel = OrbitComponents.createLabel();
        typeValueLabel = OrbitComponents.createLabel();
        locationValueLabel = OrbitComponents.createLabel();
        crsValueLabel = OrbitComponents.createLabel();
        additionalCrsValueLabel = OrbitComponents.createLabel();

        JButton openFileLocationButton = openFileLocationAction.createButton();
        // Every action button gets the same preferred height of 22 so the rows of the table line
        // up.
        Components.setPreferredHeight(openFileLocationButton, 22);

        JButton chooseTagsButton = chooseTagsAction.createButton();
        Components.setPreferredHeight(chooseTagsButton, 22);
        
        JButton chooseCrsButton = chooseCrsAction.createButton();
        Components.setPreferredHeight(chooseCrsButton, 22);
        
        JButton applyMapCrsButton = applyMapCrsAction.createButton();
        Components.setPreferredHeight(applyMapCrsButton, 22);
        // Row holding the projection text, the two CRS buttons and the additional CRS text side by
        // side.
        JPanel crsPanelContainer = OrbitComponents.createPanel(new HorizontalLayout(0,0.5f));
        crsPanelContainer.add(crsValueLabel, HorizontalLayout.place(0));
        crsPanelContainer.add(chooseCrsButton, HorizontalLayout.place(3));
        crsPanelContainer.add(applyMapCrsButton, HorizontalLayout.place(3));
        crsPanelContainer.add(additionalCrsValueLabel, HorizontalLayout.place(0));


        // TableLayout(2) fills two columns in the order components are added, so they must be
        // added as label/value pairs; one extra or missing component shifts every following pair.
        JPanel propertiesPanel = OrbitComponents.createPanel(new TableLayout(2));
        propertiesPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.general.title",
                "Properties")));

        propertiesPanel.add(userNameLabel);
        propertiesPanel.add(userNameField);
        propertiesPanel.add(fileLabel);
        propertiesPanel.add(dataSetNameValueLabel);
        // The spacer fills the label column so the open location button lands in the value column
        // under the file name.
        propertiesPanel.add(spacerLabel);
        propertiesPanel.add(openFileLocationButton);
        propertiesPanel.add(formatLabel);
        propertiesPanel.add(formatValueLabel);
        propertiesPanel.add(typeLabel);
        propertiesPanel.add(typeValueLabel);
        propertiesPanel.add(locationLabel);
        propertiesPanel.add(locationValueLabel);
        propertiesPanel.add(crsLabel);
        propertiesPanel.add(crsPanelContainer);

        JPanel tagsPanel = OrbitComponents.createPanel(new HorizontalLayout(0,.5f));
        tagsPanel.add(tagsField, HorizontalLayout.place(0));
        tagsPanel.add(chooseTagsButton, HorizontalLayout.place(3));

        // This panel holds only the tags row, under the "Tags" title.
        JPanel crsPanel = OrbitComponents.createPanel(new TableLayout(1));
        crsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.general.tags.title",
                "Tags")));

        crsPanel.add(tagsPanel);

        scaleRangeSelection = new ScaleRangeSelection();

        // Properties sit at the top, tags in the center and the scale range selection at the
        // bottom.
        JPanel limitsPanel = OrbitComponents.createPanel(new BorderLayout());
        limitsPanel.add(propertiesPanel, BorderLayout.NORTH);
        limitsPanel.add(crsPanel, BorderLayout.CENTER);
        limitsPanel.add(scaleRangeSelection.getComponent(), BorderLayout.SOUTH);

        component = OrbitComponents.createPanel(new BorderLayout());
        component.add(limitsPanel, BorderLayout.CENTER);

        String title = Settings.getLanguage("datasetproperties.scalerange.title",
                "Scale Range Limits");
       
        scaleRangeSelection.getComponent().setBorder(OrbitBorders.createTitledBorder(title));

        // dataSet is still null here, so refreshView takes its clearing branch and the panel
        // starts empty.
        refreshView();
    }

    /**
     * Clear all fields from this propreties.
     */
    private void clearFields(){
        // Resets the text values and the scale range; the projection labels, the file label and
        // the enabled state of the widgets are left as they were.
        userNameField.setText("");
        tagsField.setText("");
        dataSetNameValueLabel.setText("");
        formatValueLabel.setText("");
        typeValueLabel.setText("");
        locationValueLabel.setText("");        
        scaleRangeSelection.setShowAlways();
    }


    /**
     * Tags come from the mapping project file's descriptor when one is given, otherwise from the
     * dataset's description. Any exception is logged and null is returned, and refreshView then
     * puts that null into the tags field.
     */
    private static String resolveTags(File mappingProjectFile, I_DataSet dataSet){
        try {
            if(mappingProjectFile != null){
                return DataSetTags.getTags(mappingProjectFile.getAbsolutePath());
            } else {
                return dataSet.getDataSetDescription().getTags();
            }
        } catch (Exception e){
            Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while get tags.");
        }
        return null;
    }

    /**
     * Refresh the panel.
     */
    private void refreshView(){
        // Guards the constructor's call path; component is assigned before the constructor's
        // refreshView call, so the fields exist whenever this passes.
        if(component == null){
            return;
        }

        // If the description or properties come back null without an exception, the widgets keep
        // their previous text, and the check below only disables the panel.
        if(dataSet != null){
            File mappingProjectFile = MappingManager.getMappingProjectFile(desktop, dataSet);
            DataSetDescription description = null;
            DataSetProperties properties = null;
            String tags = null;
            // Any failure here is logged, clears the fields and leaves description or properties
            // null. The panel is then disabled and the field updates below are skipped.
            try {
                description = dataSet.getDataSetDescription();
                properties = dataSet.getDataSetProperties();
                tags = resolveTags(mappingProjectFile, dataSet);
            }catch (Exception e){
                Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while updating general properties");
                clearFields();
            }
            // isLocal is read outside the try, so an exception from it is not caught here and
            // passes to the caller.
            boolean local = dataSet.isLocal();
            // The panel is editable only for a local dataset whose description and properties
            // could both be read.
            if(local && description != null && properties != null){
                Components.setEnabled(component, true);
            } else {
                Components.setEnabled(component, false);
            }            

            if(description != null && properties != null){
                crsValueLabel.setText(CRSUtil.describeCRS(description.getCRS()));
                additionalCrsValueLabel.setText(describeAdditionalCrs(description));
                userNameField.setText(description.getUserName());
                tagsField.setText(tags);
                if(local){
                    fileLabel.setText(Settings.getLanguage("datasetproperties.general.file.label", "File"));
                } else {
                    fileLabel.setText(Settings.getLanguage("datasetproperties.general.dataset.label", "DataSet"));
                }
                String dataSetName = description.getDataSetName();
                // Mixed reality mesh names are passed through GLUtils.replacePlaceHolder, the same
                // step actionPerformed uses before opening the file location.
                if(ResourceUtils.isMixedRealityMesh(dataSet)){
                    dataSetName = GLUtils.replacePlaceHolder(dataSetName);
                }
                dataSetNameValueLabel.setText(dataSetName);
                String storageFormat = description.getStorageFormat();
                // A missing storage format is shown as an empty string; otherwise it is
                // lower-cased, so "SHP" is shown as "shp".
                if(storageFormat == null){
                    storageFormat = "";
                }
                formatValueLabel.setText(storageFormat.toLowerCase());
                String dataSetType = ResourceDataType.getDataSetType(dataSet);
                typeValueLabel.setText(dataSetType);
                DataSetLocation dataSetLocation = dataSet.getDataSetLocation();
                // Type and location are joined with " ; ", so a type T and location L show as "T ;
                // L".
                locationValueLabel.setText(dataSetLocation.getType() + " ; " + dataSetLocation.getLocation());
                // With a mapping project file, updateProperties does not read the scale range, so
                // it is cleared and disabled here.
                if(mappingProjectFile != null){
                    scaleRangeSelection.clear();
                    scaleRangeSelection.setEnabled(false);
                } else {
                    scaleRangeSelection.set(dataSetLocation, description);
                }
                if(mappingProjectFile != null){
                    // With a mapping project file, updateProperties writes the display name only
                    // when the dataset file exists, so the field is editable only in that case.
                    userNameField.setEnabled(dataSetLocation.isLocal() && FileSystem.exists(dataSet.getDataSetName()));
                    chooseCrsAction.setEnabled(false);
                } else {
                    userNameField.setEnabled(dataSetLocation.isLocal());
                    chooseCrsAction.setEnabled(dataSetLocation.isLocal());
                }
                tagsField.setEnabled(dataSetLocation.isLocal());
                chooseTagsAction.setEnabled(dataSetLocation.isLocal());
                // Applying the dataset CRS to the map needs a CRS, so the button is enabled only
                // when the description has one.
                applyMapCrsAction.setEnabled(description.getCRS() != null);
            }

        } else {
            clearFields();
        }

    }

    /**
     * Describe additional CRS in the dataSetDescriptor
     */
    private static String describeAdditionalCrs(DataSetDescription description) {
        // Each code gets an "EPSG:" prefix. With the default label, {"4326","3857"} gives
        // "Additional CRS : EPSG:4326, EPSG:3857", and a null or empty array gives "".
        List<String> crsList = new ArrayList<String>();
        String[] additionalCRSs = description.getAdditionalCRSs();
        if(additionalCRSs!=null){
            for(String crs : additionalCRSs){
                crsList.add("EPSG:"+crs);
            }
        }
        if(crsList.size()==0){
            return "";
        }
        return Settings.getLanguage("datasetproperties.general.additionalcrs.label", "Additional CRS") + " : " 
                + Strings.join(crsList.toArray(new String[0]), ", ");
    }

    /**
     * Get the component of this panel.
     */
    public JComponent getComponent() {
        return component;
    }

    /**
     * Clear the current dataset.
     */
    public void clearObject() {
        // Dropping the reference and refreshing takes the clearing branch of refreshView.
        dataSet = null;
        refreshView();
    }

    /**
     * Set a new dataset.
     */
    public void setDataSet(I_DataSet dataSet) {
        try {
            // Passing the same dataset again skips the refresh, so text the user has typed stays
            // in the fields; setProperties forces a refresh instead.
            if(!DataSetUtil.same(this.dataSet, dataSet)){
                this.dataSet = dataSet;                
                refreshView();
            }
        } catch (Exception e){
            // Errors from the comparison or the refresh are logged; this.dataSet may already hold
            // the new value when the refresh fails.
            Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while setting dataset.");
        }
    }

    /**
     * Update the DataSet properties.
     */
    public void updateProperties() {
        try {
            // Nothing is saved when there is no dataset or it has no description.
            if(dataSet != null && dataSet.getDataSetDescription() != null){
                File mappingProjectFile = MappingManager.getMappingProjectFile(desktop, dataSet);
                if(mappingProjectFile == null){
                    // Works on a copy and sets it on the dataset only after saveResourceDescriptor
                    // returns, so a failed save leaves the dataset's description unchanged and the
                    // error is logged below.
                    DataSetDescription newDescription = dataSet.getDataSetDescription().copy();
                    // The copy's scale limits object is passed to the scale range selection before
                    // the copy is saved.
                    scaleRangeSelection.get(newDescription.getScaleLimits());
                    newDescription.setUserName(userNameField.getText());
                    // Typed tags go through TagsManager.checkStringTags before they are stored.
                    newDescription.setTags(TagsManager.checkStringTags(tagsField.getText()));
                    DataSetPropertiesView.saveResourceDescriptor(dataSet.getDataSetName(),
                            newDescription, dataSet.getModelDefinitions());
                    dataSet.setDataSetDescription(newDescription);
                } else {
                    // The mapping project file gets a new description that carries only the tags,
                    // saved with no model definitions.
                    DataSetDescription newDescription = new DataSetDescription(mappingProjectFile.getAbsolutePath());
                    newDescription.setTags(TagsManager.checkStringTags(tagsField.getText()));
                    DataSetPropertiesView.saveResourceDescriptor(mappingProjectFile.getAbsolutePath(),
                            newDescription, new ModelDefinition[] {});
                    // Also store the display name in the dataset's own descriptor when its file exists.
                    if(dataSet.isLocal()){
                        File dataSetFile = new File(dataSet.getDataSetName());
                        if(dataSetFile.exists()){
                            DataSetDescription dataSetDescription = dataSet.getDataSetDescription().copy();
                            dataSetDescription.setUserName(userNameField.getText());
                            DataSetPropertiesView.saveResourceDescriptor(dataSetFile.getAbsolutePath(),
                                    dataSetDescription, dataSet.getModelDefinitions());
                            dataSet.setDataSetDescription(dataSetDescription);
                        }
                    }
                }
                // Reloads the widgets from the saved descriptions and redraws the viewport.
                refreshView();
                desktop.getViewportComponent().render(true);
            }
            
        } catch (Exception e){
            Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while updating dataset properties!");
        }

    }

    /**
     * Set the dataset properties.
     */
    public void setProperties() {
        // Forces a reload from the dataset even when setDataSet would skip it for the same
        // dataset.
        refreshView();
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // Only local datasets with a description get a folder opened; java.awt.Desktop opens the
        // parent directory of the mapping project file, or else of the dataset file.
        if(action == openFileLocationAction){            
            try {
                if(dataSet != null && dataSet.getDataSetDescription() != null && dataSet.isLocal()){
                    File mappingProjectFile = MappingManager.getMappingProjectFile(desktop, dataSet);
                    if(mappingProjectFile != null){
                        // This local variable hides the desktop field inside this branch.
                        Desktop desktop = Desktop.getDesktop();
                        desktop.open(mappingProjectFile.getParentFile());
                    } else {
                        String fileString = dataSet.getDataSetDescription().getDataSetName();
                        if(ResourceUtils.isMixedRealityMesh(dataSet)){
                            fileString = GLUtils.replacePlaceHolder(fileString);
                        }
                        Desktop desktop = Desktop.getDesktop();
                        desktop.open(new File(fileString).getParentFile());
                    }
                }
            } catch (Exception e){
                Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while open file location!");
            }            
        } else if(action == chooseCrsAction) {
            try {
                if(dataSet != null && dataSet.getDataSetDescription() != null){
                    // The chooser starts from the current CRS, and its result is saved to the
                    // dataset's descriptor file at once, using the same copy, save, set order as
                    // updateProperties.
                    String crs = CRSChooser.editCRS(desktop, component,
                            dataSet.getDataSetDescription().getCRS());
                    DataSetDescription newDescription = dataSet.getDataSetDescription().copy();
                    newDescription.setCRS(crs);
                    DataSetPropertiesView.saveResourceDescriptor(dataSet.getDataSetName(),
                            newDescription, dataSet.getModelDefinitions());
                    dataSet.setDataSetDescription(newDescription);
                    refreshView();
                    desktop.getViewportComponent().render(true);
                }
            } catch (Exception e){
                Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while choose CRS of the dataset!");
            }            
        } else if(action == applyMapCrsAction) {
            try {
                if(dataSet != null && dataSet.getDataSetDescription() != null){
                    // Only the map view changes: the current map CRS and the dataset CRS are both
                    // passed to CRSUtil.setMapCRS, and no descriptor is saved.
                    String crsMap = desktop.getViewportComponent().getViewport().
                            getViewDefinition().getCRS();
                    String crsDataset = dataSet.getDataSetDescription().getCRS();
                    CRSUtil.setMapCRS(desktop.getViewportComponent(), crsMap, crsDataset);
                }
            } catch (Exception e){
                Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while apply Map CRS!");
            }
        } else if(action == chooseTagsAction) {
            try {
                if(dataSet != null && dataSet.getDataSetDescription() != null){
                    // The chooser is seeded with the field's current text, so tags typed but not
                    // yet saved are offered as the starting value.
                    String currentTags  = tagsField.getText();
                    String tags = TagsChooser.editTags(desktop, component, currentTags);
                    File mappingProjectFile = MappingManager.getMappingProjectFile(desktop, dataSet);
                    // The chooser's result is saved as returned, without the checkStringTags step
                    // that updateProperties applies.
                    if(mappingProjectFile == null){
                        DataSetDescription newDescription = dataSet.getDataSetDescription().copy();
                        newDescription.setTags(tags);
                        DataSetPropertiesView.saveResourceDescriptor(dataSet.getDataSetName(),
                                newDescription, dataSet.getModelDefinitions());
                        dataSet.setDataSetDescription(newDescription);
                    } else {
                        // With a mapping project file the tags go to that file's descriptor only,
                        // and the dataset's description is left as it is.
                        DataSetDescription newDescription = new DataSetDescription(mappingProjectFile.getAbsolutePath());
                        newDescription.setTags(tags);
                        DataSetPropertiesView.saveResourceDescriptor(mappingProjectFile.getAbsolutePath(),
                                newDescription, new ModelDefinition[] {});
                    }
                    // Reloads the tags field from the saved descriptor and redraws the viewport.
                    refreshView();
                    desktop.getViewportComponent().render(true);
                }
            } catch (Exception e){
                Message.printError(DataSetGeneralProperties.class.getSimpleName(), e, "Error while choose Tags of the dataset!");
            }            
        }
    }

}
