package com.torvibex.orbitx.uif.viewer.cursor.planes;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

/**
 * Class which defines a 3D plane, using an infinite perpendicular line to the plane, adding information to it.
 */
final class PlaneScore {

	/** Plane type (horizontal or vertical) */
	private String type;
	/** Line attached to this plane */
	private OLine3D line;
	/** Plane value (position along the line) */
	private double value;
	/** Plane extent */
	private double extent;
	/** Detected points count */
	private int pointCount;

	/** Cached plane value */
	private OPlane3D plane;
	/** Points used (counted) by this plane */
	private ArrayList<OPoint3D> points;

	/**
	 * Creates a new PlaneScore object, defined by all the parameters.<br>
	 * The cached OPlane3D attribute #plane and points list are set to null.
	 * @param type Plane type (horizontal or vertical)
	 * @param line Line attached to this plane
	 * @param value Plane value (position along the line)
	 * @param extent Plane extent
	 * @param pointCount Detected points count
	 */
	PlaneScore(String type, OLine3D line, double value, double extent, int pointCount) {
		// pointCount keeps the detected count and is never changed later, even after setPoints or
		// updateValue.
		super();
		this.type = type;
		this.line = line;
		this.value = value;
		this.extent = extent;
		this.pointCount = pointCount;
		this.plane = null;
		this.points = null;
	}

	/**
	 * Short name for type equals.
	 * @param other other type to compare
	 * @return is the type equal to #type
	 */
	final boolean matchesType(String other) {
		// A null argument throws NullPointerException, and a null type never matches. The finder
		// uses the types "hor" and "ver".
		return other.equals(this.type);
	}

	/**
	 * Returns the line perpendicular to the plane.
	 * @return the line perpendicular to the plane
	 */
	final OLine3D getLine() {
		return this.line;
	}

	/**
	 * Returns the plane extent.
	 * @return the plane extent
	 */
	final double getExtent() {
		return this.extent;
	}

	/**
	 * Returns the point count of the plane.
	 * @return the point count of the plane
	 */
	final int getPointCount() {
		return this.pointCount;
	}

	/**
	 * Returns the OPlane3D attribute.<br>
	 * If this attribute is null (not already calculated), constructs and return it.
	 * @return the OPlane3D object corresponding to the PlaneScore object
	 */
	final OPlane3D getPlane() {
		// Built lazily at the point at value on the line, with the line direction as normal.
		// updateValue clears the cache so the plane is rebuilt.
		if(this.plane == null) this.plane = OPlane3D.create(this.line.getPoint(this.value), this.line.getDirection());
		return this.plane;
	}

	/**
	 * Returns the points used by this plane.<br>
	 * Note : May be null if this list was not set.
	 * @return the points used by this plane
	 */
	final ArrayList<OPoint3D> getPoints() {
		// Returns null until setPoints is called.
		return this.points;
	}

	/**
	 * Sets the points used by this plane.
	 * @param points list or null
	 */
	final void setPoints(ArrayList<OPoint3D> points) {
		this.points = points;
	}

	/**
	 * Recalculates the value as a function of the measured points.
	 */
	final void updateValue() {
		OLine3D l = this.line;
		ArrayList<OPoint3D> lst = this.points;
		OPoint3D avg = OPoint3D.getListAverage(lst);
		// With no average, the value and the cached plane are left unchanged.
		if(avg == null) return;
		this.value = l.getProjection(avg);
		// The cached plane no longer matches the new value.
		this.plane = null;
	}

	/**
	 * Returns a string representation of the PlaneScore object, mainly for debugging purposes.
	 * @return a string representation of the PlaneScore object
	 */
	@Override
	public final String toString() {
		return "[PlaneScore:type=" + this.type + ",value=" + this.value + ",extent=" + this.extent + ",pointCount=" + this.pointCount + "]";
	}

}
