/*
 * Gathers the properties of one data set into a single window content. The constructor builds the
 * general properties, structure editor, legend editor, table view and a read-only metadata text,
 * then gives their components to a DataSetPropertiesMainPanel. setSelection pushes the chosen data
 * set, or null, to every part, rebuilds the metadata text and refreshes the window title once a
 * window is attached through addedToWindow. When the legend editor reports an applied legend, the
 * view notifies its own listeners. Static helpers write a data set's resource descriptor, either
 * from given parts or from the data set itself.
 */
package com.torvibex.orbitx.uif.datasetproperties;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.datasetproperties.general.DataSetGeneralProperties;
import com.torvibex.orbitx.uif.datasetproperties.structure.DataSetStructureEditor;
import com.torvibex.orbitx.uif.legendeditor.LegendEditor;
import com.torvibex.orbitx.uif.tableview.TableView;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * The properties of the selected data set in one window: general properties, structure,
 * metadata, attribute table and legend.
 */
public final class DataSetPropertiesView implements ComponentWindow.Content, LegendEditor.Listener {

    /**
     * Listener of the changes made in the properties view.
     */
    public interface Listener {
        /**
         * The properties (legend, description) of the data set were changed and saved.
         * @param view the properties view
         */
        default void changedDataSetProperties(DataSetPropertiesView view) {
        }
    }

    private UIFDesktop desktop;
    private DataSetPropertiesModus propertiesModus;
    /**
     * The data set shown, or null. updateMetadata and getWindowTitle read this field.
     */
    private I_DataSet dataSet;
    private ArrayList<Listener> listeners;
    /**
     * Null until addedToWindow is called. setSelection refreshes the title only when this is set.
     */
    private ComponentWindow componentWindow;

    private DataSetGeneralProperties generalProperties;
    private DataSetStructureEditor structureEditor;
    private LegendEditor legendEditor;
    private TableView tableView;
    private JTextArea metadataArea;
    private DataSetPropertiesMainPanel mainPanel;

    public DataSetPropertiesView(UIFDesktop desktop, DataSetPropertiesModus propertiesModus) {
        this.desktop = desktop;
        this.propertiesModus = propertiesModus;
        this.listeners = new ArrayList<Listener>();

        generalProperties = new DataSetGeneralProperties(desktop);
        structureEditor = new DataSetStructureEditor(this);
        legendEditor = new LegendEditor(desktop);
        // Registering here is what makes appliedLegend run, which in turn notifies this view's
        // listeners.
        legendEditor.addListener(this);
        tableView = new TableView(desktop, desktop.getSelectionManager());
        metadataArea = OrbitComponents.createTextArea("");
        metadataArea.setEditable(false);

        // This must come last. The panel's constructor calls getLegendEditor() on this view, so
        // legendEditor has to exist already.
        mainPanel = new DataSetPropertiesMainPanel(this, generalProperties.getComponent(), structureEditor.getComponent(),
                OrbitComponents.createScrollPane(metadataArea), tableView.getComponent(), legendEditor.getComponent());
    }

    /**
     * Writes the resource descriptor (.ord) of a data set from its description and models.
     *
     * @param dataSetName name (file) of the data set
     * @param description the description to save
     * @param modelDefinitions the model definitions to save
     * @throws Exception if the file can't be written
     */
    public static void saveResourceDescriptor(String dataSetName, DataSetDescription description,
                                              ModelDefinition[] modelDefinitions) throws Exception {
        // The message is logged before the write. A false result from writeFile becomes an
        // exception, so callers only need to handle one failure path.
        Message.print("DataSetPropertiesView", "Saving resource descriptor of '" + dataSetName + "'");
        if (!ResourceDescriptor.writeFile(dataSetName, description, modelDefinitions)) {
            throw new Exception("Can't write a resource descriptor for '" + dataSetName + "'");
        }
    }

    /**
     * Writes the resource descriptor of a data set from its current description and models.
     *
     * @param dataSet the data set
     * @return true if it was written
     */
    public static boolean saveResourceDescriptor(I_DataSet dataSet) {
        // Any exception, whether from the getters or from the write, is logged and turned into
        // false. In that case no change event is fired.
        try {
            saveResourceDescriptor(dataSet.getDataSetName(), dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
            // The data set's change event fires only after the descriptor was written.
            dataSet.fireChangeEvent();
            return true;
        } catch (Exception e) {
            Message.printError("DataSetPropertiesView", e, "Error while saving the resource descriptor");
            return false;
        }
    }

    public final UIFDesktop getDesktop() {
        return desktop;
    }

    public final DataSetPropertiesModus getPropertiesModus() {
        return propertiesModus;
    }

    public final I_DataSet getDataSet() {
        return dataSet;
    }

    public final DataSetStructureEditor getDataSetEditor() {
        return structureEditor;
    }

    public final LegendEditor getLegendEditor() {
        return legendEditor;
    }

    /**
     * The component of the view, a DataSetPropertiesMainPanel.
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows the properties of a data set (null clears the view).
     */
    public final void setSelection(I_DataSet dataSet) {
        // The field is set first because updateMetadata and getWindowTitle below read it.
        this.dataSet = dataSet;
        // The general properties have their own clear call for null. The other parts receive null
        // directly.
        if (dataSet == null) {
            generalProperties.clearObject();
        } else {
            generalProperties.setDataSet(dataSet);
        }
        structureEditor.setDataSet(dataSet);
        legendEditor.setDataSet(dataSet);
        // updateTabs runs after setDataSet so the tabs match the new data set.
        legendEditor.updateTabs();
        tableView.setDataSet(dataSet);
        updateMetadata();
        if (componentWindow != null) {
            componentWindow.setWindowTitle(getWindowTitle());
        }
    }

    /**
     * Shows again the properties of the data set, after its description changed.
     */
    public final void setProperties() {
        // Only the general properties and the metadata text are refreshed. The structure, legend
        // and table parts keep their state.
        generalProperties.setProperties();
        updateMetadata();
    }

    /**
     * Creates the formula windows of the structure editor, owned by the window of the view.
     */
    public final void createWindowFormulas(Window parent) {
        structureEditor.createWindowFormulas(parent);
    }

    public final void goToDataSetProperties() {
        setToGeneralTab();
    }

    public final void setToGeneralTab() {
        mainPanel.setToGeneralTab();
    }

    public final void setToMetadataTab() {
        mainPanel.setToMetadataTab();
    }

    public final void setToAttributeTableTab() {
        mainPanel.setToAttributeTableTab();
    }

    public final void setToLegendTab() {
        mainPanel.setToLegendTab();
    }

    public final void setToLabelsTab() {
        mainPanel.setToLabelsTab();
    }

    public final void setToChartsTab() {
        mainPanel.setToChartsTab();
    }

    /**
     * Builds one line per fact in the form "label: value". For example, a model with id 3 named
     * Roads gives the line "Model 3: Roads". A null data set leaves the text empty. If an
     * exception is thrown partway, the lines built so far are still shown, because setText runs
     * after the catch.
     */
    private void updateMetadata() {
        StringBuilder text = new StringBuilder();
        // The if statement guards the whole try block, so a null data set skips the reading and
        // the error log.
        if (dataSet != null) try {
            DataSetDescription description = dataSet.getDataSetDescription();
            text.append(Settings.getLanguage("datasetproperties.metadata.name", "Name")).append(": ").append(dataSet.getDataSetName()).append('\n');
            if (description != null) {
                text.append(Settings.getLanguage("datasetproperties.metadata.username", "Display name")).append(": ").append(description.getUserName()).append('\n');
                text.append(Settings.getLanguage("datasetproperties.metadata.crs", "CRS")).append(": ").append(description.getCRS()).append('\n');
                text.append(Settings.getLanguage("datasetproperties.metadata.datatype", "Data type")).append(": ").append(description.getDataType()).append('\n');
            }
            ModelDefinition[] models = dataSet.getModelDefinitions();
            if (models != null) {
                for (ModelDefinition model : models) {
                    text.append(Settings.getLanguage("datasetproperties.metadata.model", "Model")).append(' ')
                            .append(model.getId()).append(": ").append(model.getName()).append('\n');
                }
            }
        } catch (Exception e) {
            Message.printError("DataSetPropertiesView", e, "Error while reading the data set metadata");
        }
        metadataArea.setText(text.toString());
        // Moving the caret to 0 scrolls the area back to the first line after each rebuild.
        metadataArea.setCaretPosition(0);
    }

    @Override
    public final void appliedLegend(LegendEditor editor) {
        // Iterating over an array copy lets a listener add or remove listeners during the
        // notification without a ConcurrentModificationException.
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.changedDataSetProperties(this);
        }
    }

    @Override
    public final void addedToWindow(ComponentWindow componentWindow) {
        this.componentWindow = componentWindow;
    }

    @Override
    public final ComponentWindow getComponentWindow() {
        return componentWindow;
    }

    @Override
    public final String getWindowTitle() {
        // The title is built from the base text, plus " - " and the display name when one exists.
        // For example, a display name of Roads gives "Dataset Properties - Roads". The description
        // is read up to three times.
        String title = Settings.getLanguage("datasetproperties.window.title", "Dataset Properties");
        try {
            if (dataSet != null && dataSet.getDataSetDescription() != null && dataSet.getDataSetDescription().getUserName() != null) {
                title += " - " + dataSet.getDataSetDescription().getUserName();
            }
        } catch (Exception e) {
            Message.printError("DataSetPropertiesView", e, "Error while reading the data set name");
        }
        return title;
    }

    @Override
    public final JComponent getWindowComponent() {
        return mainPanel;
    }

    @Override
    public final Cursor getWindowCursor() {
        // A null cursor is returned, with no per-window cursor chosen here.
        return null;
    }
}
