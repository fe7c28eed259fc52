package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Direction {
    private Coord3dDouble start;
    private Coord3dDouble destination;
    private Coord3dDouble prevDestination;
    private List<Coord3dDouble> log;

    public Direction(Coord3dDouble start,
                     Coord3dDouble destination){
        this.start=start;
        this.destination=destination;
    }
    public Direction(Coord3dDouble start){
        this.start=start;
    }
    /**
     * Get the next window after having crossed the destination
     * @param size side length of the window
     * @return the eight corners of the window
     */
    protected Coord3dDouble[] getNextWindow(double size){
        double angle;
        // rotate everything so that the direction runs along Y
        if (this.prevDestination==null) {
            angle= (new Equation2D(this.start,this.destination)).getAngleToY();
        }else{
            angle= (new Equation2D(this.prevDestination,this.destination)).getAngleToY();
        }
        Coord3dDouble rotatedDest = Rotations.rotateCoordinates3D(this.destination, angle);
        Coord3dDouble rotatedStart;
        if(this.prevDestination!=null) {
            rotatedStart = Rotations.rotateCoordinates3D(this.prevDestination, angle);
        }
        else{
            rotatedStart = Rotations.rotateCoordinates3D(this.start, angle);
        }

        double y;
        // Moving towards lower rotated Y makes the window extend backwards. For example, with size
        // 2, rotated dest (0,10,0) and moving +Y, corner 0 is (-1,10,-1) and corner 2 is
        // (-1,12,-1).
        if (rotatedStart.getY()>rotatedDest.getY()){ // we go the other way
            y= size*-1.D;
        }
        else{
            y=size;
        }

        // get the eight coordinates to define the new window
        // the rotated dest make the middle of the square face of the window
        Coord3dDouble[] frontCoords = new Coord3dDouble[8];
        frontCoords[0] = new Coord3dDouble(rotatedDest.getX() - 0.5 * size,
                rotatedDest.getY(), rotatedDest.getZ() - 0.5 * size);
        frontCoords[1] = new Coord3dDouble(rotatedDest.getX() + 0.5 * size,
                rotatedDest.getY(), rotatedDest.getZ() - 0.5 * size);
        frontCoords[2] = new Coord3dDouble(rotatedDest.getX() - 0.5 * size,
                rotatedDest.getY()+ y, rotatedDest.getZ() - 0.5 * size);
        frontCoords[3] = new Coord3dDouble(rotatedDest.getX() + 0.5 * size,
                rotatedDest.getY()+ y, rotatedDest.getZ() - 0.5 * size);
        frontCoords[4] = new Coord3dDouble(rotatedDest.getX() - 0.5 * size,
                rotatedDest.getY(), rotatedDest.getZ() + 0.5 * size);
        frontCoords[5] = new Coord3dDouble(rotatedDest.getX() + 0.5 * size,
                rotatedDest.getY(), rotatedDest.getZ() + 0.5 * size);
        frontCoords[6] = new Coord3dDouble(rotatedDest.getX() - 0.5 * size,
                rotatedDest.getY()+ y, rotatedDest.getZ() + 0.5 * size);
        frontCoords[7] = new Coord3dDouble(rotatedDest.getX() + 0.5 * size,
                rotatedDest.getY()+ y, rotatedDest.getZ() + 0.5 * size);

        // rotate back
        Coord3dDouble[ ] windowCoords = Rotations.rotateBackCoordinates3D (frontCoords,angle);
        return windowCoords;

    }
    /**
     * Get the indexes of two points on opposite sides of the window
     * @return the two indexes
     */
    protected static int[] getIndexOposites(){
        // Corners 0 and 2 differ only in Y, so they lie on the near and far faces of the window
        // from getNextWindow.
        return  new int[]{0, 2};
    }
    public void addNewDestination(Coord3dDouble newDest){
        // On the first call the log is seeded with start and the current destination, if any, so it
        // holds the whole path in order.
        if (this.log==null){
            this.log=new ArrayList<>();
            this.log.add((Coord3dDouble)this.start.copy());
            if (this.destination!=null) {
                this.log.add((Coord3dDouble)this.destination.copy());
            }
        }
        this.prevDestination=(this.destination!=null? (Coord3dDouble)this.destination.copy() : null);
        this.destination=(Coord3dDouble)newDest.copy();
        this.log.add((Coord3dDouble)this.destination.copy());
    }

    protected Coord3dDouble getStart() {
        return start;
    }

    protected Coord3dDouble getDestination() {
        return destination;
    }
    protected Coord3dDouble getPrevDestination() {
        // Falls back to start until addNewDestination has been called once.
        return (this.prevDestination!=null? this.prevDestination : this.start);
    }
    public boolean wentBack() {
        if (log==null || log.size()==0){ //at initialization, it did not go back
            return false;
        }
        CloudPoint[] endsLine = Points3D.getEndsLine(Points3D.convertToCloudPoints(log));
        // The destination counts as having gone back when, in XY and by exact equality, it matches
        // neither end returned by getEndsLine for the logged path.
        if (Points2D.distance(this.destination, endsLine[0].getCoordinate())!=0 && Points2D.distance(this.destination, endsLine[1].getCoordinate())!=0){
            return true;
        }
        return false;
    }
    protected List<Coord3dDouble> getLog(){
        if (this.log==null){
            // This lazily built log holds start and destination themselves, whereas
            // addNewDestination stores copy() results.
            this.log=new ArrayList<>(Arrays.asList(this.start,this.destination));
        }
        return this.log;
    }
    protected int getSizeLog(){
        // Stays 0 until the log exists, even though getLog would create it with two entries.
        int sizeLog=(this.log==null?0:this.log.size());
        return  sizeLog;
    }
    protected Coord3dDouble[] getEndLog(int number){
        Coord3dDouble[] endLog;
        // If the log has no more than number entries, the whole log is returned oldest first.
        // Otherwise the last number entries are returned newest first. The log must already exist.
        if (this.log.size()<=number){
            endLog=this.log.toArray(new Coord3dDouble[this.log.size()-1]);
        }
        else{
            endLog=new Coord3dDouble[number];
            for(int i=0; i<number ; i++){
                endLog[i]=this.log.get(this.log.size()-1-i);
            }
        }
        return endLog;
    }
}
