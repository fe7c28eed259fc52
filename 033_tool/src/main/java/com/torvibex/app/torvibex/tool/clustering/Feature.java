/*
 * Wraps a spatial information object with a numeric id, holding a geometry that may be reprojected
 * and a cached 3D bounding-box center used for distance checks. convertCRS must run before
 * getCenter, which reads the stored geometry.
 */
package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;

/**
 * Class Facilitate features clustering.
 * 
 */
public class Feature {
    
    private SpatialInformationObject sio;
    private SpatialObject spatialObject;
    private Coordinate center;
    private int id;
    
    public Feature(int id, SpatialInformationObject sio){
        this.id = id;
        this.sio = sio;
    }

    protected void convertCRS(String crs, String newCrs){
        this.spatialObject = sio.getSpatialObject().transformCRS(crs, newCrs);
    }

    /**
     * The center is computed once, so a later convertCRS call does not refresh it.
     */
    protected Coordinate getCenter(){
        if(center == null){
            center = this.spatialObject.getBounds().getCenter3D();
        }
        return center;
    }

    /**
     * Without a prior convertCRS, the source geometry is used untransformed.
     */
    protected SpatialObject getSpatialObject(){
        if(spatialObject == null){
            spatialObject = sio.getSpatialObject();
        }
        return spatialObject;
    }

    protected SpatialInformationObject getSIO(){
        return this.sio;
    }

    protected int getID(){
        return this.id;
    }
}
