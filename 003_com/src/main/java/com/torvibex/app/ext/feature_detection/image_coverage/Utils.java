/*
 * Static helpers used by the image coverage detection. They cover a switchable console trace,
 * loading areas of interest into a target CRS, reading point cloud coordinates inside bounds or
 * near a segment, ordering photos by camera distance, and deriving the statistics file name. The
 * area and bounds helpers print read failures and return null, whereas getCloudPointsLine lets
 * exceptions propagate and returns null only on stop or cancel.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Prints only when the flag is true, so trace calls can stay in place and be switched on or
     * off by one argument.
     */
    protected static void print(boolean print, String str){
        if(print == true){
            System.out.println(str);
        }
    }

    /**
     * Returns null when no path is given or the areas cannot be read. Each area is converted from
     * the CRS recorded for the file to CRSTarget.
     */
    protected static SpatialArea[] getAreasOfInterest(String pathAreasOfInterest, String CRSTarget){
        if(pathAreasOfInterest == null){
            return null;
        }

        List<SpatialArea> inputAreas = null;
        String CRSSource = null;

        try {
            inputAreas = FileUtils.getAreas(ImageCoverageDetector.MODULE, pathAreasOfInterest);
            CRSSource = DataSetCRS.getResourceCRS(pathAreasOfInterest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (inputAreas == null) {
            return null;
        }

        List<SpatialArea> areasInterest = new ArrayList<>();
        for (SpatialArea spArea : inputAreas) {
            spArea = (SpatialArea) spArea.transformCRS(CRSSource, CRSTarget);
            areasInterest.add(spArea);
        }

        return areasInterest.toArray(new SpatialArea[areasInterest.size()]);
    }

    /**
     * Returns null if the point cloud read throws; the classification filters come from the
     * detector's params.
     */
    protected static List<Coord3dDouble> getPointCloudCoordinates(ImageCoverageDetector detector, SpatialBounds bounds, double resolution){
        List<Coord3dDouble> cloudPointCoordinates = null;
        try {
            cloudPointCoordinates = PointCloudUtils.
                    getCoordinatesBounds2D(detector.pointCloud,detector.POINTCLOUD_CRS,detector.DETECTOR_CRS,
                            bounds,resolution,detector.params.classificationInclude,detector.params.classificationExclude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cloudPointCoordinates;
    }

    /**
     * Selection sort by distance from camera to voxel center. Each pass moves the nearest
     * remaining photo to the result and removes it from the input, so the list passed in is empty
     * afterwards. Distances 5, 2 and 8 come out ordered 2, 5, 8, and on equal distances the
     * earlier entry wins because the comparison is strict.
     */
    protected static List<PhotoInfo> organizeByClosest(List<PhotoInfo> photoInfos, Coord3dDouble voxelCenterCoordinate){
        List<PhotoInfo> newInfos = new ArrayList<>();

        while(!photoInfos.isEmpty()){
            double closestDistance = Double.MAX_VALUE;
            PhotoInfo closest = null;

            for(PhotoInfo photoInfo: photoInfos){
                double dist = CoordinateUtils.distance3D(photoInfo.getCameraPosition(),voxelCenterCoordinate);
                if(dist < closestDistance){
                    closestDistance = dist;
                    closest = photoInfo;
                }
            }

            newInfos.add(closest);
            photoInfos.remove(closest);
        }

        return newInfos;
    }

    /**
     * Collects the coordinates of points that lie within searchDistance of the segment and project
     * between its ends. Tiles are chosen from the 3D box boundsLimit at the given resolution, and
     * a stop or cancel request between tiles returns null instead of a partial list.
     */
    protected static List<Coord3dDouble> getCloudPointsLine(SpatialBounds boundsLimit, double resolution, OLine3D userDefinedSegment, double searchDistance, Detector detector)
            throws Exception{

        boolean filterCheck = true;
        Integer[] classificationInclude = detector.detector.params.classificationInclude;
        Integer[] classificationExclude = detector.detector.params.classificationExclude;
        // Classification filtering is skipped only when both lists are null.
        if(classificationInclude == null && classificationExclude == null){
            filterCheck = false;
        }

        ReadRequest req = ReadRequest.getGeometryAndAttributes();
        TileIndex[] tilesIndexes = detector.detector.pointCloud.getTileIndexesBox3D(detector.detector.POINTCLOUD_CRS,detector.detector.DETECTOR_CRS,boundsLimit,resolution);
        List<Coord3dDouble> coords = new ArrayList<>();

        for(TileIndex tileIndex: tilesIndexes){
            if(detector.detector.monitorStopOrCancel()){
                return null;
            }
            CloudPointList pointCloudList = new CloudPointList(new ArrayList<>());
            detector.detector.pointCloud.readTilePoints(tileIndex,req,pointCloudList);
            ArrayList<CloudPoint> list = (ArrayList<CloudPoint>) (ArrayList) pointCloudList.getList();

            for(CloudPoint cloudPoint: list){
                if(filterCheck == true && PointCloudUtils.usePoint(cloudPoint,classificationInclude,classificationExclude) == false){
                    continue;
                }

                OPoint3D point3D = OPoint3D.fromCoordinate(cloudPoint.getCoordinate(),true);
                double distanceLinePoint = userDefinedSegment.getDistance(point3D);
                if(distanceLinePoint > searchDistance){
                    continue;
                }

                // Only projection values from 0 to 1 are kept; a value of 1.2 is rejected even if
                // the point passed the distance test.
                double fraction = userDefinedSegment.getProjection(point3D);
                if(fraction < 0 || fraction > 1){
                    continue;
                }

                coords.add(cloudPoint.getCoordinate());
            }
        }

        return coords;
    }

    /**
     * Replaces everything from the last dot onward with .statistics.txt, so out/cov.las becomes
     * out/cov.statistics.txt. A path with no dot makes substring throw
     * StringIndexOutOfBoundsException.
     */
    protected static String getStatisticsFilePath(String path){
        path  = path.substring(0,path.lastIndexOf("."));
        path += ".statistics.txt";

        return path;
    }
}
