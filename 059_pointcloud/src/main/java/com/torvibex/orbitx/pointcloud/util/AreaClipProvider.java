package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * A {@link PointCloudProvider provider} that clips an area.
 * This providers reads all points from the source provider,
 * and select all points that are inside a path : {@link Area}.
 * This type of provider can be used to clip cloudpoint on a
 * given area.
 *
 */

public final class AreaClipProvider implements PointCloudProvider {

    /**
     * The source provider.
     */

    private PointCloudProvider source;

    /**
     * The area to use to clip.
     */

    private Area clipArea;

    /**
     * The clip area bounds.
     * Used to fast-reject points that are not inside
     * the area bounds.
     */

    private Rectangle2D bounds;

    /**
     * The number of discarded points.
     * Used for logging purpose.
     */

    private long discardCount;

    /**
     * Default constructor.
     * @param source the source provider.
     * @param clipArea the clip area.
     */

    public AreaClipProvider(PointCloudProvider source, Area clipArea) {

        this.source = source;
        this.clipArea = clipArea;

        // Bounds are computed once. The rectangle test is cheaper than the area test, so points
        // outside it are rejected before the exact test.
        bounds = clipArea.getBounds2D();
        discardCount = 0;

    }

    @Override
    public final void close() {
        source.close();
    }

    @Override
    public final void rewind() throws Exception {
        source.rewind();
        // The discard counter restarts with the source, so logging starts again from zero.
        discardCount = 0;
    }

    @Override
    public final PointCloudReader hasReader() {
        return source.hasReader();
    }

    @Override

    public final PointAttribute[] getPointAttributes() throws Exception {
        return source.getPointAttributes();
    }

    @Override
    public final boolean hasPointData(String attrName) throws Exception {
        return source.hasPointData(attrName);
    }

    @Override
    public final long getPointCountEstimate() throws Exception {
        // -1 because the number of points inside the area is only known after reading them all.
        return -1;
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {

        CloudPoint point;
        long discarded;

        while ((point = source.nextPoint()) != null) {

            if (!bounds.contains(point.getX(), point.getY())) {

                // discarded takes the value before the increment, so the first discard (0) is
                // logged, then every millionth: 0, 1000000, 2000000.
                discarded = discardCount++;
                if ((discarded % 1000000) == 0) {
                    Message.print("AreaClipProvider", "Area clip discarded " + discarded + " points");
                }

                continue;
            }

            // A point inside the bounds can still lie outside a non-rectangular area, so the exact
            // test is still needed.
            if (clipArea.contains(point.getX(), point.getY())) {
                return point;
            }

            discarded = discardCount++;
            if ((discarded % 1000000) == 0) {
                Message.print("AreaClipProvider", "Area clip discarded " + discarded + " points");
            }
        }

        return null;
    }

    @Override
    public final long skipPoints(long count) throws Exception {
        // Passes this provider rather than the source, so skipping goes through the clipping.
        return StandardProvider.doLazySkipPoints(this, count);
    }

}
