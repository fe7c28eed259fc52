package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.SmoothLineNew;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.tool.spatial.line.Catenary;
import com.torvibex.orbit.tool.spatial.line.CatenaryCurve;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PPCable { 
    
    /**All the points of this cable*/
    protected List<CloudPoint> points = new ArrayList<>();
    /**Ends of this cable marked by 'markEnd' */
    private CloudPoint[] markedEnds;
    private Double lastMinZ;
            
    protected List<SpatialPoint> intermediaryPoints = new ArrayList<>();

    public PPCable(String id) {
    }
    
    /**Getter*/
    public List<CloudPoint> getPoints(){
        return points;
    }
    
    /**Return the two ends of this cable*/
    public CloudPoint[] getCableEnds(){
        return Points2D.getEndsLine(points);
    }
    
    /**Add 'pointList' to this cable*/
    protected void addPoints(List<CloudPoint> pointList){
        if(pointList==null || pointList.size()==0){
            return;
        }
        //To avoid adding existing points:
        for(CloudPoint pt : points){
            if(pointList.contains(pt)){
                pointList.remove(pt);
            }
        }
        double minZ = Points3D.getMinZValue(Points3D.convertToCoordinates(pointList));
        if(lastMinZ!=null){
            if(minZ < lastMinZ){
            }
            else if( minZ==lastMinZ){
            }
            else{
            }
        }
        // Records the lowest Z of the latest batch; updateTo resets it to null.
        lastMinZ = minZ;
        
        points.addAll(pointList);
        // Adds one intermediary point per call: the mean of the batch just added.
        intermediaryPoints.add(new SpatialPoint(CoordinateModel.CM_3D, new Coordinate[]{Points3D.getAverage(pointList).getCoordinate()}));
    }
    
    /**Remove all given points from this cable*/
    protected void removePoints(List<CloudPoint> pointList){
        points.removeAll(pointList);
    }
    
    /**Remove all the points of the cable AFTER the point 'pt'.
     * 'ref' selects the cable end (the closest one to 'ref') used as reference.
     */
    protected void removePointsAfter(Coord3dDouble pt, Coord3dDouble ref){
        CloudPoint[] thisCableEnds = getCableEnds();
        CloudPoint C;
        if(CoordinateUtils.distance3D(ref, thisCableEnds[0].getCoordinate())<
                CoordinateUtils.distance3D(ref, thisCableEnds[1].getCoordinate())){
            C = thisCableEnds[0];
        }
        else{
            C = thisCableEnds[1];
        }
        List<CloudPoint> toRemove = new ArrayList<>();
        
        //C is the end of the cable closest to 'ref'
        double angle = new Equation2D(C.getCoordinate(), pt).getAngleToY();
        Coord3dDouble Crot = Rotations.rotate(C, angle).getCoordinate();
        Coord3dDouble ptRot = Rotations.rotateCoordinates3D(pt, angle);
        
        boolean keepAfter = true;
        // Both branches remove the points lying on C's side of 'pt' along the C-to-'pt' direction.
        // 'keepAfter' only records which sign of Y that side has after the rotation. Points level
        // with 'pt' are kept.
        if(ptRot.getY()> Crot.getY()){
            keepAfter = false;
        }
        for(CloudPoint p : points){
            CloudPoint pRot = Rotations.rotate(p, angle);
            if(keepAfter && pRot.getY()>ptRot.getY()){
                toRemove.add(p);
            }
            else if(!keepAfter && pRot.getY()<ptRot.getY()){
                toRemove.add(p);
            }
            
        }
        removePoints(toRemove);
    }
    
    /**Move the end of this cable that is the closest to 'end' to 'newEndCloudPt'.
     * If the projection of 'newEndCloudPt' on the end segment is <= 0, the end point is moved. 
     * Otherwise the end points passed by 'newEndCloudPt' are removed and 
     * 'newEndCloudPt' becomes the new end*/
    protected void setNewEnd(Coord3dDouble end, Coord3dDouble newEndCloudPt){
        
        // Needs at least two points. Ends are compared in plan view only, and on a tie the last
        // point is treated as the closest end.
        if(CoordinateUtils.distance2D(points.get(0).getCoordinate(), end) < CoordinateUtils.distance2D(points.get(points.size()-1).getCoordinate(), end)){
            //the first end of the cable is the closest end to 'end'
            
            //IMPORTANT TO USE ORIGINAL COORDINATES (NOT THE PROJECTION) FOR MODIFICATION!
            
            //If 'newEndCloudPt' is behind (on the side of) the old end:
            OLine3D pointToP = OLine3D.fromCoordinates(points.get(0).getCoordinate(), points.get(1).getCoordinate());
            double ptProj = pointToP.getProjection(OPoint3D.fromCoordinate(newEndCloudPt, true));
            // The projection parameter is 0 at the end point and 1 at its neighbour, so 0 or less
            // means the new position lies outside the cable. The existing end object is moved in
            // place rather than replaced, so any other holder of that CloudPoint sees the change.
            if(ptProj<=0){
                points.get(0).setX(newEndCloudPt.getX());
                points.get(0).setY(newEndCloudPt.getY());
                points.get(0).setZ(newEndCloudPt.getZ());
                return;
            }
            
            //Otherwise: a new cable end : 
            CloudPoint newEnd = new CloudPoint();
            newEnd.setX(newEndCloudPt.getX());
            newEnd.setY(newEndCloudPt.getY());
            newEnd.setZ(newEndCloudPt.getZ());

            // The loop relies on some later segment giving a projection of 1 or less. Each step
            // moves one segment inward, and a projection below 0 on a later segment also stops it,
            // which leaves the new end just before that segment.
            int i=0;
            //Find the segment on which 'newEndCloudPt' projects
            while(ptProj>1){
                i++;                
                pointToP = OLine3D.fromCoordinates(points.get(i).getCoordinate(), points.get(i+1).getCoordinate());
                ptProj = pointToP.getProjection(OPoint3D.fromCoordinate(newEndCloudPt, true));
            }

            //Remove all the points before and add the new end:
            for(int j=0; j<=i; j++){
                points.remove(0);
            }
            points.add(0, newEnd);
        }
        else{
            //the second end of the cable is the closest end to 'end'
            //IMPORTANT TO USE ORIGINAL COORDINATES (NOT THE PROJECTION) FOR MODIFICATION!
            
            //If 'newEndCloudPt' is behind (on the side of) the old end:
            int siz = points.size();
            OLine3D pointToP = OLine3D.fromCoordinates(points.get(siz-1).getCoordinate(), points.get(siz-2).getCoordinate());
            double ptProj = pointToP.getProjection(OPoint3D.fromCoordinate(newEndCloudPt, true));
            if(ptProj<=0){
                points.get(points.size()-1).setX(newEndCloudPt.getX());
                points.get(points.size()-1).setY(newEndCloudPt.getY());
                points.get(points.size()-1).setZ(newEndCloudPt.getZ());
                return;
            }
            
            //Otherwise: a new cable end : 
            CloudPoint newEnd = new CloudPoint();
            newEnd.setX(newEndCloudPt.getX());
            newEnd.setY(newEndCloudPt.getY());
            newEnd.setZ(newEndCloudPt.getZ());

            
            int i=0;
            //Find the segment on which 'newEndCloudPt' projects
            while(ptProj>1){
                i++;                
                pointToP = OLine3D.fromCoordinates(points.get(siz-1-i).getCoordinate(), points.get(siz-1-i-1).getCoordinate());
                ptProj = pointToP.getProjection(OPoint3D.fromCoordinate(newEndCloudPt, true));
            }

            //Remove all the points after and add the new end:
            for(int j=0; j<=i; j++){
                points.remove(points.size()-1);
            }
            points.add(newEnd);
        }
        
    }
    
    /**Find the end of the cable among 'subPoints' (subpoints of this cable). Use its
     * direction to slice the points, and mark the point of the first wide slice that
     * is the closest to the cable end 
     */
    protected void markEnd(List<CloudPoint> subPoints){
        
        CloudPoint[] ends = getCableEnds();
        // Align points in subPoints on Y axis
        double angle = Equation2D.get(subPoints).getAngleToY();
        // Rotate sub-points 
        subPoints = Rotations.rotate(subPoints, angle);
        // Rotate ends 
        ends = Rotations.rotate(ends, angle);

        // Divide subpoints in Y slices of 0.1 meters
        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(subPoints, 0.1);

        // First slice of y slices
        SpatialBounds firstSlice = Points3D.getBounds(slices.get(0));
        // Last slice of y slices
        SpatialBounds lastSlice = Points3D.getBounds(slices.get(slices.size()-1));
        
        //Find the end closest to the first slice:
        CloudPoint endToConsider = ends[0];
        // Both ends were rotated by the same angle as the sub-points, so comparing Y alone
        // compares position along their direction.
        if(Math.abs(firstSlice.getCenterY()-ends[1].getY()) < Math.abs(firstSlice.getCenterY()-ends[0].getY())){
            endToConsider = ends[1];
        }
        
        // Verify by the end of the cable which is the first 
        // y slice of sub-points 
        if(Math.abs(firstSlice.getCenterY()-endToConsider.getY()) > Math.abs(lastSlice.getCenterY()-endToConsider.getY())){
            List<List<CloudPoint>> slicesTemp = new ArrayList<>();
            for(int i=slices.size()-1; i>0; i--){
                slicesTemp.add(slices.get(i));
            }
            slices = new ArrayList<>();
            slices.addAll(slicesTemp);
        }
        
        List<CloudPoint> kept = new ArrayList<>();
        // Test thickness of the first slices 
        for(int i=0; i<slices.size(); i++){
            SpatialBounds bbox = Points3D.getBounds(slices.get(i));
            if(!bbox.isValid()){
                continue;
            }
            // A thin slice (in X and Z): add all points and continue to the next slice
            if(bbox.getSizeX()<=0.1 && bbox.getSizeZ()<=0.1){
                kept.addAll(slices.get(i));
                continue;
            }
            
            // Here the slice is wider than 0.1 meters
            // Mark the point of this slice closest to the end and stop the loop
            CloudPoint distantPoint = null;
            double minDist = 0;
            for(CloudPoint pt : slices.get(i)){
                double dist = pt.getDistance(endToConsider);
                if(distantPoint==null || dist<minDist){
                    distantPoint = pt;
                    minDist = dist;
                }
            }
            // Rotate back the end marked point on original azimuth
            CloudPoint rotPoint = Rotations.rotateBack(distantPoint, angle);
            // Save the marked ends point in the list of ends
            if(this.markedEnds==null){
                markedEnds = new CloudPoint[]{rotPoint};
            }
            else{
                markedEnds = new CloudPoint[]{markedEnds[0], rotPoint};
            }
            kept.add(distantPoint);
            break;
            
        }
        // Kept points are appended rotated back. When no slice is wide, every slice is kept and
        // nothing is marked.
        this.points.addAll(Rotations.rotateBack(kept, angle)); 
    }
    
    /**Get the marked ends */
    protected CloudPoint[] getMarkedEnds(){
        return markedEnds;
    }
    
    /**Test if the point 'C' is an end of this cable*/
    protected boolean isMarked(CloudPoint C){
        if(markedEnds!=null){
            for(CloudPoint end : markedEnds){
                // True within 0.5 coordinate units of either marked end; false while nothing has
                // been marked.
                if(end.getDistance(C)<0.5){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**Return the points of 'groupPoints' that are not already part of this cable.
     * The origin point 'orig' is the one detected as 'connect' to this cable
     */
    protected List<CloudPoint> findSegment(List<CloudPoint> groupPoints, Coord3dDouble orig){
        
        //Distance between the ends of the group
        double dist = 0;
        if(groupPoints.size()>1){
            CloudPoint[] ends = Points2D.getEndsLine(groupPoints);
            dist = ends[0].getDistance(ends[1]);
        }
        
        //Test of distance to each of the cable's point(the closest to the orig):
        List<CloudPoint> retained = new ArrayList<>();
        for(CloudPoint cloudPt: points){
            if(CoordinateUtils.distance3D(orig, cloudPt.getCoordinate())<dist){
                retained.add(cloudPt);
            }
        }
        
        //New segment:
        List<CloudPoint> segment = new ArrayList<>();
        for(CloudPoint c : groupPoints){
            segment.add(c);
        }
        // Returns a new list and leaves 'groupPoints' unchanged. Points equal to ones already in
        // this cable are dropped.
        segment.removeAll(points);
        return segment;
    }

    /**Simplify the cable into a polyline: starting at one end, step each time to 
     * the farther end of the points within 'radius' along the cable direction, 
     * until the other end is reached.
     */
    protected void convertToLine(double radius) {

        List<CloudPoint> writtenPoints = new ArrayList<>();
        Equation2D eq = null; 
        
        // Get ends to get begin 
        CloudPoint[] ends = getCableEnds();
        CloudPoint begin = ends[0];
        CloudPoint end = ends[1];
        
        // Write first end point
        writtenPoints.add(begin);
        
        Coord3dDouble previousPoint = null;
        int equalCount = 0;
        do{
            Coord3dDouble currentPoint = (Coord3dDouble) begin.getCoordinate().copy();
            List<CloudPoint> closePts = Points3D.getClose(begin, points, radius);
            // IF the number of closest points to the last saved point is lower 
            // than 2 (only one point), get the 2 closest point to this point 
            // so we can compute a segment
            if(closePts.size()<2 && points.size()>0){
                // The two nearest points are forced only while the far end is still beyond
                // 'radius'. A sparse neighbourhood next to the end is therefore not widened.
                if(Points2D.distance(begin, end)>radius){
                    closePts = Points3D.getClose(begin.getCoordinate(), points, 2);
                }
            }
            
            // The direction is fitted once from the first neighbourhood and kept for the whole
            // walk, so every step is compared in the same rotated frame.
            if(eq==null){
                eq = Equation2D.get(closePts);
            }
            // Compute angle to Y to orientate closest points 
            double angle = eq.getAngleToY();
            closePts = Rotations.rotate(closePts, angle);
            CloudPoint[] closestPts = Points3D.getEndsLine(closePts);
            Coord3dDouble rot = Rotations.rotateCoordinates3D(currentPoint, angle);
            if(closestPts==null){
                break;
            }
            CloudPoint closest = null;
            // On the first step there is no direction yet, so the neighbourhood end farther from
            // the start is taken.
            if(previousPoint==null){
                // select the end farthest from the current point
                if( Points2D.distance(rot, closestPts[0].getCoordinate())
                        > Points2D.distance(rot, closestPts[1].getCoordinate())){
                    closest = closestPts[0];
                }
                else{
                    closest = closestPts[1];
                }
            }
            else{
                // Compare with the previous point to keep going in the same direction
                Coord3dDouble rot2 = Rotations.rotateCoordinates3D(previousPoint, angle);
                // If the previous vertex is below the current one in rotated Y, the walk runs
                // toward increasing Y, so the higher end of the neighbourhood keeps the same
                // direction. Otherwise the lower end is taken.
                if(rot2.getY()< rot.getY()){
                    if(closestPts[0].getY()> closestPts[1].getY()){
                        closest = closestPts[0];
                    }
                    else{
                        closest = closestPts[1];
                    }
                }
                else{
                    if(closestPts[0].getY()< closestPts[1].getY()){
                        closest = closestPts[0];
                    }
                    else{
                        closest = closestPts[1];
                    }
                }
            }
            // Rotate the chosen point back
            CloudPoint reversedPoint = Rotations.rotateBack(closest, angle);
            previousPoint = Rotations.rotateBackCoordinates3D(rot, angle);
            writtenPoints.add(reversedPoint);
            begin = reversedPoint;
            if( Points2D.distance(reversedPoint, end)<radius){
                // end point reached 
                writtenPoints.add(end);
                break;
            }
            else if(Points2D.distance(begin.getCoordinate(), previousPoint)<radius*0.5){
                equalCount++;
            }
        }
        while(equalCount!=5);

        // Update point list
        this.points.clear(); 
        this.points.addAll(writtenPoints);        

    }
    
    /** 
     * Extend the ends of the curve when they go down compared to their neighbours.
     * Return true if the curve has been extended
     */
    private static boolean extendEnds(List<CloudPoint> withEnds){
        CloudPoint[] ends = Points3D.getEndsCurve(withEnds);
        CloudPoint nextEnd1=nearestPoint(withEnds, ends[0]);
        CloudPoint nextEnd2=nearestPoint(withEnds, ends[1]);
        boolean overExtend = false;
        // An end lower than its nearest neighbour is dropped. If the next point inward is lower
        // again, the neighbour is a local high. The dropped end is then replaced by its closest
        // point on the line that continues that inner slope. Example: inner point at Z 10 and
        // neighbour at Z 11 give a guide point at Z 12. When the second test fails, the end is
        // dropped with no replacement.
        if(ends[0].getZ()<nextEnd1.getZ()){
            CloudPoint descendingEnd1 = ends[0];
            // Removing the end first stops it from being found as the neighbour's own nearest
            // point, so the next search reaches the point further inward.
            withEnds.remove(descendingEnd1);
            CloudPoint nextEnd = nearestPoint(withEnds, nextEnd1);
            if(nextEnd.getZ()<nextEnd1.getZ()){
                CloudPoint newEnd = new CloudPoint();
                newEnd.setX(nextEnd1.getX()+(nextEnd1.getX()-nextEnd.getX()));
                newEnd.setY(nextEnd1.getY()+(nextEnd1.getY()-nextEnd.getY()));
                newEnd.setZ(nextEnd1.getZ()+(nextEnd1.getZ()-nextEnd.getZ()));
                Equation3D eq = new Equation3D(newEnd.getCoordinate(), nextEnd1.getCoordinate());
                Coord3dDouble newCoord = eq.getClosestOnLine(descendingEnd1.getCoordinate());
                CloudPoint newSubEnd = Points3D.convertToCloudPoints(newCoord);
                withEnds.add(newSubEnd);
                overExtend = true;
            }
        }
        if(ends[1].getZ()<nextEnd2.getZ()){
            CloudPoint descendingEnd2 = ends[1];
            withEnds.remove(descendingEnd2);
            CloudPoint nextEnd = nearestPoint(withEnds, nextEnd2);
            if(nextEnd.getZ()<nextEnd2.getZ()){
                CloudPoint newEnd = new CloudPoint();
                newEnd.setX(nextEnd2.getX()+(nextEnd2.getX()-nextEnd.getX()));
                newEnd.setY(nextEnd2.getY()+(nextEnd2.getY()-nextEnd.getY()));
                newEnd.setZ(nextEnd2.getZ()+(nextEnd2.getZ()-nextEnd.getZ()));

                Equation3D eq = new Equation3D(newEnd.getCoordinate(), nextEnd2.getCoordinate());
                Coord3dDouble newCoord = eq.getClosestOnLine(descendingEnd2.getCoordinate());
                CloudPoint newSubEnd = Points3D.convertToCloudPoints(newCoord);
                withEnds.add(newSubEnd);
                overExtend = true;
            }
        }
        return overExtend;
    }
    
    /**Return the point in 'pts' that is the closest to 'C' */
    private static CloudPoint nearestPoint(List<CloudPoint> pts, CloudPoint C){
        CloudPoint nearest = null;
        double minDist= 0;
        for(CloudPoint e : pts){
            // Only the same object is skipped; a distinct point at the same position is still a
            // candidate at distance 0. Returns null when 'pts' holds nothing but 'C'.
            if(e == C){
                continue;
            }
            double dist = e.getDistance(C);
            if(nearest==null || dist<minDist){
                nearest = e;
                minDist = dist;
            }
        }
        return nearest;
    }
    
    /**Smooth this cable with a resampling interval 'resampPointInterval'*/
    protected void smoothCurve(double resampPointInterval){
        List coords = PointsUtils.toCoordinates(points);        
        //Re-sample the curve
        List resampled = PointsUtils.generatePointsLine(coords, resampPointInterval);
        
        //Define a vertical plane corresponding to this curve
        OLine3D line = null;
        try{
            line = LineFinder.getLine(PointsUtils.toOPoints3D(resampled));
        }catch(Exception ex){}
        // Any failure to find the line or build the vertical plane leaves the cable unchanged.
        if(line==null){
            return;
        }
        OPlane3D plane = null;
        try{
            plane = OPlane3D.createVertical(line.getPoint0(), line.getPoint1());
        }catch(Exception ex){}
        if(plane==null){
            return;
        }
        List planeCoords = new ArrayList<>();
        for(Coord3dDouble coord : (List<Coord3dDouble>) resampled){
            planeCoords.add(PlaneUtils.convertToPlaneCoordinate(plane, coord));
        }
        try{
            planeCoords = SmoothLineNew.smooth(planeCoords, resampPointInterval, 0.05);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        List smoothed = new ArrayList<>();
        for(Coord3dDouble coord : (List<Coord3dDouble>) planeCoords){
            smoothed.add(PlaneUtils.convertFromPlaneCoordinate(plane, coord));
        }    
        // The cable's points become new objects built from the smoothed coordinates.
        points = PointsUtils.toCloudPoints(smoothed);
        
    }
    
    /**Smooth this cable with a resampling interval 'resampPointInterval'*/
    protected void smoothCurve(double resampPointInterval, CableDetector model){
        List coords = PointsUtils.toCoordinates(points);        
        //Re-sample the curve
        List resampled = PointsUtils.generatePointsLine(coords, resampPointInterval);
        
        //Define a vertical plane corresponding to this curve
        OLine3D line = null;
        try{
            line = LineFinder.getLine(PointsUtils.toOPoints3D(resampled));
        }catch(Exception ex){}
        if(line==null){
            return;
        }
        OPlane3D plane = null;
        try{
            plane = OPlane3D.createVertical(line.getPoint0(), line.getPoint1());
        }catch(Exception ex){}
        if(plane==null){
            return;
        }
        List planeCoords = new ArrayList<>();
        for(Coord3dDouble coord : (List<Coord3dDouble>) resampled){
            planeCoords.add(PlaneUtils.convertToPlaneCoordinate(plane, coord));
        }
        try{
            planeCoords = SmoothLineNew.smooth(planeCoords, resampPointInterval, 0.05);
            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        List smoothed = new ArrayList<>();
        for(Coord3dDouble coord : (List<Coord3dDouble>) planeCoords){
            smoothed.add(PlaneUtils.convertFromPlaneCoordinate(plane, coord));
        }
        points = PointsUtils.toCloudPoints(smoothed);
        
    }
    
    /**
     * Convert all the points of this cable to a straight line, with re-sampling
     * with interval 'resampPointInterval'
     */
    protected void fitLine2D(double resampPointInterval, CableDetector model){
        
        List coords = PointsUtils.toCoordinates(points);        
        
        //Re-sample the curve
        List resampled = PointsUtils.generatePointsLine(coords, resampPointInterval);
        
        Coordinate[] resampledArray = new Coordinate[resampled.size()];
        for(int i=0; i<resampled.size(); i++){
            resampledArray[i] = (Coordinate) resampled.get(i);
        }
        
        OLine3D line = null;
        try{
            line = LineFinder.getLine(PointsUtils.toOPoints3D(resampled));
        }catch(Exception ex){}
        // If LineFinder throws or returns null, the cable is left unchanged.
        if(line==null){
            return;
        }       
        
        Coord3dDouble[] projectionOnLine = new Coord3dDouble[resampledArray.length];
        for(int i=0; i<resampledArray.length; i++){
            OPoint3D pt = OPoint3D.fromCoordinate(resampledArray[i], true);
            OPoint3D proj = line.getProjectionPoint(pt);
            // X and Y come from the best-fit line, while Z stays the resampled point's own. The
            // result is straight in plan view but keeps its height profile.
            projectionOnLine[i] = new Coord3dDouble(proj.getX(), proj.getY(), pt.getZ());
        }
        
        // Builds new CloudPoint objects; the old points are not modified.
        points = new ArrayList<>();
        
        for(Coord3dDouble coord : projectionOnLine){
            CloudPoint cpt = new CloudPoint();
            cpt.setX(coord.getX());
            cpt.setY(coord.getY());
            cpt.setZ(coord.getZ());
            points.add(cpt);
        }

        
    }
    
    /**Test if the cable's points are well made*/
    protected boolean isWellFormed(){
        if(points==null || points.size()==0){
            return false;
        }
        return true;
    }
    
    /**Fit a catenary shape to the cable (and adjust the catenary parameters to
     * fit the lowest points (among'howManyPtsLowest' points)).
     * Return false when it fails 
     */
    protected boolean fitCatenary(int howManyPtsLowest){
        // Cables of zero or one point are left unchanged and reported as a success.
        if(this.points.size()<2){
            return true; //for 1-point cables
        }
        // Works on a copy, so the end extension below never touches the cable's own points.
        List<CloudPoint> allPoints = new ArrayList<>(points);
        
        //Get the ends of the cable:
        CloudPoint[] ends = Points3D.getEndsLine(allPoints);
        OPoint3D pE1 = ends[0].getOPoint3D();
        OPoint3D pE2 = ends[1].getOPoint3D();
        
        //Get the lowest points among "howManyPtsLowest"
        CloudPoint[] lowestPoints = findLowestPoints(allPoints, howManyPtsLowest);
        // Three or fewer points give null here, which fails the fit.
        if(lowestPoints==null || lowestPoints.length==0){
            return false;
        }
        
        CatenaryCurve bestFit = null;
        Double bestErrorValue = null;
        //...test each of the lowest point
        for(int i=0; i<lowestPoints.length; i++){
            
            //Fit catenary:
            if(lowestPoints[i]==null){
                continue;
            }
            // A candidate low point above either end cannot be the sag between them, so it is not
            // fitted.
            if(pE1.getZ()<lowestPoints[i].getZ() || pE2.getZ()<lowestPoints[i].getZ()){
                continue;
            }
            CatenaryCurve param = Catenary.getCatenary3P(pE1, pE2, lowestPoints[i].getOPoint3D());
            if(param==null){
                continue;
            }
            
            //minimize the projected error on the catenary's plane for each of
            //these lines compared to the original cable:
            double err = catenaryError(param, allPoints, ends);
            if(bestFit==null || err < bestErrorValue){
                bestFit = param;
                bestErrorValue = err;
            }
            
        }
  
        //Try again, now adjust the end points as well 
        //Extend the cable's ends down, to get the lowest point
        extendEnds(allPoints);
        
        CloudPoint[] catenEnds = Points3D.getEndsLine(allPoints);
        pE1 = catenEnds[0].getOPoint3D();
        pE2 = catenEnds[1].getOPoint3D();
        for(int i=0; i<lowestPoints.length; i++){
            //Fit catenary:
            if(lowestPoints[i]==null){
                continue;
            }
            if(pE1.getZ()<lowestPoints[i].getZ() || pE2.getZ()<lowestPoints[i].getZ()){
                continue;
            }
            CatenaryCurve param = Catenary.getCatenary3P(pE1, pE2, lowestPoints[i].getOPoint3D());
            if(param==null){
                continue;
            }
            
            //minimize the projected error on the catenary's plane for each of
            //these lines compared to the cable points:
            double err = catenaryError(param, allPoints, catenEnds);
            if(bestFit==null || err < bestErrorValue){
                bestFit = param;
                bestErrorValue = err;
            }
            
        }

        //If everything failed
        if(bestFit==null){
            return false;
        }

        //The new points are the best fit
        points = getPointsFromCatenary(bestFit);
        if(points==null){
            return false;
        }

        return true;
     
    }
    
    /**Get the 'many' lowest points of this cable*/
    protected CloudPoint[] getLowestPoints(int many){
        return findLowestPoints(this.points, many);
    }
    
    /**Among the 'pointList' points, find the 'many' lowest points*/
    private static CloudPoint[] findLowestPoints(List<CloudPoint> pointList, int many){
        if(pointList.size()<=2){
            return null;
        }
        CloudPoint[] groupOfLowest;
        // At most size-2 points are returned, so two points are always left out. Example: with 10
        // points, many=20 gives 8 and many=3 gives 3.
        if(pointList.size()-2>=many){
            groupOfLowest = new CloudPoint[many];
        }
        else{//leave one point at least
            groupOfLowest = new CloudPoint[pointList.size()-2];
        }
        
        Arrays.fill(groupOfLowest, null);
        
        //boolean over all of the points to know which have been used
        boolean[] used = new boolean[pointList.size()];
        Arrays.fill(used, false);
        //loop all the points to add to the groups:
        for(int i=0; i<groupOfLowest.length; i++){
            //find the lowest point (not used yet)
            int pos=0;
            for(int j=0; j<pointList.size(); j++){
                if(used[j]){
                    continue;
                }
                // The strict comparison keeps the earliest of several points at equal height. Each
                // chosen index is marked so the next round takes the next lowest point.
                if(groupOfLowest[i]==null || pointList.get(j).getZ()<groupOfLowest[i].getZ()){
                    pos = j;
                    groupOfLowest[i] = pointList.get(j);
                }
            }
            //add this point to this group
            used[pos] = true;
        }
        
        return groupOfLowest;
    }

    /**Return the sum of the distances from each point to the 
     * corresponding segment's part of the catenary*/
    private static double catenaryError(CatenaryCurve catenary, List<CloudPoint> points, CloudPoint[] ends){
        // This vertical plane passes through the cable ends, so plane X runs along the span, which
        // is what pointsBetween groups on.
        OPlane3D plane = OPlane3D.createVertical(ends[0].getOPoint3D(), ends[1].getOPoint3D());
        
        ArrayList<Segment> seg = catenary.getPart().getSegments();
        
        //we need at least 3 catenary points:
        if(seg.size()<3){
            return 0;
        }
        
        //Convert the points to plane coordinates 
        List<OPoint3D> projectedPoints = new ArrayList<>();
        for(CloudPoint p : points){
            OPoint3D planePt = OPoint3D.create();
            plane.getPlanePointTo(p.getX(), p.getY(), p.getZ(), planePt);
            projectedPoints.add(planePt);
        }
        
        double error = 0;
        
        //Create a segment per pair of formula points:
        Coord3dDouble[] coordinate = new Coord3dDouble[2];
        OPoint3D[] pt = new OPoint3D[2];
        // Each pair of consecutive catenary samples forms one piece. Points whose plane X falls
        // outside the sampled span add nothing to the error.
        for(int i=0; i<seg.size()-1; i++){
            coordinate[0] = (Coord3dDouble) seg.get(i).getCoordinate(0);
            coordinate[1] = (Coord3dDouble) seg.get(i+1).getCoordinate(0);
            pt[0] = OPoint3D.create();
            pt[1] = OPoint3D.create();
            plane.getPlanePointTo(coordinate[0].getX(), coordinate[0].getY(), coordinate[0].getZ(), pt[0]);
            plane.getPlanePointTo(coordinate[1].getX(), coordinate[1].getY(), coordinate[1].getZ(), pt[1]);
            
            //get all of the points in between these two
            List<OPoint3D> ptsBetween = pointsBetween(pt[0], pt[1], projectedPoints);
            
            
            //Add the distance of these points to the segment
            if(ptsBetween.size()!=0){
                
                List<OPoint3D> projected = projectOntoPlane(ptsBetween, plane);
                Equation3D eq3 = new Equation3D(coordinate[0], coordinate[1]);
                
                for(OPoint3D p : projected){
                    error += eq3.getDistanceTo(p.getCoordinate());
                }
            }
        }

        return error;
    }
    
    /**Project all of the points in 'pOrigin' on the vertical plane 'plane' 
     */
    private static List<OPoint3D> projectOntoPlane(List<OPoint3D> pOrigin, OPlane3D plane){
        List<OPoint3D> projected = new ArrayList<>();
        for(OPoint3D e : pOrigin){
            OPoint3D proj = OPoint3D.create();
            plane.getProjectionTo(e, proj);
            projected.add(proj);
        }
        return projected;
    }
    
    /**Create the list of points in 'pList' that are between 'pt1' and 'pt2' 
     *(on the X) */
    private static List<OPoint3D> pointsBetween(OPoint3D pt1, OPoint3D pt2, List<OPoint3D> pList){
        
        List<OPoint3D> inBetween = new ArrayList<>();
        for(OPoint3D e : pList){
            if(pt1.getX()<pt2.getX()){
                // The range is half-open, so a point exactly at a shared sample X is counted for
                // one piece only.
                if(e.getX()>=pt1.getX() && e.getX()<pt2.getX()){
                    inBetween.add(e);
                }
            }
            else{
                if(e.getX()>=pt2.getX() && e.getX()<pt1.getX()){
                    inBetween.add(e);
                }
            }
        }
        
        return inBetween;
    }
    
    /**Return a list of points from the catenary formula (one per single-coordinate segment)*/
    protected static List<CloudPoint> getPointsFromCatenary(CatenaryCurve catenary){
        if(catenary==null){
            // A null catenary gives null after a message, and fitCatenary then reports failure.
            Message.print("DetectorCables", "Catenary is null.");
            return null;
        }
        
        List<CloudPoint> formula = new ArrayList<>();
        ArrayList<Segment> seg = catenary.getPart().getSegments();
        
        for(Segment s : seg){
            // Only single-coordinate segments are read as sample points; all others are skipped.
            if(s.getCoordinateCount()!=1){
                continue;
            }
            CloudPoint pt = new CloudPoint();
            pt.setX(s.getCoordinate(0).getX());
            pt.setY(s.getCoordinate(0).getY());
            pt.setZ(s.getCoordinate(0).getZ());
            formula.add(pt);
        }
        return formula;
    }
    
    /**Get the width of the cable of 'group'*/
    protected static double calculateCableWidth(List<CloudPoint> group){
        
        Coord3dDouble[] endsCoord = Points3D.getEndsLineCoordinates(PointsUtils.toCoordinates(group));
        // If no ends are found, the width is 0.
        if(endsCoord==null){
            return 0;
        }
        double angle = new Equation2D(endsCoord[0], endsCoord[1]).getAngleToY();
        //rotate of 'angle' to have the cable oriented along the Y axis
        List<Coord3dDouble> groupRot = Rotations.rotateCoordinates3D(PointsUtils.toCoordinates(group), angle);
        Double minX, maxX;
        minX = maxX  = null;
        //Its width is the biggest difference of X for any point
        for(Coord3dDouble coord : groupRot){
            if(minX==null || coord.getX()<minX){
                minX = coord.getX();
            }
            if(maxX==null || coord.getX()>maxX){
                maxX = coord.getX();
            }
        }
        // This is the width across the cable once its end-to-end direction is aligned with Y.
        // Example: rotated X from -0.02 to 0.03 gives 0.05.
        return Math.abs(maxX-minX);
    }
    
    /**Update this cable to have the marked ends of 'newCable'*/
    protected void updateTo(PPCable newCable){
        // Only the marked ends are taken, sharing the same array; this cable's points stay as they
        // are.
        markedEnds = newCable.getMarkedEnds();
        lastMinZ = null;
    }
    
    /**Return a list of points converted from EPSG 'fromEPSG' to EPSG 'toEPSG'*/
    protected List<Coord3dDouble> getPointsCRS(String fromEPSG, String toEPSG){
        List<Coord3dDouble> converted = new ArrayList<>();
        for(CloudPoint pt : points){
            // 'fromEPSG' and 'toEPSG' are EPSG codes given as strings. The stored points are not
            // changed.
            converted.add(CRSTransform.transformCoordinate(pt.getCoordinate(), fromEPSG, toEPSG));
        }
        return converted;
    }
    
    /**
     * Return the model of attributes of the cables
     */
    protected static Model getIntermediaryCableModel(){
        AttributeSetDefinition asdArray = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
       
        // Create model definition
        ModelDefinition mdCable = ModelDefinition.create(1L, "Model", 
               CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{ asdArray });
        // Create the model
        return Model.create(mdCable);        
    }
    
    /**Return the legend of this output*/
    protected Object[] getPPCableLegend(){
        return new Object[]{};
    }

    /**
     * Cables sometimes cross beyond the pole. 
     * Ex.  pole:    x
     *               |
     *          _____|
     *         /______
     * 
     * Points beyond the pole are removed and the cable ends at the projection of the pole.
     * @param thisPole coordinate of the pole
     */
    protected void trimToPole(Coord3dDouble thisPole) {
        OPoint3D pole = OPoint3D.fromCoordinate(thisPole, true);
        
        // Needs at least one point. If the pole projects past every segment, nothing changes.
        Coord3dDouble end0 = points.get(0).getCoordinate();
        Coord3dDouble end1 = points.get(points.size()-1).getCoordinate();
        if(CoordinateUtils.distance2D(thisPole, end0)<CoordinateUtils.distance2D(thisPole, end1)){
            //end0 is the closest to the pole. We remove points until projection on cable line >0
            double ptProj;
            int i = 0;
            OLine3D pointToP;
            // Walks the segments starting from the end nearest the pole. A projection above 1
            // means the pole lies past this segment, so the next one is tried. Below 0 means it
            // lies before the segment, and the cable is left as it is.
            while(i<points.size()-1){
                pointToP = OLine3D.fromCoordinates(points.get(i).getCoordinate(), points.get(i+1).getCoordinate());
                ptProj = pointToP.getProjection(pole);
                if(ptProj<0){
                    //The cable stops here, no points removed
                    break;
                }
                if(ptProj>=0 && ptProj<=1){
                    //We remove points before (i included)
                    for(int j=0; j<=i; j++){
                        points.remove(0);
                    }
                    OPoint3D proj = pointToP.getPoint(ptProj);
                    CloudPoint projPt = new CloudPoint();
                    projPt.setX(proj.getX());
                    projPt.setY(proj.getY());
                    projPt.setZ(proj.getZ());
                    //replace the first points with the projection
                    points.add(0, projPt);
                    break;
                }
                i++;
            }
        }
        else{
            //end1 is the closest to the pole. We remove points until projection on cable line >0
            double ptProj;
            int i = points.size()-1;
            OLine3D pointToP;
            while(i>=1){
                pointToP = OLine3D.fromCoordinates(points.get(i).getCoordinate(), points.get(i-1).getCoordinate());
                ptProj = pointToP.getProjection(pole);
                if(ptProj<0){
                    //The cable stops here, no points removed
                    break;
                }
                if(ptProj>=0 && ptProj<=1){
                    //We remove points after (i included)
                    int toRemove = points.size()-i;
                    for(int j=0; j<toRemove; j++){
                        points.remove(points.size()-1);
                    }
                    OPoint3D proj = pointToP.getPoint(ptProj);
                    CloudPoint projPt = new CloudPoint();
                    projPt.setX(proj.getX());
                    projPt.setY(proj.getY());
                    projPt.setZ(proj.getZ());
                    //replace the last points with the projection
                    points.add(projPt);
                    break;
                }
                i--;
            }
        }
    }
    
    protected List<SpatialPoint> getIntermediaryPoints(){
        return intermediaryPoints;
    }

    protected void trimToCableDELETE(PPCable otherCable) {
        CloudPoint[] ends = getCableEnds();
        CloudPoint[] otherEnds = otherCable.getCableEnds();
        
        double d11 = CoordinateUtils.distance2D(ends[0].getCoordinate(), otherEnds[0].getCoordinate());
        double d12 = CoordinateUtils.distance2D(ends[0].getCoordinate(), otherEnds[1].getCoordinate());
        double d21 = CoordinateUtils.distance2D(ends[1].getCoordinate(), otherEnds[0].getCoordinate());
        double d22 = CoordinateUtils.distance2D(ends[1].getCoordinate(), otherEnds[1].getCoordinate());
        Coord3dDouble end2Move = null;
        Coord3dDouble pt = null;
        // Only a strictly smallest of the four end-to-end distances selects a pair; any tie
        // returns early.
        if(d11<d12 && d11<d21 && d11<d22){
            end2Move = ends[0].getCoordinate();
            pt = otherEnds[0].getCoordinate();
        }
        else if(d12<d11 && d12<d21 && d12<d22){
            end2Move = ends[0].getCoordinate();
            pt = otherEnds[1].getCoordinate();        }
        else if(d21<d11 && d21<d12 && d21<d22){
            end2Move = ends[1].getCoordinate();
            pt = otherEnds[0].getCoordinate();        }
        else if(d22<d11 && d22<d12 && d22<d21){
            end2Move = ends[1].getCoordinate();
            pt = otherEnds[1].getCoordinate();        }
        else{
            return;
        }
        Coord3dDouble mid = new Coord3dDouble(0.5*(end2Move.getX()+pt.getX()), 0.5*(end2Move.getY()+pt.getY()), 0.5*(end2Move.getZ()+pt.getZ()));
        FileUtils.printCoordinates(Arrays.asList(mid), "D:\\DEV\\4 cables\\5.2\\model2\\new_end.ovf", "26910", null);
        FileUtils.printCoordinates(PointsUtils.toCoordinates(points), "D:\\DEV\\4 cables\\5.2\\model2\\cable_pts.ovf", "26910", null);
    }

    protected boolean isDirectionOk(PPCable otherCable, double maxDiff) {        
        CloudPoint[] ends = this.getCableEnds();
        CloudPoint[] otherEnds = otherCable.getCableEnds();
        
        OLine2D pt12D = null;
        OLine2D pt12DOther = null;
        try{
            pt12D = OLine2D.fromCoordinates(ends[0].getCoordinate(), ends[1].getCoordinate());
        }catch(Exception ex){}
        try{
            pt12DOther = OLine2D.fromCoordinates(otherEnds[0].getCoordinate(), otherEnds[1].getCoordinate());
        }catch(Exception ex){
            
        }
        // If either line cannot be built, the directions are not compared and the test fails.
        if(pt12D==null || pt12DOther==null){
            return false;
        }
        
        double angle = Math.toDegrees(pt12D.getAngle());
        double angleOther = Math.toDegrees(pt12DOther.getAngle());
        // Negative angles get 180 added, so a line and its reverse give the same value. 'maxDiff'
        // is in degrees. No wrap-around is applied, so 2 and 178 differ by 176.
        if(angle<0){
            angle+=180;
        }
        if(angleOther<0){
            angleOther+=180;
        }
        if(Math.abs(angle-angleOther)<=maxDiff){
            return true;
        }
        Message.print("DetectorCables", "Cables angle does not match: angle1 is "+angle+", angle2 is "+angleOther+", max difference is "+maxDiff+".");
        return false;
    }

    /**
     * Test if this cable contains the point pt (within 'maxLength' of its 
     * points or segments).
     */
    protected boolean contains(Coord3dDouble pt, double maxLength) {
        if(points==null || points.isEmpty()){
            return false;
        }
        OPoint3D pt2 = OPoint3D.fromCoordinate(pt, true);
        //Loop through this cable's segments:
        for(int i=0; i<points.size()-1; i++){
            //Check the distance to the segment's points
            if(CoordinateUtils.distance3D(points.get(i).getCoordinate(), pt)<=maxLength){
                return true;
            }
            if(i==points.size()-2){
                if(CoordinateUtils.distance3D(points.get(i+1).getCoordinate(), pt)<=maxLength){
                    return true;
                }
            }
            OLine3D pointToPointOfLine = null;
            try{
                pointToPointOfLine = OLine3D.fromCoordinates(points.get(i).getCoordinate(), points.get(i+1).getCoordinate());
            }catch(Exception ex){}
            
            if(pointToPointOfLine==null){
                continue;
            }
            double proj = pointToPointOfLine.getProjection(pt2);
            if(proj<0){
                continue;
            }
            if(proj>1){
                continue;
            }
            //Check only if inside
            if(pointToPointOfLine.getDistance(pt2)<=maxLength){
                return true;
            }
        }
        return false;
    }
    

}
