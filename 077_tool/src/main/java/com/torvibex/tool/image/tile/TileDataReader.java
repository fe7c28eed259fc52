package com.torvibex.tool.image.tile;

import com.torvibex.tool.Images;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.raster.ByteRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderRaw;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

//------------------------------------------------------------------------------------------------------------------//
// TileDataReader
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class reads the pixels of a tiled image from the image tile set.
 * <p>
 * <br>&nbsp;<br>
 */

public final class TileDataReader
{
	// Constructors
	private TileDataReader(){}

	/**
	 * Reads the content of an area in a tiled image.
	 * 
	 * @param tileSet Tile set of the image.
	 * @param tiledImage Image to read.
	 * @param region Area in the image.
	 * @param target Size frame used to store the read data.
	 * @param tx Start position in the target frame along X axis.
	 * @param ty Start position in the target frame along Y axis.
	 * @return Filled target frame.
	 * @throws Exception If unable to read.
	 */

	public static ImageSampleRaster readPixels(TiledImageSet tileSet, TiledImage tiledImage, Rectangle region,
		ImageSampleRaster target, int tx, int ty)
		throws Exception
	{
		// Get source description
		final ImageSampleModel sourceModel = new ImageSampleModel(tileSet.getSamplesPerPixel(), 1,
			tileSet.getSampleDataType(), 0, false);
		// Tile rasters are built with the target's color model, so the target determines how raw
		// samples are interpreted.
		final ImageColorModel sourceColorModel = target.getColorModel();
		// Get the region to read
		if (region == null)
			region = new Rectangle(0, 0, tiledImage.getWidth(), tiledImage.getHeight());
		// Check the tiled image given in parameter
		if (tiledImage == null)
			throw new RuntimeException("TileDataReader : Image is null");
		// Check source start location
		if (region.x < 0)
			throw new RuntimeException("TileDataReader : Illegal x : " + region.x);
		if (region.y < 0)
			throw new RuntimeException("TileDataReader : Illegal y : " + region.y);
		// The region must start inside the image and end at or before its edge. For a width of
		// 100, x may be 0..99 and x + width at most 100.
		if (region.x >= tiledImage.getWidth())
			throw new RuntimeException("TileDataReader : Illegal x : " + region.x + ", width is " +
				tiledImage.getWidth());
		if (region.y >= tiledImage.getHeight())
			throw new RuntimeException("TileDataReader : Illegal y : " + region.y + ", height is " +
				tiledImage.getHeight());
		// Check source size
		if (region.width <= 0)
			throw new RuntimeException("TileDataReader : Illegal width : " + region.width);
		if (region.height <= 0)
			throw new RuntimeException("TileDataReader : Illegal height : " + region.height);
		if (region.x + region.width > tiledImage.getWidth())
			throw new RuntimeException("TileDataReader : Illegal extent x : " + (region.x + region.width) +
				", width is " + tiledImage.getWidth());
		if (region.y + region.height > tiledImage.getHeight())
			throw new RuntimeException("TileDataReader : Illegal extent y : " + (region.y + region.height) +
				", height is " + tiledImage.getHeight());
		// Get the list of tiles to read
		final int tileWidth = tiledImage.getTileWidth();
		// Tile columns touched by the region. For example, with tileWidth 256, x 300 and width
		// 500, ixtm0 = 1 and ixtm1 = 799 / 256 = 3, so tiles 1..3 are read and ntx = 3.
		final int ixtm0 = Numbers.divInt(region.x, tileWidth);
		final int ixtm1 = Numbers.divInt(region.x + region.width - 1, tileWidth);
		final int txtm0 = ixtm0;
		// Exclusive upper bound for the loops below.
		final int txtm1 = ixtm1 + 1;
		final int ntx = txtm1 - txtm0;
		final int tileHeight = tiledImage.getTileHeight();
		final int iytm0 = Numbers.divInt(region.y, tileHeight);
		final int iytm1 = Numbers.divInt(region.y + region.height - 1, tileHeight);
		final int tytm0 = iytm0;
		final int tytm1 = iytm1 + 1;
		// Create a position cursor on the target
		RasterCursor targetTileCursor = target.createCursor();
		// Scanline by scanline, read the source tiles in the file
		Message.print("TileDataReader", "Reading " + (tytm1 - tytm0) * (txtm1 - txtm0) +
			" tiles for " + region.width + "x" + region.height + " pixels");
		// There is one read per row of tiles, asking for ntx tiles from txtm0; loaders are indexed
		// relative to txtm0. A tile with a null or non-raw loader is logged and skipped, leaving
		// its target pixels unchanged.
		for (int iyt = tytm0; iyt < tytm1; iyt++)
		{
			// Read the line of tiles
			final TileData tiledImageTileLine = tiledImage.readTileDataAsync(txtm0, iyt, ntx).waitFor();
			// Extract loaders
			final ImageLoader[] loaders = tileSet.decodeTileData(tileSet.getVersion(), tiledImage.getWidth(),
				tiledImage.getHeight(), tileWidth, tileHeight, tiledImageTileLine, 0, ntx);
			// Analyze each tile in the line
			for (int ixt = txtm0; ixt < txtm1; ixt++)
			{
				// Get the bounds in source of the tile
				final Rectangle boundsInSource = tiledImage.getTileBounds(ixt, iyt);
				// Get the extend of the intersection in the tile
				final int idx0 = (ixt == txtm0) ? region.x - txtm0 * tileWidth : 0;
				// Offsets inside the tile are non-zero only for the first column or row. In the
				// example above, idx0 = 300 - 256 = 44 for tile 1.
				final int idy0 = (iyt == tytm0) ? region.y - tytm0 * tileHeight : 0;
				// Copy widths in the example are 212 for tile 1, 256 for tile 2, and 800 - 768 =
				// 32 for tile 3, totalling 500. When the region lies in a single tile, this gives
				// exactly region.width.
				final int idxm = (ixt == ixtm1) ? region.x + region.width - ixtm1 * tileWidth - idx0 : tileWidth - idx0;
				final int idym = (iyt == iytm1) ? region.y + region.height - iytm1 * tileHeight - idy0 : tileHeight - idy0;
				// If the intersection is not empty, continue
				if (idxm > 0 && idym > 0)
				{
					// Get loader
					final ImageLoader loader = loaders[ixt - txtm0];
					// Check if loader is empty
					if (loader == null)
					{
						// Log
						Message.print("TileDataReader", "Tile[" + ixt + "," + iyt + "] has no data");
					}
					// Check raw loader
					else if (loader instanceof ImageLoaderRaw)
					{
						// Get raw loader
						final ImageLoaderRaw rawLoader = (ImageLoaderRaw)loader;
						// Create a raster on the raw tile data and a cursor for reading
						final ByteRaster tileReadRaster = new ByteRaster(sourceModel, sourceColorModel,
							boundsInSource.width, boundsInSource.height, rawLoader.getImageDataOffset0());
						// Reading starts at the intersection corner inside the tile, not at the
						// tile origin.
						final RasterCursor tileSourceCursor = tileReadRaster.createCursor();
						tileSourceCursor.setPosition(idx0, idy0);
						// Calculate the position in the image
						final int offX = ((ixt * tileWidth + idx0) - region.x);
						// Position of the copied block relative to the region. In the example,
						// tile 2 lands at 512 - 300 = 212, right after the 212 pixels of tile 1.
						final int offY = ((iyt * tileHeight + idy0) - region.y);
						// Setup destination cursor
						targetTileCursor.setPosition(tx + offX, ty + offY);
						// Copy the tile pixels into the target
						RasterTools.copyPixels(tileReadRaster, tileSourceCursor, target, targetTileCursor,
							idxm, idym);
					}
					// Unsupported loader
					else
						// Log
						Message.print("TileDataReader", "Tile[" + ixt + "," + iyt + "] has an invalid data format: " +
							Strings.getClassName(loader));
				}
			}
		}
		// Counts every tile visited, including those skipped for missing or unsupported data.
		Message.print("TileDataReader", "Read " + (tytm1 - tytm0) * (txtm1 - txtm0) +
			" tiles for " + region.width + "x" + region.height + " pixels");
		// Returns target
		return(target);
	}

	/**
	 * Reads the content of a whole level.
	 * 
	 * @param tileSet Tile set of the image.
	 * @param tiledImage Image to read.
	 * @param progressMonitor Progress monitor or null.
	 * @return Image read.
	 * @throws Exception If unable to read.
	 */

	public static BufferedImage readImageLevel(TiledImageSet tileSet, final TiledImage tiledImage,
		ProgressMonitor progressMonitor)
		throws Exception
	{
		// Create the image to reconstruct
		final BufferedImage im = new BufferedImage(tiledImage.getWidth(), tiledImage.getHeight(),
			BufferedImage.TYPE_3BYTE_BGR);
		// Scanline by scanline, read the source tiles in the file
		Message.print("TileDataReader", "Reading image level " + tiledImage.getImageIndex() +
			" of '" + tileSet.getFileName() + "'");
		// Initialize monitoring
		if (progressMonitor != null)
			progressMonitor.newTask("Download photo", 0.0, tiledImage.getTileCountX() * tiledImage.getTileCountY() - 1);
		// Process all tiles
		for (int iyt = 0; iyt < tiledImage.getTileCountY(); iyt++)
		{
			// Read the line of tiles
			final TileData tiledImageTileLine = tiledImage.readTileDataAsync(0, iyt,
				tiledImage.getTileCountX()).waitFor();
			// Extract loaders
			final ImageLoader[] loaders = tileSet.decodeTileData(tileSet.getVersion(), tiledImage.getWidth(),
				tiledImage.getHeight(), tiledImage.getTileWidth(), tiledImage.getTileHeight(), tiledImageTileLine,
				0, tiledImage.getTileCountX());
			// Analyze each tile in the line
			for (int ixt = 0; ixt < tiledImage.getTileCountX(); ixt++)
			{
				// Get loader
				final ImageLoader loader = loaders[ixt];
				// Load image
				final ImageLoader loadedLoader = (loader != null) ? loader.load().waitFor() : null;
				// Tiles are copied at their own bounds into a TYPE_3BYTE_BGR image, so a tile that
				// yields no image stays black. Progress positions run from 0 to tile count - 1,
				// matching the task range.
				final BufferedImage tileImage = (loadedLoader != null) ? loadedLoader.getBufferedImage() : null;
				// Process loaded image
				if (tileImage != null)
				{
					// Get the bounds in source of the tile
					final Rectangle boundsInSource = tiledImage.getTileBounds(ixt, iyt);
					// Assign image data from the reconstituted image
					Images.copyInto(tileImage, im, boundsInSource.x, boundsInSource.y);
				}
				// Nothing loaded
				else
					// Log
					Message.print("TileDataReader", "Unable to load tile (" + ixt + "," + iyt + ")");
				// Increment progress monitor
				if (progressMonitor != null)
					progressMonitor.position(iyt * tiledImage.getTileCountX() + ixt);
				// Clear loader
				if (loadedLoader != null)
					loadedLoader.close();
			}
		}
		// Finalize monitoring
		if (progressMonitor != null)
			progressMonitor.finishTask();
		// Returns the new image
		return(im);
	}
}
