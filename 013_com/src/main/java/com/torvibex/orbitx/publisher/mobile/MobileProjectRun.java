/*
 * Opens one mobile-mapping run from its properties file and its resource metadata, then answers
 * spatial and attribute queries against it. load() runs once from the constructor. It finds the
 * cameras, fixes the photo-position CRS, opens one styled photo dataset per camera, and probes the
 * point cloud, mesh, ortho, DEM and simplified trajectory. Metadata flags are used in place of
 * filesystem checks where present. Load failures are reported through isReady() being rejected,
 * not thrown. Every later photo search reads the shared cameras list, photoDataSets map and
 * photoCrs filled by load(), and walks each camera's model 1 block by block with a per-fetch count
 * limit.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorDataModel;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbit.core.rendergl.vector.VectorLayer;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.dem.datatype.DEMUtil;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoCameraFactory;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.publisher.dataset.DataSetFactory;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.PhotoIdentifier;
import com.torvibex.orbitx.publisher.publics.SymbolLibraryUtil;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.util.ContentTypeUtil;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.Resources;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A run
 */
public final class MobileProjectRun extends MobileProject {
    /**
     * Log tag passed to every Message call in this class, so all output from a run can be filtered
     * together.
     */
    private final static String TAG="MobileProjectRun";
    public static final String WGS84 = "4326";
    /**
     * Per-camera cap on photo positions read in one search. The block object counts are summed
     * first, and a sum at or above the cap aborts the search: 10000 photos aborts, 9999 are read.
     */
    private static final long maxPhotosPerFetch = Numbers.intToLong(10000);
    /**
     * Same cap for simplified trajectory objects in findSimplifiedTrajectoriesInArea; a block
     * total of 10000 or more returns an empty result.
     */
    private static final long maxTrajectoriesPerFetch = Numbers.intToLong(10000);

    /**
     * Properties read from the run location during load(). They are the source for the camera
     * height and the oblique reference values; null until load() reaches that step.
     */
    private Properties properties = null;
    /**
     * Camera names in discovery order: planar cameras first (planar1, planar2, ...), then
     * panorama1. Every photo search iterates this list, so planar results come before spherical
     * ones.
     */
    private ArrayList<String> cameras = null;
    /**
     * CRS of all photo positions. Search bounds are transformed into it before block lookups, and
     * most PhotoObjects are created with it as their position CRS.
     */
    private String photoCrs = null;
    /**
     * Styled photo dataset per camera name, filled in load() only when photoCrs is known. The
     * TreeMap orders keys by name, which is the order findResourceForViewLayer and
     * getPhotoPositionDataSets(null) see them in.
     */
    private TreeMap<String, VectorDataSet> photoDataSets = new TreeMap<String, VectorDataSet>();
    /**
     * Union of every camera dataset's bounds in photoCrs. It starts empty, feeds getEnvelope and
     * getPhotoBounds, and limits the area read from the DEM.
     */
    private SpatialBounds photoBounds = null;
    /**
     * True only when the point cloud is reported present and opened without error; the catch in
     * load() resets it together with pointCloud.
     */
    private boolean pointCloudAvailable = false;
    private boolean meshAvailable = false;
    /**
     * Opened point cloud model, kept so findResourceForViewLayer can match layers to it and
     * close() can release it.
     */
    private PointCloudDataModel pointCloud = null;
    private boolean demAvailable = false;
    /**
     * DEM read in load(), clipped to photoBounds; null when unavailable or unreadable, in which
     * case the height and intersection queries return null.
     */
    private DEM dem = null;
    private boolean orthoAvailable;
    private boolean trajectoryAvailable = false;
    private VectorDataSet trajectoryDataSet = null;
    private String trajectoryCrs = null;
    private String contentType = null;
    /**
     * Cache for findAllPhotos. It is built on the first call, and later calls return the same list
     * whatever envelope center they pass.
     */
    private ArrayList<PhotoObject> allPhotos = null;
    /**
     * Local metric CRS computed by the first getEnvelope call around that envelope's center and
     * reused by every later call.
     */
    private String envelopeCrs = null;
    /**
     * Null unless the run is oblique mapping and its properties contain reference.z; getReferenceZ
     * returns it unchanged.
     */
    private Double referenceZ;
    /**
     * Stays 0.0 for runs that are not oblique mapping, because load() only assigns it inside the
     * oblique branch.
     */
    private double referencePan;

    /**
     * Constructor
     * @param resource M3D resource
     * @param location location of the run
     * @param configuration configuration properties
     */
    public MobileProjectRun(Resource resource, String location, Properties configuration) throws Exception {
        // The superclass stores the resource, location and configuration that load() reads through
        // getResource, getLocation and getConfiguration, so it must run first.
        super(resource, location, configuration);
        // Load errors do not leave the constructor; load() catches them and rejects isReady(), so
        // callers must check that promise before relying on the fields.
        load();
    }

    /**
     * Steps run in a fixed order. Cameras come before photoCrs, because the fallback CRS lookup
     * uses the first camera's files. photoCrs and photoBounds come before the DEM, because the DEM
     * read is clipped to them. The early return keeps a second call from repeating the work once
     * isReady is resolved.
     */
    private MobileProjectRun load() throws Exception {
        if (isReady().isResolved())
            return this;
        try {
            Message.print(TAG, "Loading project run properties '" + getLocation()+"'");
            properties = Resources.getProperties(getLocation());
            Message.print(TAG, "Loaded project run properties " + properties.toString());
            // Content-type
            contentType = ContentTypeUtil.determineContentType(getResource(), getConfiguration(), properties);
            Message.print(TAG, "Content-Type: "+contentType);
            // Cameras (using metadata if available)
            Message.print(TAG, "Loading project cameras");
            cameras = new ArrayList<String>();
            Message.print(TAG, "Checking planars...");
            // Probes planar1 to planar10 and stops at the first missing one. If planar1 and
            // planar2 exist but planar3 does not, planar4 is never checked.
            addCameras(cameras, "planar", 10);
            Message.print(TAG, "Checking sphericals...");
            // Only panorama1 is probed, because the limit is 1.
            addCameras(cameras, "panorama", 1);
            Message.print(TAG, "Found " + cameras.size() + " camera(s).");
            // Photo position CRS is panorama or planar (or, as last resort: file)
            if (photoCrs == null && hasMetadata("panorama_crs")) {
                photoCrs = getMetadata("panorama_crs");
            }
            if (photoCrs == null && hasMetadata("planar_crs")) {
                photoCrs = getMetadata("planar_crs");
            }
            if (photoCrs == null) {
                // locations.ovt has its extension swapped to .ord, and the resource CRS is read
                // from that sidecar file.
                photoCrs = ResourceCRS.getResourceCRS(FileSystem.replaceExtension(getPhotoPositionLocations(cameras.get(0)).get(0), "ord"));
                Message.print(TAG, "Read photo position crs " + photoCrs);
            }
            Message.print(TAG, "Photo position crs is "+photoCrs);
            // Photo position data sets
            photoBounds = new SpatialBounds();
            if (photoCrs != null) {
                for (String camera : cameras) {
                    // The raw dataset is opened first so its object count can be logged and its
                    // model definitions turned into a legend. The same file is then opened again
                    // as a styled VectorDataSet that receives the raw dataset through the
                    // configuration.
                    DataSet photoDataSet = DataSetFactory.openDataSet(getPhotoPositionLocations(camera).get(0), true);
                    Message.print(TAG, "Found " + photoDataSet.getObjectCount() + " photo positions for camera '" + camera + "'");
                    Legend legend = a(this, photoDataSet
                            .getModelDefinitions());
                    // Configuration read by VectorDataSet.openResource. It carries the
                    // vector-dataset switch, the publisher symbol library, the raw dataset just
                    // opened and the legend built from its model definitions.
                    TreeMap<String, Object> configuration = new TreeMap<String, Object>();
                    configuration.put("configUseVectorDataSet", Boolean.TRUE);
                    configuration.put("configSymbolLibrary", SymbolLibraryUtil.getSymbolLibrary("DefaultPublisherSymbols", "CODE:/resources_ext_ind_publisher2/symbols/default_publisher_symbols.txt"));
                    configuration.put("configDataSet", photoDataSet);
                    configuration.put("configLegend", legend);
                    VectorDataSet stylableDataSet = VectorDataSet.openResource(getPhotoPositionLocations(camera).get(0), true, new DataSetFactory(), configuration);
                    // Attaches the resource metadata to the styled dataset so consumers of that
                    // dataset can read it.
                    stylableDataSet.setMetaData(getResource().resource_metadata);
                    photoDataSets.put(camera, stylableDataSet);
                    // Each camera's bounds are added to the shared photoBounds, so the union
                    // covers all cameras.
                    photoBounds.add(stylableDataSet.getDataSet().getBounds());
                }
            }
            Message.print(TAG, "Photo bounds: " + photoBounds.toString());
            // Pointcloud
            String pcLocation = FileSystem.getSiblingFile(getLocation(), "pointcloud/point_cloud.opc");
            // True when the pointcloud_point_count metadata is above zero, or, without that field,
            // when the .opc file exists.
            pointCloudAvailable = hasObjects(pcLocation, "pointcloud_point_count");
            Message.print(TAG, "Pointcloud available : " + pointCloudAvailable);
            if (pointCloudAvailable) {
                try {
                    pointCloud = new PointCloudDataModel(pcLocation);
                    // Blocks until the model is ready. An exception here only disables the point
                    // cloud and leaves the rest of the load going.
                    pointCloud.isReady().waitFor();
                }catch (Exception e) {
                    Message.printError(TAG, e, "Error opening pointcloud!");
                    pointCloudAvailable = false;
                    pointCloud = null;
                }
            }
            // Mesh
            meshAvailable = isAvailable(meshLocation(), "mesh_available");
            Message.print(TAG, "Mesh available : " + meshAvailable);
            if (isObliqueMapping()) {
                // Reference values are only read for oblique-mapping runs; other runs keep
                // referenceZ null and referencePan 0.0.
                String referenceZ = properties.getProperty("reference.z");
                if (referenceZ != null) {
                    this.referenceZ = new Double(Numbers.getDouble(
                            referenceZ, 0.0));
                    Message.print(TAG, "Reference Z : " + this.referenceZ);
                }
                referencePan = Numbers.getDouble(properties
                        .getProperty("reference.pan"), 0.0);
                Message.print(TAG, "Reference Pan : " + referencePan);
            }
            // Ortho
            this.orthoAvailable = FileSystem.existsAsync(getOrthoLocation()).waitFor();
            Message.print(TAG, "Ortho available : " + this.orthoAvailable);
            // DTM
            String demLocation = getDEMLocation();
            demAvailable = isAvailable(demLocation, "dtm_available");
            Message.print(TAG, "DEM available : " + demAvailable);
            if (demAvailable ) {
                try {
                    Message.print(TAG, "Read DEM file : " + demLocation);
                    // The read is clipped to the photo positions' extent in photoCrs, so DEM
                    // heights outside that area are not loaded.
                    CRSSpatialBounds bounds = new CRSSpatialBounds(this.photoCrs, photoBounds);
                    Message.print(TAG, "Clipping read to photo bounds: "+bounds.toString());
                    dem = DEMUtil.readFile(demLocation, bounds, true);
                    // A null DEM is turned into an exception so the catch below clears both
                    // demAvailable and dem in one place.
                    if (dem == null) {
                        throw new RuntimeException("DEM failed to open!");
                    }
                    Message.printDebug(TAG, "DEM is loaded");
                } catch (Exception e) {
                    Message.printError(TAG, e, "Error opening dem!");
                    demAvailable = false;
                    dem = null;
                }
            }
            // Trajectory
            String trajectory = getSimplifiedTrajectoryLocations().get(0);
            trajectoryAvailable = hasObjects(trajectory, "trajectory_length");
            Message.print(TAG, "Simplified trajectory available : " + trajectoryAvailable);
            // Aerial runs never load the trajectory, even when metadata or the file reports it
            // present.
            if (isAerialMapping()) {
                Message.print(TAG, "Simplified trajectory is available, but we are not loading it (aerial run).");
                trajectoryAvailable = false;
            }
            if (trajectoryAvailable) {
                try {
                    // This local raw DataSet shadows the trajectoryDataSet field inside the try
                    // block. The unqualified name below therefore refers to the raw set, while
                    // this. refers to the styled field.
                    DataSet trajectoryDataSet = DataSetFactory.openDataSet(trajectory, true);
                    // The trajectory CRS is read from the .ord file next to the trajectory,
                    // independently of photoCrs.
                    trajectoryCrs = ResourceCRS.getResourceCRS(FileSystem.replaceExtension(trajectory, "ord"));
                    Message.print(TAG, "CRS simplified trajectory : "+trajectoryCrs);
                    ModelDefinition[] modelDefinitions = trajectoryDataSet.getModelDefinitions();
                    TreeMap<String, Object> configuration = new TreeMap<String, Object>();
                    configuration.put("configUseVectorDataSet", Boolean.TRUE);
                    configuration.put("configDataSet", trajectoryDataSet);
                    configuration.put("configLegend", b(this, modelDefinitions));
                    this.trajectoryDataSet = VectorDataSet.openResource(trajectory, true, new DataSetFactory(), configuration);
                    this.trajectoryDataSet.setMetaData(getResource().resource_metadata);
                    // When the raw dataset has no user name, a copy of its description is renamed
                    // "Simplified Trajectory" and set back on the raw dataset.
                    if (trajectoryDataSet.getDataSetDescription().getUserName() == null) {
                        DataSetDescription description = trajectoryDataSet.getDataSetDescription().copy();
                        description.setUserName("Simplified Trajectory");
                        trajectoryDataSet.setDataSetDescription(description);
                    }
                } catch (Exception e) {
                    Message.printError(TAG, e, "Error opening simplified trajectory!");
                    // Here trajectoryDataSet refers to the field again, because the local one is
                    // out of scope in the catch. A failure therefore clears the styled dataset.
                    trajectoryAvailable = false;
                    trajectoryDataSet = null;
                }
            }
            // Resolved only after every optional part has been tried; a failing point cloud, DEM
            // or trajectory does not reject the run.
            isReady().resolve(this);
        } catch (Exception e) {
            Message.printError(TAG, e, "Error opening loading mobile project run data");
            // Reached for failures outside the guarded optional sections, such as reading the
            // properties, the CRS or the photo datasets.
            isReady().reject(e);
        }
        return this;
    }

    @Override
    public final boolean isOrthoAvailable() {
        return this.orthoAvailable;
    }

    /**
     * Get the location of the ortho file
     */
    @Override
    public final String getOrthoLocation() {
        // Builds ortho/ortho.omi beside the run location. When server.location is configured, "@"
        // and that value are appended, for example ortho/ortho.omi@S for a server value S.
        String ortho = FileSystem.getSiblingFile(location, "ortho/ortho.omi");
        String serverLocation = getConfiguration().getProperty("server.location", null);
        if (serverLocation != null)
            return ortho + "@" + serverLocation;
        return ortho;
    }

    /**
     * Get the mesh location
     * @return Mesh location
     */
    private String meshLocation() {
        // Same sibling-plus-server pattern as getOrthoLocation, used for both the availability
        // check in load() and the layer match in findResourceForViewLayer.
        String mesh = FileSystem.getSiblingFile(getLocation(), "mesh/mesh.3dtiles");
        String serverLocation = getConfiguration().getProperty("server.location", null);
        if (serverLocation != null)
            return mesh + "@" + serverLocation;
        return mesh;
    }

    @Override
    public final ArrayList<String> getMeshLocations() {
        // Builds a new list on each call from meshLocation(), which is recomputed from the
        // configuration every time.
        ArrayList<String> l = new ArrayList<String>();
        if (meshLocation() != null)
            l.add(meshLocation());
        return l;
    }

    @Override
    public final boolean isMeshAvailable() {
        return meshAvailable;
    }

    /**
     * Check object availability
     * @param location file location
     * @param metadataName check with metadata if available
     * @return True if objects exist
     */
    private boolean hasObjects(String location, String metadataName) {
        // A metadata count takes priority over the filesystem, even when it says zero. For
        // example, planar2_image_count = 0 gives false although the locations file may exist.
        if (hasMetadata(metadataName)) {
            Message.print(TAG, "Using metadata field '"+metadataName+"' to avoid filesystem access.");
            if (Numbers.getInteger(getMetadata(metadataName), 0) > 0)
                return true;
            return false;
        } else {
            return FileSystem.exists(location);
        }
    }

    /**
     * Check value availability
     * @param location file location
     * @param metadataName check with metadata if available
     * @return True if value exists
     */
    private boolean isAvailable(String location, String metadataName) {
        // Same metadata-first rule as hasObjects, but the metadata value is a boolean flag instead
        // of a count.
        if (hasMetadata(metadataName)) {
            Message.print(TAG, "Using metadata field '"+metadataName+"' to avoid filesystem access.");
            return Numbers.getBoolean(getMetadata(metadataName), false);
        } else {
            return FileSystem.exists(location);
        }
    }

    /**
     * Adds cameras to a list of cameras.
     * @param cameras Output. Cameras list.
     * @param prefix Prefix of cameras.
     * @param maxCameraId Maximum camera id to be checked.
     */
    private void addCameras(List<String> cameras, String prefix, int maxCameraId) {
        // Check all possible cameras, identified by name prefix and number, e.g. "planar4".
        for (int i = 1; i < maxCameraId + 1; i++) {
            String cameraName = prefix+i;
            Message.print(TAG, "Checking camera '" + cameraName + "'");
            // Presence is tested against the camera's locations.ovt, or against the
            // <camera>_image_count metadata field when that field exists.
            if (hasObjects(getPhotoPositionLocations(cameraName).get(0), cameraName + "_image_count")) {
                Message.print(TAG, "Found camera '" + cameraName + "'");
                cameras.add(cameraName);
            } else {
                break;
            }
        }
    }

    /**
     * Returns true if a metadata field is available.
     * @param key Metadata field name.
     * @return True if the field is available.
     */
    private boolean hasMetadata(String key) {
        // A key counts as present when the resource metadata holds any value for it, so metadata
        // presence decides between metadata and filesystem checks throughout load().
        if (getResource().resource_metadata.getProperty(key) != null)
            return true;
        return false;
    }

    /**
     * Get a metadata property.
     * @param key Metadata field name.
     * @return Metadata property or null if property is missing.
     */
    private String getMetadata(String key) {
        return getResource().resource_metadata.getProperty(key);
    }

    /**
     * Get the properties
     */
    @Override
    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Find the corresponding resource of a view-layer.
     * @param viewLayer View layer
     * @return M3D resource or null
     */
    @Override
    public final Resource findResourceForViewLayer(ViewLayer viewLayer) {
        // A mesh layer matches by resource name against the current mesh location. A point cloud
        // layer matches by data model identity. A vector layer matches when it holds any model of
        // the trajectory or of a camera's photo dataset. Anything else yields null.
        if (viewLayer instanceof C3DTilesLayer) {
            C3DTilesLayer layer = (C3DTilesLayer) viewLayer;
            if (Strings.equals(meshLocation(), layer.getResourceName())) {
                return getResource();
            }
        }
        if (viewLayer instanceof PointCloudLayer) {
            PointCloudLayer layer = (PointCloudLayer) viewLayer;
            if (layer.hasDataModel(pointCloud)) {
                return getResource();
            }
        }
        if (viewLayer instanceof VectorLayer) {
            VectorLayer layer = (VectorLayer) viewLayer;
            // trajectory
            if (trajectoryDataSet != null) {
                ArrayList<VectorDataModel> models = trajectoryDataSet.getModels();
                for (VectorDataModel model : models) {
                    if (layer.hasDataModel(model))
                        return getResource();
                }
            }
            // photos
            for (String cameraName : photoDataSets.keySet()) {
                ArrayList<VectorDataModel> models = photoDataSets.get(cameraName).getModels();
                for (VectorDataModel model : models) {
                    if (layer.hasDataModel(model))
                        return getResource();
                }
            }
        }
        return null;
    }

    /**
     * Close
     */
    @Override
    public final void close() {
        // Drops the photo dataset references and closes the point cloud model; the trajectory and
        // DEM fields are left as they are.
        photoDataSets.clear();
        if (pointCloud != null)
            pointCloud.close();
    }

    @Override
    public final CRSSpatialBounds getEnvelope() {
        String crs = null;
        SpatialBounds envelope = new SpatialBounds();
        if (photoBounds.isValid()) {
            crs = photoCrs;
            envelope.add(photoBounds);
        }
        if (pointCloudAvailable) {
            if (crs == null)
                crs = pointCloud.getFileCRS();
            // Point cloud bounds are converted from their own file CRS into the chosen CRS before
            // being merged.
            SpatialBounds pointCloudBounds = pointCloud.getFileBounds().transformToCRS(pointCloud.getFileCRS(), crs);
            envelope.add(pointCloudBounds);
        }
        if (this.envelopeCrs == null) {
            // Computed once, around the center of the first envelope, and reused by later calls.
            this.envelopeCrs = LocalGeoGraphicPlane.createMetricCRS(crs, envelope.getCenter2D());
        }
        CRSSpatialBounds envelopeInCRS = new CRSSpatialBounds(this.envelopeCrs, envelope.transformToCRS(crs, this.envelopeCrs));
        // add 100 meter margin
        envelopeInCRS.getBounds().extendMargin(100.0, false);
        return envelopeInCRS.transformTo(crs);
    }

    @Override
    public final Double getCameraHeight() {
        // Returns null when photo.camera.height is absent, so callers can tell a missing height
        // apart from a real value.
        String height = properties.getProperty("photo.camera.height");
        if (height == null)
            return null;
        return new Double(Numbers.getDouble(height, 0.0));
    }

    @Override
    public final String getContentType() {
        return contentType;
    }

    @Override
    public final boolean hasPlanarCamera() {
        boolean result = false;
        // Stops at the first camera that MobileProject.isPlanarCamera accepts; an empty camera
        // list gives false.
        for (String camera : cameras) {
            if (MobileProject.isPlanarCamera(camera)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public final boolean hasSphericalCamera() {
        boolean result = false;
        // Same scan as hasPlanarCamera, using MobileProject.isSphericalCamera.
        for (String camera : cameras) {
            if (MobileProject.isSphericalCamera(camera)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public final boolean isPointCloudAvailable() {
        return pointCloudAvailable;
    }

    @Override
    public final boolean isDEMAvailable() {
        return demAvailable;
    }

    @Override
    public final String getDEMLocation() {
        // Builds dtm/dtm.dem beside the run location, with the same optional "@" server suffix as
        // the ortho and mesh paths.
        String dem = FileSystem.getSiblingFile(location, "dtm/dtm.dem");
        String serverLocation = getConfiguration().getProperty("server.location", null);
        if (serverLocation != null)
            return dem + "@" + serverLocation;
        return dem;
    }

    /**
     * Get 3D-coordinate on the intersection of a ray and the 2.5D dem.
     * @param dstCRS Destination CRS of the coordinate.
     * @param ray Ray
     * @param returnNaNIfOutside Return NaN value if outside of the DEM.
     * @return Coordinate
     */
    @Override
    public final CRSCoordinate getDemIntersection(String dstCRS, OLine3D ray, boolean returnNaNIfOutside) {
        // Returns null when no DEM is loaded, when the ray has no hit, when the hit is the zero
        // point, or when the hit's x is not a number.
        if (dem== null)
            return null;

        // The DEM computes the hit using dstCRS. With returnNaNIfOutside set, a ray outside the
        // DEM produces a NaN point instead of null.
        OPoint3D intersection = dem.getRayIntersectionPoint(dstCRS, ray, returnNaNIfOutside);
        if (intersection == null)
            return null;

        // Skip zero
        if (intersection != null && intersection.isZero()) {
            return null;
        }
        // Skip missing value
        if (intersection != null && !Numbers.isNumber("" + intersection.getX())) {
            return null;
        }
        // The result is labelled with the DEM's CRS.
        return new CRSCoordinate(dem.getCRS(), intersection.getCoordinate());
    }
    /**
     * Get 3D-coordinate (z=dem value) of a spatial 2D coordinate on the 2.5D dem
     * @param spatialCoordinate Spatial coordinate.
     * @param returnNaNIfOutside Return NaN if outside of the DEM.
     * @return Coordinate
     */
    @Override
    public final CRSCoordinate getDemHeightValue(CRSCoordinate spatialCoordinate, boolean returnNaNIfOutside) {
        if (dem == null)
            return null;

        // MDouble is an output holder: getHeightValue writes the height into it and returns
        // whether a value was found.
        MDouble heightValue = new MDouble(0.0);
        boolean foundHeightValue = dem.getHeightValue(spatialCoordinate, heightValue, returnNaNIfOutside);
        if (foundHeightValue) {
            // The input's x and y are moved into the DEM CRS and only z is replaced. For example,
            // (x, y) in photoCrs becomes (x', y', h) in the DEM CRS, where h is the DEM height.
            Coord3dDouble coordinate = Coord3dDouble.fromCoordinate(spatialCoordinate.transformTo(dem.getCRS()).getCoordinate());
            coordinate.setZ(heightValue.get());
            return new CRSCoordinate(dem.getCRS(), coordinate);
        }
        return null;
    }

    @Override
    public final boolean isSimplifiedTrajectoryAvailable() {
        return trajectoryAvailable;
    }

    @Override
    public final ArrayList<String> getResourceLocations() {
        ArrayList<String> l = new ArrayList<String>();
        l.add(getLocation());
        return l;
    }

    @Override
    public final ArrayList<String> getSimplifiedTrajectoryLocations() {
        ArrayList<String> l = new ArrayList<String>();
        // Single fixed path trajectory_simplified/trajectory_simplified.ovt beside the run; load()
        // uses its first entry.
        l.add(FileSystem.getSiblingFile(getLocation(), "trajectory_simplified/trajectory_simplified.ovt"));
        return l;
    }

    @Override
    public final ArrayList<VectorDataSet> getSimplifiedTrajectoryDataSets() {
        ArrayList<VectorDataSet> l = new ArrayList<VectorDataSet>();
        if (trajectoryDataSet != null)
            l.add(trajectoryDataSet);
        return l;
    }

    /**
     * Find simplified trajectories in 2d/3d bounds.
     * @param bounds
     * @param outputSpatialCRS
     * @param overlap
     * @return List of simplified trajectories.
     */
    @Override
    public final ArrayList<SimplifiedTrajectoryObject> findSimplifiedTrajectoriesInArea(CRSSpatialBounds bounds, String outputSpatialCRS, boolean overlap) throws Exception {
        // Lists the model blocks touching the view built from bounds, sums their object counts,
        // and stops with an empty result at 10000 or more. Otherwise it reads every object and
        // keeps lines that overlap the bounds when overlap is requested. Each kept line is
        // returned in outputSpatialCRS.
        ArrayList<SimplifiedTrajectoryObject> result = new ArrayList<SimplifiedTrajectoryObject>();
        ViewDefinition view = null;
        if (bounds != null)
            view = ViewDefinition.createForBounds(bounds.getBounds(), bounds.getCRS());
        int objectCount = 0;
        Message.print(TAG, "Finding simplified trajectories inside the search area " + bounds);
        // No simplified trajectory loaded
        if (trajectoryDataSet == null)
            return result;
        // Get simplified trajectory data set
        DataSet simplifiedTrajectoryDataSet = trajectoryDataSet.getDataSet();
        if (simplifiedTrajectoryDataSet == null)
            return result;
        ModelDefinition[] models = trajectoryDataSet.getDataSet().getModelDefinitions();
        if (models == null || models.length == 0)
            return null;
        // Only the first model definition of the trajectory dataset is searched.
        long modelId = models[0].getId();

        // Get nr of objects
        ArrayList<String> blockIds = simplifiedTrajectoryDataSet.listModelBlocks(modelId, view, null);
        long objectCountLong = 0L;
        for (String blockId : blockIds) {
            long count = simplifiedTrajectoryDataSet.getModelBlockObjectCount(modelId, blockId);
            objectCountLong = Numbers.addLong(objectCountLong, count);
        }
        Message.print(TAG, "Reading " + objectCountLong + " simplified coverages.");
        if (Numbers.compareLong(objectCountLong, maxTrajectoriesPerFetch) >= 0) {
            Message.print(TAG, "Aborting simplified trajectory fetch for area " + bounds + " that results in " + objectCountLong + " simplified trajectories.");
            return result;
        }
        // Read objects
        CRSSpatialBounds bounds2d = null;
        // The overlap test needs the bounds in the trajectory's own CRS, because the line
        // geometries are stored in trajectoryCrs.
        if (bounds != null)
            bounds2d = bounds.transformTo(trajectoryCrs);
        for (String blockId : blockIds) {
            Model modelBlock = simplifiedTrajectoryDataSet.getModelBlock(modelId, blockId);
            for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                // Counts every object read, including ones the overlap test drops, so the closing
                // log compares read against kept.
                objectCount++;
                // Read coordinate attribute
                SpatialInformationObject object = modelBlock.getObject(i);
                SpatialLine line = (SpatialLine) object.getSpatialObject();
                // Overlap
                if (overlap && bounds2d != null) {
                    if (!line.hasOverlap(bounds2d.getBounds())) {
                        continue;
                    }
                }
                // Add object
                SimplifiedTrajectoryObject item = new SimplifiedTrajectoryObject();
                item.run = this;
                // The result object reuses the photo-named fields to carry the trajectory dataset,
                // model definition and object.
                item.photoDataSet = simplifiedTrajectoryDataSet;
                item.photoModel = modelBlock.getDefinition();
                item.photoObject = object;
                // set position
                item.spatialObject = new CRSSpatialObject(trajectoryCrs, line).transformTo(outputSpatialCRS);
                result.add(item);
            }
        }
        Message.print(TAG, "Found " + result.size() + " simplified trajectories inside the search area, " + objectCount + " simplified trajectories were read");
        return result;
    }

    @Override
    public final CRSSpatialObject[] getSimplifiedTrajectories(String dstCRS, MapViewer mapViewer) {
        try {
            if (trajectoryDataSet == null) {
                return null;
            }
            ModelDefinition[] models = trajectoryDataSet.getDataSet().getModelDefinitions();
            if (models == null || models.length == 0)
                return null;
            long modelId = models[0].getId();
            // iterate through models
            ModelIterator iterator = trajectoryDataSet.getDataSet().getModelContent(modelId);
            if (iterator == null)
                return null;
            Model model = iterator.nextBlock();
            if (model == null) {
                // The iterator is closed before each early return that follows its opening, and
                // after the objects are copied.
                iterator.close();
                return null;
            }
            int count = model.getObjectCount();
            if (count == 0) {
                iterator.close();
                return null;
            }
            // Get the coverages
            CRSSpatialObject[] result = new CRSSpatialObject[count];
            for (int i = 0; i < count; i++) {
                SpatialInformationObject object = model.getObject(i);
                SpatialObject spatial = object.getSpatialObject();
                result[i] = new CRSSpatialObject(trajectoryCrs, spatial).transformTo(dstCRS);
            }
            iterator.close();
            return result;
        } catch (Exception e) {
            Message.printError(TAG, e, "Error while get simplified-trajectory objects");
        }
        return null;
    }

    @Override
    public final ArrayList<String> getTags(String prefix, boolean includeChildren) {
        // Null when there is no resource or it has no tags; otherwise the resource tags filtered
        // by prefix through MobileProject.filterTags.
        Resource resource = getResource();
        if (resource == null)
            return null;
        if (resource.tags == null)
            return null;
        return MobileProject.filterTags(resource.tags, prefix);
    }

    @Override
    public final ArrayList<TimePeriod> getTimePeriods(boolean includeChildren) {
        // The list holds zero or one period, taken from the resource by
        // MobileProject.getTimePeriod.
        ArrayList<TimePeriod> list = new ArrayList<TimePeriod>();
        TimePeriod p = MobileProject.getTimePeriod(getResource());
        if (p != null)
            list.add(p);
        return list;
    }

    // -------------------------------------------------------------------------
    // Photos

    @Override
    public final String[] getCameras() {
        // Returns a new array each call, so callers cannot change the internal camera list through
        // it.
        return cameras.toArray(new String[0]);
    }

    @Override
    public final ArrayList<String> getPhotoPositionLocations(String camera) {
        ArrayList<String> l = new ArrayList<String>();
        // For camera planar1 this gives planar1/locations.ovt beside the run location. addCameras
        // calls it before any dataset exists, to probe for the camera.
        l.add(FileSystem.getSiblingFile(getLocation(), camera + "/locations.ovt"));
        return l;
    }

    @Override
    public final ArrayList<VectorDataSet> getPhotoPositionDataSets(String camera) {
        // A null camera returns every camera's dataset in map key order; an unknown camera returns
        // an empty list.
        ArrayList<VectorDataSet> l = new ArrayList<VectorDataSet>();
        if (camera == null) {
            for (VectorDataSet photoDataSet : photoDataSets.values()) {
                l.add(photoDataSet);
            }
        } else {
            VectorDataSet photoDataSet = photoDataSets.get(camera);
            if (photoDataSet != null) {
                l.add(photoDataSet);
            }
        }
        return l;
    }

    @Override
    public final ArrayList<PointCloudDataModel> getPointCloudDataModels() {
        ArrayList<PointCloudDataModel> l = new ArrayList<PointCloudDataModel>();
        if (pointCloud != null)
            l.add(pointCloud);
        return l;
    }

    @Override
    public final CRSSpatialBounds getPhotoBounds() {
        // Wraps the shared photoBounds with photoCrs on each call.
        return new CRSSpatialBounds(photoCrs, photoBounds);
    }

    /**
     * Find photos inside a bounding box around a 2D or 3D coordinate.
     * @param context Find photo query context, if null the same attributes will be read multiple times.
     * @param parameters
     * @param outputSpatialCRS
     * @return List of photos.
     */
    @Override
    public final ArrayList<PhotoObject> findPhotosInArea(FindPhotoContext context, FindPhotosInAreaParameters parameters, String outputSpatialCRS) throws Exception {
        // The tag and time filters apply to the whole run, so a failing filter returns an empty
        // list before any dataset is touched.
        if (parameters.tagFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTagVisibility(resource, parameters.tagFilter);
            if (!visible) {
                Message.printWarning(TAG, "Find Photos : Don't use resource "+resource.id+" because tag-filter = "+parameters.tagFilter);
                return new ArrayList<PhotoObject>();
            }
        }
        if (parameters.timeFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTimeVisibility(resource, parameters.timeFilter);
            if (!visible) {
                Message.printWarning(TAG, "Find Photos for box 2D : Don't use resource "+resource.id+" because time-filter = "+parameters.timeFilter);
                return new ArrayList<PhotoObject>();
            }
        }
        ArrayList<PhotoObject> result = new ArrayList<PhotoObject>();
        CRSSpatialBounds bounds = parameters.bounds;
        // Bounds go to photoCrs, because block listing and point coordinates are in that CRS.
        bounds = bounds.transformTo(photoCrs);
        // Circle search filter
        Rectangle2D.Double rect = bounds.getBounds().getRectangle();
        Coord2dDouble circleCenter = new Coord2dDouble(rect.getCenterX(), rect.getCenterY());
        // The circle filter uses the box center and the smaller box side as radius. For a 40 by 20
        // box the radius is 20, so a point 25 units from the center is dropped when
        // returnObjectsInCircle is set.
        double circleRadius = Math.min(rect.width, rect.height);
        ViewDefinition view = ViewDefinition.createForBounds(bounds.getBounds(), bounds.getCRS());
        // Output CRS
        if (outputSpatialCRS == null) {
            // Without an explicit output CRS, results come back in the caller's original bounds
            // CRS, not in photoCrs.
            outputSpatialCRS = parameters.bounds.getCRS();
        }
        int objectCount = 0;
        Message.print(TAG, "Finding photos inside the search area " + bounds);
        for (String camera : cameras) {
            // The spherical/planar switches and the camera filter decide which cameras take part.
            if (!MobileProject.isSupportedCamera(parameters.returnSphericals, parameters.returnPlanars, parameters.cameraFilter, camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            // Photo positions are always read from model 1 of each camera dataset.
            long modelId = 1;
            // Get nr of objects
            ArrayList<String> blockIds = dataSet.listModelBlocks(modelId, view, bounds);
            long objectCountLong = 0L;
            for (String blockId : blockIds) {
                long count = dataSet.getModelBlockObjectCount(modelId, blockId);
                objectCountLong = Numbers.addLong(objectCountLong, count);
            }
            Message.print(TAG, "Found " + objectCountLong + " photos for camera '" + camera + "'");
            // A camera over the cap discards the whole search, including photos already collected
            // from earlier cameras.
            if (Numbers.compareLong(objectCountLong, maxPhotosPerFetch) >= 0) {
                Message.print(TAG, "Aborting photo-position fetch for area " + bounds + " that results in " + objectCountLong + " photos for camera '" + camera+"'");
                return new ArrayList<PhotoObject>();
            }
            // Read photos
            for (String blockId : blockIds) {
                // With a context, a block read by an earlier search is reused by dataset name and
                // block id, and a newly read block is stored for later searches.
                // findClosestPhotoAtDistanceIndex relies on this when it is called with growing
                // distances.
                Model modelBlock = null;
                if (context != null) {
                    modelBlock = context.getResourceBlock(dataSet.getDataSetName(), blockId);
                }
                if (modelBlock == null) {
                    modelBlock = dataSet.getModelBlock(modelId, blockId);
                    if (context != null) {
                        context.setResourceBlock(dataSet.getDataSetName(), blockId, modelBlock);
                    }
                } else {
                    if (context != null) {
                        Message.print(TAG, "Skipped block read!");
                    }
                }
                for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                    objectCount++;
                    // Read coordinate attribute
                    SpatialInformationObject object = modelBlock.getObject(i);
                    // Photo positions are point geometries; the first coordinate is the photo
                    // position used by the circle test.
                    SpatialPoint point = (SpatialPoint) object.getSpatialObject();
                    // Circle search
                    if (parameters.returnObjectsInCircle) {
                        // The distance is 2D and in photoCrs units, since both the center and the
                        // point are in that CRS.
                        double d2 = CoordinateUtils.distance2D(circleCenter, point.getCoordinate(0));
                        if (d2 > circleRadius) {
                            // Skip this photo, because it's outside of the search circle.
                            continue;
                        }
                    }
                    // Add object
                    PhotoObject photo = PhotoObject.create(this, camera, dataSet, modelBlock.getDefinition(), object, outputSpatialCRS);
                    result.add(photo);
                }
            }
        }
        // Direction filter
        if (parameters.directionFilter != null) {
            // Applied once after all cameras, on the combined list.
            result = M3DResourceUtil.filterPhotoDirection(result, parameters.directionFilter);
            Message.print(TAG, "Found "+result.size()+" after direction filter ("+parameters.directionFilter+")");
        }
        Message.print(TAG, "Found " + result.size() + " photos inside the search area, " + objectCount + " photos were read");
        return result;
    }

    /**
     * Get photos between two timestamps.
     * @param parameters Search parameters.
     * @param outputCRS CRS for resulting photo position objects.
     * @return List of photos.
     */
    @Override
    public final ArrayList<PhotoObject> findPhotosInVideoTimestampRange(FindPhotosInVideoRangeParameters parameters, String outputCRS) throws Exception {
        // Collects, per supported camera, photos whose video file name equals the requested one
        // and whose video time lies within start and end, both inclusive. Cameras whose default
        // attribute set lacks either video attribute are skipped.
        ArrayList<PhotoObject> result = new ArrayList<PhotoObject>();
        Message.print(TAG, "Finding photos for video '" + parameters.videoFilename + "'");
        for (String camera : cameras) {
            if (!MobileProject.isSupportedCamera(parameters.returnSphericals, parameters.returnPlanars, parameters.cameraFilter, camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            ModelDefinition modelDefinition = dataSet.getModelDefinition(1);
            // Get attribute set
            AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
            if (attributeSetDefinition.find(PhotoAttributes.VIDEO_FILENAME.getName()) == null)
                continue;
            if (attributeSetDefinition.find(PhotoAttributes.VIDEO_TIME.getName()) == null)
                continue;
            // Query objects
            AttributeRestriction restriction = new AttributeRestriction(modelDefinition.getId());
            restriction.add(new AttributeRestrictionItem(attributeSetDefinition.getName(), PhotoAttributes.VIDEO_FILENAME.getName(), "IN", new Object[] {parameters.videoFilename}, false));
            restriction.add(new AttributeRestrictionItem(attributeSetDefinition.getName(), PhotoAttributes.VIDEO_TIME.getName(), ">=", new Object[] {parameters.videoTimeStart}, false));
            restriction.add(new AttributeRestrictionItem(attributeSetDefinition.getName(), PhotoAttributes.VIDEO_TIME.getName(), "<=", new Object[] {parameters.videoTimeEnd}, false));
            // The three restriction items are combined in one query on the camera's model, so
            // matching is done by the dataset instead of by reading blocks here.
            SpatialInformationObject[] model = dataSet.getObjects(modelDefinition.getId(), restriction, null);
            // Get the photo objects.
            for (int i=0; i<model.length; i++) {
                SpatialInformationObject object = model[i];
                PhotoObject photo = PhotoObject.create(this, camera, dataSet, modelDefinition, object, outputCRS);
                result.add(photo);
            }
        }
        Message.print(TAG, "Found "+result.size()+" photos in video time range.");
        return result;
    }

    /**
     * Get first photo.
     * @param parameters Search parameters.
     * @return First photo or null.
     */
    @Override
    public final PhotoObject findFirstPhoto(FindClosestPhotoParameters parameters) throws Exception {
        // Skips the whole run when it fails the tag or time filter, then returns the first object
        // of the first non-empty block of the first supported camera. Planar cameras are tried
        // before the panorama.
        if (parameters.tagFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTagVisibility(resource, parameters.tagFilter);
            if (!visible) {
                Message.printWarning(TAG, "Find First Photo : Don't use resource "+resource.id+" because tag-filter = "+parameters.tagFilter);
                return null;
            }
        }
        if (parameters.timeFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTimeVisibility(resource, parameters.timeFilter);
            if (!visible) {
                Message.printWarning(TAG, "Find First Photo : Don't use resource "+resource.id+" because time-filter = "+parameters.timeFilter);
                return null;
            }
        }
        Message.print(TAG, "Finding first photo");
        for (String camera : cameras) {
            // No camera filter is passed here; only the spherical and planar switches limit the
            // cameras.
            if (!MobileProject.isSupportedCamera(parameters.returnSphericals, parameters.returnPlanars, null, camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            ModelIterator model = dataSet.getModel(1, null, true, true, null);
            if (model == null) {
                continue;
            }
            // Read blocks until we find first object.
            Model modelBlock = null;
            // Empty blocks are skipped, so a camera whose blocks are all empty falls through to
            // the next camera.
            while ((modelBlock = model.nextBlock()) != null) {
                if (modelBlock.getObjectCount() <= 0)
                    continue;
                Message.print(TAG, "Found first photo");
                SpatialInformationObject object = modelBlock.getObject(0);
                // The first photo is always created in photoCrs.
                PhotoObject photo = PhotoObject.create(this, camera, dataSet, modelBlock.getDefinition(), object, photoCrs);
                model.close();
                return photo;
            }
            model.close();
        }
        Message.print(TAG, "Unable to find first photo");
        return null;
    }

    /**
     * Read all photos.
     * @param envelopeCenter Center coordinate for meter projection.
     * @return List of photos.
     */
    @Override
    public final ArrayList<PhotoObject> findAllPhotos(CRSCoordinate envelopeCenter) throws Exception {
        // The cache ignores envelopeCenter on later calls; all cached photos keep the CRS of the
        // first call's center. The returned list is the cached instance itself.
        if (allPhotos != null)
            return allPhotos;
        Message.print(TAG, "Reading all photos");
        allPhotos = new ArrayList<PhotoObject>();
        for (String camera : cameras) {
            // All cameras are read, with no camera filter and no count cap.
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            ModelIterator model = dataSet.getModel(1, null, true, true, null);
            if (model == null) {
                continue;
            }
            // Read all objects
            Model modelBlock = null;
            while ((modelBlock = model.nextBlock()) != null) {
                for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                    SpatialInformationObject object = modelBlock.getObject(i);
                    allPhotos.add(PhotoObject.create(this, camera, dataSet, modelBlock.getDefinition(), object, envelopeCenter.getCRS()));
                }
            }
            model.close();
        }
        Message.print(TAG, "Read all photos");
        return allPhotos;
    }

    /**
     * Find the closest photo of a list of photos. Writes its distance to PhotoObject.setSortDistance()
     * @param mapViewer
     * @param envelopeCenter The coordinate where the camera view is looking at the moment.
     * @param findClosestPhotoParameters
     * @param photos List of photos.
     * @return Closest photo or null.
     */
    public static PhotoObject findClosestPhoto(MobileProject project, MapViewer mapViewer, CRSCoordinate envelopeCenter, FindClosestPhotoParameters findClosestPhotoParameters, ArrayList<PhotoObject> photos) throws Exception {
        // Picks the photo with the smallest distance and stores every photo's distance with
        // setSortDistance. Spatial mode measures meters from the search center to the photo
        // position. Pixel mode measures how far the target sits from the image center, or, in 2D,
        // the angle from the photo's pan. An empty list gives null.
        if (photos.size() <= 0)
            return null;
        // This is where the user is looking
        CRSCoordinate searchCenterCoord = null;
        // The view position replaces the envelope center only in spatial mode, and only when
        // searchCenter is SEARCH_CENTER_VIEW or SEARCH_CENTER_FOCUS_AND_VIEW.
        if (findClosestPhotoParameters.findCloserPhotoAlgorithm == FindClosestPhotoParameters.FIND_CLOSER_PHOTO_SPATIAL_DISTANCE) {
            if (findClosestPhotoParameters.viewPosition != null) {
                // Use the view position, not the envelope center.
                if (Strings.equals(findClosestPhotoParameters.searchCenter, FindClosestPhotoParameters.SEARCH_CENTER_VIEW) || Strings.equals(findClosestPhotoParameters.searchCenter, FindClosestPhotoParameters.SEARCH_CENTER_FOCUS_AND_VIEW))
                    searchCenterCoord = findClosestPhotoParameters.viewPosition;
            }
        }
        if (searchCenterCoord != null) {
            // Transform to envelopeCenter, because we're comparing 3d coordinates in later code.
            searchCenterCoord = searchCenterCoord.transformTo(envelopeCenter.getCRS());
        }
        // Pick the closest photo.
        Double closestDistance = null;
        PhotoObject closestPhoto = null;
        for (PhotoObject photo : photos) {
            Double distance = null;
            if (findClosestPhotoParameters.findCloserPhotoAlgorithm == FindClosestPhotoParameters.FIND_CLOSER_PHOTO_PIXEL_DISTANCE) {
                // Calculate pixel distance
                CRSCoordinate searchCenterCrs = envelopeCenter;
                // Each photo may come from another run, so the projection is asked of the photo's
                // own run, with panoramas converted to the ideal camera.
                PhotoProjection projection = photo.run.getPhotoProjection(photo, true);
                if (projection == null) {
                    distance = null;
                } else {
                    // Transform to local meter crs
                    String dstCRS = LocalGeoGraphicPlane.createMetricCRS(projection.getPositionCRS(), projection.getPosition().getCoordinate());
                    projection = projection.transformToCRS(dstCRS);
                    searchCenterCrs = searchCenterCrs.transformTo(dstCRS);
                    // Get pixel position
                    if (searchCenterCrs.getCoordinate().getComponent("z") != null) {
                        // 3D
                        BufferPixelPosition pixelPosition = BufferPixelPosition.create();
                        boolean pixelPositionValid = projection.getPixelPositionWorld(OPoint3D.fromCoordinate(searchCenterCrs.getCoordinate(), true), pixelPosition, false);
                        if (!pixelPositionValid) {
                            distance = null;
                        } else {
                            // The distance is measured from the image center in pixels. A target
                            // that does not project validly into the image gets a null distance.
                            OPoint2D center = new OPoint2D(projection.getCamera().getWidth() / 2, projection.getCamera().getHeight() / 2, true);
                            OPoint2D point = new OPoint2D(pixelPosition.getXf(), pixelPosition.getYf(), true);
                            distance = new Double(center.getDistance(point));
                        }
                    } else {
                        // 2D
                        OPoint3D position3d = projection.getPosition();
                        OLine2D orientation2d = OLine2D.fromPoints(position3d.to2D(), OPoint2D.fromCoordinate(searchCenterCrs.getCoordinate(), false));
                        double anglePrinciple = Math.toDegrees(orientation2d.getAngle());
                        double pan = projection.getPan();
                        // Pan is in [-180...+180]
                        double pixelPosition = pan - (90 - anglePrinciple);
                        while (pixelPosition < -180)
                            pixelPosition += 360;
                        while (pixelPosition > 180)
                            pixelPosition -= 360;
                        distance = Math.abs(pixelPosition);
                    }
                }
            } else {
                // Calculate spatial distance
                if (searchCenterCoord != null) {
                    distance = distanceTo(photo, searchCenterCoord);
                } else {
                    distance = distanceTo(photo, envelopeCenter);
                }
            }
            // Log distance
            photo.setSortDistance(distance);
            Message.print(TAG, "Distance:" + distance);
            // Update closest object (photos without distance never replace a found one)
            if (closestPhoto != null && (distance == null || (closestDistance != null && !(closestDistance > distance))))
                continue;
            closestDistance = distance;
            closestPhoto = photo;
        }
        return closestPhoto;
    }

    /**
     * Calculates the spatial distance between a coordinate and a photo position.
     * @param photo
     * @param coordinate The coordinate
     * @return Distance in meter.
     */
    private static Double distanceTo(PhotoObject photo, CRSCoordinate coordinate) throws Exception {
        // The photo's own projection gives the position. Both points go into a metric CRS centered
        // on that position, so the result is in meters. It is 3D when the input coordinate has z
        // and 2D otherwise; null when there is no projection.
        PhotoProjection projection = photo.run.getPhotoProjection(photo, true);
        if (projection == null) {
            return null;
        } else {
            // Transform to local meter crs
            String dstCRS = LocalGeoGraphicPlane.createMetricCRS(projection.getPositionCRS(), projection.getPosition().getCoordinate());
            projection = projection.transformToCRS(dstCRS);
            CRSCoordinate localCoordinate = coordinate.transformTo(dstCRS);
            CRSCoordinate projectionPosition = new CRSCoordinate(projection.getPositionCRS(), projection.getPosition().getCoordinate());
            // Get distance
            if (coordinate.getCoordinate().getComponent("z") != null) {
                // 3D
                return new Double(CoordinateUtils.distance3D(localCoordinate.getCoordinate(), projectionPosition.getCoordinate()));
            } else {
                // 2D
                return new Double(CoordinateUtils.distance2D(localCoordinate.getCoordinate(), projectionPosition.getCoordinate()));
            }
        }
    }

    @Override
    public final FindClosestPhotoResult findClosestPhotoAtDistanceIndex(MapViewer mapViewer, int distanceIndex, CRSCoordinate searchCenter, FindClosestPhotoParameters params, FindPhotoContext context, ArrayList<PhotoObject> currentList) throws Exception {
        // Negative indexes are treated as 0, and indexes past the end return null. With distances
        // 10, 25, 50 and a max of 30, index 1 searches 25, index 2 searches 30, and index 3
        // returns null.
        int[] searchDistances = params.searchDistances2D;
        // Range check
        if (distanceIndex < 0)
            distanceIndex = 0;
        if (distanceIndex >= searchDistances.length)
            return null;
        // Get search distance.
        double searchDistance = searchDistances[distanceIndex];
        // On the last distance the minPhotos rule is not applied, so the widest search still
        // returns whatever it finds.
        boolean lastDistance = (distanceIndex == searchDistances.length - 1);
        // Limit the search distance to the max search distance
        double maxSearchDistance = getMaxSearchDistance();
        if (searchDistance >= maxSearchDistance) {
            searchDistance = getMaxSearchDistance();
        }
        // When the previous distance already reached the max, this step would repeat the same box.
        // With distances 10, 25, 50 and a max of 20, index 2 returns null because 25 is at least
        // 20.
        if (distanceIndex > 0 && (searchDistances[distanceIndex -1] >= maxSearchDistance)) {
            // The run has already been searched with the same range
            return null;
        }
        Message.print(TAG, "findClosestPhotoAtDistanceIndex: "+distanceIndex+" ("+searchDistance+"m)");
        Message.print(TAG, "Resource: "+location);
        // Skip runs that don't pass the tag-filter
        if (params.tagFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTagVisibility(resource, params.tagFilter);
            if (!visible) {
                Message.print(TAG, "Skip: Not visible due to Tag filter: "+params.tagFilter);
                return null;
            }
        }
        // Skip runs that don't pass the time-filter
        if (params.timeFilter != null) {
            Resource resource = getResource();
            boolean visible = M3DResourceUtil.getResourceTimeVisibility(resource, params.timeFilter);
            if (!visible) {
                Message.print(TAG, "Skip: Not visible due to Time filter: "+params.timeFilter);
                return null;
            }
        }
        // Search for photos
        String dstCRS = LocalGeoGraphicPlane.createMetricCRS(photoCrs, searchCenter.transformTo(photoCrs).getCoordinate());
        // startCoordinate stays the focus point and is used for visibility and distance.
        // centerCoordinate, the box center, moves to the view position only for
        // SEARCH_CENTER_VIEW; FOCUS_AND_VIEW is handled later in findClosestPhoto.
        CRSCoordinate startCoordinate = searchCenter.transformTo(dstCRS);
        CRSCoordinate centerCoordinate = searchCenter.transformTo(dstCRS);
        if (params.viewPosition != null) {
            if (Strings.equals(params.searchCenter, FindClosestPhotoParameters.SEARCH_CENTER_VIEW)) {
                centerCoordinate = params.viewPosition.transformTo(dstCRS);
            }
        }
        // Use 2D or 3D version
        if (searchCenter.getCoordinate().getComponent("z") == null) {
            // A 2D search center also reduces the box center to 2D, so the box does not depend on
            // a height.
            centerCoordinate = new CRSCoordinate(centerCoordinate.getCRS(), CoordinateModel.CM_2D.convert(centerCoordinate.getCoordinate()));
        }
        // The box extends by searchDistance in each axis around the chosen center.
        CRSSpatialBounds bounds = new CRSSpatialBounds(centerCoordinate.getCRS(), SpatialBounds.fromCoordinate(centerCoordinate.getCoordinate(), searchDistance, searchDistance, searchDistance));
        // Search 3D bounds
        FindPhotosInAreaParameters findPhotosInAreaParams = new FindPhotosInAreaParameters();
        findPhotosInAreaParams.copyFrom(params);
        findPhotosInAreaParams.bounds = bounds;
        // Photos are kept only within the circle around the box center and are returned in
        // photoCrs.
        findPhotosInAreaParams.returnObjectsInCircle = true;
        ArrayList<PhotoObject> list = findPhotosInArea(context, findPhotosInAreaParams, photoCrs);
        Message.print(TAG, "Found " + list.size() + " photos");
        // Already-open filter
        if (currentList != null) {
            // Photos the caller already shows are removed, so repeated searches offer new ones.
            list = M3DResourceUtil.filterCurrentList(list, currentList);
            Message.print(TAG, "Found " + list.size() + " photos after already-open ("+currentList.size()+") filter. ");
        }
        // Direction filter
        if (params.directionFilter != null) {
            list = M3DResourceUtil.filterPhotoDirection(list, params.directionFilter);
            Message.print(TAG, "Found "+list.size()+" after direction filter ("+params.directionFilter+")");
        }
        // Focus-filter
        if (params.returnPlanars && params.requireFocusVisible) {
            ArrayList<PhotoObject> visibleList = PlanarPhotos.checkVisibilityPlanarPhotos(this, startCoordinate, list, 0.2, params.isStreetlevel);
            Message.print(TAG, "Found " + visibleList.size() + " focus-visible photos, 20% margin");
            if (visibleList.size() < 10) {
                // not enough photos. try 5% margin
                visibleList = PlanarPhotos.checkVisibilityPlanarPhotos(this, startCoordinate, list, 0.05, params.isStreetlevel);
                Message.print(TAG, "Found " + visibleList.size() + " focus-visible photos, 5% margin");
            }
            list = visibleList;
        }
        // Min photos (not checked for the last distance)
        if (!lastDistance) {
            // Below minPhotos, null is returned so the caller can go on to the next, larger
            // distance.
            if (params.minPhotos > 0 && list.size() < params.minPhotos) {
                Message.print(TAG, "Skip: Found less than minPhotos2D (" + params.minPhotos + ")");
                return null;
            }
        }
        // No photo?
        if (list.size() == 0) {
            Message.print(TAG, "Skip: No photo found.");
            return null;
        }
        // Find the nearest photo
        if (params.findCloserPhotoAlgorithm == FindClosestPhotoParameters.FIND_CLOSER_PHOTO_PIXEL_DISTANCE) {
            Message.print(TAG, "Sorting by pixel distance.");
        }
        if (params.findCloserPhotoAlgorithm == FindClosestPhotoParameters.FIND_CLOSER_PHOTO_SPATIAL_DISTANCE) {
            Message.print(TAG, "Sorting by spatial distance.");
        }
        // Runs before the sort because it writes each photo's sort distance, which the
        // DistanceComparator then orders by.
        PhotoObject closestPhoto = MobileProjectRun.findClosestPhoto(this, mapViewer, startCoordinate, params, list);
        // Sort list of photos
        Collections.sort(list, new DistanceComparator());
        // Next photos
        ArrayList<PhotoObject> photoList = null;
        // relevantPhotos stays null unless relevantPhotosMax is positive; otherwise up to that
        // many photos are taken in distance order through M3DResourceUtil.addUniquePhotos.
        if (params.relevantPhotosMax > 0) {
            photoList = new ArrayList<PhotoObject>();
            int nextPhotosMax = params.relevantPhotosMax;
            if (nextPhotosMax > 0) {
                Message.print(TAG, "Clip the photo list to "+nextPhotosMax+" photos");
                M3DResourceUtil.addUniquePhotos(list, photoList, nextPhotosMax);
            }
        }
        // Result
        FindClosestPhotoResult result = new FindClosestPhotoResult(closestPhoto);
        result.relevantPhotos = photoList;
        return result;
    }

    /**
     * Finds a photo by identifier.
     * @param string Photo identifier.
     * @return Photo or null.
     */
    @Override
    public final PhotoObject findPhotoById(String string) throws Exception {
        // The identifier is split into resource id, camera name and photo id. A camera name not
        // found in this run leaves cameraName null, which makes the loop below search every
        // camera.
        PhotoIdentifier photo = PhotoIdentifier.createFromString(string);
        Long resourceId = photo.getResourceId();
        String cameraName = null;
        for (String cn : cameras) {
            if (Strings.equals(photo.getCameraName(), cn)) {
                cameraName = cn;
            }
        }
        String photoId = photo.getPhotoId();
        Message.print(TAG, "Finding photo id '" + photoId + "' of camera '" + cameraName + "'.");
        // Check resource id
        Long currentResourceId = getResource().id;
        // A present resource id that differs from this run's id ends the search; an identifier
        // without a resource id skips the check.
        if (resourceId != null && Numbers.compareLong(currentResourceId, resourceId) != 0) {
            Message.print(TAG, "Unable to find photo because of resource mismatch.");
            return null;
        }
        // Query filter
        AttributeRestriction restriction = new AttributeRestriction(1);
        restriction.add(new AttributeRestrictionItem("Attributes", PhotoAttributes.PHOTO_ID.getName(), "IN", new Object[] { photoId }, false));
        // Iterate cameras to find matching photo id, unless the camera is known from the identifier.
        PhotoObject result = null;
        for (String cn : cameras) {
            if (result != null)
                break;
            // Open data set
            if (cameraName != null && !Strings.equalsIgnoreCase(cameraName, cn))
                continue;
            DataSet dataSet = photoDataSets.get(cn).getDataSet();
            if (dataSet == null)
                continue;
            // Get Metadata
            ModelDefinition modelDefinition = dataSet.getModelDefinition(1);
            if (modelDefinition == null)
                continue;
            // Run query
            SpatialInformationObject[] rows = dataSet.getObjects(1, restriction, null);
            if (rows == null)
                continue;
            // Check results
            Message.print(TAG, "Query of camera '" + cn + "' found " + rows.length + " objects");
            if (rows.length == 0)
                continue;
            for (SpatialInformationObject row : rows) {
                // Each returned row is checked again by the text form of its photo id attribute;
                // the first exact match is used and ends the camera loop.
                String id = "" + row.getNamedAttributeValue(dataSet, modelDefinition, "Attributes", PhotoAttributes.PHOTO_ID.getName());
                if (Strings.equals(id, photoId)) {
                    Message.print(TAG, "Found photo id '" + photoId + "'");
                    result = PhotoObject.create(this, cn, dataSet, modelDefinition, row, photoCrs);
                    break;
                }
            }
        }
        if (result == null) {
            Message.print(TAG, "Unable to find photo id '" + photoId + "'");
        }
        return result;
    }

    /**
     * Finds a photo by an object wrapper.
     * @param objectWrapper
     * @return Photo or null.
     */
    @Override
    public final PhotoObject findPhotoByWrapper(ObjectWrapper objectWrapper) throws Exception {
        // Returns null when the wrapper is null, when its model has no "Attributes" set, or when
        // that set has no photo id attribute. Otherwise the camera is found by comparing the
        // wrapper's dataset name with each camera dataset's name, and the first match creates the
        // photo in photoCrs.
        Message.print(TAG, "Finding photo for object '" + objectWrapper + "'.");
        if (objectWrapper == null)
            return null;
        DataSet dataSet = objectWrapper.getRawDataSet();
        ModelDefinition modelDefinition = objectWrapper.getModelDefinition();
        SpatialInformationObject row = objectWrapper.getObject();
        // Properties
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");
        if (attributeSetDefinition == null) {
            return null;
        }
        AttributeDefinition attributeDefinition = attributeSetDefinition.find(PhotoAttributes.PHOTO_ID.getName());
        if (attributeDefinition == null)
            return null;
        PhotoObject result = null;
        for (String cn : cameras) {
            // Compare data sets
            DataSet ds = photoDataSets.get(cn).getDataSet();
            if (!Strings.equals(ds.getDataSetName(), dataSet.getDataSetName()))
                continue;
            // Got it
            result = PhotoObject.create(this, cn, dataSet, modelDefinition, row, photoCrs);
            break;
        }
        if (result == null) {
            Message.print(TAG, "Unable to find photo for object '" + objectWrapper + "'");
        }
        return result;
    }

    @Override
    public final String getPhotoImageFileName(PhotoObject photo, boolean previewOrOriginal) throws Exception {
        // Both branches use the photo's file name attribute. With camera directory planar1 and
        // file name img, the preview is planar1/processed/img.omi and the original is
        // planar1/original/img.jpg, beside the run location.
        if (previewOrOriginal) {
            // Photo Resource location: CAMERANAME/processed/FILENAME.omi
            String photoId = "" + photo.photoObject.getNamedAttributeValue(null, photo.photoModel, "Attributes", PhotoAttributes.FILE_NAME.getName());
            return FileSystem.getSiblingFile(getLocation(), photo.cameraDirectory + "/processed/" + photoId+".omi");
        } else {
            // Photo Resource location: CAMERANAME/original/FILENAME.jpg
            String photoId = "" + photo.photoObject.getNamedAttributeValue(null, photo.photoModel, "Attributes", PhotoAttributes.FILE_NAME.getName());
            return FileSystem.getSiblingFile(getLocation(), photo.cameraDirectory + "/original/" + photoId+".jpg");
        }
    }

    @Override
    public final PhotoProjection getPhotoProjection(PhotoObject photo, boolean convertPanoramaToIdeal) throws Exception {
        // Need the attribute definitions, because we read them by index.
        AttributeSetDefinition photoAttributesDefinition = photo.photoModel.findAttributeSet("Attributes");
        AttributeDefinition[] photoAttributeDefinitions = photoAttributesDefinition.list();
        Object[] photoAttributeValues = photo.photoObject.getAttributeSetAt(0).getObjects(photo.photoObject, photoAttributesDefinition);
        // Camera from the photo attributes
        PhotoCamera photoCamera = PhotoCameraFactory.createFromObjectAttributes(photoAttributeDefinitions, photoAttributeValues, 0, 0, true);
        // Read Photo Projection
        String positionCRS = photoCrs;
        // The projection's position is the photo position transformed into photoCrs; orientation
        // and camera come from the attribute values.
        PhotoProjection photoProjection = PhotoProjection.createFromObjectAttributes(positionCRS, OPoint3D.fromCoordinate(photo.position.transformTo(positionCRS).getCoordinate(), false), photoAttributeDefinitions, photoAttributeValues, photoCamera, null);
        // For panoramas, when requested, the camera is replaced by a PanoramaCamera with the
        // original name and size. The reference frame keeps the position but sets all three
        // rotation values to 0, so the attribute orientation is dropped.
        if (convertPanoramaToIdeal && photoProjection.getCamera() instanceof PanoramaCamera) {
                // Use an ideal panorama camera.
                PanoramaCamera panoramaCamera = (PanoramaCamera) photoProjection.getCamera();
                // Preserve photo metric width (some panoramics are not square)
                int w = panoramaCamera.getWidth();
                int h = panoramaCamera.getHeight();
                // Camera type 1: width is scaled by 4, height is half the width
                if (panoramaCamera.getType() == 1) {
                    // Type 1 panoramas get a width four times the stored width and half that as
                    // height. A stored width of 2000 gives 8000 by 4000.
                    w = panoramaCamera.getWidth() << 2;
                    h = w >> 1;
                }
                PanoramaCamera planarCamera = new PanoramaCamera(
                        panoramaCamera.getName(),
                        0,
                        w, h,
                        0.5, 0.5);
                ReferenceFrame referenceframe = new ReferenceFrame(photoProjection.getPosition(), 0, 0, 0);
                photoProjection = new PhotoProjection(planarCamera, photoProjection.getPositionCRS(), referenceframe, null);
        }
        // The projection is marked with CameraSizeMissing when the attributes carry no image size,
        // so consumers can tell that the camera dimensions were not given.
        if (PhotoCamera.getImageSize(photoAttributeDefinitions, photoAttributeValues) == null) {
            photoProjection.setProperty("CameraSizeMissing", true);
        }
        return photoProjection;
    }

    @Override
    public final ArrayList<PhotoObject> findPlanarPhotosByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception {
        ArrayList<PhotoObject> result = new ArrayList<PhotoObject>();
        ViewDefinition view = ViewDefinition.createForBounds(bounds.getBounds(), bounds.getCRS());
        CRSSpatialBounds bounds2d = bounds.transformTo(photoCrs);
        Message.print(TAG, "Finding planar-photos inside the search area " + bounds);
        for (String camera : cameras) {
            if (!MobileProject.isPlanarCamera(camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            long modelId = 1;
            // Get nr of objects
            ArrayList<String> blockIds = dataSet.listModelBlocks(modelId, view, null);
            long objectCountLong = 0L;
            for (String blockId : blockIds) {
                long count = dataSet.getModelBlockObjectCount(modelId, blockId);
                objectCountLong = Numbers.addLong(objectCountLong, count);
            }
            Message.print(TAG, "Reading " + objectCountLong + " planar-photos for camera '" + camera + "'");
            if (Numbers.compareLong(objectCountLong, maxPhotosPerFetch) >= 0) {
                Message.print(TAG, "Aborting photo-position fetch for area " + bounds + " that results in " + objectCountLong + " photos for camera '" + camera+"'");
                return new ArrayList<PhotoObject>();
            }
            // Read photos
            for (String blockId : blockIds) {
                Model modelBlock = dataSet.getModelBlock(modelId, blockId);
                for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                    // Read coordinate attribute
                    SpatialInformationObject object = modelBlock.getObject(i);
                    SpatialPoint point = (SpatialPoint) object.getSpatialObject();
                    // Check position and groupId
                    if (!bounds2d.getBounds().contains2D(point.getCoordinate(0))) {
                        continue;
                    }
                    String photoGroupId = PlanarPhotos.getGroupId(dataSet, modelBlock.getDefinition(), object);
                    if (photoGroupId == null)
                        continue;
                    // Photos without a group id are skipped before the comparison; the comparison
                    // calls groupId.equals, so groupId must not be null once a grouped photo lies
                    // in the bounds.
                    if (!groupId.equals(photoGroupId))
                        continue;
                    // Add object
                    PhotoObject photo = PhotoObject.create(this, camera, dataSet, modelBlock.getDefinition(), object, photoCrs);
                    result.add(photo);
                }
            }
        }
        Message.print(TAG, "Found " + result.size() + " planar-photos inside the search area.");
        return result;
    }

    @Override
    public final ArrayList<PhotoObject> findPlanarPhotosByPhotoDataSet(DataSet photoDataSet) throws Exception {
        ArrayList<PhotoObject> result = new ArrayList<PhotoObject>();
        Message.print(TAG, "Finding planar-photos with photo dataset");
        for (String camera : cameras) {
            if (!MobileProject.isPlanarCamera(camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            if (dataSet != photoDataSet)
                continue;
            long modelId = 1;
            // Get nr of objects
            ArrayList<String> blockIds = dataSet.listModelBlocks(modelId, null, null);
            long objectCountLong = 0L;
            for (String blockId : blockIds) {
                long count = dataSet.getModelBlockObjectCount(modelId, blockId);
                objectCountLong = Numbers.addLong(objectCountLong, count);
            }
            Message.print(TAG, "Reading " + objectCountLong + " planar-photos for camera '" + camera + "'");
            if (Numbers.compareLong(objectCountLong, maxPhotosPerFetch) >= 0) {
                Message.print(TAG, "Aborting photo-position that results in " + objectCountLong + " photos for camera '" + camera+"'");
                return new ArrayList<PhotoObject>();
            }
            // Read photos
            for (String blockId : blockIds) {
                Model modelBlock = dataSet.getModelBlock(modelId, blockId);
                ModelDefinition modelDefinition = modelBlock.getDefinition();
                for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                    // Read coordinate attribute
                    SpatialInformationObject object = modelBlock.getObject(i);
                    // Add object
                    PhotoObject photo = PhotoObject.create(this, camera, dataSet, modelDefinition, object, photoCrs);
                    result.add(photo);
                }
            }
            break;
        }
        Message.print(TAG, "Found " + result.size() + " planar-photos with photo dataset.");
        return result;
    }

    @Override
    public final PhotoObject findSphericalPhotoByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception {
        ViewDefinition view = ViewDefinition.createForBounds(bounds.getBounds(), bounds.getCRS());
        CRSSpatialBounds bounds2d = bounds.transformTo(photoCrs);
        Message.print(TAG, "Finding spherical-photo inside the search area " + bounds);
        for (String camera : cameras) {
            if (!MobileProject.isSphericalCamera(camera)) {
                continue;
            }
            DataSet dataSet = photoDataSets.get(camera).getDataSet();
            if (dataSet == null) {
                continue;
            }
            long modelId = 1;
            // Get nr of objects
            ArrayList<String> blockIds = dataSet.listModelBlocks(modelId, view, null);
            long objectCountLong = 0L;
            for (String blockId : blockIds) {
                long count = dataSet.getModelBlockObjectCount(modelId, blockId);
                objectCountLong = Numbers.addLong(objectCountLong, count);
            }
            Message.print(TAG, "Reading " + objectCountLong + " spherical-photos for camera '" + camera + "'");
            if (Numbers.compareLong(objectCountLong, maxPhotosPerFetch) >= 0) {
                Message.print(TAG, "Aborting photo-position fetch for area " + bounds + " that results in " + objectCountLong + " photos for camera '" + camera+"'");
                return null;
            }
            // Read photos
            for (String blockId : blockIds) {
                Model modelBlock = dataSet.getModelBlock(modelId, blockId);
                for (int i = 0; i < modelBlock.getObjectCount(); i++) {
                    // Read coordinate attribute
                    SpatialInformationObject object = modelBlock.getObject(i);
                    SpatialPoint point = (SpatialPoint) object.getSpatialObject();
                    // Check position and groupId
                    if (!bounds2d.getBounds().contains2D(point.getCoordinate(0))) {
                        continue;
                    }
                    String photoGroupId = PlanarPhotos.getGroupId(dataSet, modelBlock.getDefinition(), object);
                    if (photoGroupId == null)
                        continue;
                    if (!groupId.equals(photoGroupId))
                        continue;
                    // Add object
                    Message.print(TAG, "Found spherical-photo inside the search area.");
                    return PhotoObject.create(this, camera, dataSet, modelBlock.getDefinition(), object, photoCrs);
                }
            }
        }
        return null;
    }

    /**
     * Reference pan read from the run properties.
     * @return Reference pan
     */
    public final double getReferencePan() {
        // Read from reference.pan for oblique-mapping runs only; 0.0 for other runs.
        return this.referencePan;
    }

    @Override
    public final Double getReferenceZ() {
        // Null when the run is not oblique mapping or has no reference.z property.
        return this.referenceZ;
    }
}
