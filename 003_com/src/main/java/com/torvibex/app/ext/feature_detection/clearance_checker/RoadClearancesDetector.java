/*
 * Measures the free height above the ground in a point cloud, inside areas or along lines given by
 * a vector file, and writes point, line, vector and optional raster and point files. detectObjects
 * checks the inputs, resets params, and for each data set opens the point cloud, fixes outputCRS
 * and the trajectory, then runs detectInAreas or detectOnLines. Both build mainProject and
 * minLinesProject afresh for the set, fill them per cluster (getClusters then addClusters) or per
 * area or line, and write them with writeResults. createProject reads outputCRS, so it must be set
 * first; the intermediate lists are synchronized because getIntermediateResults copies them while
 * a run fills them.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionFileNames;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Automated road clearance detector: measures the free height above the ground in areas of
 * interest (pixel grid) or along lines of interest (search points), and writes the results the
 * clearance checker reads: the main clearance points, their vertical min lines, the per area or
 * per line vectors, and optionally rasters and point selection/attribute files.
 * Results are grouped by clearance clusters ("clusters") or one per range of interest ("ranges").
 */
public class RoadClearancesDetector extends StandardDetector implements FeatureDetector {

    /**
     * Tag used on every message of the clearance checker classes.
     */
    public static String MODULE = "RoadClearancesDetector";

    /**
     * Created once and reset at every run; its fields are read directly throughout.
     */
    protected Params params;

    /**
     * CRS of the written results: the target CRS, or the point cloud CRS when none is given.
     */
    private String outputCRS;

    /**
     * Trajectory used by the trajectory ground references (null otherwise).
     */
    private Trajectory trajectory;

    /**
     * Last feature ID given to a clearance cluster; IDs run on over the whole detection.
     */
    private int clusterId;

    /**
     * Clearance points (main result file) and their vertical lines (clearance_min_lines.ovf).
     */
    private DetectedProject mainProject;
    /**
     * Both are replaced by every detectInAreas or detectOnLines call and written at its end, so
     * each data set writes its own results.
     */
    private DetectedProject minLinesProject;

    /**
     * Processed areas and lines, in DETECTOR_CRS, drawn while the detection runs.
     */
    private final List<SpatialArea> intermediateAreas = Collections.synchronizedList(new ArrayList<>());
    /**
     * The vertical clearance lines from addClusters are added here too.
     */
    private final List<SpatialLine> intermediateLines = Collections.synchronizedList(new ArrayList<>());

    public RoadClearancesDetector() {
        // Params exist before any run, so the property lists can be built at once.
        params = new Params();
    }

    @Override
    public boolean canDetectFeatures(String featureType, String method) {
        return Strings.equals(featureType, DetectorManager.FEATURETYPE_ROAD_CLEARANCE) && Strings.equals("clearance", method);
    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> sets, Map<String, Object> featureOptions,
            Map<String, Object> commonDetectionOptions, ProgressMonitor taskMonitor) throws Exception {
        if (sets == null || sets.isEmpty()) {
            Message.print(MODULE, "No dataset found.");
            return false;
        }
        // detectObjects itself refuses calls for another feature type or for a method other than
        // clearance.
        if (!canDetectFeatures(featureType, method)) {
            Message.print(MODULE, "Incorrect feature or detection method.");
            return false;
        }
        // Options are applied over the defaults, so nothing carries over from an earlier run.
        params.reset();
        params.setDetectionParameters(featureOptions);
        setProgressMonitor(taskMonitor);
        intermediateAreas.clear();
        intermediateLines.clear();
        // Cluster IDs start again at 1 each run, then run on over all data sets.
        clusterId = 0;

        if (params._targetDirPath == null) {
            Message.print(MODULE, "No target directory given.");
            return false;
        }
        if (params._areasPath == null && params._linesPath == null) {
            Message.print(MODULE, "No area or line of interest given.");
            return false;
        }
        File targetDir = new File(params._targetDirPath);
        if (!targetDir.exists()) {
            // The directory is created up front; the results of every data set go into it.
            targetDir.mkdirs();
        }

        for (I_DataSet set : sets) {
            if (monitorStopOrCancel()) {
                break;
            }
            setPointCloudAndLocalCRS(set.getDataSetName());
            // Decided per set, since POINTCLOUD_CRS comes from the set just opened; createProject
            // and toOutputCRS rely on it.
            outputCRS = (params._targetCRS != null) ? params._targetCRS : POINTCLOUD_CRS;
            // Loaded per set after the cloud is opened, as getTrajectory receives this detector.
            trajectory = (params._trajectoryPath != null) ? Trajectory.getTrajectory(params._trajectoryPath, this) : null;
            // Only the two trajectory-based ground references need the trajectory; the others go
            // on without it.
            if (trajectory == null && (Strings.equals(params._ground_reference, Params.GROUND_REFERENCE_BY_TRAJECTORY)
                    || Strings.equals(params._ground_reference, Params.GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY))) {
                Message.print(MODULE, "No trajectory found for the ground reference " + params._ground_reference + ".");
                // Closed by hand here, as this return lies outside the try.
                closePointCloud();
                return false;
            }
            try {
                // Areas win when both are given, as the clearance checker only ever sets one.
                if (params._areasPath != null) {
                    detectInAreas(targetDir);
                } else {
                    detectOnLines(targetDir);
                }
            } finally {
                // Closed even when the detection throws.
                closePointCloud();
            }
        }
        // A stopped or cancelled run still returns true; the caller reads the monitor state.
        finishTaskMonitorFinal();
        return true;
    }

    /**
     * Rasterizes each area of interest, finds the ground and the clearance of every pixel, and
     * writes the clearance per area plus the clearance points grouped by cluster or by area.
     */
    private void detectInAreas(File targetDir) throws Exception {
        List<SearchArea> areas = new ArrayList<>();
        Model areaModel = SearchArea.getSearchAreas(params._areasPath, areas);
        if (areas.isEmpty()) {
            Message.print(MODULE, "No area of interest found in " + params._areasPath);
            return;
        }
        Message.print(MODULE, "Number of areas of interest: " + areas.size());
        String type = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        // Ranges give one result per area; otherwise pixels of all areas are grouped into
        // clusters.
        boolean byRanges = Strings.equals(params._groupByMethod, Params.GROUP_BY_METHOD_RANGES);
        ModelDefinition areaDefinition = SearchArea.getModelDefinitionArea(areaModel, type);
        // The per-area results, written as a vector file after all areas.
        DetectedProject areaProject = createProject(areaDefinition);
        if (byRanges) {
            // In ranges mode the point and line models are built from the area file's model.
            mainProject = createProject(SearchArea.getModelDefinitionPoint(areaModel, type));
            minLinesProject = createProject(SearchArea.getModelDefinitionVerticalLine(areaModel, type));
        } else {
            mainProject = createProject(ClearanceCluster.getModelPoint(type).getDefinition());
            minLinesProject = createProject(ClearanceCluster.getModelLine(type).getDefinition());
        }

        // Clusters of all areas are collected first and merged together in addClusters, so a
        // clearance over the border of two areas can become one result.
        List<ClearanceCluster> clusters = new ArrayList<>();
        for (SearchArea area : areas) {
            if (monitorStopOrCancel()) {
                break;
            }
            startNewTaskMonitor("Road clearances in area " + area.getID() + "/" + areas.size());
            // indexed is true only with more than one area, so a single area's rasters keep the
            // plain file names.
            Pixel[] pixels = getAreaPixels(area, areas.size() > 1, targetDir);
            // The lowest clearance of the area, over the pixels that have one.
            for (Pixel pixel : pixels) {
                // A pixel counts only when it is not null, has a clearance with points and passes
                // the maximum, so a pixel above the maximum doesn't lower the area's value.
                if (pixel != null && pixel.getZClearance() != null && !pixel.getClearanceCoordinates().isEmpty()
                        && belowClearanceMax(pixel.getZClearance())) {
                    OPoint3D lowest = OPoint3D.create();
                    // The returned value is passed on as the ground Z, and lowest receives the
                    // point.
                    double zGround = pixel.getLowestZClearancePoint(lowest, params._missingSample);
                    area.updateClearance(pixel.getZClearance(), lowest.getCoordinate(), zGround);
                }
            }
            area.setFeatureLegend(pixels, params._missingSample, DETECTOR_CRS, outputCRS);
            // The area geometry is in the area's own CRS, the point and line results below in
            // DETECTOR_CRS; all are moved to outputCRS.
            areaProject.addObject(toOutputCRS(area.getSpatialInformationObjectArea(areaDefinition, type), area.getCRS()));

            if (!byRanges) {
                // The distance is 1.5 pixel sizes, e.g. 0.75 m for 0.5 m pixels, which lies
                // between a diagonal neighbour step (about 0.71 m) and a two-pixel step (1 m).
                clusters.addAll(getClusters(pixels, 1.5d * params._pixelSize));
            } else if (area.getLowestClearancePoint() != null) {
                // The area ID is both the object ID and the ID attribute, so the point and its
                // min line match.
                mainProject.addObject(toOutputCRS(area.getSpatialInformationObjectPoint(mainProject.getModelDefinition(), type), DETECTOR_CRS));
                minLinesProject.addObject(toOutputCRS(area.getSpatialInformationObjectVerticalLine(minLinesProject.getModelDefinition(), type), DETECTOR_CRS));
                if (params._printSelectionFiles || params._printAttributeFiles) {
                    // The pixels are given to the area only when point files are asked, since only
                    // the cluster built from them needs them.
                    area.addPixels(pixels);
                    writePointFiles(area.createClearanceCluster(), area.getID(), targetDir);
                }
            }
            finishTaskMonitor();
        }
        // Skipped in ranges mode, where the results were already added per area.
        if (!byRanges) {
            addClusters(clusters, params._pixelSize, targetDir);
        }
        // Written even after a stop, with what has been found so far.
        writeResults(targetDir);
        writeVectorFile(targetDir, DetectionFileNames.RESULT_VECTOR_CLEARANCE_PER_AREA, areaProject);
    }

    /**
     * Builds the pixel grid of an area (in DETECTOR_CRS), then sets the Z range, the ground and the
     * clearance of each pixel, writing the matching rasters when asked.
     * @param indexed true when several areas are processed, so each raster gets the area ID
     * @return the pixels, null where a pixel has too few points; empty when the area holds no points
     */
    private Pixel[] getAreaPixels(SearchArea area, boolean indexed, File targetDir) throws Exception {
        List<Coord3dDouble> coordinates = area.getCoordinates(this);
        // An empty area gives an empty array; the caller's loops over it then find nothing.
        if (coordinates == null || coordinates.isEmpty()) {
            Message.print(MODULE, "No points found in area " + area.getID());
            return new Pixel[0];
        }
        SpatialArea areaOfProcess = area.getArea(DETECTOR_CRS);
        intermediateAreas.add(areaOfProcess);
        SpatialBounds bounds = areaOfProcess.getBounds();
        double size = params._pixelSize;
        // Example: a 10.3 m by 4 m area with 0.5 m pixels gives ceil(20.6) = 21 columns and 8
        // rows; max(1, ...) keeps one pixel for a zero-width area.
        int nbCols = Math.max(1, (int) Math.ceil(bounds.getSizeX() / size));
        int nbRows = Math.max(1, (int) Math.ceil(bounds.getSizeY() / size));
        // Row 0 is the top edge, as in the rasters written below.
        AffineTransform trans = new AffineTransform(size, 0, 0, -size, bounds.getMinX(), bounds.getMaxY());
        Pixel[] pixels = new Pixel[nbCols * nbRows];
        for (Coord3dDouble c : coordinates) {
            // A point on the max X edge gives col 21 in the example and is clamped into the last
            // column; the same holds for rows at min Y.
            int col = Math.min(nbCols - 1, (int) ((c.getX() - bounds.getMinX()) / size));
            int row = Math.min(nbRows - 1, (int) ((bounds.getMaxY() - c.getY()) / size));
            // Row-major index with row 0 at the top, matching the transform.
            int i = row * nbCols + col;
            if (pixels[i] == null) {
                double x = bounds.getMinX() + col * size;
                // Row r spans from maxY - (r + 1) * size up to maxY - r * size, e.g. row 0 from
                // maxY - 0.5 to maxY.
                double y = bounds.getMaxY() - (row + 1) * size;
                pixels[i] = new Pixel(SpatialBounds.fromXY(x, y, x + size, y + size));
            }
            pixels[i].addTo(c);
        }
        // Sparse pixels are dropped here, before any Z range, ground or clearance is computed.
        Utils.checkMinNumPts(pixels, params._pixelPtsMin);
        Message.print(MODULE, "Area " + area.getID() + ": " + coordinates.size() + " points in " + nbCols + " x " + nbRows + " pixels.");

        // The raster writers take the width (columns) first. The Z range must be computed before
        // the clearance, which reads it.
        ClearanceUtils.createZRangeOMI(pixels, nbCols, nbRows, trans, DETECTOR_CRS,
                getRasterPath(targetDir, DetectionFileNames.RESULT_RASTER_PIXEL_Z_RANGE, area.getID(), indexed), 0.2d, this);
        // The ground comes from the configured reference and may use the trajectory; it is found
        // between the Z range and the clearance rasters.
        double[] ground = ClearanceUtils.getGroundHeight(areaOfProcess, pixels, trajectory, 0.4d, this);
        ClearanceUtils.createZFloorOMI(ground, nbCols, nbRows, trans, DETECTOR_CRS,
                getRasterPath(targetDir, DetectionFileNames.RESULT_RASTER_GROUND, area.getID(), indexed), this);
        ClearanceUtils.createZRoadClearanceOMI(pixels, nbCols, nbRows, trans, DETECTOR_CRS,
                getRasterPath(targetDir, DetectionFileNames.RESULT_RASTER_CLEARANCE, area.getID(), indexed), 0.4d, this);
        return pixels;
    }

    /**
     * Path of a raster file of the results, or null when no rasters are to be written.
     */
    private String getRasterPath(File targetDir, String name, int areaId, boolean indexed) {
        // Null is passed on to the ClearanceUtils calls when rasters are off.
        if (!params._printRasterFiles) {
            return null;
        }
        String path = MultisetWriteAdvanced.getProjectRasterFile(targetDir, false, name).getPath();
        // With several areas each raster gets the area ID in its name, so the areas don't
        // overwrite each other's files.
        return indexed ? Utils.addIndexToFilePath(path, areaId) : path;
    }

    /**
     * Samples search points along each line of interest, finds the ground and the clearance in the
     * context around each point, and writes the points, the clearance per line and the clearance
     * points grouped by cluster or by line.
     */
    private void detectOnLines(File targetDir) throws Exception {
        List<SearchLine> lines = new ArrayList<>();
        Model lineModel = getSearchLines(params._linesPath, lines);
        if (lines.isEmpty()) {
            Message.print(MODULE, "No line of interest found in " + params._linesPath);
            return;
        }
        Message.print(MODULE, "Number of lines of interest: " + lines.size());
        // The CRS of the lines file, used to move the lines into DETECTOR_CRS and the line results
        // back out.
        String lineCRS = DataSetCRS.getResourceCRS(params._linesPath);
        String type = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        boolean byRanges = Strings.equals(params._groupByMethod, Params.GROUP_BY_METHOD_RANGES);
        ModelDefinition pointsDefinition = SearchPoint.getModelDefinition(lineModel, type);
        ModelDefinition linesDefinition = SearchLine.getModelDefinition(lineModel, type);
        DetectedProject pointsProject = createProject(pointsDefinition);
        DetectedProject linesProject = createProject(linesDefinition);
        if (byRanges) {
            // In ranges mode the clearance points share the search points' model.
            mainProject = createProject(pointsDefinition);
            minLinesProject = createProject(SearchPoint.getModelDefinitionVerticalLine(lineModel, type));
        } else {
            mainProject = createProject(ClearanceCluster.getModelPoint(type).getDefinition());
            minLinesProject = createProject(ClearanceCluster.getModelLine(type).getDefinition());
        }

        // Contexts of the points with a clearance, grouped into clusters at the end.
        List<Pixel> contexts = new ArrayList<>();
        // Last search point ID given so far; IDs run on over all lines.
        int pointId = 0;
        for (SearchLine line : lines) {
            if (monitorStopOrCancel()) {
                break;
            }
            startNewTaskMonitor("Road clearances along line " + line.getID() + "/" + lines.size());
            // Search points are sampled in DETECTOR_CRS, the CRS the point cloud is read in.
            SpatialLine lineOfProcess = (SpatialLine) line.getLine().transformCRS(lineCRS, DETECTOR_CRS);
            intermediateLines.add(lineOfProcess);
            List<SearchPoint> points = getSearchPoints(line, lineOfProcess, pointId);
            // Ground for all points of the line at once, before any clearance, which needs it.
            setGround(points);
            for (SearchPoint point : points) {
                // Points without ground or clearance keep the missing sample values set in
                // getSearchPoints.
                searchClearance(point);
                line.add(point, params._missingSample);
                point.setFeatureLegend(params._missingSample, DETECTOR_CRS, outputCRS);
                // Points are numbered in creation order, so this is the point's own ID.
                pointsProject.addObject(toOutputCRS(point.getSpatialInformationObject(pointsDefinition, type, ++pointId), DETECTOR_CRS));
                if (point.getClearancePoint() != null) {
                    // Only points with a clearance join the clusters.
                    contexts.add(point.getPixelContext());
                }
            }
            line.setFeatureLegend(params._missingSample);
            linesProject.addObject(toOutputCRS(line.getSpatialInformationObject(linesDefinition, type), lineCRS));

            // hasLowestClearance skips lines with no clearance at all.
            if (byRanges && line.hasLowestClearance()) {
                SearchPoint lowest = line.getLowestClearancePoint();
                mainProject.addObject(toOutputCRS(lowest.getSpatialInformationObjectClearance(mainProject.getModelDefinition(), type, line.getID()), DETECTOR_CRS));
                minLinesProject.addObject(toOutputCRS(lowest.getSpatialInformationObjectVerticalLine(minLinesProject.getModelDefinition(), type, line.getID()), DETECTOR_CRS));
                if (params._printSelectionFiles || params._printAttributeFiles) {
                    writePointFiles(line.createClearanceCluster(), line.getID(), targetDir);
                }
            }
            finishTaskMonitor();
        }
        // The merge size is 2 * _lineContextRadius, the width of a context square (radius on each
        // side of its point).
        if (!byRanges) {
            // Consecutive search points are one point distance apart, so they group together.
            addClusters(getClusters(contexts.toArray(new Pixel[0]), 1.5d * params._linePointDistance),
                    2.0d * params._lineContextRadius, targetDir);
        }
        writeResults(targetDir);
        writeVectorFile(targetDir, DetectionFileNames.RESULT_VECTOR_CLEARANCE_PER_LINE, linesProject);
        writeVectorFile(targetDir, DetectionFileNames.RESULT_VECTOR_CLEARANCE_LINE_COORDINATES, pointsProject);
    }

    /**
     * Reads the lines of interest of a vector file, with the attributes of their objects.
     * @return the first model holding a line, whose attributes the line results copy
     */
    private static Model getSearchLines(String filePath, List<SearchLine> searchLines) throws Exception {
        // A missing file gives null with no lines, and detectOnLines then stops on the empty list.
        if (filePath == null || !new File(filePath).exists()) {
            Message.print(MODULE, "Error: line file path does not refer to an existant file.");
            return null;
        }
        MemoryDataSet dataSet = MemoryDataSet.loadFile(filePath);
        Model lineModel = null;
        for (Model model : dataSet.getModels()) {
            // 5: line models
            if (model.getDefinition().getSpatialObjectType() != SpatialLine.TYPE) {
                continue;
            }
            List<SpatialInformationObject> objects = model.listObjects();
            for (SpatialInformationObject object : objects) {
                SpatialObject spatialObject = object.getSpatialObject();
                if (spatialObject == null || spatialObject.getPath() == null) {
                    continue;
                }
                // Only the first attribute set is copied; objects without one get no attributes.
                Object[] attributes = (object.getAttributeSetCount() > 0) ? object.getAttributeSetAt(0).getRawObjects() : new Object[0];
                // Lines are numbered 1, 2, 3 and so on in file order, across all line models.
                searchLines.add(new SearchLine(searchLines.size() + 1, new SpatialLine(spatialObject.getPath()), attributes));
                if (lineModel == null) {
                    lineModel = model;
                }
            }
        }
        return lineModel;
    }

    /**
     * Creates the search points of a line, every _linePointDistance along it, each with the
     * context pixel of the point cloud points within _lineContextRadius (2D) around it.
     * @param lastId ID of the last search point created before this line
     */
    private List<SearchPoint> getSearchPoints(SearchLine line, SpatialLine lineOfProcess, int lastId) {
        List<SearchPoint> points = new ArrayList<>();
        Coordinate[] vertices = lineOfProcess.listCoordinates();
        double step = params._linePointDistance;
        double radius = params._lineContextRadius;
        // Distance along the current segment of the next search point.
        double next = 0.0d;
        for (int i = 0; i < vertices.length - 1; i++) {
            if (monitorStopOrCancel()) {
                break;
            }
            Coordinate a = vertices[i];
            Coordinate b = vertices[i + 1];
            // Distances are 2D; Z is only interpolated.
            double length = CoordinateUtils.distance2D(a, b);
            // A segment shorter than the remaining gap holds no point and isn't queried.
            if (next <= length) {
                // The points of the segment are read once, then each context keeps its own.
                SpatialBounds bounds = SpatialBounds.fromXY(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                        Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
                // Grown by the radius, so each context circle around a point on the segment lies
                // inside the query.
                bounds.extendMargin(radius, false);
                List<Coord3dDouble> coordinates = PointCloudUtils.getCoordinatesBounds2D(pointCloud, POINTCLOUD_CRS, DETECTOR_CRS,
                        bounds, 0, params.classificationInclude, params.classificationExclude);
                // Example: step 2 with segments of 3 and 4 m gives points at 0 and 2 on the first;
                // next becomes 4 - 3 = 1, so the second gets points at 1 and 3, i.e. 4 and 6 along
                // the line.
                for (; next <= length; next += step) {
                    // A zero-length segment is reached here only with next at 0, and then places
                    // the point at a.
                    double t = (length == 0.0d) ? 0.0d : next / length;
                    Coord3dDouble position = new Coord3dDouble(a.getX() + t * (b.getX() - a.getX()),
                            a.getY() + t * (b.getY() - a.getY()), a.getZ() + t * (b.getZ() - a.getZ()));
                    Pixel context = new Pixel(SpatialBounds.fromXY(position.getX() - radius, position.getY() - radius,
                            position.getX() + radius, position.getY() + radius));
                    if (coordinates != null) {
                        for (Coord3dDouble c : coordinates) {
                            // The context is a square pixel, but only points within the circle of
                            // the radius are added.
                            if (CoordinateUtils.distance2D(c, position) <= radius) {
                                context.addTo(c);
                            }
                        }
                    }
                    // IDs follow on from lastId, the same numbering detectOnLines follows with
                    // ++pointId.
                    SearchPoint point = new SearchPoint(lastId + points.size() + 1, position, line, params._missingSample);
                    point.setContext(context);
                    // Starts at the missing sample; searchClearance sets the real ground when one
                    // is found.
                    point.setGroundHeight(params._missingSample);
                    points.add(point);
                }
            }
            // The remaining gap carries into the next segment, so the spacing runs on across
            // vertices.
            next -= length;
            // Sampling all segments advances the line's task by half.
            updateMonitorBy(0.5d / (vertices.length - 1));
        }
        return points;
    }

    /**
     * Sets the ground Z of the search point contexts that hold points, from the configured ground
     * reference. With "by_lines_of_interest" the line itself lies on the ground.
     */
    private void setGround(List<SearchPoint> points) {
        Pixel[] contexts = new Pixel[points.size()];
        for (int i = 0; i < contexts.length; i++) {
            Pixel context = points.get(i).getPixelContext();
            // Empty contexts are passed as null, so the ground search skips them.
            contexts[i] = context.getCoordinates().isEmpty() ? null : context;
        }
        String reference = params._ground_reference;
        boolean byLines = Strings.equals(reference, Params.GROUND_REFERENCE_BY_LINES_OF_INTEREST);
        boolean byTrajectory = Strings.equals(reference, Params.GROUND_REFERENCE_BY_TRAJECTORY);
        boolean byPointCloudAndTrajectory = Strings.equals(reference, Params.GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY);
        if (!byLines && !byTrajectory && !byPointCloudAndTrajectory) {
            // By point cloud or by fixed height: no area is needed.
            ClearanceUtils.getGroundHeight(null, contexts, trajectory, 0.3d, this);
            return;
        }
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i] == null) {
                continue;
            }
            if (byLines) {
                // The ground is the Z of the line at the search point, interpolated in
                // getSearchPoints.
                contexts[i].setGroundZ(points.get(i).getCoordinate().getZ());
            } else if (byTrajectory) {
                // The trajectory is non-null here, as detectObjects stops when a trajectory
                // reference has no trajectory.
                trajectory.getZFloorFromTrajectoryOnly(contexts[i], this);
            } else {
                trajectory.getZGroundFromTrajectoryAndPointcloud(contexts[i], this);
            }
        }
    }

    /**
     * Finds the clearance above a search point from its context. A clearance needs
     * _lineContextClearancePtsMin points in its slice and must not exceed the clearance maximum.
     */
    private void searchClearance(SearchPoint point) {
        double missing = params._missingSample;
        Pixel context = point.getPixelContext();
        Double zGround = context.getZGround();
        // No points or no ground: the point keeps its missing values.
        if (context.getCoordinates().isEmpty() || zGround == null) {
            return;
        }
        point.setGroundHeight(zGround);
        // The Z range must be computed before the clearance, as for the area pixels.
        context.calculateZRange(missing);
        double clearance = context.calculateZRoadClearance(this, params._lineContextClearancePtsMin);
        // The missing sample marks a failed search, e.g. too few points in the slice.
        if (clearance == missing || !belowClearanceMax(clearance)) {
            return;
        }
        OPoint3D lowest = OPoint3D.create();
        double z = context.getLowestZClearancePoint(lowest, missing);
        point.setClearance(clearance);
        point.setClearancePoint(lowest, z);
    }

    /**
     * A clearance maximum of 0 or less means no maximum.
     */
    private boolean belowClearanceMax(double clearance) {
        // Example: with a maximum of 5, 4.8 passes and 5.2 doesn't; a maximum of 0 lets everything
        // through.
        return params._clearanceMax <= 0.0d || clearance <= params._clearanceMax;
    }

    /**
     * Groups the pixels holding clearance points into clearance clusters, dropping the clusters of
     * fewer than _clearancePixelsMin pixels and those above the clearance maximum.
     */
    private List<ClearanceCluster> getClusters(Pixel[] pixels, double distance) {
        List<ClearanceCluster> clusters = new ArrayList<>();
        for (ClusterPixel group : ClusterPixel.clusterPixels(pixels, distance)) {
            if (monitorStopOrCancel()) {
                break;
            }
            // Groups of fewer than _clearancePixelsMin pixels count as noise.
            if (group.checkIfNoise(params._clearancePixelsMin)) {
                continue;
            }
            group.setClusterZClearance();
            // A cluster above the maximum is dropped as a whole.
            if (!belowClearanceMax(group.getClusterZClearance(params._missingSample))) {
                continue;
            }
            // Groups left with no clearance coordinates after this are dropped below.
            group.clusterClearanceCoordinates(params._groundMargin, this);
            if (group.getClearanceCoordinates() == null || group.getClearanceCoordinates().isEmpty()) {
                continue;
            }
            clusters.add(new ClearanceCluster(group));
        }
        return clusters;
    }

    /**
     * Merges the clusters that touch, then adds each one as a clearance point at its lowest
     * clearance coordinate, with the vertical line down to the ground.
     */
    private void addClusters(List<ClearanceCluster> clusters, double pixelSize, File targetDir) throws Exception {
        String type = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        // Merging runs over the clusters of all areas or lines of the set, before any ID is given.
        List<ClearanceCluster> merged = Utils.mergeClearances(clusters, pixelSize);
        Message.print(MODULE, "Number of clearance clusters: " + merged.size());
        for (ClearanceCluster cluster : merged) {
            if (monitorStopOrCancel()) {
                break;
            }
            Coord3dDouble lowest = cluster.getLowestZClearancePoint();
            // Clusters without a lowest point get no ID, so the written IDs have no gaps.
            if (lowest == null) {
                continue;
            }
            // The ground lies straight below the lowest clearance point, at the ground Z of its
            // pixel.
            Coord3dDouble ground = new Coord3dDouble(lowest.getX(), lowest.getY(), cluster.getZGroundPixel(lowest));
            // clusterId is both the object ID and the ID of the point files, and runs on over data
            // sets.
            cluster.setFeatureID(++clusterId);
            cluster.setFeatureLegend(OPoint3D.fromCoordinate(ground, true), OPoint3D.fromCoordinate(lowest, true), pixelSize, DETECTOR_CRS, outputCRS);
            // One legend is shared by the point and its line, so both carry the same values.
            Object[] legend = cluster.getModelLegend(type, true);

            AttributeSet pointAttributes = AttributeSet.create(mainProject.getModelDefinition().getAttributeSet(0), 0L, legend, true);
            mainProject.addObject(toOutputCRS(SpatialInformationObject.create(clusterId,
                    SpatialPoint.create(CoordinateModel.CM_3D, lowest), pointAttributes), DETECTOR_CRS));
            // The line runs from the clearance point down to the ground, in DETECTOR_CRS until
            // toOutputCRS.
            SpatialLine line = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[]{lowest, ground}, false)));
            intermediateLines.add(line);
            AttributeSet lineAttributes = AttributeSet.create(minLinesProject.getModelDefinition().getAttributeSet(0), 0L, legend, true);
            minLinesProject.addObject(toOutputCRS(SpatialInformationObject.create(clusterId, line, lineAttributes), DETECTOR_CRS));

            if (params._printSelectionFiles || params._printAttributeFiles) {
                writePointFiles(cluster, clusterId, targetDir);
            }
        }
    }

    /**
     * Writes the selection (OPS) and clearance attribute (OPA) files of the points of a cluster,
     * under the result ID, as asked by the parameters.
     */
    private void writePointFiles(ClearanceCluster cluster, int id, File targetDir) throws Exception {
        if (cluster == null) {
            return;
        }
        if (params._printSelectionFiles) {
            File file = MultisetWriteAdvanced.getProjectSelectionFile(targetDir, false, id);
            // The file is built from the opened cloud, so this must run before closePointCloud.
            OPCFile.createSelectionFile(pointCloud.getFileName(), file.getPath(), RoadClearanceClassifier.ATTRIBUTE_OPS,
                    new RoadClearanceClassifier(RoadClearanceClassifier.ATTRIBUTE_OPS, cluster, this), getProgressMonitor());
        }
        if (params._printAttributeFiles) {
            File file = MultisetWriteAdvanced.getProjectAttributeFile(targetDir, false, id);
            OPCFile.createAttributeFile(pointCloud.getFileName(), file.getPath(), RoadClearanceClassifier.ATTRIBUTE_OPA,
                    new RoadClearanceClassifier(RoadClearanceClassifier.ATTRIBUTE_OPA, cluster, this), getProgressMonitor());
        }
    }

    private DetectedProject createProject(ModelDefinition definition) {
        // Takes outputCRS at creation, so it must be set first, as detectObjects does before
        // either detect method.
        DetectedProject project = new DetectedProject(definition, outputCRS);
        project.setExtensionDirectory(params._extensionDirectory);
        return project;
    }

    /**
     * Moves the geometry of a result object from the given CRS to the output CRS.
     */
    private SpatialInformationObject toOutputCRS(SpatialInformationObject object, String fromCRS) {
        // The object is changed in place and returned for chaining.
        object.setSpatialObject(object.getSpatialObject().transformCRS(fromCRS, outputCRS));
        return object;
    }

    /**
     * Writes the clearance points to the main result file and their lines to clearance_min_lines.ovf.
     */
    private void writeResults(File targetDir) {
        Message.print(MODULE, "Number of clearances to write: " + mainProject.getObjects().size());
        // The main file is written only with results; the min lines file has its own empty check.
        if (!mainProject.getObjects().isEmpty()) {
            MultisetWriteAdvanced.addResultsToProjectDataSet(DetectorManager.FEATURETYPE_ROAD_CLEARANCE, targetDir, false, mainProject);
        }
        writeVectorFile(targetDir, DetectionFileNames.RESULT_VECTOR_CLEARANCE_MIN_LINES, minLinesProject);
    }

    private void writeVectorFile(File targetDir, String name, DetectedProject project) {
        // Empty projects write no file.
        if (project.getObjects().isEmpty()) {
            return;
        }
        File file = MultisetWriteAdvanced.getProjectVectorFile(targetDir, false, name);
        Message.print(MODULE, "Printing results to: " + file.getPath());
        MultisetWriteAdvanced.addVectorDataToProject(file, false, project);
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> sets,
            Object geoInput, String sourceCRS, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions,
            ProgressMonitor taskMonitor) throws Exception {
        // The clearances are written to files by detectObjects; there are no features to return.
        Message.print(MODULE, "Incorrect detection method.");
        // Callers get null.
        return null;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int version) {
        // The attributes of the cluster results, for every version.
        return ClearanceCluster.getAttributeDefinitionList();
    }

    @Override
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_ROAD_CLEARANCE;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detected, ArrayList<SpatialInformationObject> mesh,
            ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediatePolygons) {
        // Copies of what has been processed so far, in DETECTOR_CRS.
        intermediatePolygons.addAll(this.intermediateAreas);
        intermediateLines.addAll(this.intermediateLines);
        return DETECTOR_CRS;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.road_clearance.name", "Road Clearance Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.road_clearance.feature_name", "Road Clearance");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.road_clearance.features_name", "Road Clearances");
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> selectedFeatures) {
        return null;
    }

    @Override
    public boolean createSelectionFile(I_DataSet set, File selectionFile, SpatialBox selectionBox, ViewDefinition viewDefinition, Map<String, Object> selectionOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File destinationFile, File sourceDtmFile, ViewDefinition viewDefinition, Map<String, Object> groundOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }
}
