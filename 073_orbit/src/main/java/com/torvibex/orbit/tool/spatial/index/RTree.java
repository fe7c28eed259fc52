package com.torvibex.orbit.tool.spatial.index;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.box.SpatialBoxObject;

import java.util.ArrayList;

/**
 * Thin wrapper over a root node that starts as an empty leaf and grows in place; the root is never
 * replaced.
 */
public final class RTree {

	private RTreeNode root;

	public RTree() {
		root = new RTreeNode();
	}

	public final SpatialBounds getBoundingBox() {
		return root.getBounds();
	}

	/**
	 * Add this object to the R-Tree index
	 */
	public final void addObject(SpatialBoxObject object) {
		SpatialBounds bounds = object.getBoundingBox();
		root.insert(object, bounds);
	}

	/**
	 * Find objects in the R-Tree index which have a bounding box overlapping with specified bounds
	 */
	public final void findObjects(SpatialBounds extent, ArrayList<SpatialBoxObject> out) {
		// Results are appended to out; the list is not cleared first. The same holds for the
		// coordinate lookup.
		root.collectOverlapping(extent, out);
	}

	/**
	 * Find objects in the R-Tree index which have a bounding box that contains this coordinate
	 */
	public final void findObjects(double x, double y, ArrayList<SpatialBoxObject> out) {
		root.collectContaining(x, y, out);
	}
}
