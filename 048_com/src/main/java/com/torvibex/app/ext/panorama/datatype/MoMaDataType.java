/*
 * Represents one open mobile mapping project as a data type. The constructor builds a
 * ProjectManager with this object as its context, creates the Project, and opens the project's
 * Panorama, Planar and PointCloud data sets into the data set list. As ProjectManager.Context it
 * opens data sets through a supplied context, or else through an orbit client, and records each
 * name in openedDataSets. For each viewer it creates the panorama, point cloud, trajectory and
 * photo marker layers; one set of render parameters is shared by all viewers. removeDataSetItems
 * and addDataSetItems run as a pair in resetResources, around a rewrite of the files. closeGroup
 * releases everything, including an orbit client this object opened itself.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.overlay.ParameterOverlay;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.publics.ICalibrationListener;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.util.ResourceMapper;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.AbstractDataType;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudDataType;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.tool_photo.debugger.PhotoDebugger;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.network.I_Service;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * The data type of an open mobile mapping run (or run group): it holds the project, serves as the
 * project's context for opening its data sets, and creates the layers (photo, photo markers,
 * trajectory, point cloud) of the viewers that show the run.
 */
public final class MoMaDataType extends AbstractDataType implements DataType, ProjectManager.Context {

	/** The datatype identifier, shared with the factory */
	public static final String TYPE = "moma";

	/** The data sets of a run that the data type opens again after a reset */
	private static final String[] SHOWN_DATASETS = { "Panorama", "Planar", "PointCloud" };

	private final ToolApplication application;
	private final I_Service extensionServer;
	private final String extensionName;
	/**
	 * When null, data sets are opened in the application's orbit client or in an orbit client of
	 * this object's own (see getOrbitClient).
	 */
	private final ProjectManager.Context context;
	/**
	 * May be null; every settings getter below then returns false or a fixed default, and the
	 * parameter overlay gets a private instance.
	 */
	private final PanoramaViewer panoramaViewer;
	private final Project project;

	/** Names of the data sets opened for the project */
	private final ArrayList<String> openedDataSets = new ArrayList<String>();
	/**
	 * Guarded by its own monitor. informCalibrationListener copies the list before calling out, so
	 * listeners run without the lock held.
	 */
	private final ArrayList<ICalibrationListener> calibrationListeners = new ArrayList<ICalibrationListener>();

	/**
	 * One instance per data type, handed to every LayerPanorama and LayerPhotoMarker it creates,
	 * so a gamma change applies to all viewers of the run.
	 */
	private final LayerPanorama.RenderParameters panoramaRenderParameters = new LayerPanorama.RenderParameters();
	private final LayerPhotoMarker.RenderParameters photoMarkerRenderParameters = new LayerPhotoMarker.RenderParameters();
	private final LayerTrajectory.RenderParameters trajectoryRenderParameters = new LayerTrajectory.RenderParameters();
	private final ParameterOverlay.RenderParameters parameterOverlayParameters;
	private LayerTrajectoryControlPanel trajectoryControlPanel;

	/**
	 * Always exists, even for a project without a point cloud; getPointCloudDataType hides it
	 * while it holds no data sets.
	 */
	private final PointCloudDataType pointCloudType;
	/**
	 * Opened on first request by getDtmDataType, and set back to null by removeDataSetItems and
	 * closeGroup.
	 */
	private DEMDataType dtmType;
	/**
	 * Created only by getOrbitClient, when neither the context nor the application provides a
	 * client, and closed in closeGroup.
	 */
	private I_OrbitClient ownClient;

	/**
	 * Open the project of a location.
	 * @param location Location of the project file.
	 * @param properties Properties of the project declaration (can be null).
	 * @param application The application.
	 * @param extensionServer Server of the extension (can be null).
	 * @param extensionName Name of the extension (can be null).
	 * @param context Context that opens the data sets in the application, or null to open them in the client of the application.
	 * @param panoramaViewer The panorama viewer of the extension, or null.
	 */
	public MoMaDataType(DataSetLocation location, Properties properties, ToolApplication application, I_Service extensionServer,
			String extensionName, ProjectManager.Context context, PanoramaViewer panoramaViewer) throws Exception {
		super(location);
		this.application = application;
		this.extensionServer = extensionServer;
		this.extensionName = extensionName;
		this.context = context;
		this.panoramaViewer = panoramaViewer;
		this.parameterOverlayParameters = (panoramaViewer != null) ? panoramaViewer.getParameterOverlayParameters() : new ParameterOverlay.RenderParameters();
		if (panoramaViewer != null) {
			photoMarkerRenderParameters.setConfiguration(panoramaViewer);
		}

		String projectFile = location.getLocation();
		Message.print("MoMaDataType", "Opening project '" + projectFile + "'");
		ProjectDeclaration declaration = new ProjectDeclaration(Files.trimPathAndExtension(projectFile), (properties == null) ? new Properties() : properties);
		declaration.setProjectFile(projectFile);
		// The extension home is known only through a panorama viewer, and the operator only
		// through an application; otherwise both are null.
		String home = (panoramaViewer != null) ? panoramaViewer.getContext().getExtensionHome().getPath() : null;
		String operator = (application != null) ? application.getUserLoginName() : null;
		// The manager gets this object as its context, so every data set the project opens passes
		// through addDataSet below. A desktop is passed only for a UIFApplication.
		ProjectManager manager = new ProjectManager(ProjectManager.CLIENT_MODE, this, home,
				(application instanceof UIFApplication) ? ((UIFApplication) application).getDesktop() : null, operator, null, null);
		project = new Project(manager, declaration, new ResourceMapper());
		// The project is handed back to its manager before addDataSetItems asks it for data sets.
		manager.setProject(project);
		// The user name of the location becomes the project name, replacing the project file name
		// set by openProject.
		location.setUserName(project.getName());

		// The point cloud type shares the project file as its location and gets the declaration
		// properties, which may be null.
		pointCloudType = new PointCloudDataType(new DataSetLocation(PointCloudDataType.TYPE, projectFile, ProjectManager.POINT_CLOUD_USERNAME), null, properties);
		// This comes last because it needs both project and pointCloudType to be set.
		addDataSetItems();
	}

	/**
	 * Open a project file for the extension.
	 * @param projectFile The project file.
	 * @param application The application.
	 * @param extensionServer The server of the extension.
	 * @param extensionName The name of the extension.
	 * @param context The extension, which opens the data sets in the application.
	 * @param panoramaViewer The panorama viewer.
	 * @return The data type of the open project.
	 */
	public static MoMaDataType openProject(String projectFile, ToolApplication application, I_Service extensionServer, String extensionName,
			ProjectManager.Context context, PanoramaViewer panoramaViewer) throws Exception {
		Message.print("MoMaDataType", "Open project '" + projectFile + "' for extension '" + extensionName + "'");
		// The project file serves as both the location and the user name until the constructor
		// renames it after the project.
		DataSetLocation location = new DataSetLocation(TYPE, projectFile, projectFile);
		return new MoMaDataType(location, new Properties(), application, extensionServer, extensionName, context, panoramaViewer);
	}

	/**
	 * Find where a photo viewer starts to look at a coordinate: the coordinate in the CRS of the point
	 * cloud, with the height brought into the height range of the point cloud.
	 * @param pointCloud The point cloud data set of the project.
	 * @param coordinate The coordinate.
	 * @return The start position, or null when the coordinate lies outside the point cloud.
	 */
	public static CRSCoordinate getViewerStartPosition(I_DataSet pointCloud, CRSCoordinate coordinate) throws Exception {
		if (pointCloud == null || coordinate == null) {
			return null;
		}
		String crs = pointCloud.getDataSetDescription().getCRS();
		SpatialBounds bounds = pointCloud.getBounds();
		// A point cloud without valid bounds gives no start position at all.
		if (bounds == null || !bounds.isValid()) {
			return null;
		}
		// X and Y are tested against the bounds only after the coordinate has been transformed
		// into the point cloud CRS.
		Coordinate c = coordinate.transformTo(crs).getCoordinate();
		if (!bounds.containsXY(c.getX(), c.getY())) {
			return null;
		}
		double z = c.getZ();
		// A height that is missing or outside the cloud becomes the middle of its Z range. For
		// example, Z bounds 10 to 30 with z = 50 give 20, while z = 15 is kept.
		if (Double.isNaN(z) || z < bounds.getMinZ() || z > bounds.getMaxZ()) {
			z = (bounds.getMinZ() + bounds.getMaxZ()) / 2;
		}
		return new CRSCoordinate(crs, new OPoint3D(c.getX(), c.getY(), z, false).getCoordinate());
	}

	/**
	 * Bring a height at camera level down by the camera height of the open run.
	 * @param viewer The panorama viewer (can be null).
	 * @param z The height.
	 * @return The adjusted height, or z itself without a viewer or project.
	 */
	public static double getHeightAdjustment(IPanoramaViewer viewer, double z) {
		if (viewer == null || viewer.getProject() == null) {
			return z;
		}
		// The adjustment is read from the project properties with 0.0 as the default, so a project
		// without one returns z unchanged. An adjustment of 2.5 turns z = 12 into 9.5.
		return z - Project.getHeightAdjustment(viewer.getProject().getProjectProperties(), 0.0);
	}

	//MARK: Project

	public final Project getProject() {
		return project;
	}

	public final UIFApplication getApplication() {
		// Throws ClassCastException when the application is another kind of ToolApplication; a
		// null application gives null.
		return (UIFApplication) application;
	}

	public final String getExtensionName() {
		return extensionName;
	}

	/**
	 * @return True if the data set was opened for the project.
	 */
	public final boolean hasOpenedDataSet(String dataSetName) {
		// Every access to openedDataSets synchronizes on the list itself.
		synchronized (openedDataSets) {
			return openedDataSets.contains(dataSetName);
		}
	}

	/**
	 * Close the data sets of the project, so that their files can be rewritten.
	 */
	public final void removeDataSetItems() throws Exception {
		for (com.torvibex.orbit.core.dataset.DataSet dataSet : pointCloudType.getPointCloudDataSets()) {
			pointCloudType.removePointCloudDataSet(dataSet, false);
		}
		if (dtmType != null) {
			// The DTM is closed and forgotten, so getDtmDataType opens the file again on the next
			// request.
			dtmType.closeGroup();
			dtmType = null;
		}
		getDataSetList().clear();
		// Project resources are reset after the list is cleared, so the following addDataSetItems
		// gets data sets from the project type afresh.
		project.getType().resetResources();
		synchronized (openedDataSets) {
			openedDataSets.clear();
		}
	}

	/**
	 * Open the photo and point cloud data sets of the project again.
	 */
	public final void addDataSetItems() throws Exception {
		for (String id : SHOWN_DATASETS) {
			I_DataSet dataSet = project.getType().getDataSet(id);
			// A data set the project lacks is skipped, so for example a run without planar photos
			// still opens.
			if (dataSet == null) {
				continue;
			}
			// The contains check keeps repeated calls from listing a data set twice.
			if (!getDataSetList().contains(dataSet)) {
				getDataSetList().add(dataSet);
			}
			// Only the first PointCloud data set goes to pointCloudType; nothing is added while it
			// still holds one.
			if (id.equals("PointCloud") && pointCloudType.getPointCloudDataSets().length == 0) {
				pointCloudType.addPointCloudDataSet(dataSet);
			}
		}
	}

	/**
	 * Close and open again the data sets of the project, after their files changed.
	 */
	public final void resetResources() throws Exception {
		// Remove runs before add, so the data sets come back from the reset project resources
		// rather than from the old list.
		removeDataSetItems();
		addDataSetItems();
	}

	/**
	 * @param refresh Also render the views again.
	 */
	public final void resetResources(boolean refresh) throws Exception {
		resetResources();
		if (refresh) {
			refreshDataSets();
		}
	}

	/**
	 * Render the views of the application again, with the current data sets of the project.
	 */
	public final void refreshDataSets() {
		// Only the desktop viewport of a UIFApplication is redrawn; project listeners of the
		// panorama viewer are told separately.
		if (application instanceof UIFApplication) {
			((UIFApplication) application).getDesktop().getViewportComponent().render();
		}
		if (panoramaViewer != null) {
			panoramaViewer.informProjectListeners();
		}
	}

	/**
	 * @return The bounds of the run (its envelope, else its photos), or null.
	 */
	public final CRSSpatialBounds getDataBounds() throws Exception {
		return project.getEnvelopeBounds();
	}

	public final Trajectory[] getTrajectories() {
		try {
			return project.getType().getTrajectories();
		} catch (Exception e) {
			// The error is reported and an empty array returned, so callers never get null.
			Message.printError("MoMaDataType", e, "Error while reading the trajectories");
			return new Trajectory[0];
		}
	}

	/**
	 * @return The point cloud of the project, or null when the project has none.
	 */
	public final PointCloudDataType getPointCloudDataType() {
		// Checked on every call, so the answer changes as soon as removeDataSetItems or
		// addDataSetItems runs.
		return (pointCloudType.getPointCloudDataSets().length == 0) ? null : pointCloudType;
	}

	/**
	 * @return The DTM of the project, or null when the project has none.
	 */
	public final DEMDataType getDtmDataType() {
		if (dtmType == null) {
			// While dtmType is null, the DTM file under the project directory is looked up on
			// every call. A missing file or a failed open leaves it null, and null is returned.
			File file = new File(new File(project.getProjectDirectory(), MoMaNames.DIRECTORY_DTM), MoMaNames.DTM_FILENAME_DEM);
			if (file.exists()) {
				try {
					dtmType = new DEMDataType(new DataSetLocation(DEMDataType.TYPE, file.getPath(), ProjectManager.DTM_USERNAME), new Properties());
				} catch (Exception e) {
					Message.printError("MoMaDataType", e, "Error while opening DTM '" + file.getPath() + "'");
				}
			}
		}
		return dtmType;
	}

	//MARK: Render parameters

	public final LayerPanorama.RenderParameters getPanoramaRenderParameters() {
		return panoramaRenderParameters;
	}

	public final LayerPhotoMarker.RenderParameters getPhotoMarkerRenderParameters() {
		return photoMarkerRenderParameters;
	}

	public final LayerTrajectory.RenderParameters getTrajectoryRenderParameters() {
		return trajectoryRenderParameters;
	}

	public final PointCloudLayer.RenderParameters getPointCloudRenderParameters() {
		return pointCloudType.getRenderParameters();
	}

	public final ParameterOverlay.RenderParameters getParameterOverlayParameters() {
		return parameterOverlayParameters;
	}

	public final LayerTrajectoryControlPanel getTrajectoryParameterControlPanel(Component owner) {
		if (trajectoryControlPanel == null) {
			// Created once, with the frame of the first owner; the cast requires that frame to be
			// a JFrame.
			trajectoryControlPanel = new LayerTrajectoryControlPanel((JFrame) Components.getParentFrame(owner), this, null, trajectoryRenderParameters);
		}
		return trajectoryControlPanel;
	}

	//MARK: Settings of the panorama viewer

	public final boolean isUASMapping() {
		return panoramaViewer != null && panoramaViewer.isUASMapping();
	}

	public final boolean isObliqueMapping() {
		return panoramaViewer != null && panoramaViewer.isObliqueMapping();
	}

	public final boolean canRotatePlanarImageNorthUp() {
		return panoramaViewer != null && panoramaViewer.canRotatePlanarImageNorthUp();
	}

	public final boolean canNavigateNearbyPlanarOptions() {
		return panoramaViewer != null && panoramaViewer.canNavigateNearbyPlanarOptions();
	}

	public final boolean canNavigateClosestPlanarOptions() {
		return panoramaViewer != null && panoramaViewer.canNavigateClosestPlanarOptions();
	}

	/**
	 * @return True while the maps follow the photo viewers.
	 */
	public final boolean busyWithSynchronizeMaps() {
		return panoramaViewer != null && panoramaViewer.canSyncMaps();
	}

	public final boolean showSegmentations() {
		return panoramaViewer != null && panoramaViewer.showSegmentations();
	}

	public final Color getSegmentationColor() {
		return (panoramaViewer != null) ? panoramaViewer.getSegmentationColor() : Color.RED;
	}

	public final double getSegmentationTransparency() {
		return (panoramaViewer != null) ? panoramaViewer.getSegmentationTransparency() : 0.2;
	}

	public final ObjectWrapper getDisplayHotspot() {
		return (panoramaViewer != null) ? panoramaViewer.getDisplayHotspot() : null;
	}

	public final boolean isMouseViewComponent(Component component) {
		return panoramaViewer != null && panoramaViewer.isMouseViewComponent(component);
	}

	//MARK: Calibration

	public final void addCalibrationListener(ICalibrationListener listener) {
		synchronized (calibrationListeners) {
			// Duplicates are ignored, so each listener gets one debugger per loaded photo.
			if (!calibrationListeners.contains(listener)) {
				calibrationListeners.add(listener);
			}
		}
	}

	/**
	 * Hand a photo debugger of a loaded photo to the calibration listeners.
	 */
	public final void informCalibrationListener(PhotoImage photoImage, Viewer viewer) {
		ICalibrationListener[] listeners;
		synchronized (calibrationListeners) {
			listeners = calibrationListeners.toArray(new ICalibrationListener[0]);
		}
		for (ICalibrationListener listener : listeners) {
			try {
				// Each listener gets its own PhotoDebugger. A listener that throws is reported and
				// does not stop the rest.
				listener.addPhotoDebugger(new PhotoDebugger(photoImage, viewer));
			} catch (Exception e) {
				Message.printError("MoMaDataType", e, "Error while informing calibration listener");
			}
		}
	}

	//MARK: ProjectManager.Context

	@Override
	public final I_DataSet addDataSet(Project project, String dataSetName, String userName) throws Exception {
		I_DataSet dataSet;
		// A supplied context opens the data set itself. Otherwise the orbit client is searched
		// first, and the data set is opened only when it is not already there.
		if (context != null) {
			dataSet = context.addDataSet(project, dataSetName, userName);
		} else {
			dataSet = getOrbitClient().findDataSet(dataSetName);
			if (dataSet == null) {
				dataSet = getOrbitClient().openDataSet(dataSetName);
			}
		}
		// Only data sets actually obtained are recorded; a null result leaves openedDataSets
		// unchanged.
		if (dataSet != null) {
			synchronized (openedDataSets) {
				openedDataSets.add(dataSet.getDataSetName());
			}
		}
		return dataSet;
	}

	@Override
	public final I_OrbitClient getOrbitClient() {
		// Order of preference: the context's client, then the application's client, then a client
		// of this object's own, created and opened on first need.
		if (context != null) {
			return context.getOrbitClient();
		}
		if (application instanceof UIFApplication && ((UIFApplication) application).getOrbitClient() != null) {
			return ((UIFApplication) application).getOrbitClient();
		}
		if (ownClient == null) {
			try {
				ownClient = OrbitClientFactory.create();
				ownClient.open();
			} catch (Exception e) {
				// The failure is rethrown unchecked, since this method declares no checked
				// exception.
				throw new RuntimeException("MoMaDataType : Error while opening orbit client", e);
			}
		}
		return ownClient;
	}

	@Override
	public final ServerLogin getServerLogin() {
		// Same order as getOrbitClient, but without a context or application there is no login and
		// null is returned.
		if (context != null) {
			return context.getServerLogin();
		}
		return (application != null) ? application.getServerLogin() : null;
	}

	@Override
	public final I_Service getExtensionServer() {
		return extensionServer;
	}

	@Override
	public final MoMaDataType getMoMaDataType() {
		return this;
	}

	//MARK: DataType

	@Override
	public final String getDataTypeIdentifier() {
		return TYPE;
	}

	@Override
	public final String getCRS() throws Exception {
		// Both the CRS and the spatial bounds come from the project envelope. Without bounds the
		// CRS is null, while getSpatialBounds returns an empty SpatialBounds instead of null.
		CRSSpatialBounds bounds = getDataBounds();
		return (bounds == null) ? null : bounds.getCRS();
	}

	@Override
	public final SpatialBounds getSpatialBounds() throws Exception {
		CRSSpatialBounds bounds = getDataBounds();
		return (bounds == null) ? new SpatialBounds() : bounds.getBounds();
	}

	@Override
	public final DataType[] getEmbeddedDataTypes() {
		ArrayList<DataType> types = new ArrayList<DataType>();
		if (getPointCloudDataType() != null) {
			types.add(pointCloudType);
		}
		// Calling getDtmDataType here may open the DTM for the first time.
		if (getDtmDataType() != null) {
			types.add(dtmType);
		}
		return types.toArray(new DataType[0]);
	}

	/**
	 * @param parameter The viewer of the layers.
	 * @return The photo, point cloud, trajectory and photo marker layers of a viewer.
	 */
	@Override
	public final Layer[] createLayers(Object parameter) {
		// Only a Viewer gets layers; any other parameter gets an empty array.
		if (!(parameter instanceof Viewer)) {
			return new Layer[0];
		}
		Viewer viewer = (Viewer) parameter;
		ArrayList<Layer> layers = new ArrayList<Layer>();
		// The panorama layer is added first, and the same instance is passed to the trajectory
		// layer.
		LayerPanorama panorama = new LayerPanorama(viewer, this, getLocation(), panoramaRenderParameters);
		layers.add(panorama);
		if (getPointCloudDataType() != null) {
			// The point cloud layers come only when the project has a point cloud, placed between
			// the panorama and the trajectory.
			for (Layer layer : pointCloudType.createLayers(parameter)) {
				layers.add(layer);
			}
		}
		layers.add(new LayerTrajectory(viewer, this, getLocation(), trajectoryRenderParameters, panorama));
		// The layers share this data type's render parameter objects, so settings changed in one
		// viewer apply to all viewers of the run.
		layers.add(new LayerPhotoMarker(viewer, this, getLocation(), photoMarkerRenderParameters, panoramaRenderParameters));
		return layers.toArray(new Layer[0]);
	}

	@Override
	public final boolean hasCreatedLayer(Layer layer) {
		if (layer instanceof LayerPanorama || layer instanceof LayerPhotoMarker || layer instanceof LayerTrajectory) {
			// Own layers count only when made for this project location, so layers of another open
			// run are not claimed; any other layer is left to the point cloud type.
			return layer.getDataTypeLocation().same(getLocation());
		}
		return pointCloudType.hasCreatedLayer(layer);
	}

	@Override
	public final void editLayerParameters(Layer layer, Component parent, LayerUseContext layerUseContext) {
		if (layer instanceof LayerPanorama) {
			// The panorama panel belongs to its layer and the trajectory panel to this data type;
			// layers of other kinds go to the point cloud type.
			LayerPanoramaControlPanel panel = ((LayerPanorama) layer).getParameterControlPanel((JFrame) Components.getParentFrame(parent));
			panel.setLayer(layer, layerUseContext);
			panel.show(true);
		} else if (layer instanceof LayerPhotoMarker) {
			LayerPhotoMarkerControlPanel panel = ((LayerPhotoMarker) layer).getParameterControlPanel((JFrame) Components.getParentFrame(parent));
			panel.setLayerContext(layer, layerUseContext);
			panel.showDialog(true);
		} else if (layer instanceof LayerTrajectory) {
			LayerTrajectoryControlPanel panel = getTrajectoryParameterControlPanel(parent);
			panel.setLayerUseContext(layerUseContext);
			panel.setVisible(true);
		} else {
			pointCloudType.editLayerParameters(layer, parent, layerUseContext);
		}
	}

	@Override
	public final ViewOverlay[] getLayerOverlays(Layer layer) {
		if (layer instanceof LayerPhotoMarker) {
			// The photo marker layer serves as its own overlay, and the panorama layer offers its
			// close button only while its parameters show it.
			return new ViewOverlay[] { (LayerPhotoMarker) layer };
		}
		if (layer instanceof LayerPanorama) {
			return ((LayerPanorama) layer).getOverlays();
		}
		if (layer instanceof LayerTrajectory) {
			return LayerTrajectory.getViewOverlays();
		}
		return new ViewOverlay[0];
	}

	@Override
	public final MouseGesture[] getLayerMouseGestures(Layer layer) {
		if (layer instanceof LayerPhotoMarker) {
			return LayerPhotoMarker.getMouseGestures();
		}
		if (layer instanceof LayerTrajectory) {
			return LayerTrajectory.getMouseGestures();
		}
		return new MouseGesture[0];
	}

	@Override
	public final void addLayerActions(Layer layer, JPopupMenu menu) {
	}

	/**
	 * Close the point cloud, the DTM and the project.
	 */
	@Override
	public final void closeGroup() throws Exception {
		try {
			// Each part is closed in its own try, so one failure does not keep the others open;
			// only the project close and super.closeGroup can throw out of here.
			pointCloudType.closeGroup();
		} catch (Exception e) {
			Message.printError("MoMaDataType", e, "Error while closing point cloud");
		}
		if (dtmType != null) {
			try {
				dtmType.closeGroup();
			} catch (Exception e) {
				Message.printError("MoMaDataType", e, "Error while closing DTM");
			}
			dtmType = null;
		}
		// Cleared before the project is closed, so the list no longer refers to the project's data
		// sets.
		getDataSetList().clear();
		project.getManager().closeProject(panoramaViewer);
		synchronized (openedDataSets) {
			openedDataSets.clear();
		}
		if (ownClient != null) {
			try {
				ownClient.close();
			} catch (Exception e) {
				Message.printError("MoMaDataType", e, "Error while closing orbit client");
			}
			// Set back to null, so a later getOrbitClient would create and open a new client.
			ownClient = null;
		}
		super.closeGroup();
	}
}
