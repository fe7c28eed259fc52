package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/** Image blocks for multiresolution image display. */
public final class ImageBlock {
	/** Counter of operations used to debug. */
	private static int operationCounter = 0;
	
	/** Parent image block grid if the block is active or null. */
	private ImageBlockGrid grid;
	
	/** The tile data group X coordinate on the image level. */
	private int blockX;
	
	/** The tile data group Y coordinate on the image level. */
	private int blockY;
	
	/** Block X,Y tile range ([X,Y,Width,Height]) on the parent tiled image. */
	private Rectangle imageTileExtent;
	
	/** Block X,Y pixel range ([X,Y,Width,Height]) on the parent tiled image. */
	private Rectangle pixelExtent;
 
	/** Block normalized texture extent ([U,V,Width,Height] from 0 to 1) on the parent tiled image. */
	private Rectangle2D.Double fractionalExtent;
	
	/** If the image block texture has already been created. */
	private boolean textureCreated;

	/** If the image block texture is ready to use. */
	private boolean textureReady;
	
	/** Texture value or null if the base image texture has not been created. */
	private GLTexture texture;

	/** Time of last access to the block. */
	private double accessTime;
	
	/**
	 * Create block by initializing its information data.
	 * 
	 * @param grid Parent image block grid.
	 * @param tx Tile group X coordinate on the image level.
	 * @param ty Tile group Y coordinate on the image level.
	 * @param imageTileExtent Block X,Y tile range ([X,Y,Width,Height]) on the parent tiled image.
	 * @param pixelExtent Block X,Y pixel range ([X,Y,Width,Height]) on the parent tiled image.
	 * @param fractionalExtent Block normalized texture extent ([U,V,Width,Height] from 0 to 1).
	 */
	public ImageBlock(ImageBlockGrid grid, int tx, int ty, Rectangle imageTileExtent, Rectangle pixelExtent, Rectangle2D.Double fractionalExtent)
	{
		// Initialize data
		this.grid = grid;
		// The rectangles are stored as given, without copies; a new block has no texture and both
		// flags are false.
		this.blockX = tx;
		this.blockY = ty;
		this.imageTileExtent = imageTileExtent;
		this.pixelExtent = pixelExtent;
		this.fractionalExtent = fractionalExtent;
		this.textureCreated = false;
		this.textureReady = false;
		this.texture = null;
		this.accessTime = 0.0;
	}
	
	/**
	 * Dispose the block without closing the parent system.<br>
	 * Performs a deep close.<br>
	 * 
	 * @param graphics The graphics printer.
	 */
	public final void close(GLGraphics graphics)
	{
		// If the base textures have been initialized
		if(texture != null) {
		    // After close, pixelExtent is null, so checkOpen makes every getter throw.
		    graphics.deleteTexture(texture);
			texture = null;
		}
		imageTileExtent = null;
		pixelExtent = null;
	}
	
	/**
	 * Reset the to the state before executing any OpenGL command.<br>
	 * Performs a deep reset.<br>
	 * 
	 * @param graphics The graphics printer.
	 */
	public final void resetGL(GLGraphics graphics)
	{
		// Forget the OpenGL texture state
		textureCreated = false;
		// The texture reference is dropped without deleteTexture, so the next createTexture builds
		// a new texture.
		textureReady = false;
		texture = null;
	}
	
	/**
	 * Get the time of last access to the block.
	 * @return The access time.
	 */
	public final double getAccessTime() {
		return accessTime;
	}
	
	/**
	 * Set the time of last access to the block.
	 * @param accessTime The time of last access to set.
	 */
	public final void setAccessTime(double accessTime) {
		this.accessTime = accessTime;
	}
	
	/** Assert that the system is open. */
	private void checkOpen()
	{
		// pixelExtent is null only after close, so it serves as the closed marker.
		if(pixelExtent == null)
		{
			// If the grid is closed too, getImageSet throws its own exception before this one.
			final TiledImageSet image = grid.getImageSet();
			if(image != null)
				Message.print("ImageBlock", "Parent image filename: '" + image.getFileName() + "'");
			throw new RuntimeException("ImageBlock : Texture block of parent image has been closed");
		}
	}
	
	/**
	 * Get the parent image block grid.
	 * @return The parent grid or null.
	 */
	public final ImageBlockGrid getGrid()
	{
		checkOpen();
		return grid;
	}
	
	/**
	 * Get the tile data group X coordinate on the image level.
	 * @return The coordinate value.
	 */
	public final int getBlockX()
	{
		checkOpen();
		return blockX;
	}
	
	/**
	 * Get the tile data group Y coordinate on the image level.
	 * @return The coordinate value.
	 */
	public final int getBlockY()
	{
		checkOpen();
		return blockY;
	}
	
	/**
	 * Get block X,Y tile range ([X,Y,Width,Height]) on the parent tiled image.
	 * @return  The rectangle or null.
	 */
	public final Rectangle getImageTileExtent()
	{
		checkOpen();
		return imageTileExtent;
	}
	
	/**
	 * Get block X,Y pixel range ([X,Y,Width,Height]) on the parent tiled image.
	 * @return The rectangle or null.
	 */
	public final Rectangle getPixelExtent()
	{
		checkOpen();
		return pixelExtent;
	}
	
	/**
	 * Get block normalized texture extent ([U,V,Width,Height] from 0 to 1) on the parent tiled image.
	 * @return The rectangle or null.
	 */
	public final Rectangle2D.Double getFractionalExtent()
	{
		checkOpen();
		return fractionalExtent;
	}
	
	/**
	 * Get the image block on the parent multiresolution image grid level that corresponds to the upper
	 * level of this image block.
	 * 
	 * @param ir The parent multiresolution image.
	 * @return The upper image block or null.
	 */
	public final ImageBlock getParentBlock(ImageTextureMR ir)
	{
		checkOpen();
		
		// If this is the top level
		int levelIndex;
		// The parent is at the next level up, with block coordinates halved: block 5,3 on level 2
		// maps to 2,1 on level 3. getBlock creates it if it does not exist yet.
		if((levelIndex = grid.getImageLevel() + 1) >= ir.getLevelCount())
			return null;
		
		// Return the image block on the upper level
		return ir.getLevelGrid(levelIndex).getBlock(Numbers.divInt(blockX, 2), Numbers.divInt(blockY, 2));
	}
	
	/**
	 * Get if the creation of the image block texture has already been started.
	 * 
	 * @return True if the texture has been created.
	 */
	public final boolean isTextureCreated()
	{
		// This turns true as soon as uploadTexture starts, so it stays true even if the upload
		// fails and textureReady stays false.
		checkOpen();
		return textureCreated;
	}
	
	/**
	 * Get if the image block texture is ready to be used.
	 * This property may be fetched in each rendering frame until it returns true 
	 * 
	 * @return True if the texture can be used.
	 */
	public final boolean isTextureReady()
	{
		// Set only after every tile row has been processed; failed tile uploads are printed and do
		// not prevent it.
		checkOpen();
		return textureReady;
	}
	
	/**
	 * Load the tile data of the tiled image corresponding to the image block on the level.
	 * 
	 * @param contents The contents where the data must be added.
	 * @throws Exception If the data cannot be retrieved.
	 */
	private void loadTileData(FileContents contents) throws Exception
	{
		// If the texture has already been created
		if(textureCreated)
			return;
		
        // Read the tile data of each tile row of this block
        final TiledImage image = grid.getImage();
        for(int y = 0; y < imageTileExtent.height; y++)
        {
			// One request per tile row, covering imageTileExtent.width tiles from column x; here
			// the requests are only added to contents.
			image.readTileData2(imageTileExtent.x, imageTileExtent.y + y, imageTileExtent.width, contents);
        }
	}
	
	/**
	 * Create the texture for this image block and return this object.
	 * This method must be executed by the OpenGL thread and may take propagate an exception if the texture cannot be created.
	 * 
	 * @param graphics The graphics printer.
	 * @param contents Contents with the image tile data.
	 * @return This object.
	 * @throws Exception If the texture cannot be created or the data parsed.
	 */
	private ImageBlock uploadTexture(GLGraphics graphics, FileContents contents) throws Exception
	{
		// If the texture has already been created
		if(textureCreated)
			return this;
		// Set before any work, so later calls return early even if this upload throws.
		textureCreated = true;
		
		// Allocate operation debugging index
		int operation = operationCounter++;
		Message.print("ImageBlock", "Create texture operation " + operation + " for block " + blockX + "," + blockY + " on level " + this.grid.getImageLevel() + " of image '" + this.grid.getImageSet().getFileName() + "'");
		
        // Get tile properties
        final TiledImageSet imageSet = grid.getImageSet();
        final TiledImage image = grid.getImage();
        
        // Return data parsers for each tile and texture region row
        ArrayList<TileData> tilesRowData = new ArrayList<TileData>();
        // This uses the same rows and widths as loadTileData, so each row is read from the tile
        // data requested there.
        for(int tiley = 0; tiley < imageTileExtent.height; tiley++) {
        	TileData rowData = image.readTileData2(imageTileExtent.x, imageTileExtent.y + tiley, imageTileExtent.width, contents);
        	tilesRowData.add(rowData);
        }
		
		// Create texture with OpenGL (with xywh fix)
		Message.print("ImageBlock", "CTO" + operation + ": Creating texture of size " + pixelExtent.width + "x" + pixelExtent.height );
		int width = pixelExtent.width;
		int height = pixelExtent.height;
		// Always three components, matching the 304 and 302 formats used for the upload.
		int nComponents = 3;
		texture = graphics.createTexture("ImageBlock:L" + grid.getImageLevel() + ":B" + blockX + "," + blockY + ":" + imageSet.getFileName(), width, height, nComponents);
		
		// bind a texture
		graphics.bindTexture(1001, texture);
		
		// Initialize texture to the full size of the image
		graphics.texImage2D(
				1001, 
				0, 
				304, 
				width, 
				height, 
				0, 
				302, 
				401, 
				null);
		
		// The texImage2D above passes null data, so the texture is only allocated at full block
		// size and the tiles fill it below.
		Message.print("ImageBlock", "CTO" + operation + ": Uploading " + imageTileExtent.height + " texture rows of " + imageTileExtent.width + " tiles");
		
		for(int tiley = 0; tiley < imageTileExtent.height; tiley++)
		{
			Message.print("ImageBlock", "CTO" + operation + ": Uploading texture row " + tiley);
			
			// Get data row
			TileData rowData = tilesRowData.get(tiley);
					
			// Create tile row data decoders 
			ImageLoader[] decoders = imageSet.decodeTileData(
					imageSet.getVersion(), 
					image.getWidth(), image.getHeight(), 
					image.getTileWidth(), image.getTileHeight(), 
					rowData, 
					0, imageTileExtent.width);
			
			// Load the decompressed tile rows over the texture
			for(int tilex = 0; tilex < imageTileExtent.width; tilex++)
			{
				// Wait for image load on each call
				ImageLoader decoder = decoders[tilex].load().waitFor();
				
				// waitFor blocks this thread until the tile is decoded; exceptions from load or
				// waitFor are raised outside this try and propagate.
				try
				{
	                // Calculate the pixel extent of the tile
	                final int sxi = tilex * image.getTileWidth();
	                // Tile offsets are relative to the block, since the texture covers only the
	                // block's pixels.
	                final int syi = tiley * image.getTileHeight();
	                // Edge tiles are clipped, e.g. block width 1300 with 512-pixel tiles gives swi
	                // = 276 for tilex 2.
	                final int swi = Numbers.minInt(pixelExtent.width - sxi, image.getTileWidth());
	                final int shi = Numbers.minInt(pixelExtent.height - syi, image.getTileHeight());
	                
	                // bind a texture
	                graphics.bindTexture(1001, texture);
	                
	                // Upload data
	        		graphics.texSubImage2D(
	        				1001, 
	        				0, 
	        				sxi, syi, 
	        				swi, shi, 
	        				302, 
	        				401, 
	        				decoder);
				}
				catch(Exception e)
				{
					// A failing tile is printed and skipped; the loop goes on and the decoder is
					// still closed.
					Message.printError("ImageBlock", e, "CTO" + operation + ": Error while uploading texture tile (" + tilex + "," + tiley + ")");
				}
				
				// Close image loader
				decoder.close();
			}
		}
		
        // Print created status message
		Message.print("ImageBlock", "CTO" + operation + ": Created block texture (with xywh fix)");
        
        // Mark texture as ready 
        textureReady = true;
		
		// Return this block
		return this;
	}

	
	/**
	 * Create texture from image tiles if it has not already been created.
	 * Errors while loading the tile data or creating the texture are printed.
	 * 
	 * @param graphics The graphics printer.
	 * @return The image block with the texture initialized.
	 * @throws Exception Declared for callers; errors are printed and not propagated.
	 */
	public final ImageBlock createTexture(GLGraphics graphics) throws Exception
	{
		// Errors are printed and not propagated
		try
		{
			// Assert that the system is open
			checkOpen();
			
			// Load block tile data into memory
			FileContents contents = new FileContents();
			// loadTileData only adds requests; readFileContents below does the reading and returns
			// the filled contents.
			loadTileData(contents);
			Message.print("ImageBlock", "Loading " + contents.getTotalLength() + " bytes of tile data");
			
			// Read the requested tile data
			contents = FileSystem.readFileContents(contents);
			Message.print("ImageBlock", "Loaded " + contents.getTotalLength() + " bytes of tile data");
			
			// Upload data into texture
			uploadTexture(graphics, contents);
		}
		
		// If the image cannot be loaded
		catch(Exception e)
		{
			// All errors land here, including the closed-block exception, so callers get this
			// object either way and must check isTextureReady.
			Message.printError("ImageBlock", e, "Error while getting tile data");
		}
		
		// Return the created texture block
		return this;
	}
	
	/**
	 * Batched form of createTexture. All blocks' requests are read in a single readFileContents
	 * call. Exceptions propagate here, so a failing block stops the later ones, while earlier
	 * blocks stay uploaded.
	 */
	public final static ArrayList<ImageBlock> createTextures(GLGraphics graphics, ArrayList<ImageBlock> blocks) throws Exception
	{
		// Check blocks
		for(ImageBlock block : blocks)
			block.checkOpen();
		
		// Load block tile data into memory
		FileContents contents = new FileContents();
		// Every block is checked above before any request is added, so a closed block stops the
		// batch before any read.
		for(ImageBlock block : blocks)
			block.loadTileData(contents);
		Message.print("ImageBlock", "Loading " + contents.getTotalLength() + " bytes of tile data");
		
		// Read the requested tile data
		contents = FileSystem.readFileContents(contents);
		Message.print("ImageBlock", "Loaded " + contents.getTotalLength() + " bytes of tile data");
		
		// Upload textures to OpenGL
		for(ImageBlock block : blocks)
			block.uploadTexture(graphics, contents);
		
		// Return block
		return blocks;
	}
	
	/**
	 * Get a direct reference to the texture of the block.
	 * 
	 * @return The texture object or null if the block has no texture.
	 */
	public final GLTexture getTexture() {
		// Null until uploadTexture runs, and again after close or resetGL.
		checkOpen();
		return texture;
	}
}
