/*
 * Histograms scalar values into fixed-width bins keyed relative to the first value added, then
 * picks the densest fixed-width window and turns it into a PlaneScore2ridges. Callers add values
 * with addValue, call findBestPlane, and call reset before reusing the binner for a new set of
 * values.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.mutable.MInteger;

import java.util.TreeMap;

final class Binner2ridges {
    private double origin;
    /**
     * Bin width in the same units as the values; findBestPlane converts its window width of 0.05
     * into a bin count from it.
     */
    private double binSize = 0.01;
    /**
     * Sparse histogram: only bins that received a value have an entry, and TreeMap ordering gives
     * the first and last occupied keys directly.
     */
    private TreeMap<Integer, MInteger> bins = new TreeMap();

    Binner2ridges(double binSize) {
        
    }

    final void reset() {
        this.bins.clear();
    }

    final void addValue(double value) {
        if (this.bins.size() == 0) {
            // The origin is set only while the histogram is empty, so after reset the next value
            // becomes the new origin and lands in bin 0.
            this.origin = value;
        }
        // Floor keeps values below the origin in negative bins: with origin 1.000 and bin size
        // 0.01, value 0.995 gives floor(-0.5) = -1, not 0.
        Integer binNbr = new Integer((int)Math.floor((value - this.origin) / this.binSize));
        MInteger mi = this.bins.get(binNbr);
        if (mi == null) {
            mi = new MInteger(0);
            this.bins.put(binNbr, mi);
        }
        mi.increase();
    }

    private static int sumBins(int offset, int range, TreeMap<Integer, MInteger> bins) {
        int sum = 0;
        for (int i = 0; i < range; ++i) {
            MInteger mInteger = bins.get(offset + i);
            // Missing bins count as zero, so windows spanning gaps still sum correctly.
            if (mInteger == null) continue;
            sum += mInteger.get();
        }
        return sum;
    }

    /**
     * Slides a window of 0.05 / 0.01 = 5 bins over the occupied key range and keeps the start with
     * the highest count. Returns null when no value was added. The position is the window's middle: a
     * best start 3 bins past the first key gives (3 + 2.5) * 0.01 = 0.055 above origin.
     */
    final PlaneScore2ridges findBestPlane(double angleError, String type, OLine3D surfaceAxis) {
        int startBin;
        if (this.bins.size() == 0) {
            return null;
        }
        int bestBinStart = -1;
        int bestBinSum = 0;
        // 0.05 / 0.01 rounds to 5 bins; the clamp below keeps at least one bin when the bin size
        // is large.
        int rangeWidth = (int)Math.round(0.05 / this.binSize);
        if (rangeWidth <= 0) {
            rangeWidth = 1;
        }
        startBin = this.bins.firstKey();
        // Number of window starts that fit between the first and last keys: with keys 0..9 and
        // width 5 this is 10 - 5 + 1 = 6 starts, and a span narrower than the window clamps to a
        // single start.
        int end = this.bins.lastKey() - startBin + 1 - rangeWidth + 1;
        if (end <= 0) {
            end = 1;
        }
        for (int offset = 0; offset < end; ++offset) {
            int binSum = Binner2ridges.sumBins(startBin + offset, rangeWidth, this.bins);
            // Strict comparison keeps the earliest start among equal sums; the first iteration is
            // always taken because bestBinStart is still -1.
            if (bestBinStart >= 0 && binSum <= bestBinSum) continue;
            bestBinStart = offset;
            bestBinSum = binSum;
        }
        startBin = startBin + bestBinStart;
        int pointCount = Binner2ridges.sumBins(startBin, rangeWidth, this.bins);
        double position = this.origin + ((double)startBin + 0.5 * (double)rangeWidth) * this.binSize;
        PlaneScore2ridges planeScore = new PlaneScore2ridges(type, surfaceAxis, position, 0.05, pointCount);
        return planeScore;
    }
}
