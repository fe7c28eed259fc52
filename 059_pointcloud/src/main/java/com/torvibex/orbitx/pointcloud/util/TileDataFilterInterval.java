package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileDataFilter;

import java.util.ArrayList;

/**
 * Decimating tile data filter. If the number of points exceeds
 * a maximum number, decimate by a scale such that the remaining
 * number of points fits in the maximum count.
 */
public final class TileDataFilterInterval implements TileDataFilter {

    private int maxPoints;

    /*
    Transient list of sampled points, then copied to the point list.
     */
    private ArrayList<CloudPoint> sampleBuffer;



    /**
     * maxPoints must be at least 1, because it is both a divisor and the initial buffer capacity.
     */
    public TileDataFilterInterval(int maxPoints) {
        this.maxPoints = maxPoints;
        this.sampleBuffer = new ArrayList<>(maxPoints);
    }



    @Override
    public final void filterTileData(String cloudName, Grid3D grid,
            GridPoint3D tile, ArrayList<CloudPoint> pointList) throws Exception {

        // If there are more points than the maximum count, create
        // the stride interval at which to decimate the point cloud.

        if (pointList.size() > maxPoints) {


            // Adding one to the ratio keeps the number of sampled
            // points within the maximum count.

            int scale = 1 + pointList.size() / maxPoints;

            // Copy sampled points into buffer.
            sampleBuffer.clear();

            // For example, 2,500 points with a maximum of 1,000 give a scale of 1 + 2 = 3, keeping
            // indices 0, 3, …, 2499 for 834 points. Exactly 2,000 points also give a scale of 3
            // and keep 667.
            for (int i = 0; i < pointList.size(); i += scale) {
                CloudPoint sample = pointList.get(i);
                sampleBuffer.add(sample);
            }

            // Replace point list with buffer of sampled points.
            pointList.clear();
            // The buffer is shared across calls, so one instance must not filter two tiles at the
            // same time.
            pointList.addAll(sampleBuffer);

        }

    }



}
