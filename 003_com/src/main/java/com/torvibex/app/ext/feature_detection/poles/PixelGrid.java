/*
 * Refines a square region into ever finer levels of pixels, keeping each level as a square array
 * in a list, newest last. start makes the first level, a single positive pixel centered on the
 * given bounds; each createNextLevel call splits every pixel of the newest level into four and
 * doubles the side, so after k calls the level is 2^k by 2^k. Children of a negative pixel stay
 * negative, while children of a positive pixel are tested against the point list. The readers all
 * use the newest level: a 0/1 copy, the pixel width, the average of the central pixel centers, and
 * a radius from the first row's span.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class PixelGrid {
    
    private List<Pixel[][]> levels = new ArrayList<Pixel[][]>();
    
    public PixelGrid(Pixel[][] firstLevel){
        levels.add(firstLevel);
    }

    protected void createNextLevel(List<Coord3dDouble> list) {
        Pixel[][] last = getLast();
        // last.length serves as both sides, which holds because every level built here is square.
        Pixel[][] newPixels = new Pixel[2*last.length][2*last.length];
        int indexColumn, indexRow;
        for(int i=0; i<last.length; i++){
            for(int j=0; j<last.length; j++){
                // Children 0 and 1, the upper pair, go to row 2i, and the lower pair to row 2i+1,
                // so the row index grows as Y falls while the column index grows with X.
                indexRow = 2 * i;
                indexColumn = 2 * j;
                Coord2dDouble[] nextCenters = last[i][j].getNextCenters();
                double nextWidth = last[i][j].getNextWidth();
                newPixels[indexRow][indexColumn] = new Pixel(
                        nextCenters[0], nextWidth);
                newPixels[indexRow][indexColumn+1] = new Pixel(
                        nextCenters[1], nextWidth);
                newPixels[indexRow+1][indexColumn] = new Pixel(
                        nextCenters[2], nextWidth);
                newPixels[indexRow+1][indexColumn+1] = new Pixel(
                        nextCenters[3], nextWidth);
                // set new values
                if(last[i][j].isNegative()){
                    // No point test is made here: every child of a negative pixel is negative, so
                    // a pixel that went negative stays negative at every later level.
                    newPixels[indexRow][indexColumn].setNegative();
                    newPixels[indexRow][indexColumn+1].setNegative();
                    newPixels[indexRow+1][indexColumn].setNegative();
                    newPixels[indexRow+1][indexColumn+1].setNegative();
                }
                else {
                    // Each child of a positive pixel is tested on its own, so a positive parent
                    // can have negative children.
                    newPixels[indexRow][indexColumn].setValue(list);
                    newPixels[indexRow][indexColumn+1].setValue(list);
                    newPixels[indexRow+1][indexColumn].setValue(list);
                    newPixels[indexRow+1][indexColumn+1].setValue(list);
                }
            }
        }
        levels.add(newPixels);
    }
    
    protected int[][] getLastLevelBinary(){
        if(levels == null || levels.isEmpty()) return new int[0][];
        Pixel[][] last = getLast();
        int[][] binary = new int[last.length][];
        for(int i=0; i<last.length; i++){
            binary[i] = new int[last[i].length];
            for(int j=0; j<last[i].length; j++){
                if(last[i][j].isPositive())
                    binary[i][j] = 1;
                else 
                    binary[i][j] = 0;
            }
        }
        return binary;
    }

    /**
     * Returns null only when no level is held.
     */
    protected Pixel[][] getLast() {
        Pixel[][] last = null;
        if(levels != null && !levels.isEmpty()){
            last = levels.get(levels.size()-1);
        }
        return last;
    }

    protected double getLastPixelWidth() {
        Pixel[][] last = getLast();
        if(last == null || last.length == 0) return 0.;
        return last[0][0].getWidth();
    }

    /**
     * The seed's bounds come from fromCoordinate with half the smaller side of boundsCropped, so
     * sizes 6 by 4 pass 2 on both axes and the seed is square even when the bounds are not.
     */
    protected static PixelGrid start(SpatialBounds boundsCropped) {
        double pixelWidth;
        double sizeX = boundsCropped.getSizeX();
        double sizeY = boundsCropped.getSizeY();
        if(sizeX > sizeY) pixelWidth = 0.5 * sizeY;
        else pixelWidth = 0.5 * sizeX;
        SpatialBounds interior = SpatialBounds.fromCoordinate(
                boundsCropped.getCenter2D(), pixelWidth, pixelWidth, 0.);
        Pixel[][] firstlevel = new Pixel[1][1];
        firstlevel[0][0] = new Pixel(interior, true);
        return new PixelGrid(firstlevel);
    }

    protected Coord2dDouble getCenter() {
        Pixel[][] last = getLast();
        if(last == null) return null;
        if(last.length == 1) return last[0][0].getCenter();
        // For an even side n, floor and ceil of (n-1)/2 give n/2-1 and n/2, so the four entries are
        // the central pixels; n = 4 uses [1][1] to [2][2].
        int index1 = (int) Math.floor(0.5 * (last.length - 1));
        int index2 = (int) Math.ceil(0.5 * (last.length - 1));
        Coord2dDouble[] centers = new Coord2dDouble[4];
        centers[0] = last[index1][index1].getCenter();
        centers[1] = last[index2][index1].getCenter();
        centers[2] = last[index1][index2].getCenter();
        centers[3] = last[index2][index2].getCenter();
        return Statistics.getAverage(centers);
    }
    
    /**
     * The first row's span, from its first center to its last, plus one pixel width, is taken as a
     * diameter and scaled by 0.75 times one half: centers 3 apart with width 1 give diameter 4 and
     * radius 1.5.
     */
    protected double getRadiusCircle(){
        Pixel[][] last = getLast();
        if(last == null) return 0.;
        double diameter = CoordinateUtils.distance2D(
                last[0][0].getCenter(), 
                last[0][last[0].length-1].getCenter())
                + last[0][0].getWidth();
        return 0.75 * 0.5 * diameter;
    }
    
}
