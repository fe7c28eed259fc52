package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;

/**
 * A {@link PointCloudProvider provider} to transform a cloudpoint
 * CRS on the fly.
 * Only the values X, Y and Z of a point are modified.
 *
 */

public final class CRSTransformProvider implements PointCloudProvider {

    /**
     * The source provider.
     */

    private PointCloudProvider source;

    /**
     * The transform to use to transform the
     * point X,Y,Z values.
     */

    private CoordinateTransform transform;

    /**
     * The buffer coordinate to reuse to
     * transform coordinate and reduce
     * memory allocation overhead.
     */

    private Coord3dDouble coordinateBuffer;

    /**
     * Default constructor.
     * @param source the source provider.
     * @param transform the coordinate transform to use.
     */

    public CRSTransformProvider(PointCloudProvider source, CoordinateTransform transform) {
        this.source = source;
        this.transform = transform;
        // One buffer serves every call, so calls to nextPoint must not overlap.
        coordinateBuffer = new Coord3dDouble(0.0, 0.0, 0.0);
    }

    @Override
    public final void close() {
        source.close();
    }

    @Override
    public final void rewind() throws Exception {
        source.rewind();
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
        // The count is unchanged because transforming drops no points.
        return  source.getPointCountEstimate();
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {

        CloudPoint point = source.nextPoint();
        if (point == null) {
            return null;
        }

        coordinateBuffer.setX(point.getX());
        coordinateBuffer.setY(point.getY());
        coordinateBuffer.setZ(point.getZ());

        // The transform is done in place, with the same object as input and output.
        transform.transformTo(coordinateBuffer, coordinateBuffer);

        // The point from the source is modified and returned, not copied. If the source hands out
        // stored points, as CloudPointListProvider does, the stored points change too.
        point.setX(coordinateBuffer.getX());
        point.setY(coordinateBuffer.getY());
        point.setZ(coordinateBuffer.getZ());

        return point;
    }

    @Override
    public final long skipPoints(long count) throws Exception {
        // Skipped points are never returned, so they need no transform.
        return source.skipPoints(count);
    }

}
