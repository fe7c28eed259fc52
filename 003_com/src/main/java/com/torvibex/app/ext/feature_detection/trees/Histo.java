package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is a point-count histogram over the bounds of a point list, indexed [x][y], the reverse of
 * Grid2D's [row][column] order.
 */
public class Histo {
    private double[][] minX;
    private double[][] minY;
    private int[][] counts;
    private double[][] density;
    private double cellSize;

    public Histo(List<Coord3dDouble> points, double cellSize, int threshold) {
        this.cellSize = cellSize;
        //Get the bounds
        SpatialBounds bounds = PointsUtils.getBounds(points);

        //Define the X and Y dimensions
        int xDim = Math.max(1, (int)Math.ceil(bounds.getSizeX() / cellSize));
        // The size is rounded up as in Grid2D: a 9-unit span with cellSize 2 gives 5 cells.
        int yDim = Math.max(1, (int)Math.ceil(bounds.getSizeY() / cellSize));

        //Initialize the cell bounds
        minX = new double[xDim][yDim];
        minY = new double[xDim][yDim];
        counts = new int[xDim][yDim];
        for(int i=0; i<xDim; i++) {
            for(int j=0; j<yDim; j++) {
                minX[i][j] = bounds.getMinX() + i * cellSize;
                minY[i][j] = bounds.getMinY() + j * cellSize;
            }
        }
        //Set the counts to 0
        for(int i=0; i<xDim; i++) {
            Arrays.fill(counts[i],0);
        }
        // count the points falling in each cell
        for(Coord3dDouble p : points) {
            // Ceil minus one puts a point on a cell's upper edge into that cell: with cellSize 2,
            // offset 4 gives index 1 and offset 4.1 gives 2. A point on the minimum gives -1,
            // clamped to 0 below, and the maximum lands in the last cell.
            int xCoord = (int)Math.ceil((p.getX() - bounds.getMinX()) / cellSize) - 1;
            int yCoord = (int)Math.ceil((p.getY() - bounds.getMinY()) / cellSize) - 1;
            if(xCoord < 0)
                xCoord = 0;
            if(yCoord < 0)
                yCoord = 0;
            counts[xCoord][yCoord] += 1;
        }
        // Counts below threshold become 0.0 density.
        this.density = this.normalize(counts, threshold);

    }

    /**
     * This returns the cell centre: minimum 100, index 2 and cellSize 5 give 112.5.
     */
    protected double getX(int x, int y) {
        return this.minX[x][y]+0.5*cellSize;
    }

    protected double getY(int x, int y) {
        return this.minY[x][y]+0.5*cellSize;
    }

    /**
     * Normalizes a count matrix to get density.
     * @param in Count matrix to normalize.
     * @param threshold Threshold on which to attribute a 0.0 value.
     * @return Normalized count matrix.
     */
    private static double[][] normalize(int[][] in, int threshold) {
        // find max
        Integer max = null;
        for(int i=0; i<in.length; i++)
            for(int j=0; j<in[0].length; j++)
                if(max==null || in[i][j]>max)
                    max = in[i][j];
        int _max = (max==null)?0:max;
        // find min
        Integer min = null;
        // The minimum is taken over all cells, including those later zeroed by the threshold.
        for(int i=0; i<in.length; i++)
            for(int j=0; j<in[0].length; j++)
                if(min==null || in[i][j]<min)
                    min = in[i][j];
        int _min = (min==null)?0:min;
        double[][] out = new double[in.length][];
        for(int i=0; i<out.length; i++) {
            out[i] = new double[in[i].length];
            for(int j=0; j<out[i].length; j++) {
                // Kept counts scale as (count - min) / (max - min), so min 0, max 20 and count 15
                // give 0.75. When all counts are equal, a kept count is the maximum and gives 1.0.
                if(in[i][j]<threshold)
                    out[i][j] = 0.0;
                else if(_max == _min)
                    out[i][j] = 1.0;
                else
                    out[i][j] = ((double)in[i][j]-(double)_min)/((double)_max - (double)_min); // normalize
            }
        }
        return out;
    }

    /**
     * Densities fall into tenths, with level 6 meaning at least 0.6. Peaks are cell indices (x,
     * y), not map coordinates; getX and getY convert them.
     */
    protected List<Coord2dDouble> getPeaks() {
        // create levels based on calculated density
        int[][] levels = new int[this.density.length][];
        for(int i=0; i<this.density.length; i++) {
            levels[i] = new int[this.density[i].length];
            for(int j=0; j<this.density[i].length; j++) {
                double d;
                if((d=this.density[i][j])>=0.9)
                    levels[i][j] = 9;
                else if(d>=0.8)
                    levels[i][j] = 8;
                else if(d>=0.7)
                    levels[i][j] = 7;
                else if(d>=0.6)
                    levels[i][j] = 6;
                else if(d>=0.5)
                    levels[i][j] = 5;
                else if(d>=0.4)
                    levels[i][j] = 4;
                else if(d>=0.3)
                    levels[i][j] = 3;
                else if(d>=0.2)
                    levels[i][j] = 2;
                else if(d>=0.1)
                    levels[i][j] = 1;
                else
                    levels[i][j] = 0;
            }
        }
        // return the indices of cells at level 6 or above
        List<Coord2dDouble> peakCenters = new ArrayList<>();
        for(int i=0; i<levels.length; i++) {
            for(int j=0; j<levels[i].length; j++) {
                if(levels[i][j]>=6)
                    peakCenters.add(new Coord2dDouble(i, j));
            }
        }
        return peakCenters;
    }

}
