/*
 * Orders dataset blocks for the view: blocks whose centers lie closer to the view's pan direction,
 * in 45-degree bands, come first, and blocks in the same band are ordered by planar distance from
 * the view origin. Each comparison transforms both block centers from the data crs into the view
 * crs.
 */
package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Angles;

import java.util.Comparator;

/**
 * Sort model blocks by heading to the view pan.
 */
public final class SortByHeading implements Comparator<DataSetBlock> {
    
    /**
     * Source data crs.
     */
    private String crs;
    
    /**
     * View projection.
     */
    private ViewProjection view;
    
    /**
     * Create a new comparator by heading.
     * @param crs Source data crs.
     * @param view View projection.
     */
    public SortByHeading(String crs, ViewProjection view) {
        this.crs = crs;
        this.view = view;
    }
    
    @Override
    public final int compare(DataSetBlock o1, DataSetBlock o2) {
        OPoint3D p1 = CRSTransform.transformPoint(o1.bounds.getCenterPoint3D(), this.crs, this.view.getCRS());
        double p1pan = ViewProjection.getPanAngle(p1.subtract(this.view.getOrigin()));
        // The absolute pan gap is taken after Angles.deg180.
        double delta1 = Math.abs(Angles.deg180(this.view.getPan() - p1pan));
        OPoint3D p2 = CRSTransform.transformPoint(o2.bounds.getCenterPoint3D(), this.crs, this.view.getCRS());
        double p2pan = ViewProjection.getPanAngle(p2.subtract(this.view.getOrigin()));
        double delta2 = Math.abs(Angles.deg180(this.view.getPan() - p2pan));
        double t1 = delta1;
        double t2 = delta2;
        // Bands are whole multiples of 45 degrees. For example, gaps of 30 and 50 give bands 0 and
        // 1, so the first block sorts ahead even if it is farther away.
        double u1 = Math.floor(delta1 / 45.0);
        double u2 = Math.floor(delta2 / 45.0);
        // Gaps of 10 and 40 share band 0, so distance decides the order instead.
        if (u2 == u1) {
            t1 = p1.getDistance2D(this.view.getOrigin());
            t2 = p2.getDistance2D(this.view.getOrigin());
        }
        // The sign of the difference is returned rather than a cast, so small fractional gaps are
        // not truncated to zero.
        double d = t1 - t2;
        if (d < 0.0)
            return -1;
        else if (d > 0.0)
            return 1;
        else
            return 0;
    }
    
}
