package com.torvibex.orbitx.pointcloud.model;

/** Block index */
public class BlockIndex {
	// data
	protected int level;						// level
	/**
	 * getGlobalIndex combines this as 100*index+level, so level 3 and index 12 give 1203. Results
	 * stay distinct only for levels 0 to 99, and the int overflows once index exceeds 21474836.
	 */
	protected int index;						// index within level
	protected GridPoint3D gridIndex;			// grid index
	protected int tileIndex;					// tile index
	protected int tileCount;					// number of tiles
	protected long pointIndex;					// point index
	protected long pointCount;					// number of points
	protected Object cargo;						// cargo
	
	// constructor
	public BlockIndex(int level, int index, GridPoint3D gridIndex, int tileIndex, int tileCount, long pointIndex, long pointCount) {
		this.level = level;
		this.index = index;
		this.gridIndex = gridIndex;
		this.tileIndex = tileIndex;
		this.tileCount = tileCount;
		this.pointIndex = pointIndex;
		this.pointCount = pointCount;
		this.cargo = null;
	}
	
	// has same level and index ?
	public boolean same(BlockIndex i) {
		// Only level and index are compared. Grid, tile and point fields and cargo are ignored.
		if((i.level == level)&&(i.index == index)) return true;
		return false;
	}
	
	// get level
	public int getLevel() { return level; }
	
	// get index
	public int getIndex() { return index; }
	
	// get global index
	public int getGlobalIndex() { return 100*index+level; }
	
	// get grid index
	public GridPoint3D getGridIndex() { return gridIndex; }
	
	// get tile index
	public int getTileIndex() { return tileIndex; }
	
	// get tile count
	public int getTileCount() { return tileCount; }
	
	// get point index
	public long getPointIndex() { return pointIndex; }
	
	// get point count
	public long getPointCount() { return pointCount; }
	
	// get cargo
	public Object getCargo() { return cargo; }
	
	// set cargo
	public void setCargo(Object o) { cargo = o; }
}
