/*
 * Groups a block's grid and its index point within that grid with the block's data coordinate
 * system, bounds and object count; every field is public and set without checks.
 */
package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.geom.Grid3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.geom.GridPoint3D;

/**
 * A block of a model.
 */
public final class ModelBlock
{
	//The grid data
	public Grid3D grid;
	public GridPoint3D gridIndex;

	//The data block
	public String dataCRS;
	public SpatialBounds dataBounds;
	public int objectCount;

	public ModelBlock(Grid3D grid,GridPoint3D gridIndex,String dataCRS,SpatialBounds dataBounds,int objectCount)
	{
		this.grid=grid;
		this.gridIndex=gridIndex;

		this.dataCRS=dataCRS;
		this.dataBounds=dataBounds;
		this.objectCount=objectCount;
	}
}
