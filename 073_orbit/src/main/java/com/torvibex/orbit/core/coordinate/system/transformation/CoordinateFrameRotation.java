package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Class that represents the coordinate frame rotation operation method.
 */

public final class CoordinateFrameRotation extends OperationMethod {

    /**
     * EPSG code of the coordinate frame rotation operation method
     */
    public static final int METHOD_CODE = 9607;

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
     * Rotation in X.
     */
    private double rotationX;

    /**
     * Rotation in Y.
     */
    private double rotationY;

    /**
     * Rotation in Z.
     */
    private double rotationZ;

    /**
     * Scale difference
     */
    private double scaleDifference;

    /**
     * Creates a coordinate frame rotation, 7-parameter with a list
     * of parameters
     *
     * @param parameters : the parameters to be used for this coordinate frame rotation.
     */
    public CoordinateFrameRotation(ParameterValueList parameters) {
        // These parameter codes must match the ones create() writes.
        super(METHOD_CODE, "Coordinate Frame rotation", parameters);

        translationX = parameters.getValue(8605);
        translationY = parameters.getValue(8606);
        translationZ = parameters.getValue(8607);

        rotationX = parameters.getValue(8608);
        rotationY = parameters.getValue(8609);
        rotationZ = parameters.getValue(8610);

        scaleDifference = parameters.getValue(8611);
    }

    /**
     * Creates a coordinate frame rotation with all its values.
     *
     * @param translationX        : translation in X (dX)
     * @param translationY        : translation in Y (dY)
     * @param translationZ        : translation in Z (dZ)
     * @param rotationX           : rotation in X (rX)
     * @param rotationY           : rotation in Y (rY)
     * @param rotationZ           : rotation in Z (rZ)
     * @param scaleDifference : scale difference (dS)
     * @return a coordinate frame rotation.
     */
    public static CoordinateFrameRotation create(double translationX,
                                                 double translationY,
                                                 double translationZ,
                                                 double rotationX,
                                                 double rotationY,
                                                 double rotationZ,
                                                 double scaleDifference) {
        ParameterValueList values = new ParameterValueList();
        values.add(new ParameterValue(8605, translationX, null));
        values.add(new ParameterValue(8606, translationY, null));
        values.add(new ParameterValue(8607, translationZ, null));

        values.add(new ParameterValue(8608, rotationX, null));
        values.add(new ParameterValue(8609, rotationY, null));
        values.add(new ParameterValue(8610, rotationZ, null));

        values.add(new ParameterValue(8611, scaleDifference, null));

        return new CoordinateFrameRotation(values);
    }


    /**
     * Returns all the parameters of this seven parameter transformation, as
     * a vector.
     */
    public final double[] getParameters() {
        // Returns a new array on each call, in the order dX, dY, dZ, rX, rY, rZ, dS.
        double[] parameters = new double[7];
        parameters[0] = translationX;
        parameters[1] = translationY;
        parameters[2] = translationZ;
        parameters[3] = rotationX;
        parameters[4] = rotationY;
        parameters[5] = rotationZ;
        parameters[6] = scaleDifference;

        return parameters;
    }

    /* Overriding methods of OperationMethod */
    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // All three components are read before any setter runs, so sourceCoord and destCoord may
        // be the same object.
        double x = sourceCoord.getX();
        double y = sourceCoord.getY();
        double z = sourceCoord.getZ();

        // Computes the scale factor
        double s = 1.0 + scaleDifference;

        // Small-angle rotation in radians, using the coordinate frame sign convention. Its matrix
        // is the transpose of PositionVector's. For example, rZ = 1e-6 and y = 6.4e6 shift X by
        // about 6.4 before translation.
        destCoord.setX(translationX + s * (x + rotationZ * y - rotationY * z));
        destCoord.setY(translationY + s * (y - rotationZ * x + rotationX * z));
        destCoord.setZ(translationZ + s * (rotationY * x - rotationX * y + z));
    }

    /**
     * This reads destCoord and writes sourceCoord, so data flows the other way even though the
     * arguments keep forward's order.
     */
    @Override
    public final void reverse(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // inverts the scale factor
        double s = 1.0 + scaleDifference;
        // Translation and scale are removed first, then the transposed small-angle matrix is
        // applied. This inverts forward to first order in the rotations.
        double x = (destCoord.getX() - translationX) / s;
        double y = (destCoord.getY() - translationY) / s;
        double z = (destCoord.getZ() - translationZ) / s;

        sourceCoord.setX(x - rotationZ * y + rotationY * z);
        sourceCoord.setY(rotationZ * x + y - rotationX * z);
        sourceCoord.setZ(-rotationY * x + rotationX * y + z);
    }

    /**
     * Creates the inverse coordinate frame rotation; that is a coordinate
     * frame rotation with all of its parameters in sign.
     */
    public final CoordinateFrameRotation createInverse() {
        // Negated parameters agree with reverse() only to first order. For example, dS = 1e-5
        // gives a scale of 0.99999 here, against 1/1.00001 ≈ 0.9999900001.
        return create(-translationX, -translationY, -translationZ, -rotationX, -rotationY, -rotationZ, -scaleDifference);
    }

    /**
     * Transforms this coordinate frame rotation into a string.
     */
    @Override
    public final String toString() {
        return "[CoordinateFrameRotation:dX=" + translationX + ",dY=" + translationY + ",dZ=" + translationZ + ",rX=" +
                rotationX + ",rY=" + rotationY + ",rZ=" + rotationZ + ",dS=" + scaleDifference + "]";
    }
}
