package com.torvibex.orbitx.interactive.path3D.areas;

import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;

/**
 * Area in a grid
 */
public class AreaGrid {
    // ID of the area 
    private String areaId;
    // Geometric data
    private CRSSpatialObject spatialObject;
    /**
     * Constructor AreaGrid
     * @param areaId ID of the area
     * @param spatialObject Geometric object geolocated
     */
    public AreaGrid(String areaId, CRSSpatialObject spatialObject) {
        this.areaId = areaId;
        this.spatialObject = spatialObject;
    }
    /**
     * Get the ID of the area
     * @return Id of the area
     */
    public String getId() {
	    return areaId;
    }
    /**
     * Get the run name
     * @param configId Prefix of the run name
     * @return Run name, or null if the prefix is null or blank
     */
    public String getRunName(String configId)  {
        // A blank or whitespace-only prefix yields null, so callers must handle a missing run
        // name.
        if(configId == null || configId.trim().length() == 0) {
            return null;
        }
        // The prefix is used untrimmed. For example, "cfg" and area "A1" give "cfg_A1", and " cfg"
        // gives " cfg_A1".
        return configId + "_" + areaId;
    }
    /**
     * Get associated geometric data
     * @return Geometric object geolocated
     */
    public CRSSpatialObject getCRSSpatialObject() {
        return spatialObject;
    }
}
