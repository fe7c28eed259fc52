package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.app.ext.panorama.LicenseRestriction;
import com.torvibex.app.ext.panorama.client.action.PanoramaPlayAction;
import com.torvibex.app.ext.panorama.client.action.UpdateFieldOfView;
import com.torvibex.app.ext.panorama.client.overlay.Panorama2DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.Panorama3DOverlay;
import com.torvibex.app.ext.panorama.client.overlay.PanoramaGLOverlay;
import com.torvibex.app.ext.panorama.client.overlay.ParameterOverlay;
import com.torvibex.app.ext.panorama.client.overlay.SettingsControlPanel;
import com.torvibex.app.ext.panorama.publics.ICatalogMappingListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.app.ext.panorama.util.viewing.ViewingMappingManager;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.ActionToolBar;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.overlay.CursorOnMapOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayControlPanel;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayUpdater;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OAdvancedSlider;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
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
    public static final String MAX_TILT = "TILT.RANGE.MAX";

    private int viewerCount;

    private Context context;
    private Properties properties;
    private PanoramaPreferencesPanel preferencesPanel;
    private Element configElement;
    private UIFDesktop desktop;
    private StandardWizard.Context wizardContext;
    private MappingManager.Context mappingContext;

    
    private ToolAction primaryToolAction;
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
    private JButton selectButton;
    private JButton focusButton;
    private JButton resetAllButton;
    private JButton browseButton;
    private JButton setupButton;
    private JButton setupAnnotationsButton;
    private ActionToolBar.Button measureToolBarButton;
    private JCheckBox syncCheckBox;
    private JCheckBox thumbnailCheckBox;
    private OAdvancedSlider gammaSlider;
    private JPanel actionPanel1;
    private JPanel actionPanel2;
    private JPanel leftToolBarPanel;
    private JPanel actionPanel4;
    private JPanel controlPanel;
    private OToolBar toolBar;
    private JPanel centerPanel;
    private JPanel mainPanel;

    private PlacePointFunction openViewPointFunction2D;
    private PlacePointFunction3D openViewPointFunction3D;
    private PlacePointFunction3D openViewPointFunctionGL;
    private ViewPointFunction focusViewFunction2D;
    private ViewPointFunction focusViewFunction3D;
    private ViewPointFunction focusViewFunctionGL;

    private int viewerState;

    private Panorama2DOverlay panorama2DOverlay;
    private Panorama3DOverlay panorama3DOverlay;
    private PanoramaGLOverlay panoramaGLOverlay;
    private ObjectOverlay.RenderParameters objectOverlayParameters;
    private ObjectOverlayControlPanel objectOverlayControlPanel;
    private ObjectOverlayUpdater objectOverlayUpdater;
    private ParameterOverlay.RenderParameters parameterOverlayParameters;
    private PanoramaPlayAction panoramaPlayAction;
    private CursorOnMapOverlay cursorOnMapOverlay;
    private SettingsControlPanel settingsControlPanel;

    private ArrayList<PhotoViewer> photoViewers;
    private ArrayList<IViewerListener> viewerListeners;
    private ArrayList<IProjectListener> projectListeners;
    private ArrayList<ViewerGroupListener> groupListeners;
    private ICatalogMappingListener catalogMappingListener;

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

    private ObliqueManager obliqueManager;
    private ManageImagesAtConsolidation manageImagesAtConsolidation;
    private MeasureManager measureManager;
    private JMenuItem menuItem;
    private ViewerMenuItem firstViewerMenuItem;
    private ViewerMenuItem openViewMenuItemGL;
    private String editRunName;
    private boolean dirty;

        

    /**
     * The context, desktop and mapping context must not be null, since the constructor
     * dereferences all three without checks.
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
        // All arguments are stored before any other step, so every later call in this constructor
        // can already read them.
        this.properties = properties;
        this.configElement = cfgElem;
        this.desktop = desktop;
        this.wizardContext = wizardContext;
        this.mappingContext = mappingContext;

        copyMissingTemplates();
        setFeatureLevel(featureLevel);

        // The listener lists are created before any action, function or overlay below receives
        // this.
        photoViewers = new ArrayList<>();
        viewerListeners = new ArrayList<>();
        projectListeners = new ArrayList<>();
        groupListeners = new ArrayList<>();

        // Extension hotkeys
        primaryToolAction = ToolActionFactory.create("", "ext_panorama.select.and.focus", "Select", null, this);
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
            // The preferences panel starts from an empty Properties object, not from the
            // properties passed to the constructor.
            preferencesPanel = new PanoramaPreferencesPanel(this, getPreferenceManager(), new Properties());
            ToolAction toolAction;
            JButton button;
            // The select button is built from the select-and-focus hotkey action and drawn without
            // a border.
            button = (toolAction = primaryToolAction).createButton();
            button.setBorderPainted(false);
            this.selectButton = button;
            this.focusButton = createToolbarButton(Settings.getLanguage("ext_panorama.focus", "Follow Focus"));
            {
                // Index 0 holds the normal icon and index 1 the dimmed one, matching the two
                // resource names.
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
            syncCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.sync", "Synchronize"));
            thumbnailCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.thumbnails", "Thumbnails"));
            // Only the thumbnail check box reports to this class; the sync check box gets no
            // listener here.
            thumbnailCheckBox.addActionListener(this);
            gammaSlider = new OAdvancedSlider();
            gammaSlider.setToolTipText(Settings.getLanguage("ext_panorama.viewer.toolbar.gamma_slider.tooltip", "Change gamma correction factor of the image"));
            // The slider spans 0.35 to 1.6 and starts at 1.0, the gamma value that leaves the
            // image unchanged.
            gammaSlider.setLimits(1.6, 0.35);
            gammaSlider.setValue(1.0);
            gammaSlider.addChangeListener(this);
            gammaSlider.setShowLabel(false);
            gammaSlider.setShowBoundaryIcons(false);
            // Fixes the slider's preferred width at 160 pixels so it does not take up the toolbar.
            Components.setPreferredWidth(gammaSlider.getComponent(), 160);
            
            actionPanel1 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
            actionPanel1.add(selectButton);
            actionPanel1.add(focusButton);
            actionPanel1.add(resetAllButton);
            // Blank labels add fixed extra space between groups on top of the 4-pixel layout gaps.
            actionPanel1.add(OrbitComponents.createLabel("  "));
            actionPanel1.add(syncCheckBox);
            actionPanel1.add(OrbitComponents.createLabel(" "));
            actionPanel1.add(thumbnailCheckBox);
            actionPanel1.add(OrbitComponents.createLabel(" "));
            actionPanel1.add(browseButton);
            actionPanel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));

            // The outer panels use zero gaps so the only spacing comes from the 4-pixel gaps
            // inside actionPanel1 and actionPanel2.
            leftToolBarPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            controlPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            actionPanel4 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            leftToolBarPanel.add(actionPanel1);
            leftToolBarPanel.add(actionPanel2);
            leftToolBarPanel.add(controlPanel);
            toolBar = new OToolBar();
            toolBar.addLeft(leftToolBarPanel);
            toolBar.addRight(actionPanel4);

            centerPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel.add(toolBar, BorderLayout.NORTH);
            mainPanel.add(centerPanel, BorderLayout.CENTER);

            // Each view kind gets its functions only when its component exists; for a missing view
            // the matching fields stay null.
            if (getViewportComponent2D() != null) {
                // 2D view functions
                openViewPointFunction2D = new PlacePointFunction(getStandardFunctionGroup(), getViewportComponent2D(), this, null);
                openViewPointFunction2D.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                // In 2D the clicked point is drawn, but no lines while moving or dragging.
                openViewPointFunction2D.setDrawPoints(true);
                openViewPointFunction2D.setDrawMoveLines(false);
                openViewPointFunction2D.setDrawDragLines(false);
                // ViewPointFunction gets either a 2D viewport component or a 3D view component,
                // with the other one null.
                focusViewFunction2D = new ViewPointFunction(desktop.getViewingManager(), getViewportComponent2D(), null, getStandardFunctionGroup());
                focusViewFunction2D.setDisplayName(Settings.getLanguage("ext_panorama.function.focus_view.display_name", "Focus View"));
                // Only the 2D focus function fires drag events; the 3D and GL ones keep their
                // default.
                focusViewFunction2D.setFireDragEvents(true);
                focusViewFunction2D.addListener(this);

            }
            
            if (getViewerComponent3D() != null) {
                Viewer viewer;

                // 3D view functions
                viewer = getViewerComponent3D().getViewer();
                openViewPointFunction3D = new PlacePointFunction3D(viewer, viewer.getDefaultFunction().getGroup(), this, null);
                openViewPointFunction3D.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                // Unlike 2D, the 3D and GL open-view functions draw no points.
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
                openViewPointFunctionGL = new PlacePointFunction3D(viewer, viewer.getDefaultFunction().getGroup(), this, null);
                openViewPointFunctionGL.setDisplayName(Settings.getLanguage("ext_panorama.function.open_view.display_name", "Open View"));
                openViewPointFunctionGL.setDrawPoints(false);
                openViewPointFunctionGL.setDrawMoveLines(false);
                focusViewFunctionGL = new ViewPointFunction(desktop.getViewingManager(), null, viewer.getViewComponent(), viewer.getDefaultFunction().getGroup());
                focusViewFunctionGL.setDisplayName(Settings.getLanguage("ext_panorama.function.focus_view.display_name", "Focus View"));
                focusViewFunctionGL.addListener(this);

            }
        } catch (Exception ex) {
            Message.printError(
                    PanoramaViewer.class.getSimpleName(),
                    ex,
                    "Error while creating panorama viewer components");
        }

        // The overlays are created outside the try block, so they exist for every available view
        // even when component creation failed.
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
        // Buffered rendering stays on unless the setting equals "true", ignoring case; a missing
        // setting counts as "false".
        if (Settings.get("moma.object.overlay.direct", "false").equalsIgnoreCase("true")) {
            objectOverlayParameters.setBufferedRendering(false);
        }
        objectOverlayUpdater = new ObjectOverlayUpdater(objectOverlayParameters, this, desktop, this.context.getApplication());
        String text = getMappingLanguage("dataset.overlay.show.name", "Display in Mobile Mapping");
        String tooltip = getMappingLanguage("dataset.overlay.show.tooltip", "Display this dataset in the Mobile Mapping view");
        objectOverlayUpdater.setTextCheckBoxMenuItem(text, tooltip);

        panoramaPlayAction = new PanoramaPlayAction(this, this);
        // Add cursor on map overlay onto viewport component
        cursorOnMapOverlay = new CursorOnMapOverlay(this);
        parameterOverlayParameters = new ParameterOverlay.RenderParameters();
        // getViewportComponent must return a component here, because it is used without a null
        // check.
        getViewportComponent().addOverlay(cursorOnMapOverlay);

        // Measure
        measureManager = desktop.getMeasureManager();
        // Each license check can only switch a measure option off; nothing here switches one back
        // on, so a permitted option keeps whatever state the desktop's measure manager already
        // had.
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
                // The 2D item starts disabled; the 3D and GL items are not disabled here.
                menuItem.setEnabled(false);
                menuItem.addActionListener(this);
                getViewportFunctionManager2D().addPopupMenuItem(menuItem);
            }
            if (getViewerComponent3D() != null) {
                // This local shadows the menuItem field, so the field only ever holds the 2D popup
                // item; the 3D and GL items are reachable only through their ViewerMenuItem
                // wrappers.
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

        // enabledComponents runs after all components and menu items exist and before the
        // preferences panel is initialised.
        enabledComponents();
        getPreferencesPanel().init();
        
        // obliqueManager exists only for oblique mapping and is null otherwise.
        if (isObliqueMapping()) {
            obliqueManager = new ObliqueManager();
        }
        CursorManager.addCursorSetter(this);
        ViewingManager.addViewGroundPositionProvider(this);
        new ViewingMappingManager(this.desktop.getViewingManager(), this);
        // Each function manager is listened to only when the desktop provides it.
        if (this.desktop.getViewportFunctionManager2D() != null){
            this.desktop.getViewportFunctionManager2D().addListener(this);
        }
        if (this.desktop.getViewportFunctionManager3D() != null){
            this.desktop.getViewportFunctionManager3D().addListener(this);
        }
        if (this.desktop.getViewportFunctionManagerGL() != null){
            this.desktop.getViewportFunctionManagerGL().addListener(this);
        }
        // UpdateFieldOfView is created only for mobile mapping, and the instance is not kept.
        if (isMobileMapping()){
            new UpdateFieldOfView(this);
        }
    }
    
    /**
     * The mapping getters below all delegate to the mapping context given to the constructor.
     */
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
     * Ground mapping means mobile, indoor or terrestrial; UAS and oblique mapping return false.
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
     * The feature level lives in viewerCount; this returns it unchanged.
     */
    public final int getFeatureLevel() {
        return viewerCount;
    }

    /**
     * Any int is accepted; a value other than the two FEATURE_LEVEL constants makes both
     * isExplorer and isManager return false.
     */
    public final void setFeatureLevel(int featureLevel) {
        this.viewerCount = featureLevel;
    }

    /**
     * True only for an exact match with FEATURE_LEVEL_EXPLORER, so a manager level does not count
     * as explorer.
     */
    public final boolean isExplorer() {
        if (viewerCount == FEATURE_LEVEL_EXPLORER){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for an exact match with FEATURE_LEVEL_MANAGER.
     */
    public final boolean isManager() {
        if (viewerCount == FEATURE_LEVEL_MANAGER){
            return true;
        } else {
            return false;
        }
    }
}
