package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;

/**
 * An area of a GIS feature
 */
public final class OArea {
    /**
     * The path that includes both inner and outer areas
     */
    private SPath path;
    /**
     * The root area
     */
    private NestedArea root;
    /**
     * Constructor for the orbit area
     * @param path The input path
     */
    public OArea( final SPath path ) {
        if( path == null ) {
            throw new IllegalArgumentException( "OArea : Path for area is null" );
        }
        this.path = path;
        // A path that cannot be nested leaves root null instead of throwing; isValid reports it.
        this.root = NestedAreaFactory.buildArea( this.path );
    }
    /**
     * Get the path that the area represents
     * @return The path
     */
    public final SPath getPath() {
        return this.path;
    }
    /**
     * Check if the area is valid
     * @return True if the area is valid i.e. the nested area structure has been
     * built correctly (without errors)
     */
    public final boolean isValid() {
        if( this.root != null ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Check if the area is empty i.e. it is has zero size
     * @return True if so
     */
    public final boolean isEmpty() {
        if( this.root == null ) {
            // An invalid area is neither valid nor empty.
            return false;
        }
        if( this.root.getChildCount() == 0 ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Check if a point is inside the area
     * @param point The point
     * @param strict True for strict, false for loose
     * @return True if it is
     */
    public final boolean contains( final OPoint2D point, final boolean strict ) {
        if( root == null ) {
            // An invalid area contains no points.
            return false;
        }
        return this.root.pointInside( point, strict );
    }
    /**
     * Check if a point is inside the area within a margin
     * @param point The point
     * @param margin The threshold margin
     * @return True if inside, false if otherwise
     */
    public final boolean containsMargin( final OPoint2D point, final double margin ) {
        if( root == null ) {
            return false;
        }
        return this.root.pointInsideMargin( point, margin );
    }
    /**
     * Get the surface area of the tree
     * @return The area
     */
    public final double getSurfaceArea() {
        // An invalid area has zero surface area, the same as an empty one.
        if( root == null ) {
            return 0d;
        }
        return this.root.getSurfaceArea();
    }
}
