package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.box.SpatialBoxObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.geom.Rectangle2D;

/**
 * Spatial Bounds (3D)
 */
public final class SpatialBounds implements SpatialBoxObject, I_DataObject {

    /**
     * Structure
     */

    // Valid Flag
    private static final DataPropertyDefinition validDef = new DataPropertyDefinition("Valid", "v", "1", false);

    // Min Max Definitions
    private static final DataPropertyDefinition minXDef = new DataPropertyDefinition("MinX", "x0", "7", false);
    private static final DataPropertyDefinition minYDef = new DataPropertyDefinition("MinY", "y0", "7", false);
    private static final DataPropertyDefinition minZDef = new DataPropertyDefinition("MinZ", "z0", "7", false);
    private static final DataPropertyDefinition maxXDef = new DataPropertyDefinition("MaxX", "x1", "7", false);
    private static final DataPropertyDefinition maxYDef = new DataPropertyDefinition("MaxY", "y1", "7", false);
    private static final DataPropertyDefinition maxZDef = new DataPropertyDefinition("MaxZ", "z1", "7", false);


    /**
     * Property Def
     */
    private static final DataPropertyDefinition[] propertyDefs = {
            validDef,
            minXDef, minYDef, minZDef, maxXDef, maxYDef, maxZDef
    };


    /*
     * Content
     */

    /**
     * Bounds values
     */
    private double minX;
    private double minY;
    private double minZ;
    private double maxX;
    private double maxY;
    private double maxZ;

    /**
     * Is the bounds valid ?
     */
    private boolean valid = false;


    /*
	 * Construction
	 */

    /**
     * Default Constructor (invalid spatial bounds)
     */
    public SpatialBounds() {
        // All six values start at zero and valid stays false, so every getter that calls
        // assertValid throws until a first add or set.
        minX = 0.0;
        minY = 0.0;
        minZ = 0.0;
        maxX = 0.0;
        maxY = 0.0;
        maxZ = 0.0;
    }


    /**
     * Construction from 3D
     */
    public static SpatialBounds fromXYZ(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Going through addXYZ sorts each axis, so the corners can be given in any order:
        // fromXYZ(5,0,0, 1,0,0) gives X from 1 to 5.
        SpatialBounds sb = new SpatialBounds();
        sb.addXYZ(x0, y0, z0);
        sb.addXYZ(x1, y1, z1);
        return sb;
    }


    /**
     * Construction from 2D
     */
    public static SpatialBounds fromXY(double x0, double y0, double x1, double y1) {
        // Both Z values are 0, so the result is flat in Z and is2D() is true.
        return fromXYZ(x0, y0, 0.0, x1, y1, 0.0);
    }

    /**
     * Construction from a coordinate and some margin
     */
    public static SpatialBounds fromCoordinate(Coordinate c, double marginX, double marginY, double marginZ) {
        SpatialBounds sb = new SpatialBounds();
        if (c != null) {
            // A negative margin gives the same box as its absolute value, because addXYZ sorts the
            // two corners: x = 10 with margin -2 still gives X 8..12. A null coordinate leaves the
            // bounds invalid.
            sb.addXYZ(c.getX() - marginX, c.getY() - marginY, c.getZ() - marginZ);
            sb.addXYZ(c.getX() + marginX, c.getY() + marginY, c.getZ() + marginZ);
        }
        return sb;
    }


    /**
     * Construction from 3D or 2D coordinates
     */
    public static SpatialBounds fromCoordinates(Coordinate min, Coordinate max) {
        SpatialBounds sb = new SpatialBounds();
        // If only one coordinate is non-null the bounds is a single point; if both are null it
        // stays invalid.
        if (min != null) {
            sb.addCoordinate(min);
        }
        if (max != null) {
            sb.addCoordinate(max);
        }
        return sb;
    }


    /**
     * Construction from a list of coordinates
     */
    public static SpatialBounds fromCoordinateList(Coordinate[] coords) {
        SpatialBounds sb = new SpatialBounds();
        if (coords != null) {
            // A null, empty or all-null array leaves the bounds invalid.
            sb.addCoordinates(coords);
        }
        return sb;
    }


    /**
     * Construction from a Java Rectangle2D
     */
    public static SpatialBounds fromRectangle(Rectangle2D r) {
        final SpatialBounds sb = new SpatialBounds();
        if (r != null) {
            // Z is 0 for both corners.
            sb.addXY(r.getMinX(), r.getMinY());
        }
        if (r != null) {
            sb.addXY(r.getMaxX(), r.getMaxY());
        }
        return sb;
    }


    /**
     * DataObject initializer
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer init) {
        // init must not be null.
        return init.setPropertyValues(new SpatialBounds());
    }


    /*
	 * DataObject  implementation
	 */

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list object is built on each call from the shared static definitions.
        return new DataPropertyDefinitionList(0, propertyDefs, null, null);
    }


    /**
     * Definitions are matched by identity, so only the static instances listed by
     * getPropertyDefinitions are found. An equal but separate instance throws
     * PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (propDef == validDef) {
            setter.setBoolean(valid);
            return;
        }

        if (propDef == minXDef) {
            setter.setDouble(minX);
            return;
        }
        if (propDef == minYDef) {
            setter.setDouble(minY);
            return;
        }
        if (propDef == minZDef) {
            setter.setDouble(minZ);
            return;
        }
        if (propDef == maxXDef) {
            setter.setDouble(maxX);
            return;
        }
        if (propDef == maxYDef) {
            setter.setDouble(maxY);
            return;
        }
        if (propDef == maxZDef) {
            setter.setDouble(maxZ);
            return;
        }
        throw new PropertyNotFoundException(propDef);
    }


    /**
     * Each property is written on its own. Nothing here keeps min at or below max or ties valid to
     * the values, so the source must supply a consistent set.
     */
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propDef == validDef) {
            valid = getter.getBoolean();
            return;
        }
        if (propDef == minXDef) {
            minX = getter.getDouble();
            return;
        }
        if (propDef == minYDef) {
            minY = getter.getDouble();
            return;
        }
        if (propDef == minZDef) {
            minZ = getter.getDouble();
            return;
        }
        if (propDef == maxXDef) {
            maxX = getter.getDouble();
            return;
        }
        if (propDef == maxYDef) {
            maxY = getter.getDouble();
            return;
        }
        if (propDef == maxZDef) {
            maxZ = getter.getDouble();
            return;
        }
        throw new PropertyNotFoundException(propDef);
    }


    /**
     * Is the bounds valid ?
     */
    public final boolean isValid() {
        return valid;
    }

    /**
     * Is the bounds INVALID ?
     */
    public final boolean isInvalid() {
        return !valid;
    }


    /**
     * Clear
     */
    public final void clear() {
        valid = false;
        minX = 0.0;
        minY = 0.0;
        minZ = 0.0;
        maxX = 0.0;
        maxY = 0.0;
        maxZ = 0.0;
    }


    /**
     * Throw an exception if the bounds is not valid.
     */
    private void assertValid() {
        if (!valid) {
            // Unchecked, so callers are not forced to catch it; test isValid first where bounds
            // may be invalid.
            throw new RuntimeException("SpatialBounds : The bounds are invalid");
        }
    }


    /*
	 * Min-Max coordinates
	 */

    /**
     * Get the minX
     */
    public final double getMinX() {
        assertValid();
        return minX;
    }


    /**
     * Get the minY
     */
    public final double getMinY() {
        assertValid();
        return minY;
    }


    /**
     * Get the minZ
     */
    public final double getMinZ() {
        assertValid();
        return minZ;
    }

    /**
     * Set minX,maxX of current bounds
     */
    public final void setMinMaxX(double minX, double maxX) {
        // Values are stored as given, with no ordering or swap, and valid is left unchanged, so on
        // invalid bounds the getters still throw.
        this.minX = minX;
        this.maxX = maxX;
    }


    /**
     * Set minY,maxY of current bounds
     */
    public final void setMinMaxY(double minY, double maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }


    /**
     * Set minZ,maxZ of current bounds
     */
    public final void setMinMaxZ(double minZ, double maxZ) {
        this.minZ = minZ;
        this.maxZ = maxZ;
    }


    /**
     * Get a min 2D coordinate
     */
    public final Coord2dDouble getMin2D() {
        assertValid();
        return new Coord2dDouble(minX, minY);
    }


    /**
     * Get a min 3D coordinate
     */
    public final Coord3dDouble getMin3D() {
        assertValid();
        return new Coord3dDouble(minX, minY, minZ);
    }


    /**
     * Get a min 3D point
     */
    public final OPoint3D getMinPoint3D() {
        assertValid();
        return new OPoint3D(minX, minY, minZ, true);
    }


    /**
     * Get the maxX
     */
    public final double getMaxX() {
        assertValid();
        return maxX;
    }


    /**
     * Get the maxY
     */
    public final double getMaxY() {
        assertValid();
        return maxY;
    }


    /**
     * Get the maxZ
     */
    public final double getMaxZ() {
        assertValid();
        return maxZ;
    }


    /**
     * Get a max 2D coordinate
     */
    public final Coord2dDouble getMax2D() {
        assertValid();
        return new Coord2dDouble(maxX, maxY);
    }


    /**
     * Get a max 3D coordinate
     */
    public final Coord3dDouble getMax3D() {
        assertValid();
        return new Coord3dDouble(maxX, maxY, maxZ);
    }

    /**
     * Get a max 3D point
     */
    public final OPoint3D getMaxPoint3D() {
        assertValid();
        return new OPoint3D(maxX, maxY, maxZ, true);
    }


    /**
     * Get the min and max 2D coordinates, or null if the bounds is not valid
     */
    public final Coord2dDouble[] getMinMax2D() {
        // Returns null rather than throwing, unlike getMin2D and getMax2D.
        if (!valid) {
            return null;
        }
        return new Coord2dDouble[]{getMin2D(), getMax2D()};
    }


    /**
     * Get the min and max 3D coordinates, or null if the bounds is not valid
     */
    public final Coord3dDouble[] getMinMax3D() {
        if (!valid) {
            return null;
        }
        return new Coord3dDouble[]{getMin3D(), getMax3D()};
    }


    /**
     * Has zero size X (also true if invalid) ?
     */
    public final boolean hasZeroSizeX() {
        // Invalid bounds count as zero size on every axis, so this never throws.
        return (!valid || maxX == minX);
    }


    /**
     * Has zero size Y (also true if invalid) ?
     */
    public final boolean hasZeroSizeY() {
        return (!valid || maxY == minY);
    }


    /**
     * Has zero size Z (also true if invalid) ?
     */
    public final boolean hasZeroSizeZ() {
        return (!valid || maxZ == minZ);
    }


    /**
     * Get X size (assert valid)
     */
    public final double getSizeX() {
        assertValid();
        return (maxX - minX);
    }


    /**
     * Get Y size (assert valid)
     */
    public final double getSizeY() {
        assertValid();
        return (maxY - minY);
    }


    /**
     * Get Z size (assert valid)
     */
    public final double getSizeZ() {
        assertValid();
        return (maxZ - minZ);
    }


    /**
     * Get Volume (if the bounds is valid, else 0)
     */
    public final double getVolume() {
        // Also 0 for valid but flat bounds, such as any bounds built only from 2D input.
        if (isValid()) {
            return (maxX - minX) * (maxY - minY) * (maxZ - minZ);
        }
        return 0.0;
    }


    /**
     * Is empty ? (zero size on at least one axis)
     */
    public final boolean isEmpty() {
        // Unlike hasZeroSizeX, Y and Z, this throws on invalid bounds instead of returning true.
        assertValid();
        return minX == maxX || minY == maxY || minZ == maxZ;
    }


    /**
     * Is empty in 2D ? (zero size on X or Y)
     */
    public final boolean isEmpty2D() {
        assertValid();
        return minX == maxX || minY == maxY;
    }


    /*
	 * Center
	 */

    /**
     * Get X center (assert valid)
     */
    public final double getCenterX() {
        assertValid();
        return 0.5 * (minX + maxX);
    }


    /**
     * Get Y center (assert valid)
     */
    public final double getCenterY() {
        assertValid();
        return 0.5 * (minY + maxY);
    }


    /**
     * Get Z center (assert valid)
     */
    public final double getCenterZ() {
        assertValid();
        return 0.5 * (minZ + maxZ);
    }


    /**
     * Get 2D center
     */
    public final Coord2dDouble getCenter2D() {
        assertValid();
        return new Coord2dDouble(getCenterX(), getCenterY());
    }


    /**
     * Get 2D center point
     */
    public final OPoint2D getCenterPoint2D() {
        assertValid();
        return new OPoint2D(getCenterX(), getCenterY(), true);
    }


    /**
     * Get 3D center
     */
    public final Coord3dDouble getCenter3D() {
        assertValid();
        return new Coord3dDouble(getCenterX(), getCenterY(), getCenterZ());
    }

    /**
     * Get 3D center point
     */
    public final OPoint3D getCenterPoint3D() {
        assertValid();
        return new OPoint3D(getCenterX(), getCenterY(), getCenterZ(), true);
    }


    /*
	 * Corners
	 */

    /**
     * Is the bounds a 2D bounds ? a 3D bounds ?
     */

    public final boolean is2D() {
        // Also true for invalid bounds, because hasZeroSizeZ is. Bounds built only through addXY,
        // fromXY or fromRectangle always count as 2D.
        return hasZeroSizeZ();
    }

    /**
     * False for invalid bounds.
     */
    public final boolean is3D() {
        return !is2D();
    }

    /**
     * Get a specified corner 3D coordinate (assert valid)
     * <p>
     * Corners are identified from 0 to 7, bit 1 selecting X, bit 2 selecting Y and bit 4 selecting Z :
     * <p>
     * Corner 0 : [ MinX MinY MinZ ]
     * Corner 1 : [ MaxX MinY MinZ ]
     * Corner 2 : [ MinX MaxY MinZ ]
     * Corner 3 : [ MaxX MaxY MinZ ]
     * Corner 4 : [ MinX MinY MaxZ ]
     * Corner 5 : [ MaxX MinY MaxZ ]
     * Corner 6 : [ MinX MaxY MaxZ ]
     * Corner 7 : [ MaxX MaxY MaxZ ]
     */
    public final void getCorner(int cornerIndex, Coord3dDouble pos) {
        // Only the three low bits of cornerIndex are read, so 9 selects the same corner as 1.
        // Example: 5 is binary 101, giving [MaxX MinY MaxZ]. All three axes of pos are
        // overwritten.
        assertValid();

        // Set X
        pos.setX((cornerIndex & 1) == 0 ? minX : maxX);

        // Set Y
        pos.setY((cornerIndex & 2) == 0 ? minY : maxY);

        // Set Z
        pos.setZ((cornerIndex & 4) == 0 ? minZ : maxZ);
    }


    /**
     * Get a specified corner 3D point (assert valid)
     *
     * @see SpatialBounds#getCorner(int, Coord3dDouble)
     */
    public final void getCornerPoint(int cornerIndex, OPoint3D point) {
        assertValid();

        // Set X
        point.setX((cornerIndex & 1) == 0 ? minX : maxX);

        // Set Y
        point.setY((cornerIndex & 2) == 0 ? minY : maxY);

        // Set Z
        point.setZ((cornerIndex & 4) == 0 ? minZ : maxZ);
    }


    /*
	 * Add actions
	 */

    /**
     * Add a XY Position to bounds
     */
    public final void addXY(double x, double y) {
        // Once valid, min is at or below max on each axis, so a value cannot be both below min and
        // above max and the else-if is enough. A value inside the range changes nothing.
        if (valid) {

            // Expand MIN or MAX boundaries
            if (x < minX)
            {
                minX = x;
            } else if (x > maxX)
            {
                maxX = x;
            }

            // Expand MIN or MAX boundaries
            if (y < minY)
            {
                minY = y;
            } else if (y > maxY)
            {
                maxY = y;
            }

        } else {

            // Initialize bounds to a point at x,y
            minX = x;
            minY = y;
            // A first XY point sets the Z range to 0..0. Later addXY calls never touch Z, so the Z
            // range only grows through addXYZ.
            minZ = 0.0;
            maxX = minX;
            maxY = minY;
            maxZ = minZ;

            // Set valid
            valid = true;
        }
    }


    /**
     * Add a XYZ position to bounds
     */
    public final void addXYZ(double x, double y, double z) {
        if (valid) {
            // Expand MIN or MAX boundaries
            if (x < minX)
            {
                minX = x;
            } else if (x > maxX)
            {
                maxX = x;
            }

            // Expand MIN or MAX boundaries
            if (y < minY)
            {
                minY = y;
            } else if (y > maxY)
            {
                maxY = y;
            }

            // Expand MIN or MAX boundaries
            if (z < minZ)
            {
                minZ = z;
            } else if (z > maxZ)
            {
                maxZ = z;
            }
        } else {
            // Initialize bounds to a point at x,y,z
            minX = x;
            minY = y;
            minZ = z;
            maxX = minX;
            maxY = minY;
            maxZ = minZ;

            // Set valid
            valid = true;
        }
    }


    /**
     * Add a coordinate
     *
     * @param c coordinate (ignored if null)
     */
    public final void addCoordinate(Coordinate c) {
        if (c != null) {
            addXYZ(c.getX(), c.getY(), c.getZ());
        }
    }


    /**
     * Add coordinates
     *
     * @param coords coordinates array (ignore null coordinates)
     */
    public final void addCoordinates(Coordinate[] coords) {

        // --- Check

        if (coords == null) {
            return;
        }

        // --- Add

        int i;
        for (i = 0; i < coords.length; i++) {
            final Coordinate c = coords[i];
            if (c != null) {
                addCoordinate(c);
            }
        }
    }


    /**
     * Add a 3D point to the spatial bounds
     *
     * @param p OPoint3D (ignored if null)
     */
    public final void addPoint(OPoint3D p) {
        if (p != null) {
            addXYZ(p.getX(), p.getY(), p.getZ());
        }
    }


    /**
     * Add 3D points to the spatial bounds
     *
     * @param points OPoint3D list (ignore null points)
     */
    public final void addPoints(OPoint3D[] points) {

        // --- Check
        if (points == null) {
            return;
        }

        // --- Add

        int i;
        for (i = 0; i < points.length; i++) {
            final OPoint3D p = points[i];
            if (p != null) {
                addPoint(p);
            }
        }

    }


    /**
     * Add some other bounds
     *
     * @param sb SpatialBounds (ignore invalid bounds)
     */
    public final void add(SpatialBounds sb) {

        // --- Check bounds is valid and defined
        if (sb == null || !sb.valid) {
            return;
        }

        // --- Test Bounds is empty (invalid, then use other)
        if (!valid) {
            set(sb);
            return;
        }

        // --- Merge Bounds

        // + Expand Bounds
        minX = Math.min(minX, sb.minX);
        minY = Math.min(minY, sb.minY);
        minZ = Math.min(minZ, sb.minZ);

        maxX = Math.max(maxX, sb.maxX);
        maxY = Math.max(maxY, sb.maxY);
        maxZ = Math.max(maxZ, sb.maxZ);
    }


    /**
     * Set equals to some other bounds
     */
    public final void set(SpatialBounds sb) {
        // All seven fields are copied, including valid, so copying from invalid bounds makes this
        // one invalid too. A null argument leaves this bounds unchanged.
        if (sb == null) {
            return;
        }

        // + Equalize Bounds
        valid = sb.valid;
        minX = sb.minX;
        minY = sb.minY;
        minZ = sb.minZ;

        maxX = sb.maxX;
        maxY = sb.maxY;
        maxZ = sb.maxZ;
    }

    /**
     * Expand the spatial bounds by the same distance on each side
     */
    public final void extendMargin(double margin, boolean use3D) {

        // Check
        if (!valid) {
            return;
        }

        // Expand Bounds
        minX -= margin;
        minY -= margin;
        maxX += margin;
        maxY += margin;
        // The margin is applied as given, and a negative value shrinks each side by that amount. Z
        // is left alone unless use3D is set.
        if (use3D) {
            minZ -= margin;
            maxZ += margin;
        }
    }


    /**
     * Expand the spatial bounds by the same proportion on each side
     */
    public final void extendFraction(double fraction, boolean use3D) {

        // Check
        if (!valid) {
            return;
        }

        // Expand Bounds
        double d;
        // The fraction applies to each side, so the size grows by twice the fraction. Example: X
        // from 0 to 10 with fraction 0.1 gives d = 1 and X from -1 to 11, a size of 12. Z changes
        // only when use3D is set.
        d = fraction * (maxX - minX);
        minX -= d;
        maxX += d;

        d = fraction * (maxY - minY);
        minY -= d;
        maxY += d;

        if (use3D) {
            d = fraction * (maxZ - minZ);
            minZ -= d;
            maxZ += d;
        }
    }

    /**
     * Move all bounds coordinates
     */
    public final void moveXYZ(double dx, double dy, double dz) {

        // --- Check valid
        if (valid) {

            // + Displace bounds
            minX += dx;
            maxX += dx;
            minY += dy;
            maxY += dy;
            minZ += dz;
            maxZ += dz;
        }
    }

    /**
     * Move all bounds coordinates
     */
    public final void moveXY(double dx, double dy) {

        // Move
        moveXYZ(dx, dy, 0);
    }


    /**
     * Contains a 2D position ?
     */
    public final boolean containsXY(double x, double y) {

        // --- Check

        if (valid && minX <= x && minY <= y && x <= maxX && y <= maxY)
        {
            // Edges are inclusive, so a point on any face counts as inside. Always false for
            // invalid bounds.
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Contains a 3D position ?
     */
    public final boolean containsXYZ(double x, double y, double z) {

        // --- Check

        if (valid && minX <= x && minY <= y && minZ <= z && x <= maxX && y <= maxY && z <= maxZ)
        {
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Contains a 2D position ?
     */
    public final boolean contains2D(Coordinate c) {
        // c must not be null. Z is ignored.
        return containsXY(c.getX(), c.getY());
    }


    /**
     * Contains a 2D point ?
     */
    public final boolean containsPoint2D(OPoint2D p) {
        return containsXY(p.getX(), p.getY());
    }


    /**
     * Contains a 3D position ?
     */
    public final boolean contains3D(Coordinate c) {
        // c must not be null.
        return containsXYZ(c.getX(), c.getY(), c.getZ());
    }


    /**
     * Contains a 3D point ?
     */
    public final boolean containsPoint3D(OPoint3D p) {
        return containsXYZ(p.getX(), p.getY(), p.getZ());
    }


    /*
	 * Overlap
	 */

    /**
     * Has Overlap XY position ?
     */
    public final boolean hasOverlapXY(double x0, double y0, double x1, double y1) {

        // --- Check

        if (valid && maxX >= x0 && minX <= x1 && maxY >= y0 && minY <= y1)
        {
            // Touching counts as overlap: X 0..10 against x0 = 10 and x1 = 20 passes. The query
            // box is read with x0 <= x1 and y0 <= y1, and its corners are not swapped. Always
            // false for invalid bounds.
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Has Overlap XYZ position ?
     */
    public final boolean hasOverlapXYZ(double x0, double y0, double z0, double x1, double y1, double z1) {

        // --- Check

        if (valid && maxX >= x0 && minX <= x1 && maxY >= y0 && minY <= y1 && maxZ >= z0 && minZ <= z1)
        {
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Has Overlap Min-Max 2D box ?
     */
    public final boolean hasOverlapMinMax2D(Coordinate min, Coordinate max) {
        if (valid && hasOverlapXY(min.getX(), min.getY(), max.getX(), max.getY())) {
            return true;
        }
        return false;
    }


    /**
     * Has overlap Min-Max 3D box ?
     */
    public final boolean hasOverlapMinMax3D(Coordinate min, Coordinate max) {
        if (valid && hasOverlapXYZ(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ()))
        {
            return true;
        }
        return false;
    }


    /**
     * Has overlap 2D bounds (XY) ?
     */
    public final boolean hasOverlap2D(SpatialBounds sb) {

        // Check
        if (sb == null || sb.isInvalid())
        {
            return false;
        }

        // Has overlap XY ?
        return hasOverlapXY(sb.minX, sb.minY, sb.maxX, sb.maxY);
    }


    /**
     * Has overlap 3D bounds (XYZ) ?
     */
    public final boolean hasOverlap3D(SpatialBounds sb) {

        // Check
        if (sb == null || sb.isInvalid())
        {
            return false;
        }

        // Has overlap XYZ ?
        return hasOverlapXYZ(sb.minX, sb.minY, sb.minZ, sb.maxX, sb.maxY, sb.maxZ);
    }


    /**
     * Get XYZ intersection with some spatial bounds<br/>
     * (Result may be invalid if not intersected)
     */
    public final SpatialBounds getIntersection(SpatialBounds sb) {

        // --- Set Result Bounds By default to invalid (not intersected)
        final SpatialBounds result = new SpatialBounds();

        // --- Check valid bounds
        if (!valid) {
            return result;
        }

        // sb must not be null, since its valid field is read directly.
        if (!sb.valid) {
            return result;
        }

        // --- Local bounds
        double localMinX, localMinY, localMinZ;
        double localMaxX, localMaxY, localMaxZ;

        // --- Calculate MinX and MaxX
        localMinX = Math.max(minX, sb.minX);
        localMaxX = Math.min(maxX, sb.maxX);
        // Touching ranges are kept on each axis. For X ranges 0..10 and 10..20, localMinX and
        // localMaxX are both 10 and the test passes, so a face or edge contact gives a valid
        // result of zero size.
        if (localMinX > localMaxX) {
            return result;
        }

        // --- Calculate MinY and MaxY
        localMinY = Math.max(minY, sb.minY);
        localMaxY = Math.min(maxY, sb.maxY);
        if (localMinY > localMaxY) {
            return result;
        }

        // --- Calculate MinZ and MaxZ
        localMinZ = Math.max(minZ, sb.minZ);
        localMaxZ = Math.min(maxZ, sb.maxZ);
        if (localMinZ > localMaxZ) {
            return result;
        }

        // --- A single-point intersection is not kept

        if (localMinX == localMaxX && localMinY == localMaxY && localMinZ == localMaxZ) {
            // Reached only when all three axes collapse to one value, as when two boxes meet at a
            // single corner; the result then stays invalid.
            return result;
        }

        // --- Create Result Bounds
        result.valid = true;
        result.minX = localMinX;
        result.maxX = localMaxX;
        result.minY = localMinY;
        result.maxY = localMaxY;
        result.minZ = localMinZ;
        result.maxZ = localMaxZ;

        return result;
    }


    /**
     * Contains a XY-box (contains its extremums)
     */
    public final boolean containsBoxXY(double x0, double y0, double x1, double y1) {

        // --- Check

        if (valid && x0 >= minX && x1 <= maxX && y0 >= minY && y1 <= maxY)
        {
            // Inclusive, so a box sharing an edge with these bounds is contained. x0 and y0 are
            // read as the lower corner.
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Contains a XYZ box position ?
     */
    public final boolean containsBoxXYZ(double x0, double y0, double z0, double x1, double y1, double z1) {

        // --- Check

        if (valid && x0 >= minX && x1 <= maxX && y0 >= minY && y1 <= maxY && z0 >= minZ && z1 <= maxZ)
        {
            return true;
        }

        // Else Return false
        return false;
    }


    /**
     * Contains a 2D box (contains its extremums)
     */
    public final boolean containsBoxMinMax2D(Coordinate min, Coordinate max) {
        return containsBoxXY(min.getX(), min.getY(), max.getX(), max.getY());
    }


    /**
     * Contains a 3D box (contains its extremums)
     */
    public final boolean containsBoxMinMax3D(Coordinate min, Coordinate max) {
        return containsBoxXYZ(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }


    /**
     * Contains a 2D box (contains its extremums)
     */
    public final boolean containsBox2D(SpatialBounds sb) {
        // Z ranges are not compared. Null or invalid bounds on either side give false.
        return sb != null
                && valid
                && sb.valid
                && sb.minX >= minX && sb.maxX <= maxX
                && sb.minY >= minY && sb.maxY <= maxY;
    }


    /**
     * Contains a 3D box (contains its extremums)
     */
    public final boolean containsBox3D(SpatialBounds sb) {
        return sb != null
                && valid
                && sb.valid
                && sb.minX >= minX && sb.maxX <= maxX
                && sb.minY >= minY && sb.maxY <= maxY
                && sb.minZ >= minZ && sb.maxZ <= maxZ;
    }


    /**
     * Get the closest point of 3D box to the given one
     */
    public final OPoint3D getClosestPoint3D(OPoint3D p) {
        // p must not be null, and invalid bounds throw.
        assertValid();

        // Get coordinates
        double x = p.getX();
        double y = p.getY();
        double z = p.getZ();

        // Is containing ? Ok
        if (containsXYZ(x, y, z)) {
            // The argument itself is returned when it lies inside, and a new point otherwise, so
            // changing the result can change the caller's point.
            return p;
        }

        // Check X coordinate
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        // Check Y coordinate
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // Check Z coordinate
        if (z < minZ) {
            z = minZ;
        } else if (z > maxZ) {
            z = maxZ;
        }

        // Return closest point
        return new OPoint3D(x, y, z, true);
    }


    /**
     * Get the distance between a 3D point and the (closest point of the) bounds
     */
    public final double getDistance3D(Coordinate c) {
        // Each axis is clamped to its [min, max] range and the distance is taken to the clamped
        // point. Example: with a box of 0..10 on each axis, point (13, 14, 5) clamps to (10, 10,
        // 5), giving sqrt(9 + 16) = 5. c must not be null.
        assertValid();

        // Get coordinates
        double x = c.getX();
        double y = c.getY();
        double z = c.getZ();

        // Is containing ? Ok
        if (containsXYZ(x, y, z)) {
            return 0.0;
        }

        // Check X coordinate
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        // Check Y coordinate
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // Check Z coordinate
        if (z < minZ) {
            z = minZ;
        } else if (z > maxZ) {
            z = maxZ;
        }

        // Get distance
        double dx = c.getX() - x;
        double dy = c.getY() - y;
        double dz = c.getZ() - z;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }


    /**
     * Get the distance between a 2D point and the (closest point of the) bounds
     */
    public final double getDistance2D(Coordinate c) {
        // Same clamping as getDistance3D with Z ignored, so a point above or below the box can
        // still give 0.
        assertValid();

        // Get coordinates
        double x = c.getX();
        double y = c.getY();

        // Is containing ? Ok
        if (containsXY(x, y)) {
            return 0.0;
        }

        // Check X coordinate
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        // Check Y coordinate
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // Get distance
        double dx = c.getX() - x;
        double dy = c.getY() - y;

        return Math.sqrt(dx * dx + dy * dy);
    }


    /**
     * Get the distance between a 3D point and the (closest point of the) bounds
     */
    public final double getPointDistance3D(OPoint3D p) {
        // Same clamping as getDistance3D, for an OPoint3D.
        assertValid();

        // Get coordinates
        double x = p.getX();
        double y = p.getY();
        double z = p.getZ();

        // Is containing ? Ok
        if (containsXYZ(x, y, z)) {
            return 0.0;
        }

        // Check X coordinate
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        // Check Y coordinate
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // Check Z coordinate
        if (z < minZ) {
            z = minZ;
        } else if (z > maxZ) {
            z = maxZ;
        }

        // Get distance
        double dx = p.getX() - x;
        double dy = p.getY() - y;
        double dz = p.getZ() - z;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }


    /**
     * Get the distance in the XY plane between a 3D point and the (closest point of the) bounds
     */
    public final double getPointDistance2D(OPoint3D p) {
        // The point's Z is ignored, so only the XY footprint counts.
        assertValid();

        // Get coordinates
        double x = p.getX();
        double y = p.getY();

        // Is containing ? Ok
        if (containsXY(x, y)) {
            return 0.0;
        }

        // Check X coordinate
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        // Check Y coordinate
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // Get distance
        double dx = p.getX() - x;
        double dy = p.getY() - y;

        return Math.sqrt(dx * dx + dy * dy);
    }

    /*
     * 2D Path
	 */

    /**
     * Get 2D SPath (or null if not valid)
     */
    public final SPath getPath2D() {
        if (!valid) {
            return null;
        }

        SPath path = new SPath(CoordinateModel.CM_2D);

        // Z is dropped. The ring runs from the min corner to (maxX,minY), the max corner and
        // (minX,maxY), which is counter-clockwise with Y pointing up, and close() joins it back to
        // the start.
        path.moveTo(new Coord2dDouble(minX, minY));
        path.lineTo(new Coord2dDouble(maxX, minY));
        path.lineTo(new Coord2dDouble(maxX, maxY));
        path.lineTo(new Coord2dDouble(minX, maxY));
        path.close();

        return path;
    }

    /**
     * <b>Mutable Transform Method</b> : Transform the spatial box in place
     *
     * @param inverse passed on to the bounds transformation
     */
    public final void transform(CoordinateTransform t, boolean inverse) {

        // Invalid transform ?
        if (t == null) {
            return;
        }

        // Invalid bounds ?
        if (!valid) {
            return;
        }

        // Transform start and end points
        final Coord3dDouble p0 = new Coord3dDouble(0, 0, 0);
        final Coord3dDouble p1 = new Coord3dDouble(0, 0, 0);
        // The transformed extremes come back through p0 and p1. valid is not changed, since it is
        // already true here.
        CoordinateUtils.transformBounds3D(minX, minY, minZ, maxX, maxY, maxZ, t, inverse, p0, p1);

        // Get transformed coordinate values
        minX = p0.getX();
        minY = p0.getY();
        minZ = p0.getZ();
        maxX = p1.getX();
        maxY = p1.getY();
        maxZ = p1.getZ();

    }


    /**
     * <b>Immutable Transform Method</b> : Transform the spatial box and return the new spatial box
     * <p>See method transform(t,inverse) for more detail</p>
     */
    public final SpatialBounds transformTo(CoordinateTransform t, boolean inverse) {

        // Works on a copy, so this bounds is left untouched.
        final SpatialBounds result = copy();
        result.transform(t, inverse);

        return result;
    }


    /**
     * Transform from a CRS system to another
     */
    public final void transformCRS(String fullSourceCode, String fullTargetCode) {
        final CRSTransform tr = new CRSTransform(fullSourceCode, fullTargetCode);
        // Z handling is turned off for CRS transforms.
        transform(tr, false);
    }


    /**
     * Transform from a CRS system to a target system and return new bounds
     */
    public final SpatialBounds transformToCRS(String sourceFullCode, String targetFullCode) {
        final SpatialBounds bb = copy();
        bb.transformCRS(sourceFullCode, targetFullCode);
        return bb;
    }


    /**
     * 3D Transform of the 8 bounds box
     *
     * @return a new spatial bounds
     */
    public final SpatialBounds transform3D(Transform3D mutex) {

        // An arbitrary transform can move any of the 8 corners to an extreme, so all of them are
        // transformed and re-added, and the result is the axis-aligned box around them. Example:
        // the unit square rotated 45 degrees about the origin has corners (0,0), (0.707,0.707),
        // (0,1.414) and (-0.707,0.707), giving X from -0.707 to 0.707 and Y from 0 to 1.414. The
        // single temporary point is reused safely because getCorner overwrites all three axes
        // before each transform. An invalid source gives an invalid result.
        final SpatialBounds result = new SpatialBounds();

        /// Check
        if (isValid()) {

            // Get temp 3D point
            final Coord3dDouble p = new Coord3dDouble(0, 0, 0);

            // Iterate through all 8 corners
            for (int i = 0; i < 8; i++) {

                // Get corner
                getCorner(i, p);

                // Transform point
                mutex.transformCoordinate(p, p);

                // Add to result box
                result.addCoordinate(p);
            }
        }

        return result;
    }


    /*
     * SpatialBoxObject implementation
	 */

    @Override
    public final SpatialBounds getBoundingBox() {
        // Returns this instance, not a copy, so changes made through the result change this
        // bounds.
        return this;
    }

    @Override
    public final boolean hasBoundingBoxOverlap(SpatialBounds sb) {
        // Uses the 3D test, so the Z ranges must also meet. Bounds with Z 0..0 only overlap boxes
        // whose Z range includes 0.
        return hasOverlap3D(sb);
    }


    /*
	 * Conversion
	 */

    /**
     * Create a rectangle from the X-Y bounds (or null if not valid)
     */
    public final Rectangle2D.Double getRectangle() {

        if (!valid) {
            return null;
        }

        // Rectangle2D takes an origin plus width and height, and Z is dropped. Example: X 2..5 and
        // Y 1..4 give a rectangle at (2,1) of size 3 by 3.
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }


    /**
     * Get a copy of the SpatialBounds
     */
    public final SpatialBounds copy() {
        SpatialBounds sb = new SpatialBounds();
        sb.set(this);
        return sb;
    }


    /*
	 * String
	 */

    /**
     * Build a String
     */
    @Override
    public final String toString() {
        if (valid) {
            return "[SpatialBounds:" + "min=(" + minX + "," + minY + "," + minZ + ")," + "max=(" + maxX + "," + maxY + "," + maxZ + ")]";
        } else
        {
            return "[SpatialBounds:invalid]";
        }
    }
}
