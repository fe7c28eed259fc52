package com.torvibex.app.ext.template_extraction.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

/**
 * This class stores the result of the template extraction.
 *
 */
public final class ExtractResult {

    //Data
    private String id;
    /**
     * This is the identifier of the matched template.
     */
    private String match;
    /**
     * The point is kept in its own CRS and reprojected only on request in getCoordinate.
     */
    private CRSCoordinate crsCoordinate;

    /**
     * Build the results extracts.
     *
     * @param id Result's Identifier
     * @param match Template's identifier
     * @param crsCoordinate Result's point
     */
    public ExtractResult(String id, String match, CRSCoordinate crsCoordinate) {
        this.id = id;
        this.match = match;
        this.crsCoordinate = crsCoordinate;
    }

    /**
     * Get the id of the point.
     *
     * @return the id of the point
     */
    public final String getId() {
        return id;
    }

    /**
     * Get the match of the point.
     *
     * @return the match of the point
     */
    public final String getMatch() {
        return match;
    }

    /**
     * Get the CRS of the point.
     *
     * @return the crs of the point
     */
    public final String getCRS() {
        // This is the CRS the point was stored in, not a requested target CRS.
        return crsCoordinate.getCRS();
    }

    /**
     * Get the coordinates of the result's point.
     *
     * @param targetCRS Target CRS
     * @return coordinates of the result's point
     */
    public final Coordinate getCoordinate(String targetCRS) {
        // A null target means no reprojection: the coordinate is returned in its stored CRS.
        if(targetCRS == null) {
            return crsCoordinate.getCoordinate();
        }
        else {
            return crsCoordinate.transformTo(targetCRS).getCoordinate();
        }
    }

    /**
     * Get the result's point as a Spatial Object.
     *
     * @return the result's point as a Spatial Object
     */
    public final CRSSpatialObject getSpatialObject() {
        // This builds a one-coordinate 3D point in the stored CRS.
        Coordinate[] coordinates = new Coordinate[1];
        coordinates[0] = crsCoordinate.getCoordinate();
        SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, coordinates);
        CRSSpatialObject obj = new CRSSpatialObject(crsCoordinate.getCRS(), sp);

        return obj;
    }
}
