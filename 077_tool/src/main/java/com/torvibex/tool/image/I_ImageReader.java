package com.torvibex.tool.image;

import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.mutable.MDouble;

/**
 * Reader of image files of one or more formats. Readers are registered with
 * {@link ImageReadManager}, which picks the reader for a file name.
 */
public interface I_ImageReader {

	/** The formats this reader reads. */
	public ImageFormat[] getFormats();

	/** Open an image file. */
	public void open(String fileName) throws Exception;

	/** Open image data from an input. */
	public void open(ItemInput input) throws Exception;

	/** Number of images in the open file. */
	public int getImageCount() throws Exception;

	/** Information on an image of the open file. */
	public ImageInfo getImageInfo(int index) throws Exception;

	/** An image of the open file. */
	public StandardImage getImage(int index) throws Exception;

	/**
	 * A part of an image of the open file, read at a zoom factor.
	 *
	 * @param zoom requested zoom factor; receives the factor actually used ({@code null} for 1)
	 */
	public StandardImage getImage(int index, int x, int y, int width, int height, MDouble zoom) throws Exception;

	/** Close the open file. */
	public void close() throws Exception;
}
