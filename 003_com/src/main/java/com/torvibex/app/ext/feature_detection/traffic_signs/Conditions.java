package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains the conditions checked for identifying a traffic sign.
 *
 */
public class Conditions {
    
    private Params params; //Detection parameters
    
    
    public Conditions(Params params)
    {
        this.params = params;
    }
    
    /**
     * Check if a list of CloudPoint contains valid points
     * @param pts list of CloudPoint
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages list of messages produced (can be null), valid only if fail
     * @return true if the list has at least params._minPtsSign points
     */
    protected boolean checkMinNumPts(List<CloudPoint> pts, boolean storePositive, double[] s, List<String> messages)
    {
        // An empty or null list gets its own message, separate from a list that is simply too
        // small.
        if (pts == null || pts.isEmpty()) 
        {
            if(messages != null)
                TestMessages.nullHighReflectivePoints(params._minPtsSign,params._minReflectivity,storePositive,s,messages);
            return false;
        }    
        
      if( pts.size()< params._minPtsSign ) 
      {     if(messages != null)
                 TestMessages.numberOfHighReflectivePoints(pts.size(), params._minPtsSign,params._minReflectivity, storePositive, s, messages);    

            return false;}
        
        return true;
    }
    
    /**
     * Check if a list of CloudPoint points have maximum thickness
     * @param pts list of CloudPoint
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages list of messages produced (can be null), valid only if
     * fail
     * @return true if the mean slice thickness does not exceed params._maxThickness
     */
    protected boolean checkMaxThickness(List<CloudPoint> pts, boolean storePositive, double[] s, List<String> messages)
    {               
        SpatialBounds bounds = Utils.getBounds(pts);
        // Returns false without a message, unlike the threshold failures below.
        if(bounds == null || bounds.isInvalid()) 
            return false;
        
        //Sign points in horizontal slices with thickness params._sliceZSize; 
        //the thickness of each slice is summed and averaged over all slices. 
        //If the mean is not bigger than params._maxThickness then keep the candidate points
        double sliceSize = params._sliceZSize;
        double maxThickness = 0;
        int count = 0;
        OPlane3D pl = Utils.getVerticalPlaneCloudPoints(pts); 
        // Empty slices still increase count, so gaps in the sign lower the mean. For example, Z
        // from 0.0 to 1.0 with slices of 0.25 gives curZ 0, 0.25, 0.5, 0.75 and 1.0, so five
        // slices, if the float sum lands on 1.0. sliceSize must be positive or the loop never
        // ends.
        for(double curZ = bounds.getMinZ(); curZ<=bounds.getMaxZ(); curZ+=sliceSize)
        {
            count++;
            double minZ = curZ;
            double maxZ = curZ+ sliceSize;            
            ArrayList<CloudPoint> slice = new ArrayList<CloudPoint>();
            for(CloudPoint p : pts)
                if(p.getZ()>=minZ && p.getZ()<=maxZ) 
                    slice.add(p);
            if(!slice.isEmpty())
            {
               
              maxThickness+=Utils.getMaxDistancePlane(pl, slice);
            }
        }
        // count is at least 1 because valid bounds have minZ <= maxZ, so this never divides by
        // zero.
        maxThickness/=(1.0*count);
        
        

        if(maxThickness>params._maxThickness)
        {
            if(messages != null)
                TestMessages.maxThicknessExceeded(maxThickness, params._maxThickness, storePositive, s, messages);

            return false;
        }
        
        
        
        return true;
    }
    
    /**
     * Check if a list of CloudPoint have a minimum vertical range (Z)
     * @param pts list of CloudPoint
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages list of messages produced (can be null), valid only if
     * fail
     * @return true if the vertical range is at least params._signMinHeight
     */
    protected boolean checkMinZRange(List<CloudPoint> pts, boolean storePositive, double[] s, List<String> messages)
    {
        SpatialBounds bounds = Utils.getBounds(pts);   
        //Compute the height difference between the points in the list. If it's
        //smaller than params._signMinHeight then return false. 
      
        double h = bounds.getSizeZ();
        if(h < params._signMinHeight)
        {
            if(messages != null)
                TestMessages.minimumHeight(h, params._signMinHeight, storePositive, s, messages);
            return false;            
        }        
        

            
        return true;
    }
    
    /**
     * Check if a list of CloudPoint have a minimum width (X)
     * @param pts list of CloudPoint
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages list of messages produced (can be null), valid only if
     * fail
     * @return true if the width on the plane is at least params._minSignWidth
     */
    protected boolean checkMinWidth(List<CloudPoint> pts, boolean storePositive, double[] s, List<String> messages)
    {
        //Compute the width difference between the points in the list. If it's
        //smaller than params._minSignWidth then return false. 
        //Remember to compute the X range on the local XY2D coordinates and not
        //the world XYZ (because we may have a tilted sign with z variations).
        
        OPlane3D pl = Utils.getVerticalPlaneCloudPoints(pts);
        // A missing plane fails silently, with no message.
        if(pl == null) 
            return false;
        
        //OK, so we have a valid plane, let's convert the points on this plane 
        //coordinates
        List<OPoint3D> pts2 = Utils.getOpoints(pts);
        SpatialBounds plBounds = new SpatialBounds();
        for(OPoint3D p : pts2)
        {
            OPoint3D p2 = PlaneUtils.convertToPlanePoint(pl, p);
            plBounds.addPoint(p2);
        }
         
        if(plBounds.isInvalid())
            return false;
        
        //Ok we have a point in bounds, let's check width!
        if(plBounds.getSizeX() < params._minSignWidth)
        {
            if(messages != null)
                TestMessages.minimumWidth(plBounds.getSizeX(), params._minSignWidth, storePositive, s, messages);
            return false;            
        }
        
        
        return true;
    }
    
    /**
     * Check if a plane is close to perpendicular to the XY plane (i.e. Z axis). 
     * Remember that the Idea is to look for roughly vertical signs.
     * The plane is kept only if the deviation of its normal from the horizontal
     * is smaller than params._planeAngleTolerance degrees.
     * @param pl
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages list of messages produced (can be null), valid only if
     * fail
     * @return true if the plane is close to vertical
     */
    protected boolean isPlaneVertical(OPlane3D pl, boolean storePositive, double[] s, List<String> messages)
    {
        //Use OPoint3D.getAngle, Use plane normals
        if(pl == null) return false;


        // A vertical plane has a horizontal normal, 90 degrees from Z, which gives 0 here. A
        // normal 85 degrees from Z gives -5 and one at 95 gives +5, so the normal's direction does
        // not matter. With a tolerance of 10 both pass.
        double angle = OPoint3D.getAngle(pl.getNormal(), new OPoint3D(0.0, 0.0, 1.0, false)) - Math.PI/2.0;
        if(Math.abs(Math.toDegrees(angle))<params._planeAngleTolerance)
        {
            return true;
        }
            if(messages != null)
                TestMessages.planeNotVertical(angle, params._planeAngleTolerance, storePositive, s, messages);
        
        return false;
    }
    
    /**
     * Check that a traffic sign is isolated somehow from the background around
     * it. The goal is to remove false positives that are so near for instance
     * to a singular building wall, or to other surfaces facing a parallel way.
     * @param sign
     * @param detector detector providing the neighborhood points and the
     * parameters
     * @param storePositive if true, the positive tests messages will be stored
     * @param s error code produced (can be null), valid only if fail
     * @param messages messages valid only if fail
     * @return true if the sign is isolated enough
     */
    protected boolean checkNeighborhood(TrafficSign sign, Detector detector, boolean storePositive, double[] s, List<String> messages)
    {
        List<CloudPoint> neighPoints;
        if(sign == null) return false;
        
        VerticalPlane plane = sign.getVerticalPlane();
        
        //Now we have the candidate plane. Let's define a neighborhood 2D
        //based on the boundaries here defined (+ params._neighborhood). Then, 
        //select all points inside this bound and those within that bounds but
        //also near to the sign plane (see params._proxDist)
        List<CloudPoint> candidatePoints = sign.getPoints();
        SpatialBounds candidateBounds = Utils.getBounds(candidatePoints);
        SpatialBounds neighBounds = candidateBounds.copy();
        neighBounds.extendMargin(detector.detector.params._neighborhood*0.5, true);                
        
        Utils.print(false, " [checkneigh] get neighborhood points");
        neighPoints=detector.getPoints(neighBounds);        
        
        Utils.print(false, " [checkneigh] tenho neigh points, size "+neighPoints.size());
        
        double refDist = detector.detector.params._proxDist;
        
        
        //Neighbor points is the list of points different from the candidates 
        //near the sign points (at 2d)
        //Select only nearby-plane points
        List<CloudPoint> neighNearPlane = new ArrayList<CloudPoint>();
        for(CloudPoint p : neighPoints) {
            // Only neighbourhood points within refDist of the sign plane take part in the rest of
            // the test. Points off the plane are ignored whatever their 2D position.
            if(plane.distanceTo(p) <= refDist)
                neighNearPlane.add(p);                
            
        }
        
        
        //NOW WORKING ON PLANE CO. SYSTEM
        List<Point2D> neighPoints2D = plane.convertPointsTo2D(neighNearPlane);
        Utils.print(false, " [checkneigh] ja converti para 2d");
        SpatialBounds neighBounds2D = plane.convertBoundsTo2D(neighBounds);
        //Select only those inside neighBounds2D

        Utils.print(false, " [checkneigh] vou para o neighbor 2d2 ");
        List<Point2D> neighPoints2D2 = new ArrayList<Point2D>();        
        for(Point2D p : neighPoints2D)
            if(neighBounds2D.containsXY(p.getX(), p.getY()))
                neighPoints2D2.add(p);
        
        
        
        ///Get candidate bounds;
        
        Utils.print(false, " [checkneigh] converter as bounds");
        SpatialBounds candidateBounds2D = plane.convertBoundsTo2D(candidateBounds);
        
        Utils.print(false, " [checkneigh] ter os candidate pts ");
        //Get only those inside new candidate bounds
        List<Point2D> candidatePoints2D = new ArrayList<Point2D>();        
        // This is taken from the near-plane neighbourhood points, not from sign.getPoints(). It
        // can therefore include nearby non-sign points that fall inside the candidate box.
        for(Point2D p : neighPoints2D)
            if(candidateBounds2D.containsXY(p.getX(), p.getY()))
                candidatePoints2D.add(p);
                
           
        /////Now update candidate points to maybe include points near the plane!
        List<Point2D> candidatePoints2D2 = new ArrayList<Point2D>(candidatePoints2D);
        
        Utils.print(false, " [checkneigh] neigh remove candidate pts");
        
        //Remove them from neighbor candidates
        neighPoints2D2.removeAll(candidatePoints2D);
        
        Utils.print(false, " [checkneigh] extend new candidate with neigh 2d2");
        
        
        Utils.print(false, " [checkneigh]    size nw candidate "+candidatePoints2D2.size()+"  neigh "+neighPoints2D2.size());
        ////Now we make a further check to only keep the dominant cluster made of candidate + keeped neighbor
        keepDominantCluster(candidatePoints2D2, neighPoints2D2, refDist);
        
        
        Utils.print(false, " [checkneigh] done so far ");
        
        
        //We divide the area around the bounds into 12 regions:
        //  4    3    2    1
        //  5              0
        //  6             11
        //  7    8    9   10
        
        
        int counts[] = new int[12];
        Arrays.fill(counts, 0);
        
        // Points within refDist outside the original box are treated as part of the sign and are
        // not counted in any region.
        candidateBounds2D.extendMargin(refDist, false);        
        double centerX = candidateBounds2D.getCenterX();
        double maxX = candidateBounds2D.getMaxX();
        double minX = candidateBounds2D.getMinX();
        double centerY = candidateBounds2D.getCenterY();
        double maxY = candidateBounds2D.getMaxY();
        double minY = candidateBounds2D.getMinY();
        
        //Now classify each point on the 2D local coordinate system to which 
        //region it belongs to;

        for(Point2D p : candidatePoints2D2)
        {
            if(candidateBounds2D.containsXY(p.getX(), p.getY()))
                continue; //If within candidate bounds, do nothing!!!
            
            //Else classify it on the right region
            
            double x = p.getX();
            double y = p.getY();
                       
            
            // Points lying exactly on maxX, minX, centerX, maxY, centerY or minY match no branch
            // and are not counted.
            if(x>maxX) 
            { //Right sided
                if(y>maxY) counts[1]++; //Above bound
                else if (y<maxY && y>centerY) counts[0]++; //Upper half
                else if (y<centerY && y>minY) counts[11]++; //Lower half
                else if( y < minY) counts[10]++; //Below bound
            }
            else if(x<minX)
            {
                //Left sided
                if(y>maxY) counts[4]++; //Above bound
                else if (y<maxY && y>centerY) counts[5]++; //Upper half
                else if (y<centerY && y>minY) counts[6]++; //Lower half
                else if( y < minY) counts[7]++; //Below bound
            }
            else if (x<maxX && x>centerX)
            {
                //Mid-right
                if(y>maxY) counts[2]++; //Above bound
                else if(y<minY) counts[9]++; //Below bound
            }
            else if (x>minX && x<centerX)
            {
                //Mid-left
                if(y>maxY) counts[3]++; //Above bound
                else if(y<minY) counts[8]++; //Below bound
                
            }
            
           
        }
        
        //Count the regions that hold almost no points
        
        int sumC = 0;
        for(int c : counts) sumC+=c;
        int numZeros = 0;
        for(int c : counts)
        {
            // If sumC is 0, this is 0/0 = NaN and the comparison is false. numZeros then stays 0
            // and the decision falls through to the size check.
            double ratio = (1.0*c)/(1.0*sumC);
            // A region counts as empty below 3% of the outside points. For example, 2 of 100
            // points counts as empty and 3 of 100 does not.
            if(ratio<0.03) //Less than 3% is ok
                numZeros++;
        }
        double ratio = (1.0*numZeros)/(12.0);
        // At least 6 of the 12 regions must be nearly empty.
        if(ratio>=0.5)
            return true; //50% or more of regions without points: great like an isolated sign!
                
        
        ///Now check that the expanded candidate set is smaller than twice
        //the number of planar points inside the candidate bounds
        if(candidatePoints2D2.size()>=2.0*candidatePoints2D.size())
        {
            if(messages != null)
                TestMessages.signNeighborhood(candidatePoints2D2.size(), candidatePoints2D.size(), storePositive, s, messages);
            
            return false; //surrounded with many points...not good as a sign
        }
        
        
        
        return true;
    }
    
    
    /**
     * Replaces the contents of points with a DBSCAN cluster when one covers them all. pointsNeigh
     * is only read. If no cluster qualifies, points is left unchanged.
     */
    private static void keepDominantCluster(List<Point2D> points, List<Point2D> pointsNeigh, double dist)
    {
        
        
        //Let's get an approximate density computing the mean number of points at
        //distance at each point
        double np = 0;
        for(Point2D p : points)
        {
            double mindist = dist;
            // The square is a cheap prefilter and the distance test below makes the neighbourhood
            // circular. The work is quadratic in points.size().
            SpatialBounds queryBounds = SpatialBounds.fromXY(p.getX()-mindist, p.getY()-mindist, p.getX()+mindist, p.getY()+mindist);
            List<Point2D> cp=  new ArrayList<Point2D>();  
            ///Return only those inside the bounds!!
            for(Point2D pp : points)          
                if(queryBounds.containsXY(pp.getX(), pp.getY()) && pp.distance(p)<=mindist) 
                    cp.add(pp);
            
            // Each point finds itself at distance 0, so np is at least 1 per point when points is
            // not empty.
            np+=cp.size();
        }
        
        // With an empty list this is 0/0 = NaN, and the cast below turns it into a minimum cluster
        // size of 0.
        np/=(1.0*points.size());
        
        
        //Let's do a clustering now on both points. If the clustering change is
        //substantial, choose using a proximity criterion
        List<Point2D> together = new ArrayList<Point2D>();
        together.addAll(points);
        together.addAll(pointsNeigh);
        // The minimum cluster size is half the mean local density, truncated. For example, np =
        // 7.6 gives 3.
        List<DBSCAN.Cluster2D> clusters  = Utils.getClusters2D(together, (int)(np*0.5), dist);
        
        SpatialBounds pointsBounds = Utils.getBounds2D(points);
        for(DBSCAN.Cluster2D c : clusters)
        {           
            //Check which points are near!
            SpatialBounds ptB = Utils.getBounds2D(c.getPoints());
            
            // Clusters whose box does not touch the candidate box cannot contain the candidates
            // and are skipped.
            if(!ptB.hasOverlap2D(pointsBounds))
                continue;
            
            int numEquals = 0;
            for(Point2D p1 : points)
            {
                // This tests containment in the cluster's bounding box, not membership of the
                // cluster. A cluster can qualify while missing some candidates that lie inside its
                // box.
                if(ptB.containsXY(p1.getX(), p1.getY()))
                    numEquals++;
            }
            
            if(numEquals==points.size())
            {
                //Trovato
                points.clear();
                points.addAll(c.getPoints());
                // The first qualifying cluster in the list order wins.
                break;
            }
        }
        
    }
    
    
    
}
