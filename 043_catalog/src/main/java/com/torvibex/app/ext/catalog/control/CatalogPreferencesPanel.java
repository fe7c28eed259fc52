/*
 * Builds the catalog extension's preference panel, which has two titled groups. One group sets
 * what the map shows: none, listed or selected resources, name labels, and a trajectory toggle.
 * The other sets how mapping resources are colored: individually, by orphan, or by status. The
 * constructor builds the widgets and then restores their state from the "ext.catalog" preference
 * package. Each later change to a color, display or name option is written back through
 * savePreferences and followed by repaints through the control center. The trajectory checkbox is
 * never saved; enabledComponents recomputes whether it is enabled from the selected mapping run,
 * and toggling it, or clicking its label, calls showTrajectory.
 */
package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CatalogPreferencesPanel implements ActionListener, MouseListener {
    private ControlCenter controlCenter;
    private PreferenceManager preferenceManager;
    /**
     * One Properties object is shared by loading and saving, so the properties the constructor
     * read from the package are the same object that savePreferences rewrites and hands back.
     */
    private Properties properties;

    private JPanel panel;
    private JRadioButton individualRadio;
    private JRadioButton orphanRadio;
    private JRadioButton statusRadio;
    private JCheckBox trajectoryCheckBox;
    private JLabel trajectoryLabel;
    private JCheckBox nameCheckBox;
    private JRadioButton noneRadio;
    private JRadioButton listedRadio;
    private JRadioButton selectedRadio;

    /************************************************************
     * PUBLIC METHODS
     ************************************************************/
    /**
     * Creates instances.
     */
    public CatalogPreferencesPanel(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        preferenceManager = this.controlCenter.getPreferenceManager();
        properties = new Properties();

        // Color mapping resources
        individualRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.individual_resources","Individual resources"));
        individualRadio.addActionListener(this);
        // This default is kept only when no "ColorMappingBy" value is stored; the loading code
        // below overrides it otherwise.
        individualRadio.setSelected(true);

        orphanRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.orphan_resources","Orphan resources"));
        orphanRadio.addActionListener(this);

        statusRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.resource_status","Resource status"));
        statusRadio.addActionListener(this);

        // Each ButtonGroup keeps exactly one of its radios selected, so at most one of the three
        // coloring queries and one of the three display queries returns true at a time.
        ButtonGroup colorGroup = new ButtonGroup();
        colorGroup.add(individualRadio);
        colorGroup.add(orphanRadio);
        colorGroup.add(statusRadio);

        // Trajectory
        trajectoryCheckBox = OrbitComponents.createCheckBox();
        trajectoryCheckBox.addActionListener(this);

        trajectoryLabel = OrbitComponents.createLabel(Settings.getLanguage("catalog.panel.overview.checkbox.trajectory","Trajectory of opened Mapping Run"));
        // The checkbox has no text of its own, so the label gets a mouse listener; mouseClicked
        // turns a click on the label into a toggle of the checkbox.
        trajectoryLabel.addMouseListener(this);

        JPanel trajectoryPanel = OrbitComponents.createPanel(new HorizontalLayout());
        trajectoryPanel.add(trajectoryCheckBox, HorizontalLayout.place(0));
        trajectoryPanel.add(trajectoryLabel, HorizontalLayout.place(5));

        // Catalog Resource names
        nameCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("catalog.panel.overview.checkbox.resource_name","Resource name"));
        nameCheckBox.addActionListener(this);

        // Catalog resources (selected resources)
        noneRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.none","None"));
        noneRadio.addActionListener(this);

        listedRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.listed_resources","Listed resources"));
        listedRadio.addActionListener(this);
        // The "Listed resources" default matches the fallback used for "MapDisplay", where any
        // stored code other than 0 or 2 selects it.
        listedRadio.setSelected(true);

        selectedRadio = OrbitComponents.createRadioButton(Settings.getLanguage("catalog.panel.overview.radiobutton.selected_resources","Selected resources"));
        selectedRadio.addActionListener(this);

        ButtonGroup resourceGroup = new ButtonGroup();
        resourceGroup.add(noneRadio);
        resourceGroup.add(listedRadio);
        resourceGroup.add(selectedRadio);

        JPanel mapDisplayPanel = OrbitComponents.createPanel(new VerticalLayout());
        mapDisplayPanel.add(noneRadio, VerticalLayout.place(0));
        mapDisplayPanel.add(listedRadio, VerticalLayout.place(0));
        mapDisplayPanel.add(selectedRadio, VerticalLayout.place(0));
        mapDisplayPanel.add(nameCheckBox, VerticalLayout.place(5));
        mapDisplayPanel.add(trajectoryPanel, VerticalLayout.place(10));

        JPanel colorPanel = OrbitComponents.createPanel(new VerticalLayout());
        colorPanel.add(individualRadio, VerticalLayout.place(0));
        colorPanel.add(orphanRadio, VerticalLayout.place(0));
        colorPanel.add(statusRadio, VerticalLayout.place(0));

        JPanel mapDisplayBox = OrbitComponents.createPanel(new VerticalLayout());
        mapDisplayBox.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("mapping.preferences.label.map_display","Map Display")));
        mapDisplayBox.add(mapDisplayPanel, VerticalLayout.place(0, true));

        JPanel colorBox = OrbitComponents.createPanel(new VerticalLayout());
        colorBox.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("mapping.preferences.label.color_by","Color Mapping Resources By")));
        colorBox.add(colorPanel, VerticalLayout.place(0, true));

        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.add(mapDisplayBox, VerticalLayout.place(0, true));
        panel.add(colorBox, VerticalLayout.place(5, true));

        // Load and set preferences.
        try {
            // Preferences are applied only after every widget exists. Swing's setSelected fires no
            // ActionEvent, so restoring state here does not trigger savePreferences or repaints.
            PreferencePackage pp = preferenceManager.getPackage("ext.catalog");
            pp.getProperties(properties);
            Object obj;
            if ((obj = properties.get("ColorMappingBy")) != null) {
                int n = Numbers.getInteger(obj.toString(),0);
                // The stored code maps 1 to orphan and 2 to status. Any other value falls through
                // to individual, so "2" selects status while "7" selects individual.
                if (n == 1) {
                    // By Orphan mappingResources
                    orphanRadio.setSelected(true);
                } else if (n == 2) {
                    // By Resource status.
                    statusRadio.setSelected(true);
                } else {
                    // Individual
                    individualRadio.setSelected(true);
                }
            }
            if ((obj = properties.get("ShowNameLabels")) != null) {
                boolean showNames = Numbers.getBoolean(obj.toString(),false);
                nameCheckBox.setSelected(showNames);
            }
            if ((obj = properties.get("MapDisplay")) != null) {
                // The MapDisplay code maps 0 to none and 2 to selected; every other value, such as
                // "1" or "5", selects listed.
                int n = Numbers.getInteger(obj.toString(),1);
                if (n == 0) {
                    noneRadio.setSelected(true);
                } else if (n == 2) {
                    selectedRadio.setSelected(true);
                } else {
                    listedRadio.setSelected(true);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. Keys applied before the exception stay applied, and
            // the rest keep their constructor defaults, so the panel is still usable.
            Message.printError("CatalogPreferencesPanel",e,"Error while loading preferences");
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Encodes the current choices with the same codes the constructor decodes: ColorMappingBy
     * 0/1/2, ShowNameLabels "true"/"false", and MapDisplay 0/1/2. For example, selecting "Selected
     * resources" stores MapDisplay "2". The trajectory checkbox is not stored.
     */
    private void savePreferences() {
        try {
            int mode = 0;
            if (orphanRadio.isSelected()) {
                mode = 1;       // by Orhpan mapping resources.
            } else if (statusRadio.isSelected()) {
                mode = 2;       // by Resource status (enabled or disabled).
            }
            // Values are stored as strings because the loader reads them back through toString and
            // parses them.
            properties.put("ColorMappingBy",""+mode);

            // Show name labels.
            boolean showNames = nameCheckBox.isSelected();
            properties.put("ShowNameLabels",""+showNames);

            // Show all or selected resources.
            int n = 1;      // Listed resources (default)
            if (noneRadio.isSelected()) {
                n = 0;      // None
            } else if (selectedRadio.isSelected()) {
                n = 2;      // Selected resources
            }
            properties.put("MapDisplay",""+n);

            PreferencePackage pp = preferenceManager.getPackage("ext.catalog");
            pp.setProperties(properties);
            // Flushing right after setProperties makes each single click persist immediately; a
            // failure anywhere in the save is logged and the widgets keep their new state.
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("CatalogPreferencesPanel",e,"Error while saving preferences");
        }
    }
    /**
     * Enabled button if it is allowed to perform the action.
     */
    public void enabledComponents() {
        // Only the two known resource type keys change anything here; for any other key the
        // trajectory widgets keep their current enabled state.
        String resourceKeyType = controlCenter.getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            trajectoryCheckBox.setEnabled(false);
            trajectoryLabel.setEnabled(false);
        }
        if (resourceKeyType.equals("resource_mapping")) {
            try {
                // The widgets are disabled first, so an exception, a missing selection, a closed
                // run or a catalog type without trajectories all leave them disabled. They are
                // enabled only when the selected run is open and its catalog type has
                // trajectories.
                trajectoryCheckBox.setEnabled(false);
                trajectoryLabel.setEnabled(false);
                MappingRunData mappingRunData = controlCenter.getSelectedMappingRun();
                if (mappingRunData != null) {
                    String catalogType = mappingRunData.getCatalogType();
                    String filename = mappingRunData.getProjectFile();
                    boolean isOpen = controlCenter.getCatalogExtern().isMappingOpen(catalogType,filename);
                    if (isOpen) {
                        if (controlCenter.getCatalogExtern().hasTrajectories(catalogType)) {
                            trajectoryCheckBox.setEnabled(true);
                            trajectoryLabel.setEnabled(true);
                        }
                    }
                }
            } catch (Exception e) {
                Message.printError("CatalogPreferencesPanel",e,"Error while check trajectories");
            }
        }
    }
    /**
     * Indicates if to render mapping resources by orphan mapping resources.
     */
    public boolean useOrphanMappingResourcesColoring() {
        return orphanRadio.isSelected();
    }
    /**
     * Indicates if to render mapping resources individually.
     */
    public boolean useIndividualMappingResourcesColoring() {
        return individualRadio.isSelected();
    }
    /**
     * Indicates if to render mapping resources by status.
     */
    public boolean useStatusMappingResourcesColoring() {
        return statusRadio.isSelected();
    }
    /**
     * Indicates if to add names near the icons of the mapping resources and reference resources.
     */
    public boolean showNameLabels() {
        return nameCheckBox.isSelected();
    }
    /**
     * Indicates if to show no catalog resources.
     */
    public boolean showNoneResources() {
        return noneRadio.isSelected();
    }
    /**
     * Indicates if to show all catalog resources.
     */
    public boolean showListedResources() {
        return listedRadio.isSelected();
    }
    /**
     * Indicates if to show selected catalog resources.
     */
    public boolean showSelectedResources() {
        return selectedRadio.isSelected();
    }
    /**
     * Return widget to show trajectory.
     */
    public JCheckBox getCheckBoxShowTrajectory() {
        return trajectoryCheckBox;
    }
    /**
     * Set to show trajectory.
     */
    public void selectCheckBoxShowTrajectory(boolean selected) {
        trajectoryCheckBox.setSelected(selected);
    }
    /**
     * Show or hide trajectory.
     */
    private void showTrajectory(Boolean visibleOrHide) {
        try {
            // The trajectory visibility applies to the catalog type of the currently selected
            // mapping run. With no selection nothing is shown or hidden, but the checkbox keeps
            // the state it was just given.
            MappingRunData mappingRunData = controlCenter.getSelectedMappingRun();
            if (mappingRunData != null) {
                String catalogType = mappingRunData.getCatalogType();
                controlCenter.getCatalogExtern().visibleTrajectory(catalogType,visibleOrHide);
                controlCenter.repaintMapcanvas();
            }
        } catch (Exception e) {
            Message.printError("CatalogPreferencesPanel",e,"Error while show trajectory");
        }
    }
    // -------------------------------------------------------------------------------------------------------------- //
    // OVERRIDE METHODS
    // -------------------------------------------------------------------------------------------------------------- //
    /**
     * Invoked when a user performs an action
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // The three coloring choices repaint both the tables and the map canvas, while the name
        // and display choices repaint only the canvas. Every branch except the trajectory one
        // saves preferences first.
        if (actionEvent.getSource() == individualRadio) {
            savePreferences();
            controlCenter.repaintTables();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == orphanRadio) {
            savePreferences();
            controlCenter.repaintTables();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == statusRadio) {
            savePreferences();
            controlCenter.repaintTables();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == nameCheckBox) {
            savePreferences();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == noneRadio) {
            savePreferences();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == listedRadio) {
            savePreferences();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == selectedRadio ) {
            savePreferences();
            controlCenter.repaintMapcanvas();
        } else if (actionEvent.getSource() == trajectoryCheckBox) {
            // The trajectory toggle goes straight to showTrajectory without saving, so it starts
            // unchecked each time the panel is constructed.
            showTrajectory(trajectoryCheckBox.isSelected());
        }
    }
    /**
     * Invoked when a user click on a specified component.
     */
    public void mouseClicked(MouseEvent mouseEvent) {
        // Swing still delivers mouse events to a disabled label, so the explicit isEnabled check
        // is what keeps a click from toggling a trajectory that enabledComponents has disabled.
        if (trajectoryLabel == mouseEvent.getSource()) {
            if (!trajectoryLabel.isEnabled()) {
                return;
            }
            boolean selected = !trajectoryCheckBox.isSelected();
            // setSelected fires no ActionEvent, so actionPerformed is not reached and
            // showTrajectory must be called directly with the new state.
            selectCheckBoxShowTrajectory(selected);
            showTrajectory(selected);
        }
    }
    /**
     * These empty handlers exist only to complete the MouseListener interface; only clicks on the
     * label are handled.
     */
    public void mouseEntered(MouseEvent mouseEvent) {}
    public void mouseExited(MouseEvent mouseEvent) {}
    public void mousePressed(MouseEvent mouseEvent) {}
    public void mouseReleased(MouseEvent mouseEvent) {}
}
