package com.torvibex.tool.image.tile;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.promise.APromise;

import java.awt.geom.Rectangle2D;

//------------------------------------------------------------------------------------------------------------------//
// TiledImageSet
//------------------------------------------------------------------------------------------------------------------//

/**
 * This interface defines a tiled image set.
 * <p>
 * <br>&nbsp;<br>
 */

public interface TiledImageSet
{
	/**
	 * Opens the given file.
	 * 
	 * @param fileName Name of the file to open.
	 * @throws Exception If unable to open the file.
	 */

	public void openFile(String fileName)
		throws Exception;

	/**
	 * Open the given file asynchronously.
	 * 
	 * @param fileName Name of the file to read.
	 * @return Promise returning the file reader.
	 * @throws Exception If unable to initialize the promise.
	 */

	public APromise<TiledImageSet> openFileAsync(String fileName)
		throws Exception;

	/**
	 * Closes the open file.
	 * 
	 * @throws Exception If close failed.
	 */

	public void closeFile()
		throws Exception;

	/**
	 * Returns the name of the file loaded by this set.
	 * 
	 * @return Name of the tiled image file loaded by this set.
	 */

	public String getFileName();

	/**
	 * Indicates if the file is ready for access.
	 * 
	 * @return Flag that indicates the availability of the file.
	 */

	public boolean isFileReady();

	/**
	 * Returns the version of the file format.
	 * 
	 * @return Version of the file format.
	 */

	public int getVersion();

	/**
	 * Indicates if the file has multiple images.
	 * 
	 * @return Flag that indicates a multi-resolution file.
	 */

	public boolean isMultiResolution();

	/**
	 * Returns the number of samples per pixel defined for this data set.
	 * <br>If the data set uses a local color map, the number of samples
	 * is the one related to raster, not of the local color map.
	 * 
	 * @return Number of samples per pixel.
	 */

	public int getSamplesPerPixel();

	/**
	 * Returns the data type of the samples used by the data set.
	 * <br>If the data set uses a local color map, the data type
	 * is the one related to raster, not of the local color map.
	 * 
	 * @return Data type.
	 */

	public int getSampleDataType();

	/**
	 * Returns the sample model associated to data tiles.
	 * 
	 * @return Sample model.
	 */

	public ImageSampleModel getSampleModel();

	/**
	 * Returns the color model used by the tile data set.
	 * 
	 * @return Color model.
	 */

	public ImageColorModel getColorModel();

	/**
	 * Returns the background value for rasters of this set.
	 * 
	 * @return Background value or null.
	 */

	public Double getRasterBackground();

	/**
	 * Returns the missing value for rasters of this set.
	 * 
	 * @return Missing value or null..
	 */

	public Double getRasterMissingValue();

	/**
	 * Returns the minimum/maximum values of the data sample contained in this set.
	 * 
	 * @return Minimum/maximum values or null (if the information is not available).
	 */

	public double[] getMinMaxRasterSample();

	/**
	 * Indicates if the data set has a transparent color.
	 * 
	 * @return Flag that indicates the availability of a transparent color..
	 */

	public boolean hasTransparentColor();

	/**
	 * Returns the transparent color.
	 * <br>Result is defined only if {@link #hasTransparentColor()} returns true.
	 * 
	 * @return Transparent color (RGB).
	 */

	public int getTransparentColor();

	/**
	 * Returns the margin applied for accepting transparency.
	 * 
	 * @return Margin.
	 */

	public int getTransparentColorMargin();

	/**
	 * Indicates if the data set has alpha values.
	 * 
	 * @return Flag that indicates the availability of transparent colors..
	 */

	public boolean hasAlphaChannel();

	/**
	 * Returns the code of the coordinate reference system of the file.
	 * <p>
	 * A null value is returned when data is not ready
	 * (see {@link #isFileReady()}) or when the CRS is
	 * not defined in the file.
	 * 
	 * @return Code of the CRS in the file.
	 */

	public String getCRS();

	/**
	 * Returns the box that encloses all the features declared in the file
	 * in the CRS specified in the file defined by {@link #getCRS()}
	 * <p>
	 * The method returns null when data is not ready
	 * (see {@link #isFileReady()}) or when spatial bounds
	 * is not defined in the file.
	 * 
	 * @return Limit of the spatial zone in the file (in system defined
	 *   by {@link #getCRS()}).
	 */

	public Rectangle2D getSpatialBounds();

	/**
	 * Returns the number of tiled images in the file.
	 * 
	 * @return Number of tiled images in the file.
	 */

	public int getTiledImageCount();

	/**
	 * Returns the tiled image at the specified index.
	 * 
	 * @param tiledImageIndex Tiled image index in the file (start at 0).
	 * @return Tiled image if found or null otherwise.
	 */

	public TiledImage getTiledImage(int tiledImageIndex);

	/**
	 * Returns the real size of the tile header in file.
	 * 
	 * @param tileData Identifier of the tile part of the tiled image.
	 * @param imageIndex Index of the image in the file.
	 * @return Size of the data associated to the tile.
	 */

	public int getTileHeaderDataSize(TileData tileData, int imageIndex);

	/**
	 * Returns the real size of the tile in file.
	 * This size is the size of the compressed tile in the file.
	 * 
	 * @param tileData Identifier of the tile part of the tiled image.
	 * @param imageIndex Index of the image in the file.
	 * @return Size of the data associated to the tile.
	 */

	public int getTileDataSize(TileData tileData, int imageIndex);

	/**
	 * Returns the content-type of the tile extracted by the block loader.
	 * <p>
	 * The returned value can be used for setting the content-type of the extracted
	 * tile when it is exported in the original format.
	 * 
	 * @param tileData Raw data of the tile (include the header).
	 * @param dataOffset Offset of the beginning of the tile in the buffer (include the header).
	 * @return Content-type header for the tile data or null if the content-type cannot be defined.
	 */

	public String getTileContentType(TileData tileData, int dataOffset);

	/**
	 * Decodes the content of a tile data set in images.
	 * 
	 * @param versionNumber Version of the file the tile data comes.
	 * @param imageWidth Width of the image containing the tile.
	 * @param imageHeight Height of the image containing the tile.
	 * @param tileWidth Width of the tile.
	 * @param tileHeight Height of the tile.
	 * @param tileData Tile data read from file.
	 * @param firstTile Index of the first tile to decode from the data.
	 * @param tileCount Number of tiles to decode.
	 * @return Images decoded from the tile data. Size of the
	 *   array is at least {@code tileCount}, but result can contain null pointers.
	 */

	public ImageLoader[] decodeTileData(int versionNumber, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight, TileData tileData, int firstTile, int tileCount);
}
