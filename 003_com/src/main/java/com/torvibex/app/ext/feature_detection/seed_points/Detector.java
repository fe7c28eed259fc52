/*
 * Computes seed point positions from point cloud selections and from whole point clouds, and keeps
 * them for output. getSeedPoints reads its settings from the owning SeedPointDetector, handles
 * each selection clipped from one opened cloud, and then each listed cloud through
 * detectFromPointClouds. For every source it cuts a horizontal slab of the configured thickness
 * near the bottom, top or centre of the bounds and reads the points inside it. It reduces their XY
 * to an average, midrange or median and pairs that with the slab's reference height. addSeedPoint
 * appends to two parallel lists; getResults writes one to a project dataset and
 * getIntermediateResults copies the other to a caller's list, and both do nothing until a seed
 * point has been added.
 */
package com.torvibex.app.ext.feature_detection.seed_points;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Detector {

    /**
     * Owning detector that supplies the parameters, the two CRS names, the cancel check and the
     * progress monitor.
     */
    private SeedPointDetector detector;
    /**
     * Null until the first addSeedPoint, which creates both lists together; they grow in step, so
     * index i in each refers to the same seed point.
     */
    private List<SeedPoint> seedPoints;
    /**
     * Same seed points as spatial points, always transformed to the point cloud CRS whatever
     * detection CRS they were found in.
     */
    private List<SpatialPoint> spatialPoints;

    public Detector(SeedPointDetector detector) {
        this.detector = detector;
    }

    //Detection of seed points from point cloud selections and from point clouds.
    protected void getSeedPoints(String pointCloudPath) {

        // Either array may be null; a null array skips its phase, and selections also need a point
        // cloud path.
        PointCloudSelectionPointer[] selectionPointers = detector.params._selectionPointers;
        PointCloudPointer[] pointCloudPointers = detector.params._pointCloudPointers;

        Message.print(SeedPointDetector.MODULE, "Starting detection of seed points...");

        //Detection of seed points from point cloud selections.
        if (selectionPointers != null && pointCloudPath != null) {

            PointCloudSelectionPointer[] pointers = selectionPointers;
            String pcPath = pointCloudPath;
            Detector self = this;
            // pointType picks the bottom, top or centre Z window, and typeXYCoordinate picks the
            // statistic used for X and Y.
            int pointType = detector.params._zPointOption;
            double offsetFromPoint = self.detector.params._zOffset;
            double thickness = self.detector.params._thickness;
            int typeXYCoordinate = self.detector.params._xyPointOption;

            Message.print(SeedPointDetector.MODULE, "Number of point cloud selection pointers received: " + pointers.length);

            PointCloudReaderMR sourceCloud = null;
            try {
                sourceCloud = OPCReader.openFile(pcPath, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Progress fraction per pointer: with 4 pointers it is 0.25, so the monitor reports 0,
            // 0.25, 0.5 and 0.75, each before its item is processed.
            double update = 1d / ((double) pointers.length);
            for (int p = 0; p < pointers.length; p++) {

                //Check whether the user has requested a cancellation.
                if (self.detector.monitorStopOrCancel()) {
                    break;
                }
                self.detector.updateMonitorTo((double) p * update);

                //Get the point cloud selection pointer.
                PointCloudSelectionPointer pointer = pointers[p];

                //Select the point cloud data and read the bounds.
                PointCloudReaderMR pointCloud = null;
                try {
                    // Every selection is clipped from the same opened source cloud, using the
                    // selection file its pointer names.
                    pointCloud = sourceCloud.clipToSelection(new PointCloudSelectionParameters(pointer.getPointCloudSelectionFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SpatialBounds bounds = null;
                try {
                    bounds = pointCloud.getPointBounds();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Transform the bounds to the detection crs.
                SpatialBounds selectionBounds = bounds.transformToCRS(self.detector.POINTCLOUD_CRS, self.detector.DETECTOR_CRS);

                //Get the selection box of points around the seed point.
                double z;
                double minZ, maxZ;
                // Z window of height thickness centred on bottomZ, but not starting below the box
                // floor. Example: minZ 10, offset 0.05, thickness 0.2 gives bottomZ 10.05; 9.95 is
                // below 10, so the window is 10 to 10.2.
                if (pointType == Params.POINT_OPTION_BOTTOM) {
                    double bottomZ = selectionBounds.getMinZ() + offsetFromPoint;
                    minZ = bottomZ - (0.5 * thickness) >= selectionBounds.getMinZ() ? bottomZ - (0.5 * thickness) : selectionBounds.getMinZ();
                    maxZ = minZ + thickness;
                    // z keeps the unclamped bottomZ, so it can differ from the window centre: in
                    // the example above z is 10.05 while the window centre is 10.1.
                    z = bottomZ;
                } else if (pointType == Params.POINT_OPTION_TOP) {
                    // Mirror of the bottom case. Example: maxZ 20, offset 0.05, thickness 0.2
                    // gives topZ 19.95; 20.05 is above 20, so the window is 19.8 to 20 and z is
                    // 19.95.
                    double topZ = selectionBounds.getMaxZ() - offsetFromPoint;
                    maxZ = topZ + (0.5 * thickness) <= selectionBounds.getMaxZ() ? topZ + (0.5 * thickness) : selectionBounds.getMaxZ();
                    minZ = maxZ - thickness;
                    z = topZ;
                } else {
                    double centerZ = selectionBounds.getCenterZ() + offsetFromPoint;
                    // The window is shifted, not shrunk, to stay inside the box. If the box is
                    // thinner than thickness, the top clamp wins and minZ falls below the box
                    // floor.
                    if (centerZ + (0.5 * thickness) > selectionBounds.getMaxZ()) {
                        maxZ = selectionBounds.getMaxZ();
                        minZ = maxZ - thickness;
                    } else if (centerZ - (0.5 * thickness) < selectionBounds.getMinZ()) {
                        minZ = selectionBounds.getMinZ();
                        maxZ = minZ + thickness;
                    } else {
                        minZ = centerZ - (0.5 * thickness);
                        maxZ = centerZ + (0.5 * thickness);
                    }
                    z = centerZ;
                }

                //Calculate the coordinates of the XY position of the seed point.
                SpatialBounds pointBounds = new SpatialBounds();
                // The box keeps the full XY extent of the selection and narrows only Z, so the XY
                // estimate uses every point in the slab.
                pointBounds.addXYZ(selectionBounds.getMinX(), selectionBounds.getMinY(), minZ);
                pointBounds.addXYZ(selectionBounds.getMaxX(), selectionBounds.getMaxY(), maxZ);

                // Reads the points inside the box, which is given in the detection CRS, passing
                // both the point cloud CRS and the detection CRS.
                List<Coord3dDouble> coordinates = PointCloudUtils
                        .getCoordinatesBounds3D(pointCloud, self.detector.POINTCLOUD_CRS, self.detector.DETECTOR_CRS, pointBounds, 0.0, null, null);

                //If no points are found within the seed point, all points from the selection are taken to get
                //an approximation of its position.
                if (coordinates.isEmpty()) {
                    Message.print(SeedPointDetector.MODULE, "No points around point position, will be using all selection points.");
                    coordinates = PointCloudUtils
                            .getCoordinatesBounds3D(pointCloud, self.detector.POINTCLOUD_CRS, self.detector.DETECTOR_CRS, selectionBounds, 0.0, null, null);
                    // Nothing usable in the whole selection: the pointer is skipped and no seed
                    // point is added for it.
                    if (coordinates.isEmpty()) {
                        Message.print(SeedPointDetector.MODULE, "Error getting selection points.");
                        continue;
                    }
                }

                Coord2dDouble seedPoint = null;
                // The three statistics differ on skewed data: for X values 1, 2 and 9 the average
                // gives 4, the midrange 5 and the median 2.
                if (typeXYCoordinate == Params.POINT_OPTION_AVERAGE) {
                    seedPoint = getAverageCoordinate(coordinates);
                } else if (typeXYCoordinate == Params.POINT_OPTION_CENTER) {
                    seedPoint = getMidrangeCoordinate(coordinates);
                } else if (typeXYCoordinate == Params.POINT_OPTION_MEDIAN) {
                    seedPoint = getMedianCoordinate(coordinates);
                }
                // XY comes from the statistic and Z from the window rule, not from the points
                // read.
                Coord3dDouble coordinate = new Coord3dDouble(seedPoint.getX(), seedPoint.getY(), z);
                // The one-argument form records the point as found in the shared DETECTOR_CRS.
                self.addSeedPoint(new SeedPoint(coordinate, pointer));
            }
        }

        //Detection of seed points from point clouds.
        if (pointCloudPointers != null) {

            // Runs after the selections, so these seed points follow them in list order and in the
            // numbering used by getResults.
            detectFromPointClouds(pointCloudPointers);
        }
    }

    //Detection of seed points from point clouds.
    private void detectFromPointClouds(PointCloudPointer[] pointCloudPointers) {

        int pointType = detector.params._zPointOption;
        double offsetFromPoint = detector.params._zOffset;
        double thickness = detector.params._thickness;
        int typeXYCoordinate = detector.params._xyPointOption;

        Message.print(SeedPointDetector.MODULE, "Number of point cloud pointers received: " + pointCloudPointers.length);

        // Progress restarts from 0 for this phase and is spread over its own pointer count.
        double update = 1d / ((double) pointCloudPointers.length);

        for (int p = 0; p < pointCloudPointers.length; p++) {

            //Check whether the user has requested a cancellation.
            if (detector.monitorStopOrCancel()) {
                break;
            }
            detector.updateMonitorTo((double) p * update);

            //Get the pointer of the point cloud.
            PointCloudPointer pointer = pointCloudPointers[p];
            // Each pointer names its own file, which is opened separately rather than clipped from
            // a shared cloud.
            String pcPath = pointer.getPointCloudFile();

            //Read the bounds of the point cloud.
            PointCloudReaderMR pointCloud = null;
            try {
                pointCloud = OPCReader.openFile(pcPath, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SpatialBounds bounds = null;
            try {
                bounds = pointCloud.getPointBounds();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String pointCloudCRS = null;
            try {
                // The CRS is read from the file's dataset description; if that throws, this cloud
                // is skipped and no seed point is added.
                pointCloudCRS = DataSetCRS.getResourceCRS(pcPath);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // Builds a local CRS around the 3D centre of the bounds, so each cloud gets its own
            // detection frame.
            String detectionCRS = LocalGeoGraphicPlane.getLocalCRS(pointCloudCRS, bounds.getCenter3D());

            //Transform the bounds to detection CRS
            SpatialBounds selectionBounds = bounds.transformToCRS(pointCloudCRS, detectionCRS);

            //Get the selection box of points around the seed point.
            double z;
            double minZ, maxZ;
            // Same window rules and worked examples as in the selection path, applied to bounds in
            // this cloud's local CRS.
            if (pointType == Params.POINT_OPTION_BOTTOM) {
                double bottomZ = selectionBounds.getMinZ() + offsetFromPoint;
                minZ = bottomZ - (0.5 * thickness) >= selectionBounds.getMinZ() ? bottomZ - (0.5 * thickness) : selectionBounds.getMinZ();
                maxZ = minZ + thickness;
                z = bottomZ;
            } else if (pointType == Params.POINT_OPTION_TOP) {
                double topZ = selectionBounds.getMaxZ() - offsetFromPoint;
                maxZ = topZ + (0.5 * thickness) <= selectionBounds.getMaxZ() ? topZ + (0.5 * thickness) : selectionBounds.getMaxZ();
                minZ = maxZ - thickness;
                z = topZ;
            } else {
                double centerZ = selectionBounds.getCenterZ() + offsetFromPoint;
                if (centerZ + (0.5 * thickness) > selectionBounds.getMaxZ()) {
                    maxZ = selectionBounds.getMaxZ();
                    minZ = maxZ - thickness;
                } else if (centerZ - (0.5 * thickness) < selectionBounds.getMinZ()) {
                    minZ = selectionBounds.getMinZ();
                    maxZ = minZ + thickness;
                } else {
                    minZ = centerZ - (0.5 * thickness);
                    maxZ = centerZ + (0.5 * thickness);
                }
                z = centerZ;
            }

            //Calculate the coordinates of the XY position of the seed point.
            SpatialBounds pointBounds = new SpatialBounds();
            pointBounds.addXYZ(selectionBounds.getMinX(), selectionBounds.getMinY(), minZ);
            pointBounds.addXYZ(selectionBounds.getMaxX(), selectionBounds.getMaxY(), maxZ);

            // Points are read using this cloud's own CRS and its local detection CRS, not the
            // detector-wide pair.
            List<Coord3dDouble> coordinates = PointCloudUtils
                    .getCoordinatesBounds3D(pointCloud, pointCloudCRS, detectionCRS, pointBounds, 0.0, null, null);

            //If no points are found within the seed point, all points from the selection are taken to get
            //an approximation of its position.
            if (coordinates.isEmpty()) {
                Message.print(SeedPointDetector.MODULE, "No points around point position, will be using all selection points.");
                coordinates = PointCloudUtils
                        .getCoordinatesBounds3D(pointCloud, pointCloudCRS, detectionCRS, selectionBounds, 0.0, null, null);
                // Even the whole cloud yielded no points, so this cloud is skipped.
                if (coordinates.isEmpty()) {
                    Message.print(SeedPointDetector.MODULE, "Error getting selection points.");
                    continue;
                }
            }

            Coord2dDouble seedPoint = null;
            if (typeXYCoordinate == Params.POINT_OPTION_AVERAGE) {
                seedPoint = getAverageCoordinate(coordinates);
            } else if (typeXYCoordinate == Params.POINT_OPTION_CENTER) {
                seedPoint = getMidrangeCoordinate(coordinates);
            } else if (typeXYCoordinate == Params.POINT_OPTION_MEDIAN) {
                seedPoint = getMedianCoordinate(coordinates);
            }

            Coord3dDouble coordinate = new Coord3dDouble(seedPoint.getX(), seedPoint.getY(), z);
            SeedPoint sp = new SeedPoint(coordinate, pointer);
            // The local CRS is stored on the seed point and also passed on, so the transform back
            // to the point cloud CRS starts from the frame the coordinate is in.
            sp.setDetectionCRS(detectionCRS);
            addSeedPoint(sp, detectionCRS);
        }
    }

    //Add a new seed point to the list.
    private void addSeedPoint(SeedPoint sp) {
        // Used for selection results, whose coordinates are all in DETECTOR_CRS.
        addSeedPoint(sp, detector.DETECTOR_CRS);
    }

    //Add a new seed point to the list, its coordinate being in the given detection CRS.
    private void addSeedPoint(SeedPoint sp, String detectionCRS) {
        // Lazy creation keeps both lists null until there is something to store, which getResults
        // and getIntermediateResults test for.
        if (seedPoints == null) {
            seedPoints = new ArrayList<SeedPoint>();
            spatialPoints = new ArrayList<SpatialPoint>();
        }
        seedPoints.add(sp);
        // Transforms from the given detection CRS to POINTCLOUD_CRS so every entry shares one CRS
        // regardless of which phase found it.
        spatialPoints.add(SpatialPoint.create(CoordinateModel.CM_3D,
                CRSTransform.transformCoordinate(sp.getCoordinate(),
                detectionCRS, detector.POINTCLOUD_CRS)));
    }

    //Get the results, write them into a project file.
    protected void getResults() {

        String targetFilename = detector.params._targetFilename;
        String targetCRS = detector.params._targetCRS;
        String extensionDir = detector.params._extensionDir;

        // No seed points means no project file is written at all.
        if (seedPoints == null || seedPoints.isEmpty()) {
            return;
        }
        // A missing target CRS falls back to the point cloud CRS.
        if (targetCRS == null) {
            targetCRS = detector.POINTCLOUD_CRS;
        }

        // The model definition of the first seed point is used for the project and for every
        // object in it.
        ModelDefinition model = seedPoints.get(0).getModelDefinition();

        DetectedProject project = new DetectedProject(model, targetCRS);
        project.setExtensionDirectory(extensionDir);
        project.setCreateCsvOutput(false);

        for (int i = 0; i < seedPoints.size(); i++) {
            // Objects are numbered from 1 in list order, selections first, and each receives
            // DETECTOR_CRS and the target CRS.
            project.addObject(seedPoints.get(i).getSpatialInformationObject(i + 1, model, detector.DETECTOR_CRS, targetCRS));
        }
        Message.print(SeedPointDetector.MODULE, "Printing results to file: " + targetFilename);
        // Writes the project into the target file under the seed point feature type.
        MultisetWriteSimplified.addResultsToProjectDataSet(SeedPointDetector.FEATURE_TYPE, targetFilename, project);
    }

    /**
     * The parameter seedPoints hides the field of the same name; it receives the point cloud CRS
     * spatial points, not SeedPoint objects, and is left unchanged if none were added.
     */
    protected void getIntermediateResults(ArrayList<SpatialPoint> seedPoints) {

        if (spatialPoints == null) {
            return;
        }
        seedPoints.addAll(spatialPoints);
    }

    //Get the middle point for the x, y coordinates from a list of coordinates.
    private static Coord2dDouble getMidrangeCoordinate(List<Coord3dDouble> coordinates) {
        double[] xCoordinates = new double[coordinates.size()];
        double[] yCoordinates = new double[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            xCoordinates[i] = coordinates.get(i).getX();
            yCoordinates[i] = coordinates.get(i).getY();
        }
        // One outlying point shifts this result by half its distance beyond the previous extreme.
        double midrangeX = 0.5 * (Statistics.getMin(xCoordinates) + Statistics.getMax(xCoordinates));
        double midrangeY = 0.5 * (Statistics.getMin(yCoordinates) + Statistics.getMax(yCoordinates));
        return new Coord2dDouble(midrangeX, midrangeY);
    }

    //Get the average point of a coordinate list.
    private static Coord2dDouble getAverageCoordinate(List<Coord3dDouble> coordinates) {
        double[] xCoordinates = new double[coordinates.size()];
        double[] yCoordinates = new double[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            xCoordinates[i] = coordinates.get(i).getX();
            yCoordinates[i] = coordinates.get(i).getY();
        }
        // midrangeX and midrangeY hold the averages here despite their names.
        double midrangeX = Statistics.getAverage(xCoordinates);
        double midrangeY = Statistics.getAverage(yCoordinates);
        return new Coord2dDouble(midrangeX, midrangeY);
    }

    //Get the median point of a coordinate list.
    private static Coord2dDouble getMedianCoordinate(List<Coord3dDouble> coordinates) {
        double[] xCoordinates = new double[coordinates.size()];
        double[] yCoordinates = new double[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            xCoordinates[i] = coordinates.get(i).getX();
            yCoordinates[i] = coordinates.get(i).getY();
        }
        // Each axis is reduced independently through Statistics.getMedian; X values 1, 2 and 9
        // give 2, unaffected by the outlying 9.
        double midrangeX = Statistics.getMedian(xCoordinates);
        double midrangeY = Statistics.getMedian(yCoordinates);
        return new Coord2dDouble(midrangeX, midrangeY);
    }
}
