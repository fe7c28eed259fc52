package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a pixel on the projected profile.
 *
 * It is represented by its bounds and a list of coordinates that are contained inside the pixel.
 */
public class Pixel {

    /**
     * Only the four-argument constructor sets bounds. After new Pixel(), setCoordinates and the
     * min/max getters throw NullPointerException, while isNull and getNumCoordinates still answer.
     */
    private double x,y,width,height;
    private SpatialBounds bounds;
    private List<Coord2dDouble> coordinates;
    private Coord2dDouble centroid;

    public Pixel(){}

    /**
     * Creates a pixel
     * @param x min x
     * @param y min y
     * @param width width
     * @param height height
     */
    public Pixel(double x, double y, double width, double height){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bounds = SpatialBounds.fromCoordinateList(new Coord2dDouble[]{
                new Coord2dDouble(x,y),new Coord2dDouble(x+width,y+height)
        });
    }

    /**
     * Checks if the Pixel doesn't have any Coordinates
     * @return true if there aren't any points, false otherwise.
     */
    public boolean isNull(){
        return coordinates == null||coordinates.size()==0;
    }

    /**
     * Defines the pixel's coordinates from a list of coordinates
     * Only coordinates contained inside the pixel's bounds are added
     * @param coord Coordinates
     */
    public void setCoordinates(List<Coord2dDouble> coord){
        // Replaces any earlier list. A centroid already cached by getCoord is kept across this
        // call.
        coordinates = new ArrayList<Coord2dDouble>();
        for(Coord2dDouble c : coord){
            if(bounds.contains2D(c))
                coordinates.add(c);
        }
    }

    public SpatialBounds getBounds(){
        return bounds;
    }

    public List<Coord2dDouble> getCoordinates(){
        return coordinates;
    }

    /**
     * Gets the number of coordinates inside this pixel
     * @return Number of coordinates
     */
    public int getNumCoordinates(){
        if(isNull())
            return 0;
        return coordinates.size();
    }

    /**
     * Computes the centroid of the Coordinates
     * @return The centroid of the coordinates
     */
    public Coord2dDouble getCoord(){
        // Cached after the first non-null result. While there are no coordinates this returns
        // null, and it is recomputed on each call.
        if(centroid==null)
            centroid = computeCentroid(coordinates);
        return centroid;
    }

    public double getMinX(){
        return bounds.getMinX();
    }

    public double getMaxX(){
        return bounds.getMaxX();
    }

    public double getMinY(){
        return bounds.getMinY();
    }

    public double getMaxY(){
        return bounds.getMaxY();
    }

    private static Coord2dDouble computeCentroid(List<Coord2dDouble> coordinates){

        // Returns null for a null or empty list. getPixel dereferences the result directly, so it
        // needs at least one point; getPixelX and getPixelY return an empty Pixel instead.
        if(coordinates==null||coordinates.size()==0) return null;

        double centroidX = 0.0;
        double centroidY = 0.0;
        for(Coord2dDouble p : coordinates){
            centroidX +=p.getX();
            centroidY +=p.getY();
        }
        // Plain mean. Example: (0,0) and (2,4) give (1,2).
        return new Coord2dDouble(centroidX/(double)coordinates.size(),
                        centroidY/(double)coordinates.size());
    }

    /**
     * Creates a Pixel from a list of points on the X axis
     *
     * The Y bounds are centered on the centroid Y of the points
     *
     * @param p3Ds 2D coordinates
     * @param minX minimum X
     * @param width pixel's width
     * @param verticalIncrement vertical increments from the centroid of the
     *                          pixel's coordinates
     * @return A pixel
     */
    public static Pixel getPixelX(List<Coord2dDouble> p3Ds, double minX, double width, double verticalIncrement){
        Coord2dDouble center = computeCentroid(p3Ds);
        if(center == null) return new Pixel();
        // Example: a centroid Y of 5 with verticalIncrement 2 gives y from 4 to 6. setCoordinates
        // then drops points outside that band.
        Pixel p = new Pixel(minX,center.getY()-verticalIncrement*0.5,width,verticalIncrement);
        p.setCoordinates(p3Ds);
        return p;
    }

    /**
     * Creates a pixel from a list of points on the Y axis
     *
     * The X bounds are centered on the centroid X of the points;
     * an empty pixel is returned when there are no points
     *
     * @param p3Ds 2D coordinates
     * @param minY minimum Y
     * @param width pixel's width
     * @param height pixel's height
     * @return A pixel
     */
    public static Pixel getPixelY(List<Coord2dDouble> p3Ds, double minY, double width, double height){
        Coord2dDouble center = computeCentroid(p3Ds);
        // The empty Pixel has no bounds, so setCoordinates must not be called on it.
        if(center == null) return new Pixel();

        Pixel p = new Pixel(center.getX()-width*0.5,minY,width,height);
        p.setCoordinates(p3Ds);
        return p;
    }

    /**
     * Creates a pixel from a list of points
     *
     * Both X and Y bounds are centered on the centroid
     * of the points
     *
     * @param p3Ds 2D coordinates
     * @param width pixel's width
     * @param height pixel's height
     * @return A pixel
     */
    public static Pixel getPixel(List<Coord2dDouble> p3Ds, double width, double height){
        Coord2dDouble center = computeCentroid(p3Ds);
        Pixel p = new Pixel(center.getX()-width*0.5,center.getY()-height*0.5,width,height);
        p.setCoordinates(p3Ds);
        return p;
    }
}
