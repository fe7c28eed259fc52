package com.torvibex.orbit.core.object.spatial.index;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * An octree node over points. Each node covers a cube centred on origin that reaches cellSize
 * along each axis either way, and each child covers one eighth of it. For bounds from (0,0,0) to
 * (8,4,2), create uses origin (0,0,0) and cellSize 1.25*8=10. Every point then falls in octant 7,
 * centred at (5,5,5) with reach 5, so it spans 0 to 10 on each axis. This is why create walks down
 * single-child nodes, and why the node it returns can have a depth above zero.
 */
public final class PointSpatialIndex {
	// Attributes.
	private int depth;
	/**
	 * Split point for the octants. A coordinate equal to the origin counts as the upper side
	 * because getIndex tests with <.
	 */
	private OPoint3D origin;
	/**
	 * Half the width of this node's cube; each level halves it.
	 */
	private double cellSize;
	/**
	 * Holds objects only while this node is a leaf, because split sets it to null. A leaf can hold
	 * more than the group size when the depth limit stops splitting, for example with many
	 * identical points.
	 */
	private ArrayList<PointObject> objects;
	/**
	 * Null for a leaf. Otherwise it has eight slots in getIndex order, with null in each octant
	 * that received no object, so every walk over it must skip nulls.
	 */
	private PointSpatialIndex[] children;
	/**
	 * Bounds and object count are only set from outside; nothing in this class computes them.
	 */
	private OBounds3D bounds;
	private long objectCount;

	/**
	 * Creates a new point group.
	 */
	private PointSpatialIndex(int depth,OPoint3D origin,double cellSize,ArrayList<PointObject> objects) {
		// Set the stored values.
		this.depth = depth;
		this.origin = origin;
		this.cellSize = cellSize;
		// The root keeps the caller's list itself. Split later drops the reference without
		// emptying the list.
		this.objects = objects;
		// Reset the children.
		children = null;
		// Reset the bounds.
		bounds = null;
		objectCount = 0;
		}

	/**
	 * Gets the objects of this group.
	 */
	public final ArrayList<PointObject> getObjects() {
		// Return the stored value.
		return objects;
		}

	/**
	 * Gets the children of this group.
	 */
	public final PointSpatialIndex[] getChildren() {
		// Return the stored value.
		return children;
		}

	/**
	 * Gets the bounds of this group.
	 */
	public final OBounds3D getBounds() {
		// Return the stored value.
		return bounds;
		}

	/**
	 * Sets the bounds of this group.
	 */
	public final void setBounds(OBounds3D bounds) {
		// Set the stored value.
		this.bounds = bounds;
		}

	/**
	 * Gets the object count of this tree.
	 */
	public final long getObjectCount() {
		// Return the stored value.
		return objectCount;
		}

	/**
	 * Sets the object count of this tree.
	 */
	public final void setObjectCount(long objectCount) {
		// Set the stored value.
		this.objectCount = objectCount;
		}

	/**
	 * Gets the depth within the tree.
	 */
	public final int getDepth() {
		// Return the stored value.
		return depth;
		}

	/**
	 * Counts the number of groups within this tree.
	 */
	private int countGroups() {
		// Check if we do not have any children.
		if (children==null)
			// Return 1 because this is a group.
			return 1;
		// Create the group count.
		int groupCount=0;
		// Go through all of the children.
		for (int i=0;i<children.length;i++) {
			// Get this child.
			PointSpatialIndex child=children[i];
			// Check that the child exists.
			if (child!=null)
				// Increase the group count by the number within that child.
				groupCount+=child.countGroups();
			}
		// Return the group count.
		return groupCount;
		}

	/**
	 * Counts the number of existing children of this group.
	 */
	private int getChildCount() {
		// Check if we do not have any children.
		if (children==null)
			// There are no children.
			return 0;
		// Count the children that exist.
		int childCount=0;
		// A count of exactly one lets create step past this node and guarantees that
		// getSingleChild finds a child.
		for (int i=0;i<children.length;i++) {
			if (children[i]!=null)
				childCount++;
			}
		// Return the child count.
		return childCount;
		}

	/**
	 * Gets the first existing child of this group.
	 */
	private PointSpatialIndex getSingleChild() {
		// Go through all of the children.
		for (int i=0;i<children.length;i++) {
			// Return the first child that exists.
			if (children[i]!=null)
				return children[i];
			}
		// No child was found.
		return null;
		}

	/**
	 * Finds the child whose octant contains a point.
	 */
	private PointSpatialIndex getIndex(OPoint3D point,PointSpatialIndex[] children) {
		// Compare the point with the origin on each axis.
		int octant=point.getZ()<origin.getZ()
				? point.getY()<origin.getY() ? point.getX()<origin.getX() ? 0 : 1
				: point.getX()<origin.getX() ? 2 : 3
				: point.getY()<origin.getY() ? point.getX()<origin.getX() ? 4 : 5
				: point.getX()<origin.getX() ? 6 : 7;
		// Return the child for this octant.
		return children[octant];
		}

	/**
	 * Finds the center of an octant in the division grid.
	 */
	private OPoint3D octantCenter(double directionX,double directionY,double directionZ) {
		// Compute the x coordinate of the point.
		final double x=origin.getX()+0.5*directionX*cellSize;
		// Compute the y coordinate of the point.
		final double y=origin.getY()+0.5*directionY*cellSize;
		// Compute the z coordinate of the point.
		final double z=origin.getZ()+0.5*directionZ*cellSize;
		// Create the coordinates of the point.
		return new OPoint3D(x,y,z,false);
		}

	/**
	 * Splits this group into smaller groups.
	 */
	private void split(int maximumGroupSize,int maximumGroupDepth) {
		// Check if we have a maximum group size.
		if (maximumGroupSize<=0)
			// Return doing nothing, this is the size of this group.
			return;
		// Check if this group is already smaller than the maximum.
		if (objects.size()<=maximumGroupSize)
			// Return doing no splitting.
			return;
		// Check if this tree has grown too deep.
		if (depth>=maximumGroupDepth)
			// Stop here in the tree.
			return;
		// Divide the group into smaller groups.
		children=new PointSpatialIndex[8];
		// Create the children.
		children[0]=new PointSpatialIndex(depth+1,octantCenter(-1.0,-1.0,-1.0),0.5*cellSize,new ArrayList<PointObject>());
		// Slot order must match getIndex: add 1 for x, 2 for y and 4 for z on or above the origin,
		// so slot 5 is (+x,-y,+z). Each child centre lies half the parent reach from the origin,
		// and its reach is half the parent's.
		children[1]=new PointSpatialIndex(depth+1,octantCenter(+1.0,-1.0,-1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[2]=new PointSpatialIndex(depth+1,octantCenter(-1.0,+1.0,-1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[3]=new PointSpatialIndex(depth+1,octantCenter(+1.0,+1.0,-1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[4]=new PointSpatialIndex(depth+1,octantCenter(-1.0,-1.0,+1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[5]=new PointSpatialIndex(depth+1,octantCenter(+1.0,-1.0,+1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[6]=new PointSpatialIndex(depth+1,octantCenter(-1.0,+1.0,+1.0),0.5*cellSize,new ArrayList<PointObject>());
		children[7]=new PointSpatialIndex(depth+1,octantCenter(+1.0,+1.0,+1.0),0.5*cellSize,new ArrayList<PointObject>());
		// Go through each of the objects.
		for (PointObject object : objects) {
			// Get the corresponding child.
			ArrayList<PointObject> list=getIndex(object.getPoint(),children).getObjects();
			// Add this object to that child.
			list.add(object);
			}
		// Reset the objects within this group.
		objects=null;
		// Go through each of the children.
		for (int i=0;i<children.length;i++) {
			// Get this child.
			PointSpatialIndex child=children[i];
			// Get the objects of the child.
			ArrayList<PointObject> childObjects=child.getObjects();
			// Check if there are no objects in this child.
			if (childObjects.size()==0)
				// Just remove this empty child and do nothing.
				children[i]=null;
			else
				// Split the child in the same way as this group.
				child.split(maximumGroupSize,maximumGroupDepth);
			}
		}

	/**
	 * Adds the groups within this group to a group list.
	 */
	private void collectGroups(ArrayList<ArrayList<PointObject>> groups) {
		// Check if there are no children.
		if (children==null)
			// Add the objects of this group.
			groups.add(objects);
		else {
			// Go through all of the children.
			for (int i=0;i<children.length;i++) {
				// Get this child.
				PointSpatialIndex child=children[i];
				// Check that the child exists.
				if (child!=null)
					// Add the groups in this child.
					child.collectGroups(groups);
				}
			}
		}

	/**
	 * Gets the groups within this group.
	 */
	public final ArrayList<ArrayList<PointObject>> getGroups() {
		// Create the new list of groups.
		ArrayList<ArrayList<PointObject>> groups=new ArrayList<ArrayList<PointObject>>();
		// Collect the groups.
		collectGroups(groups);
		// Return the groups.
		return groups;
		}

	/**
	 * Gets the number of leaf nodes within this spatial index.
	 */
	public final int getLeafNodeCount() {
		// Check if we do have children.
		if (children!=null) {
			// Count all of the leaf nodes in the children.
			int leafNodeCount=0;
			// Go through each of the children.
			for (PointSpatialIndex child : children) {
				// Check if the child exists.
				if (child!=null)
					// Add the leaf nodes in this child.
					leafNodeCount+=child.getLeafNodeCount();
				}
			// Return the leaf node count.
			return leafNodeCount;
			}
		// If we have no children this group is a leaf node.
		else
			// This group is the leaf node and only one.
			return 1;
		}

	/**
	 * Creates a new spatial index.
	 */
	public static PointSpatialIndex create(ArrayList<PointObject> objects,int maximumGroupSize) {
		// Print information about what is going on.
		Message.print("PointSpatialIndex","Sorting "+objects.size()+" objects into groups of size "+maximumGroupSize);
		// Find the bounds of the objects.
		OBounds3D bounds=new OBounds3D();
		// Go through each of the objects.
		for (PointObject object : objects) {
			// Add the bounds of this object.
			bounds.add(object.getPoint());
			}
		// Get the origin point of the data.
		OPoint3D origin=bounds.getMin();
		// Print the origin that is used.
		Message.print("PointSpatialIndex","Origin point is "+origin);
		// Compute the cell size.
		double cellSize=1.25*Math.max(bounds.getSizeX(),Math.max(bounds.getSizeY(),bounds.getSizeZ()));
		// Print out the cell size.
		Message.print("PointSpatialIndex","The cell size is "+cellSize);
		// Create the spatial index.
		PointSpatialIndex root=new PointSpatialIndex(0,origin,cellSize,objects);
		// Split the index into smaller groups.
		root.split(maximumGroupSize,20);
		// Go through the index searching for the smallest node containing all of the points.
		PointSpatialIndex spatialIndex=root;
		// Continue along the spatial index going down the path with only one child until there are more at that point in the path.
		while (spatialIndex.getChildCount()==1) {
			// Go to this single child.
			spatialIndex=spatialIndex.getSingleChild();
			}
		// Print out what happened.
		Message.print("PointSpatialIndex","Split "+objects.size()+" objects into "+spatialIndex.countGroups()+" groups");
		// Return the spatial index.
		return spatialIndex;
		}
	}
