/*
 * Tracks the smallest and largest X, Y and optionally Z of the points added to it, for a CRS label
 * that is only stored and passed on. A new Bounds is invalid until the first addXY or addXYZ sets
 * both corners to that point and marks it valid; each later point only widens the extents. Any
 * call to addXYZ switches the box to 3D, after which getCenter, getDepth and toString include Z.
 * While no point has been added, width, height and depth read 0 and the center is null.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Minimum/maximum 2D or 3D bounds.
 * 
 */
public class Bounds {

    public static final String TYPE = "B";

    public String crs;

    public double minX;
    public double minY;
    public double minZ;

    public double maxX;
    public double maxY;
    public double maxZ;

    public boolean is3D;
    /**
     * False until the first point is added; while false, the min and max fields hold 0 and are not
     * extents.
     */
    public boolean valid;

    /**
     * Create a new invalid bounding box.
     */
    public Bounds(String crs) {
        this.crs = crs;
        this.minX = 0;
        this.minY = 0;
        this.minZ = 0;
        this.maxX = 0;
        this.maxY = 0;
        this.maxZ = 0;
        this.minX = 0;
        this.minX = 0;
        this.minX = 0;
        this.minX = 0;
        this.is3D = false;
        this.valid = false;
    }

    /**
     * Create a new valid bounding box.
     * 
     * @param crs
     * @param xa
     * @param ya
     * @param xb
     * @param yb
     * @return -
     */
    public static Bounds fromXY(String crs, double xa, double ya, double xb, double yb) {
        // The corners may come in any order: fromXY(crs, 5, 1, 2, 7) gives minX 2, maxX 5, minY 1,
        // maxY 7.
        Bounds bounds = new Bounds(crs);
        bounds.addXY(xa, ya);
        bounds.addXY(xb, yb);
        return bounds;
    }

    public static Bounds fromXYZ(String crs, double xa, double ya, double za, double xb, double yb, double zb) {
        Bounds bounds = new Bounds(crs);
        bounds.addXYZ(xa, ya, za);
        bounds.addXYZ(xb, yb, zb);
        return bounds;
    }

    public void addXY(double x, double y) {
        // On a valid 3D box this leaves minZ and maxZ unchanged, so a 2D point does not affect the
        // Z extent.
        if (this.valid) {
            if (x < this.minX)
                this.minX = x;
            if (x > this.maxX)
                this.maxX = x;
            if (y < this.minY)
                this.minY = y;
            if (y > this.maxY)
                this.maxY = y;
        } else {
            this.minX = x;
            this.minY = y;
            this.maxX = x;
            this.maxY = y;
            this.valid = true;
        }
    }

    public void addXYZ(double x, double y, double z) {
        // The flag is set before the valid check, so a box first filled by addXY keeps Z at 0 as
        // one end: addXY(1, 1) then addXYZ(2, 2, 5) gives minZ 0 and maxZ 5.
        this.is3D = true;
        if (this.valid) {
            if (x < this.minX)
                this.minX = x;
            if (x > this.maxX)
                this.maxX = x;
            if (y < this.minY)
                this.minY = y;
            if (y > this.maxY)
                this.maxY = y;
            if (z < this.minZ)
                this.minZ = z;
            if (z > this.maxZ)
                this.maxZ = z;
        } else {
            this.minX = x;
            this.minY = y;
            this.maxX = x;
            this.maxY = y;
            this.minZ = z;
            this.maxZ = z;
            this.valid = true;
        }
    }

    public void addCoordinate(Coordinate coordinate) {
        // Chooses the 2D or 3D path from the coordinate's own flag; a null coordinate throws
        // NullPointerException.
        if (!coordinate.is3D) {
            this.addXY(coordinate.x, coordinate.y);
        }
        if (coordinate.is3D) {
            this.addXYZ(coordinate.x, coordinate.y, coordinate.z);
        }
    }

    /**
     * Get the center coordinate.
     * 
     * @return may be null if no coordinates are specified
     */
    public Coordinate getCenter() {
        if (!this.valid)
            return null;
        // Midpoint as min plus half the span, e.g. minX 2 and maxX 10 give x 6.
        double x = this.minX + (this.maxX - this.minX) / 2;
        double y = this.minY + (this.maxY - this.minY) / 2;
        // A 2D box reports its center with z 0 and the 3D flag false.
        double z = 0;
        if (this.is3D) {
            z = this.minZ + (this.maxZ - this.minZ) / 2;
        }
        return new Coordinate(this.crs, x, y, z, this.is3D);
    }

    /**
     * Get the width of the bounds.
     * 
     * @return 0 if no coordinates are specified
     */
    public double getWidth() {
        if (!this.valid)
            return 0;
        return this.maxX - this.minX;
    }

    /**
     * Get the height of the bounds.
     * 
     * @return 0 if no coordinates are specified
     */
    public double getHeight() {
        if (!this.valid)
            return 0;
        return this.maxY - this.minY;
    }

    /**
     * Get the depth of the bounds.
     * 
     * @return 0 if no coordinates are specified
     */
    public double getDepth() {
        if (!this.valid)
            return 0;
        if (!this.is3D)
            return 0;
        return this.maxZ - this.minZ;
    }

    @Override
    public String toString() {
        if (!this.valid)
            return "[Bounds:invalid]";
        if (this.is3D) {
            return "[Bounds:crs=" + Strings.toString(this.crs) + ",minX=" + Strings.toString(Double.valueOf(this.minX)) + ",minY=" + Strings.toString(Double.valueOf(this.minY)) + ",minZ=" + Strings.toString(Double.valueOf(this.minZ)) + ",maxX=" + Strings.toString(Double.valueOf(this.maxX)) + ",maxY=" + Strings.toString(Double.valueOf(this.maxY)) + ",maxZ=" + Strings.toString(Double.valueOf(this.maxZ)) + "]";
        }
        return "[Bounds:crs=" + Strings.toString(this.crs) + ",minX=" + Strings.toString(Double.valueOf(this.minX)) + ",minY=" + Strings.toString(Double.valueOf(this.minY)) + ",maxX=" + Strings.toString(Double.valueOf(this.maxX)) + ",maxY=" + Strings.toString(Double.valueOf(this.maxY)) + "]";
    }

}
