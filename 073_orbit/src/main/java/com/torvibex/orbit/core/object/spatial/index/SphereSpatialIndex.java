package com.torvibex.orbit.core.object.spatial.index;

import com.torvibex.orbit.core.geom.Grid3D;
import com.torvibex.orbit.core.geom.GridPoint3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * Buckets spheres into a regular grid by the cell that holds each centre. The grid starts at the
 * minimum corner of the sphere bounds. setCellSize must run before any other method, since grid
 * stays null until then.
 */
public final class SphereSpatialIndex {
	// Attributes.
	private ArrayList<SphereObject> objects;
	/**
	 * Computed once from the list in the constructor; later changes to the list do not update it.
	 */
	private SpatialBounds bounds;
	private Grid3D grid;

	/**
	 * Creates a new sphere spatial index.
	 */
	public SphereSpatialIndex(ArrayList<SphereObject> objects) {
		// Set the stored values.
		this.objects = objects;
		// Find the bounds of the spheres.
		bounds=SphereObject.getBounds(objects);
		}

	/**
	 * Gets the cell size for this index.
	 */
	public final double getCellSize() {
		// Return the size of the x cell.
		return grid.getCellSizeX();
		}

	/**
	 * Sets the cell size for this index.
	 */
	public final void setCellSize(double cellSize) {
		// Create the grid based on the cell size.
		grid=new Grid3D(bounds.getMinX(),bounds.getMinY(),bounds.getMinZ(),cellSize,cellSize,cellSize);
		}

	/**
	 * Computes the histogram for a cell size.
	 */
	public final TreeMap<GridPoint3D,MInteger> getCellSizes() {
		// Create the counts for each of the cells.
		TreeMap<GridPoint3D,MInteger> cellSizes=new TreeMap<GridPoint3D,MInteger>();
		// Create a current cell.
		GridPoint3D currentCell=new GridPoint3D();
		// Go through all of the objects.
		for (SphereObject object : objects) {
			// Get the cell containing this object.
			grid.getCellIndex(object.getCenter(),currentCell);
			// Get the size of this cell.
			MInteger cellSize=cellSizes.get(currentCell);
			// Check if this is the first time a size has been used.
			if (cellSize==null) {
				// Add a new size of 1.
				cellSizes.put(currentCell.copy(),new MInteger(1));
				}
			else
				// Increase the size of this cell.
				cellSize.increase();
			}
		// Return the cell sizes.
		return cellSizes;
		}

	/**
	 * Computes the average of the largest cell sizes.
	 */
	public final double getLargestCellSize(TreeMap<GridPoint3D,MInteger> cellSizes,int largestCount) {
		// Create an array to store the sizes.
		ArrayList<Integer> sizes=new ArrayList<Integer>(cellSizes.size());
		// Go through all of the cell sizes.
		for (MInteger cellSize : cellSizes.values()) {
			// Add this cell size to the list.
			sizes.add(Integer.valueOf(cellSize.get()));
			}
		// Sort the sizes.
		Collections.sort(sizes);
		// Check if we have too large a count.
		if (largestCount>sizes.size()) {
			// Limit the count to what we have.
			largestCount=sizes.size();
			}
		// Create the sum.
		double sum=0;
		// Go through the largest sizes.
		for (Integer cellSize : sizes.subList(sizes.size()-largestCount,sizes.size())) {
			// Add the size to the sum.
			sum+=cellSize;
			}
		// Return the average size.
		return sum/largestCount;
		}

	/**
	 * Gets the cell objects for a cell size.
	 */
	public final TreeMap<GridPoint3D,ArrayList<SphereObject>> getCellObjects() {
		// Create the objects for each of the cells.
		TreeMap<GridPoint3D,ArrayList<SphereObject>> cellObjects=new TreeMap<GridPoint3D,ArrayList<SphereObject>>();
		// Create a current cell.
		GridPoint3D currentCell=new GridPoint3D();
		// Go through all of the objects.
		for (SphereObject object : objects) {
			// Get the cell containing this object.
			grid.getCellIndex(object.getCenter(),currentCell);
			// Get the list of cell objects.
			ArrayList<SphereObject> cellList=cellObjects.get(currentCell);
			// Check if this is the first time this cell has been used.
			if (cellList==null) {
				// Add a new list for this cell.
				cellObjects.put(currentCell.copy(),cellList=new ArrayList<SphereObject>());
				}
			// Add the object to the objects.
			cellList.add(object);
			}
		// Return the cell objects.
		return cellObjects;
		}

	/**
	 * Gets the combination sphere object for a list of objects in a cell.
	 */
	public final SphereObject getCellSphere(int id,GridPoint3D cell,ArrayList<SphereObject> cellObjects) {
		// Compute the center of the cell.
		final double centerX=grid.getCellPositionX(cell.x)+0.5*grid.getCellSizeX();
		// The centre is the middle of the cell, not the centroid of the members. A member may
		// reach outside its cell, so the radius takes each member's far edge. With cell size 10
		// starting at 0, cell (0,0,0) is centred at (5,5,5), and a member at (6,5,5) with radius 2
		// gives radius 3. An empty list gives radius 0.
		final double centerY=grid.getCellPositionY(cell.y)+0.5*grid.getCellSizeY();
		final double centerZ=grid.getCellPositionZ(cell.z)+0.5*grid.getCellSizeZ();
		// Create the center point.
		OPoint3D center=new OPoint3D(centerX,centerY,centerZ,false);
		// Keep track of the combination radius.
		double combinationRadius=0;
		// Go through each of the cell objects.
		for (SphereObject cellObject : cellObjects) {
			// Compute the distance between the points.
			double distance=center.getDistance(cellObject.getCenter());
			// Compute the combined radius.
			combinationRadius=Math.max(combinationRadius, distance+cellObject.getRadius());
			}
		// Create the combination sphere.
		return new SphereObject(id,center,combinationRadius);
		}
	}
