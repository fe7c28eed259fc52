/*
 * Wraps another point-cloud provider and passes on only the points a selection model accepts, or,
 * with rejectValue set, only those it refuses. Closing, rewinding, reader and attribute queries go
 * straight to the source, so the wrapper shares the source's position.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;

/*
 *   rejectValue = true: points are returned if not accepted by the selection model.
 *   rejectValue = false: points are returned if accepted by the selection model.
 */

public final class SelectionProvider implements PointCloudProvider {

    /**
     * Also receives the provider the point was read from; exceptions it throws propagate out of
     * nextPoint.
     */
    public interface SelectionModel {

        public boolean acceptsPoint(PointCloudProvider tile, CloudPoint point) throws Exception;

    }

    private PointCloudProvider source;
    private SelectionModel selectionModel;
    private boolean rejectValue;

    public SelectionProvider(PointCloudProvider source,
            SelectionModel selectionModel, boolean rejectValue) {
        this.source = source;
        this.selectionModel = selectionModel;
        this.rejectValue = rejectValue;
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
    public final boolean hasPointData(String attributeName) throws Exception {
        return source.hasPointData(attributeName);
    }

    /**
     * Returns -1 instead of the source's estimate, because how many points pass the model is not
     * known until they are read.
     */
    @Override
    public final long getPointCountEstimate() throws Exception {
        return -1L;
    }

    /**
     * Reads source points until one's acceptance differs from rejectValue, and returns null once
     * the source runs out. A model that passes nothing drains the whole source first.
     */
    @Override
    public final CloudPoint nextPoint() throws Exception {
        CloudPoint point;
        do {
            if ((point = source.nextPoint()) == null) {
                return null;
            }
        } while (selectionModel.acceptsPoint(source, point) == rejectValue);
        return point;
    }

    @Override
    public final long skipPoints(long count) throws Exception {
        return StandardProvider.doLazySkipPoints(this, count);
    }

}
