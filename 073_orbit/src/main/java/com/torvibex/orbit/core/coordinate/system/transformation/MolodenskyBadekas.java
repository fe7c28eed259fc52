package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Class representing the Molodensky-Badekas transformation.
 */

public final class MolodenskyBadekas extends OperationMethod {
    /**
     * Creation EPSG code.
     */
    public static final int METHOD_CODE = 9636;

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
     * X pivot for the affine transformation.
     */
    private double pivotX;

    /**
     * Y pivot for the affine transformation.
     */
    private double pivotY;

    /**
     * Z pivot for the affine transformation.
     */
    private double pivotZ;

    /**
     * Creates a Molodensky-Badekas 10 parameter affine
     * transformation with a list of parameters.
     *
     * @param parameters : the parameters to be used for the Molodensky-Badekas affine transformation.
     */
    public MolodenskyBadekas(ParameterValueList parameters) {
        // These parameter codes must match the ones create() writes.
        super(METHOD_CODE, "Molodensky-Badekas 10-parameter transformation", parameters);

        translationX = parameters.getValue(8605);
        translationY = parameters.getValue(8606);
        translationZ = parameters.getValue(8607);
        rotationX = parameters.getValue(8608);
        rotationY = parameters.getValue(8609);
        rotationZ = parameters.getValue(8610);
        scaleDifference = parameters.getValue(8611);
        pivotX = parameters.getValue(8617);
        pivotY = parameters.getValue(8618);
        pivotZ = parameters.getValue(8667);
    }

    /**
     * Creates a Molodensky-Badekas 10 parameter affine transformation
     * with all its parameters.
     *
     * @param translationX        : translation in X (dX)
     * @param translationY        : translation in Y (dY)
     * @param translationZ        : translation in Z (dZ)
     * @param rotationX           : rotation in X (rX)
     * @param rotationY           : rotation in Y (rY)
     * @param rotationZ           : rotation in Z (rZ)
     * @param scaleDifference : scale difference (dS)
     * @param pivotX              : X pivot for the affine transformation
     * @param pivotY              : Y pivot for the affine transformation
     * @param pivotZ              : Z pivot for the affine transformation
     * @return a Molodensky-Badekas transformation.
     */
    public static MolodenskyBadekas create(double translationX,
                                           double translationY,
                                           double translationZ,
                                           double rotationX,
                                           double rotationY,
                                           double rotationZ,
                                           double scaleDifference,
                                           double pivotX,
                                           double pivotY,
                                           double pivotZ) {
        ParameterValueList values = new ParameterValueList();
        values.add(new ParameterValue(8605, translationX, null));
        values.add(new ParameterValue(8606, translationY, null));
        values.add(new ParameterValue(8607, translationZ, null));

        values.add(new ParameterValue(8608, rotationX, null));
        values.add(new ParameterValue(8609, rotationY, null));
        values.add(new ParameterValue(8610, rotationZ, null));

        values.add(new ParameterValue(8611, scaleDifference, null));
        values.add(new ParameterValue(8617, pivotX, null));
        values.add(new ParameterValue(8618, pivotY, null));
        values.add(new ParameterValue(8667, pivotZ, null));

        return new MolodenskyBadekas(values);
    }

    /* methods of OperationMethod */

    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // Coordinates are shifted so that rotation and scale act about the pivot. A point equal to
        // the pivot maps to pivot plus translation, whatever the rotation and scale.
        double x = sourceCoord.getX() - pivotX;
        double y = sourceCoord.getY() - pivotY;
        double z = sourceCoord.getZ() - pivotZ;

        // Computes the scale factor
        double s = 1.0 + scaleDifference;

        // Uses the same rotation sign convention as CoordinateFrameRotation.
        destCoord.setX(s * (x + rotationZ * y - rotationY * z) + pivotX + translationX);
        destCoord.setY(s * (y - rotationZ * x + rotationX * z) + pivotY + translationY);
        destCoord.setZ(s * (rotationY * x - rotationX * y + z) + pivotZ + translationZ);
    }

    /**
     * This reads destCoord and writes sourceCoord. It removes translation and pivot, then scale,
     * then applies the transposed small-angle matrix. The result is exact only to first order in
     * the rotations.
     */
    @Override
    public final void reverse(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // inverts the scale factor
        double s = 1.0 + scaleDifference;
        double x = (destCoord.getX() - pivotX - translationX) / s;
        double y = (destCoord.getY() - pivotY - translationY) / s;
        double z = (destCoord.getZ() - pivotZ - translationZ) / s;

        sourceCoord.setX(x - rotationZ * y + rotationY * z + pivotX);
        sourceCoord.setY(rotationZ * x + y - rotationX * z + pivotY);
        sourceCoord.setZ(-rotationY * x + rotationX * y + z + pivotZ);
    }

    /**
     * Creates the inverse of this affine transformation.
     */
    public final MolodenskyBadekas createInverse() {
        // The pivot is kept, not negated, because the inverse rotates about the same point.
        return create(-translationX, -translationY, -translationZ, -rotationX, -rotationY, -rotationZ, -scaleDifference,
                pivotX, pivotY, pivotZ);
    }

    /**
     * Converts this 10 parameter affine transformation to a 7 parameter transformation.
     *
     * @return a position vector transformation.
     */
    public final PositionVector toPositionVector() {
        // Negated rotations turn the frame rotation convention into PositionVector's, giving the
        // same matrix.
        PositionVector transformation = PositionVector.create(0.0, 0.0, 0.0, -rotationX, -rotationY, -rotationZ, scaleDifference);

        Coord3dDouble center = new Coord3dDouble(pivotX, pivotY, pivotZ);
        Coord3dDouble newCenter = new Coord3dDouble(0.0, 0.0, 0.0);

        // The null CRS arguments are accepted because PositionVector.forward never reads them.
        // newCenter = s·R·pivot.
        transformation.forward(null, center, null, newCenter);

        // The translation is pivot − s·R·pivot + T, so s·R·p plus this equals the forward result
        // above. With zero rotation and dS = 0 it reduces to T.
        return PositionVector.create(pivotX - newCenter.getX() + translationX,
                pivotY - newCenter.getY() + translationY,
                pivotZ - newCenter.getZ() + translationZ,
                -rotationX, -rotationY, -rotationZ, scaleDifference);
    }
}
