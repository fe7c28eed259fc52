/*
 * Holds one line of a ridge together with a point of interest on or near it. A segment is built
 * from a line, from two planes whose intersection gives the line and which marks it as a ridge, or
 * from a bare point with no line. Callers can later re-bound the line to two points, reverse it,
 * or move the point of interest onto the fitted line of nearby cloud points.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

public class RSegment {

	private OLine3D line;
	private Coord3dDouble poi;
	private boolean ridge;
	private OPlane3D[] planes;
	
	public RSegment(OLine3D line) {
		this.line = line;
		poi = line.getPoint(0.5).getCoordinate();
	}
	
	/**
	 * Needs at least two planes; only the first two set the line.
	 */
	public RSegment(OPlane3D[] planes) {
		line = Utils.getPlaneIntersection(planes[0], planes[1]);
		this.planes = planes;
		this.ridge = true;
	}
	
	public RSegment(OPoint3D poi) {
		ridge = false;
		this.poi = poi.getCoordinate();
	}

	protected OPoint3D getLinePoint(double param) {
		if(line == null)
			return null;
		return line.getPoint(param);
	}
	
	protected Coord3dDouble getLineCoord(double param) {
		if(line != null)
			return getLinePoint(param).getCoordinate();
		else
			return null;
	}
	
	protected void updateLine(OLine3D line) {
		this.line = line;
	}
	
	protected void updatePOI(OPoint3D p) {
		this.poi = p.getCoordinate();
	}
	
	/**
	 * Segments built from a line alone keep ridge false, so they return null here even though the
	 * line is set.
	 */
	protected OLine3D getLine() {
		if(ridge == true)
			return line;
		else
			return null;
	}
	
	/**
	 * Both points are projected onto the current line first, so the new bounded line keeps the old
	 * direction; needs a non-null line.
	 */
	protected void setLineBounds(OPoint3D p0, OPoint3D p1) {
		p0 = line.getProjectionPoint(p0);
		p1 = line.getProjectionPoint(p1);
		line = new OLine3D(p0, p1, true);
	}
	
	protected void setPOI(List<Coord3dDouble> points) {
		if(line == null)
			return;
		//first we need to get a point cloud corresponding to this line...
		//and in order is to be valid we need at least 5 values
		OLine3D l = line;
		final double step = 0.01;
		final double limit = 0.1;
		int minValues = 5;
		List<Coord3dDouble> values = new ArrayList<Coord3dDouble>();
		// Widens the search band by 0.01 from 0.02, while below 0.1, until at least five points
		// fall inside it.
		for(double s = 0.02; values.size() < minValues && s < limit; s += step) {
			values.clear();
			for(Coord3dDouble p : points) {
				if(l.getDistance(OPoint3D.fromCoordinate(p, true)) < s) {
					values.add(p);
				}
			}
		}
		// Too few points near the line leave the point of interest unchanged.
		if(values.size() < minValues)
			return;
		else {
			//then, we set the new poi as the point of the line closest to the input point
			Equation3D eq = new Equation3D(values);
			poi = eq.getClosestOnLine(line.getPoint(0.5).getCoordinate());
		}
	}
	
	/**
	 * Falls back to the line point at parameter 0.5 when no point of interest was set.
	 */
	protected Coord3dDouble getPOI() {
		if(poi == null)
			return line.getPoint(0.5).getCoordinate();
		else
			return poi;
	}
	
	protected void setPOI(Coord3dDouble poi) {
		this.poi = poi;
	}
	
	protected boolean isRidge() {
		return ridge;
	}
	
	protected boolean isStaticLine() {
		if(ridge == false)
			return true;
		else
			return false;
	}
	
	protected OPlane3D[] getPlanes() {
		return planes;
	}

	protected void swapDirection() {
		if(line == null)
			return;
		line = line.swapDirection();
	}

}
