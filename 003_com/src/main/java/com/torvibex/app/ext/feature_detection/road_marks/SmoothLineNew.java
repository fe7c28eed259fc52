/*
 * Smooths a polyline of 3D coordinates in four passes that smooth runs in a fixed order. First,
 * overlapping windows are fitted with catenary curves, given Z from a fitted 3D line, and merged
 * where points lie close together. Next, corners whose middle point lies off the chord are rounded
 * by inserting offset points, then middle points near their neighbours' chord are snapped onto it,
 * and corners are rounded a second time at a wider angle. The passes share no fields; each takes
 * the list the previous one returned, and roundCorners rebuilds its output order through
 * orderCurvePoints.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.ridges.CurveFitting;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import java.util.ArrayList;
import java.util.List;

public class SmoothLineNew {    
    /**
     * Only the curve fitting uses tolerance, while thickness doubled becomes the snapping distance
     * of straightenCurve, so thickness 0.1 lets points up to 0.2 from the chord be flattened. The
     * copy holds the same coordinate objects as the caller's list.
     */
    public static List<Coord3dDouble> smooth(List<Coord3dDouble> lineToSmooth, double tolerance, double thickness) throws Exception{
        List<Coord3dDouble> smoothedLine = new ArrayList(lineToSmooth);
        smoothedLine = fitAndMergeCurves(smoothedLine, tolerance);
        
        // The angle enters roundCorners as cos(angle/2): cos(80°) ≈ 0.17 here and cos(85°) ≈ 0.087
        // in the second pass, so the later pass allows a smaller offset before it treats a point
        // as a corner.
        smoothedLine = roundCorners(smoothedLine, Math.toRadians(160));
        // First rounding of corners
        
        smoothedLine = straightenCurve(smoothedLine, thickness*2);
        //Straigthen the lines

        smoothedLine = roundCorners(smoothedLine, Math.toRadians(170));
        //Second rounding of corners
        
        return smoothedLine;
    }
    
    /**
     * Windows of up to five points start at every second index, so neighbours share three points.
     * Each window is replaced by whatever adaptativeFitCatenary returns for it at the given
     * tolerance, and the outputs are concatenated with the overlap left in.
     */
    private static List<Coord3dDouble> fitAndMergeCurves(List<Coord3dDouble> line, double tolerance){
        List<Coord3dDouble> result = new ArrayList();
        //First curve fitting with a limited number of points
        for(int i=0; i<line.size(); i+=2){
            List<Coord3dDouble> points = new ArrayList();
            for(int k=i; k<i+5; k++){
                if(k < line.size()){
                    points.add(line.get(k));
                }
            }
            if(i+2 >= line.size()){
                for(int k=i+5; k<line.size(); k++){
                    points.add(line.get(k));
                }
            }
            
            result.addAll(CurveFitting.adaptativeFitCatenary(points, tolerance));
        }
        
        //A new fitting with less number of points in order we have only the main lines
        List<Coord3dDouble> finalPoints = new ArrayList();
        // These are windows of up to 10 points taken from result, starting every 4th index, so
        // neighbours overlap by 6. The loop bound comes from result's size.
        for(int i=0; i<result.size(); i+=4){
            List<Coord3dDouble> points = new ArrayList();
            for(int k=i; k<i+10; k++){
                if(k < result.size()){
                    points.add(result.get(k));
                }
            }
            if(i+4 >= result.size()){
                for(int k=i+10; k<result.size(); k++){
                    points.add(result.get(k));
                }
            }
            // Windows of fewer than three points, which occur only at the tail, are dropped. For
            // the rest, a 3D line is fitted and each point's Z becomes the Z of its closest point
            // on that line, with X and Y unchanged. A point inside several windows is updated once
            // per window, so the last window wins, and it is added to finalPoints each time.
            if(points.size() >= 3){
                //Associate z to curve fitting 
                Equation3D eq = new Equation3D(points);
                for(int k=0; k<points.size(); k++){
                    Coord3dDouble z = eq.getClosestOnLine(points.get(k));
                    points.get(k).setZ(z.getZ());
                }
                finalPoints.addAll(points);
            }
        }
        List<Coord3dDouble> toFitPoints = new ArrayList();
        // The points that Points2D.getClosest reports within 0.03 of the first remaining point are
        // replaced by their average and removed together. If it reports none, that point is kept
        // unchanged, and the output follows the order of finalPoints.
        while(finalPoints.size() > 0){
            List<Coord3dDouble> mergedPoints = Points2D.getClosest(finalPoints.get(0), finalPoints, 0.03);
            if(mergedPoints.size() == 0){
                toFitPoints.add(finalPoints.get(0));
                finalPoints.remove(0);
            }
            else{
                
                toFitPoints.add(Points3D.getAverageCoordinate(mergedPoints));
                finalPoints.removeAll(mergedPoints);
            }
        }           
        
        return toFitPoints;
    }
    
    /**
     * Walks the line two indices at a time, treating three consecutive points as a corner; lists
     * under three points come back as given. When the middle point fails checkDistance against the
     * chord from first to third, two points from getMediumPoint are inserted around it; otherwise
     * only the middle and last points are copied. The first point is written only at i == 0.
     */
    private static List<Coord3dDouble> roundCorners(List<Coord3dDouble> lineToSmooth, double threshold){
        if(lineToSmooth.size() < 3){
            return lineToSmooth;
        }
        
        List<Coord3dDouble> result = new ArrayList();
        
        for(int i=0; i<lineToSmooth.size(); i+=2){
            Coord3dDouble[] threePoints = new Coord3dDouble[3];
            
            if(i+2 < lineToSmooth.size()){
                threePoints[0] = lineToSmooth.get(i);
                threePoints[1] = lineToSmooth.get(i+1);
                threePoints[2] = lineToSmooth.get(i+2);
            }else if(i+2 == lineToSmooth.size()){
                threePoints[0] = lineToSmooth.get(i-1);
                threePoints[1] = lineToSmooth.get(i);
                threePoints[2] = lineToSmooth.get(i+1);
            }else if(i+1 == lineToSmooth.size()){
                threePoints[0] = lineToSmooth.get(i-2);
                threePoints[1] = lineToSmooth.get(i-1);
                threePoints[2] = lineToSmooth.get(i);
            }

            // The allowed offset is the shorter segment times cos(threshold/2). With segments of
            // 10 and 4 at 160°, it is 4 × cos(80°) ≈ 0.69.
            double distance = Points2D.distance(threePoints[0], threePoints[1])*Math.cos(threshold*0.5);
            double distance1 = Points2D.distance(threePoints[1], threePoints[2])*Math.cos(threshold*0.5);
            if(distance1 < distance){
                distance = distance1;
            }
                         
            Equation2D lineEq1 = new Equation2D(threePoints[0], threePoints[2]);
            if(i == 0){
                result.add(threePoints[0]);
            }
            if(!lineEq1.checkDistance(threePoints[1], distance)){
                
                // The inserted points sit 0.2 of that offset away from the segment midpoints, 0.14
                // in the example above, and take Z as the mean of the segment's end Zs. A NaN in
                // any coordinate drops only that inserted point.
                double d1 = 0.2*distance;
                Coord2dDouble c1_2d = new Coord2dDouble(threePoints[0].getX(), threePoints[0].getY());
                Coord2dDouble c2_2d = new Coord2dDouble(threePoints[1].getX(), threePoints[1].getY());
                Coord2dDouble c3_2d = new Coord2dDouble(threePoints[2].getX(), threePoints[2].getY());
                Coord2dDouble[] distanceC = getMediumPoint(c1_2d, c2_2d, c3_2d, d1);
                
                Coord3dDouble c1 = new Coord3dDouble(distanceC[0].getX(), distanceC[0].getY(), 0.5*(threePoints[0].getZ()+threePoints[1].getZ()));
                Coord3dDouble c2 = new Coord3dDouble(distanceC[1].getX(), distanceC[1].getY(), 0.5*(threePoints[1].getZ()+threePoints[2].getZ()));
                        
                if(!Double.isNaN(c1.getX()) &&!Double.isNaN(c1.getY()) && !Double.isNaN(c1.getZ())){result.add(c1);}                       
                
                result.add(threePoints[1]);
                
                if(!Double.isNaN(c2.getX()) &&!Double.isNaN(c2.getY()) && !Double.isNaN(c2.getZ())){
                    result.add(c2);
                }
                result.add(threePoints[2]);
                
            }else{
                result.add(threePoints[1]);
                result.add(threePoints[2]);
            }
                
        }
        result = orderCurvePoints(result);
        return result;
    }
    
    /**
     * Starts at the first end from Points3D.getEndsCurveCoordinates and keeps moving to the
     * closest remaining coordinate, removing each visited one from the given list, so that list
     * ends empty. Without two ends, the list is returned in its existing order.
     */
    private static List<Coord3dDouble> orderCurvePoints(List<Coord3dDouble> pointsToAdd){
        
        Coord3dDouble[] endpoints = Points3D.getEndsCurveCoordinates(pointsToAdd);
         //Order the curve coordinates
        if(endpoints == null || endpoints[0] == null || endpoints[1] == null){
            return pointsToAdd;
        }
        Coord3dDouble actualPoint = endpoints[0];
        
        List<Coord3dDouble> result = new ArrayList();
        while(pointsToAdd.size()>0){
            result.add(actualPoint);
            pointsToAdd.remove(actualPoint);
            actualPoint = Points3D.getClosestCoordinate(actualPoint, pointsToAdd);
        }
        return result;
    }
    
    /**
     * For segment c1–c2 and then c3–c2, rotates both ends by the angle the segment's equation
     * reports to the Y axis and shifts the rotated midpoint by −d1 and +d1 along X. It then
     * rotates both candidates back and keeps the one farther from the midpoint of chord c1–c3.
     * Index 0 holds the c1–c2 result and index 1 the c3–c2 result.
     */
    private static Coord2dDouble[] getMediumPoint(Coord2dDouble c1, Coord2dDouble c2, Coord2dDouble c3, double d1){
        Coord2dDouble[] d;
        Equation2D eq = new Equation2D(c1, c2);
        double angle1 = eq.getAngleToY();
        Coord2dDouble rotateC1 = Rotations.rotateCoordinates2D(c1, angle1);
        Coord2dDouble rotateC2 = Rotations.rotateCoordinates2D(c2, angle1);
        double yCoord = 0.5*(rotateC1.getY() + rotateC2.getY());
        double xCoord1 = 0.5*(rotateC1.getX() + rotateC2.getX()) - d1;
        double xCoord2 = 0.5*(rotateC1.getX() + rotateC2.getX()) + d1;
        Coord2dDouble medCoord1 = new Coord2dDouble(xCoord1, yCoord);
        Coord2dDouble medCoord2 = new Coord2dDouble(xCoord2, yCoord);
        medCoord1 = Rotations.rotateBackCoordinates2D(medCoord1, angle1);
        medCoord2 = Rotations.rotateBackCoordinates2D(medCoord2, angle1);
        
        Coord2dDouble originalC = new Coord2dDouble(0.5*(c1.getX() + c3.getX()), 0.5*(c1.getY() + c3.getY()));
        double distanceM1 = Points2D.distance(medCoord1, originalC);
        double distanceM2 = Points2D.distance(medCoord2, originalC);
        
        
        // On equal distances the +d1 candidate is kept.
        if(distanceM1 > distanceM2){
            d = new Coord2dDouble[2];
            d[0] = medCoord1;
        }else{
            d = new Coord2dDouble[2];
            d[0] = medCoord2;
        }
        
        eq = new Equation2D(c3, c2);
        angle1 = eq.getAngleToY();
        rotateC1 = Rotations.rotateCoordinates2D(c3, angle1);
        rotateC2 = Rotations.rotateCoordinates2D(c2, angle1);
        yCoord = 0.5*(rotateC1.getY() + rotateC2.getY());
        xCoord1 = 0.5*(rotateC1.getX() + rotateC2.getX()) - d1;
        xCoord2 = 0.5*(rotateC1.getX() + rotateC2.getX()) + d1;
        medCoord1 = new Coord2dDouble(xCoord1, yCoord);
        medCoord2 = new Coord2dDouble(xCoord2, yCoord);
        medCoord1 = Rotations.rotateBackCoordinates2D(medCoord1, angle1);
        medCoord2 = Rotations.rotateBackCoordinates2D(medCoord2, angle1);
        
        distanceM1 = Points2D.distance(medCoord1, originalC);
        distanceM2 = Points2D.distance(medCoord2, originalC);
                
        if(distanceM1 > distanceM2){
            d[1] = medCoord1;
        }else{
            d[1] = medCoord2;
        }
        return d;
    }
    
    /**
     * Projects each interior point in 2D onto the line through its two neighbours and, if it lies
     * closer than maxAngle, moves its X and Y onto the projection while keeping Z. Points change
     * in place, so the next triple already sees the moved point as its first. countVal counts
     * snaps, capped at 3, and falls by one for each point not snapped by the first test.
     */
    private static List<Coord3dDouble> straightenCurve(List<Coord3dDouble> line, double maxAngle){
        int countVal = 0;
        // Every triple with i+2 < size is visited. For 10 points, i runs 0..7, so points 1–8 can
        // move.
        for(int i=0; i+2<line.size(); i++){
            Coord2dDouble c1 = new Coord2dDouble(line.get(i).getX(), line.get(i).getY());
            Coord2dDouble c2 = new Coord2dDouble(line.get(i+1).getX(), line.get(i+1).getY());
            Coord2dDouble c3 = new Coord2dDouble(line.get(i+2).getX(), line.get(i+2).getY());
            Equation2D eq = new Equation2D(c1, c3);
            Coord2dDouble projection = (Coord2dDouble) eq.getCloserOnLine(c2);
            double d = Points2D.distance(c2, projection);
            if(d < maxAngle){
                line.get(i+1).setX(projection.getX());
                line.get(i+1).setY(projection.getY());
                if(countVal < 3){
                    countVal += 1;
                }
            }else{
                
                // Once countVal has reached 3, the bound doubles for one point. With maxAngle 0.2,
                // a point 0.3 off the chord is still flattened, but countVal then drops to 2, so
                // the next such point is not.
                if(countVal == 3	 && d < 2*maxAngle){
                    line.get(i+1).setX(projection.getX());
                    line.get(i+1).setY(projection.getY());
                }
                if(countVal > 0){
                    countVal -= 1;
                    
                }
            }
        }
        return line;
        
    }
}
