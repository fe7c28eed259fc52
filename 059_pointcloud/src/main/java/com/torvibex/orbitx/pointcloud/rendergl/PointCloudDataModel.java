package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderAsync;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.viewclip.Block;
import com.torvibex.orbitx.pointcloud.viewclip.Level;
import com.torvibex.orbitx.pointcloud.viewclip.TileSpatialIndex;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

/**
 * This class contains all the data needed by {@link PointCloudRenderer} in order to render the pointcloud' data.
 */
public final class PointCloudDataModel {
	private IdentifierSet pendingTiles, loadedTiles;
	private boolean loading;
	private ObjectPool objectPool;
	private SpatialBounds fileBounds;
	private long dataLoadSize;

	private double lastLoadTime;
	private IdentifierSet pendingLevels, loadedLevels;
	private IdentifierSet pendingBlocks, loadedBlocks;
	private PointCloudReaderAsync pointCloudReader;
	private String fileName;
	private PointAttribute[] pointAttributes;
	private TileSpatialIndex tileIndex;
	private String fileCRS, displayCRS;
	private APromise<PointCloudDataModel> readyPromise;
	private double minIntensity, maxIntensity;

	/**
	 * Creates the data model with the name of the pointcloud file.
	 */
	public PointCloudDataModel(String fileName) throws Exception {
		this.fileName = fileName;
		this.fileCRS = null;
		this.displayCRS = null;
		this.pointCloudReader = null;
		this.pointAttributes = null;
		this.fileBounds = null;
		this.tileIndex = null;
		this.objectPool = null;
		this.minIntensity = 0.0;
		this.maxIntensity = 255.0;
		this.pendingLevels = new IdentifierSet();
		this.loadedLevels = new IdentifierSet();
		this.pendingBlocks = new IdentifierSet();
		this.loadedBlocks = new IdentifierSet();
		this.pendingTiles = new IdentifierSet();
		this.loadedTiles = new IdentifierSet();
		this.loading = false;
		this.lastLoadTime = 0.0;
		this.dataLoadSize = 0L;
		this.readyPromise = new APromise<PointCloudDataModel>();
		open();
	}

	/**
	 * Closes the file reader and releases the tile index and the object pool.
	 */
	public final void close() {
		if(pointCloudReader != null) {
			pointCloudReader.close();
			pointCloudReader = null;
		}
		tileIndex = null;
		objectPool = null;
	}

	/**
	 * Tells if this pointcloud has the given point attribute
	 *
	 * @param pointAttribute point attribute to check
	 * @return true or false
	 */
	public final boolean hasPointAttribute(PointAttribute pointAttribute) {
		if(pointAttributes == null) return false;
		return PointAttribute.hasAttribute(pointAttributes, pointAttribute);
	}

	/**
	 * Tells if this pointcloud has the time-of-acquisition attribute
	 *
	 * @return true or false
	 */
	public final boolean hasPointTimeAttribute() {
		return hasPointAttribute(StandardAttributes.GPS_TIME);
	}

	/**
	 * Failures are not thrown: any exception rejects readyPromise, and the fields not yet set stay
	 * null. The reader may already be open when a later step fails.
	 */
	private PointCloudDataModel open() throws Exception {
		try {
			// A CRS registered for the same name with the extension "ord" takes precedence. The
			// CRS stored in the file is used only when that lookup gives null.
			this.fileCRS = ResourceCRS.getResourceCRS(FileSystem.replaceExtension(fileName, "ord"));
			Message.print("PointCloudDataModel", "Opening OPC '" + fileName +"' (crs " +fileCRS +")");
			this.pointCloudReader = OPCReader.openFile(fileName, true);
			if(fileCRS == null) fileCRS = pointCloudReader.getFileCRS();

			// Read the basic information about the file
			this.pointAttributes = pointCloudReader.getPointAttributes();
			// Level 0 point bounds give the file bounds. Their centre anchors both the metric
			// display CRS and the object pool reference point.
			this.fileBounds = pointCloudReader.getLevelPointBounds(0);

			// Index the levels and blocks
			Message.print("PointCloudDataModel", "Creating pointcloud spatial index");
			Level[] levels = new Level[pointCloudReader.getLevelCount()];
			for(int i = 0; i < levels.length; i++) {
				Grid3D blockGrid = pointCloudReader.getLevelBlockGrid(i);
				Grid3D tileGrid = pointCloudReader.getLevelTileGrid(i);
				BlockIndex[] blockIndexes = pointCloudReader.getBlockIndexes(i);
				Block[] blocks = new Block[blockIndexes.length];
				for(int j = 0; j < blocks.length; j++) {
					blocks[j] = new Block(blockIndexes[j]);
				}
				levels[i] = new Level(i, blockGrid, tileGrid, blocks);
				Message.print("PointCloudDataModel", "Level " +i +" has " +blocks.length +" blocks");
			}
			SpatialBounds dataBounds = pointCloudReader.getLevelPointBounds(0);
			Message.print("PointCloudDataModel", "The data bounds are " +dataBounds);
			this.tileIndex = new TileSpatialIndex(levels, dataBounds);

			// Create the display coordinate system
			this.displayCRS = LocalGeoGraphicPlane.createMetricCRS(fileCRS, fileBounds.getCenter3D());
			Message.print("PointCloudDataModel", "Pointcloud file CRS is " +fileCRS);
			Message.print("PointCloudDataModel", "Pointcloud display CRS is " +displayCRS);

			// Read the time range
			boolean hasTime = hasPointTimeAttribute();
			Message.print("PointCloudDataModel",
					"Pointcloud has time attributes? " +hasTime);

			// Create the object pool
			OPoint3D reference = OPoint3D.fromCoordinate(this.fileBounds.getCenter3D(), false);
			// The pool is created with a fixed initial packing format. loadData derives which
			// extra attributes to read from this format.
			this.objectPool = new ObjectPool(fileCRS, reference,
											 13057,
											 ObjectFormat.getObjectSize(13057));

			if(hasTime) {
				// Read the time range information
				AttributeValue minTime = pointCloudReader.getMinAttributeValue(StandardAttributes.GPS_TIME);
				// A missing min or max time becomes 0.0. With only one of them present, the range
				// and its midpoint are skewed toward zero.
				double rangeMin = minTime == null ? 0.0 : minTime.getFloat8();
				AttributeValue maxTime = pointCloudReader.getMaxAttributeValue(StandardAttributes.GPS_TIME);
				double rangeMax = maxTime == null ? 0.0 : maxTime.getFloat8();

				objectPool.setTimeRange(rangeMin, rangeMax);
				Message.print("PointCloudDataModel",
						"Pointcloud min time is " +objectPool.getTimeRangeMin());
				Message.print("PointCloudDataModel",
						"Pointcloud max time is " +objectPool.getTimeRangeMax());

				// Set the time origin
				objectPool.setTimeOrigin(0.5 * (rangeMin +rangeMax));
				Message.print("PointCloudDataModel",
						"Pointcloud center time is " +objectPool.getTimeOrigin());
			}

			// Read the range of the pointcloud
			Message.print("PointCloudDataModel", "Pointcloud min z is " +fileBounds.getMinZ());
			Message.print("PointCloudDataModel", "Pointcloud max z is " +fileBounds.getMaxZ());

			// Configure the intensity interval
			AttributeValue minValue =
					pointCloudReader.getMinAttributeValue(StandardAttributes.INTENSITY);
			AttributeValue maxValue =
					pointCloudReader.getMaxAttributeValue(StandardAttributes.INTENSITY);
			Message.print("PointCloudDataModel", "Pointcloud file min intensity is " +minValue);
			Message.print("PointCloudDataModel", "Pointcloud file max intensity is " +maxValue);
			// The displayed minimum is always 0, whatever the file reports. The file minimum is
			// only logged.
			this.minIntensity = 0.0;
			this.maxIntensity = 255.0;
			if(maxValue != null && !maxValue.isEmpty()) {
				double maxIntensity = maxValue.asDouble();
				// The display maximum only ever grows beyond 255. A file max of 4095 gives
				// 0..4095; a file max of 100 or no value keeps 0..255.
				if(maxIntensity > 255.0) this.maxIntensity = maxIntensity;
			}
			Message.print("PointCloudDataModel", "Pointcloud display min intensity is " +minIntensity);
			Message.print("PointCloudDataModel", "Pointcloud display max intensity is " +maxIntensity);

			// Configure the coordinate system
			CRSFactory2.prepareForArea(fileCRS, fileBounds.getRectangle(), fileName);

			// Return the object
			readyPromise.resolve(this);
		} catch(Exception e) {
			readyPromise.reject(e);
		}
		return this;
	}

	/**
	 * Gets the promise that will tell when this object is ready.
	 */
	public final APromise<PointCloudDataModel> isReady() { return readyPromise; }

	/**
	 * Gets the name of the file.
	 */
	public final String getFileName() { return fileName; }

	/**
	 * Gets the CRS used by the file.
	 */
	public final String getFileCRS() { return fileCRS; }

	/**
	 * Gets the 3D bounding box of the pointcloud data in file CRS.
	 */
	public final SpatialBounds getFileBounds() { return fileBounds; }

	/**
	 * Gets the CRS used by the pointcloud layer to display its data.
	 */
	public final String getDisplayCRS() { return displayCRS; }

	/**
	 * Gets the minimum intensity value with which this pointcloud is displayed.
	 */
	public final double getMinIntensity() { return minIntensity; }

	/**
	 * Gets the maximum intensity value with which this pointcloud is displayed.
	 */
	public final double getMaxIntensity() { return maxIntensity; }

	/**
	 * Gets the tile index of this pointcloud. The value is null if the file could not be opened.
	 */
	public final TileSpatialIndex getTileIndex() { return tileIndex; }

	/**
	 * Gets the object pool in which the data is loaded. The value is null if the file could not be opened.
	 */
	public final ObjectPool getObjectPool() { return objectPool; }

	/**
	 * Gets the file reader used to load the tiles' information. The value is null if the file could not
	 * be opened.
	 */
	public final PointCloudReaderAsync getPointCloudReader() { return pointCloudReader; }

	/**
	 * Tells if this data model is loading.
	 */
	public final boolean isLoadingData() { return loading; }

	/**
	 * Gets the total size loaded data requests, in bytes.
	 */
	public final long getDataLoadSize() { return dataLoadSize; }

	/**
	 * Evicts up to 1024 pool blocks. Any loaded tile whose block is gone is then dropped from
	 * loadedTiles, so collectUnloaded offers it for loading again.
	 */
	final void collectGarbage(ViewRenderManager rc) {
		int freeTileCount = objectPool.doGarbageCollect(rc, 1024);
		Message.print("PointCloudDataModel",
					  "Garbage collected " +freeTileCount +" pointcloud tiles, " +objectPool.countBlocks() +" remaining");
		tileIndex.doGarbageCollect();
		for(int loadedTileId : loadedTiles.list()) {
			ObjectBlock block = objectPool.findBlock(loadedTileId);
			if(block == null) loadedTiles.remove(loadedTileId);
		}
	}

	/**
	 * Moves every input entry that is neither pending nor loaded into the matching output list.
	 * Inputs are always emptied; outputs are appended to, never cleared.
	 */
	final void collectUnloaded(ArrayList<Level> inputLevels, ArrayList<BlockIndex> inputBlocks,
							   ArrayList<TileIndex> inputTiles,
							   ArrayList<Level> outputLevels, ArrayList<BlockIndex> outputBlocks,
							   ArrayList<TileIndex> outputTiles) {
		// For levels
		for(Level level : inputLevels) {
			if(pendingLevels.contains(level.getIndex())) continue;
			if(loadedLevels.contains(level.getIndex())) continue;
			outputLevels.add(level);
		}
		inputLevels.clear();

		// For blocks
		for(BlockIndex block : inputBlocks) {
			if(pendingBlocks.contains(block.getGlobalIndex())) continue;
			if(loadedBlocks.contains(block.getGlobalIndex())) continue;
			outputBlocks.add(block);
		}
		inputBlocks.clear();

		// For tiles
		for(TileIndex tile : inputTiles) {
			if(pendingTiles.contains(tile.getGlobalIndex())) continue;
			if(loadedTiles.contains(tile.getGlobalIndex())) continue;
			outputTiles.add(tile);
		}
		inputTiles.clear();
	}

	final PointCloudDataModel loadData(PointCloudLayer layer, ArrayList<Level> levels,
			  						   ArrayList<BlockIndex> blocks, ArrayList<TileIndex> tiles) throws Exception {
		// Exit if the data is already loading
		if(loading) return this;

		// Load the blocks and tiles
		this.loading = true;
		Message.print("PointCloudDataModel", "Loading " +levels.size()
				+" levels, " +blocks.size() +" blocks and " +tiles.size() +" tiles");

		// Build the read request for the point attributes in the pool format
		FileContents fileRequest = new FileContents();
		// The layout is captured before building the request. Tiles are decoded only if the pool
		// still uses this layout afterwards.
		int objectLayout = objectPool.getPackingFormat();
		boolean colored = ObjectFormat.hasAttribute(objectLayout, ObjectFormat.ATTR_COLOR_RGBA);
		boolean lit = ObjectFormat.hasAttribute(objectLayout, ObjectFormat.ATTR_INTENSITY);
		boolean timed = ObjectFormat.hasAttribute(objectLayout, ObjectFormat.ATTR_TIME);
		ReadRequest pointAttributes;
		pointAttributes = ReadRequest.getGeometry();
		if(colored) pointAttributes.addExtraAttribute(StandardAttributes.COLOR.getName());
		if(lit) pointAttributes.addExtraAttribute(StandardAttributes.INTENSITY.getName());
		if(timed) pointAttributes.addExtraAttribute(StandardAttributes.GPS_TIME.getName());

		// Send the level requests (required for getBlockIndexes)
		for(Level level : levels) {
			pendingLevels.add(level.getIndex());
			// Each call here only registers a read in fileRequest. The same method is called again
			// below with fileContent to decode the result, so every registered item must be
			// decoded in the same set.
			pointCloudReader.getBlockIndexes2(level.getIndex(), fileRequest);
			Message.print("PointCloudDataModel", "Loading level " +level.getIndex());
		}

		// Send the block requests (required for getBlockTileIndexes)
		for(BlockIndex block : blocks) {
			pendingBlocks.add(block.getGlobalIndex());
			pointCloudReader.getBlockTileIndexes2(block, fileRequest);
		}

		// Send the tile requests
		int tileCount = 0;
		for(int i = 0; i < tiles.size(); i++) {
			TileIndex tile = tiles.get(i);
			pendingTiles.add(tile.getGlobalIndex());
			pointCloudReader.readTilePoints2(tile, pointAttributes, fileRequest);
			tileCount++;

			// Cap of 327680 bytes (32 * 1024 * 10). The check runs after adding a tile, so one
			// request can exceed the cap by one tile. Tiles after the break are neither requested
			// nor pending and are picked up by a later collectUnloaded.
			final int MAX_REQ_SIZE = 32 * 1024 * 10;
			if(fileRequest.getTotalLength() > MAX_REQ_SIZE) {
				Message.print("PointCloudDataModel", "Limited pointcloud content load request to " +
						fileRequest.getTotalLength() +" bytes");
				break;
			}
		}
		Message.print("PointCloudDataModel",
				"Prepared the loading of " +blocks.size() +" blocks and " +tileCount +"/" +tiles.size() +" tiles");
		fileRequest.printInfo();

		// Update the load size
		this.dataLoadSize = Numbers.addLongInt(dataLoadSize, fileRequest.getTotalLength());

		try {
			// Perform all the requests at once
			FileContents fileContent = FileSystem.readFileContents(fileRequest);

			// Create the indices in this chunk
			Message.print("PointCloudDataModel", "Creating " +blocks.size() +" blocks and " +tiles.size() +" tiles");
			for(Level level : levels) {
				pendingLevels.remove(level.getIndex());
				BlockIndex[] slaveBlocks = pointCloudReader.getBlockIndexes2(level.getIndex(), fileContent);
				tileIndex.setLevelBlocks(level, slaveBlocks);
				loadedLevels.add(level.getIndex());
			}
			for(BlockIndex block : blocks) {
				pendingBlocks.remove(block.getGlobalIndex());
				TileIndex[] tileIndices = pointCloudReader.getBlockTileIndexes2(block, fileContent);
				tileIndex.setBlockTiles(block, tileIndices);
				loadedBlocks.add(block.getGlobalIndex());
			}
			// Only the tileCount tiles actually requested are decoded.
			for(int i = 0; i < tileCount; i++) {
				TileIndex tile = tiles.get(i);
				pendingTiles.remove(tile.getGlobalIndex());
				// Skip tiles requested with a packing format that has changed since
				if(objectPool.getPackingFormat() != objectLayout) continue;
				CloudPointList points = pointCloudReader.readTilePoints2(tile, pointAttributes, fileContent);
				int tileId = tile.getGlobalIndex();
				// The block is built with the current display maximum intensity.
				ObjectBlock block = PointCloudRenderer.createPointBlock(objectPool, tileId, points.getList(), maxIntensity);
				objectPool.addBlock(block);
				tile.setCargo(block);
				loadedTiles.add(tile.getGlobalIndex());
			}
		} catch(Exception e) {
			for(Level level : levels) pendingLevels.remove(level.getIndex());
			for(BlockIndex block : blocks) pendingBlocks.remove(block.getGlobalIndex());
			for(int i = 0; i < tileCount; i++) pendingTiles.remove(tiles.get(i).getGlobalIndex());
			this.loading = false;
			throw e;
		}
		this.loading = false;
		this.lastLoadTime = Times.currentTime();
		Message.print("PointCloudDataModel", "Created " +blocks.size() +" blocks and " +tiles.size() +" tiles");
		layer.invalidateView();

		return this;
	}

	/**
	 * Issues a new request for the time-of-acquisition attribute, if the file has it
	 */
	public final void requestPointTimeAttribute() {
		if(pointCloudReader == null) return;
		if(objectPool == null) return;

		// Check if the point attribute is already loaded
		boolean timed;
		int format = objectPool.getPackingFormat();
		// Bit 16384 (0x4000) is the bit that makes loadData request GPS_TIME.
		if((timed = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_TIME)))
			return;

		// Check if we have time in the first place
		if(!(timed = hasPointTimeAttribute()))
			return;

		// Flush all the currently shown tiles
		int clearedTiles = 0;
		// Blocks already in the pool were packed without time. They are dropped before the format
		// changes so no block mixes layouts.
		tileIndex.flushPointData();
		clearedTiles = objectPool.countBlocks();
		objectPool.clearBlocks();

		// Set the new format that also has time
		format = (format | 0x4000);
		int objectSize = ObjectFormat.getObjectSize(format);
		objectPool.setPackingFormat(format, objectSize);

		// Clear the pending and loaded tiles
		this.pendingTiles.clear();
		this.loadedTiles.clear();

		// Report the reload of the tiles
		Message.print("PointCloudDataModel",
				"Started loading the 'time' attribute " +
						"for pointcloud '" +fileName +"', cleared " +clearedTiles +" tiles");
	}
}
