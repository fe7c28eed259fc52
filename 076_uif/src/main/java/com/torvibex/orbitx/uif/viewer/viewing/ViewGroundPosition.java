/*
 * Holds a name, a resource string and a CRS coordinate, with the position readable in its stored
 * CRS or converted to another one.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

public class ViewGroundPosition {

    private String name;
    private String resource;
    private CRSCoordinate position;

    public ViewGroundPosition(String name, String resource, CRSCoordinate position) {
        this.name = name;
        this.resource = resource;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getResource() {
        return resource;
    }

    /**
     * A null crs returns the stored coordinate unchanged; any other value goes through
     * transformTo.
     */
    public CRSCoordinate getPosition(String crs) {
        if (null == crs)
            return position;
        return position.transformTo(crs);
    }

}
