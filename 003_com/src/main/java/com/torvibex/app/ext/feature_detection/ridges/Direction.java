package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allows to handle the progression through the point cloud.
 */
public class Direction {
    
    /** Start point */
    private Coord3dDouble start;
    /** Destination point */
    private Coord3dDouble destination;
    /** Previous destination point */
    private Coord3dDouble prevDestination;
    
    /** Log all the progression */
    private List<Coord3dDouble> log;
    
    /**
     * @param start
     * @param destination
     */
    public Direction(Coord3dDouble start, Coord3dDouble destination){
        this.start = start;
        this.destination = destination;
    }
    
    /**
     * @param start
     */
    public Direction(Coord3dDouble start){
        // destination stays null; getNextWindow and addNewDestination need it set.
        this.start = start;
    }
    
    /**
     * Return the 8 corners of the cuboid, which is the start of the next window.
     * @param windowSize
     * @param steps
     * @param thickness
     * @return the 8 corners of the window
     */
    protected Coord3dDouble[] getNextWindow(double windowSize, double steps, double thickness){
        // The last leg (start to destination at first, then previous to current destination) sets
        // the angle that lines the leg up with Y.
        double angle;
        if(prevDestination == null)
            angle = new Equation2D(start, destination).getAngleToY();
        else angle = new Equation2D(prevDestination, destination).getAngleToY();
        
        Coord3dDouble dest = Rotations.rotateCoordinates3D(destination, angle);
        Coord3dDouble prev;
        if(prevDestination != null)
            prev = Rotations.rotateCoordinates3D(prevDestination, angle);
        else prev = Rotations.rotateCoordinates3D(start, angle);
        
        // dir is negative when the previous point lies at larger rotated Y, so the window extends
        // past destination, not back over the leg.
        double dir = steps;
        if(prev.getY() > dest.getY())
            dir *= -1;
        
        // In the rotated frame X spans ±windowSize/2, Y runs from dest to dest + dir, and Z spans
        // ±thickness/2. Index bit 0 picks +X, bit 1 the far Y, bit 2 +Z. windowSize 2, thickness 1
        // and steps 3 at the origin give X ±1, Y 0 or 3, Z ±0.5.
        Coord3dDouble[] windowCoords = new Coord3dDouble[8];
        windowCoords[0] = new Coord3dDouble(dest.getX() - windowSize * 0.5, dest.getY(), dest.getZ() - thickness * 0.5);
        windowCoords[1] = new Coord3dDouble(dest.getX() + windowSize * 0.5, dest.getY(), dest.getZ() - thickness * 0.5);
        windowCoords[2] = new Coord3dDouble(dest.getX() - windowSize * 0.5, dest.getY() + dir, dest.getZ() - thickness * 0.5);
        windowCoords[3] = new Coord3dDouble(dest.getX() + windowSize * 0.5, dest.getY() + dir, dest.getZ() - thickness * 0.5);
        windowCoords[4] = new Coord3dDouble(dest.getX() - windowSize * 0.5, dest.getY(), dest.getZ() + thickness * 0.5);
        windowCoords[5] = new Coord3dDouble(dest.getX() + windowSize * 0.5, dest.getY(), dest.getZ() + thickness * 0.5);
        windowCoords[6] = new Coord3dDouble(dest.getX() - windowSize * 0.5, dest.getY() + dir, dest.getZ() + thickness * 0.5);
        windowCoords[7] = new Coord3dDouble(dest.getX() + windowSize * 0.5, dest.getY() + dir, dest.getZ() + thickness * 0.5);
        
        // Corners return to the original frame before being returned.
        windowCoords = Rotations.rotateBackCoordinates3D(windowCoords, angle);
        return windowCoords;
    }
    
    /**
     * In the above array of coordinates, indexes of the opposite points
     * to be taken from (for example, (0,0,0) is opossite to (1,1,1), 
     * so if those have indexes 4 and 5 respectively, so 5 is a valid
     * index for 4).
     * @return the indexes of the opposite points
     */
    protected static int[] getIndexOposites(){
        // In getNextWindow's layout, corners 0 and 7 differ in X, Y and Z: the diagonally
        // opposite corners of the window.
        return new int[]{0, 7};
    }
    
    /**
     * Add an new destination point to the log, and set the old one as a reference point.
     * @param dest 
     */
    protected void addNewDestination(Coord3dDouble dest){
        // Seeded with start and destination on first use, so the log reads start, destination,
        // then each later destination.
        if(log == null){
            log = new ArrayList<Coord3dDouble>();
            log.add((Coord3dDouble)start.copy());
            log.add((Coord3dDouble)destination.copy());
        }
        // prevDestination must take the old destination before it is overwritten.
        prevDestination = (Coord3dDouble)destination.copy();
        destination = (Coord3dDouble)dest.copy();
        log.add((Coord3dDouble)destination.copy());
    }
    
    /**
     * @return Returns the true start of the tree.
     */
    protected Coord3dDouble getStart(){
        return start;
    }
    
    /**
     * @return Returns the end of the tree.
     */
    protected Coord3dDouble getDestination(){
        return destination;
    }
    
    /**
     * @return Returns the previous node. In some case, if there is no previous
     * node, returns the root of the tree.
     */
    protected Coord3dDouble getPrevDestination(){
        if(prevDestination != null)
            return prevDestination;
        return start;
    }
    
    /**
     * Check if the tree brached off somewhere.
     * @return true if the destination is not one of the ends of the log
     */
    protected boolean wentBack(){
        // Without a log there is no progression yet, so the result is false.
        if(log == null || log.size() == 0)
            return false;
        // Compares in 2D against the two extreme points of the log; a destination that is neither
        // counts as going back.
        CloudPoint[] logE = Points3D.getEndsLine(Points3D.convertToCloudPoints(log));
        if(Points2D.distance(destination, logE[0].getCoordinate()) == 0 ||
                Points2D.distance(destination, logE[1].getCoordinate()) == 0){
            return false;
        }
        return true;
    }
    
    
    protected List<Coord3dDouble> getLog(){
        // Stores start and destination themselves, not copies. Once the log is non-null,
        // addNewDestination will not seed it again.
        if(log == null)
            log = new ArrayList<Coord3dDouble>(Arrays.asList(start, destination));
        return log;
    }
    
    protected int getSizeLog(){
        // Returns 0 until the log exists, even though getLog would create two entries.
        if(log == null)
            return 0;
        return log.size();
    }
    
    protected Coord3dDouble[] getEndLog(int n){
        // The log must exist. With n or fewer entries the whole log is returned oldest first;
        // otherwise the last n come newest first, so a, b, c, d with n = 2 gives d, c.
        if(log.size() <= n)
            return log.toArray(new Coord3dDouble[log.size()-1]);
        Coord3dDouble[] endLog = new Coord3dDouble[n];
        for(int i = 0 ; i < n ; i++){
            endLog[i] = log.get(log.size()-1-i);
        }
        return endLog;
    }
}
