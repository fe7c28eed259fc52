package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.grid.GridPoint2D;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

/** Image block grid for texture streaming in multiresolution image display. */
public final class ImageBlockGrid {
	
	/** Parent image or null. */
	private TiledImageSet imageSet;
	
	/** Level of image in the multiresolution image source. */
	private int imageLevel;
	
	/** Level image data. */
	private TiledImage image;
	
	/** Block size on the image level in tiles (5 by default). */
	private int blockTilesX, blockTilesY;
	
	/** Grid width and height in number of blocks. */
	private int blockCountX, blockCountY;
	
	/** Image block map indexed by Tile group X,Y coordinates. */
	private TreeMap<GridPoint2D, ImageBlock> blocks;

	/**
	 * Create block grid at a given level with a given block size in pixels and calculate its properties.<br>
	 * Initialize system to unloaded state.<br>
	 * 
	 * @param imageSet The parent image.
	 * @param imageLevel The level of image in the multiresolution image source.
	 * @param blockPixelSize Approximate amount of pixels on each block dimension, or 0 or less for the default size.
	 */
	public ImageBlockGrid(TiledImageSet imageSet, int imageLevel, int blockPixelSize) {
		// Initialize system
		this.imageSet = imageSet;
		this.imageLevel = imageLevel;
		// The level image is fetched once here, so imageSet must not be null.
		this.image = this.imageSet.getTiledImage(imageLevel);;
		
		// Set default block size in tiles
		this.blockTilesX = 5;
		// Default block size is 5x5 tiles.
		this.blockTilesY = 5;

		// If a value has been set
		if(blockPixelSize > 0)
		{
			// Calculate block size on tiles from pixels
			this.blockTilesX = (int) Math.round((0.0 + blockPixelSize) / (double) this.image.getTileWidth()); 
			// Rounded to whole tiles with a minimum of one, e.g. 1000 pixels with 256-pixel tiles
			// gives 4, and 100 pixels gives 1.
			if(this.blockTilesX <= 0) this.blockTilesX = 1;
			this.blockTilesY = (int) Math.round((0.0 + blockPixelSize) / (double) this.image.getTileHeight()); 
			if(this.blockTilesY <= 0) this.blockTilesY = 1;
		}
		
		// Calculate grid size in blocks
		this.blockCountX = Numbers.countGroupsInt(this.image.getTileCountX(), this.blockTilesX);
		// The last block may hold fewer tiles, e.g. 23 tiles in blocks of 5 gives 5 blocks, the
		// last holding 3.
		this.blockCountY = Numbers.countGroupsInt(this.image.getTileCountY(), this.blockTilesY);

		// Create image block map
		this.blocks = new TreeMap<GridPoint2D, ImageBlock>();
	}
	
	/**
	 * Dispose the image block grid without closing the parent system.<br>
	 * Performs a deep close.<br>
	 * 
	 * @param graphics The graphics printer.
	 */
	public final void close(GLGraphics graphics)
	{
		// If the blocks have not been closed yet
		if(blocks != null)
		{
			// Close image blocks
			for(ImageBlock block : this.blocks.values())
				block.close(graphics);
			
			// Clear blocks
			this.blocks = null;
		}
		
		// Close system
		this.imageSet = null;
	}
	
	/**
	 * Reset the to the state before executing any OpenGL command.<br>
	 * Performs a deep reset.<br>
	 * 
	 * @param graphics The graphics printer.
	 */
	public final void resetGL(GLGraphics graphics)
	{
		// Reset OpenGL objects of blocks
		for(ImageBlock block : this.blocks.values())
			block.resetGL(graphics);
	}
	
	/** Assert that the system is open. */
	private void checkOpen()
	{
		// blocks is null only after close, which marks the grid as closed.
		if(blocks == null)
		{
			if(imageSet != null)
				Message.print("ImageBlockGrid", "Parent image filename: '" + imageSet.getFileName() + "'");
			throw new RuntimeException("ImageBlockGrid : Texture block grid of parent image has been closed");
		}
	}
	
	/**
	 * Get the level of image in the multiresolution image source.
	 * @return The image level.
	 */
	public final int getImageLevel()
	{
		checkOpen();
		return imageLevel;
	}
	
	/**
	 * Get the parent image.
	 * @return The parent image.
	 */
	public final TiledImageSet getImageSet()
	{
		checkOpen();
		return imageSet;
	}
	
	/**
	 * Get the image on the image level.
	 * 
	 * @return The tiled image on the level or null.
	 */
	public final TiledImage getImage()
	{
		checkOpen();
		return image;
	}
	
	/**
	 * Get the image width in pixels on the grid level.
	 * @return The number of pixels in X.
	 */
	public final int getImageWidth()
	{
		checkOpen();
		return image.getWidth();
	}
	
	/**
	 * Get the image height in pixels on the grid level.
	 * @return The number of pixels in Y.
	 */
	public final int getImageHeight()
	{
		checkOpen();
		return image.getHeight();
	}
	
	/**
	 * Get the grid size in number of blocks in the X dimension.
	 * @return The number of blocks in X.
	 */
	public final int getBlockCountX()
	{
		return blockCountX;
	}
	
	/**
	 * Get the grid size in number of blocks in the Y dimension.
	 * @return The number of blocks in Y.
	 */
	public final int getBlockCountY()
	{
		checkOpen();
		return blockCountY;
	}
	
	/**
	 * Get the block with a given tile group coordinate.
	 * If the block does not exist then a new block with no data is created.
	 * 
	 * @param tx The image block X coordinate.
	 * @param ty The image block Y coordinate.
	 * @return The image block with the given parameters.
	 */
	public final ImageBlock getBlock(int tx, int ty)
	{
		// Blocks are created on first request and kept until close.
		checkOpen();

		// Assert that coordinates are inside the grid range
		if(tx < 0 || tx >= blockCountX)
			throw new IllegalArgumentException("ImageBlockGrid : Invalid block x index " + tx);
		if(ty < 0 || ty >= blockCountY)
			throw new IllegalArgumentException("ImageBlockGrid : Invalid block y index " + ty);
		
		// Get block from the map 
		GridPoint2D key = new GridPoint2D(tx, ty);
		ImageBlock block = blocks.get(key);
		
		// If the block is not defined
		if(block == null)
		{
			// Calculate the grid range corresponding to the block in tiles
			int tileMinX = tx * blockTilesX;
			// The end is clipped to the tile count, e.g. tx 4 with 5-tile blocks and 23 tiles
			// covers tiles 20 to 22.
			int tileMaxX = Numbers.minInt(tileMinX + blockTilesX, image.getTileCountX()); // Max is not inclusive
			int tileMinY = ty * blockTilesY;
			int tileMaxY = Numbers.minInt(tileMinY + blockTilesY, image.getTileCountY()); // Max is not inclusive
			Rectangle imageTileExtent = new Rectangle(
					tileMinX, 
					tileMinY, 
					tileMaxX - tileMinX, 
					tileMaxY - tileMinY);
			
			// Calculate the pixel extent of the block
			Rectangle tileExtentMinXY = image.getTileBounds(tileMinX, tileMinY);
			// The pixel extent runs from the first tile's corner to the far edge of the last tile,
			// so clipped edge tiles shrink it.
			Rectangle tileExtentMaxXY = image.getTileBounds(tileMaxX-1, tileMaxY-1);
			Rectangle pixelExtent = new Rectangle(
					tileExtentMinXY.x, 
					tileExtentMinXY.y, 
					(tileExtentMaxXY.x + tileExtentMaxXY.width) - tileExtentMinXY.x, 
					(tileExtentMaxXY.y + tileExtentMaxXY.height) - tileExtentMinXY.y);
			
			// Calculate the fractional coordinates of the block
			double u = (0.0 + pixelExtent.x) / (double) image.getWidth();
			double v = (0.0 + pixelExtent.y) / (double) image.getHeight();
			double w = (0.0 + pixelExtent.width) / (double) image.getWidth();
			double h = (0.0 + pixelExtent.height) / (double) image.getHeight();
			Rectangle2D.Double fractionalExtent = new Rectangle2D.Double(u, v, w, h);
			
			// Initialize block in unloaded state
			block = new ImageBlock(this, tx, ty, imageTileExtent, pixelExtent, fractionalExtent);
			
			// Register block
			blocks.put(key, block);
		}
		// Repeated calls return the same block object.
		return block;
	}
	
	/**
	 * Get the total amount of pixels in the image that have already been textured.
	 * @return The calculated amount of pixels.
	 */
	public final long getTexturePixelCount()
	{
		checkOpen();
		long sum = 0;
		for(ImageBlock block : blocks.values())
			if(block.isTextureCreated())
				sum = Numbers.addLong(sum, Numbers.intToLong(block.getPixelExtent().width * block.getPixelExtent().height));
		return sum;
	}
	
}
