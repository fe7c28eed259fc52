package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * A record to check the density of points
 * in a 2D area.
 *
 */

final class DensityCheck {

    /** The number of points in the area. */

    long count;

    /** The number of cells in the area. */

    int cellCount;

    /** The area to test. */

    SpatialBounds bounds;

    /** The minimum x. */

    double minX;

    /** The minimum y. */

    double minY;

    /** The maximum x. */

    double maxX;

    /** The maximum y. */

    double maxY;

    /** The cell width. */

    double cellWidth;

    /** The cell height. */

    double cellHeight;

    /** The current maximum density of a cell. */

    double density;

    /** The internal index of the cell. */

    int index;

}
