package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Krovak oblique conformal conic easting/northing projection. 
 */
public final class KrovakObliqueConformalConicEN extends OperationMethod {

    /** The EPSG:1041 code value for this conversion method. */
    public static final int METHOD_CODE = 1041;

    /** The wrapped oblique conformal conic projection. */
    private KrovakObliqueConformalConic projection;

    /**
     * Builds a new {@code KrovakObliqueConformalConicEN} using the specified
     * parameters for the projection.
     * 
     * @param parameters the kernel projection parameters values list
     */
    public KrovakObliqueConformalConicEN(final ParameterValueList parameters) {
        // Wraps a separate kernel instance built from the same parameters; this class only changes
        // the order and sign of the axes.
        super(METHOD_CODE, "Krovak Oblique Conic Conformal East-North",
                parameters);
        projection = new KrovakObliqueConformalConic(parameters);
    }

    /**
     * Initialize this conversion with the source CRS ellipsoid of the operation.
     *
     * @param operation the operation using this conversion
     * @throws Exception if exception in initializing
     */
    @Override
    public final void initialize(final Operation operation) throws Exception {
        // The wrapped kernel holds all cached constants, so it must be initialized through this
        // call.
        projection.initialize(operation);
    }

    /**
     * Project input Geodetic coordinate in radians to a projection coordinate in meter.
     *
     * @param sourceCRS the source CRS of the operation
     * @param source the input coordinate to transform
     * @param targetCRS the target CRS of the operation
     * @param result the projected result to set
     */
    @Override
    public final void forward(final CRS sourceCRS, final Coordinate source,
                            final CRS targetCRS, final Coordinate result) {
        projection.forward(sourceCRS, source, targetCRS, result);
        // The axes are swapped and both negated: a kernel result (1000, 2000) becomes (-2000,
        // -1000).
        double buffer = result.getX();
        result.setX(-result.getY());
        result.setY(-buffer);
    }

    /**
     * Un-project a projection coordinate to an Geodetic coordinate in radians.
     *
     * @param sourceCRS the source CRS of the operation
     * @param source the un-projected result to set
     * @param targetCRS the target CRS of the operation
     * @param result the projected coordinate to un-project
     */
    @Override
    public final void reverse(final CRS sourceCRS, final Coordinate source,
                            final CRS targetCRS, final Coordinate result) {
        // This inverts the swap, turning (-2000, -1000) back into (1000, 2000). The value is
        // staged in source and passed as both arguments; this works only because the kernel reads
        // both values before it writes any.
        double buffer = -result.getX();
        source.setX(-result.getY());
        source.setY(buffer);
        source.setZ(result.getZ());
        projection.reverse(sourceCRS, source, targetCRS, source);
    }
}
