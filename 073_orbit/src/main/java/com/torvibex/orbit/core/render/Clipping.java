package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

final class Clipping {

	private Clipping() {}
	
	/**
	 * Clips the segment a-b in place against the rectangle [0, maxx] x [0, maxy].
	 * Returns false if the segment lies completely outside.
	 */
	static boolean clipSegment(OPoint3D a, OPoint3D b, double minx, double maxx, double miny, double maxy) {
		// Each of the four edge tests returns false as soon as both points lie beyond that edge.
		// Points moved by an earlier test stay moved even when a later test returns false.
		boolean ok;
		int aSide;
		int bSide;
		//
		// test against x = 0
		//
		
		//
		// determine on what side of x = 0 are a and b
		//
		aSide = a.getX() < 0 ? -1 : 0;
		bSide = b.getX() < 0 ? -1 : 0;
		// Same side: the segment is kept only if both points are inside, and dropped if both are
		// beyond the edge.
		if (aSide == bSide) {
			ok = aSide == 0;
		}
		else {
			//
			// a and b are on opposite sides of x = 0
			//
			double t = (0 - a.getX()) / (b.getX() - a.getX());
			// t is the fraction of a-b at which the edge is reached, e.g. a.x = -2, b.x = 6 gives
			// t = 0.25. The divisor is never zero because the points lie on opposite sides.
			if (aSide != 0) {
				//
				// the first point is negative
				//
				OLine3D.move(a, b, t, a);
			}
			else {
				//
				// the second point is negative
				//
				OLine3D.move(a, b, t, b);
			}
			// Only the outside endpoint was moved onto the edge, so the later tests work on the
			// shortened segment.
			ok = true;
		}
		if (!ok) {
			return false;
		}

		//
		// test against x = maxx
		//
		aSide = a.getX() > maxx ? 1 : 0;
		bSide = b.getX() > maxx ? 1 : 0;
		if (aSide == bSide) {
			ok = aSide == 0;
		}
		else {
			//
			// a and b are on opposite sides of x = maxx
			//
			double t = (maxx - a.getX()) / (b.getX() - a.getX());
			if (aSide != 0) {
				//
				// the first point is too high
				//
				OLine3D.move(a, b, t, a);
			}
			else {
				//
				// the second point is too high
				//
				OLine3D.move(a, b, t, b);
			}
			ok = true;
		}
		if (!ok) {
			return false;
		}

		//
		// test against y = 0
		//
		aSide = a.getY() < 0 ? -1 : 0;
		bSide = b.getY() < 0 ? -1 : 0;
		if (aSide == bSide) {
			ok = aSide == 0;
		}
		else {
			//
			// a and b are on opposite sides of y = 0
			//
			double t = (0 - a.getY()) / (b.getY() - a.getY());
			if (aSide != 0) {
				//
				// the first point is negative
				//
				OLine3D.move(a, b, t, a);
			}
			else {
				//
				// the second point is negative
				//
				OLine3D.move(a, b, t, b);
			}
			ok = true;
		}
		if (!ok) {
			return false;
		}

		//
		// test against y = maxy
		//
		aSide = a.getY() > maxy ? 1 : 0;
		bSide = b.getY() > maxy ? 1 : 0;
		if (aSide == bSide) {
			ok = aSide == 0;
		}
		else {
			//
			// a and b are on opposite sides of y = maxy
			//
			double t = (maxy - a.getY()) / (b.getY() - a.getY());
			if (aSide != 0) {
				//
				// the first point is too high
				//
				OLine3D.move(a, b, t, a);
			}
			else {
				//
				// the second point is too high
				//
				OLine3D.move(a, b, t, b);
			}
			ok = true;
		}
		return ok;
	}

}
