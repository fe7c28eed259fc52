/*
 * Mirrors a ViewSnap's snap mode and highlight flag as three grouped radio buttons and a checkbox.
 * ViewSnap builds the panel once, on its first getConfigurationComponent call. Its
 * initializeConfigurationComponent calls loadSettings to copy its fields into the widgets. Its
 * applyConfigurationComponent calls saveSettings to copy the widgets back before storing the
 * fields in SnapPreferences.
 */
package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * {@link ViewSnapPanel} is the UI panel used to select viewport snap mode.
 *
 */
final class ViewSnapPanel {

    private ViewSnap snap;
    private JRadioButton selectedObjectsButton;
    private JRadioButton activeDatasetButton;
    private JRadioButton visibleDatasetsButton;
    private JCheckBox highlightCheckBox;
    private JPanel panel;

    /**
     * Create the panel
     * @param snap {@link ViewSnap} instance
     */
    ViewSnapPanel(ViewSnap snap) {
        this.snap = snap;

        String selectedObjects = Settings.getLanguage("uif.snap.view.selected.objects",  "Snap to Selected Objects Only");
        String activeDataset = Settings.getLanguage("uif.snap.view.active.dataset",  "Snap within Selected Dataset");
        String visibleDataset = Settings.getLanguage("uif.snap.view.visible.dataset",  "Snap to all Visible Datasets");
        String highlightText = Settings.getLanguage("uif.snap.view.highlight.points",  "Highlight all snappable object points");

        this.selectedObjectsButton = OrbitComponents.createRadioButton(selectedObjects);
        this.activeDatasetButton = OrbitComponents.createRadioButton(activeDataset);
        this.visibleDatasetsButton = OrbitComponents.createRadioButton(visibleDataset);
        // Starting with one button selected means the group always has exactly one selection, so
        // saveSettings always sets some mode; VISIBLE_DATASETS is also the mode ViewSnap's
        // constructor assigns before loading preferences.
        this.visibleDatasetsButton.setSelected(true);
        // The group keeps the three buttons mutually exclusive, which is why at most one branch in
        // saveSettings can fire.
        ButtonGroup viewSnapGroup = new ButtonGroup();
        viewSnapGroup.add(selectedObjectsButton);
        viewSnapGroup.add(activeDatasetButton);
        viewSnapGroup.add(visibleDatasetsButton);
        this.highlightCheckBox = OrbitComponents.createCheckBox(highlightText);

        this.panel = OrbitComponents.createPanel(new VerticalLayout());
        this.panel.add(selectedObjectsButton, VerticalLayout.place(2, true));
        this.panel.add(activeDatasetButton, VerticalLayout.place(2, true));
        this.panel.add(visibleDatasetsButton, VerticalLayout.place(2, true));
        this.panel.add(highlightCheckBox, VerticalLayout.place(5, true));

        String panelTitle = Settings.getLanguage("uif.snap.view.title", "Snap To Object Points");
        SnapManager.customizeForDialog(panel, panelTitle);
    }

    final JComponent getComponent() {
        return this.panel;
    }

    /**
     * Load settings value
     */
    final void loadSettings() {
        // The modes are distinct ints, so at most one of these checks matches. ALL_DATASETS (2)
        // has no button, matches none of them, and leaves whichever button was already selected.
        if(this.snap.getMode() == ViewSnap.VISIBLE_DATASETS) {
            this.visibleDatasetsButton.setSelected(true);
        }
        if(this.snap.getMode() == ViewSnap.SELECTED_DATASET) {
            this.activeDatasetButton.setSelected(true);
        }
        if(this.snap.getMode() == ViewSnap.SELECTED_OBJECTS) {
            this.selectedObjectsButton.setSelected(true);
        }
        this.highlightCheckBox.setSelected(this.snap.getVisiblePoints());
    }

    /**
     * Save settings value
     */
    final void saveSettings() {
        // Exactly one button is selected, so exactly one setMode call runs; a loaded ALL_DATASETS
        // mode is replaced here by the selected button's mode.
        if(this.visibleDatasetsButton.isSelected()) {
            this.snap.setMode(ViewSnap.VISIBLE_DATASETS);
        }
        if(this.activeDatasetButton.isSelected()) {
            this.snap.setMode(ViewSnap.SELECTED_DATASET);
        }
        if(this.selectedObjectsButton.isSelected()) {
            this.snap.setMode(ViewSnap.SELECTED_OBJECTS);
        }
        // This flag is what ViewSnap.addSnapLayers checks before adding a CoordinateLayer for each
        // snap dataset.
        this.snap.setVisiblePoints(this.highlightCheckBox.isSelected());
    }

}
