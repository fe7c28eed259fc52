package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * Divides the given 2D bounds into square cells of a fixed size. Cells that
 * do not overlap the optional area are left null.
 * 
 */
public class Grid2D {

    /**
     * Cell counts are derived from these bounds, rounded up.
     */
    private SpatialBounds bounds = null;
    private double cellSize = 0.0;
    /**
     * Indexed [row along Y][column along X]. Stays null when the bounds are null or invalid.
     */
    private GridCell[][] cells = null;
    private SpatialArea area = null;
    
    /**
     * Grid constructor.
     * 
     * @param area Area where to extract features.
     * @param bounds Area bounds.
     * @param cellSize Cell size
     */
    public Grid2D(SpatialArea area, SpatialBounds bounds, double cellSize){
        this.area = area;
        this.bounds = bounds;
        this.cellSize = cellSize;
        this.createCells();
    }

    /**
     * Create the cells covering the bounds, rows along Y and columns along X.
     */
    private void createCells(){
        // With no cells, getCells returns null and getNumCells returns 0.
        if(bounds == null || bounds.isInvalid())
            return;
        
        // Rounding up makes the last column reach past the bounds: a width of 10 with cellSize 3
        // gives 4 columns, the last ending at minX + 12. cellSize must be positive; zero makes the
        // count Integer.MAX_VALUE.
        int numcol = (int)Math.ceil(this.bounds.getSizeX() / this.cellSize);
        int numrow = (int)Math.ceil(this.bounds.getSizeY() / this.cellSize);

        this.cells = new GridCell[numrow][numcol];

        for(int y = 0; y < numrow; ++y){
            for(int x = 0; x < numcol; ++x){
                SpatialBounds spb = SpatialBounds.fromXY(bounds.getMinX() + x * cellSize, bounds.getMinY() + y * cellSize, bounds.getMinX() + (x + 1) * cellSize, bounds.getMinY() + (y + 1) * cellSize);
                // With no area every cell is created. Otherwise cells that do not overlap the area
                // stay null.
                if(area == null || this.area.hasOverlap(spb)){
                    this.cells[y][x] = new GridCell(spb);
                }
            }
        }
    }

    /**
     *
     * @return Number of cells in the grid.
     */
    public int getNumCells(){
        if(this.cells == null || this.cells.length == 0)
            return 0;
        // Counts every slot, including null cells outside the area. All rows have the same length.
        return this.cells.length * this.cells[0].length;
    }

    /**
     *
     * @return The array of cells.
     */
    public GridCell[][] getCells(){
        return this.cells;
    }
}
