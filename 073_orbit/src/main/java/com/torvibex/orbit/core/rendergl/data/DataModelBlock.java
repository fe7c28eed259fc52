package com.torvibex.orbit.core.rendergl.data;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.geom.GridPoint3D;

/**
 * A node in a DataModel tree. isLoaded, isLoading and isUnloaded are separate checks.
 * DataSpatialIndex queues a block for loading only when isUnloaded is true, so a block that is
 * still loading is not queued again.
 */
public interface DataModelBlock
{
	/** Gets the depth. Deeper levels have greater depths. */
	public int getDepth();
	
	/** Gets the block index. */
	public GridPoint3D getBlockIndex();
	
	/**
	 * Gets the spatial bounds of the block
	 */
	public SpatialBounds getSpatialBounds();
	
	/** Checks whether the specified block is loaded in memory. */
	public boolean isLoaded();
	
	/** Checks whether is block is currently loading in background */
	public boolean isLoading();
	
	/** Checks whether this block is completely unloaded. */
	public boolean isUnloaded();
	
	/** Gets the last access time of this block
	 * Each time a block is displayed it is accessed by calling setAccessTime */
	public double getAccessTime();
	
	/** Updates the time the block was last accessed */
	public void setAccessTime( double time );
	
	/** Gets a label for debug */
	public String getLabel();
}
