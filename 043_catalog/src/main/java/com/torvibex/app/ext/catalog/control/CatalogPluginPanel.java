package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.ResourceTypes;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.overlay.MapOverlayObject;
import com.torvibex.app.ext.catalog.process.ProcessFastModeMapping;
import com.torvibex.app.ext.catalog.process.ProcessFastModeReference;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.app.ext.catalog.tabs.ReferenceTab;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Top panel of the Catalog extension. One combo switches between the reference and mapping tabs,
 * and most methods dispatch on its key, "resource_reference" or "resource_mapping". For any other
 * key, queries return false, null or the given colour, and the west, north-centre and center areas
 * stay empty.
 */
public final class CatalogPluginPanel implements ToolAction.Listener, ActionListener {
    private ControlCenter controlCenter;

    private JPanel panel;
    private ReferenceTab referenceTab;
    private MappingTab mappingTab;

    private ToolAction selectAction;

    private JComboBox resourceTypeCombo;
    private JButton selectButton;
    private JPanel northPanel;
    private JPanel westPanel;
    private JPanel centerPanel;

    /************************************************************
     * PUBLIC METHODS
     ************************************************************/
    /**
     * Creates instances.
     */
    public CatalogPluginPanel(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;

        // This panel is the action's listener; actionPerformed(ToolAction) reacts only to this
        // action and starts map selection.
        selectAction = ToolActionFactory.create("","catalog.panel.overview.button.select","Select","Select on Map Canvas",new ImageIcon(Resources.getImage("action_select.gif")),this);

        resourceTypeCombo = OrbitComponents.createComboBox(ResourceTypes.getResourceTypesModel());
        resourceTypeCombo.addActionListener(this);

        referenceTab = new ReferenceTab(controlCenter);
        mappingTab = new MappingTab(controlCenter);

        // Create selectButton for catalog action Select.
        selectButton = selectAction.createButton(false,true,true);
        // The north strip is 35 pixels high with 5-pixel top and bottom borders, which leaves 25
        // pixels; a 24x24 button with no margin fits inside that.
        selectButton.setPreferredSize(new Dimension(24, 24));
        selectButton.setMargin(new Insets(0, 0, 0, 0));

        westPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // The 30-pixel right border separates the combo, radio buttons and Select button from the
        // tab's own north panel.
        westPanel.setBorder(new EmptyBorder(0, 0, 0, 30));
        northPanel = OrbitComponents.createPanel(new BorderLayout());
        northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        Components.setPreferredHeight(northPanel, 35);
        centerPanel = OrbitComponents.createPanel(new BorderLayout());

        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Returns the component that represent this panel.
     */
    public final JComponent getComponent() {
        return panel;
    }
    /**
     * Set panel at start time.
     */
    public final void setPanelAtStartup() {
        referenceTab.fillInRadioButtonsPanel();
        referenceTab.getCatalogResources();  // Init reference resources
        mappingTab.fillInRadioButtonsPanel();
        mappingTab.getCatalogMapping();      // Init mapping resources

        Message.print ("CatalogPluginPanel","START LOADING DATA IN BACKGROUND");

        // Load data in background.
        new ProcessFastModeReference(referenceTab, null, false).startProcess();
        new ProcessFastModeMapping(mappingTab, null, false).startProcess();

        // Until this call the north and center panels are empty; it fills them for the initially
        // selected type.
        updateView();
    }
    /**
     * Indicates if the extension "Catalog" is currently busy with a process or an action.
     * @return If the extension is busy with a process or an action.
     */
    public final boolean busyWithProcessOrAction() {
        // Only the tab currently shown is checked, so a process still running in the hidden tab is
        // not reported as busy.
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            if (referenceTab.isProcessModeActive()) {
                return true;
            } else {
                return referenceTab.busyWithAction();
            }
        }
        if (resourceKeyType.equals("resource_mapping")) {
            if (mappingTab.isProcessModeActive()) {
                return true;
            } else {
                return mappingTab.busyWithAction();
            }
        }
        return false;
    }
    /**
     * Indicates if the resource is already added.
     * @param ID The identifier of the resource.
     * @return If the resource is added.
     */
    public final boolean resourceAlreadyAdded(String ID) {
        // Only the reference tab holds resources, so the resource methods ignore the selected
        // type.
        return referenceTab.resourceAlreadyAdded(ID);
    }
    /**
     * Highlight the row that belongs to the resource.
     * @param ID The identifier of the resource.
     */
    public final void showResourceInTable(String ID) {
        referenceTab.showResourceInTable(ID);
    }
    /**
     * Add the resource in the table.
     * @param ID The identifier of the resource.
     * @param type The resource type.
     */
    public final void addResource(String ID, String type) {
        referenceTab.addResource(ID,type);
    }
    /**
     * Returns all resources that are inserted to the table.
     * @return The list of resource.
     */
    public final ArrayList<ResourceData> getResourcesInTable() {
        return referenceTab.getResourcesInTable();
    }
    /**
     * Returns all resources that are stored in the model.
     * @return The list of resource.
     */
    public final ArrayList<ResourceData> getAllResources() {
        return referenceTab.getAllResources();
    }
    /**
     * Indicates if re-run group will be enabled or disabled.
     */
    public final boolean showRunGroups() {
        // The mapping-run methods always go to the mapping tab, whatever type is selected.
        return mappingTab.showRunGroups();
    }
    /**
     * Highlight the row that belongs to the resource.
     * @param ID The identifier of the resource.
     */
    public final void showMappingRunInTable(String ID) {
        mappingTab.showMappingRunInTable(ID);
    }
    /**
     * Indicates if the run belongs to a mapping run group and assigns the run group to the run.
     */
    public final boolean belongToMappingRunGroup(ProjectDeclaration projectDeclaration) {
        return mappingTab.belongToMappingRunGroup(projectDeclaration);
    }
    /**
     * Returns the mapping run which is selected in the table.
     * null  if any mapping run is not selected or
     *       if more than one mapping run is selected.
     * @return The selected mapping run.
     */
    public final MappingRunData getSelectedMappingRun() {
        return mappingTab.getSelectedMappingRun();
    }
    /**
     * Returns all mapping runs that are inserted to the table.
     * @return The list of mapping run.
     */
    public final ArrayList<MappingRunData> getMappingRunsInTable() {
        return mappingTab.getMappingRunsInTable();
    }
    /**
     * Returns all mapping runs that are stored in the model.
     * @return The list of mapping run.
     */
    public final ArrayList<MappingRunData> getAllMappingRuns() {
        return mappingTab.getAllMappingRuns();
    }
    /**
     * Returns all mapping run groups that are inserted to the table.
     * @return The list of mapping run group.
     */
    public final ArrayList<MappingRunGroupData> getMappingRunGroupsInTable() {
        return mappingTab.getMappingRunGroupsInTable();
    }
    /**
     * Returns all mapping run groups that are stored in the model.
     * @return The list of mapping run group.
     */
    public final ArrayList<MappingRunGroupData> getAllMappingRunGroups() {
        return mappingTab.getAllMappingRunGroups();
    }
    /**
     * Refresh the tables cause of changing runs.
     * @param catalogType The catalog type.
     * @param projectDeclarations The list of project declarations.
     */
    public final void refreshMappingTablesFromListenersAfterChanging(String catalogType, ProjectDeclaration[] projectDeclarations) {
        mappingTab.refreshTablesFromListenersAfterChanging(catalogType, projectDeclarations);
    }
    /**
     * Refresh the tables cause of removing runs.
     * @param projectDeclarations The list of project declarations.
     */
    public final void refreshMappingTablesFromListenersAfterRemoving(ProjectDeclaration[] projectDeclarations) {
        mappingTab.refreshTablesFromListenersAfterRemoving(projectDeclarations);
    }
    /**
     * Refresh the tables cause of archivering runs.
     * @param projectDeclarations The list of project declarations.
     */
    public final void refreshMappingTablesFromListenersAfterArchivering(ProjectDeclaration[] projectDeclarations) {
        mappingTab.refreshTablesFromListenersAfterArchivering(projectDeclarations);
    }
    /**
     * Change color at startup in table to the color of the mapping Run.
     * @param projectDeclaration The project declaration.
     */
    public final void changeRun(ProjectDeclaration projectDeclaration) {
        mappingTab.changeRun(projectDeclaration);
    }
    /**
     * Enabled button if it is allowed to perform the action.
     */
    public final void enabledComponents() {
        // The combo is locked while the shown tab is busy with an action, so the type cannot
        // change mid-action. Select needs at least one row selected and no active fast-mode
        // process. For an unknown type both controls stay disabled.
        boolean comboSit = false;
        boolean selectSit = false;
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            comboSit = !referenceTab.busyWithAction();
            selectSit = !referenceTab.isNoneSelected();
            if (referenceTab.isProcessModeActive()) {
                selectSit = false;
            }
        }
        if (resourceKeyType.equals("resource_mapping")) {
            comboSit = !mappingTab.busyWithAction();
            selectSit = !mappingTab.isNoneSelected();
            if (mappingTab.isProcessModeActive()) {
                selectSit = false;
            }
        }

        resourceTypeCombo.setEnabled(comboSit);
        selectButton.setEnabled(selectSit);
    }
    /**
     * Repaints Reference Table or Mapping Table.
     */
    public final void repaintTables() {
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            referenceTab.repaintTable();
        }
        if (resourceKeyType.equals("resource_mapping")) {
            mappingTab.repaintTable();
        }
    }
    /**
     * Returns the background color of the selected resource type.
     * @param originalColor The background color of the component (JComboBox).
     * @return The background color of the selected resource type.
     */
    public final Color getTableBackgroundColor(Color originalColor) {
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            return referenceTab.getTableBackgroundColor();
        }
        if (resourceKeyType.equals("resource_mapping")) {
            return mappingTab.getTableBackgroundColor();
        }
        // Reached only when the selected key is neither catalog type.
        return originalColor;
    }
    /**
     * Indicates if the resource/mapping is selected in the table.
     * @param overlayObject The overlay object to check.
     * @return If it is selected.
     */
    public final boolean isSelectedOverlayObject(MapOverlayObject overlayObject) {
        // A null overlay object is never reported as selected.
        if (overlayObject == null) {
            return false;
        }
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            return referenceTab.isSelectedOverlayObject(overlayObject);
        }
        if (resourceKeyType.equals("resource_mapping")) {
            return mappingTab.isSelectedOverlayObject(overlayObject);
        }
        return false;
    }
    /**
     * Returns selected overlay objects in the table.
     * @param filteredOverlayObjects The list of overlay objects to map between model and view.
     * @return The list of overlay objects.
     */
    public final ArrayList<MapOverlayObject> getSelectedOverlayObjects(ArrayList<MapOverlayObject> filteredOverlayObjects) {
        // A null or empty list gives null rather than an empty list, as does an unknown type, so
        // callers must check for null.
        if (filteredOverlayObjects == null) {
            return null;
        }
        if (filteredOverlayObjects.size() == 0) {
            return null;
        }
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            return referenceTab.getSelectedOverlayObjects(filteredOverlayObjects);
        }
        if (resourceKeyType.equals("resource_mapping")) {
            return mappingTab.getSelectedOverlayObjects(filteredOverlayObjects);
        }
        return null;
    }
    /**
     * Selects a rows in the table.
     * @param filteredOverlayObjects The list of overlay objects to map between model and view.
     * @param flyTo Scrolls until the row is visible.
     */
    public final void selectRowsInTable(ArrayList<MapOverlayObject> filteredOverlayObjects, boolean flyTo) {
        String resourceKeyType = getSelectedResourceType();

        if (resourceKeyType.equals("resource_reference")) {
            referenceTab.selectRowsInTable(filteredOverlayObjects,flyTo);
        }
        if (resourceKeyType.equals("resource_mapping")) {
            mappingTab.selectRowsInTable(filteredOverlayObjects,flyTo);
        }
    }


    /************************************************************
     * PRIVATE
     ************************************************************/
    /**
     * Updates the view depending on resource type.
     */
    private void updateView() {
        String resourceKeyType = getSelectedResourceType();

        Message.print ("CatalogPluginPanel","Set resource type = " + resourceKeyType);

        fillNorthPanel(resourceKeyType);
        fillCenterPanel(resourceKeyType);

        // Ends any map selection started by the Select action and rebuilds the overlay list for
        // the type now shown.
        controlCenter.stopSelecting();
        controlCenter.createOverlayObjectList();
    }
    /**
     * Fills the west panel with buttons depending on resource type.
     * Fills the north panel with the west panel and the tab's north panel depending on resource type.
     * @param resourceKeyType The resource key type.
     */
    private void fillNorthPanel(String resourceKeyType) {
        // west panel
        westPanel.removeAll();
        // A Swing component has only one parent, so adding the shared combo and select button here
        // moves them into the new layout. The removeAll above drops the previous tab's
        // radio-button panel.
        if (resourceKeyType.equals("resource_reference")) {
            westPanel.add (resourceTypeCombo, HorizontalLayout.place(0));
            westPanel.add (referenceTab.getRadioButtonsPanel(),HorizontalLayout.place(20));
            westPanel.add (selectButton, HorizontalLayout.place(10));
        } else if (resourceKeyType.equals("resource_mapping")) {
            westPanel.add (resourceTypeCombo, HorizontalLayout.place(0));
            westPanel.add (mappingTab.getRadioButtonsPanel(), HorizontalLayout.place(20));
            westPanel.add (selectButton, HorizontalLayout.place(10));
        }
        // revalidate and repaint are needed after swapping children of a visible container;
        // without them the old layout stays on screen.
        westPanel.revalidate();
        westPanel.repaint();

        // north panel
        northPanel.removeAll();
        northPanel.add (westPanel, BorderLayout.WEST);

        if (resourceKeyType.equals("resource_reference")) {
            northPanel.add (referenceTab.getNorthPanel(),BorderLayout.CENTER);
        } else if (resourceKeyType.equals("resource_mapping")) {
            northPanel.add (mappingTab.getNorthPanel(),BorderLayout.CENTER);
        }
        northPanel.revalidate();
        northPanel.repaint();
    }
    /**
     * Shows the referenceTab or mappingTab depending on resource type.
     * @param resourceKeyType The resource key type.
     */
    private void fillCenterPanel(String resourceKeyType) {
        centerPanel.removeAll();
        if (resourceKeyType.equals("resource_reference")) {
            centerPanel.add(referenceTab.getCenterPanel(),BorderLayout.CENTER);
        } else if (resourceKeyType.equals("resource_mapping")) {
            centerPanel.add(mappingTab.getCenterPanel(),BorderLayout.CENTER);
        }
        centerPanel.revalidate();
        centerPanel.repaint();
    }
    /**
     * Sets a new resource type.
     */
    public final void setResourceType(String resourceKeyType) {
        if (resourceKeyType == null) {
            return;
        }
        Object obj;
        // Matches on the String key inside each ItemHolder, not on the displayed text. Null
        // entries are skipped, and an unknown key leaves the selection and view unchanged.
        // setSelectedIndex fires the combo's action listeners, so a match rebuilds the view
        // through actionPerformed.
        for (int n = 0; n < resourceTypeCombo.getModel().getSize(); n++) {
            if ((obj = resourceTypeCombo.getModel().getElementAt(n)) != null) {
                ItemHolder ih = (ItemHolder) obj;
                String key = (String) ih.getObject();
                if (key.equals(resourceKeyType)) {
                    resourceTypeCombo.setSelectedIndex(n);
                    return;
                }
            }
        }
    }
    /**
     * Returns resource type.
     */
    public final String getSelectedResourceType() {
        // Assumes the combo always has a selection that is an ItemHolder wrapping a String key. A
        // null selection throws here, and every type-dependent method goes through this call.
        Object obj = resourceTypeCombo.getSelectedItem();
        ItemHolder ih = (ItemHolder) obj;
        return (String) ih.getObject();
    }
    // -------------------------------------------------------------------------------------------------------------- //
    // OVERRIDE METHODS
    // -------------------------------------------------------------------------------------------------------------- //
    /**
     * Invoked when a user selects an item form catalog action Select.
     * @param actionEvent The action event.
     */
    public final void actionPerformed(ToolAction actionEvent) {
        if (actionEvent == selectAction) {
            controlCenter.startSelecting();
        }
    }
    /**
     * Invoked when a user performs an action
     * @param actionEvent The action event.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        // Picking a type in the combo, by the user or through setResourceType, rebuilds the north
        // and center areas for that type.
        if (resourceTypeCombo == actionEvent.getSource()) {
            updateView();
        }
    }
}
