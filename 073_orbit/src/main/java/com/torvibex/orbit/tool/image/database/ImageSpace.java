package com.torvibex.orbit.tool.image.database;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * Contains multiple images with similar pixel size to be taken as a whole.
 */
public final class ImageSpace
{
	/**
	 * objects is the caller's array, stored as given. getImages returns the same array.
	 */
	private int index;
	private ImageObject[] objects;
	private double minPixelSize;
	private double maxPixelSize;
	private double pixelSize;

	/**
	 * Creates a new image space. The given image objects must have similar
	 * pixel sizes when compared to each other.
	 * @param index Image space index in image database
	 * @param objects The image objects
	 */
	public ImageSpace(int index, ImageObject[] objects)
	{
		// An empty array is rejected so that computePixelSizes and getBounds can always read
		// objects[0].
		if(objects.length == 0) throw new RuntimeException(
			"ImageSpace : Cannot create image space with 0 images");
		this.index = index;
		this.objects = objects;
		this.computePixelSizes();
	}

	private void computePixelSizes()
	{
		double pixel, sum;
		sum = 0.0;
		for(int i=0; i<this.objects.length; i++)
		{
			pixel = this.objects[i].getPixelSize();
			sum += pixel;
			// The first image sets both min and max. A value below min cannot also be above max,
			// so else-if is enough.
			if(i == 0)
			{
				this.minPixelSize =
				this.maxPixelSize =
					pixel;
			}
			else if(pixel < this.minPixelSize) this.minPixelSize = pixel;
			else if(pixel > this.maxPixelSize) this.maxPixelSize = pixel;
		}
		// When all images have the same size, that exact value is kept. Otherwise the mean is
		// used: sizes 1, 1 and 4 give min 1, max 4 and pixelSize 2.
		if(this.minPixelSize == this.maxPixelSize) this.pixelSize =
			this.minPixelSize;
		else this.pixelSize = sum / (double)this.objects.length;
	}

	public final int getIndex()
	{
		return this.index;
	}

	/**
	 * Get the image objects in the space.
	 */
	final ImageObject[] getImages()
	{
		return this.objects;
	}

	/**
	 * Get the number of image objects in this space.
	 */
	public final int getImageCount()
	{
		return this.objects.length;
	}

	/**
	 * Get an image from the space by its index.
	 * @param index Image object index
	 * @return Image object with given index
	 */
	public final ImageObject getImage(int index)
	{
		return this.objects[index];
	}

	/**
	 * Get average pixel size in image space.
	 */
	public final double getPixelSize()
	{
		return this.pixelSize;
	}

	/**
	 * Get minimum pixel size in image space.
	 */
	public final double getMinPixelSize()
	{
		return this.minPixelSize;
	}

	/**
	 * Get maximum pixel size in image space.
	 */
	public final double getMaxPixelSize()
	{
		return this.maxPixelSize;
	}

	/**
	 * Get total number of pixels in image space.
	 */
	public final long getPixelCount()
	{
		long count = 0L;
		for(int i=0; i<this.objects.length; i++)
			count += (long)this.objects[i].getWidth() *
				(long)this.objects[i].getHeight();
		return count;
	}

	/**
	 * Get full, combined, image space bounds.
	 * @return Image space bounds
	 */
	public final SpatialBounds getBounds()
	{
		SpatialBounds bounds = this.objects[0].getBounds();
		for(int i=1; i<this.objects.length; i++)
			bounds.add(this.objects[i].getBounds());
		return bounds;
	}

	/**
	 * Close this image space objects.
	 */
	public final void close()
	{
		for(int i=0; i<this.objects.length; i++) this.objects[i].close();
	}

	//
	// Object
	//

	@Override
	public final String toString()
	{
		return "[ImageSpace]";
	}
}
