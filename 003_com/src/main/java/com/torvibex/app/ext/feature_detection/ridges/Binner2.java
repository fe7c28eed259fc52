/*
 * Counts values into fixed-width integer bins measured from the first value added, then slides a
 * window of about 0.05 units across the bins to find the densest slice and returns it as a
 * PlaneScore2.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.mutable.MInteger;

import java.util.TreeMap;

final class Binner2 {

    private double binWidth = 0.01;

    private double origin;

    private TreeMap<Integer, MInteger> bins;

    Binner2(double binWidth) {
        this.binWidth = binWidth;
        this.bins = new TreeMap<>();
    }

    final void clear() {
        bins.clear();
    }

    final void add(double value) {
        // The origin is reset whenever the bins are empty, including after clear(); later values
        // below it get negative keys.
        if (bins.size() == 0) {
            origin = value;
        }
        // With origin 1.0 and width 0.01, the value 1.034 gives floor(3.4) = 3.
        Integer bin = new Integer((int)Math.floor((value - origin) / binWidth));

        MInteger currentVal;
        if ((currentVal = bins.get(bin)) == null) {
            currentVal = new MInteger(0);
            bins.put(bin, currentVal);
        }
        currentVal.increase();
    }

    /**
     * Bins that were never filled count as zero.
     */
    private static int sumRange(int min, int width, TreeMap<Integer, MInteger> bins) {
        int sum = 0;
        for (int i = 0; i < width; i += 1) {
            MInteger count;
            if ((count = bins.get(min + i)) != null) {
                sum += count.get();
            }
        }
        return sum;
    }

    final PlaneScore2 scoreBestPlane(double axisMax, String name, OLine3D axis) {

        if (bins.size() == 0) {
            return null;
        }

        // determine height of plane slice in terms of bin widths

        int planeHeight = (int)Math.round(0.05 / binWidth);

        // A bin width above 0.1 rounds to zero bins, so the window is kept at least one bin tall.
        if (planeHeight <= 0) planeHeight = 1;

        // determine the mid point of the range of bins with the greatest
        // cumulative weight

        TreeMap<Integer, MInteger> maxRangeBins = bins;

        int maxRangeWidth = planeHeight;

        int maxRangeValue = -1;

        int maxRangeArea = 0;

        int min = bins.firstKey();

        // Keys 0..9 with a window of 5 give 6 start positions; a narrower key span still gets one.
        int cycles = bins.lastKey() - min + 1 - maxRangeWidth + 1;

        if (cycles <= 0) cycles = 1;

        for (int i = 0; i < cycles; i += 1) {
            int area = sumRange(min + i, maxRangeWidth, maxRangeBins);
            // Strict comparison keeps the earliest window on ties.
            if (maxRangeValue < 0 || area > maxRangeArea) {
                maxRangeValue = i;
                maxRangeArea = area;
            }
        }

        int maxRangeMin = min + maxRangeValue;

        int maxCount = sumRange(maxRangeMin, planeHeight, this.bins);

        // Origin 1.0, start 3, height 5, width 0.01 gives a midpoint of 1.055.
        double maxRangeMidPoint = origin + (maxRangeMin + 0.5 * planeHeight) * binWidth;

        return new PlaneScore2(name, axis, maxRangeMidPoint, 0.05, maxCount);
    }

}
