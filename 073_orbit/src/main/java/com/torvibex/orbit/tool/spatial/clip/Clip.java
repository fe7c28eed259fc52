/*
 * Clips spatial objects against a java.awt.geom.Area, keeping either what lies inside the area or,
 * through an outer clip built from inflated bounds minus the area, what lies outside it. clip
 * dispatches on object type and dimension to point, line or area clipping. Points are filtered
 * coordinate by coordinate. Lines are cut at every crossing with the clip boundary's segments,
 * each piece is kept or dropped by a midpoint test, and the kept pieces are rejoined into parts.
 * Areas use Area intersection. Each clipper returns null when nothing is left, and the point and
 * line clippers return the original object when nothing was removed.
 */
package com.torvibex.orbit.tool.spatial.clip;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public final class Clip {

	private Clip() { }

	/**
	 * Returns a rectangle with the same center and 20% more width and height; a 10 by 10 box
	 * centered at (5,5) becomes a 12 by 12 box starting at (-1,-1).
	 */
	private static Rectangle2D expandBounds(Rectangle2D bounds, double scale) {
		double w = bounds.getWidth() * 1.2d;
		double h = bounds.getHeight() * 1.2d;
		double x = bounds.getCenterX() - w * 0.5d;
		double y = bounds.getCenterY() - h * 0.5d;
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Create an area containing the specified area clip, and everything around it,
	 * inflated by 20%
	 */
	public static Area createOuterClip(Area inner, SpatialObject contentAt) {
		// The box covers both the clip and the content, so after inflating it and subtracting the
		// clip, every part of the content outside the clip falls inside the result.
		Rectangle2D bounds = inner.getBounds2D();
		bounds.add(contentAt.getBounds().getRectangle());
		bounds = expandBounds(bounds, 1.2d);
		Area outer = new Area(bounds);
		outer.subtract(inner);
		return outer;
	}

	/**
	 * Create an area containing the specified area clip, and everything around it,
	 * inflated by 20%
	 */
	public static Area createOuterClip(Area inner, SpatialObject[] contentAt) {
		// Works like the single-object form, but grows the box over every object; an empty array
		// leaves just the inflated bounds of the clip.
		Rectangle2D bounds = inner.getBounds2D();
		for (int i = 0; i < contentAt.length; i++)
			bounds.add(contentAt[i].getBounds().getRectangle());
		bounds = expandBounds(bounds, 1.2d);
		Area outer = new Area(bounds);
		outer.subtract(inner);
		return outer;
	}

	public static SpatialPoint clipPoint(Area clipArea, boolean keepInside, SpatialPoint point) throws Exception {
		ArrayList<Coordinate> accept = new ArrayList<Coordinate>();
		for (int i = 0; i < point.getCoordinateCount(); i++) {
			Coordinate coord = point.getCoordinate(i);
			// A coordinate is accepted when its containment result matches keepInside, so passing
			// false keeps the coordinates outside the area.
			if (clipArea.contains(new Point2D.Double(coord.getX(), coord.getY())) == keepInside)
				accept.add(coord);
		}
		if (accept.size() == 0)
			return null;
		// When no coordinate was dropped, the same instance is returned rather than a copy.
		if (accept.size() == point.getCoordinateCount())
			return point;
		Coordinate[] copy = accept.toArray(new Coordinate[0]);
		return new SpatialPoint(point.getCoordinateModel(), copy);
	}

	/**
	 * Joins segments into polylines: a segment whose start equals the previous segment's end in 2D
	 * extends the current part, and any other segment starts a new part. Segments A→B, B→C, D→E
	 * give parts A-B-C and D-E. Only the coordinate model is taken from copy, and an empty array
	 * yields no parts.
	 */
	private static SPart[] buildParts(SPart copy, LineSegment[] segments) {
		ArrayList<SPart> out = new ArrayList<SPart>();
		Coordinate lastP1 = null;
		SPart currentPart = null;
		for (int i = 0; i < segments.length; i++) {
			LineSegment segm = segments[i];
			if (lastP1 != null && segm.getPoint0().isEqual2D(lastP1))
				currentPart.lineTo(segm.getPoint1());
			else {
				if (currentPart != null)
					out.add(currentPart);
				currentPart = new SPart(copy.getCoordinateModel());
				currentPart.moveTo(segm.getPoint0());
				currentPart.lineTo(segm.getPoint1());
			}
			lastP1 = segm.getPoint1();
		}
		if (currentPart != null)
			out.add(currentPart);
		return out.toArray(new SPart[0]);
	}

	/**
	 * Clip a linear part
	 */
	private static SPart[] clipPart(Area clipArea, SPath path, SPart part) {
		// Generate copies of segments, break segments
		LineSegment[] orig = LineSegmentIterator.getPartSegments(part);
		LineSegment[] segments = orig;
		// Each segment of the clip boundary path is used in turn to split the current pieces, so a
		// piece made by one boundary segment can be split again by a later one.
		LineSegmentIterator segIter = LineSegmentIterator.fromPath(path, 0d);
		while (segIter.hasNext()) {
			LineSegment segment = segIter.next();
			LineSegment[] cpy = segments;
			OLine2D sepLine = OLine2D.fromSegment(segment);
			ArrayList<LineSegment> output = new ArrayList<LineSegment>(cpy.length + 5);
			for (int j = 0; j < cpy.length; j++) {
				LineSegment s = cpy[j];
				OLine2D line = OLine2D.fromSegment(s);
				// Test intersection of both lines
				Double test;
				{
					// The part segment's parameter must lie strictly between 0 and 1, so a
					// crossing at an existing vertex creates no zero-length piece. The boundary
					// segment's parameter may include its ends. The split is placed at p1, the
					// position along the part segment.
					Double p1 = line.checkIntersection(sepLine);
					test = p1 == null ? null : !(p1 <= 0d) && !(p1 >= 1d) ? p1 : null;
					if (test != null) {
						Double p2 = sepLine.checkIntersection(line);
						test = p2 == null ? null : p2 < 0d || p2 > 1d ? null : p1;
					}
				}
				// split the segment at the intersection point
				if (test != null) {
					Coordinate p = s.getPoint(test);
					output.add(new LineSegment(s.getCoordinateModel(), s.getPoint0(), p));
					output.add(new LineSegment(s.getCoordinateModel(), p, s.getPoint1()));
				} else
					output.add(s);
			}
			// When nothing was split, the previous array is kept, so the length check below still
			// sees the length of orig if no crossing occurred.
			if (output.size() == cpy.length)
				segments = cpy;
			else
				segments = output.toArray(new LineSegment[0]);
		}
		// No split means the part can only cross the boundary at its own vertices, so when all
		// segment midpoints agree the whole part is in or out. When it is kept, the original part
		// instance is returned.
		if (segments.length == orig.length) {
			int insideCount = 0;
			for (int i = 0; i < orig.length; i++) {
				Coordinate p = orig[i].getPoint(0.5);
				if (clipArea.contains(new Point2D.Double(p.getX(), p.getY())))
					insideCount++;
			}
			// A mixed count falls through to the per-segment rebuild below, which drops the
			// outside segments and splits the part where they were.
			if (insideCount == orig.length)
				return new SPart[]{part};
			else if (insideCount == 0)
				return new SPart[0];
		}
		// Rebuild paths
		ArrayList<LineSegment> keep = new ArrayList<LineSegment>();
		// After splitting, each piece lies wholly on one side of the boundary, so its midpoint
		// decides whether the piece is kept.
		for (int i = 0; i < segments.length; i++) {
			LineSegment segm = segments[i];
			Coordinate centralPoint = segm.getPoint(0.5);
			boolean inside = clipArea.contains(new Point2D.Double(centralPoint.getX(), centralPoint.getY()));
			if (inside)
				keep.add(segm);
		}
		return buildParts(part, keep.toArray(new LineSegment[0]));
	}

	public static SpatialPath clipLine(Area clipArea, boolean keepInside, SpatialPath line) throws Exception {
		SPath path = line.getPath();
		// Clipping against the region outside the original clip turns keep-outside into the same
		// keep-inside pass.
		if (!keepInside)
			clipArea = createOuterClip(clipArea, line);
		// The clip area is turned into a path so that its boundary segments can drive the
		// splitting in clipPart.
		SPath expanded = new SPath(line.getCoordinateModel(), clipArea);
		ArrayList<SPart> outParts = new ArrayList<SPart>();
		boolean ok = true;
		for (int i = 0; i < path.getPartCount(); i++) {
			SPart part = path.getPart(i);
			SPart[] cp = clipPart(clipArea, expanded, part);
			// Did it split ?
			for (int j = 0; j < cp.length; j++)
				outParts.add(cp[j]);
			// ok stays true only while every part comes back as the single, identical instance; in
			// that case the original line is returned untouched.
			ok &= cp.length == 1 && cp[0] == part;
		}
		if (outParts.size() == 0)
			return null;
		if (ok)
			return line;
		// The kept parts are gathered into one new path in their original part order.
		SPath merge = new SPath(path.getCoordinateModel());
		for (int i = 0; i < outParts.size(); i++)
			merge.addPart(outParts.get(i));
		return new SpatialLine(merge);
	}

	public static SpatialPath clipArea(Area clipArea, boolean keepInside, SpatialPath area) throws Exception {
		if (!keepInside)
			clipArea = createOuterClip(clipArea, area);
		// Polygon clipping is done by java.awt.geom.Area intersection, and the result is always
		// rebuilt as a new area, even when nothing was cut.
		Area a = new Area(area.getPath());
		a.intersect(clipArea);
		if (a.isEmpty())
			return null;
		SPath path = new SPath(area.getCoordinateModel(), a.getPathIterator(null));
		return new SpatialArea(path);
	}

	/**
	 * Clip an object using the specified area, return null if object is out
	 */
	public static SpatialObject clip(Area clipArea, boolean keepInside, SpatialObject object, int validDimension) throws Exception {
		int type;
		type = object.getType();
		// Only the type codes paired here with a dimension are handled; any other pairing, such as
		// type 5 with dimension 0, throws.
		if (validDimension == 0 && type == 1) {
			return clipPoint(clipArea, keepInside, (SpatialPoint) object);
		}
		if (validDimension == 1 && type == 5) {
			return clipLine(clipArea, keepInside, (SpatialPath) object);
		}
		if (validDimension == 2 && type == 6) {
			return clipArea(clipArea, keepInside, (SpatialPath) object);
		}
		throw new RuntimeException("Clip : Cannot clip spatial object of type " + type + ":" + validDimension);
	}
}
