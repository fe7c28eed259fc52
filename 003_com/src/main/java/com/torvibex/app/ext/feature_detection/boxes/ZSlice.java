/*
 * Accumulates Z values for one slice: a fixed nominal lower bound, plus the smallest and largest
 * values added and their count.
 */
package com.torvibex.app.ext.feature_detection.boxes;

public class ZSlice {
    
    private double zMin;
    private double minZValue;
    private double maxZValue;
    private int coordinateCount;

    public ZSlice(double zMin) {
        this.zMin = zMin;
        this.minZValue = zMin;
        this.maxZValue = zMin;
        this.coordinateCount = 0;
    }

    protected void add(double cZ) {
        // The first value replaces the constructor's placeholder bounds, so min and max reflect
        // added data only once the count is positive.
        if(coordinateCount==0) {
            minZValue = cZ;
            maxZValue = cZ;
        }
        else if(cZ<minZValue) {
            minZValue = cZ;
        }
        else if(cZ>maxZValue) {
            maxZValue = cZ;
        }
        
        coordinateCount++;
    }

    /**
     * Both ends are inclusive: with zMin 2.0 and sliceSize 0.5, both 2.0 and 2.5 match.
     */
    protected boolean isRangeZ(double cZ, double sliceSize) {
        if(cZ<zMin) {
            return false;
        }
        if(cZ>zMin+sliceSize) {
            return false;
        }
        return true;
    }

    protected double getMaxZValue() {
        return maxZValue;
    }

    protected double getMinZValue() {
        return minZValue;
    }

    protected double getZMin() {
        return zMin;
    }
    
    protected int getCoordinateCount() {
        return coordinateCount;
    }
}
