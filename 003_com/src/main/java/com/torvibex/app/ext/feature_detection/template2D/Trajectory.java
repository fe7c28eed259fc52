package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trajectory lines by reference, without copying the list. A null list makes
 * getLinesCount and getLine(int) throw.
 */
public class Trajectory
{
	// lines
	private List<SpatialLine> lines;

	
	
	public Trajectory(List<SpatialLine> lines)
	{
		// initialize
		this.lines = lines;
	}
	
	
	
	protected int getLinesCount()
	{
		// return
		return lines.size();
	}
	
	protected SpatialLine getLine(int index)
	{
		return lines.get(index);
	}
	
	/**
	 * Returns the first segment, across all lines in order, onto which the location projects
	 * within the segment's length. Only the projection parameter is tested, so the point's
	 * sideways offset from the segment does not matter.
	 */
	protected OLine3D getLine(Coord3dDouble my_location)
	{
		// validate
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		
		// initialize
		OPoint3D my_point = OPoint3D.fromCoordinate(my_location, true);
		
		// ********************************************************************************************************************************************
		// *** algorithm to find OLine3D of the trajectory in which the provided location lies self.
		// ********************************************************************************************************************************************
		// --- 1. iterate through lines to find the one which contains the provided coordinate.
		for (SpatialLine line : lines) {
			// Lines with fewer than two coordinates yield no segments. The negated tests below
			// keep both ends inclusive (0 and 1 match) and also accept a NaN projection.
			Coordinate[] coordinates = line.listCoordinates();
			// --- 2. iterate through internal OLine3D of 'line' to find one which contains the provided coordinate.
			for (int index = 0; index < coordinates.length - 1; index++) {
				// --- 3. create OLine3D
				OLine3D my_line = OLine3D.fromCoordinates(coordinates[index], coordinates[index+1]);
				// --- 4. check if OLine3D contains my location
				double my_projection = my_line.getProjection(my_point);
				// --- 5. check my_projection
				if (!(my_projection < 0.0) && !(my_projection > 1.0)) {
					// => projection is between 0 and 1 => OLine3D contains my location.
					return my_line;
				}
				// otherwise, continue iteration.
			}
		}

		// if none, return null
		return null;
	}
	
	
	
	// ****************************************************************************************************************************************************
	// --- PUBLIC STATIC METHODS FOR TRAJECTORY IN 3D ---
	// ****************************************************************************************************************************************************

	/**
	 * Gets the trajectory from the 'Trajectory' parameter path.
	 * @param detector	detector of this feature type.
	 * @return trajectory with coordinates referenced to the detector's CRS.
	 */
	protected static Trajectory getTrajectory(Template2DDetector detector) throws Exception
	{
		String trajectory_path = detector.params._trajectoryPath;
		List<SpatialLine> my_trajectory;
		// When FileUtils.getLines yields null this returns null, so callers must check for it.
		if ((my_trajectory = FileUtils.getLines(Template2DDetector.MODULE, trajectory_path)) == null) {
			return null;
		}
		
		// get CRS of the trajectory
		String trajectory_crs = DataSetCRS.getResourceCRS(trajectory_path);
		
		// transform coordinates to detector CRS.
		List<SpatialLine> lines = new ArrayList<>();
		for (SpatialLine line : my_trajectory) {
			// Every line is reprojected into the detector CRS so later geometry uses the same
			// system as the rest of the detector.
			lines.add((SpatialLine)line.transformCRS(trajectory_crs, detector.DETECTOR_CRS));
		}
		
		// validate lines
		if (lines.isEmpty()) {
			return null;
		}
		
		// return Trajectory
		return new Trajectory(lines);
	}

	
	
	/**
	 * Divides the area of the trajectory into squares of size 'cellSize'.
	 * @param areaOfInterest	area of the trajectory in the detector CRS.
	 * @param cellSize			size of the cell.
	 * @return list of SpatialBounds {@code SpatialBounds[]} representing each square.
	 */
	protected static SpatialBounds[] divideArea(SpatialArea areaOfInterest, double cellSize) 
	{
		// initialize area of interest bounds
		SpatialBounds aoi_bounds = areaOfInterest.getBoundingBox();
		// Cells are anchored at the box's min corner and step by cellSize, so the last row and
		// column may reach past the max. Example: minX 0, maxX 25, cellSize 10 gives x = 0, 10,
		// 20, and the last cell spans 20 to 30. cellSize must be positive or the loops never end.
		List<SpatialBounds> cells = new ArrayList<>();
		
		// iterate through each square
		for (double x = aoi_bounds.getMinX(); x < aoi_bounds.getMaxX(); x += cellSize) {
			for (double y = aoi_bounds.getMinY(); y < aoi_bounds.getMaxY(); y += cellSize) {
				// create new bounds for square 2D
				SpatialBounds cell = SpatialBounds.fromXY(x, y, x + cellSize, y + cellSize);

				// add if it is within area of interest
				if (cell.hasOverlap2D(aoi_bounds)) {
					// Overlap is tested against the bounding box, not the area's outline, so cells
					// inside the box but outside the shape are kept.
					cells.add(cell);
				}
			}
		}
		
		// return as array
		return cells.toArray(new SpatialBounds[cells.size()]);
	}
	
}
