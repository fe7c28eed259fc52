package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;

/**
 * A Java implementation of a bounds (i.e. rectangle) that can be manipulated.
 * 
 */
public final class OBounds2D
{
    /** Is this OBounds2D valid ? that is was it updated with any point, line or other bounds */
    private boolean valid;
    /** The minimal X of the OBounds2D space */
    private double minX;
    /** The minimal Y of the OBounds2D space. */
    private double minY;
    /** The maximal X of the OBounds2D space. */
    private double maxX;
    /** The maximal Y of the OBounds2D space. */
    private double maxY;

    /**
     * Create an OBounds2D from a SpatialBounds.
     * 
     * @param spatialBounds The SpatialBounds to copy into an OBounds2D.<br>
     *            Note: only 2D is kept !
     * @return The OBounds2D.
     */
    static public OBounds2D fromBounds(SpatialBounds spatialBounds)
    {
        // An invalid SpatialBounds gives an invalid result. Only X and Y are kept.
        OBounds2D result = new OBounds2D();
        if (spatialBounds.isValid())
        {
            result.addXY(spatialBounds.getMinX(), spatialBounds.getMinY());
            result.addXY(spatialBounds.getMaxX(), spatialBounds.getMaxY());
        }
        return result;
    }

    /**
     * Create an OBounds2D from two corners.
     * 
     * @param minx Minimum X bound.
     * @param miny Minimum Y bound.
     * @param maxx Maximum X bound.
     * @param maxy Maximum Y bound.
     * @return Valid OBounds2D.
     */
    static public OBounds2D fromXY(double minx, double miny, double maxx, double maxy)
    {
        OBounds2D result = new OBounds2D();
        // addXY sorts the values, so the corners may come in any order: fromXY(5, 5, 1, 1) gives
        // min (1, 1) and max (5, 5).
        result.addXY(minx, miny);
        result.addXY(maxx, maxy);
        return result;
    }

    /**
     * General constructor.
     */
    public OBounds2D()
    {
        this.valid = false;
    }

    /**
     * Clear the OBounds2D.<br>
     * Note: the OBounds2D become invalid.
     */
    public void clear()
    {
        // Only the flag is reset; the next addXY overwrites all four limits.
        this.valid = false;
    }

    /**
     * Add a OPoint2D to this OBounds2D.
     * 
     * @param x The OPoint2D x. coordinate.
     * @param y The OPoint2D y. coordinate.
     */
    public void addXY(double x, double y)
    {
        // Once valid, minX <= maxX and minY <= maxY always hold, so a value below the minimum can
        // never also exceed the maximum and else-if is enough. A NaN fails every comparison, so it
        // is ignored here.
        if (this.valid)
        {
            // min
            if (x < this.minX)
            {
                this.minX = x;
            }
            else if (x > this.maxX)
            {
                this.maxX = x;
            }
            
            if (y < this.minY)
            {
                this.minY = y;
            }
            else if (y > this.maxY)
            {
                this.maxY = y;
            }
        }
        else
        {
            // nothing yet
            this.minX = x;
            this.minY = y;
            this.maxX = x;
            this.maxY = y;
            // The first point makes a box of zero width and height. A NaN here is stored as it is.
            this.valid = true;
        }
    }

    /**
     * Add an other OBounds2D bounds (i.e. rectangle).
     * 
     * @param minX The minimal X (left).
     * @param minY The minimal Y (bottom).
     * @param maxX The maximal X (rigth).
     * @param maxY The maximal Y (top).
     */
    public void addExtent(double minX, double minY, double maxX, double maxY)
    {
        // Each corner goes through addXY, so the two corners need not be sorted.
        this.addXY(minX, minY);
        this.addXY(maxX, maxY);
    }
    
    /**
     * Add an OPoint2D to this OBounds2D.
     * 
     * @param p the OPoint2D to add.
     */
    public void add(OPoint2D p)
    {
        this.addXY(p.getX(), p.getY());
    }

    /**
     * Add a Coordinate to this OBounds2D.
     * 
     * @param p the Coordinate to add.
     */
    public void addCoordinate(Coordinate p)
    {
        this.addXY(p.getX(), p.getY());
    }

    /**
     * Add an other OBounds2D (i.e. rectangle) to this OBounds2D.
     * 
     * @param other The other OBounds2D.
     */
    public void addBounds2D(OBounds2D other)
    {
        // An invalid other adds nothing, and its getters, which would throw, are never called.
        if (other.isValid())
        {
            addExtent(other.getMinX(), other.getMinY(), other.getMaxX(), other.getMaxY());
        }
    }

    /**
     * Add a SpatialBounds to this OBounds2D.
     * 
     * @param os The SpatialBounds to add.
     */
    public void addBounds(SpatialBounds os)
    {
        // A null or invalid SpatialBounds is ignored.
        if (os != null && os.isValid())
        {
            addExtent(os.getMinX(), os.getMinY(), os.getMaxX(), os.getMaxY());
        }
    }

    /**
     * Add a margin around the OBounds2D.
     * 
     * @param w The margin in unit.
     */
    public void addMargin(double w)
    {
        // No effect while invalid. A negative w shrinks the box, and past half the size the limits
        // cross: minX 0, maxX 10 and w = -6 give minX 6, maxX 4.
        if (this.valid)
        {
            this.minX -= w;
            this.maxX += w;
            this.minY -= w;
            this.maxY += w;
        }
    }

    // STATE //

    /**
     * Is this OBounds2D valid ? that is was it updated with any point, line or
     * other bounds.
     * 
     * @return true if the OBounds2D is valid.
     */
    public boolean isValid()
    {
        return this.valid;
    }

    // GETTERS //

    /**
     * Get the minimal X (left) of this OBounds2D.
     * 
     * @return The minimal X (left) of this OBounds2D.
     */
    public double getMinX()
    {
        // All getters throw while invalid, because the stored limits then hold stale or unset
        // values.
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return this.minX;
    }

    /**
     * Get the minimal Y (bottom) of this OBounds2D.
     * 
     * @return The minimal Y (bottom) of this OBounds2D.
     */
    public double getMinY()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return this.minY;
    }

    /**
     * Get the maximal X (right) of this OBounds2D.
     * 
     * @return The maximal X (right) of this OBounds2D.
     */
    public double getMaxX()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return this.maxX;
    }

    /**
     * Get the maximal Y (top) of this OBounds2D.
     * 
     * @return The maximal Y (top) of this OBounds2D.
     */
    public double getMaxY()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return this.maxY;
    }

    /**
     * Get the center X of this OBounds2D.
     * 
     * @return The center X of this OBounds2D.
     */
    public double getCenterX()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        // Example: minX 2 and maxX 6 give 4.
        return 0.5 * (this.minX + this.maxX);
    }

    /**
     * Get the center Y of this OBounds2D.
     * 
     * @return The center Y of this OBounds2D.
     */
    public double getCenterY()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return 0.5 * (this.minY + this.maxY);
    }

    /**
     * Get the min OPoint2D of this OBounds2D.<br>
     * Note: i.e. the left-bottom OPoint2D.
     * 
     * @return The min OPoint2D of this OBounds2D.
     */
    public OPoint2D getMin()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return new OPoint2D(minX, minY, false);
    }

    /**
     * Get the max OPoint2D of this OBounds2D.<br>
     * Note: i.e. the right-top OPoint2D.
     * 
     * @return The max OPoint2D of this OBounds2D.
     */
    public OPoint2D getMax()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return new OPoint2D(maxX, maxY, false);
    }

    /**
     * Get the width of this OBounds2D.
     * 
     * @return The width of this OBounds2D.
     */
    public double getWidth()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        // Zero after a single point; negative only after addMargin with a negative w.
        return this.maxX - this.minX;
    }

    /**
     * Get the height of this OBounds2D.
     * 
     * @return The height of this OBounds2D.
     */
    public double getHeight()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        return this.maxY - this.minY;
    }

    /**
     * Get if the OBounds2D is empty.
     * 
     * @return <code>true</code> if this OBounds2D is empty,<br>
     *         <code>false</code> if it is not.
     */
    public boolean isEmpty()
    {
        if (!this.valid)
        {
            throw new RuntimeException("OBounds2D : The bounds are not valid");
        }
        // True as soon as either side has zero size, for example after one addXY. An invalid box
        // throws instead of reporting empty.
        return (this.minX == this.maxX || this.minY == this.maxY);
    }

    /**
     * Calculates the closest OPoint2D inside the OBounds2D.
     * 
     * @param p In OPoint2D.
     * @return The closest OPoint2D inside the OBounds2D, or null if the OBounds2D is not valid.
     */
    public OPoint2D getClosestPoint(OPoint2D p)
    {
        // Unlike the getters, this returns null rather than throwing when invalid.
        if (!this.valid)
        {
            return null;
        }

        // get the in OPoint2D as double
        double x = p.getX();
        double y = p.getY();

        // clamp to the minimum
        if (x < this.minX)
        {
            x = this.minX;
        }
        if (y < this.minY)
        {
            y = this.minY;
        }
        // clamp to the maximum
        if (x > this.maxX)
        {
            x = this.maxX;
        }
        if (y > this.maxY)
        {
            y = this.maxY;
        }
        return new OPoint2D(x, y, true);
    }

    // TESTS //

    /**
     * Determine if the OBounds2D contains the x,y OPoint2D.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     * @return <code>true</code> if the point is inside the OBounds2D,<br>
     *         <code>false</code> otherwise.
     */
    public boolean containsXY(double x, double y)
    {
        if (!this.valid)
        {
            return false;
        }
        // Points on the borders count as inside.
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY;
    }
    
    /**
     * Determine if the OBounds2D contains the x,y OPoint2D, not in the border but really inside.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     * @return <code>true</code> if the point is inside the OBounds2D,<br>
     *         <code>false</code> otherwise.
     */
    public boolean containsInsideXY(double x, double y)
    {
        if (!this.valid)
        {
            return false;
        }
        // Strict tests: points on the border are excluded, so a box of zero width or height
        // contains nothing.
        return x > this.minX && x < this.maxX && y > this.minY && y < this.maxY;
    }

    /**
     * Determine if this OBounds2D contains the specified OPoint2D.
     * 
     * @param p OPoint2D.
     * @return <code>true</code> if the point is inside OBounds2D,<br>
     *         <code>false</code> otherwise.
     */
    public boolean contains(OPoint2D p)
    {
        return containsXY(p.getX(), p.getY());
    }

    /**
     * Determine if this OBounds2D box overlap the specified border OPoint2D.
     * 
     * @param x1 The first X value to sort.
     * @param y1 The first Y value to sort.
     * @param x2 The second X value to sort.
     * @param y2 The second Y value to sort.
     * @return <code>true</code> if the two box overlap,<br>
     *         <code>false</code> otherwise.
     */
    public boolean hasOverlapXY(double x1, double y1, double x2, double y2)
    {
        if (!this.valid)
        {
            return false;
        }

        // The corners may come in any order. Touching edges count as overlap.
        double sortedX1 = Math.min(x1, x2);
        double sortedY1 = Math.min(y1, y2);
        double sortedX2 = Math.max(x1, x2);
        double sortedY2 = Math.max(y1, y2);
        return sortedX2 >= this.minX && sortedX1 <= this.maxX && sortedY2 >= this.minY && sortedY1 <= this.maxY;
    }

    /**
     * Determine if this OBounds2D box overlap the specified OBounds2D.
     * 
     * @param other OBounds2D.
     * @return <code>true</code> if the two box overlap,<br>
     *         <code>false</code> otherwise.
     */
    public boolean hasOverlap(final OBounds2D other)
    {
        // Checked first because the getters of an invalid other would throw.
        if (!other.isValid())
        {
            return false;
        }
        return hasOverlapXY(other.getMinX(), other.getMinY(), other.getMaxX(), other.getMaxY());
    }

    /**
     * Determine if this OBounds2D box overlap the specified border OPoint2D.
     * 
     * @param p1 First OPoint2D.
     * @param p2 Second OPoint2D.
     * @return <code>true</code> if the two box overlap,<br>
     *         <code>false</code> otherwise.
     */
    public boolean hasPointBoxOverlap(OPoint2D p1, OPoint2D p2)
    {
        return hasOverlapXY(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Determine if this OBounds2D box overlap the specified border OPoint2D.
     * 
     * @param p1 First OPoint2D.
     * @param p2 Second OPoint2D.
     * @return <code>true</code> if the two box overlap,<br>
     *         <code>false</code> otherwise.
     */
    public boolean hasCoordinateBoxOverlap(Coordinate p1, Coordinate p2)
    {
        return hasOverlapXY(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Clip a t interval with a and b.
     * 
     * @param t [in,out] t
     * @param a Value a.
     * @param b Value b.
     */
    static private void clipInterval(double[] t, final double a, final double b)
    {
        // Intersects [t[0], t[1]] with the range between a and b, whichever of the two is larger.
        // Example: t = {0, 1}, a = 0.8 and b = -0.2 give {0, 0.8}. Afterwards, t[0] > t[1] means
        // the ranges do not meet.
        double minT = Math.min(a, b);
        double maxT = Math.max(a, b);
        if (minT > t[0])
        {
            t[0] = minT;
        }
        if (maxT < t[1])
        {
            t[1] = maxT;
        }
    }

    /**
     * Get the entry (or exit) t coefficients to the bounds when hit by an OLine2D.
     * 
     * @param line The line.
     * @param t [in,out] The previous t. Should be {0,1} if nothing happened.
     * @return true if there is an intersection.
     */
    public boolean getIntersectionTo(final OLine2D line, double[] t)
    {
        // Slab clipping: the values that getPointAtX and getPointAtY return for each border are
        // used as t values and narrow t, one axis at a time. t is changed in place even when false
        // is returned.
        if (line == null)
        {
            return false;
        }
        if (!isValid())
        {
            return false;
        }

        // check if the line is not vertical
        if (line.getPoint1().getX() != line.getPoint0().getX())
        {
            // clip X axis
            double tMinX = line.getPointAtX(this.minX);
            double tMaxX = line.getPointAtX(this.maxX);
            OBounds2D.clipInterval(t, tMinX, tMaxX);
            // Equal ends are kept, meaning the line touches the box at a single t.
            if (t[1] < t[0])
            {
                // the line never enters the box
                return false;
            }
        }
        else
        {
            // vertical line: check it lies within the X range of the box
            if (line.getPoint0().getX() < this.minX || line.getPoint0().getX() > this.maxX)
            {
                // A line of constant X gives no t range for X, so it meets the box only if that X
                // lies within minX..maxX, borders included.
                return false;
            }
        }

        // check if the line is not horizontal
        if (line.getPoint1().getY() != line.getPoint0().getY())
        {
            // clip Y axis
            double tMinY = line.getPointAtY(this.minY);
            double tMaxY = line.getPointAtY(this.maxY);
            OBounds2D.clipInterval(t, tMinY, tMaxY);
            if (t[1] < t[0])
            {
                // the line never enters the box
                return false;
            }
        }
        else
        {
            // horizontal line: check it lies within the Y range of the box
            if (line.getPoint0().getY() < this.minY || line.getPoint0().getY() > this.maxY)
            {
                return false;
            }
        }
        // If both X and Y are constant, t is left as given and only the point's containment was
        // tested.
        return true;
    }

    /**
     * Get the entry and exit t coefficients to the bounds when hit by an OLine2D.
     * 
     * @param line The line.
     * @return the t array with two values or null if there is no intersection.
     */
    public double[] getIntersection(final OLine2D line)
    {
        double[] t = new double[2];
        t[0] = 0.0;
        // Starting at {0, 1} limits the result to t values between 0 and 1.
        t[1] = 1.0; // by default
        boolean ok = getIntersectionTo(line, t);
        return ok ? t : null;
    }

    /**
     * Determine if this OBounds2D is intersected by an OLine2D.
     * 
     * @param line The line.
     * @return <code>true</code> if the OBounds2D is intersected,<br>
     *         <code>false</code> otherwise.
     */
    public boolean hasIntersection(final OLine2D line)
    {
        double[] t = getIntersection(line);
        // A new interval is built on each call, so no caller state is changed.
        return (t != null);
    }

    /**
     * Transform this OBounds2D in a SpatialBounds.
     * 
     * @return SpatialBounds.
     */
    public SpatialBounds toSpatialBounds()
    {
        // An invalid box gives a SpatialBounds to which nothing was added.
        SpatialBounds res = new SpatialBounds();
        if (this.valid)
        {
            res.addXY(this.minX, this.minY);
            res.addXY(this.maxX, this.maxY);
        }
        return res;
    }

    /**
     * Transform this OBounds2D in closed SPath having 4 coordinates.
     * 
     * @return The SPath, or null if the OBounds2D is not valid.
     */
    public SPath toPath2D()
    {
        if (!this.valid)
        {
            return null;
        }
        else
        {
            SPath res = new SPath(CoordinateModel.CM_2D);
            // The corners go min, then along X, then max, then back along Y: counter-clockwise
            // when Y points up.
            res.moveTo(new Coord2dDouble(this.minX, this.minY));
            res.lineTo(new Coord2dDouble(this.maxX, this.minY));
            res.lineTo(new Coord2dDouble(this.maxX, this.maxY));
            res.lineTo(new Coord2dDouble(this.minX, this.maxY));
            res.close();
            return res;
        }
    }

    /**
     * Copy the OBounds2D into a new one.
     * 
     * @return The OBounds2D copy.
     */
    public OBounds2D copy()
    {
        OBounds2D res = new OBounds2D();
        // The limits are copied even while invalid; they stay unread until the next addXY.
        res.valid = this.valid;
        res.minX = this.minX;
        res.minY = this.minY;
        res.maxX = this.maxX;
        res.maxY = this.maxY;
        return res;
    }

    /**
     * This string will describe this OBounds2D.
     * 
     * @return This string will describe this OBounds2D.
     */
    @Override
    public String toString()
    {
        if (this.valid)
        {
            return "[OBounds2D:minX=" + this.minX + ",minY=" + this.minY + ",maxX=" + this.maxX + ",maxY=" + this.maxY + "]";
        }
        else
        {
            return "[OBounds2D:empty]";
        }
    }

}
