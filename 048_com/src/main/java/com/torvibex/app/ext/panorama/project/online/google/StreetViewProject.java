/*
 * Serves panoramas from an HTTP panorama service whose base URL comes from the ServiceURL property
 * in the project file. Panorama metadata travels as PanoramaDetails objects. They are fetched by
 * location in findNearestPhoto, or by pano id through detailsCache, whose factory is this class.
 * toSpatialObject turns details into map objects whose PanoramaLocation attribute carries the pano
 * id back into the cache. findNearbyPhotos walks neighbor links through that cache, and
 * getPhotoImage returns a zoom 1 preview at once while a background thread draws the highest zoom
 * tiles and notifies the viewer. changedViewers rebuilds the photo model from the objects the
 * viewers show and applies it to the Panorama dataset.
 */
package com.torvibex.app.ext.panorama.project.online.google;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.online.OnlineProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.SetModels;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.cache.Cache;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Properties;

public final class StreetViewProject extends OnlineProject implements IViewerListener,
  Cache.Factory<String, PanoramaDetails> {
  public static final String TYPE = "streetview";
  public static final String TYPE_DESCRIPTION = Settings.getLanguage(
      "ext_panorama.streetview.type.description", "Google StreetView");
  /**
   * Key of the configuration property that holds the service base URL; the constructor reads it
   * from the project file's properties.
   */
  private static final PropertyDefinition SERVICE_URL_PROPERTY = new PropertyDefinition("ServiceURL",
      Settings.getLanguage("ext_panorama.streetview.serviceurl.label",
        "Service URL"),
      "The URL of the 'Streetview' service (up to the '?' character)",
      1, 70);

  /**
   * Base URL up to the '?'. Every request appends its own query string starting with "?output=".
   * Null is passed as the default when this value is read.
   */
  private String serviceUrl;
  private URLDownloader downloader;
  /**
   * Pre-incremented in toSpatialObject, so object ids start at 1 and grow with each conversion,
   * even when the same panorama is converted again.
   */
  private int objectCounter;
  /**
   * Keyed by pano id. A miss calls createValue on this project, which downloads the details, and
   * later lookups of the same id reuse them.
   */
  private Cache<String, PanoramaDetails> detailsCache;

  static {
    (new PropertyDefinition[1])[0] = SERVICE_URL_PROPERTY;
  }

  /**
   * Creates a new StreetViewProject object.
   *
   * @param type the project manager
   * @param project the project
   *
   * @throws Exception in case of any error while creating the project
   */
  public StreetViewProject(ProjectManager type, Project project)
    throws Exception {
    super(type, project, "4326");
    // The configuration must be loaded before the service URL can be read from it on the next
    // line.
    configuration = Resources.getProperties(this.project.getProjectFile()
        .getPath());
    serviceUrl = Strings.getProperty(configuration,
        SERVICE_URL_PROPERTY.getName(), null);
    // This one downloader serves metadata requests, preview tiles and the background tile thread.
    downloader = new URLDownloader();
    downloader.setLog(false);

    // Photo model holding the panorama id and its yaw deviation
    ArrayList<AttributeDefinition> attrDefs = new ArrayList<AttributeDefinition>();
    // These attribute names must match the ones looked up by index in toSpatialObject and read
    // back by findNearbyPhotos and getPhotoImage.
    attrDefs.add(new AttributeDefinition("PanoramaLocation", "",
        8, null));
    attrDefs.add(new AttributeDefinition("Deviation", "",
        7, null));

    AttributeSetDefinition setDef = AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
        "Attributes", "", attrDefs);
    ArrayList<AttributeSetDefinition> attrSets = new ArrayList<AttributeSetDefinition>();
    attrSets.add(setDef);
    photoModel = Model.create(ModelDefinition.create2(1L, "Model",
          CoordinateModel.CM_3D, 1, 0, attrSets));

    // The project is used with PanoramaDetails objects, so we need a cache
    detailsCache = new Cache<String, PanoramaDetails>(this, 100);

    photoDataSet = createPhotoDataSet2();
  }

  /**
   * Builds a point with longitude as x and latitude as y, and fills PanoramaLocation with the pano
   * id and Deviation with the yaw in degrees. All of these values are read from the XML again on
   * each call.
   */
  private SpatialInformationObject toSpatialObject(
    final PanoramaDetails details) throws Exception {
    Coordinate pos = photoModel.getDefinition().getCoordinateModel().createXY(details.getLng(),
        details.getLat());
    SpatialPoint position = SpatialPoint.create(photoModel.getDefinition()
                                                          .getCoordinateModel(),
        pos);

    AttributeSetDefinition defaultSet = photoModel.getDefinition()
                                                  .findAttributeSet("Attributes");

    AttributeSet attrSet = AttributeSet.createDefault(defaultSet, 0); // Don't
                                                                      // care
                                                                      // about
                                                                      // the id

    int nameIndex = defaultSet.indexOf("PanoramaLocation");

    attrSet.setObject(defaultSet, nameIndex, details.getPanoId());

    nameIndex = defaultSet.indexOf("Deviation");
    attrSet.setObject(defaultSet, nameIndex, details.getYaw());

    // The object id comes from objectCounter, not from the panorama, so two conversions of one
    // panorama get different ids.
    return new SpatialInformationObject(++objectCounter, position,
      new AttributeSet[] { attrSet });
  }

  @Override
  public final void close() {
    // The field is set to null even when closing fails, so a second close does nothing.
    if (photoDataSet != null) {
      try {
        photoDataSet.close();
      } catch (Exception e) {
        Message.printError("StreetViewProject", e,
          "Error while closing photo dataset");
      }
    }

    photoDataSet = null;
  }

  @Override
  public final String getType() {
    return TYPE;
  }

  @Override
  public final String getTypeDescription() {
    return TYPE_DESCRIPTION;
  }

  @Override
  public final ObjectWrapper findPhoto(String photoSetName, MappingUser user,
    long tableId, long photoId) throws Exception {
    throw new RuntimeException(
      "StreetViewProject : Not yet implemented");
  }

  @Override
  public final ObjectWrapper[] findPhotos(String photoSet, MappingUser user,
    String boundsCRS, SpatialBounds spatialExtent, boolean multiplePanoramas)
    throws Exception {
    // Bounds search is not offered; callers get an empty array, not null.
    return new ObjectWrapper[0];
  }

  @Override
  public final ObjectWrapper findNearestPhoto(String photoSet,
    MappingUser user, java.awt.geom.Point2D.Double cameraLocation)
    throws Exception {
    I_DataSet dataSet = getDataSet("Panorama");

    // A replacement dataset created here is used only for the returned wrapper and is not stored.
    if (dataSet == null) {
      dataSet = createPhotoDataSet2();
    }

    double x = cameraLocation.getX();
    double y = cameraLocation.getY();

    // The x of cameraLocation is passed as longitude and y as latitude, matching the (lng, lat)
    // parameter order. The details found are not placed in detailsCache.
    PanoramaDetails nearest = PanoramaDetails.fetchNearest(downloader,
        serviceUrl, x, y);

    SpatialInformationObject so;

    if (nearest == null) {
      Message.print("StreetViewProject",
        "No nearest streetview image found (" + x + "," + y + ")");
      so = null;
    } else {
      so = toSpatialObject(nearest);
    }

    SpatialInformationObject object = so;

    // Null means the service reply for this location had no usable document, and the caller
    // receives null rather than an exception.
    if (object == null) {
      return null;
    } else {
      return new ObjectWrapper(dataSet, photoModel.getDefinition(), object);
    }
  }

  @Override
  public final ObjectWrapper[] findNearbyPhotos(MappingUser user,
    ObjectWrapper photoObject) throws Exception {
    // The pano id stored by toSpatialObject is the cache key, so repeated neighbor walks reuse
    // details that were already fetched.
    String id = (String) photoObject.getObject().getAttribute(photoObject.getModelDefinition(),
        "Attributes", "PanoramaLocation");

    PanoramaDetails originDetails = detailsCache.get(id);

    // Follows neighbor links up to 4 levels deep. PhotoLocator leaves the origin panorama out of
    // the result.
    PanoramaDetails[] photos = PhotoLocator.findNearby(detailsCache,
        originDetails, 4);
    ObjectWrapper[] wrappers = new ObjectWrapper[photos.length];
    I_DataSet dataSet = getDataSet("Panorama");

    ModelDefinition dataSetDef = photoModel.getDefinition();

    // Each neighbor gets a fresh object id from toSpatialObject, so the ids differ between calls
    // for the same neighbors.
    for (int i = 0; i < photos.length; i++) {
      wrappers[i] = new ObjectWrapper(dataSet, dataSetDef,
          toSpatialObject(photos[i]));
    }

    return wrappers;
  }

  @Override
  public final String[] getPhotoAttributeName(ObjectWrapper wrapper,
    String attributeNamePrefix) throws Exception {
    return null;
  }

  @Override
  public final Object getPhotoAttribute(ObjectWrapper wrapper,
    String attributeName, MBoolean found) throws Exception {
    return null;
  }

  @Override
  public final PhotoProjection getPhotoProjection(MappingUser user,
    ObjectWrapper wrapper, String localCRS, boolean requireImage, boolean useCache)
    throws Exception {
    return project.createPanoramaImageProjection(wrapper, 0, 2000, 1000, localCRS);
  }

  @Override
  public final PhotoProjection getPhotoProjection(MappingUser user,
    ObjectWrapper wrapper, String localCRS, boolean requireImage,
    boolean useCache, boolean useLocalCRS) throws Exception {
    // useLocalCRS is ignored, so both overloads give the same projection.
    return getPhotoProjection(user, wrapper, localCRS, requireImage, useCache);
  }

  @Override
  public final PhotoImage getPhotoImage(MappingUser user,
    ObjectWrapper wrapper, String crs,
    final Properties properties, final ImageUpdateListener listener,
    BufferedImage imageBuffer) throws Exception {
    String id = (String) wrapper.getObject().getAttribute(wrapper.getModelDefinition(),
        "Attributes", "PanoramaLocation");
    // A cache miss downloads the details; a null result makes this method throw.
    PanoramaDetails details = detailsCache.get(id);

    if (details == null) {
      throw new RuntimeException(
        "StreetViewProject : Unable to load photo '" + id + "'");
    }

    // The target buffer is sized for the highest zoom. For example, a base size of 512x256 with 3
    // zoom levels gives a 4096x2048 buffer.
    final int maxZoom = details.getNumZoomLevels();
    final int minZoom = 1;

    final PanoramaZoomImage image;

    image = new PanoramaZoomImage(details, maxZoom);
    long start = System.currentTimeMillis();
    // The preview is loaded synchronously at zoom 1. checkin scales each tile by 2 to the power
    // maxZoom minus 1, which is 4 in the example, so the two 512x256 zoom 1 tiles cover the whole
    // 4096x2048 buffer before this method returns.
    image.loadTiles(downloader, serviceUrl, minZoom, null);
    long dt = System.currentTimeMillis() - start;

    IntBufferImage buff = image.getImage();

    Message.print("StreetViewProject", "Download preview image in " + dt + " ms");

    // With maxZoom equal to 1 the preview is already at full resolution, so no background load
    // starts.
    if (maxZoom > 1) {
      // Final local copies let the anonymous Runnable use the downloader and URL as they are at
      // this moment.
      final URLDownloader downloader2 = this.downloader;
      final String serviceUrl2 = this.serviceUrl;

      // The listener will be warned about the progress of the loading.
      final PanoramaZoomImage.Listener updater = new ViewerUpdater(listener, buff);

      // Full-resolution tiles are drawn into the same PanoramaZoomImage on a new thread, and the
      // method returns without waiting. ViewerUpdater rejects a null listener, so a null listener
      // makes this method throw whenever maxZoom exceeds 1. Tile errors in the thread are only
      // logged.
      new Thread(new Runnable() {
          public void run() {
            try {
              image.loadTiles(downloader2, serviceUrl2, maxZoom, updater);
            } catch (Exception e) {
              Message.printError("PanoramaZoomImage", e,
                "Error while loading image");
            }
          }
        }).start();
    }

    // The spherical image is returned at once, built on the preview buffer that was taken before
    // the background load began.
    return project.createSphericPanoramaImage(wrapper, buff, crs);
  }

  @Override
  protected final String getConfigurationText() {
    return null;
  }

  @Override
  protected final PropertyDefinition[] getConfigurationProperties() {
    return null;
  }

  @Override
  protected final PropertyPanel getPropertyPanel() {
    return null;
  }

  @Override
  protected final void changedConfiguration() throws Exception {
  }

  /**
   * Returns whether the project properties can be edited.
   *
   * @return always false
   */
  @Override
  public final boolean canEditProjectProperties() {
    return false;
  }

  /**
   * Returns the item for a given key.
   *
   * @param key the key for which the item must be returned
   *
   * @return the item
   *
   * @throws Exception in case of any error while creating the item
   */
  @Override
  public final PanoramaDetails createValue(String key) throws Exception {
    Message.print("StreetViewProject", "Loading panorama details '" + key + "'");

    // Cache factory entry. A miss on key downloads the details by pano id and may yield null when
    // the reply is empty.
    return PanoramaDetails.fetchById(downloader, serviceUrl, key);
  }

  /**
   * Closes the given item
   *
   * @param key the key for which the item must be closed
   * @param value the value to be closed, just in case
   */
  @Override
  public final void closeItem(String key, PanoramaDetails value) {
  }

  @Override
  public final void changedViewers(final IPanoramaViewer viewer) {
    // Only viewers whose project type is this very instance are handled. Any other viewer has this
    // listener removed, so it stops sending events here.
    if (viewer.getProject().getType() == this) {
      final IPanoramaViewer viewer2 = viewer;
      final StreetViewProject project2 = this;

      try {
        // We add a marker for each shown photo
        DataSet dataSet = getDataSet("Panorama");

        if (dataSet != null) {
          // The model is cleared first, so after the loop it holds only the objects the viewers
          // show now: each viewer's map object and its nearby objects.
          photoModel.clearObjects();

          for (int i = 0; i < viewer2.getPhotoViewerCount(); i++) {
            IPhotoViewer photoViewer = viewer2.getPhotoViewer(i);
            ObjectWrapper mapObject = photoViewer.getMapObject();

            if (mapObject != null) {
              photoModel.addObject(mapObject.getObject(), true);
            }

            for (ObjectWrapper obj : photoViewer.getNearbyMapObjects()) {
              photoModel.addObject(obj.getObject(), true);
            }
          }

          // Apply changes
          StatusList status = new StatusList();
          // The rebuilt model replaces the dataset's models through one change list, so the map
          // markers follow the viewers.
          dataSet.applyChanges(new DataSetChangeList(new SetModels(
                new Model[] { project2.photoModel })), false, status);
        }
      } catch (Exception e) {
        Message.printError("StreetViewProject", e,
          "Error while populating the photo dataset");
      }
    } else {
      viewer.removeViewerListener(this);
    }
  }

  @Override
  public final void changedViewerMode(IPanoramaViewer panoramaViewer,
    IPhotoViewer photoViewer) {
  }

  /**
   * As long as the projection knows its viewer, it can update it when it has
   * something new to show
   */
  private static class ViewerUpdater implements PanoramaZoomImage.Listener {
    /**
     * Receives one updatedImage call per tile drawn by the background load.
     */
    private ImageUpdateListener listener;
    private IntBufferImage image;

    /**
     * Creates a new ViewerUpdater object.
     *
     * @param listener the listener to be notified
     * @param imageBuffer the image being updated
     *
     * @throws IllegalArgumentException if the listener is <code>null</code>
     */
    private ViewerUpdater(final ImageUpdateListener listener,
      final IntBufferImage imageBuffer) {
      if (listener == null) {
        throw new IllegalArgumentException(
          "StreetViewProject : Viewer is null");
      } else {
        this.listener = listener;
        this.image = imageBuffer;
      }
    }

    /**
     * Update the viewer
     *
     * @param image the image
     */
    @Override
    public void updatedImageData(final PanoramaZoomImage image) {
      // Runs on the background loading thread once per drawn tile. The listener gets no argument
      // and reads the image itself.
      this.listener.updatedImage();
    }
  }
}
