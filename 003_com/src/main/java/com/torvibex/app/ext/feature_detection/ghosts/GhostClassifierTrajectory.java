package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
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
 * that can hide ghosts. This classification system uses a camera height, a street areas reader
 * and a TrajectoryReader class to make the classification.
 * 
 */
public class GhostClassifierTrajectory extends AttributeFormula {
	
	/*-----------------
	 |   ATTRIBUTES   |
	 -----------------*/

	private String tag = "GhostClassifier";
	/**
	 * Its default value is false, so a point is non-ghost unless a check below sets it.
	 */
	public static PointAttribute ghostAttribute = new PointAttribute("ghost", "is point a ghost point", 1, new AttributeValue(false));
	/*
	 * GhostsDetector reference
	 */
	private GhostsDetector ghostsDetector;
	/*
	 * Map of street shapes
	 */
	private StreetAreasReader streetAreas;
	/*
	 * Trajectory
	 */
	private TrajectoryReader trajectory;
	/*
	 * Current point cloud level
	 */
	private int level;
	/*
	 * Point cloud used
	 */
	private PointCloudReaderMR reader;
	/*
	 * Crs of the point cloud
	 */
	private String resourceCrs;
	/*
	 * Last block analyzed
	 */
	private BlockIndex lastBlock = null;
	/*
	 * Result of the overlap between the block and the streetAreas for the last block.
	 */
	private int blockOverlap = 0;
	/*
	 * Number of blocks analyzed
	 */
	private int blockCount = 0;
	/*
	 * Last tile analyzed
	 */
	private TileIndex lastTile = null;
	/*
	 * Result of the overlap between the tile and the streetAreas for the last tile.
	 */
	private int tileOverlap = 0;

	/*
	 * When set, only level 0 is classified
	 */
	private boolean skipDefault = true;
	
	/*--------------------------
	 | CONSTRUCTOR and METHODS |
	 ---------------------------*/
	
	/**
	 * Constructor with a street areas reader and a trajectory reader.
	 * @param streetAreas
	 * @param trajectory
	 * @param ghostsDetector
	 */
	public GhostClassifierTrajectory(StreetAreasReader streetAreas, TrajectoryReader trajectory, GhostsDetector ghostsDetector){
		this.ghostsDetector = ghostsDetector;
		this.trajectory = trajectory;
		this.streetAreas = streetAreas;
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
		
		// Check hierarchy
		if(lastBlock != null && lastBlock == block && blockOverlap == 2){
			// Here blockOverlap comes from classifyBounds. A value of 2 means the block overlaps
			// streets fully and all eight corners are above the trajectory threshold.
			value.setBoolean(true);
			return;
		}
		if(lastTile != null && lastTile == tile && tileOverlap == 2){
			value.setBoolean(true);
			return;
		}
		
		if(lastBlock == null || lastBlock != block){
			lastBlock = block;
			blockOverlap = classifyBounds(reader.getLevelBlockGrid(level).getTileBounds(block.getGridIndex()));
		}
		if(lastTile == null || lastTile != tile){
			lastTile = tile;
			tileOverlap =  classifyBounds(reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex()));
		}
		// Check if the whole tile is classified
		if(classifyBounds(reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex())) == 2){
			value.setBoolean(true);
			return;
		}
		
		// Check if point is over a street area
		if(!streetAreas.isOverlapped(point.getCoordinate(), resourceCrs)){
			return;
		}
		
		// Detect if the point is a ghost
		if(isAboveTrajectory(point.getCoordinate(), resourceCrs)){
			value.setBoolean(true);
		}
	}
	
	@Override
	public boolean isDefaultBlock(BlockIndex block) throws Exception {
		// While skipDefault is set, every block and tile on a level other than 0 is default, so
		// findGhosts returns an empty list there.
		if(skipDefault && level!=0){
			return true;
		}
		// This counts calls, cached blocks included. prepareFor resets it.
		Message.print(tag, "Classifying block " + blockCount + ".");
		blockCount++;
		if(lastBlock != null && block == lastBlock){
			if(blockOverlap == 0){
				return true;
			}
			return false;
		}
		SpatialBounds tileBounds = reader.getLevelBlockGrid(level).getTileBounds(block.getGridIndex());
		int overlap = classifyBounds(tileBounds);
		if(lastBlock == null || lastBlock != block){
			lastBlock = block;
			blockOverlap = overlap;
		}
		if(overlap == 0){
			return true;
		}
		return false;
	}

	@Override
	public boolean isDefaultTile(BlockIndex index, TileIndex tile)
			throws Exception {
		// This level rule matches the one in isDefaultBlock, so tiles of other levels are skipped
		// too.
		if(skipDefault && level!=0){
			return true;
		}
		if(lastTile != null && tile == lastTile){
			if(tileOverlap == 0){
				return true;
			}
			return false;
		}
		int overlap = classifyBounds(reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex()));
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
		// Every later transform and overlap test takes this CRS as the source of cloud
		// coordinates.
		this.resourceCrs = reader.getFileCRS();
		Message.print(tag, "Loading level " + level +", with " + reader.getBlockIndexes(level).length + " block.");
		blockCount = 0;
	}
	
	/**
	 * Classify bounds taking into account the street areas and the trajectory
	 * @param bounds SpatialBounds to be analyze
	 * @return <code>0</code> if no corner of the bounds is above the trajectory (or no street overlaps),
	 * <code>2</code> if all corners are and the bounds lie fully within streets, <code>1</code> otherwise.
	 */
	private int classifyBounds(SpatialBounds bounds){
		int overlapIndex2D;
		// With no street overlap the bounds are 0, and the trajectory is not consulted.
		if((overlapIndex2D = streetAreas.getOverlapIndex2D(bounds, resourceCrs)) == 0){
			return overlapIndex2D;
		} else {
			// These are the eight corners of the 3D box, each tested on its own against the
			// trajectory.
			Coord3dDouble[] points = {new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ()), 
									new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMaxZ()),
									new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMinZ()),
									new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxZ()),
									new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMinZ()),
									new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMaxZ()),
									new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMinZ()),
									new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ()),
			};
			int count = 0;
			for(Coord3dDouble point : points){
				if(isAboveTrajectory(point, resourceCrs)){
					count++;
				}
			}
			// For example, 3 of 8 corners above gives 1, a partial tile that needs per-point
			// tests.
			if(count == 0){
				return 0;
			} else if(count == 8 && overlapIndex2D == 2) {
				return 2;
			} else {
				return 1;
			}
			
			
		}
	}
	
	/**
	 * Check if a point is above the trajectory. The point is projected in the trajectory CRS to make the comparison
	 * @param point Coord3D point to compare
	 * @param crs CRS of the point to compare
	 * @return <code>true</code> if the point is higher than the closest trajectory point minus the camera height, <code>false</code> otherwise.
	 */
	private boolean isAboveTrajectory(Coord3dDouble point, String crs){
		// Heights are compared in the trajectory CRS. For example, a closest trajectory Z of 102
		// and a camera height of 2 give a threshold of 100. Z 100.5 passes, and Z 100 does not,
		// since the test is strict.
		Coord3dDouble cd = CRSTransform.transformCoordinate(point, crs, trajectory.getCurrentCRS());
		Coord3dDouble traj = trajectory.getClosestPoint(cd);
		if(cd.getZ() > traj.getZ() - ghostsDetector.getCamereHeight()){
			return true;
		}
		return false;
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
		// This sets reader, level, CRS and the block counter before the loops use them.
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
				reader.readTilePoints(tileIndexes[j], ReadRequest.getGeometry(), list);
				// One value is reused for all points, and getFormulaValue resets it before each
				// point.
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
	
	/**
	 * Only handle level 0 ghosts removal
	 */
	public void setOnly0(){
		this.skipDefault = true;
	}
	
}
