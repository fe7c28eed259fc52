/*
 * Holds square cell bounds, each flagged positive or not, and scores how well a set of points fits
 * the positive cells. createMask lays cells of side cellWidth over a point set's bounding box,
 * marks a cell positive when at least one point lies in it, and builds the Mask;
 * getMatchPercentage then checks another point set against it. The constructor counts the positive
 * flags once, for that score's denominator.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class Mask {
    
    private SpatialBounds[] cellBounds;
    private boolean[] positive;
    private int positiveCount = 0;
    
    public Mask(SpatialBounds[] cellBounds, boolean[] positive){
        this.cellBounds = cellBounds;
        this.positive = positive;
        countPositives();
    }

    private void countPositives() {
        for(boolean position : positive){
            if(position) positiveCount++;
        }
    }
    
    /**
     * Only positive cells count: the score is the share of positive cells holding at least one
     * slice point, so 3 hits out of 4 positive cells give 0.75, and points in negative cells
     * change nothing. With no positive cells, the division is 0 by 0 and gives NaN.
     */
    protected double getMatchPercentage(List<Coord3dDouble> slice){
        int match = 0;
        for(int i=0; i<cellBounds.length; i++){
            boolean sliceFound = false;
            for(Coord3dDouble point : slice){
                if(cellBounds[i].contains2D(point)){
                    sliceFound = true;
                    break;
                }
            }
            if(positive[i] && sliceFound)
                match++;
        }
        return 1. * match / (1. * positiveCount);
    }
    
    protected double getCellWidth(){
        return cellBounds[0].getSizeX();
    }
    
    public static Mask createMask(List<Coord3dDouble> cropped, 
            double cellWidth){
        SpatialBounds bounds = Utils.getBounds(cropped);
        List<SpatialBounds> boundsList = new ArrayList<SpatialBounds>();
        List<Boolean> values = new ArrayList<Boolean>();
        SpatialBounds cell;
        boolean positive;
        // X is the outer loop, so cells are stored column by column, with flags added at the same
        // index. The last cell on each axis can reach past the maximum.
        for(double x=bounds.getMinX(); x<bounds.getMaxX(); x+= cellWidth){
            for(double y=bounds.getMinY(); y<bounds.getMaxY(); y+= cellWidth){
                cell = SpatialBounds.fromXY(x, y, x+cellWidth, y+cellWidth);
                positive = false;
                for(Coord3dDouble point : cropped){
                    if(cell.contains2D(point)){
                        positive = true;
                        break;
                    }
                }
                boundsList.add(cell);
                values.add(positive);
            }
        }
        boolean[] posArray = new boolean[values.size()];
        for(int i=0; i<values.size(); i++){
            posArray[i] = values.get(i);
        }
        return new Mask(
                boundsList.toArray(new SpatialBounds[boundsList.size()]), 
                posArray);
    }

    /**
     * Recounts the flags on each call and gives the same number as positiveCount.
     */
    protected int getNumPositives() {
        int i = 0;
        for(boolean pos : positive){
            if(pos) ++i;
        }
        return i;
    }
    
}
