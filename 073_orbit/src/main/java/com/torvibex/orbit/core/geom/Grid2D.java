package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.grid.GridPoint2D;

/**
 * Grid scheme in 2D space.
 */
public final class Grid2D {

    /** x-position of the origin of the grid */
    private double  x0;
    /** y-position of the origin of the grid */
    private double  y0;
    /** size of each cell i direction x */
    private double  sx;
    /** size of each cell i direction y */
    private double  sy;
    /** inverse of the size of each cell i direction x */
    private double  isx;
    /** inverse of the size of each cell i direction y */
    private double  isy;

    /**
     * Creates an instance.
     * @param   x0  position of the grid in direction x
     * @param   y0  position of the grid in direction y
     * @param   sx  measure of a cell in direction x
     * @param   sy  measure of a cell in direction y
     */
    public Grid2D(double x0, double y0, double sx, double sy){
        // Cell sizes must be non-zero: each inverse is taken once here, so index lookups multiply
        // rather than divide.
        this.x0  = x0;
        this.y0  = y0;
        this.sx  = sx;
        this.sy  = sy;
        this.isx = 1.0 / sx;
        this.isy = 1.0 / sy;
    }

    /**
     * Returns the position the grid in x direction
     * @return  the position the grid in x direction
     */
    public final double  getX0() {
        return x0;
    }

    /**
     * Returns the position the grid in y direction
     * @return  the position the grid in y direction
     */
    public final double  getY0() {
        return y0;
    }

    /**
     * Returns the measurement of a cell in direction x
     * @return  the measurement of a cell in direction x
     */
    public final double  getCellSizeX() {
        return sx;
    }

    /**
     * Returns the measurement of a cell in direction y
     * @return  the measurement of a cell in direction y
     */
    public final double  getCellSizeY() {
        return sy;
    }

    /**
     * Returns the first component of the grid index containing the specified
     * coordinates.<br>
     * The first component is the grid index is an integer value.
     * @param   x   x-coordinate of a point
     * @return  the first component of the grid index containing the specified
     *            coordinates
     */
    public final int getCellIndexX(double x) {
        // Uses floor, not truncation, so points below the origin get negative indices. Example
        // with x0 = 0 and sx = 10: x = 25 gives 2, x = -5 gives -1 (a plain cast would give 0),
        // and x = 20 gives 2 because a lower edge belongs to its cell. Results outside the int
        // range saturate at Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int)Math.floor((x - x0) * isx);
    }

    /**
     * Returns the second component of the grid index containing the specified
     * coordinates.<br>
     * The second component is the grid index is an integer value.
     * @param   y   y-coordinate of a point
     * @return  the second component of the grid index containing the specified
     *          coordinates
     */
    public final int getCellIndexY(double y) {
        // Follows the same floor rule as getCellIndexX, applied along y.
        return (int)Math.floor((y - y0) * isy);
    }

    /**
     * Returns the grid index containing the specified coordinates.<br>
     * Components of the grid index are integer values.
     * @param   coord   coordinates of a point
     * @return  the grid index containing the specified coordinates
     */
    public final GridPoint2D getCellIndex(Coordinate coord) {
        // The coordinate's z is not read.
        return new GridPoint2D(getCellIndexX(coord.getX()),
                               getCellIndexY(coord.getY()));
    }

    /**
     * Returns the grid index containing the specified coordinates.<br>
     * Components of the grid index are integer values.
     * @param   coord   coordinates of a point
     * @return  the grid index containing the specified coordinates
     */
    public final GridPoint2D getCellIndex(OPoint3D coord) {
        // Only x and y are used; z is ignored.
        return new GridPoint2D(getCellIndexX(coord.getX()),
                               getCellIndexY(coord.getY()));
    }

    /**
     * Writes the grid index containing the specified coordinates into the
     * specified grid index.
     * @param   coord   coordinates of a point
     * @param   index   the grid index to fill
     */
    public final void getCellIndex(Coordinate coord, GridPoint2D index) {
        // Fills the caller's index in place, avoiding an allocation per lookup.
        index.x = getCellIndexX(coord.getX());
        index.y = getCellIndexY(coord.getY());
    }

    /**
     * Writes the grid index containing the specified coordinates into the
     * specified grid index.
     * @param   coord   coordinates of a point
     * @param   index   the grid index to fill
     */
    public final void getCellIndex(OPoint3D coord, GridPoint2D index) {
        index.x = getCellIndexX(coord.getX());
        index.y = getCellIndexY(coord.getY());
    }

    /**
     * Returns the grid position value corresponding to the specified index
     * value in direction x.
     * @param   i   index of the grid position in direction x
     * @return  the grid position value corresponding to the specified index
     *          value in direction x.
     */
    public final double getCellPositionX(double i) {
        // Inverse of getCellIndexX: returns the lower edge of cell i. The double parameter accepts
        // fractional indices, e.g. x0 = 0, sx = 10, i = 2.5 gives 25, a cell centre.
        return x0 + i * sx;
    }

    /**
     * Returns the grid position value corresponding to the specified index
     * value in direction y.
     * @param   j   index of the grid position in direction y
     * @return  the grid position value corresponding to the specified index
     *          value in direction y.
     */
    public final double getCellPositionY(double j) {
        return y0 + j * sy;
    }

    /**
     * Returns the minimum grid index value in direction x of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the minimum grid index value in direction x
     */
    public final int getMinCellX(SpatialBounds bounds) {
        // Example with x0 = 0 and sx = 10: bounds from 5 to 25 cover cells 0 to 2 inclusive.
        return getCellIndexX(bounds.getMinX());
    }

    /**
     * Returns the minimum grid index value in direction y of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the minimum grid index value in direction y
     */
    public final int getMinCellY(SpatialBounds bounds) {
        return getCellIndexY(bounds.getMinY());
    }

    /**
     * Returns the maximum grid index value in direction x of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the maximum grid index value in direction x
     */
    public final int getMaxCellX(SpatialBounds bounds) {
        // Inclusive: a maximum exactly on a cell edge yields the cell beyond it, e.g. maxX = 20
        // gives 2 when sx = 10.
        return getCellIndexX(bounds.getMaxX());
    }

    /**
     * Returns the maximum grid index value in direction y of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the maximum grid index value in direction y
     */
    public final int getMaxCellY(SpatialBounds bounds) {
        return getCellIndexY(bounds.getMaxY());
    }

    /**
     * Returns a new grid scheme obtained from this grid scheme by
     * factoring the dimensions of its cells by the specified value.
     * @param   f   a zoom factor
     * @return  a new grid scheme obtained from this grid scheme by
     *          factoring the dimensions of its cells by the specified value.
     */
    public final Grid2D scale(double f) {
        // The origin is kept and only the cell sizes change. f must be non-zero, because the new
        // grid inverts the scaled sizes. Example: f = 2 turns 10 by 10 cells into 20 by 20.
        return new Grid2D(x0, y0, f * sx, f * sy);
    }

    /**
     * Returns a string representation of this object.
     * @return  a string representation of this object
     */
    @Override
    public final String toString() {
        return new StringBuffer()
                   .append("[Grid2D:")
                   .append("x0=")
                   .append(x0)
                   .append(",y0=")
                   .append(y0)
                   .append(",sx=")
                   .append(sx)
                   .append(",sy=")
                   .append(sy)
                   .append("]")
                   .toString();

    }
}
