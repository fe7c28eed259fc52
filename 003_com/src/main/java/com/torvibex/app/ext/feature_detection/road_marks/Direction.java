/*
 * Keeps the moving end of a traced line: its start, its current and previous destination, a log of
 * the destinations added and their summed 3D length. addNewDestination moves the current
 * destination to previous and logs the new one. updateDestination only replaces the current one.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Direction {

    private Coord3dDouble start;
    private Coord3dDouble destination;
    private Coord3dDouble prevDestination;
    private List<Coord3dDouble> points;
    private double length;

    public Direction(Coord3dDouble start, Coord3dDouble destination) {
        this.start = start;
        this.destination = destination;
        // The log starts with start and destination, and the length with the 3D distance between
        // them.
        points = new ArrayList<Coord3dDouble>(Arrays.asList(new Coord3dDouble[]{start, destination}));
        length = CoordinateUtils.distance3D(this.start, this.destination);
    }
    /**
     * Leaves the log and destination null; addNewDestination creates the log on first use.
     */
    public Direction(Coord3dDouble start) {
        this.start = start;
    }

    protected void addNewDestination(Coord3dDouble coord){
        if(points == null) {
            points = new ArrayList<>();
            points.add((Coord3dDouble) start.copy());
            if(destination != null) points.add((Coord3dDouble) destination.copy());
        }
        // Falls back to start when no destination is set yet.
        prevDestination = (Coord3dDouble) (destination != null ? destination : start).copy();
        destination = (Coord3dDouble) coord.copy();
        points.add((Coord3dDouble) destination.copy());
        length += CoordinateUtils.distance3D(prevDestination, destination);
    }

    protected Coord3dDouble getStart() {
        return start;
    }

    protected Coord3dDouble getDestination() {
        return destination;
    }

    protected Coord3dDouble getPrevDestination() {
        if(prevDestination != null){
            return prevDestination;
        }
        return start;
    }

    protected int getSizeLog() {
        if(points == null) return 0;
        return points.size();
    }

    /**
     * Changes neither the log nor length, so later length gains are measured from the replaced
     * point.
     */
    protected void updateDestination(Coord3dDouble newDest) {
        destination = new Coord3dDouble(newDest.getX(), newDest.getY(), newDest.getZ());
    }

    protected double getLength() {
        return length;
    }
}
