package com.torvibex.app.ext.feature_detection.boxes;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups Z values into slices of fixed height and finds where the Z profile has gaps larger than a
 * given breathspace, starting from referenceZ.
 */
public class ZDistribution {
    
    private double referenceZ;
    
    // Height of a Z slice.
    private double sliceHeight;
    private List<ZSlice> slices;
    

    public ZDistribution(double referenceZ, double sliceHeight) {
        this.sliceHeight = sliceHeight;
        slices = new ArrayList();
        this.referenceZ = referenceZ;
    }
    

    /**
     * A value goes to the first slice in list order whose range covers it. A value on a shared
     * boundary therefore goes to whichever of the two slices was created first.
     */
    protected void add(double cZ) {
        boolean processed = false;
        for(ZSlice s : slices) {
            if(s.isRangeZ(cZ, sliceHeight)) {
                s.add(cZ);
                processed = true;
                break;
            }
        }
        if(processed) {
            return;
        }
        
        // Rounds down to a multiple of sliceHeight. For example, sliceHeight 0.5 and cZ 3.7 give a
        // slice starting at 3.5.
        double slMinZ = cZ - (((cZ % sliceHeight) + sliceHeight) % sliceHeight);
        ZSlice s = new ZSlice(slMinZ);
        slices.add(s);
        s.add(cZ);
    }
    
    /**
     * Selection sort by getZMin, ascending, in O(n²) time. If the monitor reports stop or cancel,
     * slices keeps only the lowest ones moved so far and the rest are dropped.
     */
    protected void orderSlicesByZ(BoxDetector d) {
        List<ZSlice> slicesCopy = new ArrayList(slices);
        slices = new ArrayList();
        while(!slicesCopy.isEmpty() && !d.monitorStopOrCancel()) {
            ZSlice lowestSlice = findLowestSlice(slicesCopy);
            slices.add(lowestSlice);
            slicesCopy.remove(lowestSlice);
        }
    }

    /**
     * Computes the highest Z not corresponding to a steep variation in Z.
     *
     * @param minSliceSize     Minimum number of points in a valid slice.
     * @param maxBreathSpace   Maximum "breathspace" between two slices
     * above which topZ is the z value of the last non-breathspace slice.
     * @return the top Z, or BoxDetector.MISSING_VALUE if none was found
     */
    protected double findTopZ(int minSliceSize, double maxBreathSpace) {
        if(slices == null || slices.isEmpty()) {
            return BoxDetector.MISSING_VALUE;
        }

        // Start from the slice containing the reference Z. If there is none,
        // start from the middle slice.
        int i = indexOfSliceAt(referenceZ);
        if(i==-1) {
            i = slices.size()/2;
        }
        if(i<0) {
            return BoxDetector.MISSING_VALUE;
        }

        ZSlice previousSlice = slices.get(i);

        // The first pass compares the start slice with itself, where dZ is min minus max and never
        // positive. Slices with a count at or below minSliceSize are skipped without becoming
        // previousSlice, so the gap is measured across them. For example, a previous max of 10.2,
        // a next min of 11.0 and maxBreathSpace 0.5 give dZ 0.8, which returns 10.2.
        for(int j=i;j<slices.size();j++) {
            ZSlice s = slices.get(j);
            
            if(s.getCoordinateCount()>minSliceSize) {

                double dZ = s.getMinZValue() - previousSlice.getMaxZValue();
                if(dZ > maxBreathSpace) {
                    return previousSlice.getMaxZValue();
                }
                else {
                    previousSlice = s;
                }
            }
        }
        
        return previousSlice.getMaxZValue();
    }
    
    /**
     * Computes the lowest Z value not corresponding to a steep variation in Z.
     * 
     * @param minSliceSize     Minimum number of points in a valid slice.
     * @param maxBreathSpace   Maximum "breathspace" between two slices.
     * @return the bottom Z, or BoxDetector.MISSING_VALUE if none was found
     */
    protected double findBottomZ(int minSliceSize, double maxBreathSpace) {
        if(slices == null || slices.isEmpty()) {
            return BoxDetector.MISSING_VALUE;
        }
        
        int i = indexOfSliceAt(referenceZ);
        if(i==-1) {
            i = slices.size()/2;
        }
        if(i<0) {
            return BoxDetector.MISSING_VALUE;
        }
        ZSlice previousSlice = slices.get(i);

        for(int j=i;j>=0;j--) {
            ZSlice s = slices.get(j);
            
            if(s.getCoordinateCount()>minSliceSize) {
                double dZ = previousSlice.getMinZValue() - s.getMaxZValue();
                if(dZ > maxBreathSpace) {
                    return previousSlice.getMinZValue();
                }
                else {
                    previousSlice = s;
                }
            }
        }
        
        return previousSlice.getMinZValue();        
    }
    
    /**
     * Returns null for an empty list. On equal zMin the earliest slice is kept, because the
     * comparison is strict.
     */
    private static ZSlice findLowestSlice(List<ZSlice> slices) {
        ZSlice selectedSlice = null;

        for(ZSlice s : slices) {
            if(selectedSlice==null || s.getZMin()<selectedSlice.getZMin()) {
                selectedSlice = s;
            }
        }
        
        return selectedSlice;
    }

    /**
     * Matches on the Z values actually added, not on the nominal slice range. Returns the first
     * match, or -1.
     */
    private int indexOfSliceAt(double z) {
        for(int i=0;i<slices.size();i++) {
            ZSlice s=slices.get(i);
            if(s.getMinZValue() <= z && s.getMaxZValue() >= z) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Needs at least one slice, sorted by Z. The query is clamped to the outer value range. Whole
     * slice counts are summed, so a slice only partly inside [zMin, zMax] adds all its points.
     */
    protected int getPointsCount(double zMin, double zMax) {
        double minZToSearch = slices.get(0).getMinZValue();
        double maxZToSearch = slices.get(slices.size()-1).getMaxZValue();

        if(zMin < minZToSearch) {
            zMin=minZToSearch;
        }
        if(zMax > maxZToSearch) {
            zMax=maxZToSearch;
        }
        int minSliceIndex = indexOfSliceAt(zMin);
        int maxSliceIndex = indexOfSliceAt(zMax);
        if(minSliceIndex == -1) {
            minSliceIndex = indexOfFirstSliceFrom(zMin);
        }
        if(maxSliceIndex == -1) {
            maxSliceIndex = indexOfLastSliceUpTo(zMax);
        }
        
        int totalCount = 0;
        for(int i=minSliceIndex;i<=maxSliceIndex;i++) {
            totalCount += slices.get(i).getCoordinateCount();
        }
        
        return totalCount;
    }

    private int indexOfFirstSliceFrom(double z) {
        for(int i=0;i<slices.size();i++) {
            if(slices.get(i).getMinZValue() >= z) {
                return i;
            }
        }
        return slices.size();
    }

    private int indexOfLastSliceUpTo(double z) {
        for(int i=slices.size()-1;i>=0;i--) {
            if(slices.get(i).getMaxZValue() <= z) {
                return i;
            }
        }
        return -1;
    }

    
}
