/*
 * Vertical model for NAP heights that reads its grid value from NLRdNapTrans2008 and is available
 * only when that class reports its grids. Positions in another horizontal CRS are first
 * transformed to 2D WGS 84 longitude and latitude, then the value is looked up. toLocalHeight
 * subtracts that value from z and toEllipsoidHeight adds it, so the two calls undo each other.
 */
package com.torvibex.orbit.core.coordinate.system.vertical;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.system.VerticalModel;
import com.torvibex.orbit.core.coordinate.system.projection.NLRdNapTrans2008;

import java.awt.geom.Rectangle2D;

/**
 * Dutch NAP heights from the RDNAPTRANS 2008 geoid grid of NLRdNapTrans2008 (the NL_*.grd files
 * in the system CRS folder). The NAP height is the ellipsoid height less the grid value.
 */
public final class NLNap implements VerticalModel {

    /**
     * Vertical datum Normaal Amsterdams Peil and its height CRS "NAP height".
     */
    public static final int NAP_DATUM_CODE = 5109;
    public static final int NAP_HEIGHT_CRS_CODE = 5709;

    @Override
    public final boolean isAvailable() {
        return NLRdNapTrans2008.isAvailable();
    }

    @Override
    public final int[] getVerticalCRSCodes() {
        return new int[] { NAP_HEIGHT_CRS_CODE };
    }

    @Override
    public final int[] getHorizontalCRSCodes() {
        // Amersfoort / RD New, ETRS89 and WGS 84
        return new int[] { 28992, 4258, 4326 };
    }

    @Override
    public final boolean supportsVerticalDatum(int verticalDatumCode) {
        return verticalDatumCode == NAP_DATUM_CODE;
    }

    @Override
    public final boolean isValid(CRS crs) {
        // A CRS qualifies only when it is vertical and its datum code equals NAP_DATUM_CODE; null
        // gives false.
        return crs != null && crs.isVertical() && supportsVerticalDatum(crs.getDatumCode());
    }

    /**
     * The grid is read whole, so any area is ready.
     */
    @Override
    public final Rectangle2D prepareForArea(String horizontalCRSID, Rectangle2D waitedArea) throws Exception {
        // Nothing is loaded here, so the area is returned unchanged.
        return waitedArea;
    }

    /**
     * Grid value at the position, taken as ETRS89 (WGS 84) longitude and latitude in degrees.
     */
    private static double getNap(CRS horizontalCRS, Coordinate coordinate) throws Exception {
        Coord3dDouble lonLat = new Coord3dDouble(coordinate.getX(), coordinate.getY(), coordinate.getZ());
        // Codes are compared as integers; a null CRS takes the coordinate as longitude and
        // latitude already.
        if (horizontalCRS != null && horizontalCRS.getCode() != CRS.WGS84_2D_CRS_CODE) {
            Transform.transformCRS(horizontalCRS, coordinate, CRS.getWGS84_2D(), lonLat);
        }
        // the grid is indexed by longitude, then latitude, as in NLRdNapTrans2008.etrs2rdnap
        return NLRdNapTrans2008.nap(lonLat.getX(), lonLat.getY());
    }

    @Override
    public final double toLocalHeight(CRS horizontalsourceCRS, Coordinate sourceCoordinate) throws Exception {
        // Example: ellipsoid height 45.0 with a grid value of 43.0 gives NAP height 2.0.
        return sourceCoordinate.getZ() - getNap(horizontalsourceCRS, sourceCoordinate);
    }

    @Override
    public final double toEllipsoidHeight(CRS horizontalsourceCRS, Coordinate sourceCoordinate) throws Exception {
        return sourceCoordinate.getZ() + getNap(horizontalsourceCRS, sourceCoordinate);
    }

    @Override
    public final String toString() {
        return "[NLNap:crs=" + NAP_HEIGHT_CRS_CODE + "]";
    }
}
