package com.torvibex.orbit.core.coordinate.system.grid;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CoordinateCorrection;
import com.torvibex.tool.message.Message;

/**
 * A grid-based {@link CoordinateCorrection}.
 */

public final class GridCorrection
        implements CoordinateCorrection {

    /**
     * The associated {@link GridShiftTable}.
     */

    private GridShiftTable shiftTable;

    /**
     * Create a new {@link GridCorrection}.
     *
     * @param shiftTable the shift table
     */

    public GridCorrection(GridShiftTable shiftTable) {
        super();
        this.shiftTable = shiftTable;
    }

    /**
     * Locate the grid point for this coordinate. Place result in supplied
     * coordinate object.
     *
     * @param coordinate The coordinate to compute the shift at
     * @param shift      The return value
     * @return true if coordinate falls inside grid
     */

    public final boolean hasShift(
            Coordinate coordinate,
            Coord3dDouble shift) {

        // work out which grid cell the coordinate inside
        GridDefinition definition = shiftTable.getGridDefinition();
        // Floor-based indices pick the cell whose lower-left corner (AA) is at or below the
        // coordinate. The other three corners are one step right and/or up.
        int cellIndexX = definition.getPointCellIndexX(coordinate);
        int cellIndexY = definition.getPointCellIndexY(coordinate);

        // get the shift values for all four grid cell corners
        Coord3dDouble shiftAA = shiftTable.getShift(cellIndexX, cellIndexY);
        // Any missing corner means the point cannot be interpolated. Returning here leaves shift
        // untouched, so callers must not read it after a false result.
        if (shiftAA == null) return false;
        Coord3dDouble shiftBA = shiftTable.getShift(cellIndexX + 1, cellIndexY);
        if (shiftBA == null) return false;
        Coord3dDouble shiftBB = shiftTable.getShift(cellIndexX + 1, cellIndexY + 1);
        if (shiftBB == null) return false;
        Coord3dDouble shiftAB = shiftTable.getShift(cellIndexX, cellIndexY + 1);
        if (shiftAB == null) return false;

        // get the coordinate position with-in the grid cell tile
        double shiftAX = coordinate.getX() - definition.getCellPositionX(cellIndexX, cellIndexY);
        double shiftAY = coordinate.getY() - definition.getCellPositionY(cellIndexX, cellIndexY);
        // fracX and fracY lie in [0, 1) for a point inside its cell. Example: cell corner x 100,
        // width 10, coordinate x 102.5 gives fracX 0.25.
        double fracX = shiftAX / definition.getCellWidth();
        double fracY = shiftAY / definition.getCellHeight();

        // work out influence from each corner
        double factorAA = (1.0 - fracX) * (1.0 - fracY);
        double factorBA = fracX * (1.0 - fracY);
        double factorBB = fracX * fracY;
        double factorAB = (1.0 - fracX) * fracY;

        // sum contributions from all grid cell corners
        shift.setX(
                shiftAA.getX() * factorAA +
                        shiftBA.getX() * factorBA +
                        shiftBB.getX() * factorBB +
                        shiftAB.getX() * factorAB
        );
        shift.setY(
                shiftAA.getY() * factorAA +
                        shiftBA.getY() * factorBA +
                        shiftBB.getY() * factorBB +
                        shiftAB.getY() * factorAB
        );
        shift.setZ(
                shiftAA.getZ() * factorAA +
                        shiftBA.getZ() * factorBA +
                        shiftBB.getZ() * factorBB +
                        shiftAB.getZ() * factorAB
        );

        return true;
    }

    /**
     * Get the shift values for the supplied coordinate.
     *
     * @param coordinate The coordinate to compute the shift at
     * @param shift      The return value
     */

    public final void getShift(
            Coordinate coordinate,
            Coord3dDouble shift) {

        // Outside the grid the shift is zero, so forward leaves the coordinate unchanged and a
        // warning is printed for each such call.
        if (!hasShift(coordinate, shift)) {
            shift.setX(0.0);
            shift.setY(0.0);
            shift.setZ(0.0);
            Message.printWarning("GridCorrection",
                    "Coordinate " + coordinate +
                            " falls outside the grid");
        }
    }

    /**
     * Apply the transform to the coordinate.
     *
     * @param coordinate  The coordinate to transform
     * @param result The transformed coordinate
     */

    @Override
    public final void forward(
            Coordinate coordinate,
            Coordinate result) {

        Coord3dDouble shift = new Coord3dDouble(0.0, 0.0, 0.0);
        getShift(coordinate, shift);
        result.setX(coordinate.getX() + shift.getX());
        result.setY(coordinate.getY() + shift.getY());
        // Height is shifted as well, using the interpolated z component.
        result.setZ(coordinate.getZ() + shift.getZ());
    }

    /**
     * Un-apply the transformation.
     *
     * @param coordinate  The coordinate to un-transform
     * @param result The un-transformed coordinate
     */

    @Override
    public final void reverse(
            Coordinate coordinate,
            Coordinate result) {

        // get incoming x,y
        double outX = coordinate.getX();
        double outY = coordinate.getY();
        double outZ = coordinate.getZ();

        // initialise the result
        result.setX(outX);
        // All input values were read above, so result may be the same object as coordinate.
        result.setY(outY);

        Coord3dDouble shift = new Coord3dDouble(0.0, 0.0, 0.0);
        Coord3dDouble lastShift = new Coord3dDouble(0.0, 0.0, 0.0);

        // Fixed-point search for p with p + shift(p) = coordinate. Each pass evaluates the shift
        // twice and stops once the two estimates agree within 0.0001 in x and y; z takes no part
        // in the test.
        for (int i = 0; i < 100; i++) {
            // update result point with shift from last computed point
            getShift(result, shift);
            result.setX(outX - shift.getX());
            result.setY(outY - shift.getY());
            // compute new shift
            getShift(result, lastShift);
            result.setX(outX - lastShift.getX());
            result.setY(outY - lastShift.getY());
            // compare with previous computed point
            if (Math.abs(shift.getX() - lastShift.getX()) > 0.0001 ||
                    Math.abs(shift.getY() - lastShift.getY()) > 0.0001) {
                // try again
            } else {
                // Z is written only on convergence. After 100 passes without it an exception is
                // thrown, and result keeps the last x,y estimate.
                result.setZ(outZ - lastShift.getZ());
                return;
            }
        }

        // no convergence within the iteration limit
        throw new RuntimeException("GridCorrection : Failed inverse transform");
    }
}
