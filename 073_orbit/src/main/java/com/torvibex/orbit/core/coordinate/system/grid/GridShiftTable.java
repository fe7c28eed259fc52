package com.torvibex.orbit.core.coordinate.system.grid;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

/**
 * The definition of a grid-shift-table to use within a grid-based coordinate correction.
 */

public interface GridShiftTable {

    /**
     * @return the definition of the grid-shift-table
     */

    GridDefinition getGridDefinition();

    /**
     * Get a grid-shift-table value at a cell.
     *
     * @param cellIndexX the cell index x
     * @param cellIndexY the cell index y
     * @return the grid-shift vector, or null if not defined
     */

    Coord3dDouble getShift(int cellIndexX, int cellIndexY);
}
