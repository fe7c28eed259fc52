/*
 * Builds a panel that has a detector combo box above a panel of parameter tables. The constructor
 * filters the detectors, fills the combo and shows the parameters of the first detector. Each
 * later choice in the combo reaches actionPerformed, and from there showParameters, which replaces
 * detectorObject and parametersFile. The listener callbacks work on that shared pair and do
 * nothing while no detector has been shown yet. showParameters registers this panel with
 * setEditModes, which is how parameter edits come back to change and the dependent-parameter
 * methods.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.DetectorObject;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel to edit the preference parameters of the installed feature detectors. The detectors
 * come from the DetectorManager; those not ready for the preference panel are left out. Each
 * parameter change is written at once to the detector's parameters file.
 */
public final class PreferencesOfDetectors implements ActionListener, IParameterListener {

    /** Desktop. */
    private UIFDesktop desktop;
    /** Preferences Panel */
    private PreferencesPanel preferencesPanel;
    /** The detectors shown, in the order of the DetectorManager. */
    private ArrayList<FeatureDetector> detectors;
    /** Choice of the detector. */
    private JComboBox<ItemHolder> detectorComboBox;
    /** Holds the parameter groups of the chosen detector. */
    private JPanel parametersPanel;
    /** The chosen detector and its parameters file; null while none is chosen. */
    private DetectorObject detectorObject;
    /**
     * Set together with detectorObject in showParameters. change tests whether this file exists to
     * choose between a whole write and a single-parameter update.
     */
    private File parametersFile;

    /**
     * Creates the detectors preferences panel.
     */
    public PreferencesOfDetectors(UIFDesktop desktop) {
        this.desktop = desktop;

        preferencesPanel = new PreferencesPanel();

        detectors = new ArrayList<FeatureDetector>();
        // A failure while listing is reported and not rethrown. The detectors added before the
        // failure are kept, and the panel is still built, possibly with an empty combo.
        try {
            for (FeatureDetector detector : DetectorManager.getDetectors()) {
                if (!DetectorManager.notReadyToUseInPreferencePanelDetectors(detector.getFeatureType())) {
                    detectors.add(detector);
                }
            }
        } catch (Exception e) {
            Message.printError("PreferencesOfDetectors", e, "Error while listing the feature detectors");
        }

        detectorComboBox = OrbitComponents.createComboBox();
        for (FeatureDetector detector : detectors) {
            detectorComboBox.addItem(new ItemHolder(detector, detector.getName()));
        }
        // The listener is registered only after the items are added, so filling the combo never
        // calls actionPerformed; the first detector is shown explicitly below instead.
        detectorComboBox.addActionListener(this);

        JPanel choicePanel = OrbitComponents.createPanel(new HorizontalLayout());
        choicePanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.detectors.label.detector", "Detector") + " : "), HorizontalLayout.place(0));
        choicePanel.add(detectorComboBox, HorizontalLayout.place(5));

        parametersPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));

        preferencesPanel.add(choicePanel);
        preferencesPanel.add(parametersPanel);

        // With an empty combo getSelectedItem would be null and the cast chain would fail, so
        // nothing is shown.
        if (hasDetectors()) {
            showParameters((FeatureDetector) ((ItemHolder) detectorComboBox.getSelectedItem()).getObject());
        }
    }

    public JComponent getComponent() {
        return preferencesPanel.getComponent();
    }

    /**
     * True when at least one detector can be shown in this panel.
     */
    public boolean hasDetectors() {
        return !detectors.isEmpty();
    }

    /**
     * Chooses the detector with the given name; an unknown name leaves the choice as it is.
     */
    public void showDetector(String detectorName) {
        // Index i matches the combo index because the combo was filled from this list in the same
        // order. The first matching name wins. The selection change reaches actionPerformed
        // through the combo's action event.
        for (int i = 0; i < detectors.size(); i++) {
            if (detectors.get(i).getName().equals(detectorName)) {
                detectorComboBox.setSelectedIndex(i);
                return;
            }
        }
        Message.printWarning("PreferencesOfDetectors", "No detector '" + detectorName + "' in the preference panel");
    }

    /**
     * Builds the parameter groups of the detector and loads its saved values.
     */
    private void showParameters(FeatureDetector detector) {
        // Every call builds a new DetectorObject that replaces the previous one, so later listener
        // callbacks always act on the detector currently chosen.
        PreferenceDetector preferenceDetector = new PreferenceDetector(desktop.getPreferenceManager());
        detectorObject = new DetectorObject(detector, preferenceDetector);
        detectorObject.createParameterListFromDetector();
        detectorObject.setEditModes(this, null);
        parametersFile = PropertiesUtils.getDetectorFile(detectorObject);

        // Removes the tables of the previously shown detector before the new ones are added.
        parametersPanel.removeAll();
        // Tables are added in this fixed order, and a group with no components is skipped. For
        // example, a detector with no filtering parameters shows only the algorithm and output
        // tables.
        String[] groups = {"algorithm", "filtering", "output"};
        for (String group : groups) {
            JPanel table = detectorObject.getTablePanel(group);
            if (table.getComponentCount() > 0) {
                parametersPanel.add(table, VerticalLayout.place(5, true));
            }
        }
        // Saved values override the defaults from createParameterListFromDetector only when a map
        // is returned; a null result keeps the defaults.
        TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(detector.getFeatureType());
        if (parameters != null) {
            detectorObject.setParametersAndComponents(parameters);
        }
        // The children changed after the panel may already be on screen, so the layout and the
        // painting must be refreshed.
        parametersPanel.revalidate();
        parametersPanel.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The item is null when the combo has no entries.
        ItemHolder item = (ItemHolder) detectorComboBox.getSelectedItem();
        if (item != null) {
            showParameters((FeatureDetector) item.getObject());
        }
    }

    /**
     * A parameter was edited: the file is written whole the first time, then per parameter.
     */
    @Override
    public void change(String name) {
        if (detectorObject == null) {
            return;
        }
        // The first edit for a detector without a file writes all current parameters. Every later
        // edit rewrites only the named parameter in the existing file.
        if (!parametersFile.exists()) {
            PropertiesUtils.createAndWritePropertiesFile(parametersFile.getAbsolutePath(), detectorObject.getParameters());
        } else {
            PropertiesUtils.changeParameter(parametersFile, detectorObject.getParameters(), name);
        }
    }

    @Override
    public void enabledComponentsWithDependentParameterNames(String name) {
        if (detectorObject == null) {
            return;
        }
        // Passes the current parameters file along with the edited name.
        detectorObject.enabledComponentsWithDependentParameterNames(parametersFile, name, null, null);
    }

    @Override
    public void selectComponentsWithDependentParameterNames(String name) {
        if (detectorObject == null) {
            return;
        }
        detectorObject.selectComponentsWithDependentParameterNames(name);
    }
}
