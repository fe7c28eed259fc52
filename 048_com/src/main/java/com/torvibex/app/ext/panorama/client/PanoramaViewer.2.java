package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.mapping.client.RearrangeView;
import com.torvibex.app.ext.panorama.client.action.PanoramaPlayAction;
import com.torvibex.app.ext.panorama.client.overlay.Panorama2DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.Panorama3DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.PanoramaGLOverlay;
import com.torvibex.app.ext.panorama.client.overlay.ParameterOverlay;
import com.torvibex.app.ext.panorama.client.overlay.SettingsControlPanel;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.CursorOnMapOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayControlPanel;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayUpdater;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.StandardWizard;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * Central controller of one panorama mapping instance. It keeps the open photo viewers in order,
 * along with the map overlays and the tool panels, and passes viewport, function and manager
 * lookups through to the UIF desktop. Because it implements the listener interfaces itself, the
 * same instance receives viewer, function, task, action and change events.
 */
public final class PanoramaViewer implements IPanoramaViewer, LayerUseContext, ITaskListener, ViewerGroup,
        ViewerPreferences, PlacePointFunction3DListener, ViewGroundPositionProvider, ViewPointFunctionListener,
        ViewportFunctionManager.FunctionListener, PlacePointFunctionListener, ToolAction.ConsumerListener,
        CursorManager.I_CursorSetter, ActionListener, ChangeListener {

    private int viewerCount;

    /**
     * The representation of the context to know the database table and field names
     */
    private Context context;

    /**
     * Properties containing all configuration parameters
     */
    private Properties properties;

    /**
     * Preferences panel
     */
    private PanoramaPreferencesPanel preferencesPanel;

    /**
     * Configuration as configElement
     */
    private Element configElement;

    /**
     * Access to the viewing tool box of the UIF
     */
    private UIFDesktop desktop;

    private StandardWizard.Context wizardContext;

    /**
     * Primary action for the primary action panel
     */
    private ToolAction primaryToolAction;

    private ToolAction openNearbyImageAction;

    /**
     * The checkbox to select the position of the thumbnail
     */
    private JCheckBox thumbnailCheckBox;

    /**
     * Three panels in the tool pane
     */
    private JPanel actionPanel1, actionPanel2, actionPanel4;

    /**
     * The tool bar for the toolbox
     */
    private OToolBar toolBar;

    /**
     * The panel of the photos
     */
    private JPanel centerPanel;

    /**
     * The main panel of the viewer
     */
    private JPanel mainPanel;

    /**
     * The 2D overlay
     */
    private Panorama2DOverlay panorama2DOverlay;

    /**
     * The 3D overlay
     */
    private Panorama3DOverlay panorama3DOverlay;

    /**
     * The GL overlay
     */
    private PanoramaGLOverlay panoramaGLOverlay;

    /**
     * Parameters for rendering 2D/3D object map overlay
     */
    private ObjectOverlay.RenderParameters objectOverlayParameters;

    /**
     * Object map overlay control panel
     */
    private ObjectOverlayControlPanel objectOverlayControlPanel;

    /**
     * Object overlay updater listening the site changes and map functions
     */
    private ObjectOverlayUpdater objectOverlayUpdater;

    /**
     * Parameters for rendering 2D/3D parameter map overlay
     */
    private ParameterOverlay.RenderParameters parameterOverlayParameters;

    /**
     * Played action
     */
    private PanoramaPlayAction panoramaPlayAction;

    /**
     * Object to display a cursor on the map
     */
    private CursorOnMapOverlay cursorOnMapOverlay;

    /**
     * Panel to configure the settings of the panorama viewer
     */
    private SettingsControlPanel settingsControlPanel;

    /**
     * To control the photo viewers
     */
    private ArrayList<PhotoViewer> photoViewers;

    /**
     * Manage all oblique point cloud
     */
    private ObliqueManager obliqueManager;

    /**
     * Manage images at consolidation
     */
    private ManageImagesAtConsolidation imagesAtConsolidationManager;

    /**
     * Measure manager
     */
    private MeasureManager measureManager;

    public final ObjectWrapper getDisplayHotspot() {
        return desktop.getViewingManager().getDisplayHotspotWrapper();
    }

    /**
     * Compares references, so only the exact component instance under the mouse matches.
     */
    public final boolean isMouseViewComponent( Component component ) {
        if( desktop.getViewingManager().getMouseComponent() == component )
            return true;
        else
            return false;
    }

    /**
     * Set the visibility flag to map for snapshot creations
     *
     * @param visible Visible flag
     */
    public final void setVisibleOnSnapshot( boolean visible ) {
        // The snapshot visibility flag is keyed by this mapping's description.
        desktop.getViewingManager().setVisibleOnSnapshot(getMappingDescription(), visible);
    }

    /**
     * Get the visibility flag to map for snapshot creations
     *
     * @return Visible flag
     */
    public final boolean isVisibleOnSnapshot( TreeMap<String, Object> type2Flags ) {
        return desktop.getViewingManager().isVisibleOnSnapshot(type2Flags, getMappingDescription());
    }

    /**
     * Functions used when an existing configuration is closed
     */
    public final void close() {
        panoramaPlayAction.close();
        closeAllViewers();
    }

    // ===================================================================================================================
    //
    // ACCESSOR FUNCTIONS
    //
    /**
     * Get the context
     *
     * @return Context representation
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Get the data type definition for Moma or Orbit online projects
     *
     * @return MoMaDataType representation
     */
    @Override
    public final MoMaDataType getProjectDataType() {
        return getContext().getProjectDataType();
    }

    /**
     * Get the project manager associated with this mapping instance
     *
     * @return ProjectManager instance
     */
    @Override
    public final ProjectManager getProjectManager() {
        return getContext().getProjectManager();
    }

    /**
     * Get ObliqueManager
     *
     * @return ObliqueManager
     */
    @Override
    public final ObliqueManager getObliqueManager() {
        return obliqueManager;
    }

    /**
     * Get ManageImagesAtConsolidation
     *
     * @return ManageImagesAtConsolidation
     */
    public final ManageImagesAtConsolidation getManageImagesAtConsolidation() {
        return imagesAtConsolidationManager;
    }

    /**
     * Create a manageImagesAtConsolidationManager
     */
    @Override
    public final void createManageImagesAtConsolidation() {
        imagesAtConsolidationManager = new ManageImagesAtConsolidation(this);
    }

    /**
     * Get the Moma project
     *
     * @return Project representation
     */
    @Override
    public final Project getProject() {
        return getContext().getProject();
    }

    /**
     * Get the current configuration properties
     *
     * @return Properties object
     */
    public final Properties getConfiguration() {
        return properties;
    }

    /**
     * Set the new configuration properties
     *
     * @param properties New properties object
     */
    public final void setConfiguration( Properties properties ) {
        this.properties = properties;

        // Overlays are created lazily and may still be null. Only the existing ones reload the new
        // properties.
        if( panorama2DOverlay != null )
            panorama2DOverlay.resetConfiguration();
        if( panorama3DOverlay != null )
            panorama3DOverlay.resetConfiguration();
        if( panoramaGLOverlay != null )
            panoramaGLOverlay.resetConfiguration();

        // Force photo rendering
        for( int i = 0; i < photoViewers.size(); i++ ) {
            photoViewers.get(i).getSpatialViewer().getViewComponent().render();
        }

        repaintViewport();
    }

    /**
     * Get the configuration as xml element
     *
     * @return Element representation
     */
    public final Element getXMLConfiguration() {
        return configElement;
    }

    /**
     * Get the folder where the photos are stored
     *
     * @return File representation
     */
    public final File getPhotoDirectory() {
        Project project;

        // Null when no project is loaded. Otherwise it is the folder holding the project file.
        if( (project = context.getProject()) == null )
            return null;

        return project.getProjectFile().getParentFile();
    }

    /**
     * Get the viewing tool box of the UIF
     *
     * @return UIFDesktop representation
     */
    @Override
    public final UIFDesktop getDesktop() {
        return desktop;
    }

    /**
     * Get the orbit viewport
     *
     * @return I_Viewport representation
     */
    public final I_Viewport getViewport() {
        return getDesktop().getViewport();
    }

    /**
     * Get the viewport component
     *
     * @return Component representation
     */
    public final Component getViewComponent() {
        return getDesktop().getViewportComponent().getComponent();
    }

    /**
     * Get the current view position
     *
     * @return Position of the viewer
     */
    public final CRSCoordinate getViewPosition() {
        I_ViewportComponent component;
        Viewer viewer;

        // Only a ViewerComponent has a view position. A 2D viewport component, or a viewer without
        // a position, gives null.
        if( (component = getViewportComponent()) instanceof ViewerComponent ) {
            OPoint3D point;

            // The position is returned in the viewer's own view CRS.
            viewer = ((ViewerComponent)component).getViewer();

            if( (point = viewer.getViewPosition()) != null )
                return new CRSCoordinate(viewer.getViewCRS(), point.getCoordinate());
        }

        return null;
    }

    /**
     * Get the definition of the central view area
     *
     * @return ViewDefinition representation
     */
    public final ViewDefinition getViewDefinition() {
        return getDesktop().getViewport().getViewDefinition();
    }

    /**
     * Get the viewport component
     *
     * @return I_ViewportComponent representation
     */
    public final I_ViewportComponent getViewportComponent() {
        return getDesktop().getViewportComponent();
    }

    /**
     * Get the viewport component
     *
     * @return I_ViewportComponent representation
     */
    public final I_ViewportComponent getViewportComponent2D() {
        return getDesktop().getViewportComponent2D();
    }

    /**
     * Get the viewport component in 3D
     *
     * @return ViewerComponent representation
     */
    public final ViewerComponent getViewerComponent3D() {
        return getDesktop().getViewerComponent3D();
    }

    /**
     * Get the viewport component in GL
     *
     * @return ViewerComponent representation
     */
    public final ViewerComponent getViewerComponentGL() {
        return getDesktop().getViewerComponentGL();
    }

    /**
     * Get the viewport function manager
     *
     * @return ViewportFunctionManager representation
     */
    public final ViewportFunctionManager getViewportFunctionManager() {
        return getDesktop().getViewportFunctionManager();
    }

    /**
     * Get the viewport function manager 2D
     *
     * @return ViewportFunctionManager representation
     */
    public final ViewportFunctionManager getViewportFunctionManager2D() {
        return getDesktop().getViewportFunctionManager2D();
    }

    /**
     * Get the viewport function manager 3D
     *
     * @return ViewportFunctionManager representation
     */
    public final ViewportFunctionManager getViewportFunctionManager3D() {
        return getDesktop().getViewportFunctionManager3D();
    }

    /**
     * Get the viewport function manager GL
     *
     * @return ViewportFunctionManager representation
     */
    public final ViewportFunctionManager getViewportFunctionManagerGL() {
        return getDesktop().getViewportFunctionManagerGL();
    }

    /**
     * Get the keyboard manager
     *
     * @return KeyboardManager representation
     */
    public final KeyboardManager getKeyboardManager() {
        return getDesktop().getKeyboardManager();
    }

    /**
     * Get the preference manager
     *
     * @return PreferenceManager representation
     */
    public final PreferenceManager getPreferenceManager() {
        return getDesktop().getPreferenceManager();
    }

    /**
     * Get the task manager
     *
     * @return TaskManager representation
     */
    public final TaskManager getTaskManager() {
        return getDesktop().getTaskManager();
    }

    /**
     * Function handler for standard functions
     *
     * @return StandardFunctionGroup representation
     */
    public final StandardFunctionGroup getStandardFunctionGroup() {
        return getDesktop().getStandardFunctionGroup();
    }

    /**
     * Get the object list containing all the objects selected on the viewer
     *
     * @return ObjectList representation
     */
    public final ObjectList getSelectedObjectList() {
        return getDesktop().getSelectedObjectList();
    }

    /**
     * Get the list of all loaded datasets.
     *
     * @return DataSetList representation
     */
    public final DataSetList getDataSetList() {
        return getDesktop().getDataSetList();
    }

    /**
     * get the orbit client
     *
     * @return I_OrbitClient representation
     */
    public final I_OrbitClient getOrbitClient() {
        return getDesktop().getOrbitClient();
    }

    /**
     * Invalidate the viewport and reload the data
     */
    public final void invalidateViewport() {
        getViewport().invalidate();
    }

    /**
     * only repaint the viewport (not reload the data)
     */
    public final void repaintViewport() {
        getViewComponent().repaint();
    }

    /**
     * Render the view.
     */
    public final void renderViewport() {
        getViewportComponent().render(true);
    }

    /**
     * Get whether the standard UIF viewport is the OrbitX 3D viewer
     *
     * @return Whether the 3D viewer is active
     */
    public final boolean isView3D() {
        return getDesktop().isView3D();
    }

    /**
     * Determine whether OrbitX3D is active within OrbitX
     *
     * @return Whether the GL viewer is active
     */
    public final boolean isViewGL() {
        return getDesktop().isViewGL();
    }

    /**
     * Get whether the environment is Upload
     *
     * @return Whether it is upload environment
     */
    public final boolean isImportUpload() {
        return getDesktop().isImportUpload();
    }

    public final StandardWizard.Context getWizardContext() {
        return wizardContext;
    }

    /**
     * Borderless toolbar button. Its clicks are routed to this class's actionPerformed.
     */
    private JButton createToolbarButton( String text ) {
        JButton button = OrbitComponents.createButton(text);
        button.setBorderPainted(false);
        button.addActionListener(this);
        return button;
    }

    /**
     * Get the main panel of the viewer
     *
     * @return JComponent representation
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * @return whether the mapping instance is the current tab of Orbit
     */
    private boolean isTabVisible() {
        // isShowing is true only while the panel and all its ancestors are displayed on screen, so
        // a hidden tab reports false. Every call writes a log line.
        boolean isCurrent = mainPanel.isShowing();
        Message.print("PanoramaViewer", "Is tab visible for mapping type '" + getMappingType() + "' --> " + isCurrent);
        return isCurrent;
    }

    /**
     * Get the visualization panel where the photos lie
     *
     * @return JComponent representation
     */
    public final JComponent getViewerPanel() {
        return centerPanel;
    }

    /**
     * Return the PanoramaPreferencePanel object
     *
     * @return The PanoramaPreferencePanel object
     */
    public final PanoramaPreferencesPanel getPreferencesPanel() {
        return preferencesPanel;
    }

    /**
     * Get whether the overlays are taken into account in the snapshots
     *
     * @return Whether the overlays are taken into account in the snapshots
     */
    @Override
    public final boolean includeOverlaysOnSnapshots() {
        return getPreferencesPanel().includeOverlaysOnSnapshots();
    }

    /**
     * Get the top panel where the tools of the viewer are specified
     *
     * @return OToolBar representation
     */
    public final OToolBar getTopPanel() {
        return toolBar;
    }

    /**
     * Get the action panel1 located in the top panel
     *
     * @return JPanel representation
     */
    public final JPanel getActionPanel1() {
        return actionPanel1;
    }

    /**
     * Get the action panel2 located in the top panel
     *
     * @return JPanel representation
     */
    public final JPanel getActionPanel2() {
        return actionPanel2;
    }

    /**
     * Get the action panel4 located in the top panel
     *
     * @return JPanel representation
     */
    public final JPanel getActionPanel4() {
        return actionPanel4;
    }

    /**
     * Get whether the thumbnail mode is select
     *
     * @return Whether the thumbnail mode is selected
     */
    public final boolean isThumbnailMode() {
        return thumbnailCheckBox.isSelected();
    }

    /**
     * Get the object map parameters
     *
     * @return ObjectOverlay.RenderParameters representation
     */
    public final ObjectOverlay.RenderParameters getObjectOverlayParameters() {
        return objectOverlayParameters;
    }

    /**
     * Function to get, create, and updates the control panel of the panoramic images
     *
     * @return ObjectOverlayControlPanel representation
     */
    @Override
    public final ObjectOverlayControlPanel getObjectOverlayControlPanel() {
        // Create the object map control panel
        if( objectOverlayControlPanel == null ) {
            objectOverlayControlPanel = new ObjectOverlayControlPanel(objectOverlayParameters, this, mainPanel);
            objectOverlayControlPanel.updateLabels();
        }

        return objectOverlayControlPanel;
    }

    /**
     * Get the updater of the object overlay
     *
     * @return ObjectOverlayUpdater representation
     */
    public final ObjectOverlayUpdater getObjectOverlayUpdater() {
        return objectOverlayUpdater;
    }

    /**
     * Get the parameter map parameters
     *
     * @return ParameterOverlay.RenderParameters representation
     */
    public final ParameterOverlay.RenderParameters getParameterOverlayParameters() {
        return parameterOverlayParameters;
    }

    public final MeasureManager getMeasureManager() {
        return measureManager;
    }

    public final MeasureOverlay getMeasureOverlay() {
        return measureManager.getMeasureOverlay();
    }

    /**
     * Get the play action
     *
     * @return PanoramaPlayAction representation
     */
    public final PanoramaPlayAction getPlayAction() {
        return panoramaPlayAction;
    }

    /**
     * Get the point cloud overlay
     *
     * @return CursorOnMapOverlay representation
     */
    public final CursorOnMapOverlay getPointCloudOverlay() {
        return cursorOnMapOverlay;
    }

    /**
     * Function to get, create the control panel of the settings in the panoramic viewers
     *
     * @return SettingsControlPanel representation
     */
    public final SettingsControlPanel getSettingsControlPanel() {
        // Created lazily on first request and then reused.
        if( settingsControlPanel == null )
            settingsControlPanel = new SettingsControlPanel(this);

        return settingsControlPanel;
    }

    /**
     * The measure overlay is reset to offline first, then switched to online when the project has
     * publications. A group with no publication runs yields an empty, non-null array, and that
     * still counts as online here.
     */
    public final void setMeasureControlPanel( Project project ) {
        try {
            getMeasureOverlay().setOnlineProject(false);
            OrbitPublicationProject[] orbitPublications;
            if( project != null ) {
                if( (orbitPublications = getOrbitPublications(project, null)) != null ) {
                    getMeasureOverlay().setOnlineProject(true);
                }
            }
        } catch( Exception e ) {
            Message.printError("PanoramaViewer", e, "Error while set measure control panel");
        }
    }

    /**
     * Find the viewer with the specified id
     *
     * @param viewerId Viewer id to search
     * @return Viewer representation
     */
    public final PhotoViewer findViewer( int viewerId ) {
        // Linear scan over the open viewers. Returns null when no viewer has this id.
        for( int i = 0; i < photoViewers.size(); i++ ) {
            if( photoViewers.get(i).getViewerId() == viewerId )
                return photoViewers.get(i);
        }

        return null;
    }

    /**
     * Find the viewer which a given image
     *
     * @param photoWrapper Photo wrapper
     * @return IPhotoViewer object
     */
    public final IPhotoViewer findViewerForObject( ObjectWrapper photoWrapper ) {
        // A null wrapper gives null. Viewers that show no photo are skipped, and the first viewer
        // with the same object id is returned.
        if( photoWrapper == null )
            return null;

        for( int i = 0; i < photoViewers.size(); i++ ) {
            if( photoViewers.get(i).getPhotoWrapper() == null )
                continue;
            if( photoViewers.get(i).getPhotoWrapper().getObject().getObjectId() == photoWrapper.getObject().getObjectId() )
                return photoViewers.get(i);
        }

        return null;
    }

    /**
     * Reset the photo viewers in the panel
     */
    public final void refreshPanelViewers() {
        JPanel panel;

        // Remove existing viewers
        centerPanel.removeAll();

        // Two layouts are possible. Either the viewers are laid out inside this tab, or their
        // components are handed to setRearrangeViews and the tab shows only a "detached" notice
        // with an optional reattach button.
        if( !canRearrangeViews() ) {
            // Create new configuration
            int count = photoViewers.size();

            String rearrange;
            // A null or unrecognised arrangement falls back to a single horizontal row. An empty
            // viewer list gives an empty grid without error, because GridLayout only rejects zero
            // rows and zero columns together.
            if( (rearrange = showViewsInTab()) == null )
                panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
            else if( rearrange.equals("horizontal") )
                panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
            else if( rearrange.equals("vertical") )
                panel = OrbitComponents.createPanel(new GridLayout(count, 1, 0, 4));
            else if( rearrange.equals("tiled") ) {
                // Two columns, with the row count rounded up to ceil(count / 2). For 5 viewers,
                // rows starts at 2, and 2 << 1 = 4 is not 5, so rows becomes 3.
                int rows = count / 2;
                if( (rows << 1) != count )
                    rows++;
                panel = OrbitComponents.createPanel(new GridLayout(rows, 2, 4, 4));
            } else
                panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));

            // Add the panel to the center panel
            centerPanel.add(panel, BorderLayout.CENTER);

            for( int i = 0; i < count; i++ ) {
                PhotoViewer photoViewer = photoViewers.get(i);
                // Each popup menu is rebuilt on every refresh, because the set of open viewers it
                // can refer to may have changed.
                photoViewer.updatePopupMenu();
                panel.add(photoViewer.getViewerContainer());
            }
        } else {
            ArrayList<RearrangeView> rearrangeViews = new ArrayList<>();

            for( int i = 0; i < photoViewers.size(); i++ ) {
                PhotoViewer photoViewer = photoViewers.get(i);
                photoViewer.updatePopupMenu();

                Component viewComponent = photoViewer.getSpatialViewer().getViewComponent().getComponent();
                rearrangeViews.add(new RearrangeView(viewComponent, photoViewer.getViewerContainer()));
            }
            setRearrangeViews(rearrangeViews);

            // Reattach button
            panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
            panel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.viewer.panel.label.detached", "This panel is detached")));

            JButton reattachButton = getReattachButton();
            if( reattachButton != null )
                panel.add(reattachButton);

            centerPanel.add(Components.assembleContainer(panel, 0.5f, true, 0.5f, true), BorderLayout.CENTER);
        }

        // After removeAll and add, Swing needs revalidate to lay out again and repaint to clear
        // the old contents.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Update the viewers and their position
     */
    private void refreshViewers() {
        refreshPanelViewers();

        // Viewers for the management tool
        // If the project is not an online Orbit/MoMa project, there is no web site configuration
        OrbitPublicationProject[] publications;

        // Only Orbit publication projects get the viewer list. Each publication receives its own
        // new list holding the current viewers, in order.
        if( getProject() != null ) {
            publications = getOrbitPublications(getProject(), null);
            if( publications != null ) {
                for( int i = 0; i < publications.length; i++ ) {
                    OrbitPublicationProject publication = publications[i];

                    ArrayList<IPhotoViewer> iViewers = new ArrayList<>();
                    for( int j = 0; j < photoViewers.size(); j++ ) {
                        iViewers.add(photoViewers.get(j));
                    }

                    publication.setPhotoViewers(iViewers);
                }
            }
        }

        context.getMappingSidebar().refreshSidebar();
    }

    /**
     * Get the Orbit publications of a project, or the one holding the given photo
     *
     * @return OrbitPublicationProject[] object
     */
    public static OrbitPublicationProject[] getOrbitPublications( Project project, ObjectWrapper initialPhoto ) {
        // Return rules. A publication project gives a one-element array. A group without
        // initialPhoto gives all publication runs, which may be an empty array. A group with
        // initialPhoto gives the publication run whose name matches the run holding that photo, or
        // null if there is none. Any other project type gives null.
        try {
            // If the project is an Orbit Publication Project
            if( project.getType() instanceof OrbitPublicationProject ) {
                OrbitPublicationProject publication = (OrbitPublicationProject)project.getType();
                return new OrbitPublicationProject[] {publication};
            } else if( project.getType() instanceof GroupProject ) {
                GroupProject groupProject = (GroupProject)project.getType();
                // If there is no initial photo selected
                if( initialPhoto == null ) {
                    // Add all Orbit publications in the project
                    ArrayList<OrbitPublicationProject> publications = new ArrayList<>();
                    Project[] projects;

                    // Runs whose type is not a publication are skipped. A null or empty run list
                    // gives an empty array, not null.
                    if( (projects = groupProject.getRuns()) != null && projects.length > 0 ) {
                        for( int i = 0; i < projects.length; i++ ) {
                            Project p = projects[i];

                            if( p.getType() instanceof OrbitPublicationProject )
                                publications.add((OrbitPublicationProject)p.getType());
                        }
                    }

                    // Create array and return it
                    OrbitPublicationProject[] pubsArray = publications.toArray(new OrbitPublicationProject[0]);
                    return pubsArray;
                }
                // If there is an initial photo
                else {
                    // Find the run ID containing the photo
                    Project run;
                    // The photo's run is matched to a publication by name, so the first
                    // publication run with that name wins.
                    if( (run = groupProject.findOriginalRun(initialPhoto)) == null )
                        return null;
                    String name = run.getName();

                    Project[] projects;
                    if( (projects = groupProject.getRuns()) != null && projects.length > 0 ) {
                        for( int i = 0; i < projects.length; i++ ) {
                            Project p = projects[i];

                            if( p.getType() instanceof OrbitPublicationProject
                                    // Find the run with the initial photo
                                    && p.getName().equals(name) ) {
                                OrbitPublicationProject publication = (OrbitPublicationProject)p.getType();
                                return new OrbitPublicationProject[] {publication};
                            }
                        }
                    }
                }
            }
        } catch( Exception e ) {
            // Any failure is logged and reported as null, including a null project.
            Message.printError("PanoramaViewer", e, "Error while get orbit publications.");
            return null;
        }

        return null;
    }

    /**
     * Add a photo viewer or/and select a photo
     *
     * @param photoWrapper Object wrapper
     */
    private void addPhotoViewer2( final ObjectWrapper photoWrapper, String projection, CRSCoordinate viewPoint, Double viewOrientation,
                                  Double viewTilt, CRSCoordinate point3D, CRSCoordinate clickPoint3D,
                                  Double viewFov, boolean pointCloudVisible,
                                  Double rasterPixelSize,
                                  ObjectWrapper[] relatedImages, final String applicationId ) {
        try {
            // Avoid opening two views with the same photo
            if( photoWrapper != null ) {
                String photoId;
                photoId = getPhotoId(photoWrapper);

                for( int i = 0; i < photoViewers.size(); i++ ) {
                    String id;
                    if( (id = photoViewers.get(i).getPhotoId()) != null && id.equals(photoId) ) {
                        PhotoViewer viewer = photoViewers.get(i);
                        // The viewer leaves the list and the layout before closeViewer is called,
                        // so the rebuilt panel never holds a closed viewer.
                        removePhotoViewer2(viewer);
                        viewer.closeViewer();
                        repaintViewport();
                        return;
                    }
                }
            }

            // Take the first free viewer id
            int id;
            // Takes the lowest id not in use, starting at 1, so ids freed by closed viewers are
            // reused. For example, with viewers 1, 2 and 3 open and 2 closed, the next viewer gets
            // id 2.
            for( id = 1; findViewer(id) != null; id++ ) {
                ;
            }
            // Add viewer and show it at the top
            PhotoViewer viewer = new PhotoViewer(this, id, photoWrapper, viewPoint, point3D, clickPoint3D,
                    relatedImages, applicationId);

            // The initial heading is applied only to freely rotating views. A viewer with a fixed
            // projection, or a "Planar" projection (compared case-insensitively), keeps its own
            // heading.
            if( viewOrientation != null ) {
                boolean rotate = true;
                if( viewer.getSpatialViewer().hasFixedProjection() ) {
                    rotate = false;
                }
                if( projection != null && projection.equalsIgnoreCase("Planar") ) {
                    rotate = false;
                }

                if( rotate ) {
                    panViewer(viewer, viewOrientation);
                }
            }

            // Tilt and field of view are applied only to "Panorama" projections. A Planar tilt is
            // handled separately further down.
            if( viewTilt != null && projection != null && projection.equalsIgnoreCase("Panorama") ) {
                Message.print("PanoramaViewer", "Set the tilt of the viewer : " + viewTilt);
                viewer.getSpatialViewer().setViewTilt(viewTilt);
            }

            if( viewFov != null && projection != null && projection.equalsIgnoreCase("Panorama") ) {
                Message.print("PanoramaViewer", "Set the fov of the viewer : " + viewFov);
                viewer.getSpatialViewer().setViewFOV(viewFov);
            }

            if( pointCloudVisible ) {
                Message.print("PanoramaViewer", "Show the Point Cloud");
                viewer.showPointCloud();
            }

            // The raster pixel size applies only to "Planar" projections, and a value of 0 is
            // ignored. It switches the spatial viewer to a fixed projection with that size.
            if( rasterPixelSize != null && projection != null && projection.equalsIgnoreCase("Planar") ) {
                double size = rasterPixelSize;
                if( size != 0 ) {
                    Message.print("PanoramaViewer", "Set the view ratser pixelsize : " + size);
                    viewer.getSpatialViewer().setFixedProjection(size, null);
                }
            }

            // For Planar views the tilt value itself is not used. It only triggers a focus on
            // point3D, and without point3D nothing happens.
            if( viewTilt != null && projection != null && projection.equalsIgnoreCase("Planar") ) {
                Message.print("PanoramaViewer", "Set the tilt of the viewer");
                if( point3D != null ) {
                    String crs = point3D.getCRS();
                    OPoint3D point3d = OPoint3D.fromCoordinate(point3D.getCoordinate(), false);
                    GestureFocusTo.focusToXYZ(viewer.getSpatialViewer(), crs, point3d, 0.0, true);
                }
            }

            // The viewer is added only after it is fully configured. The refresh calls below
            // rebuild the panel and the publication lists from photoViewers, so they must run
            // after this add.
            photoViewers.add(viewer);

            // Refresh the component
            refreshViewers();

            informViewerListeners();

            // Open map if needed
            setComponents();

            // Repaint the viewport viewer to place the point hotspot
            repaintViewport();

            // Update the toolbar
            updateToolbarViewers();

            // Add the viewer to the measure manager
            measureManager.addViewer(viewer.getSpatialViewer());

            // Add the measure manager as function viewer listener
            measureManager.addFunctionListener(viewer.getSpatialViewer());

            // Force the new opened viewer to be displayed in the snapshot of project group
            viewer.getSpatialViewer().setProperty("Viewing", true);

        } catch( Exception e ) {
            Message.printError("PanoramaViewer", e, "Error while adding photo viewer");
        }
    }

    /**
     * Remove a photo viewer from the viewer plugin
     *
     * @param viewer Viewer to remove
     */
    private void removePhotoViewer2( PhotoViewer viewer ) {
        // The viewer is removed from the list before refreshViewers, so the rebuilt panel and
        // publication lists leave it out. Closing the viewer is left to the caller.
        photoViewers.remove(viewer);
        measureManager.removeViewer(viewer.getSpatialViewer());

        refreshViewers();

        informViewerListeners();

        setComponents();
    }

    /**
     * Find the PhotoViewer object which contains the SpatialViewer object
     *
     * @param viewer SpatialViewer object
     * @return PhotoViewer object
     */
    private PhotoViewer findViewerBySpatialViewer( Viewer viewer ) {
        // Matches by reference against each viewer's spatial viewer. Returns null when no open
        // viewer wraps it.
        for( PhotoViewer photoViewer : photoViewers ) {
            if( photoViewer.getSpatialViewer() == viewer ) {
                return photoViewer;
            }
        }
        return null;
    }

    /**
     * Find the PhotoViewer object which contains the SpatialViewer object
     *
     * @param viewer SpatialViewer object
     * @return IPhotoViewer object
     */
    public final IPhotoViewer findPhotoViewer( Viewer viewer ) {
        // Same lookup as findViewerBySpatialViewer, exposed through the public interface type.
        for( PhotoViewer photoViewer : photoViewers ) {
            if( photoViewer.getSpatialViewer() == viewer ) {
                return photoViewer;
            }
        }
        return null;
    }
}
