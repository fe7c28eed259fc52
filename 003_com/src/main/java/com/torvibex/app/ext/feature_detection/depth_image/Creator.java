/*
 * Builds a per-pixel depth map for one photo from a point cloud. createDepthImage reads the camera
 * pose and image size from the detector's params. It loads cloud points in a cube around the
 * camera, keeps those in range and passes them to computeDepths. computeDepths casts a ray through
 * each pixel and walks along it until a cluster of points lies near the ray, then stores the
 * distance from the camera to that cluster's centroid. projection, position and crs are set by
 * createDepthImage and read by computeDepths, so computeDepths depends on createDepthImage having
 * run first.
 */
package com.torvibex.app.ext.feature_detection.depth_image;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Creator{

    /**
     * Supplies params, pointCloud and the CRS constants, and receives the finished depthImage; the
     * constructor keeps the reference it is given.
     */
    private DepthImageCreator detector;

    /**
     * Camera pose of the current photo in the photo's own CRS, named by crs; computeDepths uses it
     * to build each pixel ray.
     */
    private PhotoProjection projection;
    private Coord3dDouble position;
    private String crs;

    public Creator(DepthImageCreator detector) {
        this.detector = detector;
    }
    
    /**
     * Reads the camera pose and photo size from the detector parameters and loads nearby cloud
     * points in the detector CRS, then fills the depths of the detector's depthImage. When
     * _distanceMax is zero or negative, no points are loaded and no pixel gets a depth.
     */
    protected void createDepthImage(){
        double distanceMax = detector.params._distanceMax;
        PhotoImage photoImage = detector.params._photoImage;
        projection = photoImage.getProjection();
                
        CRSCoordinate crsPosition =  projection.getCRSPosition();
        position = (Coord3dDouble)crsPosition.getCoordinate();
        crs = crsPosition.getCRS();
        
        // Point-cloud queries and distances below work in DETECTOR_CRS, so the camera position is
        // converted once here.
        Coord3dDouble detectorPosition = CRSTransform.transformCoordinate(position, crs, detector.DETECTOR_CRS);
        
        int width= photoImage.getWidth();
        int height = photoImage.getHeight();
                
        //init depth image with negative values
        double[][] depth = new double[height][width];
        boolean[][] filled = new boolean[height][width];
        for(int i=0; i<height; i++){
            depth[i] = new double[width];
            filled[i] = new boolean[width];
            
            Arrays.fill(depth[i], -999);
            Arrays.fill(filled[i], false);
        }
        // The image is handed to the detector before any search, so it holds -999 everywhere when
        // distanceMax is not positive.
        detector.depthImage = depth;
        
        if(0 < distanceMax){
            // d sets the extent of the cube queried around the camera and is also the radius kept
            // by the range filter below.
            double d = 5;
            Coord3dDouble camLocation = detectorPosition;
            double pixelSize = detector.params._pixelSize;
            Integer[] classificationInclude = detector.params._classificationInclude;
            Integer[] classificationExclude = detector.params._classificationExclude;
                                 
            SpatialBounds bounds = SpatialBounds.fromCoordinate(camLocation, d, d, d);
            // Loads the cloud points inside the cube, converted from POINTCLOUD_CRS to
            // DETECTOR_CRS. pixelSize and the include and exclude classification lists are passed
            // on to the query.
            List<Coord3dDouble> points = PointCloudUtils.getCoordinatesBounds3D(
                    detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, bounds, 
                    pixelSize, classificationInclude, classificationExclude);
            
            // keep only points whose distance to the camera lies within [0, d]
            List<Coord3dDouble> pointsInRange = new ArrayList<>();
            for(Coord3dDouble point : points){
                double distance = CoordinateUtils.distance3D(point, camLocation);
                // Because the comparisons are negated, a NaN distance also passes. With d = 5, a
                // point 4.2 away is kept and one 5.3 away is dropped.
                if(!(distance < 0) && !(distance > d))
                    pointsInRange.add(point);
            }
            points = pointsInRange;
            
            System.out.println(" **** coordinates size = "+points.size());        
                
            computeDepths(depth, filled, width, height, points);
            
            // Counts the pixels left without a depth, for the log line below.
            int nulls = 0;
            for(int i=0; i<height; i++){
                for(int j=0; j<width; j++){
                    if(filled[i][j] == false)
                        nulls++;
                }
            }
            System.out.println(" ***** nulls = "+nulls);
        }
        
    }
    
    /**
     * Fills depth and filled for every pixel not yet filled, using only the given points. Each
     * pixel stops at the first segment along its ray that yields a cluster.
     */
    private void computeDepths(double[][] depth, boolean[][] filled, int width, int height,
            List<Coord3dDouble> points){
        
        double thickness = detector.params._searchThickness;
        double distanceMax = detector.params._distanceMax;
        double clusterSize = detector.params._clusterSize;
        
        for(int i=0; i<height; i++){
            System.out.println(" **** i "+ i +"  of "+height);
            
            for(int j=0; j<width; j++){
                if(filled[i][j] == true)
                    continue;                              
                               
                int x=j;
                int y=i;
                OPoint3D direction = OPoint3D.create();
                // Direction of the ray through pixel (x, y) in world coordinates of the photo CRS.
                // It is added to the camera position to get a second point on the ray before both
                // are converted.
                projection.getDirectionWorld(0, x, y, direction);
                
                Coord3dDouble pointEnd = new Coord3dDouble(
                        position.getX()+direction.getX(),
                        position.getY()+direction.getY(),
                        position.getZ()+direction.getZ());
                
                // Both ends are converted to DETECTOR_CRS so the line matches the points.
                // lineStart is the camera, which is also the origin for the depth value.
                Coord3dDouble lineStart = CRSTransform.transformCoordinate(position, crs, detector.DETECTOR_CRS);
                OLine3D line = OLine3D.fromCoordinates(
                        lineStart, 
                        CRSTransform.transformCoordinate(pointEnd, crs, detector.DETECTOR_CRS));
                
                double dAfter = 0;
                // thickness and distanceMax are converted to the line's parameter units so they
                // can be compared with dBefore and dAfter, which go to getPoint and to the
                // projection tests.
                double step = LineUtils.convertToLineDistance(line, thickness);
                double distanceMaxLine = LineUtils.convertToLineDistance(line, distanceMax);
                double dBefore = 0;
                
                // walk along the viewing ray segment by segment
                while(dBefore < distanceMaxLine){
                    dBefore = dAfter;
                    dAfter += step;
                    
                    Coord3dDouble p1 = line.getPoint(dBefore).getCoordinate();
                    Coord3dDouble p2 = line.getPoint(dAfter).getCoordinate();
                    SpatialBounds b = SpatialBounds.fromCoordinateList(new Coord3dDouble[]{p1, p2});
                    b.extendMargin(clusterSize, true);
                    
                    // Keeps only points whose projection on the ray falls in [dBefore, dAfter] and
                    // that lie within clusterSize of the ray.
                    List<Coord3dDouble> boundPoints = collectPointsNearSegment(points, line, dBefore, dAfter, clusterSize);                    
                    // Fewer than five points in the slab counts as no surface, and the walk moves
                    // on to the next segment.
                    if(boundPoints.isEmpty() || boundPoints.size() < 5)
                        continue;
                    
                    List<Coord3dDouble> cluster = findClosestCluster(line, boundPoints);
                    
                    if(cluster == null || cluster == null)
                        continue;
                    
                    // The depth is the straight distance from the camera to the cluster centroid,
                    // not its parameter along the ray. The break makes the nearest segment with a
                    // cluster win.
                    OPoint3D center = Utils.getCenterPoint(cluster);
                    depth[i][j] = CoordinateUtils.distance3D(
                            lineStart, 
                            center.getCoordinate());
                    filled[i][j] = true;    
                    break;
                }
            }
        }
    }
        
    /**
     * Returns the points in the slab of the line between parameters dMin and dMax that lie within
     * distMax of the line, or an empty list for null or empty input. The box with margin distMax
     * is a cheap pre-filter before the projection and distance checks.
     */
    private static List<Coord3dDouble> collectPointsNearSegment(List<Coord3dDouble> points, 
        OLine3D line, double dMin, double dMax, double distMax){
        
        List<Coord3dDouble> res = new ArrayList<>();
        
        if(points == null || points.isEmpty())
            return res;
        
        SpatialBounds bounds = new SpatialBounds();
        bounds.addPoint(line.getPoint(dMin));
        bounds.addPoint(line.getPoint(dMax));
        bounds.extendMargin(distMax, true);
                      
        for(Coord3dDouble coord : points){            
            if(!bounds.contains3D(coord))
                continue;
            
            OPoint3D point = OPoint3D.fromCoordinate(coord, true);
            double d = line.getProjection(point);
            if(d<dMin || d > dMax)
                continue;
            
            if(line.getDistance(point) <= distMax)
                res.add(coord);
        }
        
        return res;
    }
    
    /**
     * Clusters the points using clusterDistance and clusterPtsMin and returns the cluster whose
     * centroid projects earliest along the line, i.e. first in ray order from the camera. Returns
     * null when clustering yields nothing or every centroid is null.
     */
    private List<Coord3dDouble> findClosestCluster(OLine3D line, List<Coord3dDouble> points){
        double clusterDistance = detector.params._clusterDistance;
        int clusterPtsMin = detector.params._clusterPtsMin;
        
        List<List<Coord3dDouble>> cluster = Clustering.getClusters3D(points, clusterDistance, clusterPtsMin, null);
        if(cluster == null || cluster.isEmpty())
            return null;
        
        List<Coord3dDouble> res = null;
        double distanceStart = Double.MAX_VALUE;
                
        for(List<Coord3dDouble> aCluster : cluster){
            OPoint3D center = Utils.getCenterPoint(aCluster);
            
            if(center != null){
                double dClusterStart = line.getProjection(center);
                
                // The comparison is strict, so when two centroids project to the same value, the
                // cluster listed first is kept.
                if(dClusterStart < distanceStart){
                    distanceStart = dClusterStart;
                    res = aCluster;
                }
            }
        }
        
        return res;
    }
}
