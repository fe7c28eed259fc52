package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.rendergl.data.DataModel;

/**
 * @interface AGeometryModel
 * <p>
 * <p/>
 * A geometry model represents a collection of geometry data organized in
 * a hierarchical block structure, using an external file format or a
 * processing algorithm. A geometry model has a fixed extent, and a fixed
 * CRS representing the data.
 * <p/>
 *
 */
public interface AGeometryModel extends DataModel {
    /**
     * Returns the fixed CRS of the model data; EllipsoidModel always returns the CRS built from
     * code "4326".
     */
    CRS getCRS();
}
