/*
 * Implements VerticalModel by forwarding CRS code lists, area preparation and both height
 * conversions to the GenericVerticalGrid given at construction. It always reports itself available
 * and accepts every CRS as valid, and exceptions from the grid propagate unchanged to the caller.
 */
package com.torvibex.orbit.core.coordinate.system.vertical;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.VerticalModel;

import java.awt.geom.Rectangle2D;

/*
 * Vertical model delegating to a generic vertical grid.
 */
public final class GenericVertical implements VerticalModel {

    /**
     * Internal grid.
     */
    private GenericVerticalGrid grid;

    /**
     * Constructor.<br> Creates a generic vertical model which will use the
     * provided vertical grid internally.<br/>
     */
    public GenericVertical(GenericVerticalGrid grid) {
        // Stored as given; every other method except isAvailable and isValid reads it.
        this.grid = grid;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final int[] getVerticalCRSCodes() {
        return grid.getVerticalCRSCodes();
    }

    @Override
    public final int[] getHorizontalCRSCodes() {
        return grid.getHorizontalCRSCodes();
    }

    @Override
    public final boolean supportsVerticalDatum(int code) {
        // Linear scan of the grid's datum codes; true on the first match, false when the list has
        // none.
        for (final int i : grid.getVerticalDatumCodes()) {
            if (i == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isValid(CRS crs) {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final Rectangle2D prepareForArea(String id, Rectangle2D rect) throws Exception {
        // The returned rectangle and any exception come straight from the grid.
        return grid.prepareForArea(id, rect);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final double toLocalHeight(CRS verticalCRS, Coordinate p)
            throws Exception {
        return grid.toLocalHeight(verticalCRS, p);
    }

    @Override
    public final double toEllipsoidHeight(CRS crs, Coordinate p)
            throws Exception {
        return grid.toEllipsoidHeight(crs, p);
    }

    @Override
    public final String toString() {
        // Names the grid's vertical CRS rather than this object's own fields.
        return "[GenericVertical:crs=" + grid.getVerticalCRS() + "]";
    }
}
