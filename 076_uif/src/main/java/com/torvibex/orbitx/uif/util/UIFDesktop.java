/*
 * A mutable registry for one program instance that holds its managers, view components, dataset
 * list, actions and mode flags. Each is set during assembly and read back by other code through
 * its getter. No setter checks or reacts to its argument, so any getter may return null until the
 * matching setter has been called. Derived getters resolve the shown map from the viewGL and
 * view3D flags and fall back step by step to the 2D parts when a preferred part is missing. It
 * also answers two platform questions: the screen-height rule for the procedure window and opening
 * a file in the system browser.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.catalog.manager.CatalogManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.crschooser.CRSItemsManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainer;
import com.torvibex.orbitx.uif.legendeditor.LegendEditor;
import com.torvibex.orbitx.uif.library.LibraryManager;
import com.torvibex.orbitx.uif.mapping.AssetInventoryManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.printmanager.layout.LayoutComponent;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.detection.FeatureDetectionManager;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.clip.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.detail.DetailComponent;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

/**
 * The desktop the program assembles: the managers, the dataset list and the 2D, 3D, GL and stereo
 * views with their function managers and widget containers. Everything else gets them back from
 * here. The "active" view is the GL map when view GL is on, else the 3D map when view 3D is on,
 * else the 2D map.
 */
public final class UIFDesktop {

	/**
	 * The tool panels of the program (its workspace).
	 */
	public static interface ToolPanelManager extends ToolWorkspace {
	}

	/**
	 * Below this screen height the procedure window uses the small (window) size.
	 */
	private static final int SMALL_SCREEN_HEIGHT = 800;

	/**
	 * Every field starts as null or false and changes only through its setter; nothing in this
	 * class creates these objects.
	 */
	private ToolPanelManager toolPanelManager;
	private PreferenceManager preferenceManager;
	private CRSItemsManager crsItemsManager;
	private TaskManager taskManager;
	private CatalogManager catalogManager;
	private MappingManager mappingManager;
	private AssetInventoryManager assetInventoryManager;
	private CloudUploadManager cloudUploadManager;
	private KeyboardManager keyboardManager;
	private SliceViewManager sliceViewManager;
	private MeasureManager measureManager;
	private ViewingManager viewingManager;
	private FeatureDetectionManager featureDetectionManager;
	private SelectionManager selectionManager;
	private LibraryManager libraryManager;

	/**
	 * Mode flags read by other code; only viewGL and view3D change what this class returns.
	 */
	private boolean explorer;
	private boolean importUpload;
	private boolean view3D;
	private boolean viewGL;

	/**
	 * Also the source of the client from getOrbitClient and of the lookup in
	 * ResourceUtils.findDataSetViaDataSetList.
	 */
	private DataSetList dataSetList;
	private DataSetListContainer dataSetListContainer;
	/**
	 * Held apart from the selection manager; getSelectedObjectList never returns this list.
	 */
	private ObjectList queryObjectList;

	/**
	 * Each map has a component, a widget container and a function manager, and the derived getters
	 * choose among the maps by the same flag test.
	 */
	private ViewportComponent viewportComponent2D;
	private WidgetContainer viewportWidgetContainer2D;
	private ViewportFunctionManager viewportFunctionManager2D;

	private ViewerComponent viewerComponent3D;
	private WidgetContainer viewportWidgetContainer3D;
	private ViewportFunctionManager viewportFunctionManager3D;

	private ViewerComponent viewerComponentGL;
	private WidgetContainer viewportWidgetContainerGL;
	private ViewportFunctionManager viewportFunctionManagerGL;

	/**
	 * Not part of the GL, 3D or 2D choice made in getViewportComponent.
	 */
	private ViewerComponent stereoViewerComponent;

	private ToolAction showPreferencesHover;
	private ToolAction showPreferencesAssets;

	private LayoutComponent printLayoutComponent;
	private DataSetEditor dataSetEditor;
	private ObjectInspector objectInspector;
	private ResourceBrowser resourceBrowser;
	private OverviewComponent overviewComponent;
	private DetailComponent detailComponent;
	private LegendEditor legendEditor;

	/**
	 * Fields are filled after construction through the setters, and no order among them is
	 * enforced.
	 */
	public UIFDesktop() {
	}

	//-------------------------------------------------------------- managers

	public ToolPanelManager getToolPanelManager() {
		return toolPanelManager;
	}

	/**
	 * Like every setter here, it replaces the previous value and notifies nobody.
	 */
	public void setToolPanelManager(ToolPanelManager toolPanelManager) {
		this.toolPanelManager = toolPanelManager;
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public void setPreferenceManager(PreferenceManager preferenceManager) {
		this.preferenceManager = preferenceManager;
	}

	public CRSItemsManager getCRSItemsManager() {
		return crsItemsManager;
	}

	public void setCRSItemsManager(CRSItemsManager crsItemsManager) {
		this.crsItemsManager = crsItemsManager;
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}

	public void setTaskManager(TaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public CatalogManager getCatalogManager() {
		return catalogManager;
	}

	public void setCatalogManager(CatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}

	public MappingManager getMappingManager() {
		return mappingManager;
	}

	public void setMappingManager(MappingManager mappingManager) {
		this.mappingManager = mappingManager;
	}

	public AssetInventoryManager getAssetInventoryManager() {
		return assetInventoryManager;
	}

	public void setAssetInventoryManager(AssetInventoryManager assetInventoryManager) {
		this.assetInventoryManager = assetInventoryManager;
	}

	/**
	 * Null when the program has no cloud upload.
	 */
	public CloudUploadManager getCloudUploadManager() {
		return cloudUploadManager;
	}

	public void setCloudUploadManager(CloudUploadManager cloudUploadManager) {
		this.cloudUploadManager = cloudUploadManager;
	}

	public KeyboardManager getKeyboardManager() {
		return keyboardManager;
	}

	public void setKeyboardManager(KeyboardManager keyboardManager) {
		this.keyboardManager = keyboardManager;
	}

	public SliceViewManager getSliceViewManager() {
		return sliceViewManager;
	}

	public void setSliceViewManager(SliceViewManager sliceViewManager) {
		this.sliceViewManager = sliceViewManager;
	}

	public MeasureManager getMeasureManager() {
		return measureManager;
	}

	public void setMeasureManager(MeasureManager measureManager) {
		this.measureManager = measureManager;
	}

	public ViewingManager getViewingManager() {
		return viewingManager;
	}

	public void setViewingManager(ViewingManager viewingManager) {
		this.viewingManager = viewingManager;
	}

	public FeatureDetectionManager getFeatureDetectionManager() {
		return featureDetectionManager;
	}

	public void setFeatureDetectionManager(FeatureDetectionManager featureDetectionManager) {
		this.featureDetectionManager = featureDetectionManager;
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public void setSelectionManager(SelectionManager selectionManager) {
		this.selectionManager = selectionManager;
	}

	/**
	 * The objects selected in the views; null before the selection manager is set.
	 */
	public ObjectList getSelectedObjectList() {
		// Asks the selection manager on each call instead of caching, so a replaced manager is
		// reflected at once.
		return selectionManager == null ? null : selectionManager.getSelectedObjects();
	}

	public ObjectList getQueryObjectList() {
		return queryObjectList;
	}

	public void setQueryObjectList(ObjectList queryObjectList) {
		this.queryObjectList = queryObjectList;
	}

	public LibraryManager getLibraryManager() {
		return libraryManager;
	}

	public void setLibraryManager(LibraryManager libraryManager) {
		this.libraryManager = libraryManager;
	}

	//-------------------------------------------------------------- modes

	public boolean isExplorer() {
		return explorer;
	}

	/**
	 * Only stored; no other method of this class depends on this flag or on importUpload.
	 */
	public void setExplorer(boolean explorer) {
		this.explorer = explorer;
	}

	public boolean isImportUpload() {
		return importUpload;
	}

	public void setImportUpload(boolean importUpload) {
		this.importUpload = importUpload;
	}

	/**
	 * True while a 3D map (the 3D or the GL one) is the shown map.
	 */
	public boolean isView3D() {
		return view3D;
	}

	/**
	 * Changes only the flag; the derived getters follow on their next call.
	 */
	public void setView3D(boolean view3D) {
		this.view3D = view3D;
	}

	/**
	 * True while the GL map is the shown map.
	 */
	public boolean isViewGL() {
		return viewGL;
	}

	/**
	 * Changes only the flag; e.g. setting it true makes getViewportComponent return the GL
	 * component on its next call, if one is set.
	 */
	public void setViewGL(boolean viewGL) {
		this.viewGL = viewGL;
	}

	/**
	 * The procedure window takes the small size on a screen lower than 800 pixels.
	 */
	public boolean getResizedProcedureWindow() {
		// A headless environment has no screen to measure, and Toolkit.getScreenSize throws
		// HeadlessException there, so the answer is false.
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		// Uses the full screen size, not the usable area; e.g. a height of 768 is below 800 and
		// gives the small size, while 1080 does not.
		return Toolkit.getDefaultToolkit().getScreenSize().height < SMALL_SCREEN_HEIGHT;
	}

	//-------------------------------------------------------------- dataset list

	public DataSetList getDataSetList() {
		return dataSetList;
	}

	public void setDataSetList(DataSetList dataSetList) {
		this.dataSetList = dataSetList;
	}

	public DataSetListContainer getDataSetListContainer() {
		return dataSetListContainer;
	}

	public void setDataSetListContainer(DataSetListContainer dataSetListContainer) {
		this.dataSetListContainer = dataSetListContainer;
	}

	/**
	 * The client of the dataset list; null before the list is set.
	 */
	public I_OrbitClient getOrbitClient() {
		// Reads through the current list on each call, so setting a new list switches the client
		// returned.
		return dataSetList == null ? null : dataSetList.getClient();
	}

	//-------------------------------------------------------------- views

	public ViewportComponent getViewportComponent2D() {
		return viewportComponent2D;
	}

	/**
	 * The 2D component is the last fallback of getViewportComponent, so while it is unset
	 * getViewport can return null.
	 */
	public void setViewportComponent2D(ViewportComponent viewportComponent2D) {
		this.viewportComponent2D = viewportComponent2D;
	}

	public WidgetContainer getViewportWidgetContainer2D() {
		return viewportWidgetContainer2D;
	}

	/**
	 * Last fallback of getViewportWidgetContainer.
	 */
	public void setViewportWidgetContainer2D(WidgetContainer container) {
		this.viewportWidgetContainer2D = container;
	}

	public ViewportFunctionManager getViewportFunctionManager2D() {
		return viewportFunctionManager2D;
	}

	/**
	 * Last fallback of getViewportFunctionManager, and the only manager getStandardFunctionGroup
	 * searches.
	 */
	public void setViewportFunctionManager2D(ViewportFunctionManager manager) {
		this.viewportFunctionManager2D = manager;
	}

	public ViewerComponent getViewerComponent3D() {
		return viewerComponent3D;
	}

	public void setViewerComponent3D(ViewerComponent viewerComponent3D) {
		this.viewerComponent3D = viewerComponent3D;
	}

	public WidgetContainer getViewportWidgetContainer3D() {
		return viewportWidgetContainer3D;
	}

	public void setViewportWidgetContainer3D(WidgetContainer container) {
		this.viewportWidgetContainer3D = container;
	}

	public ViewportFunctionManager getViewportFunctionManager3D() {
		return viewportFunctionManager3D;
	}

	public void setViewportFunctionManager3D(ViewportFunctionManager manager) {
		this.viewportFunctionManager3D = manager;
	}

	/**
	 * Null when the GL map is not shown in this program.
	 */
	public ViewerComponent getViewerComponentGL() {
		return viewerComponentGL;
	}

	/**
	 * Setting it while viewGL is on switches getViewportComponent to it at once, since the choice
	 * is made on every call.
	 */
	public void setViewerComponentGL(ViewerComponent viewerComponentGL) {
		this.viewerComponentGL = viewerComponentGL;
	}

	public WidgetContainer getViewportWidgetContainerGL() {
		return viewportWidgetContainerGL;
	}

	public void setViewportWidgetContainerGL(WidgetContainer container) {
		this.viewportWidgetContainerGL = container;
	}

	public ViewportFunctionManager getViewportFunctionManagerGL() {
		return viewportFunctionManagerGL;
	}

	public void setViewportFunctionManagerGL(ViewportFunctionManager manager) {
		this.viewportFunctionManagerGL = manager;
	}

	/**
	 * Null unless the softcopy stereo viewer is enabled.
	 */
	public ViewerComponent getStereoViewerComponent() {
		return stereoViewerComponent;
	}

	public void setStereoViewerComponent(ViewerComponent stereoViewerComponent) {
		this.stereoViewerComponent = stereoViewerComponent;
	}

	/**
	 * The component of the shown map (GL, 3D or 2D).
	 */
	public I_ViewportComponent getViewportComponent() {
		// GL wins over 3D and 3D over 2D, but a flag whose component was never set falls through;
		// e.g. viewGL true with no GL component and view3D false returns the 2D component.
		if (viewGL && viewerComponentGL != null) {
			return viewerComponentGL;
		}
		if (view3D && viewerComponent3D != null) {
			return viewerComponent3D;
		}
		return viewportComponent2D;
	}

	/**
	 * The viewport of the shown map.
	 */
	public I_Viewport getViewport() {
		I_ViewportComponent component = getViewportComponent();
		// Null only when the chosen component is null, which happens when the 2D component has not
		// been set either.
		return component == null ? null : component.getViewport();
	}

	/**
	 * The function manager of the shown map.
	 */
	public ViewportFunctionManager getViewportFunctionManager() {
		// Same order as getViewportComponent, but each manager field is tested on its own. E.g.
		// with viewGL on, a GL component set and no GL manager, the component comes from GL while
		// the manager comes from 3D or 2D.
		if (viewGL && viewportFunctionManagerGL != null) {
			return viewportFunctionManagerGL;
		}
		if (view3D && viewportFunctionManager3D != null) {
			return viewportFunctionManager3D;
		}
		return viewportFunctionManager2D;
	}

	/**
	 * The widget container of the shown map.
	 */
	public WidgetContainer getViewportWidgetContainer() {
		// The same GL, 3D, 2D order, again testing each container field separately from the
		// component fields.
		if (viewGL && viewportWidgetContainerGL != null) {
			return viewportWidgetContainerGL;
		}
		if (view3D && viewportWidgetContainer3D != null) {
			return viewportWidgetContainer3D;
		}
		return viewportWidgetContainer2D;
	}

	/**
	 * The standard functions of the 2D map; null while none are registered.
	 */
	public StandardFunctionGroup getStandardFunctionGroup() {
		// Only the 2D manager is searched, whichever map is shown.
		if (viewportFunctionManager2D == null) {
			return null;
		}
		// Returns the first StandardFunctionGroup in the order list() yields; any later one is
		// ignored.
		for (ViewportFunctionGroup group : viewportFunctionManager2D.list()) {
			if (group instanceof StandardFunctionGroup) {
				return (StandardFunctionGroup) group;
			}
		}
		return null;
	}

	//-------------------------------------------------------------- actions

	public ToolAction getShowPreferencesHover() {
		return showPreferencesHover;
	}

	public void setShowPreferencesHover(ToolAction action) {
		this.showPreferencesHover = action;
	}

	public ToolAction getShowPreferencesAssets() {
		return showPreferencesAssets;
	}

	public void setShowPreferencesAssets(ToolAction action) {
		this.showPreferencesAssets = action;
	}

	//-------------------------------------------------------------- components

	public LayoutComponent getPrintLayoutComponent() {
		return printLayoutComponent;
	}

	public void setPrintLayoutComponent(LayoutComponent printLayoutComponent) {
		this.printLayoutComponent = printLayoutComponent;
	}

	public DataSetEditor getDataSetEditor() {
		return dataSetEditor;
	}

	public void setDataSetEditor(DataSetEditor dataSetEditor) {
		this.dataSetEditor = dataSetEditor;
	}

	public ObjectInspector getObjectInspector() {
		return objectInspector;
	}

	public void setObjectInspector(ObjectInspector objectInspector) {
		this.objectInspector = objectInspector;
	}

	public ResourceBrowser getResourceBrowser() {
		return resourceBrowser;
	}

	public void setResourceBrowser(ResourceBrowser resourceBrowser) {
		this.resourceBrowser = resourceBrowser;
	}

	public OverviewComponent getOverviewComponent() {
		return overviewComponent;
	}

	public void setOverviewComponent(OverviewComponent overviewComponent) {
		this.overviewComponent = overviewComponent;
	}

	/**
	 * Null while no detail (magnifier) view is open.
	 */
	public DetailComponent getDetailComponent() {
		return detailComponent;
	}

	public void setDetailComponent(DetailComponent detailComponent) {
		this.detailComponent = detailComponent;
	}

	/**
	 * The legend editor registers itself here when it is created.
	 */
	public LegendEditor getLegendEditor() {
		return legendEditor;
	}

	public void setLegendEditor(LegendEditor legendEditor) {
		this.legendEditor = legendEditor;
	}

	//-------------------------------------------------------------- system

	/**
	 * Shows a file or folder in the system's file browser. Failures are logged.
	 */
	public void open(File file) {
		try {
			// Both checks are needed because Desktop.getDesktop throws when desktop integration is
			// unsupported; a missing capability is logged as a warning, not an error.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Message.printWarning("UIFDesktop", "Cannot open '" + file + "': no system file browser");
				return;
			}
			// Opens the file with the system's associated application. A missing file
			// (IllegalArgumentException), no associated application (IOException) or a null file
			// ends in the catch, is logged and is never thrown to the caller.
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			Message.printError("UIFDesktop", e, "Error while opening '" + file + "'");
		}
	}
}
