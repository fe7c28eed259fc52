package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.data.DataModel;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.data.ViewRequest;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Data model over one 3D Tiles tile-set JSON. The whole tile tree is built in the constructor, and
 * per view request it decides which tiles split into their children. A nested tile set gets the
 * tile that references it as its parent.
 */
public final class TileSet implements DataModel, ViewUpdateProvider {

	/**
	 * When set, shouldSplitBlock logs the bounds and screen-space error of every tile it tests.
	 */
	public static boolean DEBUG = false;

	/**
	 * Raster for evaluating pixel size in perspective views
	 */
	private static ViewRasterPerspective
		perspectiveRaster = null;

	//////////////////////////////////////////////////////////////////////////
	// TYPE
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Code for 3D Tiles structures
	 */
	public static final int
		TYPE_3DTILES = 0;

	/**
	 * Code for I3S structures
	 */
	public static final int
		TYPE_I3S = 1;

	//////////////////////////////////////////////////////////////////////////
	// FACTORY METHOD
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Create tile set from file
	 */
	public static TileSet fromFile(C3DTilesLayer layer,
			Tile parentTile, String fileName, String crs, Transform3D modelTransform,
			double unitFactor) throws Exception {

		Message.print("TileSet", "Reading 3D tile-set from '" +
			fileName + "'");

		byte[] buffer = FileSystem.readFile(fileName);
		// The raw bytes go through the tile decoder first, so the JSON is parsed only from the
		// decoded buffer.
		buffer = Tile.decodeRawFileData(buffer);

		// decode JSON
		String jsonText = Strings.bytesToString(
			buffer, 0, buffer.length, "UTF-8");
		DataKey dataKey = JSON.decode(jsonText);

		// model transform
		Transform3D matrixTransform = (modelTransform == null) ?
			new Transform3D() : modelTransform.copy();
		// Scaling is skipped at exactly 1.0. Any other factor scales all three axes alike, e.g.
		// 0.01 shrinks every coordinate a hundredfold.
		if (unitFactor != 1.0)
			matrixTransform.scale(unitFactor, unitFactor, unitFactor);

		TileSet tileSet = new TileSet(
			layer, parentTile, fileName, dataKey, crs, matrixTransform);
		return tileSet;

	}

	/**
	 * Quickly read tile-set model to get location
	 */
	public static OPoint3D peekLocation(DataKey dataKey, String crs,
			Transform3D modelTransform) {

		// Expects a root entry with a boundingVolume given as a box, region or sphere.
		DataKey dkRoot = dataKey.getChild("root");
		DataKey dkBV = dkRoot.getChild("boundingVolume");
		Volume volume = VolumeFactory.create(dkBV);
		SpatialBounds bounds = volume.getSpatialBounds(
			(modelTransform == null) ? new Transform3D() : modelTransform, crs);
		return bounds.getCenterPoint3D();

	}

	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Layer (for invalidation updates)
	 */
	private C3DTilesLayer layer;

	/**
	 * Parent tile (null for a top-level tile set)
	 */
	private Tile parentTile;

	/**
	 * File name
	 */
	private String fileName;

	/**
	 * Tile set JSON
	 */
	private DataKey root;

	/**
	 * Data CRS
	 */
	private String crs;

	/**
	 * Top-level tiles
	 */
	private Tile rootTile;

	/**
	 * Top-level blocks
	 */
	private DataModelBlock[] topLevelBlocks;

	/**
	 * Error scale factor for tiles with render content
	 */
	private double errorScaleFactor;

	/**
	 * Near clip distance in meters (z>0)
	 */
	private double clipDistanceNear;

	/**
	 * Far clip distance in meters (z>0)
	 */
	private double clipDistanceFar;

	/**
	 * Model transform
	 */
	private Transform3D modelTransform;

	/**
	 * Tree parameter: disable multi-resolution
	 */
	private boolean disableMultiResolution;

	/*
	 * Tree parameter: up axis, override of glTF defaults
	 * null for no transformation from glTF
	 */
	private String upAxis;

	/**
	 * Global geometric error of the tile set
	 */
	private double geometricError;

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Create tile-set (with all tiles)
	 */
	public TileSet(C3DTilesLayer layer, Tile parentTile, String fileName,
			DataKey root, String crs, Transform3D modelTransform) throws Exception {
		this.layer = layer;
		this.parentTile = parentTile;
		this.fileName = fileName;
		this.root = root;
		this.crs = crs;
		this.modelTransform = modelTransform;

		this.errorScaleFactor = 1.0;
		this.clipDistanceNear = 0.0;
		this.clipDistanceFar = 0.0;
		this.disableMultiResolution = false;
		this.upAxis = null;

		// determine up axis
		DataKey dataKey;

		// upAxis stays null unless asset.gltfUpAxis is present.
		dataKey = root.getChild("asset");
		if (dataKey != null) {
			dataKey = dataKey.getChild("gltfUpAxis");
			if (dataKey != null)
				this.upAxis = dataKey.getValue();
		}

		// A missing geometricError reads as 0.0.
		this.geometricError = root.getChildDoubleValue("geometricError", 0.0);

		dataKey = root.getChild("root");
		// Counted up while the tile tree is built; here it is only used for the log line.
		MInteger tileCounter = new MInteger(0);

		// A nested tile set continues the depth of the tile that references it, so under a parent
		// at depth 3 its root gets depth 4.
		int depthOffset = (this.parentTile == null) ? 0 :
			this.parentTile.getDepth() + 1;
		Tile rootTile = new Tile(this, this.parentTile, depthOffset,
			modelTransform, dataKey, tileCounter);
		this.rootTile = rootTile;
		Message.print("TileSet", "Created 3D tileset '" + fileName +
			"' (tile count " + tileCounter.get() + ") with depth offset " + depthOffset);
		if (parentTile == null) {
			Message.print("TileSet", "The root tile has " +
				rootTile.getChildCount() + " children");
		}

		// content
		this.topLevelBlocks = new DataModelBlock[1];
		// The root tile is the only top-level block; every other tile is reached by splitting.
		this.topLevelBlocks[0] = rootTile;
		rootTile.readContent();

	}

	//////////////////////////////////////////////////////////////////////////
	// ACCESS
	//////////////////////////////////////////////////////////////////////////

	public final double getErrorScaleFactor() {
		return errorScaleFactor;
	}

	public final void setErrorScaleFactor(double factor) {
		errorScaleFactor = factor;
	}

	public final double getClipDistanceNear() {
		return clipDistanceNear;
	}

	public final void setClipDistanceNear(double distance) {
		clipDistanceNear = distance;
	}

	public final double getClipDistanceFar() {
		return clipDistanceFar;
	}

	public final void setClipDistanceFar(double distance) {
		clipDistanceFar = distance;
	}

	public final boolean getDisableMultiResolution() {
		return disableMultiResolution;
	}

	public final void setDisableMultiResolution(
			boolean disableMultiResolution) {
		this.disableMultiResolution = disableMultiResolution;
	}

	public final Transform3D getModelTransform() {
		return modelTransform;
	}

	//////////////////////////////////////////////////////////////////////////
	// LIFE CYCLE
	//////////////////////////////////////////////////////////////////////////

	public final C3DTilesLayer getLayer() {
		return layer;
	}

	public final ViewRenderManager getRenderManager() {
		return layer.getRenderManager();
	}

	@Override
	public final void requestViewUpdate(String viewUpdateId, Object info) {
		// Both the update id and the info are ignored and every request becomes a repaint. Without
		// a layer or a render manager nothing happens.
		if (layer == null)
			return;
		ViewRenderManager renderManager = layer.getRenderManager();
		if (renderManager == null)
			return;
		renderManager.requestRepaint();
	}

	/**
	 * Dispose tile set
	 */
	public final void close(GLGraphics g) {
		rootTile.close(g);
	}

	//////////////////////////////////////////////////////////////////////////
	// PROPERTIES
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Returns file name (e.g. tileset.json)
	 */
	public final String getFileName() {
		return fileName;
	}

	/**
	 * Returns 3D Tiles version
	 */
	public final String getVersion() {
		// Returns null when the JSON has no asset entry.
		DataKey key = root.getChild("asset");
		if (key == null)
			return null;

		return key.getChild("version").getValue();
	}

	/**
	 * Returns the up axis
	 */
	public final String getUpAxis() {
		return upAxis;
	}

	/**
	 * Returns the CRS name
	 */
	public final String getCRS() {
		return crs;
	}

	//////////////////////////////////////////////////////////////////////////
	// TILES
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the root tile
	 */
	public final Tile getRootTile() {
		return rootTile;
	}

	//////////////////////////////////////////////////////////////////////////
	// DATA MODEL
	//////////////////////////////////////////////////////////////////////////

	@Override
	public final CRSSpatialBounds getSpatialBounds() {
		return new CRSSpatialBounds(crs,
			rootTile.getSpatialBounds());
	}

	@Override
	public final DataModelBlock[] getTopLevelBlocks() {
		return topLevelBlocks;
	}

	private static boolean isLeaf(Tile tile) {
		if (tile.getChildCount() == 0)
			return true;
		return false;
	}

	/**
	 * The order of tests matters. Leaves never split, while a non-rendering root container and
	 * tiles without render content always split. After that exactly one test decides: the
	 * cityModelMR size test, the clip-distance test, the disableMultiResolution keep, or the
	 * geometric-error test.
	 */
	@Override
	public final boolean shouldSplitBlock(ViewRequest viewRequest,
			DataModelBlock block) {

		Tile tile = (Tile) block;

		// leaf cell: no split
		if (tile.getChildCount() == 0)
			return false;

		// if tile is root (has no parent) AND root tile can not render (is a pure container):
		// split to allow for render content
		if ((tile.getParent() == null) &&
			(tile.getContent() != null) &&
			(tile.getContent().canRender() == false)) {
			return true;
		}

		// if block has NO content, then split regardless of metric
		if (tile.hasRenderContent() == false)
			return true;

		Properties configuration = (layer == null) ? null :
			layer.getConfiguration();
		String typeName = (configuration == null) ? "?" :
			configuration.getProperty("type", "");

		// A fixed 1920x1080, 90 degree reference raster is created once and shared by all tile
		// sets. Sizes and errors below are measured against it, not against the actual view size.
		if (perspectiveRaster == null) {
			int pixelWidth = 1920;
			int pixelHeight = 1080;
			perspectiveRaster = ViewRasterPerspective.createFOV(
				1.0, pixelWidth, pixelHeight, 90.0);
		}

		ViewProjection projection = viewRequest.getViewProjection();

		// multi-resolution city model
		if (Strings.equalsIgnoreCase(typeName, "cityModelMR")) {

			// never split on leaf nodes
			if (isLeaf(tile))
				return false;

			// never split if bounds are invalid
			SpatialBounds bounds = tile.getSpatialBounds();
			if (bounds.isValid() == false)
				return false;

			// compute distance
			bounds = bounds.transformToCRS(crs, projection.getCRS());
			double distance = bounds.getDistance3D(
				projection.getOrigin().getCoordinate());

			// always split if view is inside the parent volume
			if (distance <= 0.0) {
				Message.print("TileSet", "Splitting '" + tile.getPath() +
					"' (" + tile.getChildCount() + " children) " +
					"because view is inside");
				return true;
			}

			// if ALL children are ready, always split when close
			if (distance < 500.0) {
				boolean tileSplitInCache = true;
				for (Tile childTile : tile.getChildren()) {
					if (childTile.isContentReady() == false)
						tileSplitInCache = false;
				}
				if (tileSplitInCache) {
					Message.print("TileSet", "Splitting '" + tile.getPath() +
						"' (" + tile.getChildCount() + " children) " +
						"because tile split is cached at " +
						Numbers.doubleToString(distance, 1));
					return true;
				}
			}

			// An unparsable split.speed falls back to 1.0. The speed scales the size linearly, so
			// 2.0 doubles renderedModelSize.
			String splitSpeedText = (configuration == null) ? "1.0" :
				configuration.getProperty("split.speed", "1.0");
			double splitSpeed = Numbers.getDouble(splitSpeedText, 1.0);

			/* size of the model relative to the reference raster width */
			double relativeModelSize = splitSpeed *
				(Math.max(bounds.getSizeX(), bounds.getSizeY()) / perspectiveRaster.getWidth());

			// projected model size relative to the pixel size at the tile distance
			double renderedModelSize = relativeModelSize / projection.getRaster().getPixelSizeAtDistance(distance);

			boolean split = renderedModelSize > 1.0;
			if (split) {
				Message.print("TileSet", "Splitting '" + tile.getPath() +
					"' (" + tile.getChildCount() + " children) " +
					"with screen factor " +
					Numbers.doubleToString(renderedModelSize, 2));
			}
			return split;
		}
		// distance-based test using clip planes
		else if ((clipDistanceNear > 0.0) && (clipDistanceFar > 0.0)) {

			// compute tile threshold
			double splitDistance = (isLeaf(tile) ? 0.0 :
				(3.0 * clipDistanceNear));
			// Leaf tiles get 0 and never split. Other tiles split only when closer than three
			// near-clip distances, e.g. a near distance of 10 gives 30.
			if (splitDistance <= 0.0)
				return false;

			// distance-based test
			ViewProjection vp = viewRequest.getViewProjection();
			double distance = -1.0;
			SpatialBounds bounds = tile.getSpatialBounds();
			if (bounds.isValid()) {
				bounds = bounds.transformToCRS(crs, vp.getCRS());
				distance = bounds.getDistance3D(vp.getOrigin().getCoordinate());
			}

			// Invalid bounds leave the distance at -1.0, which means no split.
			if (distance < 0)
				return false;
			return distance < splitDistance;
		}

		// keep on leaf nodes if configured and they have render content
		else if (disableMultiResolution && tile.hasRenderContent())
				return false;

		// get bounds
		SpatialBounds tileBounds = tile.getSpatialBounds();
		if (DEBUG)
			Message.print("TileSet", "Tile '" + tile.getPath() +
				"' bounds " + tileBounds);

		// return that tile should not split if the bounds are invalid
		if (tileBounds.isValid() == false)
			return false;

		// The 3dtiles.split.distance.method setting chooses the distance. "bounds" (the default,
		// in any case) measures to the nearest point of the bounds, and any other value measures
		// to the bounds center.
		boolean distToBounds = Strings.equalsIgnoreCase(
			Settings.get("3dtiles.split.distance.method", "bounds"), "bounds");

		// compute distance to view center
		double distance;
		if (distToBounds == false) {
			OPoint3D boundsCenter = tile.getSpatialBounds().getCenterPoint3D();
			boundsCenter = CRSTransform.transformPoint(
				boundsCenter, crs, projection.getCRS());
			distance = projection.getOrigin().getDistance(boundsCenter);
		}

		// distance from the view point to the closest point of the bounds
		else {
			// transform view point to data CRS for distance test
			OPoint3D viewPointInDataCRS = CRSTransform.transformPoint(
				projection.getOrigin(),
				projection.getCRS(), crs);
			// Containment is tested in the data CRS, and a view point inside the tile always
			// splits.
			if (tileBounds.containsPoint3D(viewPointInDataCRS))
				return true;

			OPoint3D closestPoint = tileBounds.getClosestPoint3D(
				viewPointInDataCRS);
			// The closest point is found in the data CRS, but the distance is measured in the view
			// CRS.
			closestPoint = CRSTransform.transformPoint(
				closestPoint, crs, projection.getCRS());
			distance = closestPoint.getDistance(projection.getOrigin());
		}

		// split if distance is zero
		if (distance <= 0)
			return true;

		// get tile geometric error
		double geometricError = tile.getGeometricError();
		// A tile without a positive geometric error never splits on this test.
		if (geometricError <= 0.0)
			return false;

		// compute projected size
		double pixelSize = -1;
		// Perspective views use the shared reference raster's pixel size at that distance;
		// parallel views use their own constant pixel size. Any other raster type logs an error
		// and does not split.
		if (projection.getRaster() instanceof ViewRasterPerspective) {
			pixelSize = perspectiveRaster.getPixelSizeAtDistance(distance);
		} else if (projection.getRaster() instanceof ViewRasterParallel) {
			ViewRasterParallel parRaster = (ViewRasterParallel) projection.getRaster();
			pixelSize = parRaster.getPixelSize();
		} else {
			Message.printError("TileSet", null,
				"Unknown view raster type when rendering 3D tileset");
			return false;
		}
		// Screen-space error in pixels, e.g. a geometric error of 5 at a pixel size of 1 gives 5.
		double pixelsError = geometricError / (pixelSize);

		if (DEBUG) {
			Message.print("TileSet", "Tile '" + tile.getContentURL() +
				"' has SSE " + Numbers.doubleToString(pixelsError, 2) +
				" pix, geometric error " +
				Numbers.doubleToString(tile.getGeometricError(), 3) +
				", dist " + Numbers.doubleToString(distance, 1));
		}

		if (pixelsError <= 0.0)
			return false;

		// Only tiles with render content scale their error by errorScaleFactor. With a factor of
		// 0.5, an error of 4 px becomes 2 px and no longer passes the 2.5 px threshold.
		boolean split = false;

		// adapt error metric if the tile has content
		if (tile.hasRenderContent())
			pixelsError *= errorScaleFactor;

		// split if pixel error is too big
		split = pixelsError > 2.5;

		return split;

	}

	@Override
	public final boolean isHiddenFromView(ViewRequest viewRequest,
			DataModelBlock block) {
		// No block is ever hidden, so splitBlock adds every child.
		return false;
	}

	/**
	 * Refine mode "ADD" (in any case) sets combineSubBlocks to true, and any other mode sets it to
	 * false. Returns true even when the tile has no children.
	 */
	@Override
	public final boolean splitBlock(ViewRequest viewRequest, DataModelBlock block,
			ArrayList<DataModelBlock> subBlocks, MBoolean combineSubBlocks) {

		Tile tile = (Tile) block;

		// add sub tiles that are not hidden from view
		for (Tile childTile : tile.getChildren()) {
			if (isHiddenFromView(viewRequest, childTile))
				continue;
			subBlocks.add(childTile);
		}

		// set if children must be combined or can be separated
		combineSubBlocks.set(Strings.equalsIgnoreCase(
			tile.getRefineMode(), "ADD") == true);

		return true;

	}

}
