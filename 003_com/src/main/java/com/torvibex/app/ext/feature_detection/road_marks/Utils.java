/*
 * Static helpers for the detector, which keep no state of their own. They write features or debug
 * points to files through FileUtils.createOVFFile and print console messages gated by
 * RoadMarkDetector.verbose. They also pick one cluster of cloud points and measure point sets by
 * intensity, Y extent and projection along a line. Both cluster pickers apply the same rule when a
 * hull is given: the cluster whose Y gap to the hull, from calculateVerticalDistance, is nearest
 * to hullDistance wins.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Adds each feature's object to a model from RoadMark.getModel for the detector type and
     * writes it out. A null list writes nothing, and a failed write only prints a stack trace, so
     * the caller sees no error.
     */
    protected static void print(List<DetectedFeature> objects, String path, String osh_file){
        if(objects == null){
            return;
        }
        
        Model model = RoadMark.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        for(DetectedFeature o : objects){
            model.addObject(o.getObject(), true);
        }
        //Print features in a file
        try{
            
            FileUtils.createOVFFile(model, path, osh_file, null);
            
        }catch (Exception e){
            e.printStackTrace();
        }
        
        
        
    }
    
    /**
     * Prints only when the caller's flag and the global RoadMarkDetector.verbose are both set.
     */
    protected static void print(boolean doPrint, String message){
        
        if(doPrint && RoadMarkDetector.verbose){
            System.out.println(message);
        }
    }
    
    /**
     * Builds a fresh 3D model with one attribute set, holding one point object per non-null
     * coordinate transformed from DETECTOR_CRS to POINTCLOUD_CRS. It writes that model to
     * RoadMarkDetector.outputPath, and does nothing unless doPrint is set and the line has points.
     */
    protected static void print(boolean doPrint, RoadMarkDetector roadMark, List<Coord3dDouble> line){
        if(doPrint && line != null && !line.isEmpty()){
            AttributeSetDefinition attributes =  new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            
            Model model = Model.create(ModelDefinition.create(1l, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributes}));
            int objectCount = model.getObjectCount();                        
            
            // IDs start just after the model's current object count and advance only for
            // coordinates that are added, so skipped nulls leave no gaps; every point shares the
            // same empty attribute set.
            int count = 1;
            AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0l, new Object[]{}, true);
            for(int i=0; i<line.size(); i++){
                
                if(line.get(i) != null){
                    
                    model.addObject(SpatialInformationObject.create(count+objectCount,SpatialPoint.create(
                            CoordinateModel.CM_3D
                            , CRSTransform.transformCoordinate(line.get(i), roadMark.DETECTOR_CRS, roadMark.POINTCLOUD_CRS)
                            ), attributeSet),true);                 

                    count++;
                    
                }
                
            }
            //Print model in a file
            try{
                
                FileUtils.createOVFFile(model, RoadMarkDetector.outputPath, roadMark.POINTCLOUD_CRS, null);
                
            }catch (Exception e){
                e.printStackTrace();
            }
        }       
            
    }
    
    /**
     * Builds single-link clusters in 2D: a cluster starts from the first unassigned point and,
     * round after round, absorbs every point within d of any member until a round adds none. The
     * largest cluster is returned once it holds at least 80% of the points; with 100 points and a
     * largest cluster of 79, the search repeats with d doubled. Empty input gives null.
     */
    protected static List<CloudPoint> clusterSegment(List<CloudPoint> previousPoints, List<CloudPoint> hull, double d, double hullDistance){
        
        while(true){
            List<CloudPoint> pointList = new ArrayList(previousPoints);
            List<List<CloudPoint>> clusters = new ArrayList();
            while(!pointList.isEmpty()){
                List<CloudPoint> actualList = new ArrayList();
                actualList.add(pointList.get(0));
                pointList.remove(0);
                boolean hasunion = true;
                while(hasunion){
                    hasunion = false;
                    List<CloudPoint> nextPoints = new ArrayList();
                    for(CloudPoint p : pointList){
                        for(CloudPoint p1 : actualList){
                            if(CoordinateUtils.distance2D(p1.getCoordinate(), p.getCoordinate()) <= d){
                                nextPoints.add(p);
                                break;
                            }
                        }
                    }
                    if(!nextPoints.isEmpty()){
                        hasunion = true;
                        actualList.addAll(nextPoints);
                        pointList.removeAll(nextPoints);
                    }
                }
                clusters.add(actualList);
            }
            if(clusters.isEmpty()){
                return null;
            }
            List<CloudPoint> bestList = null;
            // When clusters are equal in size, the earlier one is kept.
            for(List<CloudPoint> l: clusters){
                if(bestList == null){
                    bestList = l;
                }else if(l.size() > bestList.size()){
                        bestList = l;
                }
            }
            double percentage = (1.0*bestList.size())/(1.0*previousPoints.size());
            
            if(percentage >= 0.8){
                return bestList;
            }
            // Starting from d = 0.25, this branch is first reached after two doublings, at d = 1.
            // Because clusters is non-empty here, it then always returns the cluster whose hull
            // gap is nearest to hullDistance.
            if(d >= 1 && hull != null){
                
                double maxD = 0.0;
                List<CloudPoint> bestHull = null;
                for(List<CloudPoint> l: clusters){
                    double d1 = Utils.calculateVerticalDistance(hull, l);
                    if(bestHull == null || Math.abs(hullDistance-d1)<Math.abs(hullDistance-maxD)){
                        bestHull = l;
                        maxD = d1;
                    }
                }
                if(bestHull != null){
                    return bestHull;
                }
            }
            
            d = 2*d;
        }       
    }
    
    /**
     * Clusters come from Clustering.getClusters2D. Without a hull, the cluster with the largest Y
     * extent is chosen, the first on a tie; with a hull, the one whose gap lies closest to
     * hullDistance. The result is null when there are no clusters.
     */
    protected static List<CloudPoint> checkClustering(List<CloudPoint> points, List<CloudPoint> hull, double maxDistance, double hullDistance){        
        List<List<Coord3dDouble>> clusters = Clustering.getClusters2D(PointsUtils.toCoordinates(points), maxDistance, 2);
        
        List<CloudPoint> bestCluster = null;
        if(hull == null){
            double horizontalDistance = 0.0;
            for(List<Coord3dDouble> cluster: clusters){
                SpatialBounds bounds = PointsUtils.getBounds(cluster);
                if(bestCluster == null || bounds.getSizeY() > horizontalDistance ){
                    bestCluster = PointsUtils.toCloudPoints(cluster);
                    horizontalDistance = bounds.getSizeY();
                }
            }
        }else{
            double hullD = 0.0;
            for(List<Coord3dDouble> cluster: clusters){
                List<CloudPoint> clusterPoints = PointsUtils.toCloudPoints(cluster);
                double clusterD = Utils.calculateVerticalDistance(hull, clusterPoints);
                if(bestCluster == null || Math.abs(hullDistance-clusterD)<Math.abs(hullDistance-hullD)){
                    bestCluster = clusterPoints;
                    hullD = clusterD;
                }
            }
        }
        return bestCluster;
    }
    
    /**
     * Returns the highest intensity, or 0 for an empty list, so an empty list looks the same as
     * points that all have intensity 0.
     */
    protected static int getMaxReflectivity(List<CloudPoint> points){
        Integer max = null;
        for(CloudPoint p: points){
            if(max == null || max < p.getIntensity()){
                max = p.getIntensity();
            }
        }
        if(max == null){
            return 0;
        }
        return max;
    }
    
    /**
     * Mirror of getMaxReflectivity for the lowest intensity, also returning 0 for an empty list.
     */
    protected static int getMinReflectivity(List<CloudPoint> points){
        Integer min = null;
        for(CloudPoint p: points){
            if(min == null || min > p.getIntensity()){
                min = p.getIntensity();
            }
        }
        if(min == null){
            return 0;
        }
        return min;
    }
    
    /**
     * Returns the Y gap between the two bounding boxes, measured from the box with the lower
     * centre up to the other. Boxes spanning Y 0–2 and 3–5 give 1, and overlapping ones spanning
     * 0–4 and 3–5 give −1.
     */
    protected static double calculateVerticalDistance(List<CloudPoint> previousPoints, List<CloudPoint> points){
       
        SpatialBounds bounds1 = PointsUtils.getBounds(PointsUtils.toCoordinates(previousPoints));
        SpatialBounds bounds2 = PointsUtils.getBounds(PointsUtils.toCoordinates(points));
                
        if(bounds1.getCenterY() < bounds2.getCenterY()){
            return bounds2.getMinY()-bounds1.getMaxY();
            
        }else{
            return bounds1.getMinY()-bounds2.getMaxY();
        }
        
    }
    
    /**
     * Averages the intensities of the ceil(size × percentage) most intense points, found by
     * repeatedly taking the maximum from a copy, so the input list is not changed. For 10 points
     * and 0.25 that is the top 3. A percentage above 1 uses every point, and one yielding no
     * point, such as 0, falls back to the average of all points through the call with 1.0.
     */
    protected static Double getAvgTopIntensity(List<CloudPoint> points, double percentage){

        if(points == null || points.size() ==0){
            return null;
        }

        int numElevated = (int) Math.ceil(points.size()*percentage);

        List<CloudPoint> topPoints = new ArrayList();

        List<CloudPoint> workingPoints = new ArrayList(points);
        for(int i=0; i<numElevated; i++){

            CloudPoint maxPoint = getMaxIntensityPoint(workingPoints);
            if(maxPoint == null){
                break;
            }else{
                topPoints.add(maxPoint);
                workingPoints.remove(maxPoint);
            }
        }
        if(topPoints.size() == 0){
            return getAvgTopIntensity(points, 1.0);
           
        }else{
            int[] list = new int[topPoints.size()];
            for(int i=0; i<topPoints.size(); i++){
                list[i] = topPoints.get(i).getIntensity();
            }
            return Statistics.getAverage(list);
        }        
        
    }
    
    /**
     * Returns null for an empty list; among equal intensities, the first point wins.
     */
    private static CloudPoint getMaxIntensityPoint(List<CloudPoint> points){
        if(points.size() == 0){
            return null;
        }else{
            CloudPoint maxPoint = null;
            for(CloudPoint p: points){
                if(maxPoint == null || p.getIntensity() > maxPoint.getIntensity()){
                    maxPoint = p;
                }
            }
            return maxPoint;
            
        }
    }
    
    protected static SpatialBounds getBounds(List<CloudPoint> points){
        return PointsUtils.getBounds(PointsUtils.toCoordinates(points));
    }
    
    /**
     * Returns null, not an empty list, for null or empty input; getOpoints below returns an empty
     * list instead and builds its points from coordinates.
     */
    protected static ArrayList<OPoint3D> toOPoints3D(List<CloudPoint> points){
        if(points == null || points.isEmpty()){
            return null;
        }
        ArrayList<OPoint3D> result = new ArrayList();
        for(CloudPoint p : points){
            result.add(p.getOPoint3D());
        }
        return result;
    }
    
    protected static ArrayList<OPoint3D> getOpoints(List<CloudPoint> points){
        ArrayList<OPoint3D> opoints = new ArrayList();
        
        for(CloudPoint p: points){
            opoints.add(OPoint3D.fromCoordinate(p.getCoordinate(), true));
        }
       
        return opoints;
    }
    
    /**
     * Returns the points with the smallest and largest projection along the line, in that order.
     * Both are null for an empty list, and both are the same point for a single-point list.
     */
    protected static CloudPoint[] getMinMaxLine(List<CloudPoint> list, OLine3D line){
        
        CloudPoint min = null;
        CloudPoint max = null;
        double minD = Double.MAX_VALUE;
        double maxD = -Double.MAX_VALUE;
        for(CloudPoint p: list){
            double d = line.getProjection(OPoint3D.fromCoordinate(p.getCoordinate(), true));
            if(d < minD){
                minD = d;
                min = p;
            }
            if(d > maxD){
                maxD = d;
                max = p;
            }
        }
        CloudPoint[] result = new CloudPoint[]{min, max};
        
        return result;
    }
    
    /**
     * Splits the points by whether their 2D projection falls inside the closed range
     * minMax[0]..minMax[1] and returns the mean intensity inside minus the mean outside. A side
     * with no points counts as 0: inside values 200 and 220 against an outside 50 give 210 − 50 =
     * 160, and with no outside points the result is 210.
     */
    protected static double calculateDifferenceIntensity(OLine2D line, double[] minMax, List<CloudPoint> points){
        int sumPoints1 = 0;
        int sumPoints2 = 0;
        double averageIntensity1 = 0;
        double averageIntensity2 = 0;
        for(CloudPoint p: points){
            double d = line.getProjection(p.getOPoint3D().to2D());
            if(d < minMax[0] || d > minMax[1]){
                sumPoints2++;
                averageIntensity2+= p.getIntensity();
            }else{
                sumPoints1++;
                averageIntensity1+= p.getIntensity();
            }
        }
        if(sumPoints1 != 0) averageIntensity1 /= (1.0*sumPoints1);
        if(sumPoints2 != 0) averageIntensity2 /= (1.0*sumPoints2);
        
        return averageIntensity1-averageIntensity2;
        
        
        
    }
        
        
}
