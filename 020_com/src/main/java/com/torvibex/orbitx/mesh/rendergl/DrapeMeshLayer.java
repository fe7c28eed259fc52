package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.image.ImageTexture;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Layer of textured mesh data to be draped on the terrain.
 */
public final class DrapeMeshLayer extends ViewLayer
{
/**
 * Only the suffix decides, and a null name gives false. These are the same two suffixes that
 * load() branches on, so a new format has to be added in both places.
 */
public static boolean isDrapeMeshResource(String resourceName)
{
	if (resourceName == null)
		return false;

	if (resourceName.endsWith(".drapemesh.ovf"))
		return true;

	if (resourceName.endsWith(".draperaster.omi"))
		return true;

	return false;
}

/**
 * Create a new terrain mesh.
 *
 * @param resourceName The name of the drape mesh resource file (.drapemesh.ovf)
 * @param modifiers Modifiers for this layer
 * @throws Exception On error
 */
public DrapeMeshLayer(String resourceName,
  ModifierSet modifiers) throws Exception
{
	this.resourceName = resourceName;

	if (modifiers == null)
		modifiers = new ModifierSet();
	this.modifiers = modifiers;

	// The promise has to exist before load() runs, because load() resolves it as its last step. If
	// load() throws, the exception leaves the constructor and the promise is never resolved.
	this.readyPromise = new APromise();

	this.meshRenderer = new TextureMeshRenderer();

	load();
}

/**
 * Get a promise for the ready state.
 *
 * @return The promise
 */
public final APromise<ViewLayer> isReady()
{
	return(this.readyPromise);
}

/**
 * Read triangles from a raster height file.
 *
 * @param resourceName The filename
 * @param triangles Triangles array to fill
 */
private static void readRasterHeights(String resourceName,
  ArrayList<OTriangle3D> triangles) throws Exception
{
	Message.print("DrapeMeshLayer", "Reading raster height file '" + resourceName + "'");

	FileImageMR imageCollection = new FileImageMR(resourceName);
	Double missingValue = imageCollection.getColorModel().getMissingValue();
	if (missingValue == null)
		missingValue = -9999.0;
	Message.print("DrapeMeshLayer", "The invalid Z is " + missingValue);

	// Pick the first pyramid level at which both sides are at most this many samples. Example:
	// 2400x1800 halves to 1200x900, then 600x450, then 300x225, giving level 3. Integer division
	// drops the odd last row or column.
	final int maximumDimension = 500;

	/* Navigate the height level to better match the maximum dimension */

	int columns = imageCollection.getWidth();
	int rows = imageCollection.getHeight();
	int level = 0;
	while (columns > maximumDimension || rows > maximumDimension)
	{
		// Stop at the coarsest level even if it is still larger than the limit.
		if (level >= imageCollection.getLevelCount()-1)
			break;
		columns /= 2;
		rows /= 2;
		level++;
	}
	// One sample at the chosen level spans this many full-resolution pixels. Level 3 gives 8.
	int levelFactor = 1 << level;
	Message.print("DrapeMeshLayer", "Level count is " + imageCollection.getLevelCount());
	Message.print("DrapeMeshLayer", "Level " + level);
	Message.print("DrapeMeshLayer", "Size " + columns + "," + rows);

	/* Read the georefence, adjust for level factor */

	AffineTransform imageGeotransform = GeoreferenceFile.read(resourceName);
	if (imageGeotransform == null)
		imageGeotransform = imageCollection.getGeoTransform();
	// AffineTransform.scale concatenates on the input side, so level coordinates are multiplied
	// first and then georeferenced. Level pixel (10,5) maps like full-resolution pixel (80,40).
	imageGeotransform.scale(levelFactor, levelFactor);
	Message.print("DrapeMeshLayer", "Georeference is " + imageGeotransform);

	/* Grab a raster of data to create triangles from */

	Message.print("DrapeMeshLayer", "Reading (" + columns + "," + rows + ") pixels from level " + level);

	ImageSampleRaster raster = imageCollection.grabLevel(level, 0, 0, columns, rows);

	int sampleDataType = raster.getSampleModel().getSampleDataType();
	RasterCursor cursor = raster.createCursor();

	/* Copy all heights into a big flat array */

	double[] heights = new double[columns*rows];

	for (int row = 0; row < rows; row++)
	{
		cursor.setPosition(0, row);

		for (int column = 0; column < columns; column++)
		{
			double z = 0.0;
			// Sample type codes not listed here leave z at 0.0 rather than failing.
			if (sampleDataType == 108)
				z = raster.getFloat4(cursor, 0);
			else if (sampleDataType == 109)
				z = raster.getFloat8(cursor, 0);
			else if (sampleDataType == 102 || sampleDataType == 103)
				z = raster.getInt1(cursor, 0);
			else if (sampleDataType == 104 || sampleDataType == 105)
				z = raster.getInt2(cursor, 0);
			else if (sampleDataType == 106 || sampleDataType == 107)
				z = raster.getInt4(cursor, 0);

			// Heights are stored row-major, so index = row*columns + column. The cell loop below
			// relies on this layout.
			heights[row*columns + column] = z;
			cursor.next();
		}
	}
	raster.close();
	imageCollection.close(true);

	/* Now read the heights to generate triangles. The raster is simplified to a regular grid
	 * of triangles. */

	Point2D.Double p = new Point2D.Double();
	// Every cell between adjacent samples gets up to two triangles. A 300x225 grid gives at most
	// 2*299*224 = 133952 triangles.
	for (int row = 0; row < rows-1; row++)
	{
		for (int column = 0; column < columns-1; column++)
		{
			/* Get the four heights of a square */

			double zUpperLeft = heights[row*columns + column];
			double zUpperRight = heights[row*columns + column+1];
			double zLowerLeft = heights[(row+1)*columns + column];
			double zLowerRight = heights[(row+1)*columns + column+1];

			/* Transform to the geographic coordinates. Create four points of that square. */

			p.x = column;
			p.y = row;
			imageGeotransform.transform(p, p);
			OPoint3D upperLeft = new OPoint3D(p.x, p.y, zUpperLeft, false);

			p.x = column+1;
			p.y = row;
			imageGeotransform.transform(p, p);
			OPoint3D upperRight = new OPoint3D(p.x, p.y, zUpperRight, false);

			p.x = column;
			p.y = row+1;
			imageGeotransform.transform(p, p);
			OPoint3D lowerLeft = new OPoint3D(p.x, p.y, zLowerLeft, false);

			p.x = column+1;
			p.y = row+1;
			imageGeotransform.transform(p, p);
			OPoint3D lowerRight = new OPoint3D(p.x, p.y, zLowerRight, false);

			/* Add one or two triangles, that's depends on the number of missing values on corners */

			buildTriangle(upperLeft, upperRight, lowerLeft, lowerRight, missingValue, triangles);
		}
	}
	Message.print("DrapeMeshLayer", "Read " + triangles.size() + " triangles");
}

/**
 * Add one or two Triangles depend of the number of vertex missing
 * On 0 point missing add two triangles, on one points missing, add one triangle and on two 
 * points or more missing add nothing.
 *
 * @param upperLeft The upper left
 * @param upperRight The upper right
 * @param lowerLeft The lower left
 * @param lowerRight The lower right
 * @param missingValue missing value def in geotiff
 * @param triangles Triangles array to fill
 */
private static void buildTriangle(OPoint3D upperLeft, OPoint3D upperRight,
										OPoint3D lowerLeft, OPoint3D lowerRight,
											Double missingValue, ArrayList<OTriangle3D> triangles)
{
	/* Number of missing points (-9999 uselly in geotif image), if any, 
	 * this will help choose which of two diagonal to take ; */

	int nBadValues = 0;
	
	// The only caller always passes a non-null value, defaulting to -9999.0. The test is exact
	// equality after unboxing, so near-miss values count as valid heights.
	if (missingValue != null) {
		if (upperLeft.getZ() == missingValue)
			nBadValues++;
		if (upperRight.getZ() == missingValue)
			nBadValues++;
		if (lowerLeft.getZ() == missingValue)
			nBadValues++;
		if (lowerRight.getZ() == missingValue)
			nBadValues++;
	}

	// With all four corners valid, the cell is split along the upper-right to lower-left diagonal.
	// With two or more missing corners, the cell is left as a hole.
	if (nBadValues == 0)
	{
		triangles.add(new OTriangle3D(upperLeft, lowerLeft, upperRight));
		triangles.add(new OTriangle3D(upperRight, lowerLeft, lowerRight));
	}
	else if (nBadValues == 1)
	{
		// Keep the single triangle made of the three valid corners. This takes the opposite
		// diagonal when a corner on the default diagonal is the missing one.
		if (upperLeft.getZ() == missingValue)
			triangles.add(new OTriangle3D(upperRight, lowerLeft, lowerRight));
		else if (upperRight.getZ() == missingValue)
			triangles.add(new OTriangle3D(upperLeft, lowerLeft, lowerRight));
		else if (lowerLeft.getZ() == missingValue)
			triangles.add(new OTriangle3D(upperLeft, lowerRight, upperRight));
		else if (lowerRight.getZ() == missingValue)
			triangles.add(new OTriangle3D(upperLeft, lowerLeft, upperRight));
	}

}
/**
 * Check if a coordinate lies inside the image.
 *
 * @param imageXy The coordinate to check
 * @param imageSize The image size
 * @return True if the coordinate is inside the image
 */
private static boolean isWithinImage(Point2D.Double imageXy,
  Dimension imageSize)
{
	// The range is half-open, [0,width) by [0,height), so a point exactly on the right or bottom
	// edge counts as outside.
	if (imageXy.x < 0.0)
		return(false);

	if (imageXy.x >= imageSize.width)
		return(false);

	if (imageXy.y < 0.0)
		return(false);

	if (imageXy.y >= imageSize.height)
		return(false);

	return(true);
}

/**
 * Load the layer.
 */
private void load() throws Exception
{
	ArrayList<OTriangle3D> cornerTriangles = new ArrayList<OTriangle3D>();

	String imageResourceName;
	String triangleCRS;
	// A triangle file carries its own CRS, which is also taken as the image CRS, so no transform
	// happens. A raster-height resource may differ in CRS from its image; in that case the
	// vertices are transformed below.
	if (resourceName.endsWith(".drapemesh.ovf"))
	{
		triangleCRS = TriangleFileReader.readTriangleFile(resourceName, cornerTriangles);
		this.crs = triangleCRS;
		// The image is found by swapping the resource suffix for ".omi". String.replace swaps
		// every occurrence of that text in the name.
		imageResourceName = resourceName.replace(".drapemesh.ovf", ".omi");
	}
	else if (resourceName.endsWith(".draperaster.omi"))
	{
		triangleCRS = DataSetCRS.getResourceCRS(resourceName);
		readRasterHeights(resourceName, cornerTriangles);
		imageResourceName = resourceName.replace(".draperaster.omi", ".omi");
		this.crs = DataSetCRS.getResourceCRS(imageResourceName);
		Message.print("DrapeMeshLayer", "Triangle CRS is " + this.crs);
	}
	else
		throw new RuntimeException("DrapeMeshLayer : Invalid drape filename '" + resourceName + "'");

	Message.print("DrapeMeshLayer", "Triangle CRS is " + triangleCRS);

	/* Read the image */

	Message.print("DrapeMeshLayer", "Reading drape image '" + imageResourceName + "'");

	// This blocks until the image set is open. Loading is therefore synchronous within the
	// constructor.
	TiledImageSet tiledImageSet = TiledImageFactory.getImageReader(imageResourceName).openFileAsync(imageResourceName).waitFor();
	this.imageTexture = new ImageTexture(tiledImageSet, 0);

	Dimension imageSize = new Dimension(
	  this.imageTexture.getImageWidth(), this.imageTexture.getImageHeight());
	Message.print("DrapeMeshLayer", "Image size is " + imageSize);

	double imageWidthDbl = 0.0 + imageSize.width;
	double imageHeightDbl = 0.0 + imageSize.height;

	AffineTransform imageGeotransform = GeoreferenceFile.readAsync(imageResourceName).waitFor();
	Message.print("DrapeMeshLayer", "Image geotransform is " + imageGeotransform);

	// createInverse throws NoninvertibleTransformException for a singular georeference, which
	// aborts the load.
	AffineTransform geotransformInverse = imageGeotransform.createInverse();

	/* Switch to texture coordinate triangles. Transform according to CRS. */

	this.textureTriangles = new ArrayList<TextureTriangle>();
	this.bounds = new SpatialBounds();
	// Comparison is by CRS string. Equal names skip all coordinate transformation.
	boolean isTransform = !this.crs.equals(triangleCRS);
	int cullCount = 0;

	for (OTriangle3D triangle : cornerTriangles)
	{
		/* Get the triangle coordinates */

		OPoint3D p0 = triangle.getPoint0();
		OPoint3D p1 = triangle.getPoint1();
		OPoint3D p2 = triangle.getPoint2();

		/* Optionally transform the coordinates from the triangle CRS to the image CRS */

		if (isTransform)
		{
			p0 = CRSTransform.transformPoint(p0, triangleCRS, this.crs);
			p1 = CRSTransform.transformPoint(p1, triangleCRS, this.crs);
			p2 = CRSTransform.transformPoint(p2, triangleCRS, this.crs);
		}

		/* Compute the triangle normal */

		OPoint3D vector1 = p1.subtract(p0);
		OPoint3D vector2 = p2.subtract(p0);
		OPoint3D normal = vector1.crossProduct(vector2);
		normal = normal.setLength(1.0);

		/* Set the normal to point up. */

		if (normal.getZ() < 0.0)
			normal = normal.scale(-1.0);

		/* Check each point in the raster image. If any of the points lie outside
		 * the image, skip. */

		Point2D.Double imageXy = new Point2D.Double(p0.getX(), p0.getY());
		geotransformInverse.transform(imageXy, imageXy);
		if (!isWithinImage(imageXy, imageSize))
		{
			cullCount++;
			continue;
		}

		Point2D.Double imageXy1 = new Point2D.Double(p1.getX(), p1.getY());
		geotransformInverse.transform(imageXy1, imageXy1);
		if (!isWithinImage(imageXy1, imageSize))
		{
			cullCount++;
			continue;
		}

		Point2D.Double imageXy2 = new Point2D.Double(p2.getX(), p2.getY());
		geotransformInverse.transform(imageXy2, imageXy2);
		if (!isWithinImage(imageXy2, imageSize))
		{
			cullCount++;
			continue;
		}

		/* Build the texture points with normalized image coordinates as texture coordinates */

		TexturePoint tp0 = new TexturePoint(p0, normal, 
		  new OPoint2D(imageXy.getX()/imageWidthDbl, imageXy.getY()/imageHeightDbl, false), 0);
		TexturePoint tp1 = new TexturePoint(p1, normal, 
		  new OPoint2D(imageXy1.getX()/imageWidthDbl, imageXy1.getY()/imageHeightDbl, false), 0);
		TexturePoint tp2 = new TexturePoint(p2, normal, 
		  new OPoint2D(imageXy2.getX()/imageWidthDbl, imageXy2.getY()/imageHeightDbl, false), 0);

		TextureTriangle textureTriangle = new TextureTriangle(tp0, tp1, tp2);
		
		this.textureTriangles.add(textureTriangle);
		// Bounds grow only from kept triangles, so culled geometry does not affect the origin or
		// the data bounds.
		this.bounds.addPoint(p0);
		this.bounds.addPoint(p1);
		this.bounds.addPoint(p2);
	}
	Message.print("DrapeMeshLayer", "Rejected " + cullCount + " triangles");
	Message.print("DrapeMeshLayer", "Read " + this.textureTriangles.size() 
	  + " triangles (crs " + this.crs + ")");

	/* Establish an origin */

	OPoint3D origin = OPoint3D.fromCoordinate(this.bounds.getCenter3D(), false);
	Message.print("DrapeMeshLayer", "Object origin is " + origin);

	/* Group the triangles into object blocks */

	int trianglesPerBlock = 2000;
	ArrayList<ArrayList<TextureTriangle>> groupedTriangles = 
	  TextureTriangle.groupTriangles(this.textureTriangles, trianglesPerBlock);

	/* Build each layer object block */

	this.objectBlocks = new ArrayList<ObjectBlock>();
	for (int i = 0; i < groupedTriangles.size(); i++)
	{
		ArrayList<TextureTriangle> group = groupedTriangles.get(i);

		ObjectBlock objectBlock = TextureTriangleModel.createObjectBlock(
		  i, group, origin);
		this.objectBlocks.add(objectBlock);
	}

	// The per-block figure is an integer average and is used only for logging.
	Message.print("DrapeMeshLayer", "Grouped triangles into " + groupedTriangles.size()
	  + " object blocks (" + (this.textureTriangles.size()/groupedTriangles.size()) + " per block)");

	/* Create an object pool holding the object blocks */

	int objectType = 7938;

	// The pool CRS is the image CRS, which all vertices have been transformed into.
	this.objectPool = new ObjectPool(this.crs, origin, objectType, ObjectFormat.getObjectSize(objectType));
	for (ObjectBlock objectBlock : this.objectBlocks)
		this.objectPool.addBlock(objectBlock);

	Message.print("DrapeMeshLayer", "Created object pool");
	
	// The CRS is prepared for the data area before the ready promise resolves. Listeners therefore
	// see the layer only after the pool and CRS are set up.
	CRSFactory2.prepareForArea(this.crs, this.bounds.getRectangle(), this.resourceName);

	/* Layer is ready */

	this.readyPromise.resolve(this);
}

@Override
public final void close(GLGraphics g)
{
	/* Close the image */

	if (this.imageTexture != null)
	{
		// Fields are nulled after closing so a second close() does nothing.
		this.imageTexture.close(g);
		this.imageTexture = null;
	}

	/* Close the mesh renderer and release locked resources */

	if (this.meshRenderer != null)
	{
		this.meshRenderer.close(g);
		this.meshRenderer = null;
	}

	/* Drop the pool */

	this.objectPool = null;
}

@Override public final String getResourceName()
{
	return(this.resourceName);
}

@Override
public final DataContentType getDataContentType()
{
	return(DataContentTypes.TIN);
}

@Override
public final CRSSpatialBounds getDataBounds()
{
	return(new CRSSpatialBounds(this.crs, this.bounds));
}

@Override
public final ArrayList<DataBlock> getDataBlocks()
{
	return(this.objectPool.listDataBlocks());
}

@Override
public final void doGarbageCollect(ViewRenderManager renderManager)
{
	/* Nothing to collect */
}

@Override
public final void resetGL(GLGraphics g)
{
	// Both the texture and the renderer hold GL state, so both must be reset.
	this.imageTexture.resetGL(g);

	this.meshRenderer.resetGL(g);
}

@Override
public final RenderRequest prepareToRender(FrameDefinition frameDefinition,
  GLGraphics g, ViewRenderManager renderManager, ViewDefinition viewDefinition,
  Transform3D modelToEcf)
{
	/* Prepare the render data. Keep loading the image and repaint while it is not ready. */

	RenderRequest renderRequest = new RenderRequest();
	renderRequest.view = viewDefinition;
	renderRequest.objectPool = this.objectPool;
	renderRequest.modifiers = this.modifiers;

	boolean isDataState = false;
	// While the image is still loading, some loading work is done on each frame. The null check
	// covers a layer that has already been closed.
	if (this.imageTexture != null && !this.imageTexture.isReady())
	{
		isDataState = true;
		this.imageTexture.doSomeWork(g);
	}

	this.meshRenderer.prepareToRender(frameDefinition, g, renderManager, renderRequest);

	// Ask for another frame so image loading keeps progressing without user input.
	if (isDataState)
		renderManager.requestRepaint();

	return(renderRequest);
}

/**
 * Nothing is drawn until the image is ready, even though the mesh data is already prepared.
 */
@Override
public final void render3D(GLGraphics g, ViewRenderManager renderManager,
  RenderRequest renderData)
{
	/* Don't render if the image is not already loaded */

	if (!this.imageTexture.isReady())
		return;

	this.meshRenderer.render(g, renderManager, renderData, this.imageTexture);
}

@Override
public final void fillDepthBuffer(RenderRequest renderData,
  DepthBuffer depthBuffer)
{
	TextureMeshRenderer.fillDepthBuffer(renderData, depthBuffer);
}

@Override
public final void getObjectNormals(RenderRequest renderData,
  int startX, int startY, ArrayList<OLine3D> normals)
{
	TextureMeshRenderer.getObjectNormals(renderData, startX, startY, normals);
}

/* Name of this object */
private String resourceName;

/* CRS of data */
private String crs;

/* Bounds of data */
private SpatialBounds bounds;

/* Triangles */
private ArrayList<TextureTriangle> textureTriangles;

/* Object blocks created from the triangles */
private ArrayList<ObjectBlock> objectBlocks;

/* Object pool for the objects */
private ObjectPool objectPool;

/* Layer ready state */
private APromise<ViewLayer> readyPromise;

/* Layer modifiers */
private ModifierSet modifiers;

/* Image */
private ImageTexture imageTexture;

/* Object renderer */
private TextureMeshRenderer meshRenderer;
}
