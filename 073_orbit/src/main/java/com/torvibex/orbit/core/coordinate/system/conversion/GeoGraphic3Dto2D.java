package com.torvibex.orbit.core.coordinate.system.conversion;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Geographic 3D to 2D conversion (9659).
 */
public final class GeoGraphic3Dto2D extends OperationMethod {

    public static final int METHOD_CODE = 9659;

    public GeoGraphic3Dto2D(ParameterValueList parameterValues) {
        super(METHOD_CODE, "Geographic3D to 2D conversion", null);
    }

    /**
     * Project a {@link Coordinate} from geographic to geographic coordinates.
     * @param sourceCrs Source arbitrary CRS
     * @param sourceCoordinate Source coordinate to transform
     * @param targetCrs Target arbitrary CRS
     * @param targetCoordinate Output coordinate, to take transformation result
     */
    @Override
    public final void forward(CRS sourceCrs, Coordinate sourceCoordinate, CRS targetCrs, Coordinate targetCoordinate) {
        // The horizontal values pass through unchanged. The 2D side carries no height, so Z is set
        // to 0 and a forward-then-reverse pass does not bring the original height back.
        targetCoordinate.setX(sourceCoordinate.getX());
        targetCoordinate.setY(sourceCoordinate.getY());
        targetCoordinate.setZ(0);
    }

    /**
     * Project a {@link Coordinate} from geographic to geographic coordinates.
     * @param sourceCrs Source arbitrary CRS
     * @param sourceCoordinate Output coordinate, to take transformation result
     * @param targetCrs Target arbitrary CRS
     * @param targetCoordinate Target coordinate to transform
     */
    @Override
    public final void reverse(CRS sourceCrs, Coordinate sourceCoordinate, CRS targetCrs, Coordinate targetCoordinate) {
        // This mirrors forward with the roles swapped: it reads targetCoordinate and writes into
        // sourceCoordinate, and Z again becomes 0.
        sourceCoordinate.setX(targetCoordinate.getX());
        sourceCoordinate.setY(targetCoordinate.getY());
        sourceCoordinate.setZ(0);
    }

}
