package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A regular grid of GridCell over the extended area bounds. Each cell gets a surface angle from
 * the points around it.
 */
public class GridMap { 
	
	private SpatialArea area;
	private TrajectoryReader reader;
	private List<GridCell> cells;
	private SpatialBounds bounds;	
	private double cellSize;
	
	protected GridCell[][] grid;
    
	
    public GridMap(SpatialArea area, TrajectoryReader reader) { 
        this.area = area;
        this.reader = reader;
    }
    
	protected void map(SpatialBounds bounds, RuttingDetector detector, double progressFactor) {   
		
		// Read detection parameters
		cellSize = detector.params._gridCellSize;
		int angleType = detector.params._angleOfInterest;
		double winParallel	= detector.params._winParallel;
		double winPerpend	= detector.params._winPerpend;
		int minNumPts		= detector.params._minNumPtsContext;
		double groundOffset	= detector.params._groundOffset;
		double groundThickness = detector.params._groundThickness;

		// Expand bounds to include parallel and perpendicular context windows for gridcell processing.
		SpatialBounds boundsExt = (bounds != null) ? bounds.copy() : area.getBoundingBox();
		// The margin is the larger of the two window sizes and is applied on every side.
		if(winParallel > winPerpend)
			boundsExt.extendMargin(winParallel, false);
		else
			boundsExt.extendMargin(winPerpend, false);
		this.bounds = boundsExt;
		
		// Collect all 3D coordinates inside the extended bounds for terrain context
		List<Coord3dDouble> pts = Utils.getCoordinates(detector, boundsExt);   
		
		// Calculate the number of cells in x and y direction
		int gridSizeX = (int) Math.ceil(boundsExt.getSizeX() / cellSize);
		int gridSizeY = (int) Math.ceil(boundsExt.getSizeY() / cellSize);
		grid = new GridCell[gridSizeY][gridSizeX];

		// Iterate over the grid cells
		List<Coord3dDouble> _pts = new ArrayList<>();
		for(int j = 0; j < gridSizeY; j++) {
			// One step is reported per finished row. With 4 rows and progressFactor 1, three steps
			// of 0.25 are reported during this call.
			if (j != 0) {
				detector.updateMonitorBy((progressFactor * 1.0)/((1.0)*gridSizeY));
            }
			for(int i = 0; i < gridSizeX; i++) {
				
				// Cancel or stop requested
				if(detector.monitorStopOrCancel()) {
					// Returning here leaves the remaining grid entries null.
					return;
				}
				
				// Get the cell bounds
				double minX = boundsExt.getMinX() + i * cellSize;
				double maxX = boundsExt.getMinX() + (i + 1) * cellSize;
				double minY = boundsExt.getMinY() + j * cellSize;
				double maxY = boundsExt.getMinY() + (j + 1) * cellSize;

				// Create a grid cell and store it in the grid
				grid[j][i] = new GridCell(SpatialBounds.fromXY(minX, minY, maxX, maxY));
				
				// Get the trajectory line at the cell center and the cell points
				OLine3D line = reader.getTrajectoryOLine(grid[j][i]
						.bounds.getCenter2D());				
				List<Coord3dDouble> pts_i = collectCellPoints(grid[j][i], line, pts, winParallel, winPerpend, groundOffset, groundThickness);
				// Only cells that overlap the area and hold at least minNumPts points get an
				// angle; all others keep a null angle. A cell whose centre lies outside the area
				// polygon is still computed but flagged as border.
				if(pts_i != null && pts_i.size() >= minNumPts) {					
					if(area.hasOverlap(grid[j][i].bounds)) {
						if(!contains(grid[j][i].getCenterCoordinate())) {
							grid[j][i].setBorderCell();
						}
						grid[j][i].calculateAngleAndMaxZ(line, pts_i, angleType);
					}
				}
			}
		}		
	}
	
	/**
     * Collects all points inside a specific grid cell and within surface limits.
     *
     * @param cell - The {@link GridCell} object to retrieve points from.
     * @param line - The {@link OLine3D} object used as reference trajectory to define surface limits.
     * @param pts - A list of all collected 3D coordinate points.
     * @param winParallel - Size of the parallel context window in meters.
     * @param winPerpend - Size of the perpendicular context window in meters.
     * @param groundOffset - Offset in meters above trajectory to include relevant surface points.
     * @param groundThickness - Thickness of the ground layer in meters to include relevant surface points.
     * @return A list of all 3D coordinate points inside the specified cell and surface limits.
     */
    private List<Coord3dDouble> collectCellPoints(GridCell cell, OLine3D line, List<Coord3dDouble> pts, double winParallel, double winPerpend, double groundOffset, double groundThickness) {
    	
		// Return null if it does not intersect with the module area.
		SpatialBounds bounds = cell.bounds;		
		// Cells outside the area return null and get no maxZ or averageZ.
		if(!area.hasOverlap(bounds)) {
			return null;
		}
		
		// Build perpendicular line at the cell center 
		OPoint2D point5Proj = cell.getCenterPoint();
    	OLine2D lineXY = LineUtils.to2D(line);
    	OLine2D lineXYPerp = lineXY.getPerpendicular(point5Proj);

        // Compute 1D position along trajectory and perpendicular line
    	double dist = lineXY.getProjection(point5Proj);
    	double distPerp = lineXYPerp.getProjection(point5Proj);
    	
        // Convert context window sizes from 2D map distance to 1D projected length.
    	double winParallelLength = LineUtils.convertToLineDistance(line, 0.5*winParallel);
    	double winPerpendLength = LineUtils.convertToLineDistance(lineXYPerp, 0.5*winPerpend);
    	
    	// Compute surface vertical limits
    	OPoint3D point3DProj = line.getProjectionPoint(point5Proj.to3D(line.getPoint(0.5).getZ()));
    	double zTop = point3DProj.getZ() + groundOffset;
    	// Example: trajectory height 100.0, groundOffset 0.5 and groundThickness 0.4 give a band
    	// from 100.3 to 100.7.
    	double zBottom = zTop - 0.5 * groundThickness;		
    	double zMax = zTop + 0.5* groundThickness;	// Used to store maxZ
    	
        // Filter points inside the cell and surface limits
    	List<Coord3dDouble> pts_i = new ArrayList<>();	// Points inside cell and within z limits
		for(Coord3dDouble coord : pts) {
			// Only points inside the cell's 2D bounds and the height band reach the window test
			// below.
			if(!bounds.contains2D(coord))
				continue;
			if(coord.getZ() < zBottom)
				continue;
			if(coord.getZ() > zMax)
				continue;
			pts_i.add(coord);		
    	}
    	List<Coord3dDouble> pts2 = new ArrayList<>();
		for(Coord3dDouble pt : pts_i) {
			
			OPoint2D p = OPoint2D.fromCoordinate(pt, true);
			double distProj = lineXY.getProjection(p);
			if(distProj < dist-winParallelLength)
				continue;
			if(distProj > dist+winParallelLength)
				continue;
			
			double distPerpProj = lineXYPerp.getProjection(p);
			if(distPerpProj < distPerp-winPerpendLength)
				continue;
			if(distPerpProj > distPerp+winPerpendLength)
				continue;
			
			pts2.add(pt);
		}
		
		// Store maximum z limit and average z
		cell.maxZ = zMax;
        cell.averageZ = Statistics.getAverageZ(pts2);

    	return pts2;
    }
	
    /**
     * Checks if the point is contained within the spatial area.
     * 
     * @param point - The 2D {@link Coordinate}.
     * @return - {@code true} if the point is inside the {@link SpatialArea}.
     */
    protected boolean contains(Coordinate point) {
        // Tests against the area path polygon, not its bounding box.
        return this.area.getPath().contains(point.getX(), point.getY());
    }

	/**
	 * Checks if the area and grid overlap.
	 * 
	 * @param bounds - The {@link SpatialBounds} object of the grid.
	 * 
	 * @return - {@code true} if there is overlap. Otherwise, {@code false}.
	 */
	protected boolean hasOverlap(SpatialBounds bounds) {
		return this.area.hasOverlap(bounds);
	}

    /**
     * Retrieves the angle value of the specific {@link GridCell} where a point is located at. 
     * The angle can be null or the coordinate is above the grid z-limit. 
     * If the detected angle and the coordinate is under the z-limit, it is considered as rutting.
     * 
     * @param point - The {@link Coord3dDouble} point to check.
     * 
     * @return - The angle value as a {@link Double} and null if does not exist.
     */
    protected Double getAngle(Coord3dDouble point) {
    	
    	// floor is used rather than a plain cast because the cast truncates toward zero. With a
    	// cast, an x up to one cell left of the edge would map to column 0 instead of being
    	// rejected.
    	int i = (int) Math.floor((point.getX()-bounds.getMinX())/cellSize);
    	if(i<0)
    		return null;
    	int j = (int) Math.floor((point.getY()-bounds.getMinY())/cellSize);
    	if(j<0)
    		return null;
    	// j is checked first, so an empty grid never reaches grid[0]. All rows have the same
    	// length.
    	if(j >= grid.length || i >= grid[0].length)
    		return null;
    	
    	if(grid[j][i].isNull())
    		return null;
    	// Points above the cell's height band are not treated as rutting.
    	if(point.getZ() > grid[j][i].maxZ)
    		return null;    		
    	return grid[j][i].angle;
    }
    
	/**
	 * Retrieves a list of all cells in the grid.
	 * 
	 * @return - A {@link List} of {@link GridCell} objects.
	 */
	protected List<GridCell> getListOfCells() {
		
		// The list is built once, on the first call. If map() runs again and replaces grid, this
		// list still holds the earlier cells.
		if(cells != null)
			return cells;
		cells = new ArrayList<>();
		for(GridCell[] cellCol : grid) {
			for(GridCell cell : cellCol) {
				cells.add(cell); 
			}
		}
		return cells;
	}
	
	
    /**
     * As a non-static inner class, each cell belongs to a GridMap instance.
     */
    class GridCell {
        private SpatialBounds bounds;
        private OPoint2D centerPoint;
    	private Double angle;
    	private double maxZ;
    	private Double averageZ;
        private boolean border;
        
        public GridCell(SpatialBounds bounds) {
            border = false;
            this.bounds = bounds;
            this.centerPoint = new OPoint2D(this.bounds.getCenterX(), this.bounds.getCenterY(), true);
		}

        protected OPoint2D getCenterPoint() {
            return centerPoint;
        }

        protected SpatialBounds getBounds() {
            return bounds;
        }
        
        protected Coord2dDouble getCenterCoordinate() {
            return centerPoint.getCoordinate();
        }

		protected Coord3dDouble getCoordinate3D() {
			return centerPoint.to3D(averageZ).getCoordinate();
		}
		
		/**
		 * Computes and stores the surface vector and corresponding rut depth angle
		 * from a set of 3D coordinates. The angle can be {@code null} if the cell
		 * does not contain enough points for plane fitting.
		 *
		 * @param line - The {@link OLine3D} to get trajectory orientation from.
		 * @param pts - A {@link List} of {@link Coord3dDouble} points used for deriving the angle.
		 * @param angleType - The type of angle to calculate, using the RuttingClassifier integer constant.
		 */
		protected void calculateAngleAndMaxZ(OLine3D line, List<Coord3dDouble> pts, int angleType) {
			
			// Return if the provided coordinate list is null or empty
			if(pts == null || pts.isEmpty()) {
				return;
			}
			
			// Calculate the surface normal vector
			OPlane3D plane = PlaneFinder.getPlane(PointsUtils.toOPoints3D(pts));
			OPoint3D direction = null;
			if(plane != null)
				direction = plane.getNormal();			
			if(direction == null) {
				return;
			}
			// The centre height is the middle of the points' z range, not their average.
			SpatialBounds bounds = PointsUtils.getBounds(pts);
			Coord3dDouble centerCoord = new Coord3dDouble(this.bounds.getCenterX(),
					this.bounds.getCenterY(),
					bounds.getCenterZ());

			// Get the depth angle
			if(angleType == RuttingClassifier.ABSOLUTE_ANGLE)
				angle = TrajectoryReader.getAbsoluteAngle(centerCoord, direction);
			else if(angleType == RuttingClassifier.FORWARD_ANGLE)
				angle = TrajectoryReader.getForwardAngle(centerCoord, direction, line);
			else if(angleType == RuttingClassifier.RUTTING_ANGLE)
				angle = TrajectoryReader.getRuttingAngle(centerCoord, direction, line);
		}
		
		/**
		 * Returns the calculated angle between the surface and the trajectory.
		 * 
		 * @return - The angle value as a {@link Double} and {@code null} if does not exist.
		 */
		protected Double getAngle() {
			return angle;
		}

		/**
		 * Check if the angle exists.
		 * 
		 * @return - {@code true} if the angle is null. Otherwise, {@code false}.
		 */
		protected boolean isNull() {
			boolean isNull = false;
			if(angle == null)
				isNull = true;
			return isNull;
		}

        protected void setBorderCell() {
            border = true;
        }

        protected boolean isBorder() {
            return border;
        }

        protected boolean contains3D(Coord3dDouble point) {
            // Only the upper height limit is checked, so points below the band still count as
            // inside.
            if(bounds.contains2D(point) && point.getZ() <= maxZ) {
                return true;
            }
            return false;
        }

    }
       
}
