package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;

import java.util.List;

/**
 * A provider to read directly cloudpoints
 * stored in a list.
 *
 */

public final class CloudPointListProvider implements PointCloudProvider {

    /**
     * The point attributes definitions.
     */

    private PointAttribute attributes[];

    /**
     * The cloudpoints stored in a list.
     */

    private List<CloudPoint> points;

    /**
     * The current position.
     */

    private int position;

    /**
     * Default constructor.
     * The list MUST be unchanged after creation.
     * @param attributes the point attributes
     * @param points the associated cloudpoints.
     * @throws Exception if an error occurs.
     */

    public CloudPointListProvider(PointAttribute[] attributes, List<CloudPoint> points) throws Exception {
        this.attributes = attributes;
        this.points = points;
        // Reading starts at the first point.
        rewind();
    }

    @Override
    public final void close() {

    }

    @Override
    public final void rewind() throws Exception {
        position = 0;
    }

    @Override
    public final PointCloudReader hasReader() {
        return null;
    }

    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        return attributes;
    }

    @Override
    public final boolean hasPointData(String attrName) throws Exception {
        return PointAttribute.hasAttributeName(attributes, attrName);
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {
        if (position >= points.size()) {
            return null;
        }

        // The stored point itself is returned, so changes made by the caller alter the list.
        return points.get(position++);
    }

    @Override
    public final long skipPoints(final long count) throws Exception {

        // A zero or negative count skips nothing.
        if (count <= 0) {
            return 0;
        }

        // skip starts as the number of remaining points. For example, size 10, position 7 and
        // count 5 give skip 3 and position 10.
        int skip = points.size() - position;

        if (skip > count) {
            // This cast keeps the value because count is below skip, which is an int.
            skip = (int) count;
        }

        position += skip;

        return skip;
    }

    @Override
    public final long getPointCountEstimate() throws Exception {
        // This is the full list size, whatever the current position.
        return points.size();
    }


}
