/*
 * Connects one mobile photo project, or a group of runs, to a single map viewer and manages
 * everything that viewer shows for it. Per run it builds photo-position vector layers, simplified
 * trajectories (reference viewer only), point clouds and 3D tiles meshes in a layer set. It also
 * adds overlay layers and gestures that depend on whether the viewer is the reference viewer and
 * whether the project is aerial mapping. Photos load in two stages: showPhoto fills the next-photo
 * fields with a hidden layer and waits for it, then swapPhotoLayer moves it into the current-photo
 * fields. Layer visibility is recomputed in one place, updateLayerVisibility, from coverage flags,
 * tag and time filters, the group focus run and the render mode. The constructor runs initialize,
 * which resolves readyPromise; showPhoto and showPointCloud wait on that promise, and close undoes
 * the registrations.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.app.ext.panorama.util.detection.overlay.PixelDetectionWebOverlay;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbit.core.rendergl.vector.VectorLayer;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.rendergl.PhotoLayer;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLegend;
import com.torvibex.orbitx.publisher.dataset.DataSetLayer;
import com.torvibex.orbitx.publisher.mapobject.MapObjectLayer;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.PhotoIdentifier;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.publics.model.ViewIntersectionResult;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.publisher.util.RenderModeUtil;
import com.torvibex.orbitx.publisher.util.SynchronizeViews;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewPositionListener;
import com.torvibex.orbitx.uif.viewer.ViewerPropertyChangeListener;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.orbitx.uif.viewer.functions.MapViewerActuator;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Dates;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as the hotspot handler of the photo-position vector layers and pyramid layers, so their
 * clicks reach doClick. It also receives run open and close events from a project group, and view
 * position and property events from the viewer.
 */
public final class MobileResourceView implements DisplayHotspotHandler, MobileProjectGroupListener, M3DResourceView,
    ViewPositionListener, ViewerPropertyChangeListener {
  
	  /**
	   * Holds resource.getMobileProject(); when it is a MobileProjectGroup, many methods switch to
	   * per-run handling through getProjectGroup.
	   */
	  private MobileProject project; // Mobile project or resource group 
	  private MobileResource resource; // Mobile resource
	  private M3DView view; // Current view
	  private MapViewer viewer; // Current viewer
	  
	  /**
	   * The three current-photo fields are assigned together only in swapPhotoLayer; closePhoto
	   * nulls photoObject and photoLayer but leaves photoProjection in place.
	   */
	  private PhotoLayer photoLayer; // Currently active (loaded) photo layer
	  private PhotoObject photoObject; // Currently active (loaded) photo camera parameters
	  private PhotoProjection photoProjection; // Currently active (loaded) photo camera projection
	  
	  /**
	   * The next-photo fields are non-null only while showPhoto is loading a photo; swapPhotoLayer
	   * and clearNextPhoto reset all three.
	   */
	  private PhotoLayer nextPhotoLayer; // Next photo layer
	  private PhotoObject nextPhotoObject; // Next photo camera parameters
	  private PhotoProjection nextPhotoProjection; // Next photo camera projection
	  
	  private NearbyStreetlevelPhotoLayer nearbyStreetlevelLayer; // Layer that draws the nearby photo locations in a streetlevel photo viewer
	  private NearbyStreetlevelPhotoClick nearbyPhotoClick; // Gesture that checks if the user clicks on a position
	  private NearbyStreetlevelMouseMove nearbyPhotoMouseMove; // Gesture that checks if the mouse hovers over a position
	  private NearbyStreetlevelPhotoTap nearbyPhotoTap; // Gesture that checks if the user taps on a position
	  private PhotoGroupLayer photoGroupLayer; // Layer that draws the photo group icons
	  
	  private NearbyAerialPhotoLayer nearbyAerialLayer; // Layer that draws the nearby photo locations in a aerial photo viewer
	  private PlanarPyramidAerialLayer planarPyramidAerialLayer; // Layer that draw the coverage boxes of the planar photos for the aerial view mode
	  private PlanarPyramidStreetlevelLayer planarPyramidStreetlevelLayer; // Layer that draw the sum of all coverage boxes of the planar pyramid photos
	  
	  private EnvelopeLayer envelopeLayer; // Layer that draws the project envelope
	  private PointCloudLegend pointCloudLegend; // Legend colorization of point cloud layers
	  
	  private SwitchPlanarDrag switchPlanarDrag; // Drag gesture to check if the user moves the cursor over a planar icon
	  /**
	   * Null means no play sequence; getRelevantPhotoCount then reports 0 and
	   * getRelevantPhotoIndex reports -1.
	   */
	  private ArrayList<PhotoObject> relevantPhotos; // List of photos that are part of the sequence of movie-play
	  /**
	   * Resolved with this view at the end of a successful initialize and rejected if it throws;
	   * showPhoto and showPointCloud block on it.
	   */
	  private APromise<M3DResourceView> readyPromise;
	  
	  private PanoramaPlayAction panoramaPlayAction;
	  private ArrayList<PlayActionListener> playActionListeners;
	  private HighlightedPhotoLayer highlightedPhotoLayer;
	  private PixelDetectionWebOverlay pixelDetectionOverlay;
	  
	  /**
	   * swapPhotoLayer checks this flag, so a photo that finishes loading after close is not
	   * swapped into a closed view.
	   */
	  private boolean closed; // True once this view has been closed
	  private boolean coverageVisible;
	  private double coverageTransparency;
	  /**
	   * When both filters are null, checkVisibilityWithPhotoObject skips its filter check
	   * entirely.
	   */
	  private String tagFilter;
	  private TimePeriod timeFilter;
	  
	  // Vector layers, point cloud layers and model layers currently loaded for this mobile camera resource
	  private HashMap<MobileProject, MobileProjectLayerSet> layerSets;
	  /**
	   * Copied into each photo layer that showPhoto creates, so a new photo keeps the brightness
	   * last set.
	   */
	  private double brightness;
	  private double clipDistance;
	  
	  /**
	   * Scale visibility limits of the panoramic coverage area envelope layer
	   */
	  private ScaleRange envelopeScaleLimits;
	/**
	 * These two flags default to false, so the envelope and pyramid coverage layers stay hidden
	 * until setCoverageVisibility turns them on.
	 */
	private boolean coveragePhotoVisible;
	private boolean coverageEnvelopeVisible;
	/**
	 * While true, photo layers created by showPhoto get a locked preview and navigationQuality as
	 * extra preview quality.
	 */
	private boolean navigating;
	private int navigationQuality;
	private boolean pixelDetectionEnabled;
	private boolean pixelDetectionAnnotations;
  
  /**
   * The view must be non-null (checked) and the resource must be non-null (dereferenced at once).
   * Every field used by initialize is set before it is called at the end. A null modifier set is
   * replaced by an empty one for the point cloud legend.
   */
  public MobileResourceView(
      MobileResource resource, 
      M3DView view,
      ModifierSet modifierSet, String tagFilter, TimePeriod timeFilter)
  throws Exception {
    super();
    // Coverage starts visible and fully opaque; the finer coverage flags still default to false.
    this.coverageVisible = true;
    this.coverageTransparency = 1.0;
    if (view == null)
      throw new IllegalArgumentException("MobileResourceView : The view is null");
    this.view = view;
    this.viewer = view.getMapViewer();
    this.resource = resource;
    this.project = resource.getMobileProject();
    this.layerSets = new HashMap<MobileProject, MobileProjectLayerSet>();
    this.planarPyramidAerialLayer = null;
    this.planarPyramidStreetlevelLayer = null;
    this.highlightedPhotoLayer = null;
    this.tagFilter = tagFilter;
    this.timeFilter = timeFilter;
    this.navigating = false;
    this.navigationQuality = 0;
    if (modifierSet == null)
      modifierSet = new ModifierSet();
    this.pointCloudLegend = new PointCloudLegend(modifierSet);
    this.playActionListeners = new ArrayList<PlayActionListener>();
    readyPromise = new APromise();
    // Failures inside initialize are caught there and reject readyPromise, so they do not reach
    // the constructor's caller.
    initialize();
  }
  
  /**
   * Takes effect only for photo layers created by later showPhoto calls made while navigating.
   */
  public void setNavigationQuality(int navigationQuality) {
    this.navigationQuality = navigationQuality;
  }
  
  /**
   * Return the project as project group, or null if it is not a group
   */
  private MobileProjectGroup getProjectGroup() {
    if (project instanceof MobileProjectGroup)
      return (MobileProjectGroup)project;
    return null;
  }
  
  public MobileResource getResource() {
    return resource;
  }
  
  /**
   * Returns at once if the promise is already resolved. Otherwise it registers listeners and
   * creates the overlays. The reference viewer gets the envelope layer. Any other viewer gets the
   * aerial pyramid layer and the play action, plus either the aerial nearby layer with a planar
   * drag gesture (aerial mapping) or the street-level nearby, group and gesture objects. Last it
   * opens the layers of the project or of each open run.
   */
  public MobileResourceView initialize() {
    if (readyPromise.isResolved()) {
      return this;
    }
    Message.print("MobileResourceView", "Creating layer for viewer '" + viewer.getViewerId() + "' (reference? " + viewer.isReference() + ")");
    try {
      // Listen to view position and property changes
      viewer.addViewPositionListener(this);      
      viewer.addPropertyListener(this);
      // The street-level pyramid layer is created for every viewer, reference or not, with this
      // view as its hotspot handler.
      planarPyramidStreetlevelLayer =  new PlanarPyramidStreetlevelLayer(this);
      planarPyramidStreetlevelLayer.getDisplayLayer().setVisible(true);
      planarPyramidStreetlevelLayer.getDisplayLayer().setHotspotHandler(this);
      
      if (viewer.isReference()) {
        envelopeLayer = new EnvelopeLayer(this, viewer);
        // During construction envelopeScaleLimits has not been assigned yet;
        // setEnvelopeScaleLimits pushes later limits into the existing layer.
        envelopeLayer.setScaleLimits(envelopeScaleLimits);
      } else {
        planarPyramidAerialLayer =  new PlanarPyramidAerialLayer(this);
        planarPyramidAerialLayer.getDisplayLayer().setVisible(true);
        planarPyramidAerialLayer.getDisplayLayer().setHotspotHandler(this);
        panoramaPlayAction = new PanoramaPlayAction(this, viewer);
        if (project.isAerialMapping()) {
          nearbyAerialLayer = new NearbyAerialPhotoLayer(this, viewer);
          switchPlanarDrag = new SwitchPlanarDrag(viewer, project, this);
          // The drag gesture is added to the background drag gestures, and close removes it from
          // the same list.
          viewer.getViewComponent().getMouseController().getBackgroundDragGestures().add(switchPlanarDrag);
        } else {
          nearbyStreetlevelLayer = new NearbyStreetlevelPhotoLayer(this, viewer);
          photoGroupLayer = new PhotoGroupLayer(this, viewer);
          
          nearbyPhotoTap = new NearbyStreetlevelPhotoTap(this, nearbyStreetlevelLayer);
          viewer.getViewComponent().getTouchController().addGesture(nearbyPhotoTap);
          nearbyPhotoClick = new NearbyStreetlevelPhotoClick(this, nearbyStreetlevelLayer);
          // The click and mouse-move gestures are registered both as extra gestures of the pan
          // function and on the mouse controller; close removes both registrations.
          getPanFunction().getExtraGestures2().add(nearbyPhotoClick);
          viewer.getViewComponent().getMouseController().addGesture(nearbyPhotoClick);
          nearbyPhotoMouseMove = new NearbyStreetlevelMouseMove(nearbyStreetlevelLayer, this);
          getPanFunction().getExtraGestures2().add(nearbyPhotoMouseMove);
          viewer.getViewComponent().getMouseController().addGesture(nearbyPhotoMouseMove);
        }
      }
      // Applies the coverage flags to the overlays just created; run layers created afterwards
      // start hidden in handleResourceOpened.
      updateLayerVisibility();

      // Open layers
      MobileProjectGroup projectGroup = getProjectGroup();
      if (projectGroup != null) {
        // Only runs that are already open are loaded here; for a dynamic group this view is added
        // as a priority listener on the group so later changes can reach it.
        List<MobileProject> openRuns = projectGroup.getOpenRuns();
        for (MobileProject resourceRun : openRuns)
          handleResourceOpened(resourceRun);
        if (projectGroup.isDynamic())
          projectGroup.addPriorityListener(this);
      } else {
        handleResourceOpened(project);
      }
      
      Message.print("MobileResourceView", "Ready.");
      readyPromise.resolve(this);
    } catch (Exception e) {
      Message.printError("MobileResourceView", e, "Error opening oblique project.");
      readyPromise.reject(e);
    }
    return this;
  }
  
  @Override
  public final List<ViewLayer> getViewLayers() {
    ArrayList<ViewLayer> layers = new ArrayList<ViewLayer>();
    for (MobileProjectLayerSet layerSet : layerSets.values())
      for (ViewLayer viewLayer : layerSet.meshLayers)
        layers.add(viewLayer);
    for (MobileProjectLayerSet layerSet : layerSets.values())
      for (ViewLayer viewLayer : layerSet.pointCloudLayers)
        layers.add(viewLayer);
    for (MobileProjectLayerSet layerSet : layerSets.values())
      for (ViewLayer viewLayer : layerSet.simplifiedTrajectoryLayers)
        layers.add(viewLayer);
    for (MobileProjectLayerSet layerSet : layerSets.values())
      for (ViewLayer viewLayer : layerSet.photoPositionLayers)
        layers.add(viewLayer);
    if (envelopeLayer != null)
      layers.add(envelopeLayer);
    if (planarPyramidAerialLayer != null)
      layers.add(planarPyramidAerialLayer.getDisplayLayer());
    if (planarPyramidStreetlevelLayer != null)
      layers.add(planarPyramidStreetlevelLayer.getDisplayLayer());
    if (nearbyStreetlevelLayer != null)
      layers.add(nearbyStreetlevelLayer);
    if (photoGroupLayer != null)
      layers.add(photoGroupLayer);
    if (nearbyAerialLayer != null)
      layers.add(nearbyAerialLayer);
    if (nextPhotoLayer != null && nextPhotoLayer.isReady().isResolved()) {
      layers.add(nextPhotoLayer);
    }
    if (photoLayer != null && photoLayer.isReady().isResolved()) { 
      layers.add(photoLayer);
    }
    if (pixelDetectionOverlay != null)
      layers.add(pixelDetectionOverlay);
    return layers;
  }

  @Override
  public void handleResourceOpened(MobileProject resourceRun) {
    if (!layerSets.containsKey(resourceRun))
      layerSets.put(resourceRun, new MobileProjectLayerSet());
    MobileProjectLayerSet layerSet = layerSets.get(resourceRun);
    
    // Point geometries of the photo camera locations
    String [] cameras = resourceRun.getCameras();
    for (int i = 0; i < cameras.length; i++) {
      try {
        String camera = cameras[i];
        // In projects that are not aerial mapping, planar cameras are skipped, so only their other
        // cameras get position layers.
        if (!resource.getMobileProject().isAerialMapping() && MobileProject.isPlanarCamera(camera))
          continue;
        ArrayList<VectorDataSet> photoPositionDataSets = resourceRun.getPhotoPositionDataSets(camera);
        for (VectorDataSet photoPositionDataSet : photoPositionDataSets) {
          // The configuration map tells DataSetLayer to build from the given vector data set;
          // photo positions also request depth rendering, which the trajectory layers do not.
          TreeMap<String, Object> configuration = new TreeMap<String, Object>();
          configuration.put("configDataSet", photoPositionDataSet.getDataSet());
          configuration.put("configVectorDataSet", photoPositionDataSet);
          configuration.put("configUseVectorDataSet", Boolean.TRUE);
          configuration.put("configUseDepthRendering", Boolean.TRUE);
          String displayName = photoPositionDataSet.getDataSet().getDataSetName();
          ArrayList<ViewLayer> layers = DataSetLayer.createResourceLayers(
              displayName, null, null, null,
              configuration);
          // Routing vector layer hotspots to this view makes clicks on photo positions arrive in
          // doClick.
          for (ViewLayer layer : layers)
            if (layer instanceof VectorLayer)
              ((VectorLayer)layer).setHotspotHandler(this);
          for (ViewLayer layer : layers)
            layer.setVisible(false);
          layerSet.photoPositionLayers.addAll(layers);
        }
      } catch (Exception e) {
        Message.printError("MobileResourceView", e, "Error creating vector layer.");
      }
    }    
    // Hides every photo-position layer of the run again, including any added by an earlier call
    // for the same run.
    for (ViewLayer layer : layerSet.photoPositionLayers)
      layer.setVisible(false);       
    
    // Simplified trajectories are built only for the reference viewer.
    if (viewer.isReference()) {
      if (resourceRun.isSimplifiedTrajectoryAvailable()) {
        Message.print("MobileResourceView", "Create simplified trajectory layer");
        try {
          ArrayList<VectorDataSet> dataSets = resourceRun.getSimplifiedTrajectoryDataSets();
          for (VectorDataSet dataSet : dataSets) {
            TreeMap<String, Object> configuration = new TreeMap<String, Object>();
            configuration.put("configDataSet", dataSet.getDataSet());
            configuration.put("configVectorDataSet", dataSet);
            configuration.put("configUseVectorDataSet", Boolean.TRUE);
            String displayName = dataSet.getDataSet().getDataSetName();
            ArrayList<ViewLayer> layers = DataSetLayer.createResourceLayers(
                displayName, null, null, null,
                configuration);
            layerSet.simplifiedTrajectoryLayers.addAll(layers);
          }
        } catch (Exception e) {
          Message.printError("MobileResourceView", e, "Exception while opening simplified trajectory dataset.");
        }
      }
    }
    if (resourceRun.isPointCloudAvailable()) {
      try {
        ArrayList<PointCloudDataModel> dataModels = resourceRun.getPointCloudDataModels();
        for (PointCloudDataModel dataModel : dataModels) {
          PointCloudLayer layer = new PointCloudLayer(dataModel);
          layerSet.pointCloudLayers.add(layer);
          // New point cloud layers start with the current legend parameters, so a time window
          // already set for the shown photo applies to them too.
          layer.setLegendParameters(pointCloudLegend.getParameters());
          layer.setVisible(false);
        }
      } catch (Exception e) {
        Message.printError("MobileResourceView", e, "Error while opening pointcloud dataset.");
      }
      
      // Wait for the point cloud layers to be ready
      for (PointCloudLayer layer : layerSet.pointCloudLayers)
        layer.isReady().waitFor();
    }
    if (resourceRun.isMeshAvailable()) {
      try {
        ArrayList<String> meshLocations = resourceRun.getMeshLocations();
        for (String meshLocation : meshLocations) {
          C3DTilesLayer layer = new C3DTilesLayer(
              meshLocation, 
              viewer.getViewRenderManager());
          Message.print("MobileResourceView", "Opened C3D Tiles '" + meshLocation + "'");
          layerSet.meshLayers.add(layer);
          layer.setVisible(false);
        }
      } catch (Exception e) {
        Message.printError("MobileResourceView", e, "Error while opening pointcloud dataset.");
      }
      
      // Wait for the mesh layers to be ready
      for (C3DTilesLayer layer : layerSet.meshLayers)
        layer.isReady().waitFor();
      
    }
    viewer.repaint(false);
  }

  @Override
  public void handleResourceClosed(MobileProject resourceRun) {
    MobileProjectLayerSet layerSet = layerSets.get(resourceRun);
    if (layerSet != null) {
      for (ViewLayer viewLayer : layerSet.photoPositionLayers)
        viewLayer.close(null);
      for (ViewLayer viewLayer : layerSet.simplifiedTrajectoryLayers)
        viewLayer.close(null);
      for (ViewLayer viewLayer : layerSet.pointCloudLayers)
        viewLayer.close(null);
      for (ViewLayer viewLayer : layerSet.meshLayers)
        viewLayer.close(null);
      layerSet.photoPositionLayers.clear();
      layerSet.pointCloudLayers.clear();
      layerSet.simplifiedTrajectoryLayers.clear();
      layerSet.meshLayers.clear();
    }
    viewer.repaint(false);
  }
  
  @Override
  public final APromise<M3DResourceView> isReady() {
    return readyPromise;
  }
  
  /**
   * Listeners are removed first so no position or property callback arrives during teardown. Each
   * run is closed in its own try, so one failure does not stop the others. Overlay layers are
   * closed with the given graphics context and nulled, the current and next photo are closed, and
   * the gestures are unregistered. The closed flag is set last.
   */
  public void close(GLGraphics glGraphics) {
    viewer.removePropertyListener(this);
    viewer.removeViewPositionListener(this);
    project.removeProjectLayer(this);
    MobileProjectGroup resourceGroup = getProjectGroup();
    if (resourceGroup != null)
      resourceGroup.setFocusPosition(viewer.getViewerId(), null);
    
    for (MobileProject resourceRun : layerSets.keySet()) {
      try {
        handleResourceClosed(resourceRun);
      } catch(Exception e) {
        Message.printError("MobileResourceView", e, "Error closing resource group child.");
      }
    }
    if (nearbyStreetlevelLayer != null) {
      nearbyStreetlevelLayer.close(glGraphics);
      nearbyStreetlevelLayer = null;
    }
    if (photoGroupLayer != null) {
      photoGroupLayer.close(glGraphics);
      photoGroupLayer = null;
    }
    if (nearbyAerialLayer != null) {
      nearbyAerialLayer.close(glGraphics);
      nearbyAerialLayer = null;
    }
    if (panoramaPlayAction != null) {
      panoramaPlayAction.close();
      panoramaPlayAction = null;
    }
    if (planarPyramidAerialLayer != null) {
      planarPyramidAerialLayer = null;
    }
    if (planarPyramidStreetlevelLayer != null) {
      planarPyramidStreetlevelLayer = null;
    }
    closePhoto();
    if (nearbyPhotoTap != null)
      viewer.getViewComponent().getTouchController().removeGesture(nearbyPhotoTap);
    if (nearbyPhotoClick != null) {
      getPanFunction().getExtraGestures2().remove(nearbyPhotoClick);
      viewer.getViewComponent().getMouseController().removeGesture(nearbyPhotoClick);
    }
    if (nearbyPhotoMouseMove != null) {
      getPanFunction().getExtraGestures2().remove(nearbyPhotoMouseMove);
      viewer.getViewComponent().getMouseController().removeGesture(nearbyPhotoMouseMove);
    }
    if (switchPlanarDrag != null) 
      viewer.getViewComponent().getMouseController().getBackgroundDragGestures().remove(switchPlanarDrag);
    closed = true;
  }
  
  /**
   * Has no effect in viewers without a photo group layer, that is the reference viewer and
   * aerial-mapping viewers.
   */
  public void setRenderModeStreetlevelPlanarEnabled(boolean enabled) {
    if (photoGroupLayer != null)
      photoGroupLayer.setVisible(enabled);
  }
  
  /**
   * Has no effect unless the street-level nearby layer exists.
   */
  public void setShowNearbyPhotosInStreetlevelPhotoView(boolean enabled) {
    if (nearbyStreetlevelLayer != null)
      nearbyStreetlevelLayer.setShowAll(enabled);
  }
  
  /**
   * Dropping the overlay forces updatePixelDetectionOverlay to build a new one with the new
   * annotation flag; when detection is disabled, the overlay stays null.
   */
  public void setShowPixelDetectionAnnotations(boolean enable, boolean annotations) {
    this.pixelDetectionEnabled = enable;
    this.pixelDetectionAnnotations = annotations;
    pixelDetectionOverlay = null;
    updatePixelDetectionOverlay();
    viewer.repaint(true);
  }
  
  /**
   * Looks up the pan function by class name; callers use the result directly, so the pan function
   * must be registered with the viewer.
   */
  private PanFunction3D getPanFunction() {
	  PanFunction3D panFunction = (PanFunction3D)viewer.getViewFunctionManager().findFunctionByClassName(PanFunction3D.class.getName());
    return panFunction;
  }
  
  /**
   * Tries three sources in order and returns the first that applies. First, with a photo shown and
   * a camera height known, it uses photo height minus camera height, e.g. 12.5 - 2.5 gives 10.0.
   * Second, the minimum Z of the first point cloud layer of the project, or of the group's first
   * open run. Third, the minimum Z of the first non-empty photo-position data set. Otherwise null.
   */
  public Double getSuggestedGroundHeight() {
    
    // 1. Use camera height if available
    Double cameraHeight = project.getCameraHeight();
    if (photoObject != null && cameraHeight != null)
      return new Double(photoObject.positionOriginal.getCoordinate().getZ() - cameraHeight);
    
    // 2. Use point cloud if available
    MobileProjectGroup resourceGroup = getProjectGroup();
    MobileProjectLayerSet layerSet = null;
    if (resourceGroup != null) {
      List<MobileProject> openResources = resourceGroup.getOpenRuns();
      if (openResources.size() > 0)
        layerSet = layerSets.get(openResources.get(0));
    } else {
      layerSet = layerSets.get(project);
    }
    if (layerSet != null) {
      if (layerSet.pointCloudLayers.size() > 0)
        return new Double(layerSet.pointCloudLayers.get(0).getDataBounds().getBounds().getMinZ());
    }
   
    // 3. Use the bounds of the photo position data
    String[] cameras = project.getCameras();
    for (String camera : cameras) {
      ArrayList<VectorDataSet> dataSets = project.getPhotoPositionDataSets(camera);
      if (dataSets.size() > 0) {
        return new Double(dataSets.get(0).getDataBounds().getBounds().getMinZ());
      }
    }
    
    return null;
  }
  
  /**
   * Reports whether any run has a photo-position layer that is a VectorLayer; an exception is
   * logged and reported as false.
   */
  public boolean hasVectorData() {
    try {
      for (MobileProjectLayerSet layerSet : layerSets.values())
        for (int i = 0; i < layerSet.photoPositionLayers.size(); i++)
          if (layerSet.photoPositionLayers.get(i) instanceof VectorLayer)
            return true;
      return false;
    } catch(Exception e) {
      Message.printError("MobileResourceView", e, "Error checking vector data.");
      return false;
    }
  }
  
  /**
   * Concatenates the attribute definitions of all photo-position vector layers without removing
   * duplicates, so a definition shared by two layers appears twice. On an exception it returns an
   * empty list and drops any partial results.
   */
  public ArrayList<String> findAttributeDefinitions() {
    try {
      ArrayList<String> resultList = new ArrayList<String>();
      for (MobileProjectLayerSet layerSet : layerSets.values())
        for (int i = 0; i < layerSet.photoPositionLayers.size(); i++) {
          ViewLayer viewLayer = layerSet.photoPositionLayers.get(i);
          if (viewLayer instanceof VectorLayer) {
            VectorLayer vectorLayer = (VectorLayer)viewLayer;
            ArrayList<String> list = vectorLayer.getAttributeDefinitions();
            for (int p = 0; p < list.size(); p++)
              resultList.add(list.get(p));
          }
        }
      return resultList;
    } catch(Exception e) {
      Message.printError("MobileResourceView", e, "Error finding attribute definitions.");
      return new ArrayList<String>();
    }
  }

  /**
   * Passes the query unchanged to every photo-position vector layer and concatenates the matches;
   * an exception discards partial results and returns an empty list.
   */
  public ArrayList<DataSetObject> findByAttribute(String attributeName, String [] expressions, String condition) {
    try {
      ArrayList<DataSetObject> resultList = new ArrayList<DataSetObject>();
      for (MobileProjectLayerSet layerSet : layerSets.values())
        for (int i = 0; i < layerSet.photoPositionLayers.size(); i++) {
          ViewLayer viewLayer = layerSet.photoPositionLayers.get(i);
          if (viewLayer instanceof VectorLayer) {
            VectorLayer vectorLayer = (VectorLayer)viewLayer;
            ArrayList<DataSetObject> list = vectorLayer.findByAttribute(attributeName, expressions, condition);
            for (int p = 0; p < list.size(); p++)
              resultList.add(list.get(p));
          }
        }
      return resultList;
    } catch(Exception e) {
      Message.printError("MobileResourceView", e, "Error finding dataset objects.");
      return new ArrayList<DataSetObject>();
    }
  }
  
  public MobileProject getProject() {
    return this.project;
  }
  
  public M3DView getView() {
    return view;
  }
  
  @Override
  public MapViewer getViewer() {
    return viewer;
  }
  
  /**
   * Pairs the viewer's current CRS with its view position coordinate.
   */
  public CRSCoordinate getViewerPosition() {
    return new CRSCoordinate(viewer.getViewCRS(), viewer.getViewPosition().getCoordinate());
  }
  
  public PhotoLayer getPhotoLayer() {
    return photoLayer;
  }
  
  public PixelDetectionWebOverlay getPixelDetectionLayer() {
    return pixelDetectionOverlay;
  }
  
  public PhotoObject getPhotoObject() {
    return photoObject;
  }
  
  /**
   * Formats the photo's TIMESTAMP attribute as a GPS time stamp; returns null when no photo is
   * shown.
   */
  public String getTimestampPhotoObject() {
	if (photoObject == null)
	  return null;
    String timestamp = Dates.formatGPSTimeStamp(
      photoObject.getNamedAttributeValue(PhotoAttributes.TIMESTAMP.getName()));
    return timestamp;
  }
  
  public String getOrbitPhotoId() {
    if (photoObject == null) {
      return null;
    }
    return photoObject.photoId;
  }
  
  /**
   * Fills the metadata with the photo id, timestamp, position and image size, and returns true.
   * With a null or empty CRS argument it uses the photo's own CRS; otherwise the position is
   * transformed to the given CRS. In this method the parameter CRS hides the CRS class. It returns
   * false when no photo is shown or on any exception, in which case the metadata may be partly
   * filled.
   */
  public boolean checkViewMetadata(ViewMetadata viewMetadata, String CRS) {
    if (photoObject == null) {
      return false;
    }
    
    try {
      viewMetadata.setOrbitPhotoId(photoObject.photoId);
      viewMetadata.setOrbitTimestamp(getTimestampPhotoObject());     
      Coordinate coordinate;
      if(CRS == null || Strings.getLength(CRS) <= 0) {
	      String currentCRS = photoObject.position.getCRS();
	      String decimalPositionCRS = DisplayCRSUtil.getHorCRS(currentCRS);
	      coordinate = photoObject.position.getCoordinate();
	      viewMetadata.setCRS(currentCRS);
	      // X and Y decimals follow the horizontal part of the CRS, while Z always gets three
	      // decimals.
	      viewMetadata.setX(Numbers.doubleToString(coordinate.getX(), UnitManager.getDecimalsWithCRS(decimalPositionCRS)));
	      viewMetadata.setY(Numbers.doubleToString(coordinate.getY(), UnitManager.getDecimalsWithCRS(decimalPositionCRS)));
	      viewMetadata.setZ(Numbers.doubleToString(coordinate.getZ(), 3));
      }else {
		 String orbitPCRS = DisplayCRSUtil.getHorCRS(CRS);
	     coordinate = photoObject.position.transformTo(CRS).getCoordinate();		
	     viewMetadata.setCRS(CRS);
	     viewMetadata.setX(Numbers.doubleToString(coordinate.getX(), UnitManager.getDecimalsWithCRS(orbitPCRS)));
	     viewMetadata.setY(Numbers.doubleToString(coordinate.getY(), UnitManager.getDecimalsWithCRS(orbitPCRS)));
	     viewMetadata.setZ(Numbers.doubleToString(coordinate.getZ(), 3));
      }
      
      if(project != null) {
	      String fileName = project.getPhotoImageFileName(photoObject, true);	      
	      // The image size read from the file is preferred; only when it cannot be read are the
	      // camera dimensions from the projection used.
	      Dimension imageDimension = ViewMetadata.getImageDimension(fileName);
	      if (imageDimension != null) {
	    	  Message.print("MobileResourceView", "Has image dimension = "+ imageDimension);
	          viewMetadata.setOrbitCameraWidth("" + imageDimension.width);
	          viewMetadata.setOrbitCameraHeight("" + imageDimension.height);
	      } else {
	    	  Message.print("MobileResourceView", "Get image attributes");    		    		  
	    	  PhotoProjection orbitProjection = project.getPhotoProjection(photoObject, true);	    	   
	    	  PhotoCamera orbitCamera = orbitProjection.getCamera();
	    	  viewMetadata.setOrbitCameraWidth("" + orbitCamera.getWidth());
		      viewMetadata.setOrbitCameraHeight("" + orbitCamera.getHeight());
	      }
      }
      return true;
    } catch (Exception e) {
      Message.printError("MobileResourceView", e, "Error while check image metadata");
      return false;
    }
  }
  
  public PhotoProjection getPhotoProjection() {
    return photoProjection;
  }
  
  public NearbyStreetlevelPhotoLayer getPhotoPositionLayer() {
    return nearbyStreetlevelLayer;
  }
  
  public PanoramaPlayAction getPhotoPlayAction() {
    return panoramaPlayAction;
  }
  
  /**
   * False in the reference viewer, which has no play action; otherwise the play action's busy
   * state.
   */
  public boolean isInPlayMode() {
    if (panoramaPlayAction == null)
      return false;
    return panoramaPlayAction.busy();
  }
  
  /**
   * Wraps this view and viewer in a new PhotoSpatialViewer and asks it for the playing state;
   * updateLayerVisibility calls this on every update.
   */
  public boolean isPlaying() {
	 PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
	 return view.isNavigationPlaying();
  }
  
  /**
   * Sets navigating before the play starts, so photo layers loaded during play get a locked
   * preview with the configured extra quality. Then it sets the start values, starts the timer and
   * triggers doPlay with the current interval.
   */
  public void startNavigation(int playingIntervalMs, boolean navigationExit) {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return;
    }
    navigating = true;
    panoramaPlayAction.setStartValues(navigationExit);
    panoramaPlayAction.startTimer(playingIntervalMs);
    PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
    PanoramaPlayAction.doPlay(view, panoramaPlayAction.getInterval());
  }
  
  /**
   * Clears navigating and resets the preview lock and extra quality on both the current and the
   * pending photo layer, so they load at normal quality again.
   */
  public void stopNavigation() {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return;
    }
    navigating = false;
    PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
    PanoramaPlayAction.doStop(view, panoramaPlayAction.getInterval());
    panoramaPlayAction.resetStartValues();
    updateLayerVisibility();
    if (photoLayer != null) {
      photoLayer.setPreviewExtraQuality(0);
      photoLayer.setPreviewLocked(false);
    }
    if (nextPhotoLayer != null) {
      nextPhotoLayer.setPreviewExtraQuality(0);
      nextPhotoLayer.setPreviewLocked(false);
    }
    viewer.repaint(true);
  }
  
  /**
   * Stops the timer and resets the start values but leaves the navigating flag as it is; only
   * stopNavigation clears it.
   */
  public void exitNavigation() {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return;
    }
    panoramaPlayAction.stopTimer();
    PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
    PanoramaPlayAction.doExit(view, panoramaPlayAction.getInterval());
    panoramaPlayAction.resetStartValues();
  }
  
  /**
   * Switches the direction to backward; if it was already backward, it advances the next image
   * interval instead, so pressing backward again changes the step. The timer then restarts with
   * the given interval.
   */
  public void playBackwardNavigation(int playingIntervalMs) {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return;
    }
    boolean alreadyBackward = panoramaPlayAction.isBackward();
    panoramaPlayAction.setBackward();
    if (alreadyBackward) {
      panoramaPlayAction.setNextImageInterval();
    }
    panoramaPlayAction.startTimer(playingIntervalMs);
    PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
    PanoramaPlayAction.doPlay(view, panoramaPlayAction.getInterval());
  }
  
  /**
   * Same as playBackwardNavigation with the direction forward: a repeated forward press advances
   * the next image interval.
   */
  public void playForwardNavigation(int playingIntervalMs) {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return;
    }
    boolean alreadyForward = panoramaPlayAction.isForward();
    panoramaPlayAction.setForward();
    if (alreadyForward) {
      panoramaPlayAction.setNextImageInterval();
    }
    panoramaPlayAction.startTimer(playingIntervalMs);
    PhotoSpatialViewer view = new PhotoSpatialViewer(this, viewer);
    PanoramaPlayAction.doPlay(view, panoramaPlayAction.getInterval()); 
  }
  
  /**
   * Reads the viewer properties navigationExit and navigationPlaying through their string form,
   * counting a missing or unparsable value as false. Playing without exit gives START, exit
   * without playing gives STOP. Any other combination, including both true or both false, gives
   * EXIT.
   */
  public String getActionModeNavigation() {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return null;
    }
    boolean navigationExit = false;
    Object exitProperty = viewer.getProperty("navigationExit");
    if (exitProperty != null)
      navigationExit = Numbers.getBoolean("" + exitProperty, false);
    boolean navigationPlaying = false;
    Object playProperty = viewer.getProperty("navigationPlaying");
    if (playProperty != null)
      navigationPlaying = Numbers.getBoolean("" + playProperty, false);
    if (navigationPlaying == true && navigationExit == false) {
      return "START";
    } else if (navigationPlaying == false && navigationExit == true) {
      return "STOP";
    } else {
      return "EXIT";
    }
  }
  
  /**
   * Encodes direction and step, e.g. forward with next image interval 2 gives "F2" and backward
   * with 3 gives "B3".
   */
  public String getPlayModeNavigation() {
    if (panoramaPlayAction == null) {
      Message.printError("MobileResourceView", null, "No play action available!");
      return null;
    }
    int nextImageInterval = panoramaPlayAction.getNextImageInterval();
    boolean forward = panoramaPlayAction.isForward();
    if (forward == true)
      return "F" + nextImageInterval;
    return "B" + nextImageInterval;
  }
  
  public void addPlayActionListener(PlayActionListener playActionListener) {
    playActionListeners.add(playActionListener);
  }
  
  public void removePlayActionListener(PlayActionListener playActionListener) {
    playActionListeners.remove(playActionListener);
  }
  
  /**
   * Uses an index loop over the live list.
   */
  void notifyPlayActionListeners() {
    for (int i = 0; i < playActionListeners.size(); i++)
      playActionListeners.get(i).changedPlayActionState();
  }
  
  /**
   * Each of these getters builds a new list from all runs, so changes to the result do not affect
   * the layer sets.
   */
  public ArrayList<PointCloudLayer> getPointCloudLayers() {
    ArrayList<PointCloudLayer> layers = new ArrayList<PointCloudLayer>();
    for (MobileProjectLayerSet layerSet : layerSets.values())
      layers.addAll(layerSet.pointCloudLayers);
    return layers;
  }
  
  public ArrayList<ViewLayer> getSimplifiedTrajectoryLayers() {
    ArrayList<ViewLayer> layers = new ArrayList<ViewLayer>();
    for (MobileProjectLayerSet layerSet : layerSets.values())
      layers.addAll(layerSet.simplifiedTrajectoryLayers);
    return layers;
  }
  
  public ArrayList<ViewLayer> getPhotoPositionLayers() {
    ArrayList<ViewLayer> layers = new ArrayList<ViewLayer>();
    for (MobileProjectLayerSet layerSet : layerSets.values())
      layers.addAll(layerSet.photoPositionLayers);
    return layers;
  }
  
  public PhotoObject getNextPhotoObject() {
    return nextPhotoObject;
  }
  
  public int getRelevantPhotoCount() {
    if (relevantPhotos == null)
      return 0;
    return relevantPhotos.size();
  }

  public int getRelevantPhotoIndex() {
    if (relevantPhotos == null)
      return -1;
    // Returns -1 when the current photo is not in the list, including when no photo is shown.
    return relevantPhotos.indexOf(photoObject);
  }
  
  public void setRelevantPhotos(ArrayList<PhotoObject> relevantPhotos) {
    this.relevantPhotos = relevantPhotos;
    if (relevantPhotos != null)
      Message.print("MobileResourceView", "Set relevant photos: " + relevantPhotos.size());
  }

  public void clearRelevantPhotos() {
    Message.print("MobileResourceView", "Clear the list with relevance photos");
    this.relevantPhotos = null;
  }
  
  /**
   * Keeps the list only when the photo is non-null and already in it; in every other case the list
   * is dropped.
   */
  public void clearRelevancePhotosWithCheck(PhotoObject photo) {
    if (photo == null) {
      Message.print("MobileResourceView", "Clear the list with relevance photos");
      this.relevantPhotos = null;
      return;
    }
    if (NearbyPhotos.photoAlreadyInList(relevantPhotos, photo) == false) {
      Message.print("MobileResourceView", "Clear the list with relevance photos");
      this.relevantPhotos = null;
      return;
    }
    Message.print("MobileResourceView", "Clear not the list with relevance photos");
  }
  
  public ArrayList<PhotoObject> getRelevantPhotos() {
    return relevantPhotos;
  }

  /**
   * Filters the view's sorted nearby photos to those of the same run object and the same camera
   * directory, keeping their order; no nearby list gives an empty result.
   */
  public ArrayList<PhotoObject> getNearbyPhotosForPlay(PhotoObject structure) {
    ArrayList<PhotoObject> sameCameraPhotos = new ArrayList<PhotoObject>();
    ArrayList<PhotoObject> sortedNearbyPhotos = view.getNearbyPhotos();
    if (sortedNearbyPhotos == null)
      return sameCameraPhotos;
    for (PhotoObject photo : sortedNearbyPhotos)
      if (photo.run == structure.run)
        if (Strings.equals(photo.cameraDirectory, structure.cameraDirectory))
          sameCameraPhotos.add(photo);
    return sameCameraPhotos;
  }
  
  /**
   * For panorama cameras only, replaces the camera with one sized from the image file with its
   * centre at 0.5, 0.5, and a frame at the same position with zero angles. The original
   * orientation angles are therefore not kept. Other cameras, an unreadable image size or an
   * exception return the projection unchanged.
   */
  private static PhotoProjection adjustProjection(
      MobileProject project, PhotoProjection projection, PhotoObject photoObject) {
    // For panorama cameras, take the camera size from the dimensions of the image file
    try {
      if (projection.getCamera() instanceof PanoramaCamera) { 
        String imageFileName = project.getPhotoImageFileName(photoObject, true);
        Dimension imageDimension = ViewMetadata.getImageDimension(imageFileName);
        if (imageDimension != null) {
          PanoramaCamera oldPanoramaCamera = (PanoramaCamera)(projection.getCamera());
          PanoramaCamera panoramaCamera = new PanoramaCamera(
              oldPanoramaCamera.getName(), 
              0,
              imageDimension.width, imageDimension.height, 
              0.5, 0.5);
          ReferenceFrame frame = new ReferenceFrame(
              projection.getPosition(),
              0.0, 0.0, 0.0);
          projection = new PhotoProjection(panoramaCamera, projection.getPositionCRS(), frame, null);
        }
      }
    } catch (Exception e) {
      Message.printError("MobileResourceView", e, "Error reading image size. ");
    }
    return projection;
  }

  /**
   * Loads a photo into the next-photo fields, waits for its preview and low-resolution image, then
   * swaps it in as the current photo. It returns the current layer, or null when the image file is
   * missing or loading fails. If the same file is already visible, it only refocuses and returns
   * that layer. The finally block always updates the drag gesture, recomputes visibility and
   * repaints.
   */
  public ViewLayer showPhoto(
      PhotoObject newPhotoObject, Double optionalFocusRadius, Double optionalRasterPixelSize,
      CRSCoordinate optionalFocusCoordinate, Double optionalPan, 
      String photoTypesVisible) 
    throws Exception {
    
    Message.printDebug("MobileResourceView", "showPhoto(view:" + view.getViewerId() + ",res:" + resource.getResourceId() + ")");
    
    // Stops any running camera animation of this viewer so it does not move the view while the new
    // photo is positioned.
    Animator.getInstance().stop(MapViewerActuator.generateTweenObjectId(viewer)); 
    // Blocks until initialize has finished.
    readyPromise.waitFor();
    if (nextPhotoLayer != null)
      clearNextPhoto();
    try {
      
      // Get the CRS for the photo
      PhotoObject photoObject = newPhotoObject;
      String photoDisplayCRS;
      if (newPhotoObject == null ||
          photoObject.photoDataSet == null ||
          photoObject.photoDataSet.getDataSetDescription().getCRS() == null) {
        photoDisplayCRS = null;
      } else {
        String photoDataSetCRS = photoObject.photoDataSet.getDataSetDescription().getCRS();
        // A projected data set CRS is used as it is; a geographic one gets a local plane CRS named
        // after the photo id, reused if it was already created for that photo.
        if (CRS.getCRS(photoDataSetCRS).isProjected()) {
          photoDisplayCRS = photoDataSetCRS;
        } else if (photoObject.photoId == null) {
          photoDisplayCRS = null;
        } else {
          String localCRSName = "photoCRS:" + photoObject.photoId;
          CRS localCRS = CRSFactory.findDynamicCRSByName(localCRSName);
          if (localCRS != null) {
            photoDisplayCRS = localCRS.getStringCode();
          } else if (photoObject.positionWGS84 == null) {
            photoDisplayCRS = null;
          } else {
            double lonDegrees = photoObject.positionWGS84.getCoordinate().getX();
            double latDegrees = photoObject.positionWGS84.getCoordinate().getY();
            // The local plane is centred on the photo's WGS84 position, converted from degrees to
            // radians, e.g. longitude 4.5 degrees becomes about 0.0785 radians.
            localCRS = LocalGeoGraphicPlane.createLocalCRS(
                localCRSName, CRSFactory.getCRS("4326"),
                lonDegrees * (Math.PI / 180), latDegrees * (Math.PI / 180), true);
            photoDisplayCRS = localCRS.getStringCode();
          }
        }
      }
      // Without a usable photo CRS, the projection stays in the viewer's current CRS.
      if (photoDisplayCRS == null)
        photoDisplayCRS = viewer.getViewCRS();
      
      Message.print("MobileResourceView",
          "Loading photo '" + newPhotoObject.photoId + "' (display crs " + photoDisplayCRS + ", viewer crs " + viewer.getViewCRS() + ")");
      
      // Construct the filename of the image file
      boolean cubeImage = true;
      String photoResourceName = newPhotoObject.run.getPhotoImageFileName(newPhotoObject, true);
      if (!FileSystem.exists(photoResourceName)) {
        cubeImage = false;
        photoResourceName = newPhotoObject.run.getPhotoImageFileName(newPhotoObject, false);
      }
      if (!FileSystem.exists(photoResourceName)) {
        Message.print("MobileResourceView", "Photo filename not found");
        return null;
      }
      
      // Don't load a new preview if the current preview is the same photo
      if (photoLayer != null &&
      	photoResourceName.equals(photoLayer.getResourceName())) {
        if (photoLayer.isVisible()) {
          Message.print("MobileResourceView", "Not loading: photo already showing.");
          if (optionalFocusCoordinate != null) {
            Message.print("MobileResourceView", "Set focus to xyz");
            GestureFocusTo.focusToCoordinate(
                viewer, 
                optionalFocusCoordinate, 
                0.0, true);
          }
          return photoLayer;
        }
      }

      // Get new projection parameters
      nextPhotoProjection = newPhotoObject.run.getPhotoProjection(
          newPhotoObject, cubeImage);
      // Pixel detection needs the real camera size, so a projection marked CameraSizeMissing is
      // rebuilt from the image dimensions.
      if (pixelDetectionEnabled &&
        nextPhotoProjection.getProperty("CameraSizeMissing", Boolean.FALSE) == Boolean.TRUE) {
        nextPhotoProjection = adjustProjection(project, nextPhotoProjection, newPhotoObject);
      }
      
      // Convert the projection to the CRS of the display
      if (photoDisplayCRS != null)
        nextPhotoProjection = nextPhotoProjection.transformToCRS(photoDisplayCRS);
      
      // Load the photo layer
      nextPhotoLayer = new PhotoLayer(photoResourceName, nextPhotoProjection, viewer);
      // While navigation plays, the preview is locked and gets the navigation extra quality;
      // otherwise extra quality is 0.
      nextPhotoLayer.setPreviewLocked(navigating);
      nextPhotoLayer.setPreviewExtraQuality(navigating ? navigationQuality : 0);
      nextPhotoLayer.setBrightness(brightness);
      
      // Remember the loaded projection parameters
      nextPhotoObject = newPhotoObject;

      Message.print("MobileResourceView", "Loaded photo projection (crs " + nextPhotoProjection.getPositionCRS() + ")");

      // Detect the photo type depending on its tilt
      String imageType = PlanarPhotos.getImageTypeByTilt(nextPhotoProjection.getTilt());
      
      nextPhotoObject.setImageType(imageType);
      Message.print("MobileResourceView", "Image type is " + imageType);

      ArrayList<PhotoObject> sortedNearbyPhotos = new ArrayList<PhotoObject>();
      // The nearby photo search runs for the incoming photo before the swap, and the result
      // replaces the view's nearby list.
      NearbyPhotos.findNearbyPhotos(
          resource.getWorkspace(), view, null, photoTypesVisible, nextPhotoObject, nextPhotoProjection, sortedNearbyPhotos);
      view.setNearbyPhotos(sortedNearbyPhotos);
      Message.print("MobileResourceView",
          "Found " + sortedNearbyPhotos.size() + " nearby photos.");
      // Planar photos are reset before the group-id lookup so photos from a previous search do not
      // remain.
      nextPhotoObject.setPlanarPhotos(null);
      PlanarPhotos.findPlanarPhotosByGroupId(newPhotoObject.run, nextPhotoObject);
      
      if (switchPlanarDrag != null)
        switchPlanarDrag.updatePhotoObject(nextPhotoObject);
      // With nextPhotoObject set, this update hides the nearby photo layers until the new photo is
      // swapped in.
      updateLayerVisibility();

      // Repaint the viewer
      viewer.repaint(true);

      // Make sure the viewer has a view position before we wait for photo
      // load
      if (viewer.getViewCRS() == null || viewer.hasViewPosition() == false) {
        viewer.setViewPosition(
            nextPhotoProjection.getPositionCRS(),
        		nextPhotoProjection.getPosition(), 
            false);
      }

      // Wait until photo preview is loaded
      nextPhotoLayer.isReady().waitFor();
      
      Message.print("MobileResourceView", "The next photo layer is ready");

      // Keep the next photo layer hidden until it is swapped in
      nextPhotoLayer.setVisible(false);
      viewer.repaint(true);
      
      Message.print("MobileResourceView", "Loading photo low-resolution");
      
      // Wait until the low-resolution photo is loaded
      nextPhotoLayer.isLowResolutionLoaded().waitFor();
      
      Message.print("MobileResourceView", "Swapping photo layer");
      
      // Swap the photo layer
      swapPhotoLayer(
        nextPhotoProjection,
        nextPhotoLayer, 
        nextPhotoObject, 
        optionalPan,
        optionalFocusCoordinate,
        optionalRasterPixelSize);
      
      return photoLayer;
      
    // Catch photo loading errors
    } catch(Exception e) {
      // The error is logged only when it belongs to this request, that is, a next layer exists and
      // nextPhotoObject is still the requested photo.
      if (nextPhotoLayer != null && nextPhotoObject == newPhotoObject) {
        Message.printError("MobileResourceView", e, "Error while showing photo '" + newPhotoObject.photoId + "'");
      }
      clearNextPhoto();
      // Restore the view position of the current photo
      if (photoProjection != null) {
    	  viewer.setViewPosition(
    			  photoProjection.getPositionCRS(),
    			  photoProjection.getPosition(), 
    			  false);
      }
      return null;
    } finally {
	    if (switchPlanarDrag != null)
	      switchPlanarDrag.updatePhotoObject(photoObject);
	    updateLayerVisibility();
	    viewer.repaint(true);
    }
  }
  
  /**
   * Builds the overlay only when detection is enabled, a photo and its projection are present, and
   * no overlay exists yet. It sizes the overlay by the camera width and height, with a fixed
   * highlight colour.
   */
  private void updatePixelDetectionOverlay() {
    if (!pixelDetectionEnabled)
      return;
    if (photoProjection != null && photoLayer != null && pixelDetectionOverlay == null) {
      String imageFileName = photoLayer.getPhotoFilename();
      Dimension dimension = new Dimension(
        photoProjection.getCamera().getWidth(), 
        photoProjection.getCamera().getHeight());
      pixelDetectionOverlay = new PixelDetectionWebOverlay(viewer,
        PixelDetectionWebOverlay.getSettings(
          true, 
          imageFileName, photoProjection, dimension, 
          Colors.fromRGB(255, 153, 0), 
          pixelDetectionAnnotations));
    }
  }
  
  /**
   * Close the current preview
   * Close the current selected photo
   */
  public PhotoObject closePhoto() {
    Message.printDebug("MobileResourceView", "-- closePhoto()");
    PhotoObject lastPhotoObject = photoObject;
    if (pixelDetectionOverlay != null) {
      pixelDetectionOverlay = null;
    }
    // The viewer's photo_id property is cleared only when it still names this photo, so a newer
    // value is not erased.
    if (photoObject != null && Strings.equals(
      PhotoIdentifier.createFromObject(photoObject).toString(), (String)viewer.getProperty("photo_id"))) {
      viewer.setProperty("photo_id", null);
    }
    photoObject = null;
    
    if (photoLayer != null) {
      // The photo layer is closed with the last frame's GL context when the render manager exists,
      // otherwise with null.
      GLGraphics glGraphics = null;
      ViewRenderManager renderManager = view.getMapViewer().getViewComponent().getGLRenderManager();
      if (renderManager != null)
        glGraphics = renderManager.getLastFrameGL();
      photoLayer.close(glGraphics);
      photoLayer = null;
    }
    
    // A zero fetch radius is set because no photo is shown any more.
    viewer.setViewFetchRadius(0.0);

    // With photoObject now null, re-applying the legend clears the point cloud time window.
    setPointCloudLegend(pointCloudLegend); // For clear time min-max
    clearNextPhoto();
    clearRelevantPhotos();
    updateLayerVisibility();
    return lastPhotoObject;
  }

  /**
   * Close the preview of the next photo
   */
  private void clearNextPhoto() {
    nextPhotoProjection = null;
    nextPhotoObject = null;
    if (nextPhotoLayer != null) {
      nextPhotoLayer.close(null);
      nextPhotoLayer = null;
    }
  }

  /**
   * The parameters named last describe the incoming photo, not the outgoing one. Returns null
   * without touching any state when the view is closed. Otherwise it configures the viewer for the
   * camera type, closes the old layer and overlay, and moves the incoming values into the
   * current-photo fields. The next-photo fields are then cleared, and the new layer is shown along
   * with dependent layers.
   */
  private ViewLayer swapPhotoLayer(
      PhotoProjection lastPhotoProjection, 
      PhotoLayer lastPhotoLayer,
      PhotoObject lastPhotoObject,
      Double optionalPan,
      CRSCoordinate optionalFocusCoordinate,
      Double optionalRasterPixelSize
      ) 
        throws Exception {
    // Still open?
    if (closed)
      return null;

    Message.print("MobileResourceView", "Adding next photo layer");
    
    viewer.setPerspectiveProjection();
    viewer.setViewRoll(0.0);
    viewer.setViewClip(null);
    // For panoramas and street-level planar photos the ground height is the photo's original Z
    // minus the camera height, e.g. 45.0 - 2.2 gives 42.8; without a camera height the photo Z is
    // used.
    if (lastPhotoProjection.getCamera() instanceof PanoramaCamera ||
        (lastPhotoProjection.getCamera() instanceof PlanarCamera && !project.isAerialMapping())) {
          
      // Look at the GPS height
      double groundHeight = lastPhotoObject.positionOriginal.getCoordinate().getZ();
      // Subtract the camera height
      Double cameraHeight = project.getCameraHeight();
      if (cameraHeight != null)
        groundHeight -= cameraHeight;
      // Remember the ground height
      viewer.setGroundHeight(groundHeight);
    } else if (lastPhotoProjection.getCamera() instanceof PlanarCamera &&
        PlanarPhotos.isNadirImage(
            PlanarPhotos.getImageTypeByTilt(lastPhotoProjection.getTilt())) && 
            optionalFocusCoordinate != null) {
      // Planar nadir images: Specify the ground height
      double groundHeight = optionalFocusCoordinate.transformTo(lastPhotoProjection.getPositionCRS()).getCoordinate().getZ();
      viewer.setGroundHeight(groundHeight);
    }
    
    viewer.setViewPosition(
    		lastPhotoProjection.getPositionCRS(),
    		lastPhotoProjection.getPosition(), 
            false);
    // Planar photos allow at most a 75 degree field of view, other cameras 130.
    double maxFOV = 130.0;
    if (lastPhotoProjection.getCamera() instanceof PlanarCamera) 
      maxFOV = 75.0;    
    viewer.setViewMaxFOV(maxFOV);    
    if (lastPhotoProjection.getCamera() instanceof PanoramaCamera) {
      // Panorama views are fixed at the photo position, and the given pan, if any, sets the
      // initial viewing direction.
      viewer.setFixedPosition();
      if (optionalPan != null)
    	viewer.setViewPan(optionalPan);
    }
    if (lastPhotoProjection.getCamera() instanceof PlanarCamera) {

      // Determine pixel size of projection camera
      ViewProjection viewProjection = viewer.getViewComponent().getDisplayViewProjection();
      // Without a view position, a width of 500 pixels is used to derive the raster pixel size
      // from the camera FOV.
      int viewPixelWidth = viewer.hasViewPosition() ? viewProjection.getWidth() : 500;
      double rasterPixelSize = MapViewer.getPixelSize(
          viewPixelWidth, 
          lastPhotoProjection.getCamera().getFOV()); 
      
      // Use raster pixel size from user?
      if (optionalRasterPixelSize != null && optionalRasterPixelSize > 0.0) {
        rasterPixelSize = optionalRasterPixelSize;
        Message.print("MobileResourceView", "Using user raster pixel size: " + rasterPixelSize);
      }
      
      // Adjust Fixed Projection values from PhotoProjection parameters
      viewer.setFixedProjection(rasterPixelSize, viewer.getFixedProjectionRasterPixelCenterOffset());
      // Planar views take pan and tilt from the projection and a roll computed by PlanarPhotos, so
      // the view matches the photo.
      double roll = PlanarPhotos.getPlanarRoll(
          project,
          viewer, lastPhotoObject, lastPhotoProjection);
      // --> Update the view angles to match that photo
      viewer.setViewAngles(
    		  lastPhotoProjection.getPan(), lastPhotoProjection.getTilt(), roll, 
          0.0,
          false);
    }
    
    if (optionalFocusCoordinate != null) {
      Message.print("MobileResourceView", "Centering on focus position.");
      GestureFocusTo.focusToCoordinate(
          viewer, 
          optionalFocusCoordinate, 
          0.0, true);
    }
	  
    // The old photo layer and its overlay are released before the new layer takes their place.
    if (photoLayer != null) {
      GLGraphics glGraphics = null;
      ViewRenderManager renderManager = view.getMapViewer().getViewComponent().getGLRenderManager();
      if (renderManager != null)
        glGraphics = renderManager.getLastFrameGL();
      photoLayer.close(glGraphics);
      photoLayer = null;
    }
    if (pixelDetectionOverlay != null) {
      pixelDetectionOverlay = null;
    }
    
    if (project.isObliqueMapping()) {
      // Reads the nextPhotoProjection field, which is still the same object as lastPhotoProjection
      // when called from showPhoto.
      String initialDirection = MobileProject.getObliqueDirectionForPhoto(lastPhotoObject, nextPhotoProjection);
      viewer.setProperty("ObliqueDirection", initialDirection);
    }
      
    photoLayer = lastPhotoLayer;
    photoObject = lastPhotoObject;
    photoProjection = lastPhotoProjection;
    viewer.setProperty("photo_id", PhotoIdentifier.createFromObject(photoObject).toString());
    // Update the point cloud time range for the new photo
    setPointCloudLegend(pointCloudLegend);
    nextPhotoProjection = null;
    nextPhotoLayer = null;
    nextPhotoObject = null;
    lastPhotoLayer.setVisible(true);
    // Builds a new pixel detection overlay for the new photo when detection is enabled.
    updatePixelDetectionOverlay();
    if (nearbyPhotoMouseMove != null)
      nearbyPhotoMouseMove.update();
    updateLayerVisibility();
    viewer.repaint(true);
    if (nearbyAerialLayer != null)
      nearbyAerialLayer.createNavigationPlanarOptions(photoProjection, view.getNearbyPhotos());
    return photoLayer;
  }
  
  /**
   * Closes the current photo first. Without a previous photo or point cloud layers, it keeps the
   * view position and only sets a 90 degree FOV. Otherwise it moves to the photo position in the
   * point cloud CRS; for oblique projects the camera is placed back from the view intersection for
   * that FOV. It then switches to free movement. It returns false when no point cloud layer or
   * viewer CRS is left after waiting, or on an exception.
   */
  public boolean showPointCloud() {
    try {

      // Close the current photo (if any)
      PhotoObject lastPhotoObject = closePhoto();
      if (lastPhotoObject == null ||
          project.isPointCloudAvailable() == false ||
          getPointCloudLayers().size() == 0) {
    	  viewer.setViewPositionAndAngles(
            viewer.getViewCRS(), 
            viewer.getViewPosition(), 
            viewer.getViewPan(),
            viewer.getViewTilt(),
            viewer.getViewRoll(),  
            90.0, true);
      } else {
        
        // Wait until point cloud is ready
        readyPromise.waitFor();
        
        // Transform the last photo position to the CRS of the point cloud
        if (getPointCloudLayers().size() == 0)
          return false;
        String pointCloudCRS = getPointCloudLayers().get(0).getDisplayCRS();
        Message.print("MobileResourceView", "Showing pointcloud (crs " + pointCloudCRS + ")");
        if (viewer.getViewCRS() == null)
          return false;
        
        CRSCoordinate position = lastPhotoObject.position.transformTo(pointCloudCRS);
        OPoint3D oc = OPoint3D.fromCoordinate(position.getCoordinate(), false);
        if (resource.getMobileProject().isObliqueMapping()) {
          // Determine intersection position and camera height for oblique photo
          ViewIntersectionResult viewIntersection = M3DWorkspace.getViewIntersection(resource.getWorkspace(), viewer, true);
          if (viewIntersection != null) {
            CRSCoordinate targetCoordinate = viewIntersection.position;
            CRSCoordinate cameraPosition = M3DResourceUtil.getObliqueViewPositionForTargetFOV(
                position, targetCoordinate, viewer.getViewFOV(), 90.0);
            
            CRSCoordinate cameraPositionPointCloudCRS = cameraPosition.transformTo(pointCloudCRS);
            oc = OPoint3D.fromCoordinate(cameraPositionPointCloudCRS.getCoordinate(), false);
          } else {
            Message.print("MobileResourceView", "Focus coordinate is null.");
          }
        } 
        
        // Set viewer position
        viewer.setViewPositionAndAngles(
            pointCloudCRS,
            oc,
            viewer.getViewPan(),
            viewer.getViewTilt(), 
            viewer.getViewRoll(),
            90.0, true);
      }
      // Switch to free move controller
      viewer.setFreeMoving();
      viewer.setPerspectiveProjection();
      viewer.setViewRoll(0.0);
      viewer.setViewMaxFOV(130.0);
      viewer.setViewFetchRadius(0.0);
      return true;
    } catch (Exception e) {
      clearNextPhoto();
      Message.printError("MobileResourceView", e, "Error while showing pointcloud");
    }
    return false;
  }
  
  public boolean hasActivePhoto() {
    if (photoLayer != null)
      return true;
    return false;
  }
  
  @Override
  public void showTopView(String displayCRS) {
    try {
      Message.print("MobileResourceView", "showTopView(" + displayCRS + ")");
      if (RenderModes.isPhotoMode(viewer.getRenderMode())) {
        Message.print("MobileResourceView", "Showing top-view not possible while a photo is showing");
        return;
      }

      // Move the view into the top-position
      ArrayList<CRSSpatialBounds> layerBounds = getLayerBounds(displayCRS);
      NavigationActions.doTopAnimated(viewer, layerBounds, 0.0, true);
    } catch (Exception e) {
      Message.printError("MobileResourceView", e, "Error while showing top-view");
    }
  }

  /**
   * Return the project envelope bounds, transformed to the given CRS if one is given
   */
  @Override
  public ArrayList<CRSSpatialBounds> getLayerBounds(String crs) {
    // The result always has exactly one element, the project envelope.
    ArrayList<CRSSpatialBounds> bounds = new ArrayList<CRSSpatialBounds>();
    CRSSpatialBounds projectBounds = project.getEnvelope();
    if (crs != null) {
    	projectBounds = projectBounds.transformTo(crs);
    }
    bounds.add(projectBounds);
    return bounds;
  }
  
  public PointCloudLegend getPointCloudLegend() {
    return pointCloudLegend;
  }

  /**
   * Stores the legend and then sets its time window. With a positive photo time range and a photo
   * shown, the window is the photo timestamp plus or minus the range, e.g. time 1000 s and range 5
   * s give 995 to 1005. A missing or zero timestamp, or no photo, clears the window. The
   * parameters are then pushed to every point cloud layer.
   */
  public void setPointCloudLegend(PointCloudLegend legend) {
    this.pointCloudLegend = legend;
    
    // Update time-min max for the point cloud layers
    double timeRangeSeconds = resource.getMobileProject().getPhotoPointCloudTimeRange();
    if (timeRangeSeconds > 0  && photoObject != null) {
      double photoTime = Numbers.getDouble(photoObject.getNamedAttributeValue(PhotoAttributes.TIMESTAMP.getName()), 0.0);
      if (photoTime != 0) {
        pointCloudLegend.setTimeMin(photoTime - timeRangeSeconds);
        pointCloudLegend.setTimeMax(photoTime + timeRangeSeconds);
      } else {
        pointCloudLegend.clearTimeMinMax();
      }
    } else {
      // Clear time-min max
      pointCloudLegend.clearTimeMinMax();
    }
    
    // Apply the new parameters
    for (MobileProjectLayerSet layerSet : layerSets.values()) {
      if (layerSet.pointCloudLayers != null)
        for (PointCloudLayer pointCloudLayer : layerSet.pointCloudLayers)
          pointCloudLayer.setLegendParameters(pointCloudLegend.getParameters());
    }
  }
 
  public boolean getImageVisible() {
    return false;
  }

  public void setImageVisible(boolean visible) {
  }
  
  /**
   * The loop variable project hides the field, so the field is reached as this.project. In a
   * non-reference viewer of a group, a run's meshes show only if that run overlaps the focus.
   * Layers with a known resource must also pass the tag and time filters; layers without one
   * follow the focus result alone.
   */
  public void setMeshVisible(boolean value) {
    MobileProjectGroup resourceGroup = getProjectGroup();
    for (MobileProject project : layerSets.keySet()) {

      boolean visibleFocus = value;
      if (!viewer.isReference() && resourceGroup != null)
        visibleFocus = value && resourceGroup.isFocusOverlappingRun(project.getResource());

      MobileProjectLayerSet layerSet = layerSets.get(project);
      for (C3DTilesLayer layer : layerSet.meshLayers) {
        Resource resource;
        boolean layerVisible = visibleFocus;
        if (layerVisible && (resource = this.project.findResourceForViewLayer(layer)) != null)
          layerVisible = M3DResourceUtil.getResourceTagVisibility(resource, tagFilter)
              && M3DResourceUtil.getResourceTimeVisibility(resource, timeFilter);
        layer.setVisible(layerVisible);
      }
    }
  }
  
  /**
   * Only stores the filter; it takes effect at the next visibility update, e.g. setMeshVisible,
   * setPointCloudVisible, setCoverageVisibility or a render mode change.
   */
  public void setTagFilter(String tagFilter) {
    this.tagFilter = tagFilter;
  }
  
  public String getTagFilter() {
    return tagFilter;
  }
  
  @Override
  public void setTimeFilter(TimePeriod timeFilter) {
    this.timeFilter = timeFilter;
  }
  
  @Override
  public TimePeriod getTimeFilter() {
    return timeFilter;
  }
  
  /**
   * If the current photo is hidden by the tag or time filter, open the best
   * photo at the view focus position instead.
   */
  public void checkVisibilityWithPhotoObject() {
    
	// Nothing to check when no photo is shown.
	if (photoObject == null)
	  return;
    if (photoProjection != null) {
      Message.print("MobileResourceView", "Refresh photo layers when tag-filter is set.");
    }
    
    if (tagFilter != null || timeFilter != null) {
      
      // Check if the resource of the current photo passes the filters
      Resource photoResource;
      boolean photoHidden = false;
      boolean timeFilterVisible = false;
   
      // In a group whose resource uses children for tag filtering, the run resource of the photo
      // is tested; otherwise the group resource is.
      if (project instanceof MobileProjectGroup && resource.getTagFilterResourceGroupUseChildren()) {
        photoResource = this.project.getRunResourceFromPhotoObject(photoObject);
        photoHidden = !M3DResourceUtil.getResourceTagVisibility(photoResource, tagFilter);
      } else {
        photoResource = this.project.getGroupResourceFromPhotoObject(photoObject);
        photoHidden = !M3DResourceUtil.getResourceTagVisibility(photoResource, tagFilter);
      }
      
      
      // The time filter picks the run or group resource by its own use-children flag,
      // independently of the tag filter.
      if (project instanceof MobileProjectGroup && resource.getTimeFilterResourceGroupUseChildren()) {
        photoResource = this.project.getRunResourceFromPhotoObject(photoObject);
        timeFilterVisible = M3DResourceUtil.getResourceTimeVisibility(photoResource, timeFilter);
      } else {
        photoResource = this.project.getGroupResourceFromPhotoObject(photoObject);
        timeFilterVisible = M3DResourceUtil.getResourceTimeVisibility(photoResource, timeFilter);
      }
      
      // Move to a location where a visible photo can be shown.
      if (photoHidden || !timeFilterVisible) {
        try {
          // Open the best photo at the view focus position
          ViewIntersectionResult viewIntersection = SynchronizeViews.getSynchronizeFocusPosition(
              resource.getWorkspace(), viewer, true);
          if (viewIntersection == null)
            Message.print("MobileResourceView", "Failed to find view focus position for view '" + viewer.getViewerId() + "'");
          if (viewIntersection != null) {
            CRSCoordinate currentViewFocusPosition = viewIntersection.position;
            resource.openBestPhoto(viewer, currentViewFocusPosition);
          }
          
        } catch(Exception e) {
          Message.printError("MobileResourceView", e, "Failed to find a suitable replacement photo.");
        }
        return;
      }
    }
  }
  
  /**
   * Same rule as setMeshVisible, applied to the point cloud layers of each run.
   */
  public void setPointCloudVisible(boolean value) {
    MobileProjectGroup resourceGroup = getProjectGroup();
    for (MobileProject project : layerSets.keySet()) {

      boolean visibleFocus = value;
      if (!viewer.isReference() && resourceGroup != null)
        visibleFocus = value && resourceGroup.isFocusOverlappingRun(project.getResource());

      MobileProjectLayerSet layerSet = layerSets.get(project);
      for (PointCloudLayer layer : layerSet.pointCloudLayers) {
        Resource resource;
        boolean layerVisible = visibleFocus;
        if (layerVisible && (resource = this.project.findResourceForViewLayer(layer)) != null)
          layerVisible = M3DResourceUtil.getResourceTagVisibility(resource, tagFilter)
              && M3DResourceUtil.getResourceTimeVisibility(resource, timeFilter);
        layer.setVisible(layerVisible);
      }
    }
  }
  
  /**
   * A project resource outside the time filter forces coverage off, whatever value was passed. The
   * transparency is applied only to the envelope layer.
   */
  public void setCoverageVisibility(boolean value, double transparency, boolean envelopeLayerVisibility, boolean visibilityPanoramicPhotoLayerVisibility) {
    
	Resource resource;
    if ((resource = this.project.getResource()) != null)
      value = value && M3DResourceUtil.getResourceTimeVisibility(resource, timeFilter);
    
    this.coverageVisible = value;
    this.coverageTransparency = transparency;
    this.coverageEnvelopeVisible = envelopeLayerVisibility;
    this.coveragePhotoVisible = visibilityPanoramicPhotoLayerVisibility;
    updateLayerVisibility();
  }
  
  public boolean getCoverageVisibility() {
    return coverageVisible;
  }
  
  public double getCoverageTransparency() {
    return coverageTransparency;
  }
  
  public boolean getCoveragePhotoVisibility() {
    return coveragePhotoVisible;
  }
  
  public boolean getCoverageEnvelopeVisibility() {
    return coverageEnvelopeVisible;
  }
  
  /**
   * Sets the envelope and pyramid layers from the coverage flags. A vector layer is shown only
   * when coverage is on, its run overlaps the focus in non-reference group viewers, its resource
   * passes the tag and time filters, and the viewer is not in photo mode. Nearby photo layers are
   * shown only in photo mode while nothing plays and no next photo is loading. The view is
   * repainted at the end.
   */
  private void updateLayerVisibility() {
    MobileProjectGroup resourceGroup = getProjectGroup();
    if (envelopeLayer != null) {  
      envelopeLayer.setVisible(coverageVisible && coverageEnvelopeVisible);
      envelopeLayer.setTransparency(coverageTransparency);
    }
    
    for (MobileProject resourceRun : layerSets.keySet()) {
      MobileProjectLayerSet layerSet = layerSets.get(resourceRun);
      ArrayList<ViewLayer> vectorLayers = new ArrayList<ViewLayer>();
      vectorLayers.addAll(layerSet.photoPositionLayers);
      vectorLayers.addAll(layerSet.simplifiedTrajectoryLayers);
      for (ViewLayer layer : vectorLayers) {
        boolean visible = coverageVisible;
        if (visible) {
          // Outside the reference view, apply the focus filter to the vector layer set
          if (!viewer.isReference() && resourceGroup != null)
            visible = visible && resourceGroup.isFocusOverlappingRun(resourceRun.getResource());
          Resource resource = this.project.findResourceForViewLayer(layer);
          if (resource != null)
            visible = visible && M3DResourceUtil.getResourceTagVisibility(resource, tagFilter)
                && M3DResourceUtil.getResourceTimeVisibility(resource, timeFilter);
        }
        // Vector layers are hidden while a photo is showing
        layer.setVisible(visible && !RenderModeUtil.isInPhotoMode(viewer));
      }
    }

    if (planarPyramidAerialLayer != null) {
      planarPyramidAerialLayer.getDisplayLayer().setVisible(coverageVisible && coveragePhotoVisible);
    }
    if (planarPyramidStreetlevelLayer != null) {
      planarPyramidStreetlevelLayer.getDisplayLayer().setVisible(coverageVisible && coveragePhotoVisible);
    }
    
    // The nearby photos layers are only shown in photo mode, not while
    // navigation is playing and not while a next photo is being loaded
    boolean nearbyPhotoLayerVisible = RenderModes.isPhotoMode(view.getRenderMode()) && !isPlaying();
    if (nextPhotoObject != null)
      nearbyPhotoLayerVisible = false;
    if (nearbyStreetlevelLayer != null)
      nearbyStreetlevelLayer.setVisible(nearbyPhotoLayerVisible);
    if (nearbyAerialLayer != null)
      nearbyAerialLayer.setVisible(nearbyPhotoLayerVisible);
    
    view.repaint(true);
  }
  
  @Override
  public void propertyChanged(MapViewer sourceMapViewer, String propertyName, Object oldValue, Object newValue) {
    if (propertyName.equals("RenderMode")) {
      updateLayerVisibility();
    }
    if (propertyName.equals("photo_id")) {
      MobileProjectGroup resourceGroup = getProjectGroup();
      if (resourceGroup == null)
        return;
      if (newValue != null) {
        PhotoIdentifier photoIdentifier = PhotoIdentifier.createFromString("" + newValue);
        resourceGroup.setFocusResource(sourceMapViewer.getViewerId(), photoIdentifier.getResourceId());
        resourceGroup.updateDynamicResources();
      } else {
        resourceGroup.setFocusResource(sourceMapViewer.getViewerId(), null);
        resourceGroup.updateDynamicResources();
      }
    }
  }
  
  public void renderViewers() {
    resource.renderViewers();
  }
  
  public void clearLastViewPlanarPyramidMobileLayer() {
    if (planarPyramidStreetlevelLayer != null)
      planarPyramidStreetlevelLayer.clearLastView();
  }
  
  @Override
  public boolean acceptsClick(
      DisplayHotspot hotspot, 
      MouseEvent clickEvent) {
    boolean panActive = getPanFunction().isActive();
    if (panActive)
      return true;
    if (clickEvent.isControlDown())
      return true;
    return false;
  }


  @Override
  public void doClick(
      DisplayHotspot hotspot, 
      MouseEvent clickEvent) {
    
    if (hotspot.getIdentifier() instanceof DataSetObject) {
      DataSetObject wrappedObject = (DataSetObject)hotspot.getIdentifier();
      PhotoObject photoObject;
      try {
        ObjectWrapper wrapper = ObjectWrapper.fromObject(wrappedObject);
        MobileProject project = resource.getMobileProject();
        photoObject = project.findPhotoByWrapper(wrapper);
        if (photoObject != null) {
          resource.getWorkspace().getTypescriptContext().addPhotoView(photoObject);
        }
      } catch (Exception e) {
        Message.printError("MobileResourceView", e, "Error finding object reference " + wrappedObject);
      }
    }
    
    if (hotspot.getIdentifier() instanceof String) {
      String hotspotObject = (String)hotspot.getIdentifier();
      if (Strings.equals(hotspotObject, "ReturnFromPlanar")) {
    	  PhotoObject photoObject = PlanarPhotos.findSphericalPhotoByGroupId(this.project, this.getPhotoObject());
    	  if (photoObject != null) {    		  
    		  view.getTypescriptContext().openPhotoObject( 
    				  viewer.getRenderMode(), photoObject);
    	  }
      }
    }
    
    if (hotspot.getIdentifier() instanceof PhotoObject) {
      PhotoObject newPhotoObject = (PhotoObject)hotspot.getIdentifier();
      view.getTypescriptContext().openPhotoObject( 
        viewer.getRenderMode(), newPhotoObject);
    }
  }

  @Override
  public Cursor getCursor(DisplayHotspot hotspot) {
    return new Cursor(Cursor.HAND_CURSOR);
  }
  
  @Override
  public boolean hasCursor(DisplayHotspot hotspot) {
    return true;
  }
  
  @Override
  public void mouseMoved(
      DisplayHotspot hotspot, 
      MouseEvent moveEvent) {
    
  }
  
  @Override
  public void mouseEntered(
      DisplayHotspot hotspot, 
      MouseEvent moveEvent) {
    if (hotspot.getIdentifier() instanceof PhotoObject) {
      PhotoObject photoObject = (PhotoObject)hotspot.getIdentifier();
      MobileResource mobileResource = this.getResource();
      mobileResource.setFocusPhoto(photoObject);
    }
  }
  
  @Override
  public void mouseExited(
      DisplayHotspot hotspot,
      MouseEvent moveEvent) {
    MobileResource mobileResource = this.getResource();
    mobileResource.setFocusPhoto(null);
	viewer.repaint(true);
  }
  
  public double getClipDistanceVectorLayers() {
    return clipDistance;
  }
  
  /**
   * Stores the distance and applies it to the point cloud, trajectory, photo-position and pyramid
   * display layers present at the time of the call. Only layers that are VectorLayer or
   * MapObjectLayer receive it; others are skipped.
   */
  public void setClipDistanceVectorLayers(double clipDistance) {
    try {
      this.clipDistance = clipDistance;
      MobileResourceView mobilePhotoObject = this;
      ArrayList<ViewLayer> vectorViewLayers = new ArrayList<ViewLayer>();
      for (MobileProjectLayerSet layerSet : mobilePhotoObject.layerSets.values()) {
        vectorViewLayers.addAll(layerSet.pointCloudLayers);
        vectorViewLayers.addAll(layerSet.simplifiedTrajectoryLayers);
        vectorViewLayers.addAll(layerSet.photoPositionLayers);
      }
      if (planarPyramidStreetlevelLayer != null)
        vectorViewLayers.add(planarPyramidStreetlevelLayer.getDisplayLayer());
      if (mobilePhotoObject.planarPyramidAerialLayer != null)
        vectorViewLayers.add(planarPyramidAerialLayer.getDisplayLayer());
      for (ViewLayer viewLayer : vectorViewLayers) {
        if (viewLayer instanceof VectorLayer) {
          VectorLayer vectorLayer = (VectorLayer)viewLayer;
          vectorLayer.setClipDistance(clipDistance);
        }
        if (viewLayer instanceof MapObjectLayer) {
          MapObjectLayer mapObjectLayer = (MapObjectLayer)viewLayer;
          mapObjectLayer.setClipDistance(clipDistance);
        }  
      }
    } catch (Exception e) {
      Message.printError("MobileResourceView", e, "Error setting clip distance of the vector layers.");
    }
  }
  
  /**
   * Stored so photo layers created later by showPhoto get the same brightness; a pending next
   * layer is not changed here.
   */
  public void setBrightnessPhotoLayers(double brightness) {
    this.brightness = brightness;
    if (photoLayer != null)
      photoLayer.setBrightness(brightness);
  }
  
  public void setTransparencyMeshLayers(double transparency) {
    for (MobileProject project : layerSets.keySet()) {
      MobileProjectLayerSet layerSet = layerSets.get(project);
      for (C3DTilesLayer layer : layerSet.meshLayers) {
        layer.setTransparency(transparency);
      }
    }
  } 
 
  @Override
  public void changedViewPosition(MapViewer sourceMapViewer) {
    if (project.isReady().isResolved() == false)
      return;
    if (sourceMapViewer.hasViewPosition() == false)
      return;
    if (sourceMapViewer.getViewCRS() == null)
      return;
    MobileProjectGroup resourceGroup = getProjectGroup();
    if (!viewer.isReference() && resourceGroup != null)
      resourceGroup.setFocusPosition(sourceMapViewer.getViewerId(), 
          new CRSCoordinate(sourceMapViewer.getViewCRS(),
              sourceMapViewer.getViewPosition().getCoordinate()));
      
  }
  
  /**
   * Tries the other directions one step at a time in decreasing index order and shows the first
   * closest oblique photo it finds. With 4 directions and the current one at index 1, the tries
   * are 0, 3 and 2. Each try needs a non-null view intersection. The current fixed raster pixel
   * size is passed on so the scale stays the same.
   */
  public void rotatePhotoLeft()
  throws Exception {
    String direction = (String)viewer.getProperty("ObliqueDirection");
    List<String> sortedDirections = MobileProject.getSortedDirections();
    for (int i = 0; i < sortedDirections.size() - 1; i++) {
      int index = (sortedDirections.indexOf(direction) - 1 - i + sortedDirections.size()) % sortedDirections.size();
      // Find camera position at the plane
      ViewIntersectionResult viewIntersection = 
        M3DWorkspace.getViewIntersection(resource.getWorkspace(), viewer, true);
      FindClosestPhotoParameters parameters = FindClosestPhotoParameters.createForRenderMode(resource.getWorkspace(), "photo_oblique");
      parameters.directionFilter = sortedDirections.get(index);
      FindClosestPhotoResult result = project.findClosestPhoto(
          viewer,
          viewIntersection.position, parameters, null);
      if (result != null) {
        viewer.setProperty("ObliqueDirection", sortedDirections.get(index));
        showPhoto(
            result.photo, null, 
            new Double(viewer.getFixedProjectionRasterPixelSize()),
            viewIntersection.position,
            null,
            null);
        return;
      }
    }
  }
  
  /**
   * Like rotatePhotoLeft but in increasing index order: with 4 directions and the current at index
   * 1, the tries are 2, 3 and 0.
   */
  public void rotatePhotoRight()
  throws Exception {
    String direction = (String)viewer.getProperty("ObliqueDirection");
    List<String> sortedDirections = MobileProject.getSortedDirections();
    for (int i = 0; i < sortedDirections.size() - 1; i++) {
      int index = (sortedDirections.indexOf(direction) + 1 + i) % sortedDirections.size();
      ViewIntersectionResult viewIntersection = 
        M3DWorkspace.getViewIntersection(resource.getWorkspace(), viewer, true);
      FindClosestPhotoParameters parameters = FindClosestPhotoParameters.createForRenderMode(resource.getWorkspace(), "photo_oblique");
      parameters.directionFilter = sortedDirections.get(index);
      FindClosestPhotoResult result = project.findClosestPhoto(
          viewer,
          viewIntersection.position, parameters, null);
      if (result != null) {
        viewer.setProperty("ObliqueDirection", sortedDirections.get(index));
        showPhoto(
            result.photo, null, 
            new Double(viewer.getFixedProjectionRasterPixelSize()),
            viewIntersection.position,
            null,
            null);
        return;
      }
    }
  }

  /**
   * Sets the envelope directly without the coverage flags; the next updateLayerVisibility resets
   * it from those flags.
   */
  public void setEnvelopeVisible(boolean visible) {
    if (envelopeLayer != null)
      envelopeLayer.setVisible(visible);
  }

  public ScaleRange getEnvelopeScaleLimits() {
    return envelopeScaleLimits;
  }
  
  /**
   * Stored for later use and pushed into the envelope layer at once if it exists.
   */
  public void setEnvelopeScaleLimits(ScaleRange scaleRange) {
    envelopeScaleLimits = scaleRange;
    if (envelopeLayer != null)
      envelopeLayer.setScaleLimits(envelopeScaleLimits);
  }
  
  /**
   * Recomputes the nearby list for the current photo without a photo type filter, unlike
   * showPhoto. Errors are logged, and the view is still repainted when requested.
   */
  public void reloadNearbyPhotos(boolean repaint) {
    Message.printDebug("MobileResourceView", "reloadNearbyPhotos(view:" + view.getViewerId() + ",res:" + resource.getResourceId() + ")");
    if (photoObject == null)
      return;
    try {
      ArrayList<PhotoObject> sortedNearbyPhotos = new ArrayList<PhotoObject>();
      NearbyPhotos.findNearbyPhotos(
          resource.getWorkspace(), view, null, null, photoObject, photoProjection, sortedNearbyPhotos);
      view.setNearbyPhotos(sortedNearbyPhotos);
      Message.print("MobileResourceView",
          "Found " + sortedNearbyPhotos.size() + " nearby photos.");
    } catch(Exception e) {
      Message.printError("MobileResourceView", e, "Error reloading nearby photos.");
    }
    if (repaint) {
    	view.repaint(true);
    }
  }
}
