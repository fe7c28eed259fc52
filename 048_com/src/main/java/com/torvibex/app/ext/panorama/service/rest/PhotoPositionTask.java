/*
 * Searches server projects for panorama photo positions and turns each match into a PhotoPosition
 * holding coordinates in the requested CRS codes. find narrows the project list, splits a
 * composite photo id into its parts, then for regular projects walks each run, combining an area
 * filter and an attribute filter over the "Panorama" dataset; online projects hand the search to
 * their project type. addPositions builds the export records, taking each point from
 * findCoordinate. findClosest calls find repeatedly with a growing square in a temporary local CRS
 * centred on the query point, sorts by distance to that centre, and recomputes exported
 * coordinates from each photo's original CRS.
 */
package com.torvibex.app.ext.panorama.service.rest;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.service.ServerProjectManager;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.transform.FilteredModel;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches photo positions in server projects.
 */
public class PhotoPositionTask {
    /**
     * Returns the matching positions; a positive maxResults caps the list, zero or less means no
     * limit, and the list is empty when neither a usable spatial filter nor a photo id naming a
     * project is given.
     */
    public static List<PhotoPosition> find(ServerProjectManager projectManager, Login serverLogin, MappingUser projectUser, String[] searchProjects, PhotoPositionFilter filter, String[] exportCrsCodes, boolean exportOriginal, int maxResults) throws Exception {
        List<PhotoPosition> positions = new ArrayList<PhotoPosition>();

        List<ServerProject> projects = new ArrayList<ServerProject>();
        // The array is copied into an ArrayList because the filtering loop below removes entries,
        // which the fixed-size list from Arrays.asList does not allow.
        projects.addAll(Arrays.asList(projectManager.listProjects(serverLogin)));

        // Filter project list
        if(searchProjects != null) {
            // Walking backwards keeps the indexes of entries not yet visited stable while entries
            // are removed; a null searchProjects keeps every project.
            for(int i=projects.size()-1; i>=0; i--) {
                ServerProject p = projects.get(i);
                if(Strings.indexOf(searchProjects, p.getProjectName()) == -1) {
                    projects.remove(p);
                }
            }
        }
        // photoId is a working copy that loses its prefixes and suffix as they are parsed;
        // filter.searchPhotoId keeps the full string for the checks below.
        String photoId = filter.searchPhotoId;
        String searchProjectName = null;
        String searchRunName = null;
        Long searchItemModelId = null;
        Long searchItemObjectId = null;
        if(filter.searchPhotoId != null) {
            // If this is a full photo id, parse
            //      <PROJECTNAME>/<RUNNAME>/<PHOTOID>@<MODELID>:<OBJECTID>
            int at = photoId.indexOf("@");
            // Example: "proj/run7/IMG_12@3:45" gives model id 3 and object id 45 and leaves
            // "proj/run7/IMG_12"; the two slash steps then take "proj" as project and "run7" as
            // run, leaving "IMG_12". Non-numeric ids make parseLong throw NumberFormatException
            // out of find.
            if(at != -1) {
                String[] tmp = Strings.split(photoId.substring(at+1), ":");
                photoId = photoId.substring(0, at);
                searchItemModelId = Long.parseLong(tmp[0]);
                searchItemObjectId = Long.parseLong(tmp[1]);
            }
            at = photoId.indexOf("/");
            if(at != -1) {
                searchProjectName = photoId.substring(0, at);
                photoId = photoId.substring(at+1);
            }
            // A second slash is only looked for after the first was removed, so "proj/IMG_12" sets
            // the project but leaves the run name null.
            at = photoId.indexOf("/");
            if(at != -1) {
                searchRunName = photoId.substring(0, at);
                photoId = photoId.substring(at+1);
            }
        }
        // A bare photo id without a project part fails this test, because searchProjectName is
        // only set by the slash parsing above; a set project name always comes with a non-null
        // photoId.
        if((filter.searchBounds != null && filter.searchBounds.isValid() && filter.searchCRS != null) || (searchProjectName != null && photoId != null)) {
            // Collected objects are handed to addPositions and cleared afterwards, so the list
            // only ever holds one run's or one online project's objects.
            List<ObjectWrapper> positionObjects = new ArrayList<ObjectWrapper>();
            Message.print("PhotoPositionTask", "Reading photo positions...");

            for(ServerProject p : projects) {
                // When the photo id names a project, every other project is skipped by a
                // case-insensitive name comparison.
                if(filter.searchPhotoId != null && searchProjectName != null && !p.getProjectName().equalsIgnoreCase(searchProjectName)) {
                    continue;
                }
                Project project = p.getProject();
                if(!project.getType().hasOnlinePhotos()) {
                    // Find and read photo positions from regular projects
                    List<Project> runs = new ArrayList<Project>();
                    GroupProject groupProject = null;
                    // A group project type supplies its runs; any other project is searched as a
                    // single run of itself.
                    if(project.getType() instanceof GroupProject) {
                        groupProject = (GroupProject) project.getType();
                        runs.addAll(Arrays.asList(groupProject.getRuns()));
                    } else {
                        runs.add(project);
                    }
                    I_DataSet dataSet = project.getType().getDataSet("Panorama");
                    if(dataSet == null) {
                        Message.printWarning("PhotoPositionTask", "Skipped project '" + p.getProjectName() + "' : Photo position dataset not found.");
                        continue;
                    }
                    // With several runs, a photo id is ambiguous unless it names a run or a model
                    // id, so the whole project is skipped.
                    if(filter.searchPhotoId != null && runs.size() > 1 && searchRunName == null && searchItemModelId == null) {
                        Message.printWarning("PhotoPositionTask", "Found multiple runs in project '" + p.getProjectName() + "' but photoId filter '" + filter.searchPhotoId + "' does not specify a runName.");
                        continue;
                    }

                    // Read photo positions from local runs
                    String photoPositionCRS = dataSet.getDataSetDescription().getCRS();
                    // The view starts from empty bounds in the dataset CRS and is replaced by the
                    // search bounds once the area filter is built, so photo-id-only searches keep
                    // this view.
                    ViewDefinition viewDefinition = ViewDefinition.createForBounds(new SpatialBounds(), photoPositionCRS);
                    // Built lazily by the first overlapping run and then reused for the remaining
                    // runs, since all runs read from the same dataset and CRS.
                    AreaFilter searchBoundsFilter = null;
                    for(Project run : runs) {
                        if(filter.searchPhotoId != null && searchRunName != null && !run.getName().equalsIgnoreCase(searchRunName)) {
                            continue;
                        }
                        // Intersects with search bounds?
                        boolean overlap = true;
                        // Without search bounds every run passes; with them, a run whose envelope
                        // is invalid or does not overlap the search bounds in 2D after
                        // transformation to the search CRS is skipped.
                        if(filter.searchBounds != null) {
                            overlap = false;
                            CRSSpatialBounds runBounds = run.getEnvelopeBounds();
                            if(runBounds.getBounds().isValid()) {
                                // Transform envelope bounds to search crs
                                CRSSpatialBounds projectedRunBounds = runBounds.transformTo(filter.searchCRS);
                                if(projectedRunBounds.getBounds().hasOverlap2D(filter.searchBounds)) {
                                    overlap = true;

                                }
                            }
                        }
                        if(!overlap) {
                            // Run does not overlap with search bounds
                            continue;
                        }
                        // Define spatial bounds filter once as necessary
                        if(filter.searchBounds != null && searchBoundsFilter == null) {
                            SpatialBounds searchBoundsPhotoCRS = new SpatialBounds();
                            searchBoundsPhotoCRS.add(filter.searchBounds.copy());
                            // The bounds are only transformed when the search CRS code differs
                            // from the dataset CRS code, so the area filter always works in the
                            // dataset CRS.
                            if(!filter.searchCRS.equals(photoPositionCRS)) {
                                // Transform filter to photo position crs
                                searchBoundsPhotoCRS.transform(new CRSTransform(filter.searchCRS, photoPositionCRS), false);
                            }
                            searchBoundsFilter = new AreaFilter(searchBoundsPhotoCRS);
                            viewDefinition = ViewDefinition.createForBounds(searchBoundsPhotoCRS, photoPositionCRS);
                        }

                        // The first model definition is used for plain projects; group projects
                        // look up the group model belonging to this run.
                        ModelDefinition modelDefinition = dataSet.getModelDefinitions()[0];
                        if (groupProject != null) {
                            // Use the group model of this run
                            modelDefinition = dataSet.getModelDefinition(groupProject.findGroupModelId("Panorama", run));
                        }

                        // A model id taken from the photo id must equal the run's model id, which
                        // is how "@3:45" selects the run without a run name.
                        if(searchItemModelId != null && searchItemModelId.longValue() != modelDefinition.getId()) {
                            continue;
                        }

                        AttributeFilter attributeFilter = null;
                        // An object id in the photo id takes precedence: matching uses the meta
                        // object id attribute, and the parsed photo id text is then not used for
                        // matching at all.
                        if(searchItemObjectId != null) {
                            attributeFilter = new AttributeFilter(dataSet.getDataSetName(), searchItemModelId, "{MetaAttributes}", ModelDefinition.META_OBJECT_ID.getName(), new Object[] {searchItemObjectId});
                        } else if(photoId != null) {
                            // The first two entries returned for "PhotoId" fill the same argument
                            // positions as "{MetaAttributes}" and the object id attribute name in
                            // the branch above.
                            String[] photoAttributeNames = run.getType().getPhotoAttributeName(null, "PhotoId");
                            attributeFilter = new AttributeFilter(dataSet.getDataSetName(), modelDefinition.getId(), photoAttributeNames[0], photoAttributeNames[1], new Object[] {photoId});
                        }

                        List<ObjectFilter> filters = new ArrayList<ObjectFilter>();
                        if(searchBoundsFilter != null) {
                            filters.add(searchBoundsFilter);
                        }
                        if(attributeFilter != null) {
                            filters.add(attributeFilter);
                        }
                        // The chain holds the area filter, the attribute filter, or both; the
                        // search gate above ensures at least one of them is set.
                        CombinedObjectFilter filterChain = new CombinedObjectFilter(1, filters.toArray(new ObjectFilter[] {}));
                        ModelIterator modelIterator = dataSet.getModel(modelDefinition.getId(), viewDefinition, true, true, null);
                        ModelIterator filteredModelIterator = new FilteredModel(dataSet, modelIterator, filterChain);
                        Model model;
                        // Blocks are pulled until nextBlock returns null, and every object of
                        // every block is wrapped with its dataset and model definition.
                        while((model = filteredModelIterator.nextBlock()) != null) {
                            // Process this block's objects
                            for(int i=0; i<model.getObjectCount(); i++) {
                                SpatialInformationObject object = model.getObject(i);
                                positionObjects.add(new ObjectWrapper(dataSet, modelDefinition, object));
                            }
                        }
                        filteredModelIterator.close();
                        // Positions are added per run so the limit check right after can stop the
                        // run loop; the project loop below repeats the check to stop the outer
                        // loop.
                        addPositions(positions, positionObjects, projectUser, p, project, exportOriginal, photoPositionCRS, exportCrsCodes, maxResults);
                        positionObjects.clear();
                        if(maxResults > 0 && positions.size() >= maxResults) {
                            break;
                        }
                    }
                } else {
                    // Online project, use project type
                    ObjectWrapper[] onlineObjects = project.getType().findPhotos("Panorama", projectUser, filter.searchCRS, filter.searchBounds, false);
                    for(int i=0; i<onlineObjects.length; i++) {
                        positionObjects.add(onlineObjects[i]);
                    }
                    Message.print("PhotoPositionTask", "Read " + positionObjects.size() + " dynamic photo positions.");
                    I_DataSet dataSet = project.getType().getDataSet("Panorama");
                    // The dataset CRS is passed as the CRS of the position coordinates, while
                    // addPositions still reads originalCRS from each wrapper's own dataset.
                    addPositions(positions, positionObjects, projectUser, p, project, exportOriginal, dataSet.getDataSetDescription().getCRS(), exportCrsCodes, maxResults);
                    positionObjects.clear();
                }
                if(maxResults > 0 && positions.size() >= maxResults) {
                    break;
                }
            }
            Message.print("PhotoPositionTask", "Found " + positions.size() + " photo positions.");
        } else {
            Message.printWarning("PhotoPositionTask", "Canceled search : no spatial or photoId filter set.");
        }
        return positions;
    }

    /**
     * Appends one PhotoPosition per object and stops once a positive maxResults is reached,
     * counting the positions already in the list from earlier calls.
     */
    private static void addPositions(List<PhotoPosition> positions, List<ObjectWrapper> positionObjects, MappingUser projectUser, ServerProject p, Project project, boolean exportOriginal, String photoPositionCRS, String[] exportCrsCodes, int maxResults) throws Exception {
        for(ObjectWrapper object : positionObjects) {
            Coordinate photoPosition = findCoordinate(p, projectUser, photoPositionCRS, object, exportOriginal);
            PhotoPosition export = new PhotoPosition();
            export.object = object;
            export.project = p;
            export.projectUser = projectUser;
            // The id carries no run name, for example "proj/IMG_12@3:45"; find parses it back to
            // project "proj", model 3 and object 45, and the model id alone selects the run.
            export.photoId = p.getProjectName() + "/" + project.getPhotoAttributeValue(object, "PhotoId","") + "@" + object.getModelId() + ":" + object.getObjectId();
            export.timestamp = project.getPhotoAttributeValue(object, "Timestamp","");
            export.groundLevelOffset = project.getPhotoAttributeValue(object, "GroundLevelOffset", "");
            export.originalCRS = object.getDataSet().getDataSetDescription().getCRS();
            // A code equal to the dataset CRS stores the computed coordinate directly; other codes
            // get a transformed copy. A repeated code overwrites its key, and an empty code array
            // leaves the map empty.
            for(String toCrsCode : exportCrsCodes) {
                if(photoPositionCRS.equals(toCrsCode)) {
                    export.coordinates.put(photoPositionCRS, photoPosition);
                    continue;
                }
                Coordinate projectedPosition = CRSTransform.transformCoordinate(photoPosition.copy(), photoPositionCRS, toCrsCode);
                export.coordinates.put(toCrsCode, projectedPosition);
            }
            positions.add(export);
            if(maxResults > 0 && positions.size() >= maxResults) {
                break;
            }
        }
    }

    /**
     * Get photo position coordinate in the given crs, from the photo projection or the object point.
     */
    private static Coordinate findCoordinate(ServerProject project, MappingUser projectUser, String photoCRSCode, ObjectWrapper object, boolean useObjectPoint) throws Exception {
        // Default to object coordinate
        if(useObjectPoint) {
            // Position objects are treated as point geometry, and the first vertex is taken as the
            // position in its stored CRS.
            SpatialPoint position = (SpatialPoint) object.getObject().getSpatialObject();
            return position.getCoordinate(0);
        }

        // Compute coordinate using photo projection
        PhotoProjection photoProjection = project.getProject().getType().getPhotoProjection(projectUser, object, photoCRSCode, false, false);
        // Without a projection the stored point is returned as is, so its CRS is the dataset's,
        // not necessarily photoCRSCode.
        if(photoProjection == null) {
            // Fallback to object coordinate
            SpatialPoint position = (SpatialPoint) object.getObject().getSpatialObject();
            return position.getCoordinate(0);
        }
        // Use the photo projection position
        return photoProjection.getPosition().getCoordinate();
    }

    /**
     * The search CRS is created around the query point, so distances to this origin are distances
     * to that point.
     */
    private static Coordinate originPoint = new Coord3dDouble(0, 0, 0);
    /**
     * Returns up to maxResults positions closest to the coordinate, or null when nothing is found
     * within the largest search distance. With default settings, the half-width starts at 50 m and
     * grows by 25 m up to 500 m, giving at most 19 searches.
     */
    public static List<PhotoPosition> findClosest(ServerProjectManager projectManager, Login serverLogin, MappingUser user, String[] searchProjects, String inCRS, Coordinate coordinate, String[] exportCrsCodes, int maxResults, boolean useObjectPoint) throws Exception {
        double minSearchDistance = Numbers.getInteger(Settings.get("ext_mobile_mapping.photopositionservice.search.start"), 50);
        double stepSearchDistance = Numbers.getInteger(Settings.get("ext_mobile_mapping.photopositionservice.search.step"), 25);
        double maxSearchDistance = Numbers.getInteger(Settings.get("ext_mobile_mapping.photopositionservice.search.stop"), 500);
        // Sorting uses 3D distance only when the input coordinate has a Z value and the force2d
        // setting is not true.
        boolean sort3DDistance = CoordinateModel.hasZ(coordinate);
        if(Numbers.getBoolean(Settings.get("ext_mobile_mapping.photopositionservice.search.force2d"), false)) {
            sort3DDistance = false;
        }

        CRS searchCRS = null;
        try {
            // Transform coordinate to GPS crs
            CRSTransform transform = new CRSTransform(inCRS, "4326");
            coordinate = transform.transform(coordinate);
            // Create a CRS for a local area at the given coordinate (degrees to radians)
            double centerLon = coordinate.getX();
            double centerLat = coordinate.getY();
            searchCRS = LocalGeoGraphicPlane.createLocalCRS(null, CRSFactory.getCRS("4326"), centerLon * 0.017453292519943295, centerLat * 0.017453292519943295, true);

            // The code string is both the filter CRS and the map key under which find stores each
            // position's local coordinate for sorting.
            String searchCRSCode = "" + searchCRS.getCode();

            List<PhotoPosition> closePositions = new ArrayList<PhotoPosition>();
            for(double searchDistance = minSearchDistance; searchDistance <= maxSearchDistance; searchDistance += stepSearchDistance) {
                Message.print("PhotoPositionTask", "Searching distance " + searchDistance + "m");
                SpatialBounds searchBounds = new SpatialBounds();
                // The bounds form a square centred on the query point, for example from (-75,-75)
                // to (75,75) at the third step.
                searchBounds.addXY(-searchDistance, -searchDistance);
                searchBounds.addXY(searchDistance, searchDistance);
                PhotoPositionFilter filter = PhotoPositionFilter.createSpatial(searchBounds, searchCRSCode);
                // Each wider search also returns the positions of the previous one
                closePositions.clear();
                // exportOriginal=true makes find use the stored object points, exported only in
                // the local CRS and without a limit, so sorting sees every candidate.
                closePositions.addAll(find(projectManager, serverLogin, user, searchProjects, filter, new String[]{searchCRSCode}, true, -1));
                // The search stops at the first square holding at least maxResults positions; with
                // maxResults 0 the first square always ends the loop.
                if(closePositions.size() >= maxResults) {
                    break;
                }
            }
            if(closePositions.size() > 0) {
                if(sort3DDistance) {
                    // Sorts ascending by 3D distance to the query point; equal distances compare
                    // as 0, so the stable sort keeps find's order for ties.
                    Collections.sort(closePositions, new Comparator<PhotoPosition>() {
                        @Override
                        public int compare(PhotoPosition o1, PhotoPosition o2) {
                            double distance1 = CoordinateUtils.distance3D(o1.coordinates.get(searchCRSCode), originPoint);
                            double distance2 = CoordinateUtils.distance3D(o2.coordinates.get(searchCRSCode), originPoint);
                            if (distance1 < distance2) {
                                return -1;
                            } else if (distance1 == distance2) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                } else {
                    Collections.sort(closePositions, new Comparator<PhotoPosition>() {
                        @Override
                        public int compare(PhotoPosition o1, PhotoPosition o2) {
                            double distance1 = CoordinateUtils.distance2D(o1.coordinates.get(searchCRSCode), originPoint);
                            double distance2 = CoordinateUtils.distance2D(o2.coordinates.get(searchCRSCode), originPoint);
                            if (distance1 < distance2) {
                                return -1;
                            } else if (distance1 == distance2) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                }
                // Export requested number of positions
                List<PhotoPosition> exportPositions = closePositions.subList(0, Math.min(closePositions.size(), maxResults));
                for(PhotoPosition position : exportPositions) {
                    // Remove the search CRS coordinate
                    position.coordinates.remove(searchCRSCode);
                    String originalCRS = position.originalCRS;
                    // The coordinate is recomputed from the photo's original CRS with
                    // useObjectPoint, which may use the photo projection instead of the object
                    // point used during the search.
                    Coordinate originalPosition = findCoordinate(position.project, position.projectUser, originalCRS, position.object, useObjectPoint);
                    // Apply position coordinate at original crs to coordinates list.
                    for(String toCrsCode : exportCrsCodes) {
                        if(originalCRS.equals(toCrsCode)) {
                            position.coordinates.put(originalCRS, originalPosition);
                            continue;
                        }
                        Coordinate projectedPosition = CRSTransform.transformCoordinate(originalPosition.copy(), originalCRS, toCrsCode);
                        position.coordinates.put(toCrsCode, projectedPosition);
                    }
                }
                return exportPositions;
            } else {
                // No positions found inside the search bounds
                return null;
            }
        } finally {
            // Drop the local crs
            LocalGeoGraphicPlane.dropLocalCRS(searchCRS, true);
        }
    }
}
