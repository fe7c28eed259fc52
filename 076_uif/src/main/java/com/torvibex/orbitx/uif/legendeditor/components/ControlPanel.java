package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.selection.DataSetModelSelectionBox;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is responsible for the Legend Editor Panel which lists the possible Models for the current Dataset, as
 * well as several buttons to manage the current Legend. This Component is one of the main components of the Legend
 * Editor.
 *
 */

public final class ControlPanel implements I_LegendEditorComponent, DataSetModelSelectionBox.Listener {

    private LegendEditorManager editorManager;
    private DataSetModelSelectionBox modelSelectionBox;
    private JPanel mainPanel;
    private JLabel fileNameLabel;
    private JLabel legendNameLabel;

    /**
     * Build the control panel.
     *
     * @param editorManager Editor manager
     * @param generalPanel GeneralPanel
     */
    public ControlPanel(LegendEditorManager editorManager, GeneralPanel generalPanel) {
        this.editorManager = editorManager;

        // Both legend labels get the same preferred width, so long names do not resize the file
        // panel.
        int legendFileNameWidth = 200;
        int legendNameWidth = 200;
        float alignment = 0.5f;

        // build the top pane
        JLabel selectModelLabel = OrbitComponents.createLabel(Settings.getLanguage(
		"datasetproperties.legend.control.modellist.label", "Edit Legend for Model :"));
        // This panel listens for selections, which arrive in modelSelected.
        modelSelectionBox = new DataSetModelSelectionBox(this, true);

        // labels for the legend file name and the legend description
        fileNameLabel = OrbitComponents.createLabel("     ");
        legendNameLabel = OrbitComponents.createLabel("     ");

        Components.setPreferredWidth(fileNameLabel, legendFileNameWidth);
        Components.setPreferredWidth(legendNameLabel, legendNameWidth);

        OToolBar toolbar = OrbitComponents.createToolBar();
        // The toolbar reuses the legend actions held by generalPanel, so generalPanel must be
        // built before this panel.
        generalPanel.newLegend.addTo(toolbar);
        generalPanel.openLegend.addTo(toolbar);
        generalPanel.saveLegend.addTo(toolbar);
        generalPanel.saveAsLegend.addTo(toolbar);
        generalPanel.resetLegend.addTo(toolbar);

        JPanel filePanel = OrbitComponents.createPanel(new HorizontalLayout(5, alignment));
        filePanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.general.file",
			"Current Legend File :")));
        filePanel.add(fileNameLabel);
        filePanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.general.description",
			"Description :")));
        filePanel.add(legendNameLabel);

        JPanel modelsPanel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
        modelsPanel.add(selectModelLabel);
        modelsPanel.add(modelSelectionBox.getComponent());

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        mainPanel.add(toolbar);
        mainPanel.add(filePanel);
        mainPanel.add(modelsPanel);
        mainPanel.setBorder(
                    OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.top.title",
					    "Legend Editing")));

        // Registration comes last, after every field the callbacks read has been set.
        this.editorManager.addEditorComponent(this);
    }

    /**
     * Retrieve the GUI component.
     *
     * @return The GUI Component
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Called when the current Dataset has changed.
     */
    @Override
    public final void dataSetChanged() {
        // pass the new dataset to the DataSetModelSelectionBox
        modelSelectionBox.setDataSet(editorManager.getDataSet());
    }

    /**
     * Called when the current Model Definition has changed.
     */
    @Override
    public final void modelChanged() {
        // Keeps the selection box in step when the model changes from somewhere other than the
        // box.
        modelSelectionBox.setModel(editorManager.getDataSet(), editorManager.getModelDefinition());
    }

    /**
     * Called when the current legend has changed.
     */
    @Override
    public final void legendChanged() {
        // A new legend can change both the description and the file name.
        updateView();
    }

    /**
     * Called when the current Modifier Set has changed.
     */
    @Override
    public final void modifierSetChanged() {
        // nothing to change
    }

    /**
     * Called when the given modifier has changed.
     *
     * @param modifierName Name of the modifier
     */
    @Override
    public final void modifierChanged(String modifierName) {
        // nothing to change
    }

    /**
     * Called when the user wants to apply the legend.
     */
    @Override
    public final void applyRequested() {
        // Applying can rename the legend or its file, so the labels are refreshed.
        updateView();
    }

    /**
     * Update the View to reflect the current legend editor changes.
     */
    public final void updateView() {
        // update description.
        if (editorManager.getLegend() != null) {
            // A missing legend clears the description instead of leaving the previous one.
            legendNameLabel.setText(editorManager.getLegend().getName());
        } else {
            legendNameLabel.setText("");
        }

        // display the name of the file only, not the full path
        if (editorManager.getLegendFileName() != null) {
            // Only the last path element is shown: "maps/roads.leg" displays as "roads.leg".
            File legendFile = new File(editorManager.getLegendFileName());
            fileNameLabel.setText(legendFile.getName());
        } else {
            fileNameLabel.setText("");
        }
    }

    /**
     * Method invoked when a Model Definition was selected by the user in the DataSetModelSelectionBox.
     *
     * @param selectionBox DataSetModelSelectionBox used to select the DataSet and model definition
     * @param dataSet Selected DataSet
     * @param modelDefinition Selected model Definition
     */
    @Override
    public final void modelSelected(DataSetModelSelectionBox selectionBox, I_DataSet dataSet,
		ModelDefinition modelDefinition) {
        // The model is set even when the selection is null. The legend is reloaded only for a real
        // model.
        editorManager.setModel(modelDefinition);

        // check if a model was selected
        if (modelDefinition != null) {
            editorManager.updateLegendFromDataset();
        }
    }
}
