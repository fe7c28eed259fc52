package com.torvibex.orbit.core.coordinate.system.conversion;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Geographic/Geocentric conversions (9602).
 */
public final class GeoGraphicGeoCentric extends OperationMethod {

    public static final int METHOD_CODE = 9602;

    public GeoGraphicGeoCentric(ParameterValueList parameterValues) {
        super(METHOD_CODE, "Geographic/geocentric conversions", null);
    }

    /**
     * Convert a {@link Coordinate} to geographic coordinates.
     * @param sourceCrs Source arbitrary CRS
     * @param sourceCoordinate Source coordinate to transform
     * @param targetCrs Target arbitrary CRS
     * @param targetCoordinate Output coordinate, to take transformation result
     */
    @Override
    public final void forward(CRS sourceCrs, Coordinate sourceCoordinate, CRS targetCrs, Coordinate targetCoordinate) {
        // Both CRSs must share an ellipsoid code. The conversion below uses only the source
        // ellipsoid, so any mismatch is rejected here instead of converting with one ellipsoid for
        // both sides.
        if (sourceCrs.getEllipsoid().getCode() != targetCrs.getEllipsoid().getCode()) {
            throw new IllegalArgumentException("GeoGraphicGeoCentric : Different ellipsoid " +
                    sourceCrs.getEllipsoid() + " <> " + targetCrs.getEllipsoid());
        }
        // Reads sourceCoordinate as geocentric and writes the geographic result into
        // targetCoordinate.
        sourceCrs.getEllipsoid().toGeoGraphic(sourceCoordinate, targetCoordinate);
    }

    /**
     * Convert a {@link Coordinate} to geocentric coordinates.
     * @param sourceCrs Source arbitrary CRS
     * @param sourceCoordinate Output coordinate, to take transformation result
     * @param targetCrs Target arbitrary CRS
     * @param targetCoordinate Target coordinate to transform
     */
    @Override
    public final void reverse(CRS sourceCrs, Coordinate sourceCoordinate, CRS targetCrs, Coordinate targetCoordinate) {
        if (sourceCrs.getEllipsoid().getCode() != targetCrs.getEllipsoid().getCode()) {
            throw new IllegalArgumentException("GeoGraphicGeoCentric : Different ellipsoid " +
                    sourceCrs.getEllipsoid() + " <> " + targetCrs.getEllipsoid());
        }
        // The arguments are swapped relative to forward: the geographic targetCoordinate is read,
        // and the geocentric result goes into sourceCoordinate.
        sourceCrs.getEllipsoid().toGeoCentric(targetCoordinate, sourceCoordinate);
    }

}
