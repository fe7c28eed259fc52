package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Geocentric translation implementation of the Geocentric translation
 * operation method.
 */

public final class GeoCentricTranslation extends OperationMethod {

    /**
     * EPSG code for this geocentric translation operation method.
     */
    public static final int METHOD_CODE = 9603;

    /**
     * Translation in X.
     */
    private double translationX;

    /**
     * Translation in Y.
     */
    private double translationY;

    /**
     * Translation in Z.
     */
    private double translationZ;

    /**
     * Creates a geocentric translation operation method initialized with a
     * list of parameters.
     *
     * @param parameters : the parameters to be used for this geocentric translation.
     */
    public GeoCentricTranslation(ParameterValueList parameters) {
        // These parameter codes must match the ones create() writes.
        super(METHOD_CODE, "Geocentric translations", parameters);

        translationX = parameters.getValue(8605);
        translationY = parameters.getValue(8606);
        translationZ = parameters.getValue(8607);
    }

    /**
     * Creates a geocentric translation with all its parameters.
     *
     * @param translationX : translation in X (dX)
     * @param translationY : translation in Y (dY)
     * @param translationZ : translation in Z (dZ)
     * @return the geocentric translation operation method.
     */
    public static GeoCentricTranslation create(double translationX,
                                               double translationY,
                                               double translationZ) {
        ParameterValueList values = new ParameterValueList();
        values.add(new ParameterValue(8605, translationX, null));
        values.add(new ParameterValue(8606, translationY, null));
        values.add(new ParameterValue(8607, translationZ, null));

        return new GeoCentricTranslation(values);
    }

    /**
     * Returns all the parameters of this geocentric translation as
     * a vector.
     */
    public final double[] getParameters() {
        // Returns a new array on each call, in the order dX, dY, dZ.
        double[] parameters = new double[3];
        parameters[0] = translationX;
        parameters[1] = translationY;
        parameters[2] = translationZ;

        return parameters;
    }

    /* overriding methods of OperationMethod */
    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // All components are read before writing, so the source and destination may be the same
        // object.
        double x = sourceCoord.getX();
        double y = sourceCoord.getY();
        double z = sourceCoord.getZ();

        destCoord.setX(x + translationX);
        destCoord.setY(y + translationY);
        destCoord.setZ(z + translationZ);
    }

    /**
     * This reads destCoord and writes sourceCoord. It is the exact inverse of forward.
     */
    @Override
    public final void reverse(CRS sourceCrs, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        double x = destCoord.getX();
        double y = destCoord.getY();
        double z = destCoord.getZ();

        sourceCoord.setX(x - translationX);
        sourceCoord.setY(y - translationY);
        sourceCoord.setZ(z - translationZ);
    }

    /**
     * Create the inverse of this operation method; that is, a geocentric
     * translation with the sign reversed.
     */
    public final GeoCentricTranslation createInverse() {
        // For a pure translation, negating the parameters is an exact inverse.
        return create(-translationX, -translationY, -translationZ);
    }

    /**
     * Transforms this geocentric translation into a string.
     */
    @Override
    public final String toString() {
        return "[GeoCentricTranslation:dX=" + translationX + ",dY=" + translationY + ",dZ=" + translationZ + "]";
    }

}
