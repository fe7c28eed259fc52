package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.line.Lines;

import java.util.ArrayList;

/**
 * A nested area is a hierarchy of areas that are contained by other areas. This
 * tree structure makes it easy to subtract areas contained by other areas
 * as well as determine if the area is within or without another area
 */
public final class NestedArea implements Area {
    /**
     * The parent part, null if this is the forest root
     */
    private NestedArea parent;
    /**
     * The part of the nested area, may be null for root
     */
    private SPart part;
    /**
     * List of children of the child area
     */
    private ArrayList<NestedArea> children;
    /**
     * Create a nested area from a parent and a part
     * @param parent The parent, may be null for the root
     * @param part The part, may be null for the root
     */
    NestedArea( final NestedArea parent, final SPart part ) {
        // The root has both a null parent and a null part.
        this.parent = parent;
        this.part = part;
        this.children = new ArrayList<NestedArea>();
    }
    /**
     * Check if this is the root element
     * @return True if so
     */
    public final boolean isRoot() {
        if( this.parent == null ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Get the depth in the tree. The root has depth 0
     * @return The depth
     */
    public final int getDepth() {
        if( this.parent == null ) {
            return 0;
        } else {
            // Recomputed by walking up to the root on every call, so the cost grows with nesting.
            // Outer parts sit at depth 1.
            return 1 + this.parent.getDepth();
        }
    }
    /**
     * Check if this part is interior, i.e. at an even depth in the tree
     * @return True if the part is interior
     */
    public final boolean isInterior() {
        // The root (depth 0) and parts two levels below it count as interior; outer parts at depth
        // 1 do not.
        if( ( getDepth() & 1 ) == 0 ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Check if this part is exterior
     * @return True if the part is not interior
     */
    public final boolean isExterior() {
        if( !isInterior() ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Get the parent of the nested area, may be null if this area is the root
     * @return The parent, may be null
     */
    public final NestedArea getParent() {
        return this.parent;
    }
    /**
     * Get the part of this area, may be null if this is the root
     * @return The part, may be null
     */
    public final SPart getPart() {
        return this.part;
    }
    /**
     * Adds all the parts from this area and it's children to the path
     * @param path The path
     */
    private void addPartsTo( final SPath path ) {
        // Parts are added depth first, each part before its own descendants.
        path.addPart( this.part );
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            child.addPartsTo( path );
        }
    }
    /**
     * Convert this area, optionally with its descendants, to a path
     * @param withChildren True to also add the parts of all descendants
     * @return The path extracted, maybe empty
     */
    public final SPath toPath( boolean withChildren ) {
        // With withChildren false only this node's own part is put in the path.
        final SPath rPath = SPath.fromPart( this.part );
        if( !withChildren ) {
            return rPath;
        }
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            child.addPartsTo( rPath );
        }
        return rPath;
    }
    /**
     * Check if this part is included in the area
     * @return True if included
     */
    public final boolean isPartIncluded() {
        // Inclusion alternates by level: the root is not included, outer parts are, holes in them
        // are not, islands inside the holes are again. It is recomputed up to the root on every
        // call.
        if( this.parent != null && !this.parent.isPartIncluded() ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Get the number of nested areas that are children of this nested area.
     * These areas are included or excluded from this area
     * @return The number of children
     */
    public final int getChildCount() {
        return this.children.size();
    }
    /**
     * Get a particular nested area child
     * @param i The index, from 0 and up to the number of children minus 1
     * @return The child
     */
    public final NestedArea getChild( final int i ) {
        return this.children.get( i );
    }
    /**
     * Get the children of this nested area as an array of areas
     * @return Child nested areas
     */
    public final NestedArea[] getChildren() {
        // Returns a new array, so changing it does not change the children of this area.
        return this.children.toArray( new NestedArea[0] );
    }
    /**
     * Adds a child to the list of children
     * @param child The child to add
     */
    final void addChild( final NestedArea child ) {
        this.children.add( child );
    }
    /**
     * Find a part in the hierarchy
     * @param part The part to find
     * @return The NestedArea, null if not found or if the part is null
     */
    public final NestedArea findPart( final SPart part ) {
        if( part == null ) {
            return null;
        } else if( part == this.part ) {
            return this;
        }
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            final NestedArea findArea = child.findPart( part );
            if( findArea != null ) {
                return findArea;
            }
        }
        return null;
    }
    /**
     * Get the surface area
     * @return The area
     */
    @Override
    public final double getSurfaceArea() {
        // Included parts add their area and excluded ones subtract it: an outer part of 100 with a
        // hole of 30 holding an island of 5 gives 75. The root adds nothing of its own.
        double rArea = 0d;
        if( this.part != null ) {
            final double partArea = Areas.calculatePartSurfaceArea( this.part );
            if( isPartIncluded() ) {
                rArea += partArea;
            } else {
                rArea -= partArea;
            }
        }
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            rArea += child.getSurfaceArea();
        }
        return rArea;
    }
    /**
     * Get if a point is inside the area, and if so then which area
     * @param point The point
     * @param strict True for strict, false for loose
     * @return The evaluation, true or false or null if the point is outside 
     * all this area,
     */
    private Boolean evaluateInside( final OPoint2D point, final boolean strict ) {
        // Null means the point is outside this part, so the caller goes on to the next sibling.
        if( this.part != null && !AreaContains.isPointInsideAreaPart( point.getX(), point.getY(), this.part ) ) {
            return null;
        }
        // Check all the children, see if the point is inside,
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            final Boolean bEvaluate = child.evaluateInside( point, strict );
            if( bEvaluate != null ) {
                return bEvaluate;
            }
        }
        // At the root, a point that no outer part contains has no answer, which pointInside reads
        // as outside.
        if( this.part == null ) {
            return null;
        } else {
            if( isPartIncluded() ) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Get if a point is inside the area, and if so then which area
     * @param point The point
     * @param margin The margin in which a point being this far from the
     * boundaries also tests positive
     * @return The evaluation, true or false or null if the point is outside
     * all this area,
     */
    private Boolean evaluateInsideMargin( final OPoint2D point, final double margin ) {
        // The root has no part and skips both tests, so the search always goes on to the outer
        // parts.
        if( this.part != null ) {
            // Being within the margin of any boundary counts as inside, including the boundary of
            // a hole. This is tested before containment so points just outside a part still count.
            boolean withinDist = Lines.isPointWithinDistanceOfPart( point, margin, this.part );
            if( withinDist ) {
                return true;
            }
            if( !AreaContains.isPointInsideAreaPart( point.getX(), point.getY(), this.part ) ) {
                return null;
            }
        }
        // Check all the children, see if the point is inside,
        for( int i = 0; i < this.getChildCount(); i++ ) {
            final NestedArea child = this.getChild( i );
            final Boolean bEvaluate = child.evaluateInsideMargin( point, margin );
            if( bEvaluate != null ) {
                return bEvaluate;
            }
        }
        if( this.part == null ) {
            return null;
        } else {
            if( isPartIncluded() ) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Check if a point is found inside the area
     * @param point The point
     * @param strict True for strict, false for loose
     * @return True if it is, false if it isn't.
     */
    @Override
    public final boolean pointInside( final OPoint2D point, final boolean strict ) {
        final Boolean bFlag = evaluateInside( point, strict );
        // Null, meaning no part contains the point, is reported as outside.
        if( bFlag == null ) {
            return false;
        } else {
            return bFlag;
        }
    }
    /**
     * Check if a point is found inside the area within a margin
     * @param point The point
     * @param margin The margin in which a point being this far from the
     * boundaries also tests positive
     * @return True if inside, false if outside
     */
    @Override
    public final boolean pointInsideMargin( final OPoint2D point, final double margin ) {
        final Boolean bFlag = evaluateInsideMargin( point, margin );
        if( bFlag == null ) {
            return false;
        } else {
            return bFlag;
        }
    }
    /**
     * Build the nested area for the specified path and return it.
     * @param path The input path
     * @return The NestedArea representing the tree structure of the path,
     * null if it cannot be built
     */
    public static NestedArea create( final SPath path ) {
        // Returns null when the path is null or fails validation or nesting; a root with no
        // children is an empty area.
        return NestedAreaFactory.buildArea( path );
    }
}
