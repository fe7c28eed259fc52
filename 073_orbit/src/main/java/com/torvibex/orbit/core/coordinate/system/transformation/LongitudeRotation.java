package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Class representing the longitude rotation operation method.
 */

public final class LongitudeRotation extends OperationMethod {

    /**
     * EPSG code of this operation method.
     */
    public static final int METHOD_CODE = 9601;

    /**
     * Longitude offset of this longitude rotation.
     */
    private double longitudeOffset;

    /**
     * Creates a longitude rotation operation method with a set of parameters.
     *
     * @param parameters : the parameters for this longitude rotation.
     */
    public LongitudeRotation(ParameterValueList parameters) {
        // This parameter code must match the one create() writes.
        super(METHOD_CODE, "Longitude rotation", parameters);
        longitudeOffset = parameters.getValue(8602);
    }

    /**
     * Creates a longitude rotation with all its parameters.
     *
     * @param longitudeOffset : Longitude offset value.
     * @return the longitude rotation operation method.
     */
    public static LongitudeRotation create(double longitudeOffset) {
        ParameterValueList parameters = new ParameterValueList();
        parameters.add(new ParameterValue(8602, longitudeOffset, null));

        return new LongitudeRotation(parameters);
    }

    /* overriding methods */

    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // Geocentric in, geocentric out. The offset is applied to the geographic longitude in
        // between. The source and dest ellipsoids may differ, and both CRS arguments must be
        // non-null.
        Coord3dDouble geographicCoordinate = new Coord3dDouble(0.0, 0.0, 0.0);
        source.getDatum().getEllipsoid().toGeoGraphic(sourceCoord, geographicCoordinate);
        // The offset is added without wrapping, in whatever units toGeoGraphic produces.
        geographicCoordinate.setX(geographicCoordinate.getX() + longitudeOffset);
        dest.getDatum().getEllipsoid().toGeoCentric(geographicCoordinate, destCoord);
    }

    @Override
    public final void reverse(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // Mirrors forward: it starts from the dest ellipsoid and subtracts the offset.
        Coord3dDouble geographicCoordinate = new Coord3dDouble(0.0, 0.0, 0.0);
        dest.getDatum().getEllipsoid().toGeoGraphic(destCoord, geographicCoordinate);
        geographicCoordinate.setX(geographicCoordinate.getX() - longitudeOffset);
        source.getDatum().getEllipsoid().toGeoCentric(geographicCoordinate, sourceCoord);
    }

    /**
     * Creates the inverse of this longitude rotation, that is
     * a longitude rotation with an angle in sign of the original one.
     */
    public final LongitudeRotation createInverse() {
        // Negating the offset exactly undoes the rotation.
        return create(-longitudeOffset);
    }
}
