package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.tool.mutable.MInteger;

import java.awt.geom.Rectangle2D;

/**
 * A cell in the tree hierarchy
 */
final class InOutTreeCell {
    /**
     * The tree to which the cell belongs
     */
    private InOutTree tree;
    /**
     * The depth of the Cell
     */
    private int depth;
    /**
     * The logical X coordinate in the tree of the cell
     */
    private int x;
    /**
     * The logical Y coordinate in the tree of the cell
     */
    private int y;
    /**
     * The type of the cell: 0 exterior, 1 interior, 2 mixed
     */
    private int type;
    /**
     * The bounds of the cell in real coordinates
     */
    private Rectangle2D bounds;
    /**
     * The children of the cell
     */
    private InOutTreeCell[] children;
    /**
     * Constructor
     * @param tree The tree the cell belongs to
     * @param depth The depth of the cell
     * @param x The logical X coordinate of the cell
     * @param y The logical Y coordinate of the cell
     * @param type The type of the cell
     */
    InOutTreeCell( InOutTree tree, int depth, int x, int y, int type ) {
        this.tree = tree;
        this.depth = depth;
        this.x = x;
        this.y = y;
        this.type = type;
        // The bounds are fixed at construction; containsPoint and the descent in isPointInside
        // rely on them and never recompute them.
        bounds = this.tree.cellBounds( depth, x, y );
    }
    /**
     * Subdivide the cell into more sub-cells, if necessary
     * @param maxDepth The maximum depth to subdivide to
     */
    final void subdivide( int maxDepth ) {
        // We cannot subdivide any further
        if( depth >= maxDepth ) {
            // Cells at maxDepth stay leaves even when mixed, so isPointInside falls back to the
            // exact test for them.
            return;
        }
        // Only mixed cells (type 2) are subdivided
        if( type != 2 ) {
            // Exterior and interior cells answer every point query by their type alone and need no
            // children.
            return;
        }
        // Create the four children
        InOutTreeCell child0 = null, child1 = null, child2 = null, child3 = null;
        Rectangle2D childBounds;
        int childDepth, childX, childY;
        
        childDepth = this.depth + 1;
        // Logical coordinates double each level: a cell at (3,5) has children at (6,10), (6,11),
        // (7,10) and (7,11) one level deeper.
        childX = this.x << 1;
        childY = this.y << 1;
        
        childBounds = this.tree.cellBounds( childDepth, childX, childY );
        child0 = new InOutTreeCell( this.tree, childDepth, childX, childY, this.tree.classifyBox( childBounds ) );
        
        childBounds = this.tree.cellBounds( childDepth, childX, childY + 1 );
        child1 = new InOutTreeCell( this.tree, childDepth, childX, childY + 1, this.tree.classifyBox( childBounds ) );

        childBounds = this.tree.cellBounds( childDepth, childX + 1, childY );
        child2 = new InOutTreeCell( this.tree, childDepth, childX + 1, childY, this.tree.classifyBox( childBounds ) );

        childBounds = this.tree.cellBounds( childDepth, childX + 1, childY + 1 );
        child3 = new InOutTreeCell( this.tree, childDepth, childX + 1, childY + 1, this.tree.classifyBox( childBounds ) );

        // This order decides which child isPointInside descends into when a point lies in more
        // than one child.
        this.children = new InOutTreeCell[]{
                          child0,
                          child1,
                          child2,
                          child3
                      };
        // Subdivide the children as well
        for( int i = 0; i < this.children.length; i++ ) {
            // Recursion stops at maxDepth or at a child that is not mixed.
            this.children[i].subdivide( maxDepth );
        }
    }
    /**
     * Count the number of cells below this cell in the hierarchy
     * @return Number of cells
     */
    final int countCells() {
        // A leaf counts as zero; only descendants are counted, never the cell itself. A cell split
        // once into four leaves returns 4.
        if( this.children == null ) {
            return 0;
        } else {
            int rCount = 4;
            for( int i = 0; i < this.children.length; i++ ) {
                rCount += this.children[i].countCells();
            }
            return rCount;
        }
    }
    /**
     * Count the number of cells at a given depth in the hierarchy that match a given type
     * @param depth The depth to match
     * @param type The type to match
     * @param count The counter
     */
    final void countMatching( int depth, int type, MInteger count ) {
        if( this.depth == depth && this.type == type ) {
            count.set( count.get() + 1 );
        }
        // Cells deeper than the requested depth are never visited, since nothing below it can
        // match.
        if( this.depth < depth ) {
            if( this.children == null ) {
                return;
            }
            for( int i = 0; i < this.children.length; i++ ) {
                this.children[i].countMatching( depth, type, count );
            }
        }
    }
    /**
     * Check if a point is found within this cell
     * @param x The X
     * @param y The Y
     * @return True if it is found within
     */
    final boolean containsPoint( double x, double y ) {
        return bounds.contains( x, y );
    }

    /**
     * Test whether a point is inside, descending through the cells containing it
     * @param x The X
     * @param y The Y
     * @return True if the point is inside
     */
    final boolean isPointInside( double x, double y ) {
        // Walks down in a loop; each pass either answers from the cell type, defers to the exact
        // test at a mixed leaf, or moves into a child.
        InOutTreeCell testCell = this;
        outerloop:
        while( true ) {
            // Rectangle2D.contains excludes points on the maximum X and Y edges, so a point on
            // those edges of the starting cell throws here.
            if( !testCell.containsPoint( x, y ) ) {
                throw new IllegalArgumentException( "InOutTreeCell : " +
                                                    "Point " + x + "," + y + " is not inside cell " + testCell.bounds );
            }
            if( testCell.type == 0 ) {
                return false;
            } else if( testCell.type == 1 ) {
                return true;
            }
            // We cannot really tell from this, so check with more detail
            if( testCell.children == null ) {
                return testCell.tree.containsExact( x, y );
            } else {
                for( int i = 0; i < testCell.children.length; i++ ) {
                    if( testCell.children[i].containsPoint( x, y ) ) {
                        testCell = testCell.children[i];
                        continue outerloop;
                    }
                }
            }
            // Reached only when a mixed cell has children but none of them contains the point.
            throw new RuntimeException( "InOutTreeCell : Children do not overlap cell area" );
        }
    }
}
