package com.torvibex.orbit.tool.image.database;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.UsesRemoteResources;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Contains all required information about an image contained in an image space.
 */
public final class ImageObject implements UsesRemoteResources
{
	/**
	 * transform maps pixel coordinates to world coordinates. Its inverse is computed once here and
	 * used by getOverlap.
	 */
	private int index;
	private String fileName;
	private int width;
	private int height;
	private AffineTransform transform;
	private AffineTransform inverseTransform;
	private I_ImageReader imageReader;

	public ImageObject(int index, String fileName, int width, int height,
		AffineTransform transform) throws Exception
	{
		this.index = index;
		this.fileName = fileName;
		this.width = width;
		this.height = height;
		this.transform = transform;
		try
		{
			// A zero-determinant transform is rejected here. One example is DX or DY at 0, which
			// OrbitImageDatabase uses when those keys are missing.
			this.inverseTransform = this.transform.createInverse();
		}
		catch(NoninvertibleTransformException ex)
		{
			throw new RuntimeException(
				"ImageObject : Image '" + fileName + "' has non-invertible transform " + transform);
		}
	}

	public ImageObject(int index, String fileName, int width, int height,
		AffineTransform transform, I_ImageReader reader) throws Exception
	{
		this(index, fileName, width, height, transform);
		// setImageReader closes any reader already held before storing this one.
		this.setImageReader(reader);
	}

	public final int getIndex()
	{
		return this.index;
	}

	public final String getFileName()
	{
		return this.fileName;
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getHeight()
	{
		return this.height;
	}

	/**
	 * Get the image global transform (i.e. without offset).
	 */
	public final AffineTransform getTransform()
	{
		// Returns the stored instance, not a copy. Changing it moves the image but leaves the
		// cached inverse used by getOverlap unchanged.
		return this.transform;
	}

	/**
	 * Get a copy of the image global transform with given translation.
	 * @param dx X translation offset
	 * @param dy Y translation offset
	 * @return The image transform with given offset
	 */
	public final AffineTransform getTransform(int dx, int dy)
	{
		// The clone keeps the stored transform untouched. translate works in pixel space, so pixel
		// (0,0) of the result lands where pixel (dx,dy) of the image does.
		AffineTransform result = (AffineTransform)this.transform.clone();
		result.translate(dx, dy);
		return result;
	}

	/**
	 * Get the average pixel size for given affine transform.
	 * The result is affected by rotation.
	 * @param transform The affine transform
	 * @return Average pixel size
	 */
	public static double getPixelSize(AffineTransform transform)
	{
		// Each row of the matrix is summed, so rotation or shear changes the result. Example: px 3
		// and py 4 give sqrt((9 + 16) / 2) ≈ 3.536.
		double px = Math.abs(transform.getScaleX() + transform.getShearX());
		double py = Math.abs(transform.getShearY() + transform.getScaleY());
		// Equal sizes are returned as they are, with no square-root round-off.
		if(px == py) return px;
		return Math.sqrt((px * px + py * py) * 0.5);
	}

	/**
	 * Get the average pixel size for the image (see getPixelSize(AffineTransform)).
	 * @return Average image pixel size
	 * @see getPixelSize(AffineTransform)
	 */
	public final double getPixelSize()
	{
		return ImageObject.getPixelSize(this.transform);
	}

	/**
	 * Returns the floor, or the ceil if the fractional part is greater than 0.999999.
	 */
	private static double snapFloor(double value)
	{
		double frac;
		// Absorbs round-off from the inverse transform. For example, 4.9999995 becomes 5, not 4.
		if((frac = value - Math.floor(value)) > 0.999999) return Math.ceil(value);
		return Math.floor(value);
	}

	/**
	 * Returns the ceil, or the floor if the fractional part is less than 1e-6.
	 */
	private static double snapCeil(double value)
	{
		double frac;
		// Absorbs round-off the other way. For example, 5.0000004 becomes 5, not 6.
		if((frac = value - Math.floor(value)) < 1e-6) return Math.floor(value);
		return Math.ceil(value);
	}

	/**
	 * Return image overlap for given bounds.
	 * @param minX World minimum X position
	 * @param minY World minimum Y position
	 * @param maxX World maximum X position
	 * @param maxY World maximum Y position
	 * @return Integer overlap start/size or null if no overlap
	 */
	public final int[] getOverlap(double minX, double minY, double maxX,
		double maxY)
	{
		Point2D.Double minXY = new Point2D.Double();
		Point2D.Double maxXY = new Point2D.Double();
		// minXY and maxXY receive the requested world box expressed in pixel coordinates.
		CoordinateUtils.affineTransformBounds2D(minX, minY, maxX, maxY,
			this.inverseTransform, minXY, maxXY);
		int x0, y0, x1, y1;
		// These tests run before clamping: a start past the image or an end before it means no
		// overlap. Example with width 100: x from -10.2 to 50.5 gives x0 -11, which clamps to 0,
		// and x1 51, so x = 0 and size 51.
		if((x0 = (int)ImageObject.snapFloor(minXY.x)) >= this.width) return null;
		if((y0 = (int)ImageObject.snapFloor(minXY.y)) >= this.height) return null;
		if((x1 = (int)ImageObject.snapCeil(maxXY.x)) <= 0) return null;
		if((y1 = (int)ImageObject.snapCeil(maxXY.y)) <= 0) return null;
		// reject zero width or height overlaps
		if(x1 == x0) return null;
		if(y1 == y0) return null;
		if(x0 < 0) x0 = 0;
		if(y0 < 0) y0 = 0;
		if(x1 > this.width) x1 = this.width;
		if(y1 > this.height) y1 = this.height;
		return new int[] { x0, y0, x1 - x0, y1 - y0 };
	}

	/**
	 * Get the approximate zoom for a view definition.
	 * @param view The view definition to compare pixel sizes with
	 * @return The approximate zoom for that view definition or...
	 * 1.0 (original size), > 1.0 (image zoomed in) or < 1.0 (image zoomed out)
	 */
	public final double getTargetZoomFactor(ViewDefinition view)
	{
		// Pixel ratio 2 gives zoom 0.5.
		return 1.0 / SpatialImage.getImageToRenderPixelRatio(view, this.transform);
	}

	/**
	 * Get spatial bounds for the image.
	 */
	public final SpatialBounds getBounds()
	{
		Point2D.Double dst0 = new Point2D.Double();
		Point2D.Double dst1 = new Point2D.Double();
		CoordinateUtils.affineTransformBounds2D(0.0, 0.0, this.width, this.height,
			this.transform, dst0, dst1);
		return SpatialBounds.fromXY(dst0.x, dst0.y, dst1.x, dst1.y);
	}

	/**
	 * Get the image reader. An image reader will be created automatically if
	 * it does not exist and if the image file can be read. Once opened, the
	 * image reader will be kept open until it is closed.
	 * @return The open image reader or null if no reader could be created
	 * @throws Exception
	 */
	public final I_ImageReader getImageReader() throws Exception
	{
		// The reader is created lazily. If ImageReadManager finds no reader, null is returned and
		// the next call tries again.
		if(this.imageReader == null)
		{
			I_ImageReader reader;
			if((reader = ImageReadManager.read(this.fileName)) == null) return null;
			reader.open(this.fileName);
			this.imageReader = reader;
		}
		return this.imageReader;
	}

	/**
	 * This object takes ownership of the reader and closes it in closeImageReader.
	 */
	final void setImageReader(I_ImageReader reader)
	{
		this.closeImageReader();
		this.imageReader = reader;
	}

	/**
	 * Close any currently opened image reader.
	 */
	public final void closeImageReader()
	{
		if(this.imageReader != null)
		{
			try
			{
				this.imageReader.close();
			}
			catch(Exception e)
			{
				Message.printError("ImageObject", e, "Error while closing image reader");
			}
			// The field is cleared even if close failed, so getImageReader opens a fresh reader
			// next time.
			this.imageReader = null;
		}
	}

	/**
	 * Close this image object by closing the open image reader.
	 */
	public final void close()
	{
		this.closeImageReader();
	}

	//
	// UsesRemoteResources implementation
	//

	/**
	 * Check if given image file has remote resources. This method enables/disables
	 * some remote resources checking operations without actually opening the
	 * image file. If this method returns false it means no remote resources will
	 * be accessed.
	 * @param fileName The image file name
	 * @return True if given image may access remote resources
	 */
	public static boolean checkRemoteResources(String fileName)
	{
		if(fileName == null) return false;
		// Only a case-insensitive ".otm" name counts. Any other name returns false without opening
		// the file.
		if(fileName.toLowerCase().endsWith(".otm")) return true;
		return false;
	}

	/**
	 * Check if image or images are using their resources from outside the system.
	 * @return True if image or images use resources from outside the system
	 */
	@Override
	public final boolean hasRemoteResources()
	{
		// The name check comes first so that non-".otm" files are never opened. Otherwise the
		// reader is opened and stays open.
		if(!ImageObject.checkRemoteResources(this.fileName)) return false;
		try
		{
			I_ImageReader imageReader;
			if(!((imageReader = this.getImageReader()) instanceof UsesRemoteResources)) return false;
			return ((UsesRemoteResources)imageReader).hasRemoteResources();
		}
		catch(Exception e)
		{
			// Reader failures are rethrown unchecked because hasRemoteResources declares no
			// checked exceptions.
			throw new RuntimeException("ImageObject : Error while checking remote resources", e);
		}
	}

	//
	// Object
	//

	@Override
	public final String toString()
	{
		return "[ImageObject:fileName='" + this.fileName + "']";
	}

	//
	// STATIC
	//

	/**
	 * Creates a default georeference transform for image.
	 * @param image Image to create transform.
	 * @return Default transform for image.
	 */
	public static AffineTransform createDefaultGeoTransform(StandardImage image)
	{
		// One world unit per pixel, with y flipped. Example with height 200: pixel (0,0) maps to
		// (0,200) and pixel (0,200) maps to (0,0).
		return new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, image.getHeight());
	}

	/**
	 * Creates a default georeference transform for size.
	 * @param width Image width.
	 * @param height Image height.
	 * @return Default transform for image.
	 */
	public static AffineTransform createDefaultGeoTransform(int width, int height)
	{
		return new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, height);
	}
}
