/*
 * Manages the image viewers of one mapping tab: it builds the tool bar and hotkeys, installs
 * open-view and focus functions on whichever 2D, 3D and GL map views the desktop offers, and turns
 * a picked map coordinate into one or more PhotoViewer instances showing nearby panorama or planar
 * photos. A click, drag or context-menu pick reaches addPhotosToDataSets, which chooses a branch
 * by which of the Panorama, Planar and PointCloud datasets the project holds, searches photos with
 * the static finder methods and ends in addPhotoViewer2 or show3D. The photoViewers list is the
 * shared state: each add or remove is followed by refreshViewers, informViewerListeners and
 * setComponents so the panel layout, listeners and button states stay in step. The remaining code
 * forwards run and run-group requests to the extension server, opens the project wizards, runs
 * import tasks and answers ground-height queries from point cloud or DEM data.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.app.ext.mapping.client.RearrangeView;
import com.torvibex.app.ext.mapping.request.AddProjectRequest;
import com.torvibex.app.ext.mapping.request.AddRunRequest;
import com.torvibex.app.ext.mapping.request.GetDataPathReply;
import com.torvibex.app.ext.mapping.request.GetDataPathRequest;
import com.torvibex.app.ext.mapping.request.GetProjectReply;
import com.torvibex.app.ext.mapping.request.GetProjectRequest;
import com.torvibex.app.ext.mapping.request.GetRunReply;
import com.torvibex.app.ext.mapping.request.GetRunRequest;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.request.ListRunsReply;
import com.torvibex.app.ext.mapping.request.ListRunsRequest;
import com.torvibex.app.ext.mapping.request.RemoveProjectRequest;
import com.torvibex.app.ext.mapping.request.RemoveRunRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.dem.DemUtils;
import com.torvibex.app.ext.panorama.LicenseRestriction;
import com.torvibex.app.ext.panorama.client.action.PanoramaPlayAction;
import com.torvibex.app.ext.panorama.client.action.UpdateFieldOfView;
import com.torvibex.app.ext.panorama.client.overlay.Panorama2DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.Panorama3DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.PanoramaGLOverlay;
import com.torvibex.app.ext.panorama.client.overlay.ParameterOverlay;
import com.torvibex.app.ext.panorama.client.overlay.SettingsControlPanel;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.PlanarPhotos;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.local.wizard.ImportPointCloud2;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessTemplateStep;
import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;
import com.torvibex.app.ext.panorama.project.wizard.AddRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunGroupStep;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunsStep;
import com.torvibex.app.ext.panorama.project.wizard.CloseRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.CloseRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.CreateRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.ImportRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.OpenRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.OpenRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.OptimizeRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.ProcessDataRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.ProcessImageryRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.RemoveRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.RemoveRunWizard;
import com.torvibex.app.ext.panorama.publics.ICatalogMappingListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.service.ServerProjectManager;
import com.torvibex.app.ext.panorama.util.DistanceComparator3D;
import com.torvibex.app.ext.panorama.util.DistanceComparator;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.app.ext.panorama.util.ortho.OrthoUtils;
import com.torvibex.app.ext.panorama.util.viewing.ViewingMappingManager;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.tool.spatial.ZRangeProvider;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.ActionToolBar;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureOverlay;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.overlay.CursorOnMapOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayControlPanel;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayUpdater;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPosition;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OAdvancedSlider;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.toolx.license.engine.StandardValidation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;


/**
 * Panorama viewer
 */
public final class PanoramaViewer implements
    IPanoramaViewer,
    LayerUseContext,
    ITaskListener, ViewerGroup, ViewerPreferences, 
    PlacePointFunction3DListener,
    // Extension for ViewingManager:
    ViewGroundPositionProvider,
    // Extension for view function:
    ViewPointFunctionListener, ViewportFunctionManager.FunctionListener,
    PlacePointFunctionListener,
    // Listener:
    ToolAction.ConsumerListener, 
    CursorManager.I_CursorSetter,
    ActionListener, ChangeListener
    {

    /**
     * Normal feature level
     */
    public static final int FEATURE_LEVEL_EXPLORER = 1;
    /**
     * Extended feature level
     */
    public static final int FEATURE_LEVEL_MANAGER = 2;

    /**
     * Keys of the tilt range.
     */
    public static final String MIN_TILT = "TILT.RANGE.MIN";
    /**
     * Paired with MIN_TILT as the two property keys for the lower and upper tilt limit.
     */
    public static final String MAX_TILT = "TILT.RANGE.MAX";

    /**
     * Holds the feature level given to the constructor, whatever its name says; getFeatureLevel,
     * isExplorer and isManager all read this field, and only the values FEATURE_LEVEL_EXPLORER and
     * FEATURE_LEVEL_MANAGER make one of the two checks true.
     */
    private int viewerCount;

    /**
     * Supplies the project, the project data type, the application, the sidebar and the view
     * options; most accessors further down only forward to it.
     */
    private Context context;
    /**
     * Replaced through setConfiguration, which also makes every overlay reread its configuration
     * and re-renders the open photos.
     */
    private Properties properties;
    /**
     * Built in the constructor with an empty Properties object; the photo search code reads its
     * search distances, image directions, navigation options and counts from here.
     */
    private PanoramaPreferencesPanel preferencesPanel;
    private Element configElement;
    private UIFDesktop desktop;
    /**
     * Used to create and show each run and run-group wizard; isShowingWizardImportRun returns
     * false while it is null.
     */
    private StandardWizard.Context wizardContext;
    /**
     * Answers which kind of mapping this tab serves (mobile, UAS, indoor, oblique, terrestrial)
     * and supplies the translated texts used for menu items.
     */
    private MappingManager.Context mappingContext;

    
    /**
     * Arms the open-view point functions (functionMode 1); updateComponentStates enables it only
     * while a project data type is loaded.
     */
    private ToolAction primaryToolAction;
    /**
     * Each of these hotkey actions is registered with the keyboard manager in the constructor and
     * told apart by identity in actionPerformed2; apart from the open-nearby-image action they act
     * only while this tab is showing.
     */
    private ToolAction openNextPhotoAction;
    private ToolAction openPreviousPhotoAction;
    private ToolAction closeAllViewersAction;
    private ToolAction createSnapshotAction;
    private ToolAction switchToPointCloudViewAction;
    private ToolAction quaternaryToolAction;
    private ToolAction switchPointCloudVisibilityAction;
    private ToolAction openViewersJumpUpAction;
    private ToolAction openViewersJumpDownAction;
    private ToolAction openNearbyImageAction;
    private ToolAction rotateRightAction;
    private ToolAction rotateLeftAction;
    private ToolAction openNextAlternativeImageAction;
    private ToolAction openPreviousAlternativeImageAction;
    /**
     * Made from primaryToolAction, so it has no branch in actionPerformed(ActionEvent);
     * getAction("select") hands it out.
     */
    private JButton selectButton;
    /**
     * Starts the focus view functions (functionMode 2) when pressed; disabled while no photo
     * viewer is open.
     */
    private JButton focusButton;
    private JButton resetAllButton;
    /**
     * Labelled "Clear all"; pressing it closes every photo viewer.
     */
    private JButton browseButton;
    private JButton setupButton;
    private JButton setupAnnotationsButton;
    /**
     * Toggles the measure workspace element on and off in actionPerformed(ActionEvent).
     */
    private ActionToolBar.Button measureToolBarButton;
    /**
     * Its selection state is what areViewersSynchronized reports; nothing in this class reacts to
     * the click itself.
     */
    private JCheckBox syncCheckBox;
    /**
     * isThumbnailMode reads its state on demand; the action listener added in the constructor
     * finds no matching branch in actionPerformed(ActionEvent).
     */
    private JCheckBox thumbnailCheckBox;
    /**
     * Each change reaches stateChanged, which copies the value into the gamma correction of the
     * project data type's panorama render parameters.
     */
    private OAdvancedSlider gammaSlider;
    /**
     * Tool bar panels: actionPanel1 gets the fixed controls in the constructor, while
     * actionPanel2, controlPanel and actionPanel4 start empty and are handed out through getters
     * so other code can fill them.
     */
    private JPanel actionPanel1;
    private JPanel actionPanel2;
    private JPanel leftToolBarPanel;
    private JPanel actionPanel4;
    private JPanel controlPanel;
    /**
     * Top of mainPanel; actionPanel4 sits on its right side, the other panels on the left.
     */
    private OToolBar toolBar;
    /**
     * Emptied and rebuilt by refreshPanelViewers each time the set of open viewers or the layout
     * mode changes.
     */
    private JPanel centerPanel;
    private JPanel mainPanel;

    /**
     * Open-view and focus functions exist only for views the desktop offers; each stays null
     * otherwise, so every use in this class is null-checked.
     */
    private PlacePointFunction openViewPointFunction2D;
    private PlacePointFunction3D openViewPointFunction3D;
    private PlacePointFunction3D openViewPointFunctionGL;
    private ViewPointFunction focusViewFunction2D;
    private ViewPointFunction focusViewFunction3D;
    private ViewPointFunction focusViewFunctionGL;

    /**
     * Declared state field; no method in this class assigns it.
     */
    private int viewerState;

    /**
     * Overlays are created only for views that exist; setConfiguration resets each non-null one.
     */
    private Panorama2DOverlay panorama2DOverlay;
    private Panorama3DOverlay panorama3DOverlay;
    private PanoramaGLOverlay panoramaGLOverlay;
    /**
     * Shared by the object overlay updater and the lazily built control panel; buffered rendering
     * is turned off when the setting "moma.object.overlay.direct" is "true".
     */
    private ObjectOverlay.RenderParameters objectOverlayParameters;
    private ObjectOverlayControlPanel objectOverlayControlPanel;
    private ObjectOverlayUpdater objectOverlayUpdater;
    private ParameterOverlay.RenderParameters parameterOverlayParameters;
    /**
     * Closed in close() before the viewers are closed.
     */
    private PanoramaPlayAction panoramaPlayAction;
    /**
     * Added to the main viewport component in the constructor.
     */
    private CursorOnMapOverlay cursorOnMapOverlay;
    /**
     * Created on first call of getSettingsControlPanel and reused after.
     */
    private SettingsControlPanel settingsControlPanel;

    /**
     * Open viewers in display order; index 0 is the "left" viewer used for snapshots, and viewer
     * ids are always the smallest positive number no open viewer uses.
     */
    private ArrayList<PhotoViewer> photoViewers;
    /**
     * Listener lists are copied to arrays before notifying, so a listener may add or remove
     * listeners during its callback without disturbing the loop.
     */
    private ArrayList<IViewerListener> viewerListeners;
    private ArrayList<IProjectListener> projectListeners;
    private ArrayList<ViewerGroupListener> groupListeners;
    /**
     * Only one catalog listener is kept: adding replaces it and removing clears it whatever
     * argument is given.
     */
    private ICatalogMappingListener catalogListener;

    private StandardWizard firstWizard;
    private StandardWizard secondWizard;
    private StandardWizard thirdWizard;
    private StandardWizard fourthWizard;
    private StandardWizard fifthWizard;
    private StandardWizard sixthWizard;
    private StandardWizard seventhWizard;
    private StandardWizard eighthWizard;
    private StandardWizard ninthWizard;
    private StandardWizard tenthWizard;
    private StandardWizard eleventhWizard;
    private StandardWizard twelfthWizard;
    private I_WizardStep[] wizardSteps;

    /**
     * Created only for oblique mapping; when present it filters photos by image direction and
     * raises the planar search attempts from 5 to 7.
     */
    private ObliqueManager obliqueManager;
    private ManageImagesAtConsolidation manageImagesAtConsolidation;
    /**
     * The desktop's measure manager; each viewer is added when opened and removed when closed or
     * cleared.
     */
    private MeasureManager measureManager;
    /**
     * Popup item of the 2D view; created disabled and switched by enabledComponents according to
     * whether a project data type is loaded.
     */
    private JMenuItem menuItem;
    /**
     * The 3D and GL popup items are wrapped in ViewerMenuItem; actionPerformed finds them through
     * getMenuItem().
     */
    private ViewerMenuItem firstViewerMenuItem;
    private ViewerMenuItem openViewMenuItemGL;
    /**
     * editRun stores these two before clicking a setup button, actionPerformed passes them to
     * setup, and getAction resets them on every call.
     */
    private String editRunName;
    private boolean dirty;

        

    /**
     * Steps run in a set order: templates are copied and the feature level stored first, hotkey
     * actions are registered before the tool bar so the select button can be made from
     * primaryToolAction, functions, overlays and menu items are made only for views the desktop
     * has, and enabledComponents runs once the menu items exist. A failure while building the tool
     * bar and functions is logged rather than thrown, so the rest of the setup and listener
     * registration still happens.
     */
    public PanoramaViewer(
            int featureLevel,
            Context context,
            Properties properties,
            Element cfgElem,
            UIFDesktop desktop,
            StandardWizard.Context wizardContext,
            MappingManager.Context mappingContext) {
        /*
         * Save the constructor arguments for later use
         */
        this.context = context;
        this.properties = properties;
        this.configElement = cfgElem;
        this.desktop = desktop;
        this.wizardContext = wizardContext;
        this.mappingContext = mappingContext;

        // Runs before any wizard could read the user template directory, so program templates are
        // present there from the start.
        copyMissingTemplates();
        setFeatureLevel(featureLevel);

        // The lists must exist before enabledComponents and any listener callback, since both read
        // photoViewers.
        photoViewers = new ArrayList<>();
        viewerListeners = new ArrayList<>();
        projectListeners = new ArrayList<>();
        groupListeners = new ArrayList<>();

        // Extension hotkeys
        primaryToolAction = ToolActionFactory.create("", "ext_panorama.select.and.focus", "Select", null, this);
        // Adding the action to the keyboard manager is what lets its hotkey reach
        // actionPerformed(ToolAction) through this class as consumer listener.
        getKeyboardManager().add(primaryToolAction);
        openNextPhotoAction = ToolActionFactory.create("", "ext_panorama.open_next_photo", "Open Next Photo", null, this);
        getKeyboardManager().add(openNextPhotoAction);
        openPreviousPhotoAction = ToolActionFactory.create("", "ext_panorama.open_previous_photo", "Open Previous Photo", null, this);
        getKeyboardManager().add(openPreviousPhotoAction);
        closeAllViewersAction = ToolActionFactory.create("", "ext_panorama.close_all_viewers", "Close All Viewers", null, this);
        getKeyboardManager().add(closeAllViewersAction);
        createSnapshotAction = ToolActionFactory.create("", "ext_panorama.create_snapshot", "Create Snapshot", null, this);
        getKeyboardManager().add(createSnapshotAction);
        switchToPointCloudViewAction = ToolActionFactory.create("", "ext_panorama.switch_view_to_pointcloud_view", "Switch View To Point Cloud View", null, this);
        getKeyboardManager().add(switchToPointCloudViewAction);
        quaternaryToolAction = ToolActionFactory.create("", "ext_panorama.switch_view_to_image_view", "Switch View To Image View", null, this);
        getKeyboardManager().add(quaternaryToolAction);
        switchPointCloudVisibilityAction = ToolActionFactory.create("", "ext_panorama.switch_pointcloud_visibility", "Switch Point Cloud Visibility", null, this);
        getKeyboardManager().add(switchPointCloudVisibilityAction);
        openViewersJumpUpAction = ToolActionFactory.create("", "ext_panorama.open_viewers_with_jump.up", "Open viewers with jump up", null, this);
        getKeyboardManager().add(openViewersJumpUpAction);
        openViewersJumpDownAction = ToolActionFactory.create("", "ext_panorama.open_viewers_with_jump.down", "Open viewers with jump down", null, this);
        getKeyboardManager().add(openViewersJumpDownAction);
        openNearbyImageAction = ToolActionFactory.create("", "ext_panorama.settings.checkbox.open_image_via_photo_position", "Open nearby image via 3D photo positions", null, this);
        getKeyboardManager().add(openNearbyImageAction);
        rotateRightAction = ToolActionFactory.create("", "ext_panorama.rotate_right_view", "Rotate View to the right", null, this);
        getKeyboardManager().add(rotateRightAction);
        rotateLeftAction = ToolActionFactory.create("", "ext_panorama.rotate_left_view", "Rotate View to the left", null, this);
        getKeyboardManager().add(rotateLeftAction);
        openNextAlternativeImageAction = ToolActionFactory.create("", "ext_panorama.open_next_alternative_image", "Open next alternative image", null, this);
        getKeyboardManager().add(openNextAlternativeImageAction);
        openPreviousAlternativeImageAction = ToolActionFactory.create("", "ext_panorama.open_previous_alternative_image", "Open previous alternative image", null, this);
        getKeyboardManager().add(openPreviousAlternativeImageAction);
        // Main panel
        try {
            // The preferences panel gets a fresh empty Properties here; its init call comes later,
            // after enabledComponents.
            preferencesPanel = new PanoramaPreferencesPanel(this, getPreferenceManager(), new Properties());
            ToolAction toolAction;
            JButton button;
            // Unlike the other buttons, this one is obtained from primaryToolAction instead of
            // createToolbarButton, and only its border painting is changed here.
            button = (toolAction = primaryToolAction).createButton();
            button.setBorderPainted(false);
            this.selectButton = button;
            // createToolbarButton registers this class as action listener, so pressing any of
            // these buttons lands in actionPerformed(ActionEvent), which dispatches on the event
            // source.
            this.focusButton = createToolbarButton(Settings.getLanguage("ext_panorama.focus", "Follow Focus"));
            {
                // Two images for the measure button, the normal one and a dim variant, in that
                // order.
                BufferedImage[] images = new BufferedImage[2];
                images[0] = ImageUtil.toBufferedImage(Resources.getImage("mmpano_measure.png"));
                images[1] = ImageUtil.toBufferedImage(Resources.getImage("mmpano_measure_dim.png"));
                String language = Settings.getLanguage("ext_panorama.viewer.toolbar.measure.tooltip",
                        "Open measure window.");
                measureToolBarButton = new ActionToolBar.Button(images, this, language);
            }
            resetAllButton = createToolbarButton(Settings.getLanguage("ext_panorama.resetall", "Reset all"));
            browseButton = createToolbarButton(Settings.getLanguage("ext_panorama.clear", "Clear all"));
            setupButton = createToolbarButton(Settings.getLanguage("ext_panorama.setup", "Setup"));
            setupAnnotationsButton = createToolbarButton(Settings.getLanguage("ext_panorama.setup_annotations", "Setup Annotations"));
            // Both check boxes are plain components; their state is read later by
            // areViewersSynchronized and isThumbnailMode.
            syncCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.sync", "Synchronize"));
            thumbnailCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.thumbnails", "Thumbnails"));
            thumbnailCheckBox.addActionListener(this);
            gammaSlider = new OAdvancedSlider();
            gammaSlider.setToolTipText(Settings.getLanguage("ext_panorama.viewer.toolbar.gamma_slider.tooltip", "Change gamma correction factor of the image"));
            // The slider starts at 1.0, hides its label and boundary icons, and is given a
            // preferred width of 160.
            gammaSlider.setLimits(1.6, 0.35);
            gammaSlider.setValue(1.0);
            gammaSlider.addChangeListener(this);
            gammaSlider.setShowLabel(false);
            gammaSlider.setShowBoundaryIcons(false);
            Components.setPreferredWidth(gammaSlider.getComponent(), 160);
            
            // Order of add calls is the left-to-right order on screen; the labels holding spaces
            // only act as gaps between groups.
            actionPanel1 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
            actionPanel1.add(selectButton);
            actionPanel1.add(focusButton);
            actionPanel1.add(resetAllButton);
            actionPanel1.add(OrbitComponents.createLabel("  "));
            actionPanel1.add(syncCheckBox);
            actionPanel1.add(OrbitComponents.createLabel(" "));
            actionPanel1.add(thumbnailCheckBox);
            actionPanel1.add(OrbitComponents.createLabel(" "));
            actionPanel1.add(browseButton);
            actionPanel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));

            // Zero-gap flow layouts so the nested panels sit tight against each other inside the
            // tool bar.
            leftToolBarPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            controlPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            actionPanel4 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            leftToolBarPanel.add(actionPanel1);
            leftToolBarPanel.add(actionPanel2);
            leftToolBarPanel.add(controlPanel);
            toolBar = new OToolBar();
            toolBar.addLeft(leftToolBarPanel);
            toolBar.addRight(actionPanel4);

            // mainPanel is what getComponent returns: tool bar on top, viewer area in the center.
            centerPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel.add(toolBar, BorderLayout.NORTH);
            mainPanel.add(centerPanel, BorderLayout.CENTER);

            // The 2D functions exist only with a 2D viewport component; the open function draws
            // points but no move or drag lines until the primary action turns drag lines on.
            if (getViewportComponent2D() != null) {
                // 2D view functions
                openViewPointFunction2D = new PlacePointFunction(getStandardFunctionGroup(), getViewportComponent2D(), this, null);
                openViewPointFunction2D.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                openViewPointFunction2D.setDrawPoints(true);
                openViewPointFunction2D.setDrawMoveLines(false);
                openViewPointFunction2D.setDrawDragLines(false);
                // The focus function reports placed points to viewPointPlaced through the listener
                // added below; only the 2D one is set to fire drag events.
                focusViewFunction2D = new ViewPointFunction(desktop.getViewingManager(), getViewportComponent2D(), null, getStandardFunctionGroup());
                focusViewFunction2D.setDisplayName(Settings.getLanguage("ext_panorama.function.focus_view.display_name", "Focus View"));
                focusViewFunction2D.setFireDragEvents(true);
                focusViewFunction2D.addListener(this);

            }
            
            if (getViewerComponent3D() != null) {
                Viewer viewer;

                // 3D view functions
                viewer = getViewerComponent3D().getViewer();
                // The 3D functions join the group of the viewer's default function, and they hide
                // placed points and move lines.
                openViewPointFunction3D = new PlacePointFunction3D(viewer, viewer.getDefaultFunction().getGroup(), this, null);
                openViewPointFunction3D.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                openViewPointFunction3D.setDrawPoints(false);
                openViewPointFunction3D.setDrawMoveLines(false);
                focusViewFunction3D = new ViewPointFunction(desktop.getViewingManager(), null, viewer.getViewComponent(), viewer.getDefaultFunction().getGroup());
                focusViewFunction3D.setDisplayName(Settings.getLanguage("ext_panorama.function.focus_view.display_name", "Focus View"));
                focusViewFunction3D.addListener(this);

            }

            if (getViewerComponentGL() != null) {
                Viewer viewer;

                // 3D view functions
                viewer = getViewerComponentGL().getViewer();
                // Same setup as the 3D view, built on the GL viewer's default function group.
                openViewPointFunctionGL = new PlacePointFunction3D(viewer, viewer.getDefaultFunction().getGroup(), this, null);
                openViewPointFunctionGL.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                openViewPointFunctionGL.setDrawPoints(false);
                openViewPointFunctionGL.setDrawMoveLines(false);
                focusViewFunctionGL = new ViewPointFunction(desktop.getViewingManager(), null, viewer.getViewComponent(), viewer.getDefaultFunction().getGroup());
                focusViewFunctionGL.setDisplayName(Settings.getLanguage("ext_panorama.function.focus_view.display_name", "Focus View"));
                focusViewFunctionGL.addListener(this);

            }
        } catch (Exception ex) {
            // Logged instead of thrown, so construction carries on even when some components could
            // not be built.
            Message.printError(
                    PanoramaViewer.class.getSimpleName(),
                    ex,
                    "Error while creating panorama viewer components");
        }

        // Overlays are created only for views the desktop provides.
        if (getViewportComponent2D() != null) {
            panorama2DOverlay = new Panorama2DOverlay(this);
        }
        if (getViewerComponent3D() != null) {
            panorama3DOverlay = new Panorama3DOverlay(this);
        }
        if (getViewerComponentGL() != null) {
            panoramaGLOverlay = new PanoramaGLOverlay(this);
        }
        
        objectOverlayParameters = new ObjectOverlay.RenderParameters();
        // Only the exact text "true", ignoring case, turns off buffered rendering; any other value
        // keeps the default.
        if (Settings.get("moma.object.overlay.direct", "false").equalsIgnoreCase("true")) {
            objectOverlayParameters.setBufferedRendering(false);
        }
        // The updater gets this viewer, the desktop and the application so it can offer the check
        // box item that shows a dataset in this mapping view.
        objectOverlayUpdater = new ObjectOverlayUpdater(objectOverlayParameters, this, desktop, this.context.getApplication());
        String text = getMappingLanguage("dataset.overlay.show.name", "Display in Mobile Mapping");
        String tooltip = getMappingLanguage("dataset.overlay.show.tooltip", "Display this dataset in the Mobile Mapping view");
        objectOverlayUpdater.setTextCheckBoxMenuItem(text, tooltip);

        panoramaPlayAction = new PanoramaPlayAction(this, this);
        // Add cursor on map overlay onto viewport component
        cursorOnMapOverlay = new CursorOnMapOverlay(this);
        parameterOverlayParameters = new ParameterOverlay.RenderParameters();
        getViewportComponent().addOverlay(cursorOnMapOverlay);

        // Measure
        measureManager = desktop.getMeasureManager();
        if (!LicenseRestriction.canDo(LicenseRestriction.Task.COPY_TO_CLIPBOARD_SINGLE_MEASURE_RESULT)) {
            measureManager.setCopyToClipboardSingleMeasureResult(false);
        }
        if (!LicenseRestriction.canDo(LicenseRestriction.Task.COPY_TO_FEATURE)) {
            measureManager.setSecondButtonPanel(false);
        }
        if (!LicenseRestriction.canDo(LicenseRestriction.Task.COPY_TO_CLIPBOARD)) {
            measureManager.setFirstButtonPanel(false);
        }

        // View menu for 2D, 3D and GL
        if (UIFWorkspaceElement.isVisible("torvibex_map", "open_view")) {
            if (getViewportComponent2D() != null) {
                menuItem = OrbitComponents.createMenuItem(getMappingLanguage("menu_item.open.view", "Open Mobile Mapping View"));
                menuItem.setEnabled(false);
                menuItem.addActionListener(this);
                // The 2D item joins the 2D function manager's popup menu and starts disabled.
                getViewportFunctionManager2D().addPopupMenuItem(menuItem);
            }
            if (getViewerComponent3D() != null) {
                // This local item hides the field of the same name; the field keeps the 2D item
                // while this one is reached through firstViewerMenuItem.
                JMenuItem menuItem = OrbitComponents.createMenuItem(getMappingLanguage("menu_item.open.view", "Open Mobile Mapping View"));
                menuItem.addActionListener(this);
                firstViewerMenuItem = new ViewerMenuItem(menuItem, false);
                getViewerComponent3D().getViewer().addPopupMenuItem(firstViewerMenuItem);
            }
            if (getViewerComponentGL() != null) {
                JMenuItem menuItem = OrbitComponents.createMenuItem(getMappingLanguage("menu_item.open.view", "Open Mobile Mapping View"));
                menuItem.addActionListener(this);
                openViewMenuItemGL = new ViewerMenuItem(menuItem, false);
                getViewerComponentGL().getViewer().addPopupMenuItem(openViewMenuItemGL);
            }
        }

        // Must follow the menu item creation so those items get the right enabled state for the
        // current project data type.
        enabledComponents();
        // The preferences panel is initialised only after the components it may read exist.
        getPreferencesPanel().init();
        
        // Only oblique mapping gets an ObliqueManager; every direction-based branch checks it for
        // null.
        if (isObliqueMapping()) {
            obliqueManager = new ObliqueManager();
        }
        // Registers for cursor changes and as a ground position provider so ViewingManager can ask
        // this tab for point cloud or DEM heights.
        CursorManager.addCursorSetter(this);
        ViewingManager.addViewGroundPositionProvider(this);
        // The manager is created without keeping a reference here; it receives the desktop's
        // viewing manager and this viewer.
        new ViewingMappingManager(this.desktop.getViewingManager(), this);
        // Listening on every available function manager lets triggeringFunction mirror select and
        // pan mode into the photo viewers.
        if (this.desktop.getViewportFunctionManager2D() != null){
            this.desktop.getViewportFunctionManager2D().addListener(this);
        }
        if (this.desktop.getViewportFunctionManager3D() != null){
            this.desktop.getViewportFunctionManager3D().addListener(this);
        }
        if (this.desktop.getViewportFunctionManagerGL() != null){
            this.desktop.getViewportFunctionManagerGL().addListener(this);
        }
        if (isMobileMapping()){
            // Created only for mobile mapping, again without keeping a reference.
            new UpdateFieldOfView(this);
        }
    }
    
    public final String getMappingType() {
        return mappingContext.getMappingType();
    }

    @Override
    public final String getMappingDescription() {
        return mappingContext.getMappingDescription();
    }

    public final String getPackageName(){
        return mappingContext.getPackageName(); 
    }
    
    /**
     * UAS and oblique mapping count as not ground based; viewPointPlaced uses this to choose how
     * Ctrl-focus aims the viewers.
     */
    public static boolean isGroundMapping(IPanoramaViewer viewer){
        if (viewer.isMobileMapping() || viewer.isIndoorMapping() || viewer.isTerrestrialMapping()) return true;
        return false;
    }
    
    @Override
    public final boolean isMobileMapping() {
        return this.mappingContext.isMobileMapping();
    }

    @Override
    public final boolean isUASMapping() {
        return this.mappingContext.isUASMapping();
    }

    @Override
    public final boolean isIndoorMapping() {
        return this.mappingContext.isIndoorMapping();
    }

    @Override
    public final boolean isObliqueMapping() {
        return this.mappingContext.isObliqueMapping();
    }

    @Override
    public final boolean isTerrestrialMapping() {
        return this.mappingContext.isTerrestrialMapping();
    }

    public final String getMappingLanguage(String key, String defaultText){
        return this.mappingContext.getMappingLanguage(key, defaultText);
    } 
    
    public final boolean checkMappingType(File file){
        return this.mappingContext.checkMappingType(file);
    }
    
    /**
     * Returns the stored feature level, kept in viewerCount.
     */
    public final int getFeatureLevel() {
        return viewerCount;
    }

    public final void setFeatureLevel(int featureLevel) {
        this.viewerCount = featureLevel;
    }

    /**
     * Exact comparison, so a level other than 1 or 2 makes both isExplorer and isManager false.
     */
    public final boolean isExplorer() {
        if (viewerCount == FEATURE_LEVEL_EXPLORER){
            return true;
        } else {
            return false;
        }
    }

    public final boolean isManager() {
        if (viewerCount == FEATURE_LEVEL_MANAGER){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Manage images at consolidation
     */
    private ManageImagesAtConsolidation imagesAtConsolidationManager;

    public final ObjectWrapper getDisplayHotspot() {
        // Hotspot wrapper comes from the desktop's viewing manager, shared by all mapping tabs.
        return desktop.getViewingManager().getDisplayHotspotWrapper();
    }

    public final boolean isMouseViewComponent( Component component ) {
        // Identity comparison with the component the viewing manager last saw the mouse in.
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
        // The flag is stored under this tab's mapping description, so each mapping type keeps its
        // own snapshot setting.
        desktop.getViewingManager().setVisibleOnSnapshot(getMappingDescription(), visible);
    }

    /**
     * Get the visibility flag to map for snapshot creations
     *
     * @return Visible flag
     */
    public final boolean isVisibleOnSnapshot( TreeMap<String, Object> type2Flags ) {
        // Looks the flag up in the given map under this tab's mapping description.
        return desktop.getViewingManager().isVisibleOnSnapshot(type2Flags, getMappingDescription());
    }

    /**
     * Functions used when an existing configuration is closed
     */
    public final void close() {
        // The play action is stopped before the viewers it may be driving are closed.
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
        // Null while no project is loaded; many enable and search checks use that null as "nothing
        // to show".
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
        // Returns null until createManageImagesAtConsolidation has run.
        return imagesAtConsolidationManager;
    }

    /**
     * Create a manageImagesAtConsolidationManager
     */
    @Override
    public final void createManageImagesAtConsolidation() {
        // Each call makes a new manager, replacing any previous one.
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
        // Order: store the properties, let each existing overlay reset from them, re-render every
        // open photo, then repaint the map viewport.
        this.properties = properties;

        if( panorama2DOverlay != null )
            panorama2DOverlay.resetConfiguration();
        if( panorama3DOverlay != null )
            panorama3DOverlay.resetConfiguration();
        if( panoramaGLOverlay != null )
            panoramaGLOverlay.resetConfiguration();

        // Force photo rendering
        for( int i = 0; i < photoViewers.size(); i++ ) {
            // Each photo is rendered again so its own overlays pick up the new configuration.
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

        // Null without a project; otherwise the folder holding the project file.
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

        // A position is returned only when the current viewport component is a ViewerComponent (3D
        // or GL) whose viewer has a view position; a 2D map or an unset position gives null.
        if( (component = getViewportComponent()) instanceof ViewerComponent ) {
            OPoint3D point;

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
        // Invalidation reloads viewport data, while repaintViewport below only redraws.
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
        // Renders the current viewport component with true as the argument.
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
     * Every button made here has its border hidden and this class as action listener.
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
        // Uses Swing's isShowing, so hotkey actions shared by several tabs only act in the tab
        // actually on screen; every call is logged with the mapping type.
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
        // Read from the preferences panel, not from the stored configuration properties.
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
        // Read live from the check box each time.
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
        // Lazily built and then reused.
        if( settingsControlPanel == null )
            settingsControlPanel = new SettingsControlPanel(this);

        return settingsControlPanel;
    }

    public final void setMeasureControlPanel( Project project ) {
        // The online flag is cleared first and set again only when getOrbitPublications returns a
        // non-null array for the project; a null project leaves it false.
        try {
            getMeasureOverlay().setOnlineProject(false);
            OrbitPublicationProject[] orbitPublications;
            if( project != null ) {
                if( (orbitPublications = getOrbitPublications(project, null)) != null ) {
                    getMeasureOverlay().setOnlineProject(true);
                }
            }
        } catch( Exception e ) {
            // Any error is logged and the flag keeps whatever value it reached.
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
        // Linear search by viewer id; null means the id is free, which addPhotoViewer2 and show3D
        // rely on when picking the next id.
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
        // A null wrapper gives null; viewers showing no map object are skipped.
        if( photoWrapper == null )
            return null;

        for( int i = 0; i < photoViewers.size(); i++ ) {
            if( photoViewers.get(i).getMapObject() == null )
                continue;
            // Matches on object id alone, without comparing model definitions.
            if( photoViewers.get(i).getMapObject().getObject().getObjectId() == photoWrapper.getObject().getObjectId() )
                return photoViewers.get(i);
        }

        return null;
    }

    /**
     * Reset the photo viewers in the panel
     */
    public final void refreshPanelViewers() {
        // The center panel is cleared first so the viewer containers can be added again in the new
        // layout.
        JPanel panel;

        // Remove existing viewers
        centerPanel.removeAll();

        // Without rearranging, the layout comes from showViewsInTab: null, "horizontal" or an
        // unknown value give one row of count cells, "vertical" one column, and "tiled" two
        // columns.
        if( !canRearrangeViews() ) {
            // Create new configuration
            int count = photoViewers.size();

            String rearrange;
            if( (rearrange = showViewsInTab()) == null )
                panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
            else if( rearrange.equals("horizontal") )
                panel = OrbitComponents.createPanel(new GridLayout(1, count, 4, 0));
            else if( rearrange.equals("vertical") )
                panel = OrbitComponents.createPanel(new GridLayout(count, 1, 0, 4));
            else if( rearrange.equals("tiled") ) {
                // Tiled rounds the row count up: for 5 viewers rows = 5/2 = 2, 2 shifted left once
                // is 4, not 5, so rows becomes 3 and the grid is 3 by 2.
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
                // Popup menus are refreshed for each viewer before it is placed, in both layout
                // modes.
                photoViewer.updatePopupMenu();
                panel.add(photoViewer.getViewerContainer());
            }
        } else {
            // In rearrange mode the viewer components are handed to the context as RearrangeView
            // pairs, and the center only shows a "detached" label with the reattach button if the
            // context supplies one.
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

        // Revalidate and repaint are needed after removeAll and add so Swing lays out and draws
        // the new children.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Update the viewers and their position
     */
    private void refreshViewers() {
        // Rebuilds the panel first, then gives each publication of the project its own list of the
        // current viewers, then refreshes the sidebar.
        refreshPanelViewers();

        // Viewers for the management tool
        // If the project is not an online Orbit/MoMa project, there is no web site configuration
        OrbitPublicationProject[] publications;

        if( getProject() != null ) {
            publications = getOrbitPublications(getProject(), null);
            // getOrbitPublications returns null for project types that are neither a publication
            // nor a group, so only those projects reach this loop.
            if( publications != null ) {
                for( int i = 0; i < publications.length; i++ ) {
                    OrbitPublicationProject publication = publications[i];

                    // A fresh list per publication, holding the same viewers in display order.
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
        // Outcomes: a publication project gives a one-element array; a group project with no photo
        // gives every publication among its runs (possibly none); a group with a photo gives the
        // publication whose run name matches the run holding that photo, or null; any other type
        // or an exception gives null.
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

                    // Runs that are not publications are skipped; a null or empty run array leaves
                    // the list empty.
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
                    // Without the run that originally holds the photo, there is nothing to match
                    // by name.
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
        // Opening a photo that is already shown acts as a toggle: that viewer is removed and
        // closed, the map is repainted, and no new viewer opens.
        try {
            // Avoid opening two views with the same photo
            if( photoWrapper != null ) {
                String photoId;
                // Photo ids are compared as strings through the project; viewers without a photo
                // id never match.
                photoId = getPhotoId(photoWrapper);

                for( int i = 0; i < photoViewers.size(); i++ ) {
                    String id;
                    if( (id = photoViewers.get(i).getPhotoId()) != null && id.equals(photoId) ) {
                        PhotoViewer viewer = photoViewers.get(i);
                        removePhotoViewer2(viewer);
                        viewer.close();
                        repaintViewport();
                        return;
                    }
                }
            }

            // Take the first free viewer id
            int id;
            // Smallest free id: with viewers 1 and 3 open, the loop stops at 2.
            for( id = 1; findViewer(id) != null; id++ ) {
                ;
            }
            // Add viewer and show it at the top
            PhotoViewer viewer = new PhotoViewer(this, id, photoWrapper, viewPoint, point3D, clickPoint3D,
                    relatedImages, applicationId);

            // The orientation is applied as a pan unless the viewer has a fixed projection or the
            // projection is "Planar"; panViewer keeps the viewer's tilt and field of view.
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

            // Tilt and field of view are applied straight only for "Panorama"; for "Planar" the
            // tilt instead triggers the focus step further down.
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

            // For planar views a raster pixel size of zero is ignored; any other value fixes the
            // projection at that size.
            if( rasterPixelSize != null && projection != null && projection.equalsIgnoreCase("Planar") ) {
                double size = rasterPixelSize;
                if( size != 0 ) {
                    Message.print("PanoramaViewer", "Set the view ratser pixelsize : " + size);
                    viewer.getSpatialViewer().setFixedProjection(size, null);
                }
            }

            // For a planar view with a tilt, the viewer is focused on point3D instead; without
            // point3D nothing more is done.
            if( viewTilt != null && projection != null && projection.equalsIgnoreCase("Planar") ) {
                Message.print("PanoramaViewer", "Set the tilt of the viewer");
                if( point3D != null ) {
                    String crs = point3D.getCRS();
                    OPoint3D point3d = OPoint3D.fromCoordinate(point3D.getCoordinate(), false);
                    GestureFocusTo.focusToXYZ(viewer.getSpatialViewer(), crs, point3d, 0.0, true);
                }
            }

            // The viewer joins the list before refreshViewers, so layout, listeners and button
            // states all see it.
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
            // Errors are logged only; if the failure happened before the add, no viewer appears.
            Message.printError("PanoramaViewer", e, "Error while adding photo viewer");
        }
    }

    /**
     * Remove a photo viewer from the viewer plugin
     *
     * @param viewer Viewer to remove
     */
    private void removePhotoViewer2( PhotoViewer viewer ) {
        // Removes from the list and measure manager and refreshes, but does not close the viewer;
        // callers close it themselves afterwards.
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
        // Identity match on the spatial viewer; null when none of the open viewers owns it.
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
        // Public variant of the same identity search, typed as IPhotoViewer.
        for( PhotoViewer photoViewer : photoViewers ) {
            if( photoViewer.getSpatialViewer() == viewer ) {
                return photoViewer;
            }
        }
        return null;
    }

    /**
     * Lets every viewer refresh its own tool bar, used after the set of viewers changes.
     */
    public final void updateToolbarViewers() {
        for (PhotoViewer p : photoViewers) {
            p.updateToolbar();
        }
    }

    /**
     * Clears the navigation panoramas of every photo viewer and refreshes
     * the viewers, the viewport and the mapping sidebar.
     */

    public final void clearPhotoListBySequence() {
        // Photo viewers are soft-repainted after clearing, then the map viewport and the sidebar
        // are refreshed.
        for (PhotoViewer p : photoViewers) {
            p.clearNavigationPanoramas();
        }
        repaintAllViewers(true);
        repaintViewport();
        context.getMappingSidebar().refreshSidebar();
    }

    /**
     * Updates the navigation alternative images of every photo viewer and
     * refreshes the mapping sidebar.
     */

    public final void setAlternativePhotos() {
        for (PhotoViewer p : photoViewers) {
            p.updateNavigationAlternativeImages();
        }
        context.getMappingSidebar().refreshSidebar();
    }

    /**
     * Close a viewer in this panoramic viewer.
     *
     * @param viewer Viewer to close.
     */

    public final void closeViewer(Viewer viewer) {
        // Viewers not in the list are ignored; otherwise it is removed through removePhotoViewer
        // and only then closed.
        PhotoViewer photoViewer = findViewerBySpatialViewer(viewer);
        if (photoViewer == null) {
            return;
        }

        removePhotoViewer(photoViewer);
        photoViewer.close();
    }

    /**
     * Close all viewers in the panoramic viewer.
     */
 
    public final void closeAllViewers() {
        // The list is copied and cleared first, so refreshViewers and listeners see no viewers;
        // each viewer leaves the measure manager before any is closed.
        PhotoViewer[] vs = photoViewers.toArray(new PhotoViewer[]{});
        photoViewers.clear();

        // Remove all the viewers from the measure manager
        for (int i = 0; i < vs.length; i++) {
            measureManager.removeViewer(vs[i].getSpatialViewer());
        }

        // Close all the viewers
        for (int i = 0; i < vs.length; i++) {
            vs[i].close();
        }

        refreshViewers();
        informViewerListeners();
        setComponents();
        repaintViewport();
    }

    /**
     * Closes the photo viewer whose spatial viewer has the given id.
     *
     * @param id Id of the spatial viewer to close
     */
    public final void closeViewer(String id) {
        if (id==null) {
            return;
        }
        // Works on a copy because closeViewer changes photoViewers; only the first viewer whose
        // spatial viewer id equals the given id is closed.
        PhotoViewer[] existingPhotos = photoViewers.toArray(new PhotoViewer[]{});

        for (int i=0; i<existingPhotos.length; i++) {
            PhotoViewer p = existingPhotos[i];
            Viewer spatialViewer = p.getSpatialViewer();
            String spatialViewerId = spatialViewer.getViewerId();
            if (spatialViewerId.equals(id)) {
                closeViewer(spatialViewer);
                break;
            }
        }

        repaintViewport();
    }

    /**
     * Switches the photo viewer with the given spatial viewer id to its spatial viewer.
     *
     * @param id String id which identifies the spatial viewer to show
     */
    public final void switchToSpatialViewer(String id) {
        if (id==null) {
            return;
        }
        // Only the first matching viewer is switched and refreshed; a null id or no match does
        // nothing.
        PhotoViewer[] existingPhotos = photoViewers.toArray(new PhotoViewer[]{});

        for (int i=0; i<existingPhotos.length; i++) {
            PhotoViewer p = existingPhotos[i];
            Viewer spatialViewer = p.getSpatialViewer();
            String spatialViewerId = spatialViewer.getViewerId();
            if (spatialViewerId.equals(id)) {
                p.switchToSpatialViewer();
                p.refreshView();
                return;
            }
        }
    }

    /**
     * Remove all photo viewers and close the project data type.
     */

    public final void closeProject() {
        // Viewers are removed before the project data type is closed.
        removeAllPhotoViewers();
        context.closeProjectDataType();
    }

    @Override
    public final void closeCurrentProject() {
        // After closing viewers and project, the project name is cleared and each available
        // function manager is set back to its pan function; the 2D one also needs the standard
        // function group.
        closeAllViewers();
        closeProject();
        getContext().setProjectName("");
        ViewportFunctionManager fm3DGL = getViewportFunctionManagerGL();
        if (fm3DGL != null) {
            fm3DGL.setActiveFunction(
                    (PanFunction3D) fm3DGL.findFunction(PanFunction3D.class));
        }
        ViewportFunctionManager fm3D = getViewportFunctionManager3D();
        if (fm3D != null) {
            fm3D.setActiveFunction(
                    (PanFunction3D) fm3D.findFunction(PanFunction3D.class));
        }
        ViewportFunctionManager fm2D = getViewportFunctionManager2D();
        if ((fm2D != null) && (this.getStandardFunctionGroup() != null)) {
            fm2D.setActiveFunction(this.getStandardFunctionGroup().getPanFunction());
        }
        renderViewport();
    }

    /**
     * @param pos           Viewer position.
     * @param imgCentre     Image centre.
     * @return  The field of view for a viewer at the given position, from the
     *          clamped horizontal distance to the image centre.
     */

    private static double fovForDistance(OPoint3D pos, Point2D.Double imgCentre) {
        // Only the horizontal distance counts; it is clamped to 10..40 and mapped linearly so near
        // means wide and far means narrow.
        final double dist = Math.hypot(pos.getX() - imgCentre.getX(),
                pos.getY() - imgCentre.getY());
        double minDist = 10.0;
        double maxDist = 40.0;
        double minFOV = 30.0;
        double maxFOV = 90.0;
        double distm;
        double fov;
        if (dist < minDist) {
            distm = minDist;
        } else if (dist > maxDist) {
            distm = maxDist;
        } else {
            distm = dist;
        }
        // Worked values: distance 25 gives (40-25)/(40-10) = 0.5 and 30 + 0.5 * 60 = 60 degrees;
        // 10 or less gives 90; 40 or more gives 30.
        fov = minFOV + ((maxDist - distm)/(maxDist - minDist)) * (maxFOV - minFOV);
        return fov;
    }

    /**
     * Pan a viewer.
     *
     * @param photoViewer   Photo viewer to pan.
     * @param pan           Pan angle.
     */

    private static void panViewer(PhotoViewer photoViewer, double pan) {
        // Only the pan changes; the viewer's current tilt and field of view are passed back
        // unchanged, and any failure is logged.
        try {
            Viewer viewer = photoViewer.getSpatialViewer();
            viewer.setViewAngles(pan, photoViewer.getTilt(), photoViewer.getFOV());
        } catch (Exception e) {
            Message.printError("PanoramaViewer", e,
                    "Error while panning viewer");
        }
    }

    /**
     * Finds a near photo to 'coord' of the given photo type.
     *
     * @param photoProject  Photo Project.
     * @param photoType     Photo type.
     * @param ds            Photo data set.
     * @param coord         Coordinate.
     * @param view          View definition.
     * @return ObjectWrapper
     */

    private static ObjectWrapper findNearPhoto(Project photoProject, String photoType, I_DataSet ds, CRSCoordinate coord
            , ViewDefinition view
    )
    throws Exception {
        // First the project type's own finder is tried with the 2D position in the dataset CRS;
        // only when it returns null does the search fall back to filtering the dataset.
        ObjectWrapper nearPhoto;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();

        // First let the project type try to find a near photo.

        CRSCoordinate dataSetCoord = coord.transformTo(photoDataSetCRS);
        Point2D.Double vPos = new Point2D.Double(dataSetCoord.getCoordinate().getX(), dataSetCoord.getCoordinate().getY());
        Message.print("PanoramaViewer", "Finding near photo at "
                + dataSetCoord);
        nearPhoto = photoProject.getType().findNearestPhoto(photoType, null, vPos);
        if (nearPhoto != null) {
            Message.print("PanoramaViewer", "The project type found a near photo");
            return nearPhoto;
        }

        // Otherwise find a photo by filtering the dataset.

        double searchDistance = 5.0;

        if (photoType.equals("Planar")) {
            searchDistance = 10.0;
        }

        CRSCoordinate photoCoord = coord.transformTo(view.getCRS());

        // Size of one pixel at the coordinate
        double scale;
        // In 3D the pixel size depends on the distance from the projection origin; in 2D it is the
        // work set's render-to-system scale.
        if (view.is3D()) {
            OPoint3D roundPos = OPoint3D.fromCoordinate(
                    photoCoord.getCoordinate(), false);
            final double vDist = roundPos.getDistance(
                    view.getProjection().getOrigin());
            scale = view.getProjection().getRaster().getPixelSizeAtDistance(vDist);
        } else {
            scale = view.getWorkSet().getRenderToSystemScale();
        }

        // Worked value: a 3D pixel size of 0.2 at that distance and a panorama search give an
        // extent of 5 * 0.2 = 1.0 on each axis.
        double ds2 = searchDistance * scale;
        Message.print("PanoramaViewer", "Margin bounds = " + ds2);
        SpatialBounds sb = SpatialBounds.fromCoordinate(
                photoCoord.getCoordinate(), ds2, ds2, ds2);
        // The box is built in the view CRS and moved into the dataset CRS because the area filter
        // runs in dataset coordinates.
        SpatialBounds f = sb.transformToCRS(view.getCRS(),
                photoDataSetCRS);

        Message.print("PanoramaViewer", "Fetch bounds are " + f);
        ObjectHolder[] holders = ds.filterObjects(new AreaFilter(f));
        ObjectWrapper[] possies = ObjectWrapper.create(ds.getOrbitClient(),
                holders);
        Message.print("PanoramaViewer", "Found " + possies.length + " photos");

        // With nothing in the box the result is null; otherwise the candidates are sorted by
        // distance to the point and the nearest one is returned.
        if (possies.length == 0) {
            nearPhoto = null;
        } else {
            Arrays.sort(possies, new DistanceComparator(photoProject, photoCoord));
            nearPhoto = possies[0];
        }
        return nearPhoto;
    }

    /**
     * Finds the nearest photos to 'coord' with the given photo type, widening
     * the search distance step by step.
     *
     * @param photoProject          Photo Project.
     * @param photoType             Photo type.
     * @param ds                    Photo data set.
     * @param coord                 Coordinate.
     * @param srcCoord              Position used for the visibility check, or null to use 'coord'.
     * @param view                  View definition, or null.
     * @param checkTilt             Check visibility of the photos.
     * @param maxSearchDist         Search distance step.
     * @return ObjectWrapper
     * @throws Exception
     */

    public static ObjectWrapper[] findNearPhotos(
            Project photoProject,
            String photoType,
            I_DataSet ds,
            CRSCoordinate coord,
            CRSCoordinate srcCoord,
            ViewDefinition view,
            boolean checkTilt,
            double maxSearchDist) throws Exception {
        // Searches in a local metric plane around the point so the distances are measured in
        // metres rather than in degrees of the dataset CRS.
        ObjectHolder[] holders = null;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        CRSCoordinate dataSetCoord = coord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding near photos at "
                + dataSetCoord +
                " (maximum search distance = " + maxSearchDist + ")");
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(dataSetCoord.getCRS(), dataSetCoord.getCoordinate());
        CRSCoordinate metricCoord = dataSetCoord.transformTo(metricCRS);

        CRSCoordinate altCoord;
        // srcCoord, when given, is the position used for the visibility check instead of the
        // search point.
        if (srcCoord!=null) {
            altCoord=srcCoord.transformTo(photoDataSetCRS);
        } else {
            altCoord=dataSetCoord;
        }

        double distance = maxSearchDist;
        // Up to five tries with a growing box: a step of 10 gives sizes 10, 20, 30, 40 and 50; the
        // first try that finds anything stops the loop.
        for (int i=0; i<5; i++) {
            Message.print("PanoramaViewer", "Margin bounds with search distance = " + distance);

            SpatialBounds sb = SpatialBounds.fromCoordinate(
                    metricCoord.getCoordinate(), distance, distance, distance);
            SpatialBounds f = sb.transformToCRS(metricCRS, photoDataSetCRS);
            Message.print("PanoramaViewer", "Fetch bounds are " + f);
            holders = ds.filterObjects(new AreaFilter(f));
            if (holders!=null) {
                if (holders.length>0) {
                    break;
                }
            }
            distance = distance + maxSearchDist;
        }

        if (holders!=null) {
            if (holders.length>0) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo objects");
                ObjectWrapper[] photos = ObjectWrapper.create(
                        ds.getOrbitClient(),
                        holders);
                Message.print("PanoramaViewer", "Photo type is : " + photoType);
                ObjectWrapper[] visiblePhotos;
                // With checkTilt the found photos are filtered for visibility from altCoord;
                // otherwise all are kept.
                if (checkTilt) {
                    visiblePhotos = PlanarPhotos.checkVisibilityPlanarPhotos(photoProject,
                            photoType,
                            altCoord,
                            photos);
                } else {
                    visiblePhotos = photos;
                }
                Message.print("PanoramaViewer", "Found " + visiblePhotos.length + " visible photos");
                CRSCoordinate photoCoord;
                // Sorting is by distance to the point in the view CRS when a view is given, else
                // in the dataset CRS.
                if (view != null) {
                    photoCoord = coord.transformTo(view.getCRS());
                } else {
                    photoCoord = dataSetCoord;
                }
                // If the visibility check removes every photo, the unfiltered set is sorted and
                // returned instead of an empty result.
                if (visiblePhotos.length==0) {
                    // No visible photos, so fall back to all found photos
                    Arrays.sort(photos, new DistanceComparator(photoProject, photoCoord));
                    return photos;
                } else {
                    Arrays.sort(visiblePhotos, new DistanceComparator(photoProject, photoCoord));
                    return visiblePhotos;
                }
            }
        }
        Message.print("PanoramaViewer", "Found "
                + "0" + " photo objects (increases the maximum search distance in preference panel)");
        // Returns an empty array, never null, when five tries find nothing.
        return new ObjectWrapper[]{};
    }

    /**
     * Finds alternative photos around 'coord', widening the search distance
     * until enough photos are found, and clips the result to the maximum count.
     *
     * @param photoProject          Photo Project.
     * @param ds                    Photo data set.
     * @param coord                 Coordinate.
     * @param maxSearchDist         Search distance step.
     * @param maxPossiblePhotos     Maximum number of photos to return.
     * @return ObjectWrapper
     * @throws Exception
     */

    private static ObjectWrapper[] findAlternativePhotos(Project photoProject,
                                                         I_DataSet ds,
                                                         CRSCoordinate coord,
                                                         double maxSearchDist,
                                                         int maxPossiblePhotos) throws Exception {
        ObjectHolder[] holders = null;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        // The coordinate is moved into the dataset CRS first; later sorting also uses this dataset
        // coordinate.
        coord = coord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding alternative photos at "
                + coord +
                " (maximum search distance = " + maxSearchDist + " and max photos = " + maxPossiblePhotos + ")");
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(coord.getCRS(), coord.getCoordinate());
        CRSCoordinate metricCoord = coord.transformTo(metricCRS);

        double distance = maxSearchDist;
        // The box grows by maxSearchDist per try until at least maxPossiblePhotos are found or
        // five tries are done; then the last result is used.
        for (int i=0; i<5; i++) {
            Message.print("PanoramaViewer", "Margin bounds with search distance = " + distance);
            SpatialBounds sb = SpatialBounds.fromCoordinate(
                    metricCoord.getCoordinate(), distance, distance, distance);
            SpatialBounds f = sb.transformToCRS(metricCRS, photoDataSetCRS);
            holders = ds.filterObjects(new AreaFilter(f));
            if (holders!=null) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo holders");
                // Worked case: wanting 5 photos, a first try finding 2 goes on, a second finding 7
                // stops; the 7 are sorted by distance and the nearest 5 kept.
                if (holders.length>=maxPossiblePhotos) {
                    break;
                }
            }
            distance = distance + maxSearchDist;
        }

        if (holders!=null) {
            if (holders.length > 0) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo objects");
                ObjectWrapper[] photos = ObjectWrapper.create(
                        ds.getOrbitClient(),
                        holders);
                Arrays.sort(photos, new DistanceComparator(photoProject, coord));
                // Clipping after the sort keeps the nearest ones.
                photos = clipWrappers(photos, maxPossiblePhotos);
                Message.print("PanoramaViewer", "Clipped photos : " + photos.length + " (maximum photos = " + maxPossiblePhotos + ")");
                return photos;
            }
        }
        Message.print("PanoramaViewer", "Found "
                + "0" + " photo objects (increases the maximum search distance in preference panel)");
        return new ObjectWrapper[]{};
    }

    /**
     * Two wrappers count as the same only when both model definition id and object id match; a
     * null on either side is never the same.
     */
    public static boolean checkTwoWrappersIfTheSame(ObjectWrapper w1, ObjectWrapper w2) {
        if (w1==null || w2==null)
        {
            return false;
        }
        else if (w1.getModelDefinition().getId() == w2.getModelDefinition().getId()
                && w1.getObjectId() == w2.getObjectId()) // Same model definition and same object.
        {
            return true;
        }
        return false;
    }

    /**
     * Puts the given wrapper at the front when it is missing; if present the original array comes
     * back unchanged, in its own order.
     */
    private static ObjectWrapper[] prependWrapperIfMissing(ObjectWrapper[] wrappers, ObjectWrapper wrapper){
        // Check if wrapper exists in wrappers.
        boolean exists = false;
        for (int i=0; i<wrappers.length; i++)
        {
            if (checkTwoWrappersIfTheSame(wrappers[i],wrapper))
            {
                exists = true;
                break;
            }
        }
        if (exists==true)
        {
            return wrappers; // Already present.
        }
        else
        {
            ArrayList<ObjectWrapper> newWrappers = new ArrayList<ObjectWrapper>();
            newWrappers.add(wrapper);
            // Add rest of wrappers.
            for (int i=0; i<wrappers.length; i++)
            {
                newWrappers.add(wrappers[i]);
            }
            return newWrappers.toArray(new ObjectWrapper[]{});
        }
    }



    /**
     * The box half-size is maxSearchDistance / 2, built in a metric plane around coord and
     * filtered in coord's own CRS, so callers must pass coord in the dataset CRS.
     */
    private static ObjectWrapper[] findOtherPhotos(Project photoProject,
                                                     I_DataSet ds, CRSCoordinate coord, ObjectWrapper photo, double maxSearchDistance)
         throws Exception {
        String crs = coord.getCRS();
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(crs, coord.getCoordinate());
        CRSCoordinate metricCoord = coord.transformTo(metricCRS);
        double distance = maxSearchDistance/2.0;

        SpatialBounds sb = SpatialBounds.fromCoordinate(metricCoord.getCoordinate(), distance, distance, distance);
        SpatialBounds f = sb.transformToCRS(metricCRS, crs);

        ObjectHolder[] holders = ds.filterObjects(new AreaFilter(f));
        ObjectWrapper[] wrappers;
        // No holders in the box gives an empty array.
        if (holders.length==0)
        {
            // Nothing.
            return new ObjectWrapper[]{};
        }
        else
        {
            wrappers = ObjectWrapper.create(ds.getOrbitClient(),
                    holders);
            String photoId=null;
            // Photos are excluded by photo id only when a photo is given and has an id; otherwise
            // every photo in the box comes back.
            if (photo!=null)
            {
                photoId = photoProject.getPhotoId(photo);
            }

            if (photoId==null)
            {
                return wrappers;
            }
            else
            {
                // We must exclude the same photo.
                ArrayList<ObjectWrapper> dif = new ArrayList<ObjectWrapper>();
                for (int i=0; i<wrappers.length; i++)
                {
                    ObjectWrapper w2 = wrappers[i];
                    String id2 = photoProject.getPhotoId(w2);
                    if (photoId.equals(id2)==false)
                    {
                        // Included.
                        dif.add(w2);
                    }
                }
                return dif.toArray(new ObjectWrapper[]{});
            }
        }
    }


    /**
     * Finds planar-photos around the focus coordinate, widening the search
     * radius step by step, and returns them sorted by 3D distance.
     */
    public static ObjectWrapper[] findFocusPlanarPhotos(Project photoProject,
                                                String photoType,
                                                I_DataSet ds,
                                                CRSCoordinate selectCoord,
                                                CRSCoordinate viewPos,
                                                ViewDefinition view,
                                                ObjectWrapper selectedPhotoWrapper,
                                                double maxSearchDistance,
                                                 ObliqueManager om,
                                                String[] orientations
    )
            throws Exception {
        // The search itself runs in the dataset CRS, while sorting uses the view position when
        // given, else the selected point, both moved into the view CRS.
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        CRSCoordinate dataSetCoord = selectCoord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding focus planar-photos at "
                + dataSetCoord +
                " (maximum search distance = " + maxSearchDistance + ")");
        CRSCoordinate photoCoord;
        if (viewPos!=null) {
            Message.print("PanoramaViewer","Use view position to sort by distance");
            photoCoord=viewPos.transformTo(view.getCRS());
        } else {
            Message.print("PanoramaViewer","Use focus position to sort by distance");
            photoCoord = selectCoord.transformTo(view.getCRS());
        }
        ArrayList<ObjectWrapper> wrapList = new ArrayList<ObjectWrapper>();
        double distance = maxSearchDistance;
        // Five tries by default, seven when an oblique manager is present; each try widens the
        // radius by maxSearchDistance, and findOtherPhotos halves it, so a step of 20 gives
        // half-sizes 10, 20, 30 and so on.
        int maxAttempts = 5;
        if (om!=null) {
            // Search further when an oblique manager is present.
            maxAttempts = 7;
        }
        for (int i=0; i<maxAttempts; i++) {
            String logString;
            logString = "Find planar-photos in search radius = " + distance;
            Message.print("PanoramaViewer", logString);
            ObjectWrapper[] photos = findOtherPhotos(photoProject,
                    ds,
                    dataSetCoord,
                    selectedPhotoWrapper,
                    distance);

            if (photos.length>0) {
                Message.print("PanoramaViewer",
                        "Found " + photos.length + " planar-photos");
                // Check visibility.
                photos = PlanarPhotos.checkVisibilityPlanarPhotos(photoProject,
                        photoType,
                        dataSetCoord,
                        photos);
                Message.print("PanoramaViewer",
                        "Found " + photos.length + " visible planar-photos after check visibility");
                if (om!=null && orientations!=null) {
                    // Check image directions.
                    photos = om.checkImageDirections(photoProject, orientations, photos);
                    Message.print("PanoramaViewer", "Found " +
                            photos.length + " planar-photos after check image directions");
                }
                // Do not enter same planar-photo.
                int existCount=0;
                int notExistCount=0;
                for (int j=0; j<photos.length; j++)
                {
                    ObjectWrapper photo = photos[j];
                    boolean alreadyExists = PlanarPhotos.planarPhotoAlreadyInList(wrapList, photo);
                    if (alreadyExists==false)
                    {
                        notExistCount++;
                        wrapList.add(photo);
                    }
                    else
                    {
                        existCount++;
                    }
                }
                Message.print("PanoramaViewer", "'" + existCount + "' planar-photo(s) already exists in the list");
                Message.print("PanoramaViewer", "'" + notExistCount + "' planar-photo(s) added to the list");
                Message.print("PanoramaViewer",
                    "Found " + wrapList.size() + " visible planar-photos after check existing");
                // The search stops once more than 10 photos are collected; otherwise it runs
                // through every try.
                if (wrapList.size()>10)
                {
                    Message.print("PanoramaViewer","We have more than " +
                            10 + " planar-photos " +
                            "'" + wrapList.size() + "', so stop searching!");
                    break;
                }
            }
            else
            {
                Message.print("PanoramaViewer", "No planar-photos found with search distance " + distance);
            }
            distance = distance + maxSearchDistance;
        }
        ObjectWrapper[] wrappers = wrapList.toArray(new ObjectWrapper[0]);
        Message.print("PanoramaViewer", "Planar-photo list to start : " + wrappers.length);
        if (wrappers.length==0) {
            return new ObjectWrapper[]{};
        }
        else
        {
            // Sorted by 3D distance to the sort position, then clipped to the nearest 10.
            Arrays.sort(wrappers, new DistanceComparator3D(photoProject, photoCoord));
            wrappers = clipWrappers(wrappers,
                    10);
            Message.print("PanoramaViewer", "Clipped planar-photos : " + wrappers.length +
                " (maximum photos = " + 10 + ")");
            return wrappers;
        }
    }

    

    /**
     * Copies the first limit entries; a limit above the length copies all, and a limit of 0 gives
     * an empty array.
     */
    private static ObjectWrapper[] clipWrappers(ObjectWrapper[] list, int limit) throws Exception {
        int num = Math.min(list.length, limit);
        ObjectWrapper[] out = new ObjectWrapper[num];
        for (int i = 0; i < num; i++) {
            out[i] = list[i];
        }
        return out;
    }

    /**
     * Gets the tilt angle from the photo position to the selected coordinate.
     *
     * @return Double, or null when the tilt is not checked
     * @throws Exception
     */
    private static Double getTiltToPhoto(boolean checkTilt,
                                         String inputCRS,
                                         CRSCoordinate sel,
                                         Project photoProject,
                                         ObjectWrapper photoObj) throws Exception {
        // The tilt is the angle of the vector from the photo position to the selected point, both
        // in inputCRS; with checkTilt false the result is null so callers leave the tilt unset.
        Double value;
        if (checkTilt){
            sel = sel.transformTo(inputCRS);
            OPoint3D point = photoProject.getPhotoPosition3(photoObj, inputCRS);
            final OPoint3D imgPoint = OPoint3D.fromCoordinate(sel.getCoordinate(), false);
            final OPoint3D imgVec = imgPoint.subtract(point);
            value = ViewProjection.getTiltAngle(imgVec);
        } else {
            value = null;
        }
        return value;
    }


    /**
     * Open photo viewers for the photos found near the given coordinate
     *
     */
    private void openPhotoViewers(Component component, ViewDefinition viewDefinition, boolean alignTiltToPhoto, Double forcePan, boolean forceTilt, Double tilt, CRSCoordinate coordinate, CRSCoordinate geographicCoordinate, String searchMode, I_DataSet photoDataSet, Project project, boolean coordinateFromContextMenu) throws Exception {

        // We find all near photos for a given coordinate and then we filter them

        // Search distance
        double searchDistance = getMaximumSearchDistanceOpenImage();

        // Image directions
        String[] imageDirections = getImageDirections();


        //
        // We start by finding near photos for a given coordinate
        //

        ObjectWrapper[] nearPhotos;
        // In "Planar" mode the point is replaced by the cursor position in the view CRS unless it
        // came from the context menu, and the search uses findFocusPlanarPhotos with
        // geographicCoordinate as sort position; other modes use findNearPhotos with the
        // context-menu flag as visibility check.
        if (searchMode.equals("Planar")) {
            if(!coordinateFromContextMenu) {
                coordinate = getDesktop().getViewingManager().getCursorPosition(component, viewDefinition.getCRS());
            }
            nearPhotos = findFocusPlanarPhotos(project, searchMode, photoDataSet, coordinate, geographicCoordinate, viewDefinition, null, searchDistance, obliqueManager, imageDirections);
        }
        else {
            nearPhotos = findNearPhotos(project, searchMode, photoDataSet, coordinate, null, viewDefinition, coordinateFromContextMenu, searchDistance);
        }

        // The point in the view CRS is used for every heading and tilt computed below.
        final CRSCoordinate viewCoordinate = coordinate.transformTo(viewDefinition.getCRS());

        //
        // Now, we can filter the found photos depending on image_directions
        //

        // We close all the previous photo viewers
        closeAllViewers();

        // The case where we have defined image directions
        if(obliqueManager != null && imageDirections != null) {
            // With an oblique manager and image directions, one viewer opens per direction,
            // showing the first photo that passes that direction's check; directions without a
            // photo are skipped with a warning, and the method returns without trying the other
            // modes.
            for(int i = 0; i < imageDirections.length; i++) {
                String imageDirection = imageDirections[i];
                Message.print("PanoramaViewer", "Image direction = " + imageDirection);

                ObjectWrapper[] imageDirectionPhotos;

                // Find the photo we really want for this image direction
                imageDirectionPhotos = obliqueManager.checkImageDirection(project, imageDirection, nearPhotos);
                if(imageDirectionPhotos.length == 0) {
                    Message.printWarning("PanoramaViewer", "No photos found for image direction '" + imageDirection + "'");
                    continue;
                }

                ObjectWrapper photo = imageDirectionPhotos[0];
                OPoint3D photoPosition = project.getPhotoPosition3(photo, viewDefinition.getCRS());
                // atan2(dx, dy) measures the heading from north, clockwise: a point 10 east of the
                // photo (dx 10, dy 0) gives 90 degrees, one due north gives 0.
                double forceHeading = Angles.radToDeg(Math.atan2(viewCoordinate.getCoordinate().getX() - photoPosition.getX(), viewCoordinate.getCoordinate().getY() - photoPosition.getY()));

                // Compute viewer tilt
                Double viewerTilt = getTiltToPhoto(alignTiltToPhoto, viewDefinition.getCRS(), viewCoordinate, project, photo);

                // Open the photo!
                addPhotoViewer2(photo, searchMode, null, forceHeading, viewerTilt, viewCoordinate, null, forcePan, forceTilt, tilt, filterNearPhotos(imageDirectionPhotos), imageDirection);
            }
            return;
        }

        ObjectWrapper[] filteredPhotos = null;
        ObjectWrapper[] alternativeWrappers              = null;

        // The forward-intersection preference switches from "open the nearest N" to "open the best
        // pair of photos seen from crossing directions".
        boolean createCouples = openForForwardIntersection();
        Message.print("PanoramaViewer", "Open for forward intersection? " + createCouples);
        if(!createCouples) {

            // Clip
            I_Wizard wizard = context.getApplication().getWorkspace().getWizard();
            if(wizard != null) {
                wizard.getStepList().getStepIndex();
            }
            // The number of viewers comes from the preference for a single click; the nearest
            // photos are kept.
            int imagesToOpen = getPreferencesPanel().getImageViewsOpenSingleClick();
            filteredPhotos = clipWrappers(nearPhotos, imagesToOpen);

            // We add more options for panorama wizards
            if (searchMode.equals("Panorama")) {
                final int alternatives = 5;
                alternativeWrappers = findAlternativePhotos(project, photoDataSet, coordinate, searchDistance, alternatives);
            }
        }
        else {
            // find the best couple of two photos available
            Message.print("PanoramaViewer", "Create couples between all the candidate positions : " + nearPhotos.length);
            ArrayList<ObjectWrapper[]> list = new ArrayList<>();
            // Every ordered pair of distinct photos is tried, so each pair appears twice, once per
            // order.
            for (int i1 = 0; i1 < nearPhotos.length; i1++) {
                ObjectWrapper photo0 = nearPhotos[i1];
                for (int i2 = 0; i2 < nearPhotos.length; i2++) {
                    ObjectWrapper photo = nearPhotos[i2];
                    if(photo0 == photo) {
                        continue;
                    }

                    ObjectWrapper[] couple = null;

                    if(photo0 != null && photo != null) {
                        OPoint3D coordinat3 = OPoint3D.fromCoordinate(viewCoordinate.getCoordinate(), true);

                        OPoint3D positionC0 = project.getPhotoPosition3(photo0, viewCoordinate.getCRS());
                        double angleC0 = ViewProjection.getPanAngle(coordinat3.subtract(positionC0));

                        OPoint3D positionC = project.getPhotoPosition3(photo, viewCoordinate.getCRS());
                        double angleC = ViewProjection.getPanAngle(coordinat3.subtract(positionC));

                        // We just want to open images that represent an angle superior to 70 and inferior to 110
                        double crossing = Math.abs(angleC0 - angleC);
                        if (crossing > 180.0) {
                            crossing = 360.0 - crossing;
                        }
                        if (crossing > 70 && crossing < 110) {
                            couple = new ObjectWrapper[]{photo0, photo};
                        }
                    }

                    if(couple != null) {
                        list.add(couple);
                    }
                }
            }

            Message.print("PanoramaViewer", "List with couples = " + list.size());
            if (list.size() > 0) {

                Double refValue = null;
                ObjectWrapper[] coupleWinner = null;

                // find the best couple to keep.
                // We check the sum of the distances of the central coordinate to the photos.
                for (int i = 0; i < list.size(); i++) {
                    ObjectWrapper[] couple = list.get(i);

                    OPoint3D coordinat3 = OPoint3D.fromCoordinate(viewCoordinate.getCoordinate(), true);
                    OPoint3D photoC0 = project.getPhotoPosition3(couple[0], viewCoordinate.getCRS());
                    OPoint3D photoC1 = project.getPhotoPosition3(couple[1], viewCoordinate.getCRS());

                    double currentValue =
                            CoordinateUtils.distance2D(photoC0.getCoordinate(), coordinat3.getCoordinate()) +
                            CoordinateUtils.distance2D(photoC1.getCoordinate(), coordinat3.getCoordinate());

                    if(refValue == null || refValue > currentValue) {
                        refValue = currentValue;
                        coupleWinner = couple;
                    }
                }

                Message.print("PanoramaViewer", "Best couple with lowest value (" + refValue + ") to focus coordinate!");

                if(coupleWinner != null) {
                    filteredPhotos = coupleWinner;
                }
            }

            // Use default mode
            if(filteredPhotos == null) {
                final int imagesToOpen = 1;
                filteredPhotos = clipWrappers(nearPhotos, imagesToOpen);

                // We add more options for panorama wizards
                if (searchMode.equals("Panorama")) {
                    final int alternatives = 5;
                    alternativeWrappers = findAlternativePhotos(project, photoDataSet, coordinate, searchDistance, alternatives);
                }
            }
        }

        // Open viewers
        for(int i = 0; i < filteredPhotos.length; i++) {
            ObjectWrapper photo = filteredPhotos[i];
            OPoint3D photoPosition = project.getPhotoPosition3(photo, viewDefinition.getCRS());
            double forceHeading = Angles.radToDeg(Math.atan2(viewCoordinate.getCoordinate().getX() - photoPosition.getX(), viewCoordinate.getCoordinate().getY() - photoPosition.getY()));

            // Compute viewer tilt
            Double viewerTilt = getTiltToPhoto(alignTiltToPhoto, viewDefinition.getCRS(), viewCoordinate, project, photo);

            ObjectWrapper[] alternativeViewers;

            // Complete the set of viewer
            if (alternativeWrappers != null) {
                alternativeViewers = prependWrapperIfMissing(alternativeWrappers, photo);
            }
            else if (!createCouples){
                alternativeViewers = nearPhotos;
            }
            else {
                if(searchMode.equals("Panorama")) {
                    int secondColorMaxCount = 3;
                    ObjectWrapper[] secondNearPhotos = findAlternativePhotos(project, photoDataSet,
                            new CRSCoordinate(viewDefinition.getCRS(), photoPosition.getCoordinate()), searchDistance, secondColorMaxCount);

                    alternativeViewers = secondNearPhotos;
                }
                else {
                    alternativeViewers = nearPhotos;
                }
            }

            // Get image direction when available
            String imageDirection = null;
            // The image direction is looked up only when an oblique manager exists and is passed
            // to the viewer as its application id.
            if(obliqueManager != null) {
                imageDirection = obliqueManager.getImageDirection(project, photo);
            }

            // The list to open
            addPhotoViewer2(photo, searchMode, null, forceHeading, viewerTilt, viewCoordinate, null, forcePan, forceTilt, tilt, filterNearPhotos(alternativeViewers), imageDirection);
        }
    }


    /**
     * Open a viewer at the start position found in the point cloud near the given coordinate.
     *
     * @param coordinate The coordinate
     * @param goalPan    The pan angle
     */
    private void showPanoramaAt(CRSCoordinate coordinate, Double goalPan) throws Exception {
        // Opens a viewer without a photo at the start position the point cloud dataset gives for
        // the coordinate; without a start position only a warning is logged.
        Project project = getProject();
        I_DataSet photoDataSet = project.getPhotoDataSet("PointCloud");
        CRSCoordinate photoPositionCRS = MoMaDataType.getViewerStartPosition(photoDataSet, coordinate);
        if(photoPositionCRS == null) {
            Message.printWarning("PanoramaViewer", "Failed to find a start position for " + coordinate);
            return;
        }
        addPhotoViewer2(null, null, photoPositionCRS, goalPan, null, null, null, null, false, null, filterNearPhotos((ObjectWrapper[]) null), null);
    }


    /**
     * Show a 3d viewer at the given coordinate.
     *
     * @param coordinate The coordinate of the object placed
     * @param pan        the pan of the object if it has one, null otherwise
     * @param goalZ      The z level to view at, null otherwise
     */
    @Override
    public final void show3D(CRSCoordinate coordinate, Double pan, Double goalZ) throws Exception {
        // Does nothing without a project or without a PointCloud dataset, and returns early with a
        // warning when no start position is found.
        Message.print("PanoramaViewer", "Show 3D-viewer");
        Project project = context.getProject();
        if(project == null) {
            return;
        }
        Message.print("PanoramaViewer", "Adding photo at " + coordinate + " with pan " + pan + " and z " + goalZ);

        // We search for the pointCloud data type and, if any, start a viewer at the photo
        // nearest to the provided position.
        I_DataSet photoDataSet = project.getPhotoDataSet("PointCloud");
        boolean havePointCloud = photoDataSet != null;
        Message.print("PanoramaViewer", "Have pointcloud? " + havePointCloud);
        if (havePointCloud) {
            // Find the photo to show
            CRSCoordinate startPosition;
            startPosition = MoMaDataType.getViewerStartPosition(photoDataSet, coordinate);
            if(startPosition == null) {
                Message.printWarning("PanoramaViewer", "Failed to find a start position for " + coordinate);
                return;
            }

            // Find a viewer number that has still no corresponding viewer
            PhotoViewer viewer;
            // Same smallest-free-id rule as addPhotoViewer2.
            int i = 1;
            while(true) {
                viewer = findViewer(i);
                if(viewer == null) {
                    break;
                }
                i++;
            }

            // Viewer created without a photo, starting at the point cloud start position.
            viewer = new PhotoViewer(this, i, null, startPosition, null, null, null, null);

            // Set the pan to match
            if (pan != null) {
                // A pan is applied unless the viewer has a fixed projection.
                boolean setPan = true;
                // Prevent setting the pan on viewers with a fixed projection
                if (viewer.getSpatialViewer().hasFixedProjection()) {
                    setPan = false;
                }

                if (setPan) {
                    panViewer(viewer, pan);
                }
            }

            // goalZ replaces only the height of the start position; X and Y stay those of the
            // start position.
            if(goalZ != null) {
                // Set the correct z-level to view the goal coordinate
                Coordinate photoC = startPosition.getCoordinate();
                OPoint3D position = new OPoint3D(photoC.getX(), photoC.getY(), goalZ, false);
                viewer.getSpatialViewer().setViewPosition(startPosition.getCRS(), position);
            }

            // Same update sequence as in addPhotoViewer2 after the add; the viewer is added to the
            // measure manager but not as a function listener.
            photoViewers.add(viewer);

            // Update
            refreshViewers();
            informViewerListeners();
            setComponents();
            repaintViewport();
            updateToolbarViewers();

            // Add viewer to measure manager
            measureManager.addViewer(viewer.getSpatialViewer());

            viewer.getSpatialViewer().setProperty("Viewing", Boolean.TRUE);
        }
    }

    /**
     * Find the photos to open, by photo id, by timestamp or else near the coordinate
     *
     * @param viewer Current viewer of the search
     * @throws Exception Some exception
     */
    private static ObjectWrapper[] findPhotosByIdOrTime(Project project, Viewer viewer, String searchMode, I_DataSet photoDataSet, OPoint3D viewCoordinate, double approximativeScreenRadius, Double timestamp, Map<String, Object> properties) throws Exception {
        // Order of preference: an explicit "photo_id" property, then a timestamp, then photos near
        // the position within the given radius.
        ObjectWrapper[] wrappers = new ObjectWrapper[0];

        // Photo id
        if (properties != null && properties.get("photo_id") != null) {
            // Now search for this photo id
            String photoId = (String) properties.get("photo_id");
            Message.print("PanoramaViewer", "We have a photo id : " + photoId);
            String id;
            // Every model definition is scanned block by block until a wrapper's photo id equals
            // the wanted id; if none matches, the empty array is returned without falling back to
            // timestamp or position.
            for (ModelDefinition definition : photoDataSet.getModelDefinitions()) {
                ModelIterator iterator = photoDataSet.getModel(definition.getId(), null, true, true, null);

                Model model;
                while ((model = iterator.nextBlock()) != null) {
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        ObjectWrapper amos = new ObjectWrapper(photoDataSet, definition, model.getObject(i));
                        if ((id = project.getPhotoId(amos)) != null) {
                            if (id.equals(photoId)) {
                                wrappers = new ObjectWrapper[]{amos};
                                break;
                            }
                        }
                    }
                }
                // The iterator is closed before moving on to the next definition.
                iterator.close();

                if (wrappers.length > 0) {
                    return wrappers;
                }
            }
            return wrappers;
        }

        // Timestamp
        if (timestamp != null) {
            // Find the minimal distance
            ObjectWrapper minTimeObject = null;
            double minTime = 0;
            // The timestamp is compared as a whole number of the same unit as the raw photo
            // timestamps; values that do not parse as a long count as 0.
            long refTimestamp = timestamp.longValue();


            Message.print("PanoramaViewer", "We have a timestamp : " + refTimestamp);

            String rawTimestamp;
            long time;
            for (ModelDefinition definition : photoDataSet.getModelDefinitions()) {
                ModelIterator iterator = photoDataSet.getModel(definition.getId(), null, true, true, null);

                Model model;
                while ((model = iterator.nextBlock()) != null) {
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        ObjectWrapper amos = new ObjectWrapper(photoDataSet, definition, model.getObject(i));
                        rawTimestamp = project.getRawTimestamp(amos);
                        time = Numbers.getLong(rawTimestamp, 0L);

                        double diff = Math.abs(time - refTimestamp);
                        // The first photo seen sets the start minimum; later ones replace it only
                        // when strictly closer, so ties keep the earlier photo.
                        if (minTimeObject == null) {
                            minTimeObject = amos;
                            minTime = diff;
                            continue;
                        }

                        if (minTime > diff) {
                            minTime = diff;
                            minTimeObject = amos;
                        }
                    }
                }
                iterator.close();

                // Returns after the first model definition that holds any object, so later
                // definitions are not compared.
                if (minTimeObject != null) {
                    return new ObjectWrapper[]{minTimeObject};
                }
            }
        }

        // Approximative position
        return project.getNearbyPhotos(searchMode, photoDataSet, viewer.getViewCRS(), viewCoordinate, approximativeScreenRadius, null);
    }

    /**
     * Step into a panorama viewer, looking from the photo towards the goal coordinate.
     *
     * @param dataType       The data type
     * @param project        The project
     * @param newViewer      The viewer to step into the panorama
     * @param photo          The photo to step into
     * @param goalCoordinate a goal coordinate to align on
     * @param navParam       Optional navigation parameters, may hold a "tilt"
     * @throws Exception Construction exception
     */
    private static void stepIntoPanoramaViewer(MoMaDataType dataType, Project project, Viewer newViewer, ObjectWrapper photo, OPoint3D goalCoordinate, Map<String, Object> navParam) throws Exception {

        // Position of the photo in the CRS of the viewer
        CRSCoordinate photoCoordinate3 = project.getPhotoPosition2(photo);
        // The photo position is moved into the viewer CRS so the pan to the goal is computed in
        // one system.
        photoCoordinate3 = photoCoordinate3.transformTo(newViewer.getViewCRS());
        Coordinate coordinate = photoCoordinate3.getCoordinate();

        // Worked values: photo at (0,0) and goal at (0,10) give pan 0; goal at (10,0) gives 90.
        double goalPan = Angles.radToDeg(Math.atan2(goalCoordinate.getX() - coordinate.getX(), goalCoordinate.getY() - coordinate.getY()));
        // Default tilt is -20 degrees; a "tilt" string in the navigation parameters replaces it,
        // keeping -20 when it does not parse.
        double goalTilt = -20;
        // We possibly have the tilt parameter set
        if(navParam != null) {
            final String key = "tilt";
            Object value = navParam.get(key);
            if (value != null) {
                String tiltString = (String) value;
                goalTilt = Numbers.getDouble(tiltString, goalTilt);
            }
        }

        // If we have a Z level above 0, we take the tilt towards the goalCoordinate
        if (goalCoordinate.getZ() > 0) {
            OPoint3D center = OPoint3D.fromCoordinate(coordinate, false);
            goalTilt = ViewProjection.getTiltAngle(goalCoordinate.subtract(center));
        }

        Message.print("PanoramaViewer", "Viewer tilt is '" + goalTilt + "'");
        // Pan, tilt and the viewer's current field of view are packed into one OPoint3D as the
        // viewing angles.
        LayerPanorama.stepIntoPanorama(newViewer, dataType, project, photo,
                new OPoint3D(goalPan, goalTilt, newViewer.getViewFOV(), false), null,false);
    }
    private Element element;
    private ToolAction firstAction;
    private ToolAction secondAction;
    private ToolAction thirdAction;
    private JButton firstButton;
    private JButton secondButton;
    /**
     * Run and run-group wizards are created on first use, reused after, and checked by
     * isNoProcedureOpen.
     */
    private StandardWizard openRunGroupWizard;
    private StandardWizard closeRunGroupWizard;
    private StandardWizard openRunWizard;
    private StandardWizard closeRunWizard;

    @Override
    public final String focusPanoViewerToPosition(CRSCoordinate point, Double yaw,
            OLine2D openEWBounds, double searchDistance, boolean closeUnattachedImages,
            boolean openFullScreen,
            Map<String, Object> options) {
        // Returns null on success and a short message on failure, so callers test for null.
        Message.print("PanoramaViewer","Focus pano viewer to a position");
        if (point==null) {
            return "No position";
        }
        MoMaDataType type = getProjectDataType();
        if (type==null) {
            return "No datatype";
        }
        Project project = type.getProject();
        if (project==null) {
            return "No project";
        }

        // With closeUnattachedImages all current viewers close first, so the count below is zero.
        if (closeUnattachedImages) {
            //Close all open photo viewers
            removeAllPhotoViewers();
        }

        int nb = getPhotoViewerCount();
        Viewer[] viewers = new Viewer[nb];
        for (int i=0;i<nb;i++) {
            viewers[i] = getPhotoViewer(i).getSpatialViewer();
        }

        // With no viewer open, one is opened through show3D; in 3D-view mode it stands 7 units
        // south of and 3 above the point, so a point at (100, 200, 10) gives (100, 193, 13).
        if (nb==0) {
            Message.print("PanoramaViewer","We have no pano-viewer available");
            try {
                if (!openFullScreen) {
                    Message.print("PanoramaViewer","Show one pano-viewer (3D View)");
                    double offset = 7.0;
                    Coordinate pointCoordinate = point.getCoordinate();
                    double positionX = pointCoordinate.getX();
                    double positionY = pointCoordinate.getY() - offset;
                    double positionZ = pointCoordinate.getZ() + 3.0;
                    Coordinate position = new Coord3dDouble(positionX, positionY, positionZ);
                    CRSCoordinate pos = new CRSCoordinate(point.getCRS(), position);

                    show3D(pos, 0.0, positionZ);

                    // The count is taken again because show3D may open nothing.
                    nb = getPhotoViewerCount();
                    if (nb>0) {
                        IPhotoViewer view = getPhotoViewer(0);
                        Viewer v = view.getSpatialViewer();
                        // Default tilt -25 degrees, replaced by a parseable "tilt" option.
                        double newtilt=-25.0;
                        if (options!=null) {
                            Object otilt = options.get("tilt");
                            if (otilt!=null) {
                                String stilt = (String)otilt;
                                newtilt = Numbers.getDouble(stilt,-25.0);
                            }
                        }
                        Message.print("PanoramaViewer","Set view tilt : " + newtilt);

                        v.setViewTilt(newtilt);
                    } else {
                        if (closeUnattachedImages) {
                            removeAllPhotoViewers();
                        }
                        return "No viewer opened";
                    }
                } else {
                    // In image-view mode the viewer opens at the point itself and then steps into
                    // the nearest photo.
                    Message.print("PanoramaViewer","Show one pano-viewer (Image View)");
                    Coordinate pointCoordinate = point.getCoordinate();
                    double positionX = pointCoordinate.getX();
                    double positionY = pointCoordinate.getY();
                    double positionZ = pointCoordinate.getZ();
                    Coordinate position = new Coord3dDouble(positionX, positionY, positionZ);
                    CRSCoordinate pos = new CRSCoordinate(point.getCRS(), position);

                    show3D(pos, 0.0, positionZ);
                    nb = getPhotoViewerCount();

                    if (nb>0) {
                        IPhotoViewer view = getPhotoViewer(0);
                        Viewer v = view.getSpatialViewer();
                        PhotoViewer PV = findViewerBySpatialViewer(v);

                        if (PV!=null && PV.isPointCloudImageOn()){
                            PV.showPointCloud();

                        }

                        CRSCoordinate cpos = point.transformTo(v.getViewCRS());
                        OPoint3D pos3D = OPoint3D.fromCoordinate(cpos.getCoordinate(),false);
                        ObjectWrapper[] list = new ObjectWrapper[0];
                        // Panorama photos are tried first; the planar dataset is searched only
                        // when that gives nothing.
                        I_DataSet panoDataSet = project.getType().getDataSet("Panorama");
                        if (panoDataSet!=null) {
                            list = findPhotosByIdOrTime(project, v,
                                    "Panorama", panoDataSet,
                                    pos3D, searchDistance, yaw, options);
                        }
                        I_DataSet planarDataSet = project.getType().getDataSet("Planar");
                        if (planarDataSet!=null && list.length==0) {
                            list = findPhotosByIdOrTime(project, v,
                                    "Planar", planarDataSet,
                                    pos3D, searchDistance, yaw, options);
                        }
                        // No photo found closes the viewers again when asked and returns the
                        // message instead of stepping in.
                        if (list.length==0) {
                            Message.print("PanoramaViewer","List with nearby photos is empty");
                            if (closeUnattachedImages) {
                                removeAllPhotoViewers();
                            }
                            return "No Mapping image found.";
                        } else {
                            ObjectWrapper o = list[0];
                            stepIntoPanoramaViewer(type, project, v, o, pos3D, options);
                        }
                    } else {
                        return "No viewer opened";
                    }
                }
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",ex,"Error while show one pano-viewer");
                return "Error while show one viewer";
            }
        } else {
            Message.print("PanoramaViewer","We have a pano-viewer");
            try {
                // With viewers open only the first one is moved.
                Viewer v = viewers[0];
                
                CRSCoordinate cpos = point.transformTo(v.getViewCRS());

                Coordinate pp = cpos.getCoordinate();
                // A free-moving viewer is just repositioned 7 units south and 3 above the point
                // with pan 0; otherwise it steps into a nearby photo.
                if (v.isFreeMoving()) {
                    Message.print("PanoramaViewer","Focus one pano-viewer (3D View)");

                    double offset = 7.0;
                    double positionX = pp.getX();
                    double positionY = pp.getY() - offset;
                    double positionZ = pp.getZ() + 3.0;
                    OPoint3D pos3D = new OPoint3D(positionX, positionY, positionZ,false);
                    double newtilt=-25.0;
                    if (options!=null) {
                        Object otilt = options.get("tilt");
                        if (otilt!=null) {
                            String stilt = (String)otilt;
                            newtilt = Numbers.getDouble(stilt,-25.0);
                        }
                    }
                    Message.print("PanoramaViewer","Set view position with tilt : " + newtilt);
                    v.setViewPosition(null, pos3D, 0.0, newtilt, 0.0, v.getViewFOV(), true);
                } else {
                    Message.print("PanoramaViewer","Focus one pano-viewer (Image View)");

                    double positionX = pp.getX();
                    double positionY = pp.getY();
                    double positionZ = pp.getZ();
                    OPoint3D pos3D = new OPoint3D(positionX, positionY, positionZ,false);

                    ObjectWrapper[] list = new ObjectWrapper[0];
                    I_DataSet panoDataSet = project.getType().getDataSet("Panorama");
                    if (panoDataSet!=null) {
                        list = findPhotosByIdOrTime(project, v,
                                "Panorama", panoDataSet, pos3D,
                                searchDistance, yaw, options);
                    }
                    I_DataSet planarDataSet = project.getType().getDataSet("Planar");
                    if (planarDataSet!=null && list.length==0) {
                        list = findPhotosByIdOrTime(project, v,
                                "Planar", planarDataSet, pos3D,
                                searchDistance, yaw, options);
                    }
                    if (list.length==0) {
                        Message.print("PanoramaViewer","List with nearby photos is empty");
                        return "No Mapping image found.";
                    } else {
                        Message.print("PanoramaViewer","View line 2D? " + openEWBounds);
                        // With a view line given, the first photo (in search order) lying to the
                        // right of that line is chosen; when none does, nothing happens and null
                        // is still returned.
                        if (openEWBounds!=null) {
                            //Search for an image on the right side of the view line
                            ObjectWrapper found = null;

                            Message.print("PanoramaViewer","Number of photos : " + list.length);
                            for (int i=0;i < list.length; i++) {
                                ObjectWrapper o = list[i];

                                CRSCoordinate projCoordinate = project.getPhotoPosition2(o);

                                projCoordinate = projCoordinate.transformTo(v.getViewCRS());

                                OPoint2D projPoint = OPoint2D.fromCoordinate(projCoordinate.getCoordinate(),false);

                                boolean isRight = openEWBounds.isRight(projPoint);

                                if (isRight) {
                                    found = o;
                                    break;
                                }

                            }

                            if (found!=null) {
                                // Steps in without a goal direction, unlike
                                // stepIntoPanoramaViewer, which aims at the point.
                                LayerPanorama.stepIntoPanorama(v, type, project, found, null, null, false);
                            }
                        } else {
                            ObjectWrapper o = list[0];
                            stepIntoPanoramaViewer(type, project, v, o, pos3D, options);
                        }
                    }


                }
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",ex,"Error while focus one pano-viewer");
                return "Can't open a viewer";
            }
        }
        return null;
    }

    /**
     * Add photos at a certain coordinate.
     * @param point Coordinate where to add images
     * @throws Exception If anything goes wrong
     */
    public final void addPhotos(CRSCoordinate point) throws Exception {
        // Plain call: no yaw, not a single click.
        this.addPhotos(point, false);
    }

    public final void addPhotos(CRSCoordinate point,Double yaw) throws Exception {
        // Opens photos at the point with a given yaw and no FOV.
        this.addPhotosAtCoordinate(point,yaw, false, null,false, null);
    }


    /**
     * Add photos at a certain coordinate.
     * @param point Coordinate where to add images
     * @throws Exception If anything goes wrong
     */
    public final void addPhotos(CRSCoordinate point,boolean singleClick) throws Exception {
        // Same as the other overloads but carries the single-click flag, which forces tilt
        // alignment in 3D views.
        this.addPhotosAtCoordinate(point,null, singleClick, null,false,null);
    }


    public final void addPhotos(CRSCoordinate point,Double yaw, Double fov) throws Exception {
        // Opens photos with both a yaw and an initial field of view.
        this.addPhotosAtCoordinate(point,yaw, false, fov,false,null);
    }



    /**
     * focusToPosition passes its getTilt option as singleClick and its field of view as the third
     * argument, which goes on as initialFov; the index is a viewer id as text.
     */
    private void addPhotosToViewer(CRSCoordinate point,boolean singleClick,Double yaw,String index) throws Exception {
        Double rasterPixelSize = null;
        boolean getTilt = false;
        //Get the spatialViewer at the index given in parameter
        if (index!=null){
            // A non-numeric index throws NumberFormatException from Integer.parseInt, which
            // focusToPosition catches and reports.
            PhotoViewer photoViewer = this.findViewer(Integer.parseInt(index));
            if (photoViewer!=null){
                // With a matching viewer, its point cloud state and raster pixel size carry over
                // to the viewer that opens.
                getTilt = photoViewer.isPointCloudImageOn();
                Viewer spatialViewer = photoViewer.getSpatialViewer();
                double viewRasterPixelSize = spatialViewer.getViewRasterPixelSize();
                rasterPixelSize = new Double(viewRasterPixelSize);
            }
        }
        this.addPhotosAtCoordinate(point,null, singleClick, yaw,getTilt,rasterPixelSize);
    }


    /**
     * Uses the first open photo viewer whose view CRS string equals the point's CRS; without one,
     * the main viewport is used and the single-click flag is dropped.
     */
    private void  addPhotosAtCoordinate(CRSCoordinate point, Double yaw, boolean singleClick, Double initialFov, boolean showPointCloud, Double rasterPixelSize) throws Exception {
        String CRS = point.getCRS();
        Viewer[] views = this.getViewers();
        Component viewComponent = null;
        ViewDefinition viewDef = null;
        int size = views.length;
        for (int i=0;i<size;i++) {
            Viewer view = views[i];
            String vcrs = view.getViewCRS();

            if (vcrs.equals(CRS)) {
                viewComponent = view.getViewComponent().getComponent();
                viewDef = view.getViewComponent().getViewDefinition();
                break;
            }
        }
        if (viewDef==null){
            addPhotosToDataSets(getViewComponent(), getViewDefinition(),
            point,null,
            false, yaw,false, initialFov,showPointCloud,rasterPixelSize);
        }
        else{
            addPhotosToDataSets(viewComponent,viewDef,
            point,null,
            false, yaw,singleClick, initialFov,showPointCloud,rasterPixelSize);
        }
    }    

    private void addPhotosInView(Component viewComponent, ViewDefinition viewDef,
            CRSCoordinate point, boolean singleClick, Double yaw, Double initialFov) throws Exception {
            // Always handled as a single click with no heading, and tilt alignment is requested
            // exactly when the view is 3D.
            addPhotosToDataSets(viewComponent,viewDef,
            point,null,
            true, null,viewDef.is3D(), null,false,null);
    }

     /**
     * This method return null if navigation isn't enabled,
     * Otherwise, if <b>nearphotos</b> is null this method return a new empty array,
     * else this method return <b>nearphotos</b>
     */
    private ObjectWrapper[] filterNearPhotos(ObjectWrapper[] nearphotos){
        // Null when navigation is off in the preferences; with navigation on, a null input becomes
        // an empty array so viewers always get a list.
        if (getPreferencesPanel().isNavigationEnable()){
            if (nearphotos==null)
                return new ObjectWrapper[]{};

            return nearphotos;
        }
        return null;
    }


    /**
     * Finds the near photos, lets the project pick the photo that follows the given one in
     * sequence and returns the angle between them; any failure or missing photo gives null, so no
     * rotation is applied.
     */
    private static Double calculateHeadingToNextPhoto(ViewDefinition viewDef, Project project
            , String photoDatatypeId, I_DataSet photoCollection
            , CRSCoordinate position, ObjectWrapper image
            , boolean is3D, double searchDistance) {
        try {
            Message.print("PanoramaViewer","Calculate the heading focus to next photo ID");

            ObjectWrapper[] nearPhotos = findNearPhotos(project, photoDatatypeId,
                    photoCollection, position, null, viewDef, is3D, searchDistance);
            if (nearPhotos.length==0) {
                return null;
            }

            ObjectWrapper nextImage = project.getSequencePhoto(image, nearPhotos);
            if (nextImage==null) {
                return null;
            }
            Double angle = Project.getAngle(project, image, nextImage);
            return angle;
        } catch (Exception e) {
            Message.printError("PanoramaViewer",e,"Calculate the heading focus to next photo ID");
            return null;
        }
    }

    private void addPhotosToDataSets(Component viewComponent, final ViewDefinition viewDef,
            CRSCoordinate point, CRSCoordinate otherPoint,
            boolean singleClick, Double heading, boolean getTilt, Double initialFov, boolean showPointCloud, Double pixelSize) throws Exception {
        // Without a project nothing happens.
        Project project = context.getProject();
        if (project==null) {
            //We should do nothing
            return;
        }
        Message.print("PanoramaViewer","Adding photos at " + point + " with pan " + heading);
        boolean is3D = true;
        // A 2D coordinate object marks a map click; anything else is treated as a 3D location.
        if (point.getCoordinate() instanceof Coord2dDouble) {
            is3D = false;
        }
        Message.print("PanoramaViewer","3D location? " + is3D);

        // Which of the three datasets exist decides the branch below; panorama photos are
        // preferred over planar ones wherever both exist.
        I_DataSet panoDataSet = getProject().getPhotoDataSet("Panorama");
        boolean havePanoramaPhotos = panoDataSet!=null;
        Message.print("PanoramaViewer","Have panorama photos? " + havePanoramaPhotos);

        I_DataSet planarDataSet = getProject().getPhotoDataSet("Planar");
        boolean havePlanarPhotos = planarDataSet!=null;
        Message.print("PanoramaViewer","Have planar photos? " + havePlanarPhotos);

        I_DataSet pointcloudDataSet = getProject().getPhotoDataSet("PointCloud");
        boolean havePointcloudLayer = pointcloudDataSet!=null;
        Message.print("PanoramaViewer","Have pointcloud? " + havePointcloudLayer);

        Message.print("PanoramaViewer","Single click? " + singleClick);
        Message.print("PanoramaViewer","Get tilt? " + getTilt);
        Message.print("PanoramaViewer","FOV? " + initialFov);
        Message.print("PanoramaViewer","Show Point Cloud? " + showPointCloud);
        Message.print("PanoramaViewer","View raster pixelsize? " + pixelSize);


        // Branches: a nearby photo is shown directly; otherwise, with a heading and a point cloud,
        // showPanoramaAt opens at the point; otherwise openPhotoViewers searches a wider area.
        ObjectWrapper currentplanarPhoto;
        if (havePanoramaPhotos && !havePlanarPhotos && !havePointcloudLayer){
            // Panorama-only projects: unlike the point cloud branches, the single-click flag does
            // not force tilt alignment here.
            if ((currentplanarPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                //We should search for a photo...
                openPhotoViewers(viewComponent, viewDef, getTilt,
                        initialFov, showPointCloud, pixelSize,
                        point, otherPoint, "Panorama",
                        panoDataSet, project, is3D);
            } else {
                // Panorama viewers open level; the heading is the 3D view's pan, else the
                // direction to the next photo in the sequence.
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentplanarPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentplanarPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (!havePanoramaPhotos && havePlanarPhotos && !havePointcloudLayer) {
            // Planar-only projects: the tilt is computed towards the clicked point when tilt
            // alignment is requested.
            if ( (currentplanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                openPhotoViewers(viewComponent, viewDef, getTilt,
                        initialFov, showPointCloud, pixelSize,
                        point, otherPoint, "Planar",
                        planarDataSet, project, is3D);
            } else {
                Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                        project, currentplanarPhoto);
                addPhotoViewer2(currentplanarPhoto, "Planar",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);


            }
        }
        else if (havePanoramaPhotos && !havePlanarPhotos && havePointcloudLayer) {
            // Panorama with point cloud: a single click in a 3D view always asks for tilt
            // alignment before searching.
            ObjectWrapper currentPanoramaPhoto;
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                // A known heading means the call came with a direction, for example from a drag;
                // the point cloud viewer then opens at the point facing it.
                if (heading!=null) {
                    this.showPanoramaAt(point,heading);
                } else {
                    if (viewDef.is3D()) {
                        if (singleClick) {
                            getTilt = true;
                        }
                    }
                    openPhotoViewers(viewComponent, viewDef, getTilt,
                            initialFov, showPointCloud, pixelSize,
                            point, otherPoint, "Panorama",
                            panoDataSet, project, is3D);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (!havePanoramaPhotos && havePlanarPhotos && havePointcloudLayer) {
            // Planar with point cloud: the same fallback rules as the panorama case, searching in
            // the planar dataset.
            ObjectWrapper currentPlanarPhoto;
            if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                if (heading!=null) {
                    this.showPanoramaAt(point,heading);
                } else {
                    if (viewDef.is3D()) {
                        if (singleClick) {
                            getTilt = true;
                        }
                    }
                    openPhotoViewers(viewComponent, viewDef, getTilt,
                            initialFov, showPointCloud, pixelSize,
                            point, otherPoint, "Planar",
                            planarDataSet, project, is3D);
                }
            } else {
                Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                        project, currentPlanarPhoto);
                addPhotoViewer2(currentPlanarPhoto, "Planar",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (havePanoramaPhotos && havePlanarPhotos && havePointcloudLayer) {
            ObjectWrapper currentPanoramaPhoto;
            // All three datasets: a panorama photo wins, then a planar photo, then the point cloud
            // or a wider panorama search.
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                ObjectWrapper currentPlanarPhoto;
                //We should check if we can stand on a planar photo...
                if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                    if (heading!=null) {
                        this.showPanoramaAt(point,heading);
                    } else {
                        if (viewDef.is3D()) {
                            if (singleClick) {
                                getTilt = true;
                            }
                        }
                        openPhotoViewers(viewComponent, viewDef, getTilt,
                                initialFov, showPointCloud, pixelSize,
                                point, otherPoint, "Panorama",
                                panoDataSet, project, is3D);
                    }        
                } else {
                    Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                            project, currentPlanarPhoto);
                    //A planar photo is close enough, we should get it
                    addPhotoViewer2(currentPlanarPhoto, "Planar",
                            null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                            filterNearPhotos(null), null);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (havePanoramaPhotos && havePlanarPhotos && !havePointcloudLayer) {
            ObjectWrapper currentPanoramaPhoto;
            // Panorama and planar without point cloud: with a heading and no nearby photo nothing
            // opens, since showPanoramaAt is not tried in this branch.
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                // We should look for a planar photo that we could stand on
                ObjectWrapper currentPlanarPhoto;
                if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                    if (heading!=null) {
                        return;
                    } else {
                        if (viewDef.is3D()) {
                            if (singleClick) {
                                getTilt = true;
                            }
                        }
                        openPhotoViewers(viewComponent, viewDef, getTilt,
                                initialFov, showPointCloud, pixelSize,
                                point, otherPoint, "Panorama",
                                panoDataSet, project, is3D);
                    }
                } else {
                    Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                            project, currentPlanarPhoto);
                    // A planar photo will do the deal...
                    addPhotoViewer2(currentPlanarPhoto, "Planar",
                            null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                            filterNearPhotos(null), null);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }else if (!havePanoramaPhotos && !havePlanarPhotos && havePointcloudLayer){
            // Only a point cloud: the point cloud viewer opens at the point, with the heading if
            // one was given.
            this.showPanoramaAt(point,heading);

        }else{
            // No photo or point cloud dataset: only a warning is logged.
            Message.printWarning("PanoramaViewer", "Can't open photos at a certain location");
        }

    }


    public final void openRunGroup(){
        try{
            // Wizards are built once and re-initialised on every show so they start from a fresh
            // state; the wizard gets keyboard focus after it is shown.
            if(openRunGroupWizard==null){
                openRunGroupWizard = OpenRunGroupWizard.createOpenRunGroupWizard(this.wizardContext, this);
            }
            OpenRunGroupWizard.initialiseOpenRunGroupWizard(openRunGroupWizard);
            wizardContext.showWizard(openRunGroupWizard, openRunGroupWizard.getComponent());
            OpenRunGroupWizard.setFocusOnComponent(openRunGroupWizard);
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while opening run-group");
        }
    }

    /**
     * Built once, re-initialised and shown; errors are logged only.
     */
    public final void closeRunGroup(){
        try{
            if(closeRunGroupWizard==null){
                closeRunGroupWizard = CloseRunGroupWizard.createCloseRunGroupWizard(this.wizardContext, this);
            }
            CloseRunGroupWizard.initialiseCloseRunGroupWizard(closeRunGroupWizard);
            wizardContext.showWizard(closeRunGroupWizard, closeRunGroupWizard.getComponent());
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while closing run-group");
        }
    }

    public final void openRun(){
        try{
            if(openRunWizard==null){
                openRunWizard = OpenRunWizard.createOpenRunWizard(this.wizardContext, this);
            }
            OpenRunWizard.initialiseOpenRunWizard(openRunWizard);
            wizardContext.showWizard(openRunWizard, openRunWizard.getComponent());
            OpenRunWizard.setFocusOnComponent(openRunWizard);
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while opening run");
        }
    }
    public final void closeRun(){
        try{
            if(closeRunWizard==null){
                closeRunWizard = CloseRunWizard.createCloseRunWizard(this.wizardContext, this);
            }
            CloseRunWizard.initialiseCloseRunWizard(closeRunWizard);
            wizardContext.showWizard(closeRunWizard, closeRunWizard.getComponent());
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while closing run");
        }
    }
    private PanoramaPreferencesPanel resources;
    // 1 while placing a point to open a photo viewer, 2 while the view point functions run
    private int functionMode;
    /**
     * Each wizard field stays null until its first use; isNoProcedureOpen skips null ones.
     */
    private StandardWizard createRunGroupWizard;
    private StandardWizard importRunWizard;
    private StandardWizard addRunWizard;
    private StandardWizard optimizeRunWizard;
    private StandardWizard removeRunGroupWizard;
    private StandardWizard removeRunWizard;
    private StandardWizard processImageryRunWizard;
    private StandardWizard processDataRunWizard;
    /**
     * Captured once with the process-data wizard and passed back on each initialisation.
     */
    private I_WizardStep[] processDataSteps;

    public final void createRunGroup() {
        try {
            if (createRunGroupWizard == null) {
                // Created with false as its last option, the same value
                // createRunGroup(ProjectDeclaration[]) relies on when preselecting runs.
                createRunGroupWizard = CreateRunGroupWizard
                        .createCreateRunGroupWizard(wizardContext, this, false);
            }
            CreateRunGroupWizard
                    .initialiseCreateRunGroupWizard(createRunGroupWizard);
            wizardContext.showWizard(createRunGroupWizard,
                    createRunGroupWizard.getComponent());
            CreateRunGroupWizard
                    .setFocusOnComponent(createRunGroupWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating run-group");
        }
    }

    public final void importRun() {
        try {
            if (importRunWizard == null) {
                importRunWizard = ImportRunWizard
                        .createImportRunWizard(wizardContext, this);
            }
            ImportRunWizard
                    .initialiseImportRunWizard(importRunWizard);
            wizardContext.showWizard(importRunWizard,
                    importRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while creating run");
        }
    }

    public final void addRun(File file) {
        try {
            if (addRunWizard == null) {
                addRunWizard = AddRunWizard
                        .createAddRunWizard(wizardContext, this);
            }
            AddRunWizard.initialiseAddRunWizard(addRunWizard);
            wizardContext.showWizard(addRunWizard,
                    addRunWizard.getComponent());
            // A given file is handed to the add-run step after the wizard is shown, so the step
            // exists and can take it.
            if (file != null) {
                AddRunWizard.getAddRunStep(addRunWizard)
                        .setStep(file);
            }
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while adding run");
        }
    }

    public final void optimizeRun() {
        try {
            Project project = getProject();
            // Only logged, no dialog, when no run is open.
            if (project == null) {
                Message.print("PanoramaViewer", "No run is open!");
                return;
            }
            if (optimizeRunWizard == null) {
                optimizeRunWizard = OptimizeRunWizard
                        .createOptimizeRunWizard(wizardContext, this);
            }
            OptimizeRunWizard
                    .initialiseOptimizeRunWizard(optimizeRunWizard);
            wizardContext.showWizard(optimizeRunWizard,
                    optimizeRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while optimizing run");
        }
    }

    public final void informCatalogWhenClosingWizard(I_Wizard wizard) {
        if (wizard == null) {
            return;
        }
        String internalName = wizard.getInternalName();
        if (internalName == null) {
            return;
        }
        boolean changesRuns = false;
        // Only these four wizard names count as changing runs; any other wizard closes without
        // informing the catalog.
        if (internalName.equals("Setup") == true) {
            changesRuns = true;
        } else if (internalName.equals("ProcessImagery") == true) {
            changesRuns = true;
        } else if (internalName.equals("ProcessData") == true) {
            changesRuns = true;
        } else if (internalName.equals("EditRunGroup") == true) {
            changesRuns = true;
        }

        if (changesRuns == false) {
            return;
        }

        Project project = getProject();
        if (project == null) {
            return;
        }

        // The catalog gets just the current project's declaration, and only when a project is
        // open.
        informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{
            project.getDeclaration()
        }
        );
    }

    public final boolean isShowingWizardImportRun() {
        if (wizardContext == null) {
            return false;
        }
        if (importRunWizard == null) {
            return false;
        }
        // Both a created wizard and a showing component are needed for true.
        return wizardContext.isShowingWizard(importRunWizard,
                importRunWizard.getComponent());
    }

    public final void prepareTaskManager() {
        try {
            // Creates the process wizards in advance and registers this class as task listener, so
            // getLabel, processTask and removeTask can be called for import tasks.
            if (processImageryRunWizard == null) {
                processImageryRunWizard = ProcessImageryRunWizard
                        .createProcessImageryRunWizard(wizardContext, this);
            }
            if (processDataRunWizard == null) {
                processDataRunWizard = ProcessDataRunWizard
                        .createProcessDataRunWizard(wizardContext, this);
                processDataSteps = processDataRunWizard
                        .getSteps();
            }
            if (optimizeRunWizard == null) {
                optimizeRunWizard = OptimizeRunWizard
                        .createOptimizeRunWizard(wizardContext, this);
            }
            TaskManager taskManager = getTaskManager();
            if (taskManager != null) {
                taskManager.addTaskListener(this);
            }
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while prepare task manager");
        }
    }

    public final void processImageryRun() {
        try {
            if (processImageryRunWizard == null) {
                processImageryRunWizard = ProcessImageryRunWizard
                        .createProcessImageryRunWizard(wizardContext, this);
            }
            // The wizard is initialised with this viewer each time before it is shown.
            ProcessImageryRunWizard
                    .initialiseProcessImageryRunWizard(processImageryRunWizard, this);
            wizardContext.showWizard(processImageryRunWizard,
                    processImageryRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating 'process-imagery' run");
        }
    }

    public final void processDataRun() {
        try {
            if (processDataRunWizard == null) {
                processDataRunWizard = ProcessDataRunWizard
                        .createProcessDataRunWizard(wizardContext, this);
                processDataSteps = processDataRunWizard
                        .getSteps();
            }
            // The step array captured at creation is passed in so initialisation can rebuild the
            // wizard's step list from it.
            ProcessDataRunWizard.initialiseProcessDataRunWizard(
                    processDataRunWizard, processDataSteps, this);
            wizardContext.showWizard(processDataRunWizard,
                    processDataRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating 'process-data' run");
        }
    }

    public final void showTemplateStep() {
        if (processDataRunWizard == null) {
            return;
        }
        // Only acts while the process-data wizard is on screen; it jumps to the first
        // ProcessTemplateStep in the step list.
        if (processDataRunWizard.getComponent().isShowing() == false) {
            return;
        }
        WizardStepList stepList = processDataRunWizard.getStepList();
        for (int i = 0; i < stepList.size(); i++) {
            I_WizardStep step = stepList.get(i);
            if ((step instanceof ProcessTemplateStep) == false) {
                continue;
            }
            stepList.setStep(step);
            return;
        }
    }

    public final void removeRunGroup() {
        try {
            if (removeRunGroupWizard == null) {
                removeRunGroupWizard = RemoveRunGroupWizard
                        .createRemoveRunGroupWizard(wizardContext, this);
            }
            RemoveRunGroupWizard
                    .initialiseRemoveRunGroupWizard(removeRunGroupWizard);
            wizardContext.showWizard(removeRunGroupWizard,
                    removeRunGroupWizard.getComponent());
            RemoveRunGroupWizard.setFocusOnComponent(removeRunGroupWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while removing run-group");
        }
    }

    public final void removeRun() {
        try {
            if (removeRunWizard == null) {
                removeRunWizard = RemoveRunWizard
                        .createRemoveRunWizard(wizardContext, this);
            }
            RemoveRunWizard.initialiseRemoveRunWizard(removeRunWizard);
            wizardContext.showWizard(removeRunWizard,
                    removeRunWizard.getComponent());
            RemoveRunWizard.setFocusOnComponent(removeRunWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while removing run");
        }
    }

    public final void setup(boolean makeTransformationWithCorrespondingPoints0,
            String editRunLikeThisRunName0, boolean dirty0) {
        try {
            Project project = context.getProject();
            if (project == null) {
                Message.print("PanoramaViewer", "No project to setup");
                return;
            }
            // Project types that cannot edit their properties end here with a log line.
            boolean canEditProjectProperties = project.getType().canEditProjectProperties();
            Message.print("PanoramaViewer", "Can edit project properties : " + canEditProjectProperties);
            if (canEditProjectProperties == false) {
                Message.print("PanoramaViewer", "This type of project has no 'setup' wizard");
                return;
            }
            project.getType().editProjectProperties(this);
            // The annotations step follows only when asked, with the run name and dirty flag from
            // editRun.
            if (makeTransformationWithCorrespondingPoints0 == false) {
                return;
            }
            project.getType().showAnnotationsStep(editRunLikeThisRunName0, dirty0);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error during project setup");
        }
    }

    @Override
    public final boolean canOpenAnotherRunOrRunGroup(boolean runGroup) {
        // Any open procedure blocks the request with a warning dialog whose text depends on
        // whether a run or a run-group is meant.
        if (isNoProcedureOpen() == false) {
            if (runGroup == false) {
                Message
                        .printError("PanoramaViewer", "Can't open Run because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.open.run.title", "Open Run");
                String message = Settings.getLanguage("ext_panorama.open.run.message.block", "Close the opened procedure prior to open another Run.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            } else {
                Message
                        .printError("PanoramaViewer",
                                "Can't open Run-group because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.open.project.title",
                        "Open Group of Runs");
                String message = Settings.getLanguage("ext_panorama.open.project.message.block",
                        "Close the opened procedure prior to open another Group of Runs.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean canCloseRunOrRunGroup(boolean runGroup) {
        // Same blocking rule as opening, with close texts.
        if (isNoProcedureOpen() == false) {
            if (runGroup == false) {
                Message
                        .printError("PanoramaViewer", "Can't close Run because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.close.run.title", "Close Run");
                String message = Settings.getLanguage("ext_panorama.close.run.message.block",
                        "Close the opened procedure prior to close Run.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            } else {
                Message
                        .printError("PanoramaViewer",
                                "Can't close Run-group because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.close.project.title",
                        "Close Group of Runs");
                String message = Settings.getLanguage("ext_panorama.close.project.message.block",
                        "Close the opened procedure prior to close Group of Runs.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            }
        }
        return true;
    }

    /**
     * A procedure counts as open while any of these wizards is showing; with none showing, the
     * current project type can still forbid opening another run or project.
     */
    private boolean isNoProcedureOpen() {
        if (openRunGroupWizard != null) {
            if (openRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (closeRunGroupWizard != null) {
            if (closeRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (openRunWizard != null) {
            if (openRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (closeRunWizard != null) {
            if (closeRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (createRunGroupWizard != null) {
            if (createRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (importRunWizard != null) {
            if (importRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (addRunWizard != null) {
            if (addRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (optimizeRunWizard != null) {
            if (optimizeRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (removeRunGroupWizard != null) {
            if (removeRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (removeRunWizard != null) {
            if (removeRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (processImageryRunWizard != null) {
            if (processImageryRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (processDataRunWizard != null) {
            if (processDataRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }

        Project project = getProject();
        if (project != null) {
            boolean canOpenAnotherRunOrProject = project.getType().canOpenAnotherRunOrProject();
            if (canOpenAnotherRunOrProject == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * The tool action callback forwards to actionPerformed2 and ignores its result.
     */
    public final void actionPerformed(ToolAction action) {
        actionPerformed2(action);
    }

    /**
     * Actions are told apart by identity; several could in theory match, so each check runs
     * independently, and the method always returns false.
     */
    public final boolean actionPerformed2(ToolAction action) {
        if (action == primaryToolAction) {
            Message.print("PanoramaViewer", "'Activate Open View' action");
            // Open a Photo-Viewer
            functionMode = 1;
            if (openViewPointFunction2D != null) {
                openViewPointFunction2D.setDrawDragLines(true);
                openViewPointFunction2D.clearPoints();
                openViewPointFunction2D.start();
            }
            if (openViewPointFunction3D != null) {
                // The 3D and GL open functions start only when their viewer already has a view
                // position.
                if (getViewerComponent3D().getViewer().hasViewPosition() == true) {
                    openViewPointFunction3D.clearPoints();
                    openViewPointFunction3D.doStart();
                }
            }
            if (openViewPointFunctionGL != null) {
                if (getViewerComponentGL().getViewer().hasViewPosition() == true) {
                    openViewPointFunctionGL.clearPoints();
                    openViewPointFunctionGL.doStart();
                }
            }
        }
        if (action == openNextPhotoAction) {
            // Hotkeys shared between mapping tabs act only in the tab on screen.
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open next photo' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goNextImage();
                }
            }
        }
        if (action == openPreviousPhotoAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open previous photo' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goPreviousImage();
                }
            }
        }
        if (action == closeAllViewersAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Close all viewers' action");
                closeAllViewers();
            }
        }
        if (action == createSnapshotAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Create snapshot' action");
                PhotoViewer leftViewer = getLeftViewer();
                // The snapshot is taken in the first viewer only, with 1 as its argument.
                if (leftViewer != null) {
                    leftViewer.snapshot(1);
                }
            }
        }
        if (action == switchToPointCloudViewAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch view to Point Cloud' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.toPointCloud();
                }
            }
        }
        if (action == quaternaryToolAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch view to image view' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.showPanorama();
                }
            }
        }
        if (action == switchPointCloudVisibilityAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch Point Cloud visibility' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.showPointCloud();
                }
            }
        }
        if (action == openViewersJumpUpAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open viewers with jump up' action");
                // The same jump from the preferences is applied forward for "up" and negated for
                // "down".
                int jump = getOpenViewersWithJump();
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goToNextImageGroupJump(jump);
                }
            }
        }
        if (action == openViewersJumpDownAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open viewers with jump down' action");
                int jump = getOpenViewersWithJump();
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goToNextImageGroupJump(-jump);
                }
            }
        }
        if (action == openNearbyImageAction) {
            // This action changes a preference, so it runs whether or not the tab is showing.
            Message.print("PanoramaViewer", "'Open nearby image via photo position' action");
            getPreferencesPanel()
                    .doOpenImageViaPhotoPosition();
        }
        if (action == rotateRightAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Rotate view right' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doRotateView(true);
                }
            }
        }
        if (action == rotateLeftAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Rotate view left' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doRotateView(false);
                }
            }
        }
        if (action == openNextAlternativeImageAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open next alternative image' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doOpenAlternativeImage(true);
                }
            }
        }
        if (action == openPreviousAlternativeImageAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open previous alternative image' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doOpenAlternativeImage(false);
                }
            }
        }
        return false;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == focusButton) {
            // Mode 2 routes placed points to viewPointPlaced, which turns the open viewers towards
            // them.
            functionMode = 2;
            if (focusViewFunction2D != null) {
                focusViewFunction2D.doStart();
            }
            if (focusViewFunction3D != null) {
                focusViewFunction3D.doStart();
            }
            if (focusViewFunctionGL != null) {
                focusViewFunctionGL.doStart();
            }
        }
        if (e.getSource() == measureToolBarButton) {
            boolean visible = context.getApplication().getWorkspace().isElementVisible("torvibex_measure");
            // Shows the measure element when hidden and hides all elements (null) when it is
            // showing.
            if (visible == false) {
                context.getApplication().getWorkspace().setElementVisible("torvibex_measure");
            } else {
                context.getApplication().getWorkspace().setElementVisible(null);
            }
        }
        if (e.getSource() == setupButton) {
            setup(false, null, false);
        }
        if (e.getSource() == setupAnnotationsButton) {
            // Annotation setup uses the run name and dirty flag stored by editRun.
            setup(true, editRunName, dirty);
        }
        if (e.getSource() == browseButton) {
            if (photoViewers.size() == 0 && getProjectDataType() != null) {
                StandardValidation.isInhouse();
            }
            // Closes every viewer, whatever the state.
            closeAllViewers();
        }
        // The popup items bring the tab forward, take the cursor position in that view's CRS and
        // open photos there; without a cursor position the click is ignored.
        if (menuItem != null) {
            if (e.getSource() == menuItem) {
                toFront();
                I_ViewportComponent viewportComponent2D = getViewportComponent2D();
                Component view = viewportComponent2D.getComponent();
                final ViewDefinition viewDefinition = viewportComponent2D.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
        if (firstViewerMenuItem != null) {
            if (e.getSource() == firstViewerMenuItem.getMenuItem()) {
                toFront();
                ViewerComponent viewerComponent3D = getViewerComponent3D();
                Component view = viewerComponent3D.getComponent();
                final ViewDefinition viewDefinition = viewerComponent3D.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
        if (openViewMenuItemGL != null) {
            if (e.getSource() == openViewMenuItemGL.getMenuItem()) {
                toFront();
                ViewerComponent viewerComponentGL = getViewerComponentGL();
                Component view = viewerComponentGL.getComponent();
                final ViewDefinition viewDefinition = viewerComponentGL.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
    }

    /**
     * Mode 1 only; the point is in system coordinates of the current view definition and is
     * wrapped as a 2D coordinate, which marks it as a map click downstream.
     */
    public final void pointPlaced(PlacePointFunction function, Point2D.Double point) {
        if (functionMode == 1) {
            // Open a Photo-Viewer
            ViewDefinition viewDefinition = getViewDefinition();
            Component view = getViewComponent();
            CRSCoordinate coordinate = new CRSCoordinate(
                    viewDefinition.getCRS(),
                    new Coord2dDouble(point.x, point.y));
            try {
                addPhotosInView(view, viewDefinition, coordinate, true, null, null);
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",
                        ex, "Error while adding photo");
            }
        }
    }

    public final void pointClicked(PlacePointFunction function) {
    }
    private JButton toolButton;

    final OAdvancedSlider getSlider()
    {
        return gammaSlider;
    }

    final PanoramaPlayAction getPanoramaPlayAction()
    {
        return panoramaPlayAction;
    }


    //******************************************************************************************************************
    // Functions for processing mouse selection/dragging
    //******************************************************************************************************************

    public final void pointDragged(PlacePointFunction function, Point screenFrom, Point screenTo)
    {

        // Photos are added from a drag only when functionMode is exactly 1.
        if (functionMode != 1)
            return;

        // Both ends are turned into system coordinates so the drag direction is measured in map
        // units.
        Point2D.Double pFrom = function.screenToSystem(screenFrom);
        Point2D.Double pTo = function.screenToSystem(screenTo);

        // The drag gives a compass heading: dragging east (dx > 0, dy 0) gives 90, north gives 0,
        // west gives 180.
        double dAngle = 90. - Math.atan2(pTo.getY()-pFrom.getY(), pTo.getX()-pFrom.getX())/Math.PI * 180.;

        Component viewComponent = getViewComponent();
        ViewDefinition vd = getViewDefinition();
        CRSCoordinate coc = new CRSCoordinate(vd.getCRS(), new Coord2dDouble(pFrom.x, pFrom.y));

        try
        {
            // Photos open at the drag start facing the drag direction; with a heading known, a
            // missed photo falls back to the point cloud viewer instead of a wider search.
            addPhotosToDataSets(viewComponent, vd, coc, null, false, dAngle, vd.is3D(), null, false, null);
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while adding photo");
        }
    }

    public final boolean canDraggingWithLeftMouseButton(PlacePointFunction function)
    {
        // Returning false declines left-button dragging for this function.
        return false;
    }

    public final void pointPlaced(PlacePointFunction3D function, OPoint3D opPlaced)
    {
        // Photos are added from a placed point only when functionMode is exactly 1.
        if (functionMode != 1)
            return;

        // The 3D point is tagged with the main view's CRS.
        ViewDefinition vd = getViewDefinition();
        CRSCoordinate coc = new CRSCoordinate(vd.getCRS(), opPlaced.getCoordinate());

        try
        {
            Component viewComponent = getViewComponent();
            CRSCoordinate initialCrsCoordinate = null;

            // For UAS mapping the current view position goes along as second point; in the planar
            // search it becomes the sort reference.
            if (isUASMapping())
                initialCrsCoordinate = getViewPosition();

            // Treated as a single click without heading and without tilt alignment.
            addPhotosToDataSets(viewComponent, vd, coc, initialCrsCoordinate, true, null, false, null, false, null);
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while adding photo");
        }
    }

    public final void finishedPointPlacement(PlacePointFunction3D function)
    {
    }

    //******************************************************************************************************************
    // Functions that focus the panorama viewers on a coordinate
    //******************************************************************************************************************

    /**
     * Converts a coordinate to a coordinate in a dataset that is defined either by a photo data type or
     * by a planar data type.
     * @param coc The coordinate that is to be converted, or null.
     * @param p_panIDS The panorama dataset, or null.
     * @param pl_panIDS The planar dataset, or null.
     * @return The converted coordinate, or the input coordinate if there is no dataset or the conversion fails.
     */
    private static CRSCoordinate toDataSetCoordinate(CRSCoordinate coc, I_DataSet p_panIDS, I_DataSet pl_panIDS)
    {
        // The panorama dataset is preferred and the planar one used when it is missing; with
        // neither, or when the transform fails, the input comes back unchanged.
        if (p_panIDS == null)
            p_panIDS = pl_panIDS;
        if (p_panIDS == null)
            return coc;

        try
        {
            // The transform maps the view CRS of the input into the dataset's system.
            CoordinateTransform ct = ViewTransform.createForDataSet(p_panIDS.getDataSetDescription(), coc.getCRS());
            Coordinate cto = ViewTransform.viewToDataSetCoordinate(coc.getCoordinate(), ct);
            String sCRS = p_panIDS.getDataSetDescription().getCRS();
            CRSCoordinate cocOut = new CRSCoordinate(sCRS, cto);

            return cocOut;
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while converting coordinate");
            return coc;
        }
    }

    public final void viewPointPlaced(ViewPointFunction function, CRSCoordinate coc)
    {
        // Focusing runs only when functionMode is exactly 2. Every other count ignores the placed
        // point.
        if (functionMode != 2)
            return;

        PanoramaViewer panViewer = this;

        // The focus point is first moved into the photo dataset's system; each viewer then
        // converts it into its own view CRS.
        CRSCoordinate cocInPan = toDataSetCoordinate(coc, panViewer.getPanoramaPhotoDataSet(), panViewer.getPlanarDataSet());

        UIFDesktop desktop = panViewer.desktop;

        // With Ctrl held and ground-based mapping each viewer is aimed straight at the point;
        // otherwise GestureFocusTo focuses every viewer on it.
        boolean ctrl = desktop.getKeyboardManager().getCtrlStatus();

        if (ctrl)
        {
            if (isGroundMapping(panViewer))
            {
                for (int i=0;i<panViewer.photoViewers.size();i++)
                {
                    PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                    Viewer panViewerViewer = photoViewer.getSpatialViewer();
                    try
                    {
                        CRSCoordinate cocInViewViewerCRS = cocInPan==null ? null :
                            cocInPan.transformTo(photoViewer.getSpatialViewer().getViewCRS());

                        if (cocInViewViewerCRS != null)
                        {
                            // Planar viewers get a 2D compass heading to the point and a field of
                            // view from fovForDistance; others get the pan of the 3D direction
                            // vector, both at tilt 0.
                            if (photoViewer.getPlanarPhoto() != null)
                            {
                                Point2D.Double pto = new Point2D.Double(cocInViewViewerCRS.getCoordinate().getX(),
                                        cocInViewViewerCRS.getCoordinate().getY());
                                OPoint3D opoViewViewer = panViewerViewer.getViewPosition();
                                // PI/2 minus atan2(dy, dx) turns the math angle into a compass
                                // heading: a target due north (dx 0, dy > 0) gives 0.
                                double dAngle = Math.PI/2. - Math.atan2(pto.getY()-opoViewViewer.getY(), pto.getX()-opoViewViewer.getX());
                                panViewerViewer.setViewAngles(Angles.radToDeg(dAngle), 0., fovForDistance(opoViewViewer, pto));
                            }
                            else
                            {
                                OPoint3D opoViewViewer = panViewerViewer.getViewPosition();
                                // Viewers without a view position are skipped.
                                if (opoViewViewer == null) continue;
                                OPoint3D opoOut = OPoint3D.fromCoordinate(cocInViewViewerCRS.getCoordinate(), true);
                                OPoint3D vDir = opoOut.subtract(opoViewViewer);
                                double dAN = ViewProjection.getPanAngle(vDir);
                                panViewerViewer.setViewAngles(dAN, 0., fovForDistance(opoViewViewer,
                                        new Point2D.Double(opoOut.getX(), opoOut.getY())));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure for one viewer is logged and the next viewer is still aimed.
                        Message.printError("PanoramaViewer", e, "Error while focusing viewer");
                    }
                }
            }
            else
            {
                for (int i=0;i<panViewer.photoViewers.size();i++)
                {
                    PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                    Viewer panViewerViewer = photoViewer.getSpatialViewer();

                    GestureFocusTo.focusToCoordinate(panViewerViewer, cocInPan, 0., true);
                }
            }
        }
        else
        {
            for (int i=0;i<panViewer.photoViewers.size();i++)
            {
                PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                Viewer panViewerViewer = photoViewer.getSpatialViewer();

                GestureFocusTo.focusToCoordinate(panViewerViewer, cocInPan, 0., true);
            }
        }

        // The map is repainted so the hotspots follow the new viewing directions.
        panViewer.repaintViewport();
    }

    //******************************************************************************************************************
    // Functions relating to viewers in the viewer
    //******************************************************************************************************************

    public final int getViewerCount()
    {
        return photoViewers.size();
    }

    public final IPhotoViewer getViewer(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0..count-1, as ArrayList.get does.
        return photoViewers.get(index);
    }

    public final Viewer[] listAllViewers()
    {
        // Spatial viewers in display order.
        Viewer[] viewers = new Viewer[photoViewers.size()];
        for (int i=0;i<viewers.length;i++)
            viewers[i] = photoViewers.get(i).getSpatialViewer();

        return viewers;
    }

    public final PhotoViewer getLeftViewer()
    {
        // The first viewer in display order, or null when none is open.
        return photoViewers.size()==0 ? null : photoViewers.get(0);
    }

    //******************************************************************************************************************
    // Viewer listeners
    //******************************************************************************************************************

    @Override
    public final void addViewerListener(IViewerListener v)
    {
        viewerListeners.add(v);
    }

    @Override
    public final void removeViewerListener(IViewerListener v)
    {
        viewerListeners.remove(v);
    }

    public final void informViewerListeners()
    {
        // Viewer listeners are told first, then group listeners, each from a copy of its list.
        IViewerListener[] viewerListenerArray = viewerListeners.toArray(new IViewerListener[0]);

        for (IViewerListener viewerListener : viewerListenerArray)
            viewerListener.changedViewers(this);

        ViewerGroupListener[] viewerGroupListenerArray = groupListeners.toArray(new ViewerGroupListener[0]);

        for (ViewerGroupListener viewerListener : viewerGroupListenerArray)
            viewerListener.changedViewers(this);
    }

    public final void informViewerModeListeners(PhotoViewer photoViewer)
    {
        IViewerListener[] viewerListenerArray = viewerListeners.toArray(new IViewerListener[0]);

        // Only viewer listeners hear about mode changes; group listeners do not.
        for (IViewerListener viewerListener : viewerListenerArray)
            viewerListener.changedViewerMode(this, photoViewer);
    }

    public final void setComponents()
    {
        // Order: button states first, then the point cloud and vector overlay depth steps for the
        // current viewers.
        updateComponentStates();
        setMinimumViewDepthPointCloud();
        setMinimumViewDepthVectorOverlay();
    }

    //******************************************************************************************************************
    // Project listeners
    //******************************************************************************************************************

    @Override
    public final void addProjectListener(IProjectListener v)
    {
        projectListeners.add(v);
    }

    @Override
    public final void removeProjectListener(IProjectListener v)
    {
        projectListeners.remove(v);
    }

    public final void informProjectListeners()
    {
        IProjectListener[] projectListenerArray = projectListeners.toArray(new IProjectListener[0]);

        for (IProjectListener projectListener : projectListenerArray)
            projectListener.changedProject(this);
    }

    public final void enabledComponents()
    {
        PanoramaViewer pv = this;
        {
            // All popup items follow whether a project data type is loaded; null items are
            // skipped.
            if (pv.getProjectDataType() == null)
            {
                if (pv.menuItem != null)
                    pv.menuItem.setEnabled(false);
                if (pv.firstViewerMenuItem != null)
                    pv.firstViewerMenuItem.setEnabled(false);
                if (pv.openViewMenuItemGL != null)
                    pv.openViewMenuItemGL.setEnabled(false);
            }
            else
            {
                if (pv.menuItem != null)
                    pv.menuItem.setEnabled(true);
                if (pv.firstViewerMenuItem != null)
                    pv.firstViewerMenuItem.setEnabled(true);
                if (pv.openViewMenuItemGL != null)
                    pv.openViewMenuItemGL.setEnabled(true);
            }
        }

        updateComponentStates();
    }

    private void updateComponentStates()
    {
        // No data type disables everything; with a data type the primary action is on, and focus,
        // clear and gamma need at least one open viewer.
        if (getProjectDataType() == null)
        {
            primaryToolAction.setEnabled(false);
            focusButton.setEnabled(false);
            browseButton.setEnabled(false);
            gammaSlider.setEnabled(false);
        }
        else
        {
            primaryToolAction.setEnabled(true);

            if (getPhotoViewerCount() == 0)
            {
                focusButton.setEnabled(false);
                browseButton.setEnabled(false);
                gammaSlider.setEnabled(false);
            }
            else
            {
                focusButton.setEnabled(true);
                browseButton.setEnabled(true);
                gammaSlider.setEnabled(true);
            }
        }
    }

    //******************************************************************************************************************
    // Functions that repaint the viewers
    //******************************************************************************************************************

    @Override
    public final void repaintAllViewers(boolean softRepaint)
    {
        // Soft repaint is passed straight to each viewer's render call.
        for (int i=0;i<photoViewers.size();i++)
            photoViewers.get(i).getSpatialViewer().getViewComponent().render(softRepaint);
    }

    public final void repaintAllViewers()
    {
        // Full render without soft repaint.
        repaintAllViewers(false);
    }

    public final void reloadPhotos()
    {
        // Each viewer reloads its own photo.
        for (int i=0;i<photoViewers.size();i++)
            photoViewers.get(i).reloadPhoto();
    }

    public final void setAutoPlayThroughPhotos()
    {
        // A failure in one viewer stops the loop for the rest and is logged.
        try
        {
            // Set the auto-play-through photos for every photo viewer
            for (int i = 0; i < photoViewers.size(); i++)
            {
                PhotoViewer photoViewer = photoViewers.get(i);

                photoViewer.setAutoPlayThroughPhoto();
            }
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while set auto-play-through photos.");
        }
    }

    @Override
    public final void changedLayer(Layer sender)
    {
        // Any layer change redraws the photo viewers softly and then the map viewport.
        repaintAllViewers(true);

        repaintViewport();
    }

    //******************************************************************************************************************
    // Functions relating to changing the tool function
    //******************************************************************************************************************

    public final void setViewersToPanMode()
    {
        for (int i=0;i<photoViewers.size();i++)
        {
            Viewer viewer = photoViewers.get(i).getSpatialViewer();
            // Each viewer's own function manager supplies the pan function; listeners are told
            // afterwards, once per viewer.
            viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(PanFunction.class));
        }

        for (int i=0;i<photoViewers.size();i++)
            informViewerModeListeners(photoViewers.get(i));
    }

    public final void setViewersToMeasureMode(boolean measureModeIfFalse_Pan)
    {
        for (int i=0;i<photoViewers.size();i++)
        {
            Viewer viewer = photoViewers.get(i).getSpatialViewer();

            // True selects the measure function, false the 3D pan function.
            if (measureModeIfFalse_Pan)
            {
                viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(
                        MeasureFunction3D.class));
            }
            else
            {
                viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(
                        PanFunction3D.class));
            }
        }

        for (int i=0;i<photoViewers.size();i++)
            informViewerModeListeners(photoViewers.get(i));
    }

    //******************************************************************************************************************
    // Component listeners implementation
    //******************************************************************************************************************

    public final void componentResized(ComponentEvent e)
    {
        // Resizing rebuilds the viewer layout.
        refreshPanelViewers();
    }

    public final void componentMoved(ComponentEvent e)
    {
    }

    public final void componentHidden(ComponentEvent e)
    {
    }

    public final void componentShown(ComponentEvent e)
    {
    }

    //******************************************************************************************************************
    // Other functions
    //******************************************************************************************************************

    public final boolean areViewersSynchronized()
    {
        return syncCheckBox.isSelected();
    }

    public final ViewerComponent[] listViewers()
    {
        ViewerComponent[] viewerComponents = new ViewerComponent[photoViewers.size()];
        for (int i=0;i<viewerComponents.length;i++)
            viewerComponents[i] = photoViewers.get(i).getSpatialViewer().getViewComponent();

        return viewerComponents;
    }

    //******************************************************************************************************************
    // Actions
    //******************************************************************************************************************

    private boolean isSmartZoomInverted()
    {
        try
        {
            // Returns true when the "uif" preference MapSmartZoomDirection is false; a missing
            // manager, package or any error gives false.
            PreferenceManager prefMgr = getPreferenceManager();
            if (prefMgr == null)
                return false;

            PreferencePackage pkg = prefMgr.getPackage("uif");
            if (pkg == null)
                return false;

            boolean b = pkg.getBoolean("MapSmartZoomDirection");
            if (b == false)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while getting 'smartzoom-direction' setting");
            return false;
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e)
    {
        // Only the slider's change source counts; without a project data type the change is
        // ignored.
        if (e.getSource() == gammaSlider.getChangeEventSource())
        {
            PanoramaViewer panV = this;

            if (panV.context.getProjectDataType() == null)
                return;

            // The slider value is narrowed to float for the render parameters.
            float niew = (float)panV.gammaSlider.getValue();
            panV.context.getProjectDataType().getPanoramaRenderParameters().setGammaCorrection(niew);

            panV.repaintAllViewers(true);
        }

    }

    //******************************************************************************************************************
    // Other functions
    //******************************************************************************************************************

    @Override
    public final Viewer[] getViewers()
    {
        return listAllViewers();
    }

    public final void renderViewers(boolean softRepaint)
    {
        // On a soft repaint each viewer prepares first, then every view component renders with the
        // same flag.
        if (softRepaint)
            for (PhotoViewer photoViewer : photoViewers)
                photoViewer.prepareRender();

        for (Viewer v : getViewers())
            v.getViewComponent().render(softRepaint);
    }

    //******************************************************************************************************************
    // Group listeners
    //******************************************************************************************************************

    @Override
    public final void addGroupListener(ViewerGroupListener l)
    {
        groupListeners.add(l);
    }

    public final void removeGroupListener(ViewerGroupListener l)
    {
        groupListeners.remove(l);
    }

    @Override
    public final ViewerGroupListener[] getGroupListeners()
    {
        return groupListeners.toArray(new ViewerGroupListener[0]);
    }

    public final MapViewer findReferenceViewer()
    {
        // No reference viewer is provided here; null is returned.
        return null;
    }

    public final MapViewer findViewerById(String viewerId)
    {
        // Lookup by string id is not provided here; null is returned.
        return null;
    }

    //******************************************************************************************************************
    // Preferences call-backs
    //******************************************************************************************************************

    public final boolean isInverseZoom()
    {
        // Forwards the inverted smart-zoom preference.
        return isSmartZoomInverted();
    }

    public final boolean canSwitchBetweenPlanarsByPan()
    {
        // These forward to the preferences panel so viewers read the current options.
        return getPreferencesPanel().switchPlanars();
    }

    public final boolean canNavigateClosestPlanarOptions()
    {
        return getPreferencesPanel().navigationClosestPlanarOptions();
    }

    public final boolean canNavigateNearbyPlanarOptions()
    {
        return getPreferencesPanel().navigationNearbyPlanarOptions();
    }

    public final boolean canRotatePlanarImageNorthUp()
    {
        return getPreferencesPanel().rotateImageNorthUp();
    }

    public final boolean openImageViaPhotoPosition()
    {
        return getPreferencesPanel().openImageViaPhotoPosition();
    }


    public final boolean openForForwardIntersection()
    {
        return getPreferencesPanel().openForForwardIntersection();
    }


    public final double getMaximumSearchDistanceOpenImage()
    {
        return getPreferencesPanel().getMaximumSearchDistanceOpenImage();
    }

    public final double getMaximumSearchDistancePhotoPositions()
    {
        return getPreferencesPanel().getMaximumSearchDistancePhotoPositions();
    }

    public final String[] getImageDirections()
    {
        return getPreferencesPanel().getImageDirections();
    }

    public final int getAutoPlayThroughSpeed()
    {
        return getPreferencesPanel().getAutoPlayThroughSpeed();
    }

    public final boolean canSyncViews()
    {
        // View and map sync options come from the context rather than from the preferences panel.
        return context.canSyncViews();
    }


    public final boolean canSyncMaps()
    {
        return context.canSyncMaps();
    }


    public final boolean canFollowZoom()
    {
        return context.canFollowZoom();
    }

    public final boolean canForceEqualZoom()
    {
        return context.canForceEqualZoom();
    }


    public final boolean canDisplayViewingDirection()
    {
        return context.canDisplayViewingDirection();
    }

    public final boolean canRearrangeViews()
    {
        // Decides in refreshPanelViewers whether viewers stay in the tab or are handed over as
        // rearrange views.
        return context.canRearrangeViews();
    }

    public final void setRearrangeViews(ArrayList<RearrangeView> listOfVR)
    {
        context.setRearrangeViews(listOfVR);
    }

    public final void setMaximizeOrRestoreView(Component componentToMaximizeOrRestore)
    {
        context.setMaximizeOrRestoreView(componentToMaximizeOrRestore);
    }

    public final boolean isRearrangeViewsMaximized()
    {
        return context.isRearrangeViewsMaximized();
    }

    public final JButton getReattachButton()
    {
        return context.getReattachButton();
    }

    public final boolean showImagePixels()
    {
        return context.showImagePixels();
    }

    public final boolean showTagsImagePixels()
    {
        return context.showTagsImagePixels();
    }

    public final Color getImagePixelColor()
    {
        return context.getImagePixelColor();
    }

    public final boolean showSegmentations()
    {
        return context.showSegmentations();
    }

    public final Color getSegmentationColor()
    {
        return context.getSegmentationColor();
    }

    public final double getSegmentationTransparency()
    {
        return context.getSegmentationTransparency();
    }

    public final boolean isBlurAndEraseExtensionAvailable()
    {
        return context.isBlurAndEraseExtensionAvailable();
    }

    public final String showViewsInTab()
    {
        // Returns the tab layout name read by refreshPanelViewers: "horizontal", "vertical",
        // "tiled" or another value.
        return context.showViewsInTab();
    }

    public final int getOpenViewersWithJump()
    {
        return getPreferencesPanel().getOpenViewersWithJump();
    }

    public final double getMaximumDifferenceOrientation()
    {
        return getPreferencesPanel().getMaximumDifferenceOrientation();
    }


    public final void setMinimumViewDepthPointCloud()
    {
        // The same distance step goes to every viewer's point cloud legend panel; viewers without
        // one are skipped.
        int pointCloudDistanceStep = getPreferencesPanel().getMinimumViewDepthPointCloud();

        for(int i=0;i<photoViewers.size();i++)
        {
            PhotoViewer photoViewer = photoViewers.get(i);
            PointCloudLayerControlPanel pointCloudLegendPanel = photoViewer.getPointCloudLegendPanel();

            if (pointCloudLegendPanel != null)
            {
                pointCloudLegendPanel.setDistanceStep(pointCloudDistanceStep);
            }
        }
    }

	public final void setMinimumViewDepthVectorOverlay()
	{
		PanoramaPreferencesPanel panel = getPreferencesPanel();
		// Getting the control panel creates it if needed, so the step is always applied.
		int stepDistance = panel.getMinimumViewDepthVectorOverlay();
		ObjectOverlayControlPanel c = getObjectOverlayControlPanel();
		if(c != null)
		{
			c.setStepDistance(stepDistance);
		}
	}

	public final void setBusyCursor()
	{
		PhotoViewer viewer;
		Object[] viewers = photoViewers.toArray();
		for(int i=0; i<viewers.length; i++)
		{
			viewer = (PhotoViewer) viewers[i];
			// Resets the cursor of each viewer's view component.
			viewer.getSpatialViewer().getViewComponent().resetCursor();
		}
	}

	public final void clearBusyCursor()
	{
		PhotoViewer viewer;
		Object[] viewers = photoViewers.toArray();
		for(int i=0; i<viewers.length; i++)
		{
			viewer = (PhotoViewer) viewers[i];
			// Resets the cursor of each viewer's view component, the same step as setBusyCursor.
			viewer.getSpatialViewer().getViewComponent().resetCursor();
		}
	}


	@Override
	public final JPanel getControlPanel()
	{
		return controlPanel;
	}

	@Override
	public final JComponent getAction(String action)
	{
		// the user isn't in a edit run category
		editRunName = null;
		dirty = false;

		// Names are matched ignoring case; unknown names give null.
		if(action.equalsIgnoreCase("select"))
		{
			return selectButton;
		}
		else if(action.equalsIgnoreCase("focus"))
		{
			return focusButton;
		}
		else if(action.equalsIgnoreCase("resetAll"))
		{
			return resetAllButton;
		}
		else if(action.equalsIgnoreCase("clear"))
		{
			return browseButton;
		}
		else if(action.equalsIgnoreCase("sync"))
		{
			return syncCheckBox;
		}
		else if(action.equalsIgnoreCase("thumbnail"))
		{
			return thumbnailCheckBox;
		}
		else if(action.equalsIgnoreCase("setup"))
		{
			return setupButton;
		}
		else if(action.equalsIgnoreCase("setup_annotations"))
		{
			return setupAnnotationsButton;
		}
		else if(action.equalsIgnoreCase("gammaSlider"))
		{
			return gammaSlider.getComponent();
		}
		else if(action.equalsIgnoreCase("measure"))
		{
			// create dummy
			return new JButton("dummy");
		}
		else
		{
			return null;
		}
	}

	@Override
	public final ActionToolBar.Button getToolBarAction(String action)
	{
		// Only "measure", ignoring case, has a tool bar button.
		if(action.equalsIgnoreCase("measure"))
		{
			return measureToolBarButton;
		}
		else
		{
			return null;
		}
	}

	@Override
	public final String getLocalCRS(ObjectWrapper object)
	{
		// Null without a project; otherwise the project type decides the photo's local CRS.
		if(context.getProject() == null)
		{
			return null;
		}
		else
		{
			ProjectType pType = context.getProject().getType();
			return pType.getPhotoLocalCRS(object);
		}
	}

	@Override
	public final I_DataSet getPanoramaPhotoDataSet()
	{
		// Null without a project; a failure inside the project type is rethrown unchecked.
		if(getProject() == null)
		{
			return null;
		}
		else
		{
			try
			{
				ProjectType pType = getProject().getType();
				return pType.getDataSet("Panorama");
			}
			catch(Exception ex)
			{
				throw new RuntimeException("PanoramaViewer : Failed to get the photo position dataset", ex);
			}
		}
	}

	private I_DataSet getPlanarDataSet()
	{
		// Same lookup as getPanoramaPhotoDataSet for the planar dataset.
		if(getProject() == null)
		{
			return null;
		}
		else
		{
			try
			{
				ProjectType pType = getProject().getType();
				return pType.getDataSet("Planar");
			}
			catch(Exception ex)
			{
				throw new RuntimeException("PanoramaViewer : Failed to get the photo position dataset", ex);
			}
		}
	}

	public final String getPanoramaPhotoDataSetCRS() throws Exception
	{
		// Needs an open project with a panorama dataset; without one a NullPointerException is
		// thrown.
		ProjectType pType = context.getProject().getType();
		return pType.getDataSet("Panorama").getDataSetDescription().getCRS();
	}

	@Override
	public final Coordinate getPhotoMapPosition(ObjectWrapper object) throws Exception
	{
		// The photo accessors below all forward to the current project and need it open.
		Project project = context.getProject();
		return project.getPhotoPosition(object);
	}

	@Override
	public final String getPhotoId(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getPhotoId(object);
	}

	@Override
	public final double getNorthPanAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthPanAngle(object);
	}

	@Override
	public final double getNorthTiltAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthTiltAngle(object);
	}

	@Override
	public final double getNorthRollAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getNorthRollAngle(object);
	}

	@Override
	public final double getVehiclePanAngle(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getVehiclePanAngle(object);
	}

	@Override
	public final String getTimestamp(ObjectWrapper object) throws Exception
	{
		Project project = context.getProject();
		return project.getTimestamp(object);
	}

	@Override
	public final int getPhotoViewerCount()
	{
		// Same count as getViewerCount.
		return getViewerCount();
	}

	@Override
	public final IPhotoViewer getPhotoViewer(int index)
	{
		return getViewer(index);
	}

	@Override
	public final IPhotoViewer findPhotoViewer(int id)
	{
		return findViewer(id);
	}

	@Override
	public final IPhotoViewer findPhotoViewer(ObjectWrapper object)
	{
		return findViewerForObject(object);
	}

	@Override
	public final void addPhotoViewer(ObjectWrapper openObject, String panoramaCoordinateSystem, Double northPanAngle)
	{
		// The second argument fills the projection slot, so only the values "Panorama" and
		// "Planar" change how the heading is applied.
		addPhotoViewer2(openObject, panoramaCoordinateSystem, null, northPanAngle, null, null, null,
				null, false, null,
				filterNearPhotos((ObjectWrapper[])null), null);
	}

	@Override
	public final void addPhotoViewer(Project project, String categoryName, I_DataSet ds, CRSCoordinate fos, ObjectWrapper openObject, CRSCoordinate vehicleOpenPostition)
	{
		Double tiltAngle = null;
		Double headingToPhoto = null;
		CRSCoordinate vehiclePosition = null;
		CRSCoordinate photoPosition = null;
		// For panoramas a vehicle position with positive height becomes the click point; a flat
		// one gives a level heading from the photo to it, and none gives the heading to the next
		// photo.
		if(categoryName.equals("Panorama"))
		{
			if(vehicleOpenPostition != null)
			{
				CRSCoordinate openPosition = vehicleOpenPostition.transformTo(fos.getCRS());

				Coordinate tmpCoordinate = openPosition.getCoordinate();
				if(tmpCoordinate.getComponent("z") != null && tmpCoordinate.getZ() > 0)
				{
					photoPosition = openPosition;
				}
				else
				{
					// view towards the vehicle position
					tiltAngle = 0.0;
					Coordinate fosCoordinate = fos.getCoordinate();
					double dx = tmpCoordinate.getX() - fosCoordinate.getX();
					double dy = tmpCoordinate.getY() - fosCoordinate.getY();
					// Worked value: photo at (0,0) and vehicle at (10,10) give atan2(10,10) = 45
					// degrees.
					headingToPhoto = Angles.radToDeg(Math.atan2(dx, dy));
				}
			}
			else
			{
				tiltAngle = 0.0;

				// heading towards the next photo position
				headingToPhoto = calculateHeadingToNextPhoto(getViewDefinition(), project, categoryName, ds, fos, openObject, true, getMaximumSearchDistanceOpenImage());
			}
		}
		else
		{
			// For other categories only a vehicle position with positive height is used, as
			// point3D, which the planar focus step in addPhotoViewer2 aims at.
			if(vehicleOpenPostition != null)
			{
				CRSCoordinate openPosition = vehicleOpenPostition.transformTo(fos.getCRS());

				Coordinate tmpCoordinate = openPosition.getCoordinate();
				if(tmpCoordinate.getComponent("z") != null && tmpCoordinate.getZ() > 0)
				{
					vehiclePosition = openPosition;
				}
			}
		}

		addPhotoViewer2(openObject, categoryName, null, headingToPhoto, tiltAngle, vehiclePosition, photoPosition, null, false,
				null, filterNearPhotos((ObjectWrapper[])null), null);
	}

	@Override
	public final void removePhotoViewer(IPhotoViewer viewer)
	{
		// Casts to PhotoViewer and removes without closing.
		removePhotoViewer2((PhotoViewer) viewer);
	}

	@Override
	public final void removeAllPhotoViewers()
	{
		// Same as closeAllViewers.
		closeAllViewers();
	}

	@Override
	public final void toFront()
	{
		TabArea tabArea = context.getApplication().getWorkspace().getTabArea();
		// Switches tabs only when this tab is not already showing.
		if(!tabArea.isShowingPanel(getPanoramaTab()))
		{
			tabArea.showPanel(getPanoramaTab());
		}
	}

	@Override
	public final PluginPanel getPanoramaTab()
	{
		return context.getPanoramaTab();
	}

	@Override
	public final Project openProject(String name)
	{
		if(name == null)
		{
			return null;
		}
		else
		{
			try
			{
				// The name is tried as a run-group first, then as a run; only opening a run writes
				// an open log in its directory.
				Message.print("PanoramaViewer", "Open run-group : "+name);
				I_Service service = getContext().getExtensionServer();
				String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
				// Requests carry the login id of the server login.
				GetProjectRequest request = new GetProjectRequest(userLoginId, name);
				GetProjectReply reply = ((GetProjectReply)service.process(request));
				ProjectDeclaration projectDec = reply.getProjectDeclaration();
				if(projectDec != null)
				{
					// we found a runGroup
					Message.print("PanoramaViewer", "OK open run-group");
					boolean isRunOpen = false;
					boolean openLegendPanel = true;
					Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);

					return newProject;
				}
				else
				{
					Message.print("PanoramaViewer", "Open run : "+name);
					GetRunRequest request2 = new GetRunRequest(userLoginId, name);
					GetRunReply reply2 = ((GetRunReply)service.process(request2));
					projectDec = reply2.getProjectDeclaration();
					if(projectDec != null)
					{
						Message.print("PanoramaViewer", "OK open run");
						boolean isRunOpen = true;
						boolean openLegendPanel = true;
						Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);
						if(newProject != null)
						{
							String userLoginName = getContext().getApplication().getUserLoginName();
							MappingUtil.writeOpenLogObject(newProject.getProjectDirectory(), userLoginName);
						}
						return newProject;
					}
					else
					{
						return null;
					}
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while open project");
				// Any failure is logged and gives null.
				return null;
			}
		}
	}

	@Override
	public final Project openRun(String name, boolean isRunOpen)
	{
		if(name == null)
		{
			return null;
		}
		else
		{
			try
			{
				Message.print("PanoramaViewer", "Open run : "+name);
				I_Service service = getContext().getExtensionServer();
				String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
				GetRunRequest request = new GetRunRequest(userLoginId, name);
				GetRunReply reply = ((GetRunReply)service.process(request));
				ProjectDeclaration projectDec = reply.getProjectDeclaration();
				if(projectDec != null)
				{
					Message.print("PanoramaViewer", "OK open run");

					boolean openLegendPanel = true;
					// Opens with the caller's run-open flag and the legend panel.
					Project newProject = ChooseRunGroupStep.openProject(this, projectDec, isRunOpen, openLegendPanel);
					if(newProject != null)
					{
						String userLoginName = getContext().getApplication().getUserLoginName();
						MappingUtil.writeOpenLogObject(newProject.getProjectDirectory(), userLoginName);
					}
					return newProject;
				}
				else
				{
					return null;
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while open run");
				return null;
			}
		}
	}

	@Override
	public final boolean createRun(String name, File projectFile, boolean isRunOpen)
	{
		if(name == null || projectFile == null)
		{
			return false;
		}
		else
		{
			try
			{
				// A missing project file gives false without contacting the server.
				if(projectFile.exists() == false)
				{
					return false;
				}
				else
				{
					Message.print("PanoramaViewer", "Create run with name '"+name+"' and project-file '"+projectFile.getPath()+"'");
					Properties props = new Properties();
					String projectFileAbsolutePath = projectFile.getPath();
					// The declaration holds only the project file path under "ProjectFile".
					props.setProperty("ProjectFile", projectFileAbsolutePath);
					ProjectDeclaration projectDec = new ProjectDeclaration(name, props);
					Message.print("PanoramaViewer", "Adding run declaration");
					addRun(projectDec, isRunOpen);
					// True once the add request is sent; failures inside addRun are only logged
					// there.
					return true;
				}
			}
			catch(Exception ex)
			{
				Message.printError("PanoramaViewer", ex, "Error while create run");
				return false;
			}
		}
	}

	public final void addRun(ProjectDeclaration projectDec, boolean isOpen)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
			AddRunRequest addRequest = new AddRunRequest(userLoginId, projectDec);
			service.process(addRequest);

			// The catalog is told only when the run was added as open.
			if(isOpen)
			{
				// inform the observers that a run has changed
				informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{projectDec});
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run");
		}
	}

	public final void addRunGroup(ProjectDeclaration addRunGroupProjectDec)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();
			AddProjectRequest addRequest = new AddProjectRequest(userLoginId, addRunGroupProjectDec);
			service.process(addRequest);

			// inform the observers that a run-group has changed
			informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{addRunGroupProjectDec});
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run-group");
		}
	}

	@Override
	public final void editRun(boolean annotationsRun, String runName, boolean dirtyFlag)
	{
		try
		{
			Project project = getProject();
			if(project == null)
			{
				Message.print("PanoramaViewer", "No run is open!");
			}
			else
			{
				ProjectType pType = project.getType();

				// Group projects are left alone here; only runs are edited.
				if(pType instanceof GroupProject)
				{
					// cannot edit a runGroup
				}
				else
				{
					// edit the run
					JButton setupButton;
					if(annotationsRun)
					{
						setupButton = (JButton) getAction("setup_annotations");
					}
					else
					{
						setupButton = (JButton) getAction("setup");
					}

					// Stored after getAction, which clears them, and before the click hands them
					// on to setup.
					this.editRunName = runName;
					this.dirty = dirtyFlag;

					if(setupButton != null)
					{
						// Clicking the button runs actionPerformed, the same path as pressing it.
						setupButton.doClick();
					}
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while edit run");
		}
	}

	@Override
	public final void editRunGroup()
	{
		try
		{
			Project project = getProject();
			if(project == null)
			{
				Message.print("PanoramaViewer", "No run-group is open!");
			}
			else
			{
				ProjectType pType = project.getType();

				// Only a group project reaches the setup button here; runs are left alone.
				if(pType instanceof GroupProject)
				{
					// edit the runGroup
					JButton setupButton = (JButton) getAction("setup");
					setupButton.doClick();
				}
				else
				{
					// cannot edit a run
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while edit run-group");
		}
	}

	@Override
	public final void optimizeImageryRun()
	{
		// The context opens the wizard named by the command; no argument is given.
		getContext().openWizard("ProcessImageryRun", null);
	}

	@Override
	public final void createTemplate()
	{
		// Opens the process-data wizard with "Template" as argument.
		getContext().openWizard("ProcessDataRun", "Template");
	}

	@Override
	public final void createRunGroup(ProjectDeclaration[] runDecs)
	{
		try
		{
			// A null or empty list does nothing.
			if(runDecs == null || runDecs.length == 0)
			{
				return;
			}
			
			// Shows the wizard first so it exists before its choose-runs step is fetched.
			createRunGroup();
			
			ChooseRunsStep step = CreateRunGroupWizard.getChooseRunsStep(createRunGroupWizard);

			// preselect the given runs
			ArrayList<String> runItemNames = new ArrayList<String>();
			// Runs are preselected by name.
			for(int i=0; i<runDecs.length; i++)
			{
				runItemNames.add(runDecs[i].getName());
			}
			step.setSelectedRuns(runItemNames.toArray(new String[0]));

			CreateRunGroupWizard.initialiseCreateRunGroupWizard(createRunGroupWizard);
			CreateRunGroupWizard.setFocusOnComponent(createRunGroupWizard);
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while create run-group");
		}
	}

	@Override
	public final void openRunWizard()
	{
		try
		{
			openRun();
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while open run wizard");
		}
	}

	@Override
	public final void removeRun(ProjectDeclaration removeRunDec)
	{
		try
		{
			// Wraps the single declaration in an array for removeRuns.
			removeRuns(new ProjectDeclaration[]{removeRunDec});
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while remove run");
		}
	}
	   
	@Override
	public final void removeRuns(ProjectDeclaration[] removeRunDecs)
	{
		try
		{
			I_Service service = getContext().getExtensionServer();
			String userLoginId = getContext().getApplication().getServerLogin().getLoginId();

			String[] removeRunNames = new String[removeRunDecs.length];
			// A remove log is written in each run's directory before the server request is sent.
			for(int i=0; i<removeRunNames.length; i++)
			{
				ProjectDeclaration dec = removeRunDecs[i];
				String runNameTmp = dec.getName();
				removeRunNames[i] = runNameTmp;

				File projectFileTmp = new File(dec.getProjectFile());
				File dirTmp = projectFileTmp.getParentFile();
				String userNameTmp = getContext().getApplication().getUserLoginName();
				MappingUtil.writeRemoveLogObject(dirTmp, userNameTmp);
			}

			// One request removes all named runs.
			RemoveRunRequest mapping = new RemoveRunRequest(userLoginId, removeRunNames);
			service.process(mapping);

			// remove the run from the associated run-groups
			removeRunsFromRunGroups(removeRunDecs);

			// inform the observers that run has been removed
			informCatalogListenerWhenRemovingRunsOrRunGroups(removeRunDecs);
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while remove list with runs");
		}
	}

	private void removeRunsFromRunGroups(ProjectDeclaration[] removeRunDecs) throws Exception
	{
		// For each removed run the RunList of every run-group is rewritten without it: "a,b,c"
		// minus b becomes "a,c". A run without a name stops processing of the remaining runs.
		for(int i=0; i<removeRunDecs.length; i++)
		{
			ProjectDeclaration dec = removeRunDecs[i];
			String runName = dec.getName();
			if(runName == null)
			{
				return;
			}

			// The run-group list is fetched again for every removed run; null stops the method.
			ProjectDeclaration runGroupDecs[] = getRunGroups();
			if(runGroupDecs == null)
			{
				return;
			}
			for(int j=0; j<runGroupDecs.length; j++)
			{
				ProjectDeclaration runGroupDec = runGroupDecs[j];
				// Run-group files that cannot be read are skipped.
				Properties props = Resources.getProperties(runGroupDec.getProjectFile());
				if(props != null)
				{
					String runList = props.getProperty("RunList", "");
					String runItemNames[] = runList.split(",");
					String newRunList = "";
					for(int k=0; k<runItemNames.length; k++)
					{
						String itemName = runItemNames[k];
						if(itemName.equals(runName) == false)
						{
							if(newRunList.trim().length() == 0)
							{
								newRunList = itemName;
							}
							else
							{
								newRunList = newRunList+","+itemName;
							}
						}
					}
					props.setProperty("RunList", newRunList);
					Resources.setProperties(runGroupDec.getProjectFile(), props, null);
				}
			}
		}
	}

	public final ArrayList<ProjectDeclaration> getRunGroupsWithRunNameInRunList(String runName)
	{
		// Always returns a list, empty for a null name or on failure.
		ArrayList<ProjectDeclaration> runGroupDecs = new ArrayList<ProjectDeclaration>();

		if(runName == null)
		{
			return runGroupDecs;
		}

		try
		{
			ProjectDeclaration runGroupDecTmp[] = getRunGroups();
			if(runGroupDecTmp != null)
			{
				for(int i=0; i<runGroupDecTmp.length; i++)
				{
					ProjectDeclaration runGroupDec = runGroupDecTmp[i];
					Properties props = Resources.getProperties(runGroupDec.getProjectFile());
					if(props != null)
					{
						String runList = props.getProperty("RunList", "");
						String runItemNames[] = runList.split(",");
						for(int j=0; j<runItemNames.length; j++)
						{
							String itemName = runItemNames[j];
							// Exact, case-sensitive match on one item of the comma-separated run
							// list.
							if(itemName.equals(runName))
							{
								runGroupDecs.add(runGroupDec);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while get run-groups with run-name in run-list");
		}

		return runGroupDecs;
	}
	
	/**
	 * Moves the run name to the end of each given run-group's run list: "a,b,c" with b gives
	 * "a,c,b", and an empty list gives just the name.
	 */
	public final void addRunNameToRunGroups(String runName, ArrayList<ProjectDeclaration> runGroupDecs)
	{
		if(runName == null)
		{
			return;
		}

		try
		{
			if(runGroupDecs == null || runGroupDecs.size() == 0)
			{
				return;
			}

			for(int j=0; j<runGroupDecs.size(); j++)
			{
				ProjectDeclaration runGroupDec = runGroupDecs.get(j);
				Properties props = Resources.getProperties(runGroupDec.getProjectFile());
				if(props != null)
				{
					String runList = props.getProperty("RunList", "");
					String runItemNames[] = runList.split(",");
					String newRunList = "";
					for(int k=0; k<runItemNames.length; k++)
					{
						String itemName = runItemNames[k];
						// Removes the name first so it never appears twice.
						if(itemName.equals(runName) == false) // exclude run-name from previous run-list
						{
							if(newRunList.trim().length() == 0)
							{
								newRunList = itemName;
							}
							else
							{
								newRunList = newRunList+","+itemName;
							}
						}
					}
					if(newRunList.trim().length() == 0)
					{
						newRunList = runName;
					}
					else
					{
						newRunList = newRunList+","+runName;
					}
					props.setProperty("RunList", newRunList);
					Resources.setProperties(runGroupDec.getProjectFile(), props, null);
				}
			}
		}
		catch(Exception ex)
		{
			Message.printError("PanoramaViewer", ex, "Error while add run-name to the run-list of the run-groups");
		}
	}

    /**
     * Add run-names to the run-list of the run-group
     *
     * @param  runNames - new run-names
     * @param  declaration of the run-group
     */
    @Override
    public final void addRunNamesToRunGroup(final String[] runNames, final ProjectDeclaration declaration) {
        // Keeps the existing list as it is and appends each new name not yet in it, in the given
        // order: "a,b" with b and c gives "a,b,c".
        try {
            if (runNames == null || runNames.length == 0) {
                return;
            }
            if (declaration == null) {
                return;
            }
            String projectFile = declaration.getProjectFile();
            Properties properties = Resources.getProperties(projectFile);
            if (properties == null) {
                return;
            }
            String runList = properties.getProperty("RunList", "");
            String[] runNamesString = runList.split(",");
            String newRunList = "";
            ArrayList<String> runNameList = new ArrayList<>();
            for (int i = 0; i < runNamesString.length; i++) {
                String runName = runNamesString[i];
                // Existing items are rejoined unchanged; blank items are not added while the list
                // is still blank.
                if (newRunList.trim().length() == 0) {
                    newRunList = runName;
                }
                else {
                    newRunList = newRunList + "," + runName;
                }
                runNameList.add(runName);
            }
            for (int i = 0; i < runNames.length; i++) {
                String runName = runNames[i];
                if (!runNameList.contains(runName)) {
                    if (newRunList.trim().length() == 0) {
                        newRunList = runName;
                    }
                    else {
                        newRunList = newRunList + "," + runName;
                    }
                }
            }
            properties.setProperty("RunList", newRunList);
            Resources.setProperties(projectFile, properties, null);
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while add run-name to the run-list of the run-group");
        }
    }

	/**
     * Removes a run-group
     *
     * @param declaration of the run-group to be removed
     */
	@Override
	public final void removeRunGroup(final ProjectDeclaration declaration) {
        try {
            // Wraps the single declaration in an array for removeRunGroups.
            removeRunGroups(new ProjectDeclaration[]{declaration});
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while remove run-group");
        }
	}

    /**
     * Removes run-groups
     *
     * @param declarations of the run-groups to be removed
     */
    @Override
    public final void removeRunGroups(final ProjectDeclaration[] declarations) {
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            // One request removes all named run-groups; their runs are not touched.
            String[] names = new String[declarations.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = declarations[i].getName();
            }
            RemoveProjectRequest request = new RemoveProjectRequest(loginId, names);
            extensionServer.process(request);
			informCatalogListenerWhenRemovingRunsOrRunGroups(declarations);
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while remove run-groups");
        }
    }

    /**
     * Find a run-group, or else a run, by its name
     *
     * @param name of the run-group or run to find
     *
     * @return project declaration
     */
	@Override
	public final ProjectDeclaration findProject(final String name) {
        // Run-groups are looked up before runs, so a name used for both resolves to the run-group.
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            Message.print("PanoramaViewer", "Find run-group : " + name);
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            GetProjectRequest request = new GetProjectRequest(loginId, name);
            GetProjectReply reply = (GetProjectReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration != null) {
                Message.print("PanoramaViewer", "OK find run-group");
                return projectDeclaration;
            }
            Message.print("PanoramaViewer", "Find run : " + name);
            GetRunRequest requestRun = new GetRunRequest(loginId, name);
            GetRunReply replyRun = (GetRunReply) extensionServer.process(requestRun);
            projectDeclaration = replyRun.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            Message.print("PanoramaViewer", "OK find run");
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while find project");
            // Errors give null, the same as not found.
            return null;
        }
		return projectDeclaration;
	}

    /**
     * Get run (project) by its name
     *
     * @param name of the run to get
     *
     * @return run (project) by its name
     */
	@Override
	public final ProjectDeclaration findRun(final String name) {
        // Looks up runs only.
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            GetRunRequest request = new GetRunRequest(loginId, name);
            GetRunReply reply = (GetRunReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            Message.print("PanoramaViewer", "OK find run");
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while find run");
            return null;
        }
		return projectDeclaration;
	}

    /**
     * Check if the name is run or run-group
     *
     * @param name to be checked
     *
     * @return the result of checking - run, run-group or null
     */
    @Override
    public final Boolean isRunOrRunGroup(final String name) {
        // TRUE for a run-group, FALSE for a run, null when neither matches or the lookup fails.
        if (name == null) {
            return null;
        }
        ProjectDeclaration projectDeclaration = null;
        try {
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            GetProjectRequest request = new GetProjectRequest(loginId, name);
            GetProjectReply reply = (GetProjectReply) extensionServer.process(request);
            projectDeclaration = reply.getProjectDeclaration();
            if (projectDeclaration != null) {
                return Boolean.TRUE;
            }
            GetRunRequest requestRun = new GetRunRequest(loginId, name);
            GetRunReply replyRun = (GetRunReply) extensionServer.process(requestRun);
            projectDeclaration = replyRun.getProjectDeclaration();
            if (projectDeclaration == null) {
                return null;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while check run or run-group");
        }
		return null;
    }

	/**
     * Get run-groups from server
     *
     * @return the run-groups
     */
    @Override
    public final ProjectDeclaration[] getRunGroups() {
        // Null on failure, so callers must check it.
        ProjectDeclaration[] declarations = null;
        try {
            Message.print("PanoramaViewer", "Get run-groups from server");
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            ListProjectsRequest request = new ListProjectsRequest(loginId, false);
            ListProjectsReply reply = (ListProjectsReply) extensionServer.process(request);
            declarations = reply.getProjectDeclarations();
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while get run-groups");
        }
        return declarations;
    }

	/**
     * Get the runs from the server
     *
     * @return the runs
     */
    @Override
    public final ProjectDeclaration[] getRuns() {
        // Null on failure, so callers must check it.
        ProjectDeclaration[] declarations = null;
        try {
            Message.print("PanoramaViewer", "Get runs from server");
            I_Service extensionServer = getContext().getExtensionServer();
            String loginId = getContext().getApplication().getServerLogin().getLoginId();
            ListRunsRequest request = new ListRunsRequest(loginId, false);
            ListRunsReply reply = (ListRunsReply) extensionServer.process(request);
            declarations = reply.getProjectDeclarations();
        } catch (Exception e) {
            Message.printError(
                    "PanoramaViewer",
                    e,
                    "Error while get runs");
        }
        return declarations;
    }

    /**
     * Check if the name is in use
     *
     * @param  declarations of all the runs
     * @param  name of the run to be checked
     *
     * @return the name of the run if already in use, otherwise null
     */
	public final String isNameRunAlreadyInUse(final ProjectDeclaration[] declarations, final String name) {
        // Compares names ignoring case and returns the stored spelling of the first match.
        if (declarations == null) {
            return null;
        }
        Message.print("PanoramaViewer", "Check if the Run name '" + name + "' already in use (" + declarations.length + " runs).");
        for (int i = 0; i < declarations.length; i++) {
            ProjectDeclaration declaration = declarations[i];
            String declarationName = declaration.getName();
            if (name.equalsIgnoreCase(declarationName)) {
                return declarationName;
            }
        }
		return null;        
	}
	
	/**
     * Check if the location is in use
     *
     * @param  declarations of all the runs
     * @param  location of the run to be checked
     *
     * @return the name of the run if already in use, otherwise null
     */
	public final String isLocationRunAlreadyInUse(final ProjectDeclaration[] declarations, final String location) {
        // Compares the project file path ignoring case and returns that run's name.
        if (declarations == null) {
            return null;
        }
        Message.print("PanoramaViewer", "Check if the location of the run already in use (" + declarations.length + " runs).");
        for (int i = 0; i < declarations.length; i++) {
            ProjectDeclaration declaration = declarations[i];
            String declarationLocation = declaration.getProjectFile();
            if (location.equalsIgnoreCase(declarationLocation)) {
                return declaration.getName();
            }
        }
		return null;        
	}

	/**
     * Check if the name or the location is in use
     *
     * @param  name of the run to be checked
     * @param  checkByName if it is true, otherwise - by location
     *
     * @return the name of the run if already in use, otherwise null
     *
	 * @exception Exception If something else fails
     */
	@Override
	public final String checkRunAlreadyInUse(final String name, boolean checkByName) throws Exception {
		if (name == null) {
			return null;
		}
		// Without a run list from the server the name counts as free.
		ProjectDeclaration[] declarations = getRuns();
		if (declarations == null) {
			return null;
		}
		// The same argument is a name or a location depending on checkByName.
		if (checkByName) {
			String checkedName = isNameRunAlreadyInUse(declarations, name);
			if (checkedName != null) {
				return checkedName;
			}
		}
		else {
			String checkedLocation = isLocationRunAlreadyInUse(declarations, name);
			if (checkedLocation != null) {
				return checkedLocation;
			}
		}
		return null;
	}
	
	/**
     * Get a run
     *
     * @param  name of the run to be loaded
     *
     * @return the wanted run
     * 
	 * @exception Exception If something else fails
     */
	@Override
	public final Project getRun(final String name) throws Exception {
        // Loads the run from the "runs" folder under the server data path; any missing piece gives
        // null.
        ProjectDeclaration projectDeclaration = findRun(name);
        if (projectDeclaration == null) {
            return null;
        }
        I_Service extensionServer = getContext().getExtensionServer();
		GetDataPathReply dataPathReply = (GetDataPathReply) extensionServer.process(new GetDataPathRequest());
		if (dataPathReply == null) {
			return null;
		}
		File projectsPath = new File(dataPathReply.getPath(), "runs");
		if (!projectsPath.exists()) {
			return null;
		}

		String projectName = projectDeclaration.getName();
		// The runs folder is given as both project and run folder here.
		ServerProjectManager spManager = new ServerProjectManager(
				null, projectsPath, projectsPath);
		ServerProject serverProject = spManager.loadProject(projectName);
		if (serverProject == null) {
			return null;
		}
		return serverProject.getProject();
	}
	
	/**
     * Get a project
     *
     * @param  name of the project (of the run-group) to be loaded
     *
     * @return the wanted project
     * 
	 * @exception Exception If something else fails
     */
	@Override
	public final Project getProject(final String name) throws Exception {
        // A group is loaded with "projects" as run-group folder and "runs" as run folder.
        ProjectDeclaration projectDeclaration = findProject(name);
        if (projectDeclaration == null) {
            return null;
        }
        I_Service extensionServer = getContext().getExtensionServer();
		GetDataPathReply dataPathReply = (GetDataPathReply) extensionServer.process(new GetDataPathRequest());
		if (dataPathReply == null) {
			return null;
		}
		File runGroupsPath = new File(dataPathReply.getPath(), "projects");
		if (!runGroupsPath.exists()) {
			return null;
		}
		File runsPath = new File(dataPathReply.getPath(), "runs");
		if (!runsPath.exists()) {
			return null;
		}

		String projectName = projectDeclaration.getName();
		ServerProjectManager spManager = new ServerProjectManager(
				null, runGroupsPath, runsPath);
		ServerProject serverProject = spManager.loadProject(projectName);
		if (serverProject == null) {
			return null;
		}
		return serverProject.getProject();
	}

	/**
     * Inform the catalog-listener about a changed project
	 *
     * @param  project the changed project
     */
	@Override
	public final void informCatalogListener(final Project project) {
		// Without a project or a catalog listener nothing is sent.
		if (project == null) {
			return;
		}
		ICatalogMappingListener myCatalogListener =	this.catalogListener;
		if (myCatalogListener == null) {
			return;
		}
		ProjectDeclaration[] declarations = {project.getDeclaration()};
		myCatalogListener.changeRunsOrRunGroups(this, declarations);
	}
	
	/**
     * Archive or unarchive run (project)
	 *
     * @param  projectDeclaration - the declaration of the run (project)
     * @param  isArchived
     */
	@Override
	public final void archive(final ProjectDeclaration projectDeclaration, final boolean isArchived) {
		// Forwards to the catalog listener when both a declaration and a listener exist.
		if (projectDeclaration == null) {
			return;
		}
		ICatalogMappingListener myCatalogListener =	this.catalogListener;
		if (myCatalogListener == null) {
			return;
		}
		myCatalogListener.archive(this, projectDeclaration, isArchived);
	}
	
	/**
     * Get the fill-depth-buffer-default configuration
	 *
     * @return the result of fill-depth-buffer-default configuration (by default true)
     */
	public final boolean getFillDepthBufferDefault() {
		// Defaults to true; only the value "false", ignoring case, turns it off.
		DataKey extensionProperties = context.getExtensionProperties();
		if (extensionProperties == null) {
			Message.printWarning("PanoramaViewer", "No panorama extension configuration");
			return true;
		}
		DataKey fillDepthBufferDefault = extensionProperties.getChild("Fill.Depth.Buffer.Default");
		if (fillDepthBufferDefault == null) {
			Message.printWarning("PanoramaViewer", "No panorama fill-depth-buffer-default configuration");
			return true;
		}
		Message.print("PanoramaViewer", "Panorama fill-depth-buffer-default configuration is '" + fillDepthBufferDefault.getValue() + "'");
		if (fillDepthBufferDefault.getValue().equalsIgnoreCase("false")) {
			return false;
		}
		return true;
	}
	
	/**
     * Check the project-storage-location-userdatapath configuration
	 *
     * @return true if the project-storage-location is userdatapath, otherwise false
     */
	public final boolean isProjectStorageLocationUserdatapath() {
		// Defaults to false; only "true", ignoring case, turns it on.
		DataKey extensionProperties = context.getExtensionProperties();
		if (extensionProperties == null) {
			Message.printWarning("PanoramaViewer", "No panorama extension configuration");
			return false;
		}
		DataKey projectStorageLocationUserdatapathKey = extensionProperties.getChild("Project.StorageLocation.Userdatapath");
		if (projectStorageLocationUserdatapathKey == null) {
			Message.printWarning("PanoramaViewer", "No 'Project storage location userdatapath' configuration");
			return false;
		}
		Message.print("PanoramaViewer", "'Project storage location userdatapath' configuration is '" + projectStorageLocationUserdatapathKey.getValue() + "'");
		if (projectStorageLocationUserdatapathKey.getValue().equalsIgnoreCase("true")) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Get the label of this task
     * 
     * @param task the task
     * @return task label
     */
    public final String getLabel(final ProcessTask task) {
        // Labels are made only for this extension's point cloud and ortho import tasks; other
        // tasks give null.
        String localExtensionName = getContext().getExtensionHome().getName();
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_PointCloud")) {
            try {
                File run = task.getRunFile();
                if (run == null) {
                    return "No run file found!";
                }
                ProjectDeclaration declaration = findRun(run.getPath());
                if (declaration == null) {
                    return "No run '" + run.getName() + "' found!";
                }
                File projectLocation = run.getParentFile();
                String label = "";
                int version = Project.getVersion(projectLocation);
                File parent = Project.getPointCloudFileDirectory(version, projectLocation);
                // When the point cloud folder exists, opc files are counted first; without any,
                // the task's source files are counted instead; a missing folder gives an empty
                // label.
                if (parent.exists()) {
                    boolean hasOPC = false;
                    long size = 0;
                    File[] opcs = parent.listFiles();
                    for (int i = 0; i < opcs.length; i++) {
                        File opc = opcs[i];
                        if (opc.getPath().endsWith(".opc")) {
                            hasOPC = true;
                            size = size + MappingUtil.getPointCount(opc.getPath());
                        }
                    }
                    if (hasOPC) {
                        // Point counts are shown in whole millions by integer division: 2,500,000
                        // points give "2m opc".
                        label = (size / 1000000) + "m opc";
                    }
                    else {
                        ArrayList pointcloudFiles = task.getPointcloudFiles();
                        long pointCount = 0;
                        String extension = "";
                        for (int i = 0; i < pointcloudFiles.size(); i++) {
                            String pointcloudFile = (String) pointcloudFiles.get(i);
                            File file = new File(pointcloudFile);
                            if (file.exists()) {
                                extension = Files.getExtension(file.getPath());
                                pointCount = pointCount + MappingUtil.getPointCount(file.getPath());
                            }
                        }
                        label = (pointCount / 1000000) + "m " + extension;
                    }
                }
                return label;
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while get label 'Import_PointCloud'");
                return "Error";
            }
        }
        // Ortho labels say whether the run folder has an ortho directory and an ortho file in it.
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_Ortho")) {
            try {
                File run = task.getRunFile();
                if (run == null) {
                    return "No run file found!";
                }
                String path = run.getPath();
                Message.print("PanoramaViewer", "Run location : " + path);
                ProjectDeclaration declaration = findRun(path);
                if (declaration == null) {
                    return "No run '" + run.getName() + "' found!";
                }
                File projectLocation = run.getParentFile();
                if (!projectLocation.exists()) {
                    return TaskSeriesManager.MESSAGE_12;
                }
                boolean hasOrthoDirectory = OrthoUtils.hasOrthoDirectory(projectLocation);
                if (hasOrthoDirectory) {
                    boolean hasOrthoFile = OrthoUtils.hasOrthoFile(projectLocation);
                    if (hasOrthoFile) {
                        return "Ortho exists";
                    }
                    else {
                        return "No ortho found";
                    }
                }
                return "No ortho directory found";
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while get label 'Import_Ortho'");
                return "Error";
            }
        }
        return null;
    }
    
    /**
     * Process a task of this extension
     *
     * @param task The task to be processed
     */
    public final void processTask(final ProcessTask task) {
        String localExtensionName = getContext().getExtensionHome().getName();
        // A run unknown to the server ends silently; a missing run file marks the task as an
        // error.
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_PointCloud")) {
            try {
                File run = task.getRunFile();
                String path = run.getPath();
                Message.print("PanoramaViewer", "Find run : " + path);
                ProjectDeclaration projectDeclaration = findRun(path);
                if (projectDeclaration == null) {
                    return;
                }
                Message.print("PanoramaViewer", "We have a declaration");
                File projectFile = new File(path);
                if (!projectFile.exists()) {
                    Message.printWarning("PanoramaViewer", "Error while importing point cloud file!");
                    task.setProgress(TaskSeriesManager.PROGRESS_ERROR);
                    return;
                }
                String[] fileNames = task.getPointcloudFileNames();
                File projectPath = projectFile.getParentFile();
                File pcPath = new File(projectPath, "pointcloud");
                int version = Project.getVersion(projectPath);
                Message.print("PanoramaViewer", "Version : " + version);
                boolean isVersionTwo = Project.isVersion2(version);
                ProgressMonitor progressMonitor = task.getProgressMonitor();
                // Files are imported into the "pointcloud" folder next to the project file, in the
                // format of the project's version.
                ImportPointCloud2 importPointcloud = new ImportPointCloud2(fileNames, pcPath.getAbsolutePath(), isVersionTwo, progressMonitor);
                Code result = null;
                try {
                    result = importPointcloud.processFiles();
                } catch (Exception e) {
                    Message.printError("PanoramaViewer", e, "Error while importing point cloud");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                // A null result means success; CRS_IS_NOT_GEOGRAPHIC and any other code mean
                // failure, and CANCELLED_BY_USER means cancelled.
                if (result == null) {
                    Message.print("PanoramaViewer", "Imported point cloud successful");
                    task.setProgress(TaskSeriesManager.PROGRESS_READY);
                    return;
                }
                if (result == OPCFile.CRS_IS_NOT_GEOGRAPHIC) {
                    Message.print("PanoramaViewer", "Importing point cloud failed : " + result);
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                if (result == OPCFile.CANCELLED_BY_USER) {
                    Message.print("PanoramaViewer", "Cancelled the point cloud import");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                    return;
                }
                Message.print("PanoramaViewer", "Importing point cloud failed : " + result);
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while process task 'Import_PointCloud'");
            }
            return;
        }
        if (TaskSeriesManager.correctTaskType(task, localExtensionName, "Import_Ortho")) {
            try {
                File run = task.getRunFile();
                String path = run.getPath();
                Message.print("PanoramaViewer", "Run location : " + path);
                // The run is loaded from the server data path; it is closed on every path that
                // follows, success or failure.
                Project myProject = getRun(path);
                if (myProject == null) {
                    Message.print("PanoramaViewer", "Processing ortho failed, no run found");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    return;
                }
                ProgressMonitor progressMonitor = task.getProgressMonitor();
                boolean done = false;
                try {
                    ImportTask importTask = task.getImportTask();
                    String directoryName = importTask.getSourceDirectory();
                    Message.print("PanoramaViewer", "Directory with ortho-image files : " + directoryName);
                    File projectLocation = myProject.getProjectDirectory();
                    done = OrthoUtils.createOrthoFile(projectLocation, directoryName, progressMonitor);
                    if (!done) {
                        Message.printError("PanoramaViewer", "Process the ortho not successful");
                        task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                        myProject.close();
                        return;
                    }
                } catch (Exception e) {
                    Message.printError("PanoramaViewer", e, "Process the ortho not successful");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    myProject.close();
                    return;
                }
                myProject.close();
                // Cancellation is checked after a successful run, so a finished but cancelled task
                // is reported as cancelled.
                if (progressMonitor.shouldCancel()) {
                    Message.print("PanoramaViewer", "Cancelled the ortho processing");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                    return;
                }
                Message.print("PanoramaViewer", "Process the ortho successful");
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            } catch (Exception e) {
                Message.printError("PanoramaViewer", e, "Error while process task 'Import_Ortho'");
            }
        }
    }
	private int counter;

	/** The XML element */
	private Element xmlElement;

	private ToolAction extraToolAction;

	public final void removeTask(ProcessTask task) {
		String id = getContext().getExtensionHome().getName();
		if (!TaskSeriesManager.correctTaskType(task, id, "Import_PointCloud")) {
			TaskSeriesManager.correctTaskType(task, id, "Import_Ortho");
		}
	}

	@Override
	public final void addCatalogListener(ICatalogMappingListener listener) {
		// Replaces any previous listener.
		catalogListener = listener;
	}

	@Override
	public final void removeCatalogListener(ICatalogMappingListener listener) {
		// Clears the listener whatever argument is given.
		catalogListener = null;
	}

	public final void informCatalogListenerWhenChangingRunsOrRunGroups(ProjectDeclaration[] projects) {
		// Both notifications do nothing while no catalog listener is set.
		if (catalogListener == null) return;
		catalogListener.changeRunsOrRunGroups(this, projects);
	}

	public final void informCatalogListenerWhenRemovingRunsOrRunGroups(ProjectDeclaration[] projects) {
		if (catalogListener == null) return;
		catalogListener.removeRunsOrRunGroups(this, projects);
	}

	/**
	 * Get the extension directory in the user's data path
	 *
	 * @return A File object representing this directory.
	 */
	private File getExtensionUserDirectory() {
		// Creates the user data folder and the extension folder named after the extension home
		// when missing.
		String sDataPath = Settings.replaceMetaMappings("<USERDATAPATH>");
		File dataPath = new File(sDataPath);
		if (!dataPath.exists()) {
			dataPath.mkdir();
		}
		String id = getContext().getExtensionHome().getName();
		File extensionHome = new File(dataPath, id);
		if (!extensionHome.exists()) {
			extensionHome.mkdir();
		}
		return extensionHome;
	}

	/**
	 * Get the templates directory in the user's data path
	 *
	 * @return A File object representing this directory.
	 */
	private File getUserTemplatesDirectory() {
		File dataPath = getExtensionUserDirectory();
		// Creates the "template" folder under the extension folder on demand.
		File templates = new File(dataPath, "template");
		if (!templates.exists()) {
			templates.mkdir();
		}
		return templates;
	}

	/**
	 * Get the projects directory in the user's data path
	 *
	 * @return A File object representing this directory.
	 */
	public final File getProjectsUserDirectory() {
		File dataPath = getExtensionUserDirectory();
		// Creates the "projects" folder on demand.
		File projects = new File(dataPath, "projects");
		if (!projects.exists()) {
			projects.mkdir();
		}
		return projects;
	}

	/**
	 * Get the path to the user's legend file.
	 *
	 * @return The full path, as a string.  The file might not exist,
	 * so make sure to check for its existence before using the value. 
	 */
	public final String getUserPointCloudLegendFileName() {
		File dataPath = getExtensionUserDirectory();
		// Creates the "legend" folder but not the legend file itself.
		File legendDirectory = new File(dataPath, "legend");
		if (!legendDirectory.exists()) {
			legendDirectory.mkdir();
		}
		File legendFile = new File(legendDirectory, "point_cloud.olg");
		return legendFile.getAbsolutePath();
	}

	/**
	 * Get a template from the user's templates directory
	 *
	 * @param templateName The template name to retrieve
	 * @return The template directory, as a File object
	 */
	@Override
	public final File getProjectTemplate(String templateName) {
		// The returned directory may not exist.
		File templatesDirectory = getUserTemplatesDirectory();
		return new File(templatesDirectory, templateName);
	}

	/**
	 * Get all templates from the user's templates' directory
	 *
	 * @return The list of templates available
	 */
	@Override
	public final File[] getProjectTemplates() {
		File templatesDirectory = getUserTemplatesDirectory();
		// listFiles returns null when the directory cannot be listed.
		return templatesDirectory.listFiles();
	}

	/**
	 * Get all templates from the program's templates' directory
	 *
	 * @return The list of templates available
	 */
	private File[] getProgramTemplatesDirectory() {
		// The program's templates sit in project/template under the extension home; a missing
		// folder gives null.
		File projectsDirectory = new File(getContext().getExtensionHome(), "project");
		File templatesDirectory = new File(projectsDirectory, "template");
		return templatesDirectory.listFiles();
	}

	/**
	 * Do the template directory exist in the program folder?
	 *
	 * @param templateName The template name to retrieve
	 * @return True or false
	 */
	public final boolean isTemplateInProgramDirectory(String templateName) {
		// Compares folder names exactly.
		File[] programTemplates = getProgramTemplatesDirectory();
		if (programTemplates == null) return false;
		for (int i = 0; i < programTemplates.length; i++) {
			File directory = programTemplates[i];
			String name = directory.getName();
			if (name.equals(templateName)) return true;
		}
		return false;
	}

	/**
	 * Copy missing templates from the program directory to the user's directory.
	 */
	private void copyMissingTemplates() {
		try {
			// Runs from the constructor, so the user template folder is created at startup.
			File userTemplates = getUserTemplatesDirectory();

			File[] programTemplates = getProgramTemplatesDirectory();
			if (programTemplates != null) {
				Message.print("PanoramaViewer", "Check " + programTemplates.length + " template(s) in the program directory");
				for (int i = 0; i < programTemplates.length; i++) {
					File directory = programTemplates[i];
					String name = directory.getName();
					// The user folder is listed again for each program template, so templates
					// copied earlier in the loop are seen.
					File[] files = userTemplates.listFiles();
					boolean found = false;
					for (int k = 0; k < files.length; k++) {
						File dir = files[k];
						if (name.equals(dir.getName())) {
							found = true;
							break;
						}
					}
					// Only templates missing by name are copied; existing user templates are never
					// overwritten.
					if (found == false) {
						File destination = new File(userTemplates, name);
						Message.print("PanoramaViewer", "Copy directory '" + directory + "' to new location '" + destination + "'");
						Files.copyDirectory(directory, destination, true, null);
					}
				}
			}
		} catch (Exception ex) {
			// A failure is logged and construction goes on.
			Message.printError("PanoramaViewer", ex, "Error while check the templates");
		}
	}

	/**
	 * Focus on a given position.
	 *
	 * @param position Position to focus on.
	 * @param args     Optional arguments
	 *                 <ul>
	 *                 <li>"fov": a Double indicating the field of view.</li>
	 *                 <li>"getTilt": a Boolean in a String indicating the tilt, false by default.</li>
	 *                 <li>"viewerId": a String identifying the viewer.</li>
	 *                 </ul>
	 * @return Error (if any), null otherwise.
	 */
	public final String focusToPosition(CRSCoordinate position, Map<String, Object> args) {
		try {
			Double fovDegrees = null;
			Boolean tilt = null;
			String viewerId = null;
			if (args != null) {
				Object obj = args.get("fov");
				// Only a Double "fov", a String "getTilt" and a String "viewerId" are read; other
				// types are ignored.
				if (obj != null && obj instanceof Double) {
					fovDegrees = (Double) obj;
				}
				obj = args.get("getTilt");
				if (obj != null && obj instanceof String) {
					String getTilt = (String) obj;
					// The getTilt text is parsed with false as default.
					tilt = new Boolean(Numbers.getBoolean(getTilt, false));
				}
				obj = args.get("viewerId");
				if (obj != null && obj instanceof String) {
					viewerId = (String) obj;
				}
			}
			if (tilt == null) {
				addPhotosToViewer(position, false, fovDegrees, viewerId);
			} else {
				addPhotosToViewer(position, tilt.booleanValue(), fovDegrees, viewerId);
			}
			// Reports "No viewer opened" when nothing is open after the attempt, even if viewers
			// were closed along the way.
			if (getViewerCount() == 0) {
				return "No viewer opened";
			}
			return null;
		} catch (Exception ex) {
			Message.printError("PanoramaViewer", ex, "Error while focus to position.");
			return "Error while focus to position";
		}
	}

	/**
	 * Is the provider the first class provider or a second class provider ?
	 *
	 * @return True if it is a first class provider
	 */
	public final boolean isFirstClassProvider() {
		// Always claims first-class provider.
		return true;
	}

	/**
	 * Create a ground position with a map2D coordinate to find heightmap.
	 *
	 * @param debugPrefix    Debug message prefix
	 * @param map2dPosition  Position in the map
	 * @param usePointCloud  Point cloud intersection indicator
	 * @param useDem         DEM intersection indicator
	 * @param checkedPaths   List of checked paths (avoid double check)
	 * @return The position on the map
	 */
	public final ViewGroundPosition createGroundPositionWithMap2DCoordinate(String debugPrefix, CRSCoordinate map2dPosition, boolean usePointCloud, boolean useDem, ArrayList<String> checkedPaths) {
		try {
			// Point cloud first, then DEM; each source file path is added to checkedPaths before
			// it is tried, so no source is asked twice within one query, even after a failed try.
			MoMaDataType projectDataType = getProjectDataType();
			if (projectDataType == null) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get ground position with Map2D coordinate");
			// Try using the point cloud
			Project project;
			if (usePointCloud && (project = projectDataType.getProject()) != null) {
				if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get Point Cloud intersection");
				ProjectType projectType = project.getType();
				I_DataSet ds = projectType.getDataSet("PointCloud");
				if (ds != null) {
					String absolutePath = new File(ds.getDataSetName()).getAbsolutePath();
					if (checkedPaths.contains(absolutePath) == false) {
						checkedPaths.add(absolutePath);
						// The height provider class is looked up by name and instantiated on every
						// call.
						Class zRangeClass = Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools");
						ZRangeProvider zRangeProvider = (ZRangeProvider) zRangeClass.newInstance();
						if (zRangeProvider != null) {
							Coordinate absCoordinate = map2dPosition.getCoordinate();
							// Asks for the z range of a box of size 1 around the XY position; the
							// lowest z becomes the ground height.
							Range zRange = zRangeProvider.getBoxZRangeXYDesktop(absolutePath, map2dPosition.getCRS(), absCoordinate.getX(), absCoordinate.getY(), 1d);
							if (zRange != null && zRange.isValid()) {
								if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found Point Cloud intersection");
								double z = zRange.getMin();
								CRSCoordinate intersectionPosition = new CRSCoordinate(map2dPosition.getCRS(), new Coord3dDouble(absCoordinate.getX(), absCoordinate.getY(), z));
								return new ViewGroundPosition("Point Cloud intersection in " + getMappingDescription(), absolutePath, intersectionPosition);
							}
						}
					}
				}
			}
			// Try using the DEM
			if (useDem == false) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get DEM intersection");
			// The DEM is used only when allowed and not yet checked; a missing intersection gives
			// null.
			DEMDataType demDataType = projectDataType.getDtmDataType();
			if (demDataType == null) return null;
			String absolutePath = new File(demDataType.getFileName()).getAbsolutePath();
			if (checkedPaths.contains(absolutePath)) return null;
			checkedPaths.add(absolutePath);
			CRSCoordinate demPosition = DemUtils.getDemIntersection(demDataType, map2dPosition);
			if (demPosition == null) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found DEM intersection");
			return new ViewGroundPosition("DEM intersection in " + getMappingDescription(), absolutePath, demPosition);
		} catch (Exception ex) {
			Message.printError("PanoramaViewer", ex, "Error while creating ground position with Map2D coordinate.");
			return null;
		}
	}

	/**
	 * Create a heightmap position using the mouse coordinates.
	 *
	 * @param debugPrefix    Debug message prefix
	 * @param view           View to use
	 * @param pixelX         X position in the view
	 * @param pixelY         Y position in the view
	 * @param usePointCloud  Point cloud intersection indicator
	 * @param useDem         DEM intersection indicator
	 * @param checkedPaths   List of checked paths (avoid double check)
	 * @return The position on the map
	 */
	public final ViewGroundPosition createGroundPositionWithView3DPixelCoordinate(String debugPrefix, MapViewer view, int pixelX, int pixelY, boolean usePointCloud, boolean useDem, ArrayList<String> checkedPaths) {
		try {
			MoMaDataType projectDataType = getProjectDataType();
			if (projectDataType == null) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get ground position with pixel coordinate");
			// Try using the DEM
			if (useDem == false) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get DEM intersection");
			DEMDataType demDataType = projectDataType.getDtmDataType();
			if (demDataType == null) return null;
			String absolutePath = new File(demDataType.getFileName()).getAbsolutePath();
			if (checkedPaths.contains(absolutePath)) return null;
			checkedPaths.add(absolutePath);
			CRSCoordinate demPosition = DemUtils.getDemIntersection(demDataType, view, pixelX, pixelY);
			if (demPosition == null) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found DEM intersection");
			return new ViewGroundPosition("DEM intersection in " + getMappingDescription(), absolutePath, demPosition);
		} catch (Exception ex) {
			Message.printError("PanoramaViewer", ex, "Error while creating ground position with pixel coordinate.");
			return null;
		}
	}

	/**
	 * Calculate the ground height using the mouse coordinates.
	 *
	 * @param debugPrefix    Debug message prefix
	 * @param map2dViewer    MapViewer to use
	 * @param pixelX         X position in the view
	 * @param pixelY         Y position in the view
	 * @param usePointCloud  Point cloud intersection indicator
	 * @param useDem         DEM intersection indicator
	 * @param checkedPaths   List of checked paths (avoid double check)
	 * @return The ground height, null if not found
	 */
	public final Double calculateGroundHeight(String debugPrefix, MapViewer map2dViewer, int pixelX, int pixelY, boolean usePointCloud, boolean useDem, ArrayList<String> checkedPaths) {
		try {
			MoMaDataType projectDataType = getProjectDataType();
			if (projectDataType == null) return null;
			Viewer[] viewers = getViewers();
			boolean found = false;
			// Only viewers of this tab are answered; other viewers give null.
			for (int i = 0; i < viewers.length; i++) {
				Viewer viewer = viewers[i];
				if (viewer == map2dViewer) {
					found = true;
					break;
				}
			}
			if (found == true) {
				// Try using the DEM
				if (useDem == true) {
					if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get DEM intersection");
					DEMDataType demDataType = projectDataType.getDtmDataType();
					if (demDataType != null) {
						String absolutePath = new File(demDataType.getFileName()).getAbsolutePath();
						if (checkedPaths.contains(absolutePath) == false) {
							checkedPaths.add(absolutePath);
							// The DEM height comes first; when it gives nothing, the project's
							// reference Z property is parsed, with 0 as the default for
							// unparseable text.
							CRSCoordinate demPosition = DemUtils.getDemIntersection(demDataType, map2dViewer, pixelX, pixelY);
							if (demPosition != null) {
								if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found DEM intersection");
								return demPosition.getCoordinate().getZ();
							}
						}
					}
					if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get reference Z");
					Project project;
					if ((project = projectDataType.getProject()) != null) {
						String referenceZ = project.hasPropertyReferenceZ();
						if (referenceZ != null) {
							if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found reference Z");
							return Numbers.getDouble(referenceZ, 0d);
						}
					}
				}
			}
			return null;
		} catch (Exception ex) {
			Message.printError("PanoramaViewer", ex, "Error while calculate ground height.");
			return null;
		}
	}

	/**
	 * Calculate the ground height using a map position.
	 *
	 * @param debugPrefix    Debug message prefix
	 * @param view           Viewport component to use
	 * @param mapPosition    Map position
	 * @param usePointCloud  Point cloud intersection indicator
	 * @param useDem         DEM intersection indicator
	 * @param checkedPaths   List of checked paths (avoid double check)
	 * @return Always null
	 */
	public final Double calculateGroundHeight(String debugPrefix, I_ViewportComponent view, CRSCoordinate mapPosition, boolean usePointCloud, boolean useDem, ArrayList<String> checkedPaths) {
		// Always null for a map position.
		return null;
	}

	public final void activatedFunction(ViewportFunctionManager fm) throws Exception {
		// Unused event
	}

	public final void deactivatingFunction(ViewportFunctionManager fm) throws Exception {
		// Unused event
	}

	public final void triggeringFunction(ViewportFunctionManager fm) throws Exception {
		// Check there is at least one viewer.
		if (photoViewers.size() == 0) return;
		// Check the function
		if (desktop.getViewportFunctionManager2D() == fm) {
			ViewportFunction function = fm.getActiveFunction();
			if (function instanceof SelectFunction) {
				// A select function is activated
				for (PhotoViewer viewer : photoViewers) {
					viewer.activateSelectFunction();
				}
			} else if (function instanceof PanFunction) {
				// A pan function is activated
				for (PhotoViewer viewer : photoViewers) {
					viewer.activatePanFunction();
				}
			}
		} else if (desktop.getViewportFunctionManager3D() == fm || desktop.getViewportFunctionManagerGL() == fm) {
			ViewportFunction function = fm.getActiveFunction();
			if (function instanceof SelectFunction3D) {
				// A select function is activated
				for (PhotoViewer viewer : photoViewers) {
					viewer.activateSelectFunction();
				}
			} else if (function instanceof PanFunction3D) {
				// A pan function is activated
				for (PhotoViewer pv : photoViewers) {
					pv.activatePanFunction();
				}
			}
		}
	}

	/**
	 * Extension context.
	 */
	public interface Context {
		/**
		 * Get application context
		 * 
		 * @return Context of this application 
		 */
		Application getApplication();

		/** Accessor for the extension properties.
		 * @return The properties of the extension*/
		DataKey getExtensionProperties();

		/** Getter of service reference for the extension.
		 * @return I_Service reference*/
		I_Service getExtensionServer();

		/** Getter of home directory for the extension.
		 * @return File path*/
		File getExtensionHome();

		/** Getter of the desktop.
		 * @return UIFDesktop*/
		UIFDesktop getDesktop();

		/** Getter of the sidebar.
		 * @return MappingSidebar*/
		MappingSidebar getMappingSidebar();

		/**
		 * Show the object inspector for the given viewer.
		 *
		 * @param viewer Viewer to use
		 */
		void showObjectInspector(PanoramaViewer viewer);

		/**
		 * Context callbacks for the main viewport, dataset editor and selection datasets of a
		 * given viewer.
		 */
		I_ViewportComponent getMainViewportComponent(PanoramaViewer viewer);

		DataSetEditor getDataSetEditor(PanoramaViewer viewer);

		I_DataSet[] getSelectionDataSets(PanoramaViewer viewer);

		/**
		 * Lets the context adjust a new object made from a measurement before it is stored.
		 */
		boolean customizeNewObject(PanoramaViewer viewer, I_DataSet ds, ModelDefinition modelDef,
								   SpatialInformationObject spatialObj, PointMeasurement measurement);

		boolean requestSnapshot(PanoramaViewer viewer, Viewer view);

		boolean measure(PanoramaViewer viewer);

		boolean isMeasuring(PanoramaViewer viewer);

		File getProductionRootDirectory();

		/**
		 * Opens the data type for a description on the given client; getProjectDataType returns it
		 * afterwards.
		 */
		MoMaDataType openProjectDataType(String description, I_OrbitClient srv)
			throws Exception;

		void closeProjectDataType();

		MoMaDataType getProjectDataType();

		ProjectManager getProjectManager();

		Project getProject();

		void addDataSet(String productName, String fileName)
			throws Exception;

		void addDataSet(String productName, String userName,
						DataSetLocation DataSetLocation, String relativeFileName, String srs, String type)
			throws Exception;

		void setProjectName(String name);

		PluginPanel getPanoramaTab();

		void showPanoramaPreferencesPanel();

		boolean canFollowZoom();

		boolean canForceEqualZoom();

		String showViewsInTab();

		boolean canSyncViews();

		boolean canSyncMaps();

		boolean canDisplayViewingDirection();

		boolean canRearrangeViews();

		void setRearrangeViews(ArrayList<RearrangeView> rearrangeViews);

		void setMaximizeOrRestoreView(Component component);

		boolean isRearrangeViewsMaximized();

		JButton getReattachButton();

		boolean showImagePixels();

		boolean showTagsImagePixels();

		Color getImagePixelColor();

		boolean showSegmentations();

		Color getSegmentationColor();

		double getSegmentationTransparency();

		boolean isBlurAndEraseExtensionAvailable();

		/**
		 * Opens a wizard by command name, as optimizeImageryRun and createTemplate do with
		 * "ProcessImageryRun" and "ProcessDataRun".
		 */
		void openWizard(String command, String args);
	}
}
