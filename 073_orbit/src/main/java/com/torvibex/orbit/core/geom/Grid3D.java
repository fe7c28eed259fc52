package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * Grid scheme in 3D space.
 */
public final class Grid3D {

    /** x-position of the origin of the grid */
    private double  x0;
    /** y-position of the origin of the grid */
    private double  y0;
    /** z-position of the origin of the grid */
    private double  z0;
    /** size of each cell i direction x */
    private double  sx;
    /** size of each cell i direction y */
    private double  sy;
    /** size of each cell i direction z */
    private double  sz;
    /** inverse of the size of each cell i direction x */
    private double  isx;
    /** inverse of the size of each cell i direction y */
    private double  isy;
    /** inverse of the size of each cell i direction z */
    private double  isz;

    /**
     * Creates an instance.
     * @param   x0  position of the grid in direction x
     * @param   y0  position of the grid in direction y
     * @param   z0  position of the grid in direction z
     * @param   sx  measure of a cell in direction x
     * @param   sy  measure of a cell in direction y
     * @param   sz  measure of a cell in direction z
     */
    public Grid3D(double x0, double y0, double z0, double sx, double sy, double sz){
        // Cell sizes must be non-zero: each inverse is taken once here, so index lookups multiply
        // rather than divide.
        this.x0  = x0;
        this.y0  = y0;
        this.z0  = z0;
        this.sx  = sx;
        this.sy  = sy;
        this.sz  = sz;
        this.isx = 1.0 / sx;
        this.isy = 1.0 / sy;
        this.isz = 1.0 / sz;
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
     * Returns the position the grid in z direction
     * @return  the position the grid in z direction
     */
    public final double  getZ0() {
        return z0;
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
     * Returns the measurement of a cell in direction z
     * @return  the measurement of a cell in direction z
     */
    public final double  getCellSizeZ() {
        return sz;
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
        // with x0 = 0 and sx = 10: x = 25 gives 2, x = -5 gives -1, and x = 20 gives 2 because a
        // lower edge belongs to its cell. Results outside the int range saturate at
        // Integer.MIN_VALUE or Integer.MAX_VALUE.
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
     * Returns the third component of the grid index containing the specified
     * coordinates.<br>
     * The third component is the grid index is an integer value.
     * @param   z   z-coordinate of a point
     * @return  the third component of the grid index containing the specified
     *          coordinates
     */
    public final int getCellIndexZ(double z) {
        // Follows the same floor rule along z. Example with z0 = 100 and sz = 5: z = 112 gives 2
        // and z = 99 gives -1.
        return (int)Math.floor((z - z0) * isz);
    }

    /**
     * Returns the grid index containing the specified coordinates.<br>
     * Components of the grid index are integer values.
     * @param   coord   coordinates of a point
     * @return  the grid index containing the specified coordinates
     */
    public final GridPoint3D getCellIndex(Coordinate coord) {
        // All three components are read, unlike Grid2D, which ignores z.
        return new GridPoint3D(getCellIndexX(coord.getX()),
                               getCellIndexY(coord.getY()),
                               getCellIndexZ(coord.getZ()));
    }

    /**
     * Returns the grid index containing the specified coordinates.<br>
     * Components of the grid index are integer values.
     * @param   coord   coordinates of a point
     * @return  the grid index containing the specified coordinates
     */
    public final GridPoint3D getCellIndex(OPoint3D coord) {
        // Unlike Grid2D, z contributes the third index component.
        return new GridPoint3D(getCellIndexX(coord.getX()),
                               getCellIndexY(coord.getY()),
                               getCellIndexZ(coord.getZ()));
    }

    /**
     * Writes the grid index containing the specified coordinates into the
     * specified grid index.
     * @param   coord   coordinates of a point
     * @param   index   the grid index to fill
     */
    public final void getCellIndex(Coordinate coord, GridPoint3D index) {
        // Fills the caller's index in place, avoiding an allocation per lookup.
        index.x = getCellIndexX(coord.getX());
        index.y = getCellIndexY(coord.getY());
        index.z = getCellIndexZ(coord.getZ());
    }

    /**
     * Writes the grid index containing the specified coordinates into the
     * specified grid index.
     * @param   coord   coordinates of a point
     * @param   index   the grid index to fill
     */
    public final void getCellIndex(OPoint3D coord, GridPoint3D index) {
        index.x = getCellIndexX(coord.getX());
        index.y = getCellIndexY(coord.getY());
        index.z = getCellIndexZ(coord.getZ());
    }

    /**
     * Returns the grid position value corresponding to the specified index
     * value in direction x.
     * @param   i   index of the grid position in direction x
     * @return  the grid position value corresponding to the specified index
     *          value in direction x.
     */
    public final double getCellPositionX(int i) {
        // Takes an int, unlike Grid2D, so only cell lower edges can be requested. i * sx is
        // computed in double, so large indices do not overflow.
        return x0 + i * sx;
    }

    /**
     * Returns the grid position value corresponding to the specified index
     * value in direction y.
     * @param   j   index of the grid position in direction y
     * @return  the grid position value corresponding to the specified index
     *          value in direction y.
     */
    public final double getCellPositionY(int j) {
        // Returns the lower edge of cell j along y.
        return y0 + j * sy;
    }

    /**
     * Returns the grid position value corresponding to the specified index
     * value in direction z.
     * @param   k   index of the grid position in direction z
     * @return  the grid position value corresponding to the specified index
     *          value in direction z.
     */
    public final double getCellPositionZ(int k) {
        // Example with z0 = 100 and sz = 5: k = -1 gives 95, the lower edge of cell -1.
        return z0 + k * sz;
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
     * Returns the minimum grid index value in direction z of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the minimum grid index value in direction z
     */
    public final int getMinCellZ(SpatialBounds bounds) {
        return getCellIndexZ(bounds.getMinZ());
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
     * Returns the maximum grid index value in direction z of grid cells
     * inside the specified bounds.
     * @param   bounds  bounds in original space
     * @return  the maximum grid index value in direction z
     */
    public final int getMaxCellZ(SpatialBounds bounds) {
        // The same edge rule applies along z: with z0 = 100 and sz = 5, maxZ = 110 gives 2.
        return getCellIndexZ(bounds.getMaxZ());
    }

    /**
     * Returns a new grid scheme obtained from this grid scheme by
     * factoring the dimensions of its cells by the specified value.
     * @param   f   a zoom factor
     * @return  a new grid scheme obtained from this grid scheme by
     *          factoring the dimensions of its cells by the specified value.
     */
    public final Grid3D scale(double f) {
        // The origin is kept and only the cell sizes change. f must be non-zero, because the new
        // grid inverts all three scaled sizes.
        return new Grid3D(x0, y0, z0, f * sx, f * sy, f * sz);
    }

    /**
     * Returns a string representation of this object.
     * @return  a string representation of this object
     */
    @Override
    public final String toString() {
        return new StringBuffer()
                   .append("[Grid3D:")
                   .append("x0=")
                   .append(x0)
                   .append(",y0=")
                   .append(y0)
                   .append(",z0=")
                   .append(z0)
                   .append(",sx=")
                   .append(sx)
                   .append(",sy=")
                   .append(sy)
                   .append(",sz=")
                   .append(sz)
                   .append("]")
                   .toString();

    }
}
