package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * @interface AGeometryTile
 * <p>
 * <p/>
 * A geometry tile represents a block of data inside a hierarchical
 * geometry model.
 * <p/>
 *
 */
public interface AGeometryTile extends DataModelBlock {

    /**
     * With inherit true, a tile without its own range takes the nearest ancestor's; returns null
     * when none is set.
     */
    public Point2D.Double getHeightRange(boolean inherit);

    public void setHeightRange(Point2D.Double aHeightRange);
    
    public String getCRS();

    public OPoint3D getTileMin();
    
    public OPoint3D getTileMax();

    public OPoint3D getTileCenter();

    public AffineTransform getGeoTransform();
  
}
