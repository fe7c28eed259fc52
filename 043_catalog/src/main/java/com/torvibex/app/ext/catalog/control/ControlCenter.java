package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.CatalogExtension;
import com.torvibex.app.ext.catalog.CatalogExtern;
import com.torvibex.app.ext.catalog.CatalogTypes;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.overlay.MapOverlayObject;
import com.torvibex.app.ext.catalog.overlay.Mapcanvas2DLabelOverlay;
import com.torvibex.app.ext.catalog.overlay.Mapcanvas2DOverlay;
import com.torvibex.app.ext.catalog.overlay.Mapcanvas3DLabelOverlay;
import com.torvibex.app.ext.catalog.overlay.Mapcanvas3DOverlay;
import com.torvibex.app.ext.catalog.overlay.MapcanvasGLLabelOverlay;
import com.torvibex.app.ext.catalog.overlay.MapcanvasGLOverlay;
import com.torvibex.app.ext.catalog.overlay.MapcanvasOverlayUtil;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Central link between the catalog extension, its tab and sidebar panels and the map overlays.
 * Most queries are passed on to the catalog panel or the preferences panel. The view-dependent
 * calls pick the GL, 3D or 2D path in that fixed order.
 */
public final class ControlCenter {

    /**
     * Resolved once when the class loads, so a later language change does not affect this default.
     */
    private static final String DEFAULT_TAB_LABEL = Settings.getLanguage("catalog.tab.catalog", "Catalog");

    /**
     * Table type keys for runs and run groups.
     */
    public static final String TABLE_TYPE_RUN = "table_type_run";
    public static final String TABLE_TYPE_RUN_GROUP = "table_type_run_group";

    private CatalogExtension extension;

    private CatalogPluginPanel catalogPanel;
    private TabArea tabArea;
    private PluginPanel tabPluginPanel;

    private DetailPanel detailPanel;
    private SideBarArea sideBarArea;
    private PluginPanel sidebarPluginPanel;

    private Mapcanvas2DOverlay overlay2D;
    private Mapcanvas3DOverlay overlay3D;
    private MapcanvasGLOverlay overlayGL;
    private ArrayList<MapOverlayObject> overlayObjects;


    /**
     * ControlCenter builder
     * @param extension {@link CatalogExtension}
     */
    public ControlCenter(CatalogExtension extension) {
        this.extension = extension;

        // The detail and catalog panels must exist before the plugin panels, because those wrap
        // the panels' components.
        detailPanel = new DetailPanel(this);

        catalogPanel = new CatalogPluginPanel(this);

        tabArea = this.extension.getWorkspace().getTabArea();
        sideBarArea = this.extension.getWorkspace().getSidebarArea();

        String tabLabel = DEFAULT_TAB_LABEL;
        // A simplified application replaces the default catalog label with its own translated
        // label.
        if (Start.isSimplifiedApplication()) {
            tabLabel = Settings.getLanguage("catalog.tab.catalog.contextshare", "Resources Catalog");
        }
        // The tab is labelled here once, so a simplified application shows its alternative label
        // from the start.
        tabPluginPanel = new PluginPanel(this.extension, catalogPanel.getComponent()).setLabel(tabLabel);
        tabArea.addPanel(tabPluginPanel);

        sidebarPluginPanel = new PluginPanel(this.extension, detailPanel.getComponent()).
                setLabel(Settings.getLanguage("catalog.sidebar.title", "MM Catalog"));
        // The sidebar panel gets the fixed intern name "catalog" in addition to its translated
        // label.
        sidebarPluginPanel.setInternName("catalog");
        sideBarArea.addPanel(sidebarPluginPanel);

        // Each map overlay is created only for a viewer component that exists at construction
        // time. Otherwise its field stays null, and the dispatching methods below expect the
        // overlay of the active view to be present.
        if(getDesktop().getViewportComponent2D() != null) {
            overlay2D = new Mapcanvas2DOverlay(this);
        }

        if(getDesktop().getViewerComponent3D() != null) {
            overlay3D = new Mapcanvas3DOverlay(this);
        }

        if(getDesktop().getViewerComponentGL() != null) {
            overlayGL = new MapcanvasGLOverlay(this);
        }

        // The label overlays follow the same per-viewer condition as the overlays above. No
        // reference to them is kept in this class.
        if(getDesktop().getViewportComponent2D() != null) {
            new Mapcanvas2DLabelOverlay(this);
        }

        if(getDesktop().getViewerComponent3D() != null) {
            new Mapcanvas3DLabelOverlay(this);
        }

        if(getDesktop().getViewerComponentGL() != null) {
            new MapcanvasGLLabelOverlay(this);
        }
    }

    /**
     * Gets the catalog extension that includes the control center
     * @return The {@link CatalogExtension}
     */
    public final CatalogExtension getExtension() {
        return extension;
    }

    /**
     * Gets the uif desktop
     * @return The {@link UIFDesktop}
     */
    public final UIFDesktop getDesktop() {
        return extension.getDesktop();
    }

    /**
     * Gets the body-gis preferences manager
     * @return The {@link PreferenceManager}
     */
    public final PreferenceManager getPreferenceManager() {
        return getDesktop().getPreferenceManager();
    }

    /**
     * Checks if import upload is allowed.
     * @return A boolean.
     */
    public final boolean isImportUpload() {
        return getDesktop().isImportUpload();
    }

    /**
     * Checks if it is allowed to upload the media files from a simplified interface.
     * @return A boolean.
     */
    public final boolean isSimplifiedImportUpload() {
        // True only when import upload is allowed and the application runs in simplified mode.
        if(isImportUpload() && Start.isSimplifiedApplication()) {
            return true;
        }

        return false;
    }

    /**
     * Gets the plugin panel of the tab table
     * @return the {@link PluginPanel}
     */
    public final PluginPanel getTabPluginPanel() {
        return tabPluginPanel;
    }

    /**
     * Gets the plugin panel of the sidebar with the detail
     * @return the {@link PluginPanel}
     */
    public final PluginPanel getSidebarPluginPanel() {
        return sidebarPluginPanel;
    }

    /**
     * Gets the catalogExtern object
     * @return The {@link CatalogExtern}
     */
    public final CatalogExtern getCatalogExtern() {
        return extension.getCatalogExtern();
    }

    /**
     * Gets the preferences panel
     * @return The {@link CatalogPreferencesPanel}
     */
    public final CatalogPreferencesPanel getPreferencesPanel() {
        return extension.getPreferencesPanel();
    }

    /**
     * REPAINT THE DETAIL PANEL WHEN IT IS UPDATED
     */
    public final void repaintDetailPanel() {
        JComponent component = detailPanel.getComponent();
        // revalidate comes first so Swing lays out the changed detail content before the repaint
        // draws it.
        component.revalidate();
        component.repaint();
    }

    /**
     * Check if there is some process or action in the catalog tab
     * @return true or false
     */
    public final boolean busyWithProcessOrAction() {
        return catalogPanel.busyWithProcessOrAction();
    }

    /**
     * Set the panels (plugin panels and preferences panel) after change the create or view application
     */
    public final void setControlPanels() {
        // Preferences are enabled first, then the detail panel is rebuilt, then the catalog panel
        // components are enabled for the current project state.
        extension.getPreferencesPanel().enabledComponents();
        detailPanel.setPanel();
        enabledComponentsPluginPanel();
    }

    /**
     * Set the panels (plugin table panels and preferences panel) after being loaded at startup of orbitgs
     */
    public final void setTabPanelAtStartup() {
        catalogPanel.setPanelAtStartup();
    }

    /**
     * Repaint the two tables from listeners
     */
    public final void repaintTables() {
        catalogPanel.repaintTables();
    }

    /**
     * Gets the tranparency color
     * @param color: The color
     */
    public final Color getTableBackgroundColor(Color color) {
        // The catalog panel derives the table background from the given color.
        return catalogPanel.getTableBackgroundColor(color);
    }

    /**
     * Checks if the resource is added to the catalog
     * @param resourceName The resource name.
     * @return a boolean
     */
    public final boolean resourceAlreadyAdded(String resourceName) {
        // The check is done by resource name only.
        return catalogPanel.resourceAlreadyAdded(resourceName);
    }

    /**
     * TO ENABLED OR DISABLED ALL THE COMPOENTS GIVEN THE CURRENT PROJECT STATE
     */
    public final void enabledComponentsPluginPanel() {
        catalogPanel.enabledComponents();
    }

    /**
     * Sets the resource type.
     * @param resourcetype
     */
    public final void setResourceType(String resourcetype) {
        catalogPanel.setResourceType(resourcetype);
    }

    /**
     * Gets the type of the selected resource.
     * @return The resource type.
     */
    public final String getSelectedResourceType() {
        return catalogPanel.getSelectedResourceType();
    }

    /**
     * Checks if the user wants to show mapping runs (the result of a group run process) or run group (a group of
     * mapping runs ordered by run classes.
     * @return A boolean.
     */
    public final boolean showMappingRuns() {
        // Always the negation of showRunGroups, so runs are shown whenever run groups are not.
        if(!catalogPanel.showRunGroups()) {
            return true;
        }

        return false;
    }

    /**
     * Gets all the mapping run group names of a runName
     * @param runName: The runName
     * @return The mapping run groups names.
     */
    public final ArrayList<String> getAllMappingRunGroupNamesOfRun(ContentMappingRunObject runName) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        // A null run gives an empty list rather than an exception.
        if(runName == null) {
            return list;
        }

        // Groups are matched by run name, not by object identity. The result follows the order of
        // getAllMappingRunGroups, and one title is added per matching group, so equal titles can
        // repeat. For example, if run "R1" appears in groups A and C, the result is [A, C].
        String run_name = runName.getName();
        ArrayList<MappingRunGroupData> allGroups = getAllMappingRunGroups();
        MappingRunGroupData group;
        ArrayList<String> runs;
        for(int i=0; i<allGroups.size(); i++) {
            group = allGroups.get(i);
            runs = group.getRunNames();
            // contains uses equals on the run names, so a name match is an exact, case-sensitive
            // string match.
            if(runs.contains(run_name)) {
                list.add(group.getTitle());
            }
        }

        return list;
    }

    /**
     * Shows the resource in the table given its resourceName
     * @param resourceName The resource name
     */
    public final void showResourceInTable(String resourceName) {
        catalogPanel.showResourceInTable(resourceName);
    }

    /**
     * Add a resource its type in the catalog table
     * @param type The resource type
     * @param resourceName The resource name
     */
    public final void addResource(String type, String resourceName) {
        catalogPanel.addResource(type, resourceName);
    }

    /**
     * Gets the listed resources data
     * @return The array list of the resources
     */
    public final ArrayList<ResourceData> getResourcesInTable() {
        return catalogPanel.getResourcesInTable();
    }

    /**
     * Gets the resources data (which include the listed and the selected resources)
     * @return The array list of the resources
     */
    public final ArrayList<ResourceData> getAllResources() {
        return catalogPanel.getAllResources();
    }

    /**
     * Gets the select mapping run
     * @return The {@link MappingRunData}
     */
    public final MappingRunData getSelectedMappingRun() {
        return catalogPanel.getSelectedMappingRun();
    }

    /**
     * Gets the listed mapping runs data
     * @return The array list
     */
    public final ArrayList<MappingRunData> getMappingRunsInTable() {
        return catalogPanel.getMappingRunsInTable();
    }

    /**
     * Gets all the mapping runs data (which include the listed and the selected ones)
     * @return The array list
     */
    public final ArrayList<MappingRunData> getAllMappingRuns() {
        return catalogPanel.getAllMappingRuns();
    }

    /**
     * Gets the listed mapping run group data
     * @return The array list
     */
    public final ArrayList<MappingRunGroupData> getMappingRunGroupsInTable() {
        return catalogPanel.getMappingRunGroupsInTable();
    }

    /**
     * Gets the all mapping run group data (which include the listed and the selected ones)
     * @return The array list
     */
    public final ArrayList<MappingRunGroupData> getAllMappingRunGroups() {
        return catalogPanel.getAllMappingRunGroups();
    }

    /**
     * Changes the data in the tables accordingly due to the actions of a listener
     * @param type: The resource type
     * @param resources: Array of resources
     */
    public final void refreshMappingTablesFromListenersAfterChanging(String type, ProjectDeclaration[] resources) {
        catalogPanel.refreshMappingTablesFromListenersAfterChanging(type, resources);
    }

    /**
     * Removes the data from the tables due to the actions of a listener
     * @param resources: Array of resources
     */
    public final void refreshMappingTablesFromListenersAfterRemoving(ProjectDeclaration[] resources) {
        catalogPanel.refreshMappingTablesFromListenersAfterRemoving(resources);
    }

    /**
     * Removes the listed data of the archived resources in the tables
     * @param resources: Array of resources
     */
    public final void refreshMappingTablesFromListenersAfterArchivering(ProjectDeclaration[] resources) {
        catalogPanel.refreshMappingTablesFromListenersAfterArchivering(resources);
    }

    /**
     * When a run, run group or resource changes from status or it is renamed.
     * @param resource: the changed resource
     */
    public final void changeRun(ProjectDeclaration resource) {
        catalogPanel.changeRun(resource);
    }

    /**
     * Selects the mapping run in the table
     * @param runName The run name
     */
    public final void showMappingRunInTable(String runName) {
        catalogPanel.showMappingRunInTable(runName);
    }

    /**
     * Checks if the resource belongs to a mapping run group in the catalog.
     * @param resource The resource
     * @return A boolean.
     */
    public final boolean belongToMappingRunGroup(ProjectDeclaration resource) {
        return catalogPanel.belongToMappingRunGroup(resource);
    }

    /**
     * Creates the list of the overlay objects given the data related to the catalog plugin panel
     */
    public final void createOverlayObjectList() {
        // The list is rebuilt first, then the panels are reset and the canvas is redrawn, so both
        // see the new objects. Until this runs the first time, overlayObjects is null.
        overlayObjects = MapcanvasOverlayUtil.createList(this);

        setControlPanels();
        repaintMapcanvas();
    }

    /**
     * Gets the overlay objects
     * @return An array list with the objects
     */
    public final ArrayList<MapOverlayObject> getOverlayObjects() {
        // Returns null until createOverlayObjectList has run once.
        return overlayObjects;
    }

    /**
     * Checks whether the resource is selected
     * @param overlayObject: The overlay object
     * @return A boolean
     */
    public final boolean isSelectedOverlayObject(MapOverlayObject overlayObject) {
        return catalogPanel.isSelectedOverlayObject(overlayObject);
    }

    /**
     * Gets the selected overlay objects
     * @return An array list with the objects
     */
    public final ArrayList<MapOverlayObject> getSelectedOverlayObjects() {
        // This passes the list from the last createOverlayObjectList call, which is null if that
        // method has not run yet.
        return catalogPanel.getSelectedOverlayObjects(overlayObjects);
    }

    /**
     * Selects one or more rows of the table according to the array of overlay objects
     * @param overlayObjects: Array list of overlay objects
     * @param alreadySelected
     */
    public final void selectRowsInTable(ArrayList<MapOverlayObject> overlayObjects, boolean alreadySelected) {
        // alreadySelected is passed through unchanged to the catalog panel.
        catalogPanel.selectRowsInTable(overlayObjects, alreadySelected);
    }

    /**
     * Make sure the Catlog Tab is active ans showing
     */
    public final void showCatalogTab() {
        // Brings the catalog tab to the front in the tab area.
        tabArea.showPanel(tabPluginPanel);
    }

    /**
     * Checks if the catalog tab is showing
     * @return A boolean.
     */
    public final boolean isCatalogTabVisible() {
        // Reports whether the tab area currently shows the catalog tab.
        return tabArea.isShowingPanel(tabPluginPanel);
    }

    /**
     * Checks if the resources that does not belong to a mapping run or run group is unique colored
     * @return A boolean
     */
    public final boolean useOrphanMappingResourcesColoring() {
        return extension.getPreferencesPanel().useOrphanMappingResourcesColoring();
    }

    /**
     * Checks if the erbitgis preference is activated in order to show the resources listed
     * individual color associated to each resource/
     * @return A boolean
     */
    public final boolean useIndividualMappingResourcesColoring() {
        return extension.getPreferencesPanel().useIndividualMappingResourcesColoring();
    }

    /**
     * Checks if the torvibex preference is activated in order to show the resources listed
     * by a color associated to its status
     * @return A boolean
     */
    public final boolean useStatusMappingResourcesColoring() {
        return extension.getPreferencesPanel().useStatusMappingResourcesColoring();
    }

    /**
     * Checks if the orbigis preference is activated in order to show name labels in mapcanvas
     * @return A boolean
     */
    public final boolean showNameLabels() {
        return extension.getPreferencesPanel().showNameLabels();
    }

    /**
     * Checks if the torvibex preferences is activated in order to show the resources not listed and
     * not selected in the mapcanvas
     * @return  A boolean
     */
    public final boolean showNoneResources() {
        return extension.getPreferencesPanel().showNoneResources();
    }

    /**
     * Checks if the torvibex preferences is activated in order to show the resources listed
     * @return  A boolean
     */
    public final boolean showListedResources() {
        return extension.getPreferencesPanel().showListedResources();
    }

    /**
     * Checks if the torvibex preferences is activated in order to show the resources selected
     * @return  A boolean
     */
    public final boolean showSelectedResources() {
        return extension.getPreferencesPanel().showSelectedResources();
    }

    /**
     * Gets the check box button to show the trajectory of the centroid of the resource
     * @return The {@link JCheckBox}
     */
    public final JCheckBox getCheckBoxShowTrajectory() {
        return extension.getPreferencesPanel().getCheckBoxShowTrajectory();
    }

    /**
     * Sets the activation of the check box button to show the trajectory of the centroid of the resource
     * @param activate: true to activate the button
     */
    public final void selectCheckBoxShowTrajectory(boolean activate) {
        extension.getPreferencesPanel().selectCheckBoxShowTrajectory(activate);
    }

    /**
     * Starts to select or deselect overlay objects after pressing the paintBrush selection button
     */
    public final void startSelecting() {
        // GL is tested before 3D, so GL wins if both report true. Anything that is neither GL nor
        // 3D goes to the 2D overlay. That overlay field is set only if the 2D viewport existed
        // when this object was built, so the active view's overlay must have been created then.
        UIFDesktop desktop = getDesktop();
        if(desktop.isViewGL()) {
            overlayGL.startSelecting();
        }
        else if(desktop.isView3D()) {
            overlay3D.startSelecting();
        }
        else {
            overlay2D.startSelecting();
        }
    }

    /**
     * Stops to select or deselect overlay objects after pressing another button different than the selection button
     */
    public final void stopSelecting() {
        // Stops selecting on the active view's overlay only, so it must be the same view as when
        // selecting started.
        UIFDesktop desktop = getDesktop();
        if(desktop.isViewGL()) {
            overlayGL.stopSelecting();
        }
        else if(desktop.isView3D()) {
            overlay3D.stopSelecting();
        }
        else {
            overlay2D.stopSelecting();
        }
    }

    /**
     * Gets the overlay objects associated to the runs.
     * @param runs: An array list with the runs
     * @return The array list with the overlay objects associated to the runs
     */
    public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunData(ArrayList<MappingRunData> runs) {
        UIFDesktop desktop = getDesktop();
        // The runs are resolved against the overlay of the active view only.
        if(desktop.isViewGL()) {
            return overlayGL.getOverlayObjectsWithMappingRunData(runs);
        }
        else if(desktop.isView3D()) {
            return overlay3D.getOverlayObjectsWithMappingRunData(runs);
        }
        else {
            return overlay2D.getOverlayObjectsWithMappingRunData(runs);
        }
    }

    /**
     * Gets the overlay objects associated to the run groups.
     * @param runGroups: An array list with the run groups
     * @return The array list with the overlay objects associated to the run groups
     */
    public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunGroupData(ArrayList<MappingRunGroupData> runGroups) {
        UIFDesktop desktop = getDesktop();
        // The run groups are resolved against the overlay of the active view only.
        if(desktop.isViewGL()) {
            return overlayGL.getOverlayObjectsWithMappingRunGroupData(runGroups);
        }
        else if(desktop.isView3D()) {
            return overlay3D.getOverlayObjectsWithMappingRunGroupData(runGroups);
        }
        else {
            return overlay2D.getOverlayObjectsWithMappingRunGroupData(runGroups);
        }
    }

    /**
     * Gets the overlay objects associated to the resources.
     * @param resources: An array list with the resources
     * @return The array list with the overlay objects associated to the resources
     */
    public final ArrayList<MapOverlayObject> getOverlayObjectsWithResourceData(ArrayList<ResourceData> resources) {
        UIFDesktop desktop = getDesktop();
        // The resources are resolved against the overlay of the active view only.
        if(desktop.isViewGL()) {
            return overlayGL.getOverlayObjectsWithResourceData(resources);
        }
        else if(desktop.isView3D()) {
             return overlay3D.getOverlayObjectsWithResourceData(resources);
         }
        else {
            return overlay2D.getOverlayObjectsWithResourceData(resources);
        }
    }

    /**
     * Checks if the label overlay is showing
     * @return A boolean.
     */
    public final boolean showingNameLabels() {
        // Both conditions must hold: the catalog tab is showing and the overlay of the active view
        // reports its function as activated. Both values are read before the test.
        boolean tabCatalogVisible = isCatalogTabVisible();
        boolean isFunctionActivated;
        UIFDesktop desktop = getDesktop();

        // The same GL, then 3D, else 2D order as the other view methods. The overlay for the
        // active view must exist.
        if(desktop.isViewGL()) {
            isFunctionActivated = overlayGL.isThisFunctionActivated();
        }
        else if(desktop.isView3D()) {
            isFunctionActivated = overlay3D.isThisFunctionActivated();
        }
        else {
            isFunctionActivated = overlay2D.isThisFunctionActivated();
        }

        if(tabCatalogVisible && isFunctionActivated) {
            return true;
        }

        return false;
    }

    /**
     * Gets the CRS of the mapcanvas
     * @return The CRS name
     */
    public final String getViewCRS() {
        String crs;
        UIFDesktop desktop = getDesktop();
        if(desktop.isViewGL()) {
            // The CRS name comes from the view definition of whichever viewer is active, so it can
            // change when the view mode changes.
            crs = desktop.getViewerComponentGL().getViewDefinition().getCRS();
        }
        else if(desktop.isView3D()) {
            crs = desktop.getViewerComponent3D().getViewDefinition().getCRS();
        }
        else {
            crs = desktop.getViewportComponent2D().getViewDefinition().getCRS();
        }

        return crs;
    }

    /**
     * Gets the component of the mapcanvas
     * @return The component
     */
    public final Component getViewComponent() {
        Component component;
        UIFDesktop desktop = getDesktop();
        // The returned component belongs to the active viewer, so callers should not keep it
        // across view switches.
        if(desktop.isViewGL()) {
            component = desktop.getViewerComponentGL().getComponent();
        }
        else if(desktop.isView3D()) {
            component = desktop.getViewerComponent3D().getComponent();
        }
        else {
            component = desktop.getViewportComponent2D().getComponent();
        }

        return component;
    }

    /**
     * Repaints the mapcanvas
     */
    public final void repaintMapcanvas() {
        UIFDesktop desktop = getDesktop();
        if(desktop.isViewGL()) {
            // Only the active viewer is rendered, and the others are left as they are.
            desktop.getViewerComponentGL().render();
        }
        else if(desktop.isView3D()) {
            desktop.getViewerComponent3D().render();
        }
        else {
            desktop.getViewportComponent2D().render();
        }
    }

    /**
     * Sets a new enveloi in the mapcanvas
     * @param bounds
     */
    public final void setMapcanvasWithBounds(CRSSpatialBounds bounds) {
        UIFDesktop desktop = getDesktop();
        // The bounds are applied to the active viewer only.
        if(desktop.isViewGL()) {
            ZoomBoundsAction.doTopWithBounds(desktop.getViewerComponentGL(), bounds);
        }
        else if(desktop.isView3D()) {
            ZoomBoundsAction.doTopWithBounds(desktop.getViewerComponent3D(), bounds);
        }
        else {
            // The 2D viewport uses its own map variant of the zoom call. GL and 3D share the same
            // one.
            ZoomBoundsAction.doTopWithBoundsMap2D(desktop.getViewportComponent2D(), bounds);
        }
    }

    /**
     * Change a run or run group due to the resource changes
     * @param viewerName: The viewer name
     * @param resources: Array of resources changed
     */
    public final void changeRunsOrRunGroups(String viewerName, ProjectDeclaration[] resources) {
        // If no panorama viewer is found for the name, nothing is changed.
        IPanoramaViewer viewer = CatalogTypes.getPanoramaViewer(this, viewerName);
        if(viewer != null) {
            extension.changeRunsOrRunGroups(viewer, resources);
        }
    }
}
