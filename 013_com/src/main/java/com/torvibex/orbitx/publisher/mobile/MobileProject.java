/*
 * Base of mobile mapping projects. It holds the resource, the location, the configuration and
 * per-project settings, plus a readiness promise that subclasses settle once they finish loading.
 * Shared logic here is built on the abstract queries: content-type tests parse getContentType,
 * overlap tests use getEnvelope, and findClosestPhoto tries the search distances through
 * findClosestPhotoAtDistanceIndex with one shared FindPhotoContext. Static helpers classify
 * cameras, filter tags, read the collection period, name a photo's oblique direction and build
 * legends. Callers that need loaded data wait on isReady or call waitUntilReady first.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Dates;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * A mobile mapping project: one run (MobileProjectRun) or a group of runs (MobileProjectGroup),
 * with its photos, trajectory, point cloud, mesh, DEM and ortho.
 */
public abstract class MobileProject {
    /**
     * Color of the footprints, envelopes and trajectories of a resource that has no color of its
     * own.
     */
    public static final Color DefaultFootprintColor = new Color(255, 140, 0);

    private Resource resource;
    /**
     * Package-visible, so classes of this package can read it without the getter.
     */
    final String location;
    private Properties configuration;
    /**
     * Created unresolved here; each subclass resolves or rejects it once it has finished loading.
     */
    private APromise<MobileProject> ready;

    private Color resourceColor = null;
    /** No limit until one is set. */
    private double maxSearchDistance = Double.MAX_VALUE;
    /**
     * Setting strings are stored as given; nothing here parses them.
     */
    private String settingRotateImageToForceNorthUp = null;
    private String settingOpenNearbyImageAtImageEdge = null;

    /**
     * Only stores its arguments; loading happens in the subclass constructors.
     */
    public MobileProject(Resource resource, String location, Properties configuration) {
        this.resource = resource;
        this.location = location;
        // A missing configuration becomes an empty Properties, so getConfiguration never returns
        // null.
        this.configuration = (configuration == null) ? new Properties() : configuration;
        this.ready = new APromise<MobileProject>();
    }

    public Resource getResource() {
        return resource;
    }

    public String getLocation() {
        return location;
    }

    public Properties getConfiguration() {
        return configuration;
    }

    public APromise<MobileProject> isReady() {
        return ready;
    }

    public MobileProject waitUntilReady() {
        // Blocks the calling thread until a subclass settles the promise.
        isReady().waitFor();
        return this;
    }

    // -------------------------------------------------------------------------
    // Settings

    public Color getResourceColor() {
        return resourceColor;
    }

    public void setResourceColor(Color resourceColor) {
        this.resourceColor = resourceColor;
    }

    public double getMaxSearchDistance() {
        return maxSearchDistance;
    }

    public void setMaxSearchDistance(double maxSearchDistance) {
        this.maxSearchDistance = maxSearchDistance;
    }

    public String getSettingRotateImageToForceNorthUp() {
        return settingRotateImageToForceNorthUp;
    }

    public void setSettingRotateImageToForceNorthUp(String setting) {
        this.settingRotateImageToForceNorthUp = setting;
    }

    public String getSettingOpenNearbyImageAtImageEdge() {
        return settingOpenNearbyImageAtImageEdge;
    }

    public void setSettingOpenNearbyImageAtImageEdge(String setting) {
        this.settingOpenNearbyImageAtImageEdge = setting;
    }

    // -------------------------------------------------------------------------
    // Content type

    private boolean hasContentType(String type) {
        // The content type is a list split on ';' and ','. For example, "X;Y" holds both X and Y,
        // so a project can be UAS and oblique at once.
        String contentType = getContentType();
        // A project without a content type has none of the types.
        if (contentType == null)
            return false;
        return Strings.listContains(Strings.split(contentType, ";,"), type);
    }

    public boolean isUASMapping() {
        return hasContentType(MoMaNames.MAPPING_TYPE_UAS);
    }

    public boolean isObliqueMapping() {
        return hasContentType(MoMaNames.MAPPING_TYPE_OBLIQUE);
    }

    /**
     * Photos taken from the air: UAS or oblique mapping.
     */
    public boolean isAerialMapping() {
        return isUASMapping() || isObliqueMapping();
    }

    // -------------------------------------------------------------------------
    // Resources

    /**
     * This project when its resource has the given id, else null; a group also looks in its runs.
     */
    public MobileProject findProject(Long resourceId) {
        // This base version tests only this project itself.
        return hasResourceId(resourceId) ? this : null;
    }

    public boolean hasResourceId(Long resourceId) {
        return Numbers.equalsLong(getResource().id, resourceId);
    }

    public boolean hasEnvelopeAreaOverlap(CRSSpatialBounds bounds) {
        CRSSpatialBounds envelope = getEnvelope();
        // No overlap when either the envelope or the query bounds is missing.
        if (envelope == null || bounds == null)
            return false;
        // The query bounds are moved into the envelope's CRS first and then compared in 2D only,
        // so heights play no part.
        return envelope.getBounds().hasOverlap2D(bounds.transformTo(envelope.getCRS()).getBounds());
    }

    public boolean hasEnvelopePointOverlap(CRSCoordinate position) {
        CRSSpatialBounds envelope = getEnvelope();
        if (envelope == null || position == null)
            return false;
        // The position is moved into the envelope's CRS, and only its 2D containment is tested.
        return envelope.getBounds().contains2D(position.transformTo(envelope.getCRS()).getCoordinate());
    }

    /**
     * The closest photo to the search center: each search distance of the parameters is tried in
     * turn, the nearest first; null when none has a photo.
     */
    public FindClosestPhotoResult findClosestPhoto(MapViewer mapViewer, CRSCoordinate searchCenter, FindClosestPhotoParameters parameters, FindPhotoContext context) throws Exception {
        // Creates a fresh context when none is given, so blocks read at one distance are reused at
        // the next within this call.
        if (context == null)
            context = new FindPhotoContext();
        // Distances are tried in array order. For example, with {10, 50, 200}, index 0 is tried
        // first; if it gives null, index 1 follows, and so on. The first non-null result returns
        // without trying the larger distances.
        for (int i = 0; i < parameters.searchDistances2D.length; i++) {
            // No current list is passed from here.
            FindClosestPhotoResult result = findClosestPhotoAtDistanceIndex(mapViewer, i, searchCenter, parameters, context, null);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * The resource of the run that holds the photo.
     */
    public Resource getRunResourceFromPhotoObject(PhotoObject photo) {
        // The photo's run must be set.
        return photo.run.getResource();
    }

    /**
     * The resource of the group the photo was found through, else the resource of this project.
     */
    public Resource getGroupResourceFromPhotoObject(PhotoObject photo) {
        // Falls back to this project's resource for photos not found through a group.
        return (photo.group != null) ? photo.group.getResource() : getResource();
    }

    /**
     * Stops handing opened and closed runs to a view of this project (groups only).
     */
    public void removeProjectLayer(MobileResourceView view) {
        // Only groups keep listeners; for any other project this does nothing.
        if (this instanceof MobileProjectGroup)
            ((MobileProjectGroup) this).removeListener(view);
    }

    /**
     * The time in seconds around a photo's timestamp in which point cloud points are shown with
     * it ("photo.pointcloud.time.range" of the project), 0 for all points.
     */
    public double getPhotoPointCloudTimeRange() {
        Properties properties = getProperties();
        // Missing properties and a missing or unreadable value both give 0.0; a value of "2.5"
        // gives 2.5 seconds.
        return (properties == null) ? 0.0 : Numbers.getDouble(properties.getProperty("photo.pointcloud.time.range"), 0.0);
    }

    /**
     * The tags, starting with the prefix, of the run resource that holds the photo with the given
     * identifier; null when there is no such photo.
     */
    public ArrayList<String> getPhotoResourceTags(String photoIdentifier, String prefix) {
        try {
            PhotoObject photo = findPhotoById(photoIdentifier);
            // No photo, or a run resource without tags, gives null rather than an empty list.
            if (photo == null || photo.run.getResource().tags == null)
                return null;
            return filterTags(photo.run.getResource().tags, prefix);
        } catch (Exception e) {
            // Lookup errors are logged and become null, so callers see the same result as for a
            // missing photo.
            Message.printError("MobileProject", e, "Error reading the tags of photo '" + photoIdentifier + "'");
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Static helpers

    /**
     * The oblique directions clockwise, as getObliqueDirectionForPhoto names them.
     */
    public static List<String> getSortedDirections() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList("N", "E", "S", "W");
    }

    /**
     * Planar cameras are named "planar" plus a number.
     */
    public static boolean isPlanarCamera(String camera) {
        return camera != null && camera.startsWith(MoMaNames.DIRECTORY_PLANAR);
    }

    /**
     * Spherical cameras are named "panorama" plus a number.
     */
    public static boolean isSphericalCamera(String camera) {
        return camera != null && camera.startsWith(MoMaNames.DIRECTORY_PANORAMA);
    }

    /**
     * A camera passes when its kind is asked for and, with a camera filter, when it is that camera.
     */
    public static boolean isSupportedCamera(boolean returnSphericals, boolean returnPlanars, String cameraFilter, String camera) {
        // A camera filter rules out every other camera before the kind is checked, and a null
        // camera never passes. For example, with both kinds enabled and no filter, a planar camera
        // passes; with a filter naming another camera, it fails.
        if (cameraFilter != null && !Strings.equals(cameraFilter, camera))
            return false;
        return (returnSphericals && isSphericalCamera(camera)) || (returnPlanars && isPlanarCamera(camera));
    }

    /**
     * The tags that start with the prefix, all of them for a null prefix.
     */
    public static ArrayList<String> filterTags(ArrayList<String> tags, String prefix) {
        ArrayList<String> result = new ArrayList<String>();
        for (String tag : tags) {
            // A null prefix keeps every tag. The result is a new list, so the input list is never
            // changed.
            if (prefix == null || tag.startsWith(prefix))
                result.add(tag);
        }
        return result;
    }

    /**
     * The collection period from the "collection_start" and "collection_stop" metadata of the
     * resource, or null when either is missing or unreadable.
     */
    public static TimePeriod getTimePeriod(Resource resource) {
        if (resource == null || resource.resource_metadata == null)
            return null;
        Date start = Dates.parseDateTime(resource.resource_metadata.getProperty("collection_start"), null);
        Date stop = Dates.parseDateTime(resource.resource_metadata.getProperty("collection_stop"), null);
        if (start == null || stop == null)
            return null;
        return TimePeriod.fromDates(start, stop);
    }

    /**
     * The oblique direction of a photo, "N", "E", "S" or "W": its pan relative to the reference
     * pan of its run, each direction covering 90 degrees.
     */
    public static String getObliqueDirectionForPhoto(PhotoObject photo, PhotoProjection projection) {
        // The difference between the photo's pan and its run's reference pan is normalized with
        // Angles.deg180 before the sector tests. For example, pan 100 with reference 10 gives 90,
        // which lies in [45, 135) and returns "E". Pan 10 with reference 100 gives -90, which
        // returns "W".
        double delta = Angles.deg180(projection.getPan() - photo.run.getReferencePan());
        if (delta >= -45.0 && delta < 45.0)
            return "N";
        if (delta >= 45.0 && delta < 135.0)
            return "E";
        if (delta >= -135.0 && delta < -45.0)
            return "W";
        // Whatever falls outside the three sectors, around plus or minus 180, is "S".
        return "S";
    }

    /**
     * Legend of the photo positions of a run: the default legend, with the point symbols in the
     * color of the run.
     */
    protected static Legend a(MobileProjectRun run, ModelDefinition[] definitions) {
        // The data set description is named after the run's location.
        Legend legend = LegendFactory.createDefaultModelDefinitionsLegend(new DataSetDescription(run.getLocation()), definitions);
        // A run without its own color uses DefaultFootprintColor.
        Color color = (run.getResourceColor() == null) ? DefaultFootprintColor : run.getResourceColor();
        for (int i = 0; i < legend.size(); i++) {
            LegendSetup setup = legend.get(i);
            // Only point renderers get the fill color; every other setup keeps the default look.
            if (setup.getRenderer() instanceof PointRenderer)
                setup.getModifierSet().add(Modifier.createColorModifier(setup.getRenderer().getParameterManager(), "Symbol.FillColor", color));
        }
        return legend;
    }

    /**
     * Legend of the simplified trajectory of a run: the default legend of its models.
     */
    protected static Legend b(MobileProjectRun run, ModelDefinition[] definitions) {
        // Unlike a, adds no color modifier, so trajectories keep the default legend colors.
        return LegendFactory.createDefaultModelDefinitionsLegend(new DataSetDescription(run.getLocation()), definitions);
    }

    // -------------------------------------------------------------------------
    // Content of the project

    public abstract Properties getProperties();

    public abstract String getContentType();

    public abstract Resource findResourceForViewLayer(ViewLayer viewLayer);

    public abstract void close();

    public abstract CRSSpatialBounds getEnvelope();

    public abstract Double getCameraHeight();

    public abstract Double getReferenceZ();

    public abstract boolean hasPlanarCamera();

    public abstract boolean hasSphericalCamera();

    public abstract boolean isPointCloudAvailable();

    public abstract ArrayList<PointCloudDataModel> getPointCloudDataModels();

    public abstract boolean isOrthoAvailable();

    public abstract String getOrthoLocation();

    public abstract boolean isMeshAvailable();

    public abstract ArrayList<String> getMeshLocations();

    public abstract boolean isDEMAvailable();

    public abstract String getDEMLocation();

    public abstract CRSCoordinate getDemIntersection(String crs, OLine3D ray, boolean returnNaNIfOutside);

    public abstract CRSCoordinate getDemHeightValue(CRSCoordinate coordinate, boolean returnNaNIfOutside);

    public abstract boolean isSimplifiedTrajectoryAvailable();

    public abstract ArrayList<String> getResourceLocations();

    public abstract ArrayList<String> getSimplifiedTrajectoryLocations();

    public abstract ArrayList<VectorDataSet> getSimplifiedTrajectoryDataSets();

    public abstract ArrayList<SimplifiedTrajectoryObject> findSimplifiedTrajectoriesInArea(CRSSpatialBounds bounds, String outputSpatialCRS, boolean overlap) throws Exception;

    public abstract CRSSpatialObject[] getSimplifiedTrajectories(String crs, MapViewer mapViewer) throws Exception;

    public abstract ArrayList<String> getTags(String prefix, boolean includeChildren);

    public abstract ArrayList<TimePeriod> getTimePeriods(boolean includeChildren);

    // -------------------------------------------------------------------------
    // Photos

    public abstract String[] getCameras();

    public abstract ArrayList<String> getPhotoPositionLocations(String camera);

    public abstract ArrayList<VectorDataSet> getPhotoPositionDataSets(String camera);

    public abstract CRSSpatialBounds getPhotoBounds();

    public abstract ArrayList<PhotoObject> findPhotosInArea(FindPhotoContext context, FindPhotosInAreaParameters parameters, String outputSpatialCRS) throws Exception;

    public abstract ArrayList<PhotoObject> findPhotosInVideoTimestampRange(FindPhotosInVideoRangeParameters parameters, String outputCRS) throws Exception;

    public abstract PhotoObject findFirstPhoto(FindClosestPhotoParameters parameters) throws Exception;

    public abstract ArrayList<PhotoObject> findAllPhotos(CRSCoordinate envelopeCenter) throws Exception;

    /**
     * findClosestPhoto calls this once for each distance index, with its shared context and a null
     * current list.
     */
    public abstract FindClosestPhotoResult findClosestPhotoAtDistanceIndex(MapViewer mapViewer, int distanceIndex, CRSCoordinate searchCenter, FindClosestPhotoParameters parameters, FindPhotoContext context, ArrayList<PhotoObject> currentList) throws Exception;

    public abstract PhotoObject findPhotoById(String identifier) throws Exception;

    public abstract PhotoObject findPhotoByWrapper(ObjectWrapper objectWrapper) throws Exception;

    public abstract String getPhotoImageFileName(PhotoObject photo, boolean previewOrOriginal) throws Exception;

    public abstract PhotoProjection getPhotoProjection(PhotoObject photo, boolean convertPanoramaToIdeal) throws Exception;

    public abstract ArrayList<PhotoObject> findPlanarPhotosByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception;

    public abstract ArrayList<PhotoObject> findPlanarPhotosByPhotoDataSet(DataSet photoDataSet) throws Exception;

    public abstract PhotoObject findSphericalPhotoByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception;
}
