/*
 * Finds the first path segment that crosses a screen-space pick stroke from p1 to p2. Both pixels
 * are cast into world rays, which define a plane through the view origin. Each segment that
 * straddles this plane is cut by it, and the cut point is projected back to pixels and tested
 * against the stroke.
 */
package com.torvibex.orbitx.interactive.path3D.model;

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

public final class FindSegment {
	
	public static LineSegment findSegment(SPath path, ViewProjection projection, Point2D.Double p1, Point2D.Double p2)
	{
		/*
	     * Get two points in the 3D world, corresponding to the screen points p1 and p2.
	     */
		OLine3D ol13D_1 = OLine3D.create();
		projection.pixelToWorld(p1.x, p1.y, ol13D_1);
		OLine3D ol13D_2 = OLine3D.create();
		projection.pixelToWorld(p2.x, p2.y, ol13D_2);
        OPoint3D o = projection.getOrigin();
        // Adding each ray direction to the origin gives a second point on each pick ray, so the
        // plane contains both rays.
        OPoint3D op1 = o.add(ol13D_1.getDirection());
        OPoint3D op2 = o.add(ol13D_2.getDirection());
		/*
		 * Find the plane containing these points, and passing also through view origin.
		 */
		OPlane3D plane = new OPlane3D(o, op1, op2);
        for (LineSegment segm : LineSegmentIterator.getPathSegments(path))
        {
        	OPoint3D q1 = OPoint3D.fromCoordinate(segm.getPoint0(), false);
        	OPoint3D q2 = OPoint3D.fromCoordinate(segm.getPoint1(), false);
            // A negative sign product means the endpoints lie on opposite sides of the plane. A
            // segment with an endpoint exactly on the plane gives a sign of zero and is skipped.
            if (Numbers.sign(plane.getValue(q1)) * Numbers.sign(plane.getValue(q2)) < 0)
            {
                OLine3D ol3D_1 = new OLine3D(q1, q2, false);
                OPoint3D pi = plane.getLineIntersection(ol3D_1);
                OPoint3D p = OPoint3D.create();
                projection.worldToPixel(pi, p);
                /*
                 * Here, test intersection between line screen and [p1 -> p2]
                 */
                OLine2D ol2D = new OLine2D(OPoint2D.fromPoint2D(p1, false), OPoint2D.fromPoint2D(p2, false), false);
                double r = ol2D.getProjection(p.to2D());
                // r is the parameter along p1 to p2, with 0 at p1 and 1 at p2. The first segment
                // in path order that passes is returned, and null is returned if none does.
                if (r >= 0.0 && r < 1.0) {
                    return segm;
                }
            }
        }
        return null;
	}

}
