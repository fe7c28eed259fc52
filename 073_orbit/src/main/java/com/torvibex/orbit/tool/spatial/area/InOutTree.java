package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.awt.geom.Rectangle2D;

/**
 * Tree fast determining if a coordinate is inside a polygon.
 * The bounds of the polygon are recursively subdivided into cells
 * (down to level 8), each cell being classified as outside, inside
 * or touched by the polygon.
 */
public final class InOutTree
{
    private SPath path;
    private java.awt.geom.Area shape;
    private Rectangle2D bounds;
    private InOutTreeCell root;

    // Statistics
    private int queryCount;
    private int exactCheckCount;


    /**
     * Create the tree for the specified polygon.
     * @param path Path to check
     */
    public InOutTree(SPath path)
    {
        // The level 8 and the cell total 87381 used in logPopulation depend on this depth. 87381
        // is the sum of 4^0 through 4^8, so all three must change together.
        final int maxLevel = 8;

        // Test consistence of the polygon
        if (path == null)
        {
            throw new IllegalArgumentException("InOutTree : Area is null");
        }
        if (path.getPartCount() == 0)
        {
            throw new IllegalArgumentException("InOutTree : Area is empty");
        }
        if (!path.isClosed())
        {
            throw new IllegalArgumentException("InOutTree : Area is not closed");
        }

        // Initialize the in/out tree
        this.path = path;
        // The shape is built once. Later changes to path do not reach the tree.
        this.shape = new java.awt.geom.Area(path);
        this.bounds = this.path.getBounds2D();
        this.root = new InOutTreeCell(this, 0, 0, 0, 2);

        // Now populate the tree from the initialized bucket
        Message.print("InOutTree", "Populating in-out tree (to max depth " + maxLevel + ")");
        this.root.subdivide(maxLevel);
        this.logPopulation();
    }


    /**
     * @return polygon stored into the tree
     */
    public final SPath getArea()
    {
        return this.path;
    }


    // *************************************************************** //
    // GEOMETRY FUNCTIONS                                              //
    // *************************************************************** //

    /**
     * Return the box corresponding to row and col of the specified level.
     * @param level Level
     * @param row Row
     * @param col Column
     * @return cell box for the specified level, row and col
     */
    final Rectangle2D cellBounds(int level, int row, int col)
    {
        double cellMinX;
        double cellMinY;
        double cellWidth;
        double cellHeight;

        // Level L splits each axis into 2^L cells. For example, a width of 100 at level 2 gives
        // cells 25 wide, and col 3 starts at 75 from the left.
        cellWidth = Math.pow(0.5, (double) level) * this.bounds.getWidth();
        cellHeight = Math.pow(0.5, (double) level) * this.bounds.getHeight();
        cellMinX = this.bounds.getX() + col * cellWidth;
        cellMinY = this.bounds.getY() + row * cellHeight;
        return new Rectangle2D.Double(cellMinX, cellMinY, cellWidth, cellHeight);
    }


    /**
     * @param box Box encompassing a sub-tree
     * @return 1 if the box is inside the polygon, 2 if it is touched by it, otherwise 0
     */
    final int classifyBox(Rectangle2D box)
    {
        // Containment is tested first, because a box inside the shape also intersects it.
        if (this.shape.contains(box))
        {
            return 1;
        }
        else if (this.shape.intersects(box))
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }


    /**
     * Check if a position is inside a the polygon.
     * @param x X coordinate
     * @param y Y coordinate
     * @return <i>true</i> if the position is inside the polygon
     */
    final boolean containsExact(double x, double y)
    {
        // This counter feeds printStatistics to show how many queries needed the exact test.
        this.exactCheckCount++;
        return this.shape.contains(x, y);
    }


    /**
     * Check if a position is inside the polygon.
     * @param x X coordinate
     * @param y Y coordinate
     * @return <i>true</i> if the position is inside the polygon
     */
    public final boolean isInside(double x, double y)
    {
        this.queryCount++;
        // Points the root cell does not cover are rejected before descending the tree.
        if (!this.root.containsPoint(x, y))
        {
            return false;
        }
        return this.root.isPointInside(x, y);
    }


    // *************************************************************** //
    // DEBUG FUNCTIONS                                                 //
    // *************************************************************** //

    private void logPopulation()
    {
        int full, total;
        double percent;
        MInteger counter;

        Message.print("InOutTree", "Populated " + this.root.countCells() + " cells out of " + 87381);

        for (int level = 0; level <= 8; level++)
        {
            // Evaluate the number of cells allowed by this level
            total = 1 << (2 * level);

            // Get the number of cells touched by the polygon for this level
            counter = new MInteger(0);
            root.countMatching(level, 2, counter);

            percent = 100.0 * ((double) counter.get()) / ((double) total);
            Message.print("InOutTree", "Level " + level + " : " + counter.get() + " out of " + total + " (" + percent + " percent)");
        }
    }


    /**
     * Show statistics for the tree.
     */
    public final void printStatistics()
    {
        int fast;
        double percent;

        fast = this.queryCount - this.exactCheckCount;
        // This is a floating-point division, so with no queries the printed percentage is NaN.
        percent = 100.0 * ((double) fast) / ((double) this.queryCount);
        Message.print("InOutTree", fast + " fast resolves out of " + this.queryCount + " (" + percent + " percent)");
    }
}
