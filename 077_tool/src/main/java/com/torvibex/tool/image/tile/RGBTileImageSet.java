package com.torvibex.tool.image.tile;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.promise.APromise;

import java.awt.geom.Rectangle2D;

//------------------------------------------------------------------------------------------------------------------//
// RGBTileImageSet
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class defines a tiled image set holding a single RGB image.
 * <p>
 * <br>&nbsp;<br>
 */

public class RGBTileImageSet
	implements TiledImageSet
{
	/**
	 * The file name is fixed at construction. openFile and openFileAsync ignore their argument,
	 * and the async form resolves immediately to this same object.
	 */
	private String fileName;
	private RGBTileImage tiledImage;

	/**
	 * Creates the image set to support the given image.
	 * 
	 * @param fileName Name of the tiled image file loaded by this set.
	 * @param tiledImage Image in the set.
	 */

	public RGBTileImageSet(String fileName, RGBTileImage tiledImage)
	{
		// Assign
		this.fileName = fileName;
		this.tiledImage = tiledImage;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void openFile(String fileName)
		throws Exception
	{
		// Nothing to do
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public APromise<TiledImageSet> openFileAsync(String fileName)
		throws Exception
	{
		// Nothing to do
		return(APromise.promise(this));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void closeFile()
		throws Exception
	{
		// Nothing to do
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getFileName()
	{
		return(this.fileName);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean isFileReady()
	{
		// File is always ready
		return(true);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getVersion()
	{
		// Not versionned
		return(0);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean isMultiResolution()
	{
		// The file is simple
		return(false);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getSamplesPerPixel()
	{
		// Derived from the fixed 3-band 8-bit sample model, so it never depends on the image
		// content.
		return(this.getSampleModel().getSamplesPerPixel());
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getSampleDataType()
	{
		return(this.getSampleModel().getSampleDataType());
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public ImageSampleModel getSampleModel()
	{
		// Every set of this class shares this one constant model.
		return(StandardModels.SM_3BAND_8BIT);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public ImageColorModel getColorModel()
	{
		return(StandardModels.CM_RGB);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Double getRasterBackground()
	{
		// No background value is defined; null is the interface's way to say so.
		return(null);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Double getRasterMissingValue()
	{
		// No missing value is defined.
		return(null);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public double[] getMinMaxRasterSample()
	{
		// No statistics are available, as the interface allows with null.
		return(null);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean hasTransparentColor()
	{
		// No transparent color
		return(false);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTransparentColor()
	{
		// Meaningless here, since hasTransparentColor always returns false.
		return(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTransparentColorMargin()
	{
		return(0);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean hasAlphaChannel()
	{
		// No alpha channel
		return(false);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getCRS()
	{
		// No CRS is known for a plain RGB image; null is returned as for an undefined CRS.
		return(null);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Rectangle2D getSpatialBounds()
	{
		// No spatial bounds are known, so null is returned as the interface allows.
		return(null);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTiledImageCount()
	{
		// There is only the image passed in constructor
		return(1);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public TiledImage getTiledImage(int imageIndex)
	{
		// Returns the image
		return(this.tiledImage);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileHeaderDataSize(TileData tileData, int imageIndex)
	{
		// Tile has not header
		return(0);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getTileDataSize(TileData tileData, int tileDataOffset)
	{
		// No data size available
		return(0);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getTileContentType(TileData tileData, int tileDataOffset)
	{
		// Every tile reports the content type given to the image, whatever the offset.
		return(this.tiledImage.getImageContentType());
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public ImageLoader[] decodeTileData(int tileSetVersion, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight, TileData tileData, int tileX, int tileY)
	{
		// Image already decoded
		return(tileData.getTileLoaders());
	}
}
