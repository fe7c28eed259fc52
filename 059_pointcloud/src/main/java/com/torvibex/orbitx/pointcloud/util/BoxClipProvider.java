package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.message.Message;

/**
 * A {@link PointCloudProvider provider} that clips a box.
 * This providers reads all points from the source provider,
 * and select all points that are inside a box.
 * This type of provider can be used to clip cloudpoint on a
 * given box.
 *
 */

public final class BoxClipProvider implements PointCloudProvider {

    /**
     * The source provider.
     */

    private PointCloudProvider source;

    /**
     * The box to use to clip.
     */

    private SpatialBox box;

    /**
     * The CRS transform required to convert from the provider CRS
     * to the box CRS.
     */

    private CRSTransform transform;

    /**
     * The number of discarded points.
     * Used for logging purpose.
     */

    private long discardCount;

    /**
     * Default constructor.
     * @param source the source provider.
     * @param crs the provider CRS.
     * @param box the box.
     */

    public BoxClipProvider(PointCloudProvider source, String crs, SpatialBox box) {

        this.source = source;
        this.box = box;

        // The transform is created only when the CRS strings differ; equal strings mean the points
        // are tested as read. The box CRS must not be null.
        if (!this.box.getCRS().equals(crs)) {
            transform = new CRSTransform(crs, this.box.getCRS());
        }

        discardCount = 0;

    }

    @Override
    public final void close() {
        source.close();
    }

    @Override
    public final void rewind() throws Exception {
        source.rewind();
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
        // -1 because the number of points inside the box is unknown until all are read.
        return -1;
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {

        CloudPoint point;
        long discarded;

        while ((point = source.nextPoint()) != null) {

            OPoint3D p = point.getOPoint3D();

            // Transform to the box CRS.

            if (transform != null) {
                // Only the tested copy is transformed. The returned point keeps its source CRS
                // coordinates.
                p = OPoint3D.fromCoordinate(transform.transform(p.getCoordinate()), true);
            }

            if (box.containsPoint(p)) {
                return point;
            }

            // discarded is taken before the increment, so discards 0, 1000000, 2000000 are logged.
            discarded = discardCount++;
            if ((discarded % 1000000) == 0) {
                Message.print("BoxClipProvider", "Box clip discarded " + discarded + " points");
            }
        }

        return null;
    }

    @Override
    public final long skipPoints(long count) throws Exception {
        return StandardProvider.doLazySkipPoints(this, count);
    }
}
