package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.app.ext.mapping.client.RearrangeView;
import com.torvibex.app.ext.mapping.util.dem.DemUtils;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.publics.ICatalogMappingListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.tool.spatial.ZRangeProvider;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPosition;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * Panorama extension entry point. It holds the photo viewers and one optional catalog listener,
 * keeps the user template, project and legend folders, and answers ground-position and
 * ground-height queries from the project DEM, point cloud or reference Z.
 */
public final class PanoramaViewer implements IPanoramaViewer, LayerUseContext, ITaskListener, ViewerGroup,
	ViewerPreferences, PlacePointFunction3DListener, ViewGroundPositionProvider, ViewPointFunctionListener,
	ViewportFunctionManager.FunctionListener,
	PlacePointFunctionListener, ToolAction.ConsumerListener, CursorManager.I_CursorSetter, ActionListener, ChangeListener {
	private int counter;

	/** The extension context */
	private Context context;

	/** The preferences panel */
	private PanoramaPreferencesPanel preferencesPanel;

	/** The XML element */
	private Element xmlElement;

	/** The main UIFDesktop instance */
	private UIFDesktop desktop;

	/** The mapping context */
	private MappingManager.Context mappingContext;

	private ToolAction openNextPhotoAction;

	private ToolAction openPreviousPhotoAction;

	private ToolAction openNearbyImageAction;

	private ToolAction quaternaryToolAction;

	private ToolAction extraToolAction;

	/** The viewers */
	private ArrayList<PhotoViewer> photoViewers;

	/** Listener for the catalog. */
	private ICatalogMappingListener catalogListener;

	/**
	 * The Import_Ortho type is tried only when the task was not corrected as Import_PointCloud, so
	 * at most one of the two types applies.
	 */
	public final void removeTask(ProcessTask task) {
		String id = getContext().getExtensionHome().getName();
		if (!TaskSeriesManager.correctTaskType(task, id, "Import_PointCloud")) {
			TaskSeriesManager.correctTaskType(task, id, "Import_Ortho");
		}
	}

	@Override
	public final void addCatalogListener(ICatalogMappingListener listener) {
		// Only one listener is held. Adding a second one replaces the first.
		catalogListener = listener;
	}

	@Override
	public final void removeCatalogListener(ICatalogMappingListener listener) {
		// The listener is cleared whichever listener is passed in.
		catalogListener = null;
	}

	public final void informCatalogListenerWhenChangingRunsOrRunGroups(ProjectDeclaration[] projects) {
		// With no listener registered, the change is silently dropped.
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
		// Each level is created on demand. The per-extension folder is named after the extension
		// home directory, so each extension keeps separate user data.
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
		File legendDirectory = new File(dataPath, "legend");
		if (!legendDirectory.exists()) {
			legendDirectory.mkdir();
		}
		// The legend directory is created, but the file itself is not. Callers get a path whether
		// or not the file exists.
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
		File templatesDirectory = getUserTemplatesDirectory();
		// The name is not checked against existing templates. The returned File may not exist.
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
		// listFiles returns null if the directory cannot be read. The result can include plain
		// files as well as template directories.
		return templatesDirectory.listFiles();
	}

	/**
	 * Get all templates from the program's templates' directory
	 *
	 * @return The list of templates available
	 */
	private File[] getProgramTemplatesDirectory() {
		File projectsDirectory = new File(getContext().getExtensionHome(), "project");
		File templatesDirectory = new File(projectsDirectory, "template");
		// This is null when the program template directory is missing. Callers check for null
		// before iterating.
		return templatesDirectory.listFiles();
	}

	/**
	 * Do the template directory exist in the program folder?
	 *
	 * @param templateName The template name to retrieve
	 * @return True or false
	 */
	public final boolean isTemplateInProgramDirectory(String templateName) {
		File[] programTemplates = getProgramTemplatesDirectory();
		if (programTemplates == null) return false;
		for (int i = 0; i < programTemplates.length; i++) {
			File directory = programTemplates[i];
			String name = directory.getName();
			// The match is exact and case-sensitive, on the last path element only.
			if (name.equals(templateName)) return true;
		}
		return false;
	}

	/**
	 * Copy missing templates from the program directory to the user's directory.
	 */
	private void copyMissingTemplates() {
		// Any exception stops the remaining copies. It is only logged, so startup continues with
		// whatever templates were already copied.
		try {
			File userTemplates = getUserTemplatesDirectory();

			File[] programTemplates = getProgramTemplatesDirectory();
			if (programTemplates != null) {
				Message.print("PanoramaViewer", "Check " + programTemplates.length + " template(s) in the program directory");
				for (int i = 0; i < programTemplates.length; i++) {
					File directory = programTemplates[i];
					String name = directory.getName();
					File[] files = userTemplates.listFiles();
					boolean found = false;
					for (int k = 0; k < files.length; k++) {
						File dir = files[k];
						if (name.equals(dir.getName())) {
							found = true;
							break;
						}
					}
					// A user template with the same name is never overwritten, so user changes to
					// a template survive. Only templates absent by name are copied.
					if (found == false) {
						File destination = new File(userTemplates, name);
						Message.print("PanoramaViewer", "Copy directory '" + directory + "' to new location '" + destination + "'");
						Files.copyDirectory(directory, destination, true, null);
					}
				}
			}
		} catch (Exception ex) {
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
				// Values of the wrong type are ignored rather than rejected. For example, an
				// Integer "fov" gives no field of view.
				if (obj != null && obj instanceof Double) {
					fovDegrees = (Double) obj;
				}
				obj = args.get("getTilt");
				// "getTilt" must be a String. A Boolean value is ignored, and text that does not
				// parse gives false.
				if (obj != null && obj instanceof String) {
					String getTilt = (String) obj;
					tilt = new Boolean(Numbers.getBoolean(getTilt, false));
				}
				obj = args.get("viewerId");
				if (obj != null && obj instanceof String) {
					viewerId = (String) obj;
				}
			}
			// A missing tilt is treated as false.
			if (tilt == null) {
				addPhotosToViewer(position, false, fovDegrees, viewerId);
			} else {
				addPhotosToViewer(position, tilt.booleanValue(), fovDegrees, viewerId);
			}
			// Success only means at least one viewer is open afterwards. A viewer opened earlier
			// also counts.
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
		// This provider always reports itself as first class.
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
		// checkedPaths is shared between providers and is changed here, so it must be a mutable
		// list. A null debugPrefix turns off the progress messages. Any exception is logged and
		// yields null.
		try {
			MoMaDataType projectDataType = getProjectDataType();
			if (projectDataType == null) return null;
			if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get ground position with Map2D coordinate");
			// Try using the point cloud
			Project project;
			// The point cloud is tried before the DEM. A point cloud hit returns at once, so the
			// DEM is never consulted for that position.
			if (usePointCloud && (project = projectDataType.getProject()) != null) {
				if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get Point Cloud intersection");
				ProjectType projectType = project.getType();
				I_DataSet ds = projectType.getDataSet("PointCloud");
				if (ds != null) {
					String absolutePath = new File(ds.getDataSetName()).getAbsolutePath();
					if (checkedPaths.contains(absolutePath) == false) {
						// The path is recorded before the lookup. A lookup that finds nothing
						// still marks this data set as checked, so later providers sharing the
						// same list skip it.
						checkedPaths.add(absolutePath);
						// The point cloud tools are loaded by name, so this class needs no
						// compile-time dependency on them. If the class cannot be found or
						// created, the exception reaches the catch below and the whole method
						// returns null, so the DEM fallback is not tried either.
						Class zRangeClass = Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools");
						ZRangeProvider zRangeProvider = (ZRangeProvider) zRangeClass.newInstance();
						if (zRangeProvider != null) {
							Coordinate absCoordinate = map2dPosition.getCoordinate();
							Range zRange = zRangeProvider.getBoxZRangeXYDesktop(absolutePath, map2dPosition.getCRS(), absCoordinate.getX(), absCoordinate.getY(), 1d);
							if (zRange != null && zRange.isValid()) {
								if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found Point Cloud intersection");
								// The lowest Z in the range found around the XY position is taken
								// as the ground height.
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
			DEMDataType demDataType = projectDataType.getDtmDataType();
			if (demDataType == null) return null;
			String absolutePath = new File(demDataType.getFileName()).getAbsolutePath();
			// If another provider already tried this DEM file, no result is returned rather than
			// repeating the same intersection.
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
		// usePointCloud is not read here. Only the DEM is tried, and nothing happens unless useDem
		// is true.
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
		// Only the DEM is tried, and only when map2dViewer is one of this group's own viewers,
		// compared by identity. Otherwise the result is null.
		try {
			MoMaDataType projectDataType = getProjectDataType();
			if (projectDataType == null) return null;
			Viewer[] viewers = getViewers();
			boolean found = false;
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
							CRSCoordinate demPosition = DemUtils.getDemIntersection(demDataType, map2dViewer, pixelX, pixelY);
							if (demPosition != null) {
								if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found DEM intersection");
								return demPosition.getCoordinate().getZ();
							}
						}
					}
					// Reference Z is the fallback when there is no DEM, when the DEM was already
					// checked, or when it has no intersection. It is tried only while useDem is
					// true.
					if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Try to get reference Z");
					Project project;
					if ((project = projectDataType.getProject()) != null) {
						String referenceZ = project.hasPropertyReferenceZ();
						if (referenceZ != null) {
							if (debugPrefix != null) Message.print("PanoramaViewer", debugPrefix + " : Found reference Z");
							// A reference Z that does not parse as a number gives 0 here, not
							// null.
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
		// This overload never finds a height, so callers always fall back to other providers.
		return null;
	}

	/**
	 * Only triggeringFunction reacts to function changes.
	 */
	public final void activatedFunction(ViewportFunctionManager fm) throws Exception {
		// Unused event
	}

	public final void deactivatingFunction(ViewportFunctionManager fm) throws Exception {
		// Unused event
	}

	/**
	 * Only select and pan functions are mirrored into the photo viewers. Any other active function
	 * leaves them unchanged. With no viewers open, nothing is done.
	 */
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

		I_ViewportComponent getMainViewportComponent(PanoramaViewer viewer);

		DataSetEditor getDataSetEditor(PanoramaViewer viewer);

		I_DataSet[] getSelectionDataSets(PanoramaViewer viewer);

		boolean customizeNewObject(PanoramaViewer viewer, I_DataSet ds, ModelDefinition modelDef,
								   SpatialInformationObject spatialObj, PointMeasurement measurement);

		boolean requestSnapshot(PanoramaViewer viewer, Viewer view);

		boolean measure(PanoramaViewer viewer);

		boolean isMeasuring(PanoramaViewer viewer);

		File getProductionRootDirectory();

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

		void openWizard(String command, String args);
	}
}
