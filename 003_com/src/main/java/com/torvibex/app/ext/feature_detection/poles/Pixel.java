/*
 * Models one square pixel with a positive or negative flag, used as a node of a grid that splits
 * each pixel into four children. A pixel is made either from a center and width, starting negative
 * since the flag defaults to false, or from given bounds and a flag. setValue marks it positive
 * when any point lies inside its 2D bounds, and getNextCenters with getNextWidth give the centers
 * and width of its four children.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.List;

public class Pixel {
    
    private Coord2dDouble center;
    private double width;
    private SpatialBounds bounds;
    private boolean value;
    
    public Pixel(Coord2dDouble center, double width){
        this.center = center;
        this.width = width;
        bounds = SpatialBounds.fromCoordinate(this.center, 
                this.width, this.width, 0.);
    }
    
    public Pixel(SpatialBounds bounds, boolean value){
        this.bounds = bounds;
        this.center = bounds.getCenter2D();
        // Width is read back as the X size of the given bounds.
        this.width = bounds.getSizeX();
        this.value = value;
    }
    
    protected boolean contains(Coordinate point){
        return this.bounds.contains2D(point);
    }
    
    protected void setPositive(){
        this.value = true;
    }
    
    protected void setNegative(){
        this.value = false;
    }
    
    protected boolean getValue(){
        return this.value;
    }
    
    protected boolean isNegative(){
        return !value;
    }

    protected boolean isPositive() {
        return value;
    }

    /**
     * Stops at the first point inside; an empty list leaves the pixel negative.
     */
    protected void setValue(List<Coord3dDouble> list) {
        for(Coord3dDouble point : list){
            if(bounds.contains2D(point)){
                setPositive();
                return;
            }
        }
        setNegative();
    }

    /**
     * Children sit half the width from the center on each axis, in the order upper-left,
     * upper-right, lower-left, lower-right: center (10, 10) with width 4 gives (8, 12), (12, 12),
     * (8, 8) and (12, 8), each with width 2 from getNextWidth.
     */
    protected Coord2dDouble[] getNextCenters() {
        Coord2dDouble[] next = new Coord2dDouble[4];
        next[0] = new Coord2dDouble(center.getX() - 0.5 * width,
                center.getY() + 0.5 * width);
        next[1] = new Coord2dDouble(center.getX() + 0.5 * width,
                center.getY() + 0.5 * width);
        next[2] = new Coord2dDouble(center.getX() - 0.5 * width,
                center.getY() - 0.5 * width);
        next[3] = new Coord2dDouble(center.getX() + 0.5 * width,
                center.getY() - 0.5 * width);
        return next;
    }

    protected double getNextWidth() {
        return 0.5 * width;
    }

    protected double getWidth() {
        return width;
    }

    protected Coord2dDouble getCenter() {
        return center;
    }
    
}
