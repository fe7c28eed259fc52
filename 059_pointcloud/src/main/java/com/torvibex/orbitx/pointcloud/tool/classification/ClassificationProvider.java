package com.torvibex.orbitx.pointcloud.tool.classification;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;

/**
 * Provider that only passes the points of a source provider having a given classification.
 */
public final class ClassificationProvider implements PointCloudProvider {

    // Source provider
    private PointCloudProvider source;
    // Classification to filter
    private int classification;

    /**
     * Create a new classification filtering point cloud provider.
     * @param source Source point cloud provider.
     * @param classification Class to filter
     */
    public ClassificationProvider(
            final PointCloudProvider source,
            final int classification) {
        // The source is not copied; this provider reads, rewinds and closes that same instance.
        this.source = source;
        this.classification = classification;
    }

    /**
     * Close the point cloud.
     */
    public final void close() {
        source.close();
    }

    /**
     * Rewind the point cloud to its origin.
     * @throws Exception
     */
    public final void rewind()
            throws Exception {
        source.rewind();
    }

    /**
     * Return the point cloud reader if part of the system, or null else.
     * @return Reader instance.
     */
    public final PointCloudReader hasReader() {
        return(source.hasReader());
    }

    /**
     * Get the point attributes of the point cloud.
     * @return List of point attributes (some may be the same as requested).
     * @throws Exception
     */
    public final PointAttribute[] getPointAttributes()
            throws Exception {
        return(source.getPointAttributes());
    }

    /**
     * Get information on whether this point data is available in all points.
     * If this point data is just partially available, for example in only
     * a few points, or in different spatial areas, this method returns false.
     * @param name Name of point data attribute.
     * @return True if attribute is available for all points.
     * @throws Exception
     */
    public final boolean hasPointData(
            final String name)
            throws Exception {
        return(source.hasPointData(name));
    }

    /**
     * Get an estimate of the point count, -1 for unknown.
     * @return Count.
     * @throws Exception
     */
    public final long getPointCountEstimate()
            throws Exception {
        // The filtered count cannot be known without reading every source point, so the estimate
        // is always reported as unknown.
        return(-1);
    }

    /**
     * Return the next point, or null when at end of point cloud.
     * @return Point instance.
     * @throws Exception
     */
    public final CloudPoint nextPoint()
            throws Exception {
        CloudPoint point;
        AttributeValue attr;
        // Points without a classification attribute, or with one of another type, are dropped
        // rather than returned, so an unclassified cloud yields no points at all.
        while((point = source.nextPoint()) != null) {
            if((attr = point.getNamedAttributeValue(
                    StandardAttributes.CLASSIFICATION.getName())) != null) {
                if(attr.getType() == StandardAttributes.CLASSIFICATION.getType()) {
                    int clazz = attr.getInt1();
                    // Values outside 0..255 are skipped, so a requested classification outside
                    // that range never matches and the provider returns nothing.
                    if(clazz < 0 || clazz > 255) {
                        continue;
                    }
                    if(clazz == classification) {
                        return(point);
                    }
                }
            }
        }
        return(null);
    }

    /**
     * Skip the given number of points.
     * @param npoints Number of points.
     * @return Number of points actually skipped (less than requested when end
     *         of point cloud is reached).
     * @throws Exception
     */
    public final long skipPoints(
            final long npoints)
            throws Exception {
        // Skipping reads through nextPoint, so the skipped count covers only matching points, not
        // raw source points.
        return(StandardProvider.doLazySkipPoints(this, npoints));
    }
}
