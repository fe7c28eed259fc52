package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.Comparator;

/**
 * Sort model blocks by distance to the view origin.
 */
public final class SortByDistance implements Comparator<DataSetBlock> {
    
    /**
     * Source data crs.
     */
    private String sourceCRS;
    
    /**
     * Object space crs.
     */
    private String targetCRS;
    
    /**
     * View origin.
     */
    private OPoint3D origin;
    
    /**
     * Create a new comparator by distance.
     * @param sourceCRS Source data crs.
     * @param targetCRS Object space crs.
     * @param origin View origin.
     */
    public SortByDistance(String sourceCRS, String targetCRS, OPoint3D origin) {
        this.sourceCRS = sourceCRS;
        this.targetCRS = targetCRS;
        this.origin = origin;
    }
    
    @Override
    public final int compare(DataSetBlock o1, DataSetBlock o2) {
        // Block centers are moved into the target CRS before measuring, because the origin is
        // given in that space.
        OPoint3D p1 = CRSTransform.transformPoint(o1.bounds.getCenterPoint3D(), this.sourceCRS, this.targetCRS);
        OPoint3D p2 = CRSTransform.transformPoint(o2.bounds.getCenterPoint3D(), this.sourceCRS, this.targetCRS);
        // Only 2D distance counts, so height is ignored and nearer blocks sort first. The sign is
        // mapped to -1, 0 or 1 because casting the difference would truncate, for example turning
        // 0.4 into 0.
        double d = p1.getDistance2D(this.origin) - p2.getDistance2D(this.origin);
        if (d < 0.0)
            return -1;
        else if (d > 0.0)
            return 1;
        else
            return 0;
    }
    
}
