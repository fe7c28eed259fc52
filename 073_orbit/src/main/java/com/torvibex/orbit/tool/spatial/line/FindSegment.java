package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.Numbers;

import java.awt.geom.Point2D;

/**
 * <h1>Module</h1>
 * <b>Search for linear 3D segments crossing a given pixel line on a rendered image.</b>
 * <p/>
 * <h1>Description</h1>
 * The view projection is used to build the 3D plane through the view origin and the two
 * given pixels; the first path segment crossing that plane between the two pixels is returned.
 */
public class FindSegment
{

	public static LineSegment findSegment(SPath part, ViewProjection view, Point2D.Double p0, Point2D.Double p1)
	{
		OLine3D r0 = OLine3D.create();
		view.pixelToWorld(p0.x, p0.y, r0);
		OLine3D r1 = OLine3D.create();
		view.pixelToWorld(p1.x, p1.y, r1);
		// The plane through the view origin and both pixel ray directions contains both pixel
		// rays.
		OPoint3D ca = view.getOrigin();
		OPoint3D cb = ca.add(r0.getDirection());
		OPoint3D cc = ca.add(r1.getDirection());
		OPlane3D plane = new OPlane3D(ca, cb, cc);
		// Find the segment that crosses the plane and whose crossing point, projected
		// in the pixel space, is inside the desired p0,p1
		LineSegment[] segments = LineSegmentIterator.getPathSegments(part);
		for (LineSegment segment : segments) {
			OPoint3D cseg0 = OPoint3D.fromCoordinate(segment.getPoint0(), false);
			OPoint3D cseg1 = OPoint3D.fromCoordinate(segment.getPoint1(), false);
			double ca0 = Numbers.sign(plane.getValue(cseg0));
			double ca1 = Numbers.sign(plane.getValue(cseg1));
			// Strict: a segment with an end exactly on the plane (sign 0) is skipped.
			if (ca0 * ca1 < 0) { // The segment intersects the plane.
				OPoint3D intersection = plane.getLineIntersection(new OLine3D(cseg0, cseg1, false));
				OPoint3D pixels = OPoint3D.create();
				view.worldToPixel(intersection, pixels);
				// Testing if the pixel position is inside the required screen area on
				// the same line
				OLine2D line = new OLine2D(new OPoint2D(p0.x, p0.y, false), new OPoint2D(p1.x, p1.y, false), false);
				double position = line.getProjection(pixels.to2D());
				// Position 0 is p0 and 1 is p1, and the p1 end is excluded. The first match in
				// path order is returned, not the nearest.
				if ((position >= 0.0) && (position < 1.0)) {
					return segment;
				}
			}
		}
		return null;
	}

}
