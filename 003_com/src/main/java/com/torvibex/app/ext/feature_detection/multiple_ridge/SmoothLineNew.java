package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class SmoothLineNew {

    public SmoothLineNew() {
    }

    /**
     * Runs two corner-rounding passes around a linear smoothing step. The second pass uses a wider
     * angle (170°), so it acts on flatter corners than the first (160°). The list copy is shallow,
     * so Z changes made in fitLocalCurves reach the caller's coordinate objects.
     */
    protected static List<Coord3dDouble> smooth(List<Coord3dDouble> smoothHeightAndSpace, MultipleRidgeDetector detector) throws Exception {
        List<Coord3dDouble> ridge = new ArrayList<Coord3dDouble>(smoothHeightAndSpace);
        ridge = fitLocalCurves(ridge, detector.params._distancePrint_Points);
        ridge = roundCorners(ridge, Math.toRadians(160));//TODO angles as parameter
        ridge = LineUtils.linearSmoothing(ridge,detector.params._distancePrint_Points,detector.params._smoothMargin);
        ridge = roundCorners(ridge, Math.toRadians(170));//TODO angles as parameter
        return ridge;
    }

    /**
     * Greedy nearest-neighbour walk from one curve end. It empties the given list, and it returns
     * that list unchanged when either end cannot be found.
     */
    private static List<Coord3dDouble> orderAlongCurve(List<Coord3dDouble> points) {
        Coord3dDouble[] ends = Points3D.getEndsCurveCoordinates(points);
        if (ends == null || ends[0] == null || ends[1] == null) {
            return points;
        }
        Coord3dDouble currentCoord = ends[0];
        List<Coord3dDouble> orderedCoords = new ArrayList<Coord3dDouble>();
        while (points.size() > 0) {
            orderedCoords.add(currentCoord);
            // Removes only the first element equal to currentCoord.
            points.remove(currentCoord);
            currentCoord = Points3D.getClosestCoordinate(currentCoord, points);
        }
        return orderedCoords;
    }
    
    
    /**
     * Try to simplify specified coordinates by fitting a catenary curve on subsets on its coordinates
     * @param coordinates
     * @param tolerance 
     * @return the simplified coordinates, or the specified ones if nothing could be corrected
     */
    private static List<Coord3dDouble> fitLocalCurves(List<Coord3dDouble> coordinates,double tolerance){        
        //TODO don't forget ridges as argument of this function or to returned coordinates
        //Fit local catenary curves from this one
        List<Coord3dDouble> fittedCoordinates = new ArrayList<Coord3dDouble>();//TODO avoid Double.NaN values here
        // Windows of 5 points start every 2 points, so consecutive windows share 3 points. The
        // fitted results are concatenated, so shared points can appear several times.
        for (int i=0; i < coordinates.size();i+=2){
            List<Coord3dDouble> subCoordinates = new ArrayList<Coord3dDouble>();
            
            //5 consecutive points
            for(int j=i;j<i+5;j++){
                if (j < coordinates.size())
                    subCoordinates.add(coordinates.get(j));
            }
                            
            if(i + 2 >= coordinates.size())//Last step,add remaining coordinates
                for(int j=i+5;j<coordinates.size();j++)                
                    subCoordinates.add(coordinates.get(j));            
           
            
            fittedCoordinates.addAll(CurveFitting.adaptativeFitCatenary(subCoordinates,tolerance));
            
            
        }
                
        //Now filter new points
        //For each set of 10 points,fit a line and project their heights on it
        List<Coord3dDouble> correctedCoordinates = new ArrayList<Coord3dDouble>();
        // Windows of 10 points start every 4, so one point can belong to up to three windows. Each
        // later window overwrites the Z set by an earlier one.
        for (int i=0; i < fittedCoordinates.size();i+=4){
            
            List<Coord3dDouble> subCoordinates = new ArrayList<Coord3dDouble>();
            
            //10 consecutive points
            for(int j=i;j<i+10;j++){
                if (j < fittedCoordinates.size())
                    subCoordinates.add(fittedCoordinates.get(j));
            }
                            
            if(i + 4 >= fittedCoordinates.size())//Last step,add remaining coordinates
                for(int j=i+10;j<fittedCoordinates.size();j++)                
                    subCoordinates.add(fittedCoordinates.get(j));            
            
            // Windows with fewer than 3 points are dropped and add nothing to the output.
            if(subCoordinates.size()<3)
                continue;
            Equation3D equ = new Equation3D(subCoordinates);            
            
            for (int j=0;j<subCoordinates.size();j++){                  
                Coord3dDouble c = equ.getClosestOnLine(subCoordinates.get(j));
                if(c!=null){                    
                    // Changes the Z of the shared coordinate object in place, not a copy.
                    subCoordinates.get(j).setZ(c.getZ());
                }                
            }
            
            correctedCoordinates.addAll(subCoordinates);
        }
        
        if(correctedCoordinates.isEmpty())
            return coordinates;
        
        // On either early return, Z values set in the loop above remain on the returned
        // coordinates.
        CloudPoint[] endsPoints = Points3D.getEndsCurve(Points3D.convertToCloudPoints(correctedCoordinates));
        
        if(endsPoints==null)
            return coordinates;        
        
        List<Coord3dDouble> correctedCoordinates2 = new ArrayList<Coord3dDouble>();
        //Remove very close points from each others
        while(correctedCoordinates.size()>0){
            // Points within 0.03 in XY of the first remaining point are replaced by their average.
            // This collapses the copies produced by overlapping windows.
            List<Coord3dDouble> closest = Points2D.getClosest(correctedCoordinates.get(0), correctedCoordinates, 0.03);
            if(closest.size()==0){//No other points near from this point, this is mean that point is not duplicated
                correctedCoordinates2.add(correctedCoordinates.get(0));
                correctedCoordinates.remove(0);
            }else{//Other points found, these points should be merged
                correctedCoordinates2.add(Points3D.getAverageCoordinate(closest));//Add duplicated average coord
                correctedCoordinates.removeAll(closest);//Remove all coordinates            
            }   
        }
        return correctedCoordinates2;
    }    


    /**
     * If there is corners on this curve,try to round them
     * @param ridge
     * @param angle
     * @return the coordinates with rounded corners, ordered along the curve
     */
    private static List<Coord3dDouble> roundCorners(List<Coord3dDouble> ridge,double angle) {
        // Fewer than 3 points cannot form a corner.
        if (ridge.size() < 3) {
            return ridge;
        }
        
        List<Coord3dDouble> cornerRounded = new ArrayList<Coord3dDouble>();
        
        // Triples step by 2, so each triple starts at the previous triple's last point. Only the
        // first triple adds its start point.
        for (int i = 0; i + 1 < ridge.size(); i+=2) {            
            Coord3dDouble[] corner = new Coord3dDouble[3];
            if(i + 2 < ridge.size()){
                corner[0] = ridge.get(i);
                corner[1] = ridge.get(i + 1);
                corner[2] = ridge.get(i + 2);
            }
            else if(i + 2 == ridge.size()){//We can't go up one more position before decreasing by one the index
                corner[0] = ridge.get(i - 1);
                corner[1] = ridge.get(i);
                corner[2] = ridge.get(i+1);
            }            
            
            //Distance in xy plane between point 1 and point 2,2 and 3
           
            double limitDistance = Points2D.distance(corner[0], corner[1])*Math.cos(angle*0.5);
            double distanceB = Points2D.distance(corner[1], corner[2])*Math.cos(angle*0.5);
            // limitDistance is the smaller XY leg times cos(angle/2). For an isosceles corner with
            // that angle, this is the apex's distance from the chord. Example: angle 160°, legs
            // 1.0 and 2.0 give 1.0 × cos 80° ≈ 0.174. With 170°, the same legs give ≈ 0.087.
            if(distanceB < limitDistance)
                limitDistance = distanceB;                
            
            Equation2D equ = new Equation2D(corner[0], corner[2]);
            if(i ==0)
                cornerRounded.add(corner[0]);        
            
            if (!equ.checkDistance(corner[1], limitDistance)) {
                // New points sit 20% of limitDistance from each leg's midpoint, along its
                // perpendicular bisector.
                double margin = limitDistance*0.2;
                Coord2dDouble  c1 =new Coord2dDouble (corner[0].getX(), corner[0].getY());
                Coord2dDouble  c2 =new Coord2dDouble (corner[1].getX(), corner[1].getY());
                Coord2dDouble  c3 =new Coord2dDouble (corner[2].getX(), corner[2].getY());
                
                Coord2dDouble[] newCorners = new Coord2dDouble[2];
                
                //Calculate a new point on the perpendicular bisector of
                //point 1 and point 2
                double theta1 = new Equation2D(c1, c2).getAngleToY();
                Coord2dDouble roatedC1 = Rotations.rotateCoordinates2D(c1, theta1);
                Coord2dDouble roatedC2 = Rotations.rotateCoordinates2D(c2, theta1);
                //Check bisector y position
                double y = 0.5*(roatedC1.getY() + roatedC2.getY());
                double minX = 0.5*(roatedC1.getX() + roatedC2.getX()) - margin;
                double maxX = 0.5*(roatedC1.getX() + roatedC2.getX()) + margin;
                Coord2dDouble  p1 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(minX,y), theta1);
                Coord2dDouble  p2 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(maxX,y), theta1);
                Coord2dDouble centerC1C2C3 = new Coord2dDouble(0.5*(c1.getX()+c3.getX()), 0.5*(c1.getY()+c3.getY()));
                // Of the two bisector candidates, the one farther from the midpoint of c1 and c3
                // is chosen. That keeps the new point on the outer side of the corner.
                if(Points2D.distance(p1, centerC1C2C3)>Points2D.distance(p2, centerC1C2C3))//First case is to the outside part of the circle,select it
                    newCorners[0] = p1;        
                else
                    newCorners[0] = p2;
                
                
                //Calculate a new point on the perpendicular bisector of
                //point 2 and point 3
                double theta2 = new Equation2D(c3, c2).getAngleToY();
                Coord2dDouble roatedC32 = Rotations.rotateCoordinates2D(c3, theta2);
                Coord2dDouble roatedC22 = Rotations.rotateCoordinates2D(c2, theta2);
                //Check bisector y position
                double y2 = 0.5*(roatedC32.getY() + roatedC22.getY());
                double minX2 = 0.5*(roatedC32.getX() + roatedC22.getX()) - margin;
                double maxX2 = 0.5*(roatedC32.getX() + roatedC22.getX()) + margin;
                Coord2dDouble  p12 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(minX2,y2), theta2);
                Coord2dDouble  p22 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(maxX2,y2), theta2);
                if(Points2D.distance(p12, centerC1C2C3)>Points2D.distance(p22, centerC1C2C3))
                    newCorners[1] = p12;
                else
                    newCorners[1] = p22;//Second case is to the outside part of the circle,select it
                
                
                // The new points take the mean height of the two points of their leg.
                Coord3dDouble newCoord3d0 = new Coord3dDouble(newCorners[0].getX(),newCorners[0].getY(),0.5*(corner[0].getZ() +corner[1].getZ()));
                
                
                Coord3dDouble newCoord3d2 = new Coord3dDouble(newCorners[1].getX(),newCorners[1].getY(),0.5*(corner[1].getZ()+corner[2].getZ()));
                
                // Candidates with a NaN coordinate are skipped. The last corner point is still
                // added, and the middle one unless the triple was shifted back onto it.
                if(!Double.isNaN(newCoord3d0.getX()) && !Double.isNaN(newCoord3d0.getY()) && !Double.isNaN(newCoord3d0.getZ()))
                    cornerRounded.add(newCoord3d0);
                if(i + 2 < ridge.size())
                    cornerRounded.add(corner[1]);
                if(!Double.isNaN(newCoord3d2.getX()) && !Double.isNaN(newCoord3d2.getY()) && !Double.isNaN(newCoord3d2.getZ()))
                    cornerRounded.add(newCoord3d2);
                cornerRounded.add(corner[2]);                   
            }
            else{
                //Corner are already rounded
                if(i + 2 < ridge.size())
                    cornerRounded.add(corner[1]);                                
                cornerRounded.add(corner[2]);
            } 
            
            
            

        }
        // Reordering is needed because inserted points and the shifted tail triples break the
        // sequence order.
        return orderAlongCurve(cornerRounded);
    }  
}
