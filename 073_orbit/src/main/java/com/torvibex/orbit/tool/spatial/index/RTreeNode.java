/*
 * Stores spatial box objects in a tree of nodes, where each node is either a leaf holding objects
 * or an inner node holding three children. insert walks down from the root, grows each visited
 * node's bounds to cover the new box, and picks the child whose bounds overlap that box most. It
 * then adds the object to the leaf it reaches and splits that leaf into three sorted groups once
 * it holds more than eight objects. Both queries prune by node bounds and then test each stored
 * object.
 */
package com.torvibex.orbit.tool.spatial.index;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.box.SortLeftToRight;
import com.torvibex.orbit.core.object.spatial.box.SpatialBoxObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * an R-tree container
 * (a simplistic implementation splitting a full leaf into 3 sorted groups)
 */
final class RTreeNode {

	/**
	 * Union of every box inserted at or below this node; it only ever grows.
	 */
	private SpatialBounds bounds;
	/**
	 * Becomes null once the node has children, so objects and children are never both set.
	 */
	private ArrayList<SpatialBoxObject> objects;
	// Sub-nodes are stored only if there is no objects
	private RTreeNode[] children;
	private final static SortLeftToRight sorter = new SortLeftToRight();

	/**
	 * @param obj List of objects held by this node (used directly, not copied)
	 */
	private RTreeNode(ArrayList<SpatialBoxObject> obj) {
		bounds = new SpatialBounds();
		objects = obj;
		for (SpatialBoxObject object : objects) {
			bounds.add(object.getBoundingBox());
		}
	}

	RTreeNode() {
		this(new ArrayList<SpatialBoxObject>());
	}

	/**
	 * @return Area of overlap between the node bounds and the specified bounds
	 * 0 if no overlap
	 */
	private static double overlapArea(RTreeNode a, SpatialBounds b) {
		// Invalid node bounds, as for an empty node, count as no overlap. For example, node
		// [0,10]x[0,10] and b [5,15]x[8,20] give width 5, height 2 and area 10, while edges that
		// only touch give 0.
		SpatialBounds s = a.bounds;
		if (s.isInvalid())
			return 0.0d;
		double right = Math.min(s.getMaxX(), b.getMaxX());
		double left = Math.max(s.getMinX(), b.getMinX());
		double width = right - left;
		if (width <= 0.0d)
			return 0.0d;
		double top = Math.min(s.getMaxY(), b.getMaxY());
		double bottom = Math.max(s.getMinY(), b.getMinY());
		double height = top - bottom;
		if (height <= 0.0d)
			return 0.0d;
		return width * height;
	}

	/**
	 * @return Sub-leaf index
	 */
	private int chooseChild(SpatialBounds bounds) {
		// Invalid bounds, and boxes that overlap no child, go to child 0. On a tie the lowest
		// index wins, because only a strictly larger area replaces best.
		if (bounds.isInvalid())
			return 0;
		int best = 0;
		double size = overlapArea(children[0], bounds);
		for (int i = 1; i < children.length; i++) {
			double area = overlapArea(children[i], bounds);

			if (area > size) {
				best = i;
				size = area;
			}
		}
		return best;
	}

	final SpatialBounds getBounds() {
		return bounds;
	}

	final void insert(SpatialBoxObject obj, SpatialBounds b2d) {
		RTreeNode node = this;
		while (true) {

			// Each node on the path is enlarged before descending, so a parent's bounds always
			// cover its children's objects.
			node.bounds.add(b2d);

			if (node.children == null) {
				// it's a leaf
				node.objects.add(obj);

				// Leaves grow one object at a time here and children start with three each, so a
				// split always happens at nine objects: ch is 3, ch2p is 6, and the groups are
				// [0,3), [3,6) and [6,9).
				if (node.objects.size() > 8) {
					// Sort all items if more than 8 objects per node
					Collections.sort(node.objects, sorter);

					int ch = node.objects.size() / 3;
					int ch2p = ch + node.objects.size() / 3;


					// The sublists are copied because the new nodes keep their lists directly and
					// node.objects is dropped.
					RTreeNode a = new RTreeNode(
							new ArrayList<SpatialBoxObject>(node.objects.subList(0, ch)));
					RTreeNode b = new RTreeNode(
							new ArrayList<SpatialBoxObject>(node.objects.subList(ch, ch2p)));
					RTreeNode c = new RTreeNode(
							new ArrayList<SpatialBoxObject>(node.objects.subList(ch2p,
									node.objects.size	())));
					node.children = new RTreeNode[]{a, b, c};
					node.objects = null;
				}

				break;
			}



			int index = node.chooseChild(b2d);
			node = node.children[index];
		}
	}

    final void collectOverlapping(SpatialBounds bounds, ArrayList<SpatialBoxObject> foundObject) {
        // A node whose bounds miss the query is skipped along with all its descendants. Since
        // children and objects are never both set, only one of the two loops runs.
        if(this.bounds.hasOverlap2D(bounds)) {
            if (children != null) {
                for(int i=0; i<children.length; i++) {
                    children[i].collectOverlapping(bounds,foundObject);
                }
            }
            if(objects != null) {
                for(int i=0; i<objects.size(); i++) {
                    if(objects.get(i).hasBoundingBoxOverlap(bounds)) {
                        foundObject.add(objects.get(i));
                    }
                }
            }
        }
    }

	final void collectContaining(double x, double y, ArrayList<SpatialBoxObject> foundObject) {
		// Uses the same pruning as collectOverlapping, but tests node and object bounds against a
		// point.
		if (bounds.containsXY(x, y)) {
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					children[i].collectContaining(x, y, foundObject);
				}
			}
			if (objects != null) {
				for (int i = 0; i < objects.size(); i++) {
					if (objects.get(i).getBoundingBox().containsXY(x, y)) {
						foundObject.add(objects.get(i));
					}
				}
			}
		}
	}
}
