package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Class representing the position vector transformation.
 */

public final class PositionVector extends OperationMethod {

    /**
     * Creation EPSG code.
     */
    public static final int METHOD_CODE = 9606;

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
     * Creates a position vector transformation, 7-parameter with a list
     * of parameters
     *
     * @param parameters : the parameters to be used for this position vector transformation.
     */
    public PositionVector(ParameterValueList parameters) {
        // These parameter codes must match the ones create() writes.
        super(METHOD_CODE, "Position Vector 7-param. transformation", parameters);

        translationX = parameters.getValue(8605);
        translationY = parameters.getValue(8606);
        translationZ = parameters.getValue(8607);

        rotationX = parameters.getValue(8608);
        rotationY = parameters.getValue(8609);
        rotationZ = parameters.getValue(8610);

        scaleDifference = parameters.getValue(8611);
    }

    /**
     * Creates a position vector transformation with all its values.
     *
     * @param translationX        : translation in X (dX)
     * @param translationY        : translation in Y (dY)
     * @param translationZ        : translation in Z (dZ)
     * @param rotationX           : rotation in X (rX)
     * @param rotationY           : rotation in Y (rY)
     * @param rotationZ           : rotation in Z (rZ)
     * @param scaleDifference : scale difference (dS)
     * @return a position vector transformation.
     */
    public static PositionVector create(double translationX,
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

        return new PositionVector(values);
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

    /**
     * Position vector convention: the small-angle matrix is the transpose of
     * CoordinateFrameRotation's. PositionVector with rotation r equals CoordinateFrameRotation
     * with −r.
     */
    public final void transformForward(Coordinate sourceCoord, Coordinate destCoord) {
        // All components are read before writing, so the source and destination may be the same
        // object.
        double x = sourceCoord.getX();
        double y = sourceCoord.getY();
        double z = sourceCoord.getZ();

        // Computes the scale factor
        double s = 1.0 + scaleDifference;

        destCoord.setX(translationX + s * (x - rotationZ * y + rotationY * z));
        destCoord.setY(translationY + s * (rotationZ * x + y - rotationX * z));
        destCoord.setZ(translationZ + s * (-rotationY * x + rotationX * y + z));
    }

    /**
     * This reads destCoord and writes sourceCoord, keeping the argument order of transformForward.
     * Scale and translation are removed first. The inverse holds to first order in the rotations.
     */
    public final void transformReverse(Coordinate sourceCoord, Coordinate destCoord) {
        // inverts the scale factor
        double s = 1.0 + scaleDifference;
        double x = (destCoord.getX() - translationX) / s;
        double y = (destCoord.getY() - translationY) / s;
        double z = (destCoord.getZ() - translationZ) / s;

        sourceCoord.setX(x + rotationZ * y - rotationY * z);
        sourceCoord.setY(-rotationZ * x + y + rotationX * z);
        sourceCoord.setZ(rotationY * x - rotationX * y + z);
    }

    /* Overriding methods of OperationMethod */
    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // The CRS arguments are ignored, so callers may pass null.
        transformForward(sourceCoord, destCoord);
    }

    @Override
    public final void reverse(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        transformReverse(sourceCoord, destCoord);
    }

    /**
     * Creates the inverse position vector transformation; that is a position
     * vector transformation with all of its parameters in sign.
     */
    public final PositionVector createInverse() {
        // Negated parameters agree with reverse() only to first order in the rotations and scale.
        return create(-translationX, -translationY, -translationZ, -rotationX, -rotationY, -rotationZ, -scaleDifference);
    }

    /**
     * Transforms this position vector transformation into a string.
     */
    @Override
    public final String toString() {
        return "[PositionVector:dX=" + translationX + ",dY=" + translationY + ",dZ=" + translationZ + ",rX=" +
                rotationX + ",rY=" + rotationY + ",rZ=" + rotationZ + ",dS=" + scaleDifference + "]";
    }
}
