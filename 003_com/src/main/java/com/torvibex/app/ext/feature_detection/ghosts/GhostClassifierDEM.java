package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.app.ext.feature_detection.dem.DEM;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Formula that classifies all the points that are corresponding to elements
 * that can hide ghosts. This classification system uses a street areas reader
 * and a DEM class (or a reference height) with height offsets to make the classification.
 * 
 */
public class GhostClassifierDEM extends AttributeFormula {
	
	/*-----------------
	 |   ATTRIBUTES   |
	 -----------------*/

	private String tag = "GhostClassifier";
	/**
	 * Its default value is false, so every point starts as non-ghost and stays so unless a check
	 * below sets it.
	 */
	public static PointAttribute ghostAttribute = new PointAttribute("ghost", "is point a ghost point", 1, new AttributeValue(false));
	/*
	 * Map of street shapes
	 */
	private StreetAreasReader streetAreas;
	/*
	 * DEM used as a reference
	 */
	private DEM dem;
	/*
	 * Used if the DEM is null, uses this height as a reference to calculate the ground level
	 */
	private Double height;
	/*
	 * CRS used in the computation
	 */
	private String targetCrs;
	/*
	 * Current point cloud level
	 */
	private int level;
	/*
	 * Last block analyzed
	 */
	private BlockIndex lastBlock = null;
	/*
	 * Result of the overlap between the block and the streetAreas for the last block.
	 */
	private int blockOverlap = 0;
	/*
	 * Last tile analyzed
	 */
	private TileIndex lastTile = null;
	/*
	 * Result of the overlap between the tile and the streetAreas for the last tile.
	 */
	private int tileOverlap = 0;
	/*
	 * Point cloud used
	 */
	private PointCloudReaderMR reader;
	/*
	 * Crs of the point cloud
	 */
	private String resourceCrs;
	/*
	 * Offset used to classify points 
	 */
	private double minOffset;
	/*
	 * Offset used to classify points 
	 */
	private double maxOffset;
	/*
	 * Classes that will be classified
	 */
	private Integer[] includedClasses;
	/*
	 * Classes that will be ignored
	 */
	private Integer[] excludedClasses;
	
	private boolean filtered = false;
	
	/*--------------------------
	 | CONSTRUCTOR and METHODS |
	 ---------------------------*/
	
	/**
	 * Constructor with a referenced DEM
	 * @param streetAreas
	 * @param dem
	 * @param minOffset
	 * @param maxOffset
	 * @param includedClasses
	 * @param excludedClasses
	 */
	public GhostClassifierDEM(StreetAreasReader streetAreas, DEM dem, double minOffset, double maxOffset, Integer[] includedClasses, Integer[] excludedClasses){
		this.streetAreas = streetAreas;
		this.dem = dem;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		this.includedClasses = includedClasses;
		this.excludedClasses = excludedClasses;
		// The class check in getFormulaValue is skipped only when both arrays are null.
		filtered = this.includedClasses != null || this.excludedClasses != null;
	}
	
	/**
	 * Constructor with a reference height
	 * @param streetAreas
	 * @param targetCrs
	 * @param height
	 * @param minOffset
	 * @param maxOffset
	 * @param includedClasses
	 * @param excludedClasses
	 */
	public GhostClassifierDEM(StreetAreasReader streetAreas, String targetCrs, Double height, double minOffset, double maxOffset, Integer[] includedClasses, Integer[] excludedClasses){
		this.streetAreas = streetAreas;
		this.height = height;
		this.targetCrs = targetCrs;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		this.includedClasses = includedClasses;
		this.excludedClasses = excludedClasses;
		filtered = this.includedClasses != null || this.excludedClasses != null;		
	}
	
	@Override
	public AttributeValue getDefaultAttributeValue() {
		return ghostAttribute.getDefaultValue();
	}

	/**
	 * Classify the point if it has the good height to create ghost
	 */
	@Override
	public void getFormulaValue(BlockIndex block, TileIndex tile,
			CloudPoint point, AttributeValue value) throws Exception {
		// Set as non-ghost until it is proved otherwise
		getDefaultAttributeValue().copyTo(value);
		
		// Check if the last tile is fully classified
		if(lastTile != null && lastTile == tile && tileOverlap == 2){
			value.setBoolean(true);
			return;
		}
		
		// Check if point class is included in the ghost detection
		if(filtered && !PointCloudUtils.usePoint(point, includedClasses, excludedClasses)){
			return;
		}
		
		// check hierarchy
		if(lastBlock == null || lastBlock != block){
			lastBlock = block;
			// The block and the tile below use classifyBounds, which gives only 0 or 1.
			blockOverlap = classifyBounds(reader.getLevelBlockGrid(level).getTileBounds(block.getGridIndex()), resourceCrs);
		}
		if(lastTile == null || lastTile != tile){
			lastTile = tile;
			tileOverlap =  classifyBounds(reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex()), resourceCrs);
			if (tileOverlap == 2) {
				value.setBoolean(true);
				return;
			}
		}
		// check if point is above the map
		if(!streetAreas.isOverlapped(point.getCoordinate(), resourceCrs)){
			return;
		}
		
		// check if the point height is within the offsets of the reference
		Double demHeight;Coord3dDouble cd;
		// DEM case: the reference is the DEM height at the point
		if(dem != null){
			// Z is compared in the DEM CRS so that it matches the datum of the DEM height.
			cd = CRSTransform.transformCoordinate(point.getCoordinate(), resourceCrs, dem.getCRS());
			// With no DEM height at this point, the point stays non-ghost.
			if((demHeight = dem.getDEMHeight(point.getCoordinate(), resourceCrs)) == null){
				return;
			}
			// The band is inclusive at both ends. For example, DEM height 50, minOffset 2 and
			// maxOffset 6 accept Z from 52 to 56.
			if(cd.getZ() >= demHeight + minOffset && cd.getZ() <= demHeight + maxOffset){
				value.setBoolean(true);
			}
		} else if(height != null){
			cd = CRSTransform.transformCoordinate(point.getCoordinate(), resourceCrs, targetCrs);
			if(cd.getZ() >= height + minOffset && cd.getZ() <= height + maxOffset){
				value.setBoolean(true);
			}
		} 
	}
	
	public boolean needsGeometry() {
		return true;
	}

	@Override
	public boolean isDefaultBlock(BlockIndex block) throws Exception {
		// This reuses the overlap that getFormulaValue or an earlier call stored for this same
		// block object.
		if(lastBlock != null && lastBlock == block){
			if(blockOverlap == 0){
				return true;
			}
			return false;
		}
		SpatialBounds tileBounds = reader.getLevelBlockGrid(level).getTileBounds(block.getGridIndex());
		int overlap = classifyBounds(tileBounds, resourceCrs);
		if(lastBlock == null || lastBlock != block){
			lastBlock = block;
			blockOverlap = overlap;
		}
		// With no street overlap, every point in the block keeps the default value, so the block
		// can be skipped.
		if(overlap == 0){
			return true;
		}
		return false;
	}

	@Override
	public boolean isDefaultTile(BlockIndex index, TileIndex tile)
			throws Exception {
		if(lastTile != null && lastTile == tile){
			if(tileOverlap == 0){
				return true;
			}
			return false;
		}
		int overlap = classifyBounds(reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex()), resourceCrs);
		if(lastTile == null || lastTile != tile){
			lastTile = tile;
			tileOverlap = overlap;
		}
		if(overlap == 0){
			return true;
		}
		return false;
	}

	@Override
	public void prepareFor(PointCloudReaderMR reader,
			int level) throws Exception {
		this.level = level;
		this.reader = reader;
		// This must run before any classification, because reader, level and resourceCrs are used
		// by every other method.
		this.resourceCrs = DataSetCRS.getResourceCRS(reader.getFileName());
		
		Message.print(tag, "Loading level " + level +", with " + reader.getBlockIndexes(level).length + " block.");
	}
	
	/**
	 * Classify bounds above streets 
	 * @param bounds SpatialBounds to be analyze
	 * @return <code>0</code> if the bounds do not overlap any street area, <code>1</code> otherwise.
	 */
	private int classifyBounds(SpatialBounds bounds, String crs) throws Exception{
		int overlapIndex2D;
		if((overlapIndex2D = streetAreas.getOverlapIndex2D(bounds, crs)) == 0){
			return overlapIndex2D;
		} else {
			// Any non-zero overlap, full coverage included, becomes 1, so points in a tile still
			// get the per-point height test.
			return 1;
		}
	}
	
	/**
	 * Find all the ghost points in a point cloud with the current classifier
	 * @param readerPath path of the point cloud
	 * @param level point cloud level to analyze
	 * @return coordinates of the ghost points
	 * @throws Exception
	 */
	public List<Coord3dDouble> findGhosts(String readerPath, int level) throws Exception{
		@SuppressWarnings("unchecked")
		PointCloudReaderMR reader = (PointCloudReaderMR) StandardReaders.getReader(readerPath);
		// This sets reader, level and CRS before the block and tile checks use them.
		prepareFor(reader, level);
		List<Coord3dDouble> ghosts = new ArrayList<Coord3dDouble>();
		// One list is reused and cleared before each tile is read.
		CloudPointList list = new CloudPointList(new ArrayList<CloudPoint>());
		BlockIndex[] blockIndexes = reader.getBlockIndexes(level);
		for(int i = 0; i < blockIndexes.length; i++){
			// Check if block can be ignored
			if(isDefaultBlock(blockIndexes[i])){
				continue;
			}
			TileIndex[] tileIndexes = reader.getBlockTileIndexes(blockIndexes[i]);
			for(int j = 0; j < tileIndexes.length; j++){
				// Check if tile has point that can be ghosts
				if(isDefaultTile(blockIndexes[i], tileIndexes[j])){
					continue;
				}
				list.clear();
				// Only geometry is read, which is all the height test needs.
				reader.readTilePoints(tileIndexes[j], ReadRequest.getGeometry(), list);
				// One value is reused for all points of the tile, and getFormulaValue resets it
				// before each point.
				AttributeValue value = new AttributeValue();
				for(CloudPoint p : list.getList()){
					getFormulaValue(blockIndexes[i], tileIndexes[j], p, value);
					if(value.getBoolean()){
						ghosts.add(p.getCoordinate());
					}
				}
			}
		}
		return ghosts;
	}
	
	
	
}
