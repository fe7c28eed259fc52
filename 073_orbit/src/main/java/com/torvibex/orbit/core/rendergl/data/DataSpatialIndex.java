package com.torvibex.orbit.core.rendergl.data;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.util.ArrayList;

/**
* Uses a DataModel to find which of DataModelBlock to display to
* render a scene.
*/

public final class DataSpatialIndex {
	
	/** Checks the blocks, sets the last access date for blocks that are loaded
	 * and stores the blocks that are not loaded into the specified list */
	private static void collectUnloadedBlocks( ViewRequest request, ArrayList<DataModelBlock> blocks, ArrayList<DataModelBlock> unloaded )
	{
		// Cleared first so the output holds only blocks from this call.
		unloaded.clear();
		
		for( DataModelBlock block : blocks )
		{
			if( !block.isLoaded() )
				unloaded.add( block );
			else {
				// Loaded blocks get the current frame time as their access time, even if they end
				// up not rendered.
				block.setAccessTime( request.getFrameTime() );
			}
		}
	}
	
	/** The optional spatial bounds */
	private SpatialBounds bounds;
	
	private DataModel model;
	
	/**
	 * Constructor
	 * @param model the data model
	 * @param bounds the optional maximum bounds
	 */
	public DataSpatialIndex( DataModel model, SpatialBounds bounds )
	{
		this.model = model;
		this.bounds = bounds;
	}
	
	private boolean isBlockVisible( ViewRequest request, DataModelBlock block )
	{
		SpatialBounds spatialBounds = block.getSpatialBounds();
		// When maximum bounds are set, the block is clipped to them before the test, so a part
		// outside the bounds cannot make it visible.
		if( bounds!=null )
			spatialBounds = spatialBounds.getIntersection( bounds );
		
		return request.isVisibleSpatialBox( spatialBounds );
	}
	
	/** Root method used to select blocks to render
	 * @param request the view request
	 * @param block the block to process
	 * @param toLoad the list of blocks to load
	 * @param toRender the list of blocks to render
	 */
	private void selectBlocks( ViewRequest request, DataModelBlock block, ArrayList<DataModelBlock> toLoad, ArrayList<DataModelBlock> toRender )
	{
		// A null entry from the model is skipped.
		if( block==null ) return;
		
		ArrayList<DataModelBlock> children = new ArrayList<DataModelBlock>();
		ArrayList<DataModelBlock> splitChildren = new ArrayList<DataModelBlock>();
		
		if( model.isHiddenFromView( request, block ) )
			return;
		
		if( !isBlockVisible( request, block ) )
			return;
		
		// The loaded state is read once, and every render decision below uses this value.
		boolean wasLoaded = block.isLoaded();
		
		if( wasLoaded )
			//the block will be displayed (used) this frame
			//update the last access time
			block.setAccessTime( request.getFrameTime() );
		
		// Only fully unloaded blocks are queued; a block that is loading is not queued again.
		if( block.isUnloaded() )
			toLoad.add( block );
		
		boolean shouldSplit = model.shouldSplitBlock( request, block );
		if( !shouldSplit )
		{
			// An unloaded leaf is queued for loading but not drawn this frame.
			if( wasLoaded ) toRender.add( block );
			return; //the block is not to be split
		}
		
		MBoolean keepParent = new MBoolean( false );
		boolean splitOk = model.splitBlock( request, block, children, keepParent );
		
		if( !splitOk )
		{
			if( wasLoaded ) toRender.add( block ); //could not be split
			return;
		}
		
		collectUnloadedBlocks( request, children, splitChildren );
		
		// All children are loaded, so the children are refined instead of the parent.
		if( splitChildren.size()==0 )
		{
			// keepParent makes the parent draw together with its children.
			if( keepParent.get() ) toRender.add( block );
			for( DataModelBlock child : children )
			{
				selectBlocks( request, child, toLoad, toRender );
			}
			if( children.size()==0 )
				Message.printWarning( "DataSpatialIndex", "Block " + block.getBlockIndex() + " has been split into zero children" );
		}
		else
		{
			//test unloaded blocks for visibility
			boolean anyChildVisible = false;
			for( DataModelBlock child : splitChildren )
			{
				if( child.isUnloaded() )
					toLoad.add( child ); //wanted to display but not loaded
				if( isBlockVisible( request, child ) )
					anyChildVisible = true;
			}
			
			if( !wasLoaded )
				return; //could not render because not loaded
			
			// A visible child is still missing, so the loaded parent is drawn in place of all its
			// children until they load.
			if( anyChildVisible )
			{
				toRender.add( block );
				return;
			}
			
			//no unloaded child is visible: recurse on the loaded children
			for( DataModelBlock child : children )
			{
				if( child.isLoaded() )
					selectBlocks( request, child, toLoad, toRender );
			}
		}
	}
	
	/**
	 * @param request the view request
	 * @param toLoad will be filled with the blocks to load
	 * @param toRender will be filled with the blocks to render
	 */
	public final void renderView3D( ViewRequest request, ArrayList<DataModelBlock> toLoad, ArrayList<DataModelBlock> toRender )
	{
		// Both lists are cleared, so a caller can reuse them every frame.
		toLoad.clear();
		toRender.clear();
		
		for( DataModelBlock block : model.getTopLevelBlocks() )
		{
			SpatialBounds spatialBounds = block.getSpatialBounds();
			if( bounds!=null )
				spatialBounds = spatialBounds.getIntersection( bounds );
			
			// Top-level blocks failing this test are skipped without calling selectBlocks, which
			// tests visibility again.
			if( !request.isVisibleSpatialBox( spatialBounds ) )
				continue; //not visible
			selectBlocks( request, block, toLoad, toRender );
		}
	}
	
}
