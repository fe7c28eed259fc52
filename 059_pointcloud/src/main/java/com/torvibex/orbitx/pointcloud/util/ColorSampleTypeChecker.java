package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;

/**
 * Simple processor to check if a tile has
 * only zero colors or if it have at least one
 * non-zero color.
 *
 */

public final class ColorSampleTypeChecker implements PointCloudProcessor {

    /**
     * If a non-zero color has been found.
     */

    private boolean colorFound;

    /**
     * Default constructor.
     */

    public ColorSampleTypeChecker() {
        colorFound = false;
    }

    /**
     * True if a non-zero color has been found, or false
     * otherwise.
     * @return the check result.
     */

    public final boolean hasColor() {
        return colorFound;
    }

    @Override
    public final void processPoint(CloudPoint point) {
        // The flag only ever goes from false to true. A reused instance keeps a found color, so
        // use one instance per check.
        if (point.getColor() != 0) {
            colorFound = true;
        }
    }

}
