package com.torvibex.orbit.tool.image.database;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.awt.geom.AffineTransform;

/**
 * Loads and manages a single image. Similar to the OrbitImageDatabase but
 * with a single image file.
 */
public final class SingleImageDatabase implements ImageDatabase
{
	private String file;
	private ImageSpace[] imageSpaces;

	/**
	 * Opens a single image as a database. Creates a database that contains one
	 * image space that contains one image object. The pixel size for the image
	 * object is computed from the geo-reference transform if any exists or is 1.0.
	 * @param file The image file
	 * @throws Exception
	 * @see reset()
	 */
	public SingleImageDatabase(String file) throws Exception
	{
		this.file = file;
		this.reset();
	}

	/**
	 * Uses the given spaces without calling reset, so no reader is opened here.
	 */
	public SingleImageDatabase(String file, ImageSpace[] imageSpace) throws Exception
	{
		this.file = file;
		this.imageSpaces = imageSpace;
	}

	//
	// ImageDatabase implementation
	//

	@Override
	public final void close() throws Exception
	{
		for(int i=0; i<this.imageSpaces.length; i++)
			this.imageSpaces[i].close();
	}

	@Override
	public final void reset() throws Exception
	{
		I_ImageReader imageReader;
		if((imageReader = ImageReadManager.read(this.file)) == null)
			throw new RuntimeException("SingleImageDatabase : "
			+ "Unable to open reader for image file '" + this.file + "'");
		// This reader is later handed to the image object, which then owns it and closes it.
		imageReader.open(this.file);
		if(imageReader.getImageCount() == 0)
			throw new RuntimeException("SingleImageDatabase : No images in file '" + this.file + "'");
		ImageInfo imageInfo;
		ImageObject imageObject;
		int width = (imageInfo = imageReader.getImageInfo(0)).getWidth();
		int height = imageInfo.getHeight();
		// Transform lookup order: a georeference file for the image, then the transform stored in
		// the image, then the default flipped pixel grid.
		AffineTransform transform =
			GeoreferenceFile.read(this.file);
		if(transform == null) transform = imageInfo.getTransform();
		if(transform == null) Message.print("SingleImageDatabase", "Opening image '" +
			this.file + "' with default georeference transform");
		if(transform == null) transform = ImageObject.createDefaultGeoTransform(width, height);
		(imageObject = new ImageObject(0, this.file, width, height, transform)).
			setImageReader(imageReader);
		this.imageSpaces = new ImageSpace[] { new ImageSpace(0, new ImageObject[] { imageObject }) };
	}

	@Override
	public final String getDescription()
	{
		return this.file;
	}

	@Override
	public final int getImageSpaceCount()
	{
		return this.imageSpaces.length;
	}

	@Override
	public final ImageSpace getImageSpace(int index)
	{
		return this.imageSpaces[index];
	}

	@Override
	public final String getImageFile(ImageSpace imageSpace,
		ImageObject imageObject)
	{
		// Both arguments are ignored, because the database holds only this file.
		return this.file;
	}

	@Override
	public final StandardImage getImage(ImageSpace imageSpace,
		ImageObject imageObject, int x, int y, int width, int height,
		MDouble subZoom) throws Exception
	{
		I_ImageReader reader;
		if((reader = imageObject.getImageReader()) == null) throw new RuntimeException(
			"SingleImageDatabase : Unable to open reader for image file '" +
			imageObject.getFileName() + "'");
		// Always reads image 0 of the file.
		return reader.getImage(0, x, y, width, height, subZoom);
	}

	//
	// UsesRemoteResources implementation
	//

	@Override
	public final boolean hasRemoteResources()
	{
		// Only the single image of the single space is checked.
		return this.imageSpaces[0].getImage(0).hasRemoteResources();
	}
}
