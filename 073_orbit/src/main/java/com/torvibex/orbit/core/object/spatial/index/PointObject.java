package com.torvibex.orbit.core.object.spatial.index;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Pairs a caller-chosen index with a point; the spatial index moves these objects between groups
 * without changing either value.
 */
public final class PointObject {
	// Attributes.
	private int index;
	private OPoint3D point;

	/**
	 * Creates a new point object.
	 */
	public PointObject(int index,OPoint3D point) {
		// Set the stored values.
		this.index = index;
		this.point = point;
		}

	/**
	 * Gets the index of this object.
	 */
	public final int getIndex() {
		// Return the stored value.
		return index;
		}

	/**
	 * Gets the point of this object.
	 */
	public final OPoint3D getPoint() {
		// Return the stored value.
		return point;
		}
	}
