package com.torvibex.orbit.tool.image.database;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.setting.Settings;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Loads and manages images from an OID image database.
 */
public final class OrbitImageDatabase implements ImageDatabase
{
	/**
	 * Each top-level key in dataKeys describes one image space, at the same index in imageSpaces.
	 */
	private String file;
	private DataKey[] dataKeys;
	private ImageSpace[] imageSpaces;

	/**
	 * Opens an OID image database by its table file. The database will be
	 * initialized (i.e. done by calling the reset() method).
	 * @param file Database file
	 * @throws Exception
	 * @see reset()
	 */
	public OrbitImageDatabase(String file) throws Exception
	{
		this.file = file;
		this.reset();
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
		// Each top-level key's first child holds the base path as its value and one child per
		// image.
		this.dataKeys = DataKeyStore.readFile(this.file);
		String file = this.file;
		DataKey[] dataKeys = this.dataKeys;
		DataKey spacesChild, imagesChild, child;
		String fileImage;
		double x, y, dx, dy, dxy, dyx;
		int width, height, c;
		ImageSpace[] imageSpaces = new ImageSpace[dataKeys.length];
		ImageObject[] objects;
		AffineTransform transform;
		double orientation, sin, cos;
		for(int spaceIndex=0; spaceIndex<dataKeys.length; spaceIndex++)
		{
			spacesChild = dataKeys[spaceIndex].getChildAt(0);
			// A space whose list has no children makes ImageSpace throw.
			objects = new ImageObject[c = spacesChild.getChildCount()];
			for(int imageIndex=0; imageIndex<c; imageIndex++)
			{
				imagesChild = spacesChild.getChildAt(imageIndex);
				// Missing WIDTH, HEIGHT, X, Y, DX or DY keys default to 0. DX or DY at 0 makes
				// ImageObject throw on the non-invertible transform.
				width = imagesChild.getChildIntValue("WIDTH", 0);
				height = imagesChild.getChildIntValue("HEIGHT", 0);
				x = imagesChild.getChildDoubleValue("X", 0.0);
				y = imagesChild.getChildDoubleValue("Y", 0.0);
				dx = imagesChild.getChildDoubleValue("DX", 0.0);
				dy = imagesChild.getChildDoubleValue("DY", 0.0);
				dxy = 0.0;
				dyx = 0.0;
				// ORIENTATION, in radians, takes precedence over DXY and DYX. Orientation 0 keeps
				// dx and dy and gives zero shear.
				if((child = imagesChild.getChild("ORIENTATION")) != null)
				{
					orientation = child.getDoubleValue(0.0);
					sin = Math.sin(orientation);
					cos = Math.cos(orientation);
					// The shear terms must be computed before dx and dy are overwritten, because
					// they use the unrotated values.
					dyx = dx * sin;
					dx = dx * cos;
					dxy = -dy * sin;
					dy = dy * cos;
				}
				else
				{
					DataKey dxyChild = imagesChild.getChild("DXY");
					DataKey dyxChild = imagesChild.getChild("DYX");
					// shear is only used when both values are present
					if(dxyChild != null && dyxChild != null)
					{
						dxy = dxyChild.getDoubleValue(0.0);
						dyx = dyxChild.getDoubleValue(0.0);
					}
				}
				// The argument order is m00, m10, m01, m11, m02, m12: worldX = dx*col + dxy*row +
				// X and worldY = dyx*col + dy*row + Y.
				transform = new AffineTransform(dx, dyx, dxy, dy, x, y);
				fileImage = OrbitImageDatabase.buildImagePath(file, dataKeys[spaceIndex], imageIndex);
				objects[imageIndex] = new ImageObject(imageIndex, fileImage,
					width, height, transform);
			}
			imageSpaces[spaceIndex] = new ImageSpace(spaceIndex, objects);
		}
		// imageSpaces is replaced only after every space has been built.
		this.imageSpaces = imageSpaces;
	}

	@Override
	public final String getDescription()
	{
		return this.file;
	}

	/**
	 * Replace meta mappings in given value and any <FILEPARENT> by the parent
	 * of given file.
	 * @param value The value (cannot be null)
	 * @param file The file (can be null)
	 * @return The value with meta mappings and <FILEPARENT> replaced
	 */
	private static String resolveFileParent(String value, String file)
	{
		value = Settings.replaceMetaMappings(value);
		// Meta mappings are applied first. <FILEPARENT> is left as it is when file is null.
		if(value.indexOf("<FILEPARENT>") >= 0 && file != null)
			value = Settings.replaceMetaMapping(value, "<FILEPARENT>", FileSystem.getParentFile(file));
		return value;
	}

	private static String buildImagePath(String file, DataKey dataKeys, int imageIndex)
	{
		DataKey imagesChild;
		String path0, path1;
		imagesChild = dataKeys.getChildAt(0);
		path0 = imagesChild.getValue();
		path0 = OrbitImageDatabase.resolveFileParent(path0, file);
		path1 = imagesChild.getChildAt(imageIndex).getValue();
		path1 = OrbitImageDatabase.resolveFileParent(path1, file);
		// An empty base path makes the image path be used on its own. Otherwise the two are joined
		// with "/".
		return path0.length() == 0 ? path1 : path0 + "/" + path1;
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
	public final String getImageFile(ImageSpace imageSpace, ImageObject imageObject)
	{
		return OrbitImageDatabase.buildImagePath(this.file,
			this.dataKeys[imageSpace.getIndex()], imageObject.getIndex());
	}

	@Override
	public final StandardImage getImage(ImageSpace imageSpace,
		ImageObject imageObject, int x, int y, int width, int height,
		MDouble subZoom) throws Exception
	{
		I_ImageReader reader;
		if((reader = imageObject.getImageReader()) == null) throw new RuntimeException(
			"OrbitImageDatabase : Unable to open reader for image file '" +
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
		ImageObject[] objects;
		for(ImageSpace imageSpace : this.imageSpaces)
		{
			// For ".otm" images this may open readers, which remain open.
			for(ImageObject object : objects = imageSpace.getImages())
			{
				if(object.hasRemoteResources()) return true;
			}
		}
		return false;
	}

	//
	// STATIC
	//

	public static double[] getOIDBounds(String oidFile) throws Exception
	{
		OrbitImageDatabase oid = new OrbitImageDatabase(oidFile);
		SpatialBounds bounds = oid.getImageSpace(0).getBounds();
		for(int i=1; i<oid.getImageSpaceCount(); i++)
			bounds.add(oid.getImageSpace(i).getBounds());
		oid.close();
		// Invalid combined bounds give null.
		return !bounds.isValid() ? null : new double[] { bounds.getMinX(),
			bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY() };
	}

	public static double getOIDPixelSize(String oidFile) throws Exception
	{
		OrbitImageDatabase oid = new OrbitImageDatabase(oidFile);
		// Only the first space's pixel size is returned.
		double pixelSize = oid.getImageSpace(0).getPixelSize();
		oid.close();
		return pixelSize;
	}

	/**
	 * Get the array of corner points for the specified image object. The corner
	 * points are: [X0, Y0, X1, Y1, X2, Y2, X3, Y3] where X, Y are the spatial
	 * coordinates for points 0: top, left; 1: top, right; 2: bottom, right and
	 * 3: bottom, left.
	 * @param imageObject Image object to compute the corner points
	 * @return Array of corner points
	 */
	public static double[] getCornerPoints(ImageObject imageObject)
	{
		AffineTransform transform = imageObject.getTransform();
		Point2D.Double xy0 = new Point2D.Double(0.0, 0.0);
		Point2D.Double xy1 = new Point2D.Double(imageObject.getWidth(), 0.0);
		Point2D.Double xy2 = new Point2D.Double(imageObject.getWidth(), imageObject.getHeight());
		Point2D.Double xy3 = new Point2D.Double(0.0, imageObject.getHeight());
		transform.transform(xy0, xy0);
		transform.transform(xy1, xy1);
		transform.transform(xy2, xy2);
		transform.transform(xy3, xy3);
		return new double[] { xy0.x, xy0.y, xy1.x, xy1.y, xy2.x, xy2.y, xy3.x, xy3.y };
	}

	public static ImageDatabase open(String fileName) throws Exception
	{
		// The extension check ignores case.
		if(fileName.toLowerCase().endsWith(".oid"))
		{
			return new OrbitImageDatabase(fileName);
		}
		return new SingleImageDatabase(fileName);
	}
}
