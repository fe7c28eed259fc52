package com.torvibex.orbit.core.geom;

/**
 * 3D version of the GridPoint point for the grid utility.
 *
 */
final public class GridPoint3D implements Comparable<GridPoint3D>
{
    /**
     * The cell column.
     */
    public int x;

    /**
     * The cell line.
     */
    public int y;

    /**
     * The cell level.
     */
    public int z;


    /**
     * Empty constructor.
     */
    public GridPoint3D()
    {
    }

    /**
     * Constructor from the GridPoint3D parameters.
     *
     * @param x The cell column.
     * @param y The cell line.
     * @param z The cell level.
     */
    public GridPoint3D(final int x, final int y, final int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Get the square distance to another GridPoint3D.
     *
     * @param gpo another GridPoint3D.
     * @return The square distance between this and gpo.
     */
    final public int distanceSq(final GridPoint3D gpo)
    {
        // Arithmetic stays in int, so differences or squares beyond the int range wrap around.
        // Example: from (0,0,0) to (1,2,2) gives 1 + 4 + 4 = 9.
        final int tx = gpo.x-x;
        final int ty = gpo.y-y;
        final int tz = gpo.z-z;
        return tx*tx+ty*ty+tz*tz;
    }

    /**
     * Test the equality between this and another GridPoint3D.
     *
     * @param gpo another GridPoint3D.
     * @return True if the two GridPoint3D have the same position.
     */
    final public boolean same(final GridPoint3D gpo)
    {
        // Same test as equals, but it takes a GridPoint3D directly, so a null argument throws
        // NullPointerException.
        if (gpo.x==x && gpo.y==y && gpo.z==z)
            return true;
        else
            return false;
    }

    /**
     * Compare this GridPoint3D to another one, using a column, line and
     * level comparator.
     *
     * @param gpo another GridPoint3D.
     * @return A negative value if this is lower than gpo, a positive value if this is higher than gpo, 0 if equal.
     */
    @Override
    public final int compareTo(final GridPoint3D gpo)
    {
        int d;

        // Orders by column, then line, then level. The sign of the first non-zero difference
        // decides, so (1,9,9) sorts before (2,0,0).
        if ((d=(x-gpo.x))!=0)
            return d;
        if ((d=(y-gpo.y))!=0)
            return d;
        if ((d=(z-gpo.z))!=0)
            return d;
        return 0;
    }

    /**
     * Get if this GridPoint3D is equal to a object.
     *
     * @param obj Another object
     * @return True if the two objects are the same, false otherwise.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(obj instanceof GridPoint3D))
            return false;
        final GridPoint3D gpo = (GridPoint3D)obj;
        if (gpo.x==x && gpo.y==y && gpo.z==z)
            return true;
        else
            return false;
    }

    /**
     * Get the hash code of this GridPoint3D, consistent with equals.
     *
     * @return The hash code computed from the column, line and level.
     */
    @Override
    public final int hashCode()
    {
        return (31*(31*x+y))+z;
    }

    /**
     * Return a copy of this GridPoint3D.
     * @return A copy of this GridPoint3D.
     */
    final public GridPoint3D copy()
    {
        return new GridPoint3D(x,y,z);
    }

    /**
     * Return the String representation of this GridPoint3D.
     * @return the String representation of this GridPoint3D.
     */
    @Override
    final public String toString()
    {
        return "[GridPoint3D:"+x+","+y+","+z+"]";
    }
}
