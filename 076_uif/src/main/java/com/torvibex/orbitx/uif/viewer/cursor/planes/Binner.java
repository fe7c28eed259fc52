package com.torvibex.orbitx.uif.viewer.cursor.planes;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.Numbers;

// histogram of values along an axis, used to find the densest window of values
final class Binner {
    private double binWidth;
    private int[] bins;
    private double origin;
    private int count;
    private int minBin;
    private int maxBin;

    Binner(double minSize) {

        // Fixed 0.01 bin width and 256 bins cover about ±1.28 around the first value added.
        this.binWidth = 0.01;
        this.bins = new int[256];

        reset();
    }

    final void reset() {

        // clear all bins
        this.origin = 0.0;
        this.count = 0;
        for (int i = 0; i < this.bins.length; i++) {
            this.bins[i] = 0;
        }
        // Min and max start inverted, so the first stored value sets both.
        this.minBin = this.bins.length;
        this.maxBin = 0;
    }

    final void add(double value) {
        // The first value becomes the origin and lands in the centre bin, 128.
        if (this.count == 0) {
            this.origin = value;
        }

        this.count++;

        // For example, origin 10.0 and value 10.035 give 128 + 3.5, which floors to bin 131.
        // Values outside the 256 bins still raise count but are stored nowhere.
        int bin = Numbers.floorToInt(0.5f * this.bins.length + (value - this.origin) / this.binWidth);
        if (bin >= 0) {
            if (bin < this.bins.length) {
                this.bins[bin]++;
                if (bin < this.minBin) {
                    this.minBin = bin;
                }
                if (bin > this.maxBin) {
                    this.maxBin = bin;
                }
            }
        }
    }

    /**
     * Sums the bins in [bin, bin + width), clipped to the array.
     */
    private int sumBins(int bin, int width) {
        int from = bin;
        int to = bin + width;
        if (from < 0) {
            from = 0;
        }
        if (to > this.bins.length) {
            to = this.bins.length;
        }

        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += this.bins[i];
        }
        return sum;
    }

    final PlaneScore bestWindowScore(double dx, String name, OLine3D line) {
        if (this.count == 0) return null;

        // adjust window size by bin size
        int width = Numbers.roundToInt(0.05 / this.binWidth);
        if (width <= 0) width = 1;

        // find window offset by sliding the window from minBin to maxBin
        int offset = this.minBin;
        int max = maxBin - minBin + 1;
        // Only strict improvements replace the best, so ties keep the earliest window. When the
        // occupied range is narrower than the window, offset stays at minBin. If every value fell
        // outside the bins, minBin is still 256, so the resulting count is 0.
        int sliding = max - width + 1;
        if (sliding > 0) {
            offset = 0;

            int bestWidth = 0;

            for (int w = 0; w < sliding; w++) {
                int sum = sumBins(this.minBin + w, width);
                if (sum > bestWidth) {
                    offset = w;
                    bestWidth = sum;
                }
            }

            offset += this.minBin;
        }

        // compute score using the best offset
        int count = sumBins(offset, width);

        // now compute a value somewhere between the min and max of bin window
        double value = this.origin + this.binWidth * ((offset + 0.5f * width) - 0.5f * this.bins.length);
        return new PlaneScore(name, line, value, 0.05, count);
    }
}
