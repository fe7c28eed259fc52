package com.torvibex.orbitx.pointcloud.model;

/**
 * The TileIndex class defines the metadata of a particular cloud tile.
 */

public class TileIndex
{
    protected int level;               // 0 = base tile, >0 = higher levels
    protected int index;               // the tile index identifier on its own level
    protected GridPoint3D gridIndex;   // the grid index of the tile
    protected long pointIndex;         // the offset of the first point in the file
    protected int pointCount;          // the number of points in storage
    protected TileIndex[] children;    // the children for a higher level tile
    protected Object cargo;            // user supplied cargo
    
//-- Construction ---------------------------------------------------
    
    public TileIndex
        (
        int level,
        int index,
        GridPoint3D gridIndex,
        long pointIndex,
        int pointCount
        )
    {
        // Initialize
        this.level = level;
        this.index = index;
        this.gridIndex = gridIndex;
        this.pointIndex = pointIndex;
        this.pointCount = pointCount;
        // Children stay null until setChildren is called; a tile without children keeps null.
        this.children = null;
        this.cargo = null;
    }
    
//-- Generic tile access ---------------------------------------------------
 
    public boolean same(TileIndex tile)
    {
      // Match
      // 
        if ((tile.level == level) && (tile.index == index)) return true;
        // Tiles match on level and index alone. Grid index, point range, children and cargo play
        // no part.
        return false;
    }
 
    public int getLevel()
    {
        return level;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getGlobalIndex()
    {
        // For example, index 7 at level 2 gives 702. Values stay distinct only for levels 0..99,
        // and the product is computed in int, so it overflows once index passes 21474836.
        return (100 * index) + level;
    }
    
    public GridPoint3D getGridIndex()
    {
        return gridIndex;
    }

    public void setGridIndex(GridPoint3D gridIndex)
    {
        this.gridIndex = gridIndex;
    }
    
    public long getPointIndex()
    {
        return pointIndex;
    }

    public void setPointIndex(long pointIndex)
    {
        this.pointIndex = pointIndex;
    }
    
    public int getPointCount()
    {
        return pointCount;
    }

    public TileIndex setPointCount(int pointCount)
    {
        // Returns this so calls can be chained.
        this.pointCount = pointCount;
        return this;
    }

    public TileIndex[] getChildren()
    {
        return children;
    }
    
    public void setChildren(TileIndex[] children)
    {
        this.children = children;
    }
    
// -- Attributes -----------------------------------------------------------
    
    public Object getCargo()
    {
        return cargo;
    }
    
    public void setCargo(Object cargo)
    {
        this.cargo = cargo;
    }
}
