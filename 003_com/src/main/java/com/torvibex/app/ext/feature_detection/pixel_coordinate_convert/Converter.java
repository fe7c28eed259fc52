/*
 * Turns the pixel annotations of each photo into 3D geometry and stores every resulting
 * PixelObject2 on the owning PixelToCoordinateConverter. That converter supplies the parameters,
 * the CRS values, the point cloud, the progress monitor and the output list.
 * convertPixelAnnotations loops over images and pixel objects. It picks a path from the target
 * spatial type (1 gives a point, 7 gives a box) and from whether the object is a single coordinate
 * or a rectangle. For type 1 coordinates, getPointFromCameraRay searches the camera ray slice by
 * slice for a point cluster. For detected objects, the loop then writes per-object cluster files,
 * and the paths it collects in clusterPaths are merged after the loop ends.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.detector.model.ImageAnnotation;
import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Converter {

    /**
     * Shared with the calling module: it is read for params, CRS names, the point cloud and
     * cancellation state, and written through add() and the task monitor.
     */
    private PixelToCoordinateConverter converter;
    /**
     * Created only when cluster selection files are requested; otherwise it stays null, and the
     * merge step checks the same flag before touching it.
     */
    private ArrayList<String> clusterPaths;

    public Converter(PixelToCoordinateConverter converter) {
        this.converter = converter;
    }


    /**
     * Reads all settings once at the start, so later changes to params do not affect a run already
     * under way. Overall progress is split evenly per image and again per object: with 4 images
     * and 5 objects in image 2, object 3 reports 2*0.25 + 3*0.05 = 0.65.
     */
    protected void convertPixelAnnotations() {
        //retrieve values from the params set prepared by calling module
        int type = this.converter.params._targetSpatialType;
        boolean clusterSelectionFiles = this.converter.params._getClusterSelection;
        boolean clusterPoints = this.converter.params._getClusterPoints;
        String targetCRS = this.converter.params._targetCRS;
        ImageAnnotation[] imageAnnotations;
        imageAnnotations = this.converter.params._imageAnnotations;
        String multisetPath = this.converter.params._targetDirPath;
        // Returns before creating the output folder or any task monitor, so nothing is written for
        // an empty input.
        if (imageAnnotations == null || imageAnnotations.length == 0) {
            Message.print(PixelToCoordinateConverter.MODULE, "No image annotation received. ");
            return;
        }
        Message.print(PixelToCoordinateConverter.MODULE, "Number of images with annotations received: " + imageAnnotations.length);
        //create file folder, if does not exist
        File folder = new File(multisetPath);
        // The result of mkdirs is not checked; a folder that cannot be created only shows up
        // later, when cluster files are written into it.
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        //find projection for each annotation and convert pixel coordinates rectangles to geographic location
        if (targetCRS == null) targetCRS = this.converter.POINTCLOUD_CRS;
        //initialize classes for conversion
        Box3DCreator box3DCreator = new Box3DCreator(this.converter);
        // Selection files are collected here and merged once after all images are processed.
        if (clusterSelectionFiles) {
            this.clusterPaths = new ArrayList<>();
        }
        this.converter.startNewTaskMonitor("");
        String outerMonitorBaseMessage = "";
        String monitorBaseMessage = "";
        double imagesProgress = 1.00 / (1.00 * imageAnnotations.length);
        PixelObject2 pixObject2;
        // for each image, convert its pixel objects to geographic locations
        for (int i = 0; i < imageAnnotations.length; i++) {
            // Cancelling stops the image loop, but the merge below still runs on the selection
            // files created so far.
            if (this.converter.monitorStopOrCancel()) {
                break;
            }
            this.converter.updateMonitorTo(i * imagesProgress);
            monitorBaseMessage = "Converting annotations " + (i + 1) + " of " + imageAnnotations.length;
            if (clusterSelectionFiles) {
                this.converter.startNewTaskMonitor(outerMonitorBaseMessage);
            }
            this.converter.updateMonitorTo(i * imagesProgress, monitorBaseMessage);
            PhotoProjection projection = imageAnnotations[i].getProjection();
            PixelObject[] pixelObjects = imageAnnotations[i].getPixelObjects();
            Message.print(PixelToCoordinateConverter.MODULE,
                    "For image " + i + " - Number of pixel objects to convert: " + pixelObjects.length);
            // Each object's share of the progress is this image's share divided by its object
            // count, e.g. 0.25 / 5 = 0.05.
            double featureProgress = imagesProgress / (1.00 * pixelObjects.length);
            //for each object in image, convert from pixel coordinates to geographic location
            //and add to output
            for (int o = 0; o < pixelObjects.length; o++) {
                Message.print(PixelToCoordinateConverter.MODULE,
                        "Converting pixel object  " + (o + 1) + " of " + pixelObjects.length);
                // This only leaves the object loop; the image loop checks cancellation again
                // before the next image.
                if (this.converter.monitorStopOrCancel()) {
                    break;
                }
                if (clusterSelectionFiles) {
                    this.converter.startNewTaskMonitor(monitorBaseMessage);
                }
                this.converter.updateMonitorTo((i * imagesProgress) + (o * featureProgress));
                //found if it is rectangle, coordinate, or point
                pixObject2 = new PixelObject2(pixelObjects[o], imageAnnotations[i].getPhotoName());
                // With useCenter set, the object takes the coordinate branch below even if it
                // carries a rectangle.
                if (imageAnnotations[i].useCenter()) {
                    pixObject2.setUseCenter();
                }
                if (pixObject2.isCoordinate() || imageAnnotations[i].useCenter()) {
                    // Errors from the ray search are swallowed, so a failed object still reaches
                    // checkPixelDistance and add(), keeping whatever error message it was given.
                    if (type == 1) {
                        try {
                            getPointFromCameraRay(pixObject2, projection);
                        } catch (Exception ex) {
                        }
                    }
                    // For box output, a single pixel is turned into one world direction from the
                    // camera position, and Box3DCreator builds the box from it.
                    if (type == 7) {
                        try {
                            Coord2dDouble pixCoord = pixObject2.getPixelCoordinate();
                            if (projection != null && pixCoord != null) {
                                CRSCoordinate cameraPosition = projection.getCRSPosition();
                                Coord3dDouble source = (Coord3dDouble) cameraPosition.getCoordinate();
                                String source_crs = cameraPosition.getCRS();
                                //convert pixel to direction
                                OPoint3D direction = OPoint3D.create();
                                projection.getDirectionWorld(0, pixCoord.getX(), pixCoord.getY(), direction);
                                box3DCreator.get3DBoxFromCoordinate(pixObject2, direction, source, source_crs, featureProgress);
                            }
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    // Rectangles are handled only when the object is neither a coordinate nor
                    // centre-based; any other shape gets no geometry but is still added below.
                    if (pixObject2.isRectangle()) {
                        if (type == 1) {
                            try {
                                get3DPointForRectangle(pixObject2, projection, box3DCreator, featureProgress);
                            } catch (Exception ex) {
                            }
                        }
                        if (type == 7) {
                            try {
                                get3DBoxForRectangle(pixObject2, projection, box3DCreator, featureProgress);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                //test maximum distance from camera position for point
                pixObject2.checkPixelDistance(projection, this.converter.DETECTOR_CRS);
                // The sequence number is 1-based within the image.
                pixObject2.setImageAnnotationSequence(o + 1);
                // Every processed object is added, whether or not geometry was found; only
                // detected objects go on to produce cluster files.
                this.converter.add(pixObject2);
                if (pixObject2.isDetected()) {
                    //create cluster file for OPC
                    if (clusterSelectionFiles) {
                        List<Coord3dDouble> theCluster = pixObject2.getCluster();
                        // This continue also skips the cluster-points block below for this object.
                        if (theCluster == null) continue;
                        // The constructor takes the target CRS before the source CRS, so cloud
                        // points are converted from the point-cloud CRS to the detector CRS, the
                        // CRS the cluster coordinates are in.
                        ClusterClassifier classifier = new ClusterClassifier(theCluster, this.converter.DETECTOR_CRS, this.converter.POINTCLOUD_CRS);
                        File clusterFile = MultisetWriteAdvanced.getProjectSelectionFile(folder, false, pixObject2.getFeatureID());
                        String fileName = clusterFile.getPath();
                        try {
                            // The same classifier supplies both the attribute layout and the
                            // per-point formula for the selection file.
                            OPCFile.createSelectionFile(this.converter.pointCloud.getFileName(),fileName,
                                                        classifier.getAttribute(),classifier,this.converter.getProgressMonitor());
                            // Only files created without an exception are listed for the merge.
                            clusterPaths.add(fileName);
                        } catch (Exception ex) {
                            Message.print(PixelToCoordinateConverter.MODULE, "Failed to create cluster selection file " + fileName + ": " + ex);
                        }
                        // close runs even when creation threw; only created files are passed to
                        // the merge.
                        classifier.close();
                    }
                    //create cluster points geometry file
                    if (clusterPoints) {
                        List<Coord3dDouble> cluster = pixObject2.getCluster();
                        // A null or empty cluster skips the file, so no empty coordinate file is
                        // written.
                        if (cluster == null || cluster.isEmpty()) {
                            continue;
                        }
                        //get file name
                        File clusterFile = MultisetWriteAdvanced.getProjectClusterPointsFile(folder, false, pixObject2.getFeatureID());
                        String fileName = clusterFile.getPath();
                        //transform coordinates to target CRS
                        List<Coord3dDouble> coordinatesTarget = new ArrayList<>();
                        for (Coord3dDouble c : cluster) {
                            // Cluster coordinates come from getCloudPointsInBounds in the detector
                            // CRS, and are written in the target CRS, which falls back to the
                            // point-cloud CRS when none is given.
                            coordinatesTarget.add(CRSTransform.transformCoordinate(c, this.converter.DETECTOR_CRS, targetCRS));
                        }
                        FileUtils.printCoordinates(coordinatesTarget, fileName, targetCRS, null);
                    }
                }
            }
        }
        //merge cluster selection into main file
        if (clusterSelectionFiles && !clusterPaths.isEmpty()) {
            File clusterFile = MultisetWriteAdvanced.getProjectMainSelectionFile(folder, false);
            String fileName = clusterFile.getPath();
            try {
                OPCFile.mergeSelectionFiles(this.converter.pointCloud.getFileName(),clusterPaths,fileName,
                                            this.converter.getProgressMonitor());
            } catch (Exception ex) {
                Message.print(PixelToCoordinateConverter.MODULE, "Failed to merge cluster selection files into " + fileName + ": " + ex);
            }
        }

    }

    /**
     * Fetches the cloud points inside a box given in the detector CRS, with no extra margin and
     * with the class include/exclude filters from params applied. Cancellation cuts the list
     * short, and a null result gives an empty list.
     */
    private List<Coord3dDouble> getCloudPointsInBounds(SpatialBounds bounds) throws Exception {
        List<CloudPoint> gridCloudPoints;
        gridCloudPoints = PointCloudUtils.getCloudPointsBounds3D(this.converter.pointCloud,
                                                                 this.converter.POINTCLOUD_CRS,
                                                                 this.converter.DETECTOR_CRS, bounds, 0.0,
                                                                 this.converter.params.classificationInclude,
                                                                 this.converter.params.classificationExclude);
        List<Coord3dDouble> coordinates = new ArrayList<>();
        if (gridCloudPoints != null) {
            for (CloudPoint cloudPoint : gridCloudPoints) {
                if (this.converter.monitorStopOrCancel()) {
                    break;
                }
                coordinates.add(cloudPoint.getCoordinate());
            }
        }
        return coordinates;
    }


    /**
     * Finds the cluster of points near the camera line whose center projects closest along the line.
     *
     * @param cameraLine        the camera ray
     * @param pointCoordinates  a list of coordinates that are candidates for clustering
     * @param minPoints minimum number for points to form candidate cluster
     * @param clusterDistance   cluster distance for points to be in same cluster
     * @param converter         the calling module, used to check for cancellation
     * @return the cluster found, or null if there is none
     */
    private static List<Coord3dDouble> getClusterNearLine(OLine3D cameraLine, List<Coord3dDouble> pointCoordinates, int minPoints, double clusterDistance, PixelToCoordinateConverter converter) {
        // With no candidates, the result is null, which the caller treats as no cluster.
        if (pointCoordinates.isEmpty()) {
            return null;
        }
        List<Coord3dDouble> workCoordinates = new ArrayList<>(); //list of coordinates to analyze for center
        //pre-select only points in threshold distance to conversion model
        OPoint3D testPoint;
        // The pre-filter uses the cluster distance as its corridor: with a distance of 0.5, a
        // point 0.6 from the ray is dropped. The negated test keeps a point lying exactly at 0.5.
        double thresholdDistance = clusterDistance;
        for (Coord3dDouble coordinate : pointCoordinates) {
            if (converter.monitorStopOrCancel()) {
                break;
            }
            testPoint = OPoint3D.fromCoordinate(coordinate, true);
            if (!(cameraLine.getDistance(testPoint) > thresholdDistance)) {
                workCoordinates.add(coordinate);
            }
        }
        //get clusters
        List<List<Coord3dDouble>> clusters = Clustering.getClusters3D(workCoordinates,
                clusterDistance, minPoints, null);
        // If no group reaches minPoints, null is returned.
        if (clusters == null || clusters.isEmpty()) return null;
        //pick the cluster whose center projects closest along the camera line
        double bestProjection = Double.MAX_VALUE;
        List<Coord3dDouble> targetCluster = null;
        OPoint3D clusterCenter;
        double clusterProjection;
        for (List<Coord3dDouble> cluster : clusters) {
            if (converter.monitorStopOrCancel()) {
                break;
            }
            clusterCenter = getClusterCentroid(cluster, converter);
            // Only a null or empty cluster yields no centroid, and such a cluster is skipped.
            if (clusterCenter == null) continue;
            clusterProjection = cameraLine.getProjection(clusterCenter);
            if (clusterProjection < bestProjection) {
                bestProjection = clusterProjection;
                targetCluster = cluster;
            }
        }
        return targetCluster;
    }

    /**
     * Returns the arithmetic mean of the coordinates, e.g. (0,0,0) and (2,4,6) give (1,2,3), or
     * null for a null or empty list.
     */
    private static OPoint3D getClusterCentroid(List<Coord3dDouble> cluster, PixelToCoordinateConverter converter) {
        if (cluster == null || cluster.isEmpty()) return null;
        double xTotal = 0.0;
        double yTotal = 0.0;
        double zTotal = 0.0;
        OPoint3D center;
        for (Coord3dDouble coordinate : cluster) {
            if (converter.monitorStopOrCancel()) {
                break;
            }
            xTotal = xTotal + coordinate.getX();
            yTotal = yTotal + coordinate.getY();
            zTotal = zTotal + coordinate.getZ();
        }
        double x0 = xTotal / (1.00 * cluster.size());
        double y0 = yTotal / (1.00 * cluster.size());
        double z0 = zTotal / (1.00 * cluster.size());
        center = new OPoint3D(x0, y0, z0, true);
        return center;
    }

    /**
     * Gets a 3D object for pixel bounds
     *
     * @param pixObject object to receive geometries
     * @param projection picture projection from orientation file
     * @param converter 3D Box creation class
     * @param featureProgress the progress in converting a feature
     */
    private static void get3DBoxForRectangle(PixelObject2 pixObject, PhotoProjection projection, Box3DCreator converter, double featureProgress) throws Exception {
        // Returns without geometry when the photo has no projection or the object has no
        // rectangle.
        Rectangle2D.Double pixRectangle = pixObject.getPixelRectangle();
        if (projection == null || pixRectangle == null) {
            return;
        }
        CRSCoordinate cameraPosition = projection.getCRSPosition();
        Coord3dDouble source = (Coord3dDouble) cameraPosition.getCoordinate();
        String source_crs = cameraPosition.getCRS();
        //convert pixel to directions
        OPoint3D[] directions = new OPoint3D[4];
        for (int i = 0; i < 4; i++) {
            directions[i] = OPoint3D.create();
        }
        // Camera id 0 is used for every direction. The corners are taken in order around the
        // rectangle: (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY).
        int cameraId = 0;
        projection.getDirectionWorld(cameraId, pixRectangle.getMinX(), pixRectangle.getMinY(), directions[0]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMinX(), pixRectangle.getMaxY(), directions[1]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMaxX(), pixRectangle.getMaxY(), directions[2]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMaxX(), pixRectangle.getMinY(), directions[3]);
        converter.get3DBoxFromPixelBounds(projection, pixObject, directions, source, source_crs, featureProgress);
    }

    /**
     * Gets a center point for 3D object created for pixel bounds
     *
     * @param pixObject        object to receive geometries
     * @param projection       picture projection from orientation file
     * @param box3DCreator     3D Box creation class
     * @param featureProgress the progress in converting a feature
     */
    private static void get3DPointForRectangle(PixelObject2 pixObject, PhotoProjection projection, Box3DCreator box3DCreator, double featureProgress) throws Exception {
        // Builds the same four corner directions as get3DBoxForRectangle; the only difference is
        // that Box3DCreator is asked for a centre point instead of a box.
        Rectangle2D.Double pixRectangle = pixObject.getPixelRectangle();
        if (projection == null || pixRectangle == null) {
            return;
        }
        CRSCoordinate cameraPosition = projection.getCRSPosition();
        Coord3dDouble source = (Coord3dDouble) cameraPosition.getCoordinate();
        String source_crs = cameraPosition.getCRS();
        //convert pixel to directions
        OPoint3D[] directions = new OPoint3D[4];
        for (int i = 0; i < 4; i++) {
            directions[i] = OPoint3D.create();
        }
        int cameraId = 0;
        projection.getDirectionWorld(cameraId, pixRectangle.getMinX(), pixRectangle.getMinY(), directions[0]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMinX(), pixRectangle.getMaxY(), directions[1]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMaxX(), pixRectangle.getMaxY(), directions[2]);
        projection.getDirectionWorld(cameraId, pixRectangle.getMaxX(), pixRectangle.getMinY(), directions[3]);
        box3DCreator.get3DPointFromPixelBounds(projection, pixObject, directions, source, source_crs, featureProgress);
    }

    /**
     * Gets a center point for 3D object created by pixel point for picture projection
     *
     * @param pixObject     object to receive geometries
     * @param projection    picture projection from orientation file
     */
    private void getPointFromCameraRay(PixelObject2 pixObject, PhotoProjection projection) throws Exception {
        // The cluster size does two jobs: it is the margin around each search slice and the
        // clustering distance. The slice thickness sets the step along the ray, and the maximum
        // search distance sets where the walk stops.
        double workDistance = this.converter.params._clusterSize;
        int workPoints = this.converter.params._clusterPtsMin;
        double minDistance = this.converter.params._searchSliceThickness;
        double maxDistance = this.converter.params._searchDistMax;
        Coord2dDouble pixCoord = pixObject.getPixelCoordinate();
        //convert pixel to direction to get camera ray
        int cameraId = 0;
        // The pixel position is truncated, not rounded, before projection: 10.7 becomes 10.
        int pixelX = (int) pixCoord.getX();
        int pixelY = (int) pixCoord.getY();
        OPoint3D vector = OPoint3D.create();
        projection.getDirectionWorld(cameraId, pixelX, pixelY, vector);
        //get camera location
        CRSCoordinate cameraPosition = projection.getCRSPosition();
        String crs = cameraPosition.getCRS();
        Message.print(PixelToCoordinateConverter.MODULE, "Camera position: " + cameraPosition.getCoordinate().toString());
        Message.print(PixelToCoordinateConverter.MODULE, "Camera CRS: " + crs);
        //get camera ray
        Coord3dDouble source = (Coord3dDouble) cameraPosition.getCoordinate();
        // A second point one direction vector away from the camera defines the ray. Both ends are
        // then moved to the detector CRS, so the ray and the cloud points share one CRS.
        Coord3dDouble target = new Coord3dDouble(source.getX() + vector.getX(),
                source.getY() + vector.getY(),
                source.getZ() + vector.getZ());
        //transform coordinate system to detector CRS.
        OLine3D cameraLine = OLine3D.fromCoordinates(CRSTransform.transformCoordinate(source, crs, this.converter.DETECTOR_CRS),
                CRSTransform.transformCoordinate(target, crs, this.converter.DETECTOR_CRS));
        //Incremental line distance
        double startD = 0;
        // Metric distances are converted into the line's own distance units, so slicing can use
        // getPoint directly.
        double workD = LineUtils.convertToLineDistance(cameraLine, minDistance);
        double maxD = LineUtils.convertToLineDistance(cameraLine, maxDistance);
        double currentDist = 0;
        //create new lines within bounds range from camera and find object along line
        List<Coord3dDouble> pointCoordinates;  //list of coordinates to be clustered
        List<Coord3dDouble> targetCluster = null;
        Coord3dDouble clusterCentre = null;
        // Walks the ray in fixed steps: with a step of 2 and a limit of 5, the slices are [0,2],
        // [2,4] and [4,6], so the last slice can pass the limit.
        while (currentDist < maxD) {
            if (this.converter.monitorStopOrCancel()) {
                break;
            }
            startD = currentDist;
            double endD = currentDist + workD;
            Coord3dDouble start = cameraLine.getPoint(startD).getCoordinate();
            Coord3dDouble end = cameraLine.getPoint(endD).getCoordinate();
            currentDist = currentDist + workD;
            //create small SpatialBounds to get point from
            Coord3dDouble[] coordinates = {start, end};
            // The box spans the slice end points and is widened by the cluster size, so points
            // beside the ray are fetched too.
            SpatialBounds bounds = SpatialBounds.fromCoordinateList(coordinates);
            bounds.extendMargin(workDistance, true);
            pointCoordinates = getCloudPointsInBounds(bounds);

            // A slice with fewer than the minimum cluster points cannot form a cluster, so
            // clustering is skipped there.
            if (pointCoordinates.isEmpty() || pointCoordinates.size() < workPoints) continue;
            //gets cluster near this work distance
            targetCluster = getClusterNearLine(cameraLine, pointCoordinates, workPoints, workDistance, this.converter);
            // The search continues to the next slice. If no later slice succeeds, this message is
            // kept instead of NO_OBJECT_IN_DISTANCE.
            if (targetCluster == null) {
                pixObject.setErrorMessage(ErrorMessages.NO_CLUSTERS);
            }
            //gets center of cluster
            if (targetCluster != null) {
                // The first slice that yields a cluster ends the search, so the nearest hit along
                // the ray is used.
                OPoint3D center = getClusterCentroid(targetCluster, this.converter);
                clusterCentre = center.getCoordinate();
                break;
            }
        }
        //final touches to feature
        if (clusterCentre == null) {
            // A more specific message set earlier during the search is not overwritten.
            if (!pixObject.hasErrorMessage()) {
                pixObject.setErrorMessage(ErrorMessages.NO_OBJECT_IN_DISTANCE);
            }
            return;
        }
        //set cluster points to PixelObject and add to list
        if (targetCluster != null && !targetCluster.isEmpty()) {
            // Both the cluster points and the centroid point are stored on the object; later code
            // uses them to write cluster files and to mark the object as detected.
            pixObject.setCluster(targetCluster);
        }
        //set feature point
        pixObject.addPoint(SpatialPoint.create(CoordinateModel.CM_3D, clusterCentre));
    }

}
