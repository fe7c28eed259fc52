package com.torvibex.orbitx.pointcloud.viewclip;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Parameters of a view, used to decide which tiles are displayed during view
 * rendering.
 */
public final class ViewRequest {
	
	/** Model matrix used in conjunction with view of scene */
	private Transform3D modelTransform;
	/** View projection used to determine frustum culling */
	private ViewProjection viewProjection;
	
	/** Viewport of the view */
	private Rectangle viewport;
	/** Max visible range from camera */
	private double distanceRange;
	/** Maximum number of pixels per voxel */
	private double maxPixelsPerVoxel;
	/** The relative time of the frame to draw */
	private double frameTime;
	
	/** True if frustum culling is requested */
	private boolean cullingEnabled;
	
	/** The number of voxels wide to represent a single tile. The number of
	 * voxels within the volume is voxelCount ^ 3 */
	private int voxelCountPerTileSide;
	
	/**
	 * Creates a new view request
	 * @param transform Model transform for the scene
	 * @param modelView The view projection of the scene camera
	 * @param viewport The viewport of the scene
	 * @param distanceRange The maximum draw distance of camera
	 * @param maxPixels Maximum number of pixels per voxel, 0 for the default
	 * of 2
	 * @param frameTime Frame time, used to touch cached objects
	 * @param doCulling True if frustum culling is to be performed
	 */
	public ViewRequest(Transform3D transform, ViewProjection modelView,
		Rectangle viewport, double distanceRange, double maxPixels,
		double frameTime, boolean doCulling) {
		this.modelTransform = transform;
		this.viewProjection = modelView;
		this.viewport = viewport;
		this.distanceRange = distanceRange;
		// Only exactly 0 selects the default of 2. Other values are kept as given.
		this.maxPixelsPerVoxel = (maxPixels == 0.0 ? 2.0 : maxPixels);
		this.frameTime = frameTime;
		this.cullingEnabled = doCulling;
		
		// Every tile uses 64 voxels per side.
		voxelCountPerTileSide = 64;
	}
	
	/** @return View projection passed in to the object */
	public final ViewProjection getViewProjection() { return viewProjection; }
	/** @return Camera's model transform */
	public final Transform3D getModelTransform() { return modelTransform; }
	/** @return Get the max screen pixels per voxel */
	public final double getMaxPixelsPerVoxel() { return maxPixelsPerVoxel; }
	/** @return Get the max visible range from camera */
	public final double getDistanceRange() { return distanceRange; }
	/** @return Frame time set into the request */
	public final double getFrameTime() { return frameTime; }
	/** @return Get the voxel count along one side of a tile */
	public final int getVoxelCountPerTileSide(TileIndex tile) { 
		return voxelCountPerTileSide;
	}
	
	/**
	 * Tests whether the specified request has the same transform, projection,
	 * distance range, pixels per voxel and culling state.
	 * @param test Test request to compare with
	 * @return True if the requests are compatible
	 */
	public final boolean isCompatible(ViewRequest test) {
		// Viewport and frame time are not compared, so a later frame with an unchanged camera
		// counts as compatible.
		if (test==null) { return false; }
		
		// Test transform and MVP
		if (modelTransform == null ? test.modelTransform != null
			: test.modelTransform == null || !modelTransform.same(test.modelTransform)) { return false; }
		if (!viewProjection.same(test.viewProjection)) { return false; }
		if (distanceRange != test.distanceRange) { return false; }
		if (maxPixelsPerVoxel != test.maxPixelsPerVoxel) { return false; }
		if (cullingEnabled != test.cullingEnabled) { return false; }
		
		return true;
	}
	
	/**
	 * Tests whether the specified spatial box is visible
	 * @param spatialBounds Box to test
	 * @return True if visible
	 */
	public final boolean isVisibleSpatialBox(SpatialBounds spatialBounds) {
		// Construct bound box from spatial bounds
		OBounds3D bounds = OBounds3D.fromBounds(spatialBounds);

		// distanceRange is passed on as the far visibility limit.
		return ViewRenderManager.isBoxVisible(viewProjection, distanceRange,
				bounds, modelTransform);
	}
	
	/**
	 * Get the view distance of a tile and the view size of one cell step on Z
	 * @param level Level of tile to get distance for
	 * @param tileGrid The grid indexing the tiles of the level
	 * @param index Index of the tile to get distance to
	 * @return X component is the view distance, Y component is the spatial size
	 */
	public final Point2D.Double getTileViewDistanceAndSize(int level,
		Grid3D tileGrid, TileIndex index) {
		
		// Uses the center of the tile, and a point one cell size away on Z
		OPoint3D basePoint, voxelPoint, temp1;
		temp1 = OPoint3D.fromCoordinate(
			tileGrid.getTileCenter(index.getGridIndex()), true);
		
		// Compute point displaced on Z by the cell size
		basePoint = temp1;
		voxelPoint = temp1.move(0.0, 0.0, tileGrid.getCellSizeZ());
		
		// The model transform is applied before the view projection, and in the same order for
		// both points.
		if (modelTransform != null) {
			modelTransform.transform(basePoint, basePoint);
		}
		
		viewProjection.worldToView(basePoint, basePoint);
		
		// Transform the voxel point to view coordinates
		if (modelTransform != null) {
			modelTransform.transform(voxelPoint, voxelPoint);
		}
		viewProjection.worldToView(voxelPoint, voxelPoint);
		
		double tileViewDist, voxelSize;
		// Length in view coordinates, taken as the distance of the tile centre from the camera.
		tileViewDist = basePoint.getLength();
		voxelSize = voxelPoint.getDistance(basePoint);
		
		Point2D.Double result;
		result = new Point2D.Double(tileViewDist, voxelSize);
		
		return result;
	}
	
	/**
	 * Get the view size of a voxel in a tile. This can be used to determine
	 * whether the tile covers enough screen size to be refined into more
	 * detailed tiles
	 * @param level Level of tile to get distance
	 * @param tileGrid Grid indexing tiles at level of interest
	 * @param index Index of the tile to get size of
	 * @return View pixels per voxel, <code>maxPixelsPerVoxel</code> to check
	 */
	public final double getTileVoxelSizeInViewPixels(int level, Grid3D tileGrid,
		TileIndex index) {
		Point2D.Double sizeDist = getTileViewDistanceAndSize(level, tileGrid,
			index);
		
		// Get distance and voxel view size
		double tileViewDist = sizeDist.x;
		double voxelSize = sizeDist.y;
		
		// Compute voxel size relative to view raster size at scene distance
		double voxelViewSize;
		// The projected length of one Z cell is split into 64 voxels and then divided by the pixel
		// size at the tile distance. For example, a length of 128 gives 2 per voxel, and a pixel
		// size of 0.5 then gives 4 pixels.
		voxelViewSize = voxelSize / voxelCountPerTileSide;
		voxelSize = voxelViewSize / viewProjection.getRaster()
			.getPixelSizeAtDistance(tileViewDist);
		
		return voxelSize;
	}
}
