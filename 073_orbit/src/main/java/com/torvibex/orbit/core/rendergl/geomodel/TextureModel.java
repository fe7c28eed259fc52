/*
 * Supplies the tiles of a multi-resolution tiled image set to rendered geometry tiles, and answers
 * ray and height queries against the same set when it holds heights. loadTiles queues keys on a
 * two-thread engine shared by every model. loadTile reads each tile, stores it in the tiles map
 * with an access time and then notifies the listeners. prepareForRenderingTile looks tiles up in
 * that map to choose a level and bind a 2x2 block to a shader, and it reports the missing keys
 * through the caller's list. purgeOldTiles drops the tiles accessed longest ago and closeLayer
 * releases per-context textures. The three maps are guarded by the instance lock.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.GridPoint3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.cache.CachedTile;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TileKey;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.UpdateListener;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.toolx.image.ext.oif.tile.OIFTileReader;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A texture model gives the tiles of a tiled image set (a color image, or a height raster) to
 * the geometry tiles being rendered. Tiles are loaded in the background when requested and kept
 * in memory, with their GL textures, until purged. Image 0 of the set is the full resolution
 * level, each next image half the resolution.
 */
public final class TextureModel
{
/*##################################################################*
                               Variables                                   
 *##################################################################*/	

//background loader of the tiles, shared by all texture models
private static final MTEngine loader = new MTEngine("TextureModel", 2);

//type of the model: 0 color texture, 1 height texture
private final int type;

//file name of the image set
private final String fileName;

//the tiled image set
private final TiledImageSet image;

//coordinate system and transform from full resolution pixels to it
private final String crs;
/**
 * Maps pixels of image 0 (full resolution) to crs coordinates; every level transform is derived
 * from it by scaling, and its inverse turns coordinates back into full resolution pixels.
 */
private final AffineTransform geoTransform;
private final AffineTransform inverseGeoTransform;

//cache image of the tiles (raster 1, color 2)
private final CachedTile.Image cacheImage;

//loaded tiles (key x,y,level) with their last access time, and tiles being loaded
private final TreeMap<GridPoint3D, CachedTile> tiles = new TreeMap<GridPoint3D, CachedTile>();
/**
 * Holds System.nanoTime stamps under the same keys as tiles, set on load and refreshed on each
 * render lookup; purgeOldTiles orders by them.
 */
private final TreeMap<GridPoint3D, Long> accessTimes = new TreeMap<GridPoint3D, Long>();
/**
 * A key stays here from the request until loadTile ends, whether or not the load succeeded, so a
 * pending tile is never queued twice.
 */
private final TreeMap<GridPoint3D, GridPoint3D> loading = new TreeMap<GridPoint3D, GridPoint3D>();

//listeners notified when a tile has been loaded
private final ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();

/*##################################################################*
                       Constructors & Initialization                               
 *##################################################################*/	

/**
 * Creates a texture model on an open image set.
 * @param type 0 for a color texture, 1 for a height texture
 * @param fileName file name of the image set
 * @param image the open image set
 * @param crs coordinate system of the image
 * @param geoTransform transform from full resolution pixels to the coordinate system
 */
public TextureModel(int type, String fileName, TiledImageSet image, String crs, AffineTransform geoTransform)
{
	this.type = type;
	this.fileName = fileName;
	this.image = image;
	this.crs = crs;
	this.geoTransform = geoTransform;
	this.inverseGeoTransform = Transforms.createInverse(geoTransform);
	// Any type other than 0 is handled as a height raster, here and in loadTile.
	this.cacheImage = new CachedTile.Image(image, type == 0 ? 2 : 1);
}

/**
 * Opens a tiled image file as a texture model.
 * @param type 0 for a color texture, 1 for a height texture
 * @param fileName the image file
 */
public static TextureModel openFile(int type, String fileName) throws Exception
{
	TiledImageSet reader = TiledImageFactory.getImageReader(fileName);
	// Blocks until the asynchronous open completes.
	TiledImageSet image = reader.openFileAsync(fileName).waitFor();
	// The geo transform is taken from image 0 because all level and pixel arithmetic in this class
	// is relative to the full resolution image.
	return new TextureModel(type, fileName, image, image.getCRS(), image.getTiledImage(0).getGeoTransform());
}

/*##################################################################*
                           Public Methods                                   
 *##################################################################*/	

public final String getFileName()
{
	return this.fileName;
}

/**
 * Returns the number of resolution levels.
 */
public final int getLevelCount()
{
	return this.image.getTiledImageCount();
}

/**
 * Returns the tiled image set of the texture.
 */
public final TiledImageSet getTextureImage()
{
	return this.image;
}

public final synchronized void addListener(UpdateListener listener)
{
	// Duplicates are ignored, so each listener is notified once per loaded tile.
	if (!this.listeners.contains(listener)) this.listeners.add(listener);
}

public final synchronized void removeListener(UpdateListener listener)
{
	this.listeners.remove(listener);
}

public final synchronized boolean hasListener(UpdateListener listener)
{
	return this.listeners.contains(listener);
}

/**
 * Creates a plane model with the tiles of this texture: plane level 0 is the coarsest image
 * of the set, the last plane level the full resolution image.
 */
public final PlaneModel createPlaneModel(String name)
{
	int count = getLevelCount();
	AffineTransform[] levelTransforms = new AffineTransform[count];
	Dimension[] levelDimensions = new Dimension[count];
	Dimension[] tileDimensions = new Dimension[count];
	for (int level = 0; level < count; level++)
	{
		// The order is reversed, so the plane levels run coarse to fine; with 4 images, plane
		// level 0 uses image 3 and plane level 3 uses image 0.
		TiledImage ti = this.image.getTiledImage(count - 1 - level);
		//tile index units to coordinates: pixels of the image, then full resolution pixels
		AffineTransform t = getLevelPixelTransform(ti);
		// After this scale one unit is one tile of that image; with 256-pixel tiles, tile index
		// (2,1) lands on level pixel (512,256) before the pixel transform applies.
		t.scale(ti.getTileWidth(), ti.getTileHeight());
		levelTransforms[level] = t;
		levelDimensions[level] = new Dimension(ti.getTileCountX(), ti.getTileCountY());
		tileDimensions[level] = new Dimension(ti.getTileWidth(), ti.getTileHeight());
	}
	return new PlaneModel(name, this.fileName, this.crs, levelTransforms, levelDimensions, tileDimensions, null);
}

// Transform from the pixels of an image of the set to the coordinate system
private AffineTransform getLevelPixelTransform(TiledImage ti)
{
	TiledImage full = this.image.getTiledImage(0);
	AffineTransform t = Transforms.copy(this.geoTransform);
	// The scale is applied before the geo transform, so level pixels first become full resolution
	// pixels: a 1024-wide level of a 4096-wide image scales by 4, and level pixel 10 becomes full
	// pixel 40.
	t.scale((double) full.getWidth() / ti.getWidth(), (double) full.getHeight() / ti.getHeight());
	return t;
}

/**
 * Requests the loading of tiles (x, y, image index) in the background.
 */
public final void loadTiles(ArrayList<GridPoint3D> tileIndices)
{
	for (GridPoint3D index : tileIndices)
	{
		final GridPoint3D key = index.copy();
		synchronized (this)
		{
			// The check and the insert happen under one lock, so two callers cannot queue the same
			// tile; tiles already loaded are skipped too.
			if (this.tiles.containsKey(key) || this.loading.containsKey(key)) continue;
			this.loading.put(key, key);
		}
		// The task captures the final key, which is the same object stored in loading, so loadTile
		// removes exactly that entry.
		loader.runBackground(new Runnable() {
			@Override
			public void run() {
				loadTile(key);
			}
		});
	}
}

// Read and decode one tile, then store it and notify the listeners
private CachedTile loadTile(GridPoint3D key)
{
	// Stays null when any step throws, so a failed tile leaves loading without being stored and
	// can be requested again later.
	CachedTile tile = null;
	try
	{
		TiledImage ti = this.image.getTiledImage(key.z);
		Rectangle bounds = ti.getTileBounds(key.x, key.y);
		TileKey tileKey = new TileKey(this.cacheImage, key.z, key.x, key.y, bounds);
		if (this.type == 0)
		{
			// Color path: the raw tile data is read, decoded into the first ImageLoader returned,
			// and loaded before the tile is built with no raster.
			TileData data = ti.readTileDataAsync(key.x, key.y, 1).waitFor();
			ImageLoader imageLoader = this.image.decodeTileData(this.image.getVersion(), ti.getWidth(), ti.getHeight(),
				ti.getTileWidth(), ti.getTileHeight(), data, 0, 1)[0];
			imageLoader.load().waitFor();
			tile = new CachedTile(tileKey, imageLoader, null);
		}
		else
		{
			// Height path: the tile's pixel rectangle is read as a sample raster, and no image
			// loader is kept.
			ImageSampleRaster raster = OIFTileReader.readPixels(this.image, key.z, bounds.x, bounds.y, bounds.width, bounds.height);
			tile = new CachedTile(tileKey, null, raster);
		}
	}
	catch (Exception e)
	{
		Message.printError("TextureModel", e, "Error while loading tile " + key + " of '" + this.fileName + "'");
	}
	UpdateListener[] toNotify;
	// The maps are updated and the listener list is copied under the lock; the listeners then run
	// without it.
	synchronized (this)
	{
		this.loading.remove(key);
		if (tile != null)
		{
			this.tiles.put(key, tile);
			this.accessTimes.put(key, System.nanoTime());
		}
		toNotify = this.listeners.toArray(new UpdateListener[0]);
	}
	// Listeners are called even when the load failed, with the key of the tile.
	for (UpdateListener listener : toNotify) listener.gotUpdate(this, key);
	// Returned for the synchronous load in getHeight; callers through loadTiles ignore it.
	return tile;
}

/**
 * Returns the number of tiles being loaded.
 */
public final synchronized int getTileLoadingCount()
{
	return this.loading.size();
}

/**
 * Keeps the most recently used tiles and releases the others, with their textures.
 */
public final synchronized void purgeOldTiles(int keepCount)
{
	// Does nothing while within the budget.
	if (this.tiles.size() <= keepCount) return;
	ArrayList<Map.Entry<GridPoint3D, Long>> entries = new ArrayList<Map.Entry<GridPoint3D, Long>>(this.accessTimes.entrySet());
	// Sorted oldest first; with 10 entries and keepCount 6, the loop removes the 4 oldest tiles.
	entries.sort((a, b) -> Long.compare(a.getValue(), b.getValue()));
	for (int i = 0; i < entries.size() - keepCount; i++)
	{
		GridPoint3D key = entries.get(i).getKey();
		CachedTile tile = this.tiles.remove(key);
		this.accessTimes.remove(key);
		// The tile's cargo is closed as it is dropped.
		if (tile != null && tile.getCargo() != null) tile.getCargo().close();
	}
}

/**
 * Releases the textures of the tiles made for a GL context.
 */
public final synchronized void closeLayer(GLGraphics gl)
{
	// A null context is a no-op.
	if (gl == null) return;
	for (CachedTile tile : this.tiles.values())
	{
		if (tile.getCargo() instanceof TextureTileCargo)
		{
			TextureTileCargo cargo = (TextureTileCargo) tile.getCargo();
			// Textures are kept per GL instance id, so only the texture of the given context is
			// closed and removed; those of other contexts remain.
			GLTexture texture = cargo.texturesByContext.get(gl.getInstanceId());
			if (texture != null)
			{
				texture.close();
				cargo.texturesByContext.remove(gl.getInstanceId());
			}
		}
	}
}

/**
 * Binds the texture tiles covering a geometry tile to a shader. The image level is the finest
 * one at which the tile fits in a 2x2 block of texture tiles, made coarser by the scale (0.25
 * gives two levels coarser); while tiles of that level are missing, they are added to the
 * tiles to load and a coarser loaded level is used.
 * @param tile the geometry tile
 * @param scale resolution factor (1.0 full resolution)
 * @param glg the GL graphics
 * @param shader the texture shader
 * @param loadTiles tiles to load (x, y, image index)
 * @return true if textures are bound
 */
public final boolean prepareForRenderingTile(AGeometryTile tile, double scale, GLGraphics glg,
	TextureShader shader, ArrayList<GridPoint3D> loadTiles)
{
	//corners of the geometry tile, in full resolution pixels
	Point2D.Double[] corners = new Point2D.Double[] {
		new Point2D.Double(0,0), new Point2D.Double(1,0), new Point2D.Double(0,1), new Point2D.Double(1,1) };
	// The unit square corners go through the tile's geo transform into the tile CRS, then into
	// this image's CRS, then into full resolution pixels.
	AffineTransform tileTransform = tile.getGeoTransform();
	double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
	for (Point2D.Double corner : corners)
	{
		tileTransform.transform(corner, corner);
		// Reprojects only when the CRS names differ, ignoring case.
		if (!Strings.equalsIgnoreCase(tile.getCRS(), this.crs))
		{
			OPoint3D p = CRSTransform.transformPoint(new OPoint3D(corner.x, corner.y, 0.0, false), tile.getCRS(), this.crs);
			// If any corner cannot be reprojected, nothing is bound.
			if (p == null) return false;
			corner.setLocation(p.getX(), p.getY());
		}
		this.inverseGeoTransform.transform(corner, corner);
		if (Double.isNaN(corner.x) || Double.isNaN(corner.y)) return false;
		minX = Math.min(minX, corner.x); maxX = Math.max(maxX, corner.x);
		minY = Math.min(minY, corner.y); maxY = Math.max(maxY, corner.y);
	}
	TiledImage full = this.image.getTiledImage(0);
	// Gives up only when the bounding box lies wholly outside image 0; a partial overlap
	// continues.
	if (maxX < 0 || maxY < 0 || minX > full.getWidth() || minY > full.getHeight()) return false;

	//finest level where the tile spans at most one texture tile, made coarser by the scale
	int count = getLevelCount();
	int level = 0;
	// Takes the first level where the extent is at most one tile per axis, so it touches at most
	// two tiles per axis. Example: a 3000-pixel extent in a 4096-wide set with 512-pixel tiles
	// gives 5.9, 2.9, 1.5 and 0.73 tiles at levels 0 to 3, so level 3 is chosen.
	while (level < count - 1)
	{
		TiledImage ti = this.image.getTiledImage(level);
		double fx = (maxX - minX) * ti.getWidth() / full.getWidth() / ti.getTileWidth();
		double fy = (maxY - minY) * ti.getHeight() / full.getHeight() / ti.getTileHeight();
		if (fx <= 1.0 && fy <= 1.0) break;
		level++;
	}
	// Adds log2(1/scale) rounded, clamped to the last level: 0.25 adds 2 and 0.7 adds 1 (log2 1.43
	// = 0.51). A scale outside (0,1) leaves the level unchanged.
	if (scale > 0.0 && scale < 1.0) level = Math.min(count - 1, level + (int) Math.round(Math.log(1.0 / scale) / Math.log(2)));

	//use the wanted level, or the next coarser level with its tiles loaded
	for (int l = level; l < count; l++)
	{
		TiledImage ti = this.image.getTiledImage(l);
		// sx converts a full resolution pixel into a tile index of level l, taking the level's
		// size ratio into account.
		double sx = (double) ti.getWidth() / full.getWidth() / ti.getTileWidth();
		double sy = (double) ti.getHeight() / full.getHeight() / ti.getTileHeight();
		int tx0 = (int) Math.floor(minX * sx);
		int ty0 = (int) Math.floor(minY * sy);
		int tx1 = (int) Math.floor(maxX * sx);
		int ty1 = (int) Math.floor(maxY * sy);
		CachedTile[] block = new CachedTile[4];
		boolean complete = true;
		for (int j = 0; j < 2; j++)
		{
			for (int i = 0; i < 2; i++)
			{
				int tx = tx0 + i, ty = ty0 + j;
				// Slots beyond the range or the image, or absent from the file, stay null without
				// making the block incomplete.
				if (tx > tx1 || ty > ty1 || tx < 0 || ty < 0 || tx >= ti.getTileCountX() || ty >= ti.getTileCountY()) continue;
				if (!ti.isTileAvailable(tx, ty)) continue;
				GridPoint3D key = new GridPoint3D(tx, ty, l);
				synchronized (this)
				{
					// Slot 2*j+i places the tiles in the order top-left, top-right, bottom-left,
					// bottom-right. A hit refreshes the access time so purging keeps tiles in use.
					block[2 * j + i] = this.tiles.get(key);
					if (block[2 * j + i] != null) this.accessTimes.put(key, System.nanoTime());
				}
				if (block[2 * j + i] == null)
				{
					complete = false;
					// Only tiles of the wanted level are requested; a coarser level is used only
					// if its tiles are already loaded.
					if (l == level) loadTiles.add(key);
				}
			}
		}
		// Every tile that exists must be loaded and slot 0 must be filled; otherwise the next
		// coarser level is tried.
		if (!complete || block[0] == null) continue;

		//corner positions in the 2x2 block, in tile units
		Point2D.Double[] positions = new Point2D.Double[4];
		// Corner positions relative to the block origin in tile units: with sx = 1/512, corner x
		// 700 and tx0 = 1, this gives 700/512 - 1 = 0.367.
		for (int c = 0; c < 4; c++) positions[c] = new Point2D.Double(corners[c].x * sx - tx0, corners[c].y * sy - ty0);
		shader.setVariables(glg, new Point2D.Double(0,0), new Point2D.Double(1,1), positions[0], positions[1], positions[2], positions[3]);
		AffineTransform pt = getLevelPixelTransform(ti);
		// The lengths of the two columns of the level pixel transform give the size of one level
		// pixel in CRS units along each image axis.
		Point2D.Double pixelSize = new Point2D.Double(Math.hypot(pt.getScaleX(), pt.getShearY()), Math.hypot(pt.getShearX(), pt.getScaleY()));
		shader.bindTextures(glg, ti.getTileWidth(), ti.getTileHeight(), block[0], block[1], block[2], block[3], this.type == 0, pixelSize);
		return true;
	}
	// Reached when no level from the chosen one down to the coarsest has a complete block.
	return false;
}

/**
 * Returns the point where a ray (in the view CRS) meets the height model, or null.
 */
public final OPoint3D getHeightModelIntersection(ViewDefinition view, OLine3D line)
{
	return getHeightModelIntersection2(view.getCRS(), line);
}

/**
 * Returns the point where a ray meets the height model, or null. The ray is followed in steps
 * growing with the distance, up to 100 km, and the crossing is refined by bisection.
 * @param lineCRS coordinate system of the ray and of the result
 * @param line the ray, from its start point towards its end point
 */
public final OPoint3D getHeightModelIntersection2(String lineCRS, OLine3D line)
{
	// Distances are divided by the length before getPoint, so getPoint receives a fraction of the
	// start-to-end segment; the fraction passes 1 once the march goes beyond the end point.
	double length = Math.sqrt(line.getSquaredLength());
	// A zero-length line returns null and avoids the division.
	if (length == 0.0) return null;
	double previous = 0.0;
	double distance = 0.0;
	while (distance < 100000.0)
	{
		double above = heightAbove(lineCRS, line.getPoint(distance / length));
		// A NaN height counts as not crossed, so the march goes on across gaps and points outside
		// the model.
		if (!Double.isNaN(above) && above <= 0.0)
		{
			//refine between the last point above and this one
			double a = previous, b = distance;
			// 20 halvings shrink the interval by about a million; even the largest step of 500
			// units ends within 0.0005. The result is b, the last point found at or below the
			// surface.
			for (int i = 0; i < 20; i++)
			{
				double m = 0.5 * (a + b);
				double h = heightAbove(lineCRS, line.getPoint(m / length));
				if (!Double.isNaN(h) && h <= 0.0) b = m; else a = m;
			}
			return line.getPoint(b / length);
		}
		previous = distance;
		// Steps are 0.5 up to distance 100 and then 0.5% of the distance, for example 5 at 1000.
		distance += Math.max(0.5, 0.005 * distance);
	}
	return null;
}

// Height of a point above the height model (NaN outside the model)
private double heightAbove(String pointCRS, OPoint3D point)
{
	// A failed transform gives NaN. The result is the point's z minus the model height, so a value
	// of zero or less means at or below the surface.
	OPoint3D p = Strings.equalsIgnoreCase(pointCRS, this.crs) ? point : CRSTransform.transformPoint(point, pointCRS, this.crs);
	if (p == null) return Double.NaN;
	double h = getHeight(p.getX(), p.getY());
	return Double.isNaN(h) ? h : p.getZ() - h;
}

// Height of the model at a point of its coordinate system, from the finest loaded level (the
// coarsest level is loaded at once if needed); NaN outside the model or without sample
private double getHeight(double x, double y)
{
	Point2D.Double pixel = new Point2D.Double(x, y);
	this.inverseGeoTransform.transform(pixel, pixel);
	TiledImage full = this.image.getTiledImage(0);
	// Points outside the full resolution image give NaN.
	if (pixel.x < 0 || pixel.y < 0 || pixel.x >= full.getWidth() || pixel.y >= full.getHeight()) return Double.NaN;
	int count = getLevelCount();
	// Levels are tried finest first, and the first loaded tile with raster data answers.
	for (int l = 0; l < count; l++)
	{
		TiledImage ti = this.image.getTiledImage(l);
		// Truncates to the level pixel; with a 4096-wide set and a 1024-wide level, full pixel
		// 1000.7 becomes 250.
		int px = (int) (pixel.x * ti.getWidth() / full.getWidth());
		int py = (int) (pixel.y * ti.getHeight() / full.getHeight());
		GridPoint3D key = new GridPoint3D(px / ti.getTileWidth(), py / ti.getTileHeight(), l);
		CachedTile tile;
		synchronized (this)
		{
			tile = this.tiles.get(key);
		}
		// Only the coarsest level is loaded on demand, synchronously on the calling thread through
		// loadTile, which also stores the tile and notifies the listeners.
		if (tile == null && l == count - 1 && ti.isTileAvailable(key.x, key.y)) tile = loadTile(key);
		// Color tiles carry no raster data and are skipped.
		if (tile == null || tile.getRasterData() == null) continue;
		ImageSampleRaster raster = tile.getRasterData();
		RasterCursor cursor = raster.createCursor();
		// The cursor position is relative to the tile's bounds origin.
		cursor.setPosition(px - tile.getKey().bounds.x, py - tile.getKey().bounds.y);
		SampleValue value = SampleValue.create(0.0);
		raster.getSample(cursor, 0, value, raster.getColorModel().getSpecialSamples());
		// A non-normal sample returns NaN at once, without trying coarser levels.
		return value.isNormal() ? value.getValue() : Double.NaN;
	}
	return Double.NaN;
}

}
