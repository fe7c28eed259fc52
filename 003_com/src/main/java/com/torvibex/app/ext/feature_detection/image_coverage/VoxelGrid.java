/*
 * Builds a sparse voxel grid over the point cloud and gives each voxel the distance to the nearest
 * camera that can see it. The create method walks the XY bounds in square cells. For each cell it
 * slices the cloud points vertically and keeps one voxel per non-empty slice, optionally limited
 * to a region of interest. The instance method findDistanceToClosestPhoto then tests each voxel
 * against the nearby photos, first for occluding cloud points and then for image footprint.
 * getVoxelDistance answers lookups from the nearest voxel. The static findDistanceToClosestPhoto
 * runs the same visibility test for a single coordinate, without a grid.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class VoxelGrid {

    /**
     * A voxel's distance stays null until a visible camera is found for it; getVoxelDistance turns
     * a null distance into the grid's default.
     */
    static class Voxel{

        private OPoint3D center;
        private Double distance = null;

        public Voxel(OPoint3D center){
            this.center = center;
        }

        protected OPoint3D getCenter(){
            return center;
        }

        protected Coord3dDouble getCenterCoordinate(){
            return center.getCoordinate();
        }

        protected void setDistance(double distance){
            this.distance = distance;
        }

        protected Double getDistanceClosteImage(){
            return distance;
        }
    }

    /**
     * Null until create runs, so getVoxelDistance, getVoxels and isEmpty all need create to be
     * called first.
     */
    private List<Voxel> voxels;
    /**
     * Edge length used as the x, y and z step, and as the near-voxel threshold in the occlusion
     * test.
     */
    private double cellSize;
    /**
     * Value given to voxels that have no close photo or no unobstructed photo, and returned by
     * getVoxelDistance when no distance is known.
     */
    private double defaultDistance;

    public VoxelGrid(double cellSize, double defaultDistance){
        this.cellSize = cellSize;
        this.defaultDistance = defaultDistance;
    }


    /**
     * Rebuilds the voxel list from scratch. Cells are taken in x-major, then y, then z order, so
     * list order follows that scan.
     */
    protected void create(SpatialBounds bounds, SpatialArea regionofInterest, Detector detector){

        voxels = new ArrayList<Voxel>();


        SPath zoi = null;
        if(regionofInterest != null)
            zoi = regionofInterest.getPath();

        // The strict less-than means the last cell may overrun the bounds. For example, minX 0,
        // maxX 10 and cellSize 4 give columns at x = 0, 4 and 8, and the last one reaches 12.
        for(double x = bounds.getMinX(); x < bounds.getMaxX(); x += cellSize){
            for(double y = bounds.getMinY(); y < bounds.getMaxY(); y += cellSize){

                // Cancelling returns at once and leaves only the voxels added so far in the list.
                if(detector.detector.monitorStopOrCancel())
                    return;

                SpatialBounds currentSquare = SpatialBounds.fromXY(x,  y,
                        x + cellSize, y + cellSize);


                // Points are gathered for this column's square, with half the cell size passed as
                // the last argument.
                List<Coord3dDouble> pointsOfCloud = Utils.getPointCloudCoordinates(detector.detector, currentSquare, 0.5 * cellSize);
                SpatialBounds pointCloudBounds = PointsUtils.getBounds(pointsOfCloud);
                if(!pointCloudBounds.isInvalid()){

                    // The extra z == minZ test forces one pass when the cloud column is flat (minZ
                    // equals maxZ), which the plain bound alone would skip.
                    for(double z = pointCloudBounds.getMinZ(); z < pointCloudBounds.getMaxZ() || z == pointCloudBounds.getMinZ(); z += cellSize){
                        List<Coord3dDouble> zPartitionList = new ArrayList<Coord3dDouble>();
                        // Both slice ends are inclusive, so a point lying exactly on a slice
                        // boundary counts toward two adjacent slices.
                        for(Coord3dDouble coord : pointsOfCloud)
                            if(coord.getZ() >= z && coord.getZ() <= z + cellSize)
                                zPartitionList.add(coord);

                        if(!zPartitionList.isEmpty()){
                            zPartitionList.removeAll(zPartitionList);
                            // x and y are the cell's middle, while z is the lower bound of the
                            // slice.
                            OPoint3D center = new OPoint3D(x + 0.5 * cellSize, y + 0.5 * cellSize, z, true);
                            // The region of interest is tested in 2D only, on the voxel center's x
                            // and y.
                            if(zoi == null || zoi.contains(center.getX(), center.getY()))
                                voxels.add(new Voxel(center));
                        }

                    }
                }
            }
        }
    }


    /**
     * Fills each voxel's distance. Nimages is the total progress added to the monitor across all
     * voxels. A cancel returns early and leaves the remaining voxels with null distances.
     */
    protected void findDistanceToClosestPhoto(Detector detector,
                                              double Nimages){

        double contextDistance = detector.detector.params._contextDistance;
        double lineDistance = detector.detector.params._lineDistance;
        double cloudPixelSize = detector.detector.params._pointcloudPixelSize;
        int maxImagesNumberToUse = detector.detector.params._numberPhotosToUse;

        // The share of progress per voxel. For example, Nimages 100 over 400 voxels adds 0.25 per
        // voxel. With no voxels the loop body never runs.
        double progressIncrement = Nimages / (1. * voxels.size());

        for(int v = 0; v < voxels.size(); v++){
            if(detector.detector.monitorStopOrCancel())
                return;

            detector.detector.updateMonitorBy(progressIncrement);
            if(v % 50 == 0)
                Message.print(ImageCoverageDetector.MODULE, "Analysing voxel " + v + " of " + voxels.size());

            Voxel voxel = voxels.get(v);

            List<PhotoInfo> closePhotos = detector.getClosestPhotos(voxel.getCenterCoordinate());
            if(closePhotos.isEmpty())
                voxel.setDistance(defaultDistance);
            else{

                // Keeps only the first maxImagesNumberToUse photos, in the order getClosestPhotos
                // returned them. A value of zero or less means no limit.
                if(maxImagesNumberToUse > 0 && closePhotos.size() > maxImagesNumberToUse){
                    List<PhotoInfo> logList = new ArrayList<>();
                    for (int i = 0; i < maxImagesNumberToUse; i++) {
                        logList.add(closePhotos.get(i));
                    }
                    closePhotos = new ArrayList<>(logList);
                }

                //Get bounds around the voxel
                SpatialBounds lookupBounds = new SpatialBounds();
                lookupBounds.addCoordinate(voxel.getCenterCoordinate());
                // A box of contextDistance around the voxel center supplies the cloud points used
                // as possible occluders.
                SpatialBounds pointcloudBounds = lookupBounds.copy();
                pointcloudBounds.extendMargin(contextDistance, true);

                List<Coord3dDouble> pointsOfCloud = null;
                try {
                    pointsOfCloud = PointCloudUtils.getCoordinatesBounds3D(detector.detector.pointCloud, detector.detector.POINTCLOUD_CRS, detector.detector.DETECTOR_CRS, pointcloudBounds, cloudPixelSize,
                    detector.detector.params.classificationInclude, detector.detector.params.classificationInclude);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // No cloud points nearby leaves the distance null, so getVoxelDistance later
                // reports the default for this voxel.
                if(pointsOfCloud == null || pointsOfCloud.isEmpty())
                    continue;

                //Find visible images
                List<PhotoInfo> visibleImages = new ArrayList<>();
                for(PhotoInfo image : closePhotos){
                    if(detector.detector.monitorStopOrCancel())
                        return;

                    // Occlusion test: a photo is dropped when any cloud point lies within
                    // lineDistance of the voxel-to-camera line.
                    OLine3D lineToCam = OLine3D.fromCoordinates(voxel.getCenterCoordinate(), image.getCameraPosition());

                    boolean visible = true;
                    for(Coord3dDouble cloudPoint : pointsOfCloud){
                        if(detector.detector.monitorStopOrCancel())
                            return;

                        OPoint3D point = OPoint3D.fromCoordinate(cloudPoint, true);
                        double distance = lineToCam.getProjection(point);
                        // Points whose projection falls below the cellSize threshold, converted to
                        // line units, are near the voxel end and are ignored. This keeps the
                        // voxel's own surface points from blocking it.
                        if(distance < LineUtils.convertToLineDistance(lineToCam, this.cellSize)){
                            //around the point
                        }else{//far from the start/end of the line, analyse the distance between the line and the cloud point
                            double dpl = lineToCam.getDistance(point);
                            if(dpl < lineDistance){
                                visible = false;
                                break;
                            }
                        }
                    }

                    if(!visible)
                        continue;

                    visibleImages.add(image);
                }

                // Every close photo was occluded, so the default is stored and the loop below does
                // nothing.
                if(!closePhotos.isEmpty() && visibleImages.isEmpty())
                    voxel.setDistance(defaultDistance);

                for(int i = 0; i < visibleImages.size(); i++){
                    if(detector.detector.monitorStopOrCancel())
                        return;

                    PhotoInfo image = visibleImages.get(i);

                    OLine3D lineToImage = OLine3D.fromCoordinates(voxel.getCenterCoordinate(), image.getCameraPosition());

                    // The photo must also contain the voxel in its image footprint.
                    boolean insideImage = image.isVisibleInPhoto(voxel, this.cellSize, detector.detector.DETECTOR_CRS, detector.project);

                    if(!insideImage)
                        continue;

                    //Determine a line from the context distance up to the camera
                    double dist = LineUtils.convertToLineDistance(lineToImage, contextDistance);
                    OPoint3D closePoint = lineToImage.getPoint(dist);
                    OLine3D contextLine = new OLine3D(closePoint, OPoint3D.fromCoordinate(image.getCameraPosition(), true), true);

                    //Retrieve cloud points near this line
                    SpatialBounds lineBounds = new SpatialBounds();
                    lineBounds.addCoordinate(contextLine.getPoint0().getCoordinate());
                    lineBounds.addCoordinate(contextLine.getPoint1().getCoordinate());
                    List<Coord3dDouble> linePoints = new ArrayList<>();
                    try {
                        linePoints = Utils.getCloudPointsLine(lineBounds, 0.01, contextLine,
                                lineDistance, detector);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Any cloud point found near the context segment means the view is blocked, so
                    // the next visible image is tried.
                    if(linePoints != null && linePoints.size() > 0)
                        continue;

                    //Else -> point is visible from camera : store its distance to the camera
                    voxel.setDistance(CoordinateUtils.distance3D(voxel.getCenterCoordinate(), image.getCameraPosition()));
                    break;
                }
            }
        }



    }


    /**
     * Single-coordinate form of the same visibility test. The default comes from
     * params._invalidValue, the near-end threshold is a fixed 0.3 instead of cellSize, and it has
     * no photo limit and no cancel checks.
     */
    protected static double findDistanceToClosestPhoto(Coord3dDouble coordinate,
                                              Detector detector){
        double contextDistance = detector.detector.params._contextDistance;
        double lineDistance = detector.detector.params._lineDistance;
        double cloudPixelSize =  detector.detector.params._pointcloudPixelSize;
        double defaultDistance = detector.detector.params._invalidValue;

        List<PhotoInfo> closePhotos = detector.getClosestPhotos(coordinate);
        if(closePhotos.isEmpty())
            return defaultDistance;
        else{
            //Get bounds around the coordinate
            SpatialBounds lookupBounds = new SpatialBounds();
            lookupBounds.addCoordinate(coordinate);
            SpatialBounds pointcloudBounds = lookupBounds.copy();
            pointcloudBounds.extendMargin(contextDistance, true);

            List<Coord3dDouble> pointsOfCloud = null;
            try {
                pointsOfCloud = PointCloudUtils.getCoordinatesBounds3D(detector.detector.pointCloud, detector.detector.POINTCLOUD_CRS, detector.detector.DETECTOR_CRS, pointcloudBounds, cloudPixelSize,
                        detector.detector.params.classificationInclude, detector.detector.params.classificationInclude);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike the voxel version, a missing cloud neighborhood returns the default directly.
            if(pointsOfCloud == null || pointsOfCloud.isEmpty())
                return defaultDistance;

            //Find visible images
            List<PhotoInfo> visibleImages = new ArrayList<>();
            for(PhotoInfo image : closePhotos){

                OLine3D lineToCam = OLine3D.fromCoordinates(coordinate, image.getCameraPosition());

                boolean visible = true;
                for(Coord3dDouble cloudPoint : pointsOfCloud){

                    OPoint3D point = OPoint3D.fromCoordinate(cloudPoint, true);
                    double distance = lineToCam.getProjection(point);
                    // A fixed 0.3, converted to line units, marks the zone near the coordinate
                    // where cloud points are ignored.
                    if(distance < LineUtils.convertToLineDistance(lineToCam, 0.3)){
                        //around the point
                    }else{//far from the start/end of the line, analyse the distance between the line and the cloud point
                        double dpl = lineToCam.getDistance(point);
                        if(dpl < lineDistance){
                            visible = false;
                            break;
                        }
                    }
                }

                if(!visible)
                    continue;

                visibleImages.add(image);
            }

            if(!closePhotos.isEmpty() && visibleImages.isEmpty())
                return defaultDistance;

            for(int i = 0; i < visibleImages.size(); i++){
                PhotoInfo image = visibleImages.get(i);

                OLine3D lineToImage = OLine3D.fromCoordinates(coordinate, image.getCameraPosition());

                // This overload tests the bare coordinate rather than a voxel with a cell size.
                boolean insideImage = image.isVisibleInPhoto(coordinate, detector.detector.DETECTOR_CRS, detector.project);

                if(!insideImage)
                    continue;

                //Determine a line from the context distance up to the camera
                double dist = LineUtils.convertToLineDistance(lineToImage, contextDistance);
                OPoint3D closePoint = lineToImage.getPoint(dist);
                OLine3D contextLine = new OLine3D(closePoint, OPoint3D.fromCoordinate(image.getCameraPosition(), true), true);

                //Retrieve cloud points near this line
                SpatialBounds lineBounds = new SpatialBounds();
                lineBounds.addCoordinate(contextLine.getPoint0().getCoordinate());
                lineBounds.addCoordinate(contextLine.getPoint1().getCoordinate());
                List<Coord3dDouble> linePoints = new ArrayList<>();
                try {
                    linePoints = Utils.getCloudPointsLine(lineBounds, 0.01, contextLine,
                            lineDistance, detector);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if(linePoints != null && linePoints.size() > 0)
                    continue;

                //Else -> point is visible from camera : return its distance to the camera
                return CoordinateUtils.distance3D(coordinate, image.getCameraPosition());

            }
        }

        // Reached when every visible image failed the footprint test or the context test.
        return defaultDistance;
    }


    /**
     * Linear scan for the voxel center nearest to the given point. On equal distances the first
     * voxel found is kept.
     */
    protected double getVoxelDistance(Coord3dDouble center){

        Voxel nearestVoxel = null;
        double nearestDistance = Double.MAX_VALUE;
        for(Voxel voxel : voxels){
            double distance = CoordinateUtils.distance3D(voxel.getCenterCoordinate(), center);
            if(distance < nearestDistance){
                nearestDistance = distance;
                nearestVoxel = voxel;
            }
        }

        // An empty voxel list leaves nearestVoxel null, and the default is returned.
        if(nearestVoxel == null)
            return defaultDistance;

        // A voxel that never got a distance, because of no cloud points, a cancel or no qualifying
        // image, also gives the default.
        if(nearestVoxel.distance == null)
            return defaultDistance;

        return nearestVoxel.distance;

    }


    protected List<Voxel> getVoxels(){
        return voxels;
    }

    protected boolean isEmpty(){
        return voxels.isEmpty();
    }

}
