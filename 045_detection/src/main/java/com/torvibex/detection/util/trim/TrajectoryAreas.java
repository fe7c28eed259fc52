package com.torvibex.detection.util.trim;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.spatial.parallel.ParallelFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * A set of function to get the trajectory zones from a set of trajectories lines.
 *
 */
public final class TrajectoryAreas {

    /**
     * Return the trajectory horizontal areas around the trajectory with constant parameters min and max.
     *
     * @param trajectoryLines
     *
     * @param leftMin
     * @param leftMax
     * @param rightMin
     * @param rightMax
     * @return
     */
    public static SpatialArea[] getTrajectoryAreas(SpatialLine[] trajectoryLines, double leftMin, double leftMax, double rightMin, double rightMax) {
        // Simplify the trajectory lines.
        SPath path = null;
        // Empty input is only logged. The path stays null and is still passed to getMaxMinLines
        // below.
        if (trajectoryLines == null || trajectoryLines.length == 0) {
            Message.printError("TrajectoryAreas", "WRONG LIST OF TRAJECTORY LINES");
        } else if (trajectoryLines.length == 1) {
            path = checkTrajectoryLine(trajectoryLines[0]);
        } else {
            // Get the SPath from all the lines.
            path = null;
            // All lines are chained into one part in array order. Each line's first point is
            // joined by lineTo to the previous line's last point, so a gap between lines becomes a
            // segment.
            for (int i = 0; i < trajectoryLines.length; i++) {
                // For each line.
                SpatialLine line = trajectoryLines[i];
                // Get the line path.
                SPath linePath = line.getPath();
                // The joined path takes the coordinate model of the first line.
                if (path == null) {
                    path = new SPath(linePath.getCoordinateModel());
                }
                // Get the line coordinates.
                LineSegment[] segments = LineSegmentIterator.getPathSegments(linePath);
                for (int j = 0; j < segments.length; j++) {
                    LineSegment seg = segments[j];
                    // moveTo is used only for the very first point of the joined path.
                    if (path.isEmpty()) {
                        path.moveTo(seg.getPoint0().copy());
                    } else {
                        path.lineTo(seg.getPoint0().copy());
                    }
                    // Consecutive segments share endpoints, so each segment adds only point0, plus
                    // point1 of the last one. For example, segments A-B and B-C give A, B, C.
                    if (j == segments.length - 1) {
                        path.lineTo(seg.getPoint1().copy());
                    }
                }
            }
        }
        SpatialArea saLeft = null;
        SpatialArea saRight = null;

        /* LEFT SIDE */
        SPath[] arrayPath;
        // The left side uses negated distances and the right side uses them as given, so the
        // offset sign selects the side of the parallel.
        if ((arrayPath = TrajectoryAreas.getMaxMinLines(path, -leftMin, -leftMax)) != null) {
            // arrayPath is {max, min}. The area runs along the first path and back along the
            // second, enclosing the band between them.
            saLeft = TrajectoryAreas.getMetricArea(arrayPath[0], arrayPath[1], null);
        }
        /* RIGHT SIDE */
        if ((arrayPath = TrajectoryAreas.getMaxMinLines(path, rightMin, rightMax)) != null) {
            saRight = TrajectoryAreas.getMetricArea(arrayPath[0], arrayPath[1], null);
        }
        // Return the 2 spatial areas.
        return new SpatialArea[]{saLeft, saRight};
    }

    /**
     * Return the trajectory horizontal areas around the trajectory with constant parameters min and max.
     *
     * @param trajectoryLine
     *
     * @param leftMin
     * @param leftMax
     * @param rightMin
     * @param rightMax
     * @return
     */
    public static SpatialArea[] getTrajectoryAreas(SpatialLine trajectoryLine, double leftMin, double leftMax, double rightMin, double rightMax) {
        // Simplify the trajectory line.
        SPath path = checkTrajectoryLine(trajectoryLine);
        SpatialArea saLeft = null;
        SpatialArea saRight = null;

        /* LEFT SIDE */
        SPath[] arrayPath;
        if ((arrayPath = TrajectoryAreas.getMaxMinLines(path, -leftMin, -leftMax)) != null) {
            saLeft = TrajectoryAreas.getMetricArea(arrayPath[0], arrayPath[1], null);
        }
        /* RIGHT SIDE */
        if ((arrayPath = TrajectoryAreas.getMaxMinLines(path, rightMin, rightMax)) != null) {
            saRight = TrajectoryAreas.getMetricArea(arrayPath[0], arrayPath[1], null);
        }
        // Return the 2 spatial areas.
        return new SpatialArea[]{saLeft, saRight};
    }

    /**
     * Return the left and right pathLine around the trajectory path with constant parameters min and max.
     *
     * @param trajectoryPath
     * @param min
     * @param max
     * @return
     */
    public static SPath[] getMaxMinLines(SPath trajectoryPath, double min, double max) {
        // Requires |min| < |max|. For example, 2 and 5 or -2 and -5 pass, while 5 and 2 or equal
        // magnitudes give null.
        if (TrajectoryAreas.canUseHorizontal(min, max)) {
            SPath maxPath;
            // Calculate the parallel for the metric value max.
            if ((maxPath = ParallelFactory.lineParallel(trajectoryPath, max, 1)) == null) {
                Message.printError("TrajectoryAreas", "Can't create a max parallel.");
                return null;
            }
            // Calculate the parallel for the metric value min.
            SPath minPath;
            if ((minPath = ParallelFactory.lineParallel(trajectoryPath, min, 1)) == null) {
                Message.printError("TrajectoryAreas", "Can't create a min parallel.");
                return null;
            }
            // The order is {max, min}, and callers pass index 0 as the path walked forward.
            return new SPath[]{maxPath, minPath};
        } else {
            Message.printError("TrajectoryAreas", "Can't use min and max value.");
            return null;
        }
    }

    /**
     * Copy a multi-part path into a single-part path.
     *
     * @param path
     * @return
     */
    private static SPath copyPath(SPath path) {
        // All parts are flattened into one part by drawing straight across the gaps between parts.
        // The source coordinate model is kept.
        SPath newPath = new SPath(path.getCoordinateModel());
        // Get the line coordinates.
        LineSegment[] segments = LineSegmentIterator.getPathSegments(path);
        for (int j = 0; j < segments.length; j++) {
            LineSegment seg = segments[j];
            if (newPath.isEmpty()) {
                newPath.moveTo(seg.getPoint0().copy());
            } else {
                newPath.lineTo(seg.getPoint0().copy());
            }
            if (j == segments.length - 1) {
                newPath.lineTo(seg.getPoint1().copy());
            }
        }
        return newPath;
    }

    /**
     * Return the line as a single-part copy.
     *
     * @param path
     * @return
     */
    public static SpatialLine checkTrajectoryLine(SPath path) {
        return new SpatialLine(copyPath(path));
    }

    /**
     * Return the path of the line, joined into a single part if it has several.
     *
     * @param pathLine
     * @return
     */
    public static SPath checkTrajectoryLine(SpatialLine pathLine) {
        SPath path;
        // Single-part paths are returned as getPath gives them; only multi-part paths are rebuilt.
        if ((path = pathLine.getPath()).getPartCount() > 1) {
            path = copyPath(path);
        }
        return path;
    }

    /**
     * Return the spatial path.
     *
     * @param ds
     * @return
     */
    public static SPath getPath(I_DataSet ds) {
        if (ds == null) {
            return null;
        }
        try {
            Model lines;
            // Model id 1 holds the lines. Objects that are not SpatialLine, including null
            // geometry, are skipped.
            if ((lines = ds.getModel(1L)) == null) {
                return null;
            }
            SPath finalPath = new SPath(lines.getDefinition().getCoordinateModel());
            // Lines are chained into one part in object order, the same way as in
            // getTrajectoryAreas.
            for (int i = 0, l = lines.getObjectCount(); i < l; i++) {
                SpatialInformationObject sio = lines.getObject(i);
                SpatialObject pathSO = sio.getSpatialObject();
                SpatialLine path;
                if (pathSO instanceof SpatialLine) {
                    path = (SpatialLine) pathSO;
                } else {
                    continue;
                }

                // Get the line coordinates.
                LineSegment[] segments = LineSegmentIterator.getPathSegments(path.getPath());
                for (int j = 0; j < segments.length; j++) {
                    LineSegment seg = segments[j];
                    // Add the segment coordinates.
                    if (finalPath.isEmpty()) {
                        finalPath.moveTo(seg.getPoint0().copy());
                    } else {
                        finalPath.lineTo(seg.getPoint0().copy());
                    }
                    if (j == segments.length - 1) {
                        finalPath.lineTo(seg.getPoint1().copy());
                    }
                }
            }
            return finalPath;
        } catch (Exception e) {
            Message.printError("TrajectoryAreas", e, "Error while get the path");
            return null;
        }
    }

    /**
     * return true if can using abscissa, else false.
     *
     * @param projMin
     * @param projMax
     * @return
     */
    public static boolean canUseHorizontal(double projMin, double projMax) {
        // Only magnitudes are compared, so the side sign does not matter. Equal magnitudes fail.
        if (Math.abs(projMin) < Math.abs(projMax)) {
            return true;
        }
        return false;
    }

    /**
     * return true if projMin is lower than projMax, else false.
     *
     * @param projMin
     * @param projMax
     * @return
     */
    public static boolean canUseVertical(double projMin, double projMax) {
        // Compares the signed values, unlike canUseHorizontal.
        if (projMin < projMax) {
            return true;
        }
        return false;
    }

    /**
     * Get the representation metric area for the given minimum and maximum line.
     *
     * @param minPath
     * @param maxPath
     * @param zOffset
     * @return
     */
    public static SpatialArea getMetricArea(SPath minPath, SPath maxPath, Double zOffset) {
        // Extract coordinates from the 2 paths.
        Coordinate[] minCoords = minPath.listCoordinates();
        Coordinate[] maxCoords = maxPath.listCoordinates();
        // Create a new path to set the description of the part.
        SPath areaPath = new SPath(CoordinateModel.CM_3D);
        // Add minimum coords.
        for (int i = 0; i < minCoords.length; i++) {
            // Use a 3D coordinate.
            Coordinate coord = minCoords[i];
            // A null zOffset keeps Z as it is; otherwise the offset is added. For example, Z 10
            // with offset 2.5 gives 12.5.
            Coord3dDouble newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ());
            // Change Z offset.
            if (zOffset != null) {
                newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ() + zOffset);
            }
            if (areaPath.isEmpty()) {
                areaPath.moveTo(newCoord);
            } else {
                areaPath.lineTo(newCoord);
            }
        }
        // Add maximum coords.
        for (int i = maxCoords.length - 1; i >= 0; i--) {
            // Use a 3D coordinate.
            Coordinate coord = maxCoords[i];
            Coord3dDouble newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ());
            // Change Z offset.
            if (zOffset != null) {
                newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ() + zOffset);
            }
            areaPath.lineTo(newCoord);
        }
        // Close the Area object.
        areaPath.close();

        // Create a new SpatialArea object.
        return new SpatialArea(areaPath);
    }

    /**
     * Get the 3D copy of the given area with an optional Z offset.
     *
     * @param area
     * @param zOffset
     * @return
     */
    public static SpatialArea getMetricArea(SpatialArea area, Double zOffset) {
        // Extract coordinates from the SpatialArea.
        Coordinate[] coords = area.listCoordinates();
        // Create a new path to set the description of the part.
        SPath areaPath = new SPath(CoordinateModel.CM_3D);
        // Add the coords.
        for (int i = 0; i < coords.length; i++) {
            // Use a 3D coordinate.
            Coordinate coord = coords[i];
            // Same Z handling as above, applied to a single ring in its own order.
            Coord3dDouble newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ());
            // Change Z offset.
            if (zOffset != null) {
                newCoord = new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ() + zOffset);
            }
            if (areaPath.isEmpty()) {
                areaPath.moveTo(newCoord);
            } else {
                areaPath.lineTo(newCoord);
            }
        }
        // Close the Area object.
        areaPath.close();

        // Create a new SpatialArea object.
        return new SpatialArea(areaPath);
    }

    /**
     * Get the transformed area.
     *
     * @param area
     * @param srcCRS
     * @param dstCRS
     * @return
     */
    public static CRSSpatialObject getTransformedArea(SpatialArea area, String srcCRS, String dstCRS) {
        // Transform the CRS.
        SpatialObject transformedSO = area.transformCRS(srcCRS, dstCRS);
        // Create the generic final result.
        return new CRSSpatialObject(dstCRS, transformedSO);
    }

    /**
     * Get the file with path areas.
     *
     * @param detectorFolder
     * @return
     */
    public static File getFilePathAreas(File detectorFolder) {
        if (detectorFolder == null) {
            return null;
        }
        try {
            // Get the file ovf.
            File file = new File(detectorFolder, "path_areas.ovf");
            // A file counts only when both the ovf and its ord companion exist and a CRS is
            // recorded for it.
            if (!file.exists()) {
                return null;
            }
            File ordFile = new File(Files.replaceExtension(file.getPath(), "ord"));
            if (!ordFile.exists()) {
                return null;
            }
            // Get the CRS.
            String crs = DataSetCRS.getResourceCRS(file.getPath());
            if (crs == null) {
                return null;
            } else {
                return file;
            }
        } catch (Exception e) {
            Message.printError("TrajectoryAreas", e, "Error while getting the file with path areas.");
            return null;
        }
    }

    /**
     * Get the trajectory areas from disk.
     *
     * @param file
     * @return
     */
    public static CRSSpatialObject[] getTrajectoryAreas(File file) {
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            // Get the CRS.
            String crs = DataSetCRS.getResourceCRS(file.getPath());
            if (crs == null) {
                return null;
            }
            // Open the client.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            // Open the dataset.
            I_DataSet ds = client.openDataSet(file.getPath());
            if (ds == null) {
                return null;
            }
            // Get the areas reference model.
            Model model;
            // Reads model 1, which is the id saveAreas writes. An empty model is treated as no
            // areas.
            if ((model = ds.getModel(1L)) == null || model.getObjectCount() == 0) {
                return null;
            }
            // Get all the objects from it.
            CRSSpatialObject a0 = null;
            CRSSpatialObject a1 = null;

            for (int i = 0; i < model.getObjectCount(); i++) {
                SpatialInformationObject sio = model.getObject(i);
                SpatialObject so;
                // Objects without an area geometry or without a Type attribute are skipped.
                if ((so = sio.getSpatialObject()) == null || !(so instanceof SpatialArea)) {
                    continue;
                } else {
                    Object obj;
                    if ((obj = sio.getAttribute(model.getDefinition(), "Attributes", "Type")) == null) {
                        continue;
                    }
                    String type = obj.toString();
                    // Type is matched ignoring case. A later object of the same type replaces an
                    // earlier one, and other types are ignored.
                    if (type.equalsIgnoreCase("left")) {
                        a0 = new CRSSpatialObject(crs, so.copy());
                    } else if (type.equalsIgnoreCase("right")) {
                        a1 = new CRSSpatialObject(crs, so.copy());
                    }
                }
            }
            // close the client.
            client.close();
            // Index 0 is left and 1 is right, matching the order of getTrajectoryAreas from lines.
            // A side not found stays null.
            return new CRSSpatialObject[]{a0, a1};
        } catch (Exception e) {
            Message.printError("TrajectoryAreas", e, "Error while getting the areas from disk.");
            return null;
        }
    }

    /**
     * Save the trajectory areas on disk.
     *
     * @param detectorFolder
     * @param crs
     * @param leftArea
     * @param rightArea
     */
    public static void saveAreas(File detectorFolder, String crs, SpatialArea leftArea, SpatialArea rightArea) {
        if (detectorFolder == null) {
            return;
        }
        try {
            // Remove the old file ovf.
            File file = new File(detectorFolder, "path_areas.ovf");
            // The old ovf and ord are removed first, so a null CRS or a failure below leaves no
            // areas file on disk.
            if (file.exists()) {
                file.delete();
            }
            File ordFile = new File(Files.replaceExtension(file.getPath(), "ord"));
            if (ordFile.exists()) {
                ordFile.delete();
            }
            // Nothing is saved without a CRS.
            if (crs == null) {
                return;
            }
            // Create the client.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            // Create the dataset.
            I_DataSet ds = client.openDataSet(file.getPath());
            // Create the model
            long modelID = 1L;
            String modelName = "Model";
            CoordinateModel cm = CoordinateModel.CM_3D;
            int s = 2;
            int gt = 6;
            List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
            attributes.add(new AttributeDefinition("Type", "The type of the area", 8, null));
            AttributeSetDefinition asd;
            asd = AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes", null, attributes);
            List<AttributeSetDefinition> asdList = new ArrayList<AttributeSetDefinition>();
            asdList.add(asd);
            ModelDefinition def = ModelDefinition.create(modelID, modelName, cm, gt, s, asdList.toArray(new AttributeSetDefinition[0]));
            Model model = Model.create(def);
            // Add the objects.
            if (leftArea != null) {
                // The values "left" and "right" are what getTrajectoryAreas(File) reads back.
                AttributeSet as = AttributeSet.create(asd, 0L, new String[]{"left"}, false);
                // Object ids start at 1. Right gets 2 when left was added, otherwise 1.
                SpatialInformationObject a0 = SpatialInformationObject.create(model.getObjectCount() + 1, leftArea, as);
                model.addNewObject(a0, false);
            }
            if (rightArea != null) {
                AttributeSet as = AttributeSet.create(asd, 0L, new String[]{"right"}, false);
                SpatialInformationObject a0 = SpatialInformationObject.create(model.getObjectCount() + 1, rightArea, as);
                model.addNewObject(a0, false);
            }
            ds.setModels(new Model[]{model}, true);
            // Close the client.
            client.close();
            // Set the CRS.
            DataSetCRS.setResourceCRS(file.getPath(), crs);

        } catch (Exception e) {
            Message.printError("TrajectoryAreas", e, "Error while saving the areas on disk.");
        }
    }

}
