package com.torvibex.orbit.core.rendergl.data;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.tool.mutable.MBoolean;

import java.util.ArrayList;

/**
 * Describes a tree of blocks for DataSpatialIndex. Top-level blocks are split until
 * shouldSplitBlock returns false. If splitBlock returns true but adds no children, the index logs
 * a warning. keepParent is false on entry and is only read when every child is already loaded.
 */
public interface DataModel
{
	/**
	 * Checks whether the specified block should be split or not.
	 * @param request the view request
	 * @param block the data model block to check
	 * @return true if the block should be split
	 */
	public boolean shouldSplitBlock( ViewRequest request, DataModelBlock block );
	
	/**
	 * Splits the specified block into children blocks.
	 * @param request the view request
	 * @param block the data model block to split
	 * @param children the list to stores the children blocks
	 * @param keepParent if the parent block is to be kept after the split. It could be useful
	 *   to display the parent block (without children) while the children are loading, or continue
	 *   to display the parent block instead of children if no children blocks are ready for display.
	 * @return true if the block was split (even if no children blocks) or false if the block
	 *   was not split.
	 */
	public boolean splitBlock( ViewRequest request, DataModelBlock block, ArrayList<DataModelBlock> children, MBoolean keepParent );
	
	/**
	 *  Checks if this block is hidden from the view (for example a child has replaced this block). 
	 */
	public boolean isHiddenFromView( ViewRequest request, DataModelBlock block );
	
	/**
	 * Gets the top level blocks.
	 * @return an array filled with the top level blocks
	 */
	public DataModelBlock[] getTopLevelBlocks();
	
	/**
	 * Gets the spatial bounds of this model
	 * @return the spatial bounds of the model
	 */
	public CRSSpatialBounds getSpatialBounds();
}
