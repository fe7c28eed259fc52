/*
 * Combines a set of child mobile runs behind the MobileProject interface, answering photo,
 * trajectory, terrain and metadata queries by merging or forwarding to the runs that are open. The
 * constructor reads group_* metadata. When a session is given, loadData fetches the child resource
 * declarations and records each in runDeclarations, runDeclarationsById and runStates. In static
 * mode every declared run is opened during loading, and the group resolves as ready only if all of
 * them open. In dynamic mode a timer calls updateDynamicResources, which opens runs whose bounds
 * lie within runDistance of a focus position or that a tracker follows, and closes open runs idle
 * for longer than runTime. A run's state goes DECLARED, OPENING, OPEN and back to DECLARED on
 * close, and openRunsChanged marks the cached open-resource list stale after each change.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.PhotoIdentifier;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.util.ContentTypeUtil;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.timer.Timer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Provides access to the content of a mobile project collection.
 *
 */
public final class MobileProjectGroup extends MobileProject implements Timer.Listener {

    //Run states
    private static final Integer STATE_DECLARED = 1;
    /**
     * runStates holds these exact constant objects and every check compares them with ==, so any
     * state written to the map must be one of these constants. A run missing from the map matches
     * none of them.
     */
    private static final Integer STATE_OPENING = 2;
    private static final Integer STATE_OPEN = 4;

    //Safe maxima
    private static final long MAX_PHOTOS_PER_AREA = Numbers.intToLong(10000);
    /**
     * Caps on the combined result size of one query across all runs: the photo cap is used by
     * findPhotosInArea and this one by findSimplifiedTrajectoriesInArea.
     */
    private static final long MAX_TRAJECTORIES_PER_AREA = Numbers.intToLong(10000);

    /**
     * Session used to open and close child resources in openSubRun and closeRun. It is null for
     * temporary groups, and the constructor then stops before loadData.
     */
    private Session mSession;
    /**
     * Returned by getProperties in place of the superclass properties, and handed to
     * ContentTypeUtil when the content type is determined in dynamic mode.
     */
    private Properties groupProperties;

    /**
     * Every child resource accepted by loadData, in fetch order; runDeclarationsById indexes the
     * same resources by id string, so a repeated id keeps only the last resource in the map.
     */
    private ArrayList<Resource> runDeclarations;
    private HashMap<String, Resource> runDeclarationsById;
    /**
     * Filled only in dynamic mode: the bounds of each declaration in the photo-position CRS, which
     * findFocusedResources measures against focus positions.
     */
    private HashMap<Resource, CRSSpatialBounds> runBounds;
    /**
     * Per-declaration run state (DECLARED, OPENING or OPEN); a run whose opening failed is removed
     * from this map.
     */
    private HashMap<Resource, Integer> runStates;
    /**
     * Last-use time per declaration in Times.currentTime() units. It stays null until the run is
     * first opened, and is compared with runTime to decide idle closing.
     */
    private HashMap<Resource, Double> lastUsedTimes;

    /**
     * Project objects for runs that have been opened; in dynamic mode it also holds runs still in
     * OPENING, which getOpenRuns filters out.
     */
    private ArrayList<MobileProject> runs;
    /**
     * Notified in list order when a run opens or closes; addPriorityListener puts a listener at
     * the front.
     */
    private List<MobileProjectGroupListener> listeners;
    /**
     * Chooses on-demand opening by focus (true) versus opening everything during loading (false);
     * it is forced to false when no session is given.
     */
    private boolean dynamic;
    /**
     * runDistance has no initialiser here; the constructor sets all four values from metadata with
     * defaults 0, 100, 100 and 10.
     */
    private double runMinZ = 0.0, runMaxZ = 100.0, runDistance, runTime = 10.0;
    /**
     * Keyed by tracker id; a null position passed to setFocusPosition removes that tracker's
     * entry.
     */
    private HashMap<String, CRSCoordinate> focusPositions;
    private HashMap<String, Resource> focusResources;      //Keyed with tracker ID (i.e. "follow-resource")
    /**
     * Guard that stops updateDynamicResources from starting while a previous update is still
     * running.
     */
    private boolean updating = false;

    /**
     * Created only in dynamic mode; close stops it and sets it to null so later timer events no
     * longer match.
     */
    private Timer updateTimer;
    /**
     * Lazily computed caches; a null result is not cached, so it is computed again on the next
     * call.
     */
    private String photoPositionCrs, contentType;
    /**
     * Lazily computed union of run envelopes (static) or the group's metadata bounds (dynamic);
     * stays null while no data is available.
     */
    private CRSSpatialBounds envelope;

    /**
     * Bridging method to create a temporary project group.
     *
     * @param resourceProperties Resource properties
     * @return The new instance
     */
    public static MobileProjectGroup createTemporary(Properties resourceProperties, ArrayList<MobileProject> runs) throws Exception {
        MobileProjectGroup group = new MobileProjectGroup(new Resource(), "group-location", resourceProperties, null, null);
        group.temporary = true;
        // The caller's list object itself is stored, so later changes to it show through
        // getOpenRuns, which returns runs unchanged in static mode.
        group.runs = runs;
        return group;
    }

    /**
     * Set only by createTemporary after construction; when true, findClosestPhotoAtDistanceIndex
     * skips its group-level tag and time checks.
     */
    private boolean temporary = false;

    /**
     * Constructor.
     *
     * @param resource A reference to the resource that points to this project
     * @param location Group location
     * @param mobileProperties Properties for specific mobile functions, can be
     * taken from metadata or a configuration file
     */
    public MobileProjectGroup(Resource resource, String location, Properties mobileProperties, Session session, Long mRootGroupId) throws Exception {
        // The superclass receives the mobile properties; this class keeps its own empty
        // groupProperties for getProperties.
        super(resource, location, mobileProperties);
        this.mSession = session;
        groupProperties = new Properties();
        runDeclarations = new ArrayList<Resource>();
        runDeclarationsById = new HashMap<String, Resource>();
        runBounds = new HashMap<Resource, CRSSpatialBounds>();
        runStates = new HashMap<Resource, Integer>();
        lastUsedTimes = new HashMap<Resource, Double>();
        // openRunResources is declared further down but must exist before getOpenRunResources,
        // which clears and refills it.
        openRunResources = new ArrayList<Resource>();
        focusPositions = new HashMap<String, CRSCoordinate>();
        focusResources = new HashMap<String, Resource>();
        runs = new ArrayList<MobileProject>();
        listeners = new ArrayList<MobileProjectGroupListener>();

        // Each group_* value is parsed with the second argument as its default. runMinZ and
        // runMaxZ must be set before loadData, because computeBounds uses them in place of zero
        // heights.
        dynamic = Numbers.getBoolean(resource.resource_metadata.getProperty("group_dynamic", null), false);
        runMinZ = Numbers.getDouble(resource.resource_metadata.getProperty("group_run_min_z", null), 0.0);
        runMaxZ = Numbers.getDouble(resource.resource_metadata.getProperty("group_run_max_z", null), 100.0);
        runDistance = Numbers.getDouble(resource.resource_metadata.getProperty("group_run_distance", null), 100.0);
        runTime = Numbers.getDouble(resource.resource_metadata.getProperty("group_run_time", null), 10.0);

        Message.print("MobileProjectGroup", "Dynamic: " + dynamic);
        if (isDynamic()) {

            Message.print("MobileProjectGroup", "runMinZ: " + runMinZ);
            Message.print("MobileProjectGroup", "runMaxZ: " + runMaxZ);
            Message.print("MobileProjectGroup", "runDistance: " + runDistance);
            Message.print("MobileProjectGroup", "runTime: " + runTime);

            // The timer is created with an interval of 1000 before the session check, so it also
            // runs for session-less groups; there dynamic is then false and each update returns at
            // once.
            updateTimer = new Timer(Numbers.intToLong(1000), "Resource Group Dynamic Update");
            updateTimer.addListener(this);
            updateTimer.start();
        }

        //If no session was given, stop here. Typically happens when the MobileProjectGroup is built from a list of MobileProjectRuns.
        if (session == null) {
            // Without a session no children can be fetched or opened, so the group stays
            // non-dynamic and empty unless runs are set from outside, as createTemporary does.
            dynamic = false;
            return;
        }

        // Fetches the child declarations and, in static mode, opens every run and blocks until
        // each has finished opening or failed.
        loadData(resource, mRootGroupId, session);
    }

    /**
     * Stores the colour on the group, then pushes every group setting to each open run; runs
     * opened later receive the same values through applySettings in openSubRun.
     */
    @Override
    public final void setResourceColor(Color resourceColor) {
        super.setResourceColor(resourceColor);
        for (MobileProject project : getOpenRuns()) {
            applySettings(project);
        }
    }

    /**
     * Same propagation as setResourceColor: the new search distance and the other settings reach
     * every open run.
     */
    @Override
    public final void setMaxSearchDistance(double maxSearchDistance) {
        super.setMaxSearchDistance(maxSearchDistance);
        for (MobileProject project : getOpenRuns()) {
            applySettings(project);
        }
    }

    /**
     * Updates the group setting and re-applies all settings to the open runs.
     */
    @Override
    public final void setSettingRotateImageToForceNorthUp(String settingRotateImageToForceNorthUp) {
        super.setSettingRotateImageToForceNorthUp(settingRotateImageToForceNorthUp);
        for (MobileProject project : getOpenRuns()) {
            applySettings(project);
        }
    }

    /**
     * Updates the group setting and re-applies all settings to the open runs.
     */
    @Override
    public final void setSettingOpenNearbyImageAtImageEdge(String settingOpenNearbyImageAtImageEdge) {
        super.setSettingOpenNearbyImageAtImageEdge(settingOpenNearbyImageAtImageEdge);
        for (MobileProject project : getOpenRuns()) {
            applySettings(project);
        }
    }

    /**
     * Copies the four group-level display and search settings onto one run, so every run follows
     * the group's values.
     */
    private void applySettings(MobileProject project) {
        project.setResourceColor(getResourceColor());
        project.setMaxSearchDistance(getMaxSearchDistance());
        project.setSettingOpenNearbyImageAtImageEdge(getSettingOpenNearbyImageAtImageEdge());
        project.setSettingRotateImageToForceNorthUp(getSettingRotateImageToForceNorthUp());
    }

    @Override
    public final Properties getProperties() {
        return groupProperties;
    }

    /**
     * Add a listener for resource group events.
     *
     * @param listener Any valid listener class
     */
    public final void addListener(MobileProjectGroupListener listener) {
        listeners.add(listener);
    }

    /**
     * Add a listener for resource group events with priority (if multiple
     * listeners, this will be the first)
     *
     * @param listener Any valid listener class
     */
    public final void addPriorityListener(MobileProjectGroupListener listener) {
        // Inserting at index 0 makes this listener the first to be notified in openSubRun and
        // closeRun.
        listeners.add(0, listener);
    }

    /**
     * Remove a listener for resource group events.
     *
     * @param listener The listener to remove
     */
    public final void removeListener(MobileProjectGroupListener listener) {
        listeners.remove(listener);
    }

    public final boolean isDynamic() {
        return dynamic;
    }

    @Override
    public final Resource findResourceForViewLayer(ViewLayer vl) {
        for (final MobileProject project : getOpenRuns()) {
            Resource r;
            if ((r = project.findResourceForViewLayer(vl)) != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Loads the resource group.
     *
     * @param resource
     * @param mRootGroupId
     * @param session
     * @return
     * @throws Exception
     */
    private MobileProjectGroup loadData(final Resource resource, final Long mRootGroupId, final Session session) throws Exception {
        // A resolved ready state means loading has already finished, so loadData does nothing on a
        // repeat call.
        if (isReady().isResolved()) {
            return this;
        }
        Message.print("MobileProjectGroup", "Loading data...");
        try {

            //Get resource declarations from mRootGroup
            StorageSpace space = session.getStorageSpaces().findById(resource.storage_spaceId);
            // The login for the group's storage space supplies the access token for the
            // declaration fetch further down.
            Login mLogin = session.getStorageSpaceLogin(space);

            MInteger error;
            List<Long> mResourceList;

            //Try to get resource links within group
            error = new MInteger(0);
            StorageSpace linkSpace = session.getStorageSpaces().findById(resource.storage_spaceId);
            // Returns the ids of resources linked to the group under the given root group; error
            // receives the response status, which Mapping3D.isOK checks.
            mResourceList = Mapping3D.getResourceLinks(linkSpace, session.getStorageSpaceLogin(linkSpace).getAccessToken(), resource.id, mRootGroupId, error);

            //Handle no resource links found, return empty list.
            if (!Mapping3D.isOK(error)) {
                // On failure loading continues with no children. In static mode 0 declarations
                // equal 0 runs, so the group still resolves as ready, just empty.
                Message.printError("MobileProjectGroup", null, "Failed to get resource links of group " + resource.id + ", response " + error.get());
                mResourceList = new ArrayList<Long>(0);
            }

            //Skip this part if no resources were found.
            if (mResourceList.size() > 0) {

                error = new MInteger(0);
                // Fetches the declarations of the linked ids. The filter string names the metadata
                // entries this class reads: crs, the panorama and planar position counts, the
                // wgsbounds_ entries and the collection start and stop.
                Resource[] mResources = Mapping3D.getResourceList(
                        space,
                        mLogin.getAccessToken(),
                        (ArrayList<Long>) mResourceList,
                        mRootGroupId,
                        "resource_metadata(or("
                        + "name=\"crs\","
                        + "name=\"panorama_position_count\","
                        + "name=\"planar_position_count\","
                        + "name%=\"wgsbounds_%\","
                        + "name=\"collection_start\","
                        + "name=\"collection_stop\"))",
                        error);
                if (!Mapping3D.isOK(error)) {
                    // A failed fetch only logs a warning; the loop still processes whatever the
                    // call returned.
                    Message.printWarning("MobileProjectGroup", "Failed to get child resource declarations for group resource " + resource.id + ", response " + error.get() + ".");
                }
                for (final Resource r : mResources) {
                    final Long rId = r.id;
                    // Dynamic mode accepts a run only if its status is "ready" and all six
                    // wgsbounds values exist, because its bounds must be known before it can be
                    // matched against focus positions.
                    if (isDynamic()) {
                        //check if the resource has metadata and is ready
                        boolean ok = true;
                        if (!"ready".equals(r.status)) {
                            ok = false;
                            Message.printWarning("MobileProjectGroup", "Resource '" + rId + "' has no status 'ready'.");
                        } else {
                            String minx = r.resource_metadata.getProperty("wgsbounds_minx"), miny = r.resource_metadata.getProperty("wgsbounds_miny"), minz = r.resource_metadata.getProperty("wgsbounds_minz");
                            String maxx = r.resource_metadata.getProperty("wgsbounds_maxx"), maxy = r.resource_metadata.getProperty("wgsbounds_maxy"), maxz = r.resource_metadata.getProperty("wgsbounds_maxz");
                            ok = minx != null && miny != null && minz != null && maxx != null && maxy != null && maxz != null;
                            if (!ok) {
                                Message.printWarning("MobileProjectGroup", "Resource '" + rId + "' has no valid bounding box metadata.");
                            }
                        }

                        //if yes, add the resource to be used
                        if (ok) {
                            // Accepted runs start as DECLARED with no last-use time; nothing is
                            // opened here in dynamic mode.
                            runDeclarations.add(r);
                            runDeclarationsById.put(rId.toString(), r);
                            // Bounds are computed once, in the photo-position CRS. The first call
                            // to getPhotoPositionCRS may build and register a local CRS from the
                            // group's own bounds.
                            runBounds.put(r, computeBounds(r, getPhotoPositionCRS()));
                            runStates.put(r, STATE_DECLARED);
                            openRunsChanged = true;
                            lastUsedTimes.put(r, null);
                            Message.print("MobileProjectGroup", "Found valid declaration for resource '" + rId.toString() + "'");
                        }
                    } else {
                        // Static mode accepts every returned resource without status or bounds
                        // checks and stores no bounds, since all runs are opened anyway.
                        runDeclarations.add(r);
                        runDeclarationsById.put(rId.toString(), r);
                        runStates.put(r, STATE_DECLARED);
                        openRunsChanged = true;
                        lastUsedTimes.put(r, null);
                        Message.print("MobileProjectGroup", "Adding resource '" + rId.toString() + "'");
                    }
                }
            }

            Message.print("MobileProjectGroup", "Loaded " + runDeclarations.size() + " run declarations.");

            //Open sub-resources or finish startup
            if (!isDynamic()) {
                //Open all sub-resources one by one
                for (final Resource r : runDeclarationsById.values()) {
                    // Runs are opened one after another, and each openSubRun blocks until its run
                    // is ready or has failed. Iterating the id map opens a repeated id only once.
                    openSubRun(r);
                }

                //Wait for sub-resources and finalise
                waitUntilReady();
                // openSubRun removes failed runs from runs, so fewer runs than declarations means
                // at least one failure. For example, 5 declarations with one failed open leave 4
                // runs, and the group is rejected.
                if (runDeclarations.size() != runs.size()) {
                    isReady().reject(new Exception("Project group failed to load : not all child runs have successfully opened."));
                } else {
                    isReady().resolve(this);
                }
            } else {
                // A dynamic group is ready as soon as its declarations are known; runs open later
                // through the timer or through calls such as findPhotoById.
                isReady().resolve(this);
            }

            Message.print("MobileProjectGroup", "Loading data is done!");
        } catch (Exception e) {
            // Any exception during loading rejects the ready state, so callers waiting on
            // isReady() see the failure rather than blocking.
            Message.printError("MobileProjectGroup", e, "Error opening mobile project group");
            isReady().reject(e);
        }
        return this;
    }

    /**
     * Computes bounding box in the given CRS.
     *
     * @param r
     * @param CRS
     * @return
     */
    private CRSSpatialBounds computeBounds(final Resource r, final String CRS) {
        // Reads WGS84 bounds from metadata, with a missing value becoming 0. Java's % keeps the
        // sign, so a longitude of 190 becomes 10, -190 becomes -10 and exactly 180 becomes 0;
        // latitudes are reduced the same way by 90.
        double minx = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_minx"), 0) % 180.0;
        double miny = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_miny"), 0) % 90.0;
        double minz = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_minz"), 0);
        double maxx = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_maxx"), 0) % 180.0;
        double maxy = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_maxy"), 0) % 90.0;
        double maxz = Numbers.getDouble(r.resource_metadata.getProperty("wgsbounds_maxz"), 0);
        // A zero height counts as unknown and is replaced by the group defaults. With no
        // group_run_* metadata, heights 0 and 0 become 0 and 100, giving a 100-unit-tall box.
        if (minz == 0) {
            minz = runMinZ;
        }
        if (maxz == 0) {
            maxz = runMaxZ;
        }
        // Bounds are built in EPSG:4326 and transformed into the requested CRS, so callers receive
        // them in the same system as the focus positions.
        return new CRSSpatialBounds(CRS, SpatialBounds.fromXYZ(minx, miny, minz, maxx, maxy, maxz).transformToCRS("4326", CRS));
    }

    /**
     * Opens a run only when it is DECLARED, blocking until it is ready; for a run that is OPENING,
     * OPEN or has no state, it only refreshes the last-use time.
     */
    private void openSubRun(final Resource run) throws Exception {
        final Long id = run.id;

        //Make sure not to open the run twice!
        if (runStates.get(run) == STATE_DECLARED) {
            // The session opens the resource before the project object is built from its server
            // file name.
            mSession.openResource(run);
            {
                Message.print("MobileProjectGroup", "Opening run '" + id + "'...");
                // Each run is built as a MobileProjectRun with the group's configuration, then
                // given the group's settings by applySettings.
                MobileProject project = new MobileProjectRun(run, mSession.getServerFileName(run.file), getConfiguration());
                project.setResourceColor(null);
                project.setResourceColor(MobileProject.DefaultFootprintColor);
                applySettings(project);

                //Add subresource to list of runs and start loading the data
                runs.add(project);
                // The run enters runs before OPENING is recorded, so getOpeningSubResourcesCount
                // counts it, while dynamic-mode getOpenRuns and findRun ignore it until it reaches
                // OPEN.
                runStates.put(run, STATE_OPENING);
                try {
                    // Blocks the calling thread until the run's ready state settles; a rejection
                    // arrives as the exception handled below.
                    project.isReady().waitFor();
                    runStates.put(run, STATE_OPEN);
                    openRunsChanged = true;
                    Message.print("MobileProjectGroup", "Opened run '" + id + "'");
                } catch (Exception e) {
                    // Undoes the open: the session resource is closed, the project leaves runs and
                    // the state entry is removed. Because the run then no longer matches DECLARED,
                    // later calls to openSubRun skip it.
                    Message.printError("MobileProjectGroup", e, "Run failed to open: " + run);
                    mSession.closeResource(run);
                    runs.remove(project);
                    runStates.remove(run);
                    openRunsChanged = true;
                    return;
                }
                //Inform listeners
                for (final MobileProjectGroupListener listener : listeners) {
                    try {
                        // Each listener's failure is logged and does not stop the remaining
                        // listeners or undo the open.
                        listener.handleResourceOpened(project);
                    } catch (Exception e) {
                        Message.printError("MobileProjectGroup", e, "Error calling resourceOpened listener.");
                    }
                }
            }
        }
        // Already open runs are stamped too, which keeps a run that is still in use from being
        // closed as idle.
        lastUsedTimes.put(run, new Double(Times.currentTime()));
    }

    /**
     * Returns true whenever the run is found among getOpenRuns, but it is closed only if its state
     * is OPEN. Listeners are notified before project.close(), while the project is still intact.
     */
    private boolean closeRun(final Resource run) throws Exception {
        MobileProject project;
        if ((project = findRun(run)) != null) {
            if (runStates.get(project.getResource()) == STATE_OPEN) {
                mSession.closeResource(run);

                //Inform project listeners
                for (final MobileProjectGroupListener listener : listeners) {
                    try {
                        listener.handleResourceClosed(project);
                    } catch (Exception e) {
                        Message.printError("MobileProjectGroup", e, "Error closing run '" + project.getResource().id + "'");
                    }
                }

                project.close();

                runs.remove(project);
                // The run returns to DECLARED, so a later openSubRun can open it again; its
                // last-use time is kept.
                runStates.put(project.getResource(), STATE_DECLARED);
                openRunsChanged = true;
                Message.print("MobileProjectGroup", "Closed run '" + run.id.toString() + "'");
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up declarations by id string, the same key loadData uses; a null id gives null.
     */
    private Resource findResourceById(final Long id) {
        if (id == null) {
            return null;
        } else {
            return runDeclarationsById.get(id.toString());
        }
    }

    /**
     * Matches by id among getOpenRuns, so in dynamic mode a run that is still OPENING is not
     * found.
     */
    private MobileProject findRun(Resource resource) {
        if (resource == null) {
            return null;
        }
        for (MobileProject project : this.getOpenRuns()) {
            {
                if (Numbers.equalsLong(project.getResource().id, resource.id)) {
                    return project;
                }
            }
        }
        return null;
    }

    @Override
    public final MobileProject waitUntilReady() {
        for (MobileProject project : runs) {
            {
                if (!project.isReady().isResolved()) {
                    Message.print("MobileProjectGroup", "Waiting for group run '" + project.getLocation() + "'");
                    project.isReady().waitFor();
                }
            }
        }
        return this;
    }

    @Override
    public final void close() {
        //Free resources
        if (updateTimer != null) {
            updateTimer.stop();
            updateTimer.close();
            updateTimer = null;
        }

        //Clean up CRS
        String crsCode = "MobileProjectGroupCRS:" + getResource().id.toString();
        CRS crs = CRSFactory.findDynamicCRSByName(crsCode);
        if (crs != null) {
            CRSFactory.removeDynamicCRS(crs);
        }

        //Close remaining runs (iterate a copy, closing removes the run from the list)
        for (final MobileProject project : new ArrayList<MobileProject>(runs)) {
            try {
                closeRun(project.getResource());
            } catch (final Exception e) {
                Message.printError("MobileProjectGroup", e, "Error closing run '" + project.getResource());
            }
        }
    }

    /**
     * Sets a position which should be used to open new runs.
     *
     * @param trackerId
     * @param position
     */
    public final void setFocusPosition(String trackerId, CRSCoordinate position) {
        // A null position drops the tracker, so its area no longer keeps runs open.
        if (position == null) {
            focusPositions.remove(trackerId);
        } else {
            focusPositions.put(trackerId, position);
        }
    }

    /**
     * Sets a resource which should be opened as soon as possible.
     *
     * @param trackerId
     * @param resourceId
     */
    public final void setFocusResource(String trackerId, Long resourceId) {
        // Unknown ids are ignored because only declared resources can be followed; a null id stops
        // following for that tracker.
        if (resourceId == null) {
            focusResources.remove(trackerId);
        } else {
            Resource resource = findResourceById(resourceId);
            if (resource != null) {
                focusResources.put(trackerId, resource);
            }
        }
    }

    /**
     * Finds the number of resources that are currently marked as "open", but
     * not "ready".
     *
     * @return Number of opening (but not ready) resources.
     */
    public final int getOpeningSubResourcesCount() {
        // Counts declarations in OPENING, meaning openSubRun has started on them but their ready
        // state has not settled.
        int c = 0;
        for (final Resource r : runDeclarations) {
            if (runStates.get(r) == STATE_OPENING) {
                c++;
            }
        }
        return c;
    }

    public final void updateDynamicResources() {
        if (!isDynamic()) {
            return;
        }
        // A second call made while an update is running does not start another pass; it only waits
        // for the runs that are currently loading.
        if (updating) {
            Message.print("MobileProjectGroup", "Update skipped: already running.");
            waitUntilReady();
            return;
        }

        try {
            updating = true;
            // Scans every declaration, not only open ones, so runs near a focus position can be
            // opened.
            List<Resource> focusedResources = findFocusedResources(true);
            Message.print("MobileProjectGroup", "Open " + focusedResources.size() + "/" + runDeclarationsById.size() + " resources (distance=" + runDistance + "m).");
            // Focused runs are stamped before the loop, so none of them is judged idle in this
            // pass.
            for (final Resource r : focusedResources) {
                lastUsedTimes.put(r, new Double(Times.currentTime()));
            }
            for (final Resource r : runDeclarationsById.values()) {
                // Focused runs are opened if still DECLARED; the others are considered for idle
                // closing. One run's error is logged and the loop continues with the rest.
                if (focusedResources.contains(r)) {
                    try {
                        openSubRun(r);
                    } catch (Exception e) {
                        Message.printError("MobileProjectGroup", e, "Error opening run: '" + r.id + "'");
                    }
                } else {
                    try {
                        // Closes an open run idle for more than runTime. With runTime 10, last use
                        // at 100 and the time now 111, the idle time 11 exceeds 10 and the run
                        // closes. OPEN runs always have a stamp, because openSubRun sets it after
                        // a successful open.
                        if (runStates.get(r) == STATE_OPEN && Times.currentTime() - lastUsedTimes.get(r) > runTime) {
                            closeRun(r);
                        }
                    } catch (Exception e) {
                        Message.printError("MobileProjectGroup", e, "Error closing run: '" + r.id + "'");
                    }
                }
            }
            // Waits for every run in runs before clearing the guard, so the next timer pass sees
            // settled states.
            waitUntilReady();
        } finally {
            updating = false;
        }
    }

    /**
     * Find dynamic resources near cursor position.
     *
     * @return
     */
    private List<Resource> findFocusedResources(boolean includeAll) {
        // Returns null outside dynamic mode; the shown callers reach it only when dynamic is true.
        if (!isDynamic()) {
            return null;
        }

        List<Resource> resources = new ArrayList<Resource>();

        //First get resources in area around position
        for (final CRSCoordinate position : focusPositions.values()) {
            CRSCoordinate pos = position;
            // A missing focus position or photo CRS skips that tracker, because distances need
            // both in the same CRS.
            if (pos == null || getPhotoPositionCRS() == null) {
                continue;
            }
            // Positions are moved into the photo-position CRS, the system runBounds was computed
            // in.
            pos = pos.transformTo(getPhotoPositionCRS());
            Message.print("MobileProjectGroup", "Position: " + pos);
            // includeAll scans every declaration, for deciding what to open; false limits the
            // check to open runs, for isFocusOverlappingRun.
            for (final Resource r : (includeAll ? runDeclarations : getOpenRunResources())) {
                CRSSpatialBounds bounds = runBounds.get(r);
                double distance = -1;
                // A 2D coordinate is measured with a 2D distance and a 3D coordinate with a 3D
                // distance; any other kind keeps distance at -1 and is never matched.
                if (pos.getCoordinate() instanceof Coord2dDouble) {
                    distance = bounds.getBounds().getDistance2D(pos.getCoordinate());
                } else if (pos.getCoordinate() instanceof Coord3dDouble) {
                    distance = bounds.getBounds().getDistance3D(pos.getCoordinate());
                } else {
                    Message.printWarning("MobileProjectGroup", "Focus coordinate is neither 2D or 3D.");
                }
                // The limit is strict: with runDistance 100, a run 40 away is included and one
                // exactly 100 away is not. A run near several positions is added once per
                // position.
                if (distance >= 0 && distance < runDistance) {
                    resources.add(r);
                }
            }
        }

        //Next add all followed resources to the result
        for (final Resource resource : focusResources.values()) {
            Resource followedResource = resource;
            if (followedResource != null) {
                // Followed resources are added even when no position is near them, but only once.
                if (!resources.contains(followedResource)) {
                    resources.add(followedResource);
                }
            }
        }
        return resources;
    }

    /**
     * In static mode every run counts as overlapping; in dynamic mode only open runs within
     * runDistance of a focus position, or followed runs, do.
     */
    public final boolean isFocusOverlappingRun(Resource run) {
        if (isDynamic()) {
            return findFocusedResources(false).contains(run);
        } else {
            return true;
        }
    }

    /**
     * Finds the coordinate reference system (CRS) that uniquely describes the
     * points returned by this group.
     *
     * @return A valid CRS, typically the code of a local ortho-metric
     * projection (in order to stay in the default units of meters), or a global
     * (i.e. WGS84) CRS.
     */
    public final String getPhotoPositionCRS() {
        if (photoPositionCrs == null) {
            String crs;
            // The group's crs metadata is taken first. In static mode it is then replaced by the
            // photo-bounds CRS of the first open run, when there is one.
            if ((crs = getResource().resource_metadata.getProperty("crs")) != null) {
                photoPositionCrs = crs;
            }
            List<MobileProject> openRuns;
            if (!isDynamic() && (crs = ((openRuns = getOpenRuns()).size() > 0 ? openRuns.get(0).getPhotoBounds().getCRS() : null)) != null) {
                photoPositionCrs = crs;
            }
            // A projected CRS is used as it is; a geographic or missing one falls through to a
            // local CRS in meters.
            if (photoPositionCrs != null && CRS.getCRS(photoPositionCrs).isProjected()) {
                return photoPositionCrs;
            }

            //Check for dynamically generated CRS in application
            final String crsCode = "MobileProjectGroupCRS:" + getResource().id.toString();
            CRS crsObject;
            // A local CRS registered earlier for this group id is reused, so repeated calls do not
            // register duplicates.
            if ((crsObject = CRSFactory.findDynamicCRSByName(crsCode)) != null) {
                return crsObject.getStringCode();
            }

            //Build a new generated CRS using default global CRS (EPSG:4326)
            final SpatialBounds groupBounds = computeBounds(getResource(), "4326").getBounds();
            // The local plane is centred on the middle of the group's metadata bounds, in degrees.
            final double centerX = groupBounds.getCenterX();
            final double centerY = groupBounds.getCenterY();
            // Degrees are turned into radians by the factor π/180, so a centre of 10° becomes
            // about 0.1745.
            crsObject = LocalGeoGraphicPlane.createLocalCRS(crsCode, CRSFactory.getCRS("4326"), centerX * 0.017453292519943295, centerY * 0.017453292519943295, true);

            // Only the newly built CRS code is cached here; close removes the registered CRS
            // again.
            photoPositionCrs = crsObject.getStringCode();
            if (photoPositionCrs != null) {
                Message.print("MobileProjectGroup", "Photo CRS is " + photoPositionCrs);
            }
        }
        return photoPositionCrs;
    }

    @Override
    public final String getContentType() {
        // Dynamic groups take the type from the group resource, because their runs may not be
        // open; static groups take it from the first open run.
        if (contentType == null) {
            contentType = (isDynamic() ? ContentTypeUtil.determineContentType(getResource(), getConfiguration(), groupProperties) : (getOpenRuns().size() > 0 ? getOpenRuns().get(0).getContentType() : null));
            if (contentType != null) {
                Message.print("MobileProjectGroup", "Content-Type is " + contentType);
            }
        }
        return contentType;
    }

    /**
     * Obtains the 3D bounding box of the entire group.
     *
     * @return A 3D bounding box, or null if no information is available.
     */
    @Override
    public final CRSSpatialBounds getEnvelope() {
        // Dynamic groups use the group's metadata bounds. Static groups start from the first open
        // run's envelope and add each run's envelope, transformed into that first CRS. With no
        // open runs it stays null and is not cached.
        if (envelope == null) {
            if (isDynamic()) {
                envelope = computeBounds(getResource(), getPhotoPositionCRS());
            } else {
                List<MobileProject> projects;

                if ((projects = getOpenRuns()).size() > 0) {
                    envelope = projects.get(0).getEnvelope().copy();
                    for (MobileProject project : projects) {
                        SpatialBounds bounds = project.getEnvelope().transformTo(envelope.getCRS()).getBounds();
                        envelope.getBounds().add(bounds);
                    }
                }
            }
            if (envelope != null) {
                Message.print("MobileProjectGroup", "Envelope: " + envelope);
            }
        }
        return envelope;
    }

    @Override
    public final Double getCameraHeight() {
        // Taken from the first open run only; null when no run is open.
        List<MobileProject> projects;
        return (projects = getOpenRuns()).size() == 0 ? null : projects.get(0).getCameraHeight();
    }

    /**
     * Gets whether the group contains ADS/UAS mapping, e.g. oblique/vertical
     * photos taken from airborne platforms rather than "ground level".
     *
     * @return If the mapping is an ADS/UAS.
     */
    @Override
    public final boolean isUASMapping() {
        // Splits the content type with the delimiter string ";," and reports true when one entry
        // is "uas"; a missing content type gives false.
        String type;
        if ((type = getContentType()) == null) {
            return false;
        }
        return Strings.listContains(Strings.split(type, ";,"), "uas");
    }

    @Override
    public final boolean hasPlanarCamera() {
        // Dynamic groups answer from the group's planar_position_count metadata; static groups
        // answer true if any run has a planar camera.
        if (isDynamic()) {
            return Numbers.getInteger(getResource().resource_metadata.getProperty("planar_position_count", null), 0) > 0;
        }
        if (runs.size() == 0) {
            return false;
        }

        for (MobileProject project : runs) {
            {
                if (project.hasPlanarCamera()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean hasSphericalCamera() {
        // Dynamic groups read panorama_position_count from the group metadata; static groups
        // answer true if any run has a spherical camera.
        if (isDynamic()) {
            return Numbers.getInteger(getResource().resource_metadata.getProperty("panorama_position_count", null), 0) > 0;
        }
        if (runs.size() == 0) {
            return false;
        }

        for (MobileProject project : runs) {
            {
                if (project.hasSphericalCamera()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isPointCloudAvailable() {
        // Unlike the camera checks, a static group reports a point cloud only if every open run
        // has one; no open runs gives false.
        if (isDynamic()) {
            return Numbers.getInteger(getResource().resource_metadata.getProperty("pointcloud_point_count", null), 0) > 0;
        } else {
            List<MobileProject> projects;
            if ((projects = getOpenRuns()).size() == 0) {
                return false;
            }
            for (final MobileProject project : projects) {
                {
                    MobileProject resourceRun = project;
                    if (!resourceRun.isPointCloudAvailable()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    //Orthos
    @Override
    public final boolean isOrthoAvailable() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return false;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (!resourceRun.isOrthoAvailable()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final String getOrthoLocation() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return null;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (resourceRun.isOrthoAvailable()) {
                    return resourceRun.getOrthoLocation();
                }
            }
        }
        return null;
    }

    //Mesh
    @Override
    public final boolean isMeshAvailable() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return false;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (!resourceRun.isMeshAvailable()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final ArrayList<String> getMeshLocations() {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<String> locations = new ArrayList<String>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                locations.addAll(resourceRun.getMeshLocations());
            }
        }
        return locations;
    }

    //DEM
    @Override
    public final boolean isDEMAvailable() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return false;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (!resourceRun.isDEMAvailable()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final String getDEMLocation() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return null;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (resourceRun.isDEMAvailable()) {
                    return resourceRun.getDEMLocation();
                }
            }
        }
        return null;
    }

    @Override
    public final CRSCoordinate getDemIntersection(String crs, OLine3D line, boolean returnNaNIfOutside) {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return null;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                CRSCoordinate coord = resourceRun.getDemIntersection(crs, line, returnNaNIfOutside);
                if (coord != null) {
                    return coord;
                }
            }
        }
        return null;
    }

    @Override
    public final CRSCoordinate getDemHeightValue(CRSCoordinate coord, boolean returnNaNIfOutside) {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return null;
        }
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                CRSCoordinate returnCrs = resourceRun.getDemHeightValue(coord, returnNaNIfOutside);
                if (returnCrs != null) {
                    return returnCrs;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isSimplifiedTrajectoryAvailable() {
        if (isDynamic()) {
            return Numbers.getInteger(getResource().resource_metadata.getProperty("trajectory_length", null), 0) > 0;
        } else {
            List<MobileProject> projects;
            if ((projects = getOpenRuns()).size() == 0) {
                return false;
            }
            for (final MobileProject project : projects) {
                {
                    MobileProject resourceRun = project;
                    if (resourceRun.isSimplifiedTrajectoryAvailable()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns the number of resources/runs within this group.
     *
     * @return Resource/run count
     */
    public final int getResourceCount() {
        // Dynamic groups count all declarations, open or not; static groups count the runs that
        // opened.
        if (isDynamic()) {
            return runDeclarationsById.size();
        }
        return getOpenRuns().size();
    }

    /**
     * Gets the locations of the open runs of this group.
     *
     * @return List of run locations
     */
    @Override
    public final ArrayList<String> getResourceLocations() {
        // One location per open run, in run order.
        List<MobileProject> projects = getOpenRuns();
        ArrayList<String> locations = new ArrayList<String>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                locations.add(resourceRun.getLocation());
            }
        }
        return locations;
    }

    @Override
    public final ArrayList<String> getSimplifiedTrajectoryLocations() {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<String> locations = new ArrayList<String>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                ArrayList<String> strings;
                if ((strings = resourceRun.getSimplifiedTrajectoryLocations()) != null) {
                    for (String s : strings) {
                        locations.add(s);
                    }
                }
            }
        }
        return locations;
    }

    @Override
    public final ArrayList<VectorDataSet> getSimplifiedTrajectoryDataSets() {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<VectorDataSet> datasets = new ArrayList<VectorDataSet>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                ArrayList<VectorDataSet> vectorDataSet;
                if ((vectorDataSet = resourceRun.getSimplifiedTrajectoryDataSets()) != null) {
                    for (VectorDataSet s : vectorDataSet) {
                        datasets.add(s);
                    }
                }
            }
        }
        return datasets;
    }

    @Override
    public final ArrayList<SimplifiedTrajectoryObject> findSimplifiedTrajectoriesInArea(CRSSpatialBounds bounds, String crs, boolean overlap) throws Exception {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<SimplifiedTrajectoryObject> list = new ArrayList<SimplifiedTrajectoryObject>();
        boolean maxExceeded = false;

        for (MobileProject project : projects) {
            {
                // A null bounds searches every open run; otherwise only runs whose envelope
                // overlaps the area are asked.
                if (bounds == null || project.hasEnvelopeAreaOverlap(bounds)) {
                    if (!maxExceeded) {
                        ArrayList<SimplifiedTrajectoryObject> trajectories = project.findSimplifiedTrajectoriesInArea(bounds, crs, overlap);
                        for (final SimplifiedTrajectoryObject t : trajectories) {
                            // Stops adding once the list holds MAX_TRAJECTORIES_PER_AREA items: at
                            // 10000 the next trajectory sets maxExceeded, and no later run is
                            // searched.
                            if (Numbers.compareLongInt(MAX_TRAJECTORIES_PER_AREA, list.size()) > 0) {
                                list.add(t.setGroup(this));
                            } else {
                                maxExceeded = true;
                                break;
                            }
                        }
                    }
                }

                // Once the cap is hit, this warning is printed for the current project and for
                // each project after it.
                if (maxExceeded) {
                    Message.printWarning("MobileProjectGroup", "Photo positions from resource '" + project.location + "' incomplete, because maximum was exceeded.");
                }
            }
        }
        return list;
    }

    @Override
    public final CRSSpatialObject[] getSimplifiedTrajectories(String type, MapViewer mapViewComponent) throws Exception {
        // Without a display view there is no area to search, so an empty array is returned.
        ViewDefinition view = mapViewComponent.getViewComponent().getDisplayViewDefinition();
        if (view == null) {
            return new CRSSpatialObject[0];
        }

        // Searches a box of size 1000 in each dimension around the view origin and wraps each
        // trajectory's spatial object under the given type.
        final ArrayList<SimplifiedTrajectoryObject> trajectories = findSimplifiedTrajectoriesInArea(new CRSSpatialBounds(view.getCRS(),
                SpatialBounds.fromCoordinate(view.getOrigin3D(), 1000, 1000, 1000)), type, false);
        final CRSSpatialObject[] spatialObjects = new CRSSpatialObject[trajectories.size()];
        for (int i = 0; i < trajectories.size(); i++) {
            final SimplifiedTrajectoryObject run = trajectories.get(i);
            spatialObjects[i] = new CRSSpatialObject(type, run.photoObject.getSpatialObject());
        }
        return spatialObjects;
    }

    @Override
    public final ArrayList<TimePeriod> getTimePeriods(boolean includeAllChildren) {
        // Without children only the group resource's own period counts; with children, dynamic
        // groups read every declaration and static groups ask every open run.
        ArrayList<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
        if (!includeAllChildren) {
            TimePeriod timePeriod;
            if ((timePeriod = MobileProject.getTimePeriod(this.getResource())) != null) {
                timePeriods.add(timePeriod);
            }
        } else {
            if (isDynamic()) {
                for (final Resource run : runDeclarationsById.values()) {
                    Resource r = run;
                    TimePeriod timePeriod;
                    if ((timePeriod = MobileProject.getTimePeriod(r)) != null) {
                        timePeriods.add(timePeriod);
                    }
                }
            } else {
                List<MobileProject> projects;
                if ((projects = getOpenRuns()).size() == 0) {
                    // Returns null instead of an empty list when a static group has no open runs.
                    return null;
                }
                for (final MobileProject project : projects) {
                    {
                        MobileProject resourceRun = project;
                        ArrayList<TimePeriod> timePeriodsList;
                        if ((timePeriodsList = resourceRun.getTimePeriods(includeAllChildren)) != null) {
                            timePeriods.addAll(timePeriodsList);
                        }
                    }
                }
            }
        }
        return timePeriods;
    }

    @Override
    public final ArrayList<String> getTags(String resourceTagType, boolean includeChildren) {
        // Follows the same pattern as getTimePeriods: own tags, all declarations' tags (dynamic)
        // or open runs' tags (static), with null when a static group has no open runs.
        ArrayList<String> tagStrings = new ArrayList<String>();
        if (!includeChildren) {
            if (this.getResource().tags != null) {
                tagStrings.addAll(MobileProject.filterTags(this.getResource().tags, resourceTagType));
            }
        } else {
            if (isDynamic()) {
                for (final Resource r : runDeclarationsById.values()) {
                    ArrayList tags;
                    if ((tags = r.tags) != null) {
                        tagStrings.addAll(MobileProject.filterTags(tags, resourceTagType));
                    }
                }
            } else {
                List<MobileProject> projects;
                if ((projects = getOpenRuns()).size() == 0) {
                    return null;
                }
                for (final MobileProject project : projects) {
                    {
                        MobileProject resourceRun = project;
                        ArrayList<String> runTagList;
                        if ((runTagList = resourceRun.getTags(resourceTagType, includeChildren)) != null) {
                            tagStrings.addAll(runTagList);
                        }
                    }
                }
            }
        }
        return tagStrings;
    }

    //Group management methods
    private boolean openRunsChanged = true;
    /**
     * Dynamic-mode cache of OPEN declarations, rebuilt by getOpenRunResources only when
     * openRunsChanged is set.
     */
    private List<Resource> openRunResources;

    /**
     * Static mode returns the internal runs list itself; dynamic mode returns a new list of the
     * runs in OPEN state.
     */
    public final List<MobileProject> getOpenRuns() {
        if (!dynamic) {
            return runs;
        }
        List<MobileProject> result;
        result = new ArrayList<MobileProject>();
        for (final MobileProject project : runs) {
            {
                if (runStates.get(project.getResource()) == STATE_OPEN) {
                    result.add(project);
                }
            }
        }
        return result;
    }

    /**
     * Returns the live declaration list, which loadData fills.
     */
    public final List<Resource> getRunDeclarations() {
        return runDeclarations;
    }

    /**
     * Gets a list of resources/runs within this group that are in the state
     * 'open'.
     *
     * @return
     */
    public final List<Resource> getOpenRunResources() {
        // The cache is cleared and refilled in place, so a list returned by an earlier call
        // changes as well. Static mode returns all declarations.
        if (dynamic) {
            //Cached list, rebuilt only when the run states have changed.
            if (openRunsChanged) {
                openRunsChanged = false;
                openRunResources.clear();
                List<Resource> result;
                result = new ArrayList<Resource>();
                for (final Resource r : runDeclarations) {
                    if (runStates.get(r) == STATE_OPEN) {
                        openRunResources.add(r);
                    }
                }
            }
            return openRunResources;
        } else {
            return runDeclarations;
        }
    }

    //General photo-related methods

    /**
     * Gets the cameras of the first open run.
     *
     * @return Cameras
     */
    @Override
    public final String[] getCameras() {
        // Cameras come from the first open run only; no open runs gives an empty array.
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return new String[0];
        }
        return projects.get(0).getCameras();
    }

    @Override
    public final ArrayList<String> getPhotoPositionLocations(String camera) {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<String> locations = new ArrayList<String>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                ArrayList<String> strings;
                if ((strings = resourceRun.getPhotoPositionLocations(camera)) != null) {
                    for (String s : strings) {
                        locations.add(s);
                    }
                }
            }
        }
        return locations;
    }

    @Override
    public final ArrayList<VectorDataSet> getPhotoPositionDataSets(String camera) {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<VectorDataSet> datasets = new ArrayList<VectorDataSet>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                ArrayList<VectorDataSet> vectorDataSet;
                if ((vectorDataSet = resourceRun.getPhotoPositionDataSets(camera)) != null) {
                    for (VectorDataSet s : vectorDataSet) {
                        datasets.add(s);
                    }
                }
            }
        }
        return datasets;
    }

    @Override
    public final ArrayList<PointCloudDataModel> getPointCloudDataModels() {
        List<MobileProject> projects = getOpenRuns();
        ArrayList<PointCloudDataModel> models = new ArrayList<PointCloudDataModel>();
        for (final MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                ArrayList<PointCloudDataModel> datamodels;
                if ((datamodels = resourceRun.getPointCloudDataModels()) != null) {
                    for (PointCloudDataModel model : datamodels) {
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    @Override
    public final CRSSpatialBounds getPhotoBounds() {
        List<MobileProject> projects;
        if ((projects = getOpenRuns()).size() == 0) {
            return null;
        }

        //Merge all projects into single box
        CRSSpatialBounds bounds = projects.get(0).getPhotoBounds().copy();
        for (MobileProject project : projects) {
            SpatialBounds b = project.getPhotoBounds().transformTo(bounds.getCRS()).getBounds();
            bounds.getBounds().add(b);
        }
        return bounds;
    }

    @Override
    public final ArrayList<PhotoObject> findPhotosInArea(FindPhotoContext context, FindPhotosInAreaParameters params, String outputSpatialCRS) throws Exception {
        List<MobileProject> projects = getOpenRuns();

        final ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
        boolean maxExceeded = false;

        for (MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                // Only runs whose envelope overlaps the requested area are searched.
                if (resourceRun.hasEnvelopeAreaOverlap(params.bounds)) {
                    if (!maxExceeded) {
                        ArrayList<PhotoObject> photos = resourceRun.findPhotosInArea(context, params, outputSpatialCRS);
                        for (final PhotoObject photo : photos) {
                            // Adds photos until the total reaches MAX_PHOTOS_PER_AREA; the next
                            // photo sets maxExceeded, and later overlapping runs are skipped.
                            if (Numbers.compareLongInt(MAX_PHOTOS_PER_AREA, list.size()) > 0) {
                                list.add(photo.setGroup(this));
                            } else {
                                maxExceeded = true;
                                break;
                            }
                        }
                    }

                    // The warning is printed for each overlapping run from the one that hit the
                    // cap onward.
                    if (maxExceeded) {
                        Message.printWarning("MobileProjectGroup", "Photo positions from resource '" + resourceRun.location + "' incomplete, because maximum was exceeded.");
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final ArrayList<PhotoObject> findPhotosInVideoTimestampRange(FindPhotosInVideoRangeParameters params, String outputCRS) throws Exception {
        List<MobileProject> projects = getOpenRuns();
        final ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
        for (MobileProject project : projects) {
            {
                ArrayList<PhotoObject> photos;
                if ((photos = project.findPhotosInVideoTimestampRange(params, outputCRS)) != null) {
                    for (final PhotoObject photo : photos) {
                        list.add(photo.setGroup(this));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final ArrayList<PhotoObject> findPlanarPhotosByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception {
        List<MobileProject> projects = getOpenRuns();
        final ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
        for (MobileProject project : projects) {
            {
                ArrayList<PhotoObject> photos;
                if ((photos = project.findPlanarPhotosByGroupId(bounds, groupId)) != null) {
                    for (final PhotoObject photo : photos) {
                        list.add(photo.setGroup(this));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final ArrayList<PhotoObject> findPlanarPhotosByPhotoDataSet(final DataSet photoDataSet) throws Exception {
        List<MobileProject> projects = getOpenRuns();
        final ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
        for (MobileProject project : projects) {
            {
                ArrayList<PhotoObject> photos;
                if ((photos = project.findPlanarPhotosByPhotoDataSet(photoDataSet)) != null) {
                    for (final PhotoObject photo : photos) {
                        list.add(photo.setGroup(this));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final PhotoObject findSphericalPhotoByGroupId(CRSSpatialBounds bounds, String groupId) throws Exception {
        List<MobileProject> projects;
        for (MobileProject project : (projects = getOpenRuns())) {
            {
                PhotoObject photo;
                if ((photo = project.findSphericalPhotoByGroupId(bounds, groupId)) != null) {
                    return photo;
                }
            }
        }
        return null;
    }

    @Override
    public final PhotoObject findFirstPhoto(FindClosestPhotoParameters params) throws Exception {
        if (isDynamic()) {
            Resource followRun = null, openRun = null;
            // Scans declarations in order, skipping runs hidden by the tag or time filter or
            // lacking the photo kinds asked for.
            for (final Resource r : runDeclarations) {
                //Skip runs that are invisible or do not match the criteria
                if (!M3DResourceUtil.getResourceTagVisibility(r, params.tagFilter)) {
                    continue;
                }
                if (!M3DResourceUtil.getResourceTimeVisibility(r, params.timeFilter)) {
                    continue;
                }

                int panoramaPhotoCount = Numbers.getInteger(r.resource_metadata.getProperty("panorama_position_count"), 0);
                int perspectivePhotoCount = Numbers.getInteger(r.resource_metadata.getProperty("planar_position_count"), 0);

                // A request for sphericals needs a panorama count above zero and a request for
                // planars needs a planar count above zero; asking for both needs both.
                if (params.returnSphericals && panoramaPhotoCount == 0) {
                    continue;
                }
                if (params.returnPlanars && perspectivePhotoCount == 0) {
                    continue;
                }

                // Remembers the first matching run that is already open, so no new run has to be
                // opened when one is available.
                if (openRun == null) {
                    if (findRun(r) != null) {
                        openRun = r;
                    }
                }
                // The first matching run overall is kept as the fallback to open.
                if (followRun == null) {
                    followRun = r;
                }
            }
            //Prefer an already open run, otherwise open the first matching run
            Resource resource = openRun;
            // Prefers the open match. Otherwise the fallback is opened, which blocks until ready,
            // and looked up again; if the open fails, findRun gives null and the method returns
            // null.
            MobileProject project = findRun(resource);
            if (resource == null && followRun != null) {
                resource = followRun;
                openSubRun(resource);
                project = findRun(resource);
            }
            PhotoObject photo;
            if (project != null && (photo = project.findFirstPhoto(params)) != null) {
                return photo.setGroup(this);
            }
        } else {
            List<MobileProject> projects;
            boolean resourceTagVisibility;
            boolean resourceTimeVisibility;
            PhotoObject photo;
            for (MobileProject project : (projects = getOpenRuns())) {
                {
                    // Static mode returns the first photo from the first open run that passes both
                    // filters and yields a photo.
                    if ((resourceTagVisibility = M3DResourceUtil.getResourceTagVisibility(project.getResource(), params.tagFilter)) && (resourceTimeVisibility = M3DResourceUtil.getResourceTimeVisibility(project.getResource(), params.timeFilter)) && (photo = project.findFirstPhoto(params)) != null) {
                        return photo.setGroup(this);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final ArrayList<PhotoObject> findAllPhotos(CRSCoordinate position) throws Exception {
        List<MobileProject> projects = getOpenRuns();
        // A box of size 1000 in each dimension around the position limits the search to runs whose
        // envelope overlaps it.
        final CRSSpatialBounds area = new CRSSpatialBounds(position.getCRS(), SpatialBounds.fromCoordinate(position.getCoordinate(),
                1000, 1000, 1000));
        final ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
        for (MobileProject project : projects) {
            {
                MobileProject resourceRun = project;
                if (resourceRun.hasEnvelopeAreaOverlap(area)) {
                    for (final PhotoObject photo : resourceRun.findAllPhotos(position)) {
                        list.add(photo.setGroup(this));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final FindClosestPhotoResult findClosestPhotoAtDistanceIndex(MapViewer mapViewComponent, int distanceIndex, CRSCoordinate position,
            FindClosestPhotoParameters params, FindPhotoContext context, ArrayList<PhotoObject> alreadyLoadedPhotos) throws Exception {
        //Filter group out if it doesn't fit the context
        if (!temporary) {
            // Unless a filter is flagged to apply on children, it is checked once against the
            // group resource. The group returns null when it fails; when it passes, the filter is
            // cleared in a copy so the runs are not filtered again and the caller's params stay
            // unchanged.
            if (!params.tagFilterApplyOnResourceGroupChildren) {
                if (!M3DResourceUtil.getResourceTagVisibility(getResource(), params.tagFilter)) {
                    return null;
                }
                FindClosestPhotoParameters paramsCopy = params.copy();
                paramsCopy.tagFilter = null;
                params = paramsCopy;
            }
            if (!params.timeFilterApplyOnResourceGroupChildren) {
                if (!M3DResourceUtil.getResourceTimeVisibility(getResource(), params.timeFilter)) {
                    return null;
                }
                FindClosestPhotoParameters paramsCopy = params.copy();
                paramsCopy.timeFilter = null;
                params = paramsCopy;
            }
        }

        List<MobileProject> projects = getOpenRuns();
        final ArrayList<FindClosestPhotoResult> results = new ArrayList<FindClosestPhotoResult>();
        final ArrayList<PhotoObject> photos = new ArrayList<PhotoObject>();

        for (MobileProject project : projects) {
            {
                MobileProject resourceRun = project;

                //Load only if global position is overlapping envelope, don't check coordinate if position is null (sphericals / mouse)
                if (position != null && !resourceRun.hasEnvelopePointOverlap(position)) {
                    // Runs whose envelope does not contain the position are skipped; a null
                    // position, as for sphericals or the mouse, searches every run.
                    continue;
                }

                FindClosestPhotoResult result;
                // results and photos grow together, so each photo's index in photos is also the
                // index of its result.
                if ((result = resourceRun.findClosestPhotoAtDistanceIndex(mapViewComponent, distanceIndex, position, params, context, alreadyLoadedPhotos)) != null) {
                    photos.add(result.photo);
                    results.add(result);
                }
            }
        }

        PhotoObject closest;
        // Picks the closest of the per-run candidates, tags it with this group and uses its index
        // to return the matching result.
        if ((closest = MobileProjectRun.findClosestPhoto(this, mapViewComponent, position, params, photos)) != null) {
            closest.setGroup(this);

            //Get the corresponding result object
            FindClosestPhotoResult result;
            return result = results.get(photos.indexOf(closest));
        }
        Message.print("MobileProjectGroup", "Unable to find closest photo at " + position);
        return null;
    }

    /**
     * Finds a group or sub-group via ID.
     *
     * @param resourceId
     * @return The requested group, or null if not found.
     */
    @Override
    public final MobileProject findProject(final Long resourceId) {
        // Checks the group's own id through the superclass first, then searches every open run,
        // which can itself contain further projects.
        MobileProject project;

        //Return group self if IDs match
        if ((project = super.findProject(resourceId)) != null) {
            return project;
        }

        //Return sub groups
        List<MobileProject> projects;
        for (MobileProject project2 : (projects = getOpenRuns())) {
            {
                MobileProject group;
                if ((group = project2.findProject(resourceId)) != null) {
                    return group;
                }
            }
        }

        //Group / resource not found
        return null;
    }

    @Override
    public final PhotoObject findPhotoById(final String ID) throws Exception {
        //Find group / run
        if (isDynamic()) {
            // In dynamic mode the run named in the photo id is opened first, blocking until ready,
            // so its photo can be found even if the run was closed.
            PhotoIdentifier photoId = PhotoIdentifier.createFromString(ID);
            Resource resource;
            final Long rId = photoId.getResourceId();
            if ((resource = findResourceById(rId)) != null) {
                Message.print("MobileProjectGroup", "Opening run resource '" + rId + "' because of findPhotoById().");
                openSubRun(resource);
            }
        }
        List<MobileProject> projects;
        // Searches the open runs in order and tags the first match with this group.
        for (MobileProject project : (projects = getOpenRuns())) {
            {
                PhotoObject photo;
                if ((photo = project.findPhotoById(ID)) != null) {
                    return photo.setGroup(this);
                }
            }
        }
        Message.print("MobileProjectGroup", "Unable to find photo id '" + ID + "'");
        return null;
    }

    @Override
    public final PhotoObject findPhotoByWrapper(final ObjectWrapper wrapper) throws Exception {
        if (wrapper == null) {
            return null;
        }
        List<MobileProject> projects;
        for (MobileProject project : (projects = getOpenRuns())) {
            {
                PhotoObject photo;
                if ((photo = project.findPhotoByWrapper(wrapper)) != null) {
                    return photo.setGroup(this);
                }
            }
        }
        Message.print("MobileProjectGroup", "Unable to find photo for wrapper '" + wrapper + "'");
        return null;
    }

    @Override
    public final String getPhotoImageFileName(final PhotoObject photo, boolean previewOrOriginal) throws Exception {
        return photo.run.getPhotoImageFileName(photo, previewOrOriginal);
    }

    @Override
    public final PhotoProjection getPhotoProjection(PhotoObject photo, boolean convertPanoramaToIdeal) throws Exception {
        // Forwards to the run stored in the photo to build its projection.
        return photo.run.getPhotoProjection(photo, convertPanoramaToIdeal);
    }

    @Override
    public final void timerEvent(Timer timer) {
        // Only the group's own timer triggers an update; after close it is null and matches
        // nothing.
        if (timer == updateTimer) {
            updateDynamicResources();
        }
    }

    @Override
    public final Double getReferenceZ() {
        return null;
    }

    @Override
    public final boolean hasResourceId(Long resourceId) {
        boolean found;
        if ((found = super.hasResourceId(resourceId))) {
            return true;
        }
        for (Resource run : getRunDeclarations()) {
            {
                if (Numbers.equalsLong(run.id, resourceId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
