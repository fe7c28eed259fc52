/*
 * Builds a dataset of thin rectangular areas along a project's trajectories, stored as
 * trajectory_area.ovt in [project]/trajectory_area with a matching .ord descriptor, and reads
 * those areas back. createDataSet deletes any existing file and then calls checkDataSet, which
 * builds the file only when it is missing. Segments come from the project's trajectory list or, if
 * that is empty, from model 1 of the simplified trajectory dataset cut into 1.0-unit pieces. Each
 * segment is moved into a local metric CRS, lowered by the height adjustment, widened into a
 * four-corner ring and moved back to the envelope CRS. getAreaTrajectoryObjects reopens the file
 * and returns the areas sorted by object id.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.tool.spatial.parallel.ParallelFactory;
import com.torvibex.orbitx.interactive.path3D.model.AreaTrajectoryObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class to create a new dataset with all trajectories as areas
 */
public final class AreaTrajectory {

    /**
     * Private constructor
     */
    private AreaTrajectory() {
    }

    /**
     * Create a shifted line
     *
     * @param p0           First point
     * @param p1           Second point
     * @param heightOffset Height to substract
     * @return Return a shifted line
     */
    private static SPath createHeightShiftedLine(OPoint3D p0, OPoint3D p1, double heightOffset) {

        // Only z changes, so the plan position of the line stays the same; e.g. p0 at z 10.0 with
        // heightOffset 2.2 becomes z 7.8, and p1 is lowered by the same amount.
        double x, y, z;

        x = p0.getX();
        y = p0.getY();
        z = p0.getZ() - heightOffset;
        Coord3dDouble coord0 = new Coord3dDouble(x, y, z);

        x = p1.getX();
        y = p1.getY();
        z = p1.getZ() - heightOffset;
        Coord3dDouble coord1 = new Coord3dDouble(x, y, z);

        // The result has one part holding a single segment, which is the shape
        // createTrajectoryArea expects because it reads only part 0 of each parallel.
        SPath path0 = new SPath(CoordinateModel.CM_3D);
        path0.moveTo(coord0);
        path0.lineTo(coord1);

        return path0;
    }

    /**
     * Create a trajectory defined as an area from a path
     *
     * @param aPath Path
     * @param aW    Width
     * @return Return an area
     */
    private static SpatialArea createTrajectoryArea(SPath aPath, double aW) {

        //create poly-surface
        SPath leftPath = ParallelFactory.lineParallelWithPrints(aPath, aW, 3, false);
        // A null parallel means no area can be built here; every caller checks for null and skips
        // the segment without taking an object id.
        if (leftPath == null) {
            return null;
        }

        // The negative width gives the parallel on the other side of the line, so the two offsets
        // are +aW and -aW.
        SPath rightPath = ParallelFactory.lineParallelWithPrints(aPath, -aW, 3, false);
        if (rightPath == null) {
            return null;
        }

        // Only the start and end of the first part are used, so each parallel is treated as a
        // straight edge even if it has more points or parts.
        SPart leftPart = leftPath.getPart(0);
        Coordinate leftStart = leftPart.getStartCoordinate();
        Coordinate leftEnd = leftPart.getEndCoordinate();

        SPart rightPart = rightPath.getPart(0);
        Coordinate rightStart = rightPart.getStartCoordinate();
        Coordinate rightEnd = rightPart.getEndCoordinate();

        // Corners run left start, left end, right end, right start so that the ring goes round the
        // strip without crossing itself; close() joins right start back to left start.
        SPath p0 = new SPath(CoordinateModel.CM_3D);
        p0.moveTo(leftStart);
        p0.lineTo(leftEnd);
        p0.lineTo(rightEnd);
        p0.lineTo(rightStart);
        p0.close();

        return new SpatialArea(p0);
    }

    /**
     * Return all project trajectories
     */
    private static Trajectory[] getProjectTrajectories(Project aProject) {

        // Starts as an empty array so a null project, a null type or an exception each give zero
        // trajectories; a null returned by getTrajectories itself is passed on, which is why
        // callers also check for null.
        Trajectory[] trajectories = new Trajectory[0];

        try {
            if (aProject == null || aProject.getType() == null) {
                return trajectories;
            }
            //get trajectory-objects
            trajectories = aProject.getType().getTrajectories();
        }
        catch (Exception e) {
            Message.printError("AreaTrajectory", e, "Error while getting trajectories");
        }

        return trajectories;
    }

    /**
     * Check the possiblility to create trajectory-areas
     */
    private static boolean canCreateTrajectoryAreas(Project aProject) {

        try {
            Trajectory[] trajectories = getProjectTrajectories(aProject);
            // Either source is enough to build areas; checkDataSet uses the trajectory list first
            // and only turns to the simplified dataset when the list is empty or null.
            boolean hasTrajectories = (trajectories != null && trajectories.length > 0);

            // Only checkDataSet calls this, after it has already returned on a null project; any
            // exception from the lookup is logged and gives false.
            I_DataSet dataset = aProject.getDefaultSimplifiedTrajectoryDataSet();
            boolean hasSimplifiedDataSet = (dataset != null);

            if (hasTrajectories || hasSimplifiedDataSet) {
                return true;
            }
        }
        catch (Exception e) {
            Message.printError("AreaTrajectory", e, "Error while check the possibility to create trajectory-areas");
        }

        return false;
    }

    /**
     * Delete old dataset and create a new
     */
    public static void createDataSet(Project aProject, ProgressMonitor aMonitor) {

        // A null project skips the deletion, and checkDataSet then returns at once, so nothing is
        // done.
        if (aProject != null) {
            try {
                //remove trajectory_area.ovt
                File dataSetFile;
                // Same path that checkDataSet creates, so the file deleted here is the one that
                // will be rebuilt.
                dataSetFile = getAreaDataSetFile(aProject);
                if (dataSetFile.exists()) {
                    Message.print("AreaTrajectory", "Remove dataset 'trajectory_area.ovt'");
                    if (aMonitor != null) {
                        aMonitor.setMessage("Remove dataset 'trajectory_area.ovt'");
                    }

                    String fileName;
                    fileName = dataSetFile.getAbsolutePath();

                    //release the file from the FileMonitor
                    FileMonitor.releaseFile(fileName);

                    //delete file
                    Files.deleteFile(dataSetFile, false);

                    //delete order-file
                    File orderFile = new File(Files.replaceExtension(fileName, "ord"));
                    if (orderFile.exists()) {
                        Files.deleteFile(orderFile, false);
                    }

                    Message.print("AreaTrajectory", "Dataset 'trajectory_area.ovt' removed");
                    if (aMonitor != null) {
                        aMonitor.setMessage("Dataset 'trajectory_area.ovt' removed");
                    }
                }
            }
            catch (Exception e) {
                // A failed deletion is only logged; if the file is still there, checkDataSet finds
                // it and returns without rebuilding.
                Message.printError("AreaTrajectory", e, "Error while remove dataset");
            }
        }

        //create dataset
        checkDataSet(aProject, aMonitor);
    }

    /**
     * Check the dataset
     */
    public static void checkDataSet(Project aProject, ProgressMonitor aMonitor) {

        if (aProject == null) {
            return;
        }

        try {
            Message.print("AreaTrajectory", "Check dataset 'trajectory_area.ovt'");

            //check possibility to create trajectory-areas
            boolean canCreate;
            // Checked before anything is created on disk, so a project without trajectory data
            // gets no trajectory_area directory.
            canCreate = canCreateTrajectoryAreas(aProject);
            if (!canCreate) {
                Message.print("AreaTrajectory", "No data to create 'trajectory_area.ovt'");
                return;
            }

            //create trajectory-area.ovt
            File projectDir;
            projectDir = aProject.getProjectDirectory();

            //create directory [project]/trajectory_area
            File dir;
            dir = new File(projectDir, "trajectory_area");
            // mkdir creates only this last level and its result is not checked; an existing
            // directory is kept.
            if (!dir.exists()) {
                dir.mkdir();
            }

            //create dataset-file
            File areaFile;
            areaFile = new File(dir, "trajectory_area.ovt");
            // An existing file is kept as it is, so checkDataSet never refreshes old areas; only
            // createDataSet, which deletes the file first, forces a rebuild.
            if (areaFile.exists()) {
                return;
            }

            Message.print("AreaTrajectory", "Create dataset 'trajectory_area.ovt'");
            if (aMonitor != null) {
                aMonitor.setMessage("Create dataset 'trajectory_area.ovt'");
            }

            // The envelope gives both the CRS that the stored areas and the descriptor use and,
            // through its center, the origin of the local metric plane.
            CRSSpatialBounds csb = aProject.getEnvelopeBounds();
            if (csb == null) {
                Message.printError("AreaTrajectory", "No envelope bounds available!");
                return;
            }
            SpatialBounds bounds;
            bounds = csb.getBounds();
            if (!bounds.isValid()) {
                Message.printError("AreaTrajectory", "No valid envelope bounds!");
                return;
            }

            //set busy-cursor
            CursorManager.setBusyCursor();

            //get height adjustment
            double H;
            // Passed as the default to getHeightAdjustment; the resulting H is subtracted from
            // every z before the areas are built.
            double defaultHeight = 2.2;
            H = Project.getHeightAdjustment(aProject.getProjectProperties(), defaultHeight);

            //projection
            String metricCRS;
            String coordinateReferenceSystem = csb.getCRS();
            Coord3dDouble center = bounds.getCenter3D();
            // Working in a metric plane centered on the envelope means the 1.0 side offsets and
            // the 1.0 split size are measured in that plane's units and not in the units of the
            // source CRS.
            metricCRS = LocalGeoGraphicPlane.createMetricCRS(coordinateReferenceSystem, center);

            //open new dataset
            String datasetFileName = areaFile.getAbsolutePath();
            I_DataSet dataset;
            I_OrbitClient client;
            client = OrbitClientFactory.create();
            client.open();
            dataset = client.openDataSet(datasetFileName);
            // If the dataset cannot be opened, no models, file or descriptor are written, but the
            // client is still closed below.
            if (dataset != null) {

                //coordinate model CM_3D
                CoordinateModel CM = CoordinateModel.CM_3D;

                //create model-definition
                ModelDefinition model0;
                // Model id 1L is the id that getAreaTrajectoryObjects later reads back with
                // getModel(1L), so the two must stay equal.
                model0 = new ModelDefinition(1L, "Model", CM, 6, 2);

                //create model
                Model mdl = Model.create(model0);

                //all models
                Model[] models = new Model[1];
                models[0] = mdl;

                //caclulate areas
                long modelObjectIndex = 0;
                Trajectory[] trajectories = getProjectTrajectories(aProject);

                // The trajectory list takes precedence; the simplified dataset is used only when
                // this list is null or empty.
                if (trajectories != null && trajectories.length > 0) {
                    Message.print("AreaTrajectory", "Calculate trajectory-areas with " + trajectories.length + " line-trajectorie(s)");

                    for (Trajectory trajectory : trajectories) {

                        String sourceCRS = trajectory.getCRS();
                        // A transform is built per trajectory because each trajectory has its own
                        // source CRS.
                        CRSTransform transform = new CRSTransform(sourceCRS, metricCRS);

                        SPath path0;
                        Coord3dDouble point0;
                        Coord3dDouble point1;
                        SpatialArea area;
                        SpatialInformationObject spatialInformationObject;

                        //get points and create area
                        boolean isValid0;
                        boolean isValid1;
                        ArrayList points = trajectory.getPointList();
                        if (aMonitor != null) {
                            String text = "Creating trajectory areas...";
                            aMonitor.newTask(text, 0.0, points.size());
                        }

                        // A segment is built from point tp to point tp+1 only when
                        // isValidPointIndex accepts both, so a pair is skipped whenever either end
                        // is rejected, including an index past the end of the list.
                        for (int tp = 0; tp < points.size(); tp++) {

                            //check points
                            isValid0 = trajectory.isValidPointIndex(tp);
                            isValid1 = trajectory.isValidPointIndex(tp + 1);
                            if (!isValid0 || !isValid1) {
                                continue;
                            }

                            if (aMonitor != null) {
                                // Progress moves only on valid pairs, so skipped points leave the
                                // bar at its last position.
                                aMonitor.position(tp);
                            }

                            //create line
                            point0 = new Coord3dDouble(0, 0, 0);
                            // getPoint writes the transformed point into the coordinate passed in,
                            // so each point is already in the metric plane.
                            trajectory.getPoint(tp, point0, transform);
                            point1 = new Coord3dDouble(0, 0, 0);
                            trajectory.getPoint(tp + 1, point1, transform);
                            path0 = createHeightShiftedLine(OPoint3D.fromCoordinate(point0, false), OPoint3D.fromCoordinate(point1, false), H);

                            //create area
                            area = createTrajectoryArea(path0, 1.0);
                            if (area != null) {
                                //reproject to CRS (& change type)
                                area = (SpatialArea) area.transformCRS(metricCRS, coordinateReferenceSystem);

                                //add to model
                                spatialInformationObject = new SpatialInformationObject(++modelObjectIndex, area, null);
                                mdl.addObject(spatialInformationObject, true);
                            }
                        }
                    }
                }
                else {

                    //get simplified trajectory-dataset
                    I_DataSet simplifiedDataset;
                    simplifiedDataset = aProject.getDefaultSimplifiedTrajectoryDataSet();
                    if (simplifiedDataset != null) {
                        Message.print("AreaTrajectory", "Calculate trajectory-areas with simplified-trajectory-dataset");

                        //get model 1
                        Model mdl0;
                        // Only model 1 of the simplified dataset is read; a missing or empty model
                        // means no areas are added.
                        mdl0 = simplifiedDataset.getModel(1L);
                        if (mdl0 != null && mdl0.getObjectCount() > 0) {

                            // All objects of this dataset share the CRS from its description, so a
                            // single transform is built for all of them.
                            String sourceCRS = simplifiedDataset.getDataSetDescription().getCRS();
                            CRSTransform transform = new CRSTransform(sourceCRS, metricCRS);

                            SpatialInformationObject spatialInformationObject;
                            SpatialObject spatialObject;
                            SpatialArea area;
                            SPath path0;

                            int simplifiedObjectCount = mdl0.getObjectCount();
                            if (aMonitor != null) {
                                String text = "Creating trajectory areas...";
                                aMonitor.newTask(text, 0.0, simplifiedObjectCount);
                            }

                            for (int obj = 0; obj < simplifiedObjectCount; obj++) {

                                if (aMonitor != null) {
                                    aMonitor.position(obj);
                                }

                                //get object and path
                                spatialInformationObject = mdl0.getObject(obj);
                                spatialObject = spatialInformationObject.getSpatialObject();
                                path0 = spatialObject.getPath();

                                //run over all line-segments of the simplified-trajectory (SPath)
                                LineSegment[] lineSegments;
                                // Each segment of an object's path is handled on its own, so a
                                // polyline gives one run of 1.0 pieces per segment.
                                lineSegments = LineSegmentIterator.getPathSegments(path0);
                                for (int lsi = 0; lsi < lineSegments.length; lsi++) {

                                    LineSegment ls = lineSegments[lsi];
                                    // A segment whose ends coincide in x and y has no horizontal
                                    // length to split or offset, so it is logged and skipped.
                                    if (ls.getPoint0().isEqual2D(ls.getPoint1())) {
                                        Message.print("AreaTrajectory", "Line segment can't be used : " + ls.toString());
                                        continue;
                                    }

                                    //create OLine3D in metric-CRS
                                    OLine3D l = OLine3D.fromCoordinates(transform.transform(ls.getPoint0()), transform.transform(ls.getPoint1()));

                                    //divide line into parts each 1m
                                    double u0 = 0.0;
                                    double splitSize = 1.0;
                                    double length = l.getLength();
                                    double u1 = splitSize;
                                    // Cuts the line into full 1.0 pieces plus one shorter tail;
                                    // e.g. length 2.5 gives [0,1], [1,2] and then, at u1 = 3 >
                                    // 2.5, a tail [2,2.5]; length 2.0 gives [0,1], [1,2] and a
                                    // rest of 0, so no tail; length 0.4 gives only the tail
                                    // [0,0.4].
                                    while (true) {

                                        //split?
                                        if (u1 > length) {

                                            //create shrinked area as last part of the resp. area
                                            double rest = length - u0;
                                            // Written as !(rest > 0) so that a zero rest, and also
                                            // a NaN, ends the loop without adding an empty area.
                                            if (!(rest > 0)) {
                                                break;
                                            }

                                            //create line
                                            OPoint3D point0 = l.getPointAtDistance(u0);
                                            // The tail ends at the line's own end point and not at
                                            // a computed distance, so the last piece meets the
                                            // segment end exactly.
                                            OPoint3D point1 = l.getPoint1();
                                            path0 = createHeightShiftedLine(point0, point1, H);

                                            //create area
                                            area = createTrajectoryArea(path0, 1.0);
                                            if (area != null) {
                                                //reproject to CRS (& change type)
                                                area = (SpatialArea) area.transformCRS(metricCRS, coordinateReferenceSystem);

                                                //add to model
                                                spatialInformationObject = new SpatialInformationObject(++modelObjectIndex, area, null);
                                                mdl.addObject(spatialInformationObject, true);
                                            }
                                            break;
                                        }
                                        else {
                                            OPoint3D point0 = l.getPointAtDistance(u0);
                                            OPoint3D point1 = l.getPointAtDistance(u1);
                                            path0 = createHeightShiftedLine(point0, point1, H);

                                            //create area
                                            area = createTrajectoryArea(path0, 1.0);
                                            if (area != null) {
                                                //reproject to CRS (& change type)
                                                area = (SpatialArea) area.transformCRS(metricCRS, coordinateReferenceSystem);

                                                //add to model
                                                spatialInformationObject = new SpatialInformationObject(++modelObjectIndex, area, null);
                                                mdl.addObject(spatialInformationObject, true);
                                            }

                                            //increase distance
                                            u0 = u1;
                                            // The next piece starts where this one ended, so
                                            // pieces share their end points with no gap or overlap
                                            // along the line.
                                            u1 = u0 + splitSize;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //set models
                dataset.setModels(models);

                //save file
                dataset.save();

                //create order-file: [filename w/o. extension].ord
                String ordFileName = Files.replaceExtension(areaFile.getPath(), "ord");
                File ordFile;
                ordFile = new File(ordFileName);
                // An old descriptor is removed first, so the one written below is built from the
                // current description only.
                if (ordFile.exists()) {
                    ordFile.delete();
                }
                Message.print("AreaTrajectory", "Creating descriptor file (" + coordinateReferenceSystem + ")");
                DataSetDescription description;
                description = new DataSetDescription(areaFile.getPath());
                // Uses the envelope CRS, which is the CRS the areas were transformed back into;
                // getAreaTrajectoryObjects reads this value to give each area its CRS.
                description.setCRS(coordinateReferenceSystem);
                description.setUserName("Trajectory Areas");
                // The descriptor lists model0, the same definition the saved model was created
                // from.
                ResourceDescriptor.writeFile(ordFileName, description, new ModelDefinition[]{model0});

                // The dataset is closed before the client is closed below.
                client.closeDataSet(datasetFileName);
            }
            client.close();

            Message.print("AreaTrajectory", "Dataset 'trajectory_area.ovt' created");
            if (aMonitor != null) {
                aMonitor.setMessage("Dataset 'trajectory_area.ovt' created");
            }

            //clear busy-cursor
            CursorManager.clearBusyCursor();
        }
        catch (Exception e) {
            //clear busy-cursor
            CursorManager.clearBusyCursor();

            Message.printError("AreaTrajectory", e, "Error while check dataset");
        }
    }

    /**
     * Create filename for trajectory_area.ovt
     */
    private static File getAreaDataSetFile(Project aProject) {

        // Requires a non-null project; every public caller checks for null before calling. The
        // path built is [project]/trajectory_area/trajectory_area.ovt, the same one checkDataSet
        // writes.
        File projectDir;
        projectDir = aProject.getProjectDirectory();

        //[project]/trajectory_area
        File directory;
        directory = new File(projectDir, "trajectory_area");

        //trajectory_area.ovt
        File dataSetFile;
        dataSetFile = new File(directory, "trajectory_area.ovt");

        return dataSetFile;
    }

    /**
     * Return all trajectory-areas (sorted by ObjectId) as ArrayList (never null)
     */
    public static ArrayList<AreaTrajectoryObject> getAreaTrajectoryObjects(Project aProject) {

        // Created before the try, so a null project, a missing file or an exception all return a
        // list; areas added before an exception stay in it and are still sorted.
        ArrayList<AreaTrajectoryObject> objects = new ArrayList<>();

        if (aProject == null) {
            return objects;
        }

        try {
            //get fullpath to file
            File dataSetFile;
            dataSetFile = getAreaDataSetFile(aProject);

            if (dataSetFile.exists()) {

                //open dataset
                String datasetFileName = dataSetFile.getAbsolutePath();
                I_DataSet dataset;
                I_OrbitClient client;
                client = OrbitClientFactory.create();
                client.open();
                dataset = client.openDataSet(datasetFileName);
                if (dataset != null) {

                    AreaTrajectoryObject trajectoryObject;

                    CRSSpatialObject spatialObject;
                    SpatialObject spatialObject0;

                    DataSetDescription description = dataset.getDataSetDescription();
                    // The CRS comes from the dataset description that checkDataSet filled from the
                    // project envelope, and it is attached to every area returned.
                    String coordinateReferenceSystem = description.getCRS();

                    //get trajectory-areas
                    Model model0 = dataset.getModel(1L);
                    // If the dataset has no model 1, this call fails on null; the catch logs it
                    // and the list is returned as it stands.
                    for (int i = 0; i < model0.getObjectCount(); i++) {

                        //get object
                        SpatialInformationObject spatialInformationObject = model0.getObject(i);
                        spatialObject0 = spatialInformationObject.getSpatialObject();
                        spatialObject = new CRSSpatialObject(coordinateReferenceSystem, spatialObject0);
                        // The object id stored by checkDataSet is kept, so ids in the list match
                        // those in the file.
                        trajectoryObject = new AreaTrajectoryObject(spatialInformationObject.getObjectId(), spatialObject);

                        objects.add(trajectoryObject);
                    }

                    client.closeDataSet(datasetFileName);
                }
                client.close();
            }
        }
        catch (Exception e) {
            Message.printError("AreaTrajectory", e, "Error while get trajectory-areas");
        }

        //sort objects by ObjectId
        Collections.sort(objects, new Comparator<AreaTrajectoryObject>() {
            @Override
            public int compare(AreaTrajectoryObject mc0, AreaTrajectoryObject mc1) {
                return Numbers.compareLong(mc0.getObjectId(), mc1.getObjectId());
            }
        });

        return objects;
    }

    /**
     * Return true if the trajectory-area dataset exists
     */
    public static boolean hasAreaTrajectoryObjects(Project aProject) {

        if (aProject == null) {
            return false;
        }

        File dataSetFile;
        dataSetFile = getAreaDataSetFile(aProject);

        // Only checks that the file exists; the file is not opened, so an existing file that holds
        // no areas still gives true.
        return dataSetFile.exists();
    }
}
