package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.tool.message.Message;

/**
 * This provider applies adjustments to a source pointcloud.
 */
public final class AdjustmentProvider implements PointCloudProvider
{
    
    /**
     * Mode for 'Adjust All' pointcloud adjustments.
     */
    public static final int MODE_ADJUST = 0;
    /**
     * Mode for 'Adjust Part' pointcloud adjustments
     */
    public static final int MODE_CLIP = 1;
    /**
     * Mode for excluding adjusted points from the source cloud.
     */
    public static final int MODE_EXCLUDE = 2;
        
    /**
     * The source pointcloud
     */
    private PointCloudProvider source;
    /**
     * The original coordinate reference system of the source pointcloud
     */
    private String fileCRS;
    /**
     * The adjustment list
     */
    private TAdjustments adjustments;
    /**
     * The operating mode,<br>
     * - MODE_ADJUST: All points in the cloud are provided, adjusted as necessary, except those of 'Remove' adjustments<br>
     * - MODE_CLIP: Only the adjusted points in the cloud are provided
     * - MODE_EXCLUDE: The adjusted points in the cloud are excluded
     */
    private int mode;
    
    /**
     * The metric frame
     */
    private MetricFrame metricFrame;

    /**
     * Simple constructor
     * @param source The source pointcloud
     * @param fileCRS The CRS of the source pointcloud
     * @param adjustments The adjustment list
     * @param mode The operating mode
     */
    public AdjustmentProvider (PointCloudProvider source, String fileCRS, TAdjustments adjustments, int mode)
            throws Exception
    {
        // GPS time is required up front because every point is matched to an adjustment by its
        // time.
        if (! PointAttribute.hasAttribute (source.getPointAttributes(), StandardAttributes.GPS_TIME))
            throw new IllegalArgumentException ("AdjustmentProvider : The pointcloud should have the 'gps_time' attribute");

        // Clipping with no adjustments would yield no points at all, so it is refused.
        if (mode == MODE_CLIP && adjustments.getAdjustments().length == 0)
            throw new IllegalArgumentException ("AdjustmentProvider : Cannot clip a pointcloud without adjustments");

        this.source = source;
        this.fileCRS = fileCRS;
        this.adjustments = adjustments;
        this.mode = mode;

        Message.print("AdjustmentProvider", "Created pointcloud adjustment with source " + source + " and " + adjustments.getAdjustments().length +
                " adjustment segments in mode " + mode);
    }
    
    // Accessors
    
    /**
     * Get the adjustments list
     */
    public final TAdjustments getAdjustments()
    {
        return adjustments;
    }

    // Provider
    
    /**
     * Close the provider
     */
    @Override // PointCloudProvider
    public final void close()
    {
        // Closing this provider closes the source it wraps.
        source.close();
    }
    
    /**
     * Rewind the source provider.
     */
    @Override // PointCloudProvider
    public final void rewind()
        throws Exception
    {
        source.rewind();
    }
    
    /**
     * Get the reader of the source provider, if any.
     */
    @Override // PointCloudProvider
    public final PointCloudReader hasReader()
    {
        return source.hasReader();
    }
    
    /**
     * Get the point attributes in the cloud.
     */
    @Override // PointCloudProvider
    public final PointAttribute[] getPointAttributes()
        throws Exception
    {
        return source.getPointAttributes();
    }

    /**
     * Get whether this provider can handle the given point data
     * @param data The point data
     */
    @Override // PointCloudProvider
    public final boolean hasPointData (String data)
        throws Exception
    {
        return source.hasPointData(data);
    }
    
    /**
     * Get the (estimated) number of points in the cloud.
     */
    @Override // PointCloudProvider
    public final long getPointCountEstimate()
        throws Exception
    {
        return source.getPointCountEstimate();
    }
    
    /**
     * Read the next point from the stream, or NULL if the end of the stream has been reached. This function can throw if there are reading errors
     */
    @Override // PointCloudProvider
    public final CloudPoint nextPoint()
        throws Exception
    {
        // The offset of the current adjustment
        OPoint3D offset = OPoint3D.create();
        // Loops past dropped points until one is returned or the source is exhausted.
        while (true)
        {
            CloudPoint point;
            TAdjustment adjustment;
            boolean hasAdjustment;

            // Get the next pointcloud point. If no points are left in the cloud, return NULL.
            if ((point = source.nextPoint()) == null)
            {
                Message.print ("AdjustmentProvider", "Adjusted all points");
                return null;
            }

            // Create the metric frame from the first point
            if (metricFrame == null)
                metricFrame = new MetricFrame(fileCRS, point.getCoordinate());

            // Get the time attribute
            AttributeValue time;
            if ((time = point.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName())) == null)
            {
                Message.printWarning ("AdjustmentProvider", "No 'GPS_TIME' attribute in source pointcloud");
                // A point without a time attribute ends the stream rather than being skipped.
                return null;
            }
            double secs = time.getFloat8();
            double absTime = StandardAttributes.checkGPSTime(secs);

            // Is the point inside an adjustment?
            if (! (hasAdjustment = ((adjustment = adjustments.getAdjustment(absTime, offset)) != null)))
            {
                // Nope
                // If clip then ignore the point,
                // otherwise (adjust or exclude) return the point
                if (mode == MODE_CLIP)
                    continue;
                else
                    return point;
            }
            
            // The point is inside an adjustment.
            
            // Displace the point
            point.setX(metricFrame.fromMetricX(metricFrame.toMetricX(point.getX()) + offset.getX()));
            point.setY(metricFrame.fromMetricY(metricFrame.toMetricY(point.getY()) + offset.getY()));
            point.setZ(metricFrame.fromMetricZ(metricFrame.toMetricZ(point.getZ()) + offset.getZ()));

            // Adjust or clip?
            if (mode == MODE_CLIP)
                // Keep only the adjusted points
                return point;
            else if (mode == MODE_EXCLUDE)
                // Reject all adjust parts
                continue;

            // Adjust
            // Points of a 'Remove' adjustment are dropped
            boolean isBase = adjustment != null && adjustment.getMode().equals("Remove");
            if (! isBase)
                return point;
        }
    }
    
    /**
     * Skip points in the cloud. Returns the number of point skipped
     * @param count The number of points to skip
     */
    @Override // PointCloudProvider
    public final long skipPoints (long count)
        throws Exception
    {
        return StandardProvider.doLazySkipPoints (this, count);
    }

}
