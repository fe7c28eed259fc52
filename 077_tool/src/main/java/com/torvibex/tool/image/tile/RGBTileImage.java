package com.torvibex.tool.image.tile;

import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

//------------------------------------------------------------------------------------------------------------------//
// RGBTileImage
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class defines a tiled RGB image made of a single tile.
 * <p>
 * <br>&nbsp;<br>
 */

public class RGBTileImage
	implements TiledImage
{
	/**
	 * The image is one tile covering the whole image: tile size equals image size, tile counts are
	 * 1, the grid offset is (0,0) and every tile request yields the full bounds.
	 */
	private int imageIndex;
	/**
	 * readTileData wraps this same loader in a one-element array for any tileX, tileY and
	 * tileCount. RGBTileImageSet.decodeTileData returns that array unchanged.
	 */
	private ImageLoader imageLoader;
	/**
	 * Reported by RGBTileImageSet.getTileContentType for every tile, whatever the offset.
	 */
	private String imageContentType;
	private int width;
	private int height;
	private AffineTransform geoTransform;

	/**
	 * Creates a RGB image from an image loader.
	 * 
	 * @param imageIndex Image index.
	 * @param imageLoader Image loader.
	 * @param imageContentType Content type of the image.
	 * @param width Width of the image.
	 * @param height Height of the image.
	 * @param geoTransform Geo-transformation.
	 */

	public RGBTileImage(int imageIndex, ImageLoader imageLoader, String imageContentType,
		int width, int height, AffineTransform geoTransform)
	{
		// Assign
		this.imageIndex = imageIndex;
		this.imageLoader = imageLoader;
		this.imageContentType = imageContentType;
		// Also used as the tile size and as the bounds of the only tile.
		this.width = width;
		this.height = height;
		this.geoTransform = geoTransform;
	}

	/**
	 * Returns the image loader.
	 * 
	 * @return Image loader.
	 */

	public ImageLoader getImageLoader()
	{
		return(this.imageLoader);
	}

	/**
	 * Returns the content type of the image.
	 * 
	 * @return Content type of the image.
	 */

	public String getImageContentType()
	{
		return(this.imageContentType);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getImageIndex()
	{
		return(this.imageIndex);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getWidth()
	{
		return(this.width);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getHeight()
	{
		return(this.height);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileWidth()
	{
		// The tile is the whole image
		return(this.width);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileHeight()
	{
		// The tile is the whole image
		return(this.height);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileCountX()
	{
		// Returns 1
		return(1);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileCountY()
	{
		// Returns 1
		return(1);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public AffineTransform getGeoTransform()
	{
		// Returned as stored, not copied.
		return(this.geoTransform);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Point2D.Double getTileGridOffset()
	{
		// Returns (0,0)
		return(new Point2D.Double(0.0,0.0));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public double getPixelSizeScale()
	{
		// Returns 1
		return(1.0);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Rectangle getTileBounds(int tileX, int tileY)
	{
		// Returns the complete image
		return(new Rectangle(0,0, this.width, this.height));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean isTileAvailable(int tileX, int tileY)
	{
		// The single tile is always available
		return(true);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public TileData readTileData(int tileX, int tileY, int tileCount)
		throws Exception
	{
		// Create data set
		final TileData data = new TileData(this.imageIndex, tileX, tileY, tileCount, null, null);
		// Assign image loader
		data.setTileLoaders(new ImageLoader[]{this.imageLoader});
		// Returns new data
		return(data);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean readTileMetaData(FileContents contents)
		throws Exception
	{
		// Already loaded
		return(true);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public TileData readTileData2(int tileX, int tileY, int tileCount, FileContents contents)
		throws Exception
	{
		// Read tile data
		return(this.readTileData(tileX, tileY, tileCount));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public APromise<TileData> readTileDataAsync(int tileX, int tileY, int tileCount)
		throws Exception
	{
		// Read tile data
		return(APromise.promise(this.readTileData(tileX, tileY, tileCount)));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public APromise<Object> readTileInfoAsync(int tileX, int tileY)
		throws Exception
	{
		// No info to load
		return(APromise.promise(null));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public double[] getMinMaxRasterSample(TileData tileData, int bandIndex)
	{
		// No sample statistics exist for this image, so callers get null.
		return(null);
	}
}
