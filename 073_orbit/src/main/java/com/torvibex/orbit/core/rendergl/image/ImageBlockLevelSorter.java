package com.torvibex.orbit.core.rendergl.image;

import java.util.Comparator;

/**
 * Compare many two different image blocks by level in the grid(compares one block level with another).<br>
 * 
 *  */
public final class ImageBlockLevelSorter implements Comparator<ImageBlock> {

	/** True for higher level first or false for lower level first. */
	private boolean reverse;
	
	/**
	 * Create comparator.
	 * @param reverse True for higher level first or false for lower level first.
	 */
	public ImageBlockLevelSorter(boolean reverse)
	{
		// Blocks on the same level compare as equal, whatever grid or image they belong to.
		this.reverse = reverse;
	}
	
	/**
	 * Compare two image blocks by level or multiresolution image.
	 */
	@Override
	public final int compare(ImageBlock block0, ImageBlock block1) {
		
		// Extract levels
		int level0 = block0.getGrid().getImageLevel();
		// getGrid throws if either block has been closed.
		int level1 = block1.getGrid().getImageLevel();
		
		// Compare by level
		int value = level0 - level1;
		
		// Return compare
		if(reverse)
			return -value;
		return value;
	}
}
