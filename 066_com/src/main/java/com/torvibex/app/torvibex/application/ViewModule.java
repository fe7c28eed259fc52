/*
 * Builds and owns the map views of the application: a 2D viewport, a 3D viewer, an optional GL
 * viewer and an optional stereo viewer, all sharing one OrbitClient and one dataset list through a
 * UIFDesktop. The constructor wires the desktop to the main module's managers and registers for
 * application events. initializeViews must then run once before the view-related methods are used,
 * because it creates the client, the dataset list, the viewers, selection, snapping and widgets in
 * a fixed order. After that the class mostly reacts to callbacks from dataset lists, viewports,
 * resource lists, selection and tool actions: it redraws the active view, keeps CRS and scale
 * state in step, and persists favorite and recent resources. It also handles dataset save, close
 * and CRS conversion behind confirmation dialogs, workspace load, save and merge, server
 * workspaces, and photo-layer queries on the GL viewer.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.util.DataFile;
import com.torvibex.app.torvibex.util.DataStore;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.app.torvibex.util.Events;
import com.torvibex.app.torvibex.util.LegendGenerator;
import com.torvibex.app.torvibex.util.OpenMappingManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.CRSFactoryManager;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.TransformDataSet;
import com.torvibex.orbit.system.dataset.operation.change.UpdateDataSetDescription;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.rendergl.PhotoLayer;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.application.UIFApplications;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetSave;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainer;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainerMode;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetItemState;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetListState;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.legenddisplay.LegendRenderer;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.measure.MeasureFunctionGroup;
import com.torvibex.orbitx.uif.measure.MeasureWidget;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.printmanager.layout.LayoutComponent;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.DefaultPrintJob;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.detection.FeatureDetectionManager;
import com.torvibex.orbitx.uif.util.ocr.OCRUtil;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.action.FocusOtherViewsHereAction;
import com.torvibex.orbitx.uif.viewer.action.MoveViewAction;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.action.SetReferenceZAction;
import com.torvibex.orbitx.uif.viewer.action.ShowViewMetadataAction;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationControlPanel;
import com.torvibex.orbitx.uif.viewer.clip.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.cursor.FloatingMarkNavigation;
import com.torvibex.orbitx.uif.viewer.cursor.FloatingMarkOverlay;
import com.torvibex.orbitx.uif.viewer.display.BasicViewComponent;
import com.torvibex.orbitx.uif.viewer.display.GLViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.GamepadHandler;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.ZoomDataSetFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.CopyToFeature;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlPanel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasurePixelListener;
import com.torvibex.orbitx.uif.viewer.overlay.NavigationOverlay;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolFactoryLocal;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.maptip.MapTipManager;
import com.torvibex.orbitx.uif.viewport.snap.GapCheckOverlay;
import com.torvibex.orbitx.uif.viewport.snap.ViewSnap;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.orbitx.uif.viewport.standard.CopyFunction;
import com.torvibex.orbitx.uif.viewport.standard.CopyViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.ExportViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.FocusOtherViewsHere;
import com.torvibex.orbitx.uif.viewport.standard.MoveView;
import com.torvibex.orbitx.uif.viewport.standard.PasteFunction;
import com.torvibex.orbitx.uif.viewport.standard.ScaleBar;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.SetReferenceZ;
import com.torvibex.orbitx.uif.viewport.standard.ShowViewMetadata;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewStateWidget;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ZoomFocusFunction;
import com.torvibex.orbitx.uif.viewport.widget.LogoWidget;
import com.torvibex.orbitx.uif.viewport.widget.NavigationWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.services.login.client.Login;
import com.torvibex.services.user.request.GetGroupsReply;
import com.torvibex.services.user.request.GetGroupsRequest;
import com.torvibex.services.workspace.model.DisplayList;
import com.torvibex.services.workspace.model.DisplayListItem;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.request.GetWorkspaceReply;
import com.torvibex.services.workspace.request.GetWorkspaceRequest;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.gamepad.jinput.JInputGamepadManager;
import com.torvibex.tool.image.util.ImageLoaderJPG;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.SettingsUtil;
import com.torvibex.tool.start.Start;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The package-private constructor takes the main module, and the one instance then listens to
 * nearly every event source it builds: the event manager, the OrbitClient, the 2D viewport, the
 * dataset list, the resource and location lists, the selection overlay and its own tool actions.
 * Because one object answers all of these, callbacks tell their sources apart by identity, for
 * example by comparing a ResourceList argument with workspaceResources or favoriteResources.
 */
public final class ViewModule
  implements EventManager.Listener, I_DataSetListener, ViewportListener, DataSetEditor.Holder, DataSetList.Listener, ResourceList.Listener, ResourceLocationList.Listener, ObjectListListener, SelectionManager.Context, MeasurePixelListener, ToolAction.Listener
{
  /**
   * Supplies the shared managers, preferences, action center and frame. The constructor assigns it
   * once and most methods read it without a null check.
   */
  MainModule mainModule;

  /**
   * Created and opened in initializeViews and then used to find, open and count datasets. The same
   * client is handed to the dataset list, the viewers, the legend renderer and the parameter
   * editor factory.
   */
  private I_OrbitClient orbitClient;

  /**
   * Scale of the 2D view, stored by viewportPostRender from the view definition. It stays 0 until
   * a 2D render with a system area has finished, and the scale-range check divides 1 by it.
   */
  private double scale;

  /**
   * The 2D map component and the container holding its scale bar, logo, status, navigation and
   * optional measure widgets.
   */
  private ViewportComponent viewportComponent2D;
  private WidgetContainer widgetContainer2D;

  /**
   * initializeViews always builds the 3D viewer. viewState3D mirrors the status-bar switch in the
   * 3D container, as viewStateGL does for the GL container.
   */
  private Viewer viewer3D;
  private WidgetContainer widgetContainer3D;
  private ViewStateWidget viewState3D;

  /**
   * Stays null unless the GL map element was visible at start-up. The photo-layer methods at the
   * end return null or false while it is null.
   */
  private Viewer viewerGL;
  private WidgetContainer widgetContainerGL;
  private ViewStateWidget viewStateGL;

  /**
   * Built only when the stereo setting is on; its view component is also handed to the desktop.
   */
  private Viewer stereoViewer;

  /**
   * Created on the first call to getLayoutComponent, which initializeViews makes so the desktop
   * receives the print layout component during start-up.
   */
  private LayoutComponent layoutComponent;
  private DataSetList dataSetList;
  private DataSetListContainer dataSetListContainer;

  /**
   * Snap providers registered with the 2D and 3D snap managers. applyUIFPreferences rebuilds their
   * configuration components on every preference apply.
   */
  private ViewSnap snap2D;
  private ViewSnap snap3D;

  private UIFDesktop desktop;

  /**
   * Its enabled state and default unit abbreviation are set from the preferences in
   * applyUIFPreferences.
   */
  private ScaleBar scaleBar;
  private LogoWidget logoWidget;

  /**
   * Measure toolbar built on the 2D measure group. It is not placed in the container at start-up
   * and only appears through setMeasureToolbarVisible.
   */
  private MeasureWidget measureWidget;
  /**
   * isStatusVisible reports whether this widget is in the 2D container, and setStatusVisible adds
   * or removes it together with the 3D and GL status widgets.
   */
  private ViewStateWidget viewStateWidget;

  /**
   * Kept so that setHiddenButton can reach the 2D navigation widget after start-up.
   */
  private NavigationWidget navigationWidget;

  /**
   * Each list is created on first use with this module registered as its listener, so added and
   * removed can compare the list argument with these fields. pendingRecentResources holds new
   * recent entries until mergeRecentResources can fold them into a loaded recent list.
   */
  private ResourceList workspaceResources;
  private ResourceList favoriteResources;
  private ResourceLocationList favoriteLocations;
  private ResourceList recentResources;
  private ResourceList pendingRecentResources;

  /**
   * Loaded lazily from their settings files on first access. shutdown saves and logs off only the
   * lists that were loaded.
   */
  private ServerConnectionList eosConnections;
  private ServerConnectionList ogcConnections;

  /**
   * Created in initializeViews with this module as its second argument. File drops, openFiles and
   * the sidebar check for new workspace resources are delegated to it.
   */
  private DragDropModule dragDropModule;

  private MeasureControlPanel measureControlPanel;

  /**
   * Tool actions whose listener is this module. actionPerformed compares the fired action with
   * each of them by identity to open the matching preference item.
   */
  private ToolAction measurePreferencesAction;
  private ToolAction assetsPreferencesAction;

  /**
   * Built in initializeViews on the 3D basic function group.
   */
  private AnnotationControlPanel annotationControlPanel;

  /**
   * Wires a new UIFDesktop to the managers owned by the main module. The views are not built here:
   * initializeViews builds them later, so until then every field other than mainModule and desktop
   * is null.
   */
  ViewModule(MainModule aCommand) throws Exception
  {
    mainModule = aCommand;

    desktop = new UIFDesktop();
    desktop.setToolPanelManager(mainModule.getToolPanelManager());
    desktop.setPreferenceManager(mainModule.getPreferenceManager());
    desktop.setCRSItemsManager(mainModule.getCRSItemsManager());
    desktop.setTaskManager(mainModule.getTaskManager());
    desktop.setCatalogManager(mainModule.getCatalogManager());
    desktop.setMappingManager(mainModule.getMappingManager());
    desktop.setAssetInventoryManager(mainModule.getAssetInventoryManager());
    // The main module can return no cloud upload manager; the desktop setter is then skipped
    // rather than called with null.
    CloudUploadManager cloudUploadManager = mainModule.getCloudUploadManager();
    if (cloudUploadManager != null) {
      desktop.setCloudUploadManager(cloudUploadManager);
    }

    // The keyboard manager is created here but only starts listening near the end of
    // initializeViews, after all view functions are registered.
    desktop.setKeyboardManager(new KeyboardManager(desktop));
    desktop.setSliceViewManager(new SliceViewManager());
    desktop.setExplorer(mainModule.isExplorer());
    desktop.setImportUpload(mainModule.isImportUpload());

    new ViewManage(desktop);

    // From here on processEvent receives application events. It handles event types 1 and 2 and
    // logs any exception instead of passing it on.
    EventManager.addListener(this);
  }

  /**
   * Initialize the views.
   */
  final void initializeViews() throws Exception
  {
    // Call once, after the constructor. The order of the steps below matters because later steps
    // look up objects that earlier steps made. CRS folders and factories are prepared first, so
    // the default CRS given to the 2D view and viewers can be resolved.
    CRSFactoryManager.checkUserCRSFolder();
    CRSFactory2.initialize();
    ////////////////////////////////////////////////////////////////////////////////
    // Create and open the OrbitClient.
    orbitClient = OrbitClientFactory.create();
    // The client has to be open before the dataset list, the viewport and the viewers are built on
    // it.
    orbitClient.open();
    ////////////////////////////////////////////////////////////////////////////////
    // Generate datasetlist and insert into viewport
    dataSetList = new DataSetList(orbitClient, false);
    // The dataset list is the hub of the views: the 2D viewport, the 3D, GL and stereo viewers use
    // it as their layer source, and selection, snapping, map tips and the print job all read from
    // it.
    dataSetList.setShowModels(true);
    dataSetList.setShowSaveButton(true, false);
    dataSetList.setShowIsolateButton(true);
    dataSetList.setShowRecordButton(true);
    dataSetList.setDesktop(desktop);
    dataSetList.setItemRenderer(new LegendRenderer(orbitClient, false, true));
    // Preferred size of the list component in pixels, 130 wide and 310 high.
    dataSetList.getComponent().setPreferredSize(new Dimension(130, 310));

    // The list is filled from the client's current state before this module is added as its
    // listener.
    dataSetList.update();
    dataSetList.addListener(this);

    // Tabs or combo is only the initial choice here; applyUIFPreferences later switches the
    // container mode to match the same preference.
    boolean useTabs = mainModule.getPreferences().getShowDSLViewsWithTabsOrCombo();
    dataSetListContainer = new DataSetListContainer(dataSetList, useTabs);

    desktop.setDataSetList(dataSetList);
    desktop.setDataSetListContainer(dataSetListContainer);

    ////////////////////////////////////////////////////////////////////////////////
    // Create viewport (Map 2D)
    ViewDefinition toFocus = new ViewDefinition(500, 500, 0, ViewportComponent.getScreenResolutionDPM());
    // The 2D view starts at 500 by 500 pixels at the resolution that
    // ViewportComponent.getScreenResolutionDPM returns, with a small point area and the default
    // CRS. changedItem later clears this area when the first dataset becomes visible, except under
    // the "PointCloudCRS" behaviour.
    toFocus.setPointSystemArea(0.0, 0.0, 0.001, 0.0);
    toFocus.setCRS(PreferenceManager.getDefaultCRS());

    // The viewport is opened under the name "viewport". Listening to it makes viewportPreRender
    // and viewportPostRender run around each render.
    I_Viewport viewport = orbitClient.openViewport("viewport", toFocus);
    viewport.addListener(this);

    // The 2D function manager, the standard group and the measure group below are built on this
    // component and are registered with the desktop further down.
    viewportComponent2D = new ViewportComponent(viewport, true, true);
    widgetContainer2D = new WidgetContainer(viewportComponent2D);

    ViewportFunctionManager viewportFunctionManager2D;
    viewportFunctionManager2D = new ViewportFunctionManager(mainModule.getApplication(), desktop.getPreferenceManager(), viewportComponent2D);
    viewportFunctionManager2D.setKeyboardManager(desktop.getKeyboardManager());

    // The standard group supplies the 2D select function that feeds the selection manager. Its
    // pan, zoom and rotate functions back the 2D navigation widget, and the background colour
    // function registered here is reused by the 3D views.
    StandardFunctionGroup standardFunctionGroup = new StandardFunctionGroup(viewportFunctionManager2D, dataSetList);
    viewportFunctionManager2D.add(standardFunctionGroup);

    MeasureFunctionGroup measureFunctionGroup2D = new MeasureFunctionGroup(viewportFunctionManager2D);
    viewportFunctionManager2D.add(measureFunctionGroup2D);

    // A single gap-check overlay is both drawn on the 2D component and handed to the 2D snap
    // manager.
    GapCheckOverlay overlay = new GapCheckOverlay(viewportComponent2D, dataSetList);
    viewportComponent2D.addOverlay(overlay);

    viewportFunctionManager2D.getSnapManager().setGapCheckOverlay(overlay);

    // Both menu items are created even when they are hidden in the 2D popup, because item is
    // reused in the GL viewer popup and itemGL in the 3D viewer popup.
    JMenuItem item = mainModule.getActionCenter().getOpenMap3DHere().createMenuItem(null, true, false, false);
    if (UIFWorkspaceElement.isMap3DVisible()) {
      viewportFunctionManager2D.addPopupMenuItem(item);
    }

    JMenuItem itemGL = mainModule.getActionCenter().getOpenMapGLHere().createMenuItem(null, true, false, false);
    if (UIFWorkspaceElement.isMapGLVisible()) {
      viewportFunctionManager2D.addPopupMenuItem(itemGL);
    }

    desktop.setViewportComponent2D(viewportComponent2D);
    desktop.setViewportWidgetContainer2D(widgetContainer2D);
    desktop.setViewportFunctionManager2D(viewportFunctionManager2D);
    dataSetList.setViewportComponent(viewportComponent2D);

    // The simplified mode needs both import-upload mode and a simplified application. It
    // suppresses the navigation overlay, the floating mark and the navigation widgets of the 3D
    // and GL views.
    boolean simplified = mainModule.isImportUpload() & Start.isSimplifiedApplication();

    ////////////////////////////////////////////////////////////////////////////////
    // Create Map 3D

    BasicViewerGroup aViewerGroup3D = new BasicViewerGroup();
    // One viewer group and one set of viewer preferences are shared by the 3D, GL and stereo
    // viewers. The measure, viewing and gamepad managers are built on this same group.
    BasicViewerPreferences aViewerPrefs = new BasicViewerPreferences();

    // The 3D viewer draws its layers from the dataset list through setViewportLayerListFactory and
    // uses the same OrbitClient as the 2D view.
    viewer3D = new Viewer(aViewerGroup3D, aViewerPrefs);
    viewer3D.setName("Map 3D");
    viewer3D.setViewBackground(Color.WHITE);
    viewer3D.setOrbitClient(orbitClient);

    viewer3D.setViewerId("mapCanvas3D");

    // The display mode comes from the setting "torvibex.mapcanvas3d.displaymode" and falls back to
    // "default". BasicViewComponent.create picks the component for that mode.
    String displayMode3D = Settings.get("torvibex.mapcanvas3d.displaymode", "default");
    BasicViewComponent viewComponent3D = BasicViewComponent.create(displayMode3D, viewer3D, desktop);
    viewComponent3D.setClearBusyCursorAfterRepaint(true);
    viewer3D.setViewComponent(viewComponent3D);

    ViewportFunctionManager viewportFunctionManager3D;
    viewportFunctionManager3D = new ViewportFunctionManager(mainModule.getApplication(), desktop.getPreferenceManager(), viewer3D.getViewComponent());
    viewportFunctionManager3D.setKeyboardManager(desktop.getKeyboardManager());

    viewer3D.setViewFunctionManager(viewportFunctionManager3D);
    // Registering the dataset list as layer-list factory is what makes the 3D viewer show the
    // datasets of the list.
    viewer3D.setViewportLayerListFactory(dataSetList);

    widgetContainer3D = new WidgetContainer(viewer3D.getViewComponent());
    // When the view component is not a Swing JComponent, the widget container's own component is
    // removed.
    boolean swing = viewComponent3D.getComponent() instanceof JComponent;
    if (!swing) {
      widgetContainer3D.removeWidgetComponent();
    }

    // In simplified mode the 3D viewer gets neither the navigation overlay nor a visible floating
    // mark.
    if (!simplified) {
      viewer3D.getViewComponent().addDynamicViewOverlay(new NavigationOverlay(viewer3D));
      viewer3D.setFloatingMarkVisible(true);
      viewer3D.getViewComponent().addStaticViewOverlay(new FloatingMarkOverlay(viewer3D));
    }

    // The 3D basic function group collects pan, select, background colour, zoom-to-dataset,
    // measure, export and copy. The annotation control panel is also built on it later.
    BasicFunctionGroup basicFunctionGroup = new BasicFunctionGroup(viewer3D.getViewFunctionManager(), "BasicFunctionGroup");
    viewer3D.getViewFunctionManager().add(basicFunctionGroup);

    PanFunction3D panFunction3D = new PanFunction3D(viewer3D, basicFunctionGroup);
    basicFunctionGroup.addFunction(panFunction3D);

    SelectFunction3D selectFunction3D = new SelectFunction3D(mainModule.getApplication(), viewer3D, basicFunctionGroup, false);
    basicFunctionGroup.addFunction(selectFunction3D);

    // The background colour function is taken from the 2D manager, where the standard group
    // registered it, and then shared. Each 3D view component is added to it, and it is added to
    // each 3D group, so one colour choice reaches every view. The cast and the calls rely on the
    // 2D manager holding such a function.
    BackgroundColorFunction backgroundColorFunction = (BackgroundColorFunction)viewportFunctionManager2D.findFunction(BackgroundColorFunction.class);
    backgroundColorFunction.addViewportComponent(viewer3D.getViewComponent());
    basicFunctionGroup.addFunction(backgroundColorFunction);

    basicFunctionGroup.addFunction(new ZoomDataSetFunction3D(basicFunctionGroup, viewer3D, dataSetList));

    // Preference actions
    measurePreferencesAction = ToolActionFactory.create("", "torvibex.measure.show_preferences_hover", "Measure Preferences", null, this);
    desktop.setShowPreferencesHover(measurePreferencesAction);

    assetsPreferencesAction = ToolActionFactory.create("", "torvibex.assets.show_preferences", "Assets Preferences", null, this);
    // The assets preference action gets an icon, and both preference actions are published on the
    // desktop for other components to show.
    assetsPreferencesAction.setIcon(Resources.getImageIcon("action_preferences.png"));
    desktop.setShowPreferencesAssets(assetsPreferencesAction);

    // The folder pattern for annotation symbols is resolved through Settings' meta mappings before
    // the symbol factory reads from it.
    String pattern = "<SYSTEMPATH>/symbols/annotations";
    pattern = Settings.replaceMetaMappings(pattern);
    SymbolFactoryLocal symbolFactory = new SymbolFactoryLocal(pattern);

    // The measure manager has to be on the desktop before MeasureControlPanel is built from the
    // desktop.
    MeasureManager measureManager = new MeasureManager(aViewerGroup3D, basicFunctionGroup, desktop, symbolFactory);
    desktop.setMeasureManager(measureManager);

    // The panel's measure function is one object shared by the 3D, GL and stereo basic groups, so
    // all of them measure through the same function.
    measureControlPanel = new MeasureControlPanel(desktop);

    MeasureFunction3D measureFunction3D = measureControlPanel.getMeasureFunction();
    basicFunctionGroup.addFunction(measureFunction3D);

    // Outside explorer mode the panel gets copy-to-feature and copy-points actions. In explorer
    // mode copying a single measure result to the clipboard is turned off instead.
    if (!desktop.isExplorer())
    {
      CopyToFeature copyToFeature = new CopyToFeature(desktop);

      Message.print("ViewModule", "Add action 'Copy to Feature' to measure control panel");

      measureControlPanel.addSecondActionPanel(copyToFeature.getActionCopyToFeature(), copyToFeature.getActionCopyPoints());
    }
    else
    {
      Message.print("ViewModule", "Disable the option 'Copy to Clipboard of a single measure result'");
      measureControlPanel.setCopyToClipboardSingleMeasureResult(false);
    }

    // The viewing manager backs the metadata, focus, move and reference-Z popup items of all
    // views.
    ViewingManager viewingManager = new ViewingManager(desktop, aViewerGroup3D);
    desktop.setViewingManager(viewingManager);

    FeatureDetectionManager featureDetectionManager = new FeatureDetectionManager();
    desktop.setFeatureDetectionManager(featureDetectionManager);

    // The gamepad manager is initialized before the handler for the shared viewer group is created
    // with index 0. The handler navigates through a floating mark driven by the measure manager.
    JInputGamepadManager.initialize();
    GamepadHandler gamepadHandler = new GamepadHandler(aViewerGroup3D, 0);
    gamepadHandler.setCurrentNavigation(new FloatingMarkNavigation(measureManager));

    basicFunctionGroup.addFunction(new ExportViewFunction(basicFunctionGroup, viewer3D.getViewComponent()));
    basicFunctionGroup.addFunction(new CopyViewFunction(basicFunctionGroup, viewer3D.getViewComponent()));

    // Pan is both the default and the active function, so the 3D view starts in pan mode.
    viewer3D.getViewFunctionManager().setDefaultFunction(panFunction3D);
    viewer3D.getViewFunctionManager().setActiveFunction(panFunction3D);

    desktop.setViewerComponent3D(viewer3D.getViewComponent());
    desktop.setViewportWidgetContainer3D(widgetContainer3D);
    desktop.setViewportFunctionManager3D(viewer3D.getViewFunctionManager());

    // item2 is also reused in the GL and stereo popups when the 2D map element is visible.
    JMenuItem item2 = mainModule.getActionCenter().getOpenMap2DHere().createMenuItem(null, true, false, false);
    if (UIFWorkspaceElement.isMap2DVisible()) {
      viewer3D.addPopupMenuItem(new ViewerMenuItem(item2, true));
    }

    if (UIFWorkspaceElement.isMapGLVisible()) {
      viewer3D.addPopupMenuItem(new ViewerMenuItem(itemGL, true));
    }

    // The metadata, focus, move and reference-Z items are added as last popup entries, in the same
    // order for the 3D, GL, stereo and 2D views.
    JMenuItem showViewMetadata3D = new ShowViewMetadataAction(viewingManager, viewer3D).getMenuItem();
    viewer3D.addLastPopupMenuItem(new ViewerMenuItem(showViewMetadata3D, true));

    JMenuItem focusOtherViews3D = new FocusOtherViewsHereAction(viewingManager).getMenuItem();
    viewer3D.addLastPopupMenuItem(new ViewerMenuItem(focusOtherViews3D, true));

    JMenuItem item7 = new MoveViewAction(viewingManager, viewer3D).getMenuItem();
    viewer3D.addLastPopupMenuItem(new ViewerMenuItem(item7, true));

    JMenuItem item8 = new SetReferenceZAction(viewingManager, viewer3D).getMenuItem();
    viewer3D.addLastPopupMenuItem(new ViewerMenuItem(item8, true));

    // Hover changes of the 3D function manager are passed to the view cursor's properties.
    viewportFunctionManager3D.getHover3DManager().addChangeListener(viewer3D.getViewCursor().getProperties());

    ////////////////////////////////////////////////////////////////////////////////
    // Create Map 3D (GL)

    SelectFunction3D selectFunction3DGL = null;
    if (UIFWorkspaceElement.isMapGLVisible()) {
      // The GL viewer mirrors the 3D setup on the same viewer group and preferences, but with
      // render mode "3d". selectFunction3DGL remains null when this block is skipped, and the
      // selection wiring below checks for that.
      viewerGL = new Viewer(aViewerGroup3D, aViewerPrefs);
      viewerGL.setName("Map 3D (GL)");
      viewerGL.setRenderMode("3d");
      viewerGL.setViewBackground(Color.WHITE);
      viewerGL.setOrbitClient(orbitClient);

      viewerGL.setViewerId("mapCanvasGL");

      // The GL display mode comes from the setting "torvibex.mapcanvasGL.displaymode" with
      // "gldisplay-jpanel" as the fallback.
      String displayModeGL = Settings.get("torvibex.mapcanvasGL.displaymode", "gldisplay-jpanel");
      BasicViewComponent viewComponentGL = BasicViewComponent.create(displayModeGL, viewerGL, desktop);
      viewComponentGL.setClearBusyCursorAfterRepaint(true);
      viewerGL.setViewComponent(viewComponentGL);

      ViewportFunctionManager viewportFunctionManagerGL;
      viewportFunctionManagerGL = new ViewportFunctionManager(mainModule.getApplication(), desktop.getPreferenceManager(), viewerGL.getViewComponent());

      viewerGL.setViewFunctionManager(viewportFunctionManagerGL);
      viewerGL.setViewportLayerListFactory(dataSetList);

      widgetContainerGL = new WidgetContainer(viewerGL.getViewComponent());
      boolean swingGL = viewComponentGL.getComponent() instanceof JComponent;
      if (!swingGL) {
        widgetContainerGL.removeWidgetComponent();
      }

      if (!simplified) {
        viewerGL.getViewComponent().addDynamicViewOverlay(new NavigationOverlay(viewerGL));
        viewerGL.setFloatingMarkVisible(true);
        // Unlike the 3D viewer, the GL viewer adds its floating-mark overlay as a dynamic overlay
        // rather than a static one.
        viewerGL.getViewComponent().addDynamicViewOverlay(new FloatingMarkOverlay(viewerGL));
      }

      BasicFunctionGroup basicFunctionGroupGL = new BasicFunctionGroup(viewerGL.getViewFunctionManager(), "BasicFunctionGroup");
      viewerGL.getViewFunctionManager().add(basicFunctionGroupGL);

      PanFunction3D panFunction3DGL = new PanFunction3D(viewerGL, basicFunctionGroupGL);
      basicFunctionGroupGL.addFunction(panFunction3DGL);

      selectFunction3DGL = new SelectFunction3D(mainModule.getApplication(), viewerGL, basicFunctionGroupGL, false);
      basicFunctionGroupGL.addFunction(selectFunction3DGL);

      // The same background colour function and the same measure function as in the 3D group are
      // added here, so the GL view shares their state.
      backgroundColorFunction.addViewportComponent(viewerGL.getViewComponent());
      basicFunctionGroupGL.addFunction(backgroundColorFunction);

      basicFunctionGroupGL.addFunction(new ZoomDataSetFunction3D(basicFunctionGroupGL, viewerGL, dataSetList));
      basicFunctionGroupGL.addFunction(measureFunction3D);
      basicFunctionGroupGL.addFunction(new ExportViewFunction(basicFunctionGroupGL, viewerGL.getViewComponent()));
      basicFunctionGroupGL.addFunction(new CopyViewFunction(basicFunctionGroupGL, viewerGL.getViewComponent()));

      viewerGL.getViewFunctionManager().setDefaultFunction(panFunction3DGL);
      viewerGL.getViewFunctionManager().setActiveFunction(panFunction3DGL);

      desktop.setViewerComponentGL(viewerGL.getViewComponent());
      desktop.setViewportWidgetContainerGL(widgetContainerGL);
      desktop.setViewportFunctionManagerGL(viewerGL.getViewFunctionManager());

      // The GL popup offers the 2D and 3D "open here" items when those elements are visible.
      if (UIFWorkspaceElement.isMap2DVisible()) {
        viewerGL.addPopupMenuItem(new ViewerMenuItem(item2, true));
      }

      if (UIFWorkspaceElement.isMap3DVisible()) {
        viewerGL.addPopupMenuItem(new ViewerMenuItem(item, true));
      }

      JMenuItem showViewMetadataGL = new ShowViewMetadataAction(viewingManager, viewerGL).getMenuItem();
      viewerGL.addLastPopupMenuItem(new ViewerMenuItem(showViewMetadataGL, true));

      JMenuItem focusOtherViewsGL = new FocusOtherViewsHereAction(viewingManager).getMenuItem();
      viewerGL.addLastPopupMenuItem(new ViewerMenuItem(focusOtherViewsGL, true));

      JMenuItem item13 = new MoveViewAction(viewingManager, viewerGL).getMenuItem();
      viewerGL.addLastPopupMenuItem(new ViewerMenuItem(item13, true));

      JMenuItem item14 = new SetReferenceZAction(viewingManager, viewerGL).getMenuItem();
      viewerGL.addLastPopupMenuItem(new ViewerMenuItem(item14, true));

      viewportFunctionManagerGL.getHover3DManager().addChangeListener(viewerGL.getViewCursor().getProperties());

      // This module becomes a measure-pixel listener only when a GL viewer exists. The photo-layer
      // methods at the end answer only for that viewer.
      measureManager.addMeasurePixelListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Create special softcopy stereo viewer

    SelectFunction3D selectFunction3DStereo = null;
    if (Settings.get("torvibex.mapcanvasStereo.enabled", "false").equalsIgnoreCase("true")) {
      // The stereo viewer is created only when the setting "torvibex.mapcanvasStereo.enabled"
      // equals "true", ignoring case. It uses a black background and its own GL view component.
      stereoViewer = new Viewer(aViewerGroup3D, aViewerPrefs);
      stereoViewer.setName("Map Stereo");
      stereoViewer.setStereo(true);
      stereoViewer.setViewBackground(Color.BLACK);
      stereoViewer.setOrbitClient(orbitClient);

      stereoViewer.setViewerId("stereoViewer");

      GLViewComponent stereoViewComponent = new GLViewComponent();
      stereoViewComponent.open("gldisplay-jpanel", stereoViewer, desktop);

      // The stereo mode comes from "torvibex.mapcanvasStereo.mode", "side-by-side" by default, and
      // ViewRenderManager parses it.
      String stereoMode = "side-by-side";
      stereoMode = Settings.get("torvibex.mapcanvasStereo.mode", stereoMode);
      stereoViewComponent.setStereoMode(ViewRenderManager.parseStereoMode(stereoMode));
      stereoViewComponent.setClearBusyCursorAfterRepaint(true);

      stereoViewer.setViewComponent(stereoViewComponent);

      ViewportFunctionManager viewportFunctionManagerStereo;
      viewportFunctionManagerStereo = new ViewportFunctionManager(mainModule.getApplication(), desktop.getPreferenceManager(), stereoViewer.getViewComponent());

      stereoViewer.setViewFunctionManager(viewportFunctionManagerStereo);
      // The stereo viewer always shows the floating mark; the simplified flag does not apply to
      // it.
      stereoViewer.setViewportLayerListFactory(dataSetList);
      stereoViewer.setFloatingMarkVisible(true);
      stereoViewer.getViewComponent().addDynamicViewOverlay(new FloatingMarkOverlay(stereoViewer));

      BasicFunctionGroup basicFunctionGroupStereo = new BasicFunctionGroup(stereoViewer.getViewFunctionManager(), "BasicFunctionGroup");
      stereoViewer.getViewFunctionManager().add(basicFunctionGroupStereo);

      PanFunction3D panFunction3DGL = new PanFunction3D(stereoViewer, basicFunctionGroupStereo);
      basicFunctionGroupStereo.addFunction(panFunction3DGL);

      selectFunction3DStereo = new SelectFunction3D(mainModule.getApplication(), stereoViewer, basicFunctionGroupStereo, false);
      basicFunctionGroupStereo.addFunction(selectFunction3DStereo);

      backgroundColorFunction.addViewportComponent(stereoViewer.getViewComponent());
      basicFunctionGroupStereo.addFunction(backgroundColorFunction);

      basicFunctionGroupStereo.addFunction(new ZoomDataSetFunction3D(basicFunctionGroupStereo, stereoViewer, dataSetList));
      basicFunctionGroupStereo.addFunction(measureFunction3D);
      basicFunctionGroupStereo.addFunction(new ExportViewFunction(basicFunctionGroupStereo, stereoViewer.getViewComponent()));
      basicFunctionGroupStereo.addFunction(new CopyViewFunction(basicFunctionGroupStereo, stereoViewer.getViewComponent()));

      stereoViewer.getViewFunctionManager().setDefaultFunction(panFunction3DGL);
      stereoViewer.getViewFunctionManager().setActiveFunction(panFunction3DGL);
      
      if (UIFWorkspaceElement.isMap2DVisible()) {
        stereoViewer.addPopupMenuItem(new ViewerMenuItem(item2, true));
      }
      
      JMenuItem showViewMetadataStereo = new ShowViewMetadataAction(viewingManager, stereoViewer).getMenuItem();
      stereoViewer.addLastPopupMenuItem(new ViewerMenuItem(showViewMetadataStereo, true));

      JMenuItem focusOtherViewsHereStereo = new FocusOtherViewsHereAction(viewingManager).getMenuItem();
      stereoViewer.addLastPopupMenuItem(new ViewerMenuItem(focusOtherViewsHereStereo, true));

      JMenuItem moveViewStereo = new MoveViewAction(viewingManager, stereoViewer).getMenuItem();
      stereoViewer.addLastPopupMenuItem(new ViewerMenuItem(moveViewStereo, true));

      JMenuItem setReferenceViewStereo = new SetReferenceZAction(viewingManager, stereoViewer).getMenuItem();
      stereoViewer.addLastPopupMenuItem(new ViewerMenuItem(setReferenceViewStereo, true));

      viewportFunctionManagerStereo.getHover3DManager().addChangeListener(stereoViewer.getViewCursor().getProperties());

      desktop.setStereoViewerComponent(stereoViewComponent);

      // An optional softcopy test opens a stereo view when "torvibex.mapcanvasStereo.test" is
      // "true". Its failures are only logged, so start-up continues.
      if (Settings.get("torvibex.mapcanvasStereo.test", "false").equalsIgnoreCase("true")) {
        try {
          Message.print("ViewModule", "SOFTCOPY TEST START");
          Softcopy scTest = new Softcopy(stereoViewer);
          scTest.openStereoView();
          Message.print("ViewModule", "SOFTCOPY TEST STOP");
        }
        catch (Exception e) {
          Message.printError("ViewModule", e, "Error");
        }
      }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Set the dataset context of the parameter editor factory

    ParameterEditorFactory.setDataSetContext(dataSetList, orbitClient);

    ////////////////////////////////////////////////////////////////////////////////
    // Create maptip manager
    MapTipManager mapTipManager = new MapTipManager(viewportComponent2D);
    // Map tips are attached to the 2D component only and read the dataset list.
    mapTipManager.setDataSetList(dataSetList);

    ////////////////////////////////////////////////////////////////////////////////
    // Create and register SelectionManager.

    ObjectList selectedOverlay = ObjectList.forDesktop("ViewSelection", desktop, Color.RED, Color.BLUE);
    // The selection manager receives this module as its context, so new picks come back through
    // addNewSelections. The selected objects are drawn with RED and BLUE.
    SelectionManager selectionManager = new SelectionManager(this, dataSetList, selectedOverlay);

    // The 2D, 3D, GL and stereo select functions all report to the one selection manager, so a
    // pick in any view updates the same selection.
    standardFunctionGroup.getSelectFunction().addListener(selectionManager);

    selectFunction3D.addListener(selectionManager);
    if (selectFunction3DGL != null) {
      selectFunction3DGL.addListener(selectionManager);
    }

    if (selectFunction3DStereo != null) {
      selectFunction3DStereo.addListener(selectionManager);
    }

    // The same selected-object list is drawn in the 2D, 3D and GL views. This module listens to
    // it, so changedObjects and changedActiveObject repaint the current component.
    viewportComponent2D.addOverlay(selectionManager.getSelectedObjects());

    if (viewer3D != null) {
      viewer3D.getViewComponent().addDynamicViewOverlay(selectionManager.getSelectedObjects());
    }

    if (viewerGL != null) {
      viewerGL.getViewComponent().addDynamicViewOverlay(selectionManager.getSelectedObjects());
    }

    selectionManager.getSelectedObjects().addListener(this);

    // Query results get their own overlay, using the same dark blue as object colour and active
    // colour, in the 2D, 3D and GL views.
    Color queryColor = new Color(0, 0, 128);
    ObjectList queryOverlay = ObjectList.forDesktop("QueryResults", desktop, queryColor, queryColor);

    viewportComponent2D.addOverlay(queryOverlay);

    if (viewer3D != null) {
      viewer3D.getViewComponent().addDynamicViewOverlay(queryOverlay);
    }

    if (viewerGL != null) {
      viewerGL.getViewComponent().addDynamicViewOverlay(queryOverlay);
    }

    // The desktop exposes the selection manager and the query list to other components.
    desktop.setSelectionManager(selectionManager);
    desktop.setQueryObjectList(queryOverlay);

    ////////////////////////////////////////////////////////////////////////////////
    // Create ViewSnap.

    snap2D = new ViewSnap(viewportFunctionManager2D.getSnapManager(), dataSetList, selectionManager.getSelectedObjects());
    // Both snap providers read the dataset list and the current selection. They are registered
    // after the selection manager exists because they take its selected objects.
    viewportFunctionManager2D.getSnapManager().addProvider(snap2D);
    snap3D = new ViewSnap(viewportFunctionManager3D.getSnapManager(), dataSetList, selectionManager.getSelectedObjects());
    viewportFunctionManager3D.getSnapManager().addProvider(snap3D);

    ////////////////////////////////////////////////////////////////////////////////
    // Create drag-&-drop handler.

    dragDropModule = new DragDropModule(mainModule, this);

    ////////////////////////////////////////////////////////////////////////////////
    // Create widgets in viewports.

    scaleBar = new ScaleBar();
    // One logo widget goes in the 2D container here. The 3D and GL containers each get their own
    // LogoWidget below.
    logoWidget = new LogoWidget();

    // The measure widget is created here but is not added to the container;
    // setMeasureToolbarVisible controls that.
    measureWidget = new MeasureWidget(measureFunctionGroup2D);
    // The 2D status widget is added to the container below, so the status bar starts visible until
    // applyUIFPreferences reads "MapShowStatusBar".
    viewStateWidget = new ViewStateWidget(desktop, widgetContainer2D);

    // Supplies the 2D navigation widget's buttons. Browser and panning-step buttons come from the
    // main module's action center, while pan, zoom and north come from the 2D standard group.
    NavigationWidget.ActionProvider toolActions2 = new NavigationWidget.ActionProvider()
    {
      public ToolAction assets()
      {
        return mainModule.getActionCenter().getShowAssetInventoryBrowser();
      }

      public ToolAction catalog()
      {
        return mainModule.getActionCenter().getShowCatalogBrowser();
      }

      public ToolAction cloudUpload()
      {
        return mainModule.getActionCenter().getShowCloudUploadBrowser();
      }

      public ToolAction sources()
      {
        return mainModule.getActionCenter().getShowResourceBrowser();
      }

      // The navigation buttons of the 2D map work on its standard function group.
      public ToolAction getPanAction()
      {
        return standardFunctionGroup.getPanFunction().getAction();
      }

      public ToolAction getPanUpAction()
      {
        return mainModule.getActionCenter().getPanUp();
      }

      public ToolAction getPanDownAction()
      {
        return mainModule.getActionCenter().getPanDown();
      }

      public ToolAction getPanLeftAction()
      {
        return mainModule.getActionCenter().getPanLeft();
      }

      public ToolAction getPanRightAction()
      {
        return mainModule.getActionCenter().getPanRight();
      }

      public ToolAction getZoomInAction()
      {
        return standardFunctionGroup.getZoomInFunction().getImmediateAction();
      }

      public ToolAction getZoomOutAction()
      {
        return standardFunctionGroup.getZoomOutFunction().getImmediateAction();
      }

      public ToolAction getNorthAction()
      {
        return standardFunctionGroup.getRotateViewFunction().getAction();
      }

      public ToolAction getNorthClearAction()
      {
        return standardFunctionGroup.getRotateViewFunction().getClearAction();
      }
    };

    navigationWidget = new NavigationWidget(toolActions2);

    // Widget order in the 2D container is scale bar, logo, status, navigation.
    widgetContainer2D.addWidget(scaleBar);
    widgetContainer2D.addWidget(logoWidget);
    widgetContainer2D.addWidget(viewStateWidget);
    widgetContainer2D.addWidget(navigationWidget);

    // The 3D and GL containers each get a logo and a status widget, plus a navigation widget
    // outside simplified mode.
    if (viewer3D != null) {
      viewState3D = new ViewStateWidget(desktop, widgetContainer3D);
      widgetContainer3D.addWidget(new LogoWidget());
      widgetContainer3D.addWidget(viewState3D);
      if (!simplified) {
        widgetContainer3D.addWidget(NavigationActions.createNavigationWidget(viewer3D));
      }
    }

    if (viewerGL != null) {
      viewStateGL = new ViewStateWidget(desktop, widgetContainerGL);
      widgetContainerGL.addWidget(new LogoWidget());
      widgetContainerGL.addWidget(viewStateGL);
      if (!simplified) {
        widgetContainerGL.addWidget(NavigationActions.createNavigationWidget(viewerGL));
      }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Create layout-component.

    getLayoutComponent();

    ////////////////////////////////////////////////////////////////////////////////
    // Start the keyboard manager and create the annotation control panel.

    desktop.getKeyboardManager().startListening();

    // The annotation control panel is built on the 3D basic function group, after the keyboard
    // manager has started listening.
    annotationControlPanel = new AnnotationControlPanel(desktop, basicFunctionGroup);

    ////////////////////////////////////////////////////////////////////////////////
    // Create the edit feature of the measure control panel.

    measureControlPanel.createEditFeature();

    ////////////////////////////////////////////////////////////////////////////////
    // Register the 3D viewers with the measure manager.

    if ((viewer3D != null) && UIFWorkspaceElement.isMap3DVisible()) {
      // A viewer is registered with the measure manager only when its map element is visible.
      measureManager.addViewer(viewer3D);
      measureManager.addFunctionListener(viewer3D);
    }

    if ((viewerGL != null) && UIFWorkspaceElement.isMapGLVisible()) {
      measureManager.addViewer(viewerGL);
      measureManager.addFunctionListener(viewerGL);
    }

    // Open-mapping menu items are created once and added to the 2D, 3D and GL popups.
    Message.print("ViewModule", "Add Open-Mapping menu-items to popups");
    OpenMappingManager.createMenuItems(mainModule);
    OpenMappingManager.addMenuItemsToPopup2D(desktop.getViewportFunctionManager2D());
    OpenMappingManager.addMenuItemsToPopup(viewer3D);
    OpenMappingManager.addMenuItemsToPopup(viewerGL);

    // The 2D popup gets the same four closing items as the 3D viewer, built on the 2D component.
    JMenuItem showViewMetadata2D = new ShowViewMetadata(viewingManager, viewportComponent2D).getMenuItem();
    desktop.getViewportFunctionManager2D().addLastPopupMenuItem(showViewMetadata2D);

    JMenuItem focusOtherViews2D = new FocusOtherViewsHere(viewingManager).getMenuItem();
    desktop.getViewportFunctionManager2D().addLastPopupMenuItem(focusOtherViews2D);

    JMenuItem item4 = new MoveView(viewingManager, viewportComponent2D).getMenuItem();
    desktop.getViewportFunctionManager2D().addLastPopupMenuItem(item4);

    JMenuItem item5 = new SetReferenceZ(viewingManager, viewportComponent2D).getMenuItem();
    desktop.getViewportFunctionManager2D().addLastPopupMenuItem(item5);

    Message.print("ViewModule", "Components created.");

    ////////////////////////////////////////////////////////////////////////////////
    // Add additional action to the viewport-functions manager.
    StandardFunctionGroup standardFunctionGroup2 = (StandardFunctionGroup)desktop.getViewportFunctionManager().findFunctionGroup("StandardFunctionGroup");
    // Zoom-to-focus, copy and paste are added to the group named "StandardFunctionGroup" that the
    // desktop's current function manager holds. Copy and paste receive this module as their
    // holder.
    ZoomFocusFunction zoomFocusFunction = new ZoomFocusFunction(standardFunctionGroup2, desktop.getViewportComponent(), desktop.getSelectedObjectList());
    CopyFunction copyFunction = new CopyFunction(standardFunctionGroup2, desktop.getSelectedObjectList(), this);
    PasteFunction pasteFunction = new PasteFunction(standardFunctionGroup2, desktop.getDataSetList(), this);

    // These functions are registered after the selection manager and dataset list are set on the
    // desktop, because they were built from desktop.getSelectedObjectList and
    // desktop.getDataSetList.
    standardFunctionGroup2.addFunction(zoomFocusFunction);
    standardFunctionGroup2.addFunction(copyFunction);
    standardFunctionGroup2.addFunction(pasteFunction);

    ////////////////////////////////////////////////////////////////////////////////
    // Register dataset listener.

    orbitClient.addDataSetListener(this);
  }

  /**
   * Delegates a dropped file to the drag-and-drop module.
   */
  public final void dropFile(String file)
  {
    dragDropModule.dropFile2(file);
  }

  /**
   * Opens a list of datasets as if they were being dragged-&-dropped onto the mapcanvas.
   *
   * @param resources The list of resources to open.
   */
  final void openFiles(String[] resources, boolean toEOS, boolean local)
  {
    // Delegates to the drag-and-drop module, passing the resource names and toEOS on.
    dragDropModule.openFiles2(resources, toEOS, false);
  }

  /**
   * Turn the measure toolbar on and off.
   *
   * @param on True to turn on the measure toolbar, false to turn it off.
   */
  public final void setMeasureToolbarVisible(boolean on)
  {
    // The widget is only added or removed when the current state differs from the requested one,
    // so it is never added twice.
    if ((isMeasureToolbarVisible()) && (!on))
    {
      widgetContainer2D.removeWidget(measureWidget);
    }
    else if ((!isMeasureToolbarVisible()) && (on)) {
      widgetContainer2D.addWidget(measureWidget);
    }
  }

  /**
   * Check whether the measure toolbar is turned on.
   *
   * @return True if the measure toolbar is turned on, otherwise false.
   */
  public final boolean isMeasureToolbarVisible()
  {
    // Visibility is simply whether the 2D container holds the measure widget.
    return widgetContainer2D.containsWidget(measureWidget);
  }

  public final MeasureControlPanel getMeasureControlPanel()
  {
    return measureControlPanel;
  }

  public final AnnotationControlPanel getAnnotationControlPanel()
  {
    return annotationControlPanel;
  }

  public final ScaleBar getScaleBar()
  {
    return scaleBar;
  }

  public final DataSetList getDataSetList()
  {
    return dataSetList;
  }

  public final DataSetListContainer getDataSetListViewContainer()
  {
    return dataSetListContainer;
  }

  public final I_ViewportComponent getViewportComponent2D()
  {
    return viewportComponent2D;
  }

  public final Viewer getViewer3D()
  {
    return viewer3D;
  }

  public final Viewer getViewerGL()
  {
    return viewerGL;
  }

  /**
   * Created on the first call and registered with the desktop at that point. Later calls return
   * the same component.
   */
  public final LayoutComponent getLayoutComponent()
  {
    if (layoutComponent == null)
    {
      // The print job reads the dataset list, so the first call must come after initializeViews
      // has created it.
      layoutComponent = new LayoutComponent(desktop, new DefaultPrintJob(desktop, null, dataSetList));
      desktop.setPrintLayoutComponent(layoutComponent);
    }
    return layoutComponent;
  }

  public final I_OrbitClient getOrbitClient()
  {
    return orbitClient;
  }

  public final UIFDesktop getDesktop()
  {
    return desktop;
  }

  public final I_Viewport getViewport()
  {
    // These accessors read from the desktop on each call rather than from fields, so they return
    // whatever the desktop holds at that moment.
    return desktop.getViewport();
  }

  public final I_ViewportComponent getViewportComponent()
  {
    return desktop.getViewportComponent();
  }

  public final WidgetContainer getWidgetViewportComponent()
  {
    return desktop.getViewportWidgetContainer();
  }

  public final ViewportFunctionManager getViewportFunctionManager()
  {
    return desktop.getViewportFunctionManager();
  }

  public final StandardFunctionGroup getStandardFunctionGroup()
  {
    return desktop.getStandardFunctionGroup();
  }

  public final ObjectInspector getObjectInspector()
  {
    return desktop.getObjectInspector();
  }

  /**
   * Pushes the current preference values into every view part. applyPreferences and event type 1
   * call it. It expects initializeViews to have run, since it uses the selection manager, the
   * dataset list and both snap providers without null checks.
   */
  private void applyUIFPreferences(UIFPreferenceManager preferences)
  {
    String defaultUnitName = null;
    String defaultUnitAbbr = null;
    // Without a default unit, both the unit name and the abbreviation stay null and are passed on
    // as null to the parameter editors and the scale bar.
    if (preferences.getDefaultUnit() != null)
    {
      Unit unit = CRSFactory.findUnit(preferences.getDefaultUnit());
      defaultUnitName = unit.getName();
      defaultUnitAbbr = unit.getAbbreviation();
    }
    ParameterEditorFactory.setDefaultUnits(defaultUnitName, defaultUnitAbbr);
    getScaleBar().setDefaultUnitAbbreviation(defaultUnitAbbr);
    // The smart-zoom and selection-colour settings are skipped when the desktop has no standard
    // group.
    if (getStandardFunctionGroup() != null)
    {
      getStandardFunctionGroup().getZoomSmartFunction().setDirectionMode(preferences.getSmartZoomDirectionOrbit());
      getStandardFunctionGroup().getZoomSmartFunction().setZoomFactor(preferences.getSmartZoomFactor());
      getStandardFunctionGroup().getSelectFunction().setColor(preferences.getSelectionHighlight());
    }
    desktop.getSelectionManager().getSelectedObjects().setObjectColor(preferences.getSelectionHighlight());
    desktop.getSelectionManager().getSelectedObjects().setActiveObjectColor(preferences.getSelectionFocus());
    desktop.getSelectionManager().getSelectedObjects().setShowVertices(preferences.getShowVertices());
    desktop.getSelectionManager().getSelectedObjects().setShowDirections(preferences.getShowDirections());

    // Converts the highlight width from screen pixels to metres: pixels divided by the screen's
    // dots per inch gives inches, and 0.0254 turns inches into metres. Example: width 2 at 96 dpi
    // gives 2 / 96 * 0.0254 ≈ 0.00053.
    double lineWidth = (double)preferences.getHighlightWidth() / Toolkit.getDefaultToolkit().getScreenResolution() * 0.0254D;
    desktop.getSelectionManager().getSelectedObjects().setObjectLineWidth(lineWidth);

    // The selection filter is re-applied because the single-dataset and limit-to-selectables
    // preferences may have changed.
    applySelectionFilter();

    dataSetList.setIsolateGreyscale(preferences.getIsolateGreyscale());
    dataSetList.setIsolateTransparency(preferences.getIsolateTransparency());
    dataSetList.setIsolateWireframe(preferences.getIsolateWireframe());
    dataSetList.setDimGreyscale(preferences.getDimGreyscale());
    dataSetList.setDimTransparency(preferences.getDimTransparency());

    // Both callers pass mainModule.getPreferences(), so preferences2 is the same object in
    // practice. The dataset-list indicator flags are read from it.
    UIFPreferenceManager preferences2 = mainModule.getPreferences();
    dataSetList.setShowDatatype(preferences2.getShowDSLViewsDataTypeIndicator());
    dataSetList.setShowSetSelectableButton(preferences2.getShowDSLViewsSelectabilityIndicator());
    dataSetList.setShowIsolateButton(preferences2.getShowDSLViewsIsolatorIndicator());
    dataSetList.setShowSetDimButton(preferences2.getShowDSLViewsDimIndicator());
    dataSetList.setShowResource(preferences2.getShowDSLViewsResourceIndicator());
    dataSetList.setShowStorageFormat(preferences2.getShowDSLViewsStorageIndicator());
    dataSetList.setShowDataSetExtensionsButton(preferences2.getShowDSLViewsDataSetExtensionsIndicator());

    // Switches the container between tab and combo mode to match the preference. The container was
    // created with the same flag in initializeViews.
    boolean useTabs = preferences2.getShowDSLViewsWithTabsOrCombo();
    if (useTabs) {
      getDataSetListViewContainer().setMode(DataSetListContainerMode.TAB);
    }
    else {
      getDataSetListViewContainer().setMode(DataSetListContainerMode.COMBO);
    }
    dataSetList.refreshDisplay();

    if (scaleBar != null) {
      scaleBar.setEnabled(preferences.getShowScalebar());
    }

    mainModule.getActionCenter().update();

    // Each snap provider rebuilds its configuration component so that it reflects the current
    // preferences.
    snap2D.initializeConfigurationComponent();
    snap3D.initializeConfigurationComponent();
    // The status bar follows the "MapShowStatusBar" value of the "uif" package, true by default.
    // It is only toggled when its state differs, and the menu toggle is synced. Failures are
    // logged, so the remaining steps still run.
    try
    {
      if (desktop != null) {
        PreferenceManager aPrefs = desktop.getPreferenceManager();
        if (aPrefs != null)
        {
          PreferencePackage aPack2 = aPrefs.getPackage("uif");
          if (aPack2 != null) {
            boolean MapShowStatusBar = aPack2.getBoolean("MapShowStatusBar", true);
            if (MapShowStatusBar) {
              if (!isStatusVisible())
                setStatusVisible(true);
            }
            else if (isStatusVisible()) {
              setStatusVisible(false);
            }
            mainModule.getActionCenter().getMainMenu().getToggleStatusBar().setSelected(MapShowStatusBar);
          }
        }
      }
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "Error while show status bar in the mapcanvas");
    }

    OpenMappingManager.setMenuItemsVisibleOrInvisible(mainModule);

    // The object inspector reapplies its own preferences last.
    desktop.getObjectInspector().applyPreferences();
  }

  /**
   * Updates the extension visibility of every item in the dataset list.
   */
  public final void refreshDataSetInExtensions()
  {
    // Each item's extensions flag is set from the application's per-dataset visibility.
    for (int j = 0; j < dataSetList.size(); j++) {
      DataSetListItem dataSetListItem = dataSetList.get(j);
      boolean connection = UIFApplications.isDataSetVisible(mainModule.getApplication(), dataSetListItem.getDataSetName());
      dataSetListItem.setDataSetExtensions(connection, false);
    }
  }

  public final void extensionsUsesDataSetsInstalled()
  {
    // When no extension uses datasets and the indicator preference has never been stored (it reads
    // null), the indicator is turned off in both the preferences and the list. A stored preference
    // is left alone.
    boolean atLeastOneExtensionUsesDataSets = UIFApplications.extensionsInstalled(mainModule.getApplication());
    dataSetList.setExtensionsUsesDataSetsInstalled(atLeastOneExtensionUsesDataSets);

    String isShownItem = mainModule.getPreferences().getDSLViewsDataSetExtensionsIndicatorPreferences();
    if ((isShownItem == null) && (!atLeastOneExtensionUsesDataSets)) {
      mainModule.getPreferences().setShowDSLViewsDataSetExtensionsIndicator(false);
      dataSetList.setShowDataSetExtensionsButton(false);
    }
  }

  /**
   * Invalidate the 2D viewport.
   */
  public final void invalidate()
  {
    // Only the 2D viewport is invalidated, and only when the component has a viewport.
    if (getViewportComponent2D().getViewport() != null)
      getViewportComponent2D().getViewport().invalidate();
  }

  /**
   * Redraw the GL, 3D or 2D view.
   */
  public final void redraw()
  {
    // Exactly one view is redrawn: GL when the desktop shows it, otherwise 3D, otherwise 2D if its
    // viewport exists.
    if (desktop.isViewGL()) {
      Message.print("ViewModule", "Redraw Map 3D (GL)");
      viewerGL.getViewComponent().render(true);
    }
    else if (desktop.isView3D()) {
      Message.print("ViewModule", "Redraw Map 3D");
      viewer3D.getViewComponent().render(true);
    }
    else if (getViewportComponent2D().getViewport() != null) {
      Message.print("ViewModule", "Redraw Map 2D");
      getViewportComponent2D().render(true);
    }
  }

  /**
   * Toggles the legend display of the selected dataset-list item, which must be a DataSetItem for
   * the cast to work; point-cloud datasets are left as they are. Showing the legend collapses the
   * item, and hiding it expands the item only for single-model datasets.
   */
  final void clearSelection()
  {
    DataSetItem dataSetItem = (DataSetItem)getDataSetList().getSelected();
    I_DataSet dataSet = dataSetItem.getDataSet();

    if (ResourceUtils.isPointCloudDataSet(dataSet))
    {
      return;
    }

    boolean legendDisplayVisible = !dataSetItem.isLegendDisplayVisible();
    dataSetItem.setLegendDisplayVisible(legendDisplayVisible);
    if (legendDisplayVisible) {
      dataSetItem.setCollapsed(true);
    }
    else if (ResourceUtils.isSingleModelDataSet(dataSet)) {
      dataSetItem.setCollapsed(false);
    }
  }

  final boolean isSoloView()
  {
    return dataSetList.isSoloView();
  }

  /**
   * Nothing happens when the requested state is already set. Otherwise the list switches and the
   * active view is redrawn, and any failure is only logged.
   */
  final void setSoloView(boolean soloView)
  {
    if (soloView != dataSetList.isSoloView()) {
      try {
        dataSetList.setSoloView(soloView);
        redraw();
      } catch (Exception e) {
        Message.printError("ViewModule", "Error while updating soloview");
      }
    }
  }

  /**
   * Applies the selection filters prefered by the user to the viewports.
   */
  private void applySelectionFilter()
  {
    // Works on the 2D select function only. It passes 1 as the filter when the
    // select-single-dataset preference is on and 0 otherwise, and logs instead of failing when the
    // manager or the function is missing.
    ViewportFunctionManager viewportFunctionManager2D = desktop.getViewportFunctionManager2D();
    if (viewportFunctionManager2D != null)
    {
      SelectFunction selectFunction2D = (SelectFunction)viewportFunctionManager2D.findFunction(SelectFunction.class);
      if (selectFunction2D == null) {
        Message.printError("ViewModule", "Can't set selection filter because no select function 2D!");
        return;
      }
      boolean selectSingleDataSet = mainModule.getPreferences().getSelectSingleDataSet();
      boolean limitToSelectables = mainModule.getPreferences().isLimitToSelectables();
      selectFunction2D.setSelectionFilter(selectSingleDataSet ? 1 : 0);
      selectFunction2D.setLimitToSelectables(limitToSelectables);
    } else {
      Message.printError("ViewModule", "Can't set selection filter because no viewport function manager 2D!");
    }
  }

  /**
   * Removes selected objects of a dataset that is about to be closed or removed from the views.
   */
  private void removeSelectedObjectsOfDataSet(String dataSetName)
  {
    // Matching wrappers are collected first and removed in one call, so the index loop never runs
    // over a list that shrinks under it. Errors are logged.
    try
    {
      ArrayList selected = new ArrayList();
      ObjectList selectedObjects = desktop.getSelectionManager().getSelectedObjects();
      for (int i = 0; i < selectedObjects.size(); i++) {
        ObjectWrapper wrapper = selectedObjects.get(i);
        if (wrapper.getDataSetName().equals(dataSetName)) {
          selected.add(wrapper);
        }
      }
      if (selected.size() > 0)
        selectedObjects.remove((ObjectWrapper[])selected.toArray(new ObjectWrapper[0]));
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "Error while removing selected objects");
    }
  }

  /**
   * Try to find a local legend file just by changing the extension of the dataset filename.
   */
  private static String findLocalLegendFile(String dataSetName)
  {
    // Returns an empty string, not null, when the dataset path or its sibling with the "olg"
    // extension is not an existing file, so callers test length() > 0. Any name that is not an
    // existing file gives an empty string.
    if (!new File(dataSetName).exists()) {
      return "";
    }

    String olgFilename = dataSetName;
    olgFilename = Files.replaceExtension(olgFilename, "olg");
    if (!new File(olgFilename).exists()) {
      return "";
    }

    return olgFilename;
  }

  /**
   * Applies the mapcanvas preferences set by the user.
   */
  protected final void applyPreferences()
  {
    // Applies the preferences and then redraws the active view. A redraw failure is logged so that
    // callers never see it.
    UIFPreferenceManager preferences = mainModule.getPreferences();

    applyUIFPreferences(preferences);

    try
    {
      redraw();
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while redrawing");
    }

    Message.printDebug("ViewModule", "Applied properties.");
  }

  /**
   * Before each 2D render, a fresh LayerList is built from the dataset list for the current view
   * definition, adjusted by the function manager and set on the viewport. The busy cursor is set
   * here, and renders of other viewports are ignored.
   */
  public final void viewportPreRender(I_Viewport viewport)
  {
    if (viewport == getViewportComponent2D().getViewport())
    {
      LayerList layerList = new LayerList();
      getDataSetList().addToLayerList(layerList, getViewportComponent2D().getViewport().getViewDefinition());
      getViewportFunctionManager().modifyLayerList(layerList);
      getViewportComponent2D().getViewport().setLayerList(layerList);
      CursorManager.setBusyCursor();
    }
  }

  /**
   * With GL active, the measure action is enabled and the GL view re-rendered. With 3D flagged,
   * the action is enabled and the method returns. Otherwise the 2D check runs and overrides any
   * earlier enable: measuring is allowed only in a projected CRS, and a view without a CRS counts
   * as projected.
   */
  public final void switchedMapCanvas()
  {
    if (desktop.isViewGL()) {
      ToolAction action = mainModule.getActionCenter().getShowMeasure();
      if (action != null) {
        action.setEnabled(true);
      }

      viewerGL.getViewComponent().render(true);
    }
    if (desktop.isView3D()) {
      ToolAction action = mainModule.getActionCenter().getShowMeasure();
      if (action != null)
        action.setEnabled(true);
      return;
    }
    ViewDefinition viewDefinition = desktop.getViewportComponent2D().getViewport().getViewDefinition();
    boolean isProjected = isCRSProjected(viewDefinition.getCRS(), true);
    ToolAction action = mainModule.getActionCenter().getShowMeasure();
    if (action != null)
      action.setEnabled(isProjected);
  }

  /**
   * Only 2D renders with a system area update state: the stored scale, each item's
   * inside-scale-range flag, the selection filter and the measure action. The final action-center
   * update is skipped on that early return, but it does run after renders of other viewports.
   */
  public final void viewportPostRender(I_Viewport viewport)
  {
    if (viewport == getViewportComponent2D().getViewport())
    {
      ViewDefinition viewDefinition = getViewportComponent2D().getViewport().getViewDefinition();
      if (!viewDefinition.hasSystemArea()) {
        return;
      }
      double newScale = viewDefinition.getScale();
      scale = newScale;
      getDataSetList().refreshDisplay();

      for (int j = 0; j < dataSetList.size(); j++) {
        DataSetListItem dataSetListItem = dataSetList.get(j);
        if (dataSetListItem.getDataSet() == null) {
          continue;
        }
        // Datasets are looked up again by name in the client. Items without a dataset, or whose
        // dataset the client no longer finds, keep their previous range flag.
        I_DataSet dataSet = orbitClient.findDataSet(dataSetListItem.getDataSet().getDataSetName());
        if (dataSet == null) {
          continue;
        }
        try {
          ScaleRange scaleRange = dataSet.getDataSetDescription().getScaleLimits();
          if (scaleRange != null) {
            // A missing bound counts as 0, and a bound of 0 is ignored. Example: a stored scale of
            // 0.0001 gives Math.round(1 / 0.0001) = 10000. With a smallest scale of 5000, 10000 >
            // 5000 marks the item outside its range. With smallest 20000 and largest 2000 neither
            // test holds, so it is inside.
            double smallestScale = scaleRange.getSmallestScale() != null ? scaleRange.getSmallestScale().doubleValue() : 0.0D;
            double largestScale = scaleRange.getLargestScale() != null ? scaleRange.getLargestScale().doubleValue() : 0.0D;

            if (((smallestScale != 0.0D) && (Math.round(1.0D / getScale()) > smallestScale)) || ((largestScale != 0.0D) && (Math.round(1.0D / getScale()) < largestScale)))
            {
              dataSetListItem.setInsideScaleRange(false);
            }
            else {
              dataSetListItem.setInsideScaleRange(true);
            }

          }

        }
        catch (Exception e)
        {
          // A failing scale check is logged and that item keeps its previous flag; the loop goes
          // on with the next item.
          Message.printError("ViewModule", e, "Error in checking the scale limits");
        }
      }
      dataSetList.refreshDisplay();
      applySelectionFilter();

      boolean isProjected = isCRSProjected(viewDefinition.getCRS(), true);
      ToolAction action = mainModule.getActionCenter().getShowMeasure();
      if (action != null) {
        action.setEnabled(isProjected);
      }
    }
    mainModule.getActionCenter().update();
  }

  /**
   * Changes the viewer's CRS and bounds only for point-cloud datasets that declare a CRS. Every
   * other dataset leaves the viewer unchanged.
   */
  private static void applyCRSForSingleVisible(Viewer viewer, I_DataSet dataSet)
          throws Exception
  {
    if (!ResourceUtils.isPointCloudDataSet(dataSet)) {
      return;
    }
    String crs = dataSet.getDataSetDescription().getCRS();

    if (crs != null)
    {
      SpatialBounds spatialBounds = dataSet.getBounds();
      CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, spatialBounds);

      NavigationActions.changeCRS(viewer, crsSpatialBounds);
    }
  }

  /**
   * Moves the viewer to the dataset's CRS and bounds when the description names a CRS. For mesh
   * datasets, the bounds from MeshUtils replace the plain dataset bounds when it returns any.
   */
  private static void changeViewerCRS(Viewer viewer, I_DataSet dataSet)
          throws Exception
  {
    String crs = dataSet.getDataSetDescription().getCRS();

    if (crs != null)
    {
      SpatialBounds spatialBounds = dataSet.getBounds();
      CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, spatialBounds);

      if (ResourceUtils.isMeshDataSet(dataSet)) {
        CRSSpatialBounds bounds = MeshUtils.getBounds(dataSet);
        if (bounds != null) {
          Message.print("ViewModule", "Set bounds of a mesh dataset");
          crsSpatialBounds = bounds;
        }
      }

      NavigationActions.changeCRS(viewer, crsSpatialBounds);
    }
  }

  /**
   * Example with default CRS A. Under "ProtectDefaultCRS", a viewer already in A keeps its CRS but
   * a viewer in B may change. Under "LockDefaultCRS", no change happens whatever the viewer shows.
   * With no default CRS set, or any other behaviour such as "FirstVisibleDataSet", the change is
   * allowed. Matching ignores case.
   */
  private static boolean isCRSChangeAllowed(String mapcanvasCRSBehaviour, Viewer viewer)
  {
    String defaultCRS = PreferenceManager.getDefaultCRS();
    String viewerCRS = viewer.getViewCRS();
    boolean executeCRSChange = true;

    if (mapcanvasCRSBehaviour.equalsIgnoreCase("ProtectDefaultCRS") && (
      defaultCRS != null) && (
      viewerCRS != null) && (
      viewerCRS.equals(defaultCRS))) {
      executeCRSChange = false;
    }

    if (mapcanvasCRSBehaviour.equalsIgnoreCase("LockDefaultCRS") && (
      defaultCRS != null)) {
      executeCRSChange = false;
    }

    return executeCRSChange;
  }

  /**
   * Used for viewers that already have a position: the CRS follows the dataset only while it is
   * the single visible dataset in the list.
   */
  private static void applyCRSForDataSet(String mapcanvasCRSBehaviour, Viewer viewer, DataSetList dataSetList, I_DataSet dataSet)
          throws Exception
  {
    int visibleDataSets = dataSetList.getVisibleDataSetCount();

    if (visibleDataSets == 1) {
      boolean executeCRSChange = isCRSChangeAllowed(mapcanvasCRSBehaviour, viewer);

      if (executeCRSChange)
        changeViewerCRS(viewer, dataSet);
    }
  }

  /**
   * Used for viewers without a position. Under "PointCloudCRS", only point-cloud datasets move the
   * viewer; under any other allowed behaviour, every dataset with a CRS does.
   */
  private static void applyCRSForDataSet(String mapcanvasCRSBehaviour, Viewer viewer, I_DataSet dataSet)
          throws Exception
  {
    boolean executeCRSChange = isCRSChangeAllowed(mapcanvasCRSBehaviour, viewer);

    if (executeCRSChange)
      if (mapcanvasCRSBehaviour.equalsIgnoreCase("PointCloudCRS"))
        applyCRSForSingleVisible(viewer, dataSet);
      else
        changeViewerCRS(viewer, dataSet);
  }

  /**
   * Reacts to dataset-list item events by numeric type. Types 20 and 18 redraw when the item is
   * inside its scale range, type 0 runs the full show-or-hide handling, type 6 reapplies the
   * selection filter, type 23 stores the item's extensions flag, and every other type is ignored.
   */
  public final void changedItem(DataSetList dataSetList, int eventType, DataSetListItem item)
  {
    // For type 20, the busy cursor set here stays on once a redraw starts and is cleared only when
    // no redraw happens or it fails. Type 18 clears it in its finally block in every case,
    // including after its early return.
    if (eventType == 20) {
      CursorManager.setBusyCursor();
      try
      {
        if (item.isInsideScaleRange())
          redraw();
        else
          CursorManager.clearBusyCursor();
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while redrawing");
        CursorManager.clearBusyCursor();
      }
    }
    else if (eventType == 18) {
      try {
        CursorManager.setBusyCursor();
        if (item.isInsideScaleRange())
        {
          redraw();
          return;
        }
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while redrawing");
      }
      finally {
        CursorManager.clearBusyCursor();
      }
    }
    else if (eventType == 0)
    {
      // For type 0, the busy cursor is cleared later when no redraw is started, when an error
      // occurs, or by the views themselves.
      CursorManager.setBusyCursor();

      // A model item re-renders whichever view is active right away, checking GL first, then 3D,
      // then 2D.
      if ((item instanceof ModelItem))
      {
        if (desktop.isViewGL())
          viewerGL.getViewComponent().render(true);
        else if (desktop.isView3D()) {
          viewer3D.getViewComponent().render(true);
        }
        else
          getViewportComponent2D().render(true);
      }
      // Dataset items that hold GL datasets re-render the GL view, but only while it is active.
      if ((item instanceof DataSetItem)) {
        DataSetItem dataSetItem = (DataSetItem)item;
        if (dataSetItem.hasGLDataSets())
          if (desktop.isViewGL()) {
            viewerGL.getViewComponent().render(true);
          }
        I_DataSet dataSet = item.getDataSet();
        // Everything up to the selection-filter step runs inside one try, so a failure in legend,
        // CRS or view handling ends the method through the catch below.
        if (dataSet != null) try
          {
            if (item.isVisible())
            {
              // A local dataset that has no legend gets one: a sibling .olg file is read if one
              // exists, otherwise LegendGenerator builds one from the dataset list. When a legend
              // already exists without a file name, the sibling's name is recorded if that file is
              // found.
              if (dataSet.isLocal()) {
                Legend legend = dataSet.getLegend();
                if (legend == null) {
                  String localLegend = findLocalLegendFile(dataSet.getDataSetName());
                  if (localLegend.length() > 0) {
                    Message.print("ViewModule", "Adding local legend '" + localLegend + "'");
                    dataSet.setLegendFileName(localLegend);
                    dataSet.setLegend(LegendStore.readLegend(localLegend));
                  }
                  else if (dataSet.getLegend() == null)
                    LegendGenerator.generateLegend(dataSet, dataSetList);
                }
                else {
                  String olgFilename = dataSet.getLegendFileName();
                  if (olgFilename == null) {
                    Message.print("ViewModule", "Try to set legend filename");
                    olgFilename = findLocalLegendFile(dataSet.getDataSetName());
                    if (olgFilename.length() > 0) {
                      dataSet.setLegendFileName(olgFilename);
                    }
                  }
                }

              }

              // A local dataset without a CRS receives a copy of its description that carries the
              // default CRS, when one is set. An open properties view showing that same dataset is
              // refreshed to show the change.
              if ((dataSet.isLocal()) && (dataSet.getDataSetDescription().getCRS() == null))
              {
                String defaultCRS = PreferenceManager.getDefaultCRS();

                if (defaultCRS != null) {
                  Message.print("ViewModule", "Patching default CRS '" + defaultCRS + "' into dataset '" + dataSet.getDataSetName() + "'");
                  DataSetDescription descr = dataSet.getDataSetDescription().copy();
                  descr.setCRS(defaultCRS);
                  dataSet.setDataSetDescription(descr);

                  DataSetPropertiesView props = mainModule.getActionCenter().getDataSetPropertiesView();
                  if ((props != null) && (props.getDataSet() == dataSet)) {
                    props.setProperties();
                  }
                }
              }

              // Adapt the views to the dataset that became visible
              I_ViewportComponent component = getViewportComponent2D();
              Message.print("ViewModule", "- AUTO UPDATE MAP -");
              // The behaviour is read from the "uif" preference "MapCRSBehavior", with
              // "FirstVisibleDataSet" as the default, and it steers both the 2D and the 3D
              // handling below.
              String mapCRSBehavior = PreferenceManager.getPreference("uif", "MapCRSBehavior", "FirstVisibleDataSet");
              // The 2D view adapts only while the desktop is not showing a 3D view.
              if (!desktop.isView3D() && (component != null)) {
                ViewDefinition viewDefinition = component.getViewport().getViewDefinition();
                // Under "PointCloudCRS", only a point cloud whose CRS differs from the view's
                // switches the 2D view. The current work-set bounds are copied, transformed from
                // the old CRS to the new one when Transform allows it (otherwise kept as they
                // are), applied and rendered.
                if (mapCRSBehavior.equalsIgnoreCase("PointCloudCRS")) {
                  if (ResourceUtils.isPointCloudDataSet(dataSet)) {
                    String viewCRS = viewDefinition.getCRS();
                    String dataSetCRS = dataSet.getDataSetDescription().getCRS();
                    if ((dataSetCRS != null) && !dataSetCRS.equals(viewCRS)) {
                      Message.print("ViewModule", "Set new view CRS when visible Point Cloud dataset : " + dataSetCRS);
                      viewDefinition.setCRS(dataSetCRS);
                      SpatialBounds bounds = viewDefinition.hasSystemArea() ? viewDefinition.getWorkSet().getSpatialBounds() : null;
                      if (bounds != null) {
                        SpatialBounds newBounds = bounds.copy();
                        if (Transform.canTransform(viewCRS, dataSetCRS)) {
                          newBounds.transform(new CRSTransform(viewCRS, dataSetCRS), false);
                        }
                        viewDefinition.setBoundsSystemArea(newBounds);
                      }
                      component.getViewport().setViewDefinition(viewDefinition);
                      component.render();
                    }
                  }
                }
                else if ((dataSetList.getVisibleDataSetCount() == 1) || !viewDefinition.hasSystemArea()) {
                  // For the other behaviours, when this is the only visible dataset or the view
                  // has no area yet, the area is cleared. The view CRS is also cleared, unless the
                  // default CRS is protected while in use or locked.
                  String defaultCRS = PreferenceManager.getDefaultCRS();
                  String viewCRS = viewDefinition.getCRS();
                  boolean resetCRS = true;
                  if (mapCRSBehavior.equalsIgnoreCase("ProtectDefaultCRS") && (defaultCRS != null) && (viewCRS != null) && viewCRS.equals(defaultCRS)) {
                    resetCRS = false;
                  }
                  if (mapCRSBehavior.equalsIgnoreCase("LockDefaultCRS") && (defaultCRS != null)) {
                    resetCRS = false;
                  }
                  viewDefinition.clearSystemArea();
                  if (resetCRS) {
                    viewDefinition.setCRS(null);
                  }
                  component.getViewport().setViewDefinition(viewDefinition);
                }
              }
              // For the 3D viewer shown without GL: a viewer that has no position yet follows the
              // dataset. One that already has a position changes only for point clouds under
              // "PointCloudCRS", or otherwise only while this is the single visible dataset.
              if (desktop.isView3D() && !desktop.isViewGL() && (viewer3D != null)) {
                if (!viewer3D.hasViewPosition()) {
                  applyCRSForDataSet(mapCRSBehavior, viewer3D, dataSet);
                }
                else if (mapCRSBehavior.equalsIgnoreCase("PointCloudCRS")) {
                  applyCRSForSingleVisible(viewer3D, dataSet);
                }
                else {
                  applyCRSForDataSet(mapCRSBehavior, viewer3D, dataSetList, dataSet);
                }
              }
              // The GL viewer gets the same rules when the desktop shows the GL view.
              if (desktop.isView3D() && desktop.isViewGL() && (viewerGL != null)) {
                if (!viewerGL.hasViewPosition()) {
                  applyCRSForDataSet(mapCRSBehavior, viewerGL, dataSet);
                }
                else if (mapCRSBehavior.equalsIgnoreCase("PointCloudCRS")) {
                  applyCRSForSingleVisible(viewerGL, dataSet);
                }
                else {
                  applyCRSForDataSet(mapCRSBehavior, viewerGL, dataSetList, dataSet);
                }
              }
            }
            else {
              // Hiding a dataset drops its objects from the current selection.
              removeSelectedObjectsOfDataSet(dataSet.getDataSetName());
            }
          }
          catch (Exception e)
          {
            // On any failure the error is logged, a dialog names the dataset and the item is
            // hidden again. The method then returns before the selection filter, action update and
            // redraw steps.
            CursorManager.clearBusyCursor();
            Message.printError("ViewModule", e, "Error while opening dataset '" + dataSet.getDataSetName() + "'");

            String title = Settings.getLanguage("error.open.title", "Open Dataset");
            String string1 = Settings.getLanguage("error.open.message1", "An error occurred while opening dataset '");
            String string2 = Settings.getLanguage("error.open.message2", "'.");
            MessageDialog.showErrorDialog(mainModule.getFrame(), string1 + dataSet.getDataSetName() + string2, title);

            item.setVisible(false);
            return;
          }
      }
      // After a show or hide, the selection filter and the action center are refreshed, and the
      // view is redrawn only when the item is inside its scale range.
      applySelectionFilter();
      mainModule.getActionCenter().update();

      try {
        if (item.isInsideScaleRange()) {
          redraw();
        } else
          CursorManager.clearBusyCursor();
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while redrawing");
        CursorManager.clearBusyCursor();
      }

      mainModule.getActionCenter().update();
    }
    else if (eventType == 6) {
      applySelectionFilter();
    } else {
      // Any type other than 23 ends here without effect.
      if (eventType != 23) {
        return;
      }
      try
      {
        CursorManager.setBusyCursor();
        // Type 23 records the item's extensions flag as the dataset's visibility for the
        // application's extensions. A failure is logged, and the cursor is cleared in every case.
        UIFApplications.setDataSetVisible(mainModule.getApplication(), item.getDataSetName(), item.isDataSetExtensions());
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while redrawing");
      }
      finally
      {
        CursorManager.clearBusyCursor();
      }
    }
  }

  public final void changedSelectedItem(DataSetList dataSetList, DataSetListItem selectedItem)
  {
    // The action center gets the selected item's dataset, or null when nothing is selected, and
    // any detail component is cleared.
    mainModule.getActionCenter().setSelectedDataSet(true, selectedItem == null ? null : selectedItem.getDataSet());
    if (desktop.getDetailComponent() != null) {
      desktop.getDetailComponent().clear();
    }

    // A change of selection triggers a redraw only while the list is in solo view.
    if (this.dataSetList.isSoloView())
      redraw();
  }

  /**
   * Context menus of the dataset list are not handled here.
   */
  public final void showContextMenu(DataSetList dataSetList, DataSetListItem selected, Component component, int x, int y)
  {
  }

  /**
   * Moving an item redraws the active view. The busy cursor set here is cleared by this method
   * only when the redraw fails.
   */
  public final void moved(DataSetList dataSetList, DataSetListItem item)
  {
    try {
      CursorManager.setBusyCursor();
      redraw();
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while redrawing the viewport");
      CursorManager.clearBusyCursor();
    }
  }

  /**
   * The list's save button saves the item's dataset through editDataSet.
   */
  public final void save(DataSetList dataSetList, DataSetListItem item)
  {
    editDataSet(item.getDataSet());
  }

  public final void changedItems(DataSetList dataSetList)
  {
  }

  /**
   * When the legend editor holds this same dataset (same name and a location that reports same),
   * the editor reloads the item's legend file and nothing else happens. Otherwise an existing
   * legend file is read into the dataset and the view is redrawn; a dataset without a legend file
   * name is left as it is.
   */
  public final void changedLegend(DataSetList dataSetList, DataSetListItem item)
  {
    if ((item instanceof DataSetItem)) {
      DataSetItem dataSetItem = (DataSetItem)item;
      I_DataSet currentDataSet = item.getDataSet();
      I_DataSet editedDataSet = null;
      if (desktop.getLegendEditor() != null)
        editedDataSet = desktop.getLegendEditor().getDataSet();
      if ((currentDataSet != null) && (editedDataSet != null) && (currentDataSet.getDataSetName().equals(editedDataSet.getDataSetName())) && (currentDataSet.getDataSetLocation().same(editedDataSet.getDataSetLocation())))
      {
        desktop.getLegendEditor().openLegendFile(dataSetItem.getDataSet().getLegendFileName());
        return;
      }
      try {
        String localLegend = dataSetItem.getDataSet().getLegendFileName();
        if (localLegend != null)
        {
          if (new File(localLegend).exists())
          {
            Legend legend = LegendStore.readLegend(localLegend);
            dataSetItem.getDataSet().setLegend(legend);
            redraw();
          }
        }
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while loading legend!");
      }
    }
  }

  /**
   * Event type 1 reapplies the preferences and redraws. Type 2 redraws and reports command
   * completion with the original source. Other types match no case. Exceptions are logged here, so
   * callers never receive the declared Exception.
   */
  @Override
  public final void processEvent(Object source, int eventtype, Object[] properties)
    throws Exception
  {
    try
    {
      switch (eventtype) {
      case 1:
        applyUIFPreferences(mainModule.getPreferences());
        redraw();
        break;
      case 2:
        redraw();
        Events.commandDone(this, new Object[] { source });
      }
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while processing event");
    }
  }

  /**
   * Changes to recordable items are only logged at debug level.
   */
  public final void changedRecordableItem(DataSetList dataSetList, DataSetListItem item)
  {
    Message.printDebug("ViewModule", "Changed recordable item : " + item);
  }

  /**
   * Called by the selection manager with new picks. The single-dataset preference is passed once
   * as it is and once negated to the manager's default handling. When the object-inspector
   * preference is on and at least one object arrived, the inspector's workspace element is made
   * visible.
   */
  public final void addNewSelections(SelectionManager sender, ObjectWrapper[] objects, boolean somethingClicked, boolean clear)
  {
    boolean selectSingleDataSet = mainModule.getPreferences().getSelectSingleDataSet();
    boolean onlyOneDataset = !selectSingleDataSet;
    sender.defaultAddNewSelections(objects, somethingClicked, clear, selectSingleDataSet, onlyOneDataset);

    boolean showObjectInspector = mainModule.getPreferences().getSelectionObjectInspectorPopupOnSelection();
    if (showObjectInspector)
    {
      if (objects.length > 0) {
        Message.print("ViewModule", "Show Object Inspector with " + objects.length + " object(s)");
        mainModule.getApplication().getWorkspace().setElementVisible("torvibex_objectinspector");
      }
    }
  }

  /**
   * The annotation function group is owned by the action center; the selection manager reaches it
   * through this context.
   */
  public final AnnotationFunctionGroup getAnnotationFunctionGroup()
  {
    return mainModule.getActionCenter().getAnnotationFunctionGroup();
  }

  public final MappingManager getMappingManager()
  {
    return desktop.getMappingManager();
  }

  /**
   * Every selection change notifies the object inspector via a command-done event carrying
   * "objectinspector", then repaints the current component.
   */
  public final void changedObjects(ObjectList objectList)
  {
    Events.commandDone(this, new Object[] { "objectinspector" });
    getViewportComponent().getComponent().repaint();
  }

  public final void changedActiveObject(ObjectList objectList)
  {
    getViewportComponent().getComponent().repaint();
  }

  /**
   * The dataset open, closing, closed and copied notifications are not handled; only
   * changedDataSet acts.
   */
  public final void openedDataSet(I_DataSet dataSet)
  {
  }

  public final void closingDataSet(I_DataSet set)
  {
  }

  public final void closedDataSet(String name)
  {
  }

  public final void copiedDataSet(I_DataSet source, I_DataSet target)
  {
  }

  /**
   * Any dataset change invalidates the desktop's current viewport and repaints its component.
   */
  public final void changedDataSet(I_DataSet set)
  {
    getViewportComponent().getViewport().invalidate();
    getViewportComponent().getComponent().repaint();
  }

  public final DataSetEditor getDataSetEditor()
  {
    return desktop.getDataSetEditor();
  }

  /**
   * Used to get the scale number of the current view.
   *
   * @return Current scale
   * @see ViewModule#viewportPostRender(I_Viewport)
   */
  public final double getScale()
  {
    return scale;
  }

  /**
   * The EOS connections are loaded from the settings file on the first call only. Later calls
   * return the same list, which shutdown saves and logs off.
   */
  final ServerConnectionList getEosConnections()
  {
    if (eosConnections == null) {
      eosConnections = new ServerConnectionList();
      String fileName = SettingsUtil.getEOSLocation();
      DataStore.loadEOSConnections(orbitClient, DataFile.read(fileName), eosConnections);
    }
    return eosConnections;
  }

  final ServerConnectionList getOgcConnections()
  {
    if (ogcConnections == null) {
      ogcConnections = new ServerConnectionList();
      String legacySettingsFile = SettingsUtil.getWMSLocation();
      String settingsFile;
      // One-time migration: when the legacy WMS settings file exists, its connections are loaded,
      // the OGC file is written through saveOGCConnections, and the legacy file is deleted so
      // later starts read the OGC file. saveOGCConnections passes its null check because the list
      // has just been assigned. A failed delete is only logged.
      if (new File(legacySettingsFile).exists())
      {
        DataStore.loadWMSConnections(orbitClient, DataFile.read(legacySettingsFile), ogcConnections);
        saveOGCConnections();

        Message.print("ViewModule", "Copied legacy wms.ini connections to ogc.ini.");

        boolean removedLegacy = new File(legacySettingsFile).delete();
        if (!removedLegacy)
          Message.printError("ViewModule", "Error deleting wms.ini file.");
      }
      else {
        settingsFile = SettingsUtil.getOGCLocation();
        DataStore.loadOGCConnections(orbitClient, DataFile.read(settingsFile), ogcConnections);
      }
    }
    return ogcConnections;
  }

  /**
   * Does nothing until the OGC list has been loaded. Otherwise it reads the current OGC file,
   * writes the resource browser's connections into it and saves it, logging any failure.
   */
  private void saveOGCConnections()
  {
    if (ogcConnections == null) {
      return;
    }
    try {
      String fileName = SettingsUtil.getOGCLocation();
      DataFile dataFile = DataFile.read(fileName);
      DataStore.saveOGCConnections(dataFile, mainModule.getActionCenter().getResourceBrowser());
      dataFile.write(null);
      Message.print("ViewModule", "Saved OGC connections");
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "Error while saving WMS connections");
    }
  }

  private static String getRecentLocation()
  {
    // Appends ".ini" unless the name already ends with it, ignoring case. Example: "recent"
    // becomes "recent.ini", while "Recent.INI" is kept as it is.
    String fileName = SettingsUtil.getRecentLocation();
    if (!fileName.toLowerCase().endsWith(".ini")) {
      fileName = fileName + ".ini";
    }
    return fileName;
  }

  private static String getFavoritesLocation()
  {
    // Same ".ini" rule as the recent location. Favorite resources and favorite locations both read
    // and write this one file.
    String fileName = SettingsUtil.getFavoritesLocation();
    if (!fileName.toLowerCase().endsWith(".ini")) {
      fileName = fileName + ".ini";
    }
    return fileName;
  }

  private static void logoffConnections(ServerConnectionList list)
  {
    if (list == null) {
      return;
    }
    if (list.list() == null) {
      return;
    }
    I_ServerConnection[] connections = list.list();
    // Each connection is inside its own try, so a failing logoff is logged and the loop moves to
    // the next one. Connections that are not logged on are skipped.
    for (int j = 0; j < connections.length; j++)
      try {
        I_ServerConnection connection = connections[j];
        if (connection.isLoggedOn())
          connection.logoff();
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while closing EOS / IOS connection");
      }
  }

  /**
   * Saves the favorite and recent resources and the server connections, then logs off the connections.
   */
  final void shutdown()
  {
    // Persists the favorites, the recent resources and, if loaded, the EOS and OGC connections,
    // and only then logs off both connection lists. The EOS and OGC saves log their own failures,
    // so the later steps still run.
    saveFavorites();
    saveRecentResources();
    if (eosConnections != null)
      try
      {
        String fileName = SettingsUtil.getEOSLocation();
        DataFile dataFile = DataFile.read(fileName);
        DataStore.saveEOSConnections(dataFile, mainModule.getActionCenter().getResourceBrowser());
        dataFile.write(null);
        Message.print("ViewModule", "Saved EOS connections");
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while saving EOS connections");
      }
    saveOGCConnections();

    logoffConnections(eosConnections);
    logoffConnections(ogcConnections);
  }

  /**
   * Created on the first call with this module as listener, so added and removed see
   * workspaceResources as their source. Later calls return the same list.
   */
  final ResourceList getWorkspaceResources()
  {
    if (workspaceResources == null) {
      workspaceResources = new ResourceList();
      workspaceResources.addListener(this);
    }
    return workspaceResources;
  }

  /**
   * Adds a resource to the recently used resources.
   */
  private void addRecentResource(Resource resource)
  {
    // Names that end with a GL placeholder are never recorded. Only datasets that the client
    // currently finds and that are not new, unsaved ones are queued, merged into the recent list
    // and saved. Runtime failures are logged.
    String name = resource.getDataSetName();
    if (GLUtils.endsWithPlaceholder(name)) {
      return;
    }

    // Created on demand. It keeps its entries until mergeRecentResources can fold them into a
    // recent list that has been loaded.
    if (pendingRecentResources == null) {
      pendingRecentResources = new ResourceList();
    }
    try
    {
      I_DataSet set = orbitClient.findDataSet(name);
      if ((set != null) && (!DataSetSave.isNewDataSet(set))) {
        if (resource.getLocation().getType() == "LOCAL") {
          resource.setName(new File(name).getName());
        }
        pendingRecentResources.add(resource);
        mergeRecentResources();
        saveRecentResources();
      }
    }
    catch (RuntimeException e) {
      Message.printError("ViewModule", "Failed to add '" + resource.getDataSetName() + "' to recently used resources : " + e.getMessage());
    }
  }

  /**
   * Returns the lists of resources declared to be 'favorite' resources by the user.
   *
   * @return The favoritable resource list.
   */
  final ResourceList getFavoriteResources()
  {
    // Loaded lazily from the favorites file, the same file getFavoriteLocations reads. Registering
    // this module makes each addition or removal save both lists.
    if (favoriteResources == null)
    {
      favoriteResources = new ResourceList();
      String favoritable = getFavoritesLocation();
      if (favoritable != null) {
        DataStore.loadResourceList(DataFile.read(favoritable), favoriteResources, false);
      }
      favoriteResources.addListener(this);
    }

    return favoriteResources;
  }

  /**
   * Loaded lazily from the same favorites file as the favorite resources. Additions are saved at
   * once through added; removals are written with the next favorites save.
   */
  final ResourceLocationList getFavoriteLocations()
  {
    if (favoriteLocations == null)
    {
      favoriteLocations = new ResourceLocationList();
      String favoritable = getFavoritesLocation();
      if (favoritable != null) {
        DataStore.loadResourceLocationList(DataFile.read(favoritable), favoriteLocations);
      }
      favoriteLocations.addListener(this);
    }

    return favoriteLocations;
  }

  private void saveFavorites()
  {
    // Nothing is written while neither favorites list has been loaded, so a session that never
    // touched favorites leaves the file unchanged.
    if ((favoriteResources == null) && (favoriteLocations == null)) {
      return;
    }

    String fileName = getFavoritesLocation();

    if (fileName == null) {
      return;
    }

    // Favorite resources and favorite locations share one file. Each save loads both lists if
    // needed and writes them both.
    DataFile dataFile = new DataFile(fileName);
    DataStore.saveResourceList(dataFile, getFavoriteResources());
    DataStore.saveResourceLocationList(dataFile, getFavoriteLocations());

    dataFile.write(null);
  }

  final ResourceList getRecentResources()
  {
    // Loaded from the recent file on the first call; the debug count is printed on every call.
    if (recentResources == null)
    {
      recentResources = new ResourceList();
      String recentFile = getRecentLocation();
      if (recentFile != null) {
        DataStore.loadResourceList(DataFile.read(recentFile), recentResources, false);
      }
      recentResources.addListener(this);
    }

    Message.printDebug("ViewModule", "Found " + recentResources.count() + " recently used resources.");
    return recentResources;
  }

  private void mergeRecentResources()
  {
    // Returns without touching the pending queue until the recent list has been loaded. Each
    // pending entry is moved to the front, and an equal existing entry is removed first, so a
    // re-added resource is not duplicated. Example: pending [a, b] with recent [b, c] gives [a, b,
    // c], then [b, a, c].
    if (recentResources == null)
      return;
    int i = 0;
    while (i < pendingRecentResources.count()) {
      Resource resource = pendingRecentResources.get(i);

      if (recentResources.contains(resource)) {
        recentResources.remove(resource);
      }

      recentResources.add(0, resource);

      i++;
    }
    pendingRecentResources.clear();

    // The loop trims from the end while the count is at least 50, so the list is left with at most
    // 49 entries. With 52 entries, the last 3 are dropped.
    final int kRecentMax = 50;
    while (recentResources.count() >= kRecentMax) {
      recentResources.remove(recentResources.get(recentResources.count() - 1));
    }
  }

  /**
   * Writes the recent list into a new DataFile, replacing the file's content. Nothing is written
   * until the list has been loaded.
   */
  private void saveRecentResources()
  {
    if (recentResources == null) {
      return;
    }

    String recentFile = getRecentLocation();

    if (recentFile == null) {
      return;
    }

    DataFile dataFile = new DataFile(recentFile);
    DataStore.saveResourceList(dataFile, recentResources, true);
    dataFile.write(null);
  }

  /**
   * Clearing and removing are allowed on every resource list; only additions are checked.
   */
  public final boolean canClear(ResourceList listener)
  {
    return true;
  }

  /**
   * Guards every resource list this module listens to. A resource whose dataset name fails the
   * license file-name check is refused and logged; a null resource is accepted.
   */
  public final boolean canAdd(ResourceList listener, Resource resource)
  {
    if (resource != null)
    {
      String name = resource.getDataSetName();
      if (!DataLicenseTypeRestrictions.checkFileName(name)) {
        Message.printError("ViewModule", "Dataset '" + name + "' is not accepted by license check");
        return false;
      }
    }
    return true;
  }

  public final boolean canRemove(ResourceList listener, Resource resource)
  {
    return true;
  }

  public final void cleared(ResourceList listener)
  {
  }

  /**
   * For the workspace list, the drag-and-drop module may show the resource in a sidebar instead.
   * Only when it does not are the dataset list refreshed, the actions updated and the resource
   * added to the recent list. Favorite additions are saved at once, and the finally block clears
   * the busy cursor whether or not it was set.
   */
  public final void added(ResourceList listener, Resource resource)
  {
    try
    {
      if (listener == workspaceResources) {
        boolean justShowed = dragDropModule.showSidebarIfSupported(resource.getDataSetName());
        if (!justShowed) {
          CursorManager.setBusyCursor();
          desktop.getDataSetList().update();
          mainModule.getActionCenter().update();

          addRecentResource(resource);
        }
      } else {
        if (listener == favoriteResources) {
          saveFavorites();
        }
      }
    }
    finally
    {
      CursorManager.clearBusyCursor();
    }
  }

  public final void changed(ResourceList listener, Resource resource)
  {
  }

  /**
   * Removing a workspace resource refreshes the dataset list, invalidates and repaints the view
   * and updates the actions. Removing a favorite saves the favorites file.
   */
  public final void removed(ResourceList listener, Resource resource)
  {
    try
    {
      CursorManager.setBusyCursor();
      if (listener == workspaceResources) {
        desktop.getDataSetList().update();
        getViewport().invalidate();
        getViewportComponent().getComponent().repaint();
        mainModule.getActionCenter().update();
      }
      else if (listener == favoriteResources) {
        saveFavorites();
      }
    }
    finally {
      CursorManager.clearBusyCursor();
    }
  }

  /**
   * Only new favorite locations are saved at once; a removed location reaches the file with the
   * next favorites save.
   */
  public final void added(ResourceLocationList list, ResourceLocation location)
  {
    if (list == favoriteLocations)
      saveFavorites();
  }

  public final boolean canAdd(ResourceLocationList list, ResourceLocation location)
  {
    return true;
  }

  public final boolean canClear(ResourceLocationList list)
  {
    return true;
  }

  public final boolean canRemove(ResourceLocationList list, ResourceLocation location)
  {
    return true;
  }

  public final void cleared(ResourceLocationList list)
  {
  }

  public final void removed(ResourceLocationList list, ResourceLocation location)
  {
  }

  /**
   * Asks before closing every dataset owned by the desktop's client. It returns false only when
   * the user answers -1, and true otherwise, including when nothing is open or an error occurs.
   * With unsaved changes the question uses option code 3 and an answer of 1 saves changed datasets
   * first; without changes it uses option code 2.
   */
  final boolean confirmCloseDataSets(boolean isExit)
  {
    if (desktop.getViewport().isClosed())
      return true;
    if (desktop.getOrbitClient().isClosed()) {
      return true;
    }
    I_OrbitClient client = desktop.getOrbitClient();
    if (client.getDataSetCount() == 0) {
      return true;
    }
    try {
      // Dataset-list updates are paused during the loop. The finally block resumes them and
      // refreshes the list on every exit path, including the early returns.
      dataSetList.setUpdating(true);
      int dataSetCount = client.getDataSetCount();

      ArrayList needsSave = new ArrayList();
      // Indices run from the last dataset down, which keeps the indices still to be visited valid
      // if closing removes a dataset from the client's list. Datasets of another client are
      // neither collected nor closed.
      for (int i = dataSetCount - 1; i >= 0; i--) {
        I_DataSet set = client.getDataSet(i);
        if ((set.getOrbitClient() == client) && (set.hasChanged())) {
          needsSave.add(set.getDataSetName());
        }
      }
      Message.print("ViewModule", "* Changed datasets? " + needsSave.size() + " dataset(s)");
      if (needsSave.size() > 0) {
        String title;
        if (!isExit)
          title = Settings.getLanguage("dataseteditor.close.confirm.title", "Close Workspace");
        else {
          title = Settings.getLanguage("dataseteditor.exit.confirm.title", "Exit Orbit");
        }
        String line1;
        if (!isExit)
          line1 = Settings.getLanguage("dataseteditor.close.confirm.message1", "You are about to close this Workspace.");
        else {
          line1 = Settings.getLanguage("dataseteditor.exit.confirm.message1", "You are about to exit Orbit.");
        }

        String line2;
        if (!isExit)
          line2 = Settings.getLanguage("dataseteditor.close.confirm.message2", "Do you want to save all edits before closing?");
        else {
          line2 = Settings.getLanguage("dataseteditor.exit.confirm.message2", "Do you want to save all edits before closing?");
        }

        int answer = MessageDialog.showQuestionDialog(null, line1 + "\n" + line2, title, 3);
        // An answer of -1 stops the close: updating is switched off and false is returned with
        // every dataset still open.
        if (answer == -1) {
          dataSetList.setUpdating(false);
          return false;
        }
        // Datasets are closed for any answer other than -1; they are saved first only when the
        // answer is 1.
        if (answer != -1) {
          for (int i = dataSetCount - 1; i >= 0; i--) {
            I_DataSet set = client.getDataSet(i);
            if (set.getOrbitClient() != client) {
              continue;
            }
            String dataSetName = set.getDataSetName();
            if ((answer == 1) && needsSave.contains(dataSetName)) {
              editDataSet(set);
            }
            removeSelectedObjectsOfDataSet(dataSetName);
            // Closing is tried in up to three steps: the dataset itself, then the client by name,
            // then the server found for the dataset's location. Each later step runs only if the
            // dataset still reports that it is not closed.
            set.close();
            if (!set.isClosed()) {
              client.closeDataSet(dataSetName);
            }
            if (!set.isClosed()) {
              DataSetGroup server = client.findDataSetServer(set.getDataSetLocation());
              server.closeDataSet(dataSetName);
            }
          }
        }
      } else {
        String title;
        if (!isExit)
          title = Settings.getLanguage("dataseteditor.close.confirm.title", "Close Workspace");
        else {
          title = Settings.getLanguage("dataseteditor.exit.confirm.title", "Exit Orbit");
        }
        String line1;
        if (!isExit)
          line1 = Settings.getLanguage("dataseteditor.close.confirm.message1", "You are about to close this Workspace.");
        else {
          line1 = Settings.getLanguage("dataseteditor.exit.confirm.message1", "You are about to exit Orbit.");
        }

        int answer;
        // Without unsaved changes, any answer other than -1 closes every dataset of the client
        // without saving.
        if ((answer = MessageDialog.showQuestionDialog(null, line1, title, 2)) == -1) {
          dataSetList.setUpdating(false);
          return false;
        }

        for (int i = dataSetCount - 1; i >= 0; i--) {
          I_DataSet set = client.getDataSet(i);
          if (set.getOrbitClient() != client) {
            continue;
          }
          removeSelectedObjectsOfDataSet(set.getDataSetName());
          set.close();
          if (!set.isClosed()) {
            client.closeDataSet(set.getDataSetName());
          }
          if (!set.isClosed()) {
            DataSetGroup server = client.findDataSetServer(set.getDataSetLocation());
            server.closeDataSet(set.getDataSetName());
          }
        }
      }
      // One redraw request follows the whole batch of closes.
      Events.redrawMap(this);
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "An error occured while closing datasets");
      return true;
    } finally {
      dataSetList.setUpdating(false);
      dataSetList.update();
    }
    return true;
  }

  final boolean closeCurrentDataSet()
  {
    // Closes the dataset of the selected list item and returns closeDataSet2's result; true means
    // nothing was closed.
    return closeDataSet2(getDataSetList().getSelected().getDataSet());
  }

  private boolean closeDataSetByName(String name)
  {
    // Stays true when the name is not found, so callers treat an unknown dataset as cancelled.
    boolean cancel = true;
    try {
      CursorManager.setBusyCursor();
      I_DataSet set = orbitClient.findDataSet(name);
      if (set != null) {
        cancel = closeDataSet2(set);
        // After a close that leaves the dataset list empty, the main module resets the workspace.
        if ((!cancel) && (getDataSetList().size() == 0)) {
          mainModule.resetWorkspace();
        }
        desktop.getDataSetList().update();
      } else {
        Message.printDebug("ViewModule", "Closing null dataset?");
      }
    }
    finally
    {
      CursorManager.clearBusyCursor();
    }
    return cancel;
  }

  private boolean closeDataSet2(I_DataSet set)
  {
    // Returns true, which callers treat as cancel, when the dataset belongs to a client other than
    // the desktop's, or when the save question is answered -1. An answer of 1 saves first through
    // editDataSet, and any other answer closes without saving. It returns false after closing, and
    // also when closing throws, since the exception is only logged.
    I_OrbitClient clientServer = desktop.getOrbitClient();
    if (set.getOrbitClient() != clientServer)
    {
      return true;
    }
    try {
      if (set.hasChanged()) {
        String title = Settings.getLanguage("dataseteditor.save.confirm.title", "Save");
        String line1 = Settings.getLanguage("dataseteditor.save.confirm.message1", "Do you want to save dataset '");
        String line2 = Settings.getLanguage("dataseteditor.save.confirm.message2", "' before closing it ?");
        // The question shows the description's user name when there is one, otherwise the dataset
        // name.
        String localizedName = set.getDataSetDescription().getUserName();
        if (localizedName == null) {
          localizedName = set.getDataSetName();
        }
        int answer = MessageDialog.showQuestionDialog(null, line1 + localizedName + line2, title, 3);

        if (answer == -1) {
          return true;
        }
        if (answer == 1) {
          editDataSet(set);
        }
      }
      // Selected objects of the dataset are removed before the close, so the selection keeps no
      // objects of a closed dataset.
      removeSelectedObjectsOfDataSet(set.getDataSetName());
      set.close();
      if (!set.isClosed()) {
        clientServer.closeDataSet(set.getDataSetName());
      }
      if (!set.isClosed()) {
        DataSetGroup server = clientServer.findDataSetServer(set.getDataSetLocation());
        server.closeDataSet(set.getDataSetName());
      }
      Message.print("ViewModule", "Send event 'Redraw Map'");
      Events.redrawMap(this);
    } catch (Exception e) {
      Message.printError("ViewModule", e, "An error occured while closing dataset");
    }
    return false;
  }

  private void saveDataSetWithDialog(I_DataSet set)
  {
    try {
      // New datasets go through save-as: a null result changes nothing, otherwise the original is
      // closed and work goes on with the new dataset. Existing datasets are saved with the frame
      // as dialog parent, and a false result skips the recent entry.
      if (DataSetSave.isNewDataSet(set)) {
        I_DataSet newDataSet = DataSetSave.saveAs(set, mainModule.getFrame());
        if (newDataSet == null) {
          return;
        }

        set.close();
        set = newDataSet;
      }
      else if (!DataSetSave.save(set, mainModule.getFrame())) {
        return;
      }

      // A successful save or save-as puts the saved dataset into the recent resources under its
      // possibly new name.
      addRecentResource(new Resource(set.getDataSetName()));
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while saving dataset");
      CursorManager.clearBusyCursor();

      String title = Settings.getLanguage("explorer.save.error.title", "Save");
      String message = Settings.getLanguage("explorer.save.error.message", "An error occured while saving the dataset.");
      MessageDialog.showErrorDialog(null, message, title);
    }
  }

  /**
   * On success the cursor is cleared and the method returns at once, so the error dialog below is
   * only reached through the catch block.
   */
  private static void saveDataSetInPlace(I_DataSet set)
  {
    try {
      CursorManager.setBusyCursor();
      set.save();
      CursorManager.clearBusyCursor();
      return;
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "Error while saving dataset");
      CursorManager.clearBusyCursor();
    }
 
    String title = Settings.getLanguage("explorer.save.error.title", "Save");
    String message = Settings.getLanguage("explorer.save.error.message", "An error occured while saving the dataset");
    MessageDialog.showErrorDialog(null, message, title);
  }

  final void editDataSet(I_DataSet set)
  {
    // Local datasets are saved through the save or save-as dialog and other datasets in place. The
    // dataset list's save button, closes answered with 1, and saveAllDataSets all save this way.
    if (set.isLocal())
      saveDataSetWithDialog(set);
    else
      saveDataSetInPlace(set);
  }

  final void saveDataSet(I_DataSet dataSet)
  {
    // Save-as is offered for local datasets only; any other dataset gets an error dialog and
    // nothing is saved.
    if (!dataSet.isLocal())
    {
      String title = Settings.getLanguage("torvibex.saveas.title", "Save As");
      String line1 = Settings.getLanguage("explorer.saveas.impossible.error.message", "Only local datasets can be saved-as.");
      MessageDialog.showErrorDialog(null, line1, title);
      return;
    }
    try {
      I_DataSet newDataSet = DataSetSave.saveAs(dataSet, mainModule.getFrame());
      // A saved copy fires a change event, joins the recent resources and refreshes an open
      // properties view. A cancelled dialog returns null and does nothing.
      if (newDataSet != null) {
        newDataSet.fireChangeEvent();
        addRecentResource(new Resource(newDataSet.getDataSetName()));

        DataSetPropertiesView props = mainModule.getActionCenter().getDataSetPropertiesView();
        if (props != null) {
          props.setProperties();
        }
      }
    }
    catch (Exception e) {
      Message.printError("ViewModule", e, "Error while saving dataset");
      String title = Settings.getLanguage("torvibex.saveas.title", "Save As");
      String line1 = Settings.getLanguage("explorer.saveas.error.message", "An error occured while saving the dataset.");
      MessageDialog.showErrorDialog(null, line1, title);
    }
  }

  /**
   * Save all datasets currently in the service that have been edited since opening.
   */
  final void saveAllDataSets()
  {
    // Every changed dataset is saved through editDataSet, with the dataset count re-read on each
    // pass. The dataset list is refreshed after each dataset, whether it changed, saved or failed.
    for (int i = 0; i < orbitClient.getDataSetCount(); i++) {
      I_DataSet set = orbitClient.getDataSet(i);
      try {
        if (set.hasChanged()) {
          editDataSet(set);
        }
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while saving dataset '" + set.getDataSetName() + "'");
      } finally {
        desktop.getDataSetList().update();
      }
    }
  }

  /**
   * Walks the datasets from the last index down and stops at the first one closeDataSetByName
   * reports as not closed. That also happens for a dataset of another client or one whose name is
   * not found. Errors for single datasets are logged and the loop goes on.
   */
  final void closeAllDataSets()
  {
    int count = orbitClient.getDataSetCount();
    for (int i = count - 1; i >= 0; i--) {
      try {
        I_DataSet set = orbitClient.getDataSet(i);
        boolean cancel = closeDataSetByName(set.getDataSetName());
        if (cancel) {
          Message.printWarning("ViewModule", "Close-all was interrupted.");
          break;
        }
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error while iterating datasets for close-all.");
      }
    }

    // The workspace is reset only when the client has no datasets left at the end.
    if (orbitClient.getDataSetCount() == 0) {
      mainModule.resetWorkspace();
    }
  }

  /**
   * Fires event type 2 through the event manager with this module as source; processEvent handles
   * that type by redrawing and reporting the command done. Runtime failures are logged.
   */
  final void refreshView()
  {
    try
    {
      EventManager.fireEvent(this, 2, null);
    } catch (RuntimeException e) {
      Message.printError("ViewModule", e, "Error while redrawing viewport");
    }
  }

  /**
   * Rewrites the selected dataset into the 2D view's CRS after a confirmation. It stops without a
   * message when the answer is -1, when no item or dataset is selected, when the content is not
   * editable, or when either CRS is missing. Equal CRS codes, compared ignoring case, only show an
   * info dialog.
   */
  public final void convertDataSetToViewCRS()
  {
    try
    {
      String title = Settings.getLanguage("torvibex.convert.dataset.to.crs.mapcanvas.title", "Convert CRS");
      String question1 = Settings.getLanguage("torvibex.convert.dataset.to.crs.mapcanvas.message", "Convert Dataset CRS will replace the original resource file.");

      int answer = MessageDialog.showQuestionDialog(null, question1, title, 2);

      if (answer == -1) {
        return;
      }
      DataSetList aDataSetList = desktop.getDataSetList();
      DataSetListItem aDataSetItem = aDataSetList.getSelected();
      if (aDataSetItem == null) {
        return;
      }
      I_DataSet aDataSet = aDataSetItem.getDataSet();
      if (aDataSet == null) {
        return;
      }
      Message.print("ViewModule", "Dataset '" + aDataSet.getDataSetName() + "'");
      if (!ResourceUtils.isContentEditable(aDataSet))
      {
        Message.print("ViewModule", "Dataset '" + aDataSet.getDataSetName() + "' is not content editable");
        return;
      }
      DataSetDescription aDataSetDescription = aDataSet.getDataSetDescription();

      String aDataSetCRS = aDataSetDescription.getCRS();

      if (aDataSetCRS == null) {
        return;
      }
      Message.print("ViewModule", "Dataset CRS '" + aDataSetCRS + "'");

      String aViewportCRS = desktop.getViewport().getViewDefinition().getCRS();
      if (aViewportCRS == null) {
        return;
      }
      Message.print("ViewModule", "View CRS '" + aViewportCRS + "'");

      if (aDataSetCRS.equalsIgnoreCase(aViewportCRS))
      {
        Message.print("ViewModule", "Same CRS");

        String line1 = Settings.getLanguage("torvibex.convert.dataset.to.crs.mapcanvas.same.message", "DataSet CRS is the same as Mapcanvas CRS.");
        MessageDialog.showInfoDialog(null, line1, title);

        return;
      }

      CursorManager.setBusyCursor();

      DataSetDescription newDescription = aDataSetDescription.copy();
      newDescription.setCRS(aViewportCRS);

      Message.print("ViewModule", "Converting from '" + aDataSetCRS + "' to '" + aViewportCRS + "'");

      ArrayList myChanges = new ArrayList();
      // Coordinates are always transformed; the description update carrying the new CRS is added
      // only for structure-editable datasets. The changes are applied and saved, the map is
      // redrawn, and then the resource descriptor is rewritten from the dataset's current
      // description.
      CRSTransform aTransform = new CRSTransform(aDataSetCRS, aViewportCRS);
      myChanges.add(new TransformDataSet(aTransform));
      if (aDataSet.isStructureEditable()) {
        myChanges.add(new UpdateDataSetDescription(newDescription));
      }

      DataSetChange[] allChanges = (DataSetChange[])myChanges.toArray(new DataSetChange[0]);
      DataSetChangeList listChanges = new DataSetChangeList(allChanges);

      aDataSet.change(listChanges, false);
      aDataSet.save();

      Events.redrawMap(this);

      Message.print("ViewModule", "Writing resource descriptor of '" + aDataSet.getDataSetName() + "'");

      ResourceDescriptor.writeFile(aDataSet.getDataSetName(), aDataSet.getDataSetDescription(), aDataSet.getModelDefinitions());

      CursorManager.clearBusyCursor();
    }
    catch (Exception e)
    {
      Message.printError("ViewModule", e, "Error while transforming dataset");
    }
  }

  /**
   * Converts the selected dataset to any CRS selected by the user.
   */
  public final void convertDataSetToDataSetCRS()
  {
    // Same flow as convertDataSetToViewCRS, except that the target CRS comes from the CRS chooser,
    // opened on the dataset's current CRS. Closing the chooser without a choice returns with no
    // change, and errors are logged only.
    try
    {
      String title = Settings.getLanguage("torvibex.convert.dataset.to.selected.crs.title", "Convert CRS");
      String question1 = Settings.getLanguage("torvibex.convert.dataset.to.selected.crs.message", "Convert Dataset CRS will replace the original resource file.");

      int answer = MessageDialog.showQuestionDialog(null, question1, title, 2);

      if (answer == -1) {
        return;
      }

      DataSetList aDataSetList = desktop.getDataSetList();
      DataSetListItem aDataSetItem = aDataSetList.getSelected();

      if (aDataSetItem == null) {
        return;
      }
      I_DataSet aDataSet = aDataSetItem.getDataSet();

      if (aDataSet == null) {
        return;
      }
      Message.print("ViewModule", "Dataset '" + aDataSet.getDataSetName() + "'");

      if (!ResourceUtils.isContentEditable(aDataSet))
      {
        Message.print("ViewModule", "Dataset '" + aDataSet.getDataSetName() + "' is not content editable");
        return;
      }
      DataSetDescription aDataSetDescription = aDataSet.getDataSetDescription();

      String aDataSetCRS = aDataSetDescription.getCRS();

      if (aDataSetCRS == null) {
        return;
      }
      Message.print("ViewModule", "Dataset CRS '" + aDataSetCRS + "'");

      String selectedCRS = CRSChooser.editCRS(desktop, mainModule.getFrame(), aDataSetCRS);
      if (selectedCRS == null) {
        return;
      }
      Message.print("ViewModule", "New dataset CRS '" + selectedCRS + "'");

      if (!aDataSetCRS.equalsIgnoreCase(selectedCRS))
      {
        CursorManager.setBusyCursor();

        DataSetDescription newDescription = aDataSetDescription.copy();
        newDescription.setCRS(selectedCRS);

        Message.print("ViewModule", "Converting from '" + aDataSetCRS + "' to '" + selectedCRS + "'");

        ArrayList myChanges = new ArrayList();
        CRSTransform aTransform = new CRSTransform(aDataSetCRS, selectedCRS);

        myChanges.add(new TransformDataSet(aTransform));

        if (aDataSet.isStructureEditable()) {
          myChanges.add(new UpdateDataSetDescription(newDescription));
        }

        DataSetChange[] allChanges = (DataSetChange[])myChanges.toArray(new DataSetChange[0]);
        DataSetChangeList listChanges = new DataSetChangeList(allChanges);

        aDataSet.change(listChanges, false);
        aDataSet.save();

        Events.redrawMap(this);

        Message.print("ViewModule", "Writing resource descriptor of '" + aDataSet.getDataSetName() + "'");

        ResourceDescriptor.writeFile(aDataSet.getDataSetName(), aDataSet.getDataSetDescription(), aDataSet.getModelDefinitions());

        CursorManager.clearBusyCursor();
      }
      else
      {
        Message.print("ViewModule", "Same CRS");

        String line1 = Settings.getLanguage("torvibex.convert.dataset.to.selected.crs.same.message", "DataSet CRS is the same as the selected CRS.");
        MessageDialog.showInfoDialog(null, line1, title);

        return;
      }
    }
    catch (Exception e)
    {
      Message.printError("ViewModule", e, "Error while transforming dataset");
    }
  }

  /**
   * Open a composite resource file.
   *
   * @return If the opening of the CR was successful
   */
  final boolean newDataSource()
  {
    // Replaces the workspace with the resources listed in a chosen .ocr file. It returns false
    // when no file is chosen, when the file gives no resources, or when opening fails (an error
    // dialog follows). Once a file is chosen, the busy cursor is cleared on every path.
    ResourceList aResourceList = new ResourceList();

    String ocrFile = FileSelection.selectReadFile(null, mainModule.getFrame(), null, new String[] { "ocr" }, "Orbit Composite Resource");

    if (ocrFile == null) {
      return false;
    }
    try
    {
      CursorManager.setBusyCursor();
      boolean success = OCRUtil.openOCR(aResourceList, ocrFile);

      if ((!success) || (aResourceList.count() <= 0)) {
        return false;
      }
      // The workspace is reset before any file opens, and files are opened only if the workspace
      // list is empty after the reset.
      mainModule.resetWorkspace();
      ResourceList workspaceResources = getWorkspaceResources();

      if (workspaceResources.count() == 0) {
        String[] files = new String[aResourceList.count()];
        for (int i = 0; i < aResourceList.count(); i++) {
          files[i] = aResourceList.get(i).getDataSetName();
        }
        openFiles(files, false, false);
      }
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while opening OCR file as workspace.");
      MessageDialog.showErrorDialog(mainModule.getFrame(), "Error while opening composite resource : " + e.getMessage(), "Open OCR");

      return false;
    }
    finally {
      CursorManager.clearBusyCursor();
    }
    return true;
  }

  /**
   * Saves the current workspace as a composite resource file. It returns false when no datasets
   * are open or saving fails, otherwise OCRUtil's result.
   */
  final boolean openExistingDataSource()
  {
    if (orbitClient.getDataSetCount() == 0) {
      return false;
    }
    try {
      ResourceList resourceList = new ResourceList();
      // The resources are copied into a new list and reordered to match the dataset list, so the
      // workspace list itself is not reordered.
      for (int i = 0; i < getWorkspaceResources().count(); i++) {
        resourceList.add(getWorkspaceResources().get(i));
      }

      DataSetListState.orderResourcesToList(resourceList, getDataSetList());
      return OCRUtil.saveAsOCR(mainModule.getFrame(), resourceList);
    } catch (Exception e) {
      Message.printError("ViewModule", e, "Error while saving workspace as OCR.");
    }
    return false;
  }

  /**
   * Return true if TorviBex had datasets loaded, false otherwise.
   *
   * @return True if workspace has datasets
   */
  final boolean hasDataSets()
  {
    // Counts every dataset the client holds, whatever list or server it belongs to.
    if (orbitClient.getDataSetCount() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Writes the workspace resources, one view entry per dataset-list state, and then the
   * application's workspace data. loadWorkspaceFrom and mergeWorkspaceFrom read this file back.
   */
  final void saveWorkspaceTo(DataFile dataFile)
  {
    DataStore.saveDataSetList(dataFile, mainModule.getApplication(), getWorkspaceResources());
    DataSetListState[] states = getDataSetListViewContainer().getLists();
    for (DataSetListState state : states) {
      DataStore.saveView(dataFile, state, mainModule.getApplication());
    }
    DataStore.saveWorkspace(dataFile, mainModule.getApplication());
  }

  final boolean newWorkspace()
  {
    // The variable holds confirmCloseDataSets' result: true when datasets were closed or none were
    // open, false when the user stopped it. Only on true are the list views cleared, the default
    // CRS re-applied if the preference asks for it, and a redraw requested through refreshView.
    boolean cancel = confirmCloseDataSets(false);
    if (cancel) {
      getDataSetListViewContainer().setLists(null);
      UIFPreferenceManager p = mainModule.getPreferences();
      if (p.getUseDefaultCRS()) {
        ViewDefinition view = getViewport().getViewDefinition();
        view.setCRS(p.getDefaultCRS());
        getViewport().setViewDefinition(view);
      }
      refreshView();
    }
    return cancel;
  }

  /**
   * Adds the file's resources to the workspace list, restores one view state ordered to those
   * resources, and then loads the application's workspace data and requests a redraw.
   */
  final void loadWorkspaceFrom(DataFile dataFile)
  {
    mainModule.getActionCenter().getResourceBrowser();
    ResourceList list = getWorkspaceResources();
    DataStore.loadResourceList(dataFile, list, true);
    desktop.getDataSetList().update();

    DataSetListState[] states = DataStore.loadViews(dataFile);

    // Only the first stored state is used; finding more than one only produces a warning.
    if (states.length > 1) {
      Message.printWarning("ViewModule", "Found .oew file with multiple STATES= tags. File must have been tampered with!");
    }
    DataSetListState state = states[0];
    state.orderToResources(list, true);
    getDataSetListViewContainer().setLists(new DataSetListState[] { state });
    desktop.getDataSetList().update();
    DataStore.loadWorkspace(dataFile, mainModule.getApplication());

    Events.redrawMap(this);
  }

  /**
   * Unlike loadWorkspaceFrom, every stored view state is kept. The lists are replaced only when
   * the file has at least one state, and the states are not reordered to the resources.
   */
  final void mergeWorkspaceFrom(DataFile dataFile)
  {
    mainModule.getActionCenter().getResourceBrowser();
    ResourceList list = getWorkspaceResources();
    DataStore.loadResourceList(dataFile, list, true);
    desktop.getDataSetList().update();

    DataSetListState[] states = DataStore.loadViews(dataFile);

    if (states.length > 0) {
      getDataSetListViewContainer().setLists(states);
    }

    DataStore.loadWorkspace(dataFile, mainModule.getApplication());

    Events.redrawMap(this);
  }

  /**
   * Loads the user's server workspace. It fetches the workspace from "WorkspaceService", sets its
   * CRS on the 2D view and reads the user's groups from "UserService". It then opens datasets per
   * display list or, with no display lists, every dataset on the server. Failures of the service
   * calls propagate, and the returned names are the datasets that failed to open.
   */
  public final List<String> loadServerDataSets(Login login)
    throws Exception
  {
    I_Viewport viewport = viewportComponent2D.getViewport();
    ViewDefinition viewDefinition = viewport.getViewDefinition();
    // The 2D view loses its area before anything loads, so the view is re-fitted once the new
    // datasets appear.
    viewDefinition.clearSystemArea();
    viewport.setViewDefinition(viewDefinition);

    I_Service proxy = Network.openService(login.getServerLocation(), "WorkspaceService");
    GetWorkspaceRequest request = new GetWorkspaceRequest(login.getLoginId());
    GetWorkspaceReply workspaceReply = (GetWorkspaceReply)proxy.process(request);

    Workspace workspace = workspaceReply.getWorkspace();
    String crs = workspace.getCRS();
    crs = CRS.decodeCRSCode(crs);

    // A decoded CRS that is empty or only blanks is treated as no CRS, so the view keeps its
    // current one.
    if ((crs != null) && (crs.trim().length() == 0)) {
      crs = null;
    }
    proxy = Network.openService(login.getServerLocation(), "UserService");
    GetGroupsRequest groupsMessage = new GetGroupsRequest(login.getUserName());
    GetGroupsReply groupNamesMessage = (GetGroupsReply)proxy.process(groupsMessage);

    String[] groups = groupNamesMessage.getGroupNames();

    // Every dataset is opened at one "EOS" location built from the server location, given both as
    // the second and the third argument.
    DataSetLocation location = new DataSetLocation("EOS", login.getServerLocation(), login.getServerLocation());

    List notOpened = new ArrayList();
    List states = new ArrayList();

    // A CRS that cannot be set is logged and loading continues with the view's previous CRS.
    if (crs != null) {
      try {
        viewDefinition.setCRS(crs);
        viewport.setViewDefinition(viewDefinition);
      }
      catch (Exception e) {
        Message.printError("ViewModule", e, "Error setting workspace CRS '" + workspace.getCRS() + "'");
      }

    }

    try
    {
      if (workspace.getDisplays().size() > 0) {
        DataSetGroup group = orbitClient.openDataSetServer(location, login);

        DisplayList selected = null;
        // The first display list whose name matches one of the user's group names, ignoring case,
        // becomes the preselected list. Later lists are not checked because the search runs only
        // while selected is still null.
        for (DisplayList aList : (List<DisplayList>)(List)workspace.getDisplays()) {
          if (selected == null) {
            for (String groupName : groups) {
              if (aList.getName().equalsIgnoreCase(groupName)) {
                selected = aList;
              }
            }
          }
          DataSetListState view = new DataSetListState(aList.getName());
          for (DisplayListItem item : (List<DisplayListItem>)(List)aList.getItemList()) {
            try
            {
              // A dataset that the server group already knows is not opened again but still gets
              // an item state. One that fails to open is recorded in notOpened and left out of
              // that list's view.
              if (group.findDataSet(item.getDataSetName()) == null) {
                orbitClient.openDataSet(item.getDataSetName(), location, null, null, null);
              }

              DataSetItemState itemState = new DataSetItemState();
              itemState.setDataSetLocation(location);
              itemState.setDataSetName(item.getDataSetName());
              itemState.setVisible(item.isVisible());
              view.addItem(itemState);
            }
            catch (Exception e) {
              notOpened.add(item.getDataSetName());
              Message.printError("ViewModule", e, "Error opening dataset : " + item.getDataSetName());
            }
          }
          Message.print("ViewModule", "Found list with " + aList.getItemList().size() + " items.");
          states.add(view);
        }
        // All built states replace the container's lists together, and the matching group list, if
        // any, is then selected by name.
        dataSetListContainer.setLists((DataSetListState[])states.toArray(new DataSetListState[0]));

        if (selected != null) {
          dataSetListContainer.setSelectedList(selected.getName());
          Message.print("ViewModule", "Pre-selected dataset list '" + selected.getName() + "' because its name matches one of the user's group names.");
        }
      }
      else {
        // Without display lists, every description on the server is opened, from the last to the
        // first; notOpened stays empty on this path.
        DataSetGroup dataSetGroup = orbitClient.openDataSetServer(location, login);
        DataSetDescription[] descrs = dataSetGroup.listAllDescriptions();

        Message.print("ViewModule", "Opening " + descrs.length + " datasets on the server.");

        for (int i = descrs.length - 1; i >= 0; i--) {
          orbitClient.openDataSet(descrs[i].getDataSetName(), location, null, null, null);
        }
      }
    }
    finally
    {
      // The dataset list is refreshed even when opening fails part-way.
      desktop.getDataSetList().update();
    }
    return notOpened;
  }

  /**
   * Used to check if an CRS code corresponds to a PROJECTED CRS.
   *
   * @param crsCode The CRS Code
   * @param defaultValue The default value if the CRS code is not found in the DataBase
   *
   * @return True if the CRS is PROJECTED, otherwise False
   */
  public static boolean isCRSProjected(String crsCode, boolean defaultValue)
  {
    // Returns defaultValue for a null code or a code the factory cannot resolve, true only for CRS
    // type code 6, and false for any other type. Example: the measure checks pass true, so a 2D
    // view without a CRS keeps the measure action enabled.
    if (crsCode == null) {
      return defaultValue;
    }
    CRS theCRS = CRSFactory.getCRS(crsCode);
    if (theCRS == null) {
      return defaultValue;
    }
    if (theCRS.getType() == 6) {
      return true;
    }
    return false;
  }

  /**
   * Set visible or not visible the button in the navigation widget
   *
   * @param buttonId The id of the button
   */
  public final void setHiddenButton(String buttonId)
  {
    // Does nothing before initializeViews has created the navigation widget.
    if (navigationWidget != null)
      navigationWidget.setHiddenButton(buttonId);
  }

  public final boolean isStatusVisible()
  {
    // Reports only the 2D container; setStatusVisible keeps the 3D and GL containers in step with
    // it.
    return (widgetContainer2D.containsWidget(viewStateWidget));
  }

  public final void setStatusVisible(boolean visible)
  {
    // Adds or removes the status widgets of all created views together without checking their
    // current state. The 3D and GL widgets are touched only when their viewer exists, and
    // applyUIFPreferences calls this only when the 2D state differs from the preference.
    if (visible)
      widgetContainer2D.addWidget(viewStateWidget);
    else {
      widgetContainer2D.removeWidget(viewStateWidget);
    }
    if (viewer3D != null) {
      if (visible)
        widgetContainer3D.addWidget(viewState3D);
      else
        widgetContainer3D.removeWidget(viewState3D);
    }
    if (viewerGL != null)
      if (visible)
        widgetContainerGL.addWidget(viewStateGL);
      else
        widgetContainerGL.removeWidget(viewStateGL);
  }

  public final void actionPerformed(ToolAction action)
  {
    // The hover-measure action opens the personal preference item "3d_hover_measure"; the assets
    // action opens the system item "assets". Other actions are ignored.
    if (measurePreferencesAction == action) {
      mainModule.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL, "3d_hover_measure");
    }
    else if (assetsPreferencesAction == action)
      mainModule.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM, "assets");
  }

  /**
   * Find the photo-layer of the given viewer.
   */
  private static PhotoLayer findPhotoLayer(MapViewer mapViewer)
  {
    // Returns the first PhotoLayer in the viewer's layer list, in list order, or null when there
    // is none.
    ViewLayerList layerList = mapViewer.getViewLayerList();
    ViewLayer[] layers = layerList.listLayers();
    for (int i = 0; i < layers.length; i++) {
      ViewLayer layer = layers[i];
      if ((layer instanceof PhotoLayer)) {
        PhotoLayer photoLayer = (PhotoLayer)layer;
        return photoLayer;
      }
    }
    return null;
  }

  /**
   * Return the pixel position for the associated coordinate in the specified viewer.
   *
   * @param viewer Viewer
   * @param crsCoordinate Coordinate
   * @return Pixel position in the original photo
   */
  public final Coord2dDouble getBufferPixelPosition(MapViewer viewer, CRSCoordinate crsCoordinate)
  {
    // Answers only for the GL viewer. Any other viewer, a missing GL viewer, photo layer or photo
    // projection gives null.
    if (viewerGL == null) {
      return null;
    }
    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return null;
      }

      PhotoProjection photoProjection = photoLayer.getPhotoProjection();
      if (photoProjection == null) {
        return null;
      }

      // The coordinate is moved into the photo's position CRS before the world-to-pixel
      // projection, whose fx and fy are returned as the pixel in the photo buffer.
      CRSCoordinate transform = crsCoordinate.transformTo(photoProjection.getPositionCRS());
      OPoint3D position = OPoint3D.fromCoordinate(transform.getCoordinate(), true);

      BufferPixelPosition pixelPosition = BufferPixelPosition.create();
      photoProjection.getPixelPositionWorld(position, pixelPosition, true);

      return new Coord2dDouble(pixelPosition.fx, pixelPosition.fy);
    }

    return null;
  }

  /**
   * Return the view pixel of a pixel of the photo.
   *
   * @param viewer Viewer
   * @param pixel Pixel
   * @return View pixel, or null if it can not be projected
   */
  public final OPoint3D getPixel(MapViewer viewer, Coord2dDouble pixel)
  {
    // Same guards as getBufferPixelPosition: only the GL viewer with a photo layer and a
    // projection gives a result, otherwise null.
    if (viewerGL == null) {
      return null;
    }
    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return null;
      }

      PhotoProjection photoProjection = photoLayer.getPhotoProjection();
      if (photoProjection == null) {
        return null;
      }

      double x = pixel.getX();
      double y = pixel.getY();

      OPoint3D point = OPoint3D.create();
      // Builds a world point on the ray through the given photo pixel by adding that pixel's
      // direction to the photo position. The GL display projection then turns it into a view
      // pixel, and a false result from worldToPixel gives null.
      photoProjection.getDirectionWorld(0, x, y, point);
      point._add(photoProjection.getPosition());

      OPoint3D pos = OPoint3D.create();
      ViewProjection displayViewProjection = viewerGL.getViewComponent().getDisplayViewProjection();
      boolean result = displayViewProjection.worldToPixel(point, pos);
      if (!result) {
        return null;
      }
      return pos;
    }

    return null;
  }

  /**
   * Return the dimension of the source photo.
   *
   * @param viewer Viewer
   * @return Dimension of the photo
   */
  public final Dimension getPhotoDimension(MapViewer viewer)
  {
    if (viewerGL == null) {
      return null;
    }
    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return null;
      }

      PhotoProjection photoProjection = photoLayer.getPhotoProjection();
      if (photoProjection == null) {
        return null;
      }

      // Width and height come from the photo projection's camera.
      int width = photoProjection.getCamera().getWidth();
      int height = photoProjection.getCamera().getHeight();
      return new Dimension(width, height);
    }

    return null;
  }

  /**
   * Set the transparency of the photo.
   *
   * @param viewer Viewer
   * @param transparency Transparency
   */
  public final boolean setTriangleTransparency(MapViewer viewer, double transparency)
  {
    // Applies the transparency to the GL viewer's first photo layer and repaints. It returns false
    // when there is no GL viewer, another viewer asks, or there is no photo layer.
    if (viewerGL == null) {
      return false;
    }
    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return false;
      }

      photoLayer.setTriangleTransparency(transparency);
      viewerGL.repaint(true);
      return true;
    }

    return false;
  }

  /**
   * Set triangle overlay.
   *
   * @param viewer Viewer
   * @param gray Gray image
   * @param coordList2D 2d coordinates
   * @param coordList3D 3d coordinates
   */
  public final boolean setTriangleOverlay(MapViewer viewer, ImageLoaderJPG gray, ArrayList<Point2D.Double> coordList2D, ArrayList<Point2D.Double> coordList3D)
  {
    // Sets the grey image and the 2D and 3D coordinate lists as the triangle overlay of the GL
    // viewer's first photo layer and repaints. It returns false on the same guards as
    // setTriangleTransparency.
    if (viewerGL == null) {
      return false;
    }

    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return false;
      }

      photoLayer.setTriangleOverlay(gray, coordList2D, coordList3D);
      viewerGL.repaint(true);
      return true;
    }

    return false;
  }

  /**
   * Clear any triangle overlay.
   *
   * @param viewer Viewer
   */
  public final boolean clearTriangleOverlay(MapViewer viewer)
  {
    // Clears the overlay by passing null for all three overlay arguments, with the same guards and
    // repaint as setTriangleOverlay.
    if (viewerGL == null) {
      return false;
    }
    if (viewerGL == viewer) {
      PhotoLayer photoLayer = findPhotoLayer(viewerGL);
      if (photoLayer == null) {
        return false;
      }

      photoLayer.setTriangleOverlay(null, null, null);
      viewerGL.repaint(true);
      return true;
    }

    return false;
  }

  /**
   * Clear any triangle overlay.
   */
  public final boolean clearTriangleOverlay()
  {
    // Unlike the overload that takes a viewer, this one clears the GL viewer's photo layer without
    // checking which viewer asked.
    if (viewerGL == null) {
      return false;
    }

    PhotoLayer photoLayer = findPhotoLayer(viewerGL);
    if (photoLayer == null) {
      return false;
    }

    photoLayer.setTriangleOverlay(null, null, null);
    viewerGL.repaint(true);
    return true;
  }
}
