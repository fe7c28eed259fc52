/*
 * Builds a 2D histogram of point XY positions: square bins of side cellSize over the points'
 * bounding box, a count of the points in each bin, and a copy of those counts min-max scaled to
 * [0, 1]. Everything is computed in the constructor; afterwards getX and getY give a bin's center,
 * and getNormalized gives the scaled grid. Arrays are indexed [i][j], with i stepping in X and j
 * in Y.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.Arrays;
import java.util.List;

public class Histo {
    
    private double[][] originX;
    private double[][] originY;
    private int[][] counts;
    private double[][] normalized;
    private double cellSize;
    
    public Histo(List<Coord3dDouble> list, double cellSize){
        this.cellSize = cellSize;
        SpatialBounds bounds = Utils.getBounds(list);
        // At least one bin per axis, so points that all share one X give a single column rather
        // than an empty array.
        int numX = Math.max(1, (int)Math.ceil(bounds.getSizeX() / cellSize));
        int numY = Math.max(1, (int)Math.ceil(bounds.getSizeY() / cellSize));
        originX = new double[numX][numY];
        originY = new double[numX][numY];
        counts = new int[numX][numY];
        for(int i=0; i<numX; i++){
            for(int j=0; j<numY; j++){
                originX[i][j] = bounds.getMinX() + i * cellSize;
                originY[i][j] = bounds.getMinY() + j * cellSize;
            }
        }
        for(int i=0; i<numX; i++) Arrays.fill(counts[i], 0);
        for(Coord3dDouble point : list){
            // Ceil minus one puts a point that lies on a bin's upper edge into the lower bin: with
            // minimum X 0 and cellSize 1, X 1.0 gives bin 0 and X 1.2 gives bin 1. A point at the
            // minimum gives -1, which is clamped to 0 below.
            int i = (int)Math.ceil((point.getX() - bounds.getMinX()) / 
                    cellSize) - 1;
            int j = (int)Math.ceil((point.getY() - bounds.getMinY()) / 
                    cellSize) - 1;
            if(i < 0) i = 0;
            if(j < 0) j = 0;
            counts[i][j]++;
        }
        normalized = normalize(counts);
    }
    
    protected double getX(int i, int j){
        return originX[i][j] + 0.5 * cellSize;
    }
    
    protected double getY(int i, int j){
        return originY[i][j] + 0.5 * cellSize;
    }
    
    protected double[][] getNormalized(){
        return normalized;
    }

    // min-max scaling of the counts to the range [0, 1]
    private static double[][] normalize(int[][] counts) {
        // A null Integer marks that no value has been seen yet; with no bins, both extremes fall
        // back to 0.
        Integer max = null;
        for(int i=0; i<counts.length; i++){
            for(int j=0; j<counts[0].length; j++){
                if(max == null)
                    max = counts[i][j];
                else if(counts[i][j] > max)
                    max = counts[i][j];
            }
        }
        int nMax = max == null ? 0: max;
        Integer min = null;
        for(int i=0; i<counts.length; i++){
            for(int j=0; j<counts[0].length; j++){
                if(min == null)
                    min = counts[i][j];
                else if(counts[i][j] < min)
                    min = counts[i][j];
            }
        }
        int nMin = min == null ? 0: min;
        // Example: counts 2, 5 and 8 scale to 0, 0.5 and 1.
        double[][] normalized = new double[counts.length][];
        for(int i=0; i<normalized.length; i++){
            normalized[i] = new double[counts[i].length];
            for(int j=0; j<normalized[i].length; j++){
                // When every bin holds the same count, max equals min and each bin is the maximum,
                // which gives 1.
                normalized[i][j] = nMax == nMin ? 1. : (1. * counts[i][j] - 1. * nMin) /
                        (1. * nMax - 1. * nMin);
            }
        }
        return normalized;
    }
    
}
