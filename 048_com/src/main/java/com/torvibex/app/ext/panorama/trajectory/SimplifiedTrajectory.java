/*
 * Builds a simplified line trajectory for a local project and saves it as a dataset file. It first
 * tries photo positions from the "Panorama" or "Planar" dataset, and falls back to the project's
 * trajectories. Either source produces an ordered list of coordinates that goes to
 * saveSimplifiedTrajectory. That method reads its tolerances from the project properties and
 * builds the line model in one of two ways: sequential splitting in createModel, or greedy
 * clustering in clusterParts. It then writes the file and calls AreaTrajectory.createDataSet.
 * Separately, calculateDistance measures a saved trajectory in a local metric CRS, and
 * getDataSetPathLines turns trajectories into per-segment lines for display.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.interactive.path3D.model.DataSetPathLine;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SimplifiedTrajectory {

    /**
     * Private constructor, so the class is reached only through its static methods.
     */
    private SimplifiedTrajectory() { };

    /**
     * Fills photoPositions with one coordinate per photo sequence id: the first vertex of the
     * first object that reports that id. Because the map is a TreeMap with String keys, its order
     * is lexicographic: ids "9" and "10" come out as "10", "9".
     */
    private static void collectPhotoPositions(Project project, I_DataSet dset, ModelDefinition modelDef,
                                              String photoSequenceKey, TreeMap<String, Coordinate> photoPositions,
                                              ProgressMonitor progress) throws Exception {
        // The caller's map is filled in place, so any earlier content is discarded first.
        photoPositions.clear();
        
        ModelIterator iter = dset.getModel(modelDef.getId(), null, true, true, null);

        // Create photo positions (sorted by photo sequence ids)
        int pcount = 0;
        // Records the ids already used, so a later object with the same id is ignored and the
        // first one seen keeps its position.
        TreeSet<String> photoSequenceIds = new TreeSet<String>();
        Model block;
        while ((block=iter.nextBlock())!=null) {
            int blockSize = block.getObjectCount();
            // Install the progress task
            if (progress!=null) {
                // A new progress task is started for each block, ranging from 0 to that block's
                // object count.
                progress.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.simplified.import",
                    "Importing Simplified Trajectory"), 0, blockSize);
            }
            for (int i = 0; i < blockSize; i++) {
                // Check if the progress has been cancelled
                if (progress!=null) {
                    // The break leaves only this block's loop. Later blocks are still fetched, and
                    // each one stops at its first object while shouldCancel keeps returning true.
                    if (progress.shouldCancel()) break;
                    progress.position(i);
                }
                SpatialInformationObject spo = block.getObject(i);
                pcount++;
                // Add the photo ids to the sorted list
                String photoId = project.getPhotoSequenceId(new ObjectWrapper(dset, modelDef, spo), photoSequenceKey);
                // Objects with no sequence id are counted in pcount but contribute no position.
                if ((photoId!=null) && (!photoSequenceIds.contains(photoId))) {
                    photoSequenceIds.add(photoId);
                    photoPositions.put(photoId, spo.getSpatialObject().listCoordinates()[0].copy());
                }
            }
        }
        iter.close();
        // pcount counts every object visited, including those with null or repeated ids, so the
        // two numbers differ when ids repeat or are missing.
        Message.print("SimplifiedTrajectory", "Listed " + photoPositions.size() + " photos out of " + pcount);
    }

    /**
     * Returns null when the part has fewer than 2 coordinates, before or after Lines.removePoints
     * runs with the given tolerance in projFrame. Callers treat null as "nothing to add".
     */
    private static SPart simplifyPart(SPart part, MetricFrame projFrame, double maximumSimplifiedDistance) {
        // Check to make sure it has at least 2 coordinates
        if (part.getCoordinateCount()<2) return null;

        SPart spart = Lines.removePoints(part, projFrame, maximumSimplifiedDistance, 0);
        if (spart==null) return null;
        if (spart.getCoordinateCount()<2) return null;
        return spart;
    }

    /**
     * Walks pts in order and splits them into parts wherever the metric gap between consecutive
     * kept points exceeds partSep. It simplifies each finished part, adds it as a line object with
     * id 1 + current object count, and finally tags every object with a "Run" attribute holding
     * runId.
     */
    private static Model createModel(String crsId, ArrayList<Coordinate> pts, double maximumSimplifiedDistance, double partSep, String runId, ProgressMonitor progress) {
        Model model = Model.create(new ModelDefinition(1, "Model", CoordinateModel.CM_3D, 5, 1));
        MetricFrame projFrame = null;
        SPart part = new SPart(CoordinateModel.CM_3D);

        Coord3dDouble prev3D = null;
        
        int pcount = pts.size();
        if (progress!=null) progress.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.simplified.import2", "Creating model"), 0, pcount);
        for (int i = 0; i < pcount; i++) {
            if (progress!=null) {
                if (progress.shouldCancel()) break;
                progress.position(i);
            }
            Coordinate p = pts.get(i);
            
            // Create the projection frame from the first point
            if (projFrame==null) {
                // The frame is anchored at the first point and reused for all later points, so
                // every metric distance below is measured in that one frame. With an empty list it
                // stays null, and the final simplifyPart returns null before using it.
                projFrame = new MetricFrame(crsId, p);
            }

            Coord3dDouble posm = projFrame.toMetric(p);
            if (prev3D!=null) {
                // Points closer than 0.001 in metric units to the last kept point are dropped.
                // prev3D is not updated on a skip, so tiny steps add up: steps of 0.0004 are
                // skipped until one lands 0.001 or more from the last kept point.
                if (CoordinateUtils.distance3D(posm, prev3D) < 0.001) {
                    // Skip the point as it is the same position (with the minimum tolerence)
                    continue;
                }

                // Check if we need to break the line
                if ((part.getCoordinateCount()>0) && (partSep>0.0) && (CoordinateUtils.distance3D(posm, prev3D) > partSep)) {
                    // Simplify the current part
                    SPart simple = simplifyPart(part, projFrame, maximumSimplifiedDistance);
                    // Add the simplified part (if not null)
                    if (simple!=null) {
                        // Object ids run 1, 2, 3, ... because each id is derived from the count
                        // before the add.
                        model.addObject(new SpatialInformationObject(1 + model.getObjectCount(), 
                            new SpatialLine(SPath.fromPart(simple)), null), true);
                    }
                    // Create a new part
                    part = new SPart(CoordinateModel.CM_3D);
                    // The new part begins at the current point, so the gap segment between the two
                    // parts is not drawn. A part left with one point (an isolated point between
                    // two gaps) is later rejected by simplifyPart and disappears.
                    part.moveTo(p.copy());
                }
                else {
                    part.lineTo(p.copy());
                }
            }
            else {
                part.lineTo(p.copy());
            }
            // Only kept points become the comparison point for the next iteration.
            prev3D = posm;
        }

        if (progress!=null) progress.newIndeterminateTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import3", "Validating trajectory"));
        // Flushes the last open part. This also runs after a cancel break, so the points gathered
        // so far still become a part.
        SPart simple = simplifyPart(part, projFrame, maximumSimplifiedDistance);
        if (simple!=null) {
            model.addObject(new SpatialInformationObject(1 + model.getObjectCount(), new SpatialLine(SPath.fromPart(simple)), null), true);
        }
        
        // Add the attributes
        if (progress!=null) progress.newIndeterminateTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import4", "Adding attributes"));
        // The attribute set is defined once and attached to each object after all parts exist, so
        // objects added above carry no attributes until this loop runs.
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        AttributeDefinition attDef = new AttributeDefinition("Run", null, 8, null);
        attSetDef.add(attDef);
        model.getDefinition().addAttributeSet(attSetDef);
        for (SpatialInformationObject so : (List<SpatialInformationObject>) (List) model.listObjects()) {
            so.addAttributeSet(AttributeSet.create(attSetDef, 0, new Object[] {runId}, true));
        }
        return model;
    }

    /**
     * Greedy clustering that ignores input order. Each unconsumed point seeds a cluster, and the
     * scan then moves forward over later unconsumed points, chaining every point within partSep
     * (2D) of the last point added. Example with partSep 10 and x = 0, 50, 5, 55: seed 0 takes 5
     * (50 and 55 are too far), then seed 50 takes 55, giving parts [0, 5] and [50, 55].
     */
    private static ArrayList<SPart> clusterParts(String crsId, ArrayList<Coordinate> pts, double maximumSimplifiedDistance, double partSep) {
        // An empty list returns no parts, because the metric frame below needs a first point.
        if (pts.size()==0) return new ArrayList<SPart>();
        
        // Create a projection frame
        MetricFrame projFrame = new MetricFrame(crsId, pts.get(0));

        // Project all points
        Coordinate[] coords = new Coordinate[pts.size()];
        for (int i = 0; i < coords.length; i++) {
            // Every point is projected once up front, so the distance checks below compare metric
            // values in the frame anchored at the first point.
            coords[i] = projFrame.toMetric(pts.get(i));
        }

        int removePoints = 0;
        ArrayList<SPart> parts = new ArrayList<SPart>();
        int sumPart = 0;
        ArrayList<Coordinate> ptsList = new ArrayList<Coordinate>();
        for (int i = 0; i < coords.length; i++) {
            Coordinate c = coords[i];
            // A null entry marks a point already consumed by an earlier cluster.
            if (c==null) continue;
            
            // The seed is consumed at once, whether or not its cluster ends up large enough to
            // keep.
            coords[i] = null;
            removePoints++;

            // Find all points within the given distance
            ptsList.clear();
            ptsList.add(c);
            
            Coordinate prev = c;
            for (int j = i+1; j < coords.length; j++) {
                Coordinate cc = coords[j];
                if (cc==null) continue;
                // Only horizontal distance counts, so height differences never split a cluster.
                // Comparing against prev rather than the seed lets a cluster extend along a path
                // longer than partSep.
                if (CoordinateUtils.distance2D(cc, prev)<partSep) {
                    // The coordinate cc is within the given distance so add it and remove it from the coordinate array
                    ptsList.add(cc);
                    coords[j] = null;
                    removePoints++;
                    prev = cc;
                }
            }

            // Check if we have enough points to create a part
            if (ptsList.size()<2) continue;
            // Reached only with two or more points. A seed with no neighbour was skipped above,
            // and its point is absent from the output.
            SPart part = new SPart(CoordinateModel.CM_3D);
            for (int j = 0; j < ptsList.size(); j++) {
                // Points are converted back from the metric frame, so the parts are in crsId,
                // which is the CRS recorded on the saved dataset.
                part.lineTo(projFrame.fromMetric(ptsList.get(j)));
            }

            SPart simplePart = simplifyPart(part, projFrame, maximumSimplifiedDistance);
            if (simplePart==null) continue;

            // Create that part
            parts.add(simplePart);
            sumPart += simplePart.getCoordinateCount();

            // sumPart totals the coordinates kept after simplification; removePoints counts every
            // input point consumed so far.
            Message.print("SimplifiedTrajectory", sumPart + " of " + removePoints + ", " + (coords.length-removePoints) + " remain");
        }
        return parts;
    }

    /**
     * Reads three project properties, builds the model with the chosen method, writes it to the
     * project's simplified trajectory file, and then builds the area trajectory.
     */
    private static void saveSimplifiedTrajectory(Project project, String crsId, ArrayList<Coordinate> photoPositions, ProgressMonitor progress) throws Exception {
        // Get the maximum distance for simplifying a line
        double simpleDist = Numbers.getDouble(project.getProjectProperties().getProperty("simplified.trajectory.maximum.distance"), 0.0);
        // A missing or non-positive value (including the 0.0 fallback) becomes 1.0. For example,
        // "0.5" is kept and "-2" becomes 1.0.
        if (simpleDist<=0.0) simpleDist = 1.0;
        Message.print("SimplifiedTrajectory", "Maximum simplified distance is " + simpleDist + " (meter)");

        // Get the part separation distance
        double partSep = Numbers.getDouble(project.getProjectProperties().getProperty("simplified.trajectory.part.separation"), 0.0);
        // Same rule as above: a missing or non-positive separation becomes 10.0.
        if (partSep<=0.0) partSep = 10.0;
        Message.print("SimplifiedTrajectory", "Part separation distance is " + partSep + " (meter)");

        // Get the task method
        String task = project.getProjectProperties().getProperty("simplified.trajectory.method", "1").trim();
        Message.print("SimplifiedTrajectory", "Method is '" + task + "'");

        Message.print("SimplifiedTrajectory", "Creating simplified trajectory");
        
        // The project directory name becomes the "Run" attribute value on every part.
        String projectTitle = project.getProjectDirectory().getName();

        Model model = null;
        if (task.equals("2")) {
            // The clustering path builds its own model and attribute set, and attaches the
            // attribute to each object before adding it.
            model = Model.create(new ModelDefinition(1, "Model", CoordinateModel.CM_3D, 5, 1));
            if (progress!=null) progress.newIndeterminateTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import4", "Adding attributes"));
            AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            AttributeDefinition attDef = new AttributeDefinition("Run", null, 8, null);
            attSetDef.add(attDef);
            model.getDefinition().addAttributeSet(attSetDef);
            ArrayList<SPart> parts = clusterParts(crsId, photoPositions, simpleDist, partSep);
            int pcount = parts.size();
            if (progress!=null) progress.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.simplified.import2", "Creating model"), 0, pcount);
            for (int i = 0; i < pcount; i++) {
                if (progress!=null) {
                    // On cancel, the parts added so far remain in the model and are still saved
                    // below if there is at least one.
                    if (progress.shouldCancel()) break;
                    progress.position(i);
                }
                SPart part = parts.get(i);
                // Add the simplified part
                SpatialInformationObject so = new SpatialInformationObject(1 + model.getObjectCount(), new SpatialLine(SPath.fromPart(part)), null);
                so.addAttributeSet(AttributeSet.create(attSetDef, 0, new Object[] {projectTitle}, true));
                model.addObject(so, true);
            }
        }
        else {
            model = createModel(crsId, photoPositions, simpleDist, partSep, projectTitle, progress);
        }
        
        Message.print("SimplifiedTrajectory", "Simplified trajectory contains " + model.getObjectCount() + " parts");
        // An empty model writes no file and no area trajectory, yet the callers still return true
        // afterwards.
        if (model.getObjectCount() == 0) return;
        
        String tmpPath = project.getSimplifiedTrajectoryFile().getPath();

        // Check for the existence of the file target parent directories
        File targetParentDir = new File(tmpPath).getParentFile();
        // Missing parent directories are created so DataSetUnit.saveFile can write the target
        // path.
        if (!(targetParentDir.exists())) targetParentDir.mkdirs();

        // Save the simplified trajectory
        Message.print("SimplifiedTrajectory", "Saving simplified trajectory '" + tmpPath + "'");
        if (progress!=null) progress.newIndeterminateTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import5", "Saving file"));
        DataSetDescription dd = new DataSetDescription(tmpPath);
        // The dataset is tagged with the source CRS, which matches the coordinates stored in the
        // parts.
        dd.setCRS(crsId);
        DataSetUnit.saveFile(tmpPath, dd, new Model[] {model});
        Message.print("SimplifiedTrajectory", "Created simplified trajectory");
        
        // Create the area trajectory
        AreaTrajectory.createDataSet(project, progress);
    }

    /**
     * Works only for local projects. It needs a "Panorama" or "Planar" dataset with at least one
     * model definition and at least 2 distinct photo sequence ids. Any exception is reported and
     * turned into false.
     */
    public static boolean createFromPhotoPositions(Project project, ProgressMonitor progress) {
        if (project==null) return false;

        try {
            if (!(project.getType() instanceof LocalProject)) return false;

            Message.print("SimplifiedTrajectory", "Creating simplified trajectory for project '" + project.getProjectFile() + "'");
            Message.print("SimplifiedTrajectory", "From the photo positions");

            I_DataSet dset = project.getDataSet("Panorama");
            // Try the "Planar" dataset if not found
            if (dset==null) dset = project.getDataSet("Planar");
            if (dset==null) {
                Message.print("SimplifiedTrajectory", "No photo dataset");
                return false;
            }
            // Get the data CRS
            String crsId = dset.getDataSetDescription().getCRS();

            ModelDefinition[] modelDefs = dset.getModelDefinitions();
            if (modelDefs.length<=0) {
                Message.print("SimplifiedTrajectory", "No photo model(s)");
                return false;
            }

            // Get the photo sequence key
            String photoSequenceKey = project.getPhotoSequenceKey();
            Message.print("SimplifiedTrajectory", "Creating photo list by sequence '" + photoSequenceKey + "'");

            // Collect the photo positions sorted by photo sequence id
            TreeMap<String, Coordinate> photoPositions = new TreeMap<String, Coordinate>();
            // Only the first model definition of the dataset is read.
            collectPhotoPositions(project, dset, modelDefs[0], photoSequenceKey, photoPositions, progress);

            // Copy the photoPositions to a list
            ArrayList<Coordinate> pts = new ArrayList(photoPositions.values());
            Message.print("SimplifiedTrajectory", "Found " + pts.size() + " photo positions");
            
            // Check if enough points
            if (pts.size()<2) return false;

            // Write the simplified trajectory
            saveSimplifiedTrajectory(project, crsId, pts, progress);
            return true;
        }
        catch (Exception e) {
            Message.printError("SimplifiedTrajectory", e, "Error while creating simplified trajectory from photo positions");
            return false;
        }
    }

    /**
     * Concatenates the points of all project trajectories, each transformed into the CRS of the
     * first trajectory, and saves them as one simplified trajectory. Because the lists are joined
     * in array order, the last point of one trajectory and the first of the next are treated as
     * neighbours unless their gap exceeds the part separation.
     */
    private static boolean createFromTrajectories(Project project, ProgressMonitor progress) {
        if (project==null) return false;
        
        try {
            if (!(project.getType() instanceof LocalProject)) return false;

            Message.print("SimplifiedTrajectory", "Creating simplified trajectory for project '" + project.getProjectFile() + "'");
            Message.print("SimplifiedTrajectory", "From the trajectory");

            // Get the trajectories
            Trajectory[] trajectories = project.getType().getTrajectories();
            if ((trajectories==null) || (trajectories.length==0)) {
                Message.print("SimplifiedTrajectory", "No trajectories");
                return false;
            }
            // Get the data CRS
            String crsId = trajectories[0].getCRS();
            
            // Get the point positions from the trajectory (and convert to the destination CRS)
            Message.print("SimplifiedTrajectory", "Creating trajectory positions");
            ArrayList<Coordinate> pts = new ArrayList<Coordinate>();
            for (Trajectory traj : trajectories) {
                // A transform is built for every trajectory, including the first, whose source and
                // target CRS are the same.
                CRSTransform transform = new CRSTransform(traj.getCRS(), crsId);
                int pcount = traj.getPointList().size();
                if (progress!=null) progress.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.simplified.import", "Importing Simplified Trajectory"), 0, pcount);
                for (int i = 0; i < pcount; i++) {
                    if (progress!=null) {
                        // The break ends only this trajectory's loop. Later trajectories start a
                        // new task and stop at their first point while shouldCancel stays true.
                        if (progress.shouldCancel()) break;
                        progress.position(i);
                    }
                    pts.add(traj.getPoint(i, transform));
                }
            }

            Message.print("SimplifiedTrajectory", "Found " + pts.size() + " trajectory positions");
            
            // Check if enough points
            if (pts.size()<2) return false;
            if (progress!=null) progress.positionWithMessage(0.0, Settings.getLanguage("ext_panorama.generic.importtrajectory.write.file", "Write file..."));
            
            // Write the simplified trajectory
            saveSimplifiedTrajectory(project, crsId, pts, progress);
            return true;
        }
        catch (Exception e) {
            Message.printError("SimplifiedTrajectory", e, "Error while creating simplified trajectory from trajectory");
            return false;
        }
    }

    /**
     * Photo positions take precedence; the project trajectories are tried only when the photo path
     * returns false.
     */
    public static boolean createSimplifiedTrajectory(Project project, ProgressMonitor progress) {
        // Attempt to create the simplified trajectory from photo positions
        if (createFromPhotoPositions(project, progress)) {
            Message.print("SimplifiedTrajectory", "Simplified trajectory created from photo positions");
            return true;
        }
        // Attempt to create the simplified trajectory from the project trajectories
        if (createFromTrajectories(project, progress)) {
            Message.print("SimplifiedTrajectory", "Simplified trajectory created from trajectory");
            return true;
        }
        // Failed to create the simplified trajectory
        Message.printWarning("SimplifiedTrajectory", "Simplified trajectory not created");
        return false;
    }

    /**
     * Creates a metric CRS around center3D and sums the 3D lengths of consecutive coordinates in
     * the first part of each line object; further parts of a path are not counted. Errors give 0,
     * including an object that is not a SpatialLine, whose cast throws.
     */
    private static double computeLength(Model model, String crsId, Coord3dDouble center3D) {
        // Create a projection
        String utmId = LocalGeoGraphicPlane.createMetricCRS(crsId, center3D);
        try {
            double dist = 0.0;
            for (int i = 0; i < model.getObjectCount(); i++) {
                SpatialInformationObject so = model.getObject(i);
                SpatialLine sl = (SpatialLine)so.getSpatialObject();
                SPath path = sl.getPath();
                // Check if empty
                if (path.getPartCount()==0) continue;

                // Get the first part
                SPart part = path.getPart(0);
                // Sum the segment lengths in the metric projection
                int cc = part.getCoordinateCount();
                for (int k = 0; k < cc; k++) {
                    // The last coordinate has no successor. With 3 coordinates, the segments
                    // summed are 0 to 1 and 1 to 2.
                    if (k==(cc-1)) continue;
                    Coordinate c1 = part.getCoordinate(k);
                    Coordinate c2 = part.getCoordinate(k+1);
                    // Both endpoints are transformed into the metric CRS before measuring, so the
                    // distance is in that CRS's units rather than in crsId units.
                    CRSCoordinate cc1 = new CRSCoordinate(crsId, c1).transformTo(utmId);
                    CRSCoordinate cc2 = new CRSCoordinate(crsId, c2).transformTo(utmId);
                    dist += CoordinateUtils.distance3D(cc1.getCoordinate(), cc2.getCoordinate());
                }
            }
            return dist;
        }
        catch (Exception e) {
            Message.printError("SimplifiedTrajectory", e, "Error while calculating distance");
            return 0;
        }
        finally {
            // Drop the local metric projection, if one was created
            if (!Strings.equals(utmId, crsId)) LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(utmId), true);
        }
    }

    /**
     * Returns 0.0 when crsId is null, the dataset is empty, model 1 is missing, the bounds or
     * centre are unavailable, or any exception occurs (for example a null dset).
     */
    public static double calculateDistance(I_DataSet dset, String crsId) {
        try {
            if (crsId==null) return 0.0;
            if (dset.getObjectCount()==0) return 0.0;
            Message.print("SimplifiedTrajectory", "Calculating the distance of the simplified trajectory (" + crsId + ")");
            
            // Only the model with id 1 is measured.
            Model model = dset.getModel(1L);
            if (model==null) return 0.0;

            // Get the bounds center
            SpatialBounds bounds = model.getBounds();
            if (bounds==null) return 0.0;
            Coord3dDouble center3D = bounds.getCenter3D();
            if (center3D==null) return 0.0;

            return computeLength(model, crsId, center3D);
        }
        catch (Exception e) {
            Message.printError("SimplifiedTrajectory", e, "Error while calculating the distance");
            return 0.0;
        }
    }

    /**
     * Builds one display line per pair of consecutive point indices i and i+1 that
     * isValidPointIndex accepts, lowering both ends by zOffset. If an exception occurs, the lines
     * built so far are still returned.
     */
    public static ArrayList<DataSetPathLine> getDataSetPathLines(Trajectory[] trajArray, String destCRS, boolean addTimestamps, double zOffset) {
        ArrayList<DataSetPathLine> pathLineList = new ArrayList<DataSetPathLine>();
        try {
            if((trajArray == null) || (trajArray.length <= 0)) return pathLineList;
            Message.print("SimplifiedTrajectory", "Get path-lines with trajectories : " + trajArray.length);

            for (Trajectory traj : trajArray) {
                String trajCRS = traj.getCRS();

                // Check CRS
                CRSTransform transform = null;
                String pathCRS = trajCRS;

                // A transform is used only when destCRS is given and differs ignoring case.
                // pathCRS records which CRS the line coordinates are actually in.
                if((destCRS != null) && (!destCRS.equalsIgnoreCase(trajCRS))) {
                    transform = new CRSTransform(trajCRS, destCRS);
                    pathCRS = destCRS;
                }

                // Add path lines
                ArrayList<TPoint> ptList = traj.getPointList();
                for(int i=0; i<ptList.size(); i++) {

                    boolean oki1 = traj.isValidPointIndex(i);
                    boolean oki2 = traj.isValidPointIndex(i+1);
                    if(!oki1 || !oki2) continue;

                    Coord3dDouble pt1 = new Coord3dDouble(0,0,0);
                    traj.getPoint(i, pt1, transform);

                    Coord3dDouble pt2 = new Coord3dDouble(0,0,0);
                    traj.getPoint(i+1, pt2, transform);

                    // Path points
                    OPoint3D oPt1 = new OPoint3D(pt1.getX(), pt1.getY(), pt1.getZ()-zOffset, false);
                    OPoint3D oPt2 = new OPoint3D(pt2.getX(), pt2.getY(), pt2.getZ()-zOffset, false);

                    OLine3D oLine = new OLine3D(oPt1, oPt2, true);

                    // Add path line to list
                    if(addTimestamps) {
                        // With GPS times
                        TPoint tp1 = ptList.get(i);
                        // getGPSTime turns a missing time into "", so the timestamped constructor
                        // never receives null times.
                        String time1 = tp1.getGPSTime();

                        TPoint tp2 = ptList.get(i+1);
                        String time2 = tp2.getGPSTime();

                        pathLineList.add(new DataSetPathLine(oLine, pathCRS, time1, time2));
                    }
                    else {
                        // Without GPS times
                        pathLineList.add(new DataSetPathLine(oLine, pathCRS));
                    }
                }
            }

        } catch (Exception e) {
            Message.printError("SimplifiedTrajectory", e, "Error while get path from trajectories");
        }

        return pathLineList;
    }
}
